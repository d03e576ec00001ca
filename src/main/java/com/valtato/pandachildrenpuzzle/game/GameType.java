package com.valtato.pandachildrenpuzzle.game;

/** The grid a level's picture is cut into. */
public enum GameType {
	/**
	 * easy cuts the picture into 4 pieces and hard into 9; slots are numbered row by row from 0.
	 */
	easy(2, 2), hard(3, 3);

	public final int rows;
	public final int columns;

	GameType(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
	}
}
