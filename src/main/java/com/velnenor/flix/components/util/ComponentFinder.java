package com.velnenor.flix.components.util;

import com.velnenor.flix.components.Component;

/**
 * The ComponentFinder is used when sub components on a given surface (defined by a Component
 * that has children) need to be found.
 */
public class ComponentFinder {

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    private ComponentFinder() {
    }

    /**
     * Finds any child whose drawn top (or left) lies between the given limits in the "parent"
     * {@link Component}, using a jump search over the children, which are assumed to be sorted
     * by position. The jump size doubles while moving in one direction and halves once the
     * window has been passed.
     *
     * @param parent The parent {@link Component} which children to search.
     * @param top The lower limit of the window.
     * @param bottom The upper limit of the window.
     * @param sort {@link #VERTICAL} compares the drawn top of the children; any other value
     *      compares the drawn left.
     * @param initialStartGuess The index of the child to start at. If lower than 0, the first
     *      child is used; if higher than the last index, the last child is used.
     * @return A child in the window, or null if none was found. If the parent has at most one
     *      child, its first child is returned without checking.
     */
    public static Component findAnyInWindow(Component parent, float top, float bottom, int sort,
            int initialStartGuess) {

        // Direction of the last move: POSITIVE toward higher indices, NEGATIVE toward lower, NONE
        // before the first move.
        final int NONE = 0;
        final int NEGATIVE = -1;
        final int POSITIVE = 1;

        Component found = null;
        int foundMovingOp = NONE;
        boolean performedJump = false;

        int minResultIndex = 0;
        int maxResultIndex = parent.getNbrChildren() - 1;

        // With at most one child the search is skipped.
        if (maxResultIndex > 0) {

            int currentIndex = 0;
            // The jump doubles before the first move, so the first step is 8. Moving forward from
            // index 0 it visits 8, 24, 56 and so on until it passes the window.
            final int minJumpSize = 4;
            int jumpSize = minJumpSize;
            if (initialStartGuess >= 0) {
                if (initialStartGuess > maxResultIndex) {
                    currentIndex = maxResultIndex;
                } else {
                    currentIndex = initialStartGuess;
                }
            }

            while (true) {

                float currentChildPosition;

                if (sort == VERTICAL) {
                    currentChildPosition = parent.getChild(currentIndex).getDrawnTop();
                } else {
                    currentChildPosition = parent.getChild(currentIndex).getDrawnLeft();
                }

                if (currentChildPosition < top) {
                    // if we were moving backwards and are now before the window, we have
                    // jumped past it
                    if (foundMovingOp == NEGATIVE) {
                        // Once the window has been passed, jumps only shrink for the rest of the
                        // search.
                        performedJump = true;
                        // the jump cannot be narrowed any further, nothing is in the window
                        if (jumpSize == 1) {
                            break;
                        }
                    }
                    // we have reached a boundary edge without finding anything
                    if (currentIndex >= maxResultIndex) {
                        break;
                    }
                    foundMovingOp = POSITIVE;
                } else if (currentChildPosition > bottom) {
                    // if we were moving forwards and are now after the window, we have
                    // jumped past it
                    if (foundMovingOp == POSITIVE) {
                        performedJump = true;
                        // the jump cannot be narrowed any further, nothing is in the window
                        if (jumpSize == 1) {
                            break;
                        }
                    }
                    // we have reached a boundary edge without finding anything
                    if (currentIndex <= minResultIndex) {
                        break;
                    }
                    foundMovingOp = NEGATIVE;
                } else {
                    // we have found an element inside the window
                    found = parent.getChild(currentIndex);
                    break;
                }
                // Halving stops at 1, and a further crossing at size 1 ends the loop, which bounds
                // the search.
                if (performedJump) {
                    if (jumpSize > 1) {
                        // try a smaller jump in between
                        jumpSize /= 2;
                    }
                } else {
                    // keep increasing the jump until we pass the window
                    // or hit some edge
                    jumpSize *= 2;
                }

                // Clamping keeps the index within the children.
                currentIndex += jumpSize * foundMovingOp;
                if (currentIndex < minResultIndex) {
                    currentIndex = minResultIndex;
                } else if (currentIndex > maxResultIndex) {
                    currentIndex = maxResultIndex;
                }
            }
        } else {
            found = parent.getChild(minResultIndex);
        }
        return found;
    }
}
