/*
 * Keeps one list of listeners per event category for a component and passes change events on to
 * them. Each notify method walks the list for its category, up to that category's counter, and
 * makes one callback per listener. Hierarchy events can take a second path. When a listener
 * implements HierarchyChangeListener.Recursive and the changed component has children, it is told
 * about every component in that subtree. putInRecursiveQueue collects the subtree depth-first into
 * a queue that nested calls share. The nested interfaces declare the callbacks, and each Adapter
 * gives them empty bodies so an implementer overrides only what it needs.
 */
package com.velnenor.flix.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry with one list and one matching counter per listener category; the counters, not the
 * list sizes, bound every notify loop.
 */
public class ComponentListeners {

    /**
     * Change listeners in registration order, which is also the order the notify loops reach them;
     * capacity starts at two and grows as needed.
     */
    protected final List<ChangeListener> mChangeListeners = new ArrayList<ChangeListener>(2);
    protected final List<ComponentListener> mComponentListeners = new ArrayList<ComponentListener>(2);
    protected final List<HierarchyChangeListener> mHierarchyChangeListeners = new ArrayList<HierarchyChangeListener>(2);
    protected final List<VisibilityChangeListener> mVisibilityChangeListeners = new ArrayList<VisibilityChangeListener>(2);
    protected final List<BoundsChangeListener> mBoundsChangeListeners = new ArrayList<BoundsChangeListener>(2);

    /**
     * The add and remove methods keep this in step with mChangeListeners. Notify loops reread it
     * on every pass, so a listener added from inside a callback is reached in that same pass.
     */
    protected int mNbrChangeListeners;
    protected int mNbrComponentListeners;
    protected int mNbrHierarchyChangeListeners;
    protected int mNbrVisibilityChangeListeners;
    protected int mNbrBoundsChangeListeners;

    /**
     * Pre-order list of subtree components waiting to reach mAddedRecursiveListener. It is created
     * on the first recursive add and emptied after each outermost delivery; an empty queue means
     * no delivery is running.
     */
    protected List<Component> mAddedRecursiveQueue;
    /**
     * Plays the same role as mAddedRecursiveQueue, for removals.
     */
    protected List<Component> mRemovedRecursiveQueue;

    /**
     * The Recursive listener whose outermost loop is draining mAddedRecursiveQueue, or null when
     * none is running; nested calls compare against it to decide whether to append or deliver on
     * their own.
     */
    private HierarchyChangeListener.Recursive mAddedRecursiveListener;
    private HierarchyChangeListener.Recursive mRemovedRecursiveListener;

    /**
     * Appends at the end, so this listener hears events after all earlier ones; registering the
     * same instance twice makes it receive every event twice.
     */
    public void addListener(ChangeListener listener) {
        mChangeListeners.add(listener);
        mNbrChangeListeners++;
    }

    /**
     * List.remove drops only the first equal entry, so a listener registered twice needs two
     * removals.
     */
    public void removeListener(ChangeListener listener) {
        mChangeListeners.remove(listener);
        mNbrChangeListeners--;
    }

    public void addListener(ComponentListener listener) {
        mComponentListeners.add(listener);
        mNbrComponentListeners++;
    }

    public void removeListener(ComponentListener listener) {
        mComponentListeners.remove(listener);
        mNbrComponentListeners--;
    }

    public void addListener(HierarchyChangeListener listener) {
        mHierarchyChangeListeners.add(listener);
        mNbrHierarchyChangeListeners++;
    }

    public void removeListener(HierarchyChangeListener listener) {
        mHierarchyChangeListeners.remove(listener);
        mNbrHierarchyChangeListeners--;
    }

    public void addListener(VisibilityChangeListener listener) {
        mVisibilityChangeListeners.add(listener);
        mNbrVisibilityChangeListeners++;
    }

    public void removeListener(VisibilityChangeListener listener) {
        mVisibilityChangeListeners.remove(listener);
        mNbrVisibilityChangeListeners--;
    }

    public void addListener(BoundsChangeListener listener) {
        mBoundsChangeListeners.add(listener);
        mNbrBoundsChangeListeners++;
    }

    public void removeListener(BoundsChangeListener listener) {
        mBoundsChangeListeners.remove(listener);
        mNbrBoundsChangeListeners--;
    }

    /**
     * Passes the new name to every change listener in registration order; the same loop shape
     * serves the other ChangeListener events below.
     */
    void notifyNameChanged(Component component, String name) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onNameChanged(component, name);
        }
    }

    void notifyIdChanged(Component component, int id) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onIdChanged(component, id);
        }
    }

    void notifyPropertySet(Component component, Object property, Object value) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onPropertySet(component, property, value);
        }
    }

    void notifyPropertyRemoved(Component component, Object property, Object oldValue) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onPropertyRemoved(component, property, oldValue);
        }
    }

    void notifyOrderSet(Component component, float order) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onOrderChanged(component, order);
        }
    }

    void notifyAlphaChanged(Component component, float alpha) {
        for (int i = 0; i < mNbrChangeListeners; i++) {
            mChangeListeners.get(i).onAlphaChanged(component, alpha);
        }
    }

    /**
     * Only the parent is forwarded; the component argument never reaches the listener.
     */
    void notifyAddedTo(Component component, Component parent) {
        for (int i = 0; i < mNbrComponentListeners; i++) {
            mComponentListeners.get(i).onAddedTo(parent);
        }
    }

    void notifyRemovedFrom(Component component, Component parent) {
        for (int i = 0; i < mNbrComponentListeners; i++) {
            mComponentListeners.get(i).onRemovedFrom(parent);
        }
    }

    void notifyAddedToScene(Component component, Scene scene) {
        for (int i = 0; i < mNbrComponentListeners; i++) {
            mComponentListeners.get(i).onAddedToScene(scene);
        }
    }

    void notifyRemovedFromScene(Component component, Scene scene) {
        for (int i = 0; i < mNbrComponentListeners; i++) {
            mComponentListeners.get(i).onRemovedFromScene(scene);
        }
    }

    /**
     * Non-recursive listeners, and recursive ones when the added component is a leaf, get one call
     * with the real parent. A Recursive listener given a component with children instead gets one
     * call per subtree node, all with a null parent. For example, adding A with children B and D,
     * where C sits under B, delivers A, B, C, D.
     */
    protected void notifyComponentAdded(Component component, Component addedTo) {
        for (int i = 0; i < mNbrHierarchyChangeListeners; i++) {
            HierarchyChangeListener listener = mHierarchyChangeListeners.get(i);
            if (!(listener instanceof HierarchyChangeListener.Recursive) || !component.hasChildren()) {
                listener.onComponentAdded(component, addedTo);
            } else {
                notifyComponentAddedRecursive((HierarchyChangeListener.Recursive) listener, component, addedTo);
            }
        }
    }

    /**
     * Mirrors notifyComponentAdded; on the recursive path removedFrom is not passed on, so every
     * subtree callback sees null.
     */
    protected void notifyComponentRemoved(Component component, Component removedFrom) {
        for (int i = 0; i < mNbrHierarchyChangeListeners; i++) {
            HierarchyChangeListener listener = mHierarchyChangeListeners.get(i);
            if (!(listener instanceof HierarchyChangeListener.Recursive) || !component.hasChildren()) {
                listener.onComponentRemoved(component, removedFrom);
            } else {
                notifyComponentRemovedRecursive((HierarchyChangeListener.Recursive) listener, component);
            }
        }
    }

    /**
     * Delivers the whole subtree rooted at component to listener, parent before children. The
     * shared queue lets callbacks that add more components extend a delivery that is already
     * running instead of nesting a new loop.
     */
    protected void notifyComponentAddedRecursive(HierarchyChangeListener.Recursive listener, Component component,
            Component addedTo) {
        if (mAddedRecursiveQueue == null) {
            mAddedRecursiveQueue = new ArrayList<Component>();
        }

        // The queue is empty only for the outermost call. If a listener callback starts another
        // recursive notification for the same listener, that nested call finds the queue non-empty,
        // only appends its subtree and returns; for another listener it delivers its subtree at once.
        // The loop below still delivers appended entries because it rereads size() on every pass.
        boolean first = mAddedRecursiveQueue.isEmpty();
        // A nested call for a different listener cannot join the shared queue, because the running
        // loop would hand those components to the wrong listener. So it gathers its subtree into a
        // private list and delivers it at once.
        if (!first && listener != mAddedRecursiveListener) {
            List<Component> queue = new ArrayList<Component>();
            putInRecursiveQueue(component, queue);
            for (int i = 0; i < queue.size(); i++) {
                listener.onComponentAdded(queue.get(i), null);
            }
            return;
        }
        putInRecursiveQueue(component, mAddedRecursiveQueue);

        if (first) {
            // Recorded before the loop so that nested calls made from the callbacks below can tell
            // that this listener owns the queue.
            mAddedRecursiveListener = listener;
            for (int i = 0; i < mAddedRecursiveQueue.size(); i++) {
                listener.onComponentAdded(mAddedRecursiveQueue.get(i), null);
                // Nulling each delivered slot drops the queue's reference while later entries,
                // possibly appended by callbacks, are still pending; clear then empties the list
                // so the next call is outermost again.
                mAddedRecursiveQueue.set(i, null);
            }
            mAddedRecursiveQueue.clear();
            mAddedRecursiveListener = null;
        }
    }

    /**
     * Uses the same queue protocol as notifyComponentAddedRecursive, with mRemovedRecursiveQueue
     * and mRemovedRecursiveListener, and passes null as removedFrom for every node.
     */
    protected void notifyComponentRemovedRecursive(HierarchyChangeListener.Recursive listener, Component component) {
        if (mRemovedRecursiveQueue == null) {
            mRemovedRecursiveQueue = new ArrayList<Component>();
        }

        // Same outermost-call rule as for added components: nested removals for the same listener
        // only append, and the loop already running delivers them; others are delivered at once.
        boolean first = mRemovedRecursiveQueue.isEmpty();
        if (!first && listener != mRemovedRecursiveListener) {
            List<Component> queue = new ArrayList<Component>();
            putInRecursiveQueue(component, queue);
            for (int i = 0; i < queue.size(); i++) {
                listener.onComponentRemoved(queue.get(i), null);
            }
            return;
        }
        putInRecursiveQueue(component, mRemovedRecursiveQueue);

        if (first) {
            mRemovedRecursiveListener = listener;
            for (int i = 0; i < mRemovedRecursiveQueue.size(); i++) {
                listener.onComponentRemoved(mRemovedRecursiveQueue.get(i), null);
                // Clears the delivered slot for the same reason as in the added path; entries
                // appended by nested removals are still picked up because size() is reread.
                mRemovedRecursiveQueue.set(i, null);
            }
            mRemovedRecursiveQueue.clear();
            mRemovedRecursiveListener = null;
        }
    }

    /**
     * Depth-first pre-order walk that appends the component and then each child's whole subtree in
     * child index order, so a parent always comes before its descendants. Recursion depth equals
     * tree depth.
     */
    protected void putInRecursiveQueue(Component component, List<Component> recursiveQueue) {
        recursiveQueue.add(component);

        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = component.getChild(i);
            putInRecursiveQueue(child, recursiveQueue);
        }
    }

    /**
     * Passes the new visibility flag to the visibility listeners in registration order.
     */
    void notifyVisibilityChanged(Component component, boolean visible) {
        for (int i = 0; i < mNbrVisibilityChangeListeners; i++) {
            mVisibilityChangeListeners.get(i).onVisibilityChanged(component, visible);
        }
    }

    /**
     * Shares the visibility listener list; culled is passed through unchanged.
     */
    void notifyCullingChanged(Component component, boolean culled) {
        for (int i = 0; i < mNbrVisibilityChangeListeners; i++) {
            mVisibilityChangeListeners.get(i).onCullingChanged(component, culled);
        }
    }

    /**
     * Walks only mBoundsChangeListeners, passing the new width and height.
     */
    void notifySizeChanged(Component component, float width, float height) {
        for (int i = 0; i < mNbrBoundsChangeListeners; i++) {
            mBoundsChangeListeners.get(i).onSizeChanged(component, width, height);
        }
    }

    /// ---------------------------------------------------------------------
    /// Listeners
    /// ---------------------------------------------------------------------
    public interface ChangeListener {
        /**
         * Every method has an empty body, but the class is abstract, so a subclass is needed
         * before it can be instantiated.
         */
        abstract class Adapter implements ChangeListener {
            @Override
            public void onPropertySet(Component component, Object key, Object value) {
            }

            @Override
            public void onPropertyRemoved(Component component, Object key, Object value) {
            }

            @Override
            public void onNameChanged(Component component, String name) {
            }

            @Override
            public void onIdChanged(Component component, int id) {
            }

            @Override
            public void onOrderChanged(Component component, float order) {
            }

            @Override
            public void onAlphaChanged(Component component, float alpha) {
            }

            @Override
            public void onSizeChanged(Component component, float width, float height) {
            }
        }

        void onPropertySet(Component component, Object key, Object value);

        /**
         * For removals the value argument carries the value the property held before it was
         * removed.
         */
        void onPropertyRemoved(Component component, Object key, Object value);

        void onNameChanged(Component component, String name);

        void onIdChanged(Component component, int id);

        void onOrderChanged(Component component, float order);

        void onAlphaChanged(Component component, float alpha);

        void onSizeChanged(Component component, float width, float height);
    }

    public interface ComponentListener {
        /**
         * Unlike the other adapters this one is concrete and static, so it can be instantiated
         * directly.
         */
        public static class Adapter implements ComponentListener {
            @Override
            public void onAddedTo(Component parent) {
            }

            @Override
            public void onRemovedFrom(Component parent) {
            }

            @Override
            public void onAddedToScene(Scene scene) {
            }

            @Override
            public void onRemovedFromScene(Scene scene) {
            }
        }

        void onAddedTo(Component parent);

        void onRemovedFrom(Component parent);

        void onAddedToScene(Scene scene);

        void onRemovedFromScene(Scene scene);
    }

    public interface HierarchyChangeListener {
        /**
         * Marker subinterface that adds no methods; implementing it only switches the hierarchy
         * notify methods to subtree delivery when the component has children.
         */
        public interface Recursive extends HierarchyChangeListener {
            /**
             * Combines the empty bodies of HierarchyChangeListener.Adapter with the Recursive
             * marker.
             */
            public abstract class Adapter extends HierarchyChangeListener.Adapter implements Recursive {

            }

        }

        public abstract class Adapter implements HierarchyChangeListener {
            @Override
            public void onComponentAdded(Component component, Component addedTo) {
            }

            @Override
            public void onComponentRemoved(Component component, Component removedFrom) {
            }
        }

        /**
         * addedTo is null for every call made through recursive subtree delivery.
         */
        void onComponentAdded(Component component, Component addedTo);

        void onComponentRemoved(Component component, Component removedFrom);
    }

    public interface VisibilityChangeListener {
        /**
         * Empty-bodied base for visibility listeners, so a subclass overrides only the callback it
         * needs.
         */
        public abstract class Adapter implements VisibilityChangeListener {
            @Override
            public void onVisibilityChanged(Component component, boolean visible) {
            }

            @Override
            public void onCullingChanged(Component component, boolean culled) {

            }
        }

        void onVisibilityChanged(Component component, boolean visible);

        void onCullingChanged(Component component, boolean culled);
    }

    public interface BoundsChangeListener {
        /**
         * Empty-bodied base for listeners that only care about size changes.
         */
        public abstract class Adapter implements BoundsChangeListener {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
            }
        }

        void onSizeChanged(Component component, float width, float height);
    }

}
