/*
 * Builds an alert dialog around the inflated legal info layout. The accept button reaches the
 * settings fragment through the same fragment manager, by its tag, and has it perform the personal
 * data click. The decline button has no listener of its own, so it only closes the dialog.
 */
package com.velnenor.entrance.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnenor.advancedwidget.entrance.R;

/**
 * Shows the legal info text, as the personal data dialog of the main view does. Accepting ticks
 * the personal data checkbox of the settings fragment; declining leaves it unticked.
 */
public class PersonalDataDisclaimerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.legal_info, null);
        TextView legalText = (TextView) content.findViewById(R.id.legal_info_text_view);
        // Without this movement method, links in the legal text are drawn but do not respond to
        // taps.
        legalText.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.personal_data_disclaimer_title)
                .setView(content)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The lookup runs when accept is pressed, not when the dialog is built, so
                        // it gets whichever settings fragment is attached under that tag at that
                        // moment. It expects one to be there.
                        SettingsActivity.SettingFragment settings =
                                (SettingsActivity.SettingFragment) getFragmentManager()
                                        .findFragmentByTag(SettingsActivity.SETTINGS_FRAGMENT_TAG);
                        settings.performPersonalDataClick();
                    }
                })
                .setNegativeButton(R.string.decline, null)
                .create();
    }
}
