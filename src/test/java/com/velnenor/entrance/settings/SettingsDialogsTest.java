/*
 * Exercises SettingsActivity's preference fragment. Each test starts from freshly loaded
 * EntrancePreferences and a registered update-centre provider. Preferences are found by their key
 * strings, clicked as the list would click them, and the dialogs they open are answered. A click
 * passes through the fragment manager and the main looper before its dialog is looked up by tag.
 * Results are checked on the preference views and in EntrancePreferences, the started sync intent
 * or the update-centre setting. A separate test drives SetServerActivity, whose stop writes the
 * root URL.
 */
package com.velnenor.entrance.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sonyericsson.updatecenter.UpdateCenterProvider;
import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.sdk.data.UpdateCenterItem.AutomaticDownloadSetting;
import com.velnenor.entrance.sdk.internal.net.EntranceSyncContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Calendar;

/** The settings screen: date of birth, personal data, Wi-Fi only, automatic updates; the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {

    private Application mApp;
    private SettingsActivity mActivity;
    private PreferenceFragment mSettings;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // A new test is a new install: the app's static copy of the preferences is read again.
        ReflectionHelpers.setStaticField(EntrancePreferences.class, "isInitialized", false);
        EntrancePreferences.init(mApp);
        Robolectric.setupContentProvider(UpdateCenterProvider.class, UpdateContract.AUTHORITY);
        // As the options menu starts it.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setComponent(new ComponentName(mApp, SettingsActivity.class));
        mActivity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment is found by SETTINGS_FRAGMENT_TAG after setup has run; find and click both
        // rely on it.
        mSettings = (PreferenceFragment) mActivity.getFragmentManager()
                .findFragmentByTag(SettingsActivity.SETTINGS_FRAGMENT_TAG);
    }

    private Preference find(int key) {
        // Preference keys are string resources, so the id is resolved to its text first.
        return mSettings.findPreference(mActivity.getString(key));
    }

    /** Clicks a preference as the list does and returns the dialog shown under the tag. */
    private DialogFragment click(Preference preference, String dialogTag) {
        preference.performClick(mSettings.getPreferenceScreen());
        // Showing a DialogFragment is a fragment transaction, so it is executed here; without
        // this, the tag lookup below would find nothing.
        mActivity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog =
                (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(dialogTag);
        // The dialog is dereferenced here, so a wrong tag fails with a NullPointerException rather
        // than an assertion failure.
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static void pressOk(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dateOfBirthPersonalDataAndWifiOnlyAreSetAndUsed() {
        Preference dateOfBirth = find(R.string.explicit_content);
        DialogFragment picker = click(dateOfBirth, "date of birth");
        assertTrue(picker instanceof DatePickerDialogFragment);
        // OK is pressed without touching the picker, so the date it opened with is kept.
        pressOk(picker);
        // Opened at the default age, 13 years back: stored, shown, and too young for explicit.
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(EntrancePreferences.getUserAgeInMillis());
        // For a run in year Y, the stored birth year is expected to be Y - 13.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 13, birth.get(Calendar.YEAR));
        // The summary uses the default locale's date format.
        assertEquals(DateFormat.getDateInstance().format(birth.getTime()), dateOfBirth.getSummary());
        assertFalse(EntrancePreferences.showExplicitContent());

        // The legal-text flag is set before the personal-data click, which is then expected to
        // open the disclaimer.
        EntrancePreferences.setResurfaceLegalTextCompleted();
        CheckBoxPreference personalData = (CheckBoxPreference) find(R.string.personal_data);
        DialogFragment disclaimer = click(personalData, "legal disclaimer");
        assertTrue(disclaimer instanceof PersonalDataDisclaimerDialogFragment);
        // The box stays unticked until OK is pressed in the disclaimer.
        assertFalse(personalData.isChecked());
        pressOk(disclaimer);
        assertTrue(personalData.isChecked());
        assertTrue(EntrancePreferences.usePersonalData());

        // The next sync, requested as EntranceController does, sends the account and the age rule.
        new EntranceDataHandler(mApp).requestSync(EntrancePreferences.usePersonalData(),
                EntrancePreferences.showExplicitContent(), true, null);
        // requestSync starts a service whose intent carries an EntranceSyncContext under
        // "client-info". The account id is present because personal data is on, and the explicit
        // flag is sent as the string "false".
        EntranceSyncContext clientInfo = (EntranceSyncContext) shadowOf(mApp)
                .getNextStartedService().getSerializableExtra("client-info");
        assertTrue(clientInfo.containsKey("account_id"));
        assertEquals("false", clientInfo.get("allow_explicit_content"));

        // Unticking needs no dialog.
        personalData.performClick(mSettings.getPreferenceScreen());
        assertFalse(personalData.isChecked());
        assertFalse(EntrancePreferences.usePersonalData());

        // A plain click on Wi-Fi only stores the value at once, with no dialog.
        find(R.string.wifi_only).performClick(mSettings.getPreferenceScreen());
        assertTrue(EntrancePreferences.isWifiOnly());
    }

    @Test
    public void automaticUpdatesShowAndWriteTheUpdateCentreSetting() {
        // This preference is found by its literal key, unlike the others, which are found through
        // resources.
        ListPreference autoUpdate = (ListPreference) mSettings.findPreference("auto_update_setting");
        // The stand-in provider starts at 2, over Wi-Fi only.
        assertEquals("2", autoUpdate.getValue());
        assertEquals(mActivity.getString(R.string.automatic_update_selection_wifi_only),
                autoUpdate.getSummary());

        autoUpdate.performClick(mSettings.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
        // The list dialog is the latest AlertDialog, and item 0 is its first entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        // The value is read back through a new EntranceSdk, so it is the provider's setting that
        // is checked.
        assertEquals(AutomaticDownloadSetting.NEVER,
                new EntranceSdk(mApp).getUpdateCenterDownloadSetting());
        assertEquals(mActivity.getString(R.string.automatic_update_selection_never),
                autoUpdate.getSummary());
    }

    @Test
    public void setServerVersionNamesTheServerUntilDefaultIsTicked() {
        // Read before any change, so the last assertion compares against the resource value.
        String defaultRootUrl = mApp.getString(R.string.entrance_root_url);
        ActivityController<SetServerActivity> controller = Robolectric.buildActivity(
                SetServerActivity.class, new Intent(mApp, SetServerActivity.class)).setup();
        CheckBox useDefault = controller.get().findViewById(R.id.cb_use_default);
        EditText version = controller.get().findViewById(R.id.et_custom_server_version);
        assertTrue(useDefault.isChecked());

        // Unticking "use default" switches to the custom server; the version is typed after that.
        useDefault.performClick();
        version.setText("v42");
        // Pausing and stopping saves the settings: the root URL is built with the typed version in
        // front of the host.
        controller.pause().stop();
        assertEquals("http://v42-dot-app-server.example/root", EntrancePreferences.getRootUrl());

        // After restart the saved version shows again. Ticking the default and stopping once more
        // restores the resource URL.
        controller.restart().resume();
        assertEquals("v42", version.getText().toString());
        useDefault.performClick();
        controller.pause().stop();
        assertEquals(defaultRootUrl, EntrancePreferences.getRootUrl());
    }
}
