/*
 * Binds up to four tire sensors (front left, front right, rear left, rear right) by
 * six-hex-character IDs, keeps each wheel's ID, BLE address and last data in preferences, and
 * shows pressure, temperature and threshold alerts. The BLE scan callback feeds each TPMS_
 * advertisement into updateDeviceTireInfo and, during auto-matching, into whileMatching. A long
 * press on a wheel sets currentWheel, which the edit, match and delete paths read to choose
 * preference keys. Preferences are the shared state: setView rereads them and redraws.
 * getTireBytesData packs IDs and thresholds into 15 bytes for the service, and saveTireInfo stores
 * the same layout read back from hex. A handler loop puts the bonded device's RSSI in the title
 * every second.
 */
package org.valleria.app.activity.common.tire_pressure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.ArrayList;
import java.util.List;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.common.MgApplication;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.util.DataConverter;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.T;
import org.valleria.util.Tools;

/**
 * One onClick serves the settings icon, the send button and the get button, dispatching on view
 * id.
 */
public class TirePressureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This activity itself, kept as the Context for preferences, dialogs and messages.
     */
    private Activity ctx;
    private ProgressDialog mProgressDialog;
    /**
     * Request code for the Bluetooth-enable intent, matched again in onActivityResult.
     */
    public static final int REQUEST_ENABLE = 1;

    /**
     * Both dialogs are rebuilt on demand, and their dismiss listeners set these fields back to
     * null.
     */
    private AlertDialog mEditDialog, mSettingDialog;

    /**
     * isDeleteOrNull and showEditDialog treat a stored name equal to VOID_VALUE or DELETE_VALUE as
     * no sensor; deleteDevice writes DELETE_VALUE as the name instead of removing it.
     */
    public static final String VOID_VALUE = "FFFFFF";
    public static final String DELETE_VALUE = "000000";
    public BluetoothAdapter mBLEAdapter;
    /**
     * Each wheel has three keys: NAME holds the sensor ID without the TPMS_ prefix, ADDRESS the
     * BLE address, DATA the last hex payload. mDialogListener and matchingAndSaveWhileEdit build
     * the DATA and ADDRESS keys by replacing "NAME_" in the name key, so all three keys must keep
     * the same suffix.
     */
    public static final String NAME_FRONT_LEFT = "NAME_frontleft",
            ADDRESS_FRONT_LEFT = "ADDRESS_frontleft", DATA_FRONT_LEFT = "DATA_frontleft";
    public static final String NAME_FRONT_RIGHT = "NAME_frontright",
            ADDRESS_FRONT_RIGHT = "ADDRESS_frontright", DATA_FRONT_RIGHT = "DATA_frontright";
    public static final String NAME_REAR_LEFT = "NAME_backleft",
            ADDRESS_REAR_LEFT = "ADDRESS_backleft", DATA_REAR_LEFT = "DATA_backleft";
    public static final String NAME_REAR_RIGHT = "NAME_backright",
            ADDRESS_REAR_RIGHT = "ADDRESS_backright", DATA_REAR_RIGHT = "DATA_backright";
    /**
     * Three 0xFF values sent for an empty wheel slot; getTireBytesData stores this very array into
     * data[i], so it must never be changed.
     */
    public static final int[] DEFAULT_TIRE_DATA = new int[]{255, 255, 255};
    /**
     * The four wheel containers; each is registered for a context menu, and its view id becomes
     * the menu group id.
     */
    @BindView(R.id._rl1)
    RelativeLayout rl1;
    @BindView(R.id._rl2)
    RelativeLayout rl2;
    @BindView(R.id._rl3)
    RelativeLayout rl3;
    @BindView(R.id._rl4)
    RelativeLayout rl4;
    /**
     * Name labels that show each wheel's sensor ID.
     */
    @BindView(R.id._tv1)
    TextView tvName1;
    @BindView(R.id._tv2)
    TextView tvName2;
    @BindView(R.id._tv3)
    TextView tvName3;
    @BindView(R.id._tv4)
    TextView tvName4;
    /**
     * Uppercase sensor IDs cached from preferences by updateDeviceInfo and loopStatusData; scanned
     * names are compared to them ignoring case. An empty string means no sensor.
     */
    private String mMacFrontLeft = "";
    private String mMacFrontRight = "";
    private String mMacRearLeft = "";
    private String mMacRearRight = "";
    /**
     * Wheel number from 1 to 4 chosen in the context menu; until the first selection it stays -1,
     * and every switch on it then matches no case.
     */
    private int currentWheel = -1;
    /**
     * Maps position 0-3 to the wheel numbers 1-4 used by the switch statements.
     */
    private final int[] wheelIndex = {1, 2, 3, 4};
    @BindView(R.id.btn_send2Device)
    Button btnSend;
    @BindView(R.id.btn_getTireInfo)
    Button btnGet;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    /**
     * Per-wheel labels for the pressure and temperature text built by setTireData.
     */
    @BindView(R.id.tv_tire1)
    TextView tv_tire1;
    @BindView(R.id.tv_tire2)
    TextView tv_tire2;
    @BindView(R.id.tv_tire3)
    TextView tv_tire3;
    @BindView(R.id.tv_tire4)
    TextView tv_tire4;
    /**
     * Assigned only in showSettingDialog; the seek-bar listener writes into them, and the confirm
     * listener saves their text.
     */
    private TextView tvMaxPre, tvMinPre, tvTemper;
    /**
     * True while the auto-match progress dialog is up; the progress dialog's dismiss listener
     * clears it.
     */
    private boolean isMatching = false;
    private BDNaviConnectBLEService mBDService;
    private TextView tvTitle;

    /**
     * ButterKnife.bind must follow setContentView so the bound views exist. Scanning starts in
     * initBLE before onResume checks whether Bluetooth is on, and the GET_RSSI message starts the
     * RSSI polling loop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_tirepressure);
        ((MgApplication) this.getApplication()).addActivity(this, "TirePressureActivity");
        ButterKnife.bind(this);
        initTopView();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        btnSend.setOnClickListener(this);
        btnGet.setOnClickListener(this);
        // If Bluetooth is off, onResume asks to enable it, and onActivityResult restarts the scan
        // after the user agrees.
        initBLE();
        registerContextMenu();
        // Starts the self-rescheduling RSSI poll, which stops once onDestroy sets isDestroy.
        mHandler.sendEmptyMessage(GET_RSSI);
    }

    /**
     * 注册上下文菜单
     */
    private void registerContextMenu() {
        // A long press on any wheel container opens the menu built in onCreateContextMenu.
        registerForContextMenu(rl1);
        registerForContextMenu(rl2);
        registerForContextMenu(rl3);
        registerForContextMenu(rl4);
    }

    /**
     * The group id carries the pressed view's id, so onContextItemSelected can tell which wheel
     * was chosen. Item 0 starts manual entry and item 1 starts auto-matching. Item 2, delete, is
     * added only when some direct child TextView has non-blank text; for example, a wheel showing
     * "A1B2C3" gets it, while an empty wheel gets only the first two items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        //4个参数 groupId,itemId,order,titile
        //菜单项在菜单中的位置由order来决定
        menu.add(v.getId(), 0, 0, "手动匹配");
        menu.add(v.getId(), 1, 0, "自动匹配");
        // The cast assumes only rl1-rl4 are registered, and all four are RelativeLayouts.
        RelativeLayout r = (RelativeLayout) v;
        // Stops at the first non-blank TextView so the delete item is added once.
        for (int i = 0; i < r.getChildCount(); i++) {
            if (r.getChildAt(i) instanceof TextView) {
                if (!"".equals(((TextView) r.getChildAt(i)).getText().toString().trim())) {
                    menu.add(v.getId(), 2, 0, "删除设备");
                    break;
                }
            }
        }
    }

    /**
     * Maps the group id to a wheel and stores it in currentWheel, which the edit dialog,
     * deleteDevice and the matching path read later. existName pre-fills the manual dialog, and
     * text names the wheel in the progress message.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String text = "";
        String existName = "";
        switch (item.getGroupId()) {
            case R.id._rl1:
                currentWheel = wheelIndex[0];
                existName = mMacFrontLeft;
                text = "左前";
                break;
            case R.id._rl2:
                currentWheel = wheelIndex[1];
                existName = mMacFrontRight;
                text = "右前";
                break;
            case R.id._rl3:
                currentWheel = wheelIndex[2];
                existName = mMacRearLeft;
                text = "左后";
                break;
            case R.id._rl4:
                currentWheel = wheelIndex[3];
                existName = mMacRearRight;
                text = "右后";
                break;
        }
        // Item 1 sets isMatching before showing the progress dialog, so the next TPMS
        // advertisement the scan callback posts goes to whileMatching.
        if (item.getItemId() == 0) {
            showEditDialog(existName);
        } else if (item.getItemId() == 1) {
            isMatching = true;
            showEProgressDialog(true, "正在匹配" + text + "轮胎压传感器\n请安装" + text + "轮胎压传感器\n如已安装，请拧下后重新安装");
        } else if (item.getItemId() == 2) {
            deleteDevice();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 删除设备
     */
    private void deleteDevice() {
        // Resolves the three keys for currentWheel. Any other value leaves key_name empty and
        // writes nothing. The name becomes the DELETE_VALUE marker rather than an empty string,
        // then the server copy and the screen are refreshed.
        String key_name = "";
        String key_data = "";
        String key_address = "";
        switch (currentWheel) {
            case 1:
                key_name = NAME_FRONT_LEFT;
                key_data = DATA_FRONT_LEFT;
                key_address = ADDRESS_FRONT_LEFT;
                break;
            case 2:
                key_name = NAME_FRONT_RIGHT;
                key_data = DATA_FRONT_RIGHT;
                key_address = ADDRESS_FRONT_RIGHT;
                break;
            case 3:
                key_name = NAME_REAR_LEFT;
                key_data = DATA_REAR_LEFT;
                key_address = ADDRESS_REAR_LEFT;
                break;
            case 4:
                key_name = NAME_REAR_RIGHT;
                key_data = DATA_REAR_RIGHT;
                key_address = ADDRESS_REAR_RIGHT;
                break;
            default:
                break;
        }
        if (!key_name.equals("")) {
            PreferenceUtils.setPrefString(ctx, key_name, DELETE_VALUE);
            PreferenceUtils.setPrefString(ctx, key_data, "");
            PreferenceUtils.setPrefString(ctx, key_address, "");
            // Sends the changed names to the server before setView redraws from preferences.
            Tools.saveTireNameToServer(ctx);
            setView();
            T.showLong(ctx, "已经删除设备");
        }

    }

    /**
     * Set by scanLeDevice to follow whether a scan was started or stopped.
     */
    private Boolean mScanning = false;

    /**
     * 设置顶部状态栏
     */
    private void initTopView() {
        // The back icon finishes the activity, and the right icon routes to this activity's
        // onClick, which opens the threshold settings.
        ImageView iv_back = (ImageView) findViewById(R.id.title_exit_image);
        iv_back.setImageResource(R.mipmap.ic_back);
        findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.title_text);
        tvTitle.setText(getString(R.string.tirePressure));

        ImageView iv_right = (ImageView) findViewById(R.id.right_image);
        iv_right.setImageResource(R.mipmap.pic_setting);
        ((TextView) findViewById(R.id.title_next_text)).setText("设置");
        iv_right.setOnClickListener(this);
    }

    /**
     * 初始化蓝牙设备
     */
    private void initBLE() {
        // The service singleton supplies RSSI, connection state and the send and get requests used
        // below. The adapter comes from the system BluetoothManager.
        mBDService = BDNaviConnectBLEService.getIntance();
        BluetoothManager manager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        mBLEAdapter = manager.getAdapter();
        scanLeDevice(true);
    }

    /**
     * Shared alert buffer: loopStatusData clears it, and each updateStatus call appends one
     * wheel's alerts followed by SPLIT.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * Separator between per-wheel alert chunks, later turned into line breaks.
     */
    private final String SPLIT = "<--->";

    /**
     * 蓝牙接收到设备
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                // Ignores devices without a name and any name without "TPMS_". The record is
                // parsed on the callback thread, and everything that touches views or matching
                // state runs inside runOnUiThread.
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     final byte[] scanRecord) {

                    if (device.getName() == null) {
                        return;
                    }
                    if (device.getName().contains("TPMS_")) {
                        // The parsed manufacturer field is the hex payload stored under the DATA
                        // keys and parsed again by setTireData.
                        final TireBean bean = TireDataParser.parseData(scanRecord);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isMatching) {
                                    whileMatching(device, scanRecord);
                                }
                                // Strips the prefix so the name can be compared with the cached
                                // IDs; a sensor not bound to any wheel matches nothing and is not
                                // stored.
                                updateDeviceTireInfo(device.getName().replace("TPMS_", ""), bean.manufacturer);
                                // Recomputes the alert line from preferences right after the new
                                // data is saved.
                                loopStatusData();
                            }
                        });
                    }
                }
            };

    /**
     * 扫描设备
     *
     * @param enable true 扫描 false 停止扫描
     */
    private void scanLeDevice(final boolean enable) {
        // Starts or stops the legacy LE scan with the same callback object, which stopLeScan needs
        // in order to find the scan it ends.
        if (enable) {
            mScanning = true;
            mBLEAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBLEAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Redraws from preferences on every resume. When Bluetooth is off, it asks the system to
     * enable it, and onActivityResult handles the answer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setView();
        if (!mBLEAdapter.isEnabled()) {
            Intent it = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(it, REQUEST_ENABLE);
        }
    }

    /**
     * 设置view的值
     */
    private void setView() {
        // Posted with runOnUiThread so it can be called from any thread. updateDeviceInfo reloads
        // the cached IDs before loopStatusData reads them again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDeviceInfo();
                loopStatusData();
            }
        });
    }

    /**
     * 清空名字为空的轮胎记录
     */
    private void clearTextView() {
        // Blanks the name and data labels of every wheel whose cached ID is empty.
        if ("".equalsIgnoreCase(mMacFrontLeft)) {
            tv_tire1.setText("");
            tvName1.setText("");
        }
        if ("".equalsIgnoreCase(mMacFrontRight)) {
            tv_tire2.setText("");
            tvName2.setText("");
        }
        if ("".equalsIgnoreCase(mMacRearLeft)) {
            tv_tire3.setText("");
            tvName3.setText("");
        }
        if ("".equalsIgnoreCase(mMacRearRight)) {
            tv_tire4.setText("");
            tvName4.setText("");
        }
    }

    /**
     * 在匹配轮胎哪里
     */
    private void whileMatching(final BluetoothDevice device, final byte[] scanRecord) {
        // Has three outcomes. If the sensor is already on the chosen wheel, it only closes the
        // progress dialog. If it is bound to another wheel, a replace confirmation is shown.
        // Otherwise it is saved to the chosen wheel. Closing the progress dialog in every branch
        // also ends matching, because its dismiss listener clears isMatching.
        if (isCurrentWheel(device.getName())) {
            showEProgressDialog(false, null);
            return;
        }
        if (isHasExist(device.getName())) {
            showReplaceDialog(device, scanRecord, null);
        } else {
            matchDeviceAndSaveData(device, scanRecord);
        }
        showEProgressDialog(false, null);
    }

    /**
     * 判断是否当前匹配的轮胎。
     */
    private boolean isCurrentWheel(String name) {
        // True only when the name equals the ID of the wheel in currentWheel. Example:
        // currentWheel 2, mMacFrontRight "A1B2C3" and name "TPMS_a1b2c3" gives true, while the
        // same name with currentWheel 1 gives false.
        if (name.contains("TPMS_")) {
            name = name.replace("TPMS_", "");
        }
        L.e("name:" + name);
        if (name.equalsIgnoreCase(mMacFrontLeft) && currentWheel == wheelIndex[0]) {
            return true;
        }
        if (name.equalsIgnoreCase(mMacFrontRight) && currentWheel == wheelIndex[1]) {
            return true;
        }
        if (name.equalsIgnoreCase(mMacRearLeft) && currentWheel == wheelIndex[2]) {
            return true;
        }
        if (name.equalsIgnoreCase(mMacRearRight) && currentWheel == wheelIndex[3]) {
            return true;
        }
        return false;
    }

    /**
     * 通过key 获取存储的轮胎设备名字
     */
    private String getPrefTireName(String key, String defaultValue) {
        // Strips the TPMS_ prefix and uppercases the value, so IDs saved with or without the
        // prefix compare equal. A stored DELETE_VALUE comes back as "000000".
        return PreferenceUtils.getPrefString(ctx, key, defaultValue).replace("TPMS_", "").toUpperCase();
    }

    /**
     * 更新设备名字和轮胎数据
     */
    private void updateDeviceInfo() {
        // Reloads the four IDs and payloads. For each wheel, isDeleteOrNull either blanks both
        // labels or lets the ID and the parsed reading be shown.
        mMacFrontLeft = getPrefTireName(NAME_FRONT_LEFT, "");
        mMacFrontRight = getPrefTireName(NAME_FRONT_RIGHT, "");
        mMacRearLeft = getPrefTireName(NAME_REAR_LEFT, "");
        mMacRearRight = getPrefTireName(NAME_REAR_RIGHT, "");

        String data1 = PreferenceUtils.getPrefString(ctx, DATA_FRONT_LEFT, "");
        String data2 = PreferenceUtils.getPrefString(ctx, DATA_FRONT_RIGHT, "");
        String data3 = PreferenceUtils.getPrefString(ctx, DATA_REAR_LEFT, "");
        String data4 = PreferenceUtils.getPrefString(ctx, DATA_REAR_RIGHT, "");

        if (!isDeleteOrNull(tvName1, tv_tire1, mMacFrontLeft)) {
            tvName1.setText(mMacFrontLeft);
            setTireData(tv_tire1, data1);
        }

        if (!isDeleteOrNull(tvName2, tv_tire2, mMacFrontRight)) {
            tvName2.setText(mMacFrontRight);
            setTireData(tv_tire2, data2);
        }

        if (!isDeleteOrNull(tvName3, tv_tire3, mMacRearLeft)) {
            tvName3.setText(mMacRearLeft);
            setTireData(tv_tire3, data3);
        }

        if (!isDeleteOrNull(tvName4, tv_tire4, mMacRearRight)) {
            tvName4.setText(mMacRearRight);
            setTireData(tv_tire4, data4);
        }

    }

    /**
     * 设置具体的轮胎数据
     */
    private void setTireData(TextView tv1, String data1) {
        // An empty payload uses a fresh TireInfoBean; otherwise the hex string is turned into
        // bytes and parsed. The label shows the pressure on one line and the temperature on the
        // next.
        TireInfoBean bean1;
        if (data1.equals("")) {
            bean1 = new TireInfoBean();
        } else {
            bean1 = TireDataParser.getTirePressureInfo(TireDataParser.hexStringToBytes(data1));
        }
        String content = "气压：" + bean1.getPressure() + "\n温度：" + bean1.getTemperature();
        L.e("TirePressureActivity",content);
        tv1.setText(content);
    }

    /**
     * 更新设备数据
     *
     * @param name 设备名字
     * @param data 数据
     */
    private void updateDeviceTireInfo(String name, String data) {
        // Saves and shows the payload for the first wheel whose cached ID equals the name. The
        // else-if chain updates at most one wheel, and an unknown name changes nothing.
        if (name.equalsIgnoreCase(mMacFrontLeft)) {
            PreferenceUtils.setPrefString(ctx, DATA_FRONT_LEFT, data);
            setTireData(tv_tire1, data);
        } else if (name.equalsIgnoreCase(mMacFrontRight)) {
            PreferenceUtils.setPrefString(ctx, DATA_FRONT_RIGHT, data);
            setTireData(tv_tire2, data);
        } else if (name.equalsIgnoreCase(mMacRearLeft)) {
            PreferenceUtils.setPrefString(ctx, DATA_REAR_LEFT, data);
            setTireData(tv_tire3, data);
        } else if (name.equalsIgnoreCase(mMacRearRight)) {
            PreferenceUtils.setPrefString(ctx, DATA_REAR_RIGHT, data);
            setTireData(tv_tire4, data);
        }
    }

    /**
     * 判断是否设备删除或者为空
     */
    private boolean isDeleteOrNull(TextView tv, TextView tvData, String name) {
        // Empty and DELETE_VALUE are checked exactly, VOID_VALUE ignoring case. As a side effect,
        // both labels are cleared whenever it returns true.
        if ("".equals(name) || DELETE_VALUE.equals(name) || VOID_VALUE.equalsIgnoreCase(name)) {
            tv.setText("");
            tvData.setText("");
            return true;
        }
        return false;
    }

    /**
     * 读取轮胎数据并更新报警状态
     */
    private void loopStatusData() {
        // Rebuilds the alert text. For two alerts, sb becomes "A\t<--->B\t<--->". split drops the
        // trailing empty piece, giving ["A\t","B\t"], which is joined as "A\t\nB\t". One alert
        // gives a single piece with no newline. No alerts gives [""], an empty text, and the view
        // is hidden.
        sb.setLength(0);
        mMacFrontLeft = getPrefTireName(NAME_FRONT_LEFT, "");
        mMacFrontRight = getPrefTireName(NAME_FRONT_RIGHT, "");
        mMacRearLeft = getPrefTireName(NAME_REAR_LEFT, "");
        mMacRearRight = getPrefTireName(NAME_REAR_RIGHT, "");

        String data1 = PreferenceUtils.getPrefString(ctx, DATA_FRONT_LEFT, "");
        String data2 = PreferenceUtils.getPrefString(ctx, DATA_FRONT_RIGHT, "");
        String data3 = PreferenceUtils.getPrefString(ctx, DATA_REAR_LEFT, "");
        String data4 = PreferenceUtils.getPrefString(ctx, DATA_REAR_RIGHT, "");

        updateStatus(mMacFrontLeft, data1, "左前轮", wheelIndex[0]);
        updateStatus(mMacFrontRight, data2, "右前轮", wheelIndex[1]);
        updateStatus(mMacRearLeft, data3, "左后轮", wheelIndex[2]);
        updateStatus(mMacRearRight, data4, "右后轮", wheelIndex[3]);

        // split takes a regex, and "<--->" has no special characters outside a bracket class, so
        // it matches literally.
        String[] s = sb.toString().split(SPLIT);
        sb.setLength(0);
        if (s.length > 1) {
            for (int i = 0; i < s.length; i++) {
                if (!(i == s.length - 1)) {
                    sb.append(s[i] + "\n");
                } else {
                    sb.append(s[i]);
                }
            }
        } else if (s.length == 1) {
            sb.append(s[0]);
        }

        tvStatus.setText(sb.toString());
        // The status view is shown only when at least one wheel raised an alert.
        if (sb.length() > 0) {
            tvStatus.setVisibility(View.VISIBLE);
        } else {
            tvStatus.setVisibility(View.GONE);
        }
    }

    /**
     * 更新状态
     */
    private void updateStatus(String name, String data, String wheelName, int index) {
        // Wheels with no ID are skipped. Readings whose pressure text contains "--" raise no
        // alert.
        if ("".equals(name)) {
            return;
        }
        TireInfoBean bean1;
        if (data.equals("")) {
            bean1 = new TireInfoBean();
        } else {
            bean1 = TireDataParser.getTirePressureInfo(TireDataParser.hexStringToBytes(data));
        }

        StringBuffer sb1 = new StringBuffer();
        if (!bean1.getPressure().contains("--")) {
            // Thresholds come from preferences, defaulting to 3.0 and 2.0, and the "Bar" suffix is
            // stripped before parsing. Example: "3.2 Bar" against a maximum of 3.0 adds a
            // high-pressure alert. Because of the else-if, one wheel gets either a high or a low
            // alert, never both. Each alert ends with a tab.
            double maxP = Double.valueOf(PreferenceUtils.getPrefString(ctx, "maxTirePressure", "3.0"));
            double minP = Double.valueOf(PreferenceUtils.getPrefString(ctx, "minTirePressure", "2.0"));
            double p = Double.valueOf(bean1.getPressure().replace("Bar", "").trim());
            if (p > maxP) {
                sb1.append(wheelName + "气压过高\t");
            } else if (p < minP) {
                sb1.append(wheelName + "气压过低\t");
            }

            // Integer.valueOf requires the stored temperature limit to be a whole number string,
            // such as those written by the settings dialog or by saveTireInfo.
            int maxT = Integer.valueOf(PreferenceUtils.getPrefString(ctx, "tireTemperature", "65"));
            double t = Double.valueOf(bean1.getTemperature().replace("℃","").trim());
            if (t > maxT) {
                sb1.append(wheelName + "温度过高\t");
            }

            // A wheel adds a chunk and separator only when it raised at least one alert.
            if (!sb1.toString().equals("")) {
                sb.append(sb1 + SPLIT);
            }

        }
    }

    /**
     * Only REQUEST_ENABLE is handled here: a refusal shows a prompt, and a RESULT_OK restarts the
     * scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE && Activity.RESULT_OK != resultCode) {
            T.showLong(ctx, "请开启蓝牙");
        } else if (requestCode == REQUEST_ENABLE) {
            scanLeDevice(true);
        }
    }

    /**
     * Stops the scan, removes the activity from the application's list, and sets isDestroy so the
     * RSSI loop stops rescheduling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanLeDevice(false);
        ((MgApplication) this.getApplication()).removeActivity("TirePressureActivity");
        isDestroy = true;
    }

    /**
     * 是否已存在该设备
     */
    private boolean isHasExist(String name) {
        // True when the name matches the ID cached for any of the four wheels.
        if (name.contains("TPMS_")) {
            name = name.replace("TPMS_", "");
        }
        L.e("name:" + name);
        if (name.equalsIgnoreCase(mMacFrontLeft)) {
            return true;
        }
        if (name.equalsIgnoreCase(mMacFrontRight)) {
            return true;
        }
        if (name.equalsIgnoreCase(mMacRearLeft)) {
            return true;
        }
        if (name.equalsIgnoreCase(mMacRearRight)) {
            return true;
        }
        return false;
    }

    /**
     * 删除具体名字为name的设备
     */
    private void removeDeviceWhichNameExist(String name) {
        // Clears name, data and address for every wheel holding this ID; separate ifs mean a
        // duplicate ID is cleared everywhere. It compares against the cached fields, so they must
        // reflect preferences before the call.
        if (name.contains("TPMS_")) {
            name = name.replace("TPMS_", "");
        }
        if (name.equalsIgnoreCase(mMacFrontLeft)) {
            PreferenceUtils.setPrefString(ctx, NAME_FRONT_LEFT, "");
            PreferenceUtils.setPrefString(ctx, DATA_FRONT_LEFT, "");
            PreferenceUtils.setPrefString(ctx, ADDRESS_FRONT_LEFT, "");
        }
        if (name.equalsIgnoreCase(mMacFrontRight)) {
            PreferenceUtils.setPrefString(ctx, NAME_FRONT_RIGHT, "");
            PreferenceUtils.setPrefString(ctx, DATA_FRONT_RIGHT, "");
            PreferenceUtils.setPrefString(ctx, ADDRESS_FRONT_RIGHT, "");
        }
        if (name.equalsIgnoreCase(mMacRearLeft)) {
            PreferenceUtils.setPrefString(ctx, NAME_REAR_LEFT, "");
            PreferenceUtils.setPrefString(ctx, DATA_REAR_LEFT, "");
            PreferenceUtils.setPrefString(ctx, ADDRESS_REAR_LEFT, "");
        }
        if (name.equalsIgnoreCase(mMacRearRight)) {
            PreferenceUtils.setPrefString(ctx, NAME_REAR_RIGHT, "");
            PreferenceUtils.setPrefString(ctx, DATA_REAR_RIGHT, "");
            PreferenceUtils.setPrefString(ctx, ADDRESS_REAR_RIGHT, "");
        }
    }

    /**
     * 获得与设备的轮胎数据
     */
    public static byte[] getTireBytesData(Context ctx) {
        // Reads preferences directly, so it works without an activity instance. Output is 15
        // bytes: three per wheel in front-left, front-right, rear-left, rear-right order, then
        // minimum×10, maximum×10 and the temperature limit. Example: "A1B2C3" becomes 161, 178,
        // 195, and thresholds 2.0, 3.0 and 65 become 20, 30 and 65.
        String n_FrontLeft = PreferenceUtils.getPrefString(ctx, NAME_FRONT_LEFT, "")
                .replace("TPMS_", "").toUpperCase();
        String n_FrontRight = PreferenceUtils.getPrefString(ctx, NAME_FRONT_RIGHT, "")
                .replace("TPMS_", "").toUpperCase();
        String n_BackLeft = PreferenceUtils.getPrefString(ctx, NAME_REAR_LEFT, "")
                .replace("TPMS_", "").toUpperCase();
        String n_BackRight = PreferenceUtils.getPrefString(ctx, NAME_REAR_RIGHT, "")
                .replace("TPMS_", "").toUpperCase();


        String[] s = {n_FrontLeft, n_FrontRight, n_BackLeft, n_BackRight};
        List<Integer> tireData = new ArrayList<>();
        int[][] data = new int[4][3];
        for (int i = 0; i < s.length; i++) {
            // A non-empty ID needs at least six hex characters, or substring or parseInt throws. A
            // deleted wheel's "000000" is sent as three zero bytes.
            if (!s[i].isEmpty()) {
                tireData.add(Integer.parseInt(s[i].substring(0, 2), 16));
                tireData.add(Integer.parseInt(s[i].substring(2, 4), 16));
                tireData.add(Integer.parseInt(s[i].substring(4, 6), 16));
                // data is kept only to build the logged text below.
                data[i] = new int[]{Integer.parseInt(s[i].substring(0, 2), 16), Integer.parseInt(s[i].substring(2, 4), 16), Integer.parseInt(s[i].substring(4, 6), 16)};
            } else {
                data[i] = DEFAULT_TIRE_DATA;
                tireData.add(data[i][0]);
                tireData.add(DEFAULT_TIRE_DATA[1]);
                tireData.add(DEFAULT_TIRE_DATA[2]);
            }
        }

        // The cast truncates toward zero, so 2.5 becomes 25.
        int min = (int) (Double.parseDouble(PreferenceUtils.getPrefString(ctx, "minTirePressure", "2.0")) * 10);
        int max = (int) (Double.parseDouble(PreferenceUtils.getPrefString(ctx, "maxTirePressure", "3.0")) * 10);
        int temper = (int) Double.parseDouble(PreferenceUtils.getPrefString(ctx, "tireTemperature", "65"));
        L.e("TirePressure", "max:" + max + "--min:" + min + "--temper:" + temper);
        tireData.add(min);// min
        tireData.add(max);// max
        tireData.add(temper);// temperature
        StringBuffer sb = new StringBuffer();
        for (int[] aData : data) {
            sb.append(aData[0] + "^" + aData[1] + "^" + aData[2] + "\n");
        }
        // 15 = 4 wheels × 3 bytes + 3 threshold bytes, matching the number of list entries.
        byte[] bytes = new byte[15];
        for (int i = 0; i < tireData.size(); i++) {
            // Writes one byte per list entry, taken from element 1 of the array the converter
            // returns.
            bytes[i] = DataConverter.intToByteArray(tireData.get(i))[1];
        }
        L.e("TirePressure", "TireData is :" + sb.toString() + "\n---tireData.size()==" + tireData.size());
        L.e("TirePressure", "HEX String" + Tools.bytesToHexString(bytes));
        // The same bytes, as uppercase hex, are uploaded before being returned to the caller.
        Tools.uploadTireInfo(ctx, Tools.bytesToHexString(bytes).toUpperCase());
        return bytes;
    }

    /**
     * 显示Progress dialog
     */
    private void showEProgressDialog(boolean flags, String msg) {
        // A single ProgressDialog is created once and reused by matching, syncing and fetching.
        // Its dismiss listener clears isMatching on every dismissal, whatever started it. A false
        // flag only dismisses an existing dialog.
        if (flags) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.getWindow().setBackgroundDrawableResource(R.color.tire_blue);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isMatching = false;
                    }
                });
            }
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
            // Restyling happens after show() so the decor view already holds the message views.
            View view = mProgressDialog.getWindow().getDecorView();
            setDialogText(view);

        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Walks the view tree depth-first and restyles each TextView leaf to 16sp white text.
     */
    private void setDialogText(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                setDialogText(child);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTextSize(16);
            ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * 显示手动匹配轮胎压传感器的对话框
     */
    private void showEditDialog(String existMac) {
        // Inflates a new layout on every call. The dismiss listener nulls the field, so the next
        // call builds a fresh dialog. A missing, void or deleted ID pre-fills an empty box.
        if (mEditDialog == null) {
            mEditDialog = new AlertDialog.Builder(ctx)
                    .create();
        }
        View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_edit, null);
        mEditDialog.setView(v);
        mEditDialog.setCanceledOnTouchOutside(false);
        mEditDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        v.findViewById(R.id.tv_cancel).setOnClickListener(mDialogListener);
        v.findViewById(R.id.tv_confirm).setOnClickListener(mDialogListener);
        final EditText et = (EditText) v.findViewById(R.id.et_content);
        if (existMac == null || existMac.equals(VOID_VALUE) || existMac.equals(DELETE_VALUE)) {
            existMac = "";
        }
        et.setText(existMac);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int indexStart, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removing the watcher before setText keeps the uppercase rewrite from triggering
                // itself again. The cursor is then moved to the end of the text.
                et.removeTextChangedListener(this);
                et.setText(editable.toString().toUpperCase());
                et.setSelection(editable.toString().length());
                et.addTextChangedListener(this);
            }
        });
        mEditDialog.getWindow().setWindowAnimations(R.style.animation_from_bottom);
        mEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mEditDialog = null;
            }
        });
        mEditDialog.show();
    }

    /**
     * 对话框的监听
     */
    private View.OnClickListener mDialogListener = new View.OnClickListener() {
        // Finds the EditText through the dialog window. Confirm requires exactly six hex
        // characters; anything else shows a prompt and leaves the dialog open.
        @Override
        public void onClick(View v) {
            EditText et = (EditText) mEditDialog.getWindow().findViewById(R.id.et_content);
            if (v.getId() == R.id.tv_cancel) {                // cancel
                mEditDialog.dismiss();
            } else {                                        //confirm
                String content = et.getText().toString();
                if (!content.matches("[0-9A-Fa-f]{6}")) {
                    T.showLong(ctx, "请输入正确的轮胎编号");
                    return;
                }
                String key_name = "";
                switch (currentWheel) {
                    case 1:
                        key_name = NAME_FRONT_LEFT;
                        break;
                    case 2:
                        key_name = NAME_FRONT_RIGHT;
                        break;
                    case 3:
                        key_name = NAME_REAR_LEFT;
                        break;
                    case 4:
                        key_name = NAME_REAR_RIGHT;
                        break;
                }
                // If the ID belongs to another wheel, the replace dialog does the saving. If it is
                // already this wheel's ID, only the name is rewritten and its data and address are
                // kept. A new ID clears data and address first. For example, key "NAME_frontleft"
                // yields "DATA_frontleft".
                if (!"".equals(key_name)) {
                    String name = content.toUpperCase();
                    L.e("TirePressure", "isCurrentWheel:" + isCurrentWheel(name) + "<--------->" + "isHasExist:" + isHasExist(name));
                    if (!isCurrentWheel(name) && isHasExist(name)) {
                        showReplaceDialog(null, null, name);
                    } else {
                        if (!isCurrentWheel(name)) {
                            PreferenceUtils.setPrefString(ctx, key_name.replace("NAME_", "DATA_"), "");
                            PreferenceUtils.setPrefString(ctx, key_name.replace("NAME_", "ADDRESS_"), "");
                        }
                        PreferenceUtils.setPrefString(ctx, key_name, name);
                        Tools.saveTireNameToServer(ctx);
                    }
                }
                setView();
                mEditDialog.dismiss();
            }
        }
    };

    /**
     * Created on the UI thread during field setup, so the no-argument Handler uses the main
     * looper. Each GET_RSSI strips any earlier "(...)" suffix from the title and appends the
     * current value; for example, "X(-60dbm)" becomes "X(-58dbm)".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_RSSI) {
                if (isDestroy) {
                    return;
                }
                final int rssi = mBDService.getBondDeviceRssi();
                if (tvTitle != null) {
                    String txt = tvTitle.getText().toString();
                    if (txt.contains("(")) {
                        txt = txt.substring(0, txt.indexOf("("));
                    }
                    tvTitle.setText(txt + "(" + rssi + "dbm)");
                }

                // Re-sends GET_RSSI after 1000 ms; the isDestroy check above ends the chain.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(GET_RSSI);
                    }
                }, 1000);

            }
        }
    };

    /**
     * Message code for the RSSI loop.
     */
    private static final int GET_RSSI = 0;
    private boolean isDestroy = false;
    /**
     * Posted ten seconds after a sync request; dismissProDialog removes it when the result arrives
     * first.
     */
    private Runnable timeoutRun = new Runnable() {
        @Override
        public void run() {
            showEProgressDialog(false, null);
            T.showLong(ctx, "同步超时,请重新尝试");
        }
    };

    /**
     * Only fetching from the device checks iSConnected first; sync and settings proceed without
     * that check.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_image) {
            showSettingDialog();
        } else if (v.getId() == R.id.btn_send2Device) {
            showSynchronizedDialog();
        } else if (v.getId() == R.id.btn_getTireInfo) {
            if (mBDService.iSConnected) {
                showGetInfoDialog();
            } else {
                T.showShort(ctx, getString(R.string.pls_connect_device_first));
            }
        }
    }

    /**
     * 从设备获取轮胎的编号信息Dialog
     */
    private void showGetInfoDialog() {
        // The continue action sits on the negative button and the neutral button cancels. The
        // result comes back through whileGetInfo.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("获取设备胎压信息");
        builder.setMessage("从设备获取胎压各轮胎的编号，会覆盖本地数据，是否继续？");
        builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showEProgressDialog(true, "正在获取设备的胎压信息");
                mBDService.getTireInfo(ctx);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 向设备同步轮胎信息
     */
    private void showSynchronizedDialog() {
        // Packs and sends the bytes, then arms the ten-second timeout, which dismissProDialog
        // cancels on a reply.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("胎压信息同步");
        builder.setMessage("向设备同步信息可能会覆盖设备已有的绑定信息，是否继续？");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showEProgressDialog(true, "正在同步...");
                mBDService.sendTireCP(getTireBytesData(ctx));
                mHandler.postDelayed(timeoutRun, 10 * 1000);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 设置面的阈值设置
     */
    private void showSettingDialog() {
        // Progress maps to values as max = (p+28)/10, min = (p+10)/10 and temperature = p+60;
        // defaults 3.0, 2.0 and 65 give progress 2, 10 and 5. The text views are found before
        // setProgress, so the listener has targets; setText then shows the stored string as saved.
        if (mSettingDialog == null) {
            mSettingDialog = new AlertDialog.Builder(ctx)
                    .create();
        }
        View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_tire_setting, null);
        mSettingDialog.setView(v);
        mSettingDialog.setCanceledOnTouchOutside(true);
        mSettingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mSettingDialog = null;
            }
        });
        SeekBar sbMaxPre = (SeekBar) v.findViewById(R.id.sBar_max);
        SeekBar sbMinPre = (SeekBar) v.findViewById(R.id.sBar_min);
        SeekBar sbTemper = (SeekBar) v.findViewById(R.id.sBar_temper);
        sbMaxPre.setOnSeekBarChangeListener(mSeekBarListener);
        sbMinPre.setOnSeekBarChangeListener(mSeekBarListener);
        sbTemper.setOnSeekBarChangeListener(mSeekBarListener);
        tvMaxPre = (TextView) v.findViewById(R.id.tv_pressure_max);
        tvMinPre = (TextView) v.findViewById(R.id.tv_pressure_min);
        tvTemper = (TextView) v.findViewById(R.id.tv_temper);
        mSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        mSettingDialog.getWindow().setWindowAnimations(R.style.animation_from_bottom);
        v.findViewById(R.id.tv_cancel).setOnClickListener(mSettingClickListener);
        v.findViewById(R.id.tv_confirm).setOnClickListener(mSettingClickListener);
        String max = PreferenceUtils.getPrefString(ctx, "maxTirePressure", "3.0");
        double maxV = Double.valueOf(max) * 10 - 28;
        sbMaxPre.setProgress((int) maxV);
        tvMaxPre.setText(max);
        String min = PreferenceUtils.getPrefString(ctx, "minTirePressure", "2.0");
        double minV = Double.valueOf(min) * 10 - 10;
        sbMinPre.setProgress((int) minV);
        tvMinPre.setText(min);
        String temper = PreferenceUtils.getPrefString(ctx, "tireTemperature", "65");
        // parseInt needs a whole-number string, or this throws.
        int temperV = Integer.parseInt(temper) - 60;
        sbTemper.setProgress(temperV);
        tvTemper.setText(temper);

        mSettingDialog.show();
    }

    /**
     * 阈值设置对话框的监听，确认时保存阈值
     */
    private View.OnClickListener mSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm saves the displayed text, which updateStatus and getTireBytesData read
            // later; both buttons close the dialog.
            if (v.getId() == R.id.tv_confirm) {
                PreferenceUtils.setPrefString(ctx, "maxTirePressure", tvMaxPre.getText().toString());
                PreferenceUtils.setPrefString(ctx, "minTirePressure", tvMinPre.getText().toString());
                PreferenceUtils.setPrefString(ctx, "tireTemperature", tvTemper.getText().toString());
            }
            if (mSettingDialog != null && mSettingDialog.isShowing()) {
                mSettingDialog.dismiss();
                mSettingDialog = null;
            }
        }
    };

    /**
     * Converts progress back to the shown value. For example, max progress 2 gives 3.0, min
     * progress 10 gives 2.0, and temperature progress 5 gives 65.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (seekBar.getId() == R.id.sBar_max) {
                if (tvMaxPre != null) {
                    double maxV = (double) (i + 28) / 10;
                    tvMaxPre.setText(maxV + "");
                }
            }
            if (seekBar.getId() == R.id.sBar_min) {
                if (tvMinPre != null) {
                    double minV = (double) (i + 10) / 10;
                    tvMinPre.setText(minV + "");
                }
            }
            if (seekBar.getId() == R.id.sBar_temper) {
                if (tvMinPre != null) {
                    int temV = i + 60;
                    tvTemper.setText(temV + "");
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * 设备已绑定在其他轮胎时，提示是否替换
     */
    private void showReplaceDialog(final BluetoothDevice device, final byte[] scanRecord, final String name) {
        // The wheel label comes from the scanned device name or from the typed ID. Replace saves
        // by the path that matches the source.
        String wheel;
        if (device != null) {
            wheel = getCurrentWheel(device.getName());
        } else {
            wheel = getCurrentWheel(name);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("该设备已经绑定在" + wheel + "，是否替换？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("替换", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (device == null) {
                    matchingAndSaveWhileEdit(name);
                } else {
                    matchDeviceAndSaveData(device, scanRecord);
                }
            }
        });
        AlertDialog rDialog = builder.create();
        rDialog.show();
    }


    /**
     * Returns the label of the first wheel whose cached ID equals the name, or an empty string
     * when none does.
     */
    private String getCurrentWheel(String name) {
        if (name.contains("TPMS_")) {
            name = name.replace("TPMS_", "");
        }
        if (name.equalsIgnoreCase(mMacFrontLeft)) {
            return "左前轮";
        }
        if (name.equalsIgnoreCase(mMacFrontRight)) {
            return "右前轮";
        }
        if (name.equalsIgnoreCase(mMacRearLeft)) {
            return "左后轮";
        }
        if (name.equalsIgnoreCase(mMacRearRight)) {
            return "右后轮";
        }
        return "";
    }

    /**
     * 匹配而且保存编辑数据
     */
    private void matchingAndSaveWhileEdit(final String name) {
        // Removes the ID from every wheel first so it ends up on one wheel only, then stores it on
        // currentWheel with data and address cleared.
        removeDeviceWhichNameExist(name);
        String key_name = "";
        switch (currentWheel) {
            case 1:
                key_name = NAME_FRONT_LEFT;
                break;
            case 2:
                key_name = NAME_FRONT_RIGHT;
                break;
            case 3:
                key_name = NAME_REAR_LEFT;
                break;
            case 4:
                key_name = NAME_REAR_RIGHT;
                break;
        }
        PreferenceUtils.setPrefString(ctx, key_name, name);
        PreferenceUtils.setPrefString(ctx, key_name.replace("NAME_", "DATA_"), "");
        PreferenceUtils.setPrefString(ctx, key_name.replace("NAME_", "ADDRESS_"), "");
        Tools.saveTireNameToServer(ctx);
        setView();
    }

    /**
     * 匹配而且保存扫描到的数据
     */
    private void matchDeviceAndSaveData(final BluetoothDevice device, final byte[] scanRecord) {
        // Removes the ID from any wheel holding it, then saves the name, address and parsed
        // payload for currentWheel. The cached field is set at once, so later scan callbacks match
        // before setView reloads. Example: "TPMS_A1B2C3" on wheel 3 stores "A1B2C3" under
        // NAME_backleft.
        removeDeviceWhichNameExist(device.getName());
        String key_name = "";
        String key_address = "";
        String key_data = "";
        switch (currentWheel) {
            case 1:
                mMacFrontLeft = device.getName().replace("TPMS_", "");
                key_name = NAME_FRONT_LEFT;
                key_address = ADDRESS_FRONT_LEFT;
                key_data = DATA_FRONT_LEFT;
                break;
            case 2:
                mMacFrontRight = device.getName().replace("TPMS_", "");
                key_name = NAME_FRONT_RIGHT;
                key_address = ADDRESS_FRONT_RIGHT;
                key_data = DATA_FRONT_RIGHT;
                break;
            case 3:
                mMacRearLeft = device.getName().replace("TPMS_", "");
                key_name = NAME_REAR_LEFT;
                key_address = ADDRESS_REAR_LEFT;
                key_data = DATA_REAR_LEFT;
                break;
            case 4:
                mMacRearRight = device.getName().replace("TPMS_", "");
                key_name = NAME_REAR_RIGHT;
                key_address = ADDRESS_REAR_RIGHT;
                key_data = DATA_REAR_RIGHT;
                break;
        }
        if (!"".equals(key_name)) {
            PreferenceUtils.setPrefString(ctx, key_name, device.getName().replace("TPMS_", ""));
            PreferenceUtils.setPrefString(ctx, key_address, device.getAddress());
            PreferenceUtils.setPrefString(ctx, key_data, TireDataParser.parseData(scanRecord).manufacturer);
            Tools.saveTireNameToServer(ctx);
        }
        setView();
    }

    /**
     * 轮胎数据向设备同步以后的回调
     */
    public void dismissProDialog(final boolean isSuccess) {

        // Removes the timeout first so no timeout message follows the result, then closes the
        // dialog and shows the outcome on the UI thread.
        mHandler.removeCallbacks(timeoutRun);
        showEProgressDialog(false, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSuccess) {
                    T.showLong(ctx, "同步失败，请重新尝试");
                } else {
                    T.showLong(ctx, "同步成功！");
                }
            }
        });
    }

    /**
     * 从设备获取到数据以后的回调 result为true 成功
     */
    public void whileGetInfo(final boolean result) {
        // Runs entirely on the UI thread. On success, setView reloads the values saveTireInfo
        // wrote.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showEProgressDialog(false, null);
                if (result) {
                    L.e("----whileGetInfo");
                    setView();
                    T.showLong(ctx, "获取成功！");
                } else {
                    T.showLong(ctx, "获取失败！");
                }
            }
        });
    }

    /**
     * Expects at least 30 hex characters in getTireBytesData's layout: four 6-character IDs, then
     * minimum×10, maximum×10 and temperature, one byte each. Example: a tail of "141E41" gives
     * minimum 2.0, maximum 3.0 and 65. Shorter input throws. IDs are stored as received, so
     * "FFFFFF" slots are hidden by isDeleteOrNull.
     */
    public static final void saveTireInfo(Context ctx, String data) {
        String t1 = data.substring(0, 6);
        String t2 = data.substring(6, 12);
        String t3 = data.substring(12, 18);
        String t4 = data.substring(18, 24);
        double min = (double) (Integer.parseInt(data.substring(24, 26), 16)) / 10;
        double max = (double) (Integer.parseInt(data.substring(26, 28), 16)) / 10;
        L.e("saveTireInfo:", "--min:" + min + "--max" + max);
        String tem = String.valueOf(Integer.parseInt(data.substring(28, 30), 16));
        PreferenceUtils.setPrefString(ctx, NAME_FRONT_LEFT, t1);
        PreferenceUtils.setPrefString(ctx, NAME_FRONT_RIGHT, t2);
        PreferenceUtils.setPrefString(ctx, NAME_REAR_LEFT, t3);
        PreferenceUtils.setPrefString(ctx, NAME_REAR_RIGHT, t4);
        // Concatenation gives text such as "3.0", which updateStatus and showSettingDialog parse
        // back with Double.valueOf.
        PreferenceUtils.setPrefString(ctx, "maxTirePressure", max + "");
        PreferenceUtils.setPrefString(ctx, "minTirePressure", min + "");
        PreferenceUtils.setPrefString(ctx, "tireTemperature", tem);
    }
}
