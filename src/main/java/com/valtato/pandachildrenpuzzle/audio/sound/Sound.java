/*
 * The app's sounds with their raw resources; each ordinal indexes AudioManager's loaded sound ids.
 */
package com.valtato.pandachildrenpuzzle.audio.sound;

import com.valtato.pandachildrenpuzzle.R;

public enum Sound {
	pressbutton(R.raw.pressbutton), levelcompleted(R.raw.levelcompleted), startpuzzle(R.raw.startpuzzle);

	public final int resId;

	Sound(int resId) {
		this.resId = resId;
	}
}
