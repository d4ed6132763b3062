package com.teltano.person.model;

import org.json.JSONException;
import org.json.JSONObject;

//Interface to be implemented by user classes
public interface Person {
    /**
     * Used by PersonInfo.equals, which calls equals on the result, so it must not return null.
     */
    String getName();
    String getFirstName();
    /**
     * A failure here is ignored by PersonInfo.
     */
    JSONObject toJSON() throws JSONException;
}
