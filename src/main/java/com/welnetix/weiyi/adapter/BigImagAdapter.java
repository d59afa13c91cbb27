/*
 * Pages through full-screen images for a ViewPager, one page per path. instantiateItem inflates a
 * PhotoView page, loads its image, adds it to the container and caches it by position. destroyItem
 * removes the page from both, so the cache holds the same pages as the pager. Paths starting with
 * "http" load with memory and disk caching while a cancelable LoadingDialog is shown, and all
 * other paths are read as local files. A tap listener reaches only pages built after
 * setTapListener is called.
 */
package com.welnetix.weiyi.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.component.widget.dialog.LoadingDialog;
import com.welnetix.weiyi.component.widget.dialog.WeiyiToast;
import com.welnetix.weiyi.component.widget.photoview.PhotoView;
import com.welnetix.weiyi.component.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class BigImagAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> pathArray;
    /**
     * Each page view is cached by position while it is in the container. destroyItem removes it
     * from both, so only the pages near the current one are kept.
     */
    private HashMap<Integer, View> map = new HashMap<Integer, View>();
    private boolean isNetImage;
    private LoadingDialog loadingDialog;

    public BigImagAdapter(Context context, ArrayList<String> pathArray) {
        this.context = context;
        this.pathArray = pathArray;
    }

    public void setNetImage(boolean isNetImage) {
        this.isNetImage = isNetImage;
    }

    /**
     * The listener is attached once, when a page is inflated, so pages already built keep whatever
     * they had.
     */
    private PhotoViewAttacher.OnViewTapListener tapListener;

    public void setTapListener(PhotoViewAttacher.OnViewTapListener tapListener) {
        this.tapListener = tapListener;
    }


    @Override
    public int getCount() {
        return pathArray == null ? 0 : pathArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    /**
     * The page leaves the container and the cache, so instantiateItem builds it again on a later
     * visit.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        map.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = map.get(position);
        // A page is inflated and loaded when it enters the container. While it stays there the
        // cached view is returned, so a path changed meanwhile is not reloaded.
        if (view == null) {
            view = View.inflate(context, R.layout.item_bigimg, null);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.image);

            if (pathArray.get(position).startsWith("http")) {
                // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and EXACTLY
                // scales to the view's size. The load starts after 50 ms, and a failed load shows
                // empty_photo.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(null)
                        .showImageOnFail(R.drawable.empty_photo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .delayBeforeLoading(50)
                        .build();
                ImageLoader.getInstance().displayImage(pathArray.get(position), photoView, options,
                        new ImageLoadingListener() {
                            // Every network load opens the one shared dialog when it starts. Each
                            // of its end states (failed, complete, cancelled) dismisses the
                            // dialog, and a failure also shows a toast.
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                showProgressDialog("加载中...");
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                dismissLoadDialog();
                                showToast("加载失败");
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                dismissLoadDialog();
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                dismissLoadDialog();
                            }
                        });
            } else {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(pathArray.get(position)), photoView);
            }
            if (tapListener != null) {
                photoView.setOnViewTapListener(tapListener);
            }
            // Each position is added once while it stays, and destroyItem removes it.
            container.addView(view);
            map.put(position, view);
        }
        return view;
    }

    /**
     * getLoadingDialog creates the dialog on first use, so loadingDialog is not null by the next
     * line. Setting it cancelable lets the user close it with back.
     */
    protected void showProgressDialog(String msg) {
        getLoadingDialog();
        loadingDialog.setContent(msg);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Does nothing if no dialog has been created yet or if it is already hidden, so the loading
     * callbacks can call it in any order.
     */
    protected void dismissLoadDialog() {
        if (loadingDialog != null &&
                loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates one dialog per adapter on the first call and returns that same instance afterwards.
     */
    protected Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        return loadingDialog;
    }

    /**
     * Uses the app's own toast wrapper, with the short duration.
     */
    protected void showToast(String msg) {
        WeiyiToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
