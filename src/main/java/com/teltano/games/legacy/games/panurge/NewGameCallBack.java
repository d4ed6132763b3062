/*
 * Single callback for restarting Panurge from scratch.
 */
package com.teltano.games.legacy.games.panurge;

/**
 * Told when a new game must start: lives, sheep and field all start again.
 */
public interface NewGameCallBack {
	void onNewGame();
}
