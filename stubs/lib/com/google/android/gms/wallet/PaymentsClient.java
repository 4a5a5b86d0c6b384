// Stand-in for Google Pay's PaymentsClient (Google Pay is not served and needs Google's servers):
// it reports that it can't pay, so both calls end in a failed Task and no payment is ever made.
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class PaymentsClient {
    PaymentsClient(Activity activity) {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Task.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Task.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
