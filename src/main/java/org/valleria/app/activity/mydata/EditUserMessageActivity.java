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

import c.e.a.a.d_2;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;
import com.jph.takephoto.app.c_2;

import d.M;
import d.f;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.modle.ConfirmCode;
import org.valleria.app.activity.modle.RegisterModel;
import org.valleria.app.activity.modle.User;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.ToastUtil;
import org.valleria.util.Tools;

public class EditUserMessageActivity extends BaseActivity implements com.jph.takephoto.app.a_2.a_3 {
    private com.jph.takephoto.app.a_2 takePhoto;
    private Uri imageUri;
    private c.d.a.a.a_2 compressConfig;
    private c.d.a.b.b_2 cropOptions;
    private AlertDialog dialog;
    private View view;
    private File file;
    private String path;
    private User mUser;
    private File mFile;
    private String userName;
    private String mPhotoUrl = "";
    private LinearLayout mCameraLayout;
    private LinearLayout mFileLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_message);
        ButterKnife.bind(this);

        takePhoto = (com.jph.takephoto.app.a_2) new c_2(this, this);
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
        if (TextUtils.isEmpty(mUser.getHeadPohoto())) {
            mPhoto.setImageResource(R.mipmap.take_photo);
            return;
        }
        mImageLoader.displayImage(HttpUrlAddress.GETUSERPHOTO_ADDRESS + mUser.getHeadPohoto(),
                mPhoto, options);
    }

    private void initImageViewData() {
        file = new File(Environment.getExternalStorageDirectory(),
                "/GM/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        imageUri = Uri.fromFile(file);

        c.d.a.a.a_2.a_3 compressBuilder = new c.d.a.a.a_2.a_3();
        //设置圧缩参数
        compressBuilder.b(50 * 1024).a(800);
        compressConfig = compressBuilder.a();

        c.d.a.b.b_2.a_2 cropBuilder = new c.d.a.b.b_2.a_2();
        //设置裁剪参数
        cropBuilder.a(1);
        cropBuilder.b(1);
        cropBuilder.a(false);
        cropOptions = cropBuilder.a();

    }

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
                takePhoto.a(compressConfig, true);
                takePhoto.a(imageUri, cropOptions);
                break;
            case R.id.photo:
                setAble(false);
                break;
            case R.id.takePhoto_layout:
                setAble(true);
                break;
            case R.id.take_photo:
                setAble(true);
                takePhoto.a(compressConfig, true);
                takePhoto.b(imageUri, cropOptions);
                break;
            default:
                break;
        }
    }

    void commit() {
        userName = mNicknametx.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(this, "用户名不能为空");
            return;
        }

        c.e.a.a.a.c_2 post = d_2.d();
        post.a(HttpUrlAddress.EDITUSER_ADDRESS);
        post.a("command", mUser.getSimId());
        post.a("type", "userName");
        post.a("userName", userName);
        if (!TextUtils.isEmpty(mPhotoUrl))
            post.a("headPohoto", mPhotoUrl);

        post.a().b(new c.e.a.a.b.b_2<RegisterModel>() {
            @Override
            public RegisterModel parseNetworkResponse(M response, int id) throws Exception {
                String resultCode = response.a().d();
                Gson gson = new Gson();
                RegisterModel registerModel = gson.fromJson(resultCode, RegisterModel.class);
                return registerModel;
            }

            @Override
            public void onError(f call, Exception e, int id) {
                ToastUtil.showToast(EditUserMessageActivity.this, e.toString());
            }

            @Override
            public void onResponse(RegisterModel registerModel, int id) {
                if (registerModel.getResultCode() == 0) {
                    mUser = registerModel.getViews();
                    mUser.setGust(1);
                    Tools.setUserMessage(EditUserMessageActivity.this, mUser);
                    b.k.a.b_2 broadcastManager = b.k.a.b_2.a(EditUserMessageActivity.this);
                    Intent intent = new Intent("org.valleria.bledemo.activity.updateuser.action");
                    intent.putExtra("user", mUser);
                    broadcastManager.a(intent);
                    setFinish();
                } else {
                    ToastUtil.showToast(EditUserMessageActivity.this, registerModel.getMsg());
                }
            }
        });
    }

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
                com.jph.takephoto.app.a_2 takePhoto = (com.jph.takephoto.app.a_2) EditUserMessageActivity.this.takePhoto;
                takePhoto.a(compressConfig, true);
                takePhoto.b(imageUri, cropOptions);
                dialog.dismiss();
            }
        });
        mFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.jph.takephoto.app.a_2 takePhoto = (com.jph.takephoto.app.a_2) EditUserMessageActivity.this.takePhoto;
                takePhoto.a(compressConfig, true);
                takePhoto.a(imageUri, cropOptions);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        takePhoto.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(String imagePath) {
        path = imagePath;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);
        mPhoto.setImageBitmap(bitmap);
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
        if (TextUtils.isEmpty(path))
            return;
        mFile = new File(path);
        c.e.a.a.a.c_2 post = d_2.d();
        post.a(HttpUrlAddress.ADDUSERPHPTO_ADDRESS);
        post.a("file", mFile.getName(), mFile);
        post.a().b(new c.e.a.a.b.b_2<ConfirmCode>() {
            @Override
            public ConfirmCode parseNetworkResponse(M response, int id) throws Exception {
                String resultCode = response.a().d();
                mPhotoUrl = resultCode;
                return null;
            }

            @Override
            public void onError(f call, Exception e, int id) {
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

    private void setAble(boolean b) {
        if (b) {
            mTitleExitImage.setClickable(true);
            mPhoto.setClickable(true);
            mResgister.setClickable(true);
            mTakePhotoLayout.setVisibility(View.INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, com.amap.api.navi.R.attr.amap_navi_color_text_btn_commit);
            mTakePhotoLayout.setAnimation(animation);
        } else {
            mTitleExitImage.setClickable(false);
            mPhoto.setClickable(false);
            mResgister.setClickable(false);
            mTakePhotoLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, com.amap.api.navi.R.attr.amap_navi_img_delete_route_header_input);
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
