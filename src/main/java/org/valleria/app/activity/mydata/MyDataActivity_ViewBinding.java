/*
 * Connects MyDataActivity's annotated fields and its onClick method to real views. The
 * one-argument constructor searches the window's decor view. The two-argument constructor looks up
 * each id, casts the view to the field's type and stores it in the target. Three of the views also
 * get a debounced listener that forwards clicks to target.onClick. A missing or mistyped view
 * fails at lookup with a message naming the field. unbind undoes all of this: it clears every
 * field and detaches the three listeners, and a second call is rejected.
 */
package org.valleria.app.activity.mydata;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyDataActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then serves as the marker that the bindings are already cleared.
   */
  private MyDataActivity target;

  /**
   * Kept separately so unbind can detach the listener even after the target's field has been
   * nulled.
   */
  private View titleExitImageView;

  private View titleNextTextView;

  private View photoView;

  public MyDataActivity_ViewBinding(MyDataActivity target) {
    // The decor view covers the whole window, so this only finds the views once setContentView has
    // run, as MyDataActivity does before binding.
    this(target, target.getWindow().getDecorView());
  }

  public MyDataActivity_ViewBinding(final MyDataActivity target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception thrown when the id is missing from source.
    view = Utils.findRequiredView(source, R.id.title_exit_image, "field 'mTitleExitImage' and method 'onClick'");
    target.mTitleExitImage = Utils.castView(view, R.id.title_exit_image, "field 'mTitleExitImage'", ImageView.class);
    titleExitImageView = view;
    // Ignores clicks that come in quick succession, so a double tap does not, for example, start
    // ImageActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, so onClick can tell the three sources apart by id.
        target.onClick(p0);
      }
    });
    target.mTitleExitLayout = Utils.findRequiredViewAsType(source, R.id.title_exit_layout, "field 'mTitleExitLayout'", RelativeLayout.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.title_next_text, "field 'mTitleNextText' and method 'onClick'");
    target.mTitleNextText = Utils.castView(view, R.id.title_next_text, "field 'mTitleNextText'", TextView.class);
    titleNextTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo, "field 'mPhoto' and method 'onClick'");
    target.mPhoto = Utils.castView(view, R.id.photo, "field 'mPhoto'", CircleImageView.class);
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mAccountTx = Utils.findRequiredViewAsType(source, R.id.accounttx, "field 'mAccountTx'", TextView.class);
    target.mPhonetx = Utils.findRequiredViewAsType(source, R.id.phonetx, "field 'mPhonetx'", TextView.class);
    target.mNicknametx = Utils.findRequiredViewAsType(source, R.id.nicknametx, "field 'mNicknametx'", TextView.class);
    target.mTitleNextLayout = Utils.findRequiredViewAsType(source, R.id.title_next_layout, "field 'mTitleNextLayout'", RelativeLayout.class);
    target.mPhotoContaint = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'mPhotoContaint'", ImageView.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_layout, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mToolbarTab = Utils.findRequiredViewAsType(source, R.id.toolbar_tab, "field 'mToolbarTab'", TabLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mMainVpContainer = Utils.findRequiredViewAsType(source, R.id.main_vp_container, "field 'mMainVpContainer'", ViewPager.class);
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", CoordinatorLayout.class);
    target.mHeadLayout = Utils.findRequiredViewAsType(source, R.id.head_layout, "field 'mHeadLayout'", LinearLayout.class);
    // Declared as a plain View, so no cast or type check is needed.
    target.mTopHoldview = Utils.findRequiredView(source, R.id.top_holdview, "field 'mTopHoldview'");
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolBar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MyDataActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleExitImage = null;
    target.mTitleExitLayout = null;
    target.mTitleText = null;
    target.mTitleNextText = null;
    target.mPhoto = null;
    target.mAccountTx = null;
    target.mPhonetx = null;
    target.mNicknametx = null;
    target.mTitleNextLayout = null;
    target.mPhotoContaint = null;
    target.mCollapsingToolbarLayout = null;
    target.mToolbarTab = null;
    target.mAppBarLayout = null;
    target.mMainVpContainer = null;
    target.mRootLayout = null;
    target.mHeadLayout = null;
    target.mTopHoldview = null;
    target.mToolBar = null;

    // Detaching the listeners stops these views from keeping the activity reachable through the
    // anonymous listeners.
    titleExitImageView.setOnClickListener(null);
    titleExitImageView = null;
    titleNextTextView.setOnClickListener(null);
    titleNextTextView = null;
    photoView.setOnClickListener(null);
    photoView = null;
  }
}
