package org.valleria.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 固件下载：downloads a firmware zip from the server into FIRMWARE_ZIP_PATH, reporting percent
 */
public class UpdateManager {

    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /** 固件zip的本地目录 */
    public static final String FIRMWARE_ZIP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/BDNavi/firmware/";

    public interface onDownloadFMListener {
        void progress(int progress);

        void finish();
    }

    /** 下载固件zip到FIRMWARE_ZIP_PATH，在调用者的线程里 */
    public void downloadFMZip(String url, onDownloadFMListener listener) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        File dir = new File(FIRMWARE_ZIP_PATH);
        dir.mkdirs();
        File zip = new File(dir, name);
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
        }
    }
}
