/*
 * Keeps only the current page and the page being scrolled toward visible while the pager scrolls,
 * and hides every other child view; each scroll callback walks the adapter's page count and sets
 * each child's visibility.
 */
package com.velnenor.entrance.search;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class HidingViewPager extends ViewPager {

    public HidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HidingViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        final int atPage = position;
        // A positive offset means the next page is partly on screen; e.g. position 2 with offset
        // 0.4 keeps children 2 and 3 visible, while offset 0 keeps only child 2.
        final int scrollingTowardsPage = positionOffset > 0 ? atPage + 1 : atPage;
        for (int i = 0; i < adapter.getCount(); ++i) {
            final View view = getChildAt(i);
            if (i == atPage || i == scrollingTowardsPage) {
                view.setVisibility(VISIBLE);
            } else {
                view.setVisibility(INVISIBLE);
            }
        }
    }
}
