package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.velnenor.flix.debug.Logx;

import java.util.HashSet;

/**
 * Holds per-component debug flags, plus static helpers that count or log component trees and
 * bitmap memory through Logx.
 */
public class ComponentDebug {

    private static final Paint sPaint = new Paint();

    private static final int THIN_STROKE_WIDTH = 4;
    private static final int THICK_STROKE_WIDTH = 16;
    /**
     * The alpha byte is zero, but the value is nonzero, so it still turns borders on in
     * setRenderBorders(int).
     */
    private static final int DEFAULT_COLOR_BORDERS = 0x00ffff00;

    /**
     * A single static save count is shared, so beginNoTransform/endNoTransform pairs must not
     * nest. A nested begin overwrites the count the outer end needs.
     */
    private static int mNoTransformRestore;

    static boolean sDebugRenderAllBorders;
    private static boolean sRenderName;
    private static boolean sRenderPivotPoint;

    protected final Component mComponent;

    /** See {@link #setRenderBorders(int)}. */
    protected boolean mRenderBorders;
    protected int mBorderColor;

    /** See {@link #setRenderCullingArea(boolean)}. */
    protected boolean mRenderCullingArea;

    static {
        sPaint.setTextSize(26);
        sPaint.setAntiAlias(true);
        // Pivot points are rendered by default
        sRenderPivotPoint = true;
    }

    public ComponentDebug(Component component) {
        mComponent = component;
    }

    /** Sets whether or not to render pivot points of all components. */
    public static void setRenderPivotPoint(boolean render) {
        sRenderPivotPoint = render;
    }

    /** Sets whether or not to render a component's name. */
    public static void setRenderName(boolean render) {
        sRenderName = render;
    }

    /** Sets whether or not to render borders of all components. */
    public static void setRenderAllBorders(boolean render) {
        sDebugRenderAllBorders = render;
    }

    /**
     * Shows component borders in the default border color (yellow).
     */
    public void setRenderBorders() {
        setRenderBorders(DEFAULT_COLOR_BORDERS);
    }

    /**
     * Sets the color for component borders and whether to show them.
     *
     * @param argb the ARGB color to draw, or <code>0</code> to hide component borders
     */
    public void setRenderBorders(int argb) {
        mBorderColor = argb;
        // Zero means off, so a fully transparent black border colour cannot be chosen.
        mRenderBorders = argb != 0;
    }

    /** Returns the color when rendering component borders. */
    public int getBorderColor() {
        return mBorderColor;
    }

    /** Returns whether or not the component's borders are enabled for debug rendering. */
    public boolean isRenderingBorders() {
        return mRenderBorders;
    }

    /** Shows borders for all descendants in this component's tree. */
    public void setRenderBordersOnDescendants() {
        setRenderBordersOnDescendants(true);
    }

    /** Sets whether or not to show borders for all descendants in this component's tree. */
    public void setRenderBordersOnDescendants(boolean render) {
        Component component = mComponent;
        // A component without a child list counts as having no children.
        int nbrChildren = component.mChildren != null ? component.mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            Component child = component.mChildren.get(i);
            // Passing false sets colour 0, which turns borders off. The component itself is left
            // unchanged; only its descendants at every level are set.
            child.getDebug().setRenderBorders(render ? DEFAULT_COLOR_BORDERS : 0);
            child.getDebug().setRenderBordersOnDescendants(render);
        }
    }

    /** Sets whether or not the component's culling area should be shown. */
    public void setRenderCullingArea(boolean render) {
        mRenderCullingArea = render;
    }

    /**
     * Returns whether or not the culling area of the component is being rendered for debugging
     * purposes.
     */
    public boolean isRenderingCullingArea() {
        return mRenderCullingArea;
    }

    protected static void renderDebug(Component component, Canvas canvas) {
    }

    protected static void renderBorders(Component component, Canvas canvas) {
    }

    protected static void renderPivotPoint(Component component, Canvas canvas) {
    }

    protected static void renderName(Component component, Canvas canvas) {
    }

    protected static void renderRect(Canvas canvas, float x1, float y1, float x2, float y2,
            int thickness, int opaqueArgb) {
    }

    protected static void renderFilledRect(Canvas canvas, float x1, float y1, float x2, float y2,
            int opaqueArgb) {
    }

    protected static void renderFilledBorder(Canvas canvas, float x1in, float y1in, float x2in,
            float y2in, float x1out, float y1out, float x2out, float y2out, int opaqueArgb) {
    }

    protected static void renderCullingArea(Component component, Canvas canvas) {
    }

    /** Saves the canvas state and sets the scene's root matrix on the canvas. */
    public static void beginNoTransform(Canvas canvas, Scene scene) {
        // The save count is kept so endNoTransform restores exactly to this point, discarding any
        // saves made in between.
        mNoTransformRestore = canvas.save();
        canvas.setMatrix(scene.getRootMatrix());
    }

    /** Restores the canvas state saved by {@link #beginNoTransform}. */
    public static void endNoTransform(Canvas canvas) {
        canvas.restoreToCount(mNoTransformRestore);
    }

    /**
     * Returns the memory usage of the bitmaps underneath under the component (not only
     * children). this method does not print the memory usage of each bitmap component to the log.
     */
    public static int getBitmapMemoryUsage(Component root) {
        return getBitmapMemoryUsage(root, false, new HashSet<Bitmap>());
    }

    /**
     * Returns the memory usage of the bitmaps underneath under the component (not only children).
     * Set printBitmapUsers to true to print the memory usage of each bitmap component to the log.
     */
    public static int getBitmapMemoryUsage(Component root, boolean printBitmapUsers) {
        return getBitmapMemoryUsage(root, printBitmapUsers, new HashSet<Bitmap>());
    }

    /** Internal method for memory usage calculation. */
    protected static int getBitmapMemoryUsage(Component component, boolean printBitmapUsers,
            HashSet<Bitmap> measured) {
        // A null component adds nothing to the total.
        if (component == null) {
            return 0;
        }

        int memoryUsage = 0;

        // Each bitmap is only counted once
        if (component instanceof Component.BitmapComponent) {
            Bitmap bitmap = ((Component.BitmapComponent) component).getBitmap();
            // HashSet.add returns false for a bitmap already seen, so a bitmap shared by several
            // components is counted once across the whole walk.
            if (bitmap != null && measured.add(bitmap)) {
                // Uses row bytes times height. For example, 50 rows of 400 bytes each give 20000
                // bytes.
                memoryUsage += bitmap.getHeight() * bitmap.getRowBytes();
                if (printBitmapUsers) {
                    // memoryUsage still holds only this bitmap's size here, because children are
                    // added after.
                    Logx.Short.i("Bitmap memory usage: " + memoryUsage + " bytes, used by "
                            + component);
                }
            }
        }

        // Visit all descendants
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            memoryUsage += getBitmapMemoryUsage(component.getChild(i), printBitmapUsers, measured);
        }

        return memoryUsage;
    }

    public static void printTree(Component root, boolean longFormat) {
        printTree(root, false, false, longFormat, Integer.MAX_VALUE);
    }

    public static void printTree(Component root, boolean includeInvisible, boolean includeCulled,
            boolean longFormat) {
        printTree(root, includeInvisible, includeCulled, longFormat, Integer.MAX_VALUE);
    }

    public static void printTree(Component root, boolean longFormat, int maxDepth) {
        printTree(root, false, false, longFormat, maxDepth);
    }

    public static void printTree(Component root, boolean includeInvisible, boolean includeCulled,
            boolean longFormat, int maxDepth) {
        printTree(root, includeInvisible, includeCulled, longFormat, maxDepth, null);
    }

    public static void printTree(Component root, boolean includeInvisible, boolean includeCulled,
            boolean longFormat, int maxDepth, DebugCondition condition) {
        StringBuilder buf = new StringBuilder();
        Logx.Short.i("Printing scene tree:");
        // Counting starts at depth 0 with a running count of 0.
        int count = ComponentDebug.countTree(root, includeInvisible, includeCulled, longFormat,
                maxDepth, 0, condition, 0, buf);
        Logx.Short.i("");
        Logx.Short.i("Component count: " + count);
    }

    /**
     * Counts the number of components in the given component's tree (not counting invisible
     * components or culled components).
     */
    public static int countComponents(Component root) {
        return countComponentCount(root, false, false, Integer.MAX_VALUE);
    }

    /**
     * Counts the number of components in the given component's tree (optionally counting invisible
     * components or culled components).
     */
    public static int countComponents(Component root, boolean includeInvisible,
            boolean includeCulled) {
        return countComponentCount(root, includeInvisible, includeCulled, Integer.MAX_VALUE);
    }

    /**
     * Counts the number of components in the given component's tree (not counting invisible
     * components or culled components).
     */
    public static int countComponents(Component root, int maxDepth) {
        return countComponentCount(root, false, false, maxDepth);
    }

    /**
     * Counts the number of components in the given component's tree (optionally counting invisible
     * components or culled components).
     */
    public static int countComponentCount(Component root, boolean includeInvisible,
            boolean includeCulled, int maxDepth) {
        return countTree(root, includeInvisible, includeCulled, false, maxDepth, 0, null, 0, null);
    }

    /**
     * Counts and optionally prints out the components in the given branch of the tree
     * (optionally counting invisible and culled components).
     *
     * @param buf if <code>null</code>, elements are not printed to the log
     */
    private static int countTree(Component root, boolean includeInvisible, boolean includeCulled,
            boolean longFormat, int maxDepth, int depth, DebugCondition condition, int count,
            StringBuilder buf) {
        // The condition only filters what is printed. Every visited component is still counted.
        // The root is always visited, whatever its visibility or culling.
        if (buf != null && (condition == null || condition.evaluate(root))) {
            // One builder is reused, so it is cleared before each line.
            buf.setLength(0);
            for (int i = 0; i < depth; ++i) {
                buf.append("  ");
            }
            buf.append(longFormat ? root.toLongString() : root);
            Logx.Short.i(buf.toString());
        }
        // A maxDepth of 0 counts only the root. A maxDepth of 1 adds the direct children.
        if (depth < maxDepth) {
            int nbrChildren = root.getNbrChildren();
            for (int i = 0; i < nbrChildren; ++i) {
                Component child = root.getChild(i);
                // A skipped invisible or culled child takes its whole subtree with it.
                if ((includeInvisible || child.isVisible()) && (includeCulled || !child.isCulled())) {
                    count = countTree(child, includeInvisible, includeCulled, longFormat,
                            maxDepth, depth + 1, condition, count, buf);
                }
            }
        }
        // The running count is threaded through the calls and this node adds one. For a root with
        // two leaf children, the first child returns 1, the second returns 2, and the root returns
        // 3.
        return count + 1;
    }

    /**
     * Prints the ancestor tree towards a component, using short or long strings describing the
     * components.
     */
    public static void printTreeAncestors(Component component, boolean longFormat) {
        printTreeAncestors(component, longFormat, Integer.MAX_VALUE);
    }

    /**
     * Prints the ancestor tree towards a component, using short or long strings describing the
     * components.
     */
    public static void printTreeAncestors(Component component, boolean longFormat, int maxDepth) {
        Logx.Short.i(getTreeAncestorsString(component, longFormat, maxDepth));
    }

    /**
     * Returns the ancestor tree (towards root) of the given component, using short or long strings
     * describing each component and its component hierarchy.
     */
    public static String getTreeAncestorsString(Component component, boolean longFormat) {
        return getTreeAncestorsString(component, longFormat, Integer.MAX_VALUE);
    }

    /**
     * Returns the ancestor tree (towards root) of the given component, using short or long strings
     * describing each component and its component hierarchy.
     */
    public static String getTreeAncestorsString(Component component, boolean longFormat,
            int maxDepth) {
        // Count the ancestors, at most maxDepth of them
        Component cur = component.getParent();
        // At most maxDepth ancestors are counted, so the root may be left out.
        int nbrAncestors = 0;
        while (cur != null && nbrAncestors < maxDepth) {
            nbrAncestors++;
            cur = cur.getParent();
        }

        // Lists the component first and then its ancestors, each one indented less than the
        // previous
        StringBuilder buf = new StringBuilder();
        cur = component;
        // The component gets the deepest indent and each ancestor one step less. With two
        // ancestors, the component is indented by four spaces, its parent by two and the
        // grandparent by none. Every line ends with a newline.
        for (int level = nbrAncestors; level >= 0; level--) {
            for (int i = 0; i < level; i++) {
                buf.append("  ");
            }
            if (longFormat) {
                buf.append(cur.toLongString());
            } else {
                buf.append(cur);
            }
            buf.append('\n');
            // cur may become null after the last level, but it is not read again.
            cur = cur.getParent();
        }
        return buf.toString();
    }

    /** Used by {@link ComponentDebug#printTree}. */
    public interface DebugCondition {
        boolean evaluate(Component component);
    }
}
