package com.velnenor.flix.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;

/**
 * Utility for drawing text on top of everything in a scene. This can be useful when debugging, for
 * example to write to screen instead of logging for profiling or monitoring.
 */
public class ScreenLog {

    /**
     * One overlay is shared by every scene passed to setup. All log calls go to it, and setup
     * repositions it for all of them.
     */
    private static ScreenLogOverlay sOverlay;

    /**
     * Setup the screen log on a specific scene, using the screen width for the log,
     * at coordinates 0,80.
     * @param scene the scene to put the log on top of.
     */
    public static void setup(Scene scene) {
        setup(scene, 0, 80, getScreenWidth(scene.getContext()));
    }

    /**
     * Setup the screen log on a specific scene at the given position, using the remaining
     * screen width to the right of it for the log.
     * @param scene the scene to put the log on top of.
     * @param x the left of the log.
     * @param y the top of the log.
     */
    public static void setup(Scene scene, int x, int y) {
        // The width is the screen width minus x, so the log ends at the right screen edge. An x at
        // or past the screen width leaves no width.
        setup(scene, x, y, getScreenWidth(scene.getContext()) - x);
    }

    /**
     * Setup the screen log on a specific scene, using a specific width for the log, at coordinates
     * 0,80.
     * @param scene the scene to put the log on top of.
     * @param width the width of the log.
     */
    public static void setup(Scene scene, int width) {
        setup(scene, 0, 80, width);
    }

    /**
     * Setup the screen log on a specific scene, at a specific position, and with a specific width.
     * @param scene the scene to put the log on top of.
     * @param x the left of the log.
     * @param y the top of the log.
     * @param width the width of the log.
     */
    public static void setup(Scene scene, int x, int y, int width) {
        // The overlay is created on the first setup and then reused, so later setup calls keep any
        // buffered text.
        if (sOverlay == null) {
            sOverlay = new ScreenLogOverlay();
        }
        // This guard keeps the same overlay from being added twice to one scene.
        if (!scene.hasOverlay(sOverlay)) {
            scene.addOverlay(sOverlay);
        }
        // Position and width are applied on every call, so setup can also move or resize an
        // existing log.
        sOverlay.setPosition(x, y);
        sOverlay.setMaxWidth(width);
    }

    /**
     * Drop the screen log overlay, so that the next setup creates a new one.
     */
    public static void destroy() {
        // Only the static reference is cleared. Log calls after this need setup again.
        sOverlay = null;
    }

    /**
     * Makes sure an empty line appears on screen.
     */
    public static void log() {
        // setup must have run first. Before that, or after destroy, sOverlay is null and this
        // throws NullPointerException.
        sOverlay.log();
    }

    /**
     * Adds text to the screen log and adds a newline character afterwards.
     * @param text to log.
     */
    public static void log(String text) {
        sOverlay.log(text);
    }

    /**
     * Adds text to the screen log and adds a newline character afterwards.
     * @param object to log, using the toString method to convert it to text.
     */
    public static void log(Object object) {
        sOverlay.log(object);
    }

    /**
     * Adds an empty line to the screen log.
     */
    public static void logline() {
        sOverlay.logline();
    }

    /**
     * Adds the text to the screen log as a single line, trimmed at the beginning if it is too
     * wide.
     * @param text to log in a single line.
     */
    public static void logline(String text) {
        sOverlay.logline(text);
    }

    /**
     * Logs the object as a single line. The object is converted to a String with the toString
     * method.
     * @param object the object.
     */
    public static void logline(Object object) {
        sOverlay.logline(object);
    }

    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        try {
            Point realSize = new Point();
            // The real size covers the whole display, including system bars. If the call throws an
            // Exception, getWidth is used instead.
            display.getRealSize(realSize);
            width = realSize.x;
        } catch (Exception e) {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * A special purpose {@link Scene.ComponentOverlay} for creating a log on screen, at fixed
     * coordinates with a single fixed width. Each call to one of the {@code log} or
     * {@code logline} methods adds a new line. When a line logged with {@code logline} is too
     * long according to the width of this overlay, it is trimmed at the beginning with the
     * text "...". The height of the log is not fixed, instead it increases while text lines
     * accumulate. The accumulated text is cleared after each draw.
     */
    private static class ScreenLogOverlay extends Scene.ComponentOverlay {

        private StringBuilder mStringBuilder = new StringBuilder();

        public ScreenLogOverlay() {
            super(createLabel());
        }

        private static Label createLabel() {
            Label label = new Label(null);
            label.setTextMaxLines(0); // 0 == no limit.
            label.setPivotPoint(0, 0);
            label.setTextColor(0xffbfffbf);

            Label labelOutline = new Label(null);
            labelOutline.setTextMaxLines(label.getTextMaxLines());
            labelOutline.setPivotPoint(label.getPivotPointX(), label.getPivotPointY());
            // The outline label is the root and the colored label is its child. They share max
            // lines and pivot 0,0, so both texts start at the same spot.
            labelOutline.setTextToOutline(2f, 0xff000000);
            labelOutline.addChild(label);
            return labelOutline;
        }

        public void setPosition(int x, int y) {
            getLabelOutline().setPosition(x, y);
        }

        public void setMaxWidth(int maxWidth) {
            getLabelOutline().setTextMaxWidth(maxWidth);
            // Both labels need the same max width so they wrap at the same places and the outline
            // stays under the text.
            getLabel().setTextMaxWidth(maxWidth);
        }

        public void log() {
            mStringBuilder.append("\n");
        }

        public void log(String text) {
            mStringBuilder.append(text).append("\n");
        }

        public void log(Object o) {
            // A null object appends "null", since StringBuilder does so for a null String. This
            // matches logline(Object).
            mStringBuilder.append(o != null ? o.toString() : null).append("\n");
        }

        public void logline() {
            mStringBuilder.append("\n");
        }

        public void logline(String text) {
            Label label = getLabel();
            // With measureForwards false, breakText counts the characters that fit starting from
            // the end. So nbrChars is the length of the longest tail that fits. A null text throws
            // NullPointerException.
            int nbrChars =
                label.getPaint().breakText(text.toString(), false, label.getTextMaxWidth(), null);
            if (nbrChars == text.length()) {
                mStringBuilder.append(text).append("\n");
            } else {
                // The text is measured with "..." appended, so the count includes the three dots.
                // Keeping nbrChars - 3 characters of text and prefixing "..." gives a string of
                // the same length. For example, 20 fitting characters keep the last 17 characters
                // of text.
                nbrChars =
                    label.getPaint().breakText(
                        text.toString() + "...", false, label.getTextMaxWidth(), null);
                mStringBuilder.append("..." + text.substring(
                        Math.min(text.length() - nbrChars + 3, text.length()), text.length()))
                .append("\n");
            }
        }

        public void logline(Object o) {
            logline(o != null ? o.toString() : "null");
        }

        private Label getLabel() {
            // Child 0 is the colored label that createLabel added to the outline.
            return (Label) getComponent().getChild(0);
        }

        private Label getLabelOutline() {
            return (Label) getComponent();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn on a frame with no new text. After drawing, the buffer is emptied,
            // so a line stays on screen only if it is logged again before each draw.
            if (mStringBuilder.length() != 0) {
                // Both labels get the same text before drawing, so the outline matches the colored
                // text.
                getLabelOutline().setText(mStringBuilder.toString());
                getLabel().setText(mStringBuilder.toString());
                super.onDraw(canvas);
                mStringBuilder.setLength(0);
            }
        }
    }
}
