/*
 * Panel calls onComplete when a swap solves it and onNext on later taps.
 */
package com.valtato.pandachildrenpuzzle.game;

public interface PanelListener {
	void onComplete();

	void onNext();
}
