/*
 * Stores the sound switch in the private options preferences file. getMusic is true until putMusic
 * has saved false, and commit writes before it returns.
 */
package com.valtato.pandachildrenpuzzle.audio;

import android.content.Context;
import android.content.SharedPreferences;

public class Options {
	private static final String MUSIC = "music";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("options", Context.MODE_PRIVATE);
	}

	public static boolean getMusic(Context context) {
		return getPreferences(context).getBoolean(MUSIC, true);
	}

	public static void putMusic(Context context, boolean music) {
		getPreferences(context).edit().putBoolean(MUSIC, music).commit();
	}
}
