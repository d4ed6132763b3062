/*
 * Abstract GameActivity base for games built around one illustration. initialize hides the
 * continue and read-description buttons and creates the image loader. showDescription ends the
 * game and, if currentGameImage has a description, opens a dialog holding the HTML text, a
 * text-to-speech toggle, three zoom steps and an optional language switch. Continuing sends result
 * 0 through showDialogsAndSendResult. Closing the dialog to review the picture reveals the two
 * buttons, so the player can reopen it or continue. onDestroy restores the shared speech state.
 */
package com.teltano.games.legacy.games;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.utils.TextToSpeechManager;

/**
 * Generic activity to handle games using an illustration
 */

public abstract class GameImageActivity extends GameActivity {
    /**
     * Hidden until the player closes the description dialog; it reopens that dialog.
     */
    protected ImageTextButton showDescDialogBtn;
    protected ImageTextButton continueBtn;
    /**
     * Must be set by the subclass before showDescription. The dialog reads its description, titles
     * and flag names.
     */
    public GameImage currentGameImage;
    /**
     * Kept as a field because the speech listener reads it when clicked. The language switch
     * replaces it, so speech follows whichever language is displayed.
     */
    private Spanned explanationSpanned;
    private boolean isMainLang;
    /**
     * Indexed by currentSize: 0 small, 1 medium, 2 large.
     */
    private static final int[] textSize = {
            R.dimen.description_text_size_small,
            R.dimen.description_text_size_medium,
            R.dimen.description_text_size_large,
    };
    /**
     * A field, so the zoom step persists across dialogs built in the same activity. The first
     * zoom-in from 0 selects medium.
     */
    int currentSize;

    @Override
    public void initialize() {
        //goal: button not shown at start of game

        continueBtn = (ImageTextButton) findViewById(R.id.buttonContinue2);
        // Both buttons stay hidden until the dialog's close listener reveals them.
        continueBtn.setVisibility(View.INVISIBLE);

        showDescDialogBtn = (ImageTextButton) findViewById(R.id.buttonReadText);
        showDescDialogBtn.setVisibility(View.INVISIBLE);

        // Images are resolved against the application resources' image path.
        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());
    }

    @Override
    public void onDestroy() {
        TextToSpeechManager.stop();
        TextToSpeechManager.removeListener();
        // The dialog's language switch changes the shared speech language, so it is reset to the
        // main language before the activity goes away.
        TextToSpeechManager.switchLanguage(AppManager.getAppManager().getMainLang());
        super.onDestroy();
    }

    /**
     * Methode to display alert dialog to display picture description
     */
    private void initDialog(int audioIcon, int zoom, int dezoom) {


        View.OnClickListener onCloseBtn;
        View.OnClickListener onOpenBtn;
        View.OnClickListener onContinueBtn;

        // The game's button color resources are passed to colorize as pressed first, then normal.
        int readTextButtonColorNormal = (getResources().getColor(Game.currentGame.colorGameButtonNormalId));
        int readTextButtonColorPressed = (getResources().getColor(Game.currentGame.colorGameButtonPressedId));

        showDescDialogBtn.colorize(readTextButtonColorPressed, readTextButtonColorNormal);
        continueBtn.colorize(readTextButtonColorPressed, readTextButtonColorNormal);

        // The app_sub_name resource selects a styling variant: "EHPAD" converts both buttons, and
        // "COMPETITION" only makes their text white.
        if (getResources().getString(R.string.app_sub_name).equals("EHPAD")) {

            showDescDialogBtn.convertToEhpad();
            continueBtn.convertToEhpad();

        } else if (getResources().getString(R.string.app_sub_name).equals("COMPETITION")) {

            showDescDialogBtn.setTextColor(getResources().getColor(com.example.brimevel.R.color.white));
            continueBtn.setTextColor(getResources().getColor(com.example.brimevel.R.color.white));
        }



        int backgroundColor = ContextCompat.getColor(this, Game.currentGame.colorGameBackgroundDarkId);

        final DialogManager dialogManager = new DialogManager(GameImageActivity.this, backgroundColor);

        // The review button closes the dialog so the picture is visible, and shows both buttons so
        // the player can reopen or continue.
        onCloseBtn = v -> {
            Log.d("ButtonListener", "buttonReview");
            dialogManager.endDialog();
            //goal : Reanimate the "continue button" (which is covered by "pictures description dialog")
            continueBtn.setVisibility(View.VISIBLE);
            showDescDialogBtn.setVisibility(View.VISIBLE);
        };
        // Reopens the same dialog and hides the buttons again, since they sit on top of it.
        onOpenBtn = v -> {
            Log.d("ButtonListener", "buttonReview");
            dialogManager.showDialog();
            //goal : hide the "continue button" (which is on top of "pictures description dialog")
            continueBtn.setVisibility(View.INVISIBLE);
            showDescDialogBtn.setVisibility(View.INVISIBLE);
        };
        // Shared by the dialog's continue action and continueBtn. Both close the dialog and report
        // result 0.
        onContinueBtn = v -> {
            Log.d("ButtonListener", "buttonContinue1 & buttonContinue2");
            dialogManager.endDialog();
            showDialogsAndSendResult(0);
        };

        showDescDialogBtn.setOnClickListener(onOpenBtn);
        continueBtn.setOnClickListener(onContinueBtn);


        View v = View.inflate(this, R.layout.game_image_description, null);
        final TextView tv = (TextView) v.findViewById(R.id.text);
        final ImageView tts = (ImageView) v.findViewById(R.id.audio_explanation);
        final ImageView zoom_btn = (ImageView) v.findViewById(R.id.zoom);
        final ImageView dezoom_btn = (ImageView) v.findViewById(R.id.dezoom);

        // The audio button is only hidden when the speech engine is off; its click listener is
        // still attached.
        if (!TextToSpeechManager.engineIsOn())
            tts.setVisibility(View.INVISIBLE);
        tts.setBackgroundResource(audioIcon);
        zoom_btn.setBackgroundResource(zoom);
        dezoom_btn.setBackgroundResource(dezoom);

        String text = currentGameImage.description;
        // The description is treated as HTML, so its tags are rendered rather than shown
        // literally.
        explanationSpanned = Html.fromHtml(text);
        tv.setText(explanationSpanned);

        // The audio button toggles: it stops speech when speaking and otherwise reads the
        // currently displayed text.
        tts.setOnClickListener(view -> {
            if (TextToSpeechManager.isSpeaking()) {
                TextToSpeechManager.stop();
            }
            else {
                TextToSpeechManager.speak(explanationSpanned.toString());
            }
        });

        // currentSize is bounded at 2. For example, going from 1 to 2 applies the large size and
        // hides the zoom button, and zoom-out is always made visible again.
        zoom_btn.setOnClickListener(view -> {
            // Zoom in pressed
            if (currentSize < 2) {
                currentSize++;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize[currentSize]));

            }
            dezoom_btn.setVisibility(View.VISIBLE);
            if (currentSize == 2) {
                zoom_btn.setVisibility(View.INVISIBLE);
            }
        });

        // Mirror of zoom-in: bounded at 0, where the zoom-out button hides itself.
        dezoom_btn.setOnClickListener(view -> {
            // Zoom out pressed
            if (currentSize > 0) {
                currentSize--;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize[currentSize]));
            }
            zoom_btn.setVisibility(View.VISIBLE);
            if (currentSize == 0) {
                dezoom_btn.setVisibility(View.INVISIBLE);
            }
        });

        //id of the optional language switch button
        int idChangeLang = getResources().getIdentifier("otherLang", "id", getPackageName());

        //if there is an alternate language and corresponding flags buttons
        // -> display them in the "describe dialog"
        if (currentGameImage.flagName != null && currentGameImage.alternateFlagName != null && idChangeLang != 0) {
            Log.d("ButtonListener", "checkExistence :" + idChangeLang);
            final ImageButton otherLang = (ImageButton) v.findViewById(idChangeLang);
            isMainLang = true;
            int idFlagMainLang = getResources().getIdentifier(currentGameImage.flagName, "drawable", getPackageName());
            int idFlagAlternate = getResources().getIdentifier(currentGameImage.alternateFlagName, "drawable", getPackageName());

            // The button shows the flag of the language it will switch to, not the current one.
            otherLang.setBackgroundResource(idFlagAlternate);

            //listener of the "other lang" button
            otherLang.setOnClickListener(view -> {

                // Each press flips between main and alternate language, updating the flag, speech
                // language, dialog title and description together.
                isMainLang = !isMainLang;
                // Change the flag display, the speech language, the title and the description text
                if (isMainLang) {
                    otherLang.setBackgroundResource(idFlagAlternate);
                    TextToSpeechManager.switchLanguage(AppManager.getAppManager().getMainLang());
                    dialogManager.setTitle(currentGameImage.title);
                    explanationSpanned = Html.fromHtml(currentGameImage.description);
                    tv.setText(explanationSpanned);
                } else {
                    otherLang.setBackgroundResource(idFlagMainLang);
                    TextToSpeechManager.switchLanguage(AppManager.getAppManager().getLangExtra());
                    dialogManager.setTitle(currentGameImage.alternateTitle);
                    explanationSpanned = Html.fromHtml(currentGameImage.alternateDescription);
                    tv.setText(explanationSpanned);
                }
            });
        }

        // The dialog's review button gets the close listener, and its continue button gets the
        // continue listener.
        dialogManager.buildDialog(
                currentGameImage.title,
                v,
                getString(R.string.review_picture),
                onCloseBtn,
                getString(R.string.continuer),
                onContinueBtn);

        dialogManager.setCoachVisible(false);
        dialogManager.showDialog();
    }

    /**
     * Show a dialog containing the description of current illustration
     * Also ends the game
     */
    public void showDescription(int audioIcon, int zoom, int dezoom) {

        // Without a description, no dialog is shown and the result is sent at once.
        if (currentGameImage.description != null && !currentGameImage.description.isEmpty()) {
            initDialog(audioIcon, zoom, dezoom);

        }
        else {
            showDialogsAndSendResult(0);
        }
        // Runs in both branches, so the game is marked over and paused even while the dialog is
        // still open.
        isGameOver = true;
        pauseGame();
        gameOver();

    }
}
