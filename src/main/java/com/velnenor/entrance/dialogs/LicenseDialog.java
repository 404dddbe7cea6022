package com.velnenor.entrance.dialogs;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.flix.components.Scene;

/**
 * Dialog to show licence information.
 */
public class LicenseDialog extends ViewDialog implements ViewStackView {

    private final Context mActivityContext;

    /**
     * Constructor.
     *
     * @param scene The scene in which this {@link LicenseDialog} is used.
     * @param activityContext A contexted that will be passed to the scroll view used to show the
     *        license info.
     * @see ViewDialog#ViewDialog(Scene, int)
     */
    public LicenseDialog(Scene scene, Context activityContext) {
        super(scene, R.string.menu_item_license);
        mActivityContext = activityContext;
    }

    @Override
    public void onShowView(ViewStack viewStack,
            ViewChange viewChange,
            ViewStackView prevShown,
            ViewChangeCallback callback) {
        super.onShowView(viewStack, viewChange, prevShown, callback);
        GaTrackingUtil.trackScreenView("License view");
    }

    @Override
    protected View createContentView() {
        // Both views are built on the context passed to the constructor, not on the scene's
        // context.
        ScrollView scrollView = new ScrollView(mActivityContext);
        TextView textView = new TextView(mActivityContext);
        textView.setTextSize(getBodyTextSize());
        textView.setSingleLine(false);
        textView.setText(Html.fromHtml(mActivityContext.getResources().getString(
                R.string.license_text)));
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        // Needed for links in the text to respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Horizontal padding only, using the same inset as the title.
        textView.setPadding(TITLE_PADDING_X, 0, TITLE_PADDING_X, 0);
        scrollView.addView(textView);
        return scrollView;
    }
}
