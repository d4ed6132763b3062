/*
 * Builds a shared static pool of random block-puzzle pieces and hands pieces out at random. Each
 * piece starts as a random 0/1 grid that is trimmed to its bounding box, checked against a set of
 * shape tests, and rejected if an identical piece is already in the pool. Each accepted grid is
 * classified into a Shape, and its cells are multiplied by that shape's value, so every non-zero
 * cell carries the value that colorFromInt turns into a colour resource. Constructing the manager
 * fills the pool; the selection methods then read that pool, optionally leaving out given shapes
 * and limiting repeats of recent shapes.
 */
package com.teltano.games.legacy.games.block_puzzle;

import static com.teltano.games.legacy.games.block_puzzle.PiecesManager.Shape.*;

import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PiecesManager {

    private final static String TAG = "PiecesManager";

    /**
     * One list shared by every instance: createPieces appends to it, generateRandomMatrixWithDepth
     * reads it to reject duplicates, and the selection methods draw from it.
     */
    private final static List<Piece> pieces = new ArrayList<Piece>();
    private final static Random random = new Random();
    /**
     * Set by the constructor. getInstance only returns it after some constructor has run.
     */
    static PiecesManager piecesManager;

    /**
     * When no instance exists yet, this builds a new one, whose constructor stores itself here.
     * Each construction runs createPieces again and appends to the same static list.
     */
    public static PiecesManager getInstance() {
        if(piecesManager==null)return new PiecesManager();
        return piecesManager;
    }

    public PiecesManager() {
        // Makes 50 attempts on a 4x4 grid. Failed attempts are skipped, so the pool may end up
        // with fewer than 50 pieces.
        createPieces(50, 4, 4);

        piecesManager = this;
    }

    public Piece getRandomPiece() {
        // Math.random() lies in [0,1), so the index stays within 0..size-1. For example, 0.99 with
        // 50 pieces gives index 49. An empty pool makes get(0) throw.
        double val = Math.random();
        return pieces.get((int) (val * pieces.size()));
    }

    public Piece getRandomPieceWithShapeExclusion(List<Shape> shapesToExclude, List<Piece> orderedListOfPiecesToAvoid, int maxNumberOfPiecesWithSameShape){

        // Copies the pool so that removing excluded shapes leaves the shared list untouched.
        List<Piece> allExcludingBlacklistedShapes = new ArrayList<>(pieces);
        for (Iterator<Piece> i = allExcludingBlacklistedShapes.iterator(); i.hasNext();) {
            Piece currentPiece = i.next();
            if(shapesToExclude.contains(currentPiece.getShape()))
                i.remove();
        }
        return getRandomPieceWithMaxOfTheSameShape(allExcludingBlacklistedShapes, orderedListOfPiecesToAvoid, maxNumberOfPiecesWithSameShape);
    }

    /**
     * First counts the shapes in orderedListOfPieces. It then scans a shuffled copy of inputList
     * and returns the first piece whose shape has been seen fewer than
     * maxNumberOfPiecesWithSameShape times.
     */
    public Piece getRandomPieceWithMaxOfTheSameShape(List<Piece> inputList, List<Piece> orderedListOfPieces, int maxNumberOfPiecesWithSameShape){
        List<Piece> shuffledPieceList = new ArrayList<>(inputList);
        Collections.shuffle(shuffledPieceList);
        Map<Shape, Integer> countsPerShape = new HashMap<>();

        // Iterate through the pieces and count how many we have per shape.
        for (Piece p: orderedListOfPieces){
            if(p == null) continue;
            // Builds a tally per shape. For example, [L, L, T] gives L=2 and T=1.
            int numberOfPiecesSoFar = countsPerShape.containsKey(p.getShape()) ? countsPerShape.get(p.getShape()) +1 :1;
            countsPerShape.put(p.getShape(), numberOfPiecesSoFar);
        }

        // Now take a random piece from the list, but
        // control that the number of previous pieces of the same shape
        // remains below maxNumberOfPiecesWithSameShape
        for (Piece suffledRandomPiece : shuffledPieceList) {
            int currentCount = countsPerShape.containsKey(suffledRandomPiece.getShape()) ? countsPerShape.get(suffledRandomPiece.getShape()) : 0;
            // With the tally L=2, T=1 and a maximum of 2, any L piece is skipped and the first T
            // or other-shaped piece in shuffled order is returned. A maximum of 0 or less rejects
            // every piece.
            if (currentCount < maxNumberOfPiecesWithSameShape) {
                countsPerShape.put(suffledRandomPiece.getShape(), currentCount + 1);
                return suffledRandomPiece;
            }
        }
        // if maxNumberOfPiecesWithSameShape is too low, simple get a random piece again
        return getRandomPiece();
    }

    /**
     * Static, so every call adds to the shared pool whether or not an instance exists.
     */
    public static void createPieces(int nbPieces, int matrixWidth, int matrixHeight) {
        for (int i = 0; i < nbPieces; i++) {
            int[][] matrixPiece = generateRandomMatrix(matrixWidth, matrixHeight);
            // A 0x0 matrix means the generator ran out of retries. It has to be skipped here
            // because the classifying and scaling code below reads row 0.
            if (matrixPiece.length == 0) {
                Log.e(TAG, "Piece matrix is empty");
                continue;
                // TODO: handle this case
            }
            Shape shapeForPiece = associateShapeToPiece(matrixPiece);
            Piece piece = new Piece(
                    multiplyMatrixByScalar(matrixPiece, shapeForPiece.getValue()), //ASSIGN VALUE TO NON ZERO ON ARRAY
                    shapeForPiece);
            pieces.add(piece);
        }
    }

    /**
     * Runs every test first and then picks by fixed priority, so a grid that passes several tests
     * gets the earliest match. A 1x1 grid is always classified as a line.
     */
    private static Shape associateShapeToPiece(int[][] matrix) {
        int n = matrix.length;
        int m = matrix[0].length;
        boolean isLine = checkLine(matrix, n, m);
        boolean isSquare = checkSquare(matrix, n, m);
        boolean isRectangle = checkRectangle(matrix, n, m);
        boolean isTShape = checkTShape(matrix, n, m);
        boolean isLShape = checkLShape(matrix, n, m);
        boolean isPlusShape = checkPlusShape(matrix, n, m);
        boolean isZShape = checkZShape(matrix, n, m);

        if (isLine) return LINE_SHAPE;
        else if (isSquare) return SQUARE_SHAPE;
        else if (isRectangle) return RECTANGLE_SHAPE;
        else if (isTShape) return T_SHAPE;
        else if (isLShape && matrix.length == matrix[0].length) return LITTLE_L_SHAPE;
        else if (isLShape) return L_SHAPE;
        else if (isPlusShape) return PLUS_SHAPE;
        else if (isZShape) return Z_SHAPE;
        else return LINE_SHAPE; // fallback shape;
    }

    public static int[][] generateRandomMatrix(int n, int m) {
        return generateRandomMatrixWithDepth(n,m,100);
    }

    /**
     * Cells become 1 with probability 1/3. Cells with no orthogonal neighbour are cleared. The
     * grid is then trimmed and must pass isValidShape and not duplicate a pooled piece. Each
     * failure recurses with one less unit of depth, and at depth 0 an empty 0x0 matrix is
     * returned.
     */
    private static int[][] generateRandomMatrixWithDepth(int n, int m, int remainingDepth) {
        if (remainingDepth <= 0) return new int[0][0];
        int[][] matrix = new int[n][m];
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                matrix[i][j] = (random.nextInt(3) == 1) ? 1 : 0;
            }
        }
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                // Clearing a lone 1 cannot change any other cell's result, since that cell had no
                // neighbouring 1s, so one in-place pass is enough.
                if (matrix[i][j] == 1 && !hasNeighboringOnes(matrix, i, j)) {
                    matrix[i][j] = 0;
                }
            }
        }

        boolean hasOne = false;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                if (matrix[i][j] == 1) {
                    hasOne = true;
                    break;
                }
            }
        }
        // Guarantees at least one cell, so an unlucky draw yields a single-cell piece, which
        // checkLine accepts, rather than an empty grid.
        if (!hasOne) {
            int randomRow = random.nextInt(n);
            int randomCol = random.nextInt(m);
            matrix[randomRow][randomCol] = 1;
        }


        int[][] validMatrix = removeEmptyRowsAndColumns(matrix);
        if (validMatrix.length == 0) {
            return generateRandomMatrixWithDepth(n, m, remainingDepth - 1);
        }



        // Check if the matrix has a valid shape
        if (!isValidShape(validMatrix)) {
            return generateRandomMatrixWithDepth(n, m, remainingDepth - 1);
        }

        for (Piece piece : pieces) {
            int[][] pieceMatrix = piece.getMatrix();
            // The candidate is scaled by each pooled piece's shape value before comparing, because
            // pooled matrices store shape values rather than 1s. Only an identical grid in the
            // same orientation counts as a duplicate.
            if (Arrays.deepEquals(pieceMatrix, multiplyMatrixByScalar(validMatrix, piece.getShape().value))) {
                return generateRandomMatrixWithDepth(n, m, remainingDepth - 1);
            }
        }

        return validMatrix;
    }

    /**
     * Expects a trimmed, non-empty matrix, because it reads row 0. A grid passes when any one of
     * these six tests accepts it.
     */
    private static boolean isValidShape(int[][] matrix) {
        int n = matrix.length;
        int m = matrix[0].length;

        // Check isLine
        boolean isLine = checkLine(matrix, n, m);

        // Check isSquare
        boolean isSquare = checkSquare(matrix, n, m);

        // Check isTShape
        boolean isTShape = checkTShape(matrix, n, m);

        // Check isLShape
        boolean isLShape = checkLShape(matrix, n, m);

        // Check isPlusShape
        boolean isPlusShape = checkPlusShape(matrix, n, m);

        // Check isZShape
        boolean isZShape = checkZShape(matrix, n, m);

        return isLine || isSquare || isTShape || isLShape || isPlusShape || isZShape;
    }

    public static int[][] multiplyMatrixByScalar(int[][] matrix, int scalar) {
        int n = matrix.length;
        // Reads row 0, so an empty matrix throws here.
        int m = matrix[0].length;
        int[][] result = new int[n][m];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                result[i][j] = matrix[i][j] * scalar;
            }
        }
        return result;
    }

    /**
     * Reverses the scaling done in createPieces by mapping a cell value to a colour resource id.
     * Any value that matches no shape, such as 0 for an empty cell, returns 0.
     */
    public static int colorFromInt(int shapeValue){
        int colorID = 0;
        if(shapeValue == LINE_SHAPE.getValue()) colorID = R.color.colorform_blue;
        else if(shapeValue== SQUARE_SHAPE.getValue()) colorID = R.color.colorform_yellow;
        else if(shapeValue== RECTANGLE_SHAPE.getValue()) colorID = R.color.colorform_brown;
        else if(shapeValue== T_SHAPE.getValue()) colorID = R.color.colorform_purple;
        else if(shapeValue== LITTLE_L_SHAPE.getValue()) colorID = R.color.colorform_green;
        else if(shapeValue==  L_SHAPE.getValue()) colorID = R.color.colorform_orange;
        else if(shapeValue== PLUS_SHAPE.getValue()) colorID = R.color.colorform_pink;
        else if(shapeValue==  Z_SHAPE.getValue()) colorID = R.color.colorform_red;
        return colorID;
    }

    private static boolean checkLine(int[][] matrix, int n, int m) {
        // A single row or single column of any length, including 1x1. Trimming guarantees that
        // every cell in it is filled.
        return n <= 1 || m <= 1;
    }

    private static boolean checkSquare(int[][] matrix, int numRows, int numCols) {
        // Check if the matrix is square
        if (numRows < 2 || numCols < 2 || numRows != numCols) {
            return false;
        }
        // Check if the matrix has only a 2x2 square
        if (numRows <= 2) {
            // With the size already fixed at 2x2, this loop runs once and requires all four cells
            // to be 1.
            for (int i = 0; i < numRows - 1; i++) {
                for (int j = 0; j < numCols - 1; j++) {
                    if (matrix[i][j] != 1 || matrix[i][j + 1] != 1
                            || matrix[i + 1][j] != 1 || matrix[i + 1][j + 1] != 1) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts only 2x3 or 3x2 boxes. A trimmed grid has no empty row or column, so "every row
     * uniform" or "every column uniform" amounts to a completely filled block.
     */
    private static boolean checkRectangle(int[][] matrix, int numRows, int numCols) {
        // Check if the matrix represents a rectangle
        if (numRows < 2 || numCols < 2 || numRows == numCols) {
            return false;
        }
        // Check if the matrix has only a rectange
        if (numRows > 3 || numCols > 3) {
            return false;
        }

        boolean horizontal = true;
        for (int i = 0; i < numRows; i++) {
            for (int j = 1; j < numCols; j++) {
                if (matrix[i][j] != matrix[i][j - 1]) {
                    // The break leaves only the inner loop, but the flag stays false, so the
                    // result is still correct.
                    horizontal = false;
                    break;
                }
            }
        }

        boolean vertical = true;
        for (int j = 0; j < numCols; j++) {
            for (int i = 1; i < numRows; i++) {
                if (matrix[i][j] != matrix[i - 1][j]) {
                    vertical = false;
                    break;
                }
            }
        }

        return horizontal || vertical;
    }

    /**
     * Accepts a 2x3 or 3x2 box when some quarter turn has 1s in column 1 and in row 1 and zeros
     * everywhere outside them. For example, [[1,1,1],[0,1,0]] fails as given and after one turn,
     * but after two turns it becomes [[0,1,0],[1,1,1]] and passes.
     */
    private static boolean checkTShape(int[][] matrix, int n, int m) {
        if ((n == 2 && m == 3) || (n == 3 && m == 2)) {
            // The clone is only read and then replaced by new arrays, so the caller's rows are
            // never changed.
            int[][] rotatedMatrix = matrix.clone();
            for (int i = 0; i < 4; i++) {
                int rows = rotatedMatrix.length;
                int cols = rotatedMatrix[0].length;

                boolean verticalFound = false;
                for (int row = 0; row < rotatedMatrix.length; row++) {
                    if (rotatedMatrix[row][1] == 1) {
                        verticalFound = true;
                        break;
                    }
                }

                boolean horizontalFound = false;
                for (int col = 0; col < rotatedMatrix[0].length; col++) {
                    if (rotatedMatrix[1][col] == 1) {
                        horizontalFound = true;
                        break;
                    }
                }

                boolean onlyOneElement = true;
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        if (row == 1 || col == 1) {
                            continue;
                        }
                        if (rotatedMatrix[row][col] == 1) {
                            onlyOneElement = false;
                            break;
                        }
                    }
                }

                if (verticalFound && horizontalFound && onlyOneElement) {
                    return true;
                }

                rotatedMatrix = rotateMatrix45Deg(rotatedMatrix, rows, cols);
            }
        }
        return false;
    }

    /**
     * Limited to boxes of 2 to 3 cells on each side. It tries four quarter turns, then mirrors and
     * tries four more, eight orientations in all. For example, [[1,1],[1,0],[1,0]] passes on the
     * first try.
     */
    private static boolean checkLShape(int[][] matrix, int n, int m) {
        if (n < 2 || m < 2 || n > 3 || m > 3){
            return false;
        }

        int[][] rotatedMatrix = matrix.clone();
        for (int j = 0; j < 2; j++){
            for (int i = 0; i < 4; i++) {
                int rows = rotatedMatrix.length;
                int cols = rotatedMatrix[0].length;

                boolean verticalFound = true;
                for (int row = 1; row < rows; row++) {
                    if (rotatedMatrix[row][0] == 0) {
                        verticalFound = false;
                        break;
                    }
                }

                boolean horizontalFound = true;
                for (int col = 1; col < cols - 1; col++) {
                    if (rotatedMatrix[rows - 1][col] == 0) {
                        horizontalFound = false;
                        break;
                    }
                }

                boolean onlyOneElement = true;
                for (int row = 1; row < rows; row++) {
                    for (int col = 1; col < cols; col++) {
                        if (rotatedMatrix[row][col] == 1) {
                            onlyOneElement = false;
                            break;
                        }
                    }
                }

                if (verticalFound && horizontalFound && onlyOneElement) {
                    return true;
                }

                rotatedMatrix = rotateMatrix45Deg(rotatedMatrix, rows, cols);
            }

            // After four quarter turns the grid is back to n by m, so the original dimensions fit
            // the mirror call.
            rotatedMatrix = mirrorMatrix(rotatedMatrix, n, m);

        }
        return false;
    }

    private static boolean checkPlusShape(int[][] matrix, int n, int m) {
        if (n == 3 && m == 3) {
            // Only the exact 3x3 cross pattern passes.
            if (matrix[0][0] == 0 && matrix[0][1] == 1 && matrix[0][2] == 0
                    && matrix[1][0] == 1 && matrix[1][1] == 1 && matrix[1][2] == 1
                    && matrix[2][0] == 0 && matrix[2][1] == 1 && matrix[2][2] == 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkZShape(int[][] matrix, int n, int m) {
        // Needs a full middle column, different end cells within each row, and different end cells
        // across the two rows. For example, [[1,1,0],[0,1,1]] passes.
        if (n == 2 && m == 3) {
            for (int i = 0; i < n; i++) {
                if (matrix[i][1] != 1) {
                    return false;
                }
                if (matrix[i][0] == matrix[i][2]) {
                    return false;
                }
            }
            if (matrix[0][0] != matrix[1][0] && matrix[0][2] != matrix[1][2]) {
                return true;
            }
        } else if (n == 3 && m == 2) {
            for (int j = 0; j < m; j++) {
                if (matrix[1][j] != 1) {
                    return false;
                }
                if (matrix[0][j] == matrix[2][j]) {
                    return false;
                }
            }
            if (matrix[0][0] != matrix[0][1] && matrix[2][0] != matrix[2][1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Produces an m by n matrix with rotated[i][j] = matrix[j][m-1-i], which is a quarter turn
     * counterclockwise. For example, [[a,b,c],[d,e,f]] becomes [[c,f],[b,e],[a,d]].
     */
    private static int[][] rotateMatrix45Deg(int[][] matrix, int n, int m) {
        int[][] rotatedMatrix = new int[m][n];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                rotatedMatrix[i][j] = matrix[j][m - i - 1];
            }
        }
        return rotatedMatrix;
    }

    /**
     * Reverses each row, so column j becomes column m-1-j.
     */
    private static int[][] mirrorMatrix(int[][] matrix, int n, int m) {
        int[][] mirroredMatrix = new int[n][m];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                mirroredMatrix[i][j] = matrix[i][m - j - 1];
            }
        }

        return mirroredMatrix;
    }

    private static boolean hasNeighboringOnes(int[][] matrix, int row, int col) {
        int n = matrix.length;
        int m = matrix[0].length;

        // Checks only the four orthogonal neighbours, and each one is bounds-checked so that edge
        // cells are safe.
        return (row > 0 && matrix[row - 1][col] == 1)
                || (row < n - 1 && matrix[row + 1][col] == 1)
                || (col > 0 && matrix[row][col - 1] == 1)
                || (col < m - 1 && matrix[row][col + 1] == 1);
    }

    /**
     * Keeps only the rows and columns that contain a non-zero cell, in their original order. For
     * example, a 4x4 grid with 1s at (1,1) and (1,2) becomes [[1,1]]. An all-zero grid yields a
     * 0x0 matrix.
     */
    private static int[][] removeEmptyRowsAndColumns(int[][] matrix) {
        int n = matrix.length;
        int m = matrix[0].length;
        boolean[] nonEmptyRows = new boolean[n];
        boolean[] nonEmptyCols = new boolean[m];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                if (matrix[i][j] != 0) {
                    nonEmptyRows[i] = true;
                    nonEmptyCols[j] = true;
                }
            }
        }

        int newRows = 0;
        for (int i = 0; i < n; i++) {
            if (nonEmptyRows[i]) {
                newRows++;
            }
        }
        int newCols = 0;
        for (int j = 0; j < m; j++) {
            if (nonEmptyCols[j]) {
                newCols++;
            }
        }

        int[][] newMatrix = new int[newRows][newCols];
        int newRow = 0;
        for (int i = 0; i < n; i++) {
            if (nonEmptyRows[i]) {
                int newCol = 0;
                for (int j = 0; j < m; j++) {
                    if (nonEmptyCols[j]) {
                        newMatrix[newRow][newCol] = matrix[i][j];
                        newCol++;
                    }
                }
                newRow++;
            }
        }

        return newMatrix;
    }

    public static List<Piece> getPieces() {
        // Returns the shared list itself, so any change a caller makes alters the pool for
        // everyone.
        return pieces;
    }



    /**
     * Each value is written into a piece's non-zero cells and later read back by colorFromInt, so
     * the values have to stay distinct and non-zero.
     */
    public enum Shape {
        LINE_SHAPE(1),
        SQUARE_SHAPE(2),
        RECTANGLE_SHAPE(3),
        T_SHAPE(4),
        L_SHAPE(5),
        LITTLE_L_SHAPE(6),
        PLUS_SHAPE(7),
        Z_SHAPE(8);

        private final int value;

        Shape(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
