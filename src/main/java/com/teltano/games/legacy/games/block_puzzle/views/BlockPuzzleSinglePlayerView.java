/*
 * Builds the single-player block puzzle screen on top of BlockPuzzleView, choosing a layout by
 * piece count and wiring the hint and undo buttons to the controller. The constructor fixes the
 * order: inflate the layout, collect the piece placeholders, set up the score, then attach the
 * hint and undo handlers and paint their counters. Both buttons read and decrement counters held
 * by the controller's game object, then repaint their labels. The animating flag, shared between
 * the tap handler and the piece shuffle animation, makes hint taps do nothing while a shuffle is
 * running.
 */
package com.teltano.games.legacy.games.block_puzzle.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.games.block_puzzle.controller.BlockPuzzleController;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class BlockPuzzleSinglePlayerView extends BlockPuzzleView {

    /**
     * Length in milliseconds of the spin-and-shrink animation that each piece plays in the
     * placeholder shuffle.
     */
    private static final int SHUFFLE_DURATION = 500;

    /**
     * Set when the placeholder shuffle starts and cleared in its end action; while it is true the
     * hint button ignores taps.
     */
    private boolean animating = false;

    /**
     * The order matters: setLayoutInflater must run before viewHolder so that findViewById finds
     * the placeholders, and the hint and undo views must exist before their handlers and counters
     * are set up.
     */
    public BlockPuzzleSinglePlayerView(Context context, @Nullable AttributeSet attrs, int level, BlockPuzzleController controller) {
        super(context, attrs, controller);
        this.setLayoutInflater();
        this.viewHolder();
        this.initializeScoreView();
        this.updateScore(0, controller.getCurrentPlayer().getId());
        initHints();
        initUndo();
        updatePlayerHints();
        updatePlayerUndo();
        initializeParameters(level);
    }

    public BlockPuzzleSinglePlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockPuzzleSinglePlayerView(Context context) {
        super(context);
    }

    @Override
    public void viewHolder() {
        super.viewHolder();
        // Extra placeholders go after the ones already in the list, so frame indexes follow the
        // layout. With 9 pieces both blocks run and add six frames (4–9), with 6 pieces only 4–6
        // are added, and with 3 pieces none are.
        if (controller.getBlockPuzzleActivity().getNumberOfPieces() == 6 || controller.getBlockPuzzleActivity().getNumberOfPieces() == 9) {
            FrameLayout blockPlaceholder4 = (FrameLayout) findViewById(R.id.placeholder4);
            FrameLayout blockPlaceholder5 = (FrameLayout) findViewById(R.id.placeholder5);
            FrameLayout blockPlaceholder6 = (FrameLayout) findViewById(R.id.placeholder6);

            getPlayerBlockList().add(blockPlaceholder4);
            getPlayerBlockList().add(blockPlaceholder5);
            getPlayerBlockList().add(blockPlaceholder6);
        }
        if (controller.getBlockPuzzleActivity().getNumberOfPieces() == 9) {
            FrameLayout blockPlaceholder7 = (FrameLayout) findViewById(R.id.placeholder7);
            FrameLayout blockPlaceholder8 = (FrameLayout) findViewById(R.id.placeholder8);
            FrameLayout blockPlaceholder9 = (FrameLayout) findViewById(R.id.placeholder9);

            getPlayerBlockList().add(blockPlaceholder7);
            getPlayerBlockList().add(blockPlaceholder8);
            getPlayerBlockList().add(blockPlaceholder9);
        }
        // Brings the root frame in front of its sibling views.
        FrameLayout root = findViewById(R.id.root);
        root.bringToFront();
    }

    public void initHints() {
        ConstraintLayout hintFrame = (ConstraintLayout) findViewById(R.id.hint_frame);
        ImageView hintImageView = (ImageView) findViewById(R.id.hint_imageview);

        hintFrame.setOnClickListener(view -> {
            // Taps during a shuffle are dropped without sound or toast, so a hint can't be spent
            // twice while pieces are being rebuilt.
            if (!animating) {
                if (controller.getBlockPuzzleGame().getHints() != 0) {
                    controller.generateHintWithAnimation();
                    startShuffleAnimation(hintImageView);
                    // The counter drops only after the hint has been generated, and
                    // updatePlayerHints then repaints the count and dims the icon once it reaches
                    // zero.
                    controller.getBlockPuzzleGame().setHints(controller.getBlockPuzzleGame().getHints() - 1);
                    updatePlayerHints();

                    SoundsManager.getInstance().playSoundForCorrectAnswer();
                } else {
                    Tools.showNonStackableToastBackgroundWhite(getContext(), getResources().getString(R.string.block_puzzle_out_of_hints));
                    SoundsManager.getInstance().playSoundForWrongAnswer();
                }
            }
        });
    }

    public void initUndo() {
        ConstraintLayout undoFrame = (ConstraintLayout) findViewById(R.id.undo_frame);
        ImageView undoImageView = (ImageView) findViewById(R.id.undo_imageview);

        undoFrame.setOnClickListener(view -> {
            // There are three ways to fail. With no undos left, the wrong-answer sound plays and a
            // toast appears. With an empty undo deque, only a toast appears. If undoLastAction
            // returns false, only the wrong-answer sound plays. The undo counter drops only on
            // success.
            if (controller.getBlockPuzzleGame().getUndo() != 0){
                if (! controller.getUndoList().isEmpty()) {
                    Deque<Piece> currentList = controller.getUndoList();
                    // The last piece is read before undoLastAction is called, so its frame number
                    // is known when that placeholder is cleared below.
                    Piece undoPiece = currentList.getLast();
                    boolean undoResult = controller.undoLastAction();
                    if(undoResult) {
                        controller.getBlockPuzzleGame().setUndo(controller.getBlockPuzzleGame().getUndo() - 1);

                        // Clears the placeholder that held the undone piece, then rebuilds the
                        // current player's piece grid and listeners so the restored piece can be
                        // dragged again.
                        playerBlockList[controller.getBlockPuzzleGame().getCurrentPlayer().getId()].get(undoPiece.getFrameNumber()).removeAllViews();
                        initAndShowPlayerPiecesGridview(controller.getBlockPuzzleGame().getCurrentPlayer(), true);
                        controller.setUpListeners(controller.getCurrentPlayer());
                        updatePlayerUndo();
                        updateBoardView();
                        startShuffleAnimation(undoImageView);

                        SoundsManager.getInstance().playSoundForCorrectAnswer();
                    } else {
                        SoundsManager.getInstance().playSoundForWrongAnswer();
                    }
                }
                else {
                    Tools.showNonStackableToastBackgroundWhite(getContext(), getResources().getString(R.string.block_puzzle_not_undoable));
                }
            }
            else {
                SoundsManager.getInstance().playSoundForWrongAnswer();
                Tools.showNonStackableToastBackgroundWhite(getContext(),getResources().getString(R.string.block_puzzle_not_undoable_anymore));
            }
        });
    }

    /**
     * Shows the hint count as "x N" and fades the icon to 20% opacity when the count is 0.
     */
    public void updatePlayerHints() {
        StimartTextView numberOfHintsTextView = (StimartTextView) findViewById(R.id.number_of_hints_textview);
        numberOfHintsTextView.setTypeface(null, Typeface.BOLD);
        numberOfHintsTextView.setText(String.format("x %s", controller.getBlockPuzzleGame().getHints()));

        ImageView hintImageView = (ImageView) findViewById(R.id.hint_imageview);
        if (controller.getBlockPuzzleGame().getHints() == 0) {
            hintImageView.setAlpha(0.2f);
        }
        else {
            hintImageView.setAlpha(1f);
        }
    }

    /**
     * Swaps the eraser icon for its disabled version when no undos are left and shows the
     * remaining count as "x N".
     */
    public void updatePlayerUndo() {
        ImageView undoImageView = (ImageView) findViewById(R.id.undo_imageview);
        StimartTextView numberOfUndoTextView = (StimartTextView) findViewById(R.id.number_of_undo_textview);
        if(controller.getBlockPuzzleGame().getUndo() == 0) {
            undoImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.eraser_disabled, null));
        } else {
            undoImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.eraser, null));
        }
        numberOfUndoTextView.setTypeface(null, Typeface.BOLD);
        numberOfUndoTextView.setText(String.format("x %s",controller.getBlockPuzzleGame().getUndo()));
    }

    /**
     * Inflates a new animator on each call, so repeated taps each get their own animation on the
     * given icon.
     */
    private void startShuffleAnimation(ImageView imageView) {
        Animator imageAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.shuffle_animation);
        imageAnimator.setTarget(imageView);
        imageAnimator.start();
    }

    /**
     * Each frame in the list must hold at least one child, because child 0 is the view that is
     * animated. The frame argument is not read.
     */
    public void startShuffleAnimation(ConstraintLayout frame, List<FrameLayout> playerBlockList) {

        animating = true;
        for (FrameLayout frameLayout : playerBlockList) {
            frameLayout.getChildAt(0).animate()
                    .setDuration(SHUFFLE_DURATION)
                    .rotationBy(360)
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .withEndAction(() -> {
                        // The end action runs once for each frame. So with three frames, the piece
                        // grid and listeners are rebuilt three times, and animating turns false as
                        // soon as the first frame finishes.
                        animating = false;
                        frameLayout.removeAllViews();
                        initAndShowPlayerPiecesGridview(controller.getBlockPuzzleGame().getCurrentPlayer(), true);
                        controller.setUpListeners(controller.getCurrentPlayer());
                    })
                    .start();
        }
    }

    @Override
    public void setLayoutInflater() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The piece count picks the layout: 3 gives the hard layout, 6 the medium one and 9 the
        // easy one. Any other count inflates nothing.
        switch (controller.getNumberOfPieces()) {
            case 3:
                inflater.inflate(R.layout.game_block_puzzle_hard_mode, this, true);
                break;
            case 6:
                inflater.inflate(R.layout.game_block_puzzle_medium_mode, this, true);
                break;
            case 9:
                inflater.inflate(R.layout.game_block_puzzle_easy_mode, this, true);
                break;
        }
    }
}
