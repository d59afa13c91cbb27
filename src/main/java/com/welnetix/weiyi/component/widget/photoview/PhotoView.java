/*
 * ImageView that hands its touches to a PhotoViewAttacher and fits the image again, dropping any
 * zoom, each time a drawable is set.
 */
package com.welnetix.weiyi.component.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with pinch and double-tap zoom (PhotoViewAttacher). Every new drawable, e.g. one
 * ImageLoader delivers later, is fitted afresh.
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attacher switches the scale type to MATRIX and registers itself as the touch and
		// layout listener.
		attacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set a drawable before the attacher exists.
		if (attacher != null) {
			attacher.update();
		}
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}
}
