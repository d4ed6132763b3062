/*
 * Builds the two-player block puzzle screen. Each player gets three piece placeholders and a
 * button that marks whose turn it is. Score display depends on isVersusMode: in versus mode each
 * player has their own progress bar and label, and otherwise one shared bar shows the sum of both
 * players' scores. The constructor reads the mode before inflating and binding views, because
 * viewHolder and initializeScoreView both branch on it. initializeScoreView ends by calling
 * changePlayerTurn to highlight the first player. At the end of a game, addDualModeEndingLayout
 * replaces the board with a win/lose/draw screen.
 */
package com.teltano.games.legacy.games.block_puzzle.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.block_puzzle.controller.BlockPuzzleController;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzlePlayer;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;

public class BlockPuzzleTwoPlayersView extends BlockPuzzleView {

    /**
     * Turn indicators, not inputs: both start disabled, and changePlayerTurn enables only the
     * current player's button.
     */
    protected ImageTextButton player1Btn;
    protected ImageTextButton player2Btn;

    /**
     * Background tint marks the active player: the game background colour for the current player
     * and gray for the other.
     */
    protected ConstraintLayout player1PieceContainer;
    protected ConstraintLayout player2PieceContainer;

    /**
     * Keeps the last turn-change toast so other code can reach it through getToast.
     */
    private Toast currentToast;

    /**
     * Read from the activity in the constructor. When it is false, both players share one progress
     * bar.
     */
    private boolean isVersusMode = false;

    public BlockPuzzleTwoPlayersView(Context context, @Nullable AttributeSet attrs, int level, BlockPuzzleController controller) {
        super(context, attrs, controller);
        // This must be set before viewHolder and initializeScoreView, because both choose which
        // views to show or update from this flag.
        this.isVersusMode = controller.getBlockPuzzleActivity().isVersusMode();
        Log.e("BlockPuzzleTPlayersView","isVersusMode: " + isVersusMode);
        this.setLayoutInflater();
        this.viewHolder();
        this.initializeScoreView();
        this.updateScore(0, controller.getCurrentPlayer().getId());
        this.initializeParameters(level);

        // In timed two-player mode at level 3, the controller's end-of-game timer is started once
        // the view has been built.
        if ( controller.getBlockPuzzleActivity().getTimedTwoPlayersMode() && Game.currentGame.level == 3 ) {
            controller.timerEndGame();
        }
    }

    public BlockPuzzleTwoPlayersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockPuzzleTwoPlayersView(Context context) {
        super(context);
    }

    @Override
    public void viewHolder() {
        gridView = (GridView) findViewById(R.id.gridView);
        overlayGridView = (ImageView) findViewById(R.id.overlayGridView);

        FrameLayout firstBlockPlaceholder1 = (FrameLayout) findViewById(R.id.first_player_placeholder1);
        FrameLayout firstBlockPlaceholder2 = (FrameLayout) findViewById(R.id.first_player_placeholder2);
        FrameLayout firstBlockPlaceholder3 = (FrameLayout) findViewById(R.id.first_player_placeholder3);
        FrameLayout secondBlockPlaceholder1 = (FrameLayout) findViewById(R.id.second_player_placeholder1);
        FrameLayout secondBlockPlaceholder2 = (FrameLayout) findViewById(R.id.second_player_placeholder2);
        FrameLayout secondBlockPlaceholder3 = (FrameLayout) findViewById(R.id.second_player_placeholder3);

        // Slot 0 holds the first player's three frames and slot 1 the second's, matching player
        // ids, so playerBlockList[id].get(n) is frame n of player id.
        playerBlockList[0] = new ArrayList();
        playerBlockList[0].add(firstBlockPlaceholder1);
        playerBlockList[0].add(firstBlockPlaceholder2);
        playerBlockList[0].add(firstBlockPlaceholder3);
        playerBlockList[1] = new ArrayList();
        playerBlockList[1].add(secondBlockPlaceholder1);
        playerBlockList[1].add(secondBlockPlaceholder2);
        playerBlockList[1].add(secondBlockPlaceholder3);

        this.player1Btn = (ImageTextButton) findViewById(R.id.player1);
        this.player2Btn = (ImageTextButton) findViewById(R.id.player2);

        player1PieceContainer = (ConstraintLayout) findViewById(R.id.first_player_pieces_container);
        player2PieceContainer = (ConstraintLayout) findViewById(R.id.second_player_pieces_container);

        // Both buttons get the same dark game colour for one pair of states and gray for the
        // other. The colorize argument order decides which state gets which colour.
        int currentColorId = getResources().getColor(Game.currentGame.colorGameBackgroundDarkId);
        player1Btn.colorize(currentColorId, currentColorId, getResources().getColor(R.color.block_puzzle_gray), getResources().getColor(R.color.block_puzzle_gray));
        player2Btn.colorize(currentColorId, currentColorId, getResources().getColor(R.color.block_puzzle_gray), getResources().getColor(R.color.block_puzzle_gray));

        player1Btn.setEnabled(false);
        player2Btn.setEnabled(false);

        player1Btn.setTextColor(Color.WHITE);
        player2Btn.setTextColor(Color.WHITE);

        // Runs before initializeScoreView, so player1Btn and player2Btn must already be assigned
        // above.
        updateScore(0, controller.getCurrentPlayer().getId());
    }

    public void changePlayerTurn() {

       // Player id 0 is treated as player 1 and any other id as player 2. The active button is
       // enabled and spun, and the two piece containers swap tints.
       if ( controller.getBlockPuzzleGame().getCurrentPlayer().getId() == 0 ) {
           player1Btn.setEnabled(true);
           player2Btn.setEnabled(false);
           animateButton(player1Btn);

           // mutate() gives this container its own drawable state, so tinting it does not change
           // other views that share the same background resource.
           Drawable wrappedDrawable2 = player2PieceContainer.getBackground().mutate();
           DrawableCompat.setTint(wrappedDrawable2, ContextCompat.getColor(getContext(), R.color.block_puzzle_gray));

           player2PieceContainer.setBackground(wrappedDrawable2);

           Drawable wrappedDrawable = player1PieceContainer.getBackground().mutate();
           DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), Game.currentGame.colorGameBackgroundId));

           player1PieceContainer.setBackground(wrappedDrawable);

           currentToast = Tools.showNonStackableToastBackgroundWhite(getContext(), getContext().getString(R.string.switch_player_turn, "1"));

       } else {
           player2Btn.setEnabled(true);
           player1Btn.setEnabled(false);
           animateButton(player2Btn);

           Drawable wrappedDrawable2 = player2PieceContainer.getBackground().mutate();
           DrawableCompat.setTint(wrappedDrawable2, ContextCompat.getColor(getContext(), Game.currentGame.colorGameBackgroundId));

           player2PieceContainer.setBackground(wrappedDrawable2);

           Drawable wrappedDrawable = player1PieceContainer.getBackground().mutate();
           DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.block_puzzle_gray));

           player1PieceContainer.setBackground(wrappedDrawable);

           currentToast = Tools.showNonStackableToastBackgroundWhite(getContext(), getContext().getString(R.string.switch_player_turn, "2"));
       }
    }

    public void animateButton(ImageTextButton button) {
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_animation);

        button.startAnimation(rotateAnimation);
    }

    @Override
    public void animateScoreIncrement(int scoreIncrement) {
        // The player id is read once here, so the points go to the player who scored even if the
        // turn changes during the animation.
        int playerId = controller.getCurrentPlayer().getId();
        ViewGroup blockPuzzleContainer = findViewById(R.id.block_puzzle_container);
        ProgressBar updatingProgressBar = null;
        if ( isVersusMode ) {
            updatingProgressBar = controller.getBlockPuzzleGame().getCurrentPlayer().getId() == 0 ? (ProgressBar) findViewById(R.id.first_player_objective_progress_bar) : (ProgressBar) findViewById(R.id.second_player_objective_progress_bar);
        } else {
            updatingProgressBar = (ProgressBar) findViewById(R.id.objective_progress_bar);
        }

        TextView textView = new TextView(getContext());

        final ProgressBar progressBar = updatingProgressBar;
        final int total = scoreIncrement;
        // Integer percentage of the objective. For example, a 5-point gain with an objective of 20
        // gives 5/20*100 = 25.
        int percentageIncrement = (int) ((float) scoreIncrement / (float) objectiveNumber * 100);

        int textColor = Color.WHITE;
        textView.setTextColor(textColor);
        // An objective of 99 uses the plain "+ N" form and other objectives add "Pts". The
        // countdown below always shows "Pts".
        if (objectiveNumber != 99) {
            textView.setText("+ " + scoreIncrement + "Pts");
        }
        else textView.setText("+ " + scoreIncrement);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                .getDimensionPixelSize(R.dimen.sp20));

        // Hide view at first
        textView.setAlpha(0f);
        textView.setScaleX(0f);
        textView.setScaleY(0f);

        textView.setShadowLayer(5, 2, 2, Color.BLACK);
        // Add the view on top of the container
        blockPuzzleContainer.addView(textView, blockPuzzleContainer.getChildCount());
        // Center the text

        int x = blockPuzzleContainer.getWidth() / 2;
        int y = blockPuzzleContainer.getHeight() / 2;
        textView.setX(x - (textView.getWidth() / 2F));
        textView.setY(y - (textView.getHeight() / 2F));

        // Three stages follow: a 333 ms pop-in, a 666 ms move to just below the progress bar, then
        // a score update with a 1000 ms countdown before the label fades out in 300 ms and is
        // removed.
        int SUB_ANIMATION_DURATION = 333;
        textView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(SUB_ANIMATION_DURATION)
                .withStartAction(() -> textView.setVisibility(View.VISIBLE))
                .withEndAction(() -> {
                    // Move the text below the progress bar
                    float progressBarX = progressBar.getX() + (progressBar.getWidth() / 2F) - (textView.getWidth() / 2F);
                    float progressBarY = progressBar.getY() + progressBar.getHeight();
                    textView.animate()
                            .translationX(progressBarX)
                            .translationY(progressBarY)
                            .setDuration(SUB_ANIMATION_DURATION * 2)
                            .withEndAction(() -> {
                                // The real score is applied only after the label reaches the bar,
                                // so the bar moves as the label arrives.
                                updateScore(scoreIncrement, playerId);

                                // Counts the label down from the percentage gain to 0. For
                                // example, 25 becomes 24, 23 and so on down to 0 over one second.
                                ValueAnimator animator = ValueAnimator.ofInt(percentageIncrement, 0);
                                animator.setDuration(1000);
                                animator.addUpdateListener(animation -> {
                                    int animatedValue = (int) animation.getAnimatedValue();
                                    textView.setText("+ " + animatedValue + "Pts");
                                });

                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        textView.animate()
                                                .alpha(0f)
                                                .setDuration(300)
                                                .withEndAction(() -> {
                                                    // Removes the temporary label so labels don't pile
                                                    // up in the container after repeated scores.
                                                    blockPuzzleContainer.removeView(textView);
                                                });
                                    }
                                });

                                animator.start();

                            })
                            .start();
                }).start();
    }

    @Override
    public void updateScore(int scoreIncrement, int playerId) {
        ProgressBar player1ProgressBar = (ProgressBar) findViewById(R.id.first_player_objective_progress_bar);
        ProgressBar player2ProgressBar = (ProgressBar) findViewById(R.id.second_player_objective_progress_bar);
        StimartTextView player1TextView = (StimartTextView) findViewById(R.id.first_player_objective_textview);
        StimartTextView player2TextView = (StimartTextView) findViewById(R.id.second_player_objective_textview);
        ProgressBar totalProgressBar = (ProgressBar) findViewById(R.id.objective_progress_bar);
        StimartTextView totalTextView = (StimartTextView) findViewById(R.id.objective_textview);

        // In versus mode only the scoring player's label and bar are updated. Otherwise both
        // players' scores are added up and shown on the shared bar.
        int score = controller.getScoreInfo(playerId).scorePoint;

        if ( isVersusMode ) {
            if (playerId == 0 ) {
                if (objectiveNumber != 99) {
                    updatePercentage(player1TextView, score, scoreIncrement);

                } else {
                    player1TextView.setText(getResources().getString(R.string.block_puzzle_lines_and_columns, score));
                }

                updateProgress(player1ProgressBar, score);
            } else {
                if (objectiveNumber != 99) {
                    updatePercentage(player2TextView, score, scoreIncrement);

                } else {
                    player2TextView.setText(getResources().getString(R.string.block_puzzle_lines_and_columns, score));

                }

                updateProgress(player2ProgressBar, score);

            }
        } else {
            // For example, if player 0 has 12 points and player 1 has 8, the shared bar and label
            // get 20, whichever player scored.
            int sumScore = controller.getScoreInfo(0).scorePoint + controller.getScoreInfo(1).scorePoint;
            if (objectiveNumber != 99) {
                updatePercentage(totalTextView, sumScore, scoreIncrement);
            } else {
                totalTextView.setText(getResources().getString(R.string.block_puzzle_lines_and_columns, sumScore));
            }

            updateProgress(totalProgressBar, sumScore);
        }

        // Only the scoring player's button label is rewritten, using the scores format string
        // filled with that player's name.
        if (playerId == 0) {
            player1Btn.setText(Html.fromHtml(String.format(getContext().getString(R.string.block_puzzle_scores), getContext().getString(R.string.player1))));
        } else {
            player2Btn.setText(Html.fromHtml(String.format(getContext().getString(R.string.block_puzzle_scores), getContext().getString(R.string.player2))));
        }
    }

    @Override
    public void initializeScoreView() {
        ProgressBar player1ProgressBar = (ProgressBar) findViewById(R.id.first_player_objective_progress_bar);
        ProgressBar player2ProgressBar = (ProgressBar) findViewById(R.id.second_player_objective_progress_bar);
        StimartTextView player1TextView = (StimartTextView) findViewById(R.id.first_player_objective_textview);
        StimartTextView player2TextView = (StimartTextView) findViewById(R.id.second_player_objective_textview);
        ProgressBar totalProgressBar = (ProgressBar) findViewById(R.id.objective_progress_bar);
        StimartTextView totalTextView = (StimartTextView) findViewById(R.id.objective_textview);

        // Versus mode shows the two per-player bars and labels and hides the shared one. Otherwise
        // the reverse.
        if ( isVersusMode )   {

            player1ProgressBar.setVisibility(VISIBLE);
            player2ProgressBar.setVisibility(VISIBLE);
            player1TextView.setVisibility(VISIBLE);
            player2TextView.setVisibility(VISIBLE);

            totalProgressBar.setVisibility(GONE);
            totalTextView.setVisibility(GONE);

            if (objectiveNumber != 99) {
                // Both players' labels start from the same score, scaled by objectiveNumber/100
                // and shown as "value/objective".
                player1TextView.setText(String.format("%s/%s", (controller.getScoreInfo().scorePoint * objectiveNumber / 100), objectiveNumber));
                player2TextView.setText(String.format("%s/%s", (controller.getScoreInfo().scorePoint * objectiveNumber / 100), objectiveNumber));
            } else {
                player1TextView.setText(getResources().getString(R.string.block_puzzle_lines_and_columns, controller.getScoreInfo().scorePoint));
                player2TextView.setText(getResources().getString(R.string.block_puzzle_lines_and_columns, controller.getScoreInfo().scorePoint));

            }

            // The bar maximum is ten times the objective. For example, an objective of 20 gives a
            // maximum of 200.
            player1ProgressBar.setMax(objectiveNumber * 10);
            player2ProgressBar.setMax(objectiveNumber * 10);
            player1TextView.setTypeface(null, Typeface.NORMAL);
            player1TextView.bringToFront();
            player2TextView.setTypeface(null, Typeface.NORMAL);
            player2TextView.bringToFront();
        } else {
            player1ProgressBar.setVisibility(GONE);
            player2ProgressBar.setVisibility(GONE);
            player1TextView.setVisibility(GONE);
            player2TextView.setVisibility(GONE);

            totalProgressBar.setVisibility(VISIBLE);
            totalTextView.setVisibility(VISIBLE);
            if (objectiveNumber != 99) {
                // The shared label shows the game's total score as a whole percentage of the
                // objective. For example, 15 points against an objective of 60 shows "25%".
                totalTextView.setText(String.format("%s%%", (int) ((float) controller.getBlockPuzzleGame().getTotalScore() / objectiveNumber * 100.0F)));
            } else {
                totalTextView.setText(getResources().getString(R.string.block_puzzle_lines_and_columns, controller.getScoreInfo().scorePoint));

            }

            totalProgressBar.setMax(objectiveNumber * 10);
            totalTextView.setTypeface(null, Typeface.NORMAL);
            totalTextView.bringToFront();
        }

        player1Btn.setText(Html.fromHtml(String.format(getContext().getString(R.string.block_puzzle_scores), getContext().getString(R.string.player1))));
        player2Btn.setText(Html.fromHtml(String.format(getContext().getString(R.string.block_puzzle_scores), getContext().getString(R.string.player2))));

        // Called last so the turn highlight, button states and turn toast are in place once the
        // views are set up.
        changePlayerTurn();

    }

    @Override
    public void setLayoutInflater() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.game_block_puzzle_two_players_mode, this, true);
    }

     public void addDualModeEndingLayout(List<BlockPuzzlePlayer> winners) {
        // Runs only on API level 23 (Marshmallow) and above. On older versions the board stays as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LayoutInflater layoutInflater = (LayoutInflater) controller.getBlockPuzzleActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.block_puzzle_container);

            // All board views are removed before the ending layout is inflated into the same
            // container.
            mainLayout.removeAllViews();

            View childLayout = layoutInflater
                    .inflate(R.layout.dual_mode_vertical_ending, mainLayout);

            TextView resultPlayer1 = childLayout.findViewById(R.id.resultPlayer1);
            TextView resultPlayer2 = childLayout.findViewById(R.id.resultPlayer2);
            RelativeLayout backgroundPlayer1 = childLayout.findViewById(R.id.background_player1);
            RelativeLayout backgroundPlayer2 = childLayout.findViewById(R.id.background_player2);

            int winColor = ContextCompat.getColor(getContext(),
                    R.color.success_background);
            int loseColor = ContextCompat.getColor(getContext(),
                    R.color.failure_background);

            // A single winner with id 0 wins for player 1, and a single winner with id 1 wins for
            // player 2. Anything else, such as an empty list or two winners, is shown as a draw,
            // with both sides on the win colour.
            if (winners.size() == 1 && winners.get(0).getId() == 0) {
                backgroundPlayer1.setBackgroundColor(winColor);
                backgroundPlayer2.setBackgroundColor(loseColor);
                resultPlayer1.setText(getContext().getString(R.string.win));
                resultPlayer2.setText(getContext().getString(R.string.lose));
            } else if (winners.size() == 1 && winners.get(0).getId() == 1) {
                backgroundPlayer1.setBackgroundColor(loseColor);
                backgroundPlayer2.setBackgroundColor(winColor);
                resultPlayer1.setText(getContext().getString(R.string.lose));
                resultPlayer2.setText(getContext().getString(R.string.win));

            } else {
                backgroundPlayer1.setBackgroundColor(winColor);
                backgroundPlayer2.setBackgroundColor(winColor);
                resultPlayer1.setText(getContext().getString(R.string.equality));
                resultPlayer2.setText(getContext().getString(R.string.equality));
            }
        }
    }

    /**
     * Returns the toast from the last turn change, or null if changePlayerTurn has not run.
     */
    public Toast getToast() {
        return this.currentToast;
    }
}
