package com.velnenor.entrance.mainview;

import java.util.ArrayList;

/**
 * Category item layout.
 */
public class CategoryLayout {

    public static final int VARIANT_NONE = 0;

    protected static final int INDEX_COL = 0;
    protected static final int INDEX_ROW = 1;
    protected static final int INDEX_COLSPAN = 2;
    protected static final int INDEX_ROWSPAN = 3;
    protected static final int INDEX_VARIANT = 4;

    protected final int mRepeatedRows;
    protected int mRepeatedIndices;
    protected float mCellMargin;
    protected LayoutCell[] mItems;
    protected int mNbrColumns;
    protected float mCellAspectRatio;

    // Each cell is given as {col, row}, {col, row, variant} or
    // {col, row, colSpan, rowSpan, variant}; spans default to 1, variant to 0.

    /**
     * Cell layout class.
     */
    private static class LayoutCell {
        public final int mCol;
        public final int mRow;
        public final int mColSpan;
        public final int mRowSpan;
        public final int mVariant;

        /**
         * @param col Integer
         * @param row Integer
         * @param colSpan Integer
         * @param rowSpan Integer
         * @param variant Integer
         */
        public LayoutCell(int col, int row, int colSpan, int rowSpan, int variant) {
            mCol = col;
            mRow = row;
            mColSpan = colSpan;
            mRowSpan = rowSpan;
            mVariant = variant;
        }
    }

    /**
     * Constructor.
     * @param layout Integer array
     */
    public CategoryLayout(int[][][] layout) {
        this(layout, 1);
    }

    /**
     * The last rows in the layout array are the ones that are repeated
     * @param layout Integer array
     * @param repeatedRows final Integer
     */
    public CategoryLayout(int[][][] layout, final int repeatedRows) {
        mRepeatedRows = repeatedRows;
        mNbrColumns = 0;
        setCellMarginPercent(0.05f);
        setCellAspectRatio(1f);

        ArrayList<LayoutCell> items = new ArrayList<CategoryLayout.LayoutCell>();
        for (int rowIndex = 0; rowIndex < layout.length; rowIndex++) {
            int[][] rowArray = layout[rowIndex];
            for (int colIndex = 0; colIndex < rowArray.length; colIndex++) {
                int[] cellArray = rowArray[colIndex];
                LayoutCell item;
                switch (cellArray.length) {
                    case 2:
                        item = new LayoutCell(cellArray[INDEX_COL], cellArray[INDEX_ROW], 1, 1, 0);
                        break;
                    case 3:
                        item = new LayoutCell(cellArray[INDEX_COL], cellArray[INDEX_ROW], 1, 1,
                                cellArray[2]);
                        break;
                    case 5:
                        item = new LayoutCell(cellArray[INDEX_COL], cellArray[INDEX_ROW],
                                cellArray[INDEX_COLSPAN],
                                cellArray[INDEX_ROWSPAN], cellArray[INDEX_VARIANT]);
                        break;
                    default:
                        throw new IllegalArgumentException("Item at row: " + rowIndex + " column: "
                                + colIndex + " is invalid.");
                }
                items.add(item);

                // The column count is the largest col + colSpan of any cell.
                final int nbrCols = item.mCol + item.mColSpan;
                if (nbrCols > mNbrColumns) {
                    mNbrColumns = nbrCols;
                }
                // Repeated cells are counted by position in the array, meaning the cells in its
                // last mRepeatedRows entries, not by their row values.
                if (rowIndex >= layout.length - mRepeatedRows) {
                    mRepeatedIndices++;
                }
            }
        }
        mItems = new LayoutCell[items.size()];
        items.toArray(mItems);
    }

    /**
     * Change the relative size of the margins between the cells.
     * @param margin
     */
    public void setCellMarginPercent(float margin) {
        mCellMargin = margin;
    }

    /**
     * Cell height/width.
     * @param aspectRatio
     */
    public void setCellAspectRatio(float aspectRatio) {
        mCellAspectRatio = aspectRatio;
    }

    /**
     * Get tiles X position based on IndexAtColRow
     * @param index
     * @param layoutSize
     * @return X position
     */
    public float getItemX(int index, float layoutSize) {
        int column = getItemColumn(index);
        // X is measured from the centre of the layout. For example, with a width of 300 and 3
        // columns, column 1 gives -150 + 1 * (96.67 + 5) = -51.67.
        return -layoutSize * 0.5f + column * (getCellWidth(layoutSize) + getCellMargin(layoutSize));
    }

    /**
     * Get tiles Y position based on IndexAtColRow
     * @param index
     * @param layoutSize
     * @return y offset position
     */
    public float getItemY(int index, float layoutSize) {
        int row = getItemRow(index);
        return (row * (getCellHeight(layoutSize) + getCellMargin(layoutSize)));
    }

    /**
     * Get Item width
     * @param index
     * @param layoutSize
     * @return Item width
     */
    public float getItemWidth(int index, float layoutSize) {
        return getCellSpanWidth(getItemColSpan(index), layoutSize);
    }

    /**
     * Get Item height
     * @param index
     * @param layoutSize
     * @return Item height
     */
    public float getItemHeight(int index, float layoutSize) {
        return getCellSpanHeight(getItemRowSpan(index), layoutSize);
    }

    public int getItemColumn(int index) {
        return getItem(index).mCol;
    }

    public int getItemRow(int index) {
        final int nbr = mItems.length;
        if (index >= nbr) {
            // Each cycle through the repeated cells shifts them down by mRepeatedRows. For
            // example, with 6 items, 2 repeated and 1 repeated row, index 7 gives (1/2 + 1) * 1 =
            // 1 extra row and index 8 gives 2.
            final int repeatStartOffset = ((index - nbr) / mRepeatedIndices + 1) * mRepeatedRows;
            return getItem(index).mRow + repeatStartOffset;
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

    /**
     * For a last index of 0 or more, the row count is that item's row + 1; a negative index gives
     * 0.
     */
    public int getNbrRows(int lastItemIndex) {
        return lastItemIndex >= 0 ? getItemRow(lastItemIndex) + 1 : 0;
    }

    public float getLayoutHeight(int lastItemIndex, float pixelWidth) {
        if (lastItemIndex < 0) {
            return 0;
        }
        int row = getItemRow(lastItemIndex);
        float maxBottom = getItemY(lastItemIndex, pixelWidth) + getItemHeight(lastItemIndex, pixelWidth);
        // Check backwards (assumes sorted items...) and only until the last row:
        {
            // Only the cells just before the last item that share its row are checked, in case one
            // of them reaches lower. This relies on the items being ordered by row.
            for (int i = lastItemIndex - 1; i >= 0; i--) {
                if (getItemRow(i) == row) {
                    final float bottom = getItemY(i, pixelWidth) + getItemHeight(i, pixelWidth);
                    if (bottom > maxBottom) {
                        maxBottom = bottom;
                    }
                } else {
                    break;
                }
            }
        }
        return maxBottom;
    }

    /**
     * Cell margin based on list width.
     * @param listWidth
     * @return margin size in pixels
     */
    protected float getCellMargin(float listWidth) {
        // The margin is a fraction of one column's share of the width. For example, 0.05 * 300 / 3
        // = 5.
        return mCellMargin * listWidth / mNbrColumns;
    }

    /**
     * Cell width based on list width.
     * @param listWidth
     * @return width in pixels
     */
    protected float getCellWidth(float listWidth) {
        // The cell width is the list width minus the margins between columns, divided by the
        // column count. For example, (300 - 2 * 5) / 3 = 96.67.
        return (listWidth - (mNbrColumns - 1) * (getCellMargin(listWidth))) / mNbrColumns;
    }

    /**
     * Cell height based on list width.
     * @param listWidth
     * @return height in pixels
     */
    protected float getCellHeight(float listWidth) {
        return getCellWidth(listWidth) * mCellAspectRatio;
    }

    /**
     * Column span based on list width.
     * @param colSpan
     * @param listWidth
     * @return span size in pixels
     */
    protected float getCellSpanWidth(int colSpan, float listWidth) {
        // A span includes the margins it covers. For example, 2 columns give 2 * 96.67 + 5 =
        // 198.33.
        return colSpan * getCellWidth(listWidth) + (colSpan - 1) * getCellMargin(listWidth);
    }

    /**
     * Row span based on list width.
     * @param rowSpan Integer
     * @param listWidth Maximum Width
     * @return Span Size in pixels
     */
    protected float getCellSpanHeight(int rowSpan, float listWidth) {
        return rowSpan * getCellHeight(listWidth) + (rowSpan - 1) * getCellMargin(listWidth);
    }

    /**
     * Item based on index.
     * @param index Integer
     * @return LayoutCell
     */
    protected final LayoutCell getItem(int index) {
        final int nbrItems = mItems.length;
        if (index >= nbrItems) {
            // Indices past the array cycle through the trailing repeated cells. For example, with
            // 6 items and 2 repeated cells, index 7 maps to mItems[5]. This needs at least one
            // repeated cell; with none, the integer modulo throws ArithmeticException.
            final int indexInCycle = (index - nbrItems) % mRepeatedIndices;
            return mItems[(nbrItems - mRepeatedIndices) + indexInCycle];
        }
        return mItems[index];
    }
}
