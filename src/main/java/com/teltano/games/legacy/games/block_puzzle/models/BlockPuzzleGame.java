/*
 * Runs a turn-based block-placement game on one shared 9x9 board. It deals each player a hand of
 * cloned random pieces, writes pieces into the board grid and removes them, and decides whether
 * any piece still fits. Placement works on a copy of the grid and commits only when every filled
 * cell lands on an empty in-bounds cell, so a failed move leaves the board untouched. After the
 * board changes, placeability flags are refreshed through canPlacePiece, and both isGameOver and
 * hand dealing rely on those flags. Scores add up in each player's score info, turns rotate
 * through the player list, and the winners are every player tied for the highest score.
 */
package com.teltano.games.legacy.games.block_puzzle.models;

import android.util.Log;

import com.teltano.games.legacy.games.block_puzzle.PiecesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlockPuzzleGame {
    //Constants
    private final static String TAG = "BlockPuzzleGame";
    public static final int PLAYER_TURN_MAX_DURATION = 30000;

    //Properties
    private final PiecesManager piecesManager;
    /**
     * Hand size: generatePlayerPieces fills each player's piece list up to this many slots.
     */
    private final int nbPlayerPieces;
    private final List<PiecesManager.Shape> shapesToExclude;
    private final Board board;

    //Players
    private final List<BlockPuzzlePlayer> players = new ArrayList<>();
    private BlockPuzzlePlayer currentPlayer;


    //Limited-use Power-ups
    private int hints = 3;
    private int undo = 3;


    /**
     * Builds the board and players 0 to nbPlayers-1, dealing each player a full hand as it is
     * created. An nbPlayers of zero throws at players.get(0) because there is no first player.
     * Hands are dealt against the still-empty board, so a dealt piece starts placeable unless it
     * is larger than the grid.
     */
    public BlockPuzzleGame(int nbPlayerPieces, List<PiecesManager.Shape> shapesToExclude, int nbPlayers) {
        this.nbPlayerPieces = nbPlayerPieces;
        this.shapesToExclude = shapesToExclude;
        this.piecesManager = PiecesManager.getInstance();
        this.board = new Board();

        // Initialize players
        for (int i = 0; i < nbPlayers; i++) {
            BlockPuzzlePlayer player = new BlockPuzzlePlayer(i);
            this.players.add(player);
            generatePlayerPieces(player);
        }

        // Set the first player as the current player
        this.currentPlayer = players.get(0);
    }

    public BlockPuzzleScoreInfo getPlayerScoreInfo() {
        return getCurrentPlayer().getScoreInfo();
    }

    public BlockPuzzleScoreInfo getPlayerScoreInfo(int playerNumber) {
        return players.get(playerNumber).getScoreInfo();
    }

    /**
     * Sums each player's points by using the id as a list index, which holds because the
     * constructor gives player i the id i.
     */
    public int getTotalScore() {
        int score = 0;
        for(BlockPuzzlePlayer player : players) {
            score += getPlayerScoreInfo(player.getId()).scorePoint;
        }
        return score;
    }

    /**
     * Fills empty or null slots of the player's hand with clones, so pieces from the shared
     * manager are not handed out directly. The clone is shallow, so it shares its matrix array
     * until it is rotated. Starting from an empty hand with nbPlayerPieces 3, slots 0, 1 and 2 are
     * appended in turn. In a full hand, only slots set to null are replaced and the other pieces
     * are kept.
     */
    public void generatePlayerPieces(BlockPuzzlePlayer player) {
        for (int i = 0; i < nbPlayerPieces; i++) {
            if (player.getPiecesToPlace().size() < nbPlayerPieces) {
                Piece randomPiece = piecesManager.getRandomPieceWithShapeExclusion(shapesToExclude, player.getPiecesToPlace(), 3);
                try {
                    Piece pieceToAdd = (Piece) randomPiece.clone();
                    pieceToAdd.setPlaceable(canPlacePiece(pieceToAdd));
                    pieceToAdd.setOwner(player);
                    player.getPiecesToPlace().add(i,pieceToAdd);
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            } else if (player.getPiecesToPlace().get(i) == null) {
                Piece randomPiece = piecesManager.getRandomPieceWithShapeExclusion(shapesToExclude, player.getPiecesToPlace(), 4);
                try {
                    Piece pieceToAdd = (Piece) randomPiece.clone();
                    pieceToAdd.setOwner(player);
                    player.getPiecesToPlace().set(i,pieceToAdd);
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Refreshes every slot's flag against the current board, including kept pieces and the
        // null-slot replacements, which the loop above does not check.
        updateCanPlacePieceForEachPieceOfPlayer(player);
    }


    /* Place the piece at (x, y) if all its non-zero cells fit on the board without overlapping occupied cells */
    public boolean placePiece(Piece piece, int x, int y) {
        // Only the anchor is range-checked here; cells reaching past an edge are caught one by one
        // below. The grid is square, so its length bounds both x and y.
        Log.i(TAG, "placePiece: ");
        boolean pieceAdded = false;
        if (x < 0 || y < 0 || x >= board.getGrid().length || y >= board.getGrid().length) {
            return false; // Invalid input
        }

        // Try to add the piece to a copy of the board
        int[][] pieceMatrix = piece.getMatrix();
        // Staging on a row-by-row copy means a conflict found midway returns false with the real
        // grid unchanged.
        int[][] tempBoard = new int[this.getBoard().getGrid().length][this.getBoard().getGrid().length];
        for (int i = 0; i < this.getBoard().getGrid().length; i++) {
            tempBoard[i] = Arrays.copyOf(this.getBoard().getGrid()[i], this.getBoard().getGrid().length);
        }

        for (int i = 0; i < pieceMatrix.length; i++) {
            for (int j = 0; j < pieceMatrix[i].length; j++) {
                if (pieceMatrix[i][j] != 0) {
                    // x indexes rows and y indexes columns. A 2x2 piece at (8, 8) fails because
                    // its second row would be row 9, which is off the 9-row grid.
                    if (x + i >= tempBoard.length || y + j >= tempBoard[0].length || tempBoard[x + i][y + j] != 0) {
                        return false; // Overlapping or piece goes off the board
                    }
                    tempBoard[x + i][y + j] += pieceMatrix[i][j];
                }
            }
        }

        // If the piece can be placed without overlapping, update the board
        for (int i = 0; i < this.getBoard().getGrid().length; i++) {
            // Commits by replacing each grid row with a copy of the staged row, so row arrays
            // fetched earlier through getGrid keep the old contents.
            this.getBoard().getGrid()[i] = Arrays.copyOf(tempBoard[i], this.getBoard().getGrid().length);
        }
        pieceAdded = true;
        // Stores the anchor on the piece and marks it tempPlaced; the placed flag is left
        // unchanged.
        piece.setTempPlaced(true);
        piece.setX(x);
        piece.setY(y);
        return pieceAdded;
    }

    /**
     * Reverses placePiece by subtracting the piece matrix from a staged copy at (x, y) and commits
     * only if no cell would go negative. Unlike placePiece, it range-checks every matrix cell,
     * zero ones included, so the whole bounding box must lie on the board.
     */
    public boolean unplacePiece(Piece piece, int x, int y) {
        Log.i(TAG, "unplacePiece: ");
        int[][] pieceMatrix = piece.getMatrix();
        int[][] tempBoard = new int[this.getBoard().getGrid().length][this.getBoard().getGrid().length];
        for (int i = 0; i < this.getBoard().getGrid().length; i++) {
            tempBoard[i] = Arrays.copyOf(this.getBoard().getGrid()[i], this.getBoard().getGrid().length);
        }

        for (int i = 0; i < pieceMatrix.length; i++) {
            for (int j = 0; j < pieceMatrix[i].length; j++) {
                if (i + x >= tempBoard.length || j + y >= tempBoard[0].length || tempBoard[x + i][y + j] - pieceMatrix[i][j] < 0) {
                    return false; // Piece goes off the board or is not on the board at this position
                }
                tempBoard[x + i][y + j] -= pieceMatrix[i][j];
            }
        }

        // If the piece can be removed, update the board
        for (int i = 0; i < this.getBoard().getGrid().length; i++) {
            this.getBoard().getGrid()[i] = Arrays.copyOf(tempBoard[i], this.getBoard().getGrid().length);
        }
        piece.setTempPlaced(false);
        return true;
    }

    /**
     * Check if the piece can be placed on the board in any position, including all rotations.
     *
     * @param piece The Piece to check for possible placement.
     * @return true if the Piece can be placed, false otherwise.
     */
    public boolean canPlacePiece(Piece piece) {
        // Tries every rotation at every anchor where its bounding box fits. On the 9x9 board a 1x3
        // piece is tried at rows 0-8 and columns 0-6, and its 3x1 rotation at rows 0-6 and columns
        // 0-8.
        int[][] board = this.board.getGrid();
        // generateRotations turns this piece four times as a side effect, leaving it in its
        // starting orientation with a new matrix array.
        List<Piece> rotations = piece.generateRotations();

        for (Piece rotation : rotations) {
            int[][] matrix = rotation.getMatrix();

            for (int x = 0; x <= board.length - matrix.length; x++) {
                for (int y = 0; y <= board[0].length - matrix[0].length; y++) {
                    boolean canPlace = true;
                    for (int i = 0; i < matrix.length; i++) {
                        for (int j = 0; j < matrix[0].length; j++) {
                            if (matrix[i][j] != 0 && board[x + i][y + j] > 0) {
                                canPlace = false;
                                break;
                            }
                        }
                        if (!canPlace) {
                            break;
                        }
                    }
                    if (canPlace) {
                        // Stops at the first fit and records the result on the piece as well as
                        // returning it.
                        piece.setPlaceable(true);
                        return true; //If the piece can be placed in at least one rotation, return true
                    }
                }
            }
        }

        piece.setPlaceable(false);
        return false; //If the piece cannot be placed in any rotation, return false
    }

    public boolean isGameOver() {
        // With hints left, a solo game is never over, even when no piece fits.
        if(this.hints > 0 && this.players.size() == 1) {
            return false;
        }

        // Only the current player's hand decides the result. Null slots are skipped, and any
        // placeable piece keeps the game going.
        updateCanPlacePieceForEachPieceOfPlayer(currentPlayer);
        List<Piece> pieces = currentPlayer.getPiecesToPlace();
        for (Piece piece : pieces) {
            if(piece != null && piece.isPlaceable()) {
                return false;
            }
        }

        return true;
    }

    /**
     * setScorePoint adds to the running score instead of replacing it. A move clearing two or more
     * lines counts as a combo, and the stored maximum is the points of the best such move:
     * clearing 2 lines for 40 points after a best of 30 raises it to 40.
     */
    public void addPointToCurrentPlayer(int pointToAdd, int lineOrColumnCompletedTotal) {
        this.currentPlayer.setScorePoint(pointToAdd);
        this.currentPlayer.setTotalLineAndColumnCount(this.currentPlayer.getTotalLineAndColumnCount() + lineOrColumnCompletedTotal);

        // Calcul du combo si nécessaire
        if (lineOrColumnCompletedTotal > 1) {
            if (this.currentPlayer.getMaximumCombo() < pointToAdd) {
                this.currentPlayer.setMaximumCombo(pointToAdd);
            }
            this.currentPlayer.increaseTotalComboCount();
        }
    }

    /**
     * Recomputes placeability for each non-null piece in the hand. canPlacePiece already stores
     * the flag, so the comparison here only re-applies the same value.
     */
    public void updateCanPlacePieceForEachPieceOfPlayer(BlockPuzzlePlayer player) {
        for (Piece piece : player.getPiecesToPlace()) {
            if(piece != null) {
                boolean canPlace = canPlacePiece(piece);
                if(canPlace != piece.isPlaceable()) {
                    piece.setPlaceable(canPlace);
                }
            }
        }
    }

    /**
     * Advances in list order and wraps from the last player to the first. indexOf compares by
     * identity because the player class defines no equals.
     */
    public BlockPuzzlePlayer nextPlayer() {
        int index = players.indexOf(currentPlayer);
        if (index == players.size() - 1) {
            currentPlayer = players.get(0);
        } else {
            currentPlayer = players.get(index + 1);
        }

        return currentPlayer;
    }

    /**
     * Keeps every player who shares the top score, in list order: scores 5, 8, 8 give players 1
     * and 2, while 8, 5 gives only player 0.
     */
    public List<BlockPuzzlePlayer> getWinnerPlayers() {
        List<BlockPuzzlePlayer> winners = new ArrayList<>();
        winners.add(players.get(0));

        for (int i = 1; i < players.size(); i++) {
            BlockPuzzlePlayer player = players.get(i);
            BlockPuzzlePlayer winner = winners.get(0);

            if (player.getScorePoint() > winner.getScorePoint()) {
                winners.clear();
                winners.add(player);
            } else if (player.getScorePoint() == winner.getScorePoint()) {
                winners.add(player);
            }
        }
        return winners;
    }

    /* Getters */
    public Board getBoard() {
        return board;
    }

    public BlockPuzzlePlayer getCurrentPlayer() {
        return currentPlayer;
    }

    public int getHints() {
        return hints;
    }

    /**
     * Returns the live list, so changes made by callers affect turn order, scoring and winners.
     */
    public List<BlockPuzzlePlayer> getPlayers() {
        return players;
    }

    public int getUndo() {
        return undo;
    }

    /* setters */
    public void setHints(int hint) {this.hints = hint;}

    public void setUndo(int undo) {this.undo = undo;}
}
