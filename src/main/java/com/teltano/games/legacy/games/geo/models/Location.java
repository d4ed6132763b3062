/*
 * Holds one location row with trimmed names; alternativeName may be null. getDescriptionByLevel
 * picks the prompt text using the game-type constants of QuestionViewProvider.
 */
package com.teltano.games.legacy.games.geo.models;

public class Location {

    private int id ;
    private String kmlFileName ;
    private String name ;
    private String alternativeName;

    /**
     * kmlFileName and name are trimmed without a null check, so both must be non-null;
     * alternativeName is trimmed only when present.
     */
    public Location(int id, String kmlFileName, String name, String alternativeName){
        this.id = id ;
        this.kmlFileName = kmlFileName.trim();
        this.name = name.trim();
        this.alternativeName = alternativeName ;
        if (this.alternativeName != null){
            this.alternativeName = alternativeName.trim() ;
        }
    }

    private String getNameAndAlternativeName(){
        return this.name + " (" + this.alternativeName + ")";
    }

    /**
     * NAME_GAME shows the name, LOCATION_GAME the alternative name (which may be null), and any
     * other value, such as FLAG_GAME, shows "name (alternativeName)".
     */
    String getDescriptionByLevel(int gameLevel){
        if (gameLevel == QuestionViewProvider.NAME_GAME){
            return this.name ;
        }
        else if (gameLevel == QuestionViewProvider.LOCATION_GAME){
            return this.alternativeName ;
        }
        else{
            return getNameAndAlternativeName() ;
        }
    }

    public String getAlternativeName() {
        return alternativeName;
    }

    public int getId() {
        return id;
    }

    public String getKmlFileName() {
        return kmlFileName;
    }

    public String getName() {
        return name;
    }
}
