package com.velnenor.entrance.utils;

import com.velnenor.flix.components.Component;

/**
 * A class that traverses child components of a given root component in pre-order and performs
 * an operation on them.
 */
public class CommandDispatcher {
    /**
     * Interface for the command that CommandDispatcher will perform.
     */
    public interface Command {
        /**
         * Run the command.
         * 
         * @param component
         *            The current Component to perform the command on.
         */
        void onCommand(Component component);
    }
    
    /**
     * Dispatches a command among the components in the tree in pre-order.
     * @param root The root component.
     * @param command The command to dispatch.
     * @return {@code true} if the command was consumed, and {@code false} otherwise.
     */
    public static boolean dispatchCommand(Component root, Command command) {
        return dispatchCommand(root, command, true);
    }
    
    /**
     * Dispatches a command among the components in the tree in pre-order.
     * @param root The root component.
     * @param command The command to dispatch.
     * @param toInvisible Dispatch the command to invisible components.
     * @return {@code true} if the command was consumed, and {@code false} otherwise.
     */
    public static boolean dispatchCommand(Component root, Command command, boolean toInvisible) {
        // The root always gets the command, even when invisible or culled. Visibility is checked
        // only for children.
        boolean consumed = false;
        command.onCommand(root);

        final int nbrChildren = root.getNbrChildren();

        if (toInvisible) {
            // Remaining siblings are skipped once a child subtree reports consumed.
            for (int i = 0; i < nbrChildren; i++) {
                if (dispatchCommand(root.getChild(i), command, toInvisible)) {
                    consumed = true;
                    break;
                }
            }
        } else {
            for (int i = 0; i < nbrChildren; i++) {
                final Component currentComponent = root.getChild(i);
                // Hidden or culled children are skipped together with their whole subtree.
                if (currentComponent.isSetToVisible() && !currentComponent.isCulled()
                        && dispatchCommand(root.getChild(i), command, toInvisible)) {
                    consumed = true;
                    break;
                }
            }
        }
        return consumed;
    }
    
}
