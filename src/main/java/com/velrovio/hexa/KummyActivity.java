/*
 * The premium screen and the premium check. open starts the screen with a placement extra, and
 * getIsPremium asks BillingStub. The buy button runs BillingStub.purchase, shows its message, and
 * closes the screen once the check reports premium.
 */
package com.velrovio.hexa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velrovio.hexa.billing.BillingStub;
import com.velrovio.hexa.iabutils.IabResult;

/** The premium screen: it shows the offer and buys it through the billing service. */
public class KummyActivity extends Activity {

    public static boolean getIsPremium(Context context) {
        return BillingStub.isPremium(context);
    }

    /** Opens the offer; the placement tells from where. */
    public static void open(Context context, int placement) {
        Intent intent = new Intent(context, KummyActivity.class).putExtra("placement", placement);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kummy);
        findViewById(R.id.premium_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IabResult result = BillingStub.purchase(KummyActivity.this);
                Toast.makeText(KummyActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                // Premium is checked again here rather than taken from the result, and without
                // premium the screen stays open.
                if (getIsPremium(KummyActivity.this)) {
                    finish();
                }
            }
        });
    }
}
