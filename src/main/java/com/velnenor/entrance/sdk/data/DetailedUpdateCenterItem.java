package com.velnenor.entrance.sdk.data;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.sdk.internal.uepserver.AppReleaseNotes;
import com.velnenor.entrance.sdk.internal.uepserver.UepReleaseNotesParser;
import com.velnenor.entrance.utils.EntranceUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * An item which is part of a filter or other card metadata, also containing
 * more specialized metadata specific for Update Center items.
 */
public class DetailedUpdateCenterItem extends DetailedItem {

    /**
     * Not null-checked. Every forwarding getter dereferences it.
     */
    private final UpdateCenterItem mBaseItem;
    private final String mReleaseNotesXml;

    public DetailedUpdateCenterItem(UpdateCenterItem baseItem, String releaseNotesXml) {
        this.mBaseItem = baseItem;
        this.mReleaseNotesXml = releaseNotesXml;
    }

    /**
     * Parses the XML on every call and returns a new list each time. Callers that need it
     * repeatedly should keep the result.
     */
    @Override
    public List<Card> getCards() {
        List<Card> list = new ArrayList<>();

        AppReleaseNotes appReleaseNotes;

        try {
            // A parse failure gives an empty list. The exception is not passed on.
            appReleaseNotes = new UepReleaseNotesParser(mReleaseNotesXml).getAppReleaseNotes();
        } catch (XmlPullParserException e) {
            return list;
        }

        // Card order is fixed: what's new, new features, description, features, screenshots. Each
        // section adds a card only when its list is not empty.
        if (!EntranceUtils.CollectionsUtil.isEmpty(appReleaseNotes.getWhatsNew())) {
            // Release-note sections become HTML-joined text; the feature lists become
            // TextListCards.
            list.add(new AppReleaseNotesCard(R.string.card_title_uc_whats_new, appReleaseNotes
                    .getWhatsNew()));
        }

        if (!EntranceUtils.CollectionsUtil.isEmpty(appReleaseNotes.getNewFeatures())) {
            list.add(new TextListCard(R.string.card_title_uc_new_features, appReleaseNotes
                    .getNewFeatures()));
        }

        if (!EntranceUtils.CollectionsUtil.isEmpty(appReleaseNotes.getSections())) {
            list.add(new AppReleaseNotesCard(R.string.card_title_uc_description, appReleaseNotes
                    .getSections()));
        }

        if (!EntranceUtils.CollectionsUtil.isEmpty(appReleaseNotes.getFeatures())) {
            list.add(new TextListCard(R.string.card_title_uc_features, appReleaseNotes
                    .getFeatures()));
        }
        if (!EntranceUtils.CollectionsUtil.isEmpty(appReleaseNotes.getScreenShots())) {
            List<ImageReference> imageRefs = new ArrayList<>();
            for (String screenShot : appReleaseNotes.getScreenShots()) {
                // Each screenshot gets a single link with size 512. getImageUrlSized therefore
                // returns that URL for any requested size.
                imageRefs.add(new ImageReference(screenShot, 512));
            }
            list.add(new AppScreenshotsCard(imageRefs));
        }
        return list;
    }

    /**
     * @return The package type of the application.
     */
    public String getAppType() {
        return mBaseItem.getAppType();
    }

    /**
     * @return The publisher (vendor) of the application.
     */
    public String getPublisher() {
        return mBaseItem.getPublisher();
    }

    /**
     * Only the getters overridden below forward to the base item. Any Item getter not overridden
     * here, such as getActions or getRating, uses the inherited Item implementation.
     */
    @Override
    public String getId() {
        return mBaseItem.getId();
    }



    @Override
    public ItemType getType() {
        return mBaseItem.getType();
    }

    @Override
    public String getName() {
        return mBaseItem.getName();
    }

    @Override
    public String getLabel() {
        return mBaseItem.getLabel();
    }

    @Override
    public String getReason() {
        return this.mBaseItem.getReason();
    }

    /**
     * @return The state for the app.
     */
    public int getState() {
        return this.mBaseItem.getState();
    }

    /**
     * Returns the download size for the current download.
     *
     * @return Download size in bytes.
     */
    public int getSumCurSize() {
        // Limited to the int range, at most 2,147,483,647 bytes.
        return this.mBaseItem.getSumCurSize();
    }

    /**
     * Returns the total download size including all included entities being downloaded.
     *
     * @return download size in bytes.
     */
    public int getSumTotSize() {
        return this.mBaseItem.getSumTotSize();
    }

    /**
     * @return The update type for the app.
     */
    public int getUpdateType() {
        return this.mBaseItem.getUpdateType();
    }

    /**
     * @return The current version name of the app.
     */
    public String getVersion() {

        return mBaseItem.getVersion();
    }

    @Override
    public ImageReference getIcon() {
        return this.mBaseItem.getIcon();
    }

    @Override
    public String getPackageName() {
        return this.mBaseItem.getPackageName();
    }

    /**
     * @return Get a list of the permissions granted to an application.
     */
    public List<String> getPermissions() {
        return this.mBaseItem.getPermissions();
    }
}
