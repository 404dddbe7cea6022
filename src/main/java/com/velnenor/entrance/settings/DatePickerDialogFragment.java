package com.velnenor.entrance.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import com.velnenor.advancedwidget.entrance.R;

import java.util.Calendar;

/**
 * Asks for the date of birth as the age verification dialog of the main view does: the picker
 * opens at the saved date, or at today's date DEFAULT_AGE years back, and OK stores the date with
 * {@link EntrancePreferences} before telling the listener.
 */
public class DatePickerDialogFragment extends DialogFragment {

    public interface DateOfBirthChangedListener {
        void onDateOfBirthChanged(long dateOfBirthInMillis);
    }

    /** Default age, the same as in the age verification dialog. */
    private static final int DEFAULT_AGE = 13;

    private DateOfBirthChangedListener mListener;

    public void setListener(DateOfBirthChangedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker datePicker = (DatePicker) LayoutInflater.from(getActivity())
                .inflate(R.layout.date_picker, null);
        Calendar calendar = Calendar.getInstance();
        if (EntrancePreferences.isUserAgeSet()) {
            calendar.setTimeInMillis(EntrancePreferences.getUserAgeInMillis());
        } else {
            calendar.add(Calendar.YEAR, -DEFAULT_AGE);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_date_of_birth)
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the date is set, so the millis keep the current time of day.
                        Calendar birth = Calendar.getInstance();
                        birth.set(datePicker.getYear(), datePicker.getMonth(),
                                datePicker.getDayOfMonth());
                        EntrancePreferences.setUserAgeInMillis(birth.getTimeInMillis());
                        if (mListener != null) {
                            mListener.onDateOfBirthChanged(birth.getTimeInMillis());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
