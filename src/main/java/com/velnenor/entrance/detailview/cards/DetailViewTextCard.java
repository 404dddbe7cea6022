package com.velnenor.entrance.detailview.cards;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;

/**
 * Subclass of the Entrance detail view card.
 * Cards with text content.
 */
public class DetailViewTextCard extends DetailViewCard {

    /**
     * The TextView is built with this Activity, as the constructors require an activity context.
     */
    private final Activity mActivity;
    private EntranceHtml mEntranceHtml;
    private final EntranceImageHandler mImageHandler;

    /**
     * Class constructor.
     *
     * @param scene Current scene.
     * @param context The current activity (activity context must be used).
     * @param width Card width [px].
     * @param height Card height [px].
     * @param imageHandler The Entrance image handler.
     */
    public DetailViewTextCard(Scene scene, Activity context,
                              float width, float height, EntranceImageHandler imageHandler) {
        super(scene, width, height);
        mActivity = context;
        mImageHandler = imageHandler;
        mEntranceHtml = new EntranceHtml();
    }

    /**
     * Class constructor.
     *
     * @param scene Current scene.
     * @param context The current activity (activity context must be used).
     * @param width Card width [px].
     * @param height Card height [px].
     * @param background Color in RGB.
     * @param imageHandler The Entrance image handler.
     */
    public DetailViewTextCard(Scene scene, Activity context,
                              float width, float height, int background,
                              EntranceImageHandler imageHandler) {
        super(scene, width, height, background);
        mActivity = context;
        mImageHandler = imageHandler;
        mEntranceHtml = new EntranceHtml();
    }

    /**
     * Sets the body text of the card.
     *
     * @param htmlText The text string containing html tags for formatting.
     * @param textColor The color of the text.
     */
    public void setCardBodyText(String htmlText, int textColor) {
        // The view must be built before refreshSize so the card height includes the wrapped text.
        createBodyText(htmlText, textColor);
        refreshSize();

        if (mIsBidi) {
            final Component aTextComponent = getCardContent();
            aTextComponent.setPivotPoint(0.5f, 0);
            aTextComponent.mirrorLayout();
            aTextComponent.setPivotPoint(0f, 0);
            // The shift is the content width, which setSizeTo has made equal to the text area.
            aTextComponent.moveChildren(aTextComponent.getWidth(), 0);
        }
    }

    private void createBodyText(String htmlText, int textColor) {
        TextView textView = createTextView(textColor);
        mEntranceHtml.setHtmlText(textView, htmlText, mImageHandler);
        // All cards share one movement-method instance.
        textView.setMovementMethod(ClickableLinkMovementMethod.getInstance());

        final Component textDescription = getCardContent();
        // The wrapped view is as wide as the body.
        final ViewWrapper textArea = new ViewWrapper(getScene(), textView, getBodyWidth(), ViewWrapper.PREFERRED);
        textArea.setReleaseOnDrag(true);
        textDescription.addChild(textArea);
        Layouter.place(textArea, 0, 0, textDescription, 0, 0);
        // The content takes the text area's size so refreshSize sees its height.
        textDescription.setSizeTo(textArea);
    }

    private TextView createTextView(int textColor) {
        TextView textView = new ClickableTextView(mActivity);
        // TextView.setTextSize(float) takes sp, matching the Label sizes.
        textView.setTextSize((EntranceUtils.isLargeTablet(getScene().getContext())
                ? BODY_TEXT_SIZE_TABLET : BODY_TEXT_SIZE));
        textView.setTextColor(textColor);
        textView.setSingleLine(false);
        // Text is right-aligned in RTL. setCardBodyText then also mirrors the content component.
        textView.setGravity(mIsBidi ? Gravity.RIGHT : Gravity.LEFT);

        return textView;
    }

    /**
     * Add GA logging to each click on a link.
     */
    private static class ClickableLinkMovementMethod extends LinkMovementMethod {

        /**
         * This single instance is shared, so mHasClickedLink reflects the last event handled by
         * any view that uses it.
         */
        private static ClickableLinkMovementMethod sInstance;
        private boolean mHasClickedLink;

        /**
         * Methods for retrieving the link movement.
         *
         * @return An instance of the class.
         */
        public static ClickableLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new ClickableLinkMovementMethod();
            }

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            final int action = event.getAction();
            boolean eventConsumed;

            // The flag is reset on every event, so it only reports a link activated by the current
            // one.
            mHasClickedLink = false;

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates are converted into text-layout space: padding is removed and
                // scroll is added.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // This finds the spans covering the touched character, and only the first is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // UP activates the link. DOWN only highlights the span as a selection.
                    if (action == MotionEvent.ACTION_UP) {
                        mHasClickedLink = true;
                        link[0].onClick(widget);
                        eventConsumed = true;
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                        eventConsumed = true;
                    } else {
                        eventConsumed = true;
                    }
                } else {
                    // A touch away from any link clears the highlight and falls back to default
                    // handling.
                    Selection.removeSelection(buffer);
                    eventConsumed = super.onTouchEvent(widget, buffer, event);
                }
            } else {
                eventConsumed = super.onTouchEvent(widget, buffer, event);
            }

            return eventConsumed;
        }

        /**
         * Methods for handling the clicked link.
         *
         * @return Returns true if a link was found, otherwise false.
         */
        public boolean hasClickedLink() {
            return mHasClickedLink;
        }
    }

    private static class ClickableTextView extends TextView {

        public ClickableTextView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // super runs first so the movement method sets the flag before it is read.
            super.onTouchEvent(event);
            boolean hasClickedLink = false;

            if (getMovementMethod() instanceof ClickableLinkMovementMethod) {
                hasClickedLink = ((ClickableLinkMovementMethod) getMovementMethod())
                        .hasClickedLink();
                if (hasClickedLink) {
                    GaTrackingUtil.logTextViewLinkFound();
                }
            }

            // The view reports the event as consumed only when a link was clicked, so other
            // touches are not claimed.
            return hasClickedLink;
        }
    }
}
