/*
 * Declares an activity that adds no members and takes all of its behaviour from
 * AbsWXCallbackActivity.
 */
package com.rennolia.rkt.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
