/*
 * A checkbox preference whose click can be diverted to a CheckBoxInterceptor instead of toggling.
 * With an interceptor set, a user click only calls onIntercept. The box then changes only when
 * some code calls performClick, which runs the normal CheckBoxPreference toggle.
 */
package com.velnenor.entrance.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class InterceptableCheckBoxPreference extends CheckBoxPreference {

    /**
     * When null, onClick toggles as usual. When set, onClick hands the click over and leaves the
     * checked state unchanged.
     */
    private CheckBoxInterceptor mInterceptor;

    public InterceptableCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InterceptableCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableCheckBoxPreference(Context context) {
        super(context);
    }

    public interface CheckBoxInterceptor {
        public void onIntercept(InterceptableCheckBoxPreference checkbox);
    }

    public void setInterceptor(CheckBoxInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    /**
     * Call this to actually click
     */
    public void performClick() {
        super.onClick();
    }

    @Override
    protected void onClick() {
        if (mInterceptor != null) {
            mInterceptor.onIntercept(this);
        } else {
            super.onClick();
        }
    }
}
