/*
 * Firebase token-refresh service: on each refresh it fetches the current instance token and logs
 * the refresh, without keeping the value.
 */
package com.pellavio.app.naturalagrofarm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstance extends FirebaseInstanceIdService {
    private static final String TAG = "FcmInstance";

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Push token refreshed");

    }
}
