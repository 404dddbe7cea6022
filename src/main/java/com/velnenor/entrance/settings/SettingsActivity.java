/*
 * Hosts the settings screen: the activity places a SettingFragment into its content view, and the
 * fragment loads the preference XML and wires three entries. Ticking the personal-data checkbox is
 * intercepted to show a disclaimer dialog first. The date-of-birth entry opens a date picker and
 * shows the chosen date as its summary. The automatic update entry reads and writes its value
 * through EntranceSdk, and screen views are reported through GaTrackingUtil.
 */
package com.velnenor.entrance.settings;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.sdk.data.UpdateCenterItem;

import java.text.DateFormat;
import java.util.Calendar;

public class SettingsActivity extends Activity {

    public static final String SETTINGS_FRAGMENT_TAG = "settings-fragment-tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingFragment settingsFragment = new SettingFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replace rather than add, so any fragment already in android.R.id.content is removed and
        // the tag names the one settings fragment.
        transaction.replace(android.R.id.content, settingsFragment,
                SETTINGS_FRAGMENT_TAG);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        int id = item.getItemId();

        switch (id) {
            // The action bar home button closes settings; other items go to the default handling,
            // whose result is returned.
            case android.R.id.home:
                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        
        return consumed;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GaTrackingUtil.trackScreenView("Settings view");
    }

    public static class SettingFragment extends PreferenceFragment {

        public static final String AUTOMATIC_UPDATE_SETTING_PREFERENCE = "auto_update_setting";
        private InterceptableCheckBoxPreference mPersonalDataCheckbox;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            mPersonalDataCheckbox = (InterceptableCheckBoxPreference) findPreference(
                    getResources().getString(R.string.personal_data));
            mPersonalDataCheckbox.setInterceptor(
                    new InterceptableCheckBoxPreference.CheckBoxInterceptor() {
                        @Override
                        public void onIntercept(InterceptableCheckBoxPreference checkbox) {
                            // Called instead of the toggle. Unticking happens at once. Ticking is
                            // held back while the disclaimer dialog is shown, so the box stays
                            // unticked unless something later calls performClick, for example
                            // through performPersonalDataClick.
                            if (checkbox.isChecked()) {
                                // Allow unticking without disclaimer
                                checkbox.performClick();
                            } else {
                                PersonalDataDisclaimerDialogFragment f =
                                        new PersonalDataDisclaimerDialogFragment();
                                f.show(getFragmentManager(), "legal disclaimer");
                                GaTrackingUtil.trackScreenView("Personal data view in Settings");
                            }
                        }
                    });

            // The date-of-birth entry is looked up by the explicit_content string key. The
            // picker's listener rewrites its summary as soon as a new date is reported.
            final Preference dateOfBirthPref = findPreference(
                    getResources().getString(R.string.explicit_content));
            dateOfBirthPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
                    datePicker.setListener(new DatePickerDialogFragment.DateOfBirthChangedListener() {
                        @Override
                        public void onDateOfBirthChanged(long dateOfBirthInMillis) {
                            dateOfBirthPref.setSummary(getDateOfBirth(dateOfBirthInMillis));
                        }
                    });
                    datePicker.show(getFragmentManager(), "date of birth");
                    GaTrackingUtil.trackScreenView("Age verification view in Settings");
                    return true;
                }
            });
            dateOfBirthPref.setSummary(getDateOfBirth());
            initUpdateCenterSetting();
        }

        /**
         * Empty summary when no age has been stored, otherwise the stored millisecond value
         * formatted as a date.
         */
        private static String getDateOfBirth() {
            return EntrancePreferences.isUserAgeSet() ? getDateOfBirth(
                    EntrancePreferences.getUserAgeInMillis()) : "";
        }

        private static String getDateOfBirth(long dateOfBirthInMillis) {
            // DateFormat.getDateInstance uses the default style and locale, so the same millis
            // read differently per locale.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateOfBirthInMillis);
            return DateFormat.getDateInstance().format(calendar.getTime());
        }

        private void initUpdateCenterSetting() {
            final ListPreference updateCenterPref = (ListPreference) findPreference(
                    AUTOMATIC_UPDATE_SETTING_PREFERENCE);
            final EntranceSdk entranceSdk = new EntranceSdk(getActivity());
            UpdateCenterItem.AutomaticDownloadSetting updateCenterSetting = entranceSdk
                    .getUpdateCenterDownloadSetting();
            // The SDK holds the real value. When it reports UNKNOWN, the list only shows
            // OVER_WIFI_ONLY, and nothing is written back to the SDK until the user picks an
            // entry.
            if (updateCenterSetting != UpdateCenterItem.AutomaticDownloadSetting.UNKNOWN) {
                updateCenterPref.setValue(Integer.toString(updateCenterSetting.getValue()));
            } else {
                updateCenterPref.setValue(Integer.toString(
                        UpdateCenterItem.AutomaticDownloadSetting.OVER_WIFI_ONLY.getValue()));
            }
            // getEntry is the label matching the value just set, so the summary shows the current
            // choice.
            updateCenterPref.setSummary(updateCenterPref.getEntry());

            updateCenterPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean result = false;
                    GaTrackingUtil.trackScreenView("Automatic updates view in Settings");

                    // The new value is the entry value string, and Integer.parseInt throws
                    // NumberFormatException if it is not a number. Only values that map to a known
                    // setting are saved in the SDK, and returning true lets the preference store
                    // the value too. Anything else returns false, which rejects the change.
                    if (newValue instanceof String) {
                        String newValueString = (String) newValue;
                        int newValInt = Integer.parseInt(newValueString);
                        UpdateCenterItem.AutomaticDownloadSetting newSetting =
                                UpdateCenterItem.AutomaticDownloadSetting.map(newValInt);
                        if (newSetting != UpdateCenterItem.AutomaticDownloadSetting.UNKNOWN) {
                            entranceSdk.setUpdateCenterDownloadSetting(
                                    UpdateCenterItem.AutomaticDownloadSetting.map(newValInt));
                            updateCenterPref.setValueIndex(newValInt);
                            updateCenterPref.setSummary(updateCenterPref.getEntry());
                            result = true;
                        }
                    }
                    return result;
                }
            });
        }

        /**
         * Runs the checkbox's real toggle past the interceptor, giving code in this package a way
         * to complete a tick that onIntercept held back.
         */
        void performPersonalDataClick() {
            mPersonalDataCheckbox.performClick();
        }

    }

}
