/*
 * Builds the content of a dialog that lists required permissions, each with its group icon,
 * upper-cased label and description read from the PackageManager. createContentView stacks an
 * explanatory label above the permission block built by createPermissions, adds up the total
 * height by hand, mirrors the layout when EntranceUtils.isBidi is true, and passes the result to
 * createScrollView. That content lives in a separate scene hosted by a SceneView inside an Android
 * ScrollView, sized to the content so it can scroll. Each show of the dialog is also reported as a
 * screen view to the tracking utility.
 */
package com.velnenor.entrance.dialogs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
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
import com.velnenor.flix.components.DrawableImage;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

import java.util.List;
import java.util.Locale;

/**
 * A dialog that informs the user about what permissions that are required.
 */
public class PermissionDialog extends ViewDialog implements ViewStackView {

    /**
     * The visual space between the permission list.
     */
    protected static final int SPACE_PERMISSIONS = EntranceUiUtils.xdpi(64f);

    /**
     * The visual space between icon and text for a permission.
     */
    protected static final int SPACE_ICON = EntranceUiUtils.xdpi(16f);

    /**
     * Side length of each square permission icon; together with SPACE_ICON it forms the
     * indentation of the permission block, which leaves the icons room to the left of the
     * permission texts.
     */
    private static final float ICON_SIZE = EntranceUiUtils.xdpi(100f);

    /**
     * Color matrix that will make black become white and vice versa.
     */
    private final static float[] INVERT_COLOR_MATRIX = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0,
    };

    /**
     * May be null or empty; createPermissions then yields an empty component, and
     * hasValidPermissions reports such a list as not valid.
     */
    private final List<String> mPermissions;

    /**
     * Constructor.
     *
     * @param scene The scene in which this {@link PermissionDialog} is used.
     * @param permissions The permissions to show info about.
     * @see ViewDialog#ViewDialog(Scene, int)
     */
    public PermissionDialog(Scene scene, List<String> permissions) {
        super(scene, R.string.dialog_title_permissions);
        mPermissions = permissions;
    }

    @Override
    public void onShowView(ViewStack viewStack,
            ViewChange viewChange,
            ViewStackView prevShown,
            ViewChangeCallback callback) {
        super.onShowView(viewStack, viewChange, prevShown, callback);
        GaTrackingUtil.trackScreenView("Permission view");
    }

    @Override
    protected View createContentView() {
        // Text width is the dialog width minus the inner margin on both sides, e.g. a width of 600
        // with a margin of 40 leaves 520, and the permission texts get that minus the icon
        // indentation.
        float width = getDialogMaxWidth();
        final Component content = new Component(getScene());
        final float margin = TITLE_PADDING_X;
        content.setWidth(width);
        content.setInnerMargin(margin);
        final float maxWidth = width - 2 * margin;

        final Label description = new Label(getScene(), R.string.dialog_text_permissions);
        description.setTextSizeSp(16f);
        description.setTextMaxWidth(maxWidth);
        description.setTextMaxLinesUnlimited();
        content.addChild(description);

        float indentation = ICON_SIZE + SPACE_ICON;
        Component permissions = createPermissions(maxWidth - indentation);
        content.addChild(permissions);

        // The height is summed by hand: the description, the permission block, the margin above
        // and below, and the SPACE_PERMISSIONS gap that separates the two parts.
        content.setHeight(description.getHeight()
                + permissions.getHeight()
                + 2 * margin
                + SPACE_PERMISSIONS);
        Layouter.place(description, 0, 0, content, 0, 0, Layouter.EDGE_INNER);
        // The permission block is anchored under the description, then shifted right by the
        // indentation so the icons placed left of each title stay inside the content, and down by
        // the gap that was counted in the height.
        Layouter.place(permissions, 0, 0, description, 0, 1);
        permissions.move(indentation, SPACE_PERMISSIONS);
        // After mirroring, the whole content is shifted by half the width minus the margin while
        // the description is shifted back by the same amount, so only the permission block keeps
        // that offset.
        if (EntranceUtils.isBidi(getScene().getContext())) {
            content.mirrorLayout();
            float offset = width * 0.5f - margin;
            content.move(offset, 0);
            description.move(-offset, 0);
        }

        return createScrollView(content);
    }

    private Component createPermissions(float maxWidth) {
        Component content = new Component(getScene());

        // A null or empty list gives an empty component, which the caller still adds, measures and
        // places.
        if (mPermissions == null || mPermissions.isEmpty()) {
            return content;
        }

        content.setPivotPoint(0f, 0f);
        PackageManager pm = getScene().getContext().getPackageManager();
        PermissionInfo pi = null;

        // Index of the last description label added; -1 marks the first permission, whose title
        // keeps its initial position instead of being placed below a previous entry.
        int previous = -1;
        for (int i = 0; i < mPermissions.size(); i++) {
            Drawable iconDrawable = null;
            String title;
            String description;
            try {
                String permission = mPermissions.get(i);
                // Label and description come from the installed permission definition; a group
                // icon is used only when the permission names a group whose icon resource is
                // non-zero, so iconDrawable can stay null.
                pi = pm.getPermissionInfo(permission, 0);
                title = pi.loadLabel(pm).toString();
                CharSequence descText = pi.loadDescription(pm);
                description = descText != null ? descText.toString() : null;
                if (pi.group != null) {
                    PermissionGroupInfo pgi = pm.getPermissionGroupInfo(pi.group, 0);
                    if (pgi.icon != 0) {
                        iconDrawable = pgi.loadIcon(pm);
                        // Icons of permissions whose name starts with android.permission get the
                        // inverting color filter.
                        if (permission.startsWith("android.permission")) { // platform permission icon
                            iconDrawable.setColorFilter(new ColorMatrixColorFilter(
                                    INVERT_COLOR_MATRIX));
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown permission falls back to its raw permission string as the title, with
                // an empty description.
                title = mPermissions.get(i);
                description = "";
            }

            DrawableImage icon = new DrawableImage(getScene(), iconDrawable);
            content.addChild(icon);
            icon.setSize(ICON_SIZE, ICON_SIZE);
            Label headline = createPermissionTitle(title.toUpperCase(Locale.getDefault()), maxWidth);
            content.addChild(headline);
            // Each entry after the first starts below the previous description plus
            // SPACE_PERMISSIONS, so the entries form a vertical list.
            if (previous != -1) {
                Layouter.place(headline, 0, 0, content.getChild(previous), 0, 1);
                headline.move(0, SPACE_PERMISSIONS);
            }
            // The icon is centred vertically on the title and sits to its left, pulled further
            // left by SPACE_ICON.
            Layouter.place(icon, 1, 0.5f, headline, 0, 0.5f);
            icon.move(-SPACE_ICON, 0);
            Label desc = createPermissionDescription(description, maxWidth);
            content.addChild(desc);
            Layouter.place(desc, 0, 0, headline, 0, 1);
            desc.move(0, EntranceUiUtils.xdpi(16f));
            // Remembers this description so the next title is placed beneath it.
            previous = content.getChildIndex(desc);
        }

        // Sizing to the children gives the block the height that createContentView adds into the
        // content height.
        content.setSizeToChildren(true);
        return content;
    }

    private Label createPermissionTitle(String text, float maxWidth) {
        Label title = new Label(getScene(), false);
        title.setText(text);
        title.setPivotPoint(0, 0);
        title.setTextSizeSp(16f);
        title.setTextMaxWidth(maxWidth);
        title.setTextMaxLinesUnlimited();
        title.setAutoRefreshLayout(true);
        return title;
    }

    private Label createPermissionDescription(String text, float maxWidth) {
        Label description = new Label(getScene(), false);
        description.setText(text);
        description.setPivotPoint(0, 0);
        description.setTextSizeSp(14f);
        description.setTextColor(0xb2ffffff);
        description.setTextMaxWidth(maxWidth);
        description.setTextMaxLinesUnlimited();
        description.setAutoRefreshLayout(true);
        return description;
    }


    private ScrollView createScrollView(final Component content) {
        SceneView sceneView = createSceneView(getScene());
        // The SceneView gets the full content size, so the ScrollView has the whole height to
        // scroll over.
        sceneView.setSceneViewHeight((int)content.getHeight());
        sceneView.setSceneViewWidth((int)content.getWidth());
        sceneView.getScene().addLifeCycleListener(new Scene.LifeCycleListener.Adapter() {

            @Override
            public void onSceneCreated(Scene scene, int width, int height) {
                // The content is attached from the creation callback, after the nested scene
                // reports its width and height, rather than right away.
                scene.addChild(content);
            }

        });

        ScrollView scrollView = new ScrollView(getScene().getContext());
        scrollView.addView(sceneView);
        return scrollView;
    }

    private SceneView createSceneView(Scene sceneUsedForRestOfApp) {
        SceneView sceneView = new SceneView(sceneUsedForRestOfApp.getContext());
        Scene scene = sceneView.getScene();

        // Scene specific values
        scene.setAccessibility(sceneUsedForRestOfApp.getAccessibility());
        scene.setBitmapCache(sceneUsedForRestOfApp.getBitmapCache());
        scene.setName("PermissionDialog scroll view scene");
        // Touch events are left unconsumed by the nested scene, so they stay available to the
        // surrounding ScrollView.
        scene.setConsumeTouchEvents(false);
        return sceneView;
    }

    /**
     * Checks if the given permissions are valid for the {@link PermissionDialog}.
     *
     * @param context A context to use.
     * @param permissions The permissions to check.
     * @return {@code true} if the permissions are valid.
     */
    public static boolean hasValidPermissions(Context context,
            List<String> permissions) {
        // Only the list itself is checked: any non-null, non-empty list counts as valid.
        if (permissions == null || permissions.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
}
