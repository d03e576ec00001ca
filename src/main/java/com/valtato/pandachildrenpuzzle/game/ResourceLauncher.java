/*
 * Holds five drawables in static fields so they outlive a single activity: the menu background,
 * and the puzzle's bottom and menu backgrounds in both portrait and landscape. Each getter returns
 * null until its setter has run. invalidateResources returns all five to that state, so the next
 * screen to use them has to set them again.
 */
package com.valtato.pandachildrenpuzzle.game;

import android.graphics.drawable.Drawable;

/** Caches the decoded backgrounds across screens. */
public class ResourceLauncher {
	private static Drawable backgroundMenu;
	private static Drawable backgroundPuzzleBottomPortrait;
	private static Drawable backgroundPuzzleBottomLandscape;
	private static Drawable backgroundPuzzleMenuPortrait;
	private static Drawable backgroundPuzzleMenuLandscape;

	/**
	 * Clears all five at once; nothing here reloads them, so a caller that gets null must decode
	 * and set the drawable itself.
	 */
	public static void invalidateResources() {
		backgroundMenu = null;
		backgroundPuzzleBottomPortrait = null;
		backgroundPuzzleBottomLandscape = null;
		backgroundPuzzleMenuPortrait = null;
		backgroundPuzzleMenuLandscape = null;
	}

	public static Drawable getBackgroundMenu() {
		return backgroundMenu;
	}

	public static void setBackgroundMenu(Drawable drawable) {
		backgroundMenu = drawable;
	}

	public static Drawable getBackgroundPuzzleBottomPortrait() {
		return backgroundPuzzleBottomPortrait;
	}

	public static void setBackgroundPuzzleBottomPortrait(Drawable drawable) {
		backgroundPuzzleBottomPortrait = drawable;
	}

	public static Drawable getBackgroundPuzzleBottomLandscape() {
		return backgroundPuzzleBottomLandscape;
	}

	public static void setBackgroundPuzzleBottomLandscape(Drawable drawable) {
		backgroundPuzzleBottomLandscape = drawable;
	}

	public static Drawable getBackgroundPuzzleMenuPortrait() {
		return backgroundPuzzleMenuPortrait;
	}

	public static void setBackgroundPuzzleMenuPortrait(Drawable drawable) {
		backgroundPuzzleMenuPortrait = drawable;
	}

	public static Drawable getBackgroundPuzzleMenuLandscape() {
		return backgroundPuzzleMenuLandscape;
	}

	public static void setBackgroundPuzzleMenuLandscape(Drawable drawable) {
		backgroundPuzzleMenuLandscape = drawable;
	}
}
