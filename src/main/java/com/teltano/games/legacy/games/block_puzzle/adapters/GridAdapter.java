/*
 * Adapts a 2D int matrix to a grid view with one cell per item, for the game board or, through the
 * second constructor, for a single piece drawn at a scale. Each cell value picks a color through
 * PiecesManager, and cells in rows or columns marked for deletion blink during the next render
 * pass. The delete-list setters do not notify the view, so they take effect on the next refresh or
 * setCanPlacePiece call.
 */
package com.teltano.games.legacy.games.block_puzzle.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.games.block_puzzle.PiecesManager;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleView;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private final BlockPuzzleActivity blockPuzzleActivity;
    private int[][] board;
    private Piece piece = null;
    private boolean isForPiece = false;
    /**
     * Static, so all adapters share one inflater, which each constructor reassigns.
     */
    private static LayoutInflater inflater = null;
    private List<Integer> rowsToDelete;
    private List<Integer> colsToDelete;
    /**
     * When false, every filled cell is drawn gray, whatever the piece reports.
     */
    private boolean canPlacePiece = true;
    /**
     * Scales the cell size. Board grids keep 1.
     */
    private float scaleFactorForPieces = 1;

    public GridAdapter(Context context, int[][] board) {
        blockPuzzleActivity = (BlockPuzzleActivity) context;
        this.board = board;
        inflater = (LayoutInflater) blockPuzzleActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public GridAdapter(Context context, Piece piece, float scaleFactorForPieces) {
        this.blockPuzzleActivity = (BlockPuzzleActivity) context;
        // The piece's matrix becomes the grid, so piece cells are laid out the same way as board
        // cells.
        this.board = piece.getMatrix();
        this.piece = piece;
        this.scaleFactorForPieces = scaleFactorForPieces;
        isForPiece = true;
        inflater = (LayoutInflater) blockPuzzleActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Rows times columns, where the first row's length serves as the column count for every
        // row.
        return board.length * board[0].length;
    }

    @Override
    public Object getItem(int position) {
        // Row-major mapping: with 8 columns, position 19 is row 2, column 3.
        return board[position / board[0].length][position % board[0].length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int nomSquare = (Integer) getItem(position);
        View vi = convertView;

        // Size is set only when a view is inflated. Recycled views keep the size they were given.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.game_block_puzzle_block_display, null);
            setCustomGridItemParams(vi);
        }

        RelativeLayout image = vi.findViewById(R.id.layout);

        // Empty cells of a piece grid get no background change, while board cells are styled
        // whether empty or filled.
        if (nomSquare > 0 || !isForPiece) {
            // mutate gives this cell its own drawable state, so setting its color leaves other
            // cells that use the same resource unchanged.
            GradientDrawable customBg = (GradientDrawable) ContextCompat.getDrawable(blockPuzzleActivity, R.drawable.rectangle_white_with_border).mutate();
            if (!this.canPlacePiece && nomSquare > 0)
                customBg.setColor(ContextCompat.getColor(blockPuzzleActivity, R.color.colorform_gray));
            else if (nomSquare > 0) {
                // Board grids, which have no piece, use the value's color. A piece grid turns gray
                // when the piece reports it cannot be placed.
                customBg.setColor(piece == null || piece.isPlaceable() ? ContextCompat.getColor(blockPuzzleActivity, PiecesManager.colorFromInt(nomSquare)) : ContextCompat.getColor(blockPuzzleActivity, R.color.colorform_gray));
            }

            // Cells in a row or column being cleared get the blink animation in place of their
            // color.
            if (shouldAnimate(position)) {
                AnimationDrawable anim = (AnimationDrawable) ContextCompat.getDrawable(blockPuzzleActivity, R.drawable.blink_animation);
                anim.setEnterFadeDuration(200);
                anim.setExitFadeDuration(200);
                image.setBackground(anim);
                anim.start();
            } else {
                image.setBackground(customBg);
            }
        }

        // Once the last cell is rendered, the delete lists are cleared, so the blink lasts one
        // pass only.
        if (position == getCount() - 1) {
            rowsToDelete = null;
            colsToDelete = null;
        }

        return vi;
    }

    private boolean shouldAnimate(int position) {
        // The row is the position divided by the column count, and the column is the remainder.
        return (rowsToDelete != null && rowsToDelete.contains(position / board[0].length)) || (colsToDelete != null && colsToDelete.contains(position % board[0].length));
    }

    public void setCustomGridItemParams(View vi) {
        // Grid gap in dp, converted to px
        int gapPx = (int) (0 * blockPuzzleActivity.getResources().getDisplayMetrics().density);

        vi.setLayoutParams(new AbsListView.LayoutParams((int) (BlockPuzzleView.UI_SQUARE_SIZE * scaleFactorForPieces), (int) (BlockPuzzleView.UI_SQUARE_SIZE * scaleFactorForPieces)));
        vi.setTranslationX(gapPx);
        vi.setTranslationY(gapPx);
    }

    public void setCanPlacePiece(boolean canPlacePiece) {
        this.canPlacePiece = canPlacePiece;
        this.notifyDataSetChanged();
    }

    public void refresh(int[][] board) {
        this.board = board;
        notifyDataSetChanged();
    }

    public void setColsToDelete(List<Integer> colsToDelete) {
        this.colsToDelete = colsToDelete;
    }

    public void setRowsToDelete(List<Integer> rowsToDelete) {
        this.rowsToDelete = rowsToDelete;
    }
}
