package com.velnenor.entrance.utils.preloader;

import com.velnenor.flix.components.Component;

/**
 * A resource for preloading {@link com.velnenor.flix.components.Component}s.
 *
 */
public class ComponentResource extends ComponentTypedResource<Component> {

    /**
     * Creates a component resource.
     *
     * @param component The {@link com.velnenor.flix.components.Component} to
     * wrap.
     */
    public ComponentResource(Component component) {
        // Direction defaults to DIRECTION_BOTH and the parent is found from the component's
        // ancestors once it is in a scene.
        super(component);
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
    public ComponentResource(Component component, int direction) {
        // Passing DIRECTION_NONE gives this resource the fixed weight -100000 instead of a
        // position-based weight.
        super(component, direction);
    }

    /**
     * Creates a component resource with explicit parent.
     *
     * @param component The {@link com.velnenor.flix.components.Component} to
     * wrap.
     * @param parent Explicit parent for this resource. {@code null} for default
     * parenting resolving.
     */
    public ComponentResource(Component component, PreloaderResource<?> parent) {
        // A non-null parent is used on every scene addition, and the ancestor search is skipped.
        super(component, parent);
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
    public ComponentResource(Component component, PreloaderResource<?> parent, int direction) {
        // Narrows the generic type to plain Component and adds no behaviour of its own.
        super(component, parent, direction);
    }

}
