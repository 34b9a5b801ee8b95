/*
 * Connects an EditUserMessageActivity to its layout. The two-argument constructor finds each view
 * by id, casts it to the declared type and writes it into the activity's field. For eight of the
 * views it also attaches a click listener that calls the activity's single onClick, which must
 * then tell the sources apart by the view it receives. Those eight views are also stored in this
 * class's fields, so unbind can detach their listeners after clearing the activity's fields.
 * unbind may run only once.
 */
package org.valleria.app.activity.mydata;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditUserMessageActivity_ViewBinding implements Unbinder {
  private EditUserMessageActivity target;

  /**
   * There is one field per clickable view; the views bound without listeners need only their
   * activity fields cleared.
   */
  private View titleExitImageView;

  private View photoView;

  private View cancelView;

  private View takePhotoView;

  private View photoDirView;

  private View resgisterView;

  private View takePhotoLayoutView;

  private View titleNextLayoutView;

  /**
   * Searches the whole window decor view, so the activity's content must already be set.
   */
  public EditUserMessageActivity_ViewBinding(EditUserMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so each anonymous listener can still call target.onClick after the constructor
   * returns.
   */
  public EditUserMessageActivity_ViewBinding(final EditUserMessageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and castView throws when the
    // view's type does not match. Each error message names the field and method given in the
    // description string.
    view = Utils.findRequiredView(source, R.id.title_exit_image, "field 'mTitleExitImage' and method 'onClick'");
    target.mTitleExitImage = Utils.castView(view, R.id.title_exit_image, "field 'mTitleExitImage'", ImageView.class);
    titleExitImageView = view;
    // The debouncing listener drops a click that follows another too closely, so a burst of taps
    // yields one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three title views get no listener, so they are only assigned here and nulled in
    // unbind.
    target.mTitleExitLayout = Utils.findRequiredViewAsType(source, R.id.title_exit_layout, "field 'mTitleExitLayout'", RelativeLayout.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    target.mTitleNextText = Utils.findRequiredViewAsType(source, R.id.title_next_text, "field 'mTitleNextText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.photo, "field 'mPhoto' and method 'onClick'");
    // castView checks that the photo view in the layout is a CircleImageView.
    target.mPhoto = Utils.castView(view, R.id.photo, "field 'mPhoto'", CircleImageView.class);
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The nickname EditText is bound without a listener.
    target.mNicknametx = Utils.findRequiredViewAsType(source, R.id.nicknametx, "field 'mNicknametx'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onClick'");
    target.mCancel = Utils.castView(view, R.id.cancel, "field 'mCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_photo, "field 'mTakePhoto' and method 'onClick'");
    target.mTakePhoto = Utils.castView(view, R.id.take_photo, "field 'mTakePhoto'", TextView.class);
    takePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_dir, "field 'mPhotoDir' and method 'onClick'");
    target.mPhotoDir = Utils.castView(view, R.id.photo_dir, "field 'mPhotoDir'", TextView.class);
    photoDirView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.resgister, "field 'mResgister' and method 'onClick'");
    target.mResgister = Utils.castView(view, R.id.resgister, "field 'mResgister'", Button.class);
    resgisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.takePhoto_layout, "field 'mTakePhotoLayout' and method 'onClick'");
    target.mTakePhotoLayout = Utils.castView(view, R.id.takePhoto_layout, "field 'mTakePhotoLayout'", LinearLayout.class);
    takePhotoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // title_next_layout has a listener but no activity field, so only titleNextLayoutView keeps it
    // for unbind.
    view = Utils.findRequiredView(source, R.id.title_next_layout, "method 'onClick'");
    titleNextLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditUserMessageActivity target = this.target;
    // After the first unbind target is null, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleExitImage = null;
    target.mTitleExitLayout = null;
    target.mTitleText = null;
    target.mTitleNextText = null;
    target.mPhoto = null;
    target.mNicknametx = null;
    target.mCancel = null;
    target.mTakePhoto = null;
    target.mPhotoDir = null;
    target.mResgister = null;
    target.mTakePhotoLayout = null;

    // Each removed listener had captured the activity, so this drops the views' references back to
    // it.
    titleExitImageView.setOnClickListener(null);
    titleExitImageView = null;
    photoView.setOnClickListener(null);
    photoView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    photoDirView.setOnClickListener(null);
    photoDirView = null;
    resgisterView.setOnClickListener(null);
    resgisterView = null;
    takePhotoLayoutView.setOnClickListener(null);
    takePhotoLayoutView = null;
    titleNextLayoutView.setOnClickListener(null);
    titleNextLayoutView = null;
  }
}
