/*
 * Remembers the latest disallow-intercept request and, while more than one pointer is down, lifts
 * it for that single dispatch and then restores it.
 */
package com.welnetix.weiyi.component.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
 * 多点触控时，即使子View禁止了拦截，也临时允许ViewPager拦截触摸事件
 */
public class TouchViewPager extends ViewPager{
	private boolean mIsDisallowIntercept = false;  
	
	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TouchViewPager(Context context) {
		super(context);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        // Lifting the flag lets the pager's own interception see this event. Setting it back
        // afterwards keeps the child's request in force for later single-pointer events.
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {  
            requestDisallowInterceptTouchEvent(false);  
            boolean handled = super.dispatchTouchEvent(ev);  
            requestDisallowInterceptTouchEvent(true);  
            return handled;  
        } else {  
            return super.dispatchTouchEvent(ev);  
        }  
    }  
    
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept){  
        // Recorded so dispatchTouchEvent can tell whether interception was disallowed. Calls made
        // from dispatchTouchEvent also pass through here, ending with the flag set to true.
        mIsDisallowIntercept = disallowIntercept;  
        super.requestDisallowInterceptTouchEvent(disallowIntercept);  
    }  
}
