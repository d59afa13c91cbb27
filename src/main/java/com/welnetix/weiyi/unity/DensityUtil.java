/*
 * Reads the display metrics of the context's resources. dip2px scales by density and rounds half
 * up, so 3 dp at density 1.5 gives (int) 5.0 = 5.
 */
package com.welnetix.weiyi.unity;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class DensityUtil {

	public static int dip2px(Context context, int dp) {
		return (int) (dp * getDensity(context) + 0.5f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
