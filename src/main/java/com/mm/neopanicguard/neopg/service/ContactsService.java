/*
 * Removes emergency contacts that belong to no group. Each start command fetches the full contact
 * list through ServerApiAction, deletes the ungrouped ones one by one, then stops the service; an
 * exception at either step also stops it. The root URL is set on the API object in onCreate,
 * before any start command runs.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsResponseJson;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;

public class ContactsService extends BaseForegroundService {

    ServerApiAction apiAction;
    EmergencyContactsResponseJson emergencyContactsResponseJson;

    public ContactsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getContacts();

        // Not sticky: if the process is killed the job is not restarted.
        return Service.START_NOT_STICKY;
    }

    void getContacts() {
        try {
            emergencyContactsResponseJson = apiAction.getAllContacts();
            deleteContacts();
        } catch (Exception e) {
            stopSelf();
        }

    }

    // Removes every emergency contact that belongs to no group
    void deleteContacts() {
        try {
            // An exception on any contact, such as a failed delete, ends the loop, so the contacts
            // after it stay until the next run.
            for (OneContactResponse oneContactResponse : emergencyContactsResponseJson.contacts) {
                if (oneContactResponse.groups.size() == 0) {
                    deleteSingleContact(oneContactResponse);
                }
            }
            stopSelf();
        } catch (Exception e) {
            stopSelf();
        }
    }

    void deleteSingleContact(OneContactResponse oneContactResponse) {
        apiAction.deleteEmergencyContact(oneContactResponse.id);

    }

}
