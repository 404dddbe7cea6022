package com.velnenor.entrance.landingpage.cards;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that positions other components in a grid.
 *
 */
public class MediaGridLayout extends Component {

    protected float mCellMarginX;
    protected float mCellMarginY;
    protected List<Integer> mRows;

    /**
     * New instance.
     *
     * @param scene The scene.
     */
    public MediaGridLayout(Scene scene) {
        super(scene);
        setPivotPoint(0.5f, 0f);
        mRows = new ArrayList<Integer>();
    }

    /**
     * Set how large the space in between cells should be.
     *
     * @param size The cell margin for both axes.
     */
    public void setCellMargin(float size) {
        setCellMargin(size, size);
    }

    /**
     * Set how large the space in between cells should be.
     *
     * @param x The horizontal cell margin.
     * @param y The vertical cell margin.
     */
    public void setCellMargin(float x, float y) {
        mCellMarginX = x;
        mCellMarginY = y;
    }

    /**
     * Get the horizontal space between cells.
     *
     * @return Horizontal cell margin.
     */
    public float getCellMarginX() {
        return mCellMarginX;
    }

    /**
     * Get the vertical space between cells.
     *
     * @return Vertical cell margin.
     */
    public float getCellMarginY() {
        return mCellMarginY;
    }

    /**
     * Add a row of cells.
     *
     * @param nbrItems nbr of cells in row.
     */
    public void addRow(int nbrItems) {
        mRows.add(nbrItems);
    }

    @Override
    protected void onLayout(float width, float height) {
        int nbrRows = mRows.size();
        setWidth(width);
        float currentY = 0f;
        int index = 0;
        for (int r = 0; r < nbrRows && index < getNbrChildren(); r++) {
            int nbrCols = mRows.get(r);
            float currentX = getPointX(0f);
            float childWidth = (width - mCellMarginX * (nbrCols - 1)) / nbrCols;
            float maxHeight = 0f;
            for (int c = 0; c < nbrCols; c++) {
                Component child = getChild(index);
                float nextX = currentX + childWidth + mCellMarginX;
                currentX = Math.round(currentX);
                child.layout(Math.round(nextX - currentX - mCellMarginX), 0f);
                child.setPosition(currentX, currentY, 0f, 0f);
                currentX = nextX;
                float childHeight = Math.round(child.getHeight());
                if (childHeight > maxHeight) {
                    maxHeight = childHeight;
                }
                index++;
                if (index == getNbrChildren()) {
                    break;
                }
            }
            currentY += mCellMarginY + maxHeight;
        }
        setHeight(currentY - mCellMarginY);
    }

    /**
     * Per-item layout hook; does nothing by default.
     *
     * @param i Index of item to layout.
     */
    public void layoutItem(int i) {
        // Nothing, only here for anyone to override
    }
}
