/*
 * Gives activities a shared image loader and display options, short toasts, and one reusable
 * blocking progress dialog. showProgressDialog with true or false maps to startLoading or
 * stopLoading, which create the dialog lazily and then reuse it.
 */
package org.valleria.app.activity.common;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.valleria.util.ImageViewUtils;
import org.valleria.util.T;

public class BaseActivity extends AppCompatActivity {

    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options = ImageViewUtils.Option;

    /**
     * Created on the first startLoading and reused afterwards. Null means it was never shown.
     */
    private ProgressDialog mProgressDialog;

    public void showProgressDialog(boolean show, String message) {
        if (show) {
            startLoading(this, message);
        } else {
            stopLoading();
        }
    }

    public void showToast(String message) {
        T.showShort(this, message);
    }

    public void startLoading(Context context) {
        startLoading(context, "加载中...");
    }

    public void startLoading(Context context, String message) {
        // The context of the first call builds the dialog. Later calls only change the message and
        // show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            // Not cancelable, so the back key cannot close it; only stopLoading does.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void stopLoading() {
        // Does nothing if the dialog was never created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
