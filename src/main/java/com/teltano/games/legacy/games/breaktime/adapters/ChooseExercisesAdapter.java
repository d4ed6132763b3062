/*
 * Shows BreakModel exercises as rows with an icon, a bold title and an optional show button, and
 * lets a tap move an exercise between two RecyclerViews in the same window. Tapping a row shown in
 * the R.id.rv1 list appends its exercise to the list held by the adapter of R.id.rv2, which is
 * cast to this class. Tapping a row inside rv2 removes that entry. The click listener edits that
 * adapter's backing list in place and then calls updateList to redraw it. The integer resources
 * for minimum and maximum moves bound the chosen list and decide the header text and whether the
 * Next button shows.
 */
package com.teltano.games.legacy.games.breaktime.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.games.legacy.games.breaktime.models.BreakModel;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.MediaPlayerManager;

import eightbitlab.com.blurview.BlurView;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ChooseExercisesAdapter extends RecyclerView.Adapter<ChooseExercisesAdapter.GameViewHolder> {
    private final Context context;
    /**
     * When true, each row shows the show-exercise button and the row layout itself gets no click
     * or touch listener, so only the icon and title move the exercise.
     */
    private final boolean isButtonShowed;
    /**
     * Held by reference and mutated with add and remove by the move listener through
     * getTabBreakmodel, so the list passed in must be mutable.
     */
    private List<BreakModel> tabBreakmodel;

    public ChooseExercisesAdapter(Context context, List<BreakModel> mBreakModelsList, boolean isButtonShowed) {
        this.context = context;
        tabBreakmodel = mBreakModelsList;
        this.isButtonShowed = isButtonShowed;

    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.choose_exercises_list_item, parent, false);
        return new GameViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        BreakModel mBreakModel = tabBreakmodel.get(position);
        // The row's tag holds its position; the show and remove handlers read it back to find
        // which entry was tapped.
        holder.exerciseListLayout.setTag(position);
        // Must be set before bind, because configureShowButton and setListeners both read it.
        holder.isButtonShowed = isButtonShowed;
        holder.bind(mBreakModel);
    }

    @Override
    public int getItemCount() {
        return tabBreakmodel.size();
    }


    @SuppressLint("NotifyDataSetChanged")
    public void updateList(List<BreakModel> mBreakModelsList) {
        this.tabBreakmodel = mBreakModelsList;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it show after the next updateList.
     */
    public List<BreakModel> getTabBreakmodel() {
        return tabBreakmodel;
    }

    class GameViewHolder extends RecyclerView.ViewHolder {
        private final ColorizableButton buttonShowExercise;
        private final ConstraintLayout exerciseListLayout;
        private final TextView exerciseName;
        private final ImageView exerciseImageView;
        /**
         * The exercise from the latest bind; showGifDialog reads it, so the dialog always matches
         * what this row currently shows.
         */
        BreakModel exercise;
        boolean isButtonShowed;


        public GameViewHolder(@NonNull View v) {
            super(v);
            exerciseListLayout = (ConstraintLayout) v.findViewById(R.id.choose_exercise_layout);
            exerciseImageView = v.findViewById(R.id.exercise_icon);
            exerciseName = v.findViewById(R.id.exercise_name);
            buttonShowExercise = v.findViewById(R.id.btn_show_exercise);
        }

        public void bind(BreakModel mBreakModel) {
            this.exercise = mBreakModel;
            setParams(mBreakModel);
            setListeners(mBreakModel);
        }

        public void setParams(BreakModel mBreakModel) {
            // The background is set again on every bind because getColorTouchListener recolors it
            // in place. It is cast to GradientDrawable there, so this resource must be a shape
            // drawable.
            exerciseListLayout.setBackground(context.getResources().getDrawable(R.drawable.background_round_coco_said_light));
            configureName(mBreakModel);
            configureDrawables(mBreakModel);
            configureShowButton();
        }

        public void setListeners(BreakModel mBreakModel) {
            buttonShowExercise.setOnClickListener(getShowExerciseListener());
            exerciseImageView.setOnClickListener(getMoveExerciseListener(mBreakModel));
            exerciseImageView.setOnTouchListener(getColorTouchListener());
            exerciseName.setOnClickListener(getMoveExerciseListener(mBreakModel));
            exerciseName.setOnTouchListener(getColorTouchListener());
            // Passing null clears listeners left on a recycled holder by an earlier bind without
            // the button.
            exerciseListLayout.setOnClickListener(isButtonShowed ? null : getMoveExerciseListener(mBreakModel));
            exerciseListLayout.setOnTouchListener(isButtonShowed ? null : getColorTouchListener());
        }

        public void configureShowButton() {
            buttonShowExercise.configureReviewButton();
            buttonShowExercise.setNormalColor(context.getResources().getColor(R.color.coco_said_background_dark));
            buttonShowExercise.refreshPressedColor();
            buttonShowExercise.setVisibility(isButtonShowed ? View.VISIBLE : View.GONE);
            buttonShowExercise.invalidate();

        }

        public void configureDrawables(BreakModel mBreakModel) {
            Drawable exerciseDrawable;

            // Prefers a "_mini" variant of the image when that file exists on the images path,
            // otherwise falls back to the plain mnemo; for a mnemo "abc" it first looks for
            // "abc_mini".
            exerciseDrawable = (com.teltano.stimart.utils.Tools.fileExists(Tools.getPathImages(mBreakModel.getMnemo() + "_mini")) ?
                    Tools.initDrawableFromFileName(context, mBreakModel.getMnemo() + "_mini") :
                    Tools.initDrawableFromFileName(context, mBreakModel.getMnemo()));

            exerciseImageView.setImageDrawable(exerciseDrawable);
        }

        public void configureName(BreakModel mBreakModel) {
            // The typeface is loaded from assets again on each bind.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/century_gothic_regular.ttf");
            exerciseName.setTypeface(font, Typeface.BOLD);
            // Uses the bilingual manager's prefix as the language when one exists, otherwise the
            // app language.
            exerciseName.setText(mBreakModel.getTitle((Game.getBilingualManager() != null) ?
                    Game.getBilingualManager().getBilingualResourceFilePrefix(context) : AppManager.getAppManager().getLang()));
        }

        public View.OnClickListener getShowExerciseListener() {
            return v -> {
                // The button's parent must be the row layout carrying the position tag, and that
                // layout's parent must be the RecyclerView, or these casts fail.
                ConstraintLayout mConstraintLayout = (ConstraintLayout) v.getParent();
                BreakModel mBreakModel = ((ChooseExercisesAdapter) ((RecyclerView) ((View) v.getParent()).getParent()).getAdapter()).getTabBreakmodel().get((int) mConstraintLayout.getTag());
                // The dialog content comes from this holder's exercise field, not from the
                // looked-up entry.
                showGifDialog(context);
            };
        }

        public View.OnClickListener getMoveExerciseListener(BreakModel mBreakModel) {
            return v -> {
                int maxMoves = context.getResources().getInteger(R.integer.coco_said_max_moves);
                int minMoves = context.getResources().getInteger(R.integer.coco_said_min_moves);
                // Every view below is found by id from the tapped row's root view, so both
                // recyclers, the header text, the placeholder image and the Next button must sit
                // in that same window.
                View rootView = v.getRootView();
                RecyclerView exercisesRecycler = (RecyclerView) rootView.findViewById(R.id.rv1);
                RecyclerView choregraphyRecycler = (RecyclerView) rootView.findViewById(R.id.rv2);

                TextView choregraphyText = (TextView) rootView.findViewById(R.id.tv_your_choregraphy);
                ImageView cocoSaidImage = (ImageView) rootView.findViewById(R.id.coco_said_image);
                ColorizableButton nextButton = (ColorizableButton) rootView.findViewById(R.id.choregraphy_button_next);

                ChooseExercisesAdapter mChooseExercisesAdapter = (ChooseExercisesAdapter) choregraphyRecycler.getAdapter();
                List<BreakModel> mTabBreakModel = mChooseExercisesAdapter.getTabBreakmodel();


                //Add move
                if (((View) v.getParent()).getParent() == exercisesRecycler) {
                    // The first move added hides the placeholder image and shows the chosen list.
                    if (mTabBreakModel.isEmpty()) {
                        choregraphyRecycler.setVisibility(View.VISIBLE);
                        cocoSaidImage.setVisibility(View.GONE);
                    }

                    // The list is capped at maxMoves. For example, with a maximum of 5 and 5 moves
                    // already chosen, the tap only plays the wrong sound and shows the warning
                    // toast.
                    if (mTabBreakModel.size() < maxMoves) {
                        playSoundBreaktime(context, R.raw.son3);
                        mTabBreakModel.add(mBreakModel);
                        mChooseExercisesAdapter.updateList(mTabBreakModel);
                        // Scrolls to the last index so the move just appended is visible.
                        choregraphyRecycler.smoothScrollToPosition(mTabBreakModel.size() - 1);
                    } else {
                        playSoundBreaktime(context, R.raw.sound_wrong);
                        com.brimevel.tools.Tools.showToastBackgroundWhite(context, context.getResources().getString(R.string.coco_said_warning)).show();
                    }

                    // Also fires right after the add that fills the list, so the header changes as
                    // the limit is reached.
                    if (mTabBreakModel.size() == maxMoves) {
                        choregraphyText.setText(context.getResources().getString(R.string.coco_said_max_move));
                    }

                    // On this path the Next button is only ever shown, never hidden.
                    if (mTabBreakModel.size() >= minMoves)
                        nextButton.setVisibility(View.VISIBLE);
                }

                //remove move
                if (((View) v.getParent()).getParent() == choregraphyRecycler || v.getParent() == choregraphyRecycler) {
                    // This branch runs when the tapped view is an icon or title inside a row of
                    // the chosen list, or that row layout itself. It removes the entry at this
                    // holder's tagged position.
                    playSoundBreaktime(context, R.raw.son1);
                    // The int cast selects List.remove(int index); without it the Integer tag
                    // would call remove(Object) and remove nothing.
                    mTabBreakModel.remove((int) exerciseListLayout.getTag());
                    mChooseExercisesAdapter.updateList(mTabBreakModel);
                    // The header returns to its normal text because the list is now below the
                    // maximum.
                    choregraphyText.setText(context.getResources().getString(R.string.coco_said_your_choregraphy));
                    if (mTabBreakModel.isEmpty()) {
                        choregraphyRecycler.setVisibility(View.GONE);
                        cocoSaidImage.setVisibility(View.VISIBLE);
                    } else {
                        choregraphyRecycler.smoothScrollToPosition(mTabBreakModel.size() - 1);
                    }
                    // For example, with a minimum of 3, removing down to 2 moves hides Next again.
                    if (mTabBreakModel.size() < minMoves)
                        nextButton.setVisibility(View.GONE);
                }
            };
        }

        public View.OnTouchListener getColorTouchListener() {
            // Returning false leaves the event unconsumed, so the click listeners set alongside
            // still fire. The row layout is tinted even when the touch lands on the icon or title.
            return new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    RecyclerView choregraphyRecycler = (RecyclerView) v.getRootView().findViewById(R.id.rv2);
                    GradientDrawable gradientDrawable = (GradientDrawable) exerciseListLayout.getBackground();

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int color = R.color.calculus_good_answer;
                        if (((View) v.getParent()).getParent() == choregraphyRecycler || v.getParent() == choregraphyRecycler) {
                            // A press inside the chosen list tints the row with the wrong color,
                            // hinting removal; elsewhere it uses the good-answer color.
                            color = R.color.buttons_wrong;
                        }
                        gradientDrawable.setColor(context.getResources().getColor(color));
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // Up and cancel both restore the light background, so an aborted press
                        // does not leave the row tinted.
                        gradientDrawable.setColor(context.getResources().getColor(R.color.coco_said_background_light));
                    }
                    return false;
                }
            };
        }

        /**
         * Uses the shared MediaPlayerManager instance: it sets up the sound, registers a release
         * on completion, then plays. Each call therefore starts from a freshly initialized player.
         */
        public void playSoundBreaktime(Context context, int sound) {
            MediaPlayerManager.getInstance().initializeMediaPlayer(context, sound);
            MediaPlayerManager.getInstance().onCompletedListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    MediaPlayerManager.getInstance().releaseMediaPlayer();
                }
            });
            MediaPlayerManager.getInstance().playCurrentAudio();
        }

        /**
         * Opens a full-screen translucent dialog with a blurred backdrop. The dialog shows the
         * animated image for this row's exercise mnemo and its title, chosen by the same language
         * rule as configureName. The confirm button dismisses it.
         */
        public void showGifDialog(Context context) {
            Dialog dialogGif = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogGif.setContentView(R.layout.dialog_coco_said_show_exercise);

            BlurView transparentView = dialogGif.findViewById(com.teltano.stimart.R.id.blurView);
            com.brimevel.tools.Tools.blur(context, transparentView);

            GifImageView exerciseImage = dialogGif.findViewById(R.id.break_exercise_image);
            TextView exerciseName = dialogGif.findViewById(R.id.exercise_name);
            exerciseImage.setImageDrawable(Tools.initGifDrawableFromFileName(exercise.getMnemo()));
            exerciseName.setText(exercise.getTitle((Game.getBilingualManager() != null) ?
                    Game.getBilingualManager().getBilingualResourceFilePrefix(context) : AppManager.getAppManager().getLang()));


            Button buttonNext = dialogGif.findViewById(com.teltano.stimart.R.id.button_confirm);
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogGif.dismiss();
                }
            });
            dialogGif.show();
        }
    }
}
