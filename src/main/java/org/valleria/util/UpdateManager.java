/*
 * Two download paths share this class. checkUpdate fetches the version model and offers the update
 * only when the result code is 0 and the server's versionCode beats the installed one. Accepting
 * opens a progress dialog, and downloadApk streams the apk on a new thread. That thread reports to
 * mHandler on the main looper, which moves the bar, installs on finish or shows a toast on
 * failure. downloadFMZip instead blocks its caller, writes to a .part file, renames it, and
 * reports through onDownloadFMListener.
 */
package org.valleria.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Response;

import org.valleria.app.activity.modle.AppVersionModel;

/**
 * 应用更新：asks the server for the app's latest version, offers it, downloads the apk with progress and opens
 * the installer; 固件下载: downloads a firmware zip from the server into FIRMWARE_ZIP_PATH, reporting percent
 */
public class UpdateManager {

    /**
     * Message codes the download thread sends to mHandler; DOWNLOAD carries no data, the handler
     * reads the progress field instead.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;

    private Context mContext;
    private AppVersionModel.ViewsBean mVersion;
    private File mApkFile;
    private int progress;
    /**
     * Written by the dialog's cancel button on the main thread and read by the download loop on
     * its own thread, hence volatile.
     */
    private volatile boolean cancelUpdate;
    private ProgressDialog mDownloadDialog;

    /**
     * Bound to the main looper, so the dialog and the installer are handled on the UI thread while
     * the download runs elsewhere.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mDownloadDialog.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    mDownloadDialog.dismiss();
                    installApk();
                    break;
                case DOWNLOAD_FAIL:
                    mDownloadDialog.dismiss();
                    T.showShort(mContext, "下载失败");
                    break;
            }
        }
    };

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /** 检测软件更新 */
    public void checkUpdate() {
        OkHttpUtils.get().url(HttpUrlAddress.GET_APP_VERSION).build().execute(new Callback<AppVersionModel>() {
            @Override
            public AppVersionModel parseNetworkResponse(Response response, int id) throws Exception {
                return new Gson().fromJson(response.body().string(), AppVersionModel.class);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                T.showShort(mContext, "检查更新失败");
            }

            @Override
            public void onResponse(AppVersionModel response, int id) {
                // Example: installed versionCode 12 with server 13 opens the notice dialog. 12
                // against 12, or any non-zero result code, shows the up-to-date toast.
                if (response.getResultCode() == 0
                        && response.getViews().getVersionCode() > Utils.getVersionInfo(mContext).versionCode) {
                    mVersion = response.getViews();
                    showNoticeDialog();
                } else {
                    T.showShort(mContext, "已经是最新版本");
                }
            }
        });
    }

    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件更新");
        builder.setMessage("检测到新版本V" + mVersion.getVersionName() + "，立即更新吗？");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("稍后更新", null);
        builder.show();
    }

    private void showDownloadDialog() {
        mDownloadDialog = new ProgressDialog(mContext);
        mDownloadDialog.setTitle("正在更新");
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setMax(100);
        // Back and outside touches don't close it, so the cancel button is the only way to stop;
        // its click sets the flag and, as a dialog button, also closes the dialog.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelUpdate = true;
            }
        });
        mDownloadDialog.show();
        // Reset before each download so a cancel from an earlier run does not stop this one.
        cancelUpdate = false;
        downloadApk();
    }

    /** 下载apk文件 */
    private void downloadApk() {
        File dir = new File(mContext.getExternalFilesDir(null), "Download");
        dir.mkdirs();
        // Saved in the app's own external files directory under Download, named after the version
        // name.
        mApkFile = new File(dir, "hud_" + mVersion.getVersionName() + ".apk");
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mVersion.getApkUrl()).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("response's code is : " + conn.getResponseCode());
                    }
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(mApkFile);
                    int count = 0;
                    byte[] buf = new byte[4096];
                    int numread;
                    // The loop ends at end of stream or once cancelUpdate is set; after a cancel
                    // no finish message is sent, so the installer is not opened.
                    while (!cancelUpdate && (numread = is.read(buf)) > 0) {
                        fos.write(buf, 0, numread);
                        count += numread;
                        if (length > 0) {
                            // count * 100L is computed as a long, since an int product would
                            // overflow once count passes about 21 MB. For example, 2,000,000 of
                            // 8,000,000 bytes gives 25. A length of -1 (unknown) sends no progress
                            // at all.
                            progress = (int) (count * 100L / length);
                            mHandler.sendEmptyMessage(DOWNLOAD);
                        }
                    }
                    fos.close();
                    is.close();
                    if (!cancelUpdate) {
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    }
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            }
        }.start();
    }

    /** 安装APK文件 */
    private void installApk() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        i.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mApkFile),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /** 固件zip的本地目录 */
    public static final String FIRMWARE_ZIP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/BDNavi/firmware/";

    /**
     * Callbacks run on the thread that called downloadFMZip; progress receives values from 0 to
     * 99.
     */
    public interface onDownloadFMListener {
        void progress(int progress);

        void finish();

        void fail();
    }

    /** 下载固件zip到FIRMWARE_ZIP_PATH，在调用者的线程里 */
    public void downloadFMZip(String url, onDownloadFMListener listener) {
        // The local name is the url's last path segment, so a url ending in /fw_v2.zip saves
        // fw_v2.zip.
        String name = url.substring(url.lastIndexOf('/') + 1);
        File dir = new File(FIRMWARE_ZIP_PATH);
        dir.mkdirs();
        File zip = new File(dir, name);
        // Writing to name.part and renaming only at the end means the zip path never holds a
        // half-written file; on an IOException the part file is deleted.
        File part = new File(dir, name + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("response's code is : " + conn.getResponseCode());
            }
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(part);
            long count = 0;
            int last = -1;
            byte[] buf = new byte[1024];
            int numread;
            while ((numread = is.read(buf)) > 0) {
                fos.write(buf, 0, numread);
                count += numread;
                // Reported only when the whole percent changes and stays below 100, e.g. 5,120 of
                // 512,000 bytes gives 1; an unknown length reports 0 once.
                int percent = length > 0 ? (int) (count * 100 / length) : 0;
                if (percent != last && percent < 100) {
                    last = percent;
                    listener.progress(percent);
                }
            }
            fos.close();
            is.close();
            if (part.renameTo(zip)) {
                listener.finish();
            }
        } catch (IOException e) {
            part.delete();
            listener.fail();
        }
    }
}
