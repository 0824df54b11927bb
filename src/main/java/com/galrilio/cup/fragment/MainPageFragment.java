/*
 * Main page of the cup app: it shows the cup's temperature and battery, today's water total with a
 * line chart of drink records, and an animated progress ring while the cup purifies. Bluetooth
 * events arrive through the delegate receiver, HTTP replies from HttpUtils arrive as handler
 * messages 1024 to 1026, and both end up changing views only inside handleMessage or the delegate
 * callbacks. State shared with other screens lives on GlobalContext: the device object, the
 * connected, UnBind and test flags, the cached record list and the water totals. onCreateView must
 * run first to build the views and register the network receiver, and onActivityCreated must then
 * create scanDevice, which the scan and refresh handler cases call without a null check. Drink
 * amounts read while offline are kept in the local database and sent again by the network receiver
 * once a connection returns.
 */
package com.galrilio.cup.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilio.cup.AppConstants;
import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.activity.DeviceScanActivity;
import com.galrilio.cup.activity.ShareActivity;
import com.galrilio.cup.entity.RUserLogModel;
import com.galrilio.cup.entity.UpdateWaterInfo;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.service.BLEDevice;
import com.galrilio.cup.service.ConnectBluetoothAuto;
import com.galrilio.cup.service.CubicBLEDevice;
import com.galrilio.cup.utils.BluetoothCommand;
import com.galrilio.cup.utils.Utils;
import com.galrilio.cup.view.RefreshLayout;
import com.galrilio.cup.view.waveview.CircleWaveView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class MainPageFragment extends BaseFragment implements View.OnClickListener{

    private TextView Temperature,Energy; //温度，电量
    private TextView TotalWater;   //饮水量
    /**
     * Used both as the button that asks the cup to start purifying and as the progress display;
     * init() resets it, which is how a finished or stopped animation is cleared.
     */
    private CircleWaveView mRoundProgressBar;
    /**
     * Handler message codes; each must stay different from every other what value the handler
     * switches on, including 1024 to 1026 and the two scan codes.
     */
    final public static int SHOWPROGRESS_WATER=554;
    final public static int SHOWPROGRESS_CUP=555;
    final public static int STOPPROGRESS=556;
    final public static int REFRESHDATA=558; //下拉刷新更新数据
    private RefreshLayout swipeRefreshLayout;
    public static final int UPDATE_PROGRESS = 560;  // 动画更新进度
    /**
     * Written by the animation thread and read on the handler thread when UPDATE_PROGRESS is
     * handled, so the ring shows whatever value is current at that moment.
     */
    private int progress = 0;
    /**
     * Seconds elapsed in the running animation; steps 0 to 14 add progress and step 16 ends the
     * run.
     */
    int tick = 0;
    /**
     * The animation thread reads indexes 0 through 14 of this array, so it needs at least 15
     * entries.
     */
    private  int[] random; //净化动画每秒增加的进度
    private LineChartView chartTop;

    private LineChartData lineData;
    private Dialog loadingDialog;
    private Line line;

    private List<AxisValue> axisValues;
    private List<Line> lines;
    private List<PointValue> values;

    /**
     * Drink records drawn by the chart; may become null when the cached copy on GlobalContext is
     * null, which the chart code treats as zero records.
     */
    private List<RUserLogModel> RUserLogModelBeans = new ArrayList<RUserLogModel>();
    /**
     * Only case 1 of the switch in generateInitialLineData builds points; any other value leaves
     * the chart empty.
     */
    private int key = 1;
    /**
     * Checked by the animation thread on every loop pass; cleared by stopCleanrAnimation and set
     * true by the delegate just before a new animation is requested.
     */
    private boolean isShowAnnimation=true;
    /**
     * Today's total from the last successful record fetch (message arg1), copied to GlobalContext
     * so other screens can read it.
     */
    public int totalWater = 0;
    /**
     * Record count behind the last chart build; it picks both the dummy-point case and the visible
     * x range.
     */
    private int numValues;
    private String[] updateInfo;
    private ConnectBluetoothAuto scanDevice;
    private List<UpdateWaterInfo> waterInfos;
    /**
     * Time in milliseconds of the last start command actually sent; with timeInterval it
     * rate-limits the start button.
     */
    private long lastStartTime = 0L;
    private long timeInterval = 1000L;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is returned as the fragment view, and every view field below must be
        // looked up from it before any handler message or broadcast can touch them.
        View view = inflater.inflate(R.layout.fragment_main_layout,null);
        Temperature=(TextView)view.findViewById(R.id.tv_temperature);
        Energy=(TextView)view.findViewById(R.id.tv_energy);
        TotalWater=(TextView)view.findViewById(R.id.total_water);
        swipeRefreshLayout =(RefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        // A pull sends REFRESHDATA, which reconnects the cup when needed and fetches records
        // again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.sendEmptyMessage(REFRESHDATA);
                // The spinner is hidden after a fixed 3000 ms no matter whether the refresh has
                // finished or failed.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        //注册广播
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; myReceiver uploads stored drink amounts
        // when the network comes back.
        getActivity().registerReceiver(myReceiver, filter);

        swipeRefreshLayout.setColorSchemeColors(Color.GRAY);
        chartTop = (LineChartView) view.findViewById(R.id.chart_top);
        chartTop.setOnValueTouchListener(new ValueTouchListener());
        mRoundProgressBar = (CircleWaveView) view.findViewById(R.id.progress);
        mRoundProgressBar.init();
        // Start is refused while test mode is on or the cup is not connected; the animation itself
        // only starts later, when the cup confirms with a broadcast.
        mRoundProgressBar.setOnStartClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalContext.getInstance().test_flag){
                    toast("请先在设置界面关闭测试模式！");
                }else{
                    if(!GlobalContext.getInstance().contected){
                        toast("设备暂未连接成功！");
                    }else{
                        long curTime = System.currentTimeMillis();
                        // Example: if the last command went out at 5000 ms, a tap at 5600 gives
                        // 600 < 1000 and shows the busy toast, while a tap at 6000 gives 1000 and
                        // sends again.
                        if(lastStartTime==0 ||(curTime-lastStartTime)>=timeInterval){
                            if(GlobalContext.getInstance().cubicBLEDevice!=null && !GlobalContext.getInstance().UnBind){
                                // lastStartTime moves only when a command is really written, so
                                // taps while unbound or with no device object do not start the
                                // cooldown.
                                GlobalContext.getInstance().cubicBLEDevice.writeValue("ffe5", "ffe9", BluetoothCommand.Command_start_disinfect());
                                lastStartTime = curTime;
                            }
                        }else{
                            toast("操作频繁");
                        }
                    }
                }
            }
        });
        // Drawn once per view creation, so every animation run of this view uses the same
        // per-second steps.
        random = Utils.RandomNum(5, 10, 15, 100);
        return view;
    }

    /**
     * Bound to the looper of the thread that builds the fragment; scan results, HTTP replies,
     * refresh requests and animation ticks all pass through it so views are changed in one place.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The scan found a cup: the dialog is closed, scanning stops, and a new device
                // object is made from the found BluetoothDevice and stored globally.
                case DeviceScanActivity.SCAN_SUCCESS:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    scanDevice.onStopDeviceScan();
                    if (msg.obj != null) {
                        GlobalContext.getInstance().bluetoothDevice = (BluetoothDevice)msg.obj;
                        GlobalContext.getInstance().cubicBLEDevice = new CubicBLEDevice(getActivity(), GlobalContext.getInstance().bluetoothDevice);
                        if (GlobalContext.getInstance().cubicBLEDevice != null) {
                            // Attaching the delegate is what routes this device's connect, data
                            // and purification broadcasts into this fragment.
                            GlobalContext.getInstance().cubicBLEDevice.setBLEBroadcastDelegate(delegate);
                        }
                    }
                    break;
                case DeviceScanActivity.SCAN_NODEVICE:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    break;
                // On success obj holds the record list and arg1 the day's total; the list is
                // cached on GlobalContext so a later failed fetch can still draw the last good
                // data.
                case 1024: // 获取饮水记录成功
                    chartTop.setVisibility(View.VISIBLE);
                    Log.d(TAG,"GET_DRINKRECORD_SUCCESS");
                    if(msg.obj!=null){
                        RUserLogModelBeans = (ArrayList<RUserLogModel>)msg.obj;
                        GlobalContext.rUserLogModelBeans = RUserLogModelBeans;
                        totalWater = msg.arg1;
                        TotalWater.setText("今天饮水量:" + totalWater + "ml(计划:" + GlobalContext.getInstance().plan_water+"ml)");
                        GlobalContext.getInstance().dring_water = totalWater;
                        generateInitialLineData();
                    }
                    break;
                case 1025: // 获取饮水记录失败
                    chartTop.setVisibility(View.VISIBLE);
                    Log.d(TAG,"GET_DRINKRECORD_FAIL");
                    if(msg.obj!=null)
                        toast(msg.obj+"");

                    // Falls back to the cached list, which is null if no fetch has succeeded yet;
                    // the chart then shows one empty point.
                    RUserLogModelBeans = GlobalContext.rUserLogModelBeans;
                    generateInitialLineData();
                    break;
                // After each successful upload the records are fetched again, so the total and
                // chart pick up the new amount through case 1024.
                case 1026: { // 上传饮水数据成功
                    Log.d(TAG,"addUserDringRecord success22222");
                    toast("上传饮水数据成功");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type","1");
                    HttpUtils.getUserDringRecord(params, handler);
                    break;
                }
               // Both purification kinds share one animation and differ only in the wave type and
               // caption given to the ring.
               case SHOWPROGRESS_CUP:
                    mRoundProgressBar.setType(CircleWaveView.TYPE.CUP,"杯壁净化...");
                    startCleanrAnimation(1);
                    break;
                case SHOWPROGRESS_WATER:
                    mRoundProgressBar.setType(CircleWaveView.TYPE.WATER,"水净化...");
                    startCleanrAnimation(1);
                    break;
                // Sent once per second by the animation thread.
                case UPDATE_PROGRESS:
                    mRoundProgressBar.setProgress(progress);
                    break;
                case STOPPROGRESS:
                    stopCleanrAnimation();
                    break;
                // Asks a bound device to upload its data, then, if the cup is bound but
                // disconnected, drops the old device object and scans again.
                case REFRESHDATA: {
                    if(GlobalContext.getInstance().cubicBLEDevice!=null && !GlobalContext.getInstance().UnBind){
                        GlobalContext.getInstance().cubicBLEDevice.writeValue("ffe5", "ffe9", BluetoothCommand.Command_upload_data());
                    }
                    // The old device is disconnected and closed before its reference is cleared,
                    // so a fresh object is built from the scan result in SCAN_SUCCESS.
                    if(!GlobalContext.getInstance().contected && !GlobalContext.getInstance().UnBind){
                        if(GlobalContext.getInstance().cubicBLEDevice!=null){
                            GlobalContext.getInstance().cubicBLEDevice.disconnectedDevice();
                            GlobalContext.getInstance().cubicBLEDevice.closeDevice();
                            GlobalContext.getInstance().cubicBLEDevice = null;
                        }
                        // With Bluetooth off no scan or dialog starts; the record fetch below
                        // still runs.
                        if(scanDevice.checkBlue()){
                            loadingDialog = createLoadingDialog(getActivity(), "设备扫描中...");
                            loadingDialog.show();
                            scanDevice.onStartDeviceScan();
                        }


                    }
                    // Records are fetched on every refresh, connected or not, and the reply comes
                    // back here as 1024 or 1025.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type","1");
                    HttpUtils.getUserDringRecord(params,handler);
                    break;
                }
            }

        }
    };

    /**
     * Builds a spinner dialog with the given caption; the caller shows it and must dismiss it,
     * because back cannot cancel it.
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.load_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息

        // The content set below is the inner dialog_view layout, not the inflated root, and the
        // spinning image and caption both sit inside it.
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog


        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }

    /**
     * 净化动画 (0-100%)
     */
    private void startCleanrAnimation(final int type){
        // Both counters restart at zero, so a new start request always begins from an empty ring.
        progress = 0;
        tick = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread and talks to the UI only through handler messages;
                // progress stays at or below 100, so the loop ends by break or by the flag going
                // false.
                while (progress <= 100 && isShowAnnimation) {
                    // Example with every step 10: progress reaches 100 at tick 9, ticks 10 to 14
                    // keep it clamped at 100, tick 15 only waits, and at tick 16 STOPPROGRESS is
                    // sent, about 16 seconds after the start.
                    if (tick == 16 && progress == 100) {
                        handler.sendEmptyMessage(STOPPROGRESS);
                        break;
                    }
                    // Steps are taken only for ticks 0 to 14, which is why the step array needs 15
                    // entries.
                    if(tick<15){
                        progress +=random[tick];
                        System.out.println(progress);
                        if (progress >= 100) {
                            progress = 100;
                        }
                        handler.sendEmptyMessage(UPDATE_PROGRESS);
                    }

                    try {
                        // tick advances only after a full sleep; an interrupt leaves it unchanged
                        // and the loop tries again.
                        Thread.sleep(1000);
                        tick++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 停止净化动画
     */

    private void stopCleanrAnimation(){
        // Called from the thread's STOPPROGRESS and from the cup's stop broadcast; the lowered
        // flag ends a still-running thread at its next check, up to about a second later.
        mRoundProgressBar.init();
        isShowAnnimation = false;
    }
    /**
     * 生成初始化折线数据
     */
    private void generateInitialLineData() {
        // Rebuilds points and x labels from RUserLogModelBeans on every call, replacing the
        // previous chart data.
        chartTop.setVisibility(View.VISIBLE);
        chartTop.setValueSelectionEnabled(true);
        //构造坐标轴
        axisValues = new ArrayList<AxisValue>();
        //构造数据
        values = new ArrayList<PointValue>();
        if (RUserLogModelBeans == null) {
            numValues = 0;
        } else {
            numValues = RUserLogModelBeans.size();
        }
        switch (key) {
            case 1:
                //如果没有数据,添加一个虚假数据
                if (numValues == 0) {
                    values.add(new PointValue(0, 0));
                    axisValues.add(new AxisValue(0f).setLabel(""));
                } else if (numValues == 1) {
                    values.add(new PointValue(0, 0));
                    axisValues.add(new AxisValue(0f).setLabel(""));
                    // getWater must hold integer text such as "250"; text like "250.5" makes
                    // Integer.parseInt throw NumberFormatException.
                    values.add(new PointValue(1, Integer.parseInt(RUserLogModelBeans.get(0).getWater())));
                    axisValues.add(new AxisValue(1).setLabel(RUserLogModelBeans.get(0).getXindex()));
                } else {
                    // With two or more records, record i is drawn at x = i and labelled with its
                    // getXindex text.
                    for (int i = 0; i < numValues; ++i) {
                        values.add(new PointValue(i, Integer.parseInt(RUserLogModelBeans.get(i).getWater())));
                        axisValues.add(new AxisValue(i).setLabel(RUserLogModelBeans.get(i).getXindex()));

                    }
                }
                break;
            default:
                break;
        }
        // initLine has to set the data first, because the maximum viewport read next comes from
        // the chart's current data.
        initLine();
        Viewport v = new Viewport(chartTop.getMaximumViewport());
        v.bottom = 0;
        // The y range is fixed at 0 to 400 whatever the amounts are, so larger values fall outside
        // the visible range.
        v.top = 400;
        final Viewport temp = new Viewport(chartTop.getMaximumViewport());
        temp.bottom = 0;
        temp.top = 400;//固定一屏上下的高度
        // Example: 12 records give x from 0 to 11, width 11, dx about 3.67, so the screen first
        // shows about 3.67 to 7.33 and horizontal scrolling or zooming reaches the rest.
        if (numValues > 7 && numValues <= 15) {
            float dx = temp.width() / 3;
            temp.inset(dx, 0);
            chartTop.setMaximumViewport(v);
            chartTop.setCurrentViewport(temp);
            chartTop.setZoomType(ZoomType.HORIZONTAL);
        } else if (numValues > 15 && numValues <= 31) {
            float dx = temp.width() / 2;
            temp.inset(dx, 0);
            chartTop.setMaximumViewport(v);
            chartTop.setCurrentViewport(temp);
            chartTop.setZoomType(ZoomType.HORIZONTAL);
        } else {
            chartTop.setMaximumViewport(v);
            chartTop.setCurrentViewport(v);
            chartTop.setZoomType(ZoomType.HORIZONTAL);
        }
    }

    /**
     * 初始化折线图
     */
    private void initLine() {
        // Wraps the points built by generateInitialLineData into one curved line and hands it to
        // the chart along with the x labels.
        line = new Line(values);
        line.setColor(Color.parseColor("#02D7A5")).setCubic(true);
        // Connecting lines are drawn only for more than one record, so a single record shows as
        // points only, even though a dummy point sits beside it.
        if (RUserLogModelBeans != null) {
            if (RUserLogModelBeans.size() > 1)
                line.setHasLines(true);
            else
                line.setHasLines(false);
        } else {
            line.setHasLines(false);
        }
        line.setStrokeWidth(1);
        line.setHasPoints(true);//是否显示点圆点 如果为false 则没有原点只有点显示
        line.setHasLabels(false);//是否显示坐标数字
        line.setHasLabelsOnlyForSelected(true);//隐藏数字，只有触摸点才显示
        lines = new ArrayList<Line>();
        lines.add(line);
        lineData = new LineChartData(lines);
        // The x axis uses the record labels; the y axis labels are held to three characters, which
        // fits values up to 400.
        lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
        chartTop.setLineChartData(lineData);
    }

    /**
     * Required by View.OnClickListener; the body is empty and this class never registers itself as
     * a listener.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * scanDevice is created here, after onCreateView, and the handler's scan and refresh cases
     * depend on it existing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化蓝牙扫描设备
        scanDevice = new ConnectBluetoothAuto();
        scanDevice.init(getActivity(), handler);

        // A device connected elsewhere before this page existed gets this fragment's delegate, so
        // its broadcasts reach this page.
        if (GlobalContext.getInstance().cubicBLEDevice != null) {
            GlobalContext.getInstance().cubicBLEDevice.setBLEBroadcastDelegate(delegate);
        }
        // First record fetch; the reply fills the total and chart through case 1024 or 1025.
        HashMap<String, String> params = new HashMap<>();
        params.put("type","1");
        HttpUtils.getUserDringRecord(params,handler);


    }


    /**
     * Rewrites the total so a plan amount changed on another screen shows on return.
     */
    @Override
    public void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();
        TotalWater.setText("今天饮水量:" + totalWater + "ml(计划:" + GlobalContext.getInstance().plan_water+"ml)");
        GlobalContext.getInstance().dring_water = totalWater;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        scanDevice.onRequestResult(requestCode, resultCode, data);

    }

    /**
     * Handles each broadcast from the Bluetooth device by its action string; actions not matched
     * by any branch are ignored.
     */
    private BLEDevice.RFStarBLEBroadcastReceiver delegate = new BLEDevice.RFStarBLEBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent, String macData, String uuid) {
            final String action = intent.getAction();
            if ("com.galrilio.cup.service.ACTION_GATT_CONNECTED".equals(action)) {
                //蓝牙已连接
                Log.d("MianFragment","111111111 连接完成");
                // The device address with colons removed becomes the global device id.
                AppConstants.DEVID = GlobalContext.getInstance().bluetoothDevice.getAddress().replace(":", "");
                if (scanDevice.checkBlue()) { //如果蓝牙是开启的
                    Toast.makeText(getActivity(), "连接完成", Toast.LENGTH_SHORT).show();
                }
                GlobalContext.getInstance().contected = true;
                // Closes a dialog stored on GlobalContext, which is separate from this fragment's
                // own loadingDialog field.
                if (GlobalContext.getInstance().loadingDialog != null && GlobalContext.getInstance().loadingDialog.isShowing()) {
                    GlobalContext.getInstance().loadingDialog.dismiss();
                    GlobalContext.getInstance().loadingDialog = null;
                }


            } else if ("com.galrilio.cup.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                //蓝牙已断开

                Log.d("mainPage","111111111 连接断开");
                // Clearing the flag makes the start button refuse and makes the next refresh scan
                // again.
                GlobalContext.getInstance().contected = false;
                //将数据重置为--
                Temperature.setText("--");
                Energy.setText("--");
                // The reconnect hint is shown only while the cup is still bound, so a deliberate
                // unbind stays quiet.
                if(!GlobalContext.getInstance().UnBind){
                    Toast.makeText(getActivity(), "连接断开，靠近设备后尝试下拉刷新！", Toast.LENGTH_LONG).show();
                }


            } else if ("com.galrilio.cup.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                //发现蓝牙的服务

                Log.d("TestBluetoothActivity", "111111111 ACTION_GATT_SERVICES_DISCOVERED");

            } else if ("com.galrilio.cup.service.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d("Mianfragement", "ACTION_DATA_AVAILABLE ");
                intent.hasExtra("com.galrilio.cup.service.EXTRA_DATA");

            } else if ("com.daboo.galrilio.cup.info".equals(action)) {
                Log.d("Mianfragement", "ACTION_UPDATE_CUP_INFO ");
                // Expects comma-separated text; field 1 is shown as temperature and field 2 as
                // battery, and field 0 is not used.
                if (intent.hasExtra("com.galrilio.cup.service.EXTRA_DATA") && !TextUtils.isEmpty(intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA"))) {
                    String result = intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA");
                    updateInfo = result.split(",");


                    if (updateInfo.length > 2) {

                        // DecimalFormat("0") rounds half to even, so "80.4" shows 80%, "36.6"
                        // shows 37°C and "80.5" shows 80%.
                        int energy = Integer.parseInt(new DecimalFormat("0").format(Double.parseDouble(updateInfo[2])));
                        Energy.setText(energy + "%");

                        int temp = Integer.parseInt(new DecimalFormat("0").format(Double.parseDouble(updateInfo[1])));
                        Temperature.setText(temp + "°C");

                    }
                }
            } else if ("com.galrilio.cup.service.ACTION_NOTIFY_SUCCEED".equals(action)) {

                // 1200 ms after notifications are enabled the cup is asked to upload its data; the
                // device and UnBind checks run when the delay ends, not now.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if(GlobalContext.getInstance().cubicBLEDevice!=null && !GlobalContext.getInstance().UnBind){
                            GlobalContext.getInstance().cubicBLEDevice.writeValue("ffe5", "ffe9", BluetoothCommand.Command_upload_data());
                        }
                    }
                }, 1200);


            } else if ("com.daboo.galrilio.start.cup.disinfect.success".equals(action)) {
                // Only the exact reply "1,1,ok" starts the cup-wall animation; any other text
                // leaves the page unchanged.
                if (intent.hasExtra("com.galrilio.cup.service.EXTRA_DATA") && !TextUtils.isEmpty(intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA")) && intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA").equals("1,1,ok")) {
                    Log.d(TAG, "ACTION_START_CUP_DISINFECT_SUCCEED = " + intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA"));
                    //已经启动杯子净化,显示页面
                    isShowAnnimation = true;
                    handler.sendEmptyMessage(SHOWPROGRESS_CUP);
                }

            } else if ("com.daboo.galrilio.start.water.disinfect.success".equals(action)) {
                Log.d(TAG, "ACTION_START_WATER_DISINFECT_SUCCEED");
                // Only the exact reply "1,2,ok" starts the water animation.
                if (intent.hasExtra("com.galrilio.cup.service.EXTRA_DATA") && !TextUtils.isEmpty(intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA")) && intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA").equals("1,2,ok")) {
                    Log.d(TAG, "ACTION_START_WATER_DISINFECT_SUCCEED = " + intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA"));
                    //已经启动水净化,显示页面
                    isShowAnnimation = true;
                    handler.sendEmptyMessage(SHOWPROGRESS_WATER);

                }

            } else if ("com.daboo.galrilio.stop.disinfect.success".equals(action)) {
                Log.d(TAG, "ACTION_STOP_DISINFECT_SUCCEED");
                // The reply must have at least three fields with field 0 equal to "2"; the
                // animation is stopped and test mode cleared before the result is judged.
                if (intent.hasExtra("com.galrilio.cup.service.EXTRA_DATA") && !TextUtils.isEmpty(intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA"))) {
                    String[] getData = intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA").split(",");
                    if (getData.length > 2 && getData[0].equals("2")) {
                        //已经退出净化，隐藏页面
                        //判断是杯壁净化还是水净化
                        stopCleanrAnimation();
                        GlobalContext.getInstance().test_flag = false;
                        // Example: "2,0,x" reports failure, "2,1,0.00" reports cup-wall success
                        // and "2,1,3.50" reports water success; both success cases pass the whole
                        // array to ShareActivity as "data".
                        if (getData[1].equals("0")) {
                            toast("净化失败");
                        } else if (!getData[1].equals("0") && getData[2].equals("0.00")) {
                            toast("杯壁净化成功");
                            Intent shareIntent = new Intent();
                            shareIntent.setClass(getActivity(), ShareActivity.class);
                            shareIntent.putExtra("data",getData);
                            startActivity(shareIntent);
                        } else if (!getData[1].equals("0") && !getData[2].equals("0.00")) {
                            toast("水净化成功");
                            Intent shareIntent = new Intent();
                            shareIntent.setClass(getActivity(), ShareActivity.class);
                            shareIntent.putExtra("data",getData);
                            startActivity(shareIntent);
                        }
                    }
                }
            } else if ("com.daboo.galrilio.update.water.num".equals(action)) {
                if (intent.hasExtra("com.galrilio.cup.service.EXTRA_DATA")) {
                    Log.d(TAG, "ACTION_UPDATE_DRINKINGWATER_NUM = " + intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA"));
                    // Fields are read as [0] time, [1] the value that gates recording, and [2] the
                    // amount. The time is kept as the cup sent it; the other two are cut toward
                    // zero by the int cast, e.g. "250.9" becomes 250.
                    // Nothing is recorded unless field 1 is above zero.
                    String[] paseData = intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA").split(",");
                    if (paseData.length > 2) {
                        Log.d(TAG, "waterData = " + paseData[2] + "  dateTime = " + paseData[0]);
                        int waterNum = (int) Double.parseDouble(paseData[1]);
                        if(waterNum>0){
                            // With no network the record goes to the local database, and
                            // myReceiver sends it later once a connection returns.
                            if(!Utils.getNetIsAvailable(getActivity())){
                                    //没有网络则先保存到本地
                                    UpdateWaterInfo waterInfo = new UpdateWaterInfo();
                                    waterInfo.createTime=paseData[0];
                                    waterInfo.waterAmount=(int) Double.parseDouble(paseData[2]);
                                Log.d(TAG, "waterInfo.createTime = " + waterInfo.createTime);
                                Log.d(TAG, "waterInfo.waterAmount= " + waterInfo.waterAmount);
                                    //把数据存到本地数据库
                                    GlobalContext.getInstance().dbHelper.addUpdateWaterInfo(waterInfo);
                            }else{
                                    // With a network the amount is sent right away; the reply goes
                                    // to the main handler, where 1026 fetches the records again.
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("type","1");
                                    params.put("water",(int) Double.parseDouble(paseData[2])+"");
                                    params.put("dateTime",paseData[0]);
                                    HttpUtils.addUserDringRecord(params,handler);
                            }
                        }
                    }
                }

            }else if("com.daboo.galrilio.start.tes.success".equals(action)){
                if(intent.hasExtra("com.galrilio.cup.service.EXTRA_DATA") && !TextUtils.isEmpty(intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA"))
                        &&intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA").equals("7,ok")){
                    GlobalContext.getInstance().test_flag = true;
                }
            }else if("com.daboo.galrilio.stop.test.success".equals(action)){
                if(intent.hasExtra("com.galrilio.cup.service.EXTRA_DATA") && !TextUtils.isEmpty(intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA"))
                        &&intent.getExtras().getString("com.galrilio.cup.service.EXTRA_DATA").equals("8,ok")) {
                    GlobalContext.getInstance().test_flag = false;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * Receives point selections from the chart; both callbacks are empty, so selecting a point
     * only does the chart's own work of showing that point's label.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {


        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
        }

        @Override
        public void onValueDeselected() {

        }
    }

    /**
     * Reacts to connectivity changes; when mobile data or Wi-Fi is connected it sends every stored
     * drink amount to the server.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 没有移动网络的设备上 mobNetInfo 为 null
            if ((mobNetInfo != null && mobNetInfo.isConnected())||(wifiNetInfo != null && wifiNetInfo.isConnected())) {
                Log.d(TAG, "the network is recovery");
                // Reads all stored records before the store is cleared below.
                waterInfos = GlobalContext.getInstance().dbHelper.query();
                if(waterInfos != null && waterInfos.size()>0){
                    Log.d(TAG, "waterInfos.size() = " + waterInfos.size());
                    for (int i = 0; i < waterInfos.size(); i++) {
                       final UpdateWaterInfo waterInfo = waterInfos.get(i);
                       HashMap<String, String> params = new HashMap<>();
                       params.put("type","1");
                       params.put("water",waterInfos.get(i).waterAmount+"");
                       params.put("dateTime",waterInfos.get(i).createTime+"");
                       // Each upload gets its own handler holding its record, so a failure can
                       // store exactly that record again.
                       HttpUtils.addUserDringRecord(params,new Handler() {
                           @Override
                           public void handleMessage(Message msg) {
                               if (msg.what == 1026) {
                                   // Success is forwarded as 1026, so each uploaded record shows a
                                   // toast and starts a record fetch.
                                   handler.sendEmptyMessage(1026);
                               } else {
                                   // Any reply other than 1026 puts the record back into the store
                                   // for the next connection.
                                   GlobalContext.getInstance().dbHelper.addUpdateWaterInfo(waterInfo);
                               }
                           }
                       });
                   }
                }
                // The local store is cleared right after the requests are queued, and also when it
                // was already empty; a record whose upload fails is stored again for the next
                // connection.
                GlobalContext.getInstance().dbHelper.deleteAll();
            }else {
                Log.d(TAG,"the network is breakup");
            }
        }

    };
}
