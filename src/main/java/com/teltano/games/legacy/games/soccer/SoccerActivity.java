/*
 * Declares an empty activity class with no fields or behaviour.
 */
package com.teltano.games.legacy.games.soccer;

public class SoccerActivity {
}
