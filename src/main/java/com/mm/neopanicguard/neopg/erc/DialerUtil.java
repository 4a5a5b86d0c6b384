/*
 * Places a phone call to one fixed number, but only while the app is in an alarm or test-alarm
 * state. It registers a phone-state receiver while calling, and stop unregisters it once. It reads
 * the call log to find how long the last outgoing call to that number lasted. It also launches the
 * deterrent or personal/stealth alert activities. It can hang up the active call through hidden
 * telephony services reached by reflection.
 */
package com.mm.neopanicguard.neopg.erc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_;
import com.mm.neopanicguard.neopg.activity.PersonalStealthAlertActivity_;
import com.mm.neopanicguard.neopg.cache.Session;

import java.lang.reflect.Method;
import java.util.Calendar;

public class DialerUtil {
    private static final String TAG = DialerUtil.class.getSimpleName();
    /**
     * Used to register the receiver, start activities and query the call log; CallEndRunnable also
     * reads it directly.
     */
    Context context;
    CallEndReceiver receiver;
    private long timeEnd;
    /**
     * Wall-clock milliseconds at the moment the call intent is sent.
     */
    private long timeStart;
    private String number;
    /**
     * Keeps registration and unregistration paired, so stop only unregisters after a successful
     * register.
     */
    private boolean isRegistred = false;

    public DialerUtil(Context context, String number) {
        this.context = context;
        this.number = number;
    }

    public void startCall() {
        Log.d(TAG, "startCall");
        // In any state other than ALARM or TEST_ALARM, nothing is registered and no call is
        // placed.
        if (!Storage.AppState.ALARM.equals(Session.appState) &&
                !Storage.AppState.TEST_ALARM.equals(Session.appState)) return;
        IntentFilter filter =  new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        receiver = new CallEndReceiver();

        // stop clears this flag, so a later startCall registers again.
        if(!isRegistred) {
            context.registerReceiver(receiver, filter);
            isRegistred = true;
        }
        doCall();
    }

    private void doCall() {
        timeStart =  Calendar.getInstance().getTimeInMillis();
        Intent call = new Intent(Intent.ACTION_CALL);
        // NEW_TASK is needed because the context may not be an Activity.
        call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ACTION_CALL dials at once instead of opening the dialer, and it requires the CALL_PHONE
        // permission.
        call.setData(Uri.parse("tel:" + number));
        context.startActivity(call);

    }

    public void stop() {
        Log.d(TAG, "stopDialing");
        Log.d(TAG, "isRegistred: " + isRegistred);
        if(isRegistred) {
            isRegistred = false;
            try {
                // The flag is cleared before unregistering, so repeated stop calls do nothing even
                // if this throws.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {


            }
        }
    }
    /**
     * Gets the "phone" service binder from the hidden ServiceManager and wraps it with
     * ITelephony's nested Stub.asInterface. It then invokes endCall on the result. Any reflection
     * or invocation failure is only printed.
     */
    public void endCall() {
            try {
                // ITelephony and its Stub are hidden, so they are reached through reflection
                Class<?> stubClass = Class.forName("com.android.internal.telephony.ITelephony");
                // The first nested class of ITelephony is taken to be its Stub.
                Class<?> phoneClass = stubClass.getClasses()[0];

                Class<?> servicemanager = Class.forName("android.os.ServiceManager");
                Class<?> servicemanagerNative = Class.forName("android.os.ServiceManagerNative");
                Method service = servicemanager.getMethod("getService", String.class);
                Method tempInterfaceMethod = servicemanagerNative.getMethod("asInterface", IBinder.class);
                Binder tmpBinder = new Binder();
                tmpBinder.attachInterface(null, "fake");
                IBinder retbinder = (IBinder) service.invoke(tempInterfaceMethod.invoke(null, tmpBinder), "phone");

                Method getITelephoneMethod = phoneClass.getMethod("asInterface", IBinder.class);
                Object stubObject = getITelephoneMethod.invoke(null, retbinder);

                Method dial = stubClass.getMethod("endCall");
                dial.invoke(stubObject);

            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Walks the call log newest first. It returns the duration of the first outgoing entry whose
     * number equals the dialed number, or 0 if none does. For example, with the entries [outgoing
     * to another number 60s, incoming from the dialed number 30s, outgoing to the dialed number
     * 7s], the result is 7.
     */
    int getDurationOfTheLastCall(){
        Cursor callLogCursor = context.getContentResolver().query( CallLog.Calls.CONTENT_URI,
                null,
                null,
                null,
                CallLog.Calls.DATE + " DESC");

        int number_Index = callLogCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int type_Index = callLogCursor.getColumnIndex(CallLog.Calls.TYPE);
        int duration_Index = callLogCursor.getColumnIndex(CallLog.Calls.DURATION);

        while(callLogCursor.moveToNext()){
            String number = callLogCursor.getString(number_Index);
            String type = callLogCursor.getString(type_Index);
            int call_duration = Integer.parseInt(callLogCursor.getString(duration_Index));

            if(Integer.parseInt(type) == CallLog.Calls.OUTGOING_TYPE) {
                // The match is exact string equality, so the same number logged with different
                // formatting is not matched.
                if(number.contentEquals(this.number)){
                    // The cursor is closed before the early return as well as after the loop.
                    callLogCursor.close();
                    return call_duration;
                }
            }
        }

        callLogCursor.close();

        return 0;
    }

    class CallEndReceiver extends BroadcastReceiver {

        private CallEndReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }

    final void startdeterrent(Context context)
    {
        Intent i = new Intent(context,DeterrentAlertActivity_.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("FROM_RECEIVER", true);
        context.startActivity(i);
    }
    final void startPersonalStealth(Context context)
    {
        Intent i = new Intent(context, PersonalStealthAlertActivity_.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("FROM_RECEIVER", true);
        context.startActivity(i);
    }
}
