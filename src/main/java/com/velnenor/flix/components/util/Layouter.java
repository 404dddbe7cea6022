package com.velnenor.flix.components.util;

import android.graphics.RectF;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * The {@code Layouter} makes it easy to compose {@link Component} layouts without the need to
 * extend and override for that purpose or consider parents or world coordinates. In addition to
 * the methods for placing one component (or its children) next to another, there are also methods
 * for sizing a component to its children or other components. All components have local positions
 * and measures relative to their parents so these layout methods should be called after a
 * component has been added to its parent.
 */
public class Layouter {

    /**
     * Marks a point or position that should be left as it is.
     */
    public static final float UNCHANGED = Float.MIN_VALUE;

    /**
     * Use the default edge for relative positioning ({@link Component#getPointX(float, int)},
     * {@link Component#getPointY(float, int)}).
     */
    public static final int EDGE_DEFAULT = 0;

    /**
     * Use the edge for positioning objects outside the other.
     */
    public static final int EDGE_OUTER = 0;

    /**
     * Use the edge for positioning objects on the side of itself.
     */
    public static final int EDGE_OWN = 1;

    /**
     * Use the edge for positioning objects inside the other.
     */
    public static final int EDGE_INNER = 2;

    /**
     * The {@code left} position along the x axis, alias for minimum x.
     */
    public static final float LEFT = 0.0f;

    /**
     * The {@code right} position along the x axis, alias for maximum x.
     */
    public static final float RIGHT = 1.0f;

    /**
     * The {@code top} position along the y axis, alias for minimum y.
     */
    public static final float TOP = 0.0f;

    /**
     * The {@code bottom} position along the y axis, alias for maximum y.
     */
    public static final float BOTTOM = 1.0f;

    /**
     * The {@code center} position along all axes, alias for minimum + (maximum-minimum) / 2f.
     */
    public static final float CENTER = 0.5f;

    /**
     * No instances are created; every member is static.
     */
    private Layouter() {
        // Static class.
    }

    /**
     * Align the pivot point of one component with a point on another, using the default edge
     * {@link #EDGE_DEFAULT} for both components. For example, place the pivot point of one
     * component at the {@code right} center point of the other:
     * <pre>
     *   Layouter.place(component, anotherComponent, Layouter.RIGHT, Layouter.CENTER);
     * </pre>
     *
     * @param myComponent component to place.
     * @param otherComponent component to align with.
     * @param otherPointX the relative position of the point within
     * the bounding rectangle of the other, along the horizontal axis.
     * @param otherPointY the relative position of the point within
     * the bounding rectangle of the other, along the vertical axis.
     */
    public static void place(
            Component myComponent, Component otherComponent, float otherPointX, float otherPointY) {
        // The pivot of myComponent is read here, so a null myComponent throws NullPointerException
        // before the IllegalArgumentException check in the full overload is reached. The same
        // holds for every overload that reads the pivot first.
        place(myComponent, myComponent.getPivotPointX(), myComponent.getPivotPointY(),
                EDGE_DEFAULT, otherComponent, otherPointX, otherPointY, EDGE_DEFAULT);
    }

    /**
     * Align the pivot point of one component with a point on another, using the default edge
     * {@link #EDGE_DEFAULT} for {@code myComponent}. For example:
     * <pre>
     *   Layouter.place(component, anotherComponent, Layouter.RIGHT, Layouter.CENTER,
     *                  Layouter.EDGE_INNER);
     * </pre>
     *
     * @param myComponent component to place.
     * @param otherComponent component to align with.
     * @param otherPointX the relative position of the point within
     * the bounding rectangle of the other, along the horizontal axis.
     * @param otherPointY the relative position of the point within
     * the bounding rectangle of the other, along the vertical axis.
     * @param otherEdge the edge to use for deciding the position of the specified point
     * of {@code otherComponent}.
     */
    public static void place(
            Component myComponent, Component otherComponent, float otherPointX, float otherPointY,
            int otherEdge) {
        place(myComponent, myComponent.getPivotPointX(), myComponent.getPivotPointY(),
                EDGE_DEFAULT, otherComponent, otherPointX, otherPointY, otherEdge);
    }

    /**
     * Align a point of one component with a point on another. For example, place the
     * {@code left} center point of one component at the {@code right} center point of the other,
     * using the {@link #EDGE_DEFAULT default edge} for both components:
     * <pre>
     *   Layouter.place(component, Layouter.LEFT, Layouter.CENTER,
     *                  anotherComponent, Layouter.RIGHT, Layouter.CENTER);
     * </pre>
     *
     * @param myComponent component to place.
     * @param myPointX the relative position of the point within
     * the bounding rectangle of the component to place, along the horizontal axis.
     * @param myPointY the relative position of the point within
     * the bounding rectangle of the component to place, along the vertical axis.
     * @param otherComponent the other component that the point is positioned against.
     * @param otherPointX the relative position of the point within
     * the bounding rectangle of the other, along the horizontal axis.
     * @param otherPointY the relative position of the point within
     * the bounding rectangle of the other, along the vertical axis.
     * @see Component#getPointX(float, int)
     * @see Component#getPointY(float, int)
     */
    public static void place(
            Component myComponent, float myPointX, float myPointY,
            Component otherComponent, float otherPointX, float otherPointY) {
        // EDGE_DEFAULT and EDGE_OUTER are both 0, so passing either one gives the same placement.
        place(myComponent, myPointX, myPointY, EDGE_DEFAULT,
                otherComponent, otherPointX, otherPointY, EDGE_DEFAULT);
    }

    /**
     * Align a point of one component with a point on another, using the
     * {@link #EDGE_DEFAULT default edge} for {@code otherComponent}:
     * <pre>
     * Layouter.place(component, Layouter.LEFT, Layouter.CENTER, myEdge,
     *                anotherComponent, Layouter.RIGHT, Layouter.CENTER);
     * </pre>
     * @param myComponent component to place.
     * @param myPointX the relative position of the point within
     * the bounding rectangle of the component to place, along the horizontal axis.
     * @param myPointY the relative position of the point within
     * the bounding rectangle of the component to place, along the vertical axis.
     * @param myEdge the edge to use for deciding the position of the specified point of
     * {@code myComponent} relative to the edge of {@code otherComponent}.
     * @param otherComponent the other component that the point is positioned against.
     * @param otherPointX the relative position of the point within
     * the bounding rectangle of the other, along the horizontal axis.
     * @param otherPointY the relative position of the point within
     * the bounding rectangle of the other, along the vertical axis.
     * @see Component#getPointX(float, int)
     * @see Component#getPointY(float, int)
     */
    public static void place(
            Component myComponent, float myPointX, float myPointY, int myEdge,
            Component otherComponent, float otherPointX, float otherPointY) {
        place(myComponent, myPointX, myPointY, myEdge, otherComponent, otherPointX, otherPointY,
                EDGE_DEFAULT);
    }

    /**
     * Align a point of one component with a point on another, using the
     * {@link #EDGE_DEFAULT default edge} for {@code myComponent}:
     * <pre>
     * Layouter.place(component, Layouter.LEFT, Layouter.CENTER,
     *                anotherComponent, Layouter.RIGHT, Layouter.CENTER, Layouter.EDGE_INNER);
     * </pre>
     * @param myComponent component to place.
     * @param myPointX the relative position of the point within
     * the bounding rectangle of the component to place, along the horizontal axis.
     * @param myPointY the relative position of the point within
     * the bounding rectangle of the component to place, along the vertical axis.
     * @param otherComponent the other component that the point is positioned against.
     * @param otherPointX the relative position of the point within
     * the bounding rectangle of the other, along the horizontal axis.
     * @param otherPointY the relative position of the point within
     * the bounding rectangle of the other, along the vertical axis.
     * @param otherEdge the edge to use for deciding the position of the specified point of
     * {@code myComponent} relative to the edge of the specified point along an axis of
     * {@code otherComponent}.
     * @see Component#getPointX(float, int)
     * @see Component#getPointY(float, int)
     */
    public static void place(
            Component myComponent, float myPointX, float myPointY,
            Component otherComponent, float otherPointX, float otherPointY, int otherEdge) {
        place(myComponent, myPointX, myPointY, EDGE_DEFAULT,
                otherComponent, otherPointX, otherPointY, otherEdge);
    }

    /**
     * Align a point of one component with a point on another. A point given as
     * {@link #UNCHANGED} leaves the position along that axis as it is.
     * <pre>
     *   Layouter.place(component, Layouter.LEFT, Layouter.CENTER, myEdge,
     *                  anotherComponent, Layouter.RIGHT, Layouter.CENTER, otherEdge);
     * </pre>
     * @param myComponent component to place.
     * @param myPointX the relative position of the point within
     * the bounding rectangle of the component to place, along the horizontal axis.
     * @param myPointY the relative position of the point within
     * the bounding rectangle of the component to place, along the vertical axis.
     * @param myEdge the edge to use for deciding the position of the specified point of
     * {@code myComponent} relative to specified point along an axis of {@code otherComponent}.
     * @param otherComponent the other component that the point is positioned against.
     * @param otherPointX the relative position of the point within
     * the bounding rectangle of the other, along the horizontal axis.
     * @param otherPointY the relative position of the point within
     * the bounding rectangle of the other, along the vertical axis.
     * @param otherEdge the edge to use for deciding the position of the specified point of
     * {@code myComponent} relative to specified point along an axis of {@code otherComponent}.
     * @see Component#getPointX(float, int)
     * @see Component#getPointY(float, int)
     */
    public static void place(
            Component myComponent, float myPointX, float myPointY, int myEdge,
            Component otherComponent, float otherPointX, float otherPointY, int otherEdge) {
        // Only the full overload checks for null. The convenience overloads that read the pivot of
        // myComponent fail earlier, with NullPointerException.
        if (myComponent == null) {
            throw new IllegalArgumentException("Component to place must not be null.");
        }
        if (otherComponent == null) {
            throw new IllegalArgumentException("Component to place against must not be null.");
        }
        // An axis is resolved only when both points on it are given. If either one is UNCHANGED,
        // the destination stays UNCHANGED and placeAt leaves that axis alone. The target is the
        // world origin of otherComponent plus the local offset of its point. For example, other at
        // world x 100 with the point resolving to 40 gives 140.
        float otherPositionWorldX = myPointX == UNCHANGED || otherPointX == UNCHANGED
                ? UNCHANGED
                : otherComponent.getWorldX()
                + otherComponent.getPointX(otherPointX, otherEdge);
        // The vertical axis follows the same rule: UNCHANGED on either side keeps y as it is.
        float otherPositionWorldY = myPointY == UNCHANGED || otherPointY == UNCHANGED
                ? UNCHANGED
                : otherComponent.getWorldY()
                + otherComponent.getPointY(otherPointY, otherEdge);
        // The destination is in world coordinates. placeAt converts it into the frame of
        // myComponent's parent, so the two components may have different parents.
        placeAt(myComponent, myPointX, myPointY, myEdge, otherPositionWorldX, otherPositionWorldY);
    }

    /**
     * Align the pivot point of one component with a point on another, but only along the x
     * axis, using the {@link #EDGE_DEFAULT default edge} for both components.
     *
     * @param myComponent component to place.
     * @param otherComponent component to align with.
     * @param otherPointX pivot coefficient for the component to align with.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeX(Component myComponent, Component otherComponent, float otherPointX) {
        // Only x moves. The full placeX passes UNCHANGED for both y points.
        placeX(myComponent, myComponent.getPivotPointX(), EDGE_DEFAULT,
                otherComponent, otherPointX, EDGE_DEFAULT);
    }

    /**
     * Align the pivot point of one component with a point on another, but only along the x
     * axis, using the {@link #EDGE_DEFAULT default edge} for {@code myComponent}.
     *
     * @param myComponent component to place.
     * @param otherComponent component to align with.
     * @param otherPointX pivot coefficient for the component to align with.
     * @param otherEdge the edge to use for deciding the position of the specified pivot coefficient.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeX(Component myComponent, Component otherComponent, float otherPointX,
            int otherEdge) {
        placeX(myComponent, myComponent.getPivotPointX(), EDGE_DEFAULT,
                otherComponent, otherPointX, otherEdge);
    }

    /**
     * Align a point of one component with a point on another, but only along the x
     * axis. For example, place the {@code left x} point of one component at the
     * {@code right x} point of the other, using the {@link #EDGE_DEFAULT default edge}:
     * <pre>
     * Layouter.placeX(component, Layouter.LEFT,
     *                 anotherComponent, Layouter.RIGHT);
     * </pre>
     * @param myComponent component to place.
     * @param myPointX pivot coefficient for the component to be positioned.
     * @param otherComponent component to align with.
     * @param otherPointX pivot coefficient for the component to align with.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeX(
            Component myComponent, float myPointX, Component otherComponent, float otherPointX) {
        placeX(myComponent, myPointX, EDGE_DEFAULT, otherComponent, otherPointX, EDGE_DEFAULT);
    }

    /**
     * Align a point of one component with a point on another, but only along the x
     * axis, using the {@link #EDGE_DEFAULT default edge} for {@code myComponent}:
     * <pre>
     * Layouter.placeX(component, Layouter.LEFT,
     *                 anotherComponent, Layouter.RIGHT, otherEdge);
     * </pre>
     * @param myComponent component to place.
     * @param myPointX pivot coefficient for the component to be positioned.
     * @param otherComponent component to align with.
     * @param otherPointX pivot coefficient for the component to align with.
     * @param otherEdge the edge to use for deciding the position of the specified pivot coefficient.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeX(Component myComponent, float myPointX,
            Component otherComponent, float otherPointX, int otherEdge) {
        placeX(myComponent, myPointX, EDGE_DEFAULT, otherComponent, otherPointX, otherEdge);
    }

    /**
     * Align a point of one component with a point on another, but only along the x
     * axis, using the {@link #EDGE_DEFAULT default edge} for {@code otherComponent}:
     * <pre>
     * Layouter.placeX(component, Layouter.LEFT, Layouter.EDGE_OUTER,
     *                 anotherComponent, Layouter.RIGHT);
     * </pre>
     * @param myComponent component to place.
     * @param myPointX pivot coefficient for the component to be positioned.
     * @param myEdge the edge to use for deciding the position of the specified pivot coefficient.
     * @param otherComponent component to align with.
     * @param otherPointX pivot coefficient for the component to align with.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeX(
            Component myComponent, float myPointX, int myEdge,
            Component otherComponent, float otherPointX) {
        placeX(myComponent, myPointX, myEdge, otherComponent, otherPointX, EDGE_DEFAULT);
    }

    /**
     * Align a point of one component with a point on another, but only along the x
     * axis:
     * <pre>
     * Layouter.placeX(component, Layouter.LEFT, Layouter.EDGE_OUTER,
     *                 anotherComponent, Layouter.RIGHT, Layouter.EDGE_INNER);
     * </pre>
     * @param myComponent component to place.
     * @param myPointX pivot coefficient for the component to be positioned.
     * @param myEdge the edge to use for deciding the position of the specified pivot coefficient.
     * @param otherComponent component to align with.
     * @param otherPointX pivot coefficient for the component to align with.
     * @param otherEdge the edge to use for deciding the position of the specified pivot coefficient.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeX(
            Component myComponent, float myPointX, int myEdge,
            Component otherComponent, float otherPointX, int otherEdge) {
        // UNCHANGED for both y points makes place skip the vertical axis, so y keeps its current
        // value.
        place(myComponent, myPointX, UNCHANGED, myEdge,
                otherComponent, otherPointX, UNCHANGED, otherEdge);
    }

    /**
     * Align the pivot point of one component with a point on another, but only along the y
     * axis, using the {@link #EDGE_DEFAULT default edge} for both components.
     *
     * @param myComponent component to place.
     * @param otherComponent component to align with.
     * @param otherPointY pivot coefficient for the component to align with.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeY(Component myComponent, Component otherComponent, float otherPointY) {
        // Only y moves. The full placeY passes UNCHANGED for both x points.
        placeY(myComponent, myComponent.getPivotPointY(), EDGE_DEFAULT,
                otherComponent, otherPointY, EDGE_DEFAULT);
    }

    /**
     * Align the pivot point of one component with a point on another, but only along the y
     * axis, using the {@link #EDGE_DEFAULT default edge} for {@code myComponent}.
     *
     * @param myComponent component to place.
     * @param otherComponent component to align with.
     * @param otherPointY pivot coefficient for the component to align with.
     * @param otherEdge the edge to use for deciding the position of the specified pivot coefficient.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeY(Component myComponent, Component otherComponent, float otherPointY,
            int otherEdge) {
        placeY(myComponent, myComponent.getPivotPointY(), EDGE_DEFAULT,
                otherComponent, otherPointY, otherEdge);
    }

    /**
     * Align a point of one component with a point on another, but only along the y
     * axis. For example, place the {@code top y} point of one component at the
     * {@code bottom y} point of the other, using the {@link #EDGE_DEFAULT default edge}:
     * <pre>
     * Layouter.placeY(component, Layouter.TOP, anotherComponent, Layouter.BOTTOM);
     * </pre>
     * @param myComponent component to place.
     * @param myPointY pivot coefficient for the component to be positioned.
     * @param otherComponent component to align with.
     * @param otherPointY pivot coefficient for the component to align with.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeY(
            Component myComponent, float myPointY, Component otherComponent, float otherPointY) {
        placeY(myComponent, myPointY, EDGE_DEFAULT, otherComponent, otherPointY, EDGE_DEFAULT);
    }

    /**
     * Align a point of one component with a point on another, but only along the y
     * axis, using the {@link #EDGE_DEFAULT default edge} for {@code otherComponent}:
     * <pre>
     * Layouter.placeY(component, Layouter.TOP, Layouter.EDGE_OUTER,
     *                 anotherComponent, Layouter.BOTTOM);
     * </pre>
     * @param myComponent component to place.
     * @param myPointY pivot coefficient for the component to be positioned.
     * @param myEdge the edge to use for deciding the position of the specified pivot coefficient.
     * @param otherComponent component to align with.
     * @param otherPointY pivot coefficient for the component to align with.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeY(
            Component myComponent, float myPointY, int myEdge,
            Component otherComponent, float otherPointY) {
        placeY(myComponent, myPointY, myEdge, otherComponent, otherPointY, EDGE_DEFAULT);
    }

    /**
     * Align a point of one component with a point on another, but only along the y
     * axis, using the {@link #EDGE_DEFAULT default edge} for {@code myComponent}:
     * <pre>
     * Layouter.placeY(component, Layouter.TOP, anotherComponent, Layouter.BOTTOM,
     *                 Layouter.EDGE_INNER);
     * </pre>
     * @param myComponent component to place.
     * @param myPointY pivot coefficient for the component to be positioned.
     * @param otherComponent component to align with.
     * @param otherPointY pivot coefficient for the component to align with.
     * @param otherEdge the edge to use for deciding the position of the specified pivot coefficient.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeY(Component myComponent, float myPointY,
            Component otherComponent, float otherPointY, int otherEdge) {
        placeY(myComponent, myPointY, EDGE_DEFAULT, otherComponent, otherPointY, otherEdge);
    }


    /**
     * Align a point of one component with a point on another, but only along the y
     * axis:
     * <pre>
     *   Layouter.placeY(component, Layouter.TOP, Layouter.EDGE_OUTER,
     *                   anotherComponent, Layouter.BOTTOM, Layouter.EDGE_INNER);
     * </pre>
     * @param myComponent component to place.
     * @param myPointY pivot coefficient for the component to be positioned.
     * @param myEdge the edge to use for deciding the position of the specified pivot coefficient.
     * @param otherComponent component to align with.
     * @param otherPointY pivot coefficient for the component to align with.
     * @param otherEdge the edge to use for deciding the position of the specified pivot coefficient.
     *
     * @see #place(Component, float, float, Component, float, float)
     */
    public static void placeY(
            Component myComponent, float myPointY, int myEdge,
            Component otherComponent, float otherPointY, int otherEdge) {
        // UNCHANGED for both x points makes place skip the horizontal axis, so x keeps its current
        // value.
        place(myComponent, UNCHANGED, myPointY, myEdge,
                otherComponent, UNCHANGED, otherPointY, otherEdge);
    }

    /**
     * Interpolate a position between two components along the x axis and set
     * x of the specified component to it. For example, place the {@code left edge}
     * of a component at the average {@code left x} point of two other components,
     * using the {@link #EDGE_DEFAULT default edges} for all components involved:
     * <pre>
     * Layouter.placeBetweenX(0.5f, component, Layouter.LEFT,
     *                        anotherComponentA, Layouter.LEFT,
     *                        anotherComponentB, Layouter.LEFT);
     * </pre>
     * @param positionBetweenAB the relative position between {@code a} and {@code b}, at 0.0
     * position {@code a}, at 0.5 position the middle between {@code a} and {@code b}, and so on.
     * @param myComponent component to place.
     * @param myPoint pivot coefficient for the component to be positioned.
     * @param a component to interpolate a position with.
     * @param aPoint pivot coefficient to interpolate from.
     * @param b component to interpolate a position with.
     * @param bPoint pivot coefficient to interpolate to.
     */
    public static void placeBetweenX(float positionBetweenAB, Component myComponent, float myPoint,
    Component a, float aPoint, Component b, float bPoint) {
        placeBetweenX(positionBetweenAB, myComponent, myPoint, EDGE_DEFAULT,
                a, aPoint, EDGE_DEFAULT, b, bPoint, EDGE_DEFAULT);
    }

    /**
     * Interpolate a position between two components along the x axis and set
     * x of the specified component to it:
     * <pre>
     * Layouter.placeBetweenX(0.5f, component, Layouter.LEFT, myEdge,
     *                        anotherComponentA, Layouter.LEFT, aEdge,
     *                        anotherComponentB, Layouter.LEFT, bEdge);
     * </pre>
     * @param positionBetweenAB the relative position between {@code a} and {@code b}, at 0.0
     * position {@code a}, at 0.5 position the middle between {@code a} and {@code b}, and so on.
     * @param myComponent component to place.
     * @param myPoint pivot coefficient for the component to be positioned.
     * @param myEdge the edge to use for deciding the position of the specified point of
     * {@code myComponent} relative to the edges {@code a} and {@code b}.
     * @param a component to interpolate a position with.
     * @param aPoint pivot coefficient to interpolate from.
     * @param aEdge the edge to use for deciding the position of the specified point of
     * {@code a}, based on the {@code aPoint}.
     * @param b component to interpolate a position with.
     * @param bPoint pivot coefficient to interpolate to.
     * @param bEdge the edge to use for deciding the position of the specified point of
     * {@code b}, based on the {@code bPoint}.
     */
    public static void placeBetweenX(float positionBetweenAB, Component myComponent, float myPoint,
            int myEdge, Component a, float aPoint, int aEdge, Component b, float bPoint, int bEdge) {
        // Positions are taken in world coordinates, so a, b and myComponent may have different
        // parents. A null a or b throws NullPointerException here.
        float aPositionWorldX = a.getWorldX() + a.getPointX(aPoint, aEdge);
        float bPositionWorldX = b.getWorldX() + b.getPointX(bPoint, bEdge);
        // This is linear interpolation. With a at world 100, b at 300 and positionBetweenAB 0.25,
        // the result is 100 + 200 * 0.25 = 150. Values outside 0 to 1 extrapolate past a or b;
        // nothing clamps them.
        float cPositionWorldX =
                aPositionWorldX + (bPositionWorldX - aPositionWorldX) * positionBetweenAB;
        // Only x is written; both y arguments are UNCHANGED.
        placeAt(myComponent, myPoint, UNCHANGED, myEdge, cPositionWorldX, UNCHANGED);
    }

    /**
     * Interpolate a position between two components along the y axis and set
     * y of the specified component to it. For example, place the {@code top edge}
     * of a component at the average {@code top y} point of two other components,
     * using the {@link #EDGE_DEFAULT default edge} for all components involved:
     * <pre>
     *   Layouter.placeBetweenY(0.5f, component, Layouter.TOP,
     *                          anotherComponentA, Layouter.TOP,
     *                          anotherComponentB, Layouter.TOP);
     * </pre>
     * @param positionBetweenAB the relative position between {@code a} and {@code b}, at 0.0
     * position {@code a}, at 0.5 position the middle between {@code a} and {@code b}, and so on.
     * @param myComponent component to place.
     * @param myPoint pivot coefficient for the component to be positioned.
     * @param a component to interpolate a position with.
     * @param aPoint pivot coefficient to interpolate from.
     * @param b component to interpolate a position with.
     * @param bPoint pivot coefficient to interpolate to.
     */
    public static void placeBetweenY(float positionBetweenAB, Component myComponent, float myPoint,
    Component a, float aPoint, Component b, float bPoint) {
        placeBetweenY(positionBetweenAB, myComponent, myPoint, EDGE_DEFAULT,
                a, aPoint, EDGE_DEFAULT, b, bPoint, EDGE_DEFAULT);
    }

    /**
     * Interpolate a position between two components along the y axis and set
     * y of the specified component to it:
     * <pre>
     *   Layouter.placeBetweenY(0.5f, component, Layouter.TOP, myEdge,
     *                          anotherComponentA, Layouter.TOP, aEdge,
     *                          anotherComponentB, Layouter.TOP, bEdge);
     * </pre>
     * @param positionBetweenAB the relative position between {@code a} and {@code b}, at 0.0
     * position {@code a}, at 0.5 position the middle between {@code a} and {@code b}, and so on.
     * @param myComponent component to place.
     * @param myPoint pivot coefficient for the component to be positioned.
     * @param myEdge the edge to use for deciding the position of the specified point of
     * {@code myComponent} relative to the edges {@code a} and {@code b}.
     * @param a component to interpolate a position with.
     * @param aPoint pivot coefficient to interpolate from.
     * @param aEdge the edge to use for deciding the position of the specified point of
     * {@code a}, based on the {@code aPoint}.
     * @param b component to interpolate a position with.
     * @param bPoint pivot coefficient to interpolate to.
     * @param bEdge the edge to use for deciding the position of the specified point of
     * {@code b}, based on the {@code bPoint}.
     */
    public static void placeBetweenY(float positionBetweenAB, Component myComponent, float myPoint,
            int myEdge, Component a, float aPoint, int aEdge, Component b, float bPoint, int bEdge) {
        // Positions are taken in world coordinates, so a, b and myComponent may have different
        // parents. A null a or b throws NullPointerException here.
        float aPositionWorldY = a.getWorldY() + a.getPointY(aPoint, aEdge);
        float bPositionWorldY = b.getWorldY() + b.getPointY(bPoint, bEdge);
        float cPositionWorldY =
                aPositionWorldY + (bPositionWorldY - aPositionWorldY) * positionBetweenAB;
        // Only y is written; both x arguments are UNCHANGED.
        placeAt(myComponent, UNCHANGED, myPoint, myEdge, UNCHANGED, cPositionWorldY);
    }

    /**
     * Move a component so that its pivot point ends up at the specified world position,
     * leaving the size intact.
     *
     * @param component the component to move.
     * @param destX along the horizontal axis.
     * @param destY along the vertical axis.
     * @see Component#setPosition(float, float)
     * @see Component#getPivotPointX()
     * @see Component#getPivotPointY()
     */
    public static void placeAt(Component component, float destX, float destY) {
        // The pivot is read before placeAt checks for null, so a null component throws
        // NullPointerException here.
        float pointX = component.getPivotPointX();
        float pointY = component.getPivotPointY();
        placeAt(component, pointX, pointY, EDGE_DEFAULT, destX, destY);
    }

    /**
     * Move a component so that the specified point ends up at the specified world position,
     * leaving the size intact.
     *
     * @param component the component to move.
     * @param pointX along the x axis on {@code component}.
     * @param pointY along the y axis on {@code component}.
     * @param destX along the horizontal axis.
     * @param destY along the vertical axis.
     * @see Component#setPosition(float, float)
     */
    public static void placeAt(Component component, float pointX, float pointY,
    float destX, float destY) {
        placeAt(component, pointX, pointY, EDGE_DEFAULT, destX, destY);
    }


    /**
     * Move a component so that the specified point ends up at the specified world position,
     * leaving the size intact. A point or destination given as {@link #UNCHANGED} leaves the
     * position along that axis as it is.
     *
     * @param component the component to move.
     * @param pointX along the x axis on {@code component}.
     * @param pointY along the y axis on {@code component}.
     * @param edge the edge.
     * @param destX along the horizontal axis.
     * @param destY along the vertical axis.
     * @see Component#setPosition(float, float)
     * @see Component#getX()
     * @see Component#getY()
     */
    public static void placeAt(Component component, float pointX, float pointY, int edge,
                               float destX, float destY) {
        if (component == null) {
            throw new IllegalArgumentException("Component to layout must not be null.");
        }
        // Start from the current local position. An axis left as UNCHANGED (point or destination)
        // is then written back as it was by setPosition.
        float posX = component.getX();
        float posY = component.getY();
        // UNCHANGED is Float.MIN_VALUE, the smallest positive float, not zero. A destination of 0
        // is a real position, but a value exactly equal to Float.MIN_VALUE is read as "leave as
        // is".
        if (destX != UNCHANGED && pointX != UNCHANGED) {
            // The parent's world offset is found as world position minus local position, so no
            // parent reference is needed. Example: world x 250 with local x 50 puts the parent at
            // 200. Dest 300 with point offset 20 gives local x 300 - 200 - 20 = 80, which puts the
            // point at world 200 + 80 + 20 = 300.
            float parentX = component.getWorldX() - component.getX();
            posX = destX - parentX - component.getPointX(pointX, edge);
        }
        if (destY != UNCHANGED && pointY != UNCHANGED) {
            // The same conversion applies on y: parent world y is world y minus local y.
            float parentY = component.getWorldY() - component.getY();
            posY = destY - parentY - component.getPointY(pointY, edge);
        }
        // Both axes are written in one call, even when neither changed.
        component.setPosition(posX, posY);
    }

    /**
     * Move the children of a component so that the specified point of their bounds is aligned
     * with the specified point on the component. Note that this operation has no effect if the
     * component lacks children. Invisible children are not included when measuring.
     *
     * @param childrenPointX x point on children aligned with component
     * @param childrenPointY y point on children aligned with component
     * @param myComponent the component whose children to move.
     * @param positionOnComponentX the x coordinate on {@code myComponent}
     * @param positionOnComponentY the y coordinate on {@code myComponent}
     * @param includeDescendants if the bounds should include descendants as well.
     * @see Component#hasChildren()
     */
    public static void placeChildren(
            float childrenPointX, float childrenPointY,
            Component myComponent,
            float positionOnComponentX, float positionOnComponentY,
            boolean includeDescendants) {
        placeChildren(childrenPointX, childrenPointY,
            myComponent, positionOnComponentX, positionOnComponentY,
            EDGE_DEFAULT, includeDescendants, false);
    }

    /**
     * Move the children of a component so that the specified point of their bounds is aligned
     * with the specified point on the component. Note that this operation has no effect if the
     * component lacks children. Invisible children are not included when measuring.
     *
     * @param childrenPointX x point on children aligned with component
     * @param childrenPointY y point on children aligned with component
     * @param myComponent the component whose children to move.
     * @param positionOnComponentX the x coordinate on {@code myComponent}
     * @param positionOnComponentY the y coordinate on {@code myComponent}
     * @param positionOnComponentEdge which edge to look at.
     * @param includeDescendants if the bounds should include descendants as well.
     * @see Component#hasChildren()
     */
    public static void placeChildren(
            float childrenPointX, float childrenPointY,
            Component myComponent,
            float positionOnComponentX, float positionOnComponentY,
            int positionOnComponentEdge,
            boolean includeDescendants) {
        placeChildren(childrenPointX, childrenPointY,
                myComponent, positionOnComponentX, positionOnComponentY,
                positionOnComponentEdge, includeDescendants, false);
    }

    /**
     * Move the children of a component so that the specified point of their bounds is aligned
     * with the specified point on the component. Note that this operation has no effect if the
     * component lacks children.
     *
     * @param childrenPointX x point on children aligned with component
     * @param childrenPointY y point on children aligned with component
     * @param myComponent the component whose children to move.
     * @param positionOnComponentX the x coordinate on {@code myComponent}
     * @param positionOnComponentY the y coordinate on {@code myComponent}
     * @param positionOnComponentEdge which edge to look at.
     * @param includeDescendants if the bounds should include descendants as well.
     * @param includeInvisible if invisible components should be included as well.
     * @see Component#hasChildren()
     */
    private static void placeChildren(
            float childrenPointX, float childrenPointY,
            Component myComponent,
            float positionOnComponentX, float positionOnComponentY,
            int positionOnComponentEdge,
            boolean includeDescendants, boolean includeInvisible) {
        // When there are no children, nothing is measured or moved.
        if (myComponent.hasChildren()) {
            // The offsets below combine r with myComponent.getPointX and getPointY. The two must
            // therefore be in the same frame, myComponent's local one, for the result to land
            // where asked.
            RectF r = myComponent.measureBounds(false, true, includeDescendants, includeInvisible);
            float offsetX = 0;
            if (childrenPointX != UNCHANGED && positionOnComponentX != UNCHANGED) {
                // This moves the chosen point of the children's bounds onto the chosen point of
                // myComponent. Example: bounds left 10, width 40, childrenPointX 0.5 and target
                // point 100 give -10 - 20 + 100 = 70, so the bounds center moves from 30 to 100.
                offsetX =
                    -r.left + -childrenPointX * r.width() +
                    myComponent.getPointX(positionOnComponentX, positionOnComponentEdge);
            }
            // A skipped axis keeps offset 0, so the children do not move along it.
            float offsetY = 0;
            if (childrenPointY != UNCHANGED && positionOnComponentY != UNCHANGED) {
                offsetY =
                    -r.top + -childrenPointY * r.height() +
                    myComponent.getPointY(positionOnComponentY, positionOnComponentEdge);
            }
            // Every child moves by the same offset, so their layout relative to each other is
            // kept.
            myComponent.moveChildren(offsetX, offsetY);
        }
    }

    /**
     * Measure the distance from a point on one component to a point on another along the x axis.
     * The distance will be measured between world positions of the specified points.
     *
     * @param a the component to measure from.
     * @param aPoint the point to measure from on {@code a}.
     * @param b the component to measure to.
     * @param bPoint the point to measure to on {@code b}.
     * @return the signed distance measured along x axis from specified point on {@code a} to
     * specified point on {@code b}.
     * @see #measureBetweenX(Component, float, int, Component, float, int)
     * @see Component#getWorldX()
     */
    public static float measureBetweenX(Component a, float aPoint, Component b, float bPoint) {
        return measureBetweenX(a, aPoint, EDGE_DEFAULT, b, bPoint, EDGE_DEFAULT);
    }

    /**
     * Measure the distance from a point on one component to a point on another along the x axis.
     * The distance will be measured between world positions of the specified points.
     *
     * @param a the component to measure from.
     * @param aPoint the point to measure from on {@code a}.
     * @param aEdge the edge to use for deciding the position of the specified point of
     * {@code a}.
     * @param b the component to measure to.
     * @param bPoint the point to measure to on {@code b}.
     * @param bEdge the edge to use for deciding the position of the specified point of
     * {@code b}.
     * @return the signed distance measured along x axis from specified point on {@code a} to
     * specified point on {@code b}.
     * @see Component#getWorldX()
     */
    public static float measureBetweenX(Component a, float aPoint, int aEdge, Component b, float bPoint, int bEdge) {
        // Both points are in world coordinates, so a and b can have different parents. The result
        // is signed and positive when b's point lies at larger x. For example, a's point at world
        // 40 and b's at 25 give -15.
        float aPositionWorldX = a.getWorldX() + a.getPointX(aPoint, aEdge);
        float bPositionWorldX = b.getWorldX() + b.getPointX(bPoint, bEdge);
        return bPositionWorldX - aPositionWorldX;
    }

    /**
     * Measure the distance from a point on one component to a point on another along the y axis.
     * The distance will be measured between world positions of the specified points.
     *
     * @param a the component to measure from.
     * @param aPoint the point to measure from on {@code a}.
     * @param b the component to measure to.
     * @param bPoint the point to measure to on {@code b}.
     * @return the signed distance measured along y axis from specified point on {@code a} to
     * specified point on {@code b}.
     * @see #measureBetweenY(Component, float, int, Component, float, int)
     * @see Component#getWorldY()
     */
    public static float measureBetweenY(Component a, float aPoint, Component b, float bPoint) {
        return measureBetweenY(a, aPoint, EDGE_DEFAULT, b, bPoint, EDGE_DEFAULT);
    }

    /**
     * Measure the distance from a point on one component to a point on another along the y axis.
     * The distance will be measured between world positions of the specified points.
     *
     * @param a the component to measure from.
     * @param aPoint the point to measure from on {@code a}.
     * @param aEdge the edge to use for deciding the position of the specified point of
     * {@code a}.
     * @param b the component to measure to.
     * @param bPoint the point to measure to on {@code b}.
     * @param bEdge the edge to use for deciding the position of the specified point of
     * {@code b}.
     * @return the signed distance measured along y axis from specified point on {@code a} to
     * specified point on {@code b}.
     * @see Component#getWorldY()
     */
    public static float measureBetweenY(Component a, float aPoint, int aEdge, Component b, float bPoint, int bEdge) {
        // The result is signed, b minus a in world y. It is positive when b's point lies further
        // along the y axis.
        float aPositionWorldY = a.getWorldY() + a.getPointY(aPoint, aEdge);
        float bPositionWorldY = b.getWorldY() + b.getPointY(bPoint, bEdge);
        return bPositionWorldY - aPositionWorldY;
    }

    /**
     * Set the size of a component to envelop all its visible children, without including
     * descendants, and center the children within it.
     *
     * @param myComponent the component to size to the children.
     * @see #envelopChildren(Component, boolean, boolean)
     */
    public static void envelopChildren(Component myComponent) {
        envelopChildren(myComponent, false, false);
    }

    /**
     * Set the size of a component to envelop all its visible children and center the children
     * within it.
     *
     * @param myComponent the component to size to the children.
     * @param includeDescendants if children descendants should be included.
     * @see #envelopChildren(Component, boolean, boolean)
     */
    public static void envelopChildren(Component myComponent, boolean includeDescendants) {
        envelopChildren(myComponent, includeDescendants, false);
    }

    /**
     * Set the size of a component to envelop its children and center the children within it.
     *
     * @param myComponent the component to size to the children.
     * @param includeDescendants if children descendants should be included.
     * @param includeInvisible if invisible components should be included as well.
     * @see Component#setSizeToChildren(boolean, boolean)
     * @see Component#hasChildren()
     */
    public static void envelopChildren(Component myComponent, boolean includeDescendants,
                                        boolean includeInvisible) {
        // Size is set before centering because placeChildren reads the points of myComponent,
        // which depend on the size just set.
        myComponent.setSizeToChildren(includeDescendants, includeInvisible);
        // The same includeDescendants and includeInvisible flags are used for sizing and for
        // measuring. This keeps the measured bounds the ones the size was taken from.
        placeChildren(CENTER, CENTER, myComponent, CENTER, CENTER, EDGE_OWN,
                includeDescendants, includeInvisible);
    }

    /**
     * Set the size of a component to envelop its visible descendants and center them within it.
     *
     * @param myComponent the component to size to the descendants.
     * @see #envelopChildren(Component, boolean)
     */
    public static void envelopDescendants(Component myComponent) {
        envelopChildren(myComponent, true);
    }

    /**
     * Set the size of a component to match the size of another, excluding children and
     * descendants, and center it on the other.
     *
     * @param myComponent the component to resize and place.
     * @param to the component to align with.
     * @see #setBounds(Component, Component, boolean, boolean, boolean)
     */
    public static void setBounds(Component myComponent, Component to) {
        setBounds(myComponent, to, false, false, false);
    }

    /**
     * Set the size of a component to match the size of another, excluding descendants, and
     * center it on the other.
     *
     * @param myComponent the component to resize and place.
     * @param to the other component to align with.
     * @param includeChildren if children drawable should be included.
     * @see #setBounds(Component, Component, boolean, boolean, boolean)
     */
    public static void setBounds(Component myComponent, Component to, boolean includeChildren) {
        setBounds(myComponent, to, includeChildren, false, false);
    }

    /**
     * Set the size of a component to match the visible size of another and center it on the
     * other.
     *
     * @param myComponent the component to resize and place.
     * @param to the other component to align with
     * @param includeChildren if children drawable should be included.
     * @param includeDescendants if children descendants should be included.
     * @see #setBounds(Component, Component, boolean, boolean, boolean)
     */
    public static void setBounds(
            Component myComponent, Component to,
            boolean includeChildren,
            boolean includeDescendants) {
        setBounds(myComponent, to, includeChildren, includeDescendants, false);
    }

    /**
     * Set the size of a component to match the size of another and center it on the other.
     *
     * @param myComponent the component to resize and place.
     * @param to the other component to align with
     * @param includeChildren if children drawable should be included.
     * @param includeDescendants if children descendants should be included.
     * @param includeInvisible if invisible components should be included as well.
     * @see Component#hasChildren()
     */
    public static void setBounds(
            Component myComponent, Component to,
            boolean includeChildren,
            boolean includeDescendants, boolean includeInvisible) {
        // Resize before placing, because place reads the center point of myComponent, which
        // depends on its new size.
        myComponent.setSizeTo(to, includeChildren, includeDescendants, includeInvisible);
        // place reads the world center of to before moving myComponent.
        place(myComponent, CENTER, CENTER, to, CENTER, CENTER);
        // The reference moved along with myComponent, so shift the children back by the offset.
        if (to.isDescendantOf(myComponent)) {
            // These are read after place, so they are the world origins after the move.
            float leftX = myComponent.getWorldX();
            float topY = myComponent.getWorldY();
            float refLeftX = to.getWorldX();
            float refTopY = to.getWorldY();
            myComponent.moveChildren(leftX - refLeftX, topY - refTopY);
        }
    }

    /**
     * Snap the world position of a component to a pixel of the display frame.
     *
     * @param myComponent the component to snap.
     * @see #snapToPixel(Component, float, float)
     * @see #snapDescendantsToPixel(Component)
     */
    public static void snapToPixel(Component myComponent) {
        // The left/top point is snapped, not the pivot, so the component's top-left corner lands
        // on a whole world coordinate.
        float worldPositionX = myComponent.getWorldX() + myComponent.getPointX(LEFT);
        float worldPositionY = myComponent.getWorldY() + myComponent.getPointY(TOP);
        // The argument is the distance to the rounded position; for example, world x 10.6 gives
        // +0.4. Math.round rounds halves up: 10.5 goes to 11 and -10.5 to -10.
        myComponent.move(Math.round(worldPositionX) - worldPositionX,
                         Math.round(worldPositionY) - worldPositionY);
    }

    /**
     * Snap the world position of a component to a pixel along a direction in the display frame.
     *
     * @param myComponent the component to snap.
     * @param directionX a horizontal offset added before flooring the position.
     * @param directionY a vertical offset added before flooring the position.
     * @see #snapToPixel(Component)
     * @see #snapDescendantsToPixel(Component)
     */
    public static void snapToPixel(Component myComponent, float directionX, float directionY) {
        float worldPositionX = myComponent.getWorldX() + myComponent.getPointX(LEFT);
        float worldPositionY = myComponent.getWorldY() + myComponent.getPointY(TOP);
        // floor(x + direction): 0 always floors, 0.5 rounds to nearest, and values near 1 round
        // up. Example at x 10.3: direction 0 gives 10 (move -0.3), while direction 0.9 gives 11
        // (move +0.7).
        float xRelaDiff = (float) Math.floor(worldPositionX + directionX) - worldPositionX;
        float yRelaDiff = (float) Math.floor(worldPositionY + directionY) - worldPositionY;
        myComponent.move(xRelaDiff, yRelaDiff);
    }

    /**
     * Snap all the world positions of descendants of a component to a pixel of the display frame.
     *
     * @param myComponent the component to snap descendants for.
     * @see #snapToPixel(Component)
     */
    public static void snapDescendantsToPixel(Component myComponent) {
        // Only the descendants are snapped, never myComponent itself.
        int nbrChildren = myComponent.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = myComponent.getChild(i);
            // Each child is snapped before its own children. Moving a parent shifts the world
            // position of everything below it, so the reverse order would undo the descendants'
            // alignment.
            snapToPixel(child);
            snapDescendantsToPixel(child);
        }
    }

    /**
     * Currently does nothing.
     *
     * @param myComponent the component.
     * @param toParent the new parent.
     */
    public static void changeCoordinateSystem(Component myComponent, Component toParent) {

    }

    /**
     * Currently does nothing.
     *
     * @param myComponent the component.
     * @param fromParent the old parent.
     * @param toParent the new parent.
     */
    public static void changeCoordinateSystem(
            Component myComponent, Component fromParent, Component toParent) {

    }

    private static void warnPlaceBeforeAddingToParent(Component component) {
        if (component.getParent() == null) {
            FlixUsageWarnings.LayouterWarnings.placeBeforeAddingToParent(component);
        }
    }

}
