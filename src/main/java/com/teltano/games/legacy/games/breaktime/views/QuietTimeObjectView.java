/*
 * Shows one scene object as an image that can move from a small preview onto its spot on a
 * background, wobble in place, and lead a guided breathing exercise when picked.
 * createTransitionAnimation moves and resizes the view onto the object's scaled position over two
 * seconds, and cancelTransitionAnimation snaps it to that end state. startZoomAnimation runs one
 * 11-second cycle: zoom to the centre while breathing in, hold, then shrink back while breathing
 * out. Delayed runnables on one Handler drive the phases and also move a tutorial text and play
 * narrated audio. cancelZoomAnimation drops those runnables and restores the view.
 */
package com.teltano.games.legacy.games.breaktime.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.ExtendedProgressBar;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.games.legacy.games.breaktime.models.EnvironmentModel;
import com.brimevel.platform.AppManager;
import com.brimevel.utils.StimartTextView;

public class QuietTimeObjectView extends AppCompatImageView {
    /**
     * Transition length in milliseconds, also given to callers through getTransitionDuration.
     */
    private static final int TRANSITION_DURATION = 2000;

    /**
     * The three phases total 11000 ms, which is the delay before the caller's end runnable runs.
     */
    private static final int BREATHE_IN_DURATION = 4000;
    private static final int HOLD_DURATION = 3000;
    private static final int BREATHE_OUT_DURATION = 4000;

    /**
     * Static, so every instance shares one player and a new clip from any view stops the clip
     * another view started.
     */
    private static MediaPlayer mediaPlayerAnimation;
    /**
     * Created on the constructing thread's looper; every breathing-phase runnable is posted here
     * so cancelZoomAnimation can drop them all in one call.
     */
    private final Handler handlerClickRunnable;
    private AnimatorSet animatorSetTransition;
    /**
     * End width, height and translation of the transition, saved so cancelTransitionAnimation can
     * jump straight to them.
     */
    private float scaleX, scaleY, translationX, translationY;
    private ObjectAnimator rotationAnimation;
    private ViewPropertyAnimator animatorZoomCenter;
    private float x_animationOnClick_initial, y_animationOnClick_initial;   // Position of the image before
    // the animation on click
    private String language;
    /**
     * Kept as a field because the hold runnable posts it before it is assigned further down in
     * startZoomAnimation; a lambda cannot refer to a local that is not yet assigned.
     */
    private Runnable textViewBreathOutRunnable;
    private boolean imageOnClickAnimationRunning; // True while the breathing animation on click of this image runs
    private boolean imageOnTransitionAnimationRunning;  // True during the transition animation between the small image
    // and its place on the background


    private static final float ROTATION_RAD_ANGLE = 0.2f;

    public QuietTimeObjectView(Context context, String imageEnvironmentMnemonic) {
        super(context);
        handlerClickRunnable = new Handler();

        init(imageEnvironmentMnemonic);
    }


    private void init(String imageEnvironmentMnemonic) {
        rotationAnimation = null;

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(imageParams);
        // Language suffix for the audio file names: the bilingual manager's prefix when a game has
        // one, otherwise the app language.
        language = Game.getBilingualManager() != null ?
                Game.getBilingualManager().getBilingualResourceFilePrefix(getContext())
                : AppManager.getAppManager().getLang();
        setImageDrawable(Tools.initDrawableFromFileName(getContext(), imageEnvironmentMnemonic));
    }

    public void createTransitionAnimation(ImageView imageSmallMoving,
                                          EnvironmentModel.ObjectOnEnvironment objectOnEnvironment,
                                          float backgroundWidth,
                                          float backgroundHeight,
                                          float backgroundScale) {

        imageOnClickAnimationRunning = this.isEnabled();

        // Get the view coordinates based on the object coordinates, define their scales to be the
        // environment's current image scale
        int[] scaleY;
        int[] scaleX;
        // Background pixels map to view pixels by the small image's width over the background
        // width horizontally, and by backgroundScale times that width over the background height
        // vertically.
        float initialImageWidth = imageSmallMoving.getWidth();
        float scaleViewHeight = backgroundScale * initialImageWidth;
        scaleX = new int[2];
        scaleX[0] = getMeasuredWidth();
        // Example: object width 200, small image width 300, background width 1200 gives 200 * 300
        // / 1200 = 50 px target width; the animation starts from the current measured width.
        scaleX[1] = (int) (objectOnEnvironment.getWidth() * (initialImageWidth / backgroundWidth));
        this.scaleX = objectOnEnvironment.getWidth() * (initialImageWidth / backgroundWidth);
        scaleY = new int[2];
        scaleY[0] = getMeasuredHeight();
        scaleY[1] = (int) (objectOnEnvironment.getHeight() * (scaleViewHeight / backgroundHeight));
        this.scaleY = objectOnEnvironment.getHeight() * (scaleViewHeight / backgroundHeight);
        translationX = objectOnEnvironment.getX() * (initialImageWidth / backgroundWidth);
        // Subtracts half the gap between the scaled height and the small image's real height.
        // Example: scaleViewHeight 400 and image height 300 shift the target up by 50 px.
        translationY = objectOnEnvironment.getY() * (scaleViewHeight / backgroundHeight)
                - (scaleViewHeight - imageSmallMoving.getHeight()) / 2;

        // Create the animators using graph coordinates
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(this, "translationX", getX(),
                translationX);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(this, "translationY", getY(),
                translationY);
        // Width and height change through layout params rather than scale, so the view's real size
        // changes, and the pivot is re-centred each frame to follow the new size.
        ValueAnimator scaleAnimatorX = ValueAnimator.ofInt(scaleX);
        scaleAnimatorX.addUpdateListener(animation -> {
            int val = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = val;
            setLayoutParams(layoutParams);
            setPivotX((float) getWidth() / 2);
        });
        ValueAnimator scaleAnimatorY = ValueAnimator.ofInt(scaleY);
        scaleAnimatorY.addUpdateListener(animation -> {
            int val = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = val;
            setLayoutParams(layoutParams);
            setPivotY((float) getHeight() / 2);
        });

        // Play the animators
        animatorSetTransition = new AnimatorSet();
        animatorSetTransition.playTogether(objectAnimatorX, objectAnimatorY,
                scaleAnimatorX, scaleAnimatorY);
        animatorSetTransition.setDuration(TRANSITION_DURATION);
        // onAnimationEnd also fires after cancel, so in both cases the view becomes clickable and
        // the transition flag clears.
        animatorSetTransition.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                QuietTimeObjectView.this.setEnabled(true);
                imageOnTransitionAnimationRunning = false;
            }
        });
        animatorSetTransition.start();
        // True right after start; the end listener clears it.
        imageOnTransitionAnimationRunning = animatorSetTransition.isRunning();
    }

    /**
     * Does nothing unless a transition is running. After cancelling, it applies the saved end
     * state; the int casts match the values the size animators end on.
     */
    public void cancelTransitionAnimation() {
        if (animatorSetTransition != null) {
            if (animatorSetTransition.isRunning()) {
                animatorSetTransition.cancel();

                ViewGroup.LayoutParams layoutParams = getLayoutParams();

                layoutParams.width = (int) this.scaleX;
                layoutParams.height = (int) this.scaleY;
                setLayoutParams(layoutParams);
                setTranslationX(this.translationX);
                setTranslationY(this.translationY);

                setEnabled(true);
                imageOnClickAnimationRunning = !this.isEnabled();
                imageOnTransitionAnimationRunning = animatorSetTransition.isRunning();
            }
        }
    }

    /**
     * Swings rotation between the angle minus and plus 0.2 rad, one second each way, reversing
     * forever. Example: angle 0 swings between about -11.5 and +11.5 degrees.
     */
    public void startRotationAnimation(double angleRad) {

        rotationAnimation = ObjectAnimator.ofFloat(this, "rotation",
                (float) Math.toDegrees(
                        angleRad
                                - ROTATION_RAD_ANGLE), (float) Math.toDegrees(angleRad
                + ROTATION_RAD_ANGLE));

        rotationAnimation.setDuration(1000);
        rotationAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimation.setInterpolator(new LinearInterpolator());
        rotationAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        rotationAnimation.start();
    }

    /**
     * Needs a prior startRotationAnimation, or rotationAnimation is null. The old animator is
     * cancelled first so its animated value holds the last angle, and the view then eases from
     * that angle to 0 over half a second.
     */
    public void cancelRotationAnimation() {
        rotationAnimation.cancel();
        rotationAnimation = ObjectAnimator.ofFloat(this, "rotation", (float) rotationAnimation.getAnimatedValue(), 0f);
        rotationAnimation.setDuration(500);
        rotationAnimation.setInterpolator(new LinearInterpolator());
        rotationAnimation.start();
    }


    /**
     * animationTime sets the target size in pixels: the view's larger side grows to animationTime
     * / 1.5. The view stays disabled until cancelZoomAnimation or the caller re-enables it.
     */
    public void startZoomAnimation(Runnable animationOnClickRunnable,
                                   ImageView background,
                                   StimartTextView tutorialTextView,
                                   ExtendedProgressBar progressBar,
                                   int animationTime) {
        // Disable clicking on this image
        setEnabled(false);

        // Bring this, and the selected image on top
        bringToFront();
        tutorialTextView.bringToFront();

        ViewGroup textViewParent = (FrameLayout) tutorialTextView.getParent();
        textViewParent.invalidate();

        // After the whole breathing cycle, remove the breathing animation callbacks and end this animation
        handlerClickRunnable.postDelayed(animationOnClickRunnable,
                BREATHE_IN_DURATION + HOLD_DURATION + BREATHE_OUT_DURATION);

        float animationOffsetX, animationOffsetY, scale;
        x_animationOnClick_initial = this.getX();
        y_animationOnClick_initial = this.getY();

        // Example: animationTime 900 and a 200x100 view give scale 300 / 200 = 1.5, so the zoomed
        // view is 300x150.
        scale = ((float) animationTime / 1.5f) / Math.max(getWidth(), getHeight());
        animationOffsetX = (float) (background.getWidth()) / 2 - scale * getWidth() / 2;
        // Centres the zoomed image vertically, but never places its top above the combined height
        // of the progress bar and text.
        animationOffsetY = Math.max(progressBar.getHeight() + tutorialTextView.getHeight(),
                (float) (background.getHeight()) / 2 - scale * getHeight() / 2);

        // The breath-in clip starts at once, at time 0.
        playAudio(Tools.getPathAudioWithExtension("quiet_time_breath_in_" + language));

        Runnable audioBreatheOutRunnable, animationBreathHoldRunnable;


        audioBreatheOutRunnable = () -> {
            playAudio(Tools.getPathAudioWithExtension("quiet_time_breath_out_" + language));
        };
        // Runs at 4 s: it plays the hold clip and queues the shrink-back to start after the 3 s
        // hold and last 4 s. The breathe-out clip is queued for 7 s.
        animationBreathHoldRunnable = () -> {
            playAudio(Tools.getPathAudioWithExtension("quiet_time_breath_hold_" + language));
            animate().setStartDelay(HOLD_DURATION)
                    .translationX(x_animationOnClick_initial)
                    .translationY(y_animationOnClick_initial)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(BREATHE_OUT_DURATION);

            handlerClickRunnable.postDelayed(audioBreatheOutRunnable, HOLD_DURATION);
        };

        // True here because the view was disabled at the top of this method.
        imageOnClickAnimationRunning = !this.isEnabled();

        // Set the zoom animation of the image
        animatorZoomCenter = animate().setStartDelay(0)
                .translationX(animationOffsetX)
                .translationY(animationOffsetY)
                .scaleX(scale)
                .scaleY(scale)
                .withStartAction(() -> {
                    // Set the image centering point at top left (X = 0, Y = 0) so
                    // that its coordinates do not change with its size
                    setPivotX(0f);
                    setPivotY(0f);
                }).setDuration(BREATHE_IN_DURATION);

        // The hold phase begins after the 4 s breath-in.
        handlerClickRunnable.postDelayed(animationBreathHoldRunnable, BREATHE_IN_DURATION);
        // Posted so the text view has a measured width before it is centred.
        tutorialTextView.post(() -> {
            tutorialTextView.animate().setStartDelay(0)
                    .translationX(background.getWidth() / 2f - tutorialTextView.getWidth() / 2f)
                    .translationY(Math.max(progressBar.getHeight(), (float) (background.getHeight()) / 2 - scale * getHeight() / 2 - tutorialTextView.getHeight()))
                    .setDuration(BREATHE_IN_DURATION);
        });

        // Runs at 4 s. The text is hidden while it changes and is re-centred in a post, because
        // its width changes with the new text. It then queues the breathe-out text for 3 s later.
        Runnable textViewHoldBreathRunnable = () -> {
            tutorialTextView.setVisibility(INVISIBLE);
            tutorialTextView.setText(getResources().getString(R.string.break_time_quiet_time_hold_your_breath));
            tutorialTextView.invalidate();
            tutorialTextView.post(() -> {
                tutorialTextView.setVisibility(VISIBLE);
                tutorialTextView.setX(background.getWidth() / 2f - tutorialTextView.getWidth() / 2f);
                handlerClickRunnable.postDelayed(textViewBreathOutRunnable, HOLD_DURATION);
            });

        };
        // Runs at 7 s: it moves the text back above the image's original spot during the 4 s
        // shrink, then hides the text when the move ends.
        textViewBreathOutRunnable = () -> {
            tutorialTextView.setVisibility(INVISIBLE);
            tutorialTextView.setText(getResources().getString(R.string.break_time_quiet_time_breathe_out));
            tutorialTextView.post(() -> {
                tutorialTextView.setVisibility(VISIBLE);
                tutorialTextView.setX(background.getWidth() / 2f - tutorialTextView.getWidth() / 2f);
                tutorialTextView.animate()
                        .withEndAction(() -> {
                            tutorialTextView.clearAnimation();
                            tutorialTextView.setVisibility(INVISIBLE);
                        })
                        .translationX(x_animationOnClick_initial + getWidth() / 2f - tutorialTextView.getWidth() / 2f)
                        .translationY(Math.max(progressBar.getHeight(), y_animationOnClick_initial - tutorialTextView.getHeight()))
                        .setDuration(BREATHE_OUT_DURATION)
                        .start();
            });
        };
        handlerClickRunnable.postDelayed(textViewHoldBreathRunnable, BREATHE_IN_DURATION);

    }

    /**
     * Does nothing unless the click flag is set. animatorZoomCenter is the view's single property
     * animator, so cancelling it also stops a shrink-back that the hold runnable already started.
     * removeCallbacksAndMessages(null) clears every pending runnable, including the end runnable.
     */
    public void cancelZoomAnimation(Runnable animationOnClickRunnable, TextView textViewBreath) {
        if (imageOnClickAnimationRunning) { // Check if animation on click is running, then remove
            // the animation on click and all the pending callbacks
            animatorZoomCenter.cancel();
            textViewBreath.clearAnimation();
            textViewBreath.animate().cancel();
            textViewBreath.setVisibility(INVISIBLE);
            handlerClickRunnable.removeCallbacksAndMessages(null);

            this.setScaleX(1f);
            this.setScaleY(1f);
            // Restores the scale and the position saved at the start of the zoom; the pivot stays
            // at the top-left corner set by the zoom.
            this.setX(x_animationOnClick_initial);
            this.setY(y_animationOnClick_initial);

            handlerClickRunnable.removeCallbacks(animationOnClickRunnable);

            this.setEnabled(true);
            imageOnClickAnimationRunning = !this.isEnabled();
        }
    }

    /**
     * Frees any clip already loaded first, so only one clip plays across all views.
     */
    private void playAudio(String path) {
        endAudio();
        mediaPlayerAnimation = MediaPlayer.create(getContext(), Uri.parse(path));
        mediaPlayerAnimation.setVolume(1.0f, 1.0f);
        mediaPlayerAnimation.start();
    }

    /**
     * Does nothing when no clip is loaded; the field is nulled, so a second call does nothing.
     */
    public static void endAudio() {
        if (mediaPlayerAnimation != null) {
            mediaPlayerAnimation.pause();
            mediaPlayerAnimation.stop();
            mediaPlayerAnimation.release();
            mediaPlayerAnimation = null;
        }
    }

    public static int getTransitionDuration() {
        return TRANSITION_DURATION;
    }

    public boolean isImageOnClickAnimationRunning() {
        return imageOnClickAnimationRunning;
    }

    public boolean isImageOnTransitionAnimationRunning() {
        return imageOnTransitionAnimationRunning;
    }
}
