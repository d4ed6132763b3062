package com.teltano.games.legacy.games.whackamole.game;

import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.whackamole.GameManager;

/**
 * The MoleView class is responsible for handling the actions of the moles like being created for
 * a nb of iteration and being buried when clicked.
 */
public abstract class MoleView {
    // defines the different file sound associated to a mole
    public static int[] MOLES_SOUND = {R.raw.whackamole_classic, R.raw.whackamole_helmet_drop, R.raw.whackamole_peaceful};
    // the id of drawable
    private int drawableResId;
    // a reference to the game manager
    protected GameManager manager;
    // the position of mole
    private int pos;
    // true if the mole is spawned
    private boolean spawned;
    // true if the mole can be touched, see MoleViewPeaceful
    protected boolean toBeTouched;
    private boolean touched;
    // type of mole (classic, helmet, ...)
    private int moleType;
    // the number of iteration before being destroyed
    private int timeToLive;
    // the id of the sound to play when the mole is touched
    public int sound;

    MoleView(GameManager manager, int pos, int timeToLive, int drawableResId, int sound) {
        this.manager = manager;
        this.pos = pos;
        this.spawned = false;
        this.touched = false;
        this.timeToLive = timeToLive;
        this.drawableResId = drawableResId;
        this.sound = sound;
        this.toBeTouched = true;
    }

    /**
     * Marks the mole as shown so GameLogic does not hand it to the manager again.
     */
    public void initView(ImageView imageView) {
        spawned = true;
        imageView.setImageResource(drawableResId);

        imageView.setOnClickListener(view -> behaviourWhenClicked(imageView));

        // Disables the default click sound; the mole's own sound is played through the manager
        // instead.
        imageView.setSoundEffectsEnabled(false);
    }

    /**
     * Same as initView, then rotates the image, for example to face the second player.
     */
    public void initView(ImageView imageView, float rotation) {

        initView(imageView);
        imageView.setRotation(rotation);

    }

    protected void behaviourWhenClicked(ImageView imageView) {
        setTouched(true);
        manager.playSoundForMole(this);
    }

    protected void playSound() {
        manager.playSoundForMole(this);
    }

    public int getMoleType() {
        return moleType;
    }

    public int getPos() {
        return pos;
    }

    public boolean isSpawned() {
        return spawned;
    }

    // a mole is destroyed either when it its time to live ends or when it is touched
    public boolean isToBeDestroyed() {
        // Time to live counts update() calls from scheduling, including the iterations before the
        // mole is shown.
        if (timeToLive <= 0) {
            return true;
        }
        // A mole that is neither expired nor touched stays alive.
        return touched;
    }

    public boolean isToBeTouched() {
        return toBeTouched;
    }

    public boolean isTouched() {
        return touched;
    }

    public void setMoleType(int moleType) {
        this.moleType = moleType;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    // this mole update is decreasing the TTL and put it in the death state when it reaches 0
    public void update() {
        timeToLive -= 1;
    }

}
