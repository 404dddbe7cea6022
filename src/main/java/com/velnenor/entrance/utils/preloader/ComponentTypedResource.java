package com.velnenor.entrance.utils.preloader;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;

/**
 * A resource for preloading subclasses of {@link com.velnenor.flix.components.Component}.
 *
 */
public class ComponentTypedResource<T extends Component> extends PreloaderResource<T> {
    
    /**
     * Key under which a component stores its resource, so that descendants can find it as their
     * parent.
     */
    public static final String COMPONENT_RESOURCE_PROPERTY = "ComponentResource.Property";
    
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_VERTICAL = 1;
    public static final int DIRECTION_HORIZONTAL = 2;
    /**
     * Equals 3, so both axis checks in onCalculateResourceWeight apply.
     */
    public static final int DIRECTION_BOTH = DIRECTION_VERTICAL | DIRECTION_HORIZONTAL;
    /**
     * Multiplied by 50 to form the bonus subtracted from the weight of components that overlap the
     * scene bounds.
     */
    public static final int SCREEN_SIZE = EntranceUiUtils.dpi(1920f);
    
    private int mEstimatedLoadedSizeBytes;
    private int mDirection;
    private PreloaderResource<?> mDesignatedParent;

    /**
     * Creates a component resource.
     *
     * @param component The {@link com.velnenor.flix.components.Component} to
     * wrap.
     */
    public ComponentTypedResource(T component) {
        this(component, null, DIRECTION_BOTH);
    }

    /**
     * Creates a component resource.
     *
     * @param component The {@link com.velnenor.flix.components.Component} to
     * wrap.
     * @param parent   Explicit parent for this resource. {@code null} for default
     * parenting resolving.
     */
    public ComponentTypedResource(T component, PreloaderResource<?> parent) {
        this(component, parent, DIRECTION_BOTH);
    }

    /**
     * Creates a component resource.
     *
     * @param component The {@link com.velnenor.flix.components.Component} to
     * wrap.
     * @param direction Specifies direction for calculating weight. Use
     * bitwise-or to use multiple directions, see {@link ComponentTypedResource#DIRECTION_NONE},
     * {@link ComponentTypedResource#DIRECTION_VERTICAL}, {@link ComponentTypedResource#DIRECTION_HORIZONTAL}.
     */
    public ComponentTypedResource(T component, int direction) {
        this(component, null, direction);
    }

    /**
     * Creates a component resource with explicit parent.
     *
     * @param component The {@link com.velnenor.flix.components.Component} to
     * wrap.
     * @param parent Explicit parent for this resource. {@code null} for default
     * parenting resolving.
     * @param direction Specifies direction for calculating weight. Use
     * bitwise-or to use multiple directions, see {@link ComponentTypedResource#DIRECTION_NONE},
     * {@link ComponentTypedResource#DIRECTION_VERTICAL}, {@link ComponentTypedResource#DIRECTION_HORIZONTAL}.
     */
    public ComponentTypedResource(T component, PreloaderResource<?> parent, int direction) {
        super(component);
        mDesignatedParent = parent;
        // A null component gets no property and no listener, so it never joins the preloader on
        // its own.
        setWeightDirection(direction);
        if (component != null) {
            // Store self reference in the component
            setComponentResource(component, this);
            // Initial add
            if (component.isAddedToScene()) {
                if (mDesignatedParent != null) {
                    mDesignatedParent.add(this);
                } else {
                    // Throws IllegalStateException when no ancestor holds a resource, so ancestors
                    // must be wrapped first.
                    findParentResource(component).add(this);
                }
            }
            // The listener is never removed, so the resource rejoins the preloader each time the
            // component re-enters a scene.
            component.getListeners().addListener(new ComponentListeners.ComponentListener.Adapter() {

                @Override
                public void onAddedToScene(Scene scene) {
                    if (mDesignatedParent != null) {
                        mDesignatedParent.add(ComponentTypedResource.this);
                    } else {
                        findParentResource(component).add(ComponentTypedResource.this);
                    }
                }

                @Override
                public void onRemovedFromScene(Scene scene) {
                    ComponentTypedResource.this.removeFromPreloader();
                }
            });
        }
    }

    /**
     * The search starts at the argument's parent, so a resource stored on the argument itself is
     * never returned.
     */
    private PreloaderResource<?> findParentResource(final Component parent) {
        Component iterator = parent.getParent();
        while (iterator != null) {
            PreloaderResource<?> resource = getComponentResource(iterator);
            if (resource != null) {
                return resource;
            }
            iterator = iterator.getParent();
        }
        // Reached when the root is passed without finding any resource on the way.
        throw new IllegalStateException(
                "Component has no ancestor with a PreloaderResource: " + parent);
    }

    /**
     * The estimated size of the resource after loaded.
     *
     * @param sizeBytes The estimated size of the resource in bytes after it is
     * loaded.
     * @return {@code this}, to be used for setup of resource
     */
    public ComponentTypedResource<T> setEstimatedLoadedSizeBytes(int sizeBytes) {
        // Defaults to 0 until set, and is returned unchanged by onEstimateLoadedSizeBytes.
        mEstimatedLoadedSizeBytes = sizeBytes;
        return this;
    }

    /**
     * Specifies direction for calculating weight
     *
     * @param direction Use bitwise-or to use multiple directions,
     * see {@link ComponentTypedResource#DIRECTION_NONE},
     * {@link ComponentTypedResource#DIRECTION_VERTICAL}, {@link ComponentTypedResource#DIRECTION_HORIZONTAL}.
     * @return {@code this}
     */
    public ComponentTypedResource<T> setWeightDirection(int direction) {
        mDirection = direction;
        return this;
    }

    @Override
    public int onEstimateLoadedSizeBytes(Preloader preloader, PreloaderResource<T> resource) {
        return mEstimatedLoadedSizeBytes;
    }

    /**
     * Priority weight is based on the distance from the scene origin to the
     * components bounding rectangle in the scene. If the component is part of the
     * scene and its rectangle is overlapping the screen, the weight is decreased by
     * {@link #SCREEN_SIZE} times 50.
     */
    @Override
    public float onCalculateResourceWeight(Preloader preloader, PreloaderResource<T> resource) {
        float weight = 0;
        final T component = resource.getItem();
        if (mDirection == DIRECTION_NONE || component == null) {
            // Fixed weight when no direction is used or there is no component
            return Preloader.WEIGHT_NONE;
        }
        // Lower weights come first, so detached components sort after every attached one.
        if (!component.isAddedToScene()) {
            // Always be at the end of the queue
            weight = Float.POSITIVE_INFINITY;
        } else {
            final Scene scene = component.getScene();
            final float sceneX = component.getWorldX(scene);
            final float sceneY = component.getWorldY(scene);
            final float compLeft = sceneX + component.getPointX(0f);
            final float compRight = sceneX + component.getPointX(1f);
            final float compTop = sceneY + component.getPointY(0f);
            final float compBottom = sceneY + component.getPointY(1f);
            final float sceneLeft = scene.getPointX(0f), sceneRight = scene.getPointX(1f);
            final float sceneTop = scene.getPointY(0f), sceneBottom = scene.getPointY(1f);
            float distance = 0;
            // Distance is measured from the scene origin 0, not from the scene bounds. For
            // example, a span of y 300..500 adds 300, a span of -50..-10 adds 10, and a span of
            // -200..100 adds 0.
            if ((mDirection & DIRECTION_VERTICAL) != 0) {
                if (compBottom < 0f) {
                    distance += Math.abs(compBottom);
                } else if (compTop > 0f) {
                    distance += Math.abs(compTop);
                } else {
                    // object overlaps 0 on y-axis
                    distance += 0f;
                }
            }

            if ((mDirection & DIRECTION_HORIZONTAL) != 0) {
                if (compRight < 0f) {
                    distance += Math.abs(compRight);
                } else if (compLeft > 0f) {
                    distance += Math.abs(compLeft);
                } else {
                    // object overlaps 0 on x-axis
                    distance += 0f;
                }
            }
            // The bounds test is inclusive, so touching a scene edge counts as overlapping.
            boolean overlapsScreen = (compTop <= sceneBottom && compBottom >= sceneTop) &&
                    (compLeft <= sceneRight && compRight >= sceneLeft);
            // A component 400 away that overlaps the scene gets 400 - 50 * SCREEN_SIZE, which
            // places it before components that do not overlap.
            weight = distance - (overlapsScreen ? (SCREEN_SIZE * 50): 0);
        }
        return weight;
    }

    @Override
    public void onLoadResource(Preloader preloader, PreloaderResource<T> resource) {
        // Components need no real loading work, so they report loaded at once.
        notifyLoaded();
    }

    @Override
    public void onUnloadResource(Preloader preloader, PreloaderResource<T> resource) {
    }

    @Override
    public void onAbortResourceLoading(Preloader preloader, PreloaderResource<T> resource) {
    }

    /**
     * Store component resource in component property.
     *
     * @param component The component to store resource in.
     * @param resource The resource to store in component.
     */
    public static void setComponentResource(Component component, PreloaderResource<?> resource) {
        // Replaces any resource already stored on this component.
        component.setProperty(COMPONENT_RESOURCE_PROPERTY, resource);
    }

    /**
     * Get resource stored in component.
     *
     * @param component The component containing resource.
     * @return The found resource, or {@code null} if no resource was found.
     */
    public static PreloaderResource<?> getComponentResource(Component component) {
        // Returns null when no resource is stored. A value of another type under this key causes a
        // ClassCastException.
        return (PreloaderResource<?>)component.getProperty(COMPONENT_RESOURCE_PROPERTY);
    }
}
