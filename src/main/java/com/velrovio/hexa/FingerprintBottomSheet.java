/*
 * Shows a bottom sheet that launches an item only after a fingerprint match. Each populate method
 * sets the title, starts the accent-tinted fingerprint animation, picks the intent to launch and
 * wires the cancel button; when the sensor is ready, it also starts authentication. The inner
 * helper's callbacks then update the status text, launch mIntent on success and close the sheet.
 * handleClose cancels any pending authentication through the helper, so one of the populate
 * methods must run before the sheet closes.
 */
package com.velrovio.hexa;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.PromiseAppInfo;
import com.android.launcher3.fingerprint.FingerprintUtils;
import com.android.launcher3.util.Themes;
import com.android.launcher3.widget.WidgetsBottomSheet;

public class FingerprintBottomSheet extends WidgetsBottomSheet {
    private ImageView mFinger;
    private TextView mStatus;

    private ItemInfo mItem;
    /**
     * The intent launched on a successful match; it can be null in the widget path, and then
     * success only closes the sheet.
     */
    private Intent mIntent;
    private FingerprintHelper mFingerprintHelper;
    private Launcher mLauncher;

    public FingerprintBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerprintBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onWidgetsBound() {
    }

    @Override
    public void handleClose(boolean animate) {
        super.handleClose(animate);
        // Stops the sensor from listening once the sheet is gone; the helper is created in the
        // populate methods.
        mFingerprintHelper.cancel();
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    @Override
    public void populateAndShow(final ItemInfo itemInfo) {
            super.populateAndShow(itemInfo);
            Context context = getContext();
            String title = context.getString(R.string.fingerprint_launch);
            ((TextView) findViewById(R.id.title)).setText(String.format("%s %s", title, itemInfo.title));
            mItem = itemInfo;

            mLauncher = Launcher.getLauncher(context);
            mFingerprintHelper = new FingerprintHelper(context);

        //fingerprint
        mFinger = findViewById(R.id.finger);
        int colorAccent = Themes.getColorAccent(getContext());
        mFinger.setImageResource(R.drawable.swirl_fingerprint_draw_on_animation);
        // The cast relies on the resource being an AnimatedVectorDrawable; the tint is applied
        // before the animation starts.
        AnimatedVectorDrawable animation = (AnimatedVectorDrawable) mFinger.getDrawable();
        animation.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        animation.start();

        // A pending app has no usable intent of its own yet, so its market intent is launched
        // instead.
        if (itemInfo instanceof PromiseAppInfo) {
            mIntent = ((PromiseAppInfo) itemInfo).getMarketIntent();
        } else {
            mIntent = itemInfo.getIntent();
        }

        Typeface googleSans = Typeface.createFromAsset(getContext().getAssets(), "fonts/GoogleSans-Regular.ttf");
        Typeface hintTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/GoogleSans-Regular.ttf");

        Button button = findViewById(R.id.cancel);
        button.setTextColor(colorAccent);
        button.setTypeface(hintTypeface);

        button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close(true);
                }

        });

        mStatus = findViewById(R.id.status);
        mStatus.setTypeface(googleSans);
        // When the sensor is not ready, the status keeps its layout text and no authentication
        // starts; only the cancel button closes the sheet.
        if (FingerprintUtils.isSensorStateAt(FingerprintUtils.SensorState.READY, context)) {
            mStatus.setText(R.string.fingerprint_touch);
            mFingerprintHelper.startAuth();
        }	
    }

    public void populateAndShowForWidget(ItemInfo itemInfo, final AppWidgetProviderInfo config) {
            super.populateAndShow(itemInfo);
            Context context = getContext();
            String title = context.getString(R.string.fingerprint_launch);
            ((TextView) findViewById(R.id.title)).setText(String.format("%s %s", title, config.loadLabel(getContext().getPackageManager())));
            mItem = itemInfo;

            mLauncher = Launcher.getLauncher(context);
            mFingerprintHelper = new FingerprintHelper(context);

        //fingerprint
        mFinger = findViewById(R.id.finger);
        int colorAccent = Themes.getColorAccent(getContext());
        mFinger.setImageResource(R.drawable.swirl_fingerprint_draw_on_animation);
        AnimatedVectorDrawable animation = (AnimatedVectorDrawable) mFinger.getDrawable();
        animation.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        animation.start();

        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the provider package has no launcher
        // activity.
        mIntent = pm.getLaunchIntentForPackage(config.provider.getPackageName());
        
        Typeface googleSans = Typeface.createFromAsset(getContext().getAssets(), "fonts/GoogleSans-Regular.ttf");
        Typeface hintTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/GoogleSans-Regular.ttf");
        
        Button button = findViewById(R.id.cancel);
        button.setTextColor(colorAccent);
        button.setTypeface(hintTypeface);

        button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close(true);
                }

        });

        mStatus = findViewById(R.id.status);
        mStatus.setTypeface(googleSans);
        if (FingerprintUtils.isSensorStateAt(FingerprintUtils.SensorState.READY, context)) {
            mStatus.setText(R.string.fingerprint_touch);
            mFingerprintHelper.startAuth();
        }
    }


    /**
     * Bridges sensor callbacks to this sheet: it writes mStatus and, on success, launches mIntent
     * and closes the outer sheet.
     */
    public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {
        private Context mContext;
        private CancellationSignal mCancellationSignal;

        FingerprintHelper(Context mContext) {
            this.mContext = mContext;
        }

        public void startAuth() {
            // A new signal for each start, so cancel() always targets the latest request.
            mCancellationSignal = new CancellationSignal();
            FingerprintManagerCompat.from(mContext).authenticate(null, 0, mCancellationSignal, this, null);
        }

        public void cancel() {
            // Calling cancel before startAuth does nothing.
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }

        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // The platform's error text is shown and the sheet stays open until the user cancels.
            mStatus.setText(errString);
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            mStatus.setText(helpString);
        }

        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            mStatus.setText(android.R.string.cancel);
            // The intent is launched from the fingerprint view, and the sheet closes whether or
            // not there was an intent.
            if (mIntent != null) {
                mLauncher.startActivitySafely(mFinger, mIntent, mItem);
            }
            close(true);
        }

        public void onAuthenticationFailed() {
            mStatus.setText(R.string.fingerprint_failed);
            // The punch tint stays on the drawable for later attempts, and a shake animation plays
            // on each failure.
            mFinger.getDrawable().setColorFilter(getResources().getColor(R.color.punch), PorterDuff.Mode.SRC_IN);
            mFinger.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        }
    }
}
