/*
 * Lets the user pick device images from a grid, either to hand one image to HeadActivity
 * (MODE_HEAD) or to select several and return their paths (MODE_CHOOSE). On start the grid shows
 * up to 50 of the most recently modified JPEG/PNG images from MediaStore. Back navigation opens
 * PhotoAlbumActivity for a result, whose reply switches the grid to one folder's images or back to
 * the latest list. Selections live in the adapter as a position-keyed map, so the list and that
 * map are cleared together whenever the contents change. The caller receives RESULT_PATHS on
 * confirm, a bare RESULT_OK after a head image is handled, or RESULT_CANCELED.
 */
package com.welnetix.weiyi.activityies.widget;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.logo.info.HeadActivity;
import com.welnetix.weiyi.adapter.PhotoWallAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.unity.ImageUtil;
import com.welnetix.weiyi.unity.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView mPhotoWall;
    private ArrayList<String> list;
    private PhotoWallAdapter adapter;

    /**
     * Request codes that onActivityResult uses to tell the album, head-image and preview screens
     * apart.
     */
    private int REQUEST_ALBUM = 101;
    private int REQUEST_CLIP = 102;
    private int REQUEST_PREVIEW = 103;

    /**
     * LATEST_COUNT and LATEST_IMG go to the album screen, PICK_MAX_COUNT and PICK_MODE are read
     * from the launching intent, and RESULT_PATHS keys the list returned to the caller.
     */
    public static final String LATEST_COUNT = "latest_count";
    public static final String LATEST_IMG = "latest_first_img";
    public static final String PICK_MAX_COUNT = "pick_max_count";
    public static final String PICK_MODE = "pick_mode";// 选择模式
    public static final String RESULT_PATHS = "resultpath";
    public static final int MODE_HEAD = 1;// 头像
    public static final int MODE_CHOOSE = 2;// 图片选择
    /**
     * Folder currently shown in the grid; compared with the album's reply so that picking the same
     * folder again does not reload it.
     */
    private String currentFolder = null;

    /**
     * True while the grid shows the latest-images list, which is why it starts true: onCreate
     * loads that list.
     */
    private boolean isLatest = true;

    private int pickMode;
    private String pathSave;
    private TextView tvBottom;
    private View bottomLayout;

    /**
     * Captured once from the initial list in onCreate and never refreshed by updateView;
     * backAction sends them to the album screen.
     */
    private int latestCount;
    private String latestImg;

    private final int latestMax = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_wall);
        setTitle(getString(R.string.latest_image));
        findViewById(R.id.tp_left).setOnClickListener(this);
        findViewById(R.id.tp_right).setOnClickListener(this);
        getRightTextView().setText(getString(R.string.cancel));

        bottomLayout = findViewById(R.id.bottom_layout);
        tvBottom = (TextView) findViewById(R.id.bottom_text);

        // With no mode extra the screen behaves as a multi-select picker.
        pickMode = getIntent().getIntExtra(PICK_MODE, MODE_CHOOSE);
        // Head mode only reacts to taps when this save path is non-empty.
        pathSave = getIntent().getStringExtra("save_path");
        int max = getIntent().getIntExtra(PICK_MAX_COUNT, 0);

        if (pickMode == MODE_CHOOSE) {
            bottomLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_preview).setOnClickListener(this);
            findViewById(R.id.bottom_sure).setOnClickListener(this);
        }

        mPhotoWall = (GridView) findViewById(R.id.photo_wall_grid);
        list = getLatestImagePaths(latestMax);
        latestCount = list.size();
        // The list is newest-first, so index 0 is the most recently modified image.
        latestImg = list.size() > 0 ? list.get(0) : null;
        adapter = new PhotoWallAdapter(this, list);
        adapter.setPickMode(pickMode);
        adapter.setMAX_CHOOSE(max);
        adapter.setmCallBack(new PhotoWallAdapter.CallBack() {
            @Override
            public void onSelect(int sum) {
                tvBottom.setText(String.valueOf(sum));
            }
        });
        mPhotoWall.setAdapter(adapter);
        mPhotoWall.setOnItemClickListener(this);
    }

    /**
     * Opens the album screen for a result; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
     * instance forward instead of stacking a new one.
     */
    private void backAction() {
        Intent intent = new Intent(this, PhotoAlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (latestCount > 0) {
            intent.putExtra(LATEST_COUNT, latestCount);
            intent.putExtra(LATEST_IMG, latestImg);
        }
        startActivityForResult(intent, REQUEST_ALBUM);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back goes to the album screen instead of closing the picker; closing happens when the
        // album reports a cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Empties the list and the selection map and notifies the adapter first, so selections stored
     * by position cannot carry over to the new images.
     */
    private void updateView(int code, String folderPath) {
        list.clear();
        adapter.clearSelectionMap();
        adapter.notifyDataSetChanged();

        // 100: a folder was chosen in the album, 200: back to the latest images
        if (code == 100) {
            // Title is the last path segment, e.g. "/sdcard/DCIM/Camera" gives "Camera".
            int lastSeparator = folderPath.lastIndexOf(File.separator);
            String folderName = folderPath.substring(lastSeparator + 1);
            setTitle(folderName);
            ArrayList<String> folderImages = getAllImagePathsByFolder(folderPath);
            // Null means the folder was empty or could not be listed, leaving the grid empty.
            if (folderImages != null) {
                list.addAll(folderImages);
            }
        } else if (code == 200) {
            setTitle(getString(R.string.latest_image));
            list.addAll(getLatestImagePaths(latestMax));
        }
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            mPhotoWall.smoothScrollToPosition(0);
        }
    }

    // 获取指定文件夹下所有图片
    private ArrayList<String> getAllImagePathsByFolder(String folderPath) {
        File folder = new File(folderPath);
        File[] allFiles = folder.listFiles();
        if (allFiles == null || allFiles.length == 0) {
            return null;
        }
        ArrayList<String> imageFilePaths = new ArrayList<String>();
        for (int i = allFiles.length - 1; i >= 0; i--) {
            File f = allFiles[i];
            if (f.exists() && ImageUtil.isImage(f.getName())) {
                imageFilePaths.add(f.getAbsolutePath());
            }
        }

        return imageFilePaths;
    }


    // 获取前几张最近使用图片路径
    private ArrayList<String> getLatestImagePaths(int maxCount) {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
        String key_DATA = MediaStore.Images.Media.DATA;
        ContentResolver mContentResolver = this.getContentResolver();
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{key_DATA}, key_MIME_TYPE + "=? or "
                        + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?", new String[]{"image/jpg", "image/jpeg", "image/png"},
                MediaStore.Images.ImageColumns.DATE_MODIFIED);
        ArrayList<String> latestImagePaths = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.moveToLast()) {
                do {
                    String path = cursor.getString(0);
                    File f = new File(path);
                    // MediaStore can still list files that were deleted from disk, so each path is
                    // checked.
                    if (f != null && f.exists()) {
                        latestImagePaths.add(path);
                    }
                    if (latestImagePaths.size() >= maxCount) {
                        break;
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        return latestImagePaths;
    }



    // 获取所有选择图片
    private ArrayList<String> getSelectImagePaths() {
        SparseBooleanArray map = adapter.getSelectionMap();
        if (map.size() == 0) {
            return null;
        }
        ArrayList<String> selectedImageList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            if (map.get(i)) {
                selectedImageList.add(list.get(i));
            }
        }
        return selectedImageList;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_preview:
                // 预览选中图片
                Intent i = new Intent(this, PreviewImgActivity.class);
                i.putStringArrayListExtra(PreviewImgActivity.KEY_IMG_PATH_ARRAY,
                        getSelectImagePaths());
                startActivityForResult(i, REQUEST_PREVIEW);
                break;
            case R.id.bottom_sure:
                finishSelect();
                break;
            case R.id.tp_left:
                backAction();
                break;
            case R.id.tp_right:
                cancelFinish();
                break;
            default:
                break;
        }
    }

    private void cancelFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishSelect() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(RESULT_PATHS, getSelectImagePaths());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_CANCELED:
                if (requestCode == REQUEST_ALBUM) {
                    cancelFinish();
                }
                break;
            case RESULT_OK:
                if (requestCode == REQUEST_ALBUM && data != null) {
                    int code = data.getIntExtra("code", -1);
                    if (code == 100) {
                        String folderPath = data.getStringExtra("folderPath");
                        // && binds tighter than ||, so this reads isLatest || (folderPath non-null
                        // and different from currentFolder).
                        if (isLatest
                                || folderPath != null
                                && !folderPath.equals(currentFolder)) {
                            currentFolder = folderPath;
                            updateView(100,
                                    currentFolder);
                            isLatest = false;
                        }
                    } else if (code == 200) {
                        // Reloads the latest list only when a folder is showing, keeping the
                        // current grid and selections otherwise.
                        if (!isLatest) {
                            updateView(200, null);
                            isLatest = true;
                        }
                    }
                } else if (requestCode == REQUEST_CLIP) {
                    setResult(RESULT_OK);
                    finish();
                } else if (requestCode == REQUEST_PREVIEW) {
                    // PreviewImgActivity returns RESULT_OK only from its confirm button, so
                    // confirming there completes the selection here.
                    finishSelect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Head mode sends the tapped image to HeadActivity, choose mode does nothing here, and any
        // other mode value opens the image full-screen.
        if (pickMode == MODE_HEAD) {
            if (!StringUtil.isNullOrEmpty(pathSave)) {
                Intent i = new Intent(this,
                        HeadActivity.class);
                i.putExtra("save_path", pathSave);
                // The grid position indexes list directly because the adapter was built on the
                // same list.
                i.putExtra("extra_path", list.get(position));
                startActivityForResult(i, REQUEST_CLIP);
            }
        } else if (pickMode == MODE_CHOOSE) {// do nothing
        } else {
            Intent intent = new Intent(this, BigImgActivity.class);
            ArrayList<String> array = new ArrayList<>();
            array.add(list.get(position));
            // Sent as a one-item list under IMG_LOCAL, which BigImgActivity reads when IMG_DATA is
            // absent.
            intent.putExtra(BigImgActivity.IMG_LOCAL, array);
            startActivity(intent);
        }
    }
}
