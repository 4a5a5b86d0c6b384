// Stand-in for the VSN button SDK's ScannedDeviceAdapter (com.vsnmobil.vsnconnect is not served):
// the list of devices an LE scan reports, one row per device, its text in the row's TextView.
package com.vsnmobil.vsnconnect.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ScannedDeviceAdapter extends ArrayAdapter<ScannedDevice> {
    private final int resource;

    public ScannedDeviceAdapter(Context context, int resource, ArrayList<ScannedDevice> devices) {
        super(context, resource, devices);
        this.resource = resource;
    }

    /** Adds a newly seen device, or refreshes the signal of one already listed. */
    public void update(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String mac = device.getAddress();
        for (int i = 0; i < getCount(); i++) {
            ScannedDevice d = getItem(i);
            if (d.getDeviceMac().equals(mac)) {
                d.setRssi(rssi);
                return;
            }
        }
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        setNotifyOnChange(false);
        add(new ScannedDevice(name, mac, rssi));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        TextView text = row instanceof TextView ? (TextView) row : findText(row);
        if (text != null) text.setText(getItem(position).toString());
        return row;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findText(group.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
