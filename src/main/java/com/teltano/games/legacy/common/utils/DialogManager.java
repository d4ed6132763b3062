/*
 * Builds and shows full-screen, non-cancellable dialogs that wrap caller content with a title, a
 * coach image, one or two buttons, an optional favorite toggle and an optional side menu. The
 * constructor creates the Dialog, and each buildDialog overload then calls initDialog to load a
 * layout and bind its views, calls addToLayout to put the content in place, sets the title and
 * button listeners, and recolors the whole tree with color_2. Setters such as setTitle or
 * setCoachVisible need a build call first, because the view fields stay null until initDialog
 * binds them. The favorite toggle reads and writes the current person's favorite list in storage,
 * keyed by the current game's mnemonic.
 */
package com.teltano.games.legacy.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.App;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.AnimatedView;
import com.teltano.stimart.utils.RoundImageTextView;
import com.brimevel.tools.ui.ImageTextButton;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
    protected Context context;

    /**
     * Container for the dialog body; addToLayout empties it before adding each new view, so it
     * holds at most one child view added by this class.
     */
    protected RelativeLayout content;
    protected ImageView favoriteButton;
    protected ImageTextButton leftButton, rightButton;
    protected ImageView coach;
    protected  AppCompatTextView title;
    protected Dialog dialog;

    /**
     * Accent color passed to colorizeAll on every build, and, darkened by blending 20% black, used
     * as the side-menu button color.
     */
    protected int color_2;
    /**
     * Set by initDialog; setButtonTextColor uses it to choose between the left and right buttons
     * and the single button.
     */
    protected DialogType dialogType;
    protected ConstraintLayout sideMenu;
    /**
     * Side-menu button currently shown as selected; selectButton keeps at most one selected at a
     * time.
     */
    protected RoundImageTextView currentSideButton;

    public enum DialogType {
        ONE_BUTTON,
        TWO_BUTTON
    }

    /**
     * Opens a new Extractor on each call, loads the current person from storage rather than using
     * the in-memory copy, and checks the saved list for the current game's mnemonic. Returns false
     * when no person is set, when the stored list is null, or when any exception is thrown.
     */
    public boolean isGameAddedToFavorite(){
        try{
            if(Person.currentPerson!= null){
                final Extractor extractor = new Extractor(context);
                extractor.open();


                List<String> favoriteGamesPersonList = extractor.getPersonById(Person.currentPerson.getId()).getFavoriteGamesList();
                Log.e("favoriteGamesList", String.valueOf(favoriteGamesPersonList));
                if(favoriteGamesPersonList != null){
                    extractor.close();
                    return favoriteGamesPersonList.contains(Game.currentGame.mnemonic);
                }
                else{
                    extractor.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Changes only the in-memory current person and shows a toast; the change reaches storage only
     * if the caller then calls updatePerson, as the favorite click handler does.
     * Person.currentPerson must be non-null.
     */
    public Person addToFavoriteGame(String gameMnemonic){
        Person.currentPerson.addFavoriteGame(gameMnemonic);

        com.brimevel.tools.Tools.showToastBackgroundWhite(context, context.getString(R.string.add_in_favorite));
        return Person.currentPerson;
    }


    /**
     * Mirror of addToFavoriteGame: edits only the in-memory person, so the caller must persist it
     * before isGameAddedToFavorite, which reads storage, sees the removal.
     */
    public Person removeToFavoriteGame(String gameMnemonic){
        Person.currentPerson.removeFavoriteGame(gameMnemonic);
        com.brimevel.tools.Tools.showToastBackgroundWhite(context, context.getString(R.string.remove_game_in_favorite));
        return Person.currentPerson;
    }


    /**
     * The translucent full-screen theme lets the blur layer show through. Back presses and outside
     * touches do not close the dialog, so closing it is left to endDialog or to code holding
     * getDialog().
     */
    public DialogManager(Context context, int color_2) {
        this.context = context;
        this.color_2 = color_2;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * ONE_BUTTON loads the one-button layout and every other type falls to the default template.
     * Views missing from the chosen layout are returned as null by findViewById, which is why
     * favoriteButton is null-checked at each use.
     */
    protected void initDialog(DialogType type, boolean favoriteActivated){
        switch (type) {
            case ONE_BUTTON: dialog.setContentView(R.layout.one_button_dialog);
                break;
            default:dialog.setContentView(com.teltano.stimart.R.layout.default_dialog_template);
        }
        dialogType = type;
        content = dialog.findViewById(com.teltano.stimart.R.id.content_dialog_layout);
        BlurView blurView = (BlurView) dialog.findViewById(com.teltano.stimart.R.id.blurView);
        com.brimevel.tools.Tools.blur(context, blurView);
        title = dialog.findViewById(com.teltano.stimart.R.id.title);
        favoriteButton = dialog.findViewById(com.teltano.stimart.R.id.favorite_button);
        leftButton = dialog.findViewById(com.teltano.stimart.R.id.left_button);
        rightButton = dialog.findViewById(com.teltano.stimart.R.id.right_button);
        sideMenu = dialog.findViewById(com.teltano.stimart.R.id.side_menu);
        coach = dialog.findViewById(com.teltano.stimart.R.id.coach_icon);

        // setCoachImageResource also makes the coach visible, but the coach_display flag applied
        // just below runs afterward and decides final visibility.
        if(Game.currentGame == Game.BREAK_TIME){
            setCoachImageResource(R.drawable.coach_break_time_applause_4);
        }

        setCoachVisible(com.brimevel.tools.Tools.isResourceTrue(context, com.teltano.stimart.R.string.coach_display));

        if (favoriteButton != null)
            favoriteButton.setVisibility(favoriteActivated ? View.VISIBLE : View.GONE);


        // The filled icon appears only when the toggle is enabled and storage lists the game; a
        // disabled toggle always gets the unfavorite icon.
        if (favoriteActivated && isGameAddedToFavorite()){
            if (favoriteButton != null)
                favoriteButton.setImageResource(R.drawable.icon_favorite);
        }
        else{
            if (favoriteButton != null)
                favoriteButton.setImageResource(R.drawable.icon_unfavorite);
        }

        if (favoriteButton != null){
            // Each tap re-reads storage, so the action taken follows the saved state rather than
            // the icon currently shown.
            favoriteButton.setOnClickListener(clickedView -> {
                Log.e("GameAddedToFavorite", String.valueOf(isGameAddedToFavorite()));

                if (isGameAddedToFavorite()){
                    removeToFavoriteGame(Game.currentGame.mnemonic);

                    // Saves the edited person so the next isGameAddedToFavorite call, which reads
                    // storage, returns the new state.
                    Extractor extractor = App.getExtractor();
                    extractor.open();
                    extractor.updatePerson(Person.currentPerson);
                    extractor.close();

                    SpannableString message_notif_favorite = new SpannableString(context.getString(R.string.remove_from_favorite));
                    message_notif_favorite.setSpan(new ForegroundColorSpan(Color.RED), 0, message_notif_favorite.length(), 0);
                    message_notif_favorite.setSpan(new RelativeSizeSpan(1.3f), 0, message_notif_favorite.length(), 0);

                    if (favoriteButton != null)
                        favoriteButton.setImageResource(R.drawable.icon_unfavorite);
                }
                else{
                    addToFavoriteGame(Game.currentGame.mnemonic);

                    Extractor extractor = App.getExtractor();
                    extractor.open();
                    extractor.updatePerson(Person.currentPerson);
                    extractor.close();
                    SpannableString message_notif_favorite = new SpannableString(context.getString(R.string.add_to_favorite));
                    message_notif_favorite.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message_notif_favorite.length(), 0);
                    message_notif_favorite.setSpan(new RelativeSizeSpan(1.3f), 0, message_notif_favorite.length(), 0);

                    if (favoriteButton != null)
                        favoriteButton.setImageResource(R.drawable.icon_favorite);
                }
            });
        }
    }

    /**
     * The view is sized MATCH_PARENT in both directions so it fills the body. colorizeAll runs
     * again over the whole dialog so the newly added view also takes color_2. The side menu calls
     * this on each tap to swap panels.
     */
    protected void addToLayout(View view) {
        content.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        content.addView(view, params);
        Tools.colorizeAll(context, dialog.findViewById(com.teltano.stimart.R.id.dialog_layout), color_2);
    }

    /**
     * Describes one side-menu button. The first constructor gives a view to show when the button
     * is tapped; the second gives a listener, which is called when the button is tapped.
     */
    public static class SideButtonParameters {
        private int imageId;
        private String text;
        private View.OnClickListener onClickListener;
        private View viewToAdd;

        public SideButtonParameters(int imageId, String text, View viewToAdd) {
            this.imageId = imageId;
            this.text = text;
            this.viewToAdd = viewToAdd;
        }

        public SideButtonParameters(int imageId, String text, View.OnClickListener onClickListener) {
            this.imageId = imageId;
            this.text = text;
            this.onClickListener = onClickListener;
        }



        public int getImageId() {
            return imageId;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public String getText() {
            return text;
        }

        public View getViewToAdd() {
            return viewToAdd;
        }
    }

    /**
     * The button must be non-null; the previous selection is cleared first, so switching panels
     * never leaves two buttons highlighted.
     */
    private void selectButton(RoundImageTextView button) {
        if (currentSideButton != null)
            currentSideButton.unselect();
        currentSideButton = button;
        currentSideButton.select();
    }

    /**
     * Hides the underline along with the title so no empty title band remains; the build overloads
     * call this when their title is null.
     */
    protected void hideTitle() {
        title.setVisibility(View.GONE);
        dialog.findViewById(com.teltano.stimart.R.id.title_underline).setVisibility(View.GONE);
    }

    public void setCoachVisible(boolean visible){
        coach.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public void setCoachImageDrawable(Drawable drawable) {
        coach.setImageDrawable(drawable);
    }

    /**
     * Unlike setCoachImageDrawable, this also forces the coach visible.
     */
    public void setCoachImageResource(int id){
        coach.setVisibility(View.VISIBLE);
        coach.setImageResource(id);
    }

    /**
     * Looks coach_icon_right up on each call; the current layout must contain that id, or the
     * lookup returns null and the call throws.
     */
    public void setCoachRightImageResource(int id){
        dialog.findViewById(com.teltano.stimart.R.id.coach_icon_right).setVisibility(View.VISIBLE);
        ((ImageView)dialog.findViewById(com.teltano.stimart.R.id.coach_icon_right)).setImageResource(id);
    }

    public void setTitle(String titleString) {
        title.setText(titleString);
    }

    /**
     * In the one-button case the button is looked up by id because leftButton and rightButton are
     * not part of that layout.
     */
    public void setButtonTextColor(int color) {
        if (dialogType == DialogType.TWO_BUTTON) {
            leftButton.setTextColor(color);
            rightButton.setTextColor(color);
        } else {
            ImageTextButton button = dialog.findViewById(R.id.button);
            button.setTextColor(color);
        }
    }

    /**
     * Needs a TWO_BUTTON layout, where leftButton and rightButton were bound by initDialog.
     */
    private void configureButtons(String leftTitle, View.OnClickListener leftListener,
                                  String rightTitle, View.OnClickListener rightListener) {
        leftButton.setText(leftTitle);
        leftButton.setOnClickListener(leftListener);
        rightButton.setText(rightTitle);
        rightButton.setOnClickListener(rightListener);
    }

    /**
     * Passing a null title makes the full overload hide the title bar.
     */
    public void buildDialog(String message, String leftTitle, View.OnClickListener leftListener, String rightTitle, View.OnClickListener rightListener) {
        buildDialog(null, message, leftTitle, leftListener, rightTitle, rightListener);
    }

    /**
     * Shows a text message in the include_message layout with two buttons; a null title hides the
     * title and its underline.
     */
    public void buildDialog(String title, String message, String leftTitle, View.OnClickListener leftListener,
                            String rightTitle, View.OnClickListener rightListener) {
        initDialog(DialogType.TWO_BUTTON, false);

        addToLayout(View.inflate(context, com.teltano.stimart.R.layout.include_message, null));
        TextView messageText = dialog.findViewById(com.teltano.stimart.R.id.message_text_view);

        if (title == null) {
            hideTitle();
        }
        else {
            this.title.setText(title);
        }
        messageText.setText(message);

        configureButtons(leftTitle, leftListener, rightTitle, rightListener);
        Tools.colorizeAll(context, dialog.findViewById(com.teltano.stimart.R.id.dialog_layout), color_2);
    }

    /**
     * Same as the text message form, but with the single button found by R.id.button in the
     * one-button layout.
     */
    public void buildDialog(String title, String message, String buttonTitle, View.OnClickListener listener) {
        initDialog(DialogType.ONE_BUTTON, false);

        addToLayout(View.inflate(context, com.teltano.stimart.R.layout.include_message, null));
        TextView messageText = dialog.findViewById(com.teltano.stimart.R.id.message_text_view);
        ImageTextButton onlyButton = dialog.findViewById(R.id.button);

        if (title == null) {
            hideTitle();
        }
        else {
            this.title.setText(title);
        }
        messageText.setText(message);
        onlyButton.setText(buttonTitle);
        onlyButton.setOnClickListener(listener);
        Tools.colorizeAll(context, dialog.findViewById(com.teltano.stimart.R.id.dialog_layout), color_2);
    }

    /**
     * Wraps the left listener: the caller's action runs first, then the message is replaced with
     * the saving text and both buttons are disabled and tinted gray. mutate() gives each
     * background its own drawable state, so the gray tint does not spread to other views sharing
     * that drawable. The dialog stays open, so the caller has to close it with endDialog.
     */
    public void buildLoadingActionDialog(String title, String message, String leftTitle, View.OnClickListener leftAction,
                                         String rightTitle, View.OnClickListener rightListener) {
        buildDialog(title, message, leftTitle, view -> {
            leftAction.onClick(view);
            //After action
            AppCompatTextView messageText = content.findViewById(com.teltano.stimart.R.id.message_text_view);
            messageText.setText(context.getString(com.teltano.stimart.R.string.dialog_custom_save_message_on_save));
            leftButton.setEnabled(false);
            DrawableCompat.setTint(DrawableCompat.wrap(leftButton.getBackground())
                    .mutate(), context.getResources().getColor(com.teltano.stimart.R.color.gray));
            rightButton.setEnabled(false);
            DrawableCompat.setTint(DrawableCompat.wrap(rightButton.getBackground())
                    .mutate(), context.getResources().getColor(com.teltano.stimart.R.color.gray));
        }, rightTitle, rightListener);

    }

    /**
     * Two-button form with a caller-supplied content view and the favorite toggle hidden.
     */
    public void buildDialog(String title, View view, String leftTitle, View.OnClickListener leftListener,
                            String rightTitle, View.OnClickListener rightListener) {
        initDialog(DialogType.TWO_BUTTON, false);
        addToLayout(view);

        if (title == null) {
            hideTitle();
        }
        else {
            this.title.setText(title);
        }

        configureButtons(leftTitle, leftListener, rightTitle, rightListener);
        Tools.colorizeAll(context, dialog.findViewById(com.teltano.stimart.R.id.dialog_layout), color_2);
    }

    /**
     * Same as the custom-view form, but favoriteActivated decides whether the favorite toggle is
     * shown and wired.
     */
    public void buildDialog(boolean favoriteActivated, String title, View view, String leftTitle, View.OnClickListener leftListener,
                            String rightTitle, View.OnClickListener rightListener) {


        initDialog(DialogType.TWO_BUTTON, favoriteActivated);
        addToLayout(view);

        if (title == null) {
            hideTitle();
        }
        else {
            this.title.setText(title);
        }

        configureButtons(leftTitle, leftListener, rightTitle, rightListener);
        Tools.colorizeAll(context, dialog.findViewById(com.teltano.stimart.R.id.dialog_layout), color_2);
    }

    //Buttons on the side menu of the dialog. Position 0 represent the highest button
    public void buildDialog(boolean favoriteActivated, String title, ArrayList<SideButtonParameters> sideButtonParameters,
                            String leftTitle, View.OnClickListener leftListener,
                            String rightTitle, View.OnClickListener rightListener) {
        // Unlike the other overloads, a null title is passed to setText and does not hide the
        // title bar.
        initDialog(DialogType.TWO_BUTTON, favoriteActivated);
        this.title.setText(title);

        //Sets default content width
        Guideline hardVertical = dialog.findViewById(com.teltano.stimart.R.id.GV_end);
        hardVertical.setGuidelinePercent(1);

        LinearLayout sideButtonLL = dialog.findViewById(com.teltano.stimart.R.id.side_button_linear_layout);
        // The weight sum equals the number of buttons and each button gets weight 1 and height 0,
        // so they share the menu height equally; with 4 entries each gets a quarter.
        sideButtonLL.setWeightSum(sideButtonParameters.size());

        ArrayList<TextView> buttonTextViews = new ArrayList<>();
        for (SideButtonParameters parameter : sideButtonParameters) {
            RoundImageTextView button = new RoundImageTextView(context);
            button.configure(parameter.getImageId(), parameter.getText(),
                    ColorUtils.blendARGB(color_2, Color.BLACK, 0.2f));
            // A listener entry selects its button and runs the listener, leaving the body
            // unchanged. A view entry swaps the body, selects the button and, for an AnimatedView,
            // posts the animation so it runs after the new view has been laid out.
            button.setOnClickListener(view -> {
                if (parameter.getOnClickListener() != null) {
                    selectButton(button);
                    parameter.getOnClickListener().onClick(view);
                    return;
                }
                addToLayout(parameter.getViewToAdd());
                selectButton(button);
                if(parameter.getViewToAdd() instanceof AnimatedView)
                {
                    content.post( ()->((AnimatedView) parameter.getViewToAdd()).animateView());
                }
            });
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            sideButtonLL.addView(button);
            // Labels are collected so uniformTextSize can give every side button the same text
            // size.
            buttonTextViews.add(button.getTextView());
        }

        configureButtons(leftTitle, leftListener, rightTitle, rightListener);
        Tools.colorizeAll(context, dialog.findViewById(com.teltano.stimart.R.id.dialog_layout), color_2);
        com.brimevel.tools.Tools.uniformTextSize(buttonTextViews);
        // Clicking the top button at build time selects it and shows its panel or runs its
        // listener. getChildAt(0) returns null when the list is empty, so at least one entry is
        // required.
        sideButtonLL.getChildAt(0).performClick();
    }

    /**
     * One-button form with a caller-supplied content view; a null title hides the title bar.
     */
    public void buildDialog(String title, View view, String buttonTitle, View.OnClickListener listener) {
        initDialog(DialogType.ONE_BUTTON, false);
        addToLayout(view);

        ImageTextButton onlyButton = dialog.findViewById(R.id.button);

        if (title == null) {
            hideTitle();
        }
        else {
            this.title.setText(title);
        }

        onlyButton.setText(buttonTitle);
        onlyButton.setOnClickListener(listener);
        Tools.colorizeAll(context, dialog.findViewById(com.teltano.stimart.R.id.dialog_layout), color_2);



    }

    /**
     * Skips showing when the owning activity is finishing. The cast means the context given to the
     * constructor must be an Activity.
     */
    public void showDialog() {
        if (dialog != null && context != null && !((Activity)context).isFinishing())
            dialog.show();
    }

    /**
     * Does nothing when the dialog is not showing, so repeated calls have no effect.
     */
    public void endDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
