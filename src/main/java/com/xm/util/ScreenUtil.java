/*
 * Computes a target content size, stores it in screenWidth and screenHeight, and later applies it
 * to views. initScreenSize must run before applyLayoutSize, otherwise both fields are still 0. On
 * extra-large screens the size is physical inches times a ratio, and one side is clamped to an
 * inch range that depends on SYRIVIOData.screenOrientation; on other screens it is a fraction of
 * the pixel size. applyLayoutSize keeps one side fixed by orientation and derives the other from a
 * fixed aspect ratio.
 */
package com.xm.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.xm.sdk.SYRIVIOData;

/**
 * 屏幕工具类
 */
public final class ScreenUtil {

	/**
	 * Both values are in pixels, written by initScreenSize and read by applyLayoutSize.
	 */
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * Inch limits used only for extra-large screens: width stays between 1.8 and 2.7 inches and
	 * height between 1.5 and 2.1 inches.
	 */
	private static double maxWidthInches = 2.7;
	private static double minWidthInches = 1.8;
	private static double minHeightInches = 1.5;
	private static double maxHeightInches = 2.1;
	/**
	 * These are fractions of the screen; in the extra-large case they multiply inches instead of
	 * pixels.
	 */
	private static double heightRatio = 0.7;
	private static double widthRatio = 0.84;


	public static void applyLayoutSize( View view ) {
		if ( SYRIVIOData.screenOrientation == 0 ) {
			int shortSize = screenHeight;
			// 276:152
			int middleSize = ( int ) ( shortSize * 1.8157894736842106 );

			// When the orientation value is 0, height is the fixed side and width follows; a
			// height of 300 gives 300 × 1.8158 = 544.7, which truncates to 544.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( middleSize, shortSize );
			view.setLayoutParams( layoutParams );
		} else {
			int shortSize = screenWidth;
			// 200:204
			int middleSize = ( int ) ( shortSize * 0.9803921568627451 );

			// Otherwise width is fixed and height follows; a width of 400 gives 392.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( shortSize, middleSize );
			view.setLayoutParams( layoutParams );
		}
	}

	/**
	 * 初始化界面尺寸
	 */
	public static void initScreenSize( Context context ) {
		Configuration config = context.getResources().getConfiguration();
		boolean isPadMode = ( config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) ==
				Configuration.SCREENLAYOUT_SIZE_XLARGE;
		if ( isPadMode ) {
			double heightRatio, widthRatio;
			// These locals shadow the fields and hold inches, not ratios; a screen 6 inches tall
			// gives 0.7 × 6 = 4.2 inches.
			heightRatio = ScreenUtil.heightRatio * getHeightInches( context );
			widthRatio = ScreenUtil.widthRatio * getWidthInches( context );

			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

			// Inches times dots per inch gives pixels.
			screenWidth = ( int ) ( widthRatio * displayMetrics.xdpi );
			screenHeight = ( int ) ( heightRatio * displayMetrics.ydpi );

			if ( SYRIVIOData.screenOrientation == 0 ) {
				// Continuing the example, 4.2 inches is above 2.1, so the height becomes 2.1 ×
				// ydpi. Only the height is clamped for orientation 0, and only the width
				// otherwise.
				if ( heightRatio > maxHeightInches ) {
					screenHeight = ( int ) ( maxHeightInches * displayMetrics.ydpi );
				}
				if ( heightRatio < minHeightInches ) {
					screenHeight = ( int ) ( minHeightInches * displayMetrics.ydpi );
				}
			} else {
				if ( widthRatio > maxWidthInches ) {
					screenWidth = ( int ) ( maxWidthInches * displayMetrics.xdpi );
				}
				if ( widthRatio < minWidthInches ) {
					screenWidth = ( int ) ( minWidthInches * displayMetrics.xdpi );
				}
			}

		} else {
			// Here the fields are plain fractions of the pixel size; a heightPixels of 1080 gives
			// 756.
			screenHeight = ( int ) ( getScreenHeight( context ) * heightRatio );
			screenWidth = ( int ) ( getScreenWidth( context ) * widthRatio );
		}
	}

	/**
	 * 获取屏幕宽度(不考虑方向)
	 */
	private static double getWidthInches( Context context ) {
		double screenWidthInches;
		Point realSize = new Point();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		WindowManager windowManager = ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );
		// getRealSize exists only from API 17, so earlier versions fall back to getSize, which can
		// report a smaller usable area.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			windowManager.getDefaultDisplay().getSize( realSize );
		} else {
			windowManager.getDefaultDisplay().getRealSize( realSize );
		}
		// The int pixel count divided by the float xdpi gives a fractional width in inches.
		screenWidthInches = realSize.x / metrics.xdpi;

		screenWidthInches = ( double ) Math.pow( screenWidthInches, 1 );

		return screenWidthInches;
	}

	/**
	 * 获取屏幕高度(不考虑方向)
	 */
	private static double getHeightInches( Context context ) {
		double screenHeightInches;
		Point realSize = new Point();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		WindowManager windowManager = ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			windowManager.getDefaultDisplay().getSize( realSize );
		} else {
			windowManager.getDefaultDisplay().getRealSize( realSize );
		}
		screenHeightInches = realSize.y / metrics.ydpi;
		screenHeightInches = ( double ) Math.pow( screenHeightInches, 1 );

		return screenHeightInches;
	}

	/**
	 * 获取屏幕宽度(像素)
	 */
	private static int getScreenWidth( Context context ) {
		WindowManager wm = ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );
		DisplayMetrics outMetrics = new DisplayMetrics();
		// getMetrics fills in the display's pixel size for the current rotation.
		wm.getDefaultDisplay().getMetrics( outMetrics );
		return outMetrics.widthPixels;
	}

	/**
	 * 获取屏幕高度(像素)
	 */
	private static int getScreenHeight( Context context ) {
		WindowManager wm = ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics( outMetrics );
		return outMetrics.heightPixels;
	}

}
