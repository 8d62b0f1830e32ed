/*
 * Follow-up screen opened from the premium button: it slides up, shows an animated progress GIF
 * for three seconds, then hides it and fades in a details layout over half a second. The back
 * button, which acts once, or system Back finishes it with a slide-down. Creation reports a
 * purchase-tap event through UnlockPreviewReporter.
 */
package com.velrovio.hexa.mockup_preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrovio.hexa.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Status screen: shows a progress animation, then fades in the details
 */
public class UnlockPreviewNotFoundActivity extends AppCompatActivity {

    private static final String TAG = UnlockPreviewNotFoundActivity.class.getSimpleName();

    /**
     * 3000 ms of progress before the details appear, then 500 ms for their alpha to reach 1.
     */
    private static final long PROGRESS_DIALOG_SHOWING_TIME_IN_MILLISECONDS = 3000;
    private static final long DETAILS_FADE_IN_TIME_IN_MILLISECONDS = 500;

    private RelativeLayout layoutDetails;
    private GifImageView progressView;

    /**
     * Lets the back button finish the screen only once.
     */
    private boolean buttonClicked = false;

    public static void launch(Activity from) {
        from.startActivity(new Intent(from, UnlockPreviewNotFoundActivity.class));
        from.overridePendingTransition(R.anim.slide_up, R.anim.fade_out_custom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_preview_not_found);

        layoutDetails = findViewById(R.id.layoutDetails);
        progressView = findViewById(R.id.progressView);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!buttonClicked) {
                    buttonClicked = true;
                    finishWithTransition();
                }
            }
        });
        showDetailsAfterTimeout();

        UnlockPreviewReporter.reportUserTappedOnPurchaseButton(this);
    }

    @Override
    public void onBackPressed() {
        // System Back does not check buttonClicked, so it can still finish after the button
        // already has.
        finishWithTransition();
    }

    private void finishWithTransition() {
        finish();
        overridePendingTransition(0, R.anim.slide_down);
    }

    private void showDetails() {
        layoutDetails.setVisibility(View.VISIBLE);
        // The view is made visible first so the alpha change can be seen; the starting alpha comes
        // from the layout.
        layoutDetails.animate().alpha(1).setDuration(DETAILS_FADE_IN_TIME_IN_MILLISECONDS);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private void showDetailsAfterTimeout() {
        // The posted callback is tied to no lifecycle event, so it fires 3000 ms after onCreate
        // whether or not the screen is still shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                showDetails();
            }
        }, PROGRESS_DIALOG_SHOWING_TIME_IN_MILLISECONDS);
    }
}
