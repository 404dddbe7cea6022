/*
 * Checks that EntranceSdk's update-centre calls read and write through the content provider
 * registered under UpdateContract.AUTHORITY, and that an item's details come from a
 * CatalogueServer started in the test. The provider must be registered before EntranceSdk is used.
 * The server runs only around the single getDetailedItem call and is stopped in finally, so a
 * failed assertion does not leave it running.
 */
package com.velnenor.entrance.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sonyericsson.updatecenter.UpdateCenterProvider;
import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.sdk.data.AppReleaseNotesCard;
import com.velnenor.entrance.sdk.data.ItemList;
import com.velnenor.entrance.sdk.data.UpdateCenterItem.AutomaticDownloadSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update-centre calls of EntranceSdk go to the update-centre app's provider (its stand-in);
 * an update's details are its release notes from the catalogue server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCenterTest {

    @Test
    public void updateCentreCallsUseItsProviderAndReleaseNotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(UpdateCenterProvider.class, UpdateContract.AUTHORITY);
        EntranceSdk sdk = new EntranceSdk(app);

        sdk.setUpdateCenterDownloadSetting(AutomaticDownloadSetting.NEVER);
        // UNKNOWN is passed after NEVER to show that it is not stored, because the read-back below
        // still returns NEVER.
        sdk.setUpdateCenterDownloadSetting(AutomaticDownloadSetting.UNKNOWN); // never written
        assertEquals(AutomaticDownloadSetting.NEVER, sdk.getUpdateCenterDownloadSetting());

        ItemList operatorList = sdk.getUpdateCenterOperatorList();
        // The list's name is the formatted resource filled with the operator name that the
        // provider holds, and the list has two items.
        assertEquals(app.getString(R.string.notification_op_apps_text, "Example Mobile"), operatorList.getName());
        assertEquals(2, operatorList.getItems().size());
        // A lookup by package name finds the item whose id is "4".
        assertEquals("4", sdk.getUpdateCenterItemByPackage("com.example.operator.account").getId());
        // After markUpdatesAsOld, the unseen count is expected to be zero.
        sdk.markUpdatesAsOld();
        assertEquals(0, sdk.getNrOfUnseenUpdates());

        CatalogueServer server = CatalogueServer.start();
        try {
            // The first card is cast to AppReleaseNotesCard, so if the first card has any other
            // type the test fails with a ClassCastException.
            AppReleaseNotesCard whatsNew = (AppReleaseNotesCard) sdk.getDetailedItem(sdk.getUpdateCenterItem("1"))
                    .getCards().get(0);
            // The card's text is also the assertion message, so a failure shows what actually
            // arrived.
            assertTrue(whatsNew.getText(), whatsNew.getText().contains("shared as a link"));
        } finally {
            server.stop();
        }
    }
}
