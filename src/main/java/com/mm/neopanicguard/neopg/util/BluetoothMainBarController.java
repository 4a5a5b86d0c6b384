/*
 * Colors the Bluetooth icon in the main bar green when at least one enabled peripheral is
 * connected, and white otherwise. The icon is shown only if Session reports enabled buttons.
 * updateConnectionState then checks each peripheral kind (panic button, inReach, Flic, Flic 2)
 * only when its Session flag is on, and counts the connected ones.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.flic.FlicManagerPG;
import com.mm.neopanicguard.neopg.flic2.Flic2ManagerPG;
import com.vsnmobil.vsnconnect.adapter.ScannedDevice;
import com.vsnmobil.vsnconnect.utils.BluetoothStateUtil;

public class BluetoothMainBarController {
    private Context context;
    private ImageView buttonImage;

    public enum PeripherialType {
        PanicButton,
        InReach,
        FlicButton, FlicButton2
    }

    public BluetoothMainBarController(Context context, ImageView bluetoothImage) {
        this.context = context;
        this.buttonImage = bluetoothImage;

        // Visibility is set only here, from the size of the enabled buttons list at construction
        // time.
        this.buttonImage.setVisibility(Session.getInstance().getEnabledButtons().size() > 0 ?
                View.VISIBLE : View.GONE);
    }

    public void updateConnectionState(ScannedDevice pairedBluetoothDevice) {
        int countConnected = 0;

        if(Session.getInstance().getButtonEnabled()) {
            // A null pairedBluetoothDevice counts as disconnected; otherwise the connection state
            // is looked up by the device's MAC address.
            boolean panicButtonConnected = pairedBluetoothDevice != null &&
                    BluetoothStateUtil.checkConnectionState(
                            context, pairedBluetoothDevice.getDeviceMac());

            if(panicButtonConnected)
                countConnected++;
        }

        if(Session.getInstance().getInReachEnabled()) {
            if(InReachManagerPG.INSTANCE.isConnected())
                countConnected++;
        }

        if(Session.getInstance().getFlicEnabled()) {
            if(FlicManagerPG.INSTANCE.isConnected())
                countConnected++;
        }

        if(Session.getInstance().getFlic2Enabled()) {
            if(Flic2ManagerPG.INSTANCE.isConnected())
                countConnected++;
        }


        // Only whether the count is above zero matters: for example, one connected Flic plus a
        // disconnected panic button gives 1 and a green icon.
        buttonImage.setBackgroundColor(
                countConnected > 0 ?
                        context.getResources().getColor(R.color.green) :
                        context.getResources().getColor(R.color.white));

    }

}
