/*
 * Subclass that fills LocationService's @Bean fields before the base onCreate runs. It moves
 * sendDeviceState, doLogout, sendLocationToServer and sendDangerZoneRequest onto
 * BackgroundExecutor, so calls to them return at once and the base body runs on a worker thread.
 * IntentBuilder_ makes Intents aimed at this subclass, which is the class that has to be started
 * for the injection to happen.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.Context;
import android.location.Location;

import com.mm.neopanicguard.neopg.api.GetAddressFromGoogle_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class LocationService_ extends LocationService {
    
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }
    
    @Override
    public void onCreate() {
        // The order matters because the base onCreate already uses apiAction and mGpsUtils.
        init_();
        super.onCreate();
    }
    
    private void init_() {
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
        getAddressFromGoogle = new GetAddressFromGoogle_(this);
        // Runs only after both REST clients exist, since it sets the error handler on each of
        // them.
        setExceptionHandler();
    }
    
    @Override
    public void sendDeviceState() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Calls the base body on the worker thread; callers such as the timer or
                    // onLocationChanged do not wait for the network.
                    LocationService_.super.sendDeviceState();
                } catch (final Throwable e) {
                    // Any throwable from the base body goes to the default uncaught-exception
                    // handler, as it would from a plain thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
    
    @Override
    void doLogout() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LocationService_.super.doLogout();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
    
    @Override
    void sendLocationToServer(final Location location) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LocationService_.super.sendLocationToServer(location);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
    
    @Override
    void sendDangerZoneRequest() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LocationService_.super.sendDangerZoneRequest();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
    
    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_> {
        
        public IntentBuilder_(Context context) {
            // Targets LocationService_ so that starting through this builder runs init_.
            super(context, LocationService_.class);
        }
        
    }
    
}
