/*
 * Email entry step of the feedback flow: shows a text field with submit and close buttons and
 * forwards both taps to the host activity, which must implement the email presenter. The presenter
 * pulls the trimmed address back through getEmail and, if it rejects it, calls onInvalidEmail.
 * That method overlays an alert whose background is a blurred snapshot of this fragment's root
 * view; the try-again button only hides the alert again.
 */
package com.velrovio.hexa.feedback.view.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.onboarding.util.BitmapUtils;
import com.velrovio.hexa.R;
import com.velrovio.hexa.feedback.view.contract.IFeedbackEmailContract;

public class FeedbackEmailFragment extends Fragment implements IFeedbackEmailContract.View {

    private IFeedbackEmailContract.Presenter presenter;

    private EditText emailEditText;
    private TextView submitEmailButton;
    private TextView cancelEmailButton;

    private RelativeLayout invalidEmailAlertLayout;
    private TextView tryAgainButton;

    /**
     * Made the first time the alert is shown and reused after that, so later failures do not blur
     * again.
     */
    private Bitmap blurredBitmap;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        // The host activity is the presenter; this cast throws ClassCastException if it does not
        // implement the email contract.
        presenter = (IFeedbackEmailContract.Presenter) getActivity();

        initView(view);
        initListeners();
    }

    private void initView(View view) {
        emailEditText = view.findViewById(R.id.email_edit_text);
        submitEmailButton = view.findViewById(R.id.feedback_email_submit_button);
        cancelEmailButton = view.findViewById(R.id.feedback_email_close_button);
        invalidEmailAlertLayout = view.findViewById(R.id.feedback_invalid_email_alert);
        tryAgainButton = view.findViewById(R.id.invalid_email_alert_try_again_tv);
    }

    private void initListeners() {
        submitEmailButton.setOnClickListener(view -> presenter.onSubmittedEmail());
        cancelEmailButton.setOnClickListener(view -> presenter.onCanceledEmail());
        tryAgainButton.setOnClickListener(view -> invalidEmailAlertLayout.setVisibility(View.GONE));
    }

    @Override
    public String getEmail() {
        return emailEditText.getText().toString().trim();
    }

    @Override
    public void onInvalidEmail() {
        // Cached on the first failure only, so text typed since then does not show in the alert's
        // background.
        if (blurredBitmap == null) {
            blurredBitmap = BitmapUtils.loadBlurBitmapFromView(rootView);
            invalidEmailAlertLayout.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
        }

        invalidEmailAlertLayout.setVisibility(View.VISIBLE);
    }
}
