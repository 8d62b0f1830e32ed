package com.velrovio.hexa.feedback.view.contract;

/** The feedback email step: submit an address, or cancel. */
public interface IFeedbackEmailContract {

    interface View {
        String getEmail();

        void onInvalidEmail();
    }

    interface Presenter {
        void onSubmittedEmail();

        void onCanceledEmail();
    }
}
