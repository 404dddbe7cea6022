/*
 * Shows the personal data disclaimer as an inflated legal-info layout whose text view has tappable
 * links, and replaces the single dialog button with an OK and a cancel button. Each button records
 * whether the dialog was accepted, notifies every registered listener with the matching callback,
 * and then pops the entrance view stack to close the dialog. Each show of the dialog is also
 * reported as a screen view to the tracking utility.
 */
package com.velnenor.entrance.dialogs;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.view.ViewStack;
import com.velnenor.entrance.view.ViewStackView;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

public class PersonalDataDialog extends ViewDialog implements ViewStackView {
    private final Context mActivityContext;

    /**
     * Constructor
     * @param scene the scene in which this {@link PersonalDataDialog} is used.
     * @param activityContext the context used to inflate the legal info layout
     * @see ViewDialog
     */
    public PersonalDataDialog(Scene scene, Context activityContext) {
        super(scene, R.string.personal_data_disclaimer_title);
        mActivityContext = activityContext;
    }

    @Override
    public void onShowView(ViewStack viewStack,
                           ViewChange viewChange,
                           ViewStackView prevShown,
                           ViewChangeCallback callback) {
            super.onShowView(viewStack, viewChange, prevShown, callback);
            GaTrackingUtil.trackScreenView("Personal data view");
    }

    @Override
    protected View createContentView() {
        // The activity context passed to the constructor does the inflation, not the scene's
        // context.
        LayoutInflater inflater = (LayoutInflater)mActivityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.legal_info, null);

        TextView legal_text_view = (TextView)content.findViewById(R.id.legal_info_text_view);
        legal_text_view.setTextSize(getBodyTextSize());
        // LinkMovementMethod makes links in the legal text respond to taps; the padding is
        // TITLE_PADDING_X on all four sides.
        legal_text_view.setMovementMethod(LinkMovementMethod.getInstance());
        legal_text_view.setPadding(TITLE_PADDING_X, TITLE_PADDING_X,
                TITLE_PADDING_X, TITLE_PADDING_X);

        return content;
    }

    @Override
    protected Component createButton(float dialogPreferredWidth,
                                     float dialogPreferredHeight) {
        Component buttons = new Component(getScene());
        // Each button gets half the preferred width, so the pair spans the full width; with a
        // preferred width of 600 each is 300 wide.
        final DialogButton okButton = new DialogButton(
                getScene(),
                dialogPreferredWidth * 0.5f,
                dialogPreferredHeight,
                R.drawable.dialogue_bottom_right,
                R.string.dialog_ok_button,
                getBodyTextSize());
        okButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                // The flag is set before the listeners run, so a listener that reads the accepted
                // state sees the new value; a null listener list means no callbacks are made.
                mAcceptedDialog = true;
                int nbrListeners = mListeners != null ? mListeners.size() : 0;
                for (int i = 0; i < nbrListeners; i++) {
                    mListeners.get(i).onAcceptedDialog(PersonalDataDialog.this);
                }
                // Popping the view stack after the callbacks closes the dialog.
                getScene().getProperty(MainView.EntranceViewStack.class).pop();
            }
        });
        okButton.getBackground().setAlpha(0.6f);
        buttons.addChild(okButton);

        final DialogButton cancelButton = new DialogButton(
                getScene(),
                dialogPreferredWidth * 0.5f,
                dialogPreferredHeight,
                R.drawable.dialogue_bottom_left,
                R.string.update_dialog_button_cancel,
                getBodyTextSize());
        cancelButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                // Cancel works like OK but clears the flag and calls onDismissedDialog.
                mAcceptedDialog = false;
                int nbrListeners = mListeners != null ? mListeners.size() : 0;
                for (int i = 0; i < nbrListeners; i++) {
                    mListeners.get(i).onDismissedDialog(PersonalDataDialog.this);
                }
                getScene().getProperty(MainView.EntranceViewStack.class).pop();
            }
        });
        cancelButton.getBackground().setAlpha(0.6f);
        buttons.addChild(cancelButton);

        // The OK button's bottom-left corner is aligned to the cancel button's bottom-right,
        // putting OK on the right, and the container is then sized to enclose both buttons.
        Layouter.place(okButton, 0, 1, cancelButton, 1, 1);
        Layouter.envelopDescendants(buttons);
        return buttons;
    }
}
