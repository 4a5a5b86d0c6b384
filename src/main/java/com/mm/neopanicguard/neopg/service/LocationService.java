/*
 * Runs as a foreground service that tracks the device with fused location updates and pushes each
 * usable fix to several consumers. Those consumers are the server (at most once per 5 s),
 * package-local broadcasts, the journey arrival check (within 50 m of the destination) and polygon
 * checks for danger zones and footprints, which post notifications when the device enters or
 * leaves a zone. onStartCommand picks the tracking level and swaps REQUEST, and onConnected
 * subscribes with whatever REQUEST holds at that moment. A Timer thread sends device state and
 * replays the last fix through onLocationChanged. State is shared with the rest of the app through
 * static Session fields, and onDestroy undoes everything onCreate and onStartCommand set up.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.Application;
import com.mm.neopanicguard.neopg.DeviceStateManager;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.api.GetAddressFromGoogle;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.objects.DangerZoneObject;
import com.mm.neopanicguard.neopg.objects.DangerZonesResponseJson;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.Utils;
import com.twilio.chat.demo.ForegroundNotification;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@EService
public class LocationService extends BaseForegroundService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Shared by the danger-zone and arrival notifications, so whichever is posted later replaces
	 * the other one.
	 */
	public static final int NOTIFICATION_ID = 546096;
	public static final int FOOTPRINT_NOTIFICATION_ID = 546098;
	/**
	 * Action of the broadcast sent for every fix, carrying "lat" and "lng" doubles and limited to
	 * this app's package.
	 */
	public static final String INTENT_GET_INFO_FROM_SERVICE = "com.mm.neopanicguard.neopg.service.LOCATION_UPDATE";
	public static final String USE_SERVICE = "use_service";

	private static final String TAG = LocationService.class.getSimpleName();
	private static final int INT_INTERVAL_MILLIS = 10000;
	/**
	 * Static default of a 10 s interval at high accuracy. onCreate overwrites it through
	 * checkLocationRequest before the client first connects, and because it is static every
	 * instance sees the latest value.
	 */
	protected static LocationRequest REQUEST = LocationRequest.create()
            .setInterval(INT_INTERVAL_MILLIS)
            .setFastestInterval(160)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	@Bean
	ServerApiErrorHandler myErrorHandler;
	
	/**
	 * Called from LocationService_.init_ once apiAction and getAddressFromGoogle have been
	 * assigned; calling it earlier would dereference null fields.
	 */
	void setExceptionHandler() {
		apiAction.setRestErrorHandler(myErrorHandler);
		getAddressFromGoogle.setRestErrorHandler(myErrorHandler);
	}
	
	@Bean
	ServerApiAction apiAction;

    @Bean

    GetAddressFromGoogle getAddressFromGoogle;

	@Override 
	public void onCreate () {
		super.onCreate();
		// An unknown stored id falls back to NORMAL, which gives the balanced-power request.
		mCurrentTrackingLevel = TrackingLevel.getTrakingLevelById(Storage.getInstance(this).getTrakingLevel());
		checkLocationRequest(mCurrentTrackingLevel);
		RootUrlUtils rootUtils = new RootUrlUtils(this);
		apiAction.setRootUrl(rootUtils.getRootUrl());
		mGpsUtils.subscribe(this);
		mSendDeviceStateTimer = new Timer();
        // The first run comes 10 s after creation, then one every 20 s, all on the Timer's own
        // thread rather than the main thread.
        mSendDeviceStateTimer.schedule(new DeviceStateTimerTask(), 10000,20000);
	}

	 /**
	  * Does nothing until a login has set Session.ACCESS_TOKEN. When it runs, replaying
	  * Session.lastLocation keeps server sends and zone checks going while the provider delivers
	  * no new fixes.
	  */
	 class DeviceStateTimerTask extends TimerTask
		{
		
			@Override
			public void run() {
				if (Session.ACCESS_TOKEN!=null) {
                    sendDeviceState();
					Location loc = Session.lastLocation;
					if (loc != null) {
						onLocationChanged(loc);
					}
				}
				
			}
		}
     @Background
	public void sendDeviceState() {
		try {
			apiAction.deviceState(manager.getDeviceStateMap());
		} catch (Exception e) {
		}
	}
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Swiping the app's task away restarts the app instead of leaving tracking stopped.
		Utils.restartApp(this);
	}
	@Override 
	public void onDestroy() {
		super.onDestroy();
		// A destroy that does not follow a regular logout still logs the user out on the server.
		// That call runs on a worker thread after this method has returned.
		if (!Session.REGULAR_LOGOUT) {
			doLogout();
		}
        final Intent intent = new Intent();
        intent.setClass(this, ShakeService_.class);
        stopService(intent);
		mGpsUtils.unsubscribe();
		mSendDeviceStateTimer.cancel();
		Application application = (Application) getApplicationContext ();
		application.stopInReachService();
		NotificationManager notificationManager =
				(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, including the zone and arrival ones.
		notificationManager.cancelAll();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		// Releases the lock taken in the most recent onStartCommand; setting the field to null
		// stops it from being released twice.
		if (wakeLockService != null) {
			wakeLockService.release();
			wakeLockService = null;
		}
	}
    @Background
	void doLogout() {
		apiAction.doLogout(1);
	}
	/**
	 * Builds and connects the client only once. The outcome arrives later in onConnected or
	 * onConnectionFailed, not when this method returns.
	 */
	protected void setUpGoogleApiClientIfNeeded() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder (this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks (this)
                    .addOnConnectionFailedListener (this)
                    .build();
            mGoogleApiClient.connect ();
        }
    }
    /**
     * Supplies the map that sendDeviceState uploads.
     */
    DeviceStateManager manager = new DeviceStateManager();
	@Bean
	CheckGPSUtils mGpsUtils;
	Timer mSendDeviceStateTimer;
	protected TrackingLevel mCurrentTrackingLevel;
    protected GoogleApiClient mGoogleApiClient;
	public static final String ARRIVED_INTENT = "com.mm.neopanicguard.neopg.service.ARRIVED_INTENT";
	private Location mLocation;
	private static final int GPS_NOTIFICATION_ID = 12;
    /**
     * False until the first footprint entry after this service was created; that first entry is
     * recorded without a notification.
     */
    private boolean initialFootprintEnterHandled = false;
	/**
	 * Wall-clock milliseconds of the last zone check. Starting at 0 lets the first fix pass the 5
	 * s gate.
	 */
	private long mLastTimeDzCheck = 0;
	private long mLastTimeLocationSent = 0;
	/**
	 * True once the arrival alert has fired for the current journey. A "journeyStop" extra in a
	 * start intent overwrites it.
	 */
	private boolean mIsNotifySend = false;
	/**
	 * Holds "group - name" of the danger zone the device is in, or null when it is outside all
	 * zones; used to detect entry, change and exit.
	 */
	private String mCurrentDangerZoneName = null;
	private String mCurrentFootprintName = null;
	public static final String UPDATE_LOCATION_REQUEST = "UPDATE_LOCATION_REQUEST";
	public static final String UPDATE_LOCATION_JOURNEY_ALARM = "UPDATE_LOCATION_JOURNEY_ALARM";
	private PowerManager.WakeLock wakeLockService;

	@Override @SuppressWarnings ("SuspiciousNameCombination")
	public int onStartCommand (Intent intent, int flags, int startId) {
		PowerManager mgr = (PowerManager)getSystemService(POWER_SERVICE);
		// Without a PowerManager no wake lock can be taken, so the service gives up and is not
		// recreated by the system.
		if (mgr==null) {
			return START_NOT_STICKY;
		}
		// release the lock of an earlier start so it is not leaked
		if (wakeLockService != null && wakeLockService.isHeld()) {
			wakeLockService.release();
		}
		// This partial lock keeps the CPU awake between fixes. It is held until the next start
		// replaces it or onDestroy releases it.
		wakeLockService = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BeaconWakeLock");
		wakeLockService.acquire();
        Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			// true suppresses the arrival alert and false re-arms it; a start without extras
			// leaves the flag unchanged.
			mIsNotifySend = extras.getBoolean("journeyStop", false);
		}
		// Runs before the branches so that mGoogleApiClient is non-null below, which the unguarded
		// connect in the last branch relies on.
		setUpGoogleApiClientIfNeeded();
        // A journey alarm forces HIGH tracking. When already connected, the old subscription is
        // removed and a new one made with the new REQUEST; otherwise onConnected subscribes with
        // it after connecting.
        if(intent!=null && intent.getBooleanExtra(UPDATE_LOCATION_JOURNEY_ALARM, false)) {
            mCurrentTrackingLevel = TrackingLevel.HIGH;
            checkLocationRequest(mCurrentTrackingLevel);
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
            }
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect ();
            } else {
                L.e ("Location client == null");
            }
            // Promoting to foreground with the persistent GPS notification keeps the service
            // running for the journey.
            startForeground(CheckGPSUtils.PERSISTANT_NOTIFICATION_ID, CheckGPSUtils.addPersistantNotification(false, this));
            return START_STICKY;
        } else if (intent!=null && intent.getBooleanExtra(UPDATE_LOCATION_REQUEST, false)) {
            mCurrentTrackingLevel = TrackingLevel.getTrakingLevelById(Storage.getInstance(this).getTrakingLevel());
            checkLocationRequest(mCurrentTrackingLevel);
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
            }
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect ();
            } else {
                L.e ("Location client == null");
            }
            return START_NOT_STICKY;
        }
        else {
            mGoogleApiClient.connect();
            return START_STICKY;
        }

	}

	/**
	 * set {@link LocationRequest} for {@link GoogleApiClient} according to user tracking level
	 */
	private void checkLocationRequest(TrackingLevel trakingLevel) {
        // Each level pairs an interval from the server settings with a priority. When the settings
        // are not loaded yet, 1 s is used.
        switch (trakingLevel) {
		case LOW:
			REQUEST = getRequest(Session.getInstance ().getSettingsData() != null ? Session.getInstance().getSettingsData().tracking_level_low : 1,
                    LocationRequest.PRIORITY_LOW_POWER);
			break;
		case HIGH:
			REQUEST = getRequest(Session.getInstance().getSettingsData() != null ? Session.getInstance().getSettingsData().tracking_level_high : 1,
                    LocationRequest.PRIORITY_HIGH_ACCURACY);
			break;
		default:
			REQUEST = getRequest(Session.getInstance().getSettingsData() != null ? Session.getInstance().getSettingsData().tracking_level_medium : 1,
                    LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			break;
		}		
	}

	/**
	 * get {@link LocationRequest} with custom interwall(seconds) and accuracy
	 * @param intervallSeconds time intervall
	 * @param accurancy one from {@link LocationRequest}.PRIORITY*
	 */
	private LocationRequest getRequest(final int intervallSeconds, final int accurancy) {
		LocationRequest result = LocationRequest.create();
		// Interval and fastest interval are set to the same value, e.g. tracking_level_high = 30
		// gives 30000 ms for both; the conversion is plain int arithmetic.
		result.setInterval(intervallSeconds * 1000).setFastestInterval(intervallSeconds * 1000).setPriority(accurancy);
		return result;
	}

    public class LocationServiceBinder extends Binder {
        /**
         * Hands bound clients in this process the running instance itself.
         */
        public LocationService getService() {
            return LocationService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return new LocationServiceBinder();
    }

	@Override
	public void onConnected(Bundle bundle) {
		if (mGoogleApiClient == null) {
			L.e ("GoogleApiClient == null");
		} else {
			if (!mGoogleApiClient.isConnected()) {
				L.e ("GoogleApiClient not connected");
			} else {
				L.d("Request location updates");
				// Updates come back to onLocationChanged. REQUEST is read now, so a REQUEST
				// changed later only takes effect after a remove-and-request.
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
						REQUEST, this);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		L.d("Connection suspended " + String.valueOf(i));
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		L.e ("Connection failed " + connectionResult.toString());
	}

	@Override
	public void onLocationChanged(Location location) {
        // Can also be reached from the Timer thread through the replayed Session.lastLocation, not
        // only from the location provider.
        if (location == null) {
            L.e ("Location == null");
            return;
        }
		L.d (location.toString());
		if (Session.isJourneyStart) {
			LatLng destinationLocation = Session.destinationPoint.latLng;
			// Location.distanceTo needs a Location object, so the destination LatLng is copied
			// into one; the distance comes out in metres.
			Location currentDistination = new Location("");
			currentDistination.setLongitude(destinationLocation.longitude);
			currentDistination.setLatitude(destinationLocation.latitude);
            Intent intentToJourney = new Intent("com.mm.neopanicguard.neopg.JOURNEY_INTENT");
            intentToJourney.setPackage(getPackageName());
            intentToJourney.putExtra("distance", location.distanceTo(currentDistination));
            sendBroadcast(intentToJourney);
			// Fires once per journey: for example, fixes at 80 m, 45 m and 30 m alert only at 45 m
			// because the flag is then set.
			if (location.distanceTo(currentDistination) < 50 && !mIsNotifySend) {
				mIsNotifySend = true;
				triggerNotification();
				Utils.playBeep(getApplicationContext());
				L.d ("onLocationChanged");
                startActivity();
			}
		}
		// Stored before the throttle, so every fix, including replays, updates the shared last
		// location.
		Session.lastLocation = location;
		Session.myCurrentLocation.setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        sendBroadcast(new Intent(INTENT_GET_INFO_FROM_SERVICE).setPackage(getPackageName()).putExtra("lat", location.getLatitude()).putExtra("lng", location.getLongitude()));
		long currTime = Calendar.getInstance().getTimeInMillis();
		// Server sends are throttled to one per 5 s. For example, fixes at 0 s, 2 s and 6 s after
		// the last send result in sends at 0 s and 6 s only.
		if ((currTime - mLastTimeLocationSent >= 5 * 1000)) {
			mLastTimeLocationSent = currTime;

            // Without a login response, or after a recorded crash, the fix is not sent. The
            // service stops itself as well if a token is still set.
            if (Session.getInstance().getLoginResponse() == null ||
                    onCrash()) {
                if (Session.ACCESS_TOKEN!=null) {
                    stopSelf();
                }
                return;
            }
            sendLocationToServer(location);

            // The journey route only gains points on the throttled path, so it holds at most one
            // point per 5 s.
            if (Session.isJourneyStart) {
                Session.myRoute.add(new LatLng(location.getLatitude(), location.getLongitude()));
            }
			// mLastTimeDzCheck is only set inside the outer gate, so it never exceeds
			// mLastTimeLocationSent and this check passes whenever the outer gate does.
			if ((currTime - mLastTimeDzCheck >= 5*1000)) {
				mLastTimeDzCheck = currTime;
				checkZones(location);
                checkFootprints(location);
			}
		}
	}

    boolean onCrash() {
        // Reads the "crash_occured" flag from the private "crash_pref" preferences; it is false
        // when the flag was never written.
        SharedPreferences pref = getSharedPreferences("crash_pref",MODE_PRIVATE);
        return pref.getBoolean("crash_occured",false);
    }

	private void checkZones(Location location) {
		// When the whole response is still null, nothing is requested here; the download below
		// only starts for a response that lacks the zone array.
		if (Session.dangerZonesResponseJson==null) {
			L.e ("Danger zones response xml == null");
		} else if (location==null) {
			L.e ("Location == null");
			return;
		} else {
			// Remembered so that sendDangerZoneRequest and checkFootprints can re-run a check with
			// this fix later.
			mLocation = location;
			if (Session.dangerZonesResponseJson.danger_zones!=null) {
                try {
                    for (DangerZoneObject dzo: Session.dangerZonesResponseJson.danger_zones) {
                        // The first polygon that contains the point wins, and returning keeps the
                        // current name. Moving straight from zone A into zone B therefore posts an
                        // entry for B but no exit for A.
                        if (Utils.isPointInPolygon(new LatLng(location.getLatitude(), location.getLongitude()), dzo.formatedCoords)) {
                            String currentDangerZoneName = dzo.group.name + " - " + dzo.name;
                            if (dzo.name != null && !currentDangerZoneName.equals(mCurrentDangerZoneName)) {
                                mCurrentDangerZoneName = currentDangerZoneName;
                                triggerNotificationDZ(getString(R.string.danger_zone_in), mCurrentDangerZoneName);
                            }
                            return;
                        }
                    }
                    // Reached only when no polygon contains the point. An exit is posted for the
                    // last zone, and clearing the name stops it from repeating.
                    if(mCurrentDangerZoneName!=null){
                        triggerNotificationDZ(getString(R.string.danger_zone_out), mCurrentDangerZoneName);
                        mCurrentDangerZoneName = null;
                    }
                } catch (Exception ex) {
                    L.e(ex.getMessage(), ex);
                }
			} else {
			    L.e("Danger zones array == null");
                // The download runs in the background, and checkZones then repeats with the
                // stored fix once zones have come.
                sendDangerZoneRequest();
			}
		}
	}
	private void checkFootprints(Location location){
		// Builds the footprint set lazily from the login data the first time footprints exist. It
		// then re-runs with mLocation, the last stored fix; if that is null, the second pass
		// returns at the null check below.
		if (Session.footprintsResponseJson==null && Session.getInstance().getSettingsData() != null && Session.getInstance().getLoginResponse().getLoginData().footprintsZones != null
                && Session.getInstance().getLoginResponse().getLoginData().footprintsZones.size()>0) {
			L.e ("footprints response xml == null");
            Session.footprintsResponseJson = new DangerZonesResponseJson();
            Session.footprintsResponseJson.danger_zones = Session.getInstance().getLoginResponse().getLoginData().footprintsZones;
            Session.footprintsResponseJson.parseCoords();
            checkFootprints(mLocation);
            return;
		} else if (location == null || Session.ACCESS_TOKEN == null ||
				!RegistrationManager_.getInstance_(this).getSettingsData().getData().getRequireLoginFootprint()) {
            L.e ("Location == null");
            return;
        }

			mLocation = location;
			if (Session.footprintsResponseJson != null && Session.footprintsResponseJson.danger_zones!=null) {
                try {
                    for (DangerZoneObject dzo: Session.footprintsResponseJson.danger_zones) {
                        if (Utils.isPointInPolygon(new LatLng(location.getLatitude(), location.getLongitude()), dzo.formatedCoords)) {
                            String currentDangerZoneName = dzo.name ;
                            // Only a change of footprint name counts as an entry, so staying
                            // inside one footprint posts nothing after the first fix.
                            if (dzo.name != null && !currentDangerZoneName.equals(mCurrentFootprintName)) {
                                mCurrentFootprintName = currentDangerZoneName;
                                if(initialFootprintEnterHandled){
                                    triggerNotificationFootprint(Session.context.getString(R.string.footprint_in));
                                } else {
                                    initialFootprintEnterHandled = true;
                                }

                            }
                            return;
                        }
                    }
                    if(mCurrentFootprintName!=null){
                        // The exit text depends only on whether the remote feature map has an "ec"
                        // entry.
                        if(RemoteConfig_.getInstance_(this).getFeatures().get("ec") == null){
                            triggerNotificationFootprint(Session.context.getString(R.string.footprint_out_contacts_disabled));

                        } else {
                            triggerNotificationFootprint(Session.context.getString(R.string.footprint_out_contacts_enabled));
                        }
                        mCurrentFootprintName = null;
                    }
                } catch (Exception ex) {
                    L.e(ex.getMessage(), ex);
                }
			}


	}
    /**
     * Downloads off the calling thread, parses the coordinates, then re-runs checkZones with the
     * last stored fix. A failed download, or an answer without a zone array, is not re-run.
     */
    @Background
    void sendDangerZoneRequest() {
		L.d("Receive danger zones");
        try {
            Session.dangerZonesResponseJson = apiAction.getDangerZones();
            Session.dangerZonesResponseJson.parseCoords();
        } catch (Exception e) {
            L.e(e.getMessage(), e);
            return;
        }
        // A response without an array is not re-checked. checkZones would find the array still
        // null and request again, repeating the download without end.
        if (Session.dangerZonesResponseJson.danger_zones != null) {
            checkZones(mLocation);
        }
	}
	private void triggerNotificationDZ(String text) {
		triggerNotificationDZ(text, "");
	}

    /**
     * The text's "{zonename}" placeholder is filled with the zone name. The collapsed view shows
     * only the name and the expanded view shows the full text.
     */
    private void triggerNotificationDZ(String text, String zoneName) {

        if (text!=null) {
            text = text.replace("{zonename}", zoneName);
        }
        NotificationCompat.Builder mBuilder =
								new NotificationCompat.Builder(this, "com.panicguard.channel")
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(zoneName)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        mBuilder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.gong));
        // A vibration pattern in ms: wait 300, vibrate 500, wait 300.
        mBuilder.setVibrate(new long[] { 300, 500, 300});
        Intent intent = ActionActivity.newIntent(getApplicationContext(), false, false, false);
        intent.putExtra("message", "safe");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT. All three notification builders use this same
        // PendingIntent slot, so the latest extras replace earlier ones.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    }
    /**
     * Shows both an in-app dialog and a full-screen notification with the same text. The dialog's
     * button only dismisses it. This may run on the timer thread.
     */
    private void triggerNotificationFootprint(String text) {
        Application application = (Application) getApplicationContext();
        application.isVisible();
        // The dialog is built on the UI thread of the last open screen; with none, only the
        // notification shows.
        final BaseActivity activity = BaseActivity.lastActiveActivity;
        if (activity != null) {
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(text).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }
            ).create().show());
        }
        Intent intent = ActionActivity.newIntent(getApplicationContext(), false, false, false);
        intent.putExtra("message", "safe");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // The full-screen notification is posted whether or not the dialog was shown.
        ForegroundNotification.showFullscreenNotification(Session.unwrappedContext, text, resultPendingIntent);
    }
    @Background
	void sendLocationToServer(Location location) {
		Utils.sendLocation(apiAction,location);
	}

	/**
	 * Tracking level
	 */
	public enum TrackingLevel {
		/**
		 * The ids are what Storage keeps and what getTrakingLevelById maps back.
		 */
		LOW(0, R.string.tracking_level_low),
		NORMAL(1, R.string.tracking_level_normal),
		HIGH(2, R.string.tracking_level_hight);

		private int idTrackingLevel;
		private int stringResourse;

		private TrackingLevel(int idTrackingLevel, int stringResourse) {
			this.idTrackingLevel = idTrackingLevel;
			this.stringResourse = stringResourse;
		}

		public int getStringResourse() {
			return stringResourse;
		}

		public int getIdTrackingLevel() {
			return idTrackingLevel;
		}

		/**
		 * Compares case-insensitively against the localized labels; a string matching no label
		 * yields NORMAL's id, 1.
		 */
		public static int getIdFromString(Context context, String str) {
			for (TrackingLevel trackingLvl : TrackingLevel.values()) {
				if (context.getString(trackingLvl.getStringResourse()).equalsIgnoreCase(str)) {
					return trackingLvl.getIdTrackingLevel();
				}
			}
			return NORMAL.getIdTrackingLevel();
		}

		/**
		 * Any id other than 0 or 2, e.g. 7, maps to NORMAL.
		 */
		public static TrackingLevel getTrakingLevelById(int id) {
			if (id == LOW.getIdTrackingLevel()) {
				return LOW;
			} else if (id == HIGH.getIdTrackingLevel()) {
				return HIGH;
			} else {
				return NORMAL;
			}
		}
	}

	/**
	 * Shares NOTIFICATION_ID with the zone alerts, so an arrival replaces a shown zone alert and
	 * the other way round.
	 */
	private void triggerNotification() {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.panicguard.channel")
				.setSmallIcon(R.drawable.ic_action_notification)
				.setAutoCancel(true)
				.setContentTitle(getString(R.string.reach_point))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.reach_point)));
		mBuilder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.gong));
		mBuilder.setVibrate(new long[] { 300, 500, 300});
		Intent intent = ActionActivity.newIntent(getApplicationContext(), false, false, false);
		intent.putExtra("message", "safe");
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(intent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
	}



	private void startActivity() {
		final Intent intent = new Intent();
        intent.setClass(this, ActionActivity_.class);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP reuses an ActionActivity already on top of its task,
        // which then gets the "arrived" extra through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("LocationServiceMessage", "arrived");
        startActivity (intent);
	}
	
}
