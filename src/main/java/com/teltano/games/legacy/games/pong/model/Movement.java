/*
 * Paddle direction states; Paddle.update moves only on UP or DOWN.
 */
package com.teltano.games.legacy.games.pong.model;

public enum Movement {
    UP, DOWN, STOPPED;
}
