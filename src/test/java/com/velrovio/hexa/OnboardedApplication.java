package com.velrovio.hexa;

import android.app.Application;

import com.android.launcher3.Utilities;
import com.android.launcher3.onboarding.OnboardingActivity;

/** The app as the tests run it: past its first run, so that the home opens at once. */
public class OnboardedApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.setBooleanValue(this, OnboardingActivity.PREF_ONBOARDING_DONE, true);
    }
}
