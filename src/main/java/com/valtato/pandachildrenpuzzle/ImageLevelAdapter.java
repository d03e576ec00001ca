/*
 * Decodes every picture in the levels array once and keeps them in one shared adapter, which the
 * level menu's gallery shows and Panel reads by position. initImageLevelAdapter must run before
 * any other static method, because each of them goes through the instance it sets. The solved
 * count starts as the caller's value and is refreshed from WallpaperDbManager by update. That
 * count picks the level a fresh start opens, and a level's position alone picks its grid.
 */
package com.valtato.pandachildrenpuzzle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valtato.pandachildrenpuzzle.db.WallpaperDbManager;
import com.valtato.pandachildrenpuzzle.game.GameType;

/** The level pictures, shown by the level menu's gallery and cut up by the panel. */
public class ImageLevelAdapter extends BaseAdapter {
	private static ImageLevelAdapter imageLevelAdapter;

	private final int itemBackground;
	private final Bitmap[] bitmaps;
	private int solvedCount;

	private ImageLevelAdapter(Context context, TypedArray attributes, int solvedCount) {
		itemBackground = attributes.getResourceId(0, 0);
		// Only the first attribute, the gallery item background, is read, so the array is recycled
		// at once.
		attributes.recycle();
		TypedArray levels = context.getResources().obtainTypedArray(R.array.levels);
		bitmaps = new Bitmap[levels.length()];
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), levels.getResourceId(i, 0));
		}
		levels.recycle();
		this.solvedCount = solvedCount;
	}

	public static void initImageLevelAdapter(Context context, TypedArray attributes, int solvedCount) {
		imageLevelAdapter = new ImageLevelAdapter(context, attributes, solvedCount);
	}

	public static ImageLevelAdapter getImageLevelAdapter() {
		return imageLevelAdapter;
	}

	public static int getMaxItem() {
		return imageLevelAdapter.getCount() - 1;
	}

	/** The first half of the levels are cut into the smaller grid. */
	public static GameType getGameTypeByPosition(int position) {
		// With four levels getMaxItem is 3: positions 0 and 1 give 0 and 2, both at most 3, so
		// easy; positions 2 and 3 give 4 and 6, so hard.
		return 2 * position <= getMaxItem() ? GameType.easy : GameType.hard;
	}

	/** Takes in a newly solved level, as the database now counts it. */
	public static void update(int position) {
		imageLevelAdapter.solvedCount = WallpaperDbManager.getCount();
	}

	/** The first level not yet solved. */
	public int getDefaultPosition() {
		// Clamped for when every level is solved: with 4 solved and 4 levels this gives min(4, 3)
		// = 3, the last level.
		return Math.min(solvedCount, getMaxItem());
	}

	public int getCount() {
		return bitmaps.length;
	}

	public Bitmap getItem(int position) {
		return bitmaps[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(parent.getContext());
		imageView.setImageBitmap(bitmaps[position]);
		imageView.setBackgroundResource(itemBackground);
		return imageView;
	}
}
