package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

/** Billing stand-in for the uni-app runtime's WeChat pay result page: every payment is unpaid. */
public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes without reading the WeChat response, unlike the runtime's page.
        setResult(RESULT_CANCELED);
        finish();
    }
}
