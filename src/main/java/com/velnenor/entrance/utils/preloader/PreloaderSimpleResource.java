/*
 * PreloaderResource over plain Object whose constructors pass their arguments unchanged to the
 * parent. The no-argument form builds a node with a null item, which can still hold children.
 */
package com.velnenor.entrance.utils.preloader;

public class PreloaderSimpleResource extends PreloaderResource<Object> {

    public PreloaderSimpleResource() {
        super(null);
    }

    public PreloaderSimpleResource(Object item) {
        super(item);
    }

    public PreloaderSimpleResource(Object item, PreloaderResourceLoader<?> resourceLoader) {
        super(item, resourceLoader);
    }

    public PreloaderSimpleResource(Object item, PreloaderResourceLoader<?> resourceLoader, Object extra) {
        super(item, resourceLoader, extra);
    }

}
