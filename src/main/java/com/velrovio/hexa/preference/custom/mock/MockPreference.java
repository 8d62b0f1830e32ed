package com.velrovio.hexa.preference.custom.mock;

/**
 * A settings row that offers the unlock preview, and the listener that its button reports to.
 */
public interface MockPreference {

    interface View {
        void attachClickListener(ClickListener clickListener);

        void detachClickListener();
    }

    interface ClickListener {
        /** placement: the key of the row whose button was tapped. */
        void onUnlockPreviewButtonClicked(String placement);
    }
}
