/*
 * Tests DeviceScanActivity against the test backend. When opened with fromActivity 1, a scanned
 * cup is the only row even though a second device is also passed in. Clicking the row's bind
 * button binds the cup, finishes the screen and stores the cup's device in GlobalContext, and a
 * fresh login then shows the device id on the user. When opened with fromActivity 2 after a bind
 * request, the bound cup's row asks for confirmation in a dialog, then unbinds, sets
 * GlobalContext.UnBind and starts MainActivity.
 */
package com.galrilio.cup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.galrilio.cup.Backend;
import com.galrilio.cup.Cup;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * Device management: the LE scan lists the "R-" cups, a row's button binds or unbinds through the
 * stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

	@Before
	public void startServer() throws Exception {
		Backend.start();
	}

	/**
	 * The fromActivity extra selects the mode the screen opens in; these tests use 1 and 2.
	 */
	private static DeviceScanActivity scan(int from) {
		return Robolectric.buildActivity(DeviceScanActivity.class,
				new Intent().putExtra("fromActivity", from)).setup().get();
	}

	private static void clickRow(DeviceScanActivity activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.device_list);
		// A ListView does not create its rows on its own under Robolectric. populateItems builds
		// the child views so getChildAt can find the row's bind button.
		shadowOf(list).populateItems();
		list.getChildAt(row).findViewById(R.id.btn_bind).performClick();
	}

	@Test
	public void aScannedCupIsBoundAndTheMainScreenOpens() throws Exception {
		Backend.register("13500000001", "secret");
		Backend.login("13500000001", "secret");
		Cup cup = new Cup("00:11:22:33:50:01", "R-cup");
		DeviceScanActivity activity = scan(1);
		// A second device named "Phone" is created here, yet the assertion below expects exactly
		// one row.
		BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:50:99");
		shadowOf(phone).setName("Phone");
		cup.advertise(phone);
		assertEquals(1, ((ListView) activity.findViewById(R.id.device_list)).getAdapter().getCount());

		clickRow(activity, 0);
		Backend.await(() -> activity.isFinishing());

		assertEquals("绑定设备成功", ShadowToast.getTextOfLatestToast());
		assertSame(cup.device, GlobalContext.getInstance().bluetoothDevice);
		// Logs in again to reload the user from the backend, since the device id is read from the
		// session's user.
		Backend.login("13500000001", "secret");
		assertEquals("00:11:22:33:50:01", Session.getInstance(null).getUser().getDeviceId());
	}

	@Test
	public void theBoundCupIsListedFirstFromSettingsAndUnboundAfterItsDialog() throws Exception {
		Backend.register("13500000002", "secret");
		Backend.login("13500000002", "secret");
		HashMap<String, String> bind = new HashMap<>();
		bind.put("type", "1");
		bind.put("isCompel", "0");
		bind.put("deviceId", "00:11:22:33:50:02");
		bind.put("deviceName", "R-mine");
		Backend.post("galrilio.device.bind", bind);
		// Logging in after the bind request refreshes the session's user before the scan screen
		// opens.
		Backend.login("13500000002", "secret");
		new Cup("00:11:22:33:50:02", "R-mine");

		DeviceScanActivity activity = scan(2);
		clickRow(activity, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		Backend.await(() -> activity.isFinishing());

		assertEquals("解绑设备成功", ShadowToast.getTextOfLatestToast());
		assertTrue(GlobalContext.getInstance().UnBind);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Backend.login("13500000002", "secret");
		// After unbinding, the refreshed user's device id is the empty string, not null.
		assertEquals("", Session.getInstance(null).getUser().getDeviceId());
	}
}
