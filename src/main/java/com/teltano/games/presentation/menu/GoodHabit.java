/*
 * Holder of one tip whose three strings are fixed by the constructor and never change afterwards.
 */
package com.teltano.games.presentation.menu;

/**
 * A good-habit tip read from raw/good_habits: its category and its title and message in the app
 * language.
 */
public class GoodHabit {
    private final String category;
    private final String title;
    private final String message;

    public GoodHabit(String category, String title, String message) {
        this.category = category;
        this.title = title;
        this.message = message;
    }
}
