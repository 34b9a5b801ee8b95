/*
 * Connects the six view fields of a follow-list row holder to the child views found in the row,
 * and can later release them. Each lookup uses a resource ID and a cast to the field's type. A
 * missing view or a view of the wrong type fails at once, with the quoted field name in the
 * message. unbind clears every field and forgets the holder.
 */
package org.valleria.app.activity.mydata.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFocusAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MyFocusAdapter.ViewHolder target;

    public MyFocusAdapter$ViewHolder_ViewBinding(MyFocusAdapter.ViewHolder target, View source) {
        this.target = target;

        target.mUserPhoto = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'mUserPhoto'", CircleImageView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
        target.mFocus = Utils.findRequiredViewAsType(source, R.id.focus, "field 'mFocus'", ImageView.class);
        target.mFocusTxt = Utils.findRequiredViewAsType(source, R.id.focus_txt, "field 'mFocusTxt'", TextView.class);
        target.mItemContaint = Utils.findRequiredViewAsType(source, R.id.item_containt, "field 'mItemContaint'", RelativeLayout.class);
        target.mFocusContaint = Utils.findRequiredViewAsType(source, R.id.focus_containt, "field 'mFocusContaint'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MyFocusAdapter.ViewHolder target = this.target;
        // Because target is nulled below, a repeated unbind throws here instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserPhoto = null;
        target.mUserName = null;
        target.mFocus = null;
        target.mFocusTxt = null;
        target.mItemContaint = null;
        target.mFocusContaint = null;
    }
}
