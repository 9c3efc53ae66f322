/*
 * Shows one row per paired Bluetooth device. It returns the tapped device's address to the
 * activity that started it for a result, then finishes at once.
 */
package com.pellavio.app.naturalagrofarm.storekeeper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pellavio.app.naturalagrofarm.R;

import java.util.ArrayList;

/**
 * Lists the phone's paired Bluetooth devices; the tapped one goes back to the caller as the extra
 * "DeviceAddress".
 */
public class DeviceListActivity extends Activity {

    /**
     * Kept in step with the adapter's rows. Both get one entry per device in the same loop pass,
     * so a row's position is also its index here.
     */
    private ArrayList<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first, so leaving with back, or with no devices listed, returns RESULT_CANCELED and
        // no data.
        setResult(Activity.RESULT_CANCELED);
        ArrayAdapter<String> devices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null when the phone has no Bluetooth, and the list then stays
        // empty.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                devices.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        ListView paired_devices = (ListView) findViewById(R.id.paired_devices);
        paired_devices.setAdapter(devices);
        paired_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("DeviceAddress", addresses.get(position));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // Overrides the cancelled result set in onCreate.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
