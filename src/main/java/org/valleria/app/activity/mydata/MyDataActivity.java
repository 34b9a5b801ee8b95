/*
 * Shows the user's profile screen: a collapsing header with avatar, nickname, account and phone
 * above a tabbed ViewPager whose pages are built from the account. onCreate loads the stored User
 * first, then initView wires the title bar, the app bar scroll listener and the pager/tab pair,
 * initStateBar sizes a spacer to the status bar, and initData fills the header from the User. As
 * the header collapses, the scroll listener switches the title bar between a transparent state and
 * a colored state. Every exit goes through finish, which returns the change flag and the current
 * User to the caller.
 */
package org.valleria.app.activity.mydata;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.valleria.app.activity.common.BaseActivity;
import org.valleria.app.activity.common.ImageActivity;
import org.valleria.app.activity.modle.User;
import org.valleria.app.activity.mydata.adapter.MyDataViewPagerAdapter;
import org.valleria.util.DisplayUtil;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.PreferenceUtils;
import org.valleria.util.Tools;

public class MyDataActivity extends BaseActivity {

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
    @BindView(R.id.accounttx)
    TextView mAccountTx;
    @BindView(R.id.phonetx)
    TextView mPhonetx;
    @BindView(R.id.nicknametx)
    TextView mNicknametx;
    @BindView(R.id.title_next_layout)
    RelativeLayout mTitleNextLayout;
    /**
     * Not annotated, so it stays null until initView looks it up by hand; the scroll listener
     * depends on that lookup having run.
     */
    LinearLayout mContainLayout;
    @BindView(R.id.photo_view)
    ImageView mPhotoContaint;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.toolbar_tab)
    TabLayout mToolbarTab;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.main_vp_container)
    ViewPager mMainVpContainer;
    @BindView(R.id.root_layout)
    CoordinatorLayout mRootLayout;
    @BindView(R.id.head_layout)
    LinearLayout mHeadLayout;
    @BindView(R.id.top_holdview)
    View mTopHoldview;
    @BindView(R.id.tool_bar)
    Toolbar mToolBar;

    /**
     * Created with the activity on the main thread, so posted runnables run there, after the
     * current offset callback returns.
     */
    private Handler mHandler = new Handler();
    private User mUser;
    private String userPhotoPath;
    /**
     * Set only by clearUser; finish reports it to the caller and then resets it.
     */
    private boolean change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content now draws under the status bar, which is why initStateBar gives mTopHoldview the
        // status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_my_data);
        ButterKnife.bind(this);
        // Must come before initView, because the adapter and the scroll listener both read mUser.
        mUser = Tools.loadUserMessage(this);
        initView();
        initStateBar();
        // Starts in the expanded state, matching what the listener's else branch restores.
        initToolBar(true);
        initData();
    }


    /**
     * 设置toolbar 的fitsSystemWindow
     */
    private void initToolBar(boolean flage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置为false，toolbar会位于statusbar的下面，使statusbar始终显示透明色效果
            mToolBar.setFitsSystemWindows(flage);
        }
    }

    private void initStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置状态栏展示高度
            ViewGroup.LayoutParams layoutParams = mTopHoldview.getLayoutParams();
            layoutParams.height = DisplayUtil.getStatusHeightPx(this);
            mTopHoldview.setLayoutParams(layoutParams);
            //设置状态栏透明颜色
            mTopHoldview.setBackgroundColor(Color.TRANSPARENT);
            //如果大于5.0则设置为true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //设置为true，使用fitsSystemWindow属性,根据系统订制化parent的padding，这个方法是api大于20才能使用
                mHeadLayout.setFitsSystemWindows(true);
                mToolBar.setFitsSystemWindows(true);
            }
        }
    }

    private void initView() {
        mContainLayout = findViewById(R.id.title_contain_layout);
        mTitleExitImage.setImageResource(R.drawable.selector_ic_back);
        mTitleExitLayout.setVisibility(View.VISIBLE);
        mTitleNextText.setText("编辑");
        mContainLayout.setBackgroundDrawable(null);
        mTitleNextLayout.setBackgroundDrawable(null);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
                //最小显示距离
                final int limit = mHeadLayout.getHeight() - mToolBar.getHeight();
                //当前显示距离
                final int current = 0 - verticalOffset;
                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // collapses, so current is the distance scrolled. For example, with a 600px
                // header, a 150px toolbar and dip2px returning 40 for 20, limit is 450 and the
                // collapsed style applies from 410px of scroll.
                if (current >= limit - DisplayUtil.dip2px(MyDataActivity.this, 20.0F)) {
                    // Posted again on every offset change; each runnable only sets fixed values,
                    // so running it repeatedly changes nothing more.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initToolBar(false);
                            mContainLayout.setBackgroundResource(R.color.colorPrimary);
                            mTitleNextLayout.setBackgroundResource(R.drawable.selector_blue);
                            mTitleText.setText(mUser.getUserNameText());
                        }
                    });

                } else {
                    // Undoes the collapsed style: transparent backgrounds, toolbar fitting system
                    // windows again, empty title.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mContainLayout.setBackgroundDrawable(null);
                            mTitleNextLayout.setBackgroundDrawable(null);
                            initToolBar(true);
                            mTitleText.setText("");
                        }
                    });

                }
            }
        });
        // The account is turned into a String for the adapter; the empty-string prefix does the
        // conversion.
        MyDataViewPagerAdapter vpAdapter = new MyDataViewPagerAdapter(getSupportFragmentManager(), this, ""+mUser.getAccount());
        mMainVpContainer.setAdapter(vpAdapter);
        //给mViewPager设置滑动监听
        mMainVpContainer.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mToolbarTab));
        //给mTabLayout绑定mViewPager
        mToolbarTab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mMainVpContainer));

    }

    private void initData() {
        if (mUser != null) {
            if (TextUtils.isEmpty(mUser.getUserName())) {
                // A user with no name is shown as the guest label followed by the account, e.g.
                // account 1234 gives "游客1234".
                mNicknametx.setText("游客" + mUser.getAccount());
            } else {
                mNicknametx.setText(mUser.getUserName());
            }

            // Concatenating with "" makes setText take a String; an int argument would be looked
            // up as a string resource id instead.
            mAccountTx.setText(mUser.getAccount() + "");
            mPhonetx.setText(mUser.getSimId());

            // With no photo, userPhotoPath stays null, so a tap on the avatar opens ImageActivity
            // with a null IMAGE_URL.
            if (TextUtils.isEmpty(mUser.getHeadPohoto())) {
                mPhoto.setImageResource(R.mipmap.take_photo);
            } else {
                // The same URL feeds two views: the small circular avatar through the base class
                // loader, and the large header image through Glide with a placeholder while it
                // loads.
                userPhotoPath = HttpUrlAddress.GETUSERPHOTO_ADDRESS + mUser.getHeadPohoto();
                mImageLoader.displayImage(userPhotoPath, mPhoto, options);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(userPhotoPath);
                requestBuilder.apply(new RequestOptions().placeholder(R.mipmap.lkd));
                requestBuilder.into(mPhotoContaint);
            }

        }
    }




    /**
     * The views behind these three ids get their click listeners in MyDataActivity_ViewBinding,
     * and each listener forwards here.
     */
    @OnClick({R.id.title_exit_image, R.id.title_next_text, R.id.photo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_exit_image:

                finish();
                break;
            case R.id.title_next_text:
                Intent intent = new Intent(MyDataActivity.this, EditUserMessageActivity.class);
                startActivity(intent);
                // Closing here sends this screen's result back to its caller before the editor is
                // shown.
                finish();
                break;
            case R.id.photo:
                Intent intent2 = new Intent(this, ImageActivity.class);
                intent2.putExtra("IMAGE_URL", userPhotoPath);
                startActivity(intent2);
                break;

        }
    }

    /**
     * Replaces the current user with a guest record that keeps only the stored MAC and
     * phoneAccount (-1 if none is stored). It saves that record, marks the data as changed, tells
     * local receivers through the CLEAN_MESSAGE broadcast, and then closes.
     */
    private void clearUser(){
        String mac = PreferenceUtils.getPrefString(this,"MAC","");
        mUser = new User();
        mUser.setGust(2);
        mUser.setMac(mac);
        mUser.setHeadPohoto("");
        mUser.setAccount(PreferenceUtils.getPrefInt(this,"phoneAccount",-1));
        Tools.setUserMessage(MyDataActivity.this,mUser);
        change = true;
        LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(MyDataActivity.this);
        Intent intnet = new Intent("org.valleria.bledemo.activity.CLEAN_MESSAGE");
        mLBM.sendBroadcast(intnet);
        finish();
    }
    @Override
    public void finish() {
        // Every close path, back arrow or edit or clearUser, returns the change flag and the
        // current User with result code 0.
        Intent intent = new Intent();
        intent.putExtra("change",change);
        intent.putExtra("user",mUser);
        setResult(0,intent);
        // Reset after being recorded, so a later finish call reports false unless clearUser runs
        // again.
        change = false;
        super.finish();
    }


}
