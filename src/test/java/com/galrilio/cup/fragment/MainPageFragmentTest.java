/*
 * Drives MainPageFragment inside MainActivity with a Cup that plays the cup over Robolectric's
 * Bluetooth shadows: lastCommand reads what the app last wrote to it, and send feeds it the cup's
 * replies. The linked helper sets the found device before the activity is built and then connects.
 * The refreshed helper instead saves a device address in the session and sends REFRESHDATA so the
 * page scans for it. The cup's replies drive the page's labels, the share screen and GlobalContext
 * flags. Drink records reach the server through Backend, or stay in the local database while there
 * is no network.
 */
package com.galrilio.cup.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.galrilio.cup.AppConstants;
import com.galrilio.cup.Backend;
import com.galrilio.cup.Cup;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.activity.MainActivity;
import com.galrilio.cup.activity.SettingActivity;
import com.galrilio.cup.activity.ShareActivity;
import com.galrilio.cup.entity.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The main page with the cup, played through Robolectric's Bluetooth shadows: cup info,
 * disinfection, drink records (online and offline) and test mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {
	/**
	 * The fourteen-digit timestamp format the cup uses in drink records and commands.
	 */
	private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * The cup of the current test, set by linked or refreshed.
	 */
	private Cup cup;
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		Backend.start();
	}

	/** A logged-in user whose cup the login's scan found (GlobalContext.bluetoothDevice): the link comes up. */
	private void linked(String phone, String address) throws Exception {
		Backend.register(phone, "secret");
		Backend.login(phone, "secret");
		cup = new Cup(address, "R-cup");
		// Set before MainActivity is built, so the page has a device to link to.
		GlobalContext.getInstance().bluetoothDevice = cup.device;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		cup.connect();
		assertTrue(GlobalContext.getInstance().contected);
	}

	/** A logged-in user with a saved cup, whose main page has just been pulled to refresh: the scan runs. */
	private MainPageFragment refreshed(String phone, String address) throws Exception {
		Backend.register(phone, "secret");
		Backend.login(phone, "secret");
		// The address is written straight into the session's preferences under SESSION_DEVICEID,
		// so the page has a saved cup to scan for.
		Session.getInstance(null).getSp().edit().putString(Session.SESSION_DEVICEID, address).commit();
		cup = new Cup(address, "R-cup");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The page fragment is registered under tag "0". Sending REFRESHDATA to its handler starts
		// the scan, and Cup.idle runs the work that follows.
		MainPageFragment page = (MainPageFragment) main.getSupportFragmentManager().findFragmentByTag("0");
		page.handler.sendEmptyMessage(MainPageFragment.REFRESHDATA);
		Cup.idle();
		return page;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void pullToRefreshFindsTheSavedCupAndTheHistoryItemAsksItsInfo() throws Exception {
		refreshed("13500000011", "00:11:22:33:50:11");
		cup.advertise();
		cup.connect();
		// After the cup is found and connected, AppConstants.DEVID holds the device address
		// without its colons: twelve hex digits.
		assertEquals("001122335011", AppConstants.DEVID);

		main.findViewById(R.id.item_drinking_history).performClick();
		// The history item sends command 4 with the device id and a fourteen-digit timestamp. The
		// message passed to assertTrue shows the actual command if the match fails.
		assertTrue(cup.lastCommand(), cup.lastCommand().matches("\\*\\*\\$LM,001122335011;\\d{14},4;!"));
		// The reply arrives in three chunks that join into "$LM001122335011;4,25.2,80;!". The page
		// shows 25.2 as 25°C and 80 as 80%.
		cup.send("$LM0011223350", "11;4,25.2,8", "0;!");
		assertEquals("25°C", text(R.id.tv_temperature));
		assertEquals("80%", text(R.id.tv_energy));
	}

	@Test
	public void aRefreshSoonAfterAFoundCupScansItsFullTenSeconds() throws Exception {
		MainPageFragment page = refreshed("13500000016", "00:11:22:33:50:16");
		cup.advertise(); // found, but the link does not come up
		// Advertising finds the cup without a link, and six seconds later a second refresh starts.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

		page.handler.sendEmptyMessage(MainPageFragment.REFRESHDATA);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// Six seconds into the second scan, the "设备扫描中..." (scanning) dialog is still up, so this
		// scan is not cut short. Advertising again then closes the dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 设备扫描中...
		cup.advertise();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDisinfectionRunEndsOnTheShareScreen() throws Exception {
		linked("13500000012", "00:11:22:33:50:12");
		// The start button sends command 1, and a second click straight after is refused with
		// "操作频繁" (too frequent).
		main.findViewById(R.id.iv_start).performClick();
		assertTrue(cup.lastCommand().endsWith(",1;!"));
		main.findViewById(R.id.iv_start).performClick();
		assertEquals("操作频繁", ShadowToast.getTextOfLatestToast());

		// Command 1 is acknowledged, then a result of type 2 with run count 3 and volume 250.00
		// opens the share screen.
		cup.send("$LM01;1,2,ok;!");
		cup.send("$LM01;2,3,250.00;!");
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		assertEquals("第3次", ((TextView) shown.findViewById(R.id.tv_cleantimes1)).getText().toString());
		assertEquals("250ml", ((TextView) shown.findViewById(R.id.tv_cleanamount)).getText().toString());
		GlobalContext app = GlobalContext.getInstance();
		// The amount still needed is the plan minus today's drinking, both read from
		// GlobalContext.
		assertEquals((app.plan_water - app.dring_water) + "ml", ((TextView) shown.findViewById(R.id.tv_cleanamountneed)).getText().toString());

		// A result with count 0 and 0.00 is reported as "净化失败" (disinfection failed), and no share
		// screen starts.
		cup.send("$LM01;2,0,0.00;!");
		assertEquals("净化失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aDrinkIsUploadedAndTheTotalRefreshed() throws Exception {
		linked("13500000013", "00:11:22:33:50:13");
		// A 250ml drink stamped now; uploading it to the server refreshes today's total.
		cup.send("$LM01;" + STAMP.format(new Date()) + ",3,250;!");
		Backend.await(() -> text(R.id.total_water).startsWith("今天饮水量:250ml"));
	}

	@Test
	public void drinksWithoutNetworkAreKeptUntilTheServerTakesThem() throws Exception {
		linked("13500000014", "00:11:22:33:50:14");
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = net.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With no active network and the mobile network disconnected, the app sees no connection.
		shadowOf(net).setActiveNetworkInfo(null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

		Calendar drunk = Calendar.getInstance();
		// Moves the drink to hour 0, or to hour 1 when it is already hour 0, so it stays on
		// today's date at an hour that differs from the current one.
		drunk.set(Calendar.HOUR_OF_DAY, drunk.get(Calendar.HOUR_OF_DAY) == 0 ? 1 : 0);
		cup.send("$LM01;" + STAMP.format(drunk.getTime()) + ",3,180;!");
		// The offline drink is stored in the local database with the cup's timestamp.
		assertEquals(STAMP.format(drunk.getTime()), GlobalContext.getInstance().dbHelper.query().get(0).createTime);
		cup.send("$LM01;20251301120000,3,90;!"); // month 13: the server refuses it

		shadowOf(net).setActiveNetworkInfo(mobile);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Restoring the network and broadcasting CONNECTIVITY_ACTION makes the app upload what it
		// kept. The 180ml drink is accepted and leaves the database, while the refused record
		// stays as its only row.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Backend.await(() -> text(R.id.total_water).startsWith("今天饮水量:180ml")
				&& GlobalContext.getInstance().dbHelper.query().size() == 1);
		assertEquals("20251301120000", GlobalContext.getInstance().dbHelper.query().get(0).createTime);
		HashMap<String, String> today = new HashMap<>();
		today.put("type", "1");
		String hours = Backend.post("galrilio.drink.record.find", today).getResponseString();
		// The server's today view (type 1) groups drinks by hour, so the drink appears under its
		// own hour with 180ml.
		assertTrue(hours, hours.contains("\"list\":[{\"xindex\":" + drunk.get(Calendar.HOUR_OF_DAY) + ",\"water\":180}]"));
	}

	@Test
	public void testModeIsSetAndClearedByTheCupsAnswers() throws Exception {
		linked("13500000015", "00:11:22:33:50:15");
		Session.getInstance(null).getUser().setWeight("60");
		// The test-mode row of a settings screen sends command 7, and the cup's "7,ok" sets
		// test_flag.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ly_test_mode).performClick();
		assertTrue(cup.lastCommand().endsWith(",7;!"));
		cup.send("$LM01;7,ok;!");
		assertTrue(GlobalContext.getInstance().test_flag);
		main.findViewById(R.id.iv_start).performClick();
		// While test mode is on, the start button is refused with a toast asking the user to turn
		// test mode off in settings first.
		assertEquals("请先在设置界面关闭测试模式！", ShadowToast.getTextOfLatestToast());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A new settings screen reads test_flag and offers "停止测试" (stop test). Its click sends
		// command 8, and the cup's "8,ok" clears the flag.
		assertEquals("停止测试", ((TextView) settings.findViewById(R.id.tv_start_stop)).getText().toString());
		settings.findViewById(R.id.ly_test_mode).performClick();
		assertTrue(cup.lastCommand().endsWith(",8;!"));
		cup.send("$LM01;8,ok;!");
		assertEquals(false, GlobalContext.getInstance().test_flag);
	}
}
