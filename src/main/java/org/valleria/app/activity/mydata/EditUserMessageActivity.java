/*
 * Edits the signed-in user's nickname and head photo. A photo is picked from the camera or gallery
 * through the TakePhoto library, cropped to a square, compressed, shown, and uploaded at once. The
 * upload's raw response body is kept in mPhotoUrl and sent with the next save. Saving posts the
 * name, and the photo reference if one exists, to the edit-user endpoint; on success it stores and
 * broadcasts the returned User and finishes. The TakePhoto instance needs the activity's onCreate,
 * onSaveInstanceState and onActivityResult forwarded to it to work across camera and gallery
 * launches.
 */
package org.valleria.app.activity.mydata;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zhy.http.okhttp.OkHttpUtils;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhotoImpl;

import okhttp3.Call;
import okhttp3.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.modle.ConfirmCode;
import org.valleria.app.activity.modle.RegisterModel;
import org.valleria.app.activity.modle.User;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.ToastUtil;
import org.valleria.util.Tools;

public class EditUserMessageActivity extends BaseActivity implements com.jph.takephoto.app.TakePhoto.TakeResultListener {
    /**
     * Created in onCreate with this activity as both host and result listener, so results arrive
     * in takeSuccess, takeFail or takeCancel.
     */
    private com.jph.takephoto.app.TakePhoto takePhoto;
    /**
     * Target for every pick and crop. It is set once per activity instance, so repeated picks in
     * one session reuse the same file.
     */
    private Uri imageUri;
    private com.jph.takephoto.compress.CompressConfig compressConfig;
    private com.jph.takephoto.model.CropOptions cropOptions;
    private AlertDialog dialog;
    private View view;
    private File file;
    private String path;
    private User mUser;
    private File mFile;
    private String userName;
    /**
     * Starts empty, so a save before any upload response sends no headPohoto parameter.
     */
    private String mPhotoUrl = "";
    private LinearLayout mCameraLayout;
    private LinearLayout mFileLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_message);
        ButterKnife.bind(this);

        takePhoto = new TakePhotoImpl(this, this);
        // Lets TakePhoto restore its pending-pick state if the activity was recreated while the
        // camera or gallery was open.
        takePhoto.onCreate(savedInstanceState);
        mUser = Tools.loadUserMessage(this);
        initView();
        initImageViewData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        takePhoto.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    private void initView() {
        mTitleExitLayout.setVisibility(View.VISIBLE);
        mTitleExitImage.setImageResource(R.drawable.selector_ic_back);
        mTitleText.setText("编辑");
        mTitleNextText.setText("保存");
        mNicknametx.setText(mUser.getUserName());
        // With no stored photo name, the placeholder is shown and the remote load is skipped.
        // mImageLoader and options are inherited, not declared in this class.
        if (TextUtils.isEmpty(mUser.getHeadPohoto())) {
            mPhoto.setImageResource(R.mipmap.take_photo);
            return;
        }
        mImageLoader.displayImage(HttpUrlAddress.GETUSERPHOTO_ADDRESS + mUser.getHeadPohoto(),
                mPhoto, options);
    }

    private void initImageViewData() {
        // The file name uses the current time in milliseconds, so each activity instance gets its
        // own temp file under GM/temp on external storage.
        file = new File(Environment.getExternalStorageDirectory(),
                "/GM/temp/" + System.currentTimeMillis() + ".jpg");
        // The parent folders are created first, because the camera and crop output cannot be
        // written into a missing directory.
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        imageUri = Uri.fromFile(file);

        com.jph.takephoto.compress.CompressConfig.Builder compressBuilder = new com.jph.takephoto.compress.CompressConfig.Builder();
        //设置圧缩参数
        compressBuilder.setMaxSize(50 * 1024).setMaxPixel(800);
        compressConfig = compressBuilder.create();

        com.jph.takephoto.model.CropOptions.Builder cropBuilder = new com.jph.takephoto.model.CropOptions.Builder();
        //设置裁剪参数
        cropBuilder.setAspectX(1);
        cropBuilder.setAspectY(1);
        cropBuilder.setWithOwnCrop(false);
        cropOptions = cropBuilder.create();

    }

    /**
     * Tapping the photo opens the pick menu with setAble(false). The cancel, background, camera
     * and gallery entries close it with setAble(true), and the last two then start a pick. Both
     * the title save area and the register button save.
     */
    @OnClick({R.id.title_exit_image, R.id.cancel, R.id.resgister, R.id.photo_dir
            , R.id.photo, R.id.takePhoto_layout, R.id.take_photo, R.id.title_next_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_exit_image:
                finish();
                break;
            case R.id.title_next_layout:
                commit();
                break;
            case R.id.cancel:
                setAble(true);
                break;
            case R.id.resgister:
                commit();
                break;
            case R.id.photo_dir:
                setAble(true);
                takePhoto.onEnableCompress(compressConfig, true);
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                break;
            case R.id.photo:
                setAble(false);
                break;
            case R.id.takePhoto_layout:
                setAble(true);
                break;
            case R.id.take_photo:
                setAble(true);
                takePhoto.onEnableCompress(compressConfig, true);
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                break;
            default:
                break;
        }
    }

    /**
     * Reads mPhotoUrl at call time. If the photo upload has not answered yet, the save goes out
     * without the new photo.
     */
    void commit() {
        userName = mNicknametx.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(this, "用户名不能为空");
            return;
        }

        com.zhy.http.okhttp.builder.PostFormBuilder post = OkHttpUtils.post();
        post.url(HttpUrlAddress.EDITUSER_ADDRESS);
        // The stored user's simId identifies the account, and type "userName" selects the
        // profile-edit form.
        post.addParams("command", mUser.getSimId());
        post.addParams("type", "userName");
        post.addParams("userName", userName);
        if (!TextUtils.isEmpty(mPhotoUrl))
            post.addParams("headPohoto", mPhotoUrl);

        post.build().execute(new com.zhy.http.okhttp.callback.Callback<RegisterModel>() {
            @Override
            public RegisterModel parseNetworkResponse(Response response, int id) throws Exception {
                String resultCode = response.body().string();
                Gson gson = new Gson();
                RegisterModel registerModel = gson.fromJson(resultCode, RegisterModel.class);
                return registerModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(EditUserMessageActivity.this, e.toString());
            }

            @Override
            public void onResponse(RegisterModel registerModel, int id) {
                if (registerModel.getResultCode() == 0) {
                    // The server's returned user replaces the local copy, so any fields it changed
                    // are kept. setGust(1) is applied before saving, as in the phone-change
                    // screen.
                    mUser = registerModel.getViews();
                    mUser.setGust(1);
                    Tools.setUserMessage(EditUserMessageActivity.this, mUser);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(EditUserMessageActivity.this);
                    Intent intent = new Intent("org.valleria.bledemo.activity.updateuser.action");
                    intent.putExtra("user", mUser);
                    broadcastManager.sendBroadcast(intent);
                    setFinish();
                } else {
                    ToastUtil.showToast(EditUserMessageActivity.this, registerModel.getMsg());
                }
            }
        });
    }

    /**
     * Builds a separate dialog version of the pick menu with the same compress and crop settings.
     * Each choice closes the dialog after starting its pick.
     */
    private void takePhoto() {
        dialog = new AlertDialog.Builder(this).create();
        view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_photo_layout, null);
        dialog.setView(view);
        dialog.setTitle("选择照片");

        mCameraLayout = (LinearLayout) view.findViewById(R.id.camera_layout);
        mFileLayout = (LinearLayout) view.findViewById(R.id.file_layout);

        mCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto.onEnableCompress(compressConfig, true);
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                dialog.dismiss();
            }
        });
        mFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto.onEnableCompress(compressConfig, true);
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding comes first so TakePhoto can turn the camera, gallery or crop result into a
        // takeSuccess, takeFail or takeCancel callback.
        takePhoto.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(String imagePath) {
        path = imagePath;
        BitmapFactory.Options option = new BitmapFactory.Options();
        // A sample size of 2 halves each side for the preview. For example, an 800x800 result
        // decodes as 400x400, a quarter of the pixels.
        option.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);
        mPhoto.setImageBitmap(bitmap);
        // The upload starts straight after the preview, using the path just stored.
        upLoadPhoto();
    }

    @Override
    public void takeFail(String msg) {
        ToastUtil.showToast(this, "图片获取失败");
    }

    @Override
    public void takeCancel() {
        ToastUtil.showToast(this, "选择图片取消");
    }

    private void upLoadPhoto() {
        // An empty path means nothing was picked, so no request is sent.
        if (TextUtils.isEmpty(path))
            return;
        mFile = new File(path);
        com.zhy.http.okhttp.builder.PostFormBuilder post = OkHttpUtils.post();
        post.url(HttpUrlAddress.ADDUSERPHPTO_ADDRESS);
        post.addFile("file", mFile.getName(), mFile);
        post.build().execute(new com.zhy.http.okhttp.callback.Callback<ConfirmCode>() {
            @Override
            public ConfirmCode parseNetworkResponse(Response response, int id) throws Exception {
                String resultCode = response.body().string();
                // The whole response body is stored as the photo reference. Returning null means
                // onResponse gets null, which it ignores.
                mPhotoUrl = resultCode;
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(EditUserMessageActivity.this, e.toString());
            }

            @Override
            public void onResponse(ConfirmCode response, int id) {
            }
        });
    }

    private void setFinish() {
        finish();
    }

    /**
     * True hides the slide-up pick menu and makes the back image, photo and register button
     * tappable again. False shows the menu and makes those three untappable so they cannot be used
     * behind it.
     */
    private void setAble(boolean b) {
        if (b) {
            mTitleExitImage.setClickable(true);
            mPhoto.setClickable(true);
            mResgister.setClickable(true);
            mTakePhotoLayout.setVisibility(View.INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.photo_menu_out);
            mTakePhotoLayout.setAnimation(animation);
        } else {
            mTitleExitImage.setClickable(false);
            mPhoto.setClickable(false);
            mResgister.setClickable(false);
            mTakePhotoLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.photo_menu_in);
            mTakePhotoLayout.setAnimation(animation);
        }
    }

    @BindView(R.id.title_exit_image)
    ImageView mTitleExitImage;
    @BindView(R.id.title_exit_layout)
    RelativeLayout mTitleExitLayout;
    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.title_next_text)
    TextView mTitleNextText;
    @BindView(R.id.photo)
    CircleImageView mPhoto;
    @BindView(R.id.nicknametx)
    EditText mNicknametx;
    @BindView(R.id.cancel)
    TextView mCancel;
    @BindView(R.id.take_photo)
    TextView mTakePhoto;
    @BindView(R.id.photo_dir)
    TextView mPhotoDir;
    @BindView(R.id.resgister)
    Button mResgister;
    @BindView(R.id.takePhoto_layout)
    LinearLayout mTakePhotoLayout;
}
