/*
 * Runs once an emergency call has ended. If the last outgoing call to the dialer's number lasted
 * under ten seconds, it opens the alert screen that matches the current session profile.
 */
package com.mm.neopanicguard.neopg.erc;

import com.mm.neopanicguard.neopg.cache.Session;

class CallEndRunnable implements Runnable{
    final DialerUtil.CallEndReceiver receiver;

    final DialerUtil dialer;
    CallEndRunnable(DialerUtil.CallEndReceiver receiver, DialerUtil dialer){
        this.receiver = receiver;
        this.dialer = dialer;
    }

    @Override
    public void run() {

        int s = dialer.getDurationOfTheLastCall();

        // Call log durations are in seconds. A result of 0 means no matching call was found, and
        // that case also triggers the alert.
        if(s<10){
            if(Session.PROFILE_CURRENT.equals("deterrent")) dialer.startdeterrent(dialer.context);
            if(Session.PROFILE_CURRENT.equals("personal")) dialer.startPersonalStealth(dialer.context);
            if(Session.PROFILE_CURRENT.equals("stealth")) dialer.startPersonalStealth(dialer.context);

        }


    }
}
