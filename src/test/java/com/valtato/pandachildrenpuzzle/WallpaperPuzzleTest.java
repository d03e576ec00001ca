/*
 * Drives WallpaperPuzzle and WallpaperMenu under Robolectric through taps, the back key and
 * restarts. It checks what a player sees: the level line, the panel's pieces and status, dialogs,
 * sounds, and the solved levels stored in the database. The tests take the levels array to hold
 * four pictures, so positions 0 and 1 are easy 2x2 panels and positions 2 and 3 are hard 3x3 ones.
 */
package com.valtato.pandachildrenpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtato.pandachildrenpuzzle.audio.AudioManager;
import com.valtato.pandachildrenpuzzle.audio.Options;
import com.valtato.pandachildrenpuzzle.audio.sound.Sound;
import com.valtato.pandachildrenpuzzle.db.WallpaperDbManager;
import com.valtato.pandachildrenpuzzle.game.GameStatus;
import com.valtato.pandachildrenpuzzle.game.GameType;
import com.valtato.pandachildrenpuzzle.game.Panel;
import com.valtato.pandachildrenpuzzle.game.ResourceLauncher;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** Plays the app as a child would, started as the launcher starts it, each test in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPuzzleTest {
	private ActivityController<WallpaperPuzzle> controller;
	private WallpaperPuzzle puzzle;

	/** Robolectric keeps statics between tests; a new process has none. */
	@Before
	public void newProcess() throws Exception {
		// The adapter has no reset method, so reflection sets its private static field back to
		// null and the next launch finds none.
		Field adapter = ImageLevelAdapter.class.getDeclaredField("imageLevelAdapter");
		adapter.setAccessible(true);
		adapter.set(null, null);
		ResourceLauncher.invalidateResources();
		WallpaperMenu.mProgressDialog = null;
	}

	@SuppressWarnings("unchecked")
	private void launch() throws Exception {
		// Asks the package manager for the launcher's intent, so the test starts whichever screen
		// the manifest marks as the entry; setup then runs create, start and resume.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valtato.pandachildrenpuzzle");
		controller = Robolectric.buildActivity((Class<WallpaperPuzzle>) Class.forName(
				intent.getComponent().getClassName()), intent).setup();
		loaded();
	}

	/** Waits out the first-start loading dialog. */
	private void loaded() throws Exception {
		puzzle = controller.get();
		// Polls up to 500 times at 10 ms each, about five seconds, and idles the main looper every
		// time so the work posted by loading can run and close the dialog.
		for (int i = 0; WallpaperPuzzle.mProgressDialog.isShowing(); i++) {
			assertTrue("still loading", i < 500);
			Thread.sleep(10);
			idle();
		}
	}

	private void restartProcess() throws Exception {
		// Destroys the screen and clears the statics but leaves the database and preferences
		// files, so only what the app stored on disk carries over.
		controller.pause().stop().destroy();
		newProcess();
		launch();
	}

	/** The puzzle goes to the background and comes back, with the intent that brought it, if any. */
	private void leaveAndComeBack(Intent intent) {
		// Pause, stop and restart send the screen to the background; a given intent arrives
		// through newIntent before resume.
		controller.pause().stop().restart();
		if (intent != null) {
			controller.newIntent(intent);
		}
		controller.resume();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		puzzle.findViewById(id).performClick();
	}

	private String levelLine() {
		return ((TextView) puzzle.findViewById(R.id.puzzleLevel)).getText().toString();
	}

	private Panel panel() {
		return (Panel) ((LinearLayout) puzzle.findViewById(R.id.puzzle)).getChildAt(0);
	}

	private void tap(GameType type, int slot) {
		Bitmap picture = panel().getScratch();
		// Taps the centre of the slot: on an easy 480x360 panel, slot 3 is column 1, row 1, so x =
		// 1.5 * 480 / 2 = 360 and y = 1.5 * 360 / 2 = 270.
		float x = (slot % type.columns + 0.5f) * picture.getWidth() / type.columns;
		float y = (slot / type.columns + 0.5f) * picture.getHeight() / type.rows;
		panel().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Taps every piece into its own slot. */
	private void solve(GameType type) {
		// The list is the panel's live vector, so each swap shows up here at once.
		List<Integer> pieces = panel().getShuffleBitmap();
		for (int slot = 0; slot < pieces.size(); slot++) {
			if (pieces.get(slot) != slot) {
				// Slots before this one already hold their pieces, so the piece that belongs here
				// lies further on. Two taps swap it in, and the last swap completes the panel.
				int from = pieces.indexOf(slot);
				tap(type, slot);
				tap(type, from);
			}
		}
	}

	private static ShadowSoundPool sounds() throws Exception {
		// Reflection on AudioManager's private pool yields the Robolectric shadow that records
		// which resources were played.
		Field soundPool = AudioManager.class.getDeclaredField("soundPool");
		soundPool.setAccessible(true);
		return shadowOf((SoundPool) soundPool.get(null));
	}

	private static boolean played(Sound sound) throws Exception {
		return sounds().wasResourcePlayed(sound.resId);
	}

	private int soundIcon() {
		return shadowOf(((ImageView) puzzle.findViewById(R.id.sound)).getDrawable()).getCreatedFromResId();
	}

	/** The README's start command: prints the level line and writes the screen to target/puzzle.png. */
	@Test
	public void start() throws Exception {
		launch();
		assertTrue(ShadowDialog.getShownDialogs().contains(WallpaperPuzzle.mProgressDialog));
		assertEquals("Level 1 of 4", levelLine());
		for (int id : new int[] { R.id.root, R.id.menu, R.id.bottom_bgr }) {
			assertNotNull(puzzle.findViewById(id).getBackground());
		}
		assertTrue(played(Sound.startpuzzle));

		View screen = puzzle.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/puzzle.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(levelLine());
	}

	@Test
	public void soundIconTurnsEverySoundOffAndStaysOff() throws Exception {
		launch();
		assertEquals(R.drawable.sound_on, soundIcon());
		click(R.id.sound);
		assertEquals(R.drawable.sound_off, soundIcon());
		// Forgets the sounds played before the switch, so only the peek press is checked.
		sounds().clearPlayed();
		click(R.id.peek);
		assertFalse(played(Sound.pressbutton));
		// The switch must survive a new process through the saved preference.
		restartProcess();
		assertFalse(Options.getMusic(puzzle));
		assertEquals(R.drawable.sound_off, soundIcon());
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		launch();
		puzzle.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog and keeps the puzzle; idle lets the click's posted
		// work run before the checks.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(quit.isShowing());
		assertFalse(puzzle.isFinishing());
		puzzle.onBackPressed();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(puzzle.isFinishing());
	}

	@Test
	public void solvingALevelSavesItAndShowsNext() throws Exception {
		launch();
		solve(GameType.easy);
		assertTrue(played(Sound.levelcompleted));
		assertNotNull(WallpaperDbManager.getItemById(0));
		assertEquals(View.VISIBLE, puzzle.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void nextAndATapOnASolvedPanelMoveOn() throws Exception {
		launch();
		solve(GameType.easy);
		click(R.id.next);
		assertEquals("Level 2 of 4", levelLine());
		assertEquals(GameStatus.started, panel().getGameStatus());
		// Level 2 is position 1, still easy, and its pieces must be shuffled again.
		assertNotEquals(Arrays.asList(0, 1, 2, 3), panel().getShuffleBitmap());
		assertEquals(View.INVISIBLE, puzzle.findViewById(R.id.next).getVisibility());
		solve(GameType.easy);
		// A tap on a completed panel moves on to position 2, which is hard with 9 pieces.
		tap(GameType.easy, 0);
		assertEquals("Level 3 of 4", levelLine());
		assertEquals(9, panel().getShuffleBitmap().size());
	}

	@Test
	public void nextOnAnUnsolvedOrTheLastLevelOpensTheMenu() throws Exception {
		launch();
		// Next on an unsolved level opens the menu instead of moving on.
		click(R.id.next);
		assertEquals(WallpaperMenu.class.getName(), shadowOf(puzzle).getNextStartedActivity().getComponent().getClassName());
		// Delivers the intent the menu sends for the last level, position 3.
		leaveAndComeBack(new Intent().putExtra("itemPosition", 3));
		solve(GameType.hard);
		// A tap after the last level is solved opens the menu on that level instead of moving on.
		tap(GameType.hard, 0);
		assertEquals("Level 4 of 4", levelLine());
		assertEquals(3, shadowOf(puzzle).getNextStartedActivity().getIntExtra("itemPosition", -1));
	}

	@Test
	public void peekShowsTheWholePictureOfTheCurrentLevel() throws Exception {
		launch();
		solve(GameType.easy);
		click(R.id.next);
		click(R.id.peek);
		ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.image);
		// The peek dialog shows the very bitmap the panel cuts up.
		assertSame(panel().getScratch(), ((BitmapDrawable) image.getDrawable()).getBitmap());
		image.performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void leavingAndComingBackKeepsTheGame() throws Exception {
		// The screen is paused before loading is waited out, so loading finishes while it is in
		// the background.
		controller = Robolectric.buildActivity(WallpaperPuzzle.class).create().start().resume().pause();
		loaded();
		controller.resume();
		solve(GameType.easy);
		List<Integer> pieces = new ArrayList<Integer>(panel().getShuffleBitmap());
		// The menu intent is only recorded, not run, so the puzzle itself is what leaves and comes
		// back.
		click(R.id.gallery);
		sounds().clearPlayed();
		leaveAndComeBack(null);
		assertEquals(pieces, panel().getShuffleBitmap());
		assertEquals(GameStatus.completed, panel().getGameStatus());
		assertEquals("Level 1 of 4", levelLine());
		assertFalse(played(Sound.startpuzzle));
	}

	@Test
	public void solvedLevelsOutliveTheProcess() throws Exception {
		launch();
		solve(GameType.easy);
		restartProcess();
		// One solved level makes a fresh start open position 1.
		assertEquals("Level 2 of 4", levelLine());
		assertNotNull(WallpaperDbManager.getItemById(0));
		assertNull(WallpaperDbManager.getItemById(1));
		// Saving a solved level again still leaves one row.
		WallpaperDbManager.saveItem(0);
		assertEquals(1, WallpaperDbManager.getCount());
		for (int level = 1; level < 4; level++) {
			WallpaperDbManager.saveItem(level);
		}
		restartProcess();
		// Four solved levels out of four clamp the start to the last one, position 3.
		assertEquals("Level 4 of 4", levelLine());
	}

	@Test
	public void levelMenuOpensOnTheCurrentLevelAndOpensTheChosenOne() throws Exception {
		launch();
		click(R.id.gallery);
		WallpaperMenu menu = Robolectric.buildActivity(WallpaperMenu.class,
				shadowOf(puzzle).getNextStartedActivity()).setup().get();
		Gallery levels = menu.findViewById(R.id.levels);
		assertEquals(0, levels.getSelectedItemPosition());
		assertEquals("Level 1 of 4", ((TextView) menu.findViewById(R.id.puzzleLevel)).getText().toString());
		levels.performItemClick(levels.getChildAt(0), 2, 2);
		Intent chosen = shadowOf(menu).getNextStartedActivity();
		// SINGLE_TOP makes the running puzzle receive the choice as a new intent, which
		// leaveAndComeBack delivers.
		assertNotEquals(0, chosen.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
		leaveAndComeBack(chosen);
		assertEquals("Level 3 of 4", levelLine());
		assertEquals(9, panel().getShuffleBitmap().size());
		Bitmap picture = panel().getScratch();
		// The centre of the panel's scaled picture must match pixel (32, 32) of the bitmap at
		// position 2, so the panel shows the chosen picture.
		assertEquals(ImageLevelAdapter.getImageLevelAdapter().getItem(2).getPixel(32, 32),
				picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
	}
}
