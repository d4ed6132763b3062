/*
 * Holds one instruction line: HTML text built by appending pieces, a type string, and an active
 * flag that starts false and can only be turned on.
 */
package com.teltano.games.legacy.games.cook.models;

import java.util.ArrayList;

public class Line {

    private String name;
    private String type;
    private boolean active;

    public Line() {
        active = false;
        name = "";
    }

    public void setName(String s) {
        name += s;
    }

    /**
     * Clears the text, then rebuilds it by appending each piece in order.
     */
    public void editLine(ArrayList<String> al) {

        name = "";
        for (String s : al) {
            setName(s);
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive() {
        this.active = true;
    }

    public void setType(String type) {
        this.type = type;
    }

}
