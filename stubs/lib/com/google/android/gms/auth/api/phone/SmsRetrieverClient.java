// Stand-in for Play services' SMS retriever client (no Play services on the host): starting always
// succeeds; the retrieved SMS then reaches the app as the SMS_RETRIEVED_ACTION broadcast the host sends.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {
    SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsRetriever() {
        return Task.forResult(null);
    }
}
