/*
 * Reads an environment's mnemo and name (by language suffix) from JSON. Each constructed instance
 * also records its name in a static map keyed by mnemo, shared by all instances. A later
 * environment with the same mnemo overwrites the earlier entry.
 */
package com.teltano.games.legacy.games.animals.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Environment implements Serializable {

    private String mnemo;
    private String name;

    public static Map<String, String> environmentNamesByMnemo = new HashMap<>();

    public Environment(JSONObject jSONObject, String language) {

        this.mnemo = jSONObject.optString("mnemo");
        String nameLang = "name_"+language;
        this.name = jSONObject.optString(nameLang);

        environmentNamesByMnemo.put(mnemo, name);
    }

    /**
     * Gives this environment's name only when the mnemo matches its own; otherwise it returns an
     * empty string.
     */
    public String getName(String mnemo) {
        if (mnemo.equals(this.mnemo)) {
            return this.name;
        }
        return "";
    }

    @Override
    public String toString() {
        return "Environment{" +
                "mnemo='" + mnemo + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public String getMnemo() {
        return mnemo;
    }

    public String getName() {
        return name;
    }

}
