/*
 * Loads every Sound into one SoundPool at init and plays them by enum ordinal, with at most two
 * playing at once. init must run before playSound or stopAudio.
 */
package com.valtato.pandachildrenpuzzle.audio;

import android.content.Context;
import android.media.SoundPool;

import com.valtato.pandachildrenpuzzle.audio.sound.Sound;

public class AudioManager {
	private static Context context;
	private static SoundPool soundPool;
	private static final int[] soundIds = new int[Sound.values().length];

	public static void init(Context context) {
		// The application context, not the activity, is kept for the Options lookups in playSound.
		AudioManager.context = context.getApplicationContext();
		soundPool = new SoundPool.Builder().setMaxStreams(2).build();
		for (Sound sound : Sound.values()) {
			soundIds[sound.ordinal()] = soundPool.load(context, sound.resId, 1);
		}
	}

	/** Plays only while the music option is on. */
	public static void playSound(Sound sound) {
		if (Options.getMusic(context)) {
			soundPool.play(soundIds[sound.ordinal()], 1, 1, 1, 0, 1);
		}
	}

	public static void stopAudio() {
		soundPool.autoPause();
	}
}
