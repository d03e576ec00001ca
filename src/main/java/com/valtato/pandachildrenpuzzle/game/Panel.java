/*
 * Scales the level's picture to the screen, cuts it into the grid's rectangles and draws piece
 * shuffleBitmap[slot] into each slot. A first tap picks a slot and outlines it. A second tap swaps
 * the two; if every piece is then home, the panel turns completed and calls onComplete, and after
 * that any tap calls onNext. ImageLevelAdapter and GlobalUtils must be initialized before a panel
 * is built or updated.
 */
package com.valtato.pandachildrenpuzzle.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.valtato.pandachildrenpuzzle.ImageLevelAdapter;
import com.valtato.pandachildrenpuzzle.utils.GlobalUtils;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/** A level's picture cut into its grid's pieces; tapping two pieces swaps them. */
public class Panel extends View {
	private final Paint pickPaint = new Paint();
	private GameType gameType;
	private Bitmap scratch;
	// Slot by slot, the number of the piece that stands there.
	private Vector<Integer> shuffleBitmap;
	private GameStatus gameStatus = GameStatus.started;
	private PanelListener panelListener;
	/**
	 * -1 while no slot is picked, otherwise the slot outlined in yellow.
	 */
	private int picked = -1;

	public Panel(Context context, GameType gameType, Integer itemPosition) {
		super(context);
		pickPaint.setColor(Color.YELLOW);
		pickPaint.setStyle(Paint.Style.STROKE);
		pickPaint.setStrokeWidth(6);
		update(gameType, itemPosition);
	}

	public void update(GameType gameType, Integer itemPosition) {
		this.gameType = gameType;
		Bitmap picture = ImageLevelAdapter.getImageLevelAdapter().getItem(itemPosition);
		// Fits the picture to the full screen width and 60% of the screen height: a 400x300
		// picture on a 480x800 screen gets min(1.2, 1.6) = 1.2 and is drawn at 480x360.
		float scale = Math.min((float) GlobalUtils.screenWidth / picture.getWidth(),
				GlobalUtils.screenHeight * 0.6f / picture.getHeight());
		scratch = Bitmap.createScaledBitmap(picture, (int) (picture.getWidth() * scale),
				(int) (picture.getHeight() * scale), true);
		shuffleBitmap = new Vector<Integer>();
		for (int i = 0; i < gameType.rows * gameType.columns; i++) {
			shuffleBitmap.add(i);
		}
		// Reshuffles until at least one piece is out of place, so a level never starts solved.
		while (isSolved()) {
			Collections.shuffle(shuffleBitmap);
		}
		picked = -1;
		// The new picture may have another size, so onMeasure has to run again.
		requestLayout();
		invalidate();
	}

	private boolean isSolved() {
		for (int i = 0; i < shuffleBitmap.size(); i++) {
			if (shuffleBitmap.get(i) != i) {
				return false;
			}
		}
		return true;
	}

	private Rect getSlotRect(int slot) {
		// Integer division: with 3 columns on a 480x360 picture, slot 5 is column 2 and row 1, so
		// its 160x120 rectangle starts at (320, 120).
		int width = scratch.getWidth() / gameType.columns;
		int height = scratch.getHeight() / gameType.rows;
		int left = slot % gameType.columns * width;
		int top = slot / gameType.columns * height;
		return new Rect(left, top, left + width, top + height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(scratch.getWidth(), scratch.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int slot = 0; slot < shuffleBitmap.size(); slot++) {
			canvas.drawBitmap(scratch, getSlotRect(shuffleBitmap.get(slot)), getSlotRect(slot), null);
		}
		if (picked >= 0) {
			canvas.drawRect(getSlotRect(picked), pickPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (gameStatus == GameStatus.completed) {
			panelListener.onNext();
			return true;
		}
		// Clamped so that a touch on the right or bottom edge, where x * columns / width reaches
		// columns, still maps to the last slot.
		int column = Math.min((int) event.getX() * gameType.columns / scratch.getWidth(), gameType.columns - 1);
		int row = Math.min((int) event.getY() * gameType.rows / scratch.getHeight(), gameType.rows - 1);
		int slot = row * gameType.columns + column;
		if (picked < 0) {
			picked = slot;
		} else {
			// Picking the same slot twice swaps it with itself, which only clears the pick.
			Collections.swap(shuffleBitmap, picked, slot);
			picked = -1;
			if (isSolved()) {
				gameStatus = GameStatus.completed;
				panelListener.onComplete();
			}
		}
		invalidate();
		return true;
	}

	public Bitmap getScratch() {
		return scratch;
	}

	public void setPanelListener(PanelListener panelListener) {
		this.panelListener = panelListener;
	}

	public GameStatus getGameStatus() {
		return gameStatus;
	}

	public void setGameStatus(GameStatus gameStatus) {
		this.gameStatus = gameStatus;
	}

	/**
	 * Returns the live vector, so changes made by the caller move the pieces; setShuffleBitmap, by
	 * contrast, stores a copy.
	 */
	public List<Integer> getShuffleBitmap() {
		return shuffleBitmap;
	}

	public void setShuffleBitmap(List<Integer> shuffleBitmap) {
		this.shuffleBitmap = new Vector<Integer>(shuffleBitmap);
		invalidate();
	}
}
