/*
 * Converts a table of grid cells into pixel sizes and positions for a card of a given width. The
 * constructor parses each row of int arrays into LayoutCell entries and records the column count
 * and the number of cells in the trailing repeated rows. Item indices past the parsed cells wrap
 * around over those repeated cells, and their rows are shifted down one block of repeated rows per
 * lap. Each size and position is derived from the layout width alone: margins are fractions of the
 * width, and cell height is cell width times the aspect ratio.
 */
package com.velnenor.entrance.landingpage.cards;

import com.velnenor.flix.util.Utils;

import java.util.ArrayList;

public class MediaGridCardLayout {

    protected static final int INDEX_COL = 0;
    protected static final int INDEX_ROW = 1;
    protected static final int INDEX_COLSPAN = 2;
    protected static final int INDEX_ROWSPAN = 3;
    protected static final int INDEX_VARIANT = 4;

    protected LayoutCell[] mItems;
    /**
     * Margins are fractions of the layout width, on both axes, so vertical spacing also scales
     * with width.
     */
    protected float mCellMarginX;
    protected float mCellMarginY;
    protected float mCellAspectRatio;
    protected int mNbrColumns;
    protected final int mRepeatedRows;
    /**
     * Number of cells in the last mRepeatedRows rows of the input; getItem and getItemRow cycle
     * over these.
     */
    protected int mRepeatedIndices;

    public MediaGridCardLayout(int[][][] layout) {
        this(layout, 1);
    }

    public MediaGridCardLayout(int[][][] layout, int repeatedRows) {
        mRepeatedRows = repeatedRows;
        mNbrColumns = 0;
        setCellMarginPercent(0.05f, 0.05f);
        setCellAspectRatio(1.0f);

        // Parse the layout
        ArrayList<LayoutCell> cells = new ArrayList<LayoutCell>();
        for (int rowIdx=0; rowIdx<layout.length; rowIdx++) {
            int[][] items = layout[rowIdx];
            for (int colIdx=0; colIdx<items.length; colIdx++) {
                int[] item = items[colIdx];
                LayoutCell cell;
                // The length of each int array selects the format: 2 gives col and row, 3 adds a
                // variant, 5 adds both spans and a variant. Spans default to 1 and the variant to
                // 0.
                switch (item.length) {
                    case 2:
                        // Col/Row
                        cell = new LayoutCell(item[INDEX_COL], item[INDEX_ROW], 1, 1, 0);
                        break;
                    case 3:
                        // Col/Row/Variant
                        cell = new LayoutCell(item[INDEX_COL], item[INDEX_ROW], 1, 1, item[2]);
                        break;
                    case 5:
                        // Col/Row/ColSpan/RowSpan/Variant
                        cell = new LayoutCell(item[INDEX_COL], item[INDEX_ROW], item[INDEX_COLSPAN],
                                item[INDEX_ROWSPAN], item[INDEX_VARIANT]);
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Item at row: " + rowIdx + " column: " + colIdx + " is invalid.");
                }
                cells.add(cell);
                // The column count is the largest col + colSpan, so a cell at column 2 spanning 2
                // gives 4 columns.
                int right = cell.mCol + cell.mColSpan;
                if (right > mNbrColumns) {
                    mNbrColumns = right;
                }
                // Counting uses the outer row index, not the cell's row value, to decide which
                // cells belong to the repeated block.
                if (rowIdx >= layout.length-mRepeatedRows) {
                    mRepeatedIndices++;
                }
            }
        }

        mItems = new LayoutCell[cells.size()];
        cells.toArray(mItems);
    }

    public void setCellMarginPercent(float x, float y) {
        mCellMarginX = x;
        mCellMarginY = y;
    }

    public void setCellAspectRatio(float ratio) {
        mCellAspectRatio = ratio;
    }

    public int getItemX(int index, float layoutWidth) {
        int column = getItemColumn(index);
        // Starts at minus half the width so the grid is centred on x = 0. With a width of 1000,
        // two columns and a 0.05 margin, the cell width is 475 and the margin is 50, so column 1
        // starts at -500 + 525 = 25.
        return Utils.round(-layoutWidth * 0.5f + column *
                (getCellWidth(layoutWidth) + getCellMarginX(layoutWidth)));
    }

    public int getItemY(int index, float layoutWidth) {
        int row = getItemRow(index);
        // With the same numbers and an aspect ratio of 1, row 1 starts at 1 * (475 + 50) = 525.
        return Utils.round(row *
                (getCellHeight(layoutWidth) + getCellMarginY(layoutWidth)));
    }

    public int getItemWidth(int index, float layoutWidth) {
        return Utils.roundToNearest(
                getCellSpanWidth(getItemColSpan(index), layoutWidth), 2);
    }

    public int getItemHeight(int itemIndex, float layoutWidth) {
        return Utils.roundToNearest(
                getCellSpanHeight(getItemRowSpan(itemIndex), layoutWidth), 2);
    }

    public int getLayoutHeight(int lastItemIndex, float layoutWidth) {
        if (lastItemIndex < 0) {
            return 0;
        }
        int row = getItemRow(lastItemIndex);
        float max = getItemY(lastItemIndex, layoutWidth) +
                getItemHeight(lastItemIndex, layoutWidth);
        // Only cells that share the last item's row are scanned back, and the tallest bottom edge
        // among them gives the height.
        for (int i=lastItemIndex-1; i>=0 && getItemRow(i)==row; i--) {
            float bottom = getItemY(i, layoutWidth) + getItemHeight(i, layoutWidth);
            if (bottom > max) {
                max = bottom;
            }
        }
        return Utils.roundToNearest(max, 2);
    }

    public int getItemColumn(int index) {
        return getItem(index).mCol;
    }

    public int getItemRow(int index) {
        int numItems = mItems.length;
        if (index >= numItems) {
            // Example with 4 cells and a last repeated row of 2 cells: index 5 is lap 1, so row 1
            // + 1 = 2, and index 6 is lap 2, so row 3.
            int lapsAgo = ((index - numItems) / mRepeatedIndices) + 1;
            int laps = mRepeatedRows * lapsAgo;
            return getItem(index).mRow + laps;
        } else {
            return getItem(index).mRow;
        }
    }

    public int getItemColSpan(int index) {
        return getItem(index).mColSpan;
    }

    public int getItemRowSpan(int index) {
        return getItem(index).mRowSpan;
    }

    public int getItemVariant(int index) {
        return getItem(index).mVariant;
    }

    public int getNbrColumns() {
        return mNbrColumns;
    }

    public int getNbrRows(int lastItemIndex) {
        return lastItemIndex>=0 ? getItemRow(lastItemIndex)+1 : 0;
    }

    protected float getCellMarginX(float layoutWidth) {
        return mCellMarginX*layoutWidth;
    }

    protected float getCellMarginY(float layoutWidth) {
        return mCellMarginY*layoutWidth;
    }

    protected float getCellWidth(float layoutWidth) {
        // The width minus the gaps between columns, split evenly: (1000 - 1 * 50) / 2 = 475.
        return (layoutWidth - (mNbrColumns-1)*getCellMarginX(layoutWidth))/mNbrColumns;
    }

    protected float getCellHeight(float layoutWidth) {
        return getCellWidth(layoutWidth)*mCellAspectRatio;
    }

    protected float getCellSpanWidth(int colSpan, float layoutWidth) {
        // A span covers its cells plus the gaps between them, so 2 columns give 2 * 475 + 50 =
        // 1000.
        return colSpan*getCellWidth(layoutWidth) + (colSpan-1)*getCellMarginX(layoutWidth);
    }

    protected float getCellSpanHeight(int rowSpan, float layoutWidth) {
        return rowSpan*getCellHeight(layoutWidth) + (rowSpan-1)*getCellMarginY(layoutWidth);
    }

    protected final LayoutCell getItem(int index) {
        int numItems = mItems.length;
        if (index >= numItems) {
            // Indices past the end wrap around over the repeated items
            int i = index-numItems;
            // For 4 cells and 2 repeated ones, index 5 maps to 4 - 2 + (1 % 2) = 3 and index 6
            // maps to 2.
            int laps = i % mRepeatedIndices;
            i = numItems - mRepeatedIndices + laps;
            return mItems[i];
        } else {
            return mItems[index];
        }
    }

    private static class LayoutCell {
        public final int mCol;
        public final int mRow;
        public final int mColSpan;
        public final int mRowSpan;
        public final int mVariant;

        public LayoutCell(int column, int row, int colSpan, int rowSpan, int variant) {
            mCol = column;
            mRow = row;
            mColSpan = colSpan;
            mRowSpan = rowSpan;
            mVariant = variant;
        }
    }
}
