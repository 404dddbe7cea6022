package com.velnenor.entrance.mainview;

/**
 * This class is a container for layouts and layout variants. Layouts define how the cells of
 * the whats new module are arranged. Variants define what behavior and information the cells
 * have.
 *
 * <p>
 * <h2>Layout</h2>
 * A layout is an array of rows, each row being an array of cell definitions. A cell definition
 * holds its column and row, optionally followed by its width and height in cells, and ends with
 * its variant.
 *
 * <p>
 * <h2>Variants</h2>
 * Variants define what to be displayed on the cell. Variants are bit flags that can be combined
 * in one single integer.
 */
public class WhatsNewLayouts {

    /** Item variant defining no variant. */
    public static final int VARIANT_NONE = 0;

    /** Item variant defining bottom information. */
    public static final int VARIANT_BOTTOM_INFO = 1;

    /** Extended bottom information with action button. */
    public static final int VARIANT_EXTENDED_BOTTOM_INFO_WITH_ACTION = 3;

    /** Show play button over full item. */
    public static final int VARIANT_SHOW_PLAY_ACTION = 16;


    // Just an alias to improve readability
    /** None. */
    protected static final int NON = VARIANT_NONE;

    /** Bottom information. */
    protected static final int BOT = VARIANT_BOTTOM_INFO;

    /** Extended bottom information with action. */
    protected static final int BOT_ACT = VARIANT_EXTENDED_BOTTOM_INFO_WITH_ACTION;

    /** Play action. */
    protected static final int PLAY = VARIANT_SHOW_PLAY_ACTION;


    /** Horizontal layout with one element. */
    public static final int[][][] LAYOUT_1_COL = {
            {
                {0, 0, BOT},    // single element
             }
    };

    /** Horizontal layout with two elements. */
    public static final int[][][] LAYOUT_2_COL = {
            {
                    {0, 0, BOT_ACT + PLAY}, {1, 0, BOT_ACT + PLAY}
            },
    };
    /** Horizontal layout with three elements. */
    public static final int[][][] LAYOUT_3_COL = {
            {
                {0, 0, BOT}, {1, 0, BOT}, {2, 0, BOT}
             },
    };

    /** Three column layout with a big element spanning two columns and two rows. */
    public static final int[][][] LAYOUT_3_COL_V2 = {
            {
                    {0, 0, 2, 2, BOT_ACT + PLAY}, {2, 0, BOT}
            },
            {
                    {2, 1, BOT}
            },
            {
                    {0, 2, BOT}, {1, 2, BOT}, {2, 2, BOT}
            },
    };

    /** Horizontal layout for four elements. */
    public static final int[][][] LAYOUT_4_COL = {
            {
                {0, 0, BOT}, {1, 0, BOT}, {2, 0, BOT}, {3, 0, BOT}
             },
    };

    /** Horizontal layout for five elements. */
    public static final int[][][] LAYOUT_5_COL = {
        {
            {0, 0, BOT}, {1, 0, BOT}, {2, 0, BOT}, {3, 0, BOT}, {4, 0, BOT}
        },
    };

}
