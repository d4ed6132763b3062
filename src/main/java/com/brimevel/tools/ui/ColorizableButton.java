/*
 * Tints the background drawable of an image button through applyBackgroundColor, which every
 * change of look goes through. Those changes are touch down and up from the listener set in init,
 * setEnabled, setNormalColor and setBackgroundButton. normalColor and pressedColor are plain
 * fields read at each event, so a change to them shows on the next touch or state change. The
 * configure methods set an icon, replace the background with a fresh mutated copy of the round
 * drawable and repaint it.
 */
package com.brimevel.tools.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.example.brimevel.R;

/**
 * Image button whose background is painted with a normal colour, a darker pressed colour while
 * touched, and {@link Colorize#colorDisabled} while disabled. The configure methods give it one of
 * the standard icons on the round button background.
 * A colour of 0 means "not set": the background then keeps its own colours.
 */
public class ColorizableButton extends AppCompatImageButton {

    protected int normalColor;
    protected int pressedColor;

    public ColorizableButton(Context context) {
        super(context);
        init();
    }

    /**
     * this(context) has already run init; the colours are only stored, and the background is not
     * repainted until the next touch or state change.
     */
    public ColorizableButton(Context context, int normalColor) {
        this(context);
        this.normalColor = normalColor;
        refreshPressedColor();
    }

    /**
     * An inflated button starts with both colours at 0, so pressing only clears the filter until
     * colours are set.
     */
    public ColorizableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The background from the layout is mutated so that colouring this button leaves other
        // views using the same drawable unchanged.
        if (getBackground() != null) {
            setBackground(getBackground().mutate());
        }
        setOnTouchListener(getBasicOnTouchListener());
    }

    /**
     * Listener that shows the pressed colour while the button is held. It lets the touch go on to
     * the click listener; code replacing the touch listener can call it first to keep the effect.
     */
    public View.OnTouchListener getBasicOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A disabled button keeps its disabled grey instead of reacting to touches.
                if (!isEnabled()) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        applyBackgroundColor(pressedColor);
                        break;
                    // Other actions, such as moving off the button, leave the pressed colour; only
                    // up or cancel restores the normal colour.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        applyBackgroundColor(normalColor);
                        break;
                }
                return false;
            }
        };
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        // While the button is disabled the colour is only stored, and setEnabled(true) paints it
        // later.
        if (isEnabled()) applyBackgroundColor(normalColor);
    }

    public void setPressedColor(int pressedColor) {
        // Stored only; it shows on the next ACTION_DOWN.
        this.pressedColor = pressedColor;
    }

    /** Derives the pressed colour from the normal colour: the same hue at 70% brightness. */
    public void refreshPressedColor() {
        // The shade is not kept in step with normalColor, so call this again after changing it. A
        // normalColor of 0 gives 0, which again means no filter.
        pressedColor = Colorize.alterColorLuminosity(normalColor, .7f);
    }

    /**
     * Same meaning as {@link Colorization#colorize(int, int)}: the background takes
     * backgroundNormalColor and, while pressed, foregroundNormalColor. The icon keeps its colours.
     */
    public void colorize(int foregroundNormalColor, int backgroundNormalColor) {
        this.pressedColor = foregroundNormalColor;
        setNormalColor(backgroundNormalColor);
    }

    /** Puts the round button background, painted with the current colour. */
    public void setBackgroundButton() {
        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.background_button_raw);
        // A fresh mutated copy is used so that tinting it leaves other users of the drawable
        // resource untouched; a disabled button gets the grey at once.
        setBackground(background != null ? background.mutate() : null);
        applyBackgroundColor(isEnabled() ? normalColor : Colorize.colorDisabled);
    }

    public void configureQuitButton() {
        configureIcon(R.drawable.button_quit);
    }

    public void configureNextButton() {
        configureIcon(R.drawable.button_next);
    }

    public void configurePreviousButton() {
        configureIcon(R.drawable.button_previous);
    }

    public void configureReviewButton() {
        configureIcon(R.drawable.button_review);
    }

    public void configurePlayButton() {
        configureIcon(R.drawable.button_play);
    }

    public void configureAudioButton() {
        configureIcon(R.drawable.button_sound);
    }

    public void configureAudioDescriptionButton() {
        configureIcon(R.drawable.button_sound);
    }

    public void configureQuestionMarkButton() {
        configureIcon(R.drawable.button_question_mark);
    }

    public void configureRightAnswerButton() {
        configureIcon(R.drawable.button_right);
    }

    /**
     * Any icon, turned by angle degrees (the background is turned with it).
     */
    public void configureButton(int drawableId, int angle) {
        configureIcon(drawableId);
        setRotation(angle);
    }

    private void configureIcon(int drawableId) {
        setImageResource(drawableId);
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundButton();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling paints the grey over any colour; enabling restores normalColor, or clears the
        // filter when it is 0.
        applyBackgroundColor(enabled ? normalColor : Colorize.colorDisabled);
    }

    private void applyBackgroundColor(int color) {
        Drawable background = getBackground();
        // Without a background there is nothing to tint, so a colour set on such a button has no
        // visible effect.
        if (background == null) return;
        if (color == 0) {
            background.clearColorFilter();
        } else {
            Colorize.colorizeDrawable(background, color);
        }
    }
}
