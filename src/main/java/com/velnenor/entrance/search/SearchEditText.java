package com.velnenor.entrance.search;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/**
 * Search field with a drop-down of recent searches. The keyboard's search action or the enter key
 * passes the typed text to the {@link OnSearchListener}.
 */
public class SearchEditText extends AutoCompleteTextView {

    public interface OnSearchListener {
        void onSearch(String searchText);
    }

    private OnSearchListener mSearchListener;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                // The enter key arrives here on key down and again on key up; it searches once.
                if (mSearchListener != null
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    dismissDropDown();
                    mSearchListener.onSearch(getText().toString());
                }
                return true;
            }
        });
    }

    /**
     * An empty field offers the latest searches as well.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getAdapter() != null) {
            performFiltering(getText(), 0);
        }
    }

    /**
     * @param listener told about each search, or null for none.
     */
    public void setSearchListener(OnSearchListener listener) {
        mSearchListener = listener;
    }
}
