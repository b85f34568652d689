/*
 * Drives DeviceAdapter inside a real RecyclerView under Robolectric to check single selection: two
 * scanned devices are added, clicks on the rows move the choice, and a later click on the chosen
 * row clears it. The adapter receives the list through setRecycler before it becomes the list's
 * adapter. Child rows are read only after BleMeasureTest.idle has run.
 */
package com.lanrinex.typulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrinex.typulse.pulse.fastble.data.BleDevice;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.DeviceAdapter;
import com.weldelio.bean.BleDeviceD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {

    @Test
    public void onlyOneDeviceIsChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        DeviceAdapter adapter = new DeviceAdapter();
        adapter.setRecycler(list);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Addresses end in 0 and 1 and names are "TY-0" and "TY-1", so row index, address and name
        // line up.
        for (int i = 0; i < 2; i++) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:00:00:00:00:0" + i);
            shadowOf(device).setName("TY-" + i);
            BleDeviceD row = new BleDeviceD();
            row.mDevice = new BleDevice(device);
            adapter.addData(row);
        }
        BleMeasureTest.idle(100);
        assertEquals("TY-1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_device)).getText());

        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals(1, adapter.getPosition());
        assertFalse(adapter.getData().get(0).selected);
        assertTrue(adapter.getData().get(1).selected);

        // After the longer idle, clicking row 1 again unselects it: getPosition drops to -1 and
        // row 1's selected flag is false.
        BleMeasureTest.idle(1_000);
        list.getChildAt(1).performClick();
        assertEquals(-1, adapter.getPosition());
        assertFalse(adapter.getData().get(1).selected);
    }
}
