/*
 * Declares an activity that adds no members and takes all of its behaviour from
 * AbsWXPayCallbackActivity.
 */
package com.rennolia.rkt.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
