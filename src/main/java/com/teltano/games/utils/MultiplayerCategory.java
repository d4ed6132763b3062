/*
 * Three multiplayer categories, each paired with a fixed lowercase string that getCategoryString
 * returns.
 */
package com.teltano.games.utils;

public enum MultiplayerCategory {
    ONLINE ("online"),
    FACE_TO_FACE ("face_to_face"),
    BUZZER ("buzzer");

    private final String category;

    MultiplayerCategory(String categoryString) {
        this.category = categoryString;
    }

    public String getCategoryString() {
        return category;
    }
}
