// Stand-in for Twilio Chat's HandlerUtil (the SDK is not served): a Handler on the calling
// thread's looper, or on the main looper where the thread has none.
package com.twilio.chat.internal;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtil {
    private HandlerUtil() {
    }

    public static Handler setupListenerHandler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }
}
