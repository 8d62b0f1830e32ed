/*
 * Upgrade offer screen, launched for a result from an activity or a preference fragment with a
 * fade transition. Closing by the close icon or by Back returns RESULT_OK with a boolean extra
 * saying which one closed it. Tapping the premium button instead opens
 * UnlockPreviewNotFoundActivity and finishes without setting a result, so the caller receives
 * RESULT_CANCELED. Each creation reports a view event through UnlockPreviewReporter.
 */
package com.velrovio.hexa.mockup_preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velrovio.hexa.R;

/**
 * Purchase screen
 */
public class UnlockPreviewActivity extends AppCompatActivity {

    /**
     * Callers should match this request code in onActivityResult.
     */
    public static final int RC_UNLOCK_PREVIEW = 487;
    public static final String EXTRA_CLOSED_BY_BACK_ARROW_KEY = "com.android.hexa.close.unlock.preview.with.back.button";

    private static final String TAG = UnlockPreviewActivity.class.getSimpleName();

    /**
     * Once-only guards against double taps: each button acts at most once per activity instance.
     */
    private boolean buttonClicked = false;
    private boolean finishClicked = false;

    public static void launch(Activity from) {
        from.startActivityForResult(new Intent(from, UnlockPreviewActivity.class), RC_UNLOCK_PREVIEW);
        from.overridePendingTransition(R.anim.fade_in_custom, R.anim.fade_out_custom);
    }

    public static void launch(PreferenceFragment from) {
        // Started through the fragment so the result is delivered to the fragment's
        // onActivityResult rather than only to its activity.
        from.startActivityForResult(new Intent(from.getActivity(), UnlockPreviewActivity.class), RC_UNLOCK_PREVIEW);
        from.getActivity().overridePendingTransition(R.anim.fade_in_custom, R.anim.fade_out_custom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_preview);

        findViewById(R.id.imvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finishClicked) {
                    finishClicked = true;
                    finishWithResult(false);
                }
            }
        });

        findViewById(R.id.btnGoPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!buttonClicked) {
                    buttonClicked = true;
                    start404Screen();
                }
            }
        });

        UnlockPreviewReporter.reportUserTappedOnUnlockPreviewButton(this);
    }

    @Override
    public void onBackPressed() {
        // Back skips the close icon's once-only guard and marks the result as closed by back
        // (true).
        finishWithResult(true);
    }

    private void finishWithResult(boolean closeWithBackButton) {
        Intent result = new Intent();
        result.putExtra(EXTRA_CLOSED_BY_BACK_ARROW_KEY, closeWithBackButton);

        setResult(Activity.RESULT_OK, result);
        finish();
        // Called after finish so the exit uses only the fade-out animation.
        overridePendingTransition(0, R.anim.fade_out_custom);
    }

    private void start404Screen() {
        UnlockPreviewNotFoundActivity.launch(this);
        finish();
    }
}
