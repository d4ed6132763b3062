/*
 * Shows one row of trophy slots for a single game or for the general trophies, colors each slot
 * from its Trophy, and opens a shared description dialog when a slot is tapped. init() inflates
 * the row, caches each slot's views through the parallel id arrays, then builds the dialog.
 * configure() must run next: it fills the slots, gives each a tag, and queues it for animation.
 * onClick() builds string and color resource names from the tapped slot's tag. animateView() spins
 * the queued slots one after another through the Handler.
 */
package com.teltano.games.legacy.common.utils;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.stimart.utils.AnimatedView;
import com.brimevel.tools.ui.Colorize;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.ArrayList;

public class TrophyForGameView extends ConstraintLayout implements AnimatedView {

    /**
     * Parallel arrays indexed by slot 0 to 4. The circle, ring, image and container ids at one
     * index belong to the same slot, because init() pairs them only by position.
     */
    int[] layoutCircleIds;
    int[] layoutRingIds;
    int[] layoutImageIds;
    int[] layoutIds;
    /**
     * Mnemonics of the three general trophies. Lowercased, each one is both a slot tag and the
     * prefix of that trophy's resource names.
     */
    String[] generalTrophiesTags;
    /**
     * Difficulty levels for a game's slots. With game tag "ABC", index 0 gives mnemonic "ABC-EASY"
     * and slot tag "abc_easy".
     */
    String[] trophiesTags;

    private RelativeLayout[] trophiesRelativeLayout;
    private ImageView[][] trophiesImageViews;
    private ConstraintLayout trophyLineLayout;
    private ConstraintLayout layout_2;
    private  ImageView gameIcon;
    private TextView gameText;
    View root;
    int maxTrophiesPerRow;

    ImageView round_dialog;
    ImageView ring_dialog;
    ImageView image_dialog;
    TextView description;
    TextView trophyTitle;
    Context context;
    /**
     * A single dialog that every slot click reuses. onClick() refills its views before each
     * show().
     */
    Dialog dialogDescription;
    ImageTextButton back;
    int dialogWidth;
    int dialogHeight;

    private final int DURATION_ANIMATION = 1000;
    /**
     * Holds slots in the order configure() added them. configure() only appends, so a second call
     * queues each slot again.
     */
    ArrayList<View> viewsToAnimate;
    /**
     * Created in the instance initializer on the constructing thread. It schedules the staggered
     * animation steps and lets animateView() cancel them.
     */
    Handler h;

    // Runs for every constructor, before init()
    {
        layoutCircleIds = new int[5];
        layoutCircleIds[0]=R.id.round_easy;
        layoutCircleIds[1]=R.id.round_medium;
        layoutCircleIds[2]=R.id.round_expert;
        layoutCircleIds[3]=R.id.round_champion;
        layoutCircleIds[4]=R.id.round_super_champion;

        layoutRingIds = new int[5];
        layoutRingIds[0]=R.id.ring_easy;
        layoutRingIds[1]=R.id.ring_medium;
        layoutRingIds[2]=R.id.ring_expert;
        layoutRingIds[3]=R.id.ring_champion;
        layoutRingIds[4]=R.id.ring_super_champion;

        layoutImageIds = new int[5];
        layoutImageIds[0]=R.id.trophy_easy;
        layoutImageIds[1]=R.id.trophy_medium;
        layoutImageIds[2]=R.id.trophy_expert;
        layoutImageIds[3]=R.id.trophy_champion;
        layoutImageIds[4]=R.id.trophy_super_champion;

        layoutIds = new int[5];
        layoutIds[0]=R.id.relative_layout_easy;
        layoutIds[1]=R.id.relative_layout_medium;
        layoutIds[2]=R.id.relative_layout_expert;
        layoutIds[3]=R.id.relative_layout_champion;
        layoutIds[4]=R.id.relative_layout_super_champion;

        generalTrophiesTags = new String[3];
        generalTrophiesTags[0] = "EXPLORER";
        generalTrophiesTags[1] = "ASSIDUOUS";
        generalTrophiesTags[2] = "PROFESSIONAL";

        trophiesTags = new String[5];
        trophiesTags[0] = "EASY";
        trophiesTags[1] = "MEDIUM";
        trophiesTags[2] = "EXPERT";
        trophiesTags[3] = "CHAMPION";
        trophiesTags[4] = "SUPER_CHAMPION";

        viewsToAnimate = new ArrayList<>();

        h = new Handler();
    }

    public TrophyForGameView(Context context) {
        super(context);
        init(context);
    }

    public TrophyForGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrophyForGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // With attachToRoot true, inflate returns this view itself, so root lookups search the
        // inflated children.
        root = LayoutInflater.from(context).inflate(R.layout.trophy_line_layout, this, true);
        this.context = context;
        layout_2 = root.findViewById(R.id.trophy_row_intro);
        trophyLineLayout = root.findViewById(R.id.trophy_line);
        gameIcon = root.findViewById(R.id.game_icon);
        gameText = root.findViewById(R.id.game_text);

        // 5 trophées au maximum par ligne
        maxTrophiesPerRow = layoutIds.length;
        trophiesRelativeLayout = new RelativeLayout[maxTrophiesPerRow];
        for (int i=0; i<maxTrophiesPerRow; i++) {
            trophiesRelativeLayout[i] = root.findViewById(layoutIds[i]);
        }

        // 3 ImageViews pour chaque relative layout
        trophiesImageViews = new ImageView[maxTrophiesPerRow][3];
        for (int i=0; i<maxTrophiesPerRow; i++) {
            trophiesImageViews[i][0] = root.findViewById(layoutCircleIds[i]);
            trophiesImageViews[i][1] = root.findViewById(layoutRingIds[i]);
            trophiesImageViews[i][2] = root.findViewById(layoutImageIds[i]);
        }
        // Must follow the assignment of the context field, because initDialog() builds the Dialog
        // from that field.
        initDialog();
    }

    public void configure(String gameTag, int colorBackground) {

        // The lowercased tag names the resources, for example "GENERAL_TROPHIES" gives drawable
        // "general_trophies_icon" and string "general_trophies". The comparison below uses the
        // original uppercase gameTag.
        String tag = gameTag.toLowerCase();
        trophyLineLayout.setBackgroundResource(colorBackground);
        if (gameTag.equals("GENERAL_TROPHIES")) {
            int gameIconId = context.getResources().getIdentifier(tag+"_icon", "drawable", context.getPackageName());
            int gameTextId = context.getResources().getIdentifier(tag, "string", context.getPackageName());
            gameIcon.setBackgroundResource(gameIconId);
            gameText.setText(gameTextId);
            layout_2.setTag(tag);
            layout_2.setBackgroundResource(R.color.general_trophies_background);

            int[] generalTrophiesDrawableIds = new int[3];
            generalTrophiesDrawableIds[0] = R.drawable.explorer;
            generalTrophiesDrawableIds[1] = R.drawable.assiduous;
            generalTrophiesDrawableIds[2] = R.drawable.professional;

            // remplir la suite
            for (int i=0; i< generalTrophiesTags.length; i++) {
                final int temp = i;
                // The lambda captures the copy temp because the loop variable i is not effectively
                // final.
                trophiesRelativeLayout[i].setOnClickListener(v -> onClick(trophiesRelativeLayout[temp]));
                // Tag "explorer" makes onClick() look up "explorer_description",
                // "explorer_description_awarded" and "explorer_trophy".
                trophiesRelativeLayout[i].setTag(generalTrophiesTags[i].toLowerCase());
                viewsToAnimate.add(trophiesRelativeLayout[i]);

                Trophy trophy = Trophy.getTrophyByMnemonic(generalTrophiesTags[i]);
                trophy.colorTrophy(context, trophiesImageViews[i][0], trophiesImageViews[i][1]);

                if (i < 3)
                    trophiesImageViews[i][2].setBackgroundResource(generalTrophiesDrawableIds[i]);
            }

            // Only three general trophies exist, so slots 3 and 4 are hidden and are not queued
            // for animation.
            for (int i = generalTrophiesTags.length; i<maxTrophiesPerRow; i++) {
                trophiesRelativeLayout[i].setVisibility(GONE);
            }

        } else {
            // For gameTag "ABC" these resolve "icon_abc", "title_game_abc" and color
            // "abc_background_light".
            int gameIconId = context.getResources().getIdentifier("icon_"+tag, "drawable", context.getPackageName());
            int gameTextId = context.getResources().getIdentifier("title_game_"+tag, "string", context.getPackageName());
            int layoutBackgroundColor = context.getResources().getIdentifier(tag+"_background_light", "color",
                    context.getPackageName());
            layout_2.setBackgroundResource(layoutBackgroundColor);
            layout_2.setTag(tag);
            gameIcon.setBackgroundResource(gameIconId);
            gameText.setText(gameTextId);

            int[] drawableIds = new int[3];
            drawableIds[0] = R.drawable.trophylevel1;
            drawableIds[1] = R.drawable.trophylevel2;
            drawableIds[2] = R.drawable.trophylevel3;

            // remplir la suite
            for (int i=0; i< maxTrophiesPerRow; i++) {
                final int temp = i;
                trophiesRelativeLayout[i].setOnClickListener(v-> onClick(trophiesRelativeLayout[temp]));
                // onClick() finds the trophy by lowercasing its mnemonic and replacing "-" with
                // "_". "ABC-EASY" becomes "abc_easy", which matches this tag.
                trophiesRelativeLayout[i].setTag(tag + "_" + trophiesTags[i].toLowerCase());
                // Sets the slot visible again, which undoes GONE if a general configuration hid it
                // earlier.
                trophiesRelativeLayout[i].setVisibility(VISIBLE);
                viewsToAnimate.add(trophiesRelativeLayout[i]);

                Trophy trophy = Trophy.getTrophyByMnemonic(gameTag + "-" + trophiesTags[i]);
                trophy.colorTrophy(context, trophiesImageViews[i][0], trophiesImageViews[i][1]);

                // Only the first three levels get artwork here. The champion and super champion
                // slots keep whatever the layout defines.
                if (i < 3)
                    trophiesImageViews[i][2].setBackgroundResource(drawableIds[i]);
            }

        }
    }

    private void initDialog() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dialog takes 75% of the screen width and 65% of its height, so a 1080×1920 screen
        // gives 810×1248.
        dialogWidth = (int)(displayMetrics.widthPixels*0.75);
        dialogHeight = (int)(displayMetrics.heightPixels*0.65);

        dialogDescription = new Dialog(context, R.style.DialogFullscreen);
        dialogDescription.setContentView(R.layout.dialog_trophy_description);
        dialogDescription.getWindow().setLayout(dialogWidth, dialogHeight);
        description = dialogDescription.findViewById(R.id.description);
        trophyTitle = dialogDescription.findViewById(R.id.trophy_title);
        round_dialog = dialogDescription.findViewById(R.id.round_dialog);
        ring_dialog = dialogDescription.findViewById(R.id.ring_dialog);
        image_dialog = dialogDescription.findViewById(R.id.image_dialog);
        back = dialogDescription.findViewById(R.id.button_ok);
        // OK only dismisses the dialog, and its views stay cached for the next click.
        back.setOnClickListener(v -> dialogDescription.dismiss());

    }

    private void onClick(View v) {
        String descriptionToReplace;
        String descriptionNormal;
        int imageImageId = 0;

        String gameTag = null;

        // getIdentifier returns 0 when no resource has that name, and getString(0) throws
        // Resources.NotFoundException. Each slot tag therefore needs "<tag>_description" and
        // "<tag>_description_awarded" strings.
        int resId = getResources().getIdentifier(v.getTag().toString()+"_description", "string", context.getPackageName());
        descriptionToReplace = getResources().getString(resId);

        resId = getResources().getIdentifier(v.getTag().toString()+"_description_awarded", "string", context.getPackageName());
        descriptionNormal = getResources().getString(resId);

        ImageTextButton buttonDescription = dialogDescription.findViewById(R.id.button_description);
        // The listener is replaced on every click so that it captures the current slot's texts.
        // When the label equals dialog_trophy_description, a tap shows the HTML description and
        // relabels the button "retour". Otherwise it shows the awarded text and restores the
        // label.
        buttonDescription.setOnClickListener(v1-> {
            if (buttonDescription.getText().toString().equals(getResources().getString(R.string.dialog_trophy_description))) {
                description.setText(Html.fromHtml(descriptionToReplace));
                buttonDescription.setText(R.string.retour);
            } else {
                description.setText(descriptionNormal);
                buttonDescription.setText(R.string.dialog_trophy_description);
            }
        });

        // Scans every trophy for the normalized mnemonic that equals the slot tag. A match must be
        // found, because gameTag is dereferenced below to build color names.
        for(Trophy trophy : Trophy.trophyMap.values()) {
            if (trophy.getMnemonic().toLowerCase().replace("-", "_").equals(v.getTag().toString())) {
                imageImageId = trophy.getTrophyDrawableId();

                int colorIdNormal;
                int colorIdSelected;

                // A trophy with no associated game falls back to its lowercased mnemonic, so
                // "EXPLORER" reads colors "explorer_background" and "explorer_background_light".
                if (trophy.getAssocGame() != null)
                    gameTag = trophy.getAssocGame().toString();
                else
                    gameTag = trophy.getMnemonic().toLowerCase();

                // A null getAssocGame() throws here, and the catch then uses
                // Colorize.colorDisabled for both colors.
                try {
                    colorIdNormal = getResources().getColor(trophy.getAssocGame().colorGameButtonNormalId);
                    colorIdSelected = getResources().getColor(trophy.getAssocGame().colorGameButtonPressedId);
                } catch (NullPointerException e) {
                    colorIdNormal = Colorize.colorDisabled;
                    colorIdSelected = Colorize.colorDisabled;
                }

                if (trophy.getAssocGame() != null) {
                    ((ImageTextButton)dialogDescription.findViewById(R.id.button_description)).colorize(colorIdSelected, colorIdNormal);
                    ((ImageTextButton)dialogDescription.findViewById(R.id.button_ok)).colorize(colorIdSelected, colorIdNormal);
                } else {
                    dialogDescription.findViewById(R.id.button_description).setBackgroundResource(R.drawable.background_button_disabled);
                    dialogDescription.findViewById(R.id.button_ok).setBackgroundResource(R.drawable.background_button_disabled);
                }

                // An awarded trophy shows its plain awarded text, with the toggle button visible
                // so that a first tap reveals the HTML description. A trophy not yet awarded shows
                // the HTML description directly and hides the toggle.
                if (trophy.isAwarded()) {
                    description.setText(descriptionNormal);
                    ((ImageTextButton)dialogDescription.findViewById(R.id.button_description)).setText(R.string.dialog_trophy_description);
                    dialogDescription.findViewById(R.id.button_description).setVisibility(View.VISIBLE);
                } else {
                    description.setText(Html.fromHtml(descriptionToReplace));
                    dialogDescription.findViewById(R.id.button_description).setVisibility(GONE);
                }
            }
        }

        // The title comes from the "<tag>_trophy" string, with the same missing-resource rule as
        // above.
        resId = getResources().getIdentifier(v.getTag().toString()+"_trophy", "string", context.getPackageName());
        String trophyTitleToReplace = getResources().getString(resId);
        trophyTitle.setText(trophyTitleToReplace);

        // For game trophies, gameTag is getAssocGame().toString(), so that string, lowercased,
        // must match the prefix of the color resources.
        int colorIdBckgrd = getResources().getIdentifier(gameTag.toLowerCase()+"_background", "color", context.getPackageName());
        int colorIdPressed = getResources().getIdentifier(gameTag.toLowerCase()+"_background_light", "color", context.getPackageName());
        // SRC_ATOP tints the drawable's painted pixels and keeps its transparency, so the circle
        // and ring keep their shapes.
        round_dialog.getBackground().setColorFilter(getResources().getColor(colorIdBckgrd), PorterDuff.Mode.SRC_ATOP);
        ring_dialog.getBackground().setColorFilter(getResources().getColor(colorIdPressed), PorterDuff.Mode.SRC_ATOP);
        image_dialog.setBackgroundResource(imageImageId);
        // This runs after the per-trophy coloring of button_ok above, so the OK button ends up
        // with this call's background colors.
        back.colorize(getResources().getColor(colorIdBckgrd), getResources().getColor(colorIdPressed));
        back.invalidate();

        dialogDescription.show();
    }

    @Override
    public void animateView() {
        // Does nothing until configure() has queued slots. Pending steps are cleared so that a
        // restart does not interleave with an earlier chain.
        if (viewsToAnimate.size() > 0) {
            h.removeCallbacksAndMessages(null);
            animateView(0);
        }
    }

    private void animateView(int i) {
        if (i < viewsToAnimate.size()) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewsToAnimate.get(i), View.ROTATION_Y, 0, 360);
            objectAnimator.setDuration(DURATION_ANIMATION);
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // The next slot starts after 500 ms, halfway through this 1000 ms spin. With five
            // slots, the last starts at 2000 ms and ends at 3000 ms.
            h.postDelayed(() -> animateView(i+1), DURATION_ANIMATION/2);
            objectAnimator.start();
        }
    }

}
