/*
 * Downloads firmware files from an FTP server into a GM folder on external storage and reports
 * each stage to a Handler. Each operation calls connect() on the shared client field and calls
 * disconnect() on its normal exit paths. Status goes out as Message.arg1 holding one of the
 * negative PROGRESS_ codes. For PROGRESS_DOWNLOAD_PROGRESS, arg2 carries a percentage.
 * downloadSingleFile can resume a partial local file, while downloadFirmware rewrites the target
 * file in a single retrieveFile call. listFirmwareFiles returns the names in the server's current
 * directory.
 */
package org.valleria.app.activity.firmware_update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.valleria.util.L;
import org.valleria.util.Tools;

/**
 * FTP相关
 * 
 */
public class FTP {
	public static final String SFTP_PROGRESS = "com.embednet.wdluo.bleplatformsdk.dfu.broadcast.SFTP_PROGRESS";
	public static final String EXTRA_DATA = "com.embednet.wdluo.bleplatformsdk.dfu.extra.EXTRA_DATA";
	public static final String EXTRA_PROGRESS = "com.embednet.wdluo.bleplatformsdk.dfu.extra.EXTRA_PROGRESS";
	/**
	 * Stage codes sent through the Handler in arg1; they are all negative.
	 */
	public static final int PROGRESS_CONNECTING = -1;// ftp连接中
	public static final int PROGRESS_CONNECTED_SUCCESS = -2;// ftp连接成功
	public static final int PROGRESS_CONNECTED_FAILD = -3;// ftp连接失败
	public static final int PROGRESS_DOWNLOADING = -4;// 固件下载中
	public static final int PROGRESS_DOWNLOAD_SUCCESS = -5;// 固件下载成功
	public static final int PROGRESS_DOWNLOAD_FAILD = -6;// 固件下载失败
	public static final int PROGRESS_LIST_FILE = -7;// 读取ftp目录
	public static final int PROGRESS_LIST_FILE_SUCCESS = -8;// 读取ftp目录成功
	public static final int PROGRESS_LIST_FILE_FAILD = -9;// 读取ftp目录失败

    /**
     * Sent with the new percentage in arg2, and only when that percentage is a multiple of 5.
     */
    public static final int PROGRESS_DOWNLOAD_PROGRESS = -10;//下载进度

    /**
     * Static and mutable; downloadSingleFile appends the file name directly, so this value must
     * end with a separator.
     */
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/GM/";
    private Context context;
    /**
     * The host comes from the system property hud.ftp, or a built-in default when it is unset;
     * connect always uses port 21.
     */
    private String hostName = System.getProperty("hud.ftp", "203.0.113.10");

    /**
     * One client is reused for every connect/disconnect cycle of this instance.
     */
    public FTPClient client;

    private Handler mHandler;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


	/**
	 * context must be an Activity if downloadFirmware is used, because that method casts it.
	 */
	public FTP(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		client = new FTPClient();
	}

    /**
     * Reports PROGRESS_CONNECTED_FAILD if login fails. I/O errors raised after connecting are
     * passed to the caller, not reported through the Handler.
     */
    public void downloadSingleFile(String fileName) throws Exception {


        if (connect()) {
            sendProgressBroadcast(PROGRESS_CONNECTED_SUCCESS);
            // Substring test, so binary mode applies to any name containing "zip" or "bin"
            // anywhere; other names keep the client's current type.
            if(fileName.contains("zip") || fileName.contains("bin")){
                client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            }
            L.e("connect success");
            // Listing by exact name serves as both an existence check and the source of the size
            // used for resuming and for percentages.
            FTPFile[] files = client.listFiles(fileName);
            if (files.length == 0) {
                sendProgressBroadcast(PROGRESS_DOWNLOAD_FAILD);
                disconnect();
                return ;
            }

            File mkFile = new File(path);
            if (!mkFile.exists()) {
                mkFile.mkdirs();
                L.e("download mkdirs");
            }
            String localPath = path + fileName;

            long serverSize = files[0].getSize(); // 获取文件大小
            File localFile = new File(localPath);
            long localSize = 0;
            // Resume rule: if 400 of 1000 bytes exist locally, the transfer restarts at offset
            // 400. A local file at least as large as the server copy is deleted and the download
            // starts again from 0.
            if (localFile.exists()) {
                localSize = localFile.length(); // 如果本地文件存在，获取本地文件的长度

                if (localSize >= serverSize) {
                    File file = new File(localPath);
                    file.delete();
                    localSize = 0;
                }
            }

            // 开始准备下载文件
            long process = 0;
            long currentSize = 0;
            // Opened in append mode, so resumed bytes follow the part already on disk.
            OutputStream out = new FileOutputStream(localFile, true);
            // The offset must be set before retrieveFileStream, because it applies to the next
            // transfer that is opened.
            client.setRestartOffset(localSize);
            InputStream input = client.retrieveFileStream(fileName);
            // A null stream means the server did not open the transfer, so the partial file is
            // removed.
            if (input == null) {
                out.close();
                localFile.delete();
                sendProgressBroadcast(PROGRESS_DOWNLOAD_FAILD);
                disconnect();
                return;
            }
            byte[] b = new byte[1024];
            int length = 0;
            while ((length = input.read(b)) != -1) {
                out.write(b, 0, length);
                currentSize = currentSize + length;
                // currentSize counts only this session's bytes. With serverSize 2048 and 1024-byte
                // reads, progress becomes 50 and then 100, and both are sent. A resumed transfer
                // starts its count from 0 again.
                if (currentSize * 100 / serverSize != process) {
                    process = currentSize * 100 / serverSize;
                    if(process%5==0) {
                        sendProgressBroadcast(PROGRESS_DOWNLOAD_PROGRESS,(int)process);
                    }
                }

            }
            // Commons Net requires the stream to be closed before completePendingCommand reads the
            // server's final reply.
            out.flush();
            out.close();
            input.close();
              //判断是否下载成功
            if (client.completePendingCommand()) {
                sendProgressBroadcast(PROGRESS_DOWNLOAD_SUCCESS);
            } else {
                sendProgressBroadcast(PROGRESS_DOWNLOAD_FAILD);
            }
            disconnect();
        } else {
            sendProgressBroadcast(PROGRESS_CONNECTED_FAILD);
        }
    }


    /**
	 * 下载文件
	 */
	public void downloadFirmware(String downloadFile) {
		connect();
		// The cast sits outside the try, so a non-Activity context throws to the caller instead of
		// being reported.
		Tools.verifyStoragePermissions((Activity) context);
        File localFile = null;
		try {
			sendProgressBroadcast(PROGRESS_DOWNLOADING);

			String dir = "GM/";
			// Local variable that hides the static path, built with File.separator.
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + dir;

			File extDir = new File(path);
			if (!extDir.exists() || extDir.isDirectory()) {
				extDir.mkdirs();
			}



            localFile = new File(extDir, downloadFile);

			// Not in append mode, so any existing file of that name is overwritten.
			OutputStream out = new FileOutputStream(localFile);
			client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			// A false result is turned into an exception carrying the server reply, so all
			// failures go through the catch block.
			boolean isDownloaded = client.retrieveFile(downloadFile, out);
			out.close();
			if (!isDownloaded) {
				throw new IOException(client.getReplyString());
			}

            sendProgressBroadcast(PROGRESS_DOWNLOAD_SUCCESS);

			L.e("download success");
		} catch (Exception e) {
            sendProgressBroadcast(PROGRESS_DOWNLOAD_FAILD);
            e.printStackTrace();
			L.e("download failure " + e.getMessage());
            // Removes a partial or empty file left by the failed transfer.
            if(localFile!=null&&localFile.exists()) {
                localFile.delete();
            }
		}
		// Runs after both success and failure.
		disconnect();
	}

	/**
	 * 列出FTP端可用的文件
	 */
	public List<String> listFirmwareFiles() {
		connect();
		FTPFile[] fileList;
		try {
			sendProgressBroadcast(PROGRESS_LIST_FILE);
			fileList = client.listFiles();
			sendProgressBroadcast(PROGRESS_LIST_FILE_SUCCESS);
		} catch (Exception e) {
			sendProgressBroadcast(PROGRESS_LIST_FILE_FAILD);
			e.printStackTrace();
			disconnect();
			return null;
		}

		List<String> fileNameList = new ArrayList<String>();
		for (int i = 0; i < fileList.length; i++) {
			System.out.println(fileList[i].getName());
			fileNameList.add(fileList[i].getName());
		}
		disconnect();
		return fileNameList;
	}

	/**
	 * Returns true only when listing version.xml gives null or nothing. It returns false when the
	 * file is found or when listing throws.
	 */
	private boolean list() {

		connect();
		try {
			FTPFile[] filr = client.listFiles("version.xml");
			if (filr == null || filr.length == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		disconnect();
		return false;
	}

	/**
	 * 连接FTP
	 */
	public boolean connect() {
		try {
			sendProgressBroadcast(PROGRESS_CONNECTING);
			client.connect(hostName, 21);
			if (client.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD")) {
				L.e("Connected to " + hostName + ".");
				sendProgressBroadcast(PROGRESS_CONNECTED_SUCCESS);
				return true;
			}
		} catch (SocketException e) {
			L.e("connect failure FTPIllegalReplyException " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			L.e("connect failure IOException " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			L.e("connect failure Exception " + e.getMessage());
			e.printStackTrace();
		}
		disconnect();
		return false;
	}

	/**
	 * 断开FTP
	 */
	public void disconnect() {
		// Does nothing when the client is not connected. Errors are logged, not thrown.
		if (client != null && client.isConnected()) {
			try {
				L.e("logout");
				client.logout();
				client.disconnect();
			} catch (SocketException e) {
				L.e("disconnect failure FTPIllegalReplyException "
						+ e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				L.e("disconnect failure IOException " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				L.e("disconnect failure Exception " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过Handler发送进度消息
	 */
	private void sendProgressBroadcast(int... temp) {
        // Taken from Android's shared message pool rather than allocated.
        Message msg = Message.obtain();
        msg.arg1 = temp[0];
		if (temp.length > 1) {
			msg.arg2 = temp[1];
		}
        mHandler.sendMessage(msg);
	}
}
