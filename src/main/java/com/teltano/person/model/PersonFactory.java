/*
 * Turns a JSON object into a Person; implementations may throw JSONException when the JSON cannot
 * be read.
 */
package com.teltano.person.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the application's Person from its JSON form (see PersonInfo.setPersonFactory).
 */
public interface PersonFactory {

    Person createPerson(JSONObject jsonPerson) throws JSONException;
}
