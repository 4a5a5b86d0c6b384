/*
 * One-shot timer task that cancels its own Timer, starts a call on the activity's dialerUtil
 * (which must be set), and then holds the timer thread for 2000 ms.
 */
package com.mm.neopanicguard.neopg.activity;

import java.util.Timer;
import java.util.TimerTask;

class DialErcTask extends TimerTask {

  final BaseAlertActivity activity;
  final Timer dialErcTimer;

  DialErcTask(BaseAlertActivity activity, Timer dialErcTimer) {
    this.activity = activity;
    this.dialErcTimer = dialErcTimer;
  }

  @Override public void run() {
    dialErcTimer.cancel();
    dialErcTimer.purge();
    activity.dialerUtil.startCall();
    try {
      Thread.sleep(2000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
