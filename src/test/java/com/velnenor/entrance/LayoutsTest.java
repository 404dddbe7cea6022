/*
 * Inflates each activity layout through a LayoutInflater, or builds each widget layout as a
 * RemoteViews and applies setter calls to it, then asserts that every id looked up resolves to a
 * view of the expected class. The three helpers, inflate, remote and apply, share one application
 * Context from Robolectric. A RemoteViews only records its calls, so every widget check follows
 * the same order: remote, then setter calls, then apply, and only then the lookups on the view
 * that apply returns.
 */
package com.velnenor.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velnenor.advancedwidget.entrance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each layout the code inflates holds the views the code looks up, of the types it casts to.
 * Widget layouts go through RemoteViews, as the widget provider and its list service use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: these tests need none of EntranceApplication's start-up
public class LayoutsTest {
    /**
     * Robolectric's application context; its package name names every RemoteViews, and it inflates
     * every layout.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() {
        View server = inflate(R.layout.set_server_activity);
        // findViewById returns null for an id the layout lacks, and instanceof is false for null,
        // so each assertTrue checks both that the view is there and its class.
        assertTrue(server.findViewById(R.id.cb_use_default) instanceof CheckBox);
        assertTrue(server.findViewById(R.id.et_custom_server_version) instanceof EditText);
        assertTrue(inflate(R.layout.search_activity).findViewById(R.id.search_pager)
                instanceof ViewPager);
        // Layouts whose root is the looked-up view itself are checked by the class of the inflated
        // root, with no id lookup.
        assertTrue(inflate(R.layout.latest_search_item) instanceof TextView);
        assertTrue(inflate(R.layout.date_picker) instanceof DatePicker);
        assertTrue(inflate(R.layout.legal_info).findViewById(R.id.legal_info_text_view)
                instanceof TextView);
        assertTrue(inflate(R.layout.viewwrapper_button) instanceof TextView);
        assertTrue(inflate(R.layout.viewwrapper_button_secondary) instanceof TextView);
        assertTrue(inflate(R.layout.ads_main_view_item) instanceof ViewGroup);
        assertTrue(inflate(R.layout.search_edit_field) instanceof EditText);
        View result = inflate(R.layout.search_result);
        assertTrue(result instanceof RelativeLayout);
        // The list carries the platform id android.R.id.list, not an id from the app's R.
        assertTrue(result.findViewById(android.R.id.list) instanceof ListView);
        assertTrue(result.findViewById(R.id.empty) instanceof TextView);
        assertTrue(result.findViewById(R.id.progress) instanceof ProgressBar);
        View item = inflate(R.layout.search_list_item);
        assertTrue(item.findViewById(R.id.title) instanceof TextView);
        assertTrue(item.findViewById(R.id.subtitle) instanceof TextView);
        assertTrue(item.findViewById(R.id.image) instanceof ImageView);

        // Out-of-box state of the widget: empty_view shows child 2, out_of_box is filled.
        RemoteViews widget = remote(R.layout.widget_layout);
        // These calls are only recorded here and replayed when apply runs below.
        widget.setViewVisibility(R.id.out_of_box, View.VISIBLE);
        widget.setViewVisibility(R.id.header_background, View.INVISIBLE);
        // ViewAnimator.setDisplayedChild falls back to child 0 for an index past the last child,
        // so reading back 2 at the assertion below also proves the flipper has at least three
        // children.
        widget.setDisplayedChild(R.id.empty_view, 2);
        View applied = apply(widget);
        assertTrue(applied.findViewById(R.id.list_view) instanceof ListView);
        assertTrue(applied.findViewById(R.id.out_of_box) instanceof ViewGroup);
        assertTrue(applied.findViewById(R.id.widget_show_me_button) != null);
        assertTrue(applied.findViewById(R.id.header_clickable_area) != null);
        assertEquals(2, ((ViewFlipper) applied.findViewById(R.id.empty_view)).getDisplayedChild());
        // Loading state: child 1 holds the no-content text.
        widget = remote(R.layout.widget_layout);
        widget.removeAllViews(R.id.out_of_box);
        widget.setDisplayedChild(R.id.empty_view, 1);
        widget.setTextViewText(R.id.no_content, "text");
        // getCurrentView is child 1 after the call above, and no_content is looked up inside it,
        // so the text view must sit in that child.
        ViewFlipper empty = (ViewFlipper) apply(widget).findViewById(R.id.empty_view);
        assertEquals("text",
                ((TextView) empty.getCurrentView().findViewById(R.id.no_content)).getText());

        // Each row holds one widget item's ids in a fixed column order (container, image, logo,
        // first text, second text), and the loops below index them by column.
        int[][] items = {
                {R.id.widget_item_1, R.id.image_1, R.id.logo_1, R.id.text1_1, R.id.text2_1},
                {R.id.widget_item_2, R.id.image_2, R.id.logo_2, R.id.text1_2, R.id.text2_2},
                {R.id.widget_item_3, R.id.image_3, R.id.logo_3, R.id.text1_3, R.id.text2_3}};
        // Card index c holds c + 2 items: the two-item card at c = 0 uses rows 0 and 1, and the
        // three-item card at c = 1 uses rows 0 to 2.
        int[] cards = {R.layout.widget_two_item_card, R.layout.widget_three_item_card};
        for (int c = 0; c < cards.length; c++) {
            RemoteViews card = remote(cards[c]);
            // Child 1 of root is the filled card; lookups go through getCurrentView, so each item
            // id must lie inside that child.
            card.setDisplayedChild(R.id.root, 1);
            for (int n = 0; n < c + 2; n++) {
                card.setInt(items[n][0], "setBackgroundColor", 0xFF123456);
                card.setInt(items[n][1], "setBackgroundColor", 0xFF654321);
                // The logo is set GONE yet still found by the assertions below, since findViewById
                // does not skip gone views.
                card.setViewVisibility(items[n][2], View.GONE);
                card.setTextViewText(items[n][3], "title");
                card.setTextViewText(items[n][4], "type");
            }
            View shown = ((ViewFlipper) apply(card).findViewById(R.id.root)).getCurrentView();
            for (int n = 0; n < c + 2; n++) {
                assertTrue(shown.findViewById(items[n][1]) instanceof ImageView);
                assertTrue(shown.findViewById(items[n][2]) instanceof ImageView);
                assertEquals("title", ((TextView) shown.findViewById(items[n][3])).getText());
            }
        }
        // The loading row is applied with no setter calls and must still hold all three image ids.
        View loading = apply(remote(R.layout.widget_row_loading_view));
        for (int n = 0; n < 3; n++) {
            assertTrue(loading.findViewById(items[n][1]) instanceof ImageView);
        }
        // For the bottom card only the presence of root is checked.
        assertTrue(apply(remote(R.layout.widget_bottom_card)).findViewById(R.id.root) != null);
    }

    private View inflate(int layout) {
        // With a null parent the returned view is the layout's root itself, which the root-type
        // checks above rely on.
        return LayoutInflater.from(mContext).inflate(layout, null);
    }

    private RemoteViews remote(int layout) {
        return new RemoteViews(mContext.getPackageName(), layout);
    }

    private View apply(RemoteViews views) {
        // The FrameLayout is only the parent handed to apply; the returned view is the layout's
        // root.
        return views.apply(mContext, new FrameLayout(mContext));
    }
}
