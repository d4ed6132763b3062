/*
 * Represents a piece as a 2D int matrix whose non-zero entries are filled cells, together with
 * flags and an anchor used by the game. Rotation builds a turned copy in temp and then copies it
 * back into a fresh matrix array. Arrays captured earlier, such as those in generateRotations
 * snapshots or shallow clones, therefore keep their old contents.
 */
package com.teltano.games.legacy.games.block_puzzle.models;

import com.teltano.games.legacy.games.block_puzzle.PiecesManager;

import java.util.ArrayList;
import java.util.List;

public class Piece implements Cloneable {
    private int[][] matrix;
    private int[][] temp;
    private PiecesManager.Shape shape;
    private boolean placed = false;
    private boolean tempPlaced = false;
    private boolean intact = true;
    private boolean isPlaceable = true;
    private int x , y, frameNumber;
    private BlockPuzzlePlayer owner = null;


    public Piece(int[][] iMatrix, PiecesManager.Shape shape) {
        this.matrix = iMatrix;
        // temp starts as the same array as matrix; rotateToRight replaces it before use.
        this.temp = matrix;
        this.shape = shape;
        this.x = 0;
        this.y = 0;
        this.frameNumber = 0;
    }

    /**
     * Each snapshot shares the matrix array current at that moment. rotateToRight assigns a new
     * array instead of editing the old one, so later turns do not alter earlier snapshots. After
     * four quarter turns this piece is back in its first orientation. Snapshots carry no owner,
     * flags or position.
     */
    public List<Piece> generateRotations() {
        List<Piece> rotations = new ArrayList<>();
        for (int i = 0; i < 4; i++) { // Generate 4 rotations (0, 90, 180, 270 degrees)
            rotations.add(new Piece(this.matrix, this.shape)); // Use "this" to get the current piece as a reference
            this.rotateToRight(); // Rotate the current piece by 90 degrees
        }
        return rotations;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Piece:\n");

        int[][] shape = this.getMatrix();
        for (int i = 0; i < shape.length; i++) {
            for (int j = 0; j < shape[i].length; j++) {
                sb.append(shape[i][j]);
                sb.append(" ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Rotates clockwise: cell (i, j) moves to (j, rows-1-i). The 1x3 row [a b c] becomes a 3x1
     * column reading a, b, c from top to bottom, and a 2x3 matrix becomes 3x2.
     */
    public void rotateToRight() {
        temp = new int[matrix[0].length][matrix.length];

        // Logique de rotation
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[0].length; j++) {
                temp[j][matrix.length-1-i] = matrix[i][j];
            }
        }
        copyTempToMatrix();
    }

    public void copyTempToMatrix(){
        matrix = new int[temp.length][temp[0].length];

        for(int i = 0; i < matrix.length; i++){
            System.arraycopy(temp[i], 0, matrix[i], 0, matrix[0].length);
        }
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares matrix, temp and owner with this
     * piece.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }


    /* Getters */
    public int getFrameNumber() {
        return frameNumber;
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public BlockPuzzlePlayer getOwner() {
        return this.owner;
    }

    public PiecesManager.Shape getShape() {
        return shape;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isIntact() {
        return intact;
    }

    public boolean isPlaceable() {
        return isPlaceable;
    }

    public boolean isPlaced() {
        return placed;
    }

    public boolean isTempPlaced() {
        return tempPlaced;
    }

    /* Setters */
    public void setFrameNumber(int frameNumber) {
        this.frameNumber = frameNumber;
    }

    public void setIntact(boolean intact) {
        this.intact = intact;
    }

    public void setOwner(BlockPuzzlePlayer owner) {this.owner = owner;}

    public void setPlaceable(boolean placeable) {
        isPlaceable = placeable;
    }

    public void setPlaced(boolean placed) {
        this.placed = placed;
    }

    public void setTempPlaced(boolean tempPlaced) {
        this.tempPlaced = tempPlaced;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
