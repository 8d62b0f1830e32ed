package com.velrovio.hexa.billing;

import android.app.Activity;
import android.content.Context;

import com.velrovio.hexa.iabutils.IabResult;

/**
 * Stand-in for the billing service (in-app purchases through the app store), which is not
 * rebuilt. It sells nothing: every purchase is refused and nothing is owned. Only a test may
 * mark premium as owned, through {@link #setPremiumForTest}.
 */
public final class BillingStub {

    /** The store's answer when billing can't be had. */
    static final int BILLING_UNAVAILABLE = 3;

    private static boolean sPremiumForTest;

    public static boolean isPremium(Context context) {
        return sPremiumForTest;
    }

    public static IabResult purchase(Activity activity) {
        return new IabResult(BILLING_UNAVAILABLE, "Billing is not available");
    }

    /** For tests only. */
    public static void setPremiumForTest(boolean premium) {
        sPremiumForTest = premium;
    }
}
