package com.velnenor.flix.components;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.velnenor.flix.components.modifiers.ComponentModifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The Component class is the base for all drawable visual components. The class implements basic
 * drawing, layout, transformation, hierarchy and related functionality. Each Component can have an
 * arbitrary number of child Components which will be drawn and transformed conjointly with their
 * parent Component.
 */
@SuppressLint("WrongCall")
public class Component implements Iterable<Component> {

    /** Draw components in project scene order (default). */
    public static final int PROJECTION_DEFAULT = 0;
    /** Draw components in order relative to parents. Draws last. */
    public static final int PROJECTION_2D = 2;
    /** Draw components in order relative to the component with the camera. Draws first. */
    public static final int PROJECTION_3D = 3;

    /** Align to top/left edge. */
    public static final float TOP = 0f;
    /** Align to center of component. */
    public static final float CENTER = 0.5f;
    /** Align to bottom/right edge. */
    public static final float BOTTOM = 1f;

    /** Align to left edge. */
    public static final float LEFT = TOP;
    /** Align to right edge. */
    public static final float RIGHT = BOTTOM;

    /** Outer edge of the component, excluding padding margins. */
    public static final int EDGE_OUTER = 0;
    /** Inner edge of the component, including padding margins. */
    public static final int EDGE_OWN = 1;
    /** Inner edge of the component, excluding padding margins. */
    public static final int EDGE_INNER = 2;

    /** Value used to indicate that the position has not been set by the user. */
    public static final int NO_POSITION = Integer.MIN_VALUE;

    /** Indicate that the value should not be changed. */
    public static final float UNCHANGED = Float.MIN_VALUE;

    /** Precision (half a step) in ARGB8888 colour format. */
    public static final float ARGB_PRECISION = 0.0019607844f;
    /** The parameters here must now match bitmap's ARGB format. */
    public static final float FLOAT_TO_ARGB = 0xFF;
    /** The parameters here must now match bitmap's ARGB format. */
    public static final float ARGB_TO_FLOAT = 1.0f / FLOAT_TO_ARGB;

    /** Indicate that this component is not assigned an id. */
    public static final int NONE = -1;

    /** Automatically prepare components for the best drawing performance? ([real] default=false). */
    protected static final boolean AUTO_PREPARE_FOR_DRAWING = false;

    /** Only draw on integer positions? ([real] default=false). */
    protected static final boolean DRAW_ONLY_ON_INTEGER_POSITIONS = false;

    /** The scene this component is added to. */
    protected Scene mScene;
    /** Name of this component. */
    protected String mName;
    /** Id, or unique identifier, of this component. */
    protected int mId = NONE;
    /** Properties associated with this component. */
    protected HashMap<Object, Object> mProperties;
    /** List of listeners on this component. */
    protected ComponentListeners mComponentListeners;
    /** The component that contains this component. */
    protected Component mParent;
    /** Child components. */
    protected ArrayList<Component> mChildren;
    /** Order of this component. */
    protected float mOrder;
    /** Sorted children components. */
    protected Component[] mSorted;
    /** Modifiers attached to this component. */
    protected ArrayList<ComponentModifier> mModifiers;
    /** Layout handlers of this component. */
    protected ArrayList<LayoutHandler> mLayoutHandlers;
    /** Width property. */
    protected float mWidth;
    /** Height property. */
    protected float mHeight;
    /** X-position. */
    protected float mX;
    /** Y-position. */
    protected float mY;
    /** Z-position. */
    protected float mZ;
    /** Pivot point in x-axis. */
    protected float mPivotX;
    /** Pivot point in y-axis. */
    protected float mPivotY;
    /** Pivot distance in z-axis. */
    protected float mPivotZ;
    /** isVisible() property. Used internally in setVisible() and updateVisibility(). */
    protected boolean mSetToVisible;
    /** Used [true] visibility property. */
    protected boolean mVisible;
    /** Cull enabled? */
    protected boolean mCullingEnabled;
    /** This component is set to be culled and should not be drawn? */
    protected boolean mCulled;
    /** Order children in order of <code>mOrder</code>? */
    protected boolean mChildOrderingEnabled;
    /** Scaling factor. */
    protected float mScalingX;
    /** Scaling factor. */
    protected float mScalingY;
    /** Rotation degrees. */
    protected float mRotationZ;
    /** Rotation degrees. */
    protected float mRotationY;
    /** Rotation degrees. */
    protected float mRotationX;
    /** Opacity value. Not ARGB only! */
    protected float mAlpha;
    /** Paint used internally to e.g. set alpha value on components and images. */
    protected Paint mPaint;
    /** Paint used internally to e.g. fill background color. */
    protected Paint mBackgroundPaint;
    /** Padding. */
    protected RectF mPadding;
    /** Inner margins, additional to padding. */
    protected RectF mInnerMargin;
    /** Clipping enabled? */
    protected boolean mClippingEnabled;
    /** Optimization property: Are we using any scaling that affects drawing? */
    protected boolean mScaled;
    /** Optimization property: Are we using any rotation transformations that affects drawing? */
    protected boolean mRotated;
    /** Optimization property: Is this component transparent? */
    protected boolean mTransparent;
    /** Draw on sub-pixel positions? */
    protected boolean mDrawOnSubPixels;
    /** x-position after last drawn. */
    protected float mDrawnLeft = -Integer.MAX_VALUE;
    /** y-position after last drawn. */
    protected float mDrawnTop = -Integer.MAX_VALUE;
    /** Keep the canvas matrix in <code>mTransformMatrix</code> when drawn? */
    protected boolean mKeepTransformMatrix;
    /** Camera reference for 3d projection. */
    protected Camera mCamera3d;
    /** How components are projected. */
    protected int mProjection;
    /** Calculated matrix. Contract: Always check if <code>mKeepTransformMatrix</code> before using this value. */
    protected Matrix mTransformMatrix;
    /** Flip component when mirrored in a mirrored layout. */
    protected boolean mFlipWhenMirrored;
    /** Layout is mirrored if set to true. */
    protected boolean mLayoutMirrored;
    /** Prevent mirroring? */
    protected boolean mPreventLayoutMirroring;
    /** Draw with a "as high quality as possible"-setting? ([user] default=false). */
    protected boolean mHighQuality;
    /** Used culling area for child components. When changing this, remember update mDrawnLeft and mDrawnTop. */
    protected RectF mCullingArea;
    /** User has set the custom bounds of culling area? */
    protected boolean mUserSetCullingArea;
    /** If property set to true, precise culling is done for rotated/scaled components.
     * Only meaningful to set before component is drawn. */
    protected boolean mPreciseCulling;
    /** This component affects drawing state and needs it to be set. Used only for optimization purpose. */
    protected boolean mAffectsDrawingState;
    /** An iterator object that is reset and returned to avoid allocations. Null if not enabled. */
    protected ComponentIterator<Component> mFastIterator;
    /** Has this component been prepared for drawing? */
    protected boolean mPreparedForDrawing;
    /** Debug object. Null unless enabled. */
    protected ComponentDebug mDebug;

    /**
     * Creates a Component in the specified scene.
     *
     * @param scene Scene to put this Component in.
     */
    public Component(Scene scene) {
        // mTransparent starts true, so the component draws nothing of itself until a Paint is set.
        // The pivot defaults to the centre.
        mScene = scene;
        mSetToVisible = true;
        mVisible = true;
        mPivotX = CENTER;
        mPivotY = CENTER;
        mScalingX = 1;
        mScalingY = 1;
        mAlpha = 1;
        mTransparent = true;
        mDrawOnSubPixels = true;
        mDrawnLeft = -Integer.MAX_VALUE;
        mDrawnTop = -Integer.MAX_VALUE;
    }

    /**
     * Gets the Scene this Component is a member of, or has its ancestor in.
     *
     * @return The current Scene.
     */
    public final Scene getScene() {
        return mScene;
    }

    /**
     * Sets the name of this Component.
     *
     * @param name The name of this Component.
     * @return This object.
     */
    public Component setName(final String name) {
        mName = name;
        // The counter check avoids calling into the listener list when nothing listens for
        // changes.
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyNameChanged(this, name);
        }
        return this;
    }

    /**
     * Gets the name of this Component.
     *
     * @return The name of this Component.
     */
    public final String getName() {
        return mName;
    }

    /**
     * Sets the id, or unique identifier, of this Component.
     *
     * @param id The id.
     * @return This object.
     */
    public Component setId(int id) {
        mId = id;
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyIdChanged(this, id);
        }
        return this;
    }

    /**
     * Gets the id of this Component.
     *
     * @return The id of this component, or {@link #NONE} if no id is set.
     */
    public final int getId() {
        return mId;
    }

    /**
     * Sets a property associated with this Component.
     *
     * @param property The property key.
     */
    public void setProperty(Object property) {
        setProperty(property, null);
    }

    /**
     * Sets a property associated with this Component.
     *
     * @param property The property key.
     * @param value The property value.
     */
    public void setProperty(Object property, Object value) {
        if (mProperties == null) {
            mProperties = new HashMap<Object, Object>();
        }
        mProperties.put(property, value);
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyPropertySet(this, property, value);
        }
    }

    /**
     * Sets a property associated with this Component by reference, allowing it to be garbage
     * collected once no other objects references it.
     *
     * @param property The property key.
     * @param value The property value.
     */
    public void setWeakProperty(Object property, Object value) {
        // Only the value is held weakly; the key stays strongly referenced until it is removed.
        setProperty(property, new WeakReference<Object>(value));
    }

    /**
     * Gets a property associated with this Component. If the mapping has not yet been
     * initialized, or the property does not exist, <code>null</code> is returned.
     *
     * @param property The property key.
     * @return The property value, or <code>null</code> if it doesn't exist.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(Object property) {
        // Values stored as WeakReference are unwrapped, so a collected weak value reads as null.
        return mProperties != null ? (T)getRefValue(mProperties.get(property)) : null;
    }

    /**
     * Gets the user data associated with this Component. If the mapping has not yet been
     * initialized, or the property does not exist, the default value is returned.
     *
     * @param property The property key.
     * @param defaultValue The value returned if the property does not exist.
     * @return The property value, or defaultValue if it doesn't exist.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(Object property, T defaultValue) {
        // containsKey decides, so a key mapped to null, or to a collected weak value, returns null
        // rather than defaultValue.
        return mProperties != null && mProperties.containsKey(property) ?
                (T)getProperty(property) : defaultValue;
    }

    /**
     * Gets a property associated with this Component. If the mapping has not yet been
     * initialized, or the property does not exist, <code>null</code> is returned.
     *
     * @param property The property key.
     * @return The property value, or <code>null</code> if it doesn't exist.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(Class<T> property) {
        return (T)getProperty((Object)property);
    }

    /**
     * Checks if a property is associated with this Component.
     *
     * @param property The property key.
     * @return <code>true</code> if the property exists, else <code>false</code>.
     */
    public boolean hasProperty(Object property) {
        return mProperties != null && mProperties.containsKey(property);
    }

    /**
     * Removes a property associated with this Component. If the mapping has not yet been
     * initialized, or the property does not exist, <code>null</code> is returned.
     *
     * @param property The property key.
     * @return The property value, or <code>null</code> if it doesn't exist.
     */
    @SuppressWarnings("unchecked")
    public <T> T removeProperty(Object property) {
        T oldProperty = null;
        // Listeners are told only when the key existed. A collected weak value is reported as
        // null.
        if (mProperties != null && mProperties.containsKey(property)) {
            oldProperty = (T)getRefValue(mProperties.remove(property));
            if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
                mComponentListeners.notifyPropertyRemoved(this, property, oldProperty);
            }
        }
        return oldProperty;
    }

    /**
     * Any WeakReference is unwrapped, including one stored directly through setProperty.
     */
    private Object getRefValue(Object v) {
        return v instanceof WeakReference<?> ? ((WeakReference<?>)v).get() : v;
    }

    /**
     * Adds a Component as a child to this Component as the first child.
     *
     * @param child Child to add.
     * @return The index in the list of child Components at which the child was added.
     */
    public int addChildFirst(Component child) {
        return addChildAt(0, child);
    }

    /**
     * Adds a Component as a child to this Component, before a specified already added child.
     *
     * @param childBefore Already added Component to put the new child before. The Component must be a child of this Component.
     * @param child New child to add.
     * @return The index in the list of child Components at which the child was added.
     */
    public int addChildBefore(Component childBefore, Component child) {
        // The reference child must already be in this list. The new child takes its index and
        // pushes it one place later.
        if (childBefore == null) {
            throw new IllegalArgumentException("Cannot add before a null child." + print());
        }

        if (mChildren != null) {
            int i = mChildren.indexOf(childBefore);
            if (i != -1) {
                return addChildAt(i, child);
            }
        }

        throw new IllegalStateException("Component is not a child of this: " +
                childBefore.toShortString() + ". " + print());
    }

    /**
     * Adds a Component as a child to this Component, after a specified already added child.
     *
     * @param childAfter Already added Component to put the new child after. The Component must be a child of this Component.
     * @param child Component to add as child to this Component.
     * @return The index in the list of child Components at which the child was added.
     */
    public int addChildAfter(Component childAfter, Component child) {
        // The new child goes to index + 1; after the last child, that is the end of the list.
        if (childAfter == null) {
            throw new IllegalArgumentException("Cannot add after a null child." + print());
        }

        if (mChildren != null) {
            int i = mChildren.indexOf(childAfter);
            if (i != -1) {
                return addChildAt(i + 1, child);
            }
        }

        throw new IllegalStateException("Component is not a child of this: " +
                childAfter.toShortString() + ". " + print());
    }

    /**
     * Adds a Component as a child to this Component at the specified index.
     *
     * @param index Index to put the child at.
     * @param child The Component to add as a child to this Component.
     * @return The index at which the Component was added.
     */
    public int addChildAt(int index, Component child) {
        // Both checks run before the list is touched, so a rejected child leaves the hierarchy
        // unchanged. A component has at most one parent and must be removed before it is added
        // elsewhere. The index must lie in 0..size, or ArrayList throws.
        if (child == null) {
            throw new IllegalArgumentException("Cannot add a null child." + print());
        }
        if (child.mParent != null) {
            throw new IllegalStateException("Component already has a parent." + print());
        }

        if (mChildren == null) {
            mChildren = new ArrayList<Component>(6);
        }
        mChildren.add(index, child);

        childAdded(index, child);
        return index;
    }

    /**
     * Adds a Component as a child to this Component.
     *
     * @param child The Component to add as a child to this Component.
     * @return The index at which the Component was added.
     */
    public int addChild(Component child) {
        // Same rules as addChildAt; the child goes last, so its index is size - 1 after adding.
        if (child == null) {
            throw new IllegalArgumentException("Cannot add a null child." + print());
        }
        if (child.mParent != null) {
            throw new IllegalStateException("Component already has a parent." + print());
        }

        if (mChildren == null) {
            mChildren = new ArrayList<Component>(6);
        }
        mChildren.add(child);

        int newIndex = mChildren.size() - 1;
        childAdded(newIndex, child);
        return newIndex;
    }

    /**
     * Removes a Component from this Component.
     *
     * @param index Index of the child to remove.
     * @return The removed Component.
     */
    public Component removeChildAt(int index) {
        // Throws if the child list was never created or was dropped by clear(). An index out of
        // range throws from ArrayList.
        assertHasChildren();
        Component child = mChildren.remove(index);
        childRemoved(index, child);
        return child;
    }

    /**
     * Removes a Component from this Component.
     *
     * @param child Child Component to remove.
     * @return The index of the removed Component, or -1 if not child of this Component.
     */
    public int removeChild(Component child) {
        // A null or unknown child is ignored, returns -1 and notifies nobody.
        int removeIdx = -1;
        if (mChildren != null && child != null) {
            removeIdx = mChildren.indexOf(child);
            if (removeIdx != -1) {
                mChildren.remove(removeIdx);
                childRemoved(removeIdx, child);
            }
        }
        return removeIdx;
    }

    /**
     * Removes the first child Component of this Component.
     *
     * @return The removed Component.
     */
    public Component removeFirstChild() {
        return removeChildAt(0);
    }

    /**
     * Removes the last child Component of this Component.
     *
     * @return The removed Component.
     */
    public Component removeLastChild() {
        // With no children the index is -1, so this throws.
        return removeChildAt(getNbrChildren() - 1);
    }

    /**
     * Replaces a child Component of this Component with another Component.
     *
     * @param toReplace Child to be replaced.
     * @param newChild The Component to replace existing Component with.
     * @return <code>true</code> if Component was removed, <code>false</code> if Component was not
     *         child of this Component.
     */
    public boolean replaceChild(Component toReplace, Component newChild) {
        if (mChildren != null) {
            int idx = mChildren.indexOf(toReplace);
            if (idx != -1) {
                replaceChildAt(idx, newChild);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the Component at the specified index with another Component.
     *
     * @param index Child index that should be replaced.
     * @param newChild The Component to replace existing Component with.
     * @return The old Component.
     */
    public Component replaceChildAt(int index, Component newChild) {
        // The old child is fully detached and notified before the new one is attached at the same
        // index.
        assertHasChildren();
        Component toReplace = mChildren.set(index, newChild);
        childRemoved(index, toReplace);
        childAdded(index, newChild);
        return toReplace;
    }

    /**
     * Removes all child Components of this Component.
     */
    public void clear() {
        clear(false, false);
    }

    /**
     * Removes all child Components and all Component's child Components recursively.
     */
    public void clearAllDescendants() {
        clear(true, false);
    }

    protected void clear(boolean recursive, boolean tearDown) {
        if (mChildren != null) {
            final int len = mChildren.size();
            // Removes from the end, so the indices of the remaining children stay valid and the
            // list never shifts. childRemoved gets each child's index at the time it is removed.
            for (int i = len - 1; i >= 0; --i) {
                Component child = mChildren.remove(i);
                childRemoved(i, child);
                // On tear-down the child also loses its scene. Recursion happens after the child
                // is detached, so its own children are removed from a component that no longer has
                // a parent.
                if (tearDown) {
                    child.mScene = null;
                }
                if (recursive) {
                    child.clear(recursive, tearDown);
                }
            }
            // The list is dropped rather than emptied. Afterwards hasChildren() is false, and
            // methods that call assertHasChildren() throw.
            mChildren = null;
        }
    }

    /**
     * Removes this Component from its scene (specifically from its parent Component).
     *
     * @return <code>true</code> if removed, <code>false</code> if Component had no parent.
     */
    public boolean removeFromScene() {
        if (mParent != null) {
            mParent.removeChild(this);
            return true;
        }
        return false;
    }

    /** Attaches a newly added child and notifies the hierarchy and listeners. */
    protected final void childAdded(int insertIdx, Component c) {
        // The parent must be set first, because updateVisibility and updateCulling read it. Then
        // come hierarchy listeners from the new parent up to the root, the parent's hook, the
        // child's hook, and finally the parent's component listeners.
        c.mParent = this;
        c.updateVisibility();
        c.updateCulling();

        componentAdded(c, this);
        onChildAdded(c);
        c.onAddedTo(this);

        if (mComponentListeners != null && mComponentListeners.mNbrComponentListeners != 0) {
            mComponentListeners.notifyAddedTo(c, this);
        }
    }

    /** Detaches a removed child and notifies the hierarchy and listeners. */
    protected final void childRemoved(int idx, Component c) {
        // Clearing the parent first makes the child's visibility fall back to its own flag and
        // resets its culled state before any hook runs. Hierarchy listeners are notified from the
        // former parent upward.
        c.mParent = null;
        c.updateVisibility();
        c.updateCulling();

        componentRemoved(c, this);
        onChildRemoved(c);
        c.onRemovedFrom(this);

        if (mComponentListeners != null && mComponentListeners.mNbrComponentListeners != 0) {
            mComponentListeners.notifyRemovedFrom(c, this);
        }
    }

    protected final void addedToScene(Scene scene) {
        onAddedToScene(scene);
        if (mComponentListeners != null && mComponentListeners.mNbrComponentListeners != 0) {
            mComponentListeners.notifyAddedToScene(this, scene);
        }
    }

    protected final void removedFromScene(Scene scene) {
        // Resets culling directly, without culling listeners, so a component that is added again
        // starts unculled.
        mCulled = false;
        onRemovedFromScene(scene);
        if (mComponentListeners != null && mComponentListeners.mNbrComponentListeners != 0) {
            mComponentListeners.notifyRemovedFromScene(this, scene);
        }
    }

    /** Called when a component has been added somewhere in this hierarchy; propagates to ancestors. */
    protected final void componentAdded(Component c, Component parent) {
        // Walks from this component up to the root, so every ancestor of the added component is
        // told, nearest first.
        if (mComponentListeners != null && mComponentListeners.mNbrHierarchyChangeListeners != 0) {
            mComponentListeners.notifyComponentAdded(c, parent);
        }
        if (mParent != null) {
            mParent.componentAdded(c, parent);
        }
    }

    /** Called when a component has been removed somewhere in this hierarchy; propagates to ancestors. */
    protected final void componentRemoved(Component c, Component parent) {
        if (mComponentListeners != null && mComponentListeners.mNbrHierarchyChangeListeners != 0) {
            mComponentListeners.notifyComponentRemoved(c, parent);
        }
        if (mParent != null) {
            mParent.componentRemoved(c, parent);
        }
    }

    /**
     * Gets child Component that is member of this Component at specified index.
     *
     * @param index Index at which to get the Component.
     * @return The Component at <code>index</code>. An invalid index value produces undefined results.
     */
    public Component getChild(int index) {
        assertHasChildren();
        return mChildren.get(index);
    }

    /**
     * Gets first child Component of this Component.
     *
     * @return The first child Component.
     */
    public Component getFirstChild() {
        return getChild(0);
    }

    /**
     * Gets last child Component of this Component.
     *
     * @return The last child Component.
     */
    public Component getLastChild() {
        return getChild(getNbrChildren() - 1);
    }

    /**
     * Gets the index of a specific child Component of this Component.
     *
     * @param child Child to search for.
     * @return The index in the child list.
     */
    public int getChildIndex(Component child) {
        return mChildren.indexOf(child);
    }

    /**
     * Returns the index in the parent component's child list. If this component has no parent, -1
     * is returned.
     *
     * @return The index in the parent's child list, or -1 if this component doesn't have a parent.
     */
    public int getIndexInParent() {
        return mParent != null ? mParent.getChildIndex(this) : -1;
    }

    /**
     * Recursively searches the descendants of this Component for a Component with the specified
     * name value.
     *
     * @param name The name of the Component to find.
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findByName(String name) {
        // Searches the direct children first, then each child's subtree in child order. A match
        // among the direct children always wins; after that, any match under the first child wins
        // over one under the second. A null name finds nothing, even components that have no name.
        if (name != null) {
            int numChildren = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < numChildren; i++) {
                T child = (T)mChildren.get(i);
                if (name.equals(child.mName)) {
                    return child;
                }
            }
            for (int i = 0; i < numChildren; i++) {
                T child = (T)mChildren.get(i).findByName(name);
                if (child != null) {
                    return child;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Recursively searches the descendants of this Component for a Component with the specified
     * name value.
     *
     * @param name The name of the Component to find.
     * @param clazz Not used as a parameter. Provide <code>null</code> to use the type of the result (not recommended) or explicitly provide class type (recommended).
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findByName(String name, Class<T> clazz) {
        return (T)findByName(name);
    }

    /**
     * Find an ancestor Component to this Component with the specified name value.
     *
     * @param name The name of the Component to find.
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findAncestorByName(String name) {
        if (name != null) {
            // Starts at the parent, so this component itself is never returned.
            Component parent = mParent;
            while (parent != null) {
                if (name.equals(parent.mName)) {
                    return (T)parent;
                }
                parent = parent.mParent;
            }
        }
        return null;
    }

    /**
     * Recursively searches the descendants of this Component for a Component with the specified
     * id value.
     *
     * @param id The id of the Component to find.
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findById(int id) {
        // Same search order as findByName. NONE is never searched, so components without an id are
        // never returned.
        if (id != NONE) {
            int numChildren = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < numChildren; i++) {
                T child = (T)mChildren.get(i);
                if (id == child.mId) {
                    return child;
                }
            }
            for (int i = 0; i < numChildren; i++) {
                T child = (T)mChildren.get(i).findById(id);
                if (child != null) {
                    return child;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Recursively searches the descendants of this Component for a Component with the specified
     * id value.
     *
     * @param id The id of the Component to find.
     * @param clazz Not used as a parameter. Provide <code>null</code> to use the type of the result (not recommended) or explicitly provide class type (recommended).
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findById(int id, Class<T> clazz) {
        return (T)findById(id);
    }

    /**
     * Find an ancestor Component to this Component with the specified id value.
     *
     * @param id The id of the Component to find.
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findAncestorById(int id) {
        if (id != NONE) {
            Component parent = mParent;
            while (parent != null) {
                if (id == parent.mId) {
                    return (T)parent;
                }
                parent = parent.mParent;
            }
        }
        return null;
    }

    /**
     * Recursively searches the descendants of this Component for a Component with the specified
     * property.
     *
     * @param property The property key of the Component to find.
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findByProperty(Object property) {
        // Matches on the key only, so a key stored with a null value, or with a weak value that
        // has been collected, still matches. Same search order as findByName.
        if (property != null) {
            int numChildren = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < numChildren; i++) {
                T child = (T)mChildren.get(i);
                if (child.hasProperty(property)) {
                    return child;
                }
            }
            for (int i = 0; i < numChildren; i++) {
                T child = (T)mChildren.get(i).findByProperty(property);
                if (child != null) {
                    return child;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Recursively searches the descendants of this Component for a Component with the specified
     * property.
     *
     * @param property The property key of the Component to find.
     * @param clazz Not used as a parameter. Provide <code>null</code> to use the type of the result (not recommended) or explicitly provide class type (recommended).
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findByProperty(Object property, Class<T> clazz) {
        return (T)findByProperty(property);
    }

    /**
     * Find an ancestor Component to this Component with the specified property.
     *
     * @param property The property key of the Component to find.
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findAncestorByProperty(Object property) {
        if (property != null) {
            Component parent = mParent;
            while (parent != null) {
                if (parent.hasProperty(property)) {
                    return (T)parent;
                }
                parent = parent.mParent;
            }
        }
        return null;
    }

    /**
     * Recursively searches the descendants of this Component for a Component with the specified
     * class. The search only finds the first matching Component with the specific class, see
     * {@link #findByClass(Class, boolean)} to do a search for sub-classes as well.
     *
     * @param clazz The class of the Component to find.
     * @return the Component, or <code>null</code> if no Component was found.
     */
    public <T extends Component> T findByClass(Class<T> clazz) {
        return findByClass(clazz, false);
    }

    /**
     * Find an ancestor Component to this Component with the specified class. The search only finds
     * the first matching Component with the specific class, see
     * {@link #findAncestorByClass(Class, boolean)} to do a search for sub-classes as well.
     *
     * @param clazz The class of the Component to find.
     * @return the Component, or <code>null</code> if no Component was found.
     */
    public <T extends Component> T findAncestorByClass(Class<T> clazz) {
        return findAncestorByClass(clazz, false);
    }

    /**
     * Recursively searches the descendants of this Component for a Component with the specified
     * class.
     *
     * @param clazz The class of the Component to find.
     * @param searchSubClasses Also search for sub-classes of <code>clazz</code>?
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findByClass(Class<T> clazz, boolean searchSubClasses) {
        if (clazz != null) {
            int numChildren = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < numChildren; i++) {
                T child = (T)mChildren.get(i);
                // Exact matching compares runtime classes, so subclasses are skipped unless
                // searchSubClasses is set.
                boolean result = searchSubClasses ? clazz.isInstance(child) : child.getClass() == clazz;
                if (result) {
                    return child;
                }
            }
            for (int i = 0; i < numChildren; i++) {
                T child = (T)mChildren.get(i).findByClass(clazz, searchSubClasses);
                if (child != null) {
                    return child;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Find an ancestor Component to this Component with the specified class.
     *
     * @param clazz The class of the Component to find.
     * @param searchSubClasses Also search for sub-classes of <code>clazz</code>?
     * @return the Component, or <code>null</code> if no Component was found.
     */
    @SuppressWarnings("unchecked")
    public <T extends Component> T findAncestorByClass(Class<T> clazz, boolean searchSubClasses) {
        if (clazz != null) {
            Component parent = mParent;
            while (parent != null) {
                boolean result = searchSubClasses ? clazz.isInstance(parent) : parent.getClass() == clazz;
                if (result) {
                    return (T)parent;
                }
                parent = parent.mParent;
            }
        }
        return null;
    }

    /**
     * Checks whether this Component has any child Components.
     *
     * @return <code>true</code> if there is at least one child Component.
     */
    public boolean hasChildren() {
        return mChildren != null && !mChildren.isEmpty();
    }

    /**
     * Gets current number of child Components of this Component.
     *
     * @return Number of child Components.
     */
    public int getNbrChildren() {
        return mChildren != null ? mChildren.size() : 0;
    }

    /**
     * Gets the Component containing this Component.
     *
     * @return The parent Component to this Component.
     */
    public final Component getParent() {
        return mParent;
    }

    /**
     * Checks whether the specified Component is a child (direct, non-recursive) of this Component.
     *
     * @param child The Component to check.
     * @return <code>true</code> if child is direct child of this Component and <code>false</code>
     *         if not.
     */
    public boolean hasChild(Component child) {
        return child.mParent == this;
    }

    /**
     * Checks whether the specified Component is a descendant (direct or indirect) of this
     * Component.
     *
     * @param descendant the Component to check.
     * @return <code>true</code> if descendant is indirect or direct child of this Component and
     *         <code>false</code> if not.
     */
    public boolean hasDescendant(Component descendant) {
        // Walks up from the candidate's parent, so a component is never its own descendant.
        Component parent = descendant.mParent;
        while (parent != null) {
            if (parent == this) {
                return true;
            }
            parent = parent.mParent;
        }
        return false;
    }

    /**
     * Checks whether this Component is descendant of the specified ancestor Component.
     *
     * @param ancestor the Component to check.
     * @return <code>true</code> if this Component is indirectly or directly added to ancestor.
     */
    public boolean isDescendantOf(Component ancestor) {
        return ancestor.hasDescendant(this);
    }

    /**
     * Checks whether this Component is ancestor of the specified descendant Component.
     *
     * @param descendant the Component to check.
     * @return <code>true</code> if this Component contains descendant directly or indirectly.
     */
    public boolean isAncestorOf(Component descendant) {
        return descendant.isDescendantOf(this);
    }

    /**
     * Gets a list of ordered child Components.<b>Do not cache the list, changes may occur between
     * two calls.</b>
     *
     * @return Sorted list of child Components.
     */
    public List<Component> getChildrenSorted() {
        // Returns a fresh list, so changing it does not change the children. Returns null, not an
        // empty list, when no child list exists.
        if (mChildren != null) {
            sortChildren();
            final Component[] childArray = mSorted;
            final int len = mChildren.size();
            final ArrayList<Component> childList = new ArrayList<Component>(len);
            for (int i = 0; i < len; i++) {
                childList.add(childArray[i]);
            }
            Arrays.fill(mSorted, null);
            return childList;
        }
        return null;
    }

    /**
     * Checks if the Component is indirectly or directly added to a Scene.
     *
     * @return <code>true</code> if Component is indirectly or directly in Scene, otherwise
     *         <code>false</code>.
     */
    public boolean isAddedToScene() {
        // True only when mScene is among the ancestors; the scene itself gets false.
        Component p = mParent;
        while (p != null) {
            if (p == mScene) {
                return true;
            }
            p = p.mParent;
        }
        return false;
    }

    /**
     * Performs layout, but preserve the size of this Component.
     */
    public void layout() {
        layout(mWidth, mHeight);
    }

    /**
     * Performs layout on this Component, using the size of the parent.
     *
     * @throws IllegalStateException If Component has no parent.
     */
    public void layoutToParent() {
        Component parent = getParent();
        if (parent != null) {
            layoutTo(parent);
        } else {
            throw new IllegalStateException("Trying to layout to parent size, but component has no parent." + print());
        }
    }

    /**
     * Performs layout on this Component, using the size of the supplied reference Component.
     */
    public void layoutTo(Component reference) {
        layout(reference.getWidth(), reference.getHeight());
    }

    /**
     * Performs layout of this Component.
     *
     * @param width Width to use for layout.
     * @param height Height to use for layout.
     */
    public void layout(final float width, final float height) {
        // onLayout runs first, then the handlers in the order they were added, all with the same
        // size. layout() passes the size without padding, while layoutTo passes the reference's
        // padded size.
        onLayout(width, height);
        int numChildren = mLayoutHandlers != null ? mLayoutHandlers.size() : 0;
        for (int i = 0; i < numChildren; i++) {
            mLayoutHandlers.get(i).onLayout(this, width, height);
        }
    }

    /**
     * Adds a handler to this Component.
     *
     * @param layoutHandler the handler to add.
     */
    public void addLayoutHandler(LayoutHandler layoutHandler) {
        if (mLayoutHandlers == null) {
            mLayoutHandlers = new ArrayList<LayoutHandler>(2);
        }
        mLayoutHandlers.add(layoutHandler);
    }

    /**
     * Removes a handler from this Component.
     *
     * @param layoutHandler the handler to remove.
     * @return <code>true</code> if the handler was removed.
     */
    public boolean removeLayoutHandler(final LayoutHandler layoutHandler) {
        return mLayoutHandlers != null ? mLayoutHandlers.remove(layoutHandler) : false;
    }

    /**
     * Removes all handlers from this Component.
     */
    public void clearLayoutHandlers() {
        if (mLayoutHandlers != null) {
            mLayoutHandlers.clear();
        }
    }

    /**
     * Move the components point position.
     *
     * @param x Position along the x-axis.
     * @param y Position along the y-axis.
     */
    public void setPosition(final float x, final float y) {
        mX = x;
        mY = y;
    }

    /**
     * Move the components point position to the specified point. It uses the pivot points as
     * reference, meaning a pivot point of CENTER in x and y-axis will result in the component center
     * being positioned on the specified coordinates.
     *
     * @param x Position along the x-axis.
     * @param y Position along the y-axis.
     * @param pivotPointX Used pivot point reference.
     * @param pivotPointY Used pivot point reference.
     */
    public void setPosition(final float x, final float y, final float pivotPointX, final float pivotPointY) {
        // Places the point at pivotPointX on x. Example: width 100, mPivotX 0.5 and pivotPointX
        // LEFT give mX = x + 50, so the left edge lands on x. Sizes include padding.
        mX = x - getWidth() * (pivotPointX - mPivotX);
        mY = y - getHeight() * (pivotPointY - mPivotY);
    }

    /**
     * Move the components point position to the specified point. It uses the pivot points as
     * reference, meaning a pivot point of CENTER in x and y-axis will result in the component center
     * being positioned on the specified coordinates.
     *
     * @param x Position along the x-axis.
     * @param y Position along the y-axis.
     * @param pivotPointX Used pivot point reference.
     * @param pivotPointY Used pivot point reference.
     * @param edge Which edge to use the size of.
     */
    public void setPosition(final float x, final float y, final float pivotPointX, final float pivotPointY, int edge) {
        // Same as above but with the size of the chosen edge; EDGE_OWN uses the size without
        // padding.
        mX = x - getWidth(edge) * (pivotPointX - mPivotX);
        mY = y - getHeight(edge) * (pivotPointY - mPivotY);
    }

    /**
     * Move the components 3d-point to specified point.
     *
     * @param x Position along the x-axis.
     * @param y Position along the y-axis.
     * @param z Position along the z-axis.
     */
    public void setPosition(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    /**
     * Set the components position along its x-axis.
     *
     * @param x Reference to position.
     */
    public void setX(float x) {
        mX = x;
    }

    /**
     * Set the components position along its x-axis, taking pivot reference into account.
     *
     * @param x Position along the x-axis.
     * @param pivotPointX Used pivot point reference.
     */
    public void setX(final float x, final float pivotPointX) {
        mX = x - getWidth() * (pivotPointX - mPivotX);
    }

    /**
     * Set the components position along its y-axis.
     *
     * @param y Reference to position.
     */
    public void setY(float y) {
        mY = y;
    }

    /**
     * Set the components position along its y-axis, taking pivot reference into account.
     *
     * @param y Position along the y-axis.
     * @param pivotPointY Used pivot point reference.
     */
    public void setY(final float y, final float pivotPointY) {
        mY = y - getHeight() * (pivotPointY - mPivotY);
    }

    /**
     * Set the components position along its z-axis.
     *
     * @param z Position along the z-axis.
     */
    public void setZ(float z) {
        mZ = z;
    }

    /**
     * Move the component with an offset.
     *
     * @param x Move along the x-axis.
     * @param y Move along the y-axis.
     */
    public void move(float x, float y) {
        mX += x;
        mY += y;
    }

    /**
     * Move the component with an offset along x-axis.
     *
     * @param value Move component along the x-axis.
     */
    public void moveX(float value) {
        mX += value;
    }

    /**
     * Move the component with an offset along y-axis.
     *
     * @param value Move component along the y-axis.
     */
    public void moveY(float value) {
        mY += value;
    }

    /**
     * Move the component with an offset along z-axis.
     *
     * @param value Move component along the z-axis.
     */
    public void moveZ(float value) {
        mZ += value;
    }

    /**
     * Move all children with an offset.
     *
     * @param x Move along the x-axis.
     * @param y Move along the y-axis.
     */
    public void moveChildren(float x, float y) {
        final ArrayList<Component> childList = mChildren;
        final int len = childList != null ? childList.size() : 0;
        for (int i = 0; i < len; i++) {
            final Component child = childList.get(i);
            child.move(x, y);
        }
    }

    /**
     * Move all children along the z-axis.
     *
     * @param z Move along the z-axis.
     */
    public void moveChildrenZ(float z) {
        final ArrayList<Component> childList = mChildren;
        final int len = childList != null ? childList.size() : 0;
        for (int i = 0; i < len; i++) {
            final Component child = childList.get(i);
            child.moveZ(z);
        }
    }

    /**
     * Get component x-position point.
     */
    public float getX() {
        return mX;
    }

    /**
     * Get component y-position point.
     */
    public float getY() {
        return mY;
    }

    /**
     * Get component z-position point.
     */
    public float getZ() {
        return mZ;
    }

    /**
     * Calculate the component x-coordinate relative to the pivot point.
     *
     * @param pivotX Point proportionate the width.
     * @return The point x-position on the component in pixels.
     */
    public float getPointX(final float pivotX) {
        return getWidth() * (pivotX - mPivotX);
    }

    /**
     * Calculate the component y-coordinate relative to the pivot point.
     *
     * @param pivotY Point proportionate the height.
     * @return The point y-position on the component in pixels.
     */
    public float getPointY(final float pivotY) {
        return getHeight() * (pivotY - mPivotY);
    }

    /**
     * Calculate the component x-coordinate relative to the pivot point, proportionate the given
     * edge.
     *
     * @param pivotX Point proportionate the width.
     * @return The point x-position on the component in pixels.
     */
    public float getPointX(final float pivotX, int edge) {
        // Every edge is measured from the outer left edge. Example for EDGE_INNER: width 100,
        // padding 10 and inner margin 5 on each side, pivot 0.5. The outer left is -60 and the
        // inner width is 90, so the point is -60 + 10 + 5 + 45 = 0.
        final float leftEdge = -getWidth() * mPivotX;
        if (edge == EDGE_INNER) {
            float innerLeft = mInnerMargin != null ? mInnerMargin.left : 0f;
            float left = mPadding != null ? mPadding.left : 0f;
            return leftEdge + left + innerLeft + getWidth(EDGE_INNER) * pivotX;
        } else if (edge == EDGE_OWN) {
            float left = mPadding != null ? mPadding.left : 0f;
            return leftEdge + left + mWidth * pivotX;
        }
        // EDGE_OUTER and unknown values fall back to the padded size.
        return getPointX(pivotX);
    }

    /**
     * Calculate the component y-coordinate relative to the pivot point, proportionate the given
     * edge.
     *
     * @param pivotY Point proportionate the height.
     * @return The point y-position on the component in pixels.
     */
    public float getPointY(final float pivotY, int edge) {
        final float topEdge = -getHeight() * mPivotY;
        if (edge == EDGE_INNER) {
            float innerTop = mInnerMargin != null ? mInnerMargin.top : 0f;
            float top = mPadding != null ? mPadding.top : 0f;
            return topEdge + top + innerTop + getHeight(EDGE_INNER) * pivotY;
        } else if (edge == EDGE_OWN) {
            float top = mPadding != null ? mPadding.top : 0f;
            return topEdge + top + mHeight * pivotY;
        }
        return getPointY(pivotY);
    }

    /**
     * Sets the component point to a specific world coordinate. Some factors such as parent position
     * and pivot point are taken into the calculations of the new specified coordinate.
     *
     * @param x x-coordinate.
     * @param y y-coordinate.
     */
    public void setWorldPosition(float x, float y) {
        setWorldX(x);
        setWorldY(y);
    }

    /**
     * Sets the component point to a specific world coordinate, keeping the pivot point absolute.
     * Some factors such as parent position are taken into the calculations of the new specified
     * coordinate.
     *
     * @param x x-coordinate.
     * @param y y-coordinate.
     * @param pivotX Keep reference to this x point.
     * @param pivotY Keep reference to this y point.
     */
    public void setWorldPosition(float x, float y, float pivotX, float pivotY) {
        setWorldX(x, pivotX);
        setWorldY(y, pivotY);
    }

    /**
     * Warning: EXPERIMENTAL! Sets the component coordinates to a specific world point. Some factors
     * such as parent position are taken into the calculations of the new specified coordinate.
     *
     * @param x x-coordinate.
     */
    public void setWorldX(float x) {
        // getWorldX() - mX is the sum of the ancestors' x positions, so the result puts the world
        // x at the given value. Ancestor pivots, scaling and rotation are not taken into account.
        mX = x - (getWorldX() - mX);
    }

    /**
     * Sets the component coordinates to a specific world point, keeping the pivot point absolute.
     * Some factors such as parent position are taken into the calculations of the new specified
     * coordinate.
     *
     * @param x x-coordinate.
     * @param pivotX Keep reference to this x point.
     */
    public void setWorldX(final float x, final float pivotX) {
        // Combines setWorldX with the pivot shift of setX(x, pivotX).
        mX = x - (getWorldX() - mX) - getWidth() * (pivotX - mPivotX);
    }

    /**
     * Warning: EXPERIMENTAL! Sets the component coordinates to a specific world point. Some factors
     * such as parent position are taken into the calculations of the new specified coordinate.
     *
     * @param y y-coordinate.
     */
    public void setWorldY(float y) {
        mY = y - (getWorldY() - mY);
    }

    /**
     * Sets the component coordinates to a specific world point, keeping the pivot point absolute.
     * Some factors such as parent position are taken into the calculations of the new specified
     * coordinate.
     *
     * @param y y-coordinate.
     * @param pivotY Keep reference to this y point.
     */
    public void setWorldY(final float y, final float pivotY) {
        mY = y - (getWorldY() - mY) - getHeight() * (pivotY - mPivotY);
    }

    /**
     * Gets the world x-axis position.
     */
    public float getWorldX() {
        return getWorldX(null);
    }

    /**
     * Gets the world y-axis position.
     */
    public float getWorldY() {
        return getWorldY(null);
    }

    /**
     * Gets the world z-axis position.
     */
    public float getWorldZ() {
        return getWorldZ(null);
    }

    /**
     * Get the world x coordinate for this Component relative supplied root Component.
     */
    public float getWorldX(final Component root) {
        // Sums mX from this component up to root, excluding root's own position. A null root sums
        // the whole chain. If root is not an ancestor, the walk reaches null and throws.
        float x = mX;
        for (Component c = mParent; c != root; c = c.mParent) {
            if (c == null) {
                throw new IllegalArgumentException("Supplied root is not an ancestor of this component." + print());
            }
            x += c.mX;
        }
        return x;
    }

    /**
     * Get the world y coordinate for this Component relative supplied root Component.
     */
    public float getWorldY(final Component root) {
        float y = mY;
        for (Component c = mParent; c != root; c = c.mParent) {
            if (c == null) {
                throw new IllegalArgumentException("Supplied root is not an ancestor of this " +
                        "component." + print());
            }
            y += c.mY;
        }
        return y;
    }

    /**
     * Get the world z coordinate for this Component relative supplied root Component.
     */
    public float getWorldZ(final Component root) {
        float z = mZ;
        for (Component c = mParent; c != root; c = c.mParent) {
            if (c == null) {
                throw new IllegalArgumentException("Supplied root is not an ancestor of this component." + print());
            }
            z += c.mZ;
        }
        return z;
    }

    /**
     * Sets new Component size.
     *
     * @param width New width.
     * @param height New height.
     */
    public void setSize(float width, float height) {
        // Listeners are told only on a real change. Padding is not part of the stored size.
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            if (mComponentListeners != null && mComponentListeners.mNbrBoundsChangeListeners != 0) {
                mComponentListeners.notifySizeChanged(this, width, height);
            }
        }
    }

    /**
     * Set the size for this Component's width.
     *
     * @param width Width to set.
     */
    public void setWidth(float width) {
        setSize(width, mHeight);
    }

    /**
     * Set the size for this Component's height.
     *
     * @param height Height to set.
     */
    public void setHeight(float height) {
        setSize(mWidth, height);
    }

    /**
     * Set the size in dp instead of pixels.
     */
    public void setSizeDp(float width, float height) {
        assertContext();
        // Converts with the display density: at density 2, 10dp becomes 20 pixels. Needs a scene
        // that has a Context.
        float dpWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                mScene.getContext().getResources().getDisplayMetrics());
        float dpHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                mScene.getContext().getResources().getDisplayMetrics());
        setSize(dpWidth, dpHeight);
    }

    /**
     * Set the size using dimension resources.
     */
    public void setSizeDimen(int width, int height) {
        assertContext();
        Resources r = mScene.getContext().getResources();
        setSize(r.getDimension(width), r.getDimension(height));
    }

    /**
     * Resize this Component to the bounds of its child Components, disregarding the size of this
     * Component. The size contains the immediate children, including margins and padding values.
     */
    public void setSizeToChildren() {
        setSizeToChildren(false);
    }

    /**
     * Resize this Component to the bounds of its child Components, disregarding the size of this
     * Component. The size contains the immediate children, including margins and padding values.
     *
     * @param includeDescendants Also include all descendants (child, childs child, etc...) of this
     *            Component, not only its immediate children.
     */
    public void setSizeToChildren(boolean includeDescendants) {
        setSizeToChildren(includeDescendants, false);
    }

    /**
     * Resize this Component to the bounds of its child Components, disregarding the size of this
     * Component. The size contains the immediate children, including margins and padding values.
     *
     * @param includeDescendants Also include all descendants (child, childs child, etc...) of this
     *            Component, not only its immediate children.
     * @param includeInvisible Include invisible children when determining bounds.
     */
    public void setSizeToChildren(boolean includeDescendants, boolean includeInvisible) {
        // Bounds are measured relative to this component's position, excluding the component
        // itself. With no children the size becomes 0 x 0. The position is not moved onto the
        // children's bounds.
        if (hasChildren()) {
            RectF bounds = measureBounds(false, true, includeDescendants, includeInvisible);
            setSize(bounds.width(), bounds.height());
        } else {
            setSize(0, 0);
        }
    }

    /**
     * Resize this Component to the size of its parent Component, if it has one.
     */
    public void setSizeToParent() {
        setSizeToParent(false);
    }

    /**
     * Resize this Component to the size of its parent Component, if it has one.
     *
     * @param copyMarginsAndPadding Also copy the parent margin and padding.
     */
    public void setSizeToParent(boolean copyMarginsAndPadding) {
        Component parent = getParent();
        if (parent != null) {
            setSizeTo(parent);
            if (copyMarginsAndPadding) {
                // The getters create the parent's rectangles if it has none. The values are
                // copied, not shared.
                setInnerMargin(parent.getInnerMargin());
                setPadding(parent.getPadding());
            }
        }
    }

    /**
     * Resize this Component to the size of a Component, disregarding the size of this Component.
     *
     * @param c Target Component which size to use when determining the new size.
     * @throws IllegalStateException If the target Component is <code>null</code>.
     */
    public void setSizeTo(Component c) {
        setSizeTo(c, false, false, false);
    }

    /**
     * Resize this Component to the bounds of a Component, disregarding the size of this Component.
     *
     * @param c Target Component which size and position to use when determining the new size.
     * @param children Include immediate children of the target Component for measuring the target
     *            size.
     * @param descendants Include all descendants (child, childs child, etc...) of the target
     *            Component for measuring the target size.
     * @param invisible Include invisible children when determining bounds.
     * @throws IllegalStateException If the target Component is <code>null</code>.
     */
    public void setSizeTo(final Component c, final boolean children, final boolean descendants, final boolean invisible) {
        if (c != null) {
            // With children or descendants included, the target itself is part of the measurement;
            // otherwise only its padded size is copied.
            if (children || descendants) {
                RectF bounds = c.measureBounds(true, children, descendants, invisible);
                setSize(bounds.width(), bounds.height());
            } else {
                setSize(c.getWidth(), c.getHeight());
            }
        } else {
            throw new IllegalStateException("Trying to set size to null component." + print());
        }
    }

    /**
     * Resize this Component to fit to the specified width while keeping aspect ratio.
     *
     * @param width width.
     */
    public void setSizeToFitWidth(float width) {
        setSizeToFit(width, Float.POSITIVE_INFINITY, false);
    }

    /**
     * Resize this Component to fit to the specified height while keeping aspect ratio.
     *
     * @param height height.
     */
    public void setSizeToFitHeight(float height) {
        setSizeToFit(Float.POSITIVE_INFINITY, height, false);
    }

    /**
     * Resize this Component to fit to the specified size while keeping aspect ratio. Default
     * behaviour is to fit inside the bounds. Setting <code>overflow</code> to true, resizes
     * to overflow instead.
     *
     * @param width width.
     * @param height height.
     * @param overflow Size should overflow. When <code>false</code>, the factor is clamped to fit
     *            inside.
     */
    public void setSizeToFit(final float width, final float height, final boolean overflow) {
        // Uses the size without padding, unlike setScalingToFit. Example: 200 x 100 fitted into
        // 100 x 100 gives min(0.5, 1) = 0.5, so 100 x 50; with overflow, max gives 1 and the size
        // stays. A zero size, or a factor that is negative, infinite or NaN, leaves the size
        // unchanged. An infinite target on one axis lets the other axis decide.
        if (mWidth != 0 && mHeight != 0) {
            final float x = width / mWidth;
            final float y = height / mHeight;
            final float scale = overflow ? Math.max(x, y) : Math.min(x, y);
            if (scale >= 0 && !Float.isInfinite(scale) && !Float.isNaN(scale)) {
                setSize(mWidth * scale, mHeight * scale);
            }
        }
    }

    /**
     * Gets Component total width.
     *
     * @return The total width in pixels. Includes padding.
     */
    public final float getWidth() {
        return mPadding != null ? mWidth + mPadding.left + mPadding.right : mWidth;
    }

    /**
     * Gets Component total height.
     *
     * @return The total height of the Component in pixels. Includes padding.
     */
    public final float getHeight() {
        return mPadding != null ? mHeight + mPadding.top + mPadding.bottom : mHeight;
    }

    /**
     * Get specified width of a component.
     *
     * @param edge Which edge, including margins and padding, to get the width for.
     * @return The width specified by type.
     */
    public float getWidth(int edge) {
        // Unknown edge values behave as EDGE_OUTER.
        if (edge == EDGE_OWN) {
            return mWidth;
        } else if (edge == EDGE_INNER) {
            // getInnerMargin() creates the margin rectangle if it is missing, so the first call
            // allocates. The inner width is the width without padding minus both inner margins.
            RectF innerMargin = getInnerMargin();
            return mWidth - innerMargin.left - innerMargin.right;
        } else {
            return getWidth();
        }
    }

    /**
     * Get specified height of a component.
     *
     * @param edge Which edge, including margins and padding, to get the height for.
     * @return The height specified by type.
     */
    public float getHeight(int edge) {
        if (edge == EDGE_OWN) {
            return mHeight;
        } else if (edge == EDGE_INNER) {
            RectF innerMargin = getInnerMargin();
            return mHeight - innerMargin.top - innerMargin.bottom;
        } else {
            return getHeight();
        }
    }

    /**
     * Calculates and gets Component total scaled width.
     *
     * @return The scaled width in pixels.
     */
    public final float getTransformedWidth() {
        return getWidth() * mScalingX;
    }

    /**
     * Calculates and gets Component total scaled height.
     *
     * @return The scaled height in pixels.
     */
    public final float getTransformedHeight() {
        return getHeight() * mScalingY;
    }

    /**
     * Sets whether this Component should be visible or not.
     *
     * @param visible <code>true</code> to make it visible, <code>false</code> otherwise.
     */
    public void setVisible(boolean visible) {
        if (visible != mSetToVisible) {
            mSetToVisible = visible;
            updateVisibility();
        }
    }

    /**
     * Returns whether or not this Component is set to be visible.
     *
     * @return <code>true</code> if set to visible, <code>false</code> otherwise.
     */
    public final boolean isSetToVisible() {
        return mSetToVisible;
    }

    /**
     * Returns whether or not this Component is visible.
     *
     * @return <code>true</code> if visible, <code>false</code> otherwise.
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Effective visibility is the own flag combined with the parent's effective visibility. A
     * component without a parent follows its own flag only.
     */
    protected void updateVisibility() {
        final boolean visible;
        final Component parent = mParent;
        if (parent != null) {
            visible = mSetToVisible && parent.mVisible;
        } else {
            visible = mSetToVisible;
        }
        if (visible != mVisible) {
            visibilityChanged(visible);
        }
    }

    /**
     * Propagates downward and stops at children whose effective visibility does not change. Each
     * changed component's listeners are told before its children are updated.
     */
    protected void visibilityChanged(boolean visible) {
        mVisible = visible;
        if (mComponentListeners != null && mComponentListeners.mNbrVisibilityChangeListeners != 0) {
            mComponentListeners.notifyVisibilityChanged(this, visible);
        }
        final int len = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < len; i++) {
            Component child = mChildren.get(i);
            boolean childVisible = visible && child.mSetToVisible;
            if (childVisible != child.mVisible) {
                child.visibilityChanged(childVisible);
            }
        }
    }

    /** Sets the order this component should be drawn in. */
    public final void setOrder(float order) {
        // The new order takes effect at the next sort; nothing is re-sorted here.
        mOrder = order;
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyOrderSet(this, order);
        }
    }

    /** The order this component is drawn in. */
    public final float getOrder() {
        return mOrder;
    }

    /**
     * Sets if children are drawn with respect to <code>mOrder</code> relative its siblings. The
     * smaller the value of, the earlier it'll be drawn. Children with equal value are drawn in the
     * Component's order.<br>
     * <b>Warning: Enabling this functionality results in a allocation free overhead of sorting and
     * should be used only if needed.<b>
     */
    public void setOrderingEnabled(boolean enable) {
        mChildOrderingEnabled = enable;
    }

    /**
     * Sets whether or not this Component should be culled while drawing.
     *
     * @param enabled <code>true</code> will attempt to cull this Component, while <code>false</code>
     *            does not perform any operation.
     */
    public void setCullingEnabled(boolean enabled) {
        mCullingEnabled = enabled;
    }

    /**
     * Sets whether or not descendants should be culled against the bounds of this Component.
     *
     * @param enabled <code>true</code> to provide a culling area for descendants.
     */
    public void setCullDescendants(boolean enabled) {
        // Enabling only allocates the area. drawChildren fills it each draw with this component's
        // drawn content bounds unless setCullingArea was used. Descendants test against it only if
        // their own culling is enabled.
        if (enabled) {
            if (mCullingArea == null) {
                mCullingArea = new RectF();
            }
            mAffectsDrawingState = true;
        } else {
            mCullingArea = null;
        }
    }

    /**
     * Sets the specific culling area for child Components, if culling is used. By default this
     * culling area equals the bounds of the Component that contains the Component with culling
     * enabled.
     *
     * @param l Left position of the culling area.
     * @param t Top position of the culling area.
     * @param r Right position of the culling area.
     * @param b Bottom position of the culling area.
     */
    public void setCullingArea(float l, float t, float r, float b) {
        // Coordinates are in the same space as getDrawnLeft() and getDrawnTop(). The area stays
        // fixed until resetCullingArea().
        mUserSetCullingArea = true;
        if (mCullingArea == null) {
            mCullingArea = new RectF();
        }
        mCullingArea.set(l, t, r, b);
        mAffectsDrawingState = true;
    }

    /**
     * Sets the specific culling area for child Components, if culling is used. By default this
     * culling area equals the bounds of the Component that contains the Component with culling
     * enabled.
     *
     * @param bounds Position and size of the culling area.
     */
    public void setCullingArea(RectF bounds) {
        setCullingArea(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Will use the calculated component bounds as culling area.
     */
    public void resetCullingArea() {
        // The rectangle is kept and overwritten by the next drawChildren.
        mUserSetCullingArea = false;
    }

    /**
     * Gets the specific culling area for child Components, if culling is used.
     *
     * @return The culling area bounds.
     */
    public final RectF getCullingArea() {
        return mCullingArea;
    }

    /**
     * Returns whether or not this Component is currently is considered as out of visible bounds
     * during drawing. Culling must be enabled in advance for this Component or any ancestor
     * Component.
     *
     * @return <code>true</code> if this Component will not be drawn. <code>false</code> if
     *         component is within the culling bounds.
     */
    public final boolean isCulled() {
        return mCulled;
    }

    /**
     * Warning: EXPERIMENTAL! When enabled, this Component and its descendants are clipped to its
     * bounds, discarding everything outside the Components bounds.
     *
     * @param enabled <code>true</code> to enabled clipping.
     */
    public void setClippingEnabled(boolean enabled) {
        // Clipping is applied only on draw paths that draw this component itself, so enabling it
        // prepares the component first.
        if (enabled) {
            prepareForDrawing();
        }
        mClippingEnabled = enabled;
    }

    public boolean isClippingEnabled() {
        return mClippingEnabled;
    }

    /**
     * Sets the opacity value of the Component. Value is expected to be in a range [0,..1]. A value
     * of 0 or lower is interpreted as Component being transparent, while higher than 1 is clamped to
     * fully opaque.
     *
     * @param alpha Opacity value, not ARGB.
     */
    public final void setAlpha(float alpha) {
        // mAlpha keeps the exact value even outside 0..1; clamping happens only on the Paint.
        mAlpha = alpha;
        updateAlpha(alpha);
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyAlphaChanged(this, alpha);
        }
    }

    protected void updateAlpha(float alpha) {
        // Only the Paint and mTransparent change, so without a Paint the alpha is stored but has
        // no drawing effect yet. Example: 0.5 gives round(255 * 0.5) = 128. Below 0.5/255 the
        // Paint alpha is 0 and the component is marked transparent; above 1 - 0.5/255 it is 255.
        if (mPaint != null) {
            // If we got a comparable alpha value <=> 0, disable drawing.
            if (alpha < ARGB_PRECISION) {
                mPaint.setAlpha(0x00);
                mTransparent = true;
            } else if (alpha > (1 - ARGB_PRECISION)) {
                mPaint.setAlpha(0xff);
                mTransparent = false;
            } else {
                mPaint.setAlpha(Math.round(FLOAT_TO_ARGB * alpha));
                mTransparent = false;
            }
        }
    }

    /**
     * Gets the opacity value of the Component.
     *
     * @return The opacity value, not ARGB.
     */
    public final float getAlpha() {
        return mAlpha;
    }

    /**
     * Fills the background with a solid colour.
     *
     * @param argb Color to paint.
     */
    public void setBackgroundColor(int argb) {
        // Clearing never allocates. A nonzero colour prepares the component for drawing so that
        // drawSelf runs for it.
        if (argb == 0) {
            if (mBackgroundPaint != null) {
                mBackgroundPaint.setColor(0x00000000);
            }
        } else {
            prepareForDrawing();
            if (mBackgroundPaint == null) {
                mBackgroundPaint = new Paint();
            }
            mBackgroundPaint.setColor(argb);
        }
    }

    /**
     * Sets a solid colour in RGB format for the Components background.
     *
     * @param rgb the RGB value, alpha value gets automatically set to 0xff (fully visible).
     */
    public void setBackgroundColorRgb(int rgb) {
        // The alpha byte is always forced to 0xff, so 0 gives opaque black rather than clearing
        // the background.
        setBackgroundColor(rgb | 0xff000000);
    }

    /**
     * Gets the solid colour the Component is set to use as background color. Alpha value included.
     *
     * @return The ARGB colour value.
     */
    public int getBackgroundColor() {
        return mBackgroundPaint != null ? mBackgroundPaint.getColor() : 0x00000000;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Sets a Paint object to draw the component with. The backend specifics might differ
     * between different Component sub-classes.
     *
     * @param paint a Paint objects which might contain different color specifics such as RGB-color,
     *            alpha, filters and more drawing specific information. The Paint object is directly
     *            used by the Component, disregarding any previous settings to the Component.
     */
    public void setPaint(Paint paint) {
        mPaint = paint;
        // The prepared flag follows the Paint. Re-applying mAlpha overwrites the supplied Paint's
        // alpha and notifies alpha listeners.
        mPreparedForDrawing = paint != null;
        // Update alpha-channel.
        setAlpha(mAlpha);
    }

    /**
     * Returns the Paint object that is used by the Component to draw the components with. The
     * backend specifics might differ between different Component sub-classes.
     *
     * @return the components main Paint object.
     */
    public final Paint getPaint() {
        return mPaint;
    }

    /**
     * Sets the pivot point reference of this Component, so it can be used as an absolute reference
     * point instead of component center. This pivot point references gets used on translation,
     * scaling and rotation matrix operations. The default value is (0.5, 0.5).
     *
     * @param pivotPointX pivot point x-reference.
     * @param pivotPointY pivot point y-reference.
     */
    public void setPivotPoint(float pivotPointX, float pivotPointY) {
        mPivotX = pivotPointX;
        mPivotY = pivotPointY;
    }

    /**
     * Sets the pivot point reference of this Component, so it can be used as an absolute reference
     * point instead of component center. This pivot point references gets used on translation,
     * scaling and rotation matrix operations. The default value is (0.5, 0.5).
     *
     * @param pivotPointX pivot point x-reference.
     * @param pivotPointY pivot point y-reference.
     * @param maintainPositon If position should be updated to maintain it's location while changing
     *            pivot point.
     */
    public void setPivotPoint(float pivotPointX, float pivotPointY, boolean maintainPositon) {
        if (maintainPositon) {
            // Moves by the distance between the old and new pivot, so the drawn content stays in
            // place. Example: width 100 and pivot 0.5 changed to 0 move x by -50.
            move(getWidth() * (pivotPointX - mPivotX), getHeight() * (pivotPointY - mPivotY));
        }
        mPivotX = pivotPointX;
        mPivotY = pivotPointY;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Sets the z-axis pivot point reference of this Component. This variable also affects the
     * z-position result, meaning this value acts as an offset from the actual z-position.<br>
     * Works only together with 3D projection.
     *
     * @param pivotPointZ Z-pivot point reference.
     * @see Component#setCameraProjection(int)
     */
    public void setPivotPointZ(float pivotPointZ) {
        mPivotZ = pivotPointZ;
    }

    /**
     * Gets the pivot point reference of this Component.
     */
    public final float getPivotPointX() {
        return mPivotX;
    }

    /**
     * Gets the pivot point reference of this Component.
     */
    public final float getPivotPointY() {
        return mPivotY;
    }

    /**
     * Snaps the pivot point to an integer pixel value relative the Component origin (left, top).
     */
    public final void snapPivotPointToPixel() {
        // Example: width 101 and pivot 0.5 give 50.5 pixels, rounded to 51, so the pivot becomes
        // 51/101.
        float pivotPxX = mPivotX * getWidth();
        float pivotPxY = mPivotY * getHeight();
        pivotPxX = Math.round(pivotPxX);
        pivotPxY = Math.round(pivotPxY);
        setPivotPoint(pivotPxX / getWidth(), pivotPxY / getHeight());
    }

    /**
     * Converts a position along x-axis into a proportion of Component width.
     */
    public final float convertPxToPivotX(final float value) {
        return value / getWidth();
    }

    /**
     * Converts a position along y-axis into a proportion of Component height.
     */
    public final float convertPxToPivotY(final float value) {
        return value / getHeight();
    }

    /**
     * Converts a proportion of Component width into pixels.
     */
    public final float convertPivotToPxX(float value) {
        return value * getWidth();
    }

    /**
     * Converts a proportion of Component height into pixels.
     */
    public final float convertPivotToPxY(float value) {
        return value * getHeight();
    }

    /**
     * Sets the scaling property of the Component. No size is affected, only the visual
     * transformation.
     *
     * @param scalingX value of x-axis scaling.
     * @param scalingY value of y-axis scaling.
     */
    public void setScaling(float scalingX, float scalingY) {
        mScalingX = scalingX;
        mScalingY = scalingY;
        // mScaled selects the drawing path. Scaling is visual only and never changes the size;
        // negative values mirror the drawing.
        mScaled = scalingX != 1 || scalingY != 1;
    }

    /**
     * Sets the scaling property of the Component. No size is affected, only the visual
     * transformation.
     *
     * @param scaling value of axis scaling.
     */
    public void setScaling(float scaling) {
        setScaling(scaling, scaling);
    }

    /**
     * Sets the scaling property to match the supplied size. When scaling is set this way, aspect
     * ratio is NOT maintained. No size is affected.
     *
     * @param width scale to this width.
     * @param height scale to this height.
     */
    public void setScalingToSize(float width, float height) {
        float w = getWidth();
        float h = getHeight();
        if (w != 0 && h != 0) {
            setScaling(width / w, height / h);
        }
    }

    /**
     * Set the scaling to match the supplied width, while keeping aspect ratio.
     *
     * @param width width.
     */
    public void setScalingToFitWidth(float width) {
        setScalingToFit(width, Float.POSITIVE_INFINITY, false);
    }

    /**
     * Set the scaling to match the supplied height, while keeping aspect ratio.
     *
     * @param height height.
     */
    public void setScalingToFitHeight(float height) {
        setScalingToFit(Float.POSITIVE_INFINITY, height, false);
    }

    /**
     * Sets scaling to fit to the specified size while keeping aspect ratio. Default behaviour is to
     * scale to fit inside the bounds.
     *
     * @param width width.
     * @param height height.
     * @param overflow Scale should overflow. When <code>false</code>, the scaling factor is clamped
     *            to fit inside.
     */
    public void setScalingToFit(final float width,  final float height, final boolean overflow) {
        float w = getWidth();
        float h = getHeight();
        // Uses the padded size; when that is zero, the scaling is left unchanged.
        if (w != 0 && h != 0) {
            final float x = width / w;
            final float y = height / h;
            final float scale = overflow ? Math.max(x, y) : Math.min(x, y);
            setScaling(scale);
        }
    }

    /**
     * Gets the x-axis scaling.
     */
    public final float getScalingX() {
        return mScalingX;
    }

    /**
     * Gets the y-axis scaling.
     */
    public final float getScalingY() {
        return mScalingY;
    }

    /**
     * Gets the scaling of the x-axis. For more precise value, use {@link #getScalingX()} or
     * {@link #getScalingY()}.
     */
    public final float getScaling() {
        return getScalingX();
    }

    /**
     * Sets the rotation degrees on the z-axis.
     *
     * @param degrees Rotation, expected in degrees.
     */
    public void setRotation(float degrees) {
        // Setting a single angle also clears the x and y rotations.
        mRotationX = 0;
        mRotationY = 0;
        mRotationZ = degrees;
        mRotated = degrees != 0;
    }

    /**
     * Gets the rotation degrees on the z-axis.
     */
    public final float getRotation() {
        return mRotationZ;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Sets the rotation degrees on the x, y and z-axes.
     *
     * @param degreesX Rotation around the x-axis, expected in degrees.
     * @param degreesY Rotation around the y-axis, expected in degrees.
     * @param degreesZ Rotation around the z-axis, expected in degrees.
     * @see Component#setCameraProjection(int)
     */
    public void setRotation(float degreesX, float degreesY, float degreesZ) {
        mRotationX = degreesX;
        mRotationY = degreesY;
        mRotationZ = degreesZ;
        mRotated = degreesZ != 0 || degreesY != 0 || degreesX != 0;
    }

    /**
     * Gets the rotation degrees around the x-axis.
     */
    public final float getRotationX() {
        return mRotationX;
    }

    /**
     * Gets the rotation degrees around the y-axis.
     */
    public final float getRotationY() {
        return mRotationY;
    }

    /**
     * Gets the rotation degrees around the z-axis.
     */
    public final float getRotationZ() {
        return mRotationZ;
    }

    /**
     * Sets the padding of the Component, setting it to the same value for all four edges.
     */
    public void setPadding(float padding) {
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Sets the padding of the Component, for all four edges.
     *
     * @param padding Contains the values used for padding calculation. This can be a common Rect
     *            object, element positions should be left, top, right, bottom.
     */
    public void setPadding(Rect padding) {
        // Padding changes do not notify size listeners; getPadding() creates the rectangle on
        // first use.
        getPadding().set(padding);
    }

    /**
     * Sets the padding of the Component, for all four edges.
     *
     * @param padding Contains the values used for padding calculation. This can be a common RectF
     *            object, element positions should be left, top, right, bottom.
     */
    public void setPadding(RectF padding) {
        getPadding().set(padding);
    }

    /**
     * Sets the padding of the Component, for all four edges.
     *
     * @param l left padding.
     * @param t top padding.
     * @param r right padding.
     * @param b bottom padding.
     */
    public void setPadding(float l, float t, float r, float b) {
        getPadding().set(l, t, r, b);
    }

    /**
     * Gets the padding property value of the Component. If no value has been set before, an default
     * initiated object is created and returned. The method should be used if directly doing changes
     * to the variable is desired for speed purposes. Else use the pre-defined set-methods such as
     * {@link #setPadding(float, float, float, float)}.
     *
     * @return The components padding values.
     */
    public final RectF getPadding() {
        // Returns the live rectangle, so changing it directly changes getWidth(), getHeight() and
        // drawing.
        if (mPadding == null) {
            mPadding = new RectF();
        }
        return mPadding;
    }

    /**
     * Sets the inner margin of the Component, setting it to the same value for all four edges. No
     * size is affected, only the internal draw bounds.
     */
    public void setInnerMargin(float margin) {
        setInnerMargin(margin, margin, margin, margin);
    }

    /**
     * Sets the inner margins of the Component, for all four edges. No size is affected, only the
     * internal draw bounds.
     *
     * @param innerMargin Contains the values used for inner margin calculation. This can be a
     *            common Rect object, element positions should be left, top, right, bottom.
     */
    public void setInnerMargin(Rect innerMargin) {
        getInnerMargin().set(innerMargin);
    }

    /**
     * Sets the inner margins of the Component, for all four edges. No size is affected, only the
     * internal draw bounds.
     *
     * @param innerMargin Contains the values used for inner margin calculation. This can be a
     *            common RectF object, element positions should be left, top, right, bottom.
     */
    public void setInnerMargin(RectF innerMargin) {
        getInnerMargin().set(innerMargin);
    }

    /**
     * Sets the inner margins of the Component, for all four edges. No size is affected, only the
     * internal draw bounds.
     *
     * @param l left inner margin.
     * @param t top inner margin.
     * @param r right inner margin.
     * @param b bottom inner margin.
     */
    public void setInnerMargin(float l, float t, float r, float b) {
        getInnerMargin().set(l, t, r, b);
    }

    /**
     * Gets inner margins of the side of the Component.
     *
     * @return The component inner margin values.
     */
    public final RectF getInnerMargin() {
        if (mInnerMargin == null) {
            mInnerMargin = new RectF();
        }
        return mInnerMargin;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Add a modifier to a Component.
     *
     * @param modifier To modify this Component by.
     */
    public void addModifier(ComponentModifier modifier) {
        if (mModifiers == null) {
            mModifiers = new ArrayList<ComponentModifier>(2);
        }
        mModifiers.add(modifier);
        modifier.addTo(this);
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Remove a modifier from this Component.
     *
     * @param modifier To remove from this Component.
     * @return <code>true</code> if modifier was removed.
     */
    public boolean removeModifier(ComponentModifier modifier) {
        boolean removed = false;
        if (mModifiers != null) {
            removed = mModifiers.remove(modifier);
            modifier.removeFrom(this);
        }
        return removed;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Remove a modifier of corresponding class from this Component.
     *
     * @param clazz The class of the modifier to remove.
     * @return The removed modifier, or <code>null</code> if no modifier was removed.
     */
    public <T extends ComponentModifier> T removeModifier(Class<T> clazz) {
        T modifier = getModifier(clazz);
        if (modifier != null) {
            removeModifier(modifier);
        }
        return modifier;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Get a modifier from a Component of specified class.
     *
     * @param clazz The class of the modifier to get.
     */
    @SuppressWarnings("unchecked")
    public <T extends ComponentModifier> T getModifier(Class<T> clazz) {
        ComponentModifier modifier = null;
        int numModifiers = mModifiers != null ? mModifiers.size() : 0;
        for(int i = 0; i < numModifiers; ++i) {
            modifier = mModifiers.get(i);
            // isInstance also matches subclasses; the first match in insertion order is returned.
            if (clazz.isInstance(modifier)) {
                return (T)modifier;
            }
        }
        return null;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Clear all modifiers from a Component.
     */
    public void clearModifiers() {
        int numModifiers = mModifiers != null ? mModifiers.size() : 0;
        for(int i = 0; i < numModifiers; ++i) {
            // Removes from the front each time. The count is read once, so every modifier present
            // at the start is removed and told.
            ComponentModifier modifier = mModifiers.remove(0);
            modifier.removeFrom(this);
        }
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Mirrors layout if not already mirrored.
     * {@link Component#mirrorLayout() mirrorLayout}
     */
    public void mirrorLayoutIfNeeded() {
        if (!isLayoutMirrored()) {
            mirrorLayout();
        }
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Mirrors the position, pivot point and padding attributes of the children of this Component,
     * unless mirroring is prevented.
     * {@link Component#setPosition(float, float) setPosition}
     * {@link Component#setPivotPoint(float, float) setPivotPoint}
     * {@link Component#setPadding(float, float, float, float) setPadding}
     */
    public void mirrorLayout() {
        // Mirrors only the children, around this component's origin; this component's own position
        // is not changed. Each call mirrors again, so mirrorLayoutIfNeeded is the way to mirror
        // once.
        if (!isPreventingLayoutMirroring()) {
            mLayoutMirrored = true;
            int nbrChildren = mChildren != null ? mChildren.size(): 0;
            for (int childIndex = 0; childIndex < nbrChildren; childIndex++) {
                Component child = mChildren.get(childIndex);
                mirrorComponent(child);
            }
        }
    }

    protected static void mirrorComponent(Component c) {
        // Negating x mirrors the child around the parent's origin, and flipping the pivot puts the
        // same edge on the mirrored side. Example: pivot 0 at x 30 becomes pivot 1 at x -30, so
        // the edge that was at 30 now sits at -30. Left and right padding are swapped.
        if (!c.isPreventingLayoutMirroring()) {
            // Update X position.
            c.setPosition(-c.mX, c.mY);
            // Update pivot point.
            c.setPivotPoint(1f - c.mPivotX, c.mPivotY);
            //Update padding.
            RectF padding = c.mPadding;
            if (padding != null) {
                float left = padding.left;
                float right = padding.right;
                c.setPadding(right, padding.top, left, padding.bottom);
            }
            // Flip scale.
            if (c.mFlipWhenMirrored) {
                // Reads the child's flag before the recursive mirrorLayout below sets it.
                if (c.isLayoutMirrored()) {
                    // Layout is already mirrored. Restore scaling to normal.
                    c.setScaling(Math.abs(c.getScalingX()), c.getScalingY());
                } else {
                    c.setScaling(-Math.abs(c.getScalingX()), c.getScalingY());
                }
            }

            // Mirror subtree of this component.
            c.mirrorLayout();
        }
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Sets whether or not the component should have its scaling changed when the layout mirrors.
     *
     * @param enable Whether or not the component should have its scaling changed when the layout
     *            mirrors.
     */
    public void setFlipWhenMirrored(boolean enable) {
        mFlipWhenMirrored = enable;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Returns whether or not the layout is mirrored. {@link #mirrorLayout()}
     */
    public boolean isLayoutMirrored() {
        return mLayoutMirrored;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Sets whether or not the component should be prevented from mirroring its layout.
     *
     * @param prevent <code>true</code> to prevent mirroring.
     */
    public void setPreventLayoutMirroring(boolean prevent) {
        mPreventLayoutMirroring = prevent;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Call {@link Component#setPreventLayoutMirroring(boolean)} on the children of this Component.
     *
     * @param prevent <code>true</code> to prevent mirroring.
     */
    public void setPreventLayoutMirroringOnChildren(boolean prevent) {
        int nbrChildren = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            Component child = mChildren.get(i);
            child.setPreventLayoutMirroring(prevent);
        }
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Returns whether or not the component is prevented from mirroring its layout.
     */
    public boolean isPreventingLayoutMirroring() {
        return mPreventLayoutMirroring;
    }

    /**
     * Grant access to accurate bounds dimensions and position of this Component. This method should
     * be used if modifying the object is not needed, but some data such as size and position data is
     * needed. For other purposes this method should be avoided and other utility methods used
     * instead.
     *
     * @return The bounds of this Component.
     */
    public RectF measureBounds() {
        return measureBounds(null);
    }

    /**
     * Grant access to accurate bounds dimensions and position of this Component. This method should
     * be used if modifying the object is not needed, but some data such as size and position data is
     * needed. For other purposes this method should be avoided and other utility methods used
     * instead.
     *
     * @param outContainer If a RectF object is already available, provide a pointer for it. If
     *            <code>null</code> is set, a new object will be allocated and returned.
     * @return The bounds of this Component.
     */
    public RectF measureBounds(final RectF outContainer) {
        // Passing -mX and -mY makes the result relative to this component's position point.
        // Example: mX 100, width 40 and pivot 0.5 give left -20 and right 20.
        return measureBounds(true, true, true, false, outContainer, -mX, -mY);
    }

    /**
     * Grant access to accurate bounds dimensions and position of this Component. This method should
     * be used if modifying the object is not needed, but some data such as size and position data is
     * needed. For other purposes this method should be avoided and other utility methods used
     * instead.
     *
     * @param includeSelf Include this Component when determining bounds.
     * @param includeChildren Include immediate children of the parent Component for measuring the
     *            target size.
     * @param includeDescendants Include all descendants (child, childs child, etc...) of the parent
     *            Component for measuring the target size.
     * @return The bounds of this Component.
     */
    public RectF measureBounds(boolean includeSelf, boolean includeChildren, boolean includeDescendants) {
        return measureBounds(includeSelf, includeChildren, includeDescendants, false, null, -mX, -mY);
    }

    /**
     * Grant access to accurate bounds dimensions and position of this Component. This method should
     * be used if modifying the object is not needed, but some data such as size and position data is
     * needed. For other purposes this method should be avoided and other utility methods used
     * instead.
     *
     * @param includeSelf Include this Component when determining bounds.
     * @param includeChildren Include immediate children of the parent Component for measuring the
     *            target size.
     * @param includeDescendants Include all descendants (child, childs child, etc...) of the parent
     *            Component for measuring the target size.
     * @param includeInvisible Include invisible children when determining bounds.
     * @return The bounds of this Component.
     */
    public RectF measureBounds(boolean includeSelf, boolean includeChildren, boolean includeDescendants,
            boolean includeInvisible) {
        return measureBounds(includeSelf, includeChildren, includeDescendants, includeInvisible, null,
                -mX, -mY);
    }

    /**
     * Grant access to accurate bounds dimensions and position of this Component. This method should
     * be used if modifying the object is not needed, but some data such as size and position data is
     * needed. For other purposes this method should be avoided and other utility methods used
     * instead.
     *
     * @param includeSelf Include this Component when determining bounds.
     * @param includeChildren Include immediate children of the parent Component for measuring the
     *            target size.
     * @param includeDescendants Include all descendants (child, childs child, etc...) of the parent
     *            Component for measuring the target size.
     * @param outContainer If a RectF object is already available, provide a pointer for it. If
     *            <code>null</code> is set, a new object will be allocated and returned.
     * @return The bounds of this Component.
     */
    public RectF measureBounds(boolean includeSelf, boolean includeChildren, boolean includeDescendants,
            RectF outContainer) {
        return measureBounds(includeSelf, includeChildren, includeDescendants, false, outContainer, -mX, -mY);
    }

    /**
     * Grant access to accurate bounds dimensions and position of this Component. This method should
     * be used if modifying the object is not needed, but some data such as size and position data is
     * needed. For other purposes this method should be avoided and other utility methods used
     * instead.
     *
     * @param includeSelf Include this Component when determining bounds.
     * @param includeChildren Include immediate children of the parent Component for measuring the
     *            target size.
     * @param includeDescendants Include all descendants (child, childs child, etc...) of the parent
     *            Component for measuring the target size.
     * @param includeInvisible Include invisible children when determining bounds.
     * @param outContainer If a RectF object is already available, provide a pointer for it. If
     *            <code>null</code> is set, a new object will be allocated and returned.
     * @return The bounds of this Component.
     */
    public RectF measureBounds(boolean includeSelf, boolean includeChildren, boolean includeDescendants,
            boolean includeInvisible, RectF outContainer) {
        return measureBounds(includeSelf, includeChildren, includeDescendants, includeInvisible, outContainer, -mX, -mY);
    }

    /**
     * Positions are accumulated as offsets from the starting point. Only positions, pivots and
     * padded sizes count; scaling and rotation are ignored.
     */
    protected RectF measureBounds(boolean includeSelf, boolean includeChildren, boolean includeDescendants,
            boolean includeInvisible, RectF outContainer, float offsetX, float offsetY) {
        final RectF currBounds = outContainer != null ? outContainer : new RectF();
        float left = Float.POSITIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY;
        float right = Float.NEGATIVE_INFINITY;
        float bottom = Float.NEGATIVE_INFINITY;
        // Without includeSelf the bounds start inverted at infinity and grow with each child.
        if (includeSelf) {
            left = offsetX + mX + getPointX(TOP);
            top = offsetY + mY + getPointY(TOP);
            right = offsetX + mX + getPointX(RIGHT);
            bottom = offsetY + mY + getPointY(BOTTOM);
        }
        if (includeChildren) {
            // Children are measured in this component's space, so its position joins the offset.
            offsetX += mX;
            offsetY += mY;
            int numChildren = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < numChildren; i++) {
                final Component child = mChildren.get(i);
                // Uses each child's own visibility flag, not the inherited visibility.
                if (includeInvisible || child.mSetToVisible) {
                    float cl;
                    float ct;
                    float cr;
                    float cb;
                    if (includeDescendants && child.mChildren != null && child.mChildren.size() != 0) {
                        // The recursive call writes into currBounds, the same object this call
                        // returns. Its values are copied out at once, and currBounds is set for
                        // this level only after the loop. The recursion always includes the child
                        // itself and all of its descendants.
                        child.measureBounds(true, true, true, includeInvisible, currBounds, offsetX, offsetY);
                        cl = currBounds.left;
                        ct = currBounds.top;
                        cr = currBounds.right;
                        cb = currBounds.bottom;
                    } else {
                        cl = offsetX + child.mX + child.getPointX(TOP);
                        ct = offsetY + child.mY + child.getPointY(TOP);
                        cr = offsetX + child.mX + child.getPointX(RIGHT);
                        cb = offsetY + child.mY + child.getPointY(BOTTOM);
                    }
                    if (cl < left) {
                        left = cl;
                    }
                    if (ct < top) {
                        top = ct;
                    }
                    if (cr > right) {
                        right = cr;
                    }
                    if (cb > bottom) {
                        bottom = cb;
                    }
                }
            }
            // When self is excluded and no child contributed, the result is an empty rectangle at
            // the origin instead of infinities.
            if (left == Float.POSITIVE_INFINITY) {
                left = 0;
                top = 0;
                right = 0;
                bottom = 0;
            }
        }
        currBounds.set(left, top, right, bottom);
        return currBounds;
    }

    /**
     * Create a bitmap from a component.
     *
     * @return bitmap drawing of component.
     */
    public Bitmap createBitmap() {
        return createBitmap(null, 0);
    }

    /**
     * Create a bitmap from a component.
     *
     * @param padding pixel padding to give bitmap.
     * @return bitmap drawing of component.
     */
    public Bitmap createBitmap(final int padding) {
        return createBitmap(null, padding);
    }

    /**
     * Create a bitmap from a component. If bitmap is <code>null</code>, a correctly sized bitmap
     * will be provided.
     *
     * @param bitmap existing bitmap to draw component to.
     * @return bitmap drawing of component.
     */
    public Bitmap createBitmap(Bitmap bitmap) {
        return createBitmap(bitmap, 0);
    }

    /**
     * Create a bitmap from a component. If bitmap is <code>null</code>, a correctly sized bitmap
     * will be provided.
     *
     * @param bitmap existing bitmap to draw component to.
     * @param padding pixel padding to give bitmap.
     * @return bitmap drawing of component.
     */
    public Bitmap createBitmap(Bitmap bitmap, final int padding) {
        // The size is the scaled size rounded up, made positive so that negative scaling still
        // gives a usable size, plus the padding on both sides. Example: transformed width 10.2 and
        // padding 2 give 11 + 4 = 15.
        final int w = (int)Math.abs(Math.ceil(getTransformedWidth())) + (padding * 2);
        final int h = (int)Math.abs(Math.ceil(getTransformedHeight())) + (padding * 2);

        // A supplied bitmap is cleared even when nothing is drawn, and it is used at its own size,
        // so content beyond it is cut off.
        if (bitmap != null) {
            bitmap.eraseColor(0x00000000);
        }

        // With a zero size and no bitmap supplied, null is returned.
        if (w > 0 && h > 0) {
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            final Canvas tmpCanvas = new Canvas(bitmap);
            // Puts the top-left corner at (padding, padding) whatever the pivot point.
            drawAt(tmpCanvas, padding, padding, TOP, TOP);
        }
        return bitmap;
    }

    /**
     * Indicates whether or not this component has been drawn at least once.
     */
    public boolean hasBeenDrawn() {
        // The sentinel -Integer.MAX_VALUE is set in the constructor and replaced by the first draw
        // that reaches this component while it is set to visible.
        return mDrawnLeft != -Integer.MAX_VALUE;
    }

    /**
     * Indicates whether or not this view is actually drawn on the Screen.
     *
     * @return <code>true</code> if the view is drawn on the Screen at the time we went through the
     *         draw call.
     */
    public boolean isDrawn() {
        return hasBeenDrawn() && isVisible() && !isCulled();
    }

    /**
     * Gets the x position for this Component during last draw-loop, including all affecting parent
     * Components.
     *
     * @return x coordinate, in world coordinates.
     */
    public final float getDrawnLeft() {
        return mDrawnLeft;
    }

    /**
     * Gets the y position for this Component during last draw-loop, including all affecting parent
     * Components.
     *
     * @return y coordinate, in world coordinates.
     */
    public final float getDrawnTop() {
        return mDrawnTop;
    }

    /**
     * Draw component at a certain position directly to a custom canvas. Conserves the original x and
     * y position of the component.
     *
     * @param g The canvas to draw to.
     * @param x Position along the x-axis.
     * @param y Position along the y-axis.
     */
    public final void drawAt(Canvas g, float x, float y) {
        // The position is swapped in only for this call; the stored position is the same once it
        // returns.
        final float origX = mX;
        final float origY = mY;
        mX = x;
        mY = y;
        draw(g);
        mX = origX;
        mY = origY;
    }

    /**
     * Draw component at a certain position directly to a custom canvas. Conserves the original x and
     * y position of the component, if one is set. Uses pivot point reference as placement reference.
     *
     * @param g The canvas to draw to.
     * @param x Position along the x-axis.
     * @param y Position along the y-axis.
     * @param pivotPointX Reference point along the x-axis.
     * @param pivotPointY Reference point along the y-axis.
     */
    public final void drawAt(Canvas g, float x, float y, float pivotPointX, float pivotPointY) {
        // Uses the scaled size. Example: width 50, scaling 2, pivot 0.5 and pivotPointX TOP give
        // an offset of 100 * (0 - 0.5) = -50, so the component is drawn at x + 50 and its scaled
        // left edge lands on x.
        float offsetX = getTransformedWidth() * (pivotPointX - mPivotX);
        float offsetY = getTransformedHeight() * (pivotPointY - mPivotY);
        drawAt(g, x - offsetX, y - offsetY);
    }

    /** Main method used for drawing. Calls internal draw methods. */
    public final void draw(final Canvas canvas) {
        // Drawing directly, for example into a bitmap, has to work for a hidden component, so it
        // is made visible for the call and set back afterwards. mVisible is forced as well,
        // because setVisible(true) leaves it false when only an ancestor is hidden.
        final boolean oldVisibility = mVisible;
        final boolean oldSetToVisible = mSetToVisible;
        if (oldVisibility == false) {
            setVisible(true);
            mVisible = true;
        }
        // Each direct draw takes a root state from the shared pool and draws this component at its
        // own position in canvas coordinates, with no parent offset.
        final DrawingState state = DrawingState.obtain();
        draw(canvas, 0, 0, state);
        DrawingState.recycle(state);
        if (oldVisibility == false) {
            setVisible(oldSetToVisible);
            mVisible = false;
        }
    }

    /**
     * Main method used for drawing. Calls internal draw methods.
     *
     * @param canvas Canvas to draw to.
     * @param xFromParent World x-position of the parent.
     * @param yFromParent World y-position of the parent.
     * @param state Current drawing state.
     */
    public void draw(final Canvas canvas, final float xFromParent, final float yFromParent, final DrawingState state) {
        if (mSetToVisible) {
            onPreDraw();
            float rX, rY;
            float offsetX, offsetY;
            float x = mX;
            float y = mY;
            // offsetX and offsetY lead from the position point (the pivot) to the top-left of the
            // content area, past the left and top padding. Example: mWidth 100, padding 10 on each
            // side and pivot 0.5 give getWidth() 120 and offsetX = -60 + 10 = -50.
            if (mPadding != null) {
                offsetX = -getWidth() * mPivotX + mPadding.left;
                offsetY = -getHeight() * mPivotY + mPadding.top;
            } else {
                offsetX = -mWidth * mPivotX;
                offsetY = -mHeight * mPivotY;
            }

            // Snaps the world position to the nearest whole pixel by adjusting the local x and y,
            // and rounds the pivot offset half away from zero. Example: a world x of 10.3 lowers x
            // by 0.3 and a world x of 10.7 raises it by 0.3, giving 10 and 11. An offset of -20.5
            // becomes -21 and 12.4 becomes 12.
            if (!mDrawOnSubPixels || DRAW_ONLY_ON_INTEGER_POSITIONS) {
                rX = (xFromParent + x) - (int)(xFromParent + x);
                rY = (yFromParent + y) - (int)(yFromParent + y);
                x -= rX < 0.5f ? rX : (rX - 1);
                y -= rY < 0.5f ? rY : (rY - 1);
                offsetX = (int)(offsetX < 0 ? offsetX - 0.5f : offsetX + 0.5f);
                offsetY = (int)(offsetY < 0 ? offsetY - 0.5f : offsetY + 0.5f);
            }

            // The child offsets are the world position of this component's position point, without
            // the pivot offset. Children are placed relative to that point, not relative to the
            // top-left corner.
            float childXFromParent = xFromParent + x;
            float childYFromParent = yFromParent + y;
            float offX = childXFromParent + offsetX;
            float offY = childYFromParent + offsetY;
            // Recorded before the culling test, so a culled component still reports where it would
            // have been drawn, and hasBeenDrawn() becomes true.
            mDrawnLeft = offX;
            mDrawnTop = offY;
            // Check if we are in drawn clipping bounds.
            if (mCullingEnabled || mCulled) {
                // A component that is currently culled is tested again even if culling has since
                // been turned off, so that it can become unculled. The precise test needs the kept
                // transform matrix, which only exists after setKeepUpdatedTransformMatrix(true)
                // and a draw. The plain test uses the unscaled, unrotated content size in drawn
                // coordinates.
                if (mTransformMatrix != null && mPreciseCulling) {
                    RectF bounds = state.mTemps.mRect;
                    ComponentTransform.calculateComponentBoundingRectOnScreen(this, bounds);
                    if (cull(bounds.left, bounds.top, bounds.right, bounds.bottom, state.mCullingArea)) {
                        return;
                    }
                } else if (cull(offX, offY, offX + mWidth, offY + mHeight, state.mCullingArea)) {
                    return;
                }
            }
            // A camera in the state means an ancestor uses 3D projection, so this component is
            // placed through that camera and its x and y rotations take effect. Without a camera
            // only the z rotation is used.
            Camera camera3d = state.mCamera3d;
            if (camera3d != null) {
                Matrix matrix3d = state.mTemps.mMatrix;
                // Pivot point.
                camera3d.save();
                // With no z pivot the component is translated and rotated about its own position
                // point, in the order z, y, x. The y translation and the y rotation are negated
                // because the camera's y axis runs opposite to the canvas's.
                if (mPivotZ == 0) {
                    camera3d.translate(x, -y, mZ);
                    if (mRotated) {
                        // Yaw pitch roll (z,y,x).
                        if (mRotationZ != 0) {
                            camera3d.rotateZ(mRotationZ);
                        }
                        if (mRotationY != 0) {
                            camera3d.rotateY(-mRotationY);
                        }
                        if (mRotationX != 0) {
                            camera3d.rotateX(mRotationX);
                        }
                    }
                } else {
                    // Calculate pivot point z relative the component z coordinate, rotated along
                    // with the x and y rotation.
                    float pivotVectorZ = (float)(Math.cos(mRotationX * (Math.PI / 180))
                            * Math.sin((-90f - mRotationY) * (Math.PI / 180)));
                    // Cancel out z-position relative pivot point.
                    camera3d.translate(x, -y, (mZ - 1.4f * mPivotZ * pivotVectorZ));
                    // Worked value: with no x or y rotation the factor is cos(0) * sin(-90°) = -1,
                    // so the camera moves to mZ + 1.4 * mPivotZ, rotates there, and then moves by
                    // mPivotZ after the rotation.
                    if (mRotated) {
                        // Yaw pitch roll (z,y,x).
                        if (mRotationZ != 0) {
                            camera3d.rotateZ(mRotationZ);
                        }
                        if (mRotationY != 0) {
                            camera3d.rotateY(-mRotationY);
                        }
                        if (mRotationX != 0) {
                            camera3d.rotateX(mRotationX);
                        }
                    }
                    // Update pivot point.
                    camera3d.translate(0, 0, mPivotZ);
                }
                // The camera matrix is read only after every camera operation. The pre-operations
                // that follow then act first on each point: the pivot offset, then scaling, then
                // the 3D transform.
                camera3d.getMatrix(matrix3d);
                // Scaling.
                if (mScaled) {
                    matrix3d.preScale(mScalingX, mScalingY);
                }
                // Pivot point.
                matrix3d.preTranslate(offsetX, offsetY);
                // Save matrix.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.concat(matrix3d);
                drawSelf(canvas, state); // Draw component.
                // In PROJECTION_2D this component's canvas transform stays in place for its
                // children. The camera is removed from the state while they draw, so they take the
                // flat paths relative to it. The camera is restored first so its operations for
                // this component do not leak out.
                final boolean draw2DAfterChildren = mProjection == PROJECTION_2D;
                if (draw2DAfterChildren) {
                    // Restore camera.
                    camera3d.restore();
                    // Clip to bounds (including padding) for children.
                    if (mChildren != null) {
                        if (mClippingEnabled) {
                            setupClipping(canvas);
                        }
                        // Undoes the pivot offset so children are placed from this component's
                        // position point. The canvas.restore() below then removes it together with
                        // the rest of the matrix.
                        canvas.translate(-offsetX, -offsetY);
                        state.mCamera3d = null;
                        drawChildren(canvas, childXFromParent, childYFromParent, state);
                        state.mCamera3d = camera3d;
                        if (mClippingEnabled) {
                            // Restore clipping.
                            canvas.restore();
                        }
                    }
                    // Restore matrix.
                    canvas.restore();
                } else {
                    // Restore matrix.
                    canvas.restore();
                    // Default projection: the canvas matrix is restored before the children, but
                    // the camera still holds this component's translation and rotation. Each
                    // child's camera operations therefore nest inside it. The camera is restored
                    // only after the whole subtree.
                    if (mChildren != null) {
                        drawChildren(canvas, childXFromParent, childYFromParent, state);
                    }
                    // Restore camera.
                    camera3d.restore();
                }
            } else if (!mScaled && mRotationZ == 0) {
                // When the component is not prepared and no matrix has to be captured, drawSelf is
                // skipped and only the children are drawn, translated to this component's
                // position. Clipping is not applied here; setClippingEnabled(true) always prepares
                // the component, which sends it to the other branch.
                if (!mPreparedForDrawing && !mKeepTransformMatrix) {
                    // Translate to next draw position point.
                    if (mChildren != null) {
                        if (x != 0 || y != 0) {
                            canvas.translate(x, y);
                            drawChildren(canvas, childXFromParent, childYFromParent, state);
                            canvas.translate(-x, -y);
                        } else {
                            drawChildren(canvas, childXFromParent, childYFromParent, state);
                        }
                    }
                } else {
                    // Translate to draw position. Includes pivot point reference.
                    canvas.translate(x + offsetX, y + offsetY);
                    // The clip save stores only the clip. Each translation in this branch is
                    // therefore undone by hand, and every translate must be matched by its inverse
                    // before leaving.
                    if (mClippingEnabled) {
                        setupClipping(canvas);
                    }
                    drawSelf(canvas, state); // Draw component.
                    if (mChildren != null) {
                        // Translate for pivot point.
                        canvas.translate(-offsetX, -offsetY);
                        // Translate to next draw position point.
                        drawChildren(canvas, childXFromParent, childYFromParent, state);
                        // Completes the inverse of the first translation; the pivot offset was
                        // already undone before the children.
                        canvas.translate(-x, -y);
                    } else {
                        // Translate for pivot point.
                        canvas.translate(-offsetX - x, -offsetY - y);
                    }
                    if (mClippingEnabled) {
                        canvas.restore();
                    }
                }
            } else {
                // This scratch matrix is shared by every depth through DrawingState.Temps.
                // Children may reuse it because canvas.concat has already copied its values.
                // Applied to a point, the order is pivot offset, scaling, rotation, then
                // translation to the position, so scaling and rotation happen about the position
                // point.
                Matrix matrix = state.mTemps.mMatrix;
                // Translate to pivot point.
                matrix.setTranslate(offsetX, offsetY);
                // Scaling.
                if (mScaled) {
                    matrix.postScale(mScalingX, mScalingY);
                }
                // The canvas y axis points down, so a positive postRotate turns clockwise.
                // Negating makes a positive mRotationZ turn counter-clockwise on screen.
                if (mRotated) {
                    // Rotation is applied in the inverted direction.
                    matrix.postRotate(-mRotationZ);
                }
                // Translate to next draw position point.
                matrix.postTranslate(x, y);
                // Save matrix.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                // Set new matrix.
                canvas.concat(matrix);
                if (mClippingEnabled) {
                    setupClipping(canvas);
                }
                drawSelf(canvas, state); // Draw component.
                if (mChildren != null) {
                    // Translate back from the pivot point offset.
                    canvas.translate(-offsetX, -offsetY);
                    // Translate to next draw position point.
                    drawChildren(canvas, childXFromParent, childYFromParent, state);
                }
                // The clip was saved after the matrix, so the clip is popped first and the matrix
                // after it.
                if (mClippingEnabled) {
                    canvas.restore();
                }
                // Restore matrix.
                canvas.restore();
            }
        }
    }

    /** Draw self, with transformations and alpha still set from parent. */
    protected void drawSelf(final Canvas canvas, final DrawingState state) {
        // The matrix is captured right after the caller's save and concat. It therefore maps this
        // component's content origin to the screen, including every ancestor transform. It is
        // allocated once and then reused.
        if (mKeepTransformMatrix) {
            if (mTransformMatrix == null) {
                mTransformMatrix = new Matrix();
            }
            // Immediately after a canvas save + concat, this method returns the current canvas
            // matrix that includes all its parent canvas translation, rotation, scaling, etc.
            canvas.getMatrix(mTransformMatrix);
        }

        // mTransparent stays true until a Paint exists and the alpha reaches ARGB_PRECISION, so a
        // component without a Paint never draws itself or its background.
        if (!mTransparent) {
            // When the inherited alpha is below full, the Paint alpha is multiplied by it for the
            // draw and restored after onDraw. Example: own 0.5 and inherited 0.5 give 0.25,
            // painted as round(255 * 0.25) = 64. A product under ARGB_PRECISION skips drawing
            // entirely.
            if (state.mAlpha < (1 - ARGB_PRECISION)) {
                final float curAlpha = getAlpha();
                final float newAlpha = curAlpha * state.mAlpha;
                if (newAlpha >= ARGB_PRECISION) {
                    updateAlpha(newAlpha);
                    if (mBackgroundPaint != null && mBackgroundPaint.getColor() != 0x00000000) {
                        drawBackground(canvas, newAlpha);
                    }
                    onDraw(canvas);
                    // Restoring through updateAlpha also resets mTransparent to match the
                    // component's own alpha.
                    updateAlpha(curAlpha);
                }
            } else {
                if (mBackgroundPaint != null) {
                    drawBackground(canvas, getAlpha());
                }
                onDraw(canvas);
            }
        }
    }

    /**
     * Scales the alpha already held in the background colour instead of replacing it, then puts it
     * back so the stored colour is unchanged. Example: colour alpha 200 at alpha 0.5 draws with
     * 100. The rectangle covers the content area from 0 to mWidth and 0 to mHeight, padding
     * excluded.
     */
    protected void drawBackground(final Canvas canvas, final float alpha) {
        if (alpha < (1 - ARGB_PRECISION)) {
            final int currentBackgroundAlpha = mBackgroundPaint.getAlpha();
            final int newAlpha = Math.round(currentBackgroundAlpha * (alpha));
            if (newAlpha > 0) {
                mBackgroundPaint.setAlpha(newAlpha);
                canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);
                mBackgroundPaint.setAlpha(currentBackgroundAlpha);
            }
        } else {
            canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);
        }
    }

    /** Draw children. */
    protected void drawChildren(Canvas canvas, float offX, float offY, DrawingState state) {
        // A new state is pushed only when this component changes what its children inherit: a
        // culling area, a camera, or an alpha other than 1. Without a user-set area, the culling
        // area is refreshed to this component's content bounds from this draw, in the same
        // coordinates as getDrawnLeft() and getDrawnTop().
        if (mAffectsDrawingState || mAlpha != 1) {
            if (!mUserSetCullingArea && mCullingArea != null) {
                mCullingArea.set(mDrawnLeft, mDrawnTop, mDrawnLeft + mWidth, mDrawnTop + mHeight);
            }
            state = state.createFrom(this);
        }
        // Ordered drawing goes through the mSorted scratch array, which is cleared afterwards so
        // that it keeps no removed child reachable. The caller guarantees that mChildren is not
        // null.
        if (mChildOrderingEnabled) {
            sortChildren();
            int numChildren = mChildren.size();
            final Component[] childrenSorted = mSorted;
            for (int i = 0; i < numChildren; i++) {
                Component child = childrenSorted[i];
                child.draw(canvas, offX, offY, state);
            }
            Arrays.fill(mSorted, null);
        } else {
            final ArrayList<Component> children = mChildren;
            final int numChildren = children.size();
            for (int i = 0; i < numChildren; i++) {
                final Component child = children.get(i);
                child.draw(canvas, offX, offY, state);
            }
        }
    }

    /**
     * Only the clip is saved, so the caller's matching restore leaves any matrix changes in place.
     * The clip is the content area measured from the current origin, padding excluded.
     */
    private void setupClipping(final Canvas canvas) {
        // Save only the clip state; restored by the caller.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(0, 0, mWidth, mHeight);
    }

    /**
     * Determines if this component should be rendered, by testing its bounds against the culling
     * area.
     *
     * @param l Left coordinate.
     * @param t Top coordinate.
     * @param r Right coordinate.
     * @param b Bottom coordinate.
     * @param area Culling area.
     * @return <code>true</code> if this component is culled, <code>false</code> otherwise.
     */
    protected boolean cull(float l, float t, float r, float b, RectF area) {
        // A component is culled only when its rectangle lies entirely outside the area; touching
        // an edge counts as inside. A null area never culls.
        boolean culled = area != null && (
                l > area.right ||
                t > area.bottom ||
                r < area.left ||
                b < area.top);
        // Changes are applied only when mScene.isDrawingScene() is true. Otherwise the result is
        // returned without touching mCulled or the descendants.
        if (culled != mCulled && mScene.isDrawingScene()) {
            cullingChanged(culled);
            dispatchCullingChanged(culled);
        }
        return culled;
    }

    /**
     * A newly attached child inherits its parent's culled state, and a detached child becomes
     * unculled. Descendants are not updated here.
     */
    protected void updateCulling() {
        final boolean culled = mParent != null ? mParent.mCulled : false;
        if (culled != mCulled) {
            cullingChanged(culled);
        }
    }

    protected void cullingChanged(boolean culled) {
        mCulled = culled;
        if (mComponentListeners != null && mComponentListeners.mNbrVisibilityChangeListeners != 0) {
            mComponentListeners.notifyCullingChanged(this, culled);
        }
    }

    /**
     * Every descendant is visited. A descendant with its own culling enabled is only ever forced
     * to culled; when the area becomes visible again it keeps its state until its own next cull
     * test.
     */
    protected void dispatchCullingChanged(boolean culled) {
        final int len = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < len; i++) {
            Component child = mChildren.get(i);
            if (culled || !child.mCullingEnabled) {
                child.cullingChanged(culled);
            }
            child.dispatchCullingChanged(culled);
        }
    }

    /** Sort children array with respect to their order. */
    protected void sortChildren() {
        final ArrayList<Component> children = mChildren;
        final int len = children.size();
        // The scratch array is reallocated when it is too small or more than four times too large.
        // Example: 3 children and an array of 13 give a new array of 3, while an array of 12 is
        // kept. When the array is larger, toArray writes null right after the last child.
        if (mSorted == null || mSorted.length < len || mSorted.length > len * 4) {
            mSorted = new Component[len];
        }
        mChildren.toArray(mSorted);

        final Component[] sort = mSorted;
        // Insertion sort. Start at idx 1 as idx 0 is first and thus sorted.
        for (int i = 1; i < len; i++) {
            final Component child = sort[i];
            final float o = child.mOrder;
            // Insertion sort is stable, because a child only moves past strictly greater orders.
            // Equal orders therefore keep their child-list order, as setOrderingEnabled promises.
            // It allocates nothing and runs close to linear when the order rarely changes.
            if (o < sort[i - 1].mOrder) {
                sort[i] = sort[i - 1];
                int k;
                for (k = i - 2; k >= 0; k--) {
                    if (o >= sort[k].mOrder) {
                        break; // Found its correct position, break.
                    }
                    sort[k + 1] = sort[k];
                }
                sort[k + 1] = child;
            }
        }
    }

    /** Called when this component is laid out. */
    protected void onLayout(float width, float height) {
    }

    /** Add component to new parent (not scene). */
    protected void onAddedTo(Component parent) {
    }

    /** Removed component from parent (not scene). */
    protected void onRemovedFrom(Component parent) {
    }

    /** Triggered when this component is added to scene. */
    protected void onAddedToScene(Scene scene) {
    }

    /** Triggered when this component is removed from scene. */
    protected void onRemovedFromScene(Scene scene) {
    }

    /** Triggered when direct child is added to this component. */
    protected void onChildAdded(Component child) {
    }

    /** Triggered when direct child is removed from this component. */
    protected void onChildRemoved(Component child) {
    }

    /** Called before a component is processed for drawing. */
    protected void onPreDraw() {
    }

    /** Draws the content of this component. */
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Outputs component's properties and position in a simple String.
     *
     * @return Component as a String.
     */
    @Override
    public String toString() {
        int numChildren = mChildren != null ? mChildren.size() : 0;
        String mCulledStr;
        String mDrawnLeftStr;
        String mDrawnTopStr;
        if(hasBeenDrawn()) {
            mCulledStr = String.valueOf(mCulled);
            mDrawnLeftStr = String.valueOf(mDrawnLeft);
            mDrawnTopStr = String.valueOf(mDrawnTop);
        } else {
            mCulledStr = "<never drawn>";
            mDrawnLeftStr = "<never drawn>";
            mDrawnTopStr = "<never drawn>";
        }
        String sceneStr = "<none>";
        if(mScene != null) {
            sceneStr = isDescendantOf(mScene) ? mScene.toShortString() +"(added)" : mScene.toShortString();
        }
        String mParentStr = "<none>";
        if(mParent != null) {
            mParentStr = mParent.toShortString();
        }
        final String childIndexStr = mParent != null? ", child=" + getIndexInParent(): "";
        return toShortString() + " [x=" + mX
                + ", y=" + mY
                + ", w=" + mWidth
                + ", h=" + mHeight
                + ", drawn=" + isDrawn()
                + ", visible=" + mVisible
                + ", culled=" + mCulledStr
                + ", alpha=" + mAlpha
                + ", wx=" + getWorldX()
                + ", wy=" + getWorldY()
                + ", drawnleft=" + mDrawnLeftStr
                + ", drawntop=" + mDrawnTopStr
                + ", children=" + numChildren
                + ", scene=" + sceneStr
                + ", parent=" + mParentStr
                + childIndexStr
                + "]";
    }

    /**
     * Outputs component's properties and position in a detailed String.
     *
     * @return Component as a String.
     */
    public String toLongString() {
        int numChildren = mChildren != null ? mChildren.size() : 0;
        String mCulledStr;
        String mDrawnLeftStr;
        String mDrawnTopStr;
        String drawnBoundsString;
        if(hasBeenDrawn()) {
            mCulledStr = String.valueOf(mCulled);
            mDrawnLeftStr = String.valueOf(mDrawnLeft);
            mDrawnTopStr = String.valueOf(mDrawnTop);
            if (mKeepTransformMatrix) {
                drawnBoundsString = String.valueOf(ComponentTransform
                        .calculateComponentBoundingRectOnScreen(this));
            } else {
                drawnBoundsString = "<disabled>";
            }
        } else {
            mCulledStr = "<never drawn>";
            mDrawnLeftStr = "<never drawn>";
            mDrawnTopStr = "<never drawn>";
            drawnBoundsString = "<never drawn>";
        }
        String sceneStr = "<none>";
        if(mScene != null) {
            sceneStr = isDescendantOf(mScene) ? mScene.toShortString() +"(added)" : mScene.toShortString();
        }
        String mParentStr = "<none>";
        if(mParent != null) {
            mParentStr = mParent.toShortString();
        }
        final String childIndexStr = mParent != null? ", child=" + getIndexInParent(): "";
        return toShortString() + " [x=" + mX
                + ", y=" + mY
                + ", z=" + mZ
                + ", w=" + mWidth
                + ", h=" + mHeight
                + ", bounds=(" + (mX + getPointX(TOP))
                    + ", " + (mY + getPointY(TOP))
                    + ", " + (mX  + getPointX(RIGHT))
                    + ", " + (mY  + getPointY(BOTTOM))
                    + ")"
                + ", drawn=" + isDrawn()
                + ", visible=" + mVisible
                + ", culled=" + mCulledStr
                + ", alpha=" + mAlpha
                + ", worldx=" + getWorldX()
                + ", worldy=" + getWorldY()
                + ", worldz=" + getWorldZ()
                + ", worldbounds=(" + (getWorldX() + getPointX(TOP))
                    + ", " + (getWorldY() + getPointY(TOP))
                    + ", " + (getWorldX()  + getPointX(RIGHT))
                    + ", " + (getWorldY()  + getPointY(BOTTOM))
                    + ")"
                + ", scalingx=" + mScalingX
                + ", scalingy=" + mScalingY
                + ", drawnleft=" + mDrawnLeftStr
                + ", drawntop=" + mDrawnTopStr
                + ", screenbounds=" + drawnBoundsString
                + ", clipping=" + mClippingEnabled
                + ", order=" + mOrder
                + ", children=" + numChildren
                + ", scene=" + sceneStr
                + ", parent=" + mParentStr
                + childIndexStr
                + "]";
    }

    /**
     * Return a short String identifying this component, using its class name, hash code and name
     * if one is set.
     *
     * @return Component as a short String.
     */
    public String toShortString() {
        String id = getClass().getName();
        final int lastDot = id.lastIndexOf('.');
        if (lastDot != -1) {
            id = id.substring(lastDot + 1);
        }
        id = id + "@" + Integer.toHexString(hashCode());
        if(mName != null) {
            id = mName + " (" + id + ")";
        }
        return id;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Sets the projection for components added to this to one of: PROJECTION_DEFAULT,
     * PROJECTION_2D or PROJECTION_3D.<br>
     *
     * @see Component#setCameraPerspective(float)
     */
    public void setCameraProjection(int projection) {
        if (projection != mProjection) {
            mProjection = projection;
            // Only PROJECTION_3D owns a camera, and children draw through it via the drawing
            // state. PROJECTION_2D has no camera of its own; it only changes how this component
            // draws under an ancestor's camera.
            if (projection == PROJECTION_3D) {
                mCamera3d = new Camera();
                setCameraPerspective(1f);
                mAffectsDrawingState = true;
            } else {
                mCamera3d = null;
            }
        }
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Sets the camera distance used for the perspective.<br>
     * Works only together with 3D projection and Android SDK API 12 or above.
     *
     * @param factor Scaling factor for default perspective value. Default is 1.
     * @see Component#PROJECTION_3D
     */
    public void setCameraPerspective(float factor) {
        // Camera.setLocation needs API 12. The distance is inversely proportional to factor, so
        // factor 2 halves it. factor is clamped to a small positive value so the division never
        // uses zero or a negative. Without a Context the base value is used unscaled.
        if (mCamera3d != null && Build.VERSION.SDK_INT >= 12) {
            float defaultEdgeOffset = 6200f;
            if (hasContext()) {
                DisplayMetrics metricsDevice = mScene.getContext().getResources().getDisplayMetrics();
                defaultEdgeOffset *= metricsDevice.density / metricsDevice.densityDpi;
            }
            factor = factor < 0.00001f ? 0.00001f : factor;
            mCamera3d.setLocation(0, 0, defaultEdgeOffset / factor);
        }
    }

    /**
     * <b>Warning: EXPERIMENTAL STUFF!</b><br>
     * Returns the x-axis scaling factor of the camera projection at the given z-position.
     *
     * @param z the z-position.
     * @return the x-axis scaling factor, or <code>1.0f</code> if there is no camera.
     * @see Component#setCameraProjection(int)
     */
    public float getCameraPerspectiveScaling(final float z) {
        float scaling = 1f;
        if (mCamera3d != null) {
            final Matrix transformMatrix = new Matrix();
            // save and restore leave the camera as it was. Each call allocates a Matrix and an
            // array.
            mCamera3d.save();
            mCamera3d.translate(0, 0, z);
            mCamera3d.getMatrix(transformMatrix);
            mCamera3d.restore();
            final float[] mValues = new float[9];
            transformMatrix.getValues(mValues);
            scaling = mValues[Matrix.MSCALE_X];
        }
        return scaling;
    }

    /**
     * <b>Warning: EXPERIMENTAL STUFF!</b><br>
     * Gets the component that has a camera, i.e. this component or the nearest ancestor with 3D
     * projection mode.
     *
     * @return the component, or <code>null</code> if neither this component nor any ancestor has a
     *         camera.
     */
    public Component findCameraComponent() {
        // Starts with this component itself.
        Component next = this;
        while (next != null) {
            if (next.mCamera3d != null) {
                return next;
            }
            next = next.mParent;
        }
        return null;
    }

    /**
     * Sets whether this component should be drawn with "high quality".
     *
     * @param value sets whether this component should be drawn with "high quality".
     */
    public void setHighQuality(boolean value) {
        mHighQuality = value;
    }

    /**
     * Gets whether this component should be drawn with "high quality-settings".
     *
     * @return value if component is drawn with "high quality".
     * @see Component#setHighQuality(boolean)
     */
    public boolean isHighQuality() {
        return mHighQuality;
    }

    /**
     * Determines whether this component is drawn on sub-pixel positions, or snapped to integer
     * pixel positions.
     *
     * @param value Drawing on sub-pixels positions?
     * @see Component#DRAW_ONLY_ON_INTEGER_POSITIONS
     */
    public void setDrawOnSubpixels(boolean value) {
        mDrawOnSubPixels = value;
    }

    /**
     * <b>Warning: EXPERIMENTAL!</b><br>
     * Prepares this component to be drawn, creating a Paint if none is set.
     */
    public void prepareForDrawing() {
        // A Paint set earlier is kept unchanged.
        mPreparedForDrawing = true;
        if (mPaint == null) {
            if (Build.VERSION.SDK_INT >= 11) {
                setPaint(new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            } else {
                setPaint(new Paint());
            }
        }
    }

    /**
     * Returns whether this component has been prepared for drawing.
     */
    public boolean isPreparedForDrawing() {
        return mPreparedForDrawing;
    }

    /**
     * Gets the listeners listening to changes on this component.
     *
     * @return The listeners.
     */
    public ComponentListeners getListeners() {
        if (mComponentListeners == null) {
            mComponentListeners = new ComponentListeners();
        }
        return mComponentListeners;
    }

    /** Class used for debugging purposes. */
    public ComponentDebug getDebug() {
        if (mDebug == null) {
            mDebug = new ComponentDebug(this);
            // Debug drawing needs a prepared component, so it is prepared once here.
            if (!isPreparedForDrawing()) {
                prepareForDrawing();
            }
        }
        return mDebug;
    }

    /**
     * <b>Warning: EXPERIMENTAL STUFF!</b><br>
     * Determines whether the transformation matrix, including any translation, scaling, rotation
     * and more, should be stored when this component is drawn in
     * {@link #drawSelf(Canvas, DrawingState)}.
     *
     * @param value Should transformation matrix be updated during draw-loop.
     */
    public void setKeepUpdatedTransformMatrix(boolean value) {
        mKeepTransformMatrix = value;
    }

    /**
     * Gets the transformation matrix of the top-left position, i.e. calculated position of this
     * component, calculated when this component was drawn.
     *
     * @return the transformation matrix.
     * @see Component#setKeepUpdatedTransformMatrix(boolean)
     */
    public Matrix getTransformMatrix() {
        return mTransformMatrix;
    }

    /**
     * Re-use an iterator object to avoid allocations. Usage example: <code>for (Component child :
     * component) { }</code>
     */
    public void setFastIteration(boolean enabled) {
        // With fast iteration, every iterator() call returns the same object after resetting it.
        // Nested loops over this component, or an iterator kept across calls, share one position.
        if (enabled) {
            if (mFastIterator == null) {
                mFastIterator = new ComponentIterator<Component>();
            }
        } else {
            mFastIterator = null;
        }
    }

    public <T extends Component> ComponentIterator<T> iterator(Class<T> childClass) {
        // The class only sets the element type. Children are not filtered, and a wrong type fails
        // at the caller's cast.
        return new ComponentIterator<T>();
    }

    @Override
    public Iterator<Component> iterator() {
        ComponentIterator<Component> iter;
        if (mFastIterator != null) {
            mFastIterator.reset();
            iter = mFastIterator;
        } else {
            iter = new ComponentIterator<Component>();
        }
        return iter;
    }

    /**
     * Checks whether this component has a Scene with a Context.
     */
    protected boolean hasContext() {
        return mScene != null && mScene.getContext() != null;
    }

    protected void assertHasChildren() {
        if (mChildren == null) {
            throw new IllegalStateException("Component has no children." + print());
        }
    }

    protected void assertContext() {
        if (!hasContext()) {
            throw new IllegalStateException("A Scene with a Context must be provided." + print());
        }
    }

    /**
     * Used in exception messages and includes the full toString().
     */
    private String print(){
        return " Component: " + this;
    }

    /**
     * Bound to the enclosing component. The child count is captured at creation or reset, so
     * children added during iteration are not visited.
     */
    public class ComponentIterator<T> implements Iterator<T>, Iterable<T> {
        private int mSize;
        private int mIndex;

        protected ComponentIterator() {
            mSize = mChildren != null ? mChildren.size() : 0;
        }

        public void reset() {
            mIndex = 0;
            mSize = mChildren != null ? mChildren.size() : 0;
        }

        @Override
        public boolean hasNext() {
            return mIndex < mSize;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T next() {
            return (T)mChildren.get(mIndex++);
        }

        @Override
        public void remove() {
            --mIndex;
            removeChildAt(mIndex);
            --mSize;
        }

        @Override
        public Iterator<T> iterator() {
            return this;
        }
    }

    /**
     * Drawing state inherited down the tree. States form a linked chain with one entry per nesting
     * depth that pushes state, reused from frame to frame. Siblings at the same depth overwrite
     * the same next state, which works because each one fills it before drawing its own children.
     */
    protected static class DrawingState {
        private static final List<DrawingState> sPool = new ArrayList<DrawingState>();

        protected static class Temps {
            protected Matrix mMatrix = new Matrix();
            protected RectF mRect = new RectF();
        }

        protected Camera mCamera3d;
        protected RectF mCullingArea;
        protected float mAlpha = 1;
        protected DrawingState mNext;
        protected Temps mTemps;

        public DrawingState() {
            mTemps = new Temps();
        }

        /**
         * States in a chain share one Temps, so the scratch matrix and rectangle exist once per
         * chain.
         */
        private DrawingState(Temps temps) {
            mTemps = temps;
        }

        /**
         * Builds the chain in advance, so createFrom allocates nothing for the first preAllocated
         * nesting levels.
         */
        public DrawingState(final int preAllocated) {
            this();
            DrawingState prev = this;
            for (int i = 0; i < preAllocated; i++) {
                DrawingState next = new DrawingState(mTemps);
                prev.mNext = next;
                prev = next;
            }
        }

        /**
         * The outermost camera wins, so a nested component draws through its ancestor's camera.
         * The innermost culling area wins, and alpha multiplies: alphas 0.5 and 0.8 along the path
         * give 0.4.
         */
        public final DrawingState createFrom(Component c) {
            if (mNext == null) {
                mNext = new DrawingState(mTemps);
            }
            mNext.mCamera3d = mCamera3d != null ? mCamera3d : c.mCamera3d;
            mNext.mCullingArea = c.mCullingArea != null ? c.mCullingArea : mCullingArea;
            mNext.mAlpha = c.mAlpha * mAlpha;
            return mNext;
        }

        public final void clear() {
            mCamera3d = null;
            mCullingArea = null;
        }

        /**
         * The pool is static and shared by every component, so access is synchronized. A state
         * taken here must go back through recycle, and its chain is then reused by the next draw.
         */
        public static final DrawingState obtain() {
            synchronized (sPool) {
                int last = sPool.size() - 1;
                if (last >= 0) {
                    return sPool.remove(last);
                } else {
                    return new DrawingState();
                }
            }
        }

        public static final void recycle(final DrawingState state) {
            synchronized (sPool) {
                sPool.add(state);
            }
        }
    }

    public interface TextComponent {
        public CharSequence getText();
    }

    public interface BitmapComponent {
        public Bitmap getBitmap();
    }

    public interface LayoutHandler {

        public void onLayout(Component c, float width, float height);

    }

}
