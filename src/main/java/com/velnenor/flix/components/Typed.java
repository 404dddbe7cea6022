package com.velnenor.flix.components;

/**
 * Holder for components whose children are all of one type.
 */
public class Typed {

    /**
     * A Component whose child getters return the child type.
     *
     * @param <T> the type of the children
     */
    public static class Component<T extends com.velnenor.flix.components.Component>
            extends com.velnenor.flix.components.Component {

        protected final Class<T> mClass;

        public Component(Scene scene, Class<T> childClass) {
            super(scene);
            mClass = childClass;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T getChild(int index) {
            return (T) super.getChild(index);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T getFirstChild() {
            return (T) super.getFirstChild();
        }

        @SuppressWarnings("unchecked")
        @Override
        public T getLastChild() {
            return (T) super.getLastChild();
        }

        public Iterable<T> iteratorTyped() {
            return iterator(mClass);
        }
    }
}
