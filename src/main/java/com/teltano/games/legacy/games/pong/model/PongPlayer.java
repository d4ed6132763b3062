/*
 * Holds one pong player's id, name, score, side and match-winner flag, and lets it be passed
 * through an Android Parcel. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two must always
 * change together.
 */
package com.teltano.games.legacy.games.pong.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PongPlayer implements Parcelable
{
    private String id;
    private String name;
    private int score;

    private boolean isLeftPlayer;
    boolean isMatchWinner;

    public PongPlayer(String id, String name, int score, boolean isLeftPlayer, boolean isMatchWinner){
        this.id = id;
        this.name = name;
        this.score = score;
        this.isLeftPlayer = isLeftPlayer;
        this.isMatchWinner = isMatchWinner;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; any nonzero byte becomes
     * true.
     */
    protected PongPlayer(Parcel in) {
        id = in.readString();
        name = in.readString();
        score = in.readInt();
        isLeftPlayer = in.readByte() != 0;
        isMatchWinner = in.readByte() != 0;
    }

    public String getId(){
        return this.id;
    }

    public String getName(){
        return this.name;
    }

    public int getScore(){
        return this.score;
    }

    public void increaseScore(){
        this.score++;
    }

    public boolean isLeftPlayer(){
        return this.isLeftPlayer;
    }

    public boolean isMatchWinner(){
        return this.isMatchWinner;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setIsLeftPlayer(boolean isLeftPlayer){
        this.isLeftPlayer = isLeftPlayer;
    }

    public void setIsMatchWinner(boolean isMatchWinner){
        this.isMatchWinner = isMatchWinner;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setScore(int score){
        this.score = score;
    }


    /**
     * Lets Parcel readers rebuild a PongPlayer; newArray only sizes an array of nulls.
     */
    public static final Creator<PongPlayer> CREATOR = new Creator<PongPlayer>() {
        @Override
        public PongPlayer createFromParcel(Parcel in) {
            return new PongPlayer(in);
        }

        @Override
        public PongPlayer[] newArray(int size) {
            return new PongPlayer[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(score);
        // Booleans go out as single bytes, 1 for true and 0 for false, to match the readByte
        // checks.
        dest.writeByte((byte) (isLeftPlayer ? 1 : 0));
        dest.writeByte((byte) (isMatchWinner ? 1 : 0));
    }
}
