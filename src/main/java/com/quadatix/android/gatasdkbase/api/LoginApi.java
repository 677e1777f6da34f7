/*
 * Reports a LOGIN event with only the facts newEvent fills in.
 */
package com.quadatix.android.gatasdkbase.api;

import android.content.Context;

public class LoginApi extends BaseApi {
    public void reportLogin(Context context) {
        report(context, newEvent(context, LOGIN));
    }
}
