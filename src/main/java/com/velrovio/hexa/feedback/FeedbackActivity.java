/*
 * Hosts a three-step feedback flow in one container: an offer screen, an email entry screen and a
 * thank-you screen, each a fragment swapped into R.id.container. The activity is the presenter for
 * all three fragment contracts; each fragment casts its host to the matching presenter and
 * forwards its button taps here. The offer step either moves on to email entry or finishes; the
 * email step validates the address before sending it through ShortFeedbackManager and moving to
 * thanks. Each step's events go to ShortFeedbackReporter.
 */
package com.velrovio.hexa.feedback;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Patterns;

import com.android.launcher3.Utilities;
import com.android.launcher3.dynamicui.WallpaperColorInfo;
import com.velrovio.hexa.R;
import com.velrovio.hexa.feedback.data.ShortFeedbackManager;
import com.velrovio.hexa.feedback.view.contract.IFeedbackEmailContract;
import com.velrovio.hexa.feedback.view.contract.IFeedbackOfferContract;
import com.velrovio.hexa.feedback.view.contract.IFeedbackThankYouContract;
import com.velrovio.hexa.feedback.view.fragment.FeedbackEmailFragment;
import com.velrovio.hexa.feedback.view.fragment.FeedbackOfferFragment;
import com.velrovio.hexa.feedback.view.fragment.FeedbackThankYouFragment;

public class FeedbackActivity extends Activity implements IFeedbackEmailContract.Presenter, IFeedbackOfferContract.Presenter,
        IFeedbackThankYouContract.Presenter {

    /**
     * Set only by openFeedbackEmailFragment; onSubmittedEmail reads the address from it, so that
     * callback relies on the email step having been opened first.
     */
    private IFeedbackEmailContract.View emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // picks it up. With a manual theme, a stored "3" or "5" gives the dark theme, "4" or "6"
        // the black one, and any other number the default.
        if (Utilities.useThemeInSettings(this) && !Utilities.getPrefs(this).getBoolean("pref_autotheme_enabled", false)) {
            int appTheme = Integer.valueOf(Utilities.getPrefs(this).getString("pref_theme", "1"));
            if (appTheme == 3 || appTheme == 5) {
                setTheme(R.style.SettingsThemeDark);
            } else if (appTheme == 4 || appTheme == 6) {
                setTheme(R.style.SettingsThemeBlack);
            } else {
                setTheme(R.style.SettingsTheme);
            }
        } else if (Utilities.useThemeInSettings(this) && Utilities.getPrefs(this).getBoolean("pref_autotheme_enabled", false)) {
            // With auto theme on, the wallpaper colour alone chooses between dark and default.
            if (WallpaperColorInfo.getInstance(this).isDark()) {
                setTheme(R.style.SettingsThemeDark);
            } else {
                setTheme(R.style.SettingsTheme);
            }
        } else {
            setTheme(R.style.SettingsTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // savedInstanceState is not checked, so each creation replaces whatever is in the
        // container with the offer step.
        openFeedbackOfferFragment();
    }

    private void openFragment(Fragment fragment) {
        // The transaction is not added to the back stack, so Back leaves the activity rather than
        // returning to an earlier step.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen from elsewhere reports the
        // appearance again.
        ShortFeedbackReporter.Companion.reportGiftCardFeedbackAppears(this);
    }

    private void openFeedbackOfferFragment() {
        openFragment(new FeedbackOfferFragment());
    }

    private void openFeedbackEmailFragment() {
        FeedbackEmailFragment emailFragment = new FeedbackEmailFragment();
        emailView = emailFragment;
        openFragment(emailFragment);
    }

    private void openFeedbackThankYouFragment() {
        openFragment(new FeedbackThankYouFragment());
    }

    @Override
    public void onAgreedToGiveFeedback() {
        ShortFeedbackReporter.Companion.reportGiftCardFeedbackSureButtonClicked(this);

        openFeedbackEmailFragment();
    }

    @Override
    public void onDisagreedToGiveFeedback() {
        ShortFeedbackReporter.Companion.reportGiftCardFeedbackCloseButtonClicked(this);

        finish();
    }

    @Override
    public void onSubmittedEmail() {
        String email = emailView.getEmail();

        // getEmail trims its text, so whitespace-only input fails the empty check. An address with
        // no dot after the @ fails the pattern, and either failure shows the alert instead of
        // sending.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.onInvalidEmail();
        } else {
            // Send, report, then switch to thanks; emailView is not read again after this.
            ShortFeedbackManager.Companion.sendShortFeedbackEmail(this, email);

            ShortFeedbackReporter.Companion.reportGiftCardFeedBackEmailSubmitted(this);

            openFeedbackThankYouFragment();
        }
    }

    @Override
    public void onCanceledEmail() {
        ShortFeedbackReporter.Companion.reportGiftCardFeedBackEmailCloseButtonClicked(this);

        finish();
    }

    @Override
    public void onCloseThankYou() {
        finish();
    }
}
