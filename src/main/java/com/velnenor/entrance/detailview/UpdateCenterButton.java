/*
 * Drives the install button for one promo item. It subscribes to the item's install-state events
 * and queues each event as a scene task that calls setState. setState swaps between a single
 * action button and a progress group made of a bar, a size label, a percentage label and a cancel
 * button. mState, set only by setState after its initial NOT_INSTALLED value, decides what clicks
 * on the action and cancel buttons do. For updates, the permission list is narrowed to those the
 * installed package does not already request. The listener is registered in the constructor and
 * removed in onRemovedFromScene.
 */
package com.velnenor.entrance.detailview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.ItemLauncher;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.data.PromoItem.InstallState;
import com.velnenor.entrance.data.PromoItem.InstallType;
import com.velnenor.entrance.dialogs.PermissionDialog;
import com.velnenor.entrance.dialogs.ViewDialog;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.EntranceUtils.UCUtils;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.buttons.CloseButton;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class handling UpdateCenter install and status reporting. Shows one button when idle, and a progress bar with
 * labels and a cancel button while downloading or installing.
 */
public class UpdateCenterButton extends Component {

    /**
     * Permissions to present for this item; after the update filtering this may be null or a
     * reduced list.
     */
    private List<String> mPermissions;
    private Label mProgressLabel;
    private Label mPercentageLabel;
    private PromoItem mPromoItem;
    private DetailViewButton mButton;
    private UpdateCenterProgressBar mProgress;
    private CloseButton mCancel;
    /**
     * Starts as NOT_INSTALLED, but the constructor never calls setState, so the action button text
     * stays empty until the first state event arrives.
     */
    private PromoItem.InstallState mState = PromoItem.InstallState.NOT_INSTALLED;
    private EntranceDataHandler.ItemStateListener mListener;

    /**
     * Default constructor.
     *
     * @param scene to add buttons in.
     * @param buttonSize to set button text sizes to.
     * @param item related {@link PromoItem}.
     */
    public UpdateCenterButton(Scene scene, final float buttonSize, final PromoItem item) {
        super(scene);
        mPromoItem = item;
        mListener = new EntranceDataHandler.ItemStateListener() {

            @Override
            public void onStateChanged(final PromoItem.InstallState state, final int currentValue, final int maxValue) {
                // setState is not called directly from the callback; it is deferred to a scene
                // task that returns false after its single call.
                Scheduler.Task setStateTask = new Scheduler.Task() {
                    @Override
                    public boolean onUpdate(long absTime) {
                        setState(state, currentValue, maxValue);
                        return false;
                    }
                };
                getScene().addTask(setStateTask);
            }

            @Override
            public void onItemsChanged(int uninstalledCount) {
                // Not applicable for PromoItems.
            }
        };

        // Paired with the removal in onRemovedFromScene.
        EntranceDataHandler.addItemStateListener(scene.getContext(), item, mListener);
        mPermissions = mPromoItem.getPermissions();
        if (mPromoItem.getInstallType() == InstallType.UPDATE) {
            // Only updates are narrowed; see getIntroducedPermissions for how the list shrinks.
            mPermissions = getIntroducedPermissions(getScene().getContext(), mPromoItem.getPackageName(), mPermissions);
        }

        createContent(buttonSize);
    }

    /**
     * Populate the button.
     *
     * @param buttonSize to set label text sizes to.
     */
    private void createContent(final float buttonSize) {
        mButton = new DetailViewButton(getScene(), buttonSize, "", mPromoItem);
        addChild(mButton);
        mButton.addRippleListener(new MaterialRippleButton.Listener() {
            @Override
            public void onClickAfterRipple(MaterialRippleButton button) {
                // INSTALLED launches the package; every other state starts the get flow, going
                // through the permission dialog when isInstallPermitted returns false.
                switch (mState) {
                    case INSTALLED:
                        ItemLauncher.launchPackage(getScene().getContext(), mPromoItem.getPackageName());
                        break;
                    default:
                        if (isInstallPermitted()) {
                            ItemLauncher.triggerGetIntent(getScene(), mPromoItem);
                        } else {
                            showPermissionDialog(mPromoItem);
                        }
                        break;
                }
            }
        });

        mProgress = new UpdateCenterProgressBar(getScene());
        addChild(mProgress);
        mProgress.setVisible(false);

        mProgressLabel = new Label(getScene());
        mProgressLabel.setPivotPoint(0f, 1f);
        mProgressLabel.setTextSizeSp(buttonSize);
        mProgressLabel.setTextColor(0xB2FFFFFF);
        addChild(mProgressLabel);
        mProgressLabel.setVisible(false);

        mPercentageLabel = new Label(getScene());
        mPercentageLabel.setPivotPoint(1f, 1f);
        mPercentageLabel.setTextSizeSp(buttonSize);
        mPercentageLabel.setTextColor(0xB2FFFFFF);
        addChild(mPercentageLabel);
        mPercentageLabel.setVisible(false);

        mCancel = new CloseButton(getScene());
        mCancel.setSize(EntranceUiUtils.xdpi(50), EntranceUiUtils.xdpi(50));
        mCancel.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                // Only the two download states send a cancel intent, which matches setState
                // showing this button only in those states.
                switch (mState) {
                    case DOWNLOADING:
                    case DOWNLOAD_WAITING:
                        ItemLauncher.triggerUCCancelIntent(getScene().getContext(), mPromoItem);
                        break;
                    default:
                        // Unsupported canceling state.
                }
            }
        });
        addChild(mCancel);
        mCancel.setVisible(false);
    }

    /**
     * Returns the input list unchanged when it is null or empty, when the package name is null, or
     * when the installed permissions cannot be read. If the installed package already requests all
     * of them it returns null; otherwise it removes the installed ones from the passed list itself
     * and returns that list. For example, requested A, B, C against installed A, B yields C, while
     * installed A, B, C, D yields null.
     */
    private static List<String> getIntroducedPermissions(Context context, String packageName, List<String> permissions) {
        if (permissions != null && !permissions.isEmpty() && packageName != null) {
            ArrayList<String> installed = getPackagePermissions(context, packageName);
            if (installed != null) {
                if (installed.containsAll(permissions)) {
                    permissions = null;
                } else {
                    permissions.removeAll(installed);
                }
            }
        }
        return permissions;
    }

    /**
     * Returns a new list of the package's requested permissions, or null when the package is not
     * found or its requested permissions are null.
     */
    private static ArrayList<String> getPackagePermissions(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
            if (packageInfo != null && packageInfo.requestedPermissions != null) {
                return new ArrayList<String>(Arrays.asList(packageInfo.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing;
        }
        return null;
    }

    /**
     * Checks the item's permissions with {@link PermissionDialog#hasValidPermissions}.
     *
     * @return true if the permissions are not reported as valid.
     */
    private boolean isInstallPermitted() {
        return !PermissionDialog.hasValidPermissions(getScene().getContext(), mPermissions);
    }

    private void showPermissionDialog(final PromoItem item) {
        PermissionDialog dialog = new PermissionDialog(getScene(), mPermissions);
        dialog.addListener(new ViewDialog.Listener.Adapter() {
            @Override
            public void onAcceptedDialog(ViewDialog dialog) {
                ItemLauncher.triggerGetIntent(getScene(), item);
            }
        });

        // The dialog is pushed onto the entrance view stack held as a scene property; accepting it
        // triggers the same get intent as a direct click.
        ViewStack stack = getScene().getProperty(MainView.EntranceViewStack.class);
        stack.push(dialog);
    }

    /**
     * Set state of the button and progress related components.
     */
    protected void setState(InstallState state, float currentValue, float maxValue) {
        mState = state;
        // A resId of 0 means no string; DOWNLOADING never sets one, so its label text comes from
        // the sizes instead.
        int resId = 0;
        String buttonText = "";
        boolean showProgress = false;
        switch (mState) {
            case INSTALLED:
                mProgress.setIndeterminate(false);
                resId = R.string.open_item;
                break;

            case DOWNLOADING:
                mProgress.setIndeterminate(false);
                // Both the fraction and the percentage come from currentValue / maxValue, and the
                // int cast truncates; for example, 37 of 50 gives 0.74 and "74%".
                mProgress.setProgress(currentValue / maxValue);
                mPercentageLabel.setText((int) ((currentValue / maxValue * 100)) + "%");
                showProgress = true;
                break;

            case DOWNLOAD_WAITING:
                mProgress.setIndeterminate(true);
                resId = R.string.info_downloading;
                showProgress = true;
                break;

            case INSTALLING:
                mProgress.setIndeterminate(true);
                resId = R.string.info_installing;
                showProgress = true;
                break;

            // Any state not handled above, including NOT_INSTALLED, shows install or update text
            // and is stored as NOT_INSTALLED, so clicks take the get path.
            default:
                if (mPromoItem.getInstallType() == InstallType.UPDATE) {
                    resId = R.string.update_app;
                } else {
                    resId = R.string.install_app;
                }
                mState = InstallState.NOT_INSTALLED;
                break;
        }

        if (resId == 0) {
            buttonText = "";
        } else {
            buttonText = getScene().getContext().getResources().getString(resId);
        }

        if (showProgress) {
            if (mState == InstallState.DOWNLOADING) {
                mProgressLabel.setText(UCUtils.formatFileSize((long) currentValue) + " MB / "
                        + UCUtils.formatFileSize((long) maxValue) + " MB");
            } else {
                mProgressLabel.setText(buttonText);
            }

            mPercentageLabel.setVisible(mState == InstallState.DOWNLOADING);
            mProgressLabel.setVisible(true);
            // Cancel is hidden while installing, because its click handler only acts on the
            // download states.
            mCancel.setVisible(mState != InstallState.INSTALLING);
            mProgress.setVisible(true);
            mButton.setVisible(false);
        } else {
            mButton.setText(buttonText);
            mButton.setVisible(true);
            mProgressLabel.setVisible(false);
            mPercentageLabel.setVisible(false);
            mProgress.setVisible(false);
            mCancel.setVisible(false);

            if (state == InstallState.INSTALLED && !ItemLauncher.isPackageLaunchable(getScene()
                    .getContext(), mPromoItem.getPackageName())) {
                // Hide the button if the package is installed but cannot be launched.
                mButton.setVisible(false);
            }
        }

        // A redraw is requested once, after all text and visibility changes are done.
        getScene().invalidateComponent(this);
    }

    /**
     * Set the size of the component and aligns it's children.
     */
    public void layoutForSize(float width, float height) {
        setSize(width, height);

        // The action button takes the left half of the width and is vertically centred.
        mButton.layoutForSize(width * 0.5f, height);
        Layouter.place(mButton, 0f, 0.5f, this, 0f, 0.5f);

        // The bar's width leaves 1.5 cancel-button widths free on the right; for example, a width
        // of 600 with a 50-wide cancel button gives 525. The bar is placed at three quarters of
        // the height.
        mProgress.layoutForSize(width - (mCancel.getWidth() * 1.5f), EntranceUiUtils.xdpi(5));
        Layouter.place(mProgress, 0f, 0.75f, this, 0f, 0.75f);
        // The progress label sits above the bar's left end, with an extra xdpi(10) gap.
        Layouter.place(mProgressLabel, 0f, 1f, mProgress, 0f, 0f);
        mProgressLabel.move(0, -EntranceUiUtils.xdpi(10));
        // The percentage label is right-aligned to the bar's end, then given the same bottom as
        // the progress label.
        Layouter.place(mPercentageLabel, 1f, 1f, mProgress, 1f, 0f);
        Layouter.place(mPercentageLabel, Float.MIN_VALUE, 1f, mProgressLabel, Float.MIN_VALUE, 1f);
        // The cancel button is right-aligned to this component, then its bottom is set to the top
        // of the bar.
        Layouter.place(mCancel, 1f, Float.MIN_VALUE, this, 1f, Float.MIN_VALUE);
        Layouter.place(mCancel, Float.MIN_VALUE, 1f, mProgress, Float.MIN_VALUE, 0f);
        // The progress bar prevents layout mirroring and re-pivots itself at its right end in
        // right-to-left layouts. So after the rest of the layout is mirrored, the bar is shifted
        // by the full width instead.
        if (EntranceUtils.isBidi(getScene().getContext())) {
            mirrorLayout();
            mProgress.move(width, 0);
        }
    }

    @Override
    public void onRemovedFromScene(Scene scene) {
        // Unregisters the listener added in the constructor, so state events stop reaching this
        // removed component.
        EntranceDataHandler.removeItemStateListener(scene.getContext(), mPromoItem, mListener);
    }
}
