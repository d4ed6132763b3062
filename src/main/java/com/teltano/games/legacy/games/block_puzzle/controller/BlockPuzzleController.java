/*
 * Runs one block-puzzle session on Android by linking the activity, the game model and a
 * single-player or two-player board view. A piece dragged from the tray goes through
 * handleDragEvent, which places it on the board on a trial basis while the finger moves. The drop
 * commits it through placePiece, which clears full lines, scores them, refills the tray or passes
 * the turn, and checks for hints and game over. After every board change, boardChanged redraws the
 * board and recomputes which tray pieces still fit. All of these share the drag-position fields, a
 * three-entry undo history and the end-of-game flags.
 */
package com.teltano.games.legacy.games.block_puzzle.controller;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.block_puzzle.adapters.GridAdapter;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzleGame;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzlePlayer;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzleScoreInfo;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleSinglePlayerView;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleTwoPlayersView;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleView;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.github.jinatonic.confetti.CommonConfetti;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class BlockPuzzleController {
    /**
     * The undo history keeps only this many recent placements; addToUndoList drops the oldest
     * entry when a fourth is added.
     */
    private static final int MAX_UNDO_HISTORY_SIZE = 3;
    private static final String TAG = "BlockPuzzleController";
    private final BlockPuzzleActivity blockPuzzleActivity;
    private final BlockPuzzleGame blockPuzzleGame;
    private final BlockPuzzleView blockPuzzleView;

    private final Deque<Piece> undoList = new ArrayDeque<>();

    /**
     * Row index (lastDropX1Pos) and column index (lastDropY1Pos) where the dragged piece currently
     * sits on the board on a trial basis; -1 means nothing is placed, and the drag handlers check
     * this before calling unplacePiece.
     */
    private int lastDropX1Pos = -1;
    private int lastDropY1Pos = -1;
   /**
    * Last cell evaluated during a drag, whether or not placement worked there, so repeated move
    * events over the same cell are skipped.
    */
   private int lastAllX1Pos = -1;
    private int lastAllY1Pos = -1;
    /**
     * Set at drag start and compared with SHORT_CLICK_DURATION to tell a tap from a real drag.
     */
    private long dragStartedTime = 0;
    private static final long SHORT_CLICK_DURATION = 150;
    /**
     * Set when the countdown finishes; after that, initLastRound counts turn changes in
     * endGameCount and ends the game at two.
     */
    private boolean lastRound = false;
    private int endGameCount = 0;
    private boolean gameOver = false;
    /**
     * Tray pieces are drawn at this fraction of board size and the drag overlay is scaled by its
     * inverse; for example, 0.48 gives an overlay about 2.08 times the tray size.
     */
    private static final float PIECE_SCALE_FACTOR_EASY = 0.48f;
    private static final float PIECE_SCALE_FACTOR_MEDIUM = 0.60f;
    private static final float PIECE_SCALE_FACTOR_HARD = 0.7f;

    public BlockPuzzleController(BlockPuzzleActivity blockPuzzleActivity) {
        this.blockPuzzleActivity = blockPuzzleActivity;
        // Game.nbPlayer is static state read here and elsewhere to choose between single-player
        // and two-player behaviour.
        this.blockPuzzleGame = new BlockPuzzleGame(blockPuzzleActivity.getNumberOfPieces(), blockPuzzleActivity.getPiecesToExclude(), Game.nbPlayer);
        if(Game.nbPlayer == 1) {
            // The board's row count is passed as the view's board size.
            this.blockPuzzleView = new BlockPuzzleSinglePlayerView(blockPuzzleActivity, null, blockPuzzleGame.getBoard().getGrid().length, this);
        } else {
            this.blockPuzzleView = new BlockPuzzleTwoPlayersView(blockPuzzleActivity, null, blockPuzzleGame.getBoard().getGrid().length, this);
        }
        // The view is attached before initialize, which depends on its board and tray grids.
        ViewGroup container =  blockPuzzleActivity.findViewById(R.id.block_puzzle_container);
        container.addView(blockPuzzleView);
        // In single-player mode the root layout is raised above the newly added view.
        if(Game.nbPlayer == 1) {
            ViewGroup root = blockPuzzleActivity.findViewById(R.id.root);
            root.bringToFront();
        }
        initialize();
    }

    public int getNumberOfPieces() {
        return blockPuzzleActivity.getNumberOfPieces();
    }

    public BlockPuzzleGame getBlockPuzzleGame() {
        return blockPuzzleGame;
    }

    public BlockPuzzlePlayer getCurrentPlayer() {
        return blockPuzzleGame.getCurrentPlayer();
    }

    public BlockPuzzleScoreInfo getScoreInfo() {
        return blockPuzzleGame.getPlayerScoreInfo();
    }

    public BlockPuzzleScoreInfo getScoreInfo(int playerId) {
        return blockPuzzleGame.getPlayerScoreInfo(playerId);

    }

    /**
     * Sets the tray scale, then builds the board grid and the current player's tray, then attaches
     * drag listeners to the tray grids. Listeners must come last because they are set on the tray
     * frames that initAndShowPlayerPiecesGridview fills.
     */
    public void initialize() {
        if(Game.nbPlayer == 1){
            // Single player picks the scale from the level (1, 2 or 3); any other level leaves the
            // view's current scale unchanged. Two players always use the easy scale.
            switch (Game.currentGame.level) {
                case 1:
                    blockPuzzleView.setPieceScaleFactor(PIECE_SCALE_FACTOR_EASY);
                    break;
                case 2:
                    blockPuzzleView.setPieceScaleFactor(PIECE_SCALE_FACTOR_MEDIUM);
                    break;
                case 3:
                    blockPuzzleView.setPieceScaleFactor(PIECE_SCALE_FACTOR_HARD);
                    break;
            }
        } else {
            blockPuzzleView.setPieceScaleFactor(PIECE_SCALE_FACTOR_EASY);
        }
        blockPuzzleView.initBoardGridView(blockPuzzleGame.getBoard().getGrid());
        blockPuzzleView.initAndShowPlayerPiecesGridview(getCurrentPlayer(), true);
        setUpListeners(getCurrentPlayer());
    }

    /**
     * Commits a piece the drag has already placed on the board on a trial basis. It counts a right
     * answer, records the piece for undo, empties its tray slot, clears and scores full lines, and
     * refreshes the board. It then either passes the turn (several players) or draws new pieces
     * (one player), warns when no piece fits but hints remain, and finally checks for game over.
     * With isTempPlaced true, the turn change is suppressed.
     */
    public void placePiece(Piece piece, boolean isTempPlaced) {
        piece.setPlaced(true);
        blockPuzzleActivity.addRightAnswer();
        addToUndoList(piece);

        // The placement is final, so the trial position is forgotten, and later drag events will
        // not try to remove it from the board.
        lastDropY1Pos = -1;
        lastDropX1Pos = -1;
        // The slot is set to null rather than removed, so slot indices stay aligned with the tray
        // frames and their frame numbers.
        blockPuzzleGame.getCurrentPlayer().getPiecesToPlace().set(blockPuzzleGame.getCurrentPlayer().getPiecesToPlace().indexOf(piece), null);
        List<List<Integer>> deletedRowsColumns = blockPuzzleGame.getBoard().deleteFilledRowsAndColumns();
        // The first list is handed to the animation as rows and the second as columns; if either
        // is non-empty, at least one line was cleared.
        if (deletedRowsColumns.get(0).size() > 0 || deletedRowsColumns.get(1).size() > 0) {
            // The newest undo entry is the piece added just above. It is marked not intact because
            // the lines it helped fill are gone, so undoLastAction will refuse to take it back.
            Piece last = getUndoList().getLast();
            last.setIntact(false);
            updateUndoList(last);
            blockPuzzleView.animateDeleteRowsAndColumns(deletedRowsColumns.get(0), deletedRowsColumns.get(1));
            // Rows and columns cleared together count as one total; for example, 1 row and 2
            // columns give 3.
            addPointToCurrentPlayer(deletedRowsColumns.get(0).size() + deletedRowsColumns.get(1).size());

            //sound
            SoundsManager.getInstance().playSoundForCorrectAnswer();
        }
        boardChanged();

        // GENERATION DES PIECES
        if (Game.nbPlayer > 1) {
            // The turn passes only when every slot of the current player is null, meaning the
            // whole tray has been placed.
            boolean allPiecesPutted = true;
            for(Piece p : blockPuzzleGame.getCurrentPlayer().getPiecesToPlace()){
                if(p != null) {
                    allPiecesPutted = false;
                    break;
                }
            }
            // Le tour change seulement quand toutes les pieces ont été posées
            if(allPiecesPutted && !isTempPlaced) {
                turnOver();

                //timeManager
                blockPuzzleActivity.resetTimer();
                initLastRound();
            }
        }
        // Si 1 seul joueur => Nouvelles pieces à chaque fois
        else { //NB Joueur == 1
            // One player gets a fresh set of pieces after every placement, so the hint check below
            // looks at the new set.
            blockPuzzleGame.generatePlayerPieces(blockPuzzleGame.getCurrentPlayer());
            blockPuzzleView.initAndShowPlayerPiecesGridview(blockPuzzleGame.getCurrentPlayer(), true);
            setUpListeners(getCurrentPlayer());
        }

        //INDICE DISPONIBLE : rappel quand aucune piece ne peut être posée
        if(blockPuzzleGame.getHints()>0 && blockPuzzleGame.getPlayers().size()==1){
            boolean isAutoClickAvailable=false;
            for(Piece p : getCurrentPlayer().getPiecesToPlace()){
                if(p!=null && p.isPlaceable()){
                    isAutoClickAvailable=true;
                    break;
                }
            }
            if(!isAutoClickAvailable) {
                Tools.showNonStackableToastBackgroundWhite(blockPuzzleActivity,
                        blockPuzzleActivity.getString(R.string.block_puzzle_hints_remain));
            }
        }

        // GAME OVER ?!?
        if (blockPuzzleGame.isGameOver()) {
            gameOver();
        }
    }

    /**
     * Pairs each tray slot with its frame by index; the first child of frame i is taken as its
     * grid view and wired to the piece in slot i, which may be null. The view's frame list for p
     * must be at least as long as the slot list.
     */
    public void setUpListeners(BlockPuzzlePlayer p) {
        GridView gridView;

        for (int i = 0; i < p.getPiecesToPlace().size(); i++) {
            FrameLayout pieceFrame = blockPuzzleView.getPlayerBlockList(p).get(i);
            gridView = (GridView) pieceFrame.getChildAt(0);
            blockPuzzleView.setUpListeners(gridView, p.getPiecesToPlace().get(i), p);
        }
    }

    /**
     * Clears old pieces from the grid view, generates new pieces for the next player and updates the view.
     */
    public void turnOver(){

        // The cast limits this method to the two-player view; placePiece calls it only when more
        // than one player exists.
        BlockPuzzleTwoPlayersView view = (BlockPuzzleTwoPlayersView) blockPuzzleView;

        // Nettoyage des pieces anciennes grid view
        for(Piece p : getCurrentPlayer().getPiecesToPlace()){
            if(p!=null) {
                FrameLayout pieceFrame = (blockPuzzleView).getPlayerBlockList().get(p.getFrameNumber());
                pieceFrame.removeAllViews();
                blockPuzzleGame.getCurrentPlayer().getPiecesToPlace().set(blockPuzzleGame.getCurrentPlayer().getPiecesToPlace().indexOf(p), null);
            }
        }

        // Générations et Affichages des nouvelles pieces pour le nouveau joueur
        blockPuzzleGame.generatePlayerPieces(blockPuzzleGame.nextPlayer());
        view.changePlayerTurn();
        blockPuzzleView.initAndShowPlayerPiecesGridview(blockPuzzleGame.getCurrentPlayer(), true);
        setUpListeners(getCurrentPlayer());
    }

    /**
     * Stops play: a toast is shown, placing is disabled on the board adapter and on every tray
     * adapter, and the flag read by isGameOver is set. The activity's countdown is cancelled and
     * endGame runs 2 seconds later on the calling thread's looper.
     */
    public void gameOver(){
        Tools.showNonStackableToastBackgroundWhite(blockPuzzleActivity, blockPuzzleActivity.getString(R.string.block_puzzle_game_over));
        blockPuzzleView.getBoardAdapter().setCanPlacePiece(false);
        for (FrameLayout layout : blockPuzzleView.getPlayerBlockList()) {
            GridView gridView = (GridView) layout.getChildAt(0);
            // Frames emptied by removeAllViews or removeView have no grid child and are skipped.
            if (gridView != null) {
                ((GridAdapter) gridView.getAdapter()).setCanPlacePiece(false);
            }
        }
        gameOver = true;
        if(blockPuzzleActivity.countDownTimer !=null) blockPuzzleActivity.countDownTimer.cancel();

        new Handler().postDelayed(blockPuzzleActivity::endGame, 2000); // Delay in milliseconds
    }

    /**
     * Adds points to the current player based on the number of lines "linesNb" cleared.
     * @param linesNb the number of rows and columns cleared (rows + columns)
     */
    public void addPointToCurrentPlayer(int linesNb) {
        // The score grows with the square of the lines cleared: 1 line gives 50, 2 give 200, 3
        // give 450.
        int score = linesNb * 50 * linesNb;
        blockPuzzleGame.addPointToCurrentPlayer(score, linesNb);

        blockPuzzleActivity.setScoreInfo(getScoreInfo());
        blockPuzzleView.animateScoreIncrement(score);

        Log.i(TAG, "isVersusMod:" + !blockPuzzleActivity.isVersusMode());

        //Check Win Condition
        if(getBlockPuzzleGame().getTotalScore() >= getBlockPuzzleActivity().getObjectiveNumber() && blockPuzzleGame.getPlayers().size() > 1 && !blockPuzzleActivity.isVersusMode()) {
            CommonConfetti.rainingConfetti((ViewGroup)  blockPuzzleView.findViewById(R.id.block_puzzle_container), new int[] { Color.parseColor("#E35D42"), Color.parseColor("#DCD121"), Color.parseColor("#82B3FF"), Color.parseColor("#8D5DA9"), Color.parseColor("#81DF87") }).infinite();
            if (getBlockPuzzleGame().getTotalScore() >= getBlockPuzzleActivity().getObjectiveNumber()) {
                new Handler().postDelayed(() -> getBlockPuzzleActivity().endGame(), 4000);
            } //2p

        } if(blockPuzzleGame.getPlayers().size() > 1 && blockPuzzleActivity.isVersusMode()) { //2p
            if(blockPuzzleGame.getPlayerScoreInfo(0).scorePoint >= getBlockPuzzleActivity().getObjectiveNumber() || blockPuzzleGame.getPlayerScoreInfo(1).scorePoint >= getBlockPuzzleActivity().getObjectiveNumber()){
                CommonConfetti.rainingConfetti((ViewGroup)  blockPuzzleView.findViewById(R.id.block_puzzle_container), new int[] { Color.parseColor("#E35D42"), Color.parseColor("#DCD121"), Color.parseColor("#82B3FF"), Color.parseColor("#8D5DA9"), Color.parseColor("#81DF87") }).infinite();
                new Handler().postDelayed(() -> getBlockPuzzleActivity().endGame(), 4000);
            } //2p
        }

        // A single player wins when the total score reaches the objective.
        if(blockPuzzleGame.getPlayers().size() == 1 && blockPuzzleGame.getTotalScore() >= getBlockPuzzleActivity().getObjectiveNumber()){ //1 player
            CommonConfetti.rainingConfetti((ViewGroup)  blockPuzzleView.findViewById(R.id.block_puzzle_container), new int[] { Color.parseColor("#E35D42"), Color.parseColor("#DCD121"), Color.parseColor("#82B3FF"), Color.parseColor("#8D5DA9"), Color.parseColor("#81DF87") }).infinite();
            new Handler().postDelayed(() -> getBlockPuzzleActivity().endGame(), 4000);
        }
    }

    /**
     * Initializes the parameters for the grid view and drop zone.
     */
    void initparams() {
        GridView gridView = blockPuzzleView.getGridView();
        float scaleFactor = blockPuzzleView.getPieceScaleFactor();
        float gridViewWidth = gridView.getWidth();
        float gridViewHeight = gridView.getHeight();
        float pieceViewWidth = currentDraggedView.getWidth();
        float pieceViewHeight = currentDraggedView.getHeight();

        float containerX = ((View) gridView.getParent()).getX();
        float containerY = ((View) gridView.getParent()).getY();

        float gridViewX = containerX + gridView.getX();
        float gridViewY = containerY + gridView.getY();

        float overlap = pieceViewHeight / scaleFactor;
        minY = gridViewY - overlap;
        maxY = gridViewY + gridViewHeight + overlap;

        overlap = pieceViewWidth / scaleFactor;
        minX = gridViewX - overlap;
        maxX = gridViewX + gridViewWidth + overlap;
    }

    /**
     * The tray view the bounds below were computed for; initparams runs again only when a
     * different view is dragged.
     */
    View currentDraggedView;
    /**
     * Expanded board bounds in screen coordinates from initparams; -1 until the first drag.
     */
    private float minY = -1, maxY = -1, minX = -1, maxX = -1;

    /**
     * Handles drag events for a tray piece. The dragged view arrives as local state and its Piece
     * as the view's tag. Move events place the piece on the board on a trial basis at the cell
     * under the adjusted touch point. A drop held longer than SHORT_CLICK_DURATION commits it. If
     * the drag ends without a successful drop, the trial placement is removed. Returning false for
     * a non-owner stops that player's pieces from being placed or dropped.
     */
    public boolean handleDragEvent(DragEvent event) {
        int action = event.getAction();
        View viewtouch = (View) event.getLocalState();
        if (viewtouch == null) {
            return false;
        }
        ViewGroup container = (ViewGroup) viewtouch.getParent();
        Piece piece = (Piece) viewtouch.getTag();

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                dragStartedTime = System.currentTimeMillis();

                // Get the location of the view on the screen
                int[] location = new int[2];
                // Despite the names, viewCenterX and viewCenterY are the view's top-left corner on
                // screen, not its centre.
                viewtouch.getLocationOnScreen(location);
                int viewCenterX = location[0];
                int viewCenterY = location[1];

                // Update the overlay view to replicate the piece
                blockPuzzleView.updateOverlayView(viewCenterX, viewCenterY);

                float posX;
                // For player 1 or a single player, the overlay is moved left by (2w-1)/(2w) of the
                // view width, scaled up, where w is the length of the piece matrix. For example, w
                // = 3 and a 60 px view give 300/6 = 50 by integer division, times 1/0.48, about
                // 104 px. The other player's pieces use the raw X.
                if (getCurrentPlayer().getId() == 1 || blockPuzzleGame.getPlayers().size() == 1) {
                    // Determine the multiplier based on the matrix width
                    int matrixWidth = piece.getMatrix().length;
                    int widthMultiplier = 2 * matrixWidth - 1; // Multiplier: 1 for 1-wide, 3 for 2-wide, 5 for 3-wide, etc.
                    posX = event.getX() - (widthMultiplier * viewtouch.getWidth()) / (matrixWidth * 2) * (1 / blockPuzzleView.getPieceScaleFactor());
                } else {
                    posX = event.getX();
                }

                // The overlay is raised by one scaled view height so the piece shows above the
                // finger instead of under it.
                float posY = event.getY() - (viewtouch.getHeight() * (1 / blockPuzzleView.getPieceScaleFactor()));
                // The overlay grows to board size over 250 ms; DRAG_ENDED resets its scale to 1.
                blockPuzzleView.getOverlayGridView().animate()
                        .scaleX(1 / blockPuzzleView.getPieceScaleFactor())
                        .scaleY(1 / blockPuzzleView.getPieceScaleFactor())
                        .translationX(posX)
                        .translationY(posY)
                        .setDuration(250)
                        .start();

                blockPuzzleView.captureGridViewBitmap(viewtouch);
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // Check if the current player is the owner of the piece
                if (!piece.getOwner().equals(getCurrentPlayer())) {
                    if(lastDropX1Pos != -1 && lastDropY1Pos != -1){
                        blockPuzzleGame.unplacePiece(piece, lastDropX1Pos, lastDropY1Pos);
                        boardChanged();
                    }
                    if(blockPuzzleView.getOverlayGridView().getVisibility() == View.VISIBLE) blockPuzzleView.getOverlayGridView().setVisibility(View.INVISIBLE);
                    return false;
                }

                long dragDuration = System.currentTimeMillis() - dragStartedTime;
                // Move events within the first 150 ms are ignored so that a tap does not move
                // anything.
                if (dragDuration > SHORT_CLICK_DURATION) {
                    if (viewtouch.getVisibility() == View.VISIBLE) viewtouch.setVisibility(View.INVISIBLE);

                    // Calculate the adjusted position for the drag shadow
                    float shadowYOffset;
                    if (getCurrentPlayer().getId() == 1 || blockPuzzleGame.getPlayers().size() == 1) {
                        // Determine the multiplier based on the matrix width
                        int matrixWidth = piece.getMatrix().length;
                        int widthMultiplier = 2 * matrixWidth - 1; // Multiplier: 1 for 1-wide, 3 for 2-wide, 5 for 3-wide, etc.
                        float shadowXOffset = event.getX() - (widthMultiplier * viewtouch.getWidth()) / (matrixWidth * 2) * (1 / blockPuzzleView.getPieceScaleFactor());
                        shadowYOffset = event.getY() - viewtouch.getHeight() * (1 / blockPuzzleView.getPieceScaleFactor());
                        blockPuzzleView.updateOverlayView(shadowXOffset, shadowYOffset);
                    } else {
                        shadowYOffset = event.getY() - (viewtouch.getHeight() * (1 / blockPuzzleView.getPieceScaleFactor()));
                        blockPuzzleView.updateOverlayView(event.getX(), shadowYOffset);
                    }
                    // Calculate the position on the grid based on the drop coordinates
                    int rowPos = Math.round((event.getY() - blockPuzzleView.getGridView().getY() - ((View) blockPuzzleView.getGridView().getParent()).getY() - viewtouch.getHeight() * (1 / blockPuzzleView.getPieceScaleFactor())) / BlockPuzzleView.UI_SQUARE_SIZE);
                    int columnPos = Math.round((event.getX() - blockPuzzleView.getGridView().getX() - ((View) blockPuzzleView.getGridView().getParent()).getX() - viewtouch.getWidth() * (1 / blockPuzzleView.getPieceScaleFactor())) / BlockPuzzleView.UI_SQUARE_SIZE);

                    // Ensure the position is within the bounds of the grid
                    rowPos = Math.max(0, Math.min(blockPuzzleGame.getBoard().getGrid().length, rowPos));
                    columnPos = Math.max(0, Math.min(blockPuzzleGame.getBoard().getGrid()[0].length, columnPos));

                    if (currentDraggedView == null || !currentDraggedView.equals(viewtouch)) {
                        currentDraggedView = viewtouch;
                        initparams();
                    }
                    // True while the touch point lies inside the widened board area from
                    // initparams.
                    boolean overlapGridView = maxY >= event.getY() && maxX >= event.getX() && minY <= event.getY() && minX <= event.getX();
                    // Leaving the board area brings the floating overlay back and removes any
                    // trial placement from the board.
                    if (!overlapGridView && blockPuzzleView.getOverlayGridView().getVisibility() == View.INVISIBLE) {

                        blockPuzzleView.getOverlayGridView().setVisibility(View.VISIBLE);
                        if(piece.isTempPlaced() && lastDropX1Pos != -1 && lastDropY1Pos != -1) {
                            getBlockPuzzleGame().unplacePiece(piece, lastDropX1Pos, lastDropY1Pos);
                            boardChanged();
                        }
                    }

                    Log.i(TAG, "handleDragEvent: aaaaaaaaaaaaa   dropX1:" + rowPos + " dropY1:" + columnPos + " lastAllX1Pos:" + lastAllX1Pos + " lastAllY1Pos:" + lastAllY1Pos);
                    // Placement is redone only when the cell has changed or the piece is not yet
                    // placed, so repeated move events over the same cell do no work. The previous
                    // trial placement is removed first.
                    if ((rowPos != lastAllX1Pos || columnPos != lastAllY1Pos || !piece.isTempPlaced())) {
                        if (lastDropX1Pos != -1 && lastDropY1Pos != -1) {
                            blockPuzzleGame.unplacePiece(piece, lastDropX1Pos, lastDropY1Pos);
                            boardChanged();
                            lastDropX1Pos = -1;
                            lastDropY1Pos = -1;
                        }
                        if (overlapGridView) {
                            if (!piece.isTempPlaced()) {

                                // Fix cases where pieces are not correctly placed
                                boolean isPlacementSuccessful = blockPuzzleGame.placePiece(piece, rowPos, columnPos);
                                if (!isPlacementSuccessful) {
                                    isPlacementSuccessful = blockPuzzleGame.placePiece(piece, rowPos - 1, columnPos);
                                    if (!isPlacementSuccessful) {
                                        isPlacementSuccessful = blockPuzzleGame.placePiece(piece, rowPos, columnPos - 1);
                                        if (!isPlacementSuccessful) {
                                            isPlacementSuccessful = blockPuzzleGame.placePiece(piece, rowPos + 1, columnPos);
                                            if (!isPlacementSuccessful) {
                                                isPlacementSuccessful = blockPuzzleGame.placePiece(piece, rowPos, columnPos + 1);
                                                if (!isPlacementSuccessful) {
                                                    isPlacementSuccessful = blockPuzzleGame.placePiece(piece, rowPos + 1, columnPos + 1);
                                                    rowPos++;
                                                    columnPos++;
                                                } else {
                                                    columnPos++;
                                                }
                                            } else {
                                                rowPos++;
                                            }
                                        } else {
                                            columnPos--;
                                        }
                                    } else {
                                        rowPos--;
                                    }
                                }
                                // On success the overlay is hidden because the piece is now drawn
                                // on the board, and the position is stored for later removal or
                                // commit.
                                if (isPlacementSuccessful) {
                                    blockPuzzleView.getOverlayGridView().setVisibility(View.INVISIBLE);
                                    // Update last drop position
                                    lastDropX1Pos = rowPos;
                                    lastDropY1Pos = columnPos;
                                    boardChanged();
                                } else if (blockPuzzleView.getOverlayGridView().getVisibility() == View.INVISIBLE) {
                                    blockPuzzleView.getOverlayGridView().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Recorded whether or not placement worked, so the same cell is not tried
                        // again on the next move event.
                        lastAllX1Pos = rowPos;
                        lastAllY1Pos = columnPos;

                    }
                }
                return true;

            // Leaving the drop target removes the trial placement and redraws the board.
            case DragEvent.ACTION_DRAG_EXITED:
                if (lastDropX1Pos != -1 && lastDropY1Pos != -1) {
                    blockPuzzleGame.unplacePiece(piece, lastDropX1Pos, lastDropY1Pos);
                    lastDropX1Pos = -1;
                    lastDropY1Pos = -1;
                }
                boardChanged();
                return true;

            case DragEvent.ACTION_DROP:
                // Only the current player can drop their own pieces
                if (!piece.getOwner().equals(getCurrentPlayer())) {
                    return false;
                }
                long dropTime = System.currentTimeMillis() - dragStartedTime;
                // Only a real drag can commit a piece. A drop with a stored position whose piece
                // is not placed counts as a wrong answer; a drop with no stored position counts as
                // nothing.
                if (dropTime > SHORT_CLICK_DURATION) {
                    // Finalize the drop
                    if (container != null) {
                        if (lastDropX1Pos != -1 && lastDropY1Pos != -1 && piece.isTempPlaced()) {
                            // The tray view is removed before placePiece, so its frame has no grid
                            // child and boardChanged skips it.
                            container.removeView(viewtouch);
                            placePiece(piece, false);
                            return true;
                        } else {
                            if (lastDropX1Pos != -1 && lastDropY1Pos != -1 && !piece.isTempPlaced()) {
                                blockPuzzleActivity.addWrongAnswer();
                            }
                        }
                    }
                }
                return true;

            case DragEvent.ACTION_DRAG_ENDED:
                // The tray piece is shown again in every case, since move events hid it.
                long dragEndTime = System.currentTimeMillis() - dragStartedTime;
                viewtouch.setVisibility(View.VISIBLE); // Ensure the piece is visible again after drag ends
                // A release within 150 ms is treated as a click on the piece's container.
                if (dragEndTime < SHORT_CLICK_DURATION) {
                    // Short click: forward it as a click on the container
                    if (container != null) container.performClick();
                } else {
                    // When no drop succeeded, any trial placement left on the board is taken back.
                    // After a successful commit, placePiece has already reset the position to -1.
                    if (!event.getResult()) {
                        if (lastDropX1Pos != -1 && lastDropY1Pos != -1 && piece.isTempPlaced()) {
                            blockPuzzleGame.unplacePiece(piece, lastDropX1Pos, lastDropY1Pos);
                            boardChanged();
                        }
                    }
                }

                // Hide the overlay view
                blockPuzzleView.getOverlayGridView().setVisibility(View.INVISIBLE);
                blockPuzzleView.getOverlayGridView().setScaleX(1f);
                blockPuzzleView.getOverlayGridView().setScaleY(1f);
                return true;

            default:
                break;
        }
        return true;
    }

    /**
     * Redraws the board, then for every player recomputes which tray pieces can still be placed
     * and refreshes each tray grid's adapter so the change shows.
     */
    public void boardChanged() {
        blockPuzzleView.updateBoardView();
        for(BlockPuzzlePlayer p : blockPuzzleGame.getPlayers()){
            blockPuzzleGame.updateCanPlacePieceForEachPieceOfPlayer(p);
            for (FrameLayout layout : blockPuzzleView.getPlayerBlockList(p)) {
                GridView gridView = (GridView) layout.getChildAt(0);
                if (gridView != null) {
                    ((GridAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Replaces the current player's whole tray with newly generated pieces and runs the shuffle
     * animation. The frames are copied before regeneration. The cast limits this method to the
     * single-player view.
     */
    public void generateHintWithAnimation(){
        ConstraintLayout container = blockPuzzleView.findViewById(R.id.pieces_container);
        ArrayList<FrameLayout> frames = new ArrayList<>(blockPuzzleView.getPlayerBlockList());

        // Nettoyage des pieces anciennes grid view
        for(Piece p : getCurrentPlayer().getPiecesToPlace()){
            // Every slot is set to null; for slots that are already null, indexOf finds the first
            // null slot and the set changes nothing.
            blockPuzzleGame.getCurrentPlayer().getPiecesToPlace().set(blockPuzzleGame.getCurrentPlayer().getPiecesToPlace().indexOf(p), null);
        }
        // Génération des nouvelles pieces pour le joueur courant
        blockPuzzleGame.generatePlayerPieces(blockPuzzleGame.getCurrentPlayer());

        ((BlockPuzzleSinglePlayerView)blockPuzzleView).startShuffleAnimation(container, frames);
    }

    /**
     * The history is a bounded queue: newest entries at the tail, the oldest dropped beyond
     * MAX_UNDO_HISTORY_SIZE.
     */
    public void addToUndoList(Piece piece) {
        undoList.addLast(piece);
        if (undoList.size() > MAX_UNDO_HISTORY_SIZE) {
            undoList.removeFirst();
        }
    }

    /**
     * Replaces the newest entry with the given piece; on an empty history it does nothing.
     */
    public void updateUndoList(Piece piece) {
        if (undoList.size() > 0) {
            undoList.removeLast();
            undoList.addLast(piece);
        }
    }

    /**
     * Takes back the newest placement only if that piece is still placed and intact, meaning no
     * line it helped fill was cleared. The piece returns to its tray slot and is removed from the
     * board at its stored X and Y. The result is unplacePiece's outcome; an empty history or a
     * non-undoable piece shows a toast and returns false.
     */
    public boolean undoLastAction() {
        if (undoList.size() > 0) {
            Piece lastPiece = undoList.getLast();
            if (lastPiece.isTempPlaced() && lastPiece.isIntact()) {
                undoList.removeLast();
                lastPiece.setPlaced(false);
                List<Piece> pieces = blockPuzzleGame.getCurrentPlayer().getPiecesToPlace();
                for (int i = 0; i < pieces.size(); i++) {
                    Piece p = pieces.get(i);
                    // The piece is returned to the slot whose frame number matches its own; an
                    // emptied slot is matched by its index.
                    if (p == null ? i == lastPiece.getFrameNumber() : p.getFrameNumber() == lastPiece.getFrameNumber()) {
                        pieces.set(i, lastPiece);
                        break;
                    }
                }
                return blockPuzzleGame.unplacePiece(lastPiece, lastPiece.getX(), lastPiece.getY());
            } else {
                Tools.showNonStackableToastBackgroundWhite(blockPuzzleActivity, blockPuzzleActivity.getString(R.string.block_puzzle_not_undoable));
            }
        } else {
            Tools.showNonStackableToastBackgroundWhite(blockPuzzleActivity, blockPuzzleActivity.getString(R.string.block_puzzle_not_undoable_anymore));
        }
        return false;
    }

    public Deque<Piece> getUndoList() {
        return undoList;
    }

    /**
     * Starts the game timer; when it runs out, the last round begins.
     */
    public void timerEndGame(){
        // The duration for the current level is read from an integer resource array (level 1 at
        // index 0) and used in milliseconds, with a tick every second.
        long millisInFuture = (long) Tools.intResourceArray(blockPuzzleActivity ,R.string.block_puzzle_chrono_time)[Game.currentGame.level-1];
        new CountDownTimerPausable(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // When time runs out, the game does not stop at once; only the last-round flag is
                // set, and initLastRound ends the game after further turns.
                lastRound();
                Tools.showNonStackableToastBackgroundWhite(blockPuzzleActivity, blockPuzzleActivity.getString(R.string.block_puzzle_time_is_out));
            }
        }.start();
    }
    /**
     * Called after each turn change. Once the flag is set, the second turn change ends the game,
     * so with two players both the player on turn and the other player finish one more turn.
     */
    public void initLastRound() {
        if(lastRound){
            endGameCount++;
            if(endGameCount >= 2){
                gameOver();
            }
        }
    }

    /**
     * Only the two-player view provides a toast; single player gets null.
     */
    public Toast getToast() {
        if (blockPuzzleView instanceof BlockPuzzleTwoPlayersView) {
            return ((BlockPuzzleTwoPlayersView) blockPuzzleView).getToast();
        }
        return null;
    }

    private void lastRound(){
        lastRound = true;
    }

    public BlockPuzzleView getBlockPuzzleView() {
        return blockPuzzleView;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public BlockPuzzleActivity getBlockPuzzleActivity() {
        return blockPuzzleActivity;
    }

}
