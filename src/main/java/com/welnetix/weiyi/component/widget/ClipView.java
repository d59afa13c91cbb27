/*
 * Lets the user pan and pinch-zoom a bitmap behind a fixed centred square, and saves that square
 * as a JPEG. onDraw draws the scaled bitmap, shades the four strips around the square with a
 * stretched translucent image, and outlines the square in red. It then redraws just the square's
 * contents into the off-screen targetBitmap. Touch events change px, py and scale and then
 * invalidate, so every frame recomputes both the screen image and targetBitmap. saveFile crops
 * from targetBitmap, so it needs at least one onDraw first.
 */
package com.welnetix.weiyi.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetix.weiyi.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipView extends View{
	
    /**
     * Touch modes: NONE ignores moves, DRAG pans with one finger, and ZOOM scales with two.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    
    private Bitmap backgroundBmp, clipBmp, targetBitmap;
    private Paint paint;
    private Canvas cv;
    private int width, height, px, py;
    private Path mPath;
    
	/**
	 * Static, so all instances share it. onDraw recomputes it on the first draw and on the first
	 * draw after each setBitmap.
	 */
	private static int radius = 250;
    
    private Bitmap transparentBmp;
    /**
     * scale is applied around the view centre, and pinch zoom keeps it between a quarter and four.
     */
    private float scale = 1.0F, MAX_SCALE = 4.0F, MIN_SCALE =1/4.0F;
    
    /**
     * While true, the next onDraw recomputes radius and the starting scale and position, and
     * allocates targetBitmap at the current view size.
     */
    private boolean firstDraw = true;
    
    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public void setBitmap(Bitmap bitmap) {
    	firstDraw = true;
    	backgroundBmp = bitmap;
    	this.invalidate();
    }
    
    private void init() {
    	transparentBmp = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_bg);
        paint = new Paint();
        mPath = new Path();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = this.getWidth();
        height = this.getHeight();
        if(firstDraw) {
        	// The square's side is four fifths of the view's shorter side. A 1080x1920 view gives
        	// radius 432, which makes an 864-pixel square at left 108, top 528.
        	radius = ((height > width) ? width : height)*2/5;
        	targetBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        	cv = new Canvas(targetBitmap);
        	
        	if(backgroundBmp != null) {
        		int bitmapWidth = backgroundBmp.getWidth();
        		int bitmapHeight = backgroundBmp.getHeight();
        		int shorterSide = (bitmapHeight > bitmapWidth) ? bitmapWidth : bitmapHeight;
	            // Fits the bitmap's shorter side to the square: in that view, a 2000x3000 bitmap
	            // gets scale 864/2000 = 0.432.
	            scale = ((float)(radius*2))/(float)shorterSide;
	        	// Centres the unscaled bitmap. Because drawBitmap scales around the view centre,
	        	// the bitmap stays centred after scaling.
	        	px = (width - bitmapWidth)/2;
	        	py = (height - bitmapHeight)/2;
        	}
        	firstDraw = false;
        }
       
        // Order matters: the shading and the red outline go over the image, and targetBitmap is
        // refreshed last using the same scale and offset.
        drawTargetImg(canvas);
        drawTranslucenceBg1(canvas);
        drawTranslucenceBg2(canvas);
        drawTranslucenceBg3(canvas);
        drawTranslucenceBg4(canvas);
        drawClipImg(canvas);
        drawTargetClipImg();
    }
    
    int mode = 0;
    PointF start = new PointF();
    float oldDist = 1f;
    public boolean onTouchEvent(MotionEvent event){
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Pointers closer than 10 pixels never start a zoom, which also keeps a near-zero
			// distance out of the later division.
			if (oldDist > 10f) {
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture, so moving the remaining finger does nothing
			// until a new ACTION_DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// The finger delta is added and start is reset, so each move applies only the
				// change since the previous event.
				px = (int) (px + (event.getX() - start.x));
				py = (int) (py + (event.getY() - start.y));
				start.set(event.getX(), event.getY());
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// Zoom is multiplicative: fingers spreading from 200 to 300 pixels multiply
					// scale by 1.5.
					scale = scale * (newDist / oldDist);
					oldDist = newDist;
				}
			}
			// Clamping happens only on moves, so the scale set by the first draw can lie outside
			// these bounds until the user touches.
			if(scale > MAX_SCALE) scale = MAX_SCALE;
			if(scale < MIN_SCALE) scale = MIN_SCALE;
			invalidate();
			break;
		}
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
    }
    
    
    private void drawTargetImg(Canvas canvas) {
        canvas.save();
        drawBitmap(canvas);
        canvas.restore();
    }
    
    private void drawTargetClipImg() {
    	 // Cleared first so that areas outside the square stay transparent, then clipRect limits
    	 // drawing to the square.
    	 targetBitmap.eraseColor(Color.argb(0, 0, 0, 0));
    	 cv.save();
         cv.clipRect((this.getWidth()-radius*2)/2.0f, (this.getHeight()-radius*2)/2.0f, (this.getWidth()-radius*2)/2.0f+radius*2, (this.getHeight()-radius*2)/2.0f+radius*2);
         drawBitmap(cv);
         cv.restore();
    }

    private void drawClipImg(Canvas canvas) {
        canvas.save();
        
        paint.setColor(Color.argb(255, 255, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        canvas.drawRect((this.getWidth()-radius*2)/2.0f, (this.getHeight()-radius*2)/2.0f, (this.getWidth()-radius*2)/2.0f+radius*2, (this.getHeight()-radius*2)/2.0f+radius*2, paint);

        canvas.restore();
    }
    
    private void drawBitmap(Canvas canvas) {
        canvas.scale(scale, scale, width/2, height/2);
        if(backgroundBmp != null){
            canvas.drawBitmap(backgroundBmp, px, py, paint);
        }
    }
    
    public void saveFile(String fullPath){
        try {
        	File captureFile = new File(fullPath);
        	// An existing file is deleted before writing. Otherwise the parent folder is created
        	// from the part of the path before the last slash.
        	if(captureFile.exists()){
        		captureFile.delete();
        	} else {
        		String folderPath = fullPath.substring(0, fullPath.lastIndexOf("/"));
        		File folder = new File(folderPath);
        		if(!folder.exists()) folder.mkdirs();
        	}
            // Matches the square drawn on screen: for an even width, (width-2r)/2 equals
            // width/2-r.
            int left = width/2-radius, 
            	top = height/2-radius,
            	clipWidth = radius*2;
            	Bitmap clipped = Bitmap.createBitmap(targetBitmap, left, top, clipWidth, clipWidth);
            
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(captureFile));
            // The stream is closed in finally even when compress or flush throws, and I/O errors
            // are only printed.
            try {
                clipped.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  
    }
    
	private float spacing(MotionEvent event){
        // Distance between the first two pointers; it is reached only while at least two pointers
        // are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x*x+y*y);
    }
    
    private void drawTranslucenceBg(Canvas canvas, float height, float width, float x, float y) {
    	canvas.save();
    	// Scaling around (x, y) keeps that corner fixed, so the texture drawn there fills exactly
    	// width by height pixels.
    	canvas.scale(width/(float)transparentBmp.getWidth(), height/(float)transparentBmp.getHeight(), x, y);
    	canvas.drawBitmap(transparentBmp, x, y, paint);
    	canvas.restore();
    }
    
    /**
     * Band above the square, across the full view width.
     */
    private void drawTranslucenceBg1(Canvas canvas) {
    	float height = (float)(this.getHeight()-radius*2)/2.0f;
    	float width = (float)this.getWidth();
    	float x = 0.0F;
    	float y = 0.0F;
    	drawTranslucenceBg(canvas, height,  width, x, y);
    }
    
    /**
     * Strip left of the square, as tall as the square.
     */
    private void drawTranslucenceBg2(Canvas canvas) {
    	float height = (float)radius * 2;
    	float width = (float)(this.getWidth()-radius*2)/2.0f;
    	float x = 0.0F;
    	float y = (float)(this.getHeight()-radius*2)/2.0f;
    	drawTranslucenceBg(canvas, height, width, x, y);
    }
    
    /**
     * Strip right of the square, starting at the square's right edge.
     */
    private void drawTranslucenceBg3(Canvas canvas) {
    	float height = (float)radius * 2;
    	float width = (float)(this.getWidth()-radius*2)/2.0f;
    	float x = (float)(this.getWidth()-radius*2)/2.0f + radius*2;
    	float y = (float)(this.getHeight()-radius*2)/2.0f;
    	drawTranslucenceBg(canvas, height, width, x, y);
    }
    
    /**
     * Band below the square, across the full view width.
     */
    private void drawTranslucenceBg4(Canvas canvas) {
    	float height = (float)(this.getHeight()-radius*2)/2.0f;
    	float width = (float)this.getWidth();
    	float x = 0.0F;
    	float y = (float)(this.getHeight()-radius*2)/2.0f + radius*2;
    	drawTranslucenceBg(canvas, height, width, x, y);
    }
    
    
}
