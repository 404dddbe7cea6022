/*
 * Adapts an update entry into an Item. The factory reads three strings from resources once, picks
 * the category from the update type, blanks the reason for operator apps, then builds the item.
 * The item derives its actions, icon and permission list lazily from its own fields, and its
 * metadata getters return null when no extended metadata was given. Its install and cancel actions
 * build intents aimed at one fixed service component, carrying the item id as a long.
 * AutomaticDownloadSetting maps integer setting codes to named values and back.
 */
package com.velnenor.entrance.sdk.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.sdk.internal.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Describes an item in the list of items with available updates for the user's device
 */
public class UpdateCenterItem extends Item {
    /**
     * App type in the extended metadata that marks an operator app; both isOperatorApp and the
     * factory compare against it.
     */
    private static final String OPERATOR_APP_TYPE = "operator";
  private final String mPackageName;
  private final String mVersion;
  private final int mUpdateType;
  private final int mSumTotSize;
  private final int mSumCurSize;
  private ExtendedMetaDataInfo mExtendedMetaData;
  private int mState;
  private ImageReference mIcon;
  private String mPermissions;
  private List<Action> mActions;

    /**
     * Private, so items come from UpdateCenterItemFactory; the base Item gets a fixed
     * updatecenter/app-update type carrying the category, while the package name stays here for
     * the overriding getPackageName.
     */
    private UpdateCenterItem(String id, String name, String packageName, int state, int sumCurSize,
            int sumTotSize, int updateType, String version, ExtendedMetaDataInfo extendedMetaDataInfo,
            String permissions, String reason, String category) {
        super(id, new ItemType("updatecenter", "app-update", category), name, reason);
        mPackageName = packageName;
        mState = state;
        mSumCurSize = sumCurSize;
        mSumTotSize = sumTotSize;
        mUpdateType = updateType;
        mVersion = version;

        mExtendedMetaData = extendedMetaDataInfo;

        mPermissions = permissions;
    }

    /**
     * Builds the two actions on the first call and reuses that list afterwards; because
     * Item.getAction walks getActions, getAction("install-update") finds the install action here.
     */
    @Override
    public List<Action> getActions() {
        if (mActions == null) {
            List<Action> actions = new ArrayList<Action>(2);
            actions.add(new InstallAction("install-update", getId()));
            actions.add(new InstallAction("cancel-update", getId()));
            mActions = actions;
        }
        return mActions;
    }

    /**
     * @return The download state for this item
     */
    public int getState() {
        return mState;
    }

    /**
     * Unlike the sizes, version and update type, which are final, the download state can change
     * after creation.
     */
    public void setState(int state) {
        mState = state;
    }

    /**
     *
     * @return The current size of this item
     */
    public int getSumCurSize() {
        return mSumCurSize;
    }

    /**
     *
     * @return The total size of this item
     */
    public int getSumTotSize() {
        return mSumTotSize;
    }

    /**
     *
     * @return The update type of this item
     */
    public int getUpdateType() {
        return mUpdateType;
    }

    /**
     *
     * @return The version of this item
     */
    public String getVersion() {
        return mVersion;
    }

    @Override
    public ImageReference getIcon() {
        // Built once from the metadata icon URL with no size info; while the metadata or its URL
        // is missing it stays null and is retried on the next call.
        if (mIcon == null && mExtendedMetaData != null && mExtendedMetaData.getIconUrl()!=null) {
              mIcon = new ImageReference(new ImageReference.ImageLink[]{
              new ImageReference.ImageLink(mExtendedMetaData.getIconUrl(),null)});
        }

        return mIcon;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    /**
     *
     * @return A list of permissions this item requires to be installed.
     */
    public List<String> getPermissions() {
        // Splits the comma-separated string into a new list on each call, e.g. "a,b" gives [a, b];
        // with no permissions an empty list comes back.
        if(mPermissions!=null) {
            return new ArrayList<String>(Arrays.asList((mPermissions.split(","))));
        }
        return Collections.emptyList();
    }

    /**
     *
     * @return The application type
     */
    public String getAppType() {
        return mExtendedMetaData != null ? mExtendedMetaData.getAppType() : null;
    }

    /**
     *
     * @return The list name of this item
     */
    public String getListName() {
        return  mExtendedMetaData != null ? mExtendedMetaData.getListName() : null;
    }

    /**
     *
     * @return The publisher of this item
     */
    public String getPublisher() {
        return  mExtendedMetaData != null ? mExtendedMetaData.getPublisher() : null;
    }

    /**
     *
     * @return The release note (if any) of this item
     */
    public Link getReleaseNotesLink() {
        return  mExtendedMetaData != null ? mExtendedMetaData.getReleaseNotesLink() : null;
    }

    @Override
    public String toString() {
        // Uses Item.getName, which falls back through track, release and artist names.
        return getName() + " " + mVersion;
    }

    public boolean isOperatorApp() {
        // Without metadata the app type is null, and equals on the constant then gives false.
        return OPERATOR_APP_TYPE.equals(getAppType());
    }

    /**
     * The type string chooses the intent: "install-update" gives the install intent, any other
     * type the cancel one.
     */
    private static class InstallAction extends Action {
        private String mActionType;
        private String mId;

        private static final String PACKAGE_NAME_INTERACTION_SERVICE =
                "com.sonyericsson.updatecenter";
        private static final String CLASS_NAME_INTERACTION_SERVICE =
                "com.sonyericsson.updatecenter.content.core.ExternalActionService";
        private static final String EXTRA_ID = "id";
        public static final String INTENT_ACTION_INSTALL =
                "com.sonyericsson.updatecenter.action.INSTALL";
        public static final String INTENT_ACTION_CANCEL =
                "com.sonyericsson.updatecenter.action.CANCEL";

        public InstallAction(String type, String id) {
            mActionType = type;
            mId = id;
        }

        @Override
        public String getType() {
            return mActionType;
        }

        @Override
        public Intent getIntent() {
            String action = INTENT_ACTION_INSTALL;
            if (!"install-update".equals(mActionType)) {
                action = INTENT_ACTION_CANCEL;
            }
            // The id is sent as the long from StringUtils.parseLong, with -1 as its second
            // argument; the explicit component targets one named service class instead of letting
            // the system resolve the action.
            Intent intent = new Intent(action)
                    .putExtra(EXTRA_ID, StringUtils.parseLong(mId, -1));
            intent.setComponent(new ComponentName(PACKAGE_NAME_INTERACTION_SERVICE,
                    CLASS_NAME_INTERACTION_SERVICE));
            return intent;
        }
    }

    public static class UpdateCenterItemFactory {
        private String mCategoryAppUpdate;
        private String mCategoryAppNew;
        private String mReason;

        /**
         * Reads both category strings and the reason once, so every createItem call reuses them.
         */
        public UpdateCenterItemFactory(Context context) {
            mCategoryAppUpdate =
                    context.getResources().getString(R.string.item_reason_app_update);
            mCategoryAppNew =
                    context.getResources().getString(R.string.item_reason_new_app);
            mReason = context.getResources().getString(R.string.item_reason);
        }

        public UpdateCenterItem createItem(String id, String name, String packageName, int state,
                int sumCurSize, int sumTotSize, int updateType, String version,
                ExtendedMetaDataInfo extendedMetaData, String permissions) {
            String category;
            String reason;

            // Update type 0 is an update of an installed app, anything else a new app
            if (updateType == 0) {
                category = mCategoryAppUpdate;
            } else {
                category = mCategoryAppNew;
            }

            // Operator apps get an empty reason; every other item, including one without metadata,
            // gets the shared resource reason.
            if (extendedMetaData != null && OPERATOR_APP_TYPE.equals(extendedMetaData.getAppType())) {
                reason = "";
            } else {
                reason = mReason;
            }

            return new UpdateCenterItem(id, name, packageName, state, sumCurSize, sumTotSize,
                    updateType, version, extendedMetaData, permissions, reason,
                    category);
        }
    }

    public enum AutomaticDownloadSetting {
        UNKNOWN,
        NEVER,
        ALWAYS,
        OVER_WIFI_ONLY;

        /**
         * Any other code, e.g. 3 or -1, maps to UNKNOWN rather than failing.
         */
        public static AutomaticDownloadSetting map(int value) {
            switch (value) {
                case 0:
                    return NEVER;
                case 1:
                    return ALWAYS;
                case 2:
                    return OVER_WIFI_ONLY;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Inverse of map for the three known values; UNKNOWN gives -1, which map turns back into
         * UNKNOWN, so every constant survives a round trip.
         */
        public int getValue() {
            switch (this) {
                case NEVER:
                    return 0;
                case ALWAYS:
                    return 1;
                case OVER_WIFI_ONLY:
                    return 2;
                case UNKNOWN:
                default:
                    return -1;
            }
        }
    }
}
