package com.velnenor.flix.components.util;

import com.velnenor.flix.components.Component;

/**
 * Runs a call on every component of a tree, parent before children, children in index order.
 */
public class ComponentTreeDispatcher {

    public interface Call {
        void execute(Component component, Object... params);
    }

    public static void dispatch(Component root, Call call, Object... params) {
        call.execute(root, params);
        int nbrChildren = root.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatch(root.getChild(i), call, params);
        }
    }
}
