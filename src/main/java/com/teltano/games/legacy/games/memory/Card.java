/*
 * Holds one memory card's state: an image given either as a string or as a resource id, a pair id,
 * a RECTO/VERSO/GONE status and a flip count. Status changes go through flip and the setters, all
 * of which leave a GONE card untouched. A static orientation, shared by every card, picks the back
 * image that getImageBack returns.
 */
package com.teltano.games.legacy.games.memory;

import com.teltano.games.R;

public class Card {
    private int cardId;
    private String image;
    private int imageId;
    private int nbFlips; // number of flips (FlipOnRecto + FlipOnVerso)
    private Status status; // RECTO / VERSO / GONE
    private static int backImagePortrait = R.drawable.memory_back;
    private static int backImageLandscape = R.drawable.memory_back2;
    /**
     * Static, so one call to setOrientationLandscape or setOrientationPortrait switches the back
     * image of every card at once.
     */
    private static Orientation orientation = Orientation.PORTRAIT;

    public enum Status {
        RECTO, VERSO, GONE
    } ;

    private enum Orientation {
        PORTRAIT, LANDSCAPE;
    }

    ;

    /**
     * flipId becomes cardId, the value compared to detect a pair; a card starts on RECTO with zero
     * flips.
     */
    public Card(String image, int imageId, int flipId) {
        this.image = image;
        this.imageId = imageId;
        this.cardId = flipId;
        status = Status.RECTO;
        nbFlips = 0;
    }

    public static int getImageBack() {

        if (orientation == Orientation.LANDSCAPE) {
            return backImageLandscape;
        } else { // Portrait is default
            return backImagePortrait;
        }

    }

    public void flip() {

        // Toggles between RECTO and VERSO and counts the flip, while a GONE card hits default and
        // keeps both status and count.
        switch (status) {
            case RECTO: //Une carte au recto est tournée lorsqu'on la joue
                status = Status.VERSO;
                nbFlips++;
                break;
            case VERSO:
                status = Status.RECTO;
                nbFlips++;
                break;
            default:
                break;
        }
    }

    public void setOnVerso() {
        // Counts a flip even when the card already sits on VERSO.
        if (status != Status.GONE) {
            status = Status.VERSO;
            nbFlips++;
        }
    }

    public void setOnRecto() {
        if (status != Status.GONE) {
            status = Status.RECTO;
            nbFlips++;
        }
    }

    public void setGone() {
        // Needs no guard: once GONE, flip, setOnRecto and setOnVerso all skip the card, so GONE is
        // final.
        status = Status.GONE;
    }

    public boolean isOnRecto() {
        return (status == Status.RECTO);
    }

    public boolean isOnVerso() {
        return (status == Status.VERSO);
    }

    public static void setOrientationLandscape() {
        orientation = Orientation.LANDSCAPE;
    }

    public static void setOrientationPortrait() {
        orientation = Orientation.PORTRAIT;
    }

    public int getCardId() {
        return cardId;
    }

    public final String getImage() {
        return image;
    }

    public int getImageId() {
        return imageId;
    }

    public int getNbFlips() {
        return nbFlips;
    }

    public Status getStatus() {
        return status;
    }

    public void setCardId(int id) {
        this.cardId = id;
    }

}
