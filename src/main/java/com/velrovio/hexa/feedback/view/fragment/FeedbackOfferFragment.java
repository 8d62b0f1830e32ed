/*
 * First step of the feedback flow: inflates the offer layout and routes its agree and cancel taps
 * to the host activity, cast to the offer presenter, which decides whether to move on to email
 * entry or close.
 */
package com.velrovio.hexa.feedback.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrovio.hexa.R;
import com.velrovio.hexa.feedback.view.contract.IFeedbackOfferContract;

public class FeedbackOfferFragment extends Fragment implements IFeedbackOfferContract.View {

    private IFeedbackOfferContract.Presenter presenter;

    private TextView agreeButton;
    private TextView cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback_offer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must implement the offer contract or this cast throws. Listeners are set after
        // it, so no tap can reach a null presenter.
        presenter = (IFeedbackOfferContract.Presenter) getActivity();

        initView(view);
        initListeners();
    }

    private void initView(View view) {
        agreeButton = view.findViewById(R.id.feedback_agree_button);
        cancelButton = view.findViewById(R.id.feedback_cancel_button);
    }

    private void initListeners() {
        agreeButton.setOnClickListener(view -> presenter.onAgreedToGiveFeedback());
        cancelButton.setOnClickListener(view -> presenter.onDisagreedToGiveFeedback());
    }
}
