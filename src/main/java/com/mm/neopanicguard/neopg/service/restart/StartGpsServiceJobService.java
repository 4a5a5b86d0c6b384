/*
 * Runs as a scheduled job that restarts the location listener service through Utils, but only
 * while Session holds an access token.
 */
package com.mm.neopanicguard.neopg.service.restart;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.Utils;

public class StartGpsServiceJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        if(Session.ACCESS_TOKEN != null) {
            Utils.startLocationListenerService(Session.context);
            Log.d("StartJobService", "service restarted");
        }
        // Returning false tells the scheduler the work is already finished for this run.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule the job if it is stopped early.
        return true;
    }
}
