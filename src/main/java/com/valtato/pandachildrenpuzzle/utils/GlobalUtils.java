/*
 * Caches the screen size in pixels at init for Panel's scaling, and starts screens so that one
 * already open is reused.
 */
package com.valtato.pandachildrenpuzzle.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

public class GlobalUtils {
	public static int screenWidth;
	public static int screenHeight;

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public static int getOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	/** A screen that is already open is brought back and gets onNewIntent. */
	public static void startActivity(Activity activity, Class<?> cls, Intent intent) {
		intent.setClass(activity, cls);
		// If the target is already open, CLEAR_TOP also finishes every screen above it in the
		// task, such as the menu above the puzzle.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
