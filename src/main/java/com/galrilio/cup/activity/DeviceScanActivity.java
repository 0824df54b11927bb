/*
 * Scans for Bluetooth LE devices whose names start with "R-" and lists them together with the
 * device bound in the user's Session, and lets the user bind or unbind one through a server
 * request. onStart clears the list and starts a 15-second scan. The scan callback posts each
 * matching device to handler, which adds it to LeDeviceListAdapter. A row's button goes through
 * bindListener, which records selectedDevice and scannedDevice and then either asks for
 * confirmation in showBindDialog or calls actOnDevice directly. actOnDevice sends the request with
 * handler as its reply target, and handler reads bind_flag and isCompel, which were set before the
 * request, to update Session and GlobalContext and open MainActivity on message 340.
 */
package com.galrilio.cup.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.LogUtil;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.entity.MyBluetoothDevice;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.interfaces.DialogOnClickListener;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.view.ExitCompileDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The onClick required by OnClickListener is empty; the title and row buttons use their own
 * listeners.
 */
public class DeviceScanActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set by checkBlue and again by init. It stays null without BLE support or an adapter, and
	 * onStart and onStop test for that before they scan.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True from startLeScan until the timeout, a stop, or a row-button click. The row button reads
	 * it so it stops only a scan that is running.
	 */
	private boolean mScanning;
	/**
	 * Used only to post the scan timeout, so stopping a scan can clear it with
	 * removeCallbacksAndMessages(null).
	 */
	private Handler mHandler;
	private static final int REQUEST_CODE = 1;
	private ListView list;

	private TextView tv_sacaning;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private TitleView titleView;
	/**
	 * Value of the "fromActivity" extra, or 0 without it. goBack acts on 1, 2 and 3, and
	 * scanLeDevice shows the saved device only for 2.
	 */
	private int flag_from;
	private ExitCompileDialog promptDialog;

	private static String TAG = DeviceScanActivity.class.getSimpleName();
	/**
	 * Address of the device bound in Session. Rows are compared with it to choose bind or unbind,
	 * and it becomes null after a successful unbind.
	 */
	private String userDeviceId;
	private ExitCompileDialog bindDialog;

	/**
	 * 1 for bind and 2 for unbind. Set when a row button is pressed and read by handler when the
	 * server reply arrives.
	 */
	private int bind_flag = 0;
	private BluetoothDevice scannedDevice;
	private MyBluetoothDevice selectedDevice;

	private int isCompel = 0;// 是否强制绑定 1为是 0为否
	public Context context;

	public static final int SCAN_SUCCESS = 200;
	public static final int SCAN_NODEVICE = 201;

	private OnDeviceBindListener bindListener = new OnDeviceBindListener() {

		@Override
		public void onClickBack(MyBluetoothDevice mydevice) {
			// Called from a row's button. scannedDevice holds the scanned device for the row, and is
			// null when the row came only from the saved session entry and has not been scanned yet.
			scannedDevice = mLeDeviceListAdapter.getDevice(mydevice
					.getAddress());

			selectedDevice = mydevice;
			Log.d(TAG, "userDeviceId1111 = " + userDeviceId
					+ "  selectedDevice.getAddress() = " + selectedDevice.getAddress());

			// With no bound device the request goes out without a dialog. Otherwise a row whose
			// address equals userDeviceId offers unbind (2), and any other row offers bind (1)
			// after confirmation.
			if (!TextUtils.isEmpty(userDeviceId)) {
				Log.d(TAG, "userDeviceId222222 = " + userDeviceId
						+ "  selectedDevice.getAddress() = " + selectedDevice.getAddress());

				if (userDeviceId.equals(selectedDevice.getAddress())) {
					showBindDialog(2);// 解绑
					bind_flag = 2;

				} else {
					showBindDialog(1);
					bind_flag = 1;
				}
			} else {
				actOnDevice(1);
				bind_flag = 1;
			}
		}
	};

	/**
	 * 扫描成功之后的回调接口将自动对device进行封装
	 */
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Only named devices starting with "R-" are passed on. The list changes only in
			// handler, which runs on the main thread because it is created with the activity.
			if (device != null) {
				LogUtil.log.d("aaa", device.getName());
				if (device.getName() != null
						&& (device.getName().startsWith("R-"))) {
					Message msg = new Message();
					msg.what = SCAN_SUCCESS;
					msg.obj = device;
					if (handler != null) {
						handler.sendMessage(msg);
					}
				}
			}
		}
	};

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_blue_layout);

		list = (ListView) findViewById(R.id.device_list);
		tv_sacaning = (TextView) findViewById(R.id.tv_progress_scan);

		Intent intent = getIntent();
		if (intent.hasExtra("fromActivity")) {
			// fromActivity maybe -- > 1 : from loginActivity; 2 : from
			// settingActivity;
			flag_from = intent.getIntExtra("fromActivity", 0);
			Log.d(TAG, "fromActivity = " + flag_from);
		}
		// The adapter is built locally and then stored in the field that the callbacks and handler
		// use.
		LeDeviceListAdapter mLeDeviceListAdapter = new LeDeviceListAdapter();
		mLeDeviceListAdapter.setListener(bindListener);
		list.setAdapter(mLeDeviceListAdapter);
		this.mLeDeviceListAdapter = mLeDeviceListAdapter;
		// Read once here; after that only handler updates it, after a bind or unbind.
		userDeviceId = Session.getInstance(
				GlobalContext.getInstance()).getUser().getDeviceId();

		initTitle();
		init();
		Log.d("onCreate", "onCreate");
	}

	private void initTitle() {
		titleView = getTitleView();
		titleView.setUp(true);
		((TextView) titleView.getTitle()).setTextColor(
				this.getResources().getColor(R.color.color_all_9));
		titleView.setTitle("设备管理");
		titleView.setBackgroundResource(R.color.white);
		titleView.setLeftIcon(R.drawable.icon_left, new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@SuppressLint("NewApi")
	public void init() {
		// mHandler is created before the BLE check so scanLeDevice can post to it. Without BLE,
		// mBluetoothAdapter stays null and onStart never scans.
		mHandler = new Handler();
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "不包含蓝牙4.0的标准Jar包", Toast.LENGTH_SHORT).show();
		} else {
			if (checkBlue()) {
				final BluetoothManager bluetoothManager = (BluetoothManager) GlobalContext
						.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = bluetoothManager.getAdapter();
			} else {
				tv_sacaning.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 1 and 3 return to LoginActivity and 2 to SettingActivity. Any other value, including 0,
	 * leaves this screen open.
	 */
	private void goBack() {
		Log.d(TAG, "go Back from_flag = " + flag_from);
		if (flag_from == 3) {
			Intent mIntent = new Intent(this, LoginActivity.class);
			startActivity(mIntent);
			finish();
		} else if (flag_from == 2) {
			Intent mIntent = new Intent(this, SettingActivity.class);
			startActivity(mIntent);
			finish();
		} else if (flag_from == 1) {
			Intent mIntent = new Intent(this, LoginActivity.class);
			startActivity(mIntent);
			finish();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Clearing on every start means returning to this screen rebuilds the list from a fresh
		// scan.
		if (mLeDeviceListAdapter != null) {
			mLeDeviceListAdapter.clear();
		}

		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true) {
			scanLeDevice(true);
		}

		Log.d("onStart", "onStart");

	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() == true) {
			scanLeDevice(false);
			tv_sacaning.setVisibility(View.GONE);
		}

		Log.d("onStop", "onStop");
	}

	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					tv_sacaning.setVisibility(View.GONE);
					if (mLeDeviceListAdapter != null
							&& mLeDeviceListAdapter.getCount() <= 0) {
						Toast.makeText(GlobalContext.getInstance(),
								R.string.no_device, Toast.LENGTH_SHORT).show();
						tv_sacaning.setVisibility(View.GONE);
					}
				}
			}, 15000);
			String deviceID = Session.getInstance(
					GlobalContext.getInstance()).getUser()
					.getDeviceId();
			String deviceName = Session.getInstance(
					GlobalContext.getInstance()).getUser()
					.getDeviceName();

			// Coming from settings with a bound device, that device is listed before the scan
			// starts, so it shows even when out of range.
			if (flag_from == 2 && !TextUtils.isEmpty(deviceID)) {
				mLeDeviceListAdapter.addDevice(deviceName, deviceID);
				mLeDeviceListAdapter.notifyDataSetChanged();
			}

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// Cancels a pending timeout so it does not stop or toast after this stop.
			mHandler.removeCallbacksAndMessages(null);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}

	}

	// Adapter for holding devices found through scanning.
	private class LeDeviceListAdapter extends BaseAdapter {
		/**
		 * Scanned devices in the order found.
		 */
		private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();

		/**
		 * Address to scanned device. Used to drop duplicate scan results and to look up the
		 * BluetoothDevice behind a row.
		 */
		private HashMap<String, BluetoothDevice> map = new HashMap<String, BluetoothDevice>();

		/**
		 * The rows shown. It can hold the saved session entry, which has no scanned device in map
		 * until it is seen.
		 */
		private ArrayList<MyBluetoothDevice> mListedDevices = new ArrayList<MyBluetoothDevice>();

		private LayoutInflater mInflator;

		private OnDeviceBindListener listener;

		public LeDeviceListAdapter() {
			mInflator = DeviceScanActivity.this.getLayoutInflater();
		}

		public void setListener(OnDeviceBindListener listener) {
			this.listener = listener;
		}

		public void addDevice(BluetoothDevice device) {
			// Repeated scan results for one address are ignored. When the first row is the saved
			// entry with this address, no second row is added, but the device still goes into map
			// so getDevice finds it. Example: saved "AA:BB" is row 0; a scan of "AA:BB" adds no
			// row and maps it.
			if (!map.containsKey(device.getAddress())) {
				mLeDevices.add(device);
				if (mListedDevices.isEmpty()
						|| !device.getAddress().equals(
								mListedDevices.get(0).getAddress()))
					mListedDevices.add(new MyBluetoothDevice(device.getName(),
							device.getAddress()));
				map.put(device.getAddress(), device);
			}
		}

		/**
		 * The saved entry is added only if that address was not scanned already, and it is not put
		 * into map.
		 */
		public void addDevice(String name, String address) {
			if (!map.containsKey(address)) {
				mListedDevices.add(new MyBluetoothDevice(name, address));
			}
		}

		public void clear() {
			mLeDevices.clear();
			map.clear();
			mListedDevices.clear();
		}

		/**
		 * Resolves the row's address through map, so it returns null for a saved entry that has
		 * not been scanned.
		 */
		public BluetoothDevice getDevice(int position) {
			String address = mListedDevices.get(position).getAddress();
			return getDevice(address);
		}

		public BluetoothDevice getDevice(String key) {
			return map.containsKey(key) ? map.get(key) : null;
		}

		/**
		 * Only an entry with no scanned device is removed. The loop returns right after remove, so
		 * the for-each never continues over the changed list.
		 */
		public void remove(String deviceId) {
			if (!map.containsKey(deviceId)) {
				for (MyBluetoothDevice item : mListedDevices) {
					if (item.getAddress().equals(deviceId)) {
						mListedDevices.remove(item);
						notifyDataSetChanged();
						return;
					}
				}
			}
		}

		@Override
		public int getCount() {
			return mListedDevices.size();
		}

		@Override
		public MyBluetoothDevice getItem(int i) {
			return mListedDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Ids are row positions, so they are not stable when rows are removed.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_device, viewGroup,
						false);
				viewHolder = new ViewHolder(view);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.setData(getItem(i));

			return view;
		}

		/**
		 * @description item 的ViewHolder
		 * 
		 */
		private class ViewHolder {
			TextView tvDeviceName; // 设备名称
			TextView tvDeviceAddr; // 设备地址
			ImageView ivMark; // 绑定标记
			Button btnBind;// 绑定按钮

			public ViewHolder(View view) {
				tvDeviceName = (TextView) view.findViewById(R.id.device_name);
				tvDeviceAddr = (TextView) view.findViewById(R.id.device_address);
				ivMark = (ImageView) view.findViewById(R.id.iv_mark);
				btnBind = (Button) view.findViewById(R.id.btn_bind);
				// Mark and button stay hidden until setData finds a non-empty address.
				ivMark.setVisibility(View.INVISIBLE);
				btnBind.setVisibility(View.INVISIBLE);
			}

			public void setData(final MyBluetoothDevice device) {
				String name = device.getName();
				if (name != null && name.length() > 0) {
					tvDeviceName.setText(device.getName());
				}
				String address = device.getAddress();
				if (!TextUtils.isEmpty(address)) {

					// Colons are removed only for display; the comparison below uses the original
					// address. Example: "AA:BB:CC:DD:EE:FF" shows as "AABBCCDDEEFF".
					address = address.replace(":", "");
					tvDeviceAddr.setText(address);

					// The row matching the bound address shows the bound mark and an unbind
					// button; all others show bind.
					if (!TextUtils.isEmpty(userDeviceId)
							&& userDeviceId.equals(device.getAddress())) {
						ivMark.setBackgroundResource(R.drawable.bind_yes);
						btnBind.setText(R.string.unbind);
						btnBind
								.setBackgroundResource(R.drawable.btn_unbind);
						btnBind.setTextColor(DeviceScanActivity.this
								.getResources().getColor(R.drawable.color_unbind));
					} else {
						ivMark.setBackgroundResource(R.drawable.bind_no);
						btnBind.setText(R.string.bind);
						btnBind
								.setBackgroundResource(R.drawable.btn_bind);

						btnBind.setTextColor(DeviceScanActivity.this
								.getResources().getColor(R.drawable.color_bind));
					}
					ivMark.setVisibility(View.VISIBLE);
					btnBind.setVisibility(View.VISIBLE);
					// After the listener runs, the list is refreshed so labels follow any new
					// state, and a running scan is stopped so no rows arrive while the dialog is
					// open.
					btnBind.setOnClickListener(new OnClickListener() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							if (listener != null) {

								listener.onClickBack(device);

								mLeDeviceListAdapter.notifyDataSetChanged();
								if (mScanning) {
									mBluetoothAdapter
											.stopLeScan(mLeScanCallback);
									mScanning = false;
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Receives both scan results and the replies of HttpUtils.bindDevice (340 and 351); bind_flag
	 * picks the branch.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SCAN_SUCCESS:
				mLeDeviceListAdapter.addDevice((BluetoothDevice) msg.obj);
				mLeDeviceListAdapter.notifyDataSetChanged();
				break;
			case 340:
				// The unbind branch clears userDeviceId and the session's device fields, drops the
				// saved row if it was never scanned, disconnects the global device and sets
				// UnBind.
				if (bind_flag == 2) {
					toast("解绑设备成功");
					// 解绑
					userDeviceId = null;
					// The session fields are cleared after it is read.
					String deviceId = Session.getInstance(GlobalContext.getInstance())
							.getUser().getDeviceId();
					mLeDeviceListAdapter.remove(deviceId);
					Session.getInstance(GlobalContext.getInstance())
							.getUser().setDeviceId(null);
					Session.getInstance(GlobalContext.getInstance())
							.getUser().setDeviceName(null);
					Session.getInstance(GlobalContext.getInstance())
							.cleanBindDevice();
					/** 表明原设备环被解绑掉了 */
					if (GlobalContext.getInstance().cubicBLEDevice != null) {
						GlobalContext.getInstance().cubicBLEDevice
								.disconnectedDevice();
					}
					GlobalContext.getInstance().UnBind = true;
				} else if (bind_flag == 1) {
					// The bind branch stores scannedDevice's address and name in the session,
					// replaces GlobalContext.bluetoothDevice with it, and asks cubicBLEDevice to
					// connect to it.
					toast("绑定设备成功");
					userDeviceId = scannedDevice.getAddress();
					Session session = Session
							.getInstance(GlobalContext.getInstance());
					session.getUser().setDeviceId(userDeviceId);
					if (GlobalContext.getInstance().bluetoothDevice != null) {
						GlobalContext.getInstance().bluetoothDevice = null;
					}
					GlobalContext.getInstance().UnBind = false;
					session.getUser().setDeviceName(scannedDevice.getName());
					session.startLoginToLogOutListeners(true);
					if (scannedDevice != null) {
						Log.d(TAG, "BINDORUNBIND_SUCCESS = " + scannedDevice.getAddress());
						GlobalContext.getInstance().bluetoothDevice = scannedDevice;
					}

					if (GlobalContext.getInstance().cubicBLEDevice != null) {
						GlobalContext.getInstance().cubicBLEDevice
								.setDevice(GlobalContext.getInstance().bluetoothDevice);
						GlobalContext.getInstance().cubicBLEDevice
								.connectDevice(GlobalContext.getInstance().bluetoothDevice);
					}
				}

				// Both branches, and a bind_flag of 0, end by opening MainActivity and closing
				// this screen.
				Intent intent = new Intent(DeviceScanActivity.this,
						MainActivity.class);

				startActivity(intent);
				finish();
				break;
			case 351:
				// msg.obj is shown with toString, so this reply must carry an object.
				Toast.makeText(DeviceScanActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				if (bind_flag == 2) {
					toast("解绑设备失败");
				} else if (bind_flag == 1) {
					toast("绑定设备失败");
				}

				break;

			default:
				break;
			}
		};

	};

	@Override
	public void onClick(View v) {
	}

	@SuppressLint("NewApi")
	public boolean checkBlue() {
		boolean flag = false;
		final BluetoothManager bluetoothManager = (BluetoothManager) this
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		if (mBluetoothAdapter == null) {
			toast(R.string.no_support_blue);
			return flag;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			if (mBluetoothAdapter.isEnabled()) {
				flag = true;
				return flag;
			} else {
				flag = false;
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_CODE);
			}
		} else {
			flag = true;
			return flag;
		}
		return flag;
	}

	private interface OnDeviceBindListener {
		public void onClickBack(MyBluetoothDevice device);
	}

	private void showBindDialog(final int type) {
		// The dialog is built once and reused until it is dismissed, when onDismissListener nulls
		// it so the next call builds a new one.
		if (bindDialog == null) {
			bindDialog = new ExitCompileDialog(this, R.style.MyDialog);
			bindDialog.setTitleText("", "");
			bindDialog.setCancel(this.getString(R.string.cancel));

			bindDialog.setDialogOnClickListener(new DialogOnClickListener() {

				@Override
				public void onPositiveClick() {
					actOnDevice(type);
					bindDialog.dismiss();
				}

				@Override
				public void onNegativeClick() {
					bindDialog.dismiss();
				}

				@Override
				public void onDismissListener() {
					bindDialog = null;
				}
			});
		}
		// isCompel becomes 1 when the session already has a bound device, so the request asks the
		// server to replace it; otherwise 0.
		if (type == 1) {
			bindDialog.setSure("绑定");
			if (TextUtils.isEmpty(Session.getInstance(GlobalContext.getInstance())
					.getUser().getDeviceId())) {
				bindDialog.setPrompt("是否绑定该设备？");
				isCompel = 0;
			} else {
				bindDialog.setPrompt("是否解绑原设备并绑定该设备？");
				isCompel = 1;
			}
		} else if (type == 2) {
			bindDialog.setSure("解绑");
			bindDialog.setPrompt("是否解绑该设备？");
		}

		bindDialog.show();
	}

	/**
	 * All values are sent as strings. Example: binding a new device while another is bound sends
	 * isCompel "1", type "1", and the row's address and name. The reply reaches handler.
	 */
	private void actOnDevice(int type) {
		Log.d(TAG, "actOnDevice22222 = " + userDeviceId
				+ "  selectedDevice.getAddress() = " + selectedDevice.getAddress() + "isCompel = "
				+ isCompel);

		HashMap<String, String> params = new HashMap<>();
		params.put("isCompel", isCompel + "");// 1 or 0
		params.put("type", type + "");// 1 or 2
		params.put("deviceId", selectedDevice.getAddress());
		params.put("deviceName", selectedDevice.getName());
		HttpUtils.bindDevice(params, handler);
	};

	/**
	 * When the adapter is off, it starts the enable request on the given activity and returns
	 * true; when it is on, it returns false. mBluetoothAdapter must be non-null.
	 */
	public boolean isEdnabled(Activity instance) {
		boolean flag = true;
		if (!mBluetoothAdapter.isEnabled()) {
			if (mBluetoothAdapter.isEnabled()) {
				flag = true;
				return flag;
			} else {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				instance.startActivityForResult(enableBtIntent, REQUEST_CODE);
			}
		} else {
			flag = false;
			return flag;
		}
		return flag;
	}

	/**
	 * Back goes to goBack and is consumed even when goBack stays on this screen. Menu is consumed
	 * with no action, and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			goBack();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
