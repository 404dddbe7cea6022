package com.velnenor.entrance.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;

import java.util.Calendar;

/**
 * A dialog that asks user about their age. It uses the logic of
 * {@link ViewDialog ViewDialog}. When user has made their choice
 * status is saved using {@link EntrancePreferences EntrancePreferences}.
 */
public class AgeVerificationDialog extends ViewDialog implements ViewStackView {

    protected static final boolean DEBUG = false;

    /**
     * Default age.
     */
    public static final int DEFAULT_AGE = 13;

    /**
     * The DatePicker in the AgeVerificationDialog.
     */
    protected DatePicker mDatePickerView;

    /**
     * The year that is shown in the DatePicker.
     */
    protected int mYear;

    /**
     * The month of year that is shown in the DatePicker.
     */
    protected int mMonthOfYear;

    /**
     * The day of month that is shown in the DatePicker.
     */
    protected int mDayOfMonth;

    /**
     * Creates an instance of {@link AgeVerificationDialog AgeVerificationDialog}.
     *
     * @param scene the scene in which the {@link AgeVerificationDialog AgeVerificationDialog} lives
     */
    public AgeVerificationDialog(Scene scene) {
        super(scene, R.string.age_verification_title);
    }

    @Override
    public void onShowView(ViewStack viewStack,
            ViewChange viewChange,
            ViewStackView prevShown,
            ViewChangeCallback callback) {
        super.onShowView(viewStack, viewChange, prevShown, callback);
        GaTrackingUtil.trackScreenView("Age verification view");
    }

    /**
     * @return The set year.
     */
    public int getYear() {
        return mYear;
    }

    /**
     * @return The set month of year.
     */
    public int getMonthOfYear() {
        return mMonthOfYear;
    }

    /**
     * @return The set day of month.
     */
    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    @Override
    protected Component createTitle(float dialogPreferredWidth, float dialogPreferredHeight) {
        Label title = (Label) super.createTitle(dialogPreferredWidth, dialogPreferredHeight);
        title.setTextSizeSp(16.0f);
        title.setTextMaxLines(2);
        return title;
    }

    @Override
    protected Component createButton(float dialogPreferredWidth, float dialogPreferredHeight) {
        Button button = (Button) super.createButton(dialogPreferredWidth, dialogPreferredHeight);
        button.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                // Saves the fields, which the date change listener keeps in step with the picker;
                // nothing is stored unless this button is clicked.
                Calendar birth = Calendar.getInstance();
                // Calendar months are zero-based while mMonthOfYear is one-based, so month 3 is
                // passed as 2. Only the date is set, so the saved millis keep the current time of
                // day.
                birth.set(mYear, mMonthOfYear - 1, mDayOfMonth);
                EntrancePreferences.setUserAgeInMillis(birth.getTimeInMillis());
            }
        });
        return button;
    }

    @Override
    protected View createContentView() {
        mDatePickerView = (DatePicker)LayoutInflater
                .from(getScene().getContext())
                .inflate(R.layout.date_picker, null);

        Calendar calendar = Calendar.getInstance();

        // A saved birth date is shown again; otherwise the picker opens at the default age.
        if (EntrancePreferences.isUserAgeSet()) {
            calendar.setTimeInMillis(EntrancePreferences.getUserAgeInMillis());
            mYear = calendar.get(Calendar.YEAR);
            mMonthOfYear = calendar.get(Calendar.MONTH) + 1; // lets count from 1
            mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // Today's month and day, DEFAULT_AGE years back: if the current year is Y, the picker
            // opens at Y - 13.
            mYear = calendar.get(Calendar.YEAR) - DEFAULT_AGE;
            mMonthOfYear = calendar.get(Calendar.MONTH) + 1; // lets count from 1
            mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // DatePicker also takes a zero-based month, so the one-based field is converted back here.
        mDatePickerView.init(mYear, mMonthOfYear - 1, mDayOfMonth,
                new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                // The listener gets a zero-based month; stored one-based to match
                // getMonthOfYear().
                mMonthOfYear = monthOfYear + 1;
                mDayOfMonth = dayOfMonth;
            }
        });

        return mDatePickerView;
    }

    @Override
    protected void onRemovedFromScene(Scene scene) {
        super.onRemovedFromScene(scene);
        // Assumes createContentView() has run; mDatePickerView is null before that.
        mDatePickerView.init(0, 0, 0, null); // Detach the date change listener
    }
}
