/*
 * Base screen offering a choice between game options. onCreate builds a landscape layout with a
 * quit button, two colored ImageTextButtons and a background for Game.currentGame, and hides the
 * third and fourth choices. Subclasses fill the buttons with setButtonsText and may attach a help
 * dialog through setAdditionalInfo. A click routed to onClick hands the view id to setChoice and
 * then calls Game.goToNextActivity. Back and the quit button both finish with a fade, and
 * onDestroy recycles every image loaded through imageLoader.
 */
package com.teltano.games.legacy.common.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.ScreenSize;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.tools.ui.QuitButton;

/**
 * Established for activities presenting two distincts choice
 * Can be used in the mode and level selection activities and for applications
 * that generate two unique choices.
 */
public abstract class TwoChoicesActivity extends GameUtilitiesActivity {

    private static final String TAG = "TwoChoicesActivity";
    protected ImageTextButton one;

    /**
     * Built by setAdditionalInfo and shown when the hint label is clicked. It stays null if that
     * method never runs or the hint view is absent.
     */
    protected AlertDialog moreAboutDialog;
    protected TextView text_description;
    protected TextView text_second_description;
    protected ImageView text_image;
    protected TextView text_title;
    protected ImageTextButton two;
    protected TextView title;
    /**
     * Created in onCreate and recycled in onDestroy.
     */
    protected ImageLoader imageLoader;
    // Background Image
    protected ImageView imageBackground;

    /**
     * Receives the raw id of the clicked view from onClick, just before navigation, so
     * implementations compare it with ids such as R.id.first_choice.
     */
    protected abstract void setChoice(int i);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.multiple_choices_activity_layout);
        addQuitButton(1);
        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager().getPathImages());
        // Manage proportionnality
        float levelButtonSizeW = ScreenSize.buttonSize[0] * ScreenSize.screenSizeW;
        // Scales ScreenSize factors by the screen dimensions, e.g. 0.25 × 1200 = 300. The casts
        // below truncate to whole pixels.
        float levelButtonSizeH = ScreenSize.buttonSize[1] * ScreenSize.screenSizeH;

        // Params for first button
        RelativeLayout.LayoutParams paramsFirst = new RelativeLayout.LayoutParams((int) levelButtonSizeW, (int) levelButtonSizeH);
        // Left and top margins scale levelButtonsMargin the same way; the right and bottom margins
        // are 0.
        paramsFirst.setMargins((int) (Game.currentGame.levelButtonsMargin[0] * ScreenSize.screenSizeW), (int) (Game.currentGame.levelButtonsMargin[1] * ScreenSize.screenSizeH), 0, 0);

        // Load the background image with the one associated to the choosen mode
        imageBackground = (ImageView)findViewById(R.id.two_choice_background_image);

        //Initialize buttons.
        one = (ImageTextButton) findViewById(R.id.first_choice);
        two = (ImageTextButton) findViewById(R.id.second_choice);
        // Both are hidden here; ThreeChoicesActivity makes the third visible again in its
        // setButtonsText.
        findViewById(R.id.third_choice).setVisibility(View.GONE);
        findViewById(R.id.four_choice).setVisibility(View.GONE);

        Log.d(TAG, "onCreate: Mnemo used : " + Game.currentGame.mnemonic);
        // Colorize
        int colorBg = getResources().getColor(Game.currentGame.colorGameButtonNormalId);
        int colorBgClick = getResources().getColor(Game.currentGame.colorGameButtonPressedId);
        // Pressed color first, normal color second, both taken from the current game's resources.
        one.colorize(colorBgClick, colorBg);
        two.colorize(colorBgClick, colorBg);
        // update title
        title = (TextView) findViewById(R.id.two_choice_title);

        // Set image background
        if(Game.currentGame.levelBackgroundImageId != 0 && Game.currentGame.splashImageId != 0) {
            // This branch runs only when both levelBackgroundImageId and splashImageId are
            // non-zero, even though only one of them ends up used. Otherwise no background is
            // loaded.
            int imageId     = Game.currentGame.levelBackgroundImageId;
            String imageName = Game.currentGame.levelBackgroundImageName;
            // With this flag the splash image and its name replace the level background.
            if (Tools.isResourceTrue(this, R.string.choose_mode_with_splash_background)) {
                imageId     = Game.currentGame.splashImageId;
                imageName   = Game.currentGame.splashImageName;
            }

            // Gestion de l'image modifie suivant la langue si elle existe
            if (imageName != null) {
                // A base name N becomes N_ followed by getLangAlter(). If that drawable is missing
                // (id 0), the base image stays.
                imageName += "_" + AppManager.getAppManager().getLangAlter();
                int idDerivation = getResources().getIdentifier(imageName, "drawable", getPackageName());
                if (idDerivation != 0) {
                    imageId = idDerivation;
                }
            }
            // Default loader scaling when the fit-xy flag is set, otherwise FIT_CENTER.
            if (Tools.isResourceTrue(this, R.string.ninepatch_image_scale_fitxy)){
                imageLoader.loadNinePatchBackground(imageId, imageBackground);} else{
                imageLoader.loadNinePatchBackground(imageId, imageBackground, ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    /**
     * to define in order to update texts of buttons one and two from extending activity.
     * @param text1 to show in button one.
     * @param text2 to show in button two.
     */
    protected void setButtonsText(String text1, String text2) {
        // Html.fromHtml parses markup, so callers may pass tags, and literal < or & must be
        // escaped.
        one.setText(Html.fromHtml(text1));
        two.setText(Html.fromHtml(text2));
    }

    /**
     * To activate and set information for more about button
     * @param title				the resource id of the title
     * @param textDescription	the name (resource id) of the text description to find
     * @param secondDescription	the resource id of the second description
     * @param imageId      		the name (resource id) of the image to find
     */
    protected void setAdditionalInfo(final int title,final int textDescription, final int secondDescription, final int imageId){
        // When the layout has no four_choice_hint view, nothing is set up and moreAboutDialog
        // stays null.
        TextView labelTextView = (TextView)findViewById(R.id.four_choice_hint);
        if (labelTextView != null) {
            // The title resource is shown italic and underlined, as a clickable label.
            labelTextView.setText(Html.fromHtml("<i><u>"+getString(title)+"</u></i>"));
            labelTextView.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because it becomes the dialog's content view.
            View promptsView = layoutInflater.inflate(R.layout.more_about_online_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(promptsView);
            moreAboutDialog = builder.create();
            // Touching outside does not close the dialog; the quit button dismisses it.
            moreAboutDialog.setCanceledOnTouchOutside(false);
            moreAboutDialog.getWindow().getAttributes().windowAnimations = R.style.animated_dialog;
            text_description = (TextView) promptsView.findViewById(R.id.dialog_description);
            text_second_description = (TextView) promptsView.findViewById(R.id.dialog_second_description);
            text_image = (ImageView) promptsView.findViewById(R.id.dialog_image);
            text_title = (TextView) promptsView.findViewById(R.id.dialog_title);
            ColorizableButton quitButton =  (ColorizableButton) promptsView.findViewById(R.id.quit_button);
            quitButton.colorize(getResources().getColor(Game.currentGame.colorGameButtonPressedId), getResources().getColor(Game.currentGame.colorGameButtonNormalId));
            // setText(int) treats these ints as string resource ids, so each parameter must name
            // an existing string.
            text_description.setText(textDescription);
            text_second_description.setText(secondDescription);
            text_image.setImageResource(imageId);
            text_title.setText(title);
            labelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click shows the dialog and then sets the quit button's listener to
                    // dismiss it.
                    moreAboutDialog.show();
                    ((ColorizableButton) moreAboutDialog.findViewById(R.id.quit_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moreAboutDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Colored with the game's dark background color when that id is non-zero, otherwise with the
     * light one.
     */
    public void addQuitButton() {
        QuitButton quitButton;
        if (Game.currentGame.colorGameBackgroundDarkId != 0) {
            quitButton = new QuitButton(this, Game.currentGame.colorGameBackgroundDarkId, 1);
        } else {
            quitButton = new QuitButton(this, Game.currentGame.colorGameBackgroundLightId, 1);
        }

        final View contentView = findViewById(android.R.id.content);
        if (contentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            if (viewGroup.getChildCount() != 0) {
                // The first child must be a ViewGroup, or this cast throws ClassCastException.
                ViewGroup firstChild = (ViewGroup) viewGroup.getChildAt(0);
                firstChild.addView(quitButton);
            } else {
                // With an empty content view, the button becomes its only child.
                viewGroup.addView(quitButton);
            }
            quitButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View view) {
                                                  // Routes to onBackPressed, so the quit button fades
                                                  // and finishes exactly like the back key.
                                                  onBackPressed();
                                              }
                                          }
            );

        }
        quitButton.requestFocus();
    }

    public void onClick(View v) {
        // Get button pressed so info is known
        int ID = v.getId();
        Log.e(TAG, "COCO first choice (2) " + ID);
        // Set the choice
        setChoice(ID);
        // Launch next activity
        Log.e(TAG, "COCO first choice (3) " + ID);
        // Runs right after setChoice in the same call, so whatever setChoice records is in place
        // before the next activity starts.
        Game.goToNextActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Releases every image loaded through imageLoader, including the background.
        imageLoader.recycleAllImages();
    }

    @Override
    public void onBackPressed() {
        // Fade transition for leaving the choice screen, applied with finish().
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
