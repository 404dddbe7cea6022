package com.velnenor.entrance.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.velnenor.advancedwidget.entrance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** The settings screen opens the date-of-birth and personal data dialogs, and their OK acts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // only EntrancePreferences is needed
public class SettingsDialogsTest {

    private SettingsActivity mActivity;
    private PreferenceFragment mSettings;

    @Before
    public void setUp() {
        EntrancePreferences.init(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        mSettings = (PreferenceFragment) mActivity.getFragmentManager()
                .findFragmentByTag(SettingsActivity.SETTINGS_FRAGMENT_TAG);
    }

    /** Clicks a preference as the list does and returns the dialog shown under the tag. */
    private DialogFragment click(Preference preference, String dialogTag) {
        preference.performClick(mSettings.getPreferenceScreen());
        mActivity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog =
                (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(dialogTag);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static void pressOk(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dateOfBirthIsPickedAndStored() {
        Preference dateOfBirth = mSettings.findPreference(mActivity.getString(R.string.explicit_content));
        DialogFragment picker = click(dateOfBirth, "date of birth");
        assertTrue(picker instanceof DatePickerDialogFragment);

        pressOk(picker);
        assertTrue(EntrancePreferences.isUserAgeSet());
        // Opened at the default age, 13 years back.
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(EntrancePreferences.getUserAgeInMillis());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 13, birth.get(Calendar.YEAR));
        assertFalse(dateOfBirth.getSummary().toString().isEmpty());
    }

    @Test
    public void acceptingTheDisclaimerTicksPersonalData() {
        CheckBoxPreference personalData = (CheckBoxPreference) mSettings.findPreference(
                mActivity.getString(R.string.personal_data));
        DialogFragment disclaimer = click(personalData, "legal disclaimer");
        assertTrue(disclaimer instanceof PersonalDataDisclaimerDialogFragment);
        assertFalse(personalData.isChecked());

        pressOk(disclaimer);
        assertTrue(personalData.isChecked());
    }
}
