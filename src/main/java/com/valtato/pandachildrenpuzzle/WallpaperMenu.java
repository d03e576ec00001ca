/*
 * Shows the level pictures in a gallery and sends the tapped one's position to WallpaperPuzzle in
 * the itemPosition extra. Each change of selection, including the first one made from the starting
 * intent, goes to WallpaperPuzzle.updatePuzzleLevel together with this menu.
 */
package com.valtato.pandachildrenpuzzle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.valtato.pandachildrenpuzzle.audio.AudioManager;
import com.valtato.pandachildrenpuzzle.audio.sound.Sound;
import com.valtato.pandachildrenpuzzle.utils.GlobalUtils;

/** The level menu: a chosen level goes back to WallpaperPuzzle's onNewIntent. */
public class WallpaperMenu extends Activity {

	private static final String ITEM_POSITION = "itemPosition";

	/**
	 * Static, so code outside this screen can reach the loading dialog that a tap opens.
	 */
	public static ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_menu);
		WallpaperPuzzle.initSound(this);
		Gallery gallery = (Gallery)findViewById(R.id.levels);
		gallery.setAdapter(ImageLevelAdapter.getImageLevelAdapter());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				WallpaperPuzzle.updatePuzzleLevel(WallpaperMenu.this, position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AudioManager.playSound(Sound.pressbutton);
				// The dialog is not dismissed here; it stays up while the puzzle screen is
				// started.
				mProgressDialog = ProgressDialog.show(WallpaperMenu.this, "",
						getString(R.string.app_loading), true);
				Intent i = new Intent();
				i.putExtra(ITEM_POSITION, position);
				GlobalUtils.startActivity(WallpaperMenu.this, WallpaperPuzzle.class, i);
			}
		});
		// The intent's itemPosition, 0 if absent, opens the menu on the level the puzzle sent.
		// This runs after setAdapter, so that position exists in the gallery.
		gallery.setSelection(getIntent().getIntExtra(ITEM_POSITION, 0));
	}
}
