/*
 * Feeds ASCII chunks to RFStarBLEService.requestHanld and checks the broadcasts that result, then
 * checks how connect and disconnection handle the GATT. JUnit makes a new test object for each
 * test, so each test has its own service and its own partly joined frame.
 */
package com.galrilio.cup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import com.galrilio.cup.Cup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RFStarBLEService's rules: notification chunks joined into "$LM...;!" frames, and each frame's
 * payload turned into its broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class RFStarBLEServiceTest {
	private final RFStarBLEService service = Robolectric.setupService(RFStarBLEService.class);

	/** The broadcasts the chunks give, as "action payload". */
	private List<String> receive(String... chunks) {
		// Only broadcasts sent after this count are returned, so earlier calls in the same test do
		// not leak into the result.
		int before = shadowOf(service).getBroadcastIntents().size();
		for (String chunk : chunks) {
			service.requestHanld(chunk.getBytes(StandardCharsets.US_ASCII));
		}
		List<String> got = new ArrayList<>();
		for (Intent i : shadowOf(service).getBroadcastIntents().subList(before, shadowOf(service).getBroadcastIntents().size())) {
			got.add(i.getAction() + " " + i.getStringExtra(RFStarBLEService.EXTRA_DATA));
		}
		return got;
	}

	@Test
	public void chunksAreJoinedIntoOneFrame() {
		// The three chunks join into "$LM01;4,25.0,80;!". The payload between "$LM01;" and ";!" is
		// 4,25.0,80, which goes out as the cup-info update.
		assertEquals(List.of(RFStarBLEService.ACTION_UPDATE_CUP_INFO + " 4,25.0,80"), receive("$LM01;4,2", "5.0,8", "0;!"));
	}

	@Test
	public void aTailWithoutStartAndASecondStartWhileJoiningAreDropped() {
		assertEquals(List.of(), receive("ok;!"));
		// "$LM01;7," starts a frame. The second "$LM01;8," arrives mid-frame and is dropped, so
		// "ok;!" completes 7,ok.
		assertEquals(List.of(RFStarBLEService.ACTION_START_TEST_SECCEED + " 7,ok"), receive("$LM01;7,", "$LM01;8,", "ok;!"));
	}

	@Test
	public void eachPayloadGivesItsBroadcast() {
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// Each row pairs a payload with its expected broadcast as "action extra", or with null
		// where no broadcast is expected. Payload 0 sends no extra, hence "null". The timestamp
		// rows use the current time in yyyyMMddHHmmss form as their first field.
		String[][] rules = {
				{ "1,1,ok", RFStarBLEService.ACTION_START_CUP_DISINFECT_SUCCEED + " 1,1,ok" },
				{ "1,2,ok", RFStarBLEService.ACTION_START_WATER_DISINFECT_SUCCEED + " 1,2,ok" },
				{ "1,3,ok", null },
				{ "2,0,0.00", RFStarBLEService.ACTION_STOP_DISINFECT_SUCCEED + " 2,0,0.00" },
				{ "0", RFStarBLEService.ACTION_RESUME_DISINFECT + " null" },
				{ "8,ok", RFStarBLEService.ACTION_STOP_TEST_SECCEED + " 8,ok" },
				{ now + ",3,250", RFStarBLEService.ACTION_UPDATE_DRINKINGWATER_NUM + " " + now + ",3,250" },
				{ now + ",2,250", null },
				{ now + ",3", null },
				{ "3,1", null } };
		for (String[] rule : rules) {
			// The payload serves as the assertion message, so a failure names its row.
			assertEquals(rule[0], rule[1] == null ? List.of() : List.of(rule[1]), receive("$LM01;" + rule[0] + ";!"));
		}
	}

	@Test
	public void aNewConnectClosesTheOldGattAndALostLinkLeavesNoGattToWriteTo() {
		Cup cup = new Cup("00:11:22:33:50:31", "R-cup");
		service.connect(cup.device);
		// The second connect to the same device must close the GATT opened by the first.
		service.connect(cup.device);
		List<BluetoothGatt> gatts = shadowOf(cup.device).getBluetoothGatts();
		assertTrue(shadowOf(gatts.get(0)).isClosed());

		cup.connect();
		assertNotNull(service.getSupportedGattServices(cup.device));
		// Once the link drops, the service reports no services for the device, so no GATT is left
		// to write to.
		shadowOf(gatts.get(1)).notifyDisconnection(cup.device.getAddress());
		assertNull(service.getSupportedGattServices(cup.device));
	}
}
