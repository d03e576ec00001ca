/*
 * A panel's play state: started while pieces are shuffled, completed once solved.
 */
package com.valtato.pandachildrenpuzzle.game;

public enum GameStatus {
	started, completed
}
