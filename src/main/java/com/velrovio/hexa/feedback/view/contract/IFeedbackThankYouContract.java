/*
 * Pairs an empty view with a presenter whose only call closes the thank-you step.
 */
package com.velrovio.hexa.feedback.view.contract;

/** The feedback thank-you step. */
public interface IFeedbackThankYouContract {

    interface View {
    }

    interface Presenter {
        void onCloseThankYou();
    }
}
