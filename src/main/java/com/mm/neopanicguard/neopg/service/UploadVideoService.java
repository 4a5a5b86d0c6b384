/*
 * Uploads recorded emergency videos from external storage, and single evidence files on request,
 * through the REST client. Starting the service runs uploadVideos in the background. It sends each
 * file whose name begins with V, in case-insensitive name order, tries each up to five times and
 * deletes the files the server accepts. Then it broadcasts VIDEO_UPLOADED and stops itself. The
 * client gets its error handler right after injection and its root URL in onCreate.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.api.DocumentUploadType;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.rest.RestService;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EService
public class UploadVideoService extends BaseForegroundService {
	/**
	 * Action of the broadcast sent when a pass over the video folder finishes, whether or not
	 * every file succeeded.
	 */
	public static final String VIDEO_UPLOADED = "com.mm.neopanicguard.neopg.service.VIDEO_UPLOADED";

    @RestService ServerApiAction apiAction;

    @Bean ServerApiErrorHandler myErrorHandler;
 
    /**
     * Runs after injection and before onCreate's body, so every request goes through this error
     * handler.
     */
    @AfterInject
    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		uploadVideos();
		// START_STICKY: a recreated service runs a new upload pass over whatever files remain.
		return Service.START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

        RootUrlUtils urlUtils = new RootUrlUtils(this);
        apiAction.setRootUrl(urlUtils.getRootUrl());
	}
	
	@Background
    public void uploadEvidenceVideo(String mediaPath, String imageName, String description) {
		MultiValueMap<String, Object> imageObjectMap = new LinkedMultiValueMap<String, Object>();
		// The file at mediaPath is sent as the multipart part named image.
		imageObjectMap.add("image", new FileSystemResource(new File(mediaPath)));

		// Needs a current location in Session; it is read outside the try, so a missing location
		// is not caught here.
		String latitude = String.valueOf(Session.myCurrentLocation.latLng.latitude);
		String longitude = String.valueOf(Session.myCurrentLocation.latLng.longitude);

	    Calendar c = Calendar.getInstance(); 
	    Date dateNow = new Date(c.getTimeInMillis());
		try {
			apiAction.uploadDocument(imageName, description, DocumentUploadType.EVIDENCE.toString(), "", Const.LOCATION_DATE_FORMAT.format(dateNow), latitude, longitude, imageObjectMap, Session.ACCESS_TOKEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Background
	void uploadVideos() {
		// On API 16 to 18 the REST template switches to the Apache HttpComponents request factory
		// before any upload.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			apiAction.getRestTemplate().setRequestFactory(
					new HttpComponentsClientHttpRequestFactory());
		}

		String osPlatformName = "android_" + android.os.Build.VERSION.SDK_INT
				+ "_" + android.os.Build.MANUFACTURER + "_"
				+ android.os.Build.MODEL + "_" + android.os.Build.DEVICE + "_"
				+ android.os.Build.PRODUCT;

		try {
			osPlatformName = URLEncoder.encode(osPlatformName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		
		// Videos are read from the emergency_video folder at the root of external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "/emergency_video/");

		String[] aFilesInDirList = dir.list();
		// the directory may not exist yet
		if (aFilesInDirList == null) { aFilesInDirList = new String[0]; }
		// With no files the service stops itself, yet the method still runs on and ends by
		// broadcasting and stopping again.
		if (aFilesInDirList.length == 0) { this.stopSelf(); }
		
	    // Case-insensitive name order fixes the upload order.
	    Arrays.sort(aFilesInDirList, new Comparator<String>()  {
	        @Override
	        public int compare(String object1, String object2) {
	            return( object1.compareToIgnoreCase(object2));
	        }   
	    });
	    
		

		for (String aListToUpload : aFilesInDirList) {

			Log.d(getClass().getSimpleName(), "aListToUpload = " + aListToUpload);

			// Only names starting with an uppercase V are uploaded; other files are left in place.
			if (!aListToUpload.startsWith("V")) {
				continue;
			}

			File request_file = new File(dir, aListToUpload);

			Log.d(getClass().getSimpleName(), request_file.getName());

			Log.d(getClass().getSimpleName(), request_file.getPath());

			MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
			map.add("uploadedfile", new FileSystemResource(request_file));

			boolean isDeleted = false;
			boolean isUploaded = false;

			// Up to five attempts per file. A failed response and an exception, including one from
			// a null response, each use up an attempt. Files that never succeed stay on disk for a
			// later pass.
			for (int i = 0; i < 5; i++) {
				try {
					DefaultJsonResponse jsonResponse = apiAction.uploadVideoFile(map);

					Log.d(getClass().getSimpleName(), "response " + jsonResponse.isSuccess());

					if(jsonResponse.isSuccess()) {
						isUploaded = true;
						isDeleted = request_file.delete();
						break;
					}
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "upload attempt failed", e);
				}
			}

			// Tries the delete once more if the upload succeeded but the first delete failed.
			if(isUploaded && isDeleted!=true)
				request_file.delete();

		}
		
		uploaded();
	
	}

	private void uploaded() {
		sendBroadcast(new Intent(VIDEO_UPLOADED));

		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
