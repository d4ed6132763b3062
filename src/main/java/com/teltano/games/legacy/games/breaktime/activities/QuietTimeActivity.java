package com.teltano.games.legacy.games.breaktime.activities;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.games.legacy.games.breaktime.models.EnvironmentModel;
import com.teltano.games.legacy.games.breaktime.views.QuietTimeObjectView;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.utils.MediaPlayerManager;
import com.brimevel.utils.StimartTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Break-time exercise that shows a random environment background with clickable objects; clicking
 * one zooms it with breathing instructions, then the next environment is chosen so that it also
 * contains the clicked object.
 */
public class QuietTimeActivity extends BreakTimeActivity {

    private FrameLayout frameLayout;
    private StimartTextView breathTextView;
    private QuietTimeObjectView selectedQuietTimeObjectView;
    private Runnable animationOnEndRunnable; // Will store the zoom image OnClick runnable, so we can restart it if the game is paused

    private int width, height;
    private int currentEnvironmentIndex;   //Store the index of the current displayed environment list
    private EnvironmentModel.ObjectOnEnvironment currentObject;  //Store the selected object to zoom by click
    private Display display;
    private ImageView backgroundImageView;
    private MediaPlayer instructionsMediaPlayer;

    private final List<EnvironmentModel> environmentObjectsList = new ArrayList<>();
    private final List<QuietTimeObjectView> quietTimeObjectViewList = new ArrayList<>();
    private final MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
    private Runnable updateInstructionsRunnable;
    private final Handler instructionsHandler = new Handler();
    private static final int INSTRUCTION_REMINDER_TIMER = 12000; //We remind the user that he can click on objects, every 12s

    private boolean isPaused; //Bool that tells us if the game is paused or not
    private boolean animationHasPerformed; //Bool that tell us if an animation has been performed before we paused the content
    private boolean isCurrentObjectAnimating; //Variable that tells us if the selected object is animating (zoom / unzoom)
    private boolean isAllObjectsReadyToBeAnimated = true;  //Variable that tells us if all objects can be clicked and animated (only 1 transition animation)
    private final int FADE_DURATION = 500; //Variable that determines the duration (in ms) of the fade animation
    private final int TEXT_APPEARING_DURATION = 1500;

    @Override
    public void initialize() {
        super.initialize();
        if (hasResources()) {
            try {
                initEnvObjList(AppResourcesManager.getAppResourcesManager().getPathResources() + "/break_time/quiet_time.json");
            } catch (IOException | JSONException e) {
                throw new RuntimeException(e);
            }
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
            frameLayout = findViewById(R.id.frame_layout);
            frameLayout.setVisibility(View.VISIBLE);
            backgroundImageView = findViewById(R.id.background_image);
            initBreathTextView();
            // Only the first initialization picks and binds an environment; later rounds come
            // through getExercise() with currentObject set.
            if (currentObject == null) {
                getExercise();
                bind();
            }
        }
    }


    @Override
    protected void getExercise() {
        // With a previously clicked object, pick a different environment that also holds an object
        // with the same mnemonic, so that object can carry over with a transition animation.
        if (currentObject != null) {
            EnvironmentModel previousEnvironment = environmentObjectsList.get(currentEnvironmentIndex);
            // Shuffling changes the list order, so the index is recomputed below with indexOf; if
            // no other environment holds the object, the old index now points at whatever
            // environment was shuffled into that slot.
            Collections.shuffle(environmentObjectsList);
            for (EnvironmentModel environmentModel : environmentObjectsList) {
                if (!previousEnvironment.getMnemonic().equals(environmentModel.getMnemonic())) {
                    if (environmentModel.hasObject(currentObject.getMnemonic())) {
                        currentEnvironmentIndex = environmentObjectsList.indexOf(environmentModel);
                        break;
                    }
                }
            }
        } else {
            // First run picks any environment; an empty list from the JSON would make nextInt
            // throw.
            currentEnvironmentIndex = new Random().nextInt(environmentObjectsList.size());
        }
    }

    @Override
    protected boolean hasResources() {
        String data = AppResourcesManager.getAppResourcesManager().getPathBreakTime();
        // This checks getPathBreakTime() plus "quiet_time.json" while initialize() reads
        // getPathResources() plus "/break_time/quiet_time.json"; both paths must name the same
        // file.
        File file = new File(data + "quiet_time.json");
        return file.exists();
    }

    @Override
    protected void bind() {
        // Resets the background image and the corresponding audio.
        backgroundImageView.setImageDrawable(Tools.initDrawableFromFileName(this, environmentObjectsList.get(currentEnvironmentIndex).getMnemonic()));
        playAudioManager(environmentObjectsList.get(currentEnvironmentIndex).getMnemonic());

        // Displays the instructions
        updateInstructionsRunnable = new Runnable() {
            @Override
            public void run() {
                showInstructions();
                instructionsHandler.postDelayed(this, INSTRUCTION_REMINDER_TIMER);
            }
        };
        instructionsHandler.postDelayed(updateInstructionsRunnable, INSTRUCTION_REMINDER_TIMER);

        // Resets the background objects by removing them the FrameLayout.
        for (QuietTimeObjectView quietTimeObjectView : quietTimeObjectViewList) {
            // If we want to keep the object (for smooth transition animation), we only remove it if it is not the currentObject
            if (currentObject == null || !currentObject.equals(quietTimeObjectView.getTag())) {
                frameLayout.removeView(quietTimeObjectView);
            }
        }
        // The kept view is found again below via findViewWithTag, so clearing the list does not
        // lose it.
        quietTimeObjectViewList.clear();
        // Add the clickable objects onto the background.
        for (int i = 0; i < environmentObjectsList.get(currentEnvironmentIndex).getObjects().size(); i++) {

            EnvironmentModel.ObjectOnEnvironment environmentObjectCoordinates = environmentObjectsList.get(currentEnvironmentIndex).getObjects().get(i);
            // Dimensions of the background source image; object coordinates in the JSON are in
            // this pixel space.
            int[] backgroundImageDimensions = Tools.getImageDimensions(environmentObjectsList.get(currentEnvironmentIndex).getMnemonic());
            width = backgroundImageDimensions[0];
            height = backgroundImageDimensions[1];
            // Height/width of the source image, e.g. 1080/1920 = 0.5625, used to compute the
            // displayed height from the view width.
            float finalRatio = (float) height / width;
            QuietTimeObjectView quietTimeObjectView;

            // If this is the last clicked object and we want to keep it for smooth transition animation, we keep the current object
            if (currentObject != null && environmentObjectCoordinates.getMnemonic().equals(currentObject.getMnemonic())) {
                // The tag is the previous environment's ObjectOnEnvironment, so the lookup relies
                // on equals, not mnemonic.
                quietTimeObjectView = frameLayout.findViewWithTag(currentObject);
                ((QuietTimeObjectView) quietTimeObjectView).setPivotX(environmentObjectCoordinates.getWidth() / 2f);
                ((QuietTimeObjectView) quietTimeObjectView).setPivotY(environmentObjectCoordinates.getHeight() / 2f);
                ((QuietTimeObjectView) quietTimeObjectView).createTransitionAnimation(backgroundImageView, environmentObjectCoordinates, width, height, finalRatio);
            } else {
                quietTimeObjectView = new QuietTimeObjectView(this, environmentObjectCoordinates.getMnemonic());
                quietTimeObjectView.setTag(environmentObjectCoordinates);
            }

            ((QuietTimeObjectView) quietTimeObjectView).startRotationAnimation(environmentObjectCoordinates.getAngleRad());

            // In case we want to zoom on the object
            animationOnEndRunnable = () -> {
                currentObject = (EnvironmentModel.ObjectOnEnvironment) selectedQuietTimeObjectView.getTag();
                nbOfExercisesDone++;
                // Posting the base-class runnable advances to the next round, which re-enters
                // getExercise and bind.
                handler.post(runnable);
                // We make all objects clickable again
                isAllObjectsReadyToBeAnimated = true;
            };

            // Set onClickListener
            QuietTimeObjectView finalQuiteTimeObjectView = (QuietTimeObjectView) quietTimeObjectView;
            ((QuietTimeObjectView) quietTimeObjectView).setOnClickListener(view -> {
                // if the object clicked is clickable, and all the objects are ready to be animated (none are animating)
                if (finalQuiteTimeObjectView.isEnabled() && isAllObjectsReadyToBeAnimated) {
                    showOnClickBreathingInstructions(finalQuiteTimeObjectView);
                    // We make all objects not clickable Temporarily
                    isAllObjectsReadyToBeAnimated = false;
                    // We tell the activity that an object is Animating back to the normal size
                    isCurrentObjectAnimating = !finalQuiteTimeObjectView.isEnabled();

                    selectedQuietTimeObjectView = finalQuiteTimeObjectView;
                    // We stop remind Instructions
                    instructionsHandler.removeCallbacksAndMessages(null);
                    // we stop audio of background
                    stopAudio();
                    // We stop all the Rotations (except the current one so it can take a zoom animation)
                    if (!isPaused) {
                        for (QuietTimeObjectView quietTimeObjectViewInList : quietTimeObjectViewList) {
                            quietTimeObjectViewInList.cancelRotationAnimation();
                        }
                    }
                    // Start the zoom animation (zoom and audio)
                    finalQuiteTimeObjectView.startZoomAnimation(animationOnEndRunnable, backgroundImageView, breathTextView, timerProgressBar, SCREEN_HEIGHT);
                }
            });

            // In fact does the resizing that is needed when the orientation is changed.
            backgroundImageView.post(() -> {
                float backgroundImageViewWidth = backgroundImageView.getWidth();
                float backgroundImageViewHeight = backgroundImageViewWidth * finalRatio;

                // If we want to keep the object (for smooth transition animation), we only resize it if it is not the currentObject
                if (currentObject == null || !environmentObjectCoordinates.getMnemonic().equals(currentObject.getMnemonic())) {
                    // Moves and resizes the objects to fit properly into the background.
                    finalQuiteTimeObjectView.post(() -> {
                        // Scales source coordinates to view pixels; e.g. x = 960 in a 1920-wide
                        // image on a 1000-px view gives 500.
                        finalQuiteTimeObjectView.setX(environmentObjectCoordinates.getX() * (backgroundImageViewWidth / width));
                        // The image is centered vertically, so half the overflow between the
                        // scaled height and the view height is subtracted.
                        finalQuiteTimeObjectView.setY(environmentObjectCoordinates.getY() * (backgroundImageViewHeight / height) - ((backgroundImageViewHeight - backgroundImageView.getHeight()) / 2f));
                    });
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) (environmentObjectCoordinates.getWidth() * (backgroundImageViewWidth / width)), (int) (environmentObjectCoordinates.getHeight() * (backgroundImageViewHeight / height)));
                    finalQuiteTimeObjectView.setLayoutParams(frameLayoutParams);
                    frameLayout.addView(finalQuiteTimeObjectView);
                    // Add a smooth transition with alpha
                    finalQuiteTimeObjectView.setAlpha(0f);
                    ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(finalQuiteTimeObjectView, "alpha", 0f, 1f);
                    fadeInAnimator.setDuration(QuietTimeObjectView.getTransitionDuration());
                    fadeInAnimator.start();
                }
            });
            quietTimeObjectViewList.add((QuietTimeObjectView) quietTimeObjectView);
        }
    }

    /**
     * Parse the JSONObject to get all the objects coordinates and informations.
     * Initialize the environmentObjectsList attribute.
     *
     * @param path path to the JSONObject to parse.
     * @throws JSONException throws an exception if the JSONObject is malformed or improperly filled.
     * @throws IOException throws an exception if the file at the path is not found.
     */
    private void initEnvObjList(String path) throws JSONException, IOException {
        // Each array entry is one environment with a mnemonic and an imageToClickDatas list; any
        // missing key throws JSONException, which initialize() turns into a RuntimeException.
        JSONArray jsonArray = com.brimevel.tools.Tools.createJSONArray(new File(path));

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject eoJson = jsonArray.getJSONObject(i);
            String mnemonic = eoJson.getString("mnemonic");
            JSONArray itcd = eoJson.getJSONArray("imageToClickDatas");
            List<EnvironmentModel.ObjectOnEnvironment> objectsList = new ArrayList<>(itcd.length());
            for (int j = 0; j < itcd.length(); j++) {
                JSONObject itcdJson = itcd.getJSONObject(j);
                String itcdMnemonic = itcdJson.getString("mnemonic");
                int x = itcdJson.getInt("x");
                int y = itcdJson.getInt("y");
                int height = itcdJson.getInt("height");
                int width = itcdJson.getInt("width");
                double angle = itcdJson.getDouble("angleRad");
                // Note the constructor order is height before width, unlike the JSON reading order
                // of x, y.
                objectsList.add(new EnvironmentModel.ObjectOnEnvironment(itcdMnemonic, x, y, height, width, angle));
            }
            environmentObjectsList.add(new EnvironmentModel(mnemonic, objectsList));
        }
    }

    /**
     * Builds the single breathing label reused for every click; it stays invisible until
     * positioned.
     */
    private void initBreathTextView() {
        breathTextView = new StimartTextView(getApplicationContext());
        breathTextView.setVisibility(View.INVISIBLE); // Cache le TextView dans un 1er temps
        breathTextView.setText(getResources().getString(R.string.break_time_quiet_time_breathe_in));
        breathTextView.setTextColor(Color.WHITE);
        breathTextView.setTypeface(null, Typeface.BOLD);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        breathTextView.setLayoutParams(params);
        // Ajuste le padding
        breathTextView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.sp16),
                getResources().getDimensionPixelSize(R.dimen.sp8),
                getResources().getDimensionPixelSize(R.dimen.sp16),
                getResources().getDimensionPixelSize(R.dimen.sp8)
        );
        int cornerRadiusPx = (int) getResources().getDimensionPixelSize(R.dimen.sp10);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getResources().getColor(R.color.quiet_time_background));
        drawable.setCornerRadius((float) cornerRadiusPx);
        drawable.setAlpha(200);
        breathTextView.setBackground(drawable);
        breathTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp60));
        // Added before any object view, so later objects are drawn above it unless brought
        // forward.
        frameLayout.addView(breathTextView);
    }


    public void showOnClickBreathingInstructions(QuietTimeObjectView selectedObjectView) {
        breathTextView.setGravity(Gravity.CENTER);
        breathTextView.setText(getResources().getString(R.string.break_time_quiet_time_breathe_in));
        breathTextView.post(() -> {
            // Centers the label horizontally over the clicked object.
            breathTextView.setX(selectedObjectView.getX() + (selectedObjectView.getWidth() / 2f) - (breathTextView.getWidth() / 2f));
            // Places the label just above the object but never under the timer bar at the top.
            breathTextView.setY(Math.max(timerProgressBar.getHeight(), selectedObjectView.getY() - breathTextView.getHeight()));
            // On affiche breathTextView après avoir modifié sa visibilité dans le OnClick
            breathTextView.setVisibility(View.VISIBLE);
        });
    }

    public void showInstructions() {
        // We show the instructions only if no object is clicked zoomed in.
        if (!isCurrentObjectAnimating) {
            // Audio file name depends on the language code, one file per language.
            String instructionFileName = "quiet_time_press_" + language;
            String audioPath = Tools.getPathAudioWithExtension(instructionFileName);
            playAudio(audioPath);

            TextView instructionsTV = initInstructions(getString(R.string.break_time_quiet_time_instruction_move_on));
            ObjectAnimator appearingAnimator = ObjectAnimator.ofFloat(instructionsTV, "alpha", 0f, 1f);
            appearingAnimator.setDuration(TEXT_APPEARING_DURATION);
            appearingAnimator.start();
            instructionsTV.bringToFront();
            ViewCompat.setElevation(instructionsTV, 1.0f);

            // Expiration
            new Handler().postDelayed(
                    () -> removeTextViewWithTransition(instructionsTV, frameLayout)
                    , 4000);
        }
    }

    public TextView initInstructions(String text) {
        Point size = new Point();
        display.getSize(size);

        StimartTextView instructionsTV = new StimartTextView(this);
        instructionsTV.bringToFront();

        // Text bar height is 10% of the display height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (size.y * 0.1));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.setMargins((int) getResources().getDimension(R.dimen.dp10), (int) getResources().getDimension(R.dimen.dp10), (int) getResources().getDimension(R.dimen.dp10), (int) getResources().getDimension(R.dimen.dp10));
        instructionsTV.setLayoutParams(params);
        instructionsTV.setGravity(Gravity.CENTER);
        instructionsTV.setText(text);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(instructionsTV, getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp5),
                getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp50), getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp1), TypedValue.COMPLEX_UNIT_DIP);
        instructionsTV.setTextColor(Color.BLACK);
        frameLayout.addView(instructionsTV);

        return instructionsTV;
    }

    public void removeTextViewWithTransition(TextView textView, FrameLayout frameLayout) {
        // Create a custom fade-out animation
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOutAnimation.setDuration(FADE_DURATION);

        // Define an AnimationListener to remove the TextView after the fade-out
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameLayout.removeView(textView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Start the fade-out animation on the TextView
        textView.startAnimation(fadeOutAnimation);
    }


    /**
     * <p> Launches the background sound with the given file name.
     *
     */
    public void playAudioManager(String audioFileName) {
        // Stops previous audio
        if (mediaPlayerManager.isAudioPlaying()) {
            mediaPlayerManager.stopCurrentAudio();
        }
        // Initializes audio file
        mediaPlayerManager.initializeMediaPlayer(Tools.getPathAudioWithExtension(audioFileName));
        mediaPlayerManager.playCurrentAudio();
        // Sets volume to 50%
        mediaPlayerManager.setVolume(0.5f, 0.5f);
    }
    private void playAudio(String path) {
        // Stopping here also removes the reminder callback, but bind() reposts it through
        // showInstructions' own loop only when run; clicks clear all callbacks explicitly.
        stopAudio();
        // Initializes audio file
        instructionsMediaPlayer = MediaPlayer.create(getBaseContext(), Uri.parse(path));
        instructionsMediaPlayer.setVolume(1, 1);
        instructionsMediaPlayer.start();
    }

    private void stopAudio() {
        if (instructionsMediaPlayer != null) {
            instructionsMediaPlayer.stop();
            instructionsMediaPlayer.release();
            instructionsMediaPlayer = null;
            instructionsHandler.removeCallbacks(updateInstructionsRunnable);
        }
    }
    /**
     * Opposite of pauseGame()
     */
    @Override
    public void resumeGame() {
        if (!isGameOver) {
            super.resumeGame();
            if (isPaused) {
                if (selectedQuietTimeObjectView != null) {
                    // Restart all the animations for each object
                    if (animationHasPerformed) {
                        for (QuietTimeObjectView object : quietTimeObjectViewList) {
                            // The image before where the zoomed image is
                            object.setPivotX(object.getWidth() / 2f);
                            object.setPivotY(object.getHeight() / 2f);
                            object.startRotationAnimation(((EnvironmentModel.ObjectOnEnvironment) object.getTag()).getAngleRad());
                        }
                        animationHasPerformed = false;
                    }
                }
                isPaused = false;
            }

            mediaPlayerManager.playCurrentAudio();
            if (instructionsMediaPlayer != null) {
                instructionsMediaPlayer.start();
            }
            // Reposts the reminder loop that pauseGame removed.
            if (!isCurrentObjectAnimating) {
                showInstructions();
                instructionsHandler.postDelayed(updateInstructionsRunnable, INSTRUCTION_REMINDER_TIMER);
            }
        }
    }

    /**
     * Stops all animations and audios.
     */
    @Override
    protected void pauseGame() {
        super.pauseGame();
        isPaused = true;
        // Stop current animation
        if (selectedQuietTimeObjectView != null) {
            // If zoom animation or transition, we want to cancel it
            if (selectedQuietTimeObjectView.isImageOnClickAnimationRunning()) {
                // Zoomed in animation
                selectedQuietTimeObjectView.cancelZoomAnimation(animationOnEndRunnable, breathTextView);
                // Zoom audio is owned by QuietTimeObjectView, so it is stopped through its static
                // method.
                QuietTimeObjectView.endAudio();
                animationHasPerformed = true;
            } else if (selectedQuietTimeObjectView.isImageOnTransitionAnimationRunning()) {
                // Transition animation
                selectedQuietTimeObjectView.cancelTransitionAnimation();

                // We stop all the Rotations that will be in effect for every object after the transition animation
                for (QuietTimeObjectView quietTimeObjectViewInList : quietTimeObjectViewList) {
                    quietTimeObjectViewInList.cancelRotationAnimation();
                }
                animationHasPerformed = true;
            } else {
                // Rotation (last animation if no transition)
                animationHasPerformed = false;
            }
            // So that objects can be clicked again after pause
            isAllObjectsReadyToBeAnimated = true;
        }
        mediaPlayerManager.pauseCurrentAudio();
        instructionsHandler.removeCallbacksAndMessages(null);
        if (instructionsMediaPlayer != null) {
            instructionsMediaPlayer.pause();
        }
    }

    @Override
    protected void endGame() {
        super.endGame();
        // Prevents resumeGame from restarting audio or reminders after the end.
        isGameOver = true;
        if (instructionsMediaPlayer != null) {
            instructionsMediaPlayer.stop();
            instructionsMediaPlayer.release();
            instructionsMediaPlayer = null;
            instructionsHandler.removeCallbacksAndMessages(null);
        }
    }

}
