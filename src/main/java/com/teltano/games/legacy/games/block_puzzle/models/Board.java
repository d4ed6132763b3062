/*
 * Keeps a 9x9 grid of ints, where 0 means empty and any other value means filled, and clears
 * complete rows and columns. BlockPuzzleGame writes pieces into this grid through getGrid, which
 * returns the live array.
 */
package com.teltano.games.legacy.games.block_puzzle.models;

import java.util.ArrayList;
import java.util.List;

public class Board  {
    private int[][] grid;
    private final int GRID_SIZE = 9;

    public Board() {
        grid = new int[GRID_SIZE][GRID_SIZE];
        for(int i = 0; i < GRID_SIZE; i++){
            for(int j = 0; j < GRID_SIZE; j++){
                grid[i][j] = 0;
            }
        }
    }

    /**
     * Every full row and column is found before any are cleared, so a cell where a full row
     * crosses a full column counts for both. Clearing the rows first would empty that column's
     * cell and hide the full column. Returns the row indices first and then the column indices,
     * each list empty when nothing was cleared.
     */
    public List<List<Integer>> deleteFilledRowsAndColumns() {
        List<Integer> rowsToDelete = new ArrayList<>();
        List<Integer> columnsToDelete = new ArrayList<>();

        for (int i = 0; i < GRID_SIZE; i++) {
            if (isFilledRow(i)) {
                rowsToDelete.add(i);
            }
            if (isFilledColumn(i)) {
                columnsToDelete.add(i);
            }
        }

        for (int i = 0; i < rowsToDelete.size(); i++) {
            deleteRow(rowsToDelete.get(i));
        }

        for (int i = 0; i < columnsToDelete.size(); i++) {
            deleteColumn(columnsToDelete.get(i));
        }
        List<List<Integer>> res = new ArrayList<>();
        res.add(rowsToDelete);
        res.add(columnsToDelete);
        return res;
    }

    public boolean isFilledRow(int row) {
        for (int j = 0; j < GRID_SIZE; j++) {
            if (grid[row][j] == 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isFilledColumn(int column) {
        for (int i = 0; i < GRID_SIZE; i++) {
            if (grid[i][column] == 0) {
                return false;
            }
        }
        return true;
    }

    public void deleteRow(int row) {
        for (int j = 0; j < GRID_SIZE; j++) {
            grid[row][j] = 0;
        }
    }

    public void deleteColumn(int column) {
        for (int i = 0; i < GRID_SIZE; i++) {
            grid[i][column] = 0;
        }
    }

    public int[][] getGrid() {
        return grid;
    }

    public void setGrid(int[][] grid) {
        this.grid = grid;
    }

}
