// Stand-in for the maker's SystemUiVisibilityWrapper: collects system-UI visibility flags and
// applies them to the wrapped view. The vendor extensions (rounded corners, translucent
// background) are reported unsupported and setting them does nothing.
package com.velnenor.ui.support;

import android.view.View;

public class SystemUiVisibilityWrapper {

    private final View mView;
    private int mFlags;

    private SystemUiVisibilityWrapper(View view) {
        mView = view;
        mFlags = view.getSystemUiVisibility();
    }

    public static SystemUiVisibilityWrapper newInstance(View view) {
        return new SystemUiVisibilityWrapper(view);
    }

    public SystemUiVisibilityWrapper setVisibilityFlag(int flag, boolean set) {
        mFlags = set ? mFlags | flag : mFlags & ~flag;
        return this;
    }

    public boolean supportsRoundedCorners() {
        return false;
    }

    public void setRoundedCorners(boolean rounded) {
    }

    public boolean supportsTranslucentBackground() {
        return false;
    }

    public boolean supportsTranslucentBackgroundOpacity(int opacity) {
        return false;
    }

    public void setTranslucentBackground(boolean translucent) {
    }

    public void setTranslucentBackgroundOpacity(int opacity) {
    }

    public void apply() {
        mView.setSystemUiVisibility(mFlags);
    }
}
