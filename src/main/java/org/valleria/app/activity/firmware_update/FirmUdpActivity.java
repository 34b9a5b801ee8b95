/*
 * Checks the bonded BLE device's stored software and hardware versions against firmware files
 * listed from a server over FTP, and runs an over-the-air update through the Nordic DFU library.
 * On create, the versions are read from preferences and a worker thread lists the server files.
 * getServerDeviceInfo then picks the highest matching file, and setButtonEnable gates the update
 * button on the update-needed flag, the connection state, isUpdating and a chosen file name.
 * Confirming the dialog either starts DFU on a file already stored locally or downloads it first;
 * download progress returns through mFTPHandler and DFU progress through mDFUListener. The flags
 * and file name are written from worker threads as well as the UI thread.
 */
package org.valleria.app.activity.firmware_update;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.File;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.mydata.BondDeviceActivity;
import org.valleria.app.service.BDNaviConnectBLEService;
import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.T;
import org.valleria.util.Tools;
import org.valleria.view.ArcProgressBar;

public class FirmUdpActivity extends BaseActivity {
	@BindView(R.id.btn_update)
	TextView btn_update;

	@BindView(R.id._p_rl)
	PercentRelativeLayout PRl;

	@BindView(R.id.iv_anim)
	ImageView iv_anim;

	@BindView(R.id.tv_status)
	TextView tv_status;

	@BindView(R.id.tv_file)
	TextView tv_file;

	@BindView(R.id.tv_info)
	TextView tv_info;

	@BindView(R.id.progressBar)
	ArcProgressBar mProgressBar;

	@BindView(R.id.middle_layout)
	LinearLayout middleLayout;

	@BindView(R.id.right_image)
	ImageView rightImage;

	@BindView(R.id.title_contain_layout)
	LinearLayout titleContainLayout;

	@BindView(R.id.title_next_layout)
	RelativeLayout titleNextLayout;

	@BindView(R.id.title_next_text)
	TextView titleNextText;

	@BindView(R.id.top_holdview)
	View topHoldview;

	@BindView(R.id.tv_tip)
	TextView tvTip;

	@BindView(R.id.tv_company)
	TextView tv_company;

	@BindView(R.id.title_text)
	TextView tv_title;

	/**
	 * dfuFileName stays empty until getServerDeviceInfo accepts a server file. While it is empty,
	 * setButtonEnable keeps the button disabled, and getDFUFile cannot match it.
	 */
	private String softwareVersion, hardwareVersion, dfuFileName = "";
	/**
	 * Set true when the DFU dialog is confirmed, and reset on download failure, a DFU error, a
	 * DFU_ERROR broadcast or completion. While true it disables the button, blocks the back key
	 * and stops setDeviceInfo from starting a new listing.
	 */
	private boolean isUpdating = false;
	/**
	 * Set only when the stored userType preference is 0. It makes setButtonEnable force
	 * isNeedUpdate to true, so a test user can flash even when no newer version exists.
	 */
	private boolean isTestUser = false;//是否是测试用户
	private String defaultVersion = "未获取到版本号";//未获取到版本号时的默认值
	/**
	 * Decided in setDeviceInfo from the hardware version. When true, update and dismissAnim show
	 * the download dialog instead of the DFU dialog.
	 */
	private boolean isOldVersionDevice = false;// 是否是需要老版本升级的设备
	/**
	 * Copied from the dialog checkbox on confirm. The worker thread reads it, empties the local
	 * firmware directory and resets it to false.
	 */
	private boolean isClearBins = false;

	private View.OnClickListener onDownloadDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_confirm) {
				//跳转浏览器下载安装包
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://apps.example/app/old/legacy.apk");
				intent.setData(content_url);
				startActivity(intent);
			}
			// isUpdateDfuDialog holds whichever dialog was created last, because both show methods
			// assign it.
			isUpdateDfuDialog.dismiss();
		}
	};

	private View.OnClickListener onDFUDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_confirm) {
				// The confirm view's tag is the checkbox, set by showDFUDialog, so this cast
				// depends on that tag being present.
				isClearBins = ((CheckBox) v.getTag()).isChecked();
				setStatus("正在开启升级模式..");
				isUpdating = true;
				// With isUpdating now true this disables the button and keeps its current text.
				setButtonEnable(null);
				tv_status.setTextColor(getResources().getColor(R.color.red));
				// File deletion, the local lookup and the FTP download run on a separate thread so
				// the UI thread is not blocked.
				new Thread() {
					@Override
					public void run() {
						super.run();
						if (isClearBins) {
							// Deleting and recreating the directory leaves it empty, so getDFUFile
							// fails afterwards and the firmware is downloaded again.
							File f = new File(FTP.path);
							Tools.deleteDirWihtFile(f);
							f.mkdirs();
							isClearBins = false;
						}
						// When the file is already local, DFU starts here on this worker thread.
						// Otherwise the download's success arrives later through mFTPHandler as
						// PROGRESS_DOWNLOAD_SUCCESS, which calls gotoDFU.
						if (getDFUFile())
							gotoDFU();
						else {
							try {
								mFTP.downloadSingleFile(dfuFileName);
							} catch (Exception e) {
								e.printStackTrace();
								isUpdating = false;
								setButtonEnable(null);
							}
						}

					}
				}.start();
			}
			isUpdateDfuDialog.dismiss();
		}
	};

	/**
	 * Changed only when the software version contains a cps or blk marker; otherwise it keeps CPS.
	 */
	private int mDeviceType = TYPE_CPS;// 设备类型：TYPE_BLK 或 TYPE_CPS
	private AlertDialog isUpdateDfuDialog;

	private static final int TYPE_BLK = 0;
	private static final int TYPE_CPS = 1;
	/**
	 * Text shown as the latest version. It becomes the current software version when nothing newer
	 * is found.
	 */
	private String highestVersion = "";
	private String mBondedAddress;
	private Context ctx;
	private BluetoothAdapter mBLEAdapter;
	private BDNaviConnectBLEService mBNService;
	private String mBondedName;

	@BindView(R.id.title_exit_layout)
	RelativeLayout titleExitLayout;
	@BindView(R.id.title_exit_image)
	ImageView iv_left;
	@BindView(R.id.no_bound_connect)
	TextView noBoundConnect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dfu_new);
		ctx = this;
		// -999 is only the default for a missing preference; the value 0 alone marks a test user.
		int type = PreferenceUtils.getPrefInt(ctx, "userType", -999);
		if (type != -999 && type == 0) {
			L.e("userType:" + type);
			isTestUser = true;
		}
		// Receives connection, version-read and DFU actions from getDFUIntentFilter; it is
		// unregistered in onDestroy.
		registerReceiver(mReceiver, getDFUIntentFilter());
		checkBluetoothPermission();
		// Binding has to come before initView, which uses bound fields such as btn_update, iv_anim
		// and tv_info.
		ButterKnife.bind(this);
		// initBluetooth loads mBondedName before initView puts it into the button label.
		initBluetooth();
		initView();
	}

	private void initView() {
		initTopView();
		setDeviceInfo();
		startAnim();
		if (BDNaviConnectBLEService.iSConnected) {//如果已连接
			// The leading newlines push the name below the first lines of the button label;
			// onProgressChanged later fills that space with the percentage.
			setButtonEnable("\n\n\n" + mBondedName);
		} else {
			setButtonEnable("\n\n\n未连接设备");
		}
		// A status tap starts a new listing. onFtp makes the view unclickable until a failed
		// listing makes it clickable again.
		tv_status.setOnClickListener(onFtp);
	}
	private void initTopView(){
		ImageView iv_back = findViewById(R.id.title_exit_image);
		iv_back.setImageResource(R.mipmap.ic_back);
		findViewById(R.id.title_exit_layout).setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title_text)).setText("固件升级");
	}
	private void startAnim(){
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.dfu_update_hint);
		iv_anim.clearAnimation();
		iv_anim.startAnimation(anim);
	}
	/**
	 * Computes the enabled state as: update needed, device connected, not updating and a file
	 * chosen. Example: connected, newer file found, not updating gives enabled with the hint
	 * animation visible; confirming the dialog sets isUpdating, and the next call disables it. The
	 * state is applied on the UI thread, so worker threads may call this. A null msg keeps the
	 * current label.
	 */
	private void setButtonEnable(final String msg) {
		// For a test user this overwrites isNeedUpdate on every call, undoing the resets made by
		// getServerDeviceInfo and whileUpdateComplete.
		if (isTestUser)
			isNeedUpdate = true;
		L.e("setButtonEnable:" + isNeedUpdate + "--dfuFileName" + dfuFileName);
		final boolean isEnable = (!isNeedUpdate
								  || !BDNaviConnectBLEService.iSConnected
								  || isUpdating
								  || dfuFileName.equals(""))
								 ? false : true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btn_update.setEnabled(isEnable);
				if (msg != null) btn_update.setText(msg);
				if (!isEnable)
					iv_anim.setVisibility(View.GONE);
				else
					iv_anim.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Reads both versions, derives the device type and the old-hardware flag, shows the versions
	 * and starts a server listing unless an update is running. HAD_READ_VERSION broadcasts also
	 * call it.
	 */
	private void setDeviceInfo() {
		softwareVersion = PreferenceUtils.getPrefString(ctx, "softwareVersion", defaultVersion);
		if (softwareVersion.contains("cps") || softwareVersion.contains("CPS")) {
			mDeviceType = TYPE_CPS;
		} else if (softwareVersion.contains("blk") || softwareVersion.contains("BLK")) {
			mDeviceType = TYPE_BLK;
		}
		// Applies Tools.remove with the dot and 2 only when the last dot is the second-to-last
		// character, that is, when exactly one character follows it.
		if (softwareVersion.lastIndexOf(".") == softwareVersion.length() - 2)
			softwareVersion = Tools.remove(softwareVersion, ".", 2);
		hardwareVersion = PreferenceUtils.getPrefString(ctx, "hardwareVersion", defaultVersion);


		// Parses the three characters before the last one as a decimal. Example: "AB_V2.10" has
		// length 8, substring(4,7) is "2.1", giving 2.1: old for CPS (below 3.0), current for BLK
		// (at least 2.0). The hardware text must carry a number at those positions.
		if (!defaultVersion.equals(hardwareVersion)) {
			double version = Double.parseDouble(hardwareVersion
					.substring(hardwareVersion.length() - 4, hardwareVersion.length() - 1));
			if (mDeviceType == TYPE_CPS) {// CPS硬件版本3.0以下需要老版本升级
				if (version < 3.0)
					isOldVersionDevice = true;
				else
					isOldVersionDevice = false;
			} else if (mDeviceType == TYPE_BLK) {//BLK硬件版本2.0以下需要老版本升级
				if (version < 2.0)
					isOldVersionDevice = true;
				else
					isOldVersionDevice = false;
			}
		}

		tv_info.setText("软件版本：" + softwareVersion + "\n硬件版本：" + hardwareVersion);
		// A listing resets dfuFileName and isNeedUpdate, so none is started while an update runs.
		if (!isUpdating) {
			GetListFileFromFtp ftp = new GetListFileFromFtp();
			ftp.start();
		}
	}

	private void showDFUDialog() {
		// Without a connection only a toast is shown and no dialog is created.
		if (!BDNaviConnectBLEService.iSConnected) {
			showToast("设备未连接");
			return;
		}
		View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_clear_bins_layout, null);
		isUpdateDfuDialog = new AlertDialog.Builder(ctx).create();
		isUpdateDfuDialog.setView(v);
		v.findViewById(R.id.tv_cancel).setOnClickListener(onDFUDialogListener);
		v.findViewById(R.id.tv_confirm).setOnClickListener(onDFUDialogListener);
		// The checkbox is passed to the listener as the confirm view's tag.
		v.findViewById(R.id.tv_confirm).setTag(v.findViewById(R.id.cb_isClear));
		isUpdateDfuDialog.show();
	}

	/**
	 * Reuses the clear-bins layout, replaces the title and button texts, and hides the checkbox,
	 * because this dialog only offers an external download.
	 */
	private void showDownLoadDialog() {
		View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_clear_bins_layout, null);
		isUpdateDfuDialog = new AlertDialog.Builder(ctx).create();
		isUpdateDfuDialog.setView(v);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText("由于安卓版本兼容性问题、如需固件升级、需下载“huhang” 应用进行升级");
		TextView tv_com = (TextView) v.findViewById(R.id.tv_confirm);
		tv_title.setTextSize(16);
		tv_com.setText("是");
		((TextView) v.findViewById(R.id.tv_cancel)).setText("否");
		v.findViewById(R.id.cb_isClear).setVisibility(View.GONE);
		v.findViewById(R.id.tv_cancel).setOnClickListener(onDownloadDialogListener);
		v.findViewById(R.id.tv_confirm).setOnClickListener(onDownloadDialogListener);
		isUpdateDfuDialog.show();
	}

	private void initBluetooth() {
		// Address and name fall back to empty strings when no device has been bonded.
		mBondedAddress = PreferenceUtils.getPrefString(ctx, "bondDeviceAddress", "");
		mBondedName = PreferenceUtils.getPrefString(ctx, "bondDeviceName", "");
		mBNService = BDNaviConnectBLEService.getIntance();
		mBLEAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		// mBLEReceiver is registered both locally and system-wide, so it receives
		// CONNECT_TRUE/FALSE however they are sent; onDestroy removes both registrations.
		broadcastManager.registerReceiver(mBLEReceiver, initIntentFilter());
		registerReceiver(mBLEReceiver, initIntentFilter());
	}

	/**
	 * mBLEReceiver acts only on CONNECT_TRUE and CONNECT_FALSE; the other actions in this filter
	 * reach it but are ignored.
	 */
	private IntentFilter initIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.valleria.bledemo.activity.updateuser.action");
		intentFilter.addAction("org.valleria.app.service.CONNECT_FALSE");
		intentFilter.addAction("org.valleria.app.service.CONNECT_TRUE");
		intentFilter.addAction(BondDeviceActivity.ISBOND);
		intentFilter.addAction("org.valleria.bledemo.activity.CLEAN_MESSAGE");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}

	@OnClick(R.id.title_exit_image)
	public void finishItself() {
		finish();
	}

	/**
	 * 关闭提示动画
	 */
	@OnClick(R.id.iv_anim)
	public void dismissAnim() {
		// The dialog choice depends only on isOldVersionDevice; the hint animation is stopped and
		// hidden either way.
		if (isOldVersionDevice) {
			showDownLoadDialog();
		} else {
			showDFUDialog();
		}
		iv_anim.clearAnimation(); //需要停止时
		iv_anim.setVisibility(View.GONE);
	}

	@OnClick(R.id.btn_update)
	public void update() {
		if (isOldVersionDevice) {
			showDownLoadDialog();
		} else {
			showDFUDialog();
		}
		iv_anim.clearAnimation(); //需要停止时
		iv_anim.setVisibility(View.GONE);
	}

	/**
	 * Hands a raw application image from the firmware directory to DfuService, with notifications
	 * disabled and the bond not kept.
	 */
	private void startDFU() {
		DfuServiceListenerHelper.registerProgressListener(ctx, mDFUListener);
		final DfuServiceInitiator starter = new DfuServiceInitiator(mBondedAddress)
				.setDeviceName(mBondedName)
				.setKeepBond(false)
				.setDisableNotification(true)//disable progress notification
				.setBinOrHex(DfuService.TYPE_APPLICATION, FTP.path + dfuFileName);
		starter.start(FirmUdpActivity.this, DfuService.class);

	}

	/**
	 * Sends a zip package with buttonless secure DFU enabled. The progress listener is registered
	 * before start so that early callbacks are delivered; notifications are disabled, so progress
	 * is shown only through mDFUListener.
	 */
	private void startDFU_WithoutRestart() {
		L.e("startDFU_WithoutRestart" + dfuFileName);
		DfuServiceListenerHelper.registerProgressListener(ctx, mDFUListener);
		final DfuServiceInitiator starter = new DfuServiceInitiator(mBondedAddress)
				.setDeviceName(mBondedName)
				.setKeepBond(false)
				.setDisableNotification(true)//disable progress notification
				.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
				.setZip(FTP.path + dfuFileName);
		starter.start(FirmUdpActivity.this, DfuService.class);

	}

	/**
	 * Clearing both flags disables the button. The reconnect is posted on mFTPHandler, which runs
	 * on the thread that created the activity, and connects to the bonded address 10000 ms later.
	 */
	private void whileUpdateComplete() {
		isUpdating = false;
		isNeedUpdate = false;
		setButtonEnable(null);
		mFTPHandler.postDelayed(new Runnable() {
			public void run() {
				//延迟10秒后自动重连
				mBNService.connect(mBLEAdapter.getRemoteDevice(mBondedAddress));
			}
		}, 10000);
	}

	private FTP mFTP;
	/**
	 * FTP messages carry a status code in arg1 and, for download progress, the percentage in arg2.
	 * That value is stored in process before updateProgressBar formats it.
	 */
	private Handler mFTPHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == FTP.PROGRESS_DOWNLOAD_PROGRESS) {
				process = msg.arg2;
			}
			updateProgressBar(msg.arg1);
		}
	};

	private View.OnClickListener onFtp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disabled so that repeated taps cannot start parallel listings; GetListFileFromFtp
			// makes it clickable again only after a failure.
			v.setClickable(false);
			GetListFileFromFtp ftp = new GetListFileFromFtp();
			ftp.start();
		}
	};

	/**
	 * True only when a server file has a strictly newer software version for the same hardware, or
	 * when forced for a test user.
	 */
	private boolean isNeedUpdate = false;
	private int versionDifference = 0;
	/**
	 * File names returned by the last FTP listing; null after a failed listing.
	 */
	private List<String> filePathData;

	/**
	 * Keeps only zip/bin names that contain exactly two "V" and share the first seven characters
	 * of the local software version. Underscore fields 2 and 3 are the hardware and software
	 * numbers. Example: "CPS-ABC_01_V21_V106_app.zip" gives 21 and 106; local "HW_V2.10" gives 21
	 * and "CPS-ABC_V1.05" gives 105. The hardware matches, the difference is 1, and the file is
	 * chosen with the label "V1.06". A file equal to the current version also fills dfuFileName.
	 */
	private void getServerDeviceInfo()
		throws NumberFormatException {

		int hVersion, sVersion, hLVersion, sLVersion;
		versionDifference = 0;
		isNeedUpdate = false;
		dfuFileName = "";
		String regex = "V";
		String device_type = softwareVersion.substring(0, 7);
		for (String name : filePathData) {
			if (name.contains("zip") || name.contains("bin")) {
				if (count(name, regex) == 2) {//如果是硬件和软件版本都带的版本才进行比较
					if (device_type.equalsIgnoreCase(name.substring(0, 7)) && name.split(regex).length == 3) {//如果和当前设备同种类型
						String[] split = name.split("_");
						hVersion = Integer.parseInt(split[2].replace(regex, ""));
						sVersion = Integer.parseInt(split[3].replace(regex, ""));
						hLVersion = Integer.parseInt(hardwareVersion.split(regex)[1].replace(".", "").substring(0, 2));
						sLVersion = Integer.parseInt(softwareVersion.split(regex)[1].replace(".", ""));

						L.e("hVersion=" + hVersion + ",sVersion=" + sVersion + ",hLVersion=" + hLVersion + ",sLVersion=" + sLVersion);
						if (hVersion == hLVersion) {
							/******************************************************
							 * 比较最高的版本，路径下可能存在多个相同设备类型的文件
							 ******************************************************/
							if (sVersion - sLVersion >= versionDifference) {
								versionDifference = sVersion - sLVersion;
								this.dfuFileName = name;
								String sVString = String.valueOf(sVersion);
								highestVersion = device_type
												 + "\t\tV"
												 + sVString.substring(0, sVString.length() - 2)
												 + "."
												 + sVString.substring(sVString.length() - 2, sVString.length());
							}
						}
					} else {
						L.e("---device type:" + device_type + "---name.substring(0, 7):" + name.substring(0, 7));
					}
				}
			}
		}
		L.e("versionDifference" + versionDifference);
		// Only a strictly positive difference marks an update as needed.
		if (versionDifference > 0) {
			isNeedUpdate = true;
		} else {
			highestVersion = softwareVersion;//已是最新版本时显示当前版本
		}
		// This method runs on the listing thread; both this call and the block below post their UI
		// work to the main thread.
		setButtonEnable(null);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_file.setText("最新版本：" + highestVersion);
				if (isNeedUpdate) {
					tv_status.setTextColor(getResources().getColor(R.color.red));
					setStatus("有新版本软件可更新");
				} else {
					setStatus("软件已经是最新版本了");
				}
			}
		});
	}

	/**
	 * Counts non-overlapping occurrences by restarting each search after the previous match.
	 * Example: "V21_V106" with "V" gives 2.
	 */
	public int count(String text, String target) {
		int count, position = 0;
		for (count = 0; (position = text.indexOf(target, position)) >= 0; count++, position += target.length()) {
		}
		return count;
	}

	/**
	 * Runs on the main thread through mFTPHandler and maps each FTP status code to a status text.
	 * Download failure re-enables the button; download success starts DFU when the file is present
	 * locally.
	 */
	private void updateProgressBar(int status) {
		switch (status) {
			case FTP.PROGRESS_DOWNLOAD_FAILD:// 下载失败
				showToast(getString(R.string.dfu_sftp_status_download_faild));
				isUpdating = false;
				setButtonEnable(null);
				break;
			case FTP.PROGRESS_DOWNLOAD_PROGRESS:// 下载进度
				setStatus("固件正在下载：" + process + "%");
				break;
			case FTP.PROGRESS_CONNECTING:
				setStatus(getString(R.string.dfu_sftp_status_connecting));
				break;
			case FTP.PROGRESS_CONNECTED_FAILD:
				// hiddenProgressBar(false) makes the progress bar visible.
				hiddenProgressBar(false);
				setStatus(getString(R.string.dfu_sftp_status_connected_faild));
				break;
			case FTP.PROGRESS_CONNECTED_SUCCESS:
				setStatus(getString(R.string.dfu_sftp_status_connected_success));
				break;
			case FTP.PROGRESS_DOWNLOADING:
				setStatus(getString(R.string.dfu_sftp_status_downloading));
				break;
			case FTP.PROGRESS_DOWNLOAD_SUCCESS:
				setStatus(getString(R.string.dfu_sftp_status_download_success));
				// The finished download is checked on disk before DFU starts; if it is missing,
				// the update state is reset.
				if (getDFUFile()) {
					gotoDFU();
					setStatus("启动引导模式...");
				} else {
					isUpdating = false;
					setButtonEnable(null);
					setStatus("下载失败！请重新尝试");
				}
				break;
			case FTP.PROGRESS_LIST_FILE:
				setStatus(getString(R.string.dfu_sftp_status_list_file));
				break;
			case FTP.PROGRESS_LIST_FILE_SUCCESS:
				setStatus(getString(R.string.dfu_sftp_status_list_file_success));
				hiddenProgressBar(false);
				break;
			case FTP.PROGRESS_LIST_FILE_FAILD:
				hiddenProgressBar(false);
				setStatus(getString(R.string.dfu_sftp_status_list_file_faild));
				break;
		}
	}

	/**
	 * The text is posted to the UI thread, so worker threads may call this.
	 */
	private void setStatus(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_status.setText(msg);
			}
		});
	}

	/**
	 * Returns true only when the firmware path is a directory holding an entry named exactly
	 * dfuFileName. A plain file at that path is deleted and replaced by a directory, and a missing
	 * path is created. A null result from listFiles ends in the caught NullPointerException.
	 */
	private boolean getDFUFile() {
		File f = new File(FTP.path);
		L.e("file is exists:" + f.exists());
		if (f.exists() && f.isDirectory()) {
			// 判断是文件夹
			try {
				for (File file : f.listFiles()) {
					if (file.getName().equals(dfuFileName)) {
						return true;
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				L.e(e.getMessage());
			}
		} else if (f.isFile()) {
			f.delete();
			f.mkdirs();
		} else {
			f.mkdirs();
		}
		return false;
	}

	private void gotoDFU() {
		if (BDNaviConnectBLEService.iSConnected) {
			// run() is called directly, so startDFU_WithoutRestart executes on the calling thread:
			// the dialog's worker thread or the main thread from the handler.
			new Runnable() {
				@Override
				public void run() {
					startDFU_WithoutRestart();
				}
			}.run();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showShort(ctx, "蓝牙与设备未连接");
				}
			});
		}
	}

	/**
	 * Maps each action to a status code, then acts on the code. START_DFU (0) does nothing.
	 * DFU_CONNECT_TRUE is in the filter but has no case, so it stays -1 and is ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int status = -1;
			switch (action) {
				case "org.valleria.app.service.CONNECT_TRUE":
					status = 4;
					break;
				case "org.valleria.app.service.CONNECT_FALSE":
					status = 3;
					break;
				case "org.valleria.app.service.START_DFU":
					status = 0;
					break;
				case "com.example.bluetooth.le.ACTION_DFU_WITHOUT_RESTART":
					status = 1;
					break;
				case "org.valleria.app.service.DFU_ERROR":
					status = 2;
					break;
				case "org.valleria.app.service.HAD_READ_VERSION":
					status = 5;
					break;
			}
			switch (status) {
				case 0:
					break;
				case 1:// 以无重启方式升级
					startDFU_WithoutRestart();
					break;
				case 2:
					// The error text comes from the intent's "message" extra.
					showToast(intent.getStringExtra("message"));
					isUpdating = false;
					setButtonEnable(null);
					break;
				case 4:
					setButtonEnable(null);
					break;
				case 3:
					setButtonEnable(null);
					break;
				case 5:
					setDeviceInfo();
					break;
			}
		}
	};

	/**
	 * Last download percentage received from mFTPHandler, shown by updateProgressBar.
	 */
	private int process = 0;
	private DfuProgressListener mDFUListener = new DfuProgressListener() {
		@Override
		public void onDeviceConnecting(String deviceAddress) {
			L.e("onDeviceConnecting");
			tv_status.setText("连接设备..");
		}

		@Override
		public void onDeviceConnected(String deviceAddress) {
			tv_status.setText("设备已经连接..");
			L.e("onDeviceConnected");
		}

		@Override
		public void onDfuProcessStarting(String deviceAddress) {
			tv_status.setText("准备开始升级..");
			L.e("onDfuProcessStarting");
		}

		@Override
		public void onDfuProcessStarted(String deviceAddress) {
			tv_status.setText("开始升级..");
			tv_status.setTextColor(getResources().getColor(R.color.gray_333));
			L.e("onDfuProcessStarted");
		}

		@Override
		public void onEnablingDfuMode(String deviceAddress) {
			L.e("onEnablingDfuMode");
		}

		@Override
		public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
			tv_status.setText("升级中");
			// The shown value is percent + 1. Example: percent 49 gives "50%" in the big style
			// over its 3 characters, followed by a newline and the device name in the small style.
			String textBig=percent+1+"%"+"\n"+mBondedName;

			SpannableString sp =new SpannableString(textBig);

			sp.setSpan(new TextAppearanceSpan(ctx, R.style.style_big_text),0,(percent+1+"%").length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new TextAppearanceSpan(ctx, R.style.style1_small_text),(percent+1+"%").length(),textBig.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			btn_update.setText(sp);
			mProgressBar.setProgress(percent + 1);
			L.e("onProgressChanged" + percent + "%");
		}

		@Override
		public void onFirmwareValidating(String deviceAddress) {
			L.e("onFirmwareValidating");
		}

		@Override
		public void onDeviceDisconnecting(String deviceAddress) {
			tv_status.setText("断开连接中");
			L.e("onDeviceDisconnecting");
		}

		@Override
		public void onDeviceDisconnected(String deviceAddress) {
			tv_status.setText("与设备连接断开");
			L.e("onDeviceDisconnected");
		}

		@Override
		public void onDfuCompleted(String deviceAddress) {
			tv_status.setText("完成升级");
			// The listener is unregistered before the state reset and the delayed reconnect.
			DfuServiceListenerHelper.unregisterProgressListener(ctx, mDFUListener);
			whileUpdateComplete();
		}

		@Override
		public void onDfuAborted(String deviceAddress) {
			tv_status.setText("取消升级中..");
			L.e("onDfuAborted");
		}

		@Override
		public void onError(String deviceAddress, int error, int errorType, String message) {
			tv_status.setText("升级出错..");
			isUpdating = false;
			setButtonEnable(null);
			L.e("onError and the message is " + message);
			// After a DFU error the BLE link is dropped.
			mBNService.bleDisconnect();
		}
	};

	private IntentFilter getDFUIntentFilter() {
		IntentFilter dfuFilter = new IntentFilter();
		dfuFilter.addAction("org.valleria.app.service.START_DFU");
		dfuFilter.addAction("org.valleria.app.service.DFU_ERROR");
		dfuFilter.addAction("org.valleria.app.service.CONNECT_TRUE");
		dfuFilter.addAction("org.valleria.app.service.CONNECT_FALSE");
		dfuFilter.addAction("org.valleria.app.service.DFU_CONNECT_TRUE");
		dfuFilter.addAction("org.valleria.app.service.HAD_READ_VERSION");
		dfuFilter.addAction("com.example.bluetooth.le.ACTION_DFU_WITHOUT_RESTART");
		return dfuFilter;
	}

	/**
	 * INVISIBLE keeps the bar's layout space, while false makes it VISIBLE.
	 */
	private void hiddenProgressBar(boolean isHidden) {
		if (isHidden) {
			mProgressBar.setVisibility(View.INVISIBLE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both registrations of mBLEReceiver from initBluetooth are removed here;
		// mBluetoothStateReceiver unregisters itself on STATE_ON.
		unregisterReceiver(mReceiver);
		unregisterReceiver(mBLEReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBLEReceiver);
		DfuServiceListenerHelper.unregisterProgressListener(ctx, mDFUListener);
	}

	private void checkBluetoothPermission() {
		Tools.verifyStoragePermissions((Activity) ctx);
		//android6.0以上权限获取
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//判断是否已有定位权限，在android6.0以上，需要通过以下方式请求权限
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Request code 2 matches the location branch in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
			}
		}
	}

	/**
	 * Registers the state receiver, drops the BLE link and disables the adapter. The receiver
	 * enables the adapter again on STATE_OFF and unregisters itself on STATE_ON. Returns
	 * disable()'s result, or false when the adapter is null or already off.
	 */
	public boolean restartBluetoothAdapter() {
		registerReceiver(mBluetoothStateReceiver, makeFilter());
		boolean b = false;
		mBNService.bleDisconnect();//断开连接
		if (mBLEAdapter != null && mBLEAdapter.isEnabled()) {
			b = mBLEAdapter.disable();
		}
		return b;
	}

	private BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			switch (action) {
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
					switch (state) {
						case BluetoothAdapter.STATE_OFF:
							L.e("onReceive---------STATE_OFF");
							mBLEAdapter.enable();
							//关闭蓝牙->开启蓝牙
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							L.e("onReceive---------STATE_TURNING_OFF");
							break;
						case BluetoothAdapter.STATE_ON:
							//既蓝牙开启
							L.e("onReceive---------STATE_ON");
							context.unregisterReceiver(this);
							break;
						case BluetoothAdapter.STATE_TURNING_ON:
							L.e("onReceive---------STATE_TURNING_ON");
					}
					break;
			}
		}
	};

	private BroadcastReceiver mBLEReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("org.valleria.app.service.CONNECT_TRUE".equals(intent.getAction())) {
				setButtonEnable("\n\n\n" + mBondedName);
			} else if ("org.valleria.app.service.CONNECT_FALSE".equals(intent.getAction())) {
				// During an update the label is left unchanged when a disconnect is reported.
				if (!isUpdating) setButtonEnable("\n\n\n未连接" );
			}
		}
	};

	private IntentFilter makeFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction("org.valleria.app.service.DFU_CONNECT_TRUE");
		return intentFilter;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denied first permission closes the activity with a toast; an empty result array is
		// ignored.
		if (requestCode == 1) {

			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

				finish();
				T.showShort(this, "请开启SD卡写入权限");

			}
		}
		if (requestCode == 2) {

			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

				finish();
				T.showShort(this, "请开启模糊定位权限");

			}
		}
	}

	@Override
	public void onBackPressed() {
		// While updating, the back key only shows a warning instead of closing.
		if (isUpdating) {
			T.showShort(ctx, "正在升级中,请勿退出！");
		} else {
			finish();
		}
	}

	/**
	 * Each run creates a new FTP client bound to mFTPHandler. A null listing shows a retry status
	 * and makes tv_status clickable; otherwise the versions are compared, unless the software
	 * version is still the default text.
	 */
	private class GetListFileFromFtp extends Thread {

		@Override
		public void run() {
			mFTP = new FTP(ctx, mFTPHandler);
			if (filePathData != null && filePathData.size() > 0)
				filePathData.clear();
			filePathData = mFTP.listFirmwareFiles();
			if (filePathData == null) {
				setButtonEnable(null);
				setStatus("获取固件版本失败(点击重新获取)");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_status.setClickable(true);
					}
				});
			} else {
				try {
					if (!softwareVersion.equals(defaultVersion))
						getServerDeviceInfo();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					L.e("e.message:" + e.getMessage());
				}
			}
		}
	}
}
