/*
 * Builds the runtime permission lists the app asks for and requests them from an Activity.
 * Requests go through the system dialog, or through the app's system settings page once the stored
 * don't-show-again flag is set. getAllPermissions joins a fixed base set with audio and camera
 * when the registration settings do not hide alert videos. The check methods compare a list
 * against the granted state and keep the missing entries in a static list that
 * getListPermissionsNeeded reads afterwards. Every request here uses the same request code, so the
 * Activity's result callback cannot tell them apart by code.
 */
package com.mm.neopanicguard.neopg.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class PermissionUtils {

    /**
     * Request code passed to every requestPermissions call in this class; the Activity's
     * onRequestPermissionsResult receives it back.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Shared across calls and replaced by each isAllPermissionGranted or isPermissionsGranted
     * call; it stays null until one of them has run.
     */
    private static List<String> listPermissionsNeeded;

    /**
     * Requested on every getAllPermissions call, whatever the settings say.
     */
    private static String[] basePermissions = new String[]{
    		Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.BLUETOOTH,
			Manifest.permission.BLUETOOTH_ADMIN
	};

    public static String[] getLocationPermissions(){
    	// Both branches return the same two permissions; only the order changes with API level,
    	// fine first from Q up and coarse first below it.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
		} else {
			return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		}
	}
	
	public static String[] getLocationBackgroundPermission(){
		// Returned on its own, apart from getLocationPermissions, so callers request it in a
		// separate call.
		return new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
	}
    
    public static String[] getAllPermissions(){ 
    	String audio = "";
		String camera="";
    	// Count of extra slots for audio and camera, either 0 or 2, added to the result array size
    	// below.
    	int addlen=0;
		RegistrationSettingsResponse set = RegistrationManager_.getInstance_(Session.context).getSettingsData();
    	// Without loaded settings data, only the base permissions are returned.
    	if(null != set){
    		boolean cancontrolvid = RegistrationManager_.getInstance_(Session.context).getSettingsData().getData().getHideAlertVideos();
    		// When alert videos are not hidden, microphone and camera are added, so the result
    		// holds five entries: three base and two extra.
    		if(!cancontrolvid){
    			audio = Manifest.permission.RECORD_AUDIO;
				camera = Manifest.permission.CAMERA;
				addlen=2;
    		}
    	}
		String[] result = new String[basePermissions.length+addlen];
		
		int arpos = 0; 
		for( int i=0; i<basePermissions.length; i++ ){
			result[arpos] = basePermissions[i]; arpos++;
		}
		// The empty-string checks put audio and then camera after the base entries, so arpos ends
		// at basePermissions.length + addlen.
		if(!audio.isEmpty()){
			result[arpos] = audio; arpos++;
		}
		if(!camera.isEmpty())
			result[arpos] = camera;
		
		return result;
    }
    
    private PermissionUtils() {
    }

    public static void callPermissions(final Activity activity) {
		ActivityCompat.requestPermissions(activity,  getAllPermissions(), MULTIPLE_PERMISSIONS);
    }

    /**
     * Builds its list from getAllPermissions, so the settings lookup runs again and the result
     * follows the current settings.
     */
    public static boolean isAllPermissionGranted(Activity activity) {

        listPermissionsNeeded = new ArrayList<>();

		String [] permissionlist = getAllPermissions();
		
		for(String onepermission : permissionlist){
			if (ContextCompat.checkSelfPermission(activity, onepermission) != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(onepermission);
        	}
		}
		
        // True only when nothing was added, meaning every permission is already granted.
        return listPermissionsNeeded.size() == 0;
    }

    public static List<String> getListPermissionsNeeded() {
        return listPermissionsNeeded;
    }
    
    /**
     * Picks a message resource: the location text when fine location is in the array, otherwise
     * the all-permissions text when the remote "ec" feature is set, otherwise 0. Both branches
     * below then do the same request-or-settings step.
     */
    public static void callPermissions(final Activity activity, final String[] permissions) {
    	int message = ArrayUtils.indexOf(permissions, Manifest.permission.ACCESS_FINE_LOCATION) >= 0 ? R.string.location_will_be_tracked
						: RemoteConfig_.getInstance_(activity).hasFeature("ec") ? R.string.you_have_to_accept_all_the_permissions : 0;
    	
    	if(message > 0){
    		// With the stored don't-show-again flag set, the app's details page in system settings
    		// is opened by package URI instead of the system dialog.
    		if (!Storage.getInstance(activity).getDontShowAgainPermissionChecked()) {
				
				ActivityCompat.requestPermissions(activity, permissions, MULTIPLE_PERMISSIONS);
			} else {
        		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                i.setData(uri);
                activity.startActivity(i);
			}
    	} else {
    		if (!Storage.getInstance(activity).getDontShowAgainPermissionChecked()) {
				
				ActivityCompat.requestPermissions(activity, permissions, MULTIPLE_PERMISSIONS);
			} else {
				Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                i.setData(uri);
                activity.startActivity(i);
			}
    	}

    }
    
    /**
     * Shows a dialog explaining location use; its single OK button leads to the same
     * request-or-settings step as callPermissions.
     */
    public static void showRationale(final Activity activity, final String[] permissions) {
		AlertDialog dialog =  new AlertDialog.Builder(activity).setIcon(android.R.drawable.stat_notify_error).setMessage(R.string.locations_permisssions_prompt).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!Storage.getInstance(activity).getDontShowAgainPermissionChecked()) {
					
					ActivityCompat.requestPermissions(activity, permissions, MULTIPLE_PERMISSIONS);
				} else {
					Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
	                i.setData(uri);
	                activity.startActivity(i);
				}
				
			}
         }).create();
		
		// Neither back nor an outside tap closes it, so the user has to press OK to go on.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
    
    
    /**
     * Same check as isAllPermissionGranted but on a caller-given array; an empty array yields
     * true.
     */
    public static boolean isPermissionsGranted(Activity activity, String[] permissionsToBeChecked) {

        listPermissionsNeeded = new ArrayList<>();

		for(String onepermission : permissionsToBeChecked){
			if (ContextCompat.checkSelfPermission(activity, onepermission) != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(onepermission);
        	}
		}
		
        return listPermissionsNeeded.size() == 0;
    }
}
