package com.velrovio.hexa.feedback.view.contract;

/** The feedback offer step: agree or decline. */
public interface IFeedbackOfferContract {

    interface View {
    }

    interface Presenter {
        void onAgreedToGiveFeedback();

        void onDisagreedToGiveFeedback();
    }
}
