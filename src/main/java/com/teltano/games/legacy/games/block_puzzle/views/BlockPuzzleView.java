/*
 * Builds and drives the on-screen part of a block puzzle: the board grid, up to three slots
 * holding the pieces a player can still place, an overlay image, and a score text with a progress
 * bar. Call viewHolder first to bind the views, then initializeParameters to set the shared cell
 * size, and only then build the board and piece grids, because their pixel sizes come from that
 * size. Piece grids also need pieceScaleFactor to be set first. Touch input on a piece starts a
 * system drag that the board's container passes to the controller, and a click rotates the piece
 * and rebuilds its grid. Score changes play a floating label that flies to the progress bar and
 * then refreshes the text and bar.
 */
package com.teltano.games.legacy.games.block_puzzle.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.games.block_puzzle.adapters.GridAdapter;
import com.teltano.games.legacy.games.block_puzzle.controller.BlockPuzzleController;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzlePlayer;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BlockPuzzleView extends ConstraintLayout {
    public static final int SCORE_ANIMATION_DURATION = 2000;
    /**
     * Cell edge in pixels, set by initializeParameters. It is static, so every instance shares the
     * last value written, and it stays 0 until that method runs.
     */
    public static int UI_SQUARE_SIZE;
    protected GridView gridView;
    protected ImageView overlayGridView;
    /**
     * Multiplier for the pixel size of piece grids. It defaults to 0, which would give piece grids
     * a zero size, so setPieceScaleFactor must run before pieces are drawn.
     */
    protected float pieceScaleFactor;

    /**
     * Indexed by player id; each list holds the placeholder frames in slot order, and slot i shows
     * the piece at index i of that player's pieces list. viewHolder fills only index 0.
     */
    protected List<FrameLayout>[] playerBlockList;
    private GridAdapter boardAdapter;


    /**
     * Score target. The value 99 switches the text to a plain count instead of "points/target".
     */
    protected int objectiveNumber;
    protected int screenWidth;
    protected int screenHeight;


    /**
     * Null when built through the two shorter constructors, so any method that reaches the
     * controller needs the three-argument one.
     */
    protected final BlockPuzzleController controller;
    
    //******************************************************** Life Cycle and constructors ************************************************************//
    public BlockPuzzleView(Context context) {
        super(context);
        playerBlockList = new List[2];
        controller = null;

    }

    public BlockPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerBlockList = new List[2];
        controller = null;
    }

    public BlockPuzzleView(Context context, AttributeSet attrs, BlockPuzzleController controller) {
        super(context, attrs);
        playerBlockList = new List[2];
        this.controller = controller;
        // The objective is read once here, before any layout, so progress bar limits and
        // percentages use this snapshot.
        this.objectiveNumber = controller.getBlockPuzzleActivity().getObjectiveNumber();
    }

    public abstract void setLayoutInflater();

    //******************************************************** initialization of the views ************************************************************//

    public void viewHolder() {
        //********** Player Block Selection Views *******************//

        FrameLayout placeholder1 = (FrameLayout) findViewById(R.id.placeholder1);
        FrameLayout placeholder2 = (FrameLayout) findViewById(R.id.placeholder2);
        FrameLayout placeholder3 = (FrameLayout) findViewById(R.id.placeholder3);

        /***************Player piece  ***************/

        playerBlockList[0] = new ArrayList<>();
        playerBlockList[0].add(placeholder1);
        playerBlockList[0].add(placeholder2);
        playerBlockList[0].add(placeholder3);

        //******** Board View ************//

        gridView = (GridView) findViewById(R.id.gridView);

        //******** Deleted Lines OverLay View ************//

        overlayGridView = (ImageView) findViewById(R.id.overlayGridView);
    }

    /**
     * Evaluate the UI_SQUARE_SIZE of the GridView.
     */

    public void initializeParameters(int boardSize) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Takes seven eighths of the screen height and splits it over the board rows, then keeps
        // 84 percent of that. Example: height 1920 and board size 8 give (1920 - 240) / 8 = 210,
        // and 210 * 0.84 = 176.4, stored as 176.
        double resSquareSize = (displayMetrics.heightPixels - displayMetrics.heightPixels / 8f) / boardSize;
        UI_SQUARE_SIZE = (int) (resSquareSize * 0.84);
    }

    public void initializeScoreView() {
        ProgressBar progressBar = findViewById(R.id.objective_progress_bar);
        // The bar runs from 0 to objective * 10, and updateProgress sets score * 10, so the bar is
        // full exactly when the score reaches the objective.
        progressBar.setMax(objectiveNumber * 10);
        StimartTextView textView = findViewById(R.id.objective_textview);
        textView.setTypeface(null, Typeface.NORMAL);
        textView.bringToFront();
    }

    /**
     * Initializes the board game GridView.
     *
     * @param boardData the data of the board.
     */
    public void initBoardGridView(int[][] boardData) {
        // Spacing is 0, so spacingInPx is 0 and the grid is exactly cells times UI_SQUARE_SIZE.
        // Example: 8 columns at 176 px give 1408 px.
        int spacing = 0;

        int spacingInPx = (int) (spacing * getResources().getDisplayMetrics().density);
        // Width comes from the first row's length and height from the row count, so boardData must
        // have at least one row and rows of equal length.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                UI_SQUARE_SIZE * boardData[0].length + spacingInPx * 3, UI_SQUARE_SIZE * boardData.length + spacingInPx * 3);
        params.gravity = Gravity.CENTER;

        gridView.setLayoutParams(params);
        gridView.setColumnWidth(UI_SQUARE_SIZE);
        gridView.setNumColumns(boardData[0].length);

        boardAdapter = new GridAdapter(getContext(), boardData);
        gridView.setAdapter(boardAdapter);

        // The drag listener sits on the grid's grandparent, so drops over the whole board
        // container reach the controller. Whatever the controller returns decides whether this
        // view keeps getting the later events of that drag.
        View parentGridView = (View) gridView.getParent().getParent();
        parentGridView.setOnDragListener((view, event) -> controller.handleDragEvent(event));
    }


    /**
     * Initializes the GridView for block selection for the player.
     */
    public void initAndShowPlayerPiecesGridview(BlockPuzzlePlayer player, boolean animate) {
        List<Piece> playerPiece = player.getPiecesToPlace();
        // i moves forward even for null pieces, so each piece stays paired with the slot of the
        // same index. The pieces list must not be longer than the player's slot list.
        int i = 0;
        for (Piece piece : playerPiece) {
            if (piece != null) {
                FrameLayout emptyAnswerBlock = playerBlockList[player.getId()].get(i);
                // An empty slot gets a fresh grid. A filled slot keeps its grid and only refreshes
                // the adapter of the child tagged with this piece.
                if (emptyAnswerBlock.getChildCount() == 0) {
                    GridView gridView = createGridViewForPiece(piece, i);

                    gridView.setTag(piece);
                    playerBlockList[player.getId()].get(i).addView(gridView);
                    if (animate) {

                        // The new grid starts invisible at zero scale, then grows to full size
                        // while turning once in 500 ms.
                        gridView.setAlpha(0);
                        gridView.setScaleX(0);
                        gridView.setScaleY(0);
                        gridView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
                                .rotationBy(360)
                                .setDuration(500)
                                .start();
                    }
                    ((GridAdapter) gridView.getAdapter()).notifyDataSetChanged();

                } else {
                    GridView oldFrame = (GridView) playerBlockList[player.getId()].get(i).findViewWithTag(piece);
                    if (oldFrame != null)
                        ((GridAdapter) oldFrame.getAdapter()).notifyDataSetChanged();
                }
            }
            i++;
        }
    }

    private GridView createGridViewForPiece(Piece piece, int frameNumber) {
        int[][] blockData = piece.getMatrix();
        GridView innerGridView = new GridView(getContext());
        int spacing = 0;
        int spacingInPx = (int) (spacing * getResources().getDisplayMetrics().density);
        // The frame size is scaled but the column width is not. Example: 3 columns, 176 px cells
        // and factor 0.5 give a frame 264 px wide.
        FrameLayout.LayoutParams gridViewParams = new FrameLayout.LayoutParams(
                (int) (UI_SQUARE_SIZE * blockData[0].length * pieceScaleFactor + spacingInPx * 3), (int) (UI_SQUARE_SIZE * blockData.length * pieceScaleFactor + spacingInPx * 3));
        gridViewParams.gravity = Gravity.CENTER;

        innerGridView.setLayoutParams(gridViewParams);
        innerGridView.setColumnWidth(UI_SQUARE_SIZE);
        innerGridView.setNumColumns(blockData[0].length);
        innerGridView.setHorizontalSpacing(-1); // a 1 pixels de base + 1 de l'image (a definir en fonction de si on garde
        innerGridView.setVerticalSpacing(-1);
        GridAdapter adapter = new GridAdapter(getContext(), piece, pieceScaleFactor);
        innerGridView.setAdapter(adapter);
        // The slot index is stored on the piece so later code can find which frame shows it.
        piece.setFrameNumber(frameNumber);
        return innerGridView;
    }

//******************************************************** GridView listeners for Shape interaction ************************************************************//
    

    /**
     * Sets up the Listener for the game shapes:
     * - if clicked -> rotates the shape
     * - if touched -> starts the drag and drop
     *
     * @param gridView the piece grid View
     * @param piece    the piece represented by it
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setUpListeners(GridView gridView, Piece piece, BlockPuzzlePlayer player) {

        View.OnTouchListener touchListener = (v, event) -> {
            // v is either the slot frame or the piece grid. findViewWithTag checks the view itself
            // as well as its children, so both return the grid tagged with this piece.
            View selectedGridView = v.findViewWithTag(piece);
            // A drag starts only on the initial press, only for the player whose turn it is, and
            // only while the piece is unplaced.
            if (!piece.isPlaced() && selectedGridView != null && player.equals(controller.getCurrentPlayer()) && event.getAction() == MotionEvent.ACTION_DOWN) {
                // The label and text of the clip are both the piece's toString value.
                ClipData.Item item = new ClipData.Item(selectedGridView.getTag().toString());
                ClipData dragData = new ClipData(
                        selectedGridView.getTag().toString(),
                        new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                        item
                );

                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(selectedGridView) {
                    @Override
                    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                        // The system shadow is shrunk to one pixel anchored at its corner, so the
                        // platform draws almost nothing under the finger.
                        outShadowTouchPoint.set(0, 0);
                        outShadowSize.set(1, 1);
                    }
                };
                // startDragAndDrop exists from API 24. Older devices use startDrag with the same
                // arguments. The grid is passed as local state, which drag handlers can read back
                // from the event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    selectedGridView.startDragAndDrop(dragData, shadowBuilder, selectedGridView, 0);
                } else {
                    selectedGridView.startDrag(dragData, shadowBuilder, selectedGridView, 0);
                }
                // Returning true consumes the press. Any other event falls through to the normal
                // handling.
                return true;
            }

            return false;
        };

        // Click listener resides on the parent frame
        View.OnClickListener clickListener = v -> {
            ViewGroup frame = (ViewGroup) v;
            // A click does nothing on an empty slot, on a placed piece, or when it is not this
            // player's turn.
            if (frame.getChildCount() == 0 || piece.isPlaced() || !player.equals(controller.getCurrentPlayer())) {

                return;
            }

            if (v != null) {
                overlayGridView.setVisibility(View.INVISIBLE);
                ImageView oldFrame = new ImageView(getContext());
                GridView oldGridView = (GridView) frame.getChildAt(0);
                // The model is rotated before the animation, so the rebuilt grid at the end reads
                // the new matrix.
                piece.rotateToRight();
                int position = player.getPiecesToPlace().indexOf(piece);
                FrameLayout frameLayout = playerBlockList[player.getId()].get(position);
                // Touch listeners are removed for the 150 ms spin so no drag can start on a grid
                // that is about to be replaced.
                frameLayout.setOnTouchListener(null);
                oldGridView.setOnTouchListener(null);
                oldGridView.animate()
                        .rotationBy(90)
                        .setDuration(150)
                        .withEndAction(() -> {
                                    if (frameLayout != null && frameLayout.getChildCount() > 0) {
                                        // Removing the old grid leaves the slot empty, so the call
                                        // below builds a new grid for the rotated piece in that
                                        // slot without animation. The touch listener is then put
                                        // back on the new grid and on the frame.
                                        frameLayout.removeViewAt(0);
                                        initAndShowPlayerPiecesGridview(player, false);
                                        frameLayout.getChildAt(0).setOnTouchListener(touchListener);
                                        frameLayout.setOnTouchListener(touchListener);
                                    }

                                }
                        )
                        .start();
            }
        };

        // The parent is the slot frame, which is why the click listener above casts its view to
        // ViewGroup.
        View parentView = (View) gridView.getParent();
        parentView.setOnTouchListener(touchListener);
        gridView.setOnTouchListener(touchListener);
        parentView.setOnClickListener(clickListener);
    }

    // ************************************************ Graphic Update ************//

    public void captureGridViewBitmap(View gridView) {
        // The drawing cache is on only while the bitmap is created, and the result becomes the
        // overlay's image.
        gridView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(gridView.getDrawingCache());
        gridView.setDrawingCacheEnabled(false);
        overlayGridView.setImageBitmap(bitmap);
    }

    public Bitmap getBitmap(View gridView) {
        gridView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(gridView.getDrawingCache());
        gridView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Moves the overlay view to the given position.
     *
     * @param x the x coordinate of the overlay view.
     * @param y the y coordinate of the overlay view.
     */
    public void updateOverlayView(float x, float y) {
        overlayGridView.setX(x);
        overlayGridView.setY(y);
    }

    /**
     * Updates the board to sync with the Map logical status.
     */
    public void updateBoardView() {
        // Rebinds every board cell from the adapter's data, so changes made to the board data
        // elsewhere show up only after this call.
        boardAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the game status.
     * - updates the objective text
     * - updates the objective progress bar
     */
    public void updateScore(int scorePoint, int playerId) {
        ProgressBar progressBar = findViewById(R.id.objective_progress_bar);
        StimartTextView textView = findViewById(R.id.objective_textview);

        // In normal mode the text counts up from the previous score to the new one for this
        // player. In mode 99 it shows the controller's total directly.
        if (objectiveNumber != 99) {
            updatePercentage(textView, controller.getScoreInfo(playerId).scorePoint, scorePoint);
        } else {
            textView.setText(getResources().getString(R.string.block_puzzle_lines_and_columns, controller.getScoreInfo().scorePoint));
        }
        updateProgress(progressBar, controller.getScoreInfo().scorePoint);
    }

    /**
     * Updates the progress bar given the percentage.
     *
     * @param progressBar the progress bar.
     * @param percentage  the percentage.
     */
    public void updateProgress(ProgressBar progressBar, int percentage) {
        // Animates from the bar's current progress to score * 10 over one second. Example: score 5
        // with objective 20 gives 50 of a maximum of 200.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), percentage * 10);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.start();
    }

    public void updatePercentage(TextView textView, int pointsActual, int lastPoint) {

        // Animates a percentage from the old score to the new one, then turns it back into points
        // for display. Example: objective 20, new total 12, increment 8: 40 to 60, and 60 * 20 /
        // 100 shows "12/20". Middle values round down in integer steps.
        ValueAnimator animator = ValueAnimator.ofInt((int) ((float) (pointsActual - lastPoint) / objectiveNumber * 100), (int) ((float) pointsActual / objectiveNumber * 100));
        animator.setDuration(1000);
        animator.addUpdateListener(valueAnimator -> {
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            if (objectiveNumber != 99) {
                textView.setText(animatedValue * objectiveNumber / 100 + "/" + objectiveNumber);
            } else {
                textView.setText(String.valueOf(animatedValue));
            }
        });
        animator.start();
    }

    /**
     * Animates the deletion of the rows and columns in the grid.
     *
     * @param rowsToDelete the list of rows to delete.
     * @param colsToDelete the list of columns to delete.
     */
    public void animateDeleteRowsAndColumns(List<Integer> rowsToDelete, List<Integer> colsToDelete) {
        // Passes the indices to the board adapter and asks the grid to rebind. Nothing in this
        // method animates directly.
        boardAdapter.setRowsToDelete(rowsToDelete);
        boardAdapter.setColsToDelete(colsToDelete);
        boardAdapter.notifyDataSetChanged();

    }

    public void animateScoreIncrement(int scoreIncrement) {
        // The player id is read before the roughly two-second chain starts, so the score update at
        // its end goes to the player who scored, even if the turn changes.
        int playerId = controller.getCurrentPlayer().getId();
        ViewGroup parentView = findViewById(R.id.block_puzzle_container);
        ProgressBar progressBar = findViewById(R.id.objective_progress_bar);
        TextView update = new TextView(getContext());
        // Example: an increment of 3 with objective 20 gives 15, which the label later counts down
        // from to 0.
        int initialPercentage = (int) ((float) scoreIncrement / objectiveNumber * 100);
        update.setTextColor(getResources().getColor(R.color.white));
        if (objectiveNumber != 99) {
            update.setText("+ " + scoreIncrement + "Pts");
        } else {
            update.setText("+ " + scoreIncrement);
        }
        update.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.sp20));
        update.setAlpha(0f);
        update.setScaleX(0f);
        update.setScaleY(0f);
        update.setShadowLayer(5, 2, 2, Color.BLACK);
        // Added as the last child, so the label draws above the rest of the container.
        parentView.addView(update, parentView.getChildCount());
        // The grid's own position plus its parent's offset give the board centre in container
        // coordinates, and the label is centred there.
        int centerX = (int) (gridView.getX() + ((View) gridView.getParent()).getX() + gridView.getWidth() / 2);
        int centerY = (int) (gridView.getY() + ((View) gridView.getParent()).getY() + gridView.getHeight() / 2);
        update.setX(centerX - update.getWidth() / 2f);
        update.setY(centerY - update.getHeight() / 2f);

        // There are three steps: a 333 ms pop-in, a 666 ms flight toward the bottom-centre of the
        // progress bar, then a score refresh while the label counts down. A 300 ms fade-out
        // follows and the label is removed from its parent.
        update.animate()
                .scaleX(1)
                .scaleY(1)
                .alpha(1f)
                .setDuration(333)
                .withStartAction(() -> update.setVisibility(View.VISIBLE))
                .withEndAction(() -> {
                    float targetX = (progressBar.getX() + ((View) progressBar.getParent()).getX() + progressBar.getWidth() / 2f) - update.getWidth() / 2f;
                    float targetY = (progressBar.getY() + ((View) progressBar.getParent()).getY() + progressBar.getHeight());
                    update.animate()
                            .translationX(targetX)
                            .translationY(targetY)
                            .setDuration(666)
                            .withEndAction(() -> {
                                updateScore(scoreIncrement, playerId);
                                ValueAnimator animator = ValueAnimator.ofInt(initialPercentage, 0);
                                animator.setDuration(1000);
                                animator.addUpdateListener(valueAnimator -> {
                                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                                    if (objectiveNumber != 99) {
                                        update.setText("+ " + animatedValue + "Pts");
                                    } else {
                                        update.setText("+ " + animatedValue);
                                    }
                                });
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);

                                        update.animate()
                                                .alpha(0f)
                                                .setDuration(300)
                                                .withEndAction(() -> parentView.removeView(update));
                                    }
                                });
                                animator.start();
                            })
                            .start();
                })
                .start();
    }

    /**
     * Animates the spawn and disappearance of a view.
     *
     * @param view        the view to animate.
     * @param targetX     the target X position.
     * @param targetY     the target Y position.
     * @param rootGroupAnim the container of the view.
     */
    public static void animateViewSpawnAndDisappear(View view, float targetX, float targetY, ViewGroup rootGroupAnim) {
        Log.i("TAG", "animateViewSpawnAndDisappear: ");
        // A view with no parent is given a 5 by 5 pixel green square shape and attached to the
        // container. A view that already has a parent is animated where it is.
        if (view.getParent() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
            view.setBackgroundColor(Color.GREEN);
            rootGroupAnim.addView(view);
        }

        // There are three steps: 400 ms to full opacity and size, 1200 ms to the target
        // translation, then 400 ms fading out to half scale. The view is then removed from the
        // container.
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(400)
                .withEndAction(() -> {
                    view.animate()
                            .translationX(targetX)
                            .translationY(targetY)
                            .setDuration(1200)
                            .withEndAction(() -> {
                                view.animate()
                                        .alpha(0f)
                                        .scaleX(0.5f)
                                        .scaleY(0.5f)
                                        .setDuration(400)
                                        .withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                rootGroupAnim.removeView(view);
                                            }
                                        })
                                        .start();
                            })
                            .start();
                })
                .start();

    }

//******************************************************** Getter and Setter ************************************************************//

    public List<FrameLayout> getPlayerBlockList() {
        // Picks the slot list by the controller's current player, so this needs a controller and a
        // filled entry for that player's id.
        return playerBlockList[controller.getCurrentPlayer().getId()];
    }

    public List<FrameLayout> getPlayerBlockList(BlockPuzzlePlayer player) {
        return playerBlockList[player.getId()];
    }

    public GridAdapter getBoardAdapter() {
        return boardAdapter;
    }

    public GridView getGridView() {
        return gridView;
    }

    public ImageView getOverlayGridView() {
        return overlayGridView;
    }

    public float getPieceScaleFactor() {
        return pieceScaleFactor;
    }

    public void setPieceScaleFactor(float pieceScaleFactor) {
        this.pieceScaleFactor = pieceScaleFactor;
    }
}
