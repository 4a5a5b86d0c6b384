// Stand-in for Google Pay's AutoResolveHelper (Google Pay is not served): a failed task comes back
// to the activity's onActivityResult as RESULT_ERROR with its Status, as Google Pay does.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(t -> {
            if (t.isSuccessful()) return;
            Intent result = new Intent().putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.API_NOT_CONNECTED));
            PendingIntent pending = activity.createPendingResult(requestCode, result, PendingIntent.FLAG_ONE_SHOT);
            try {
                pending.send(RESULT_ERROR);
            } catch (PendingIntent.CanceledException e) {
                // the activity is gone: nobody to tell
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }
}
