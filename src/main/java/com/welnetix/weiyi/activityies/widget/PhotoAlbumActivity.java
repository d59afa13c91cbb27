/*
 * Lists the device's image folders from MediaStore, each row with a cover and an image count, plus
 * an optional first row for the latest images that PhotoWallActivity passes in. getImageFolders
 * walks the images newest first, so the first image met in a folder becomes its cover, and counts
 * that folder's image files on disk. A tap hands the choice back to the caller and closes the
 * screen; Back cancels.
 */
package com.welnetix.weiyi.activityies.widget;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.unity.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 选择相册: the folder chooser of PhotoWallActivity. The first row is the latest images (when the
 * wall passed LATEST_COUNT), then every folder holding images, each with its newest image as cover.
 * A row returns RESULT_OK with "code" 200 (latest) or 100 and "folderPath"; back cancels the pick.
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Row order: the latest-images row when there is one, then the folders, newest first.
	 */
	private ArrayList<Album> albums = new ArrayList<Album>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		setTitle(getString(R.string.select_album));
		findViewById(R.id.tp_left).setOnClickListener(this);

		int latestCount = getIntent().getIntExtra(PhotoWallActivity.LATEST_COUNT, 0);
		// A count of 0 or a missing extra means no latest row.
		if (latestCount > 0) {
			// path null marks the latest images row
			albums.add(new Album(getString(R.string.latest_image), null, latestCount,
					getIntent().getStringExtra(PhotoWallActivity.LATEST_IMG)));
		}
		albums.addAll(getImageFolders());
		if (albums.size() == 0) {
			showToast(getString(R.string.cant_find_pictures));
		}
		ListView listView = (ListView) findViewById(R.id.select_img_listView);
		listView.setAdapter(new AlbumAdapter());
		listView.setOnItemClickListener(this);
	}

	// 获取所有含图片的文件夹, newest first
	private ArrayList<Album> getImageFolders() {
		ArrayList<Album> folders = new ArrayList<Album>();
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		// The same images as the wall's latest view: jpg/jpeg/png, by DATE_MODIFIED ascending,
		// read from the last row.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or "
						+ key_MIME_TYPE + "=?", new String[]{"image/jpg", "image/jpeg", "image/png"},
				MediaStore.Images.ImageColumns.DATE_MODIFIED);
		if (cursor == null) {
			return folders;
		}
		HashSet<String> seen = new HashSet<String>();
		// moveToLast followed by moveToPrevious reads the ascending sort from the newest image
		// back; false means the query found no rows.
		if (cursor.moveToLast()) {
			do {
				String path = cursor.getString(0);
				File folder = path == null ? null : new File(path).getParentFile();
				// seen.add returns false for a folder already listed, so each folder appears once,
				// with its newest image as the cover; images whose file no longer exists are
				// skipped.
				if (folder == null || !new File(path).exists() || !seen.add(folder.getAbsolutePath())) {
					continue;
				}
				// Counted as the wall lists a folder: its files with an image name.
				int count = 0;
				// listFiles returns null for a folder it cannot read, which leaves the count at 0.
				File[] files = folder.listFiles();
				if (files != null) {
					for (File f : files) {
						if (f.isFile() && ImageUtil.isImage(f.getName())) {
							count++;
						}
					}
				}
				// A folder with no image-named files gets no row.
				if (count > 0) {
					folders.add(new Album(folder.getName(), folder.getAbsolutePath(), count, path));
				}
			} while (cursor.moveToPrevious());
		}
		cursor.close();
		return folders;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Album album = albums.get(position);
		Intent data = new Intent();
		// A null path marks the latest row, set up in onCreate.
		if (album.path == null) {
			data.putExtra("code", 200);
		} else {
			data.putExtra("code", 100);
			data.putExtra("folderPath", album.path);
		}
		setResult(RESULT_OK, data);
		finish();
		// The transition applies to the activity leaving after finish.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving the album cancels the whole pick; the wall closes too.
		setResult(RESULT_CANCELED);
		finish();
	}

	private static class Album {
		String name;
		String path;
		int count;
		String cover;

		Album(String name, String path, int count, String cover) {
			this.name = name;
			this.path = path;
			this.count = count;
			this.cover = cover;
		}
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PhotoAlbumActivity.this, R.layout.photo_album_lv_item, null);
			}
			Album album = albums.get(position);
			ImageView cover = (ImageView) convertView.findViewById(R.id.select_img_gridView_img);
			TextView name = (TextView) convertView.findViewById(R.id.select_img_gridView_path);
			// The cover path is wrapped as a file URI for the image loader; a null cover is passed
			// on as null.
			ImageLoader.getInstance().displayImage(album.cover == null ? null
					: ImageDownloader.Scheme.FILE.wrap(album.cover), cover);
			// Example: a folder named Camera holding 42 images shows "Camera (42)".
			name.setText(album.name + " (" + album.count + ")");
			return convertView;
		}
	}
}
