/*
 * Last step of the feedback flow: inflates the thank-you layout and sends its close tap to the
 * host activity, cast to the thank-you presenter.
 */
package com.velrovio.hexa.feedback.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrovio.hexa.R;
import com.velrovio.hexa.feedback.view.contract.IFeedbackThankYouContract;

public class FeedbackThankYouFragment extends Fragment implements IFeedbackThankYouContract.View {

    private IFeedbackThankYouContract.Presenter presenter;
    private TextView closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback_thank_you, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must implement the thank-you presenter; the cast throws otherwise, before any
        // listener is attached.
        presenter = (IFeedbackThankYouContract.Presenter) getActivity();

        initView(view);
        initListeners();
    }

    private void initView(View view) {
        closeButton = view.findViewById(R.id.feedback_close_button);
    }

    private void initListeners() {
        closeButton.setOnClickListener(view -> presenter.onCloseThankYou());
    }
}
