/*
 * Builds the scrollable body of a dialog that lists kinds of personal data: each row is an
 * inverted-colour icon beside a wrapped description, with one plain sub-header row among them. The
 * base dialog's createContent calls createContentView from create, after the dialog has been sized
 * to its parent, so getDialogMaxWidth reads a real width here. createTexts stacks the rows,
 * createContentView frames them with a margin and mirrors them for right-to-left locales, and
 * createScrollView hosts the result in a separate scene inside an Android ScrollView. Showing the
 * view also records a screen-view event.
 */
package com.velnenor.entrance.dialogs;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ScrollView;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

import java.util.List;

public class PersonalDataInfoDialog extends ViewDialog implements ViewStackView {

    /**
     * Index-aligned with DESCRIPTION_RES_IDS, which createTexts iterates and which also indexes
     * this array, so both must keep the same length and order. The 0 at SUB_HEADER_SHARE_INDEX
     * marks the sub-header row, which has no icon.
     */
    private static final int[] ICON_RES_IDS = {
            R.drawable.personaldata_usageinfo,
            R.drawable.personaldata_deviceid,
            0,
            R.drawable.personaldata_advertisingid,
            R.drawable.personaldata_location
    };

    private static final int SUB_HEADER_SHARE_INDEX = 2;

    /**
     * A 0 entry at any index other than SUB_HEADER_SHARE_INDEX makes createTexts add an empty row
     * that still takes up a row gap.
     */
    private static final int[] DESCRIPTION_RES_IDS = {
            R.string.personal_data_dialog_usage,
            R.string.personal_data_dialog_device_ids,
            0,
            R.string.personal_data_dialog_adv_id,
            R.string.personal_data_dialog_location
    };

    /**
     * In Android's 4x5 ColorMatrix layout, each colour channel becomes 255 minus itself while
     * alpha passes through unchanged, so a white icon draws black and a black one white.
     */
    private  static final float[] INVERT_COLOR_MATRIX = new float[] {
            -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
            0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
            0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };

    protected static final int SPACE_PERMISSIONS
            = EntranceUiUtils.xdpi(64.0f);

    protected static final int SPACE_ICON
            = EntranceUiUtils.xdpi(48.0f);

    private static final float ICON_SIZE
            = EntranceUiUtils.xdpi(72.0f);

    public PersonalDataInfoDialog(Scene scene) {
        super(scene, R.string.personal_data_dialog_title);
    }

    @Override
    public void onShowView(ViewStack viewStack, ViewChange viewChange,
            ViewStackView prevShown, ViewChangeCallback callback) {
        super.onShowView(viewStack, viewChange, prevShown, callback);

        GaTrackingUtil.trackScreenView("Personal data info view in Welcome screen");
    }

    @Override
    protected View createContentView() {

        // Depends on the dialog's own size, which create sets from its parent before this method
        // is reached.
        float width = getDialogMaxWidth();

        Component content = new Component(getScene());
        float margin = TITLE_PADDING_X;
        content.setWidth(width);
        content.setInnerMargin(margin);

        // Sub-header text wraps at this inner width, and each description wraps at this width
        // minus the icon indentation.
        float maxWidth = content.getWidth(EDGE_INNER);
        float indentation = ICON_SIZE + SPACE_ICON;
        Component texts = createTexts(maxWidth, indentation);
        content.addChild(texts);
        // The margin is counted on both top and bottom, so texts 900 tall with a margin of 48 give
        // a content height of 996.
        content.setHeight(texts.getHeight() + 2 * margin);

        Layouter.place(texts, 0, 0,
                    content, 0, 0, Layouter.EDGE_INNER);

        // For right-to-left text the layout is mirrored and then shifted right by half the width
        // minus the margin. For example, a width of 800 and a margin of 48 give a shift of 352.
        if (EntranceUtils.isBidi(getScene().getContext())) {
            content.mirrorLayout();
            float offset = 0.5f * width - margin;
            content.move(offset, 0);
        }

        return createScrollView(content);
    }

    /**
     * Rows are built in array order. Each row after the first is placed below the previous row's
     * bottom, plus SPACE_PERMISSIONS, so the total height grows with the number of rows. The
     * container is then sized around all of them.
     */
    private Component createTexts(float maxWidth, float indendation) {
        Scene scene = getScene();
        Component content = new Component(scene);
        content.setPivotPoint(0, 0);

        Component previous = null;
        for (int i = 0; i < DESCRIPTION_RES_IDS.length; i++) {
            Component line = new Component(scene);
            content.addChild(line);

            if (i == SUB_HEADER_SHARE_INDEX) {
                Label label = new Label(scene, R.string.personal_data_dialog_shared);
                label.setTextSizeSp(BODY_TEXT_SIZE_SP);
                label.setTextColor(0xB2FFFFFF);
                // The sub-header wraps at the full width, with no icon indentation.
                label.setTextMaxWidth(maxWidth);
                label.setTextMaxLinesUnlimited();
                line.addChild(label);
            } else if (DESCRIPTION_RES_IDS[i] != 0) {
                Image icon = new Image(scene, ICON_RES_IDS[i]);
                line.addChild(icon);
                icon.getPaint().setColorFilter(new ColorMatrixColorFilter(INVERT_COLOR_MATRIX));

                Label label = createPersonalDataDescription(DESCRIPTION_RES_IDS[i],
                        maxWidth - indendation);
                line.addChild(label);

                // Centres the description vertically on the icon, then shifts it right by the icon
                // size plus the gap. Every description therefore starts at the same x, whatever
                // the icon's width.
                Layouter.place(label, 0, 0.5f,
                        icon, 0, 0.5f);
                label.moveX(indendation);
            }
            // Sizes the row around its children, so the next row is placed against this row's real
            // bottom.
            Layouter.envelopChildren(line);

            if (previous != null) {
                Layouter.place(line, 0, 0,
                        previous, 0, 1);
                line.moveY(SPACE_PERMISSIONS);
            }
            previous = line;
        }
        Layouter.envelopChildren(content);
        return content;
    }

    private Label createPersonalDataDescription(int textResId, float maxWidth) {
        Label label = new Label(getScene(), false);

        label.setText(textResId);
        label.setPivotPoint(0, 0);
        label.setTextSizeSp(BODY_TEXT_SIZE_SP);
        label.setTextColor(0xB2FFFFFF);
        label.setTextMaxWidth(maxWidth);
        label.setTextMaxLinesUnlimited();
        label.setAutoRefreshLayout(true);
        return label;
    }

    private ScrollView createScrollView(final Component content) {
        SceneView sceneView = createSceneView(getScene());
        // The scene view takes the content's size, truncated to whole pixels. The content is added
        // to the new scene only when that scene reports that it was created, not at this point.
        sceneView.setSceneViewHeight((int) content.getHeight());
        sceneView.setSceneViewWidth((int) content.getWidth());

        sceneView.getScene().addLifeCycleListener(new Scene.LifeCycleListener.Adapter() {
            @Override
            public void onSceneCreated(Scene scene, int width, int height) {
                scene.addChild(content);
            }
        });

        ScrollView scrollView = new ScrollView(getScene().getContext());
        scrollView.addView(sceneView);
        return scrollView;
    }

    /**
     * The second scene reuses the app scene's accessibility settings and bitmap cache, and it does
     * not consume touch events.
     */
    private SceneView createSceneView(Scene sceneUsedForRestOfApp) {
        SceneView sceneView = new SceneView(sceneUsedForRestOfApp.getContext());

        Scene scene = sceneView.getScene();
        scene.setAccessibility(sceneUsedForRestOfApp.getAccessibility());
        scene.setBitmapCache(sceneUsedForRestOfApp.getBitmapCache());
        scene.setName("PermissionDialog scroll view scene");
        scene.setConsumeTouchEvents(false);

        return sceneView;
    }

    /**
     * Returns true only for a list that is non-null and non-empty; the context argument has no
     * effect on the result.
     */
    static public boolean hasValidPermissions(Context context,
            List<String> permissions) {
        return permissions != null && !permissions.isEmpty();
    }
}
