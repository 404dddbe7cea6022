package com.velnenor.entrance.view;

public interface ViewStackView {

    enum ViewChange {
        Push,
        Pop
    }

    /**
     * Views call notReady() in onShowView or onHideView to delay completion, then call ready()
     * once for each notReady() when their transition ends. ViewStack allows two such slots per
     * change.
     */
    interface ViewChangeCallback {
        void notReady();

        void ready();

        void addListener(ViewStackView.ViewChangeFinishedListener listener);
    }

    /**
     * Fired once all delayed transitions report ready, or at once when none were delayed.
     */
    interface ViewChangeFinishedListener {
        void onViewChangeFinished();
    }

    /**
     * Gets called on the top view when back button is pressed.
     *
     * @return true if the view handled the back button press, false if the default behavior should kick in.
     */
    boolean onBack(ViewStack viewStack);

    /**
     * Called on every view in the stack after a view change. Does not signal readiness/notReady.
     */
    void onViewChange(ViewStack viewStack, ViewChange viewChange, ViewStackView contextView);

    /**
     * Called when showing a view, signal readiness/notReady if needed using ViewChangeCallback.
     */
    void onShowView(ViewStack viewStack, ViewChange viewChange, ViewStackView prevShown, ViewChangeCallback viewChangeCallback);

    /**
     * Called when hiding a view, signal readiness/notReady if needed using ViewChangeCallback.
     */
    void onHideView(ViewStack viewStack, ViewChange viewChange, ViewStackView newShown, ViewChangeCallback viewChangeCallback);
}
