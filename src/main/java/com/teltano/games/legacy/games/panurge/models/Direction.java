/*
 * Names two orientations, vertical and horizontal, as enum constants.
 */
package com.teltano.games.legacy.games.panurge.models;

public enum Direction {
	Vertical,
	Horizontal;
}
