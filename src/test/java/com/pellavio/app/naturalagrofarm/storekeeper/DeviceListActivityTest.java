/*
 * Checks that the Bluetooth device picker lists the adapter's bonded devices and, when a row is
 * clicked, finishes with RESULT_OK and the picked device's address in the "DeviceAddress" extra.
 * One named bonded device is seeded through Robolectric's Bluetooth shadows before the activity is
 * built.
 */
package com.pellavio.app.naturalagrofarm.storekeeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.pellavio.app.naturalagrofarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Test
    public void returnsThePickedPairedDevice() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Printer");
        // The bonded set must be in place before buildActivity(...).setup() runs the activity's
        // creation; the count of 1 below then shows the seeded device is the only row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.paired_devices);
        assertEquals(1, list.getCount());
        // A null view with position 0 picks the single row, and the result is read back from the
        // activity's shadow, so no calling activity is needed.
        list.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00:11:22:AA:BB:CC", shadowOf(activity).getResultIntent().getStringExtra("DeviceAddress"));
    }
}
