/*
 * Shows a list of fans, each row with a name, an avatar and a follow toggle, and lets the current
 * user follow or unfollow that person. Binding reads the row's isFocus flag to set the toggle's
 * selected state, label and colour. Tapping the toggle either posts an add request at once or asks
 * for confirmation and then posts a cancel request. When the server returns result code 0, the
 * callback flips the same bean's flag and refreshes the whole list, so the row redraws from the
 * updated model.
 */
package org.valleria.app.activity.mydata.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.zhy.http.okhttp.OkHttpUtils;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.valleria.app.activity.modle.User;
import org.valleria.app.activity.mydata.modle.FansListModle;
import org.valleria.app.activity.mydata.modle.FocusResponse;
import org.valleria.util.HttpUrlAddress;
import org.valleria.util.ToastUtil;
import org.valleria.util.Tools;

/**
 * Description：粉丝列表适配器
 */

public class MyFansAdapter extends RecyclerView.Adapter<MyFansAdapter.ViewHolder> {
    private Context mContext;
    /**
     * This is held by reference, not copied, so the add and cancel callbacks change beans inside
     * it; a null list is treated as empty.
     */
    private List<FansListModle.ViewsBean> mDataset;
    private User mUser;
    public MyFansAdapter(List<FansListModle.ViewsBean> dataset, Context context) {
        super();
        this.mDataset = dataset;
        this.mContext = context;
        // The user is loaded once here, and its account is sent as fromUserId in every request, so
        // a later change of login is not seen by this adapter.
        this.mUser= Tools.loadUserMessage(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // No parent is passed, so layout parameters declared on the root of the item layout are
        // not applied at this point.
        View view = View.inflate(mContext, R.layout.item_focus_fans, null);
        ViewHolder holder= new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The listeners below capture this bean; because every bind replaces both listeners, a
        // recycled holder never acts on the item it showed before.
        final FansListModle.ViewsBean viewsBean = mDataset.get(position);
        viewHolder.mUserName.setText(viewsBean.getUserName());
        // Only 1 counts as followed here, and 0 or any other value shows the unfollowed look. For
        // example, isFocus 1 gives a selected icon, the label 已关注 and colour #888888.
        if (viewsBean.getIsFocus() == 1) {
            viewHolder.mFocus.setSelected(true);
            viewHolder.mFocusTxt.setText("已关注");
            viewHolder.mFocusTxt.setTextColor(Color.parseColor("#888888"));
        } else {
            viewHolder.mFocus.setSelected(false);
            viewHolder.mFocusTxt.setText("加关注");
            viewHolder.mFocusTxt.setTextColor(Color.parseColor("#efb336"));
        }
        // The avatar address is the base photo address with the bean's photo value appended. The
        // placeholder shows until the load finishes.
        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(HttpUrlAddress.GETUSERPHOTO_ADDRESS + viewsBean.getHeadPohoto());
        requestBuilder.apply(new RequestOptions().placeholder(R.mipmap.take_photo));
        requestBuilder.into(viewHolder.mUserPhoto);
        viewHolder.mFocusContaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(viewsBean);
            }
        });
        viewHolder.mItemContaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mDataset == null ? 0 : mDataset.size();
    }

    /**
     * Holds the six row views; ButterKnife.bind fills them through the matching binding class by
     * looking each ID up inside itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.user_photo)
        CircleImageView mUserPhoto;
        @BindView(R.id.user_name)
        TextView mUserName;
        @BindView(R.id.focus)
        ImageView mFocus;
        @BindView(R.id.focus_txt)
        TextView mFocusTxt;
        @BindView(R.id.item_containt)
        RelativeLayout mItemContaint;
        @BindView(R.id.focus_containt)
        LinearLayout mFocusContaint;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * 显示取消加关注dialog
     */
    private void showDialog(final FansListModle.ViewsBean viewBean) {
        // Only 0 follows at once without a dialog; any other value, such as 1, asks for
        // confirmation before unfollowing.
        if (viewBean.getIsFocus() == 0) {
            addFocus(viewBean);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("确定取消关注么？");
        // The negative button has no listener, so it only closes the dialog and nothing is sent.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancleFocus(viewBean);
            }
        });
        builder.show();
    }


    private void addFocus(final FansListModle.ViewsBean viewBean) {
        // Posts a form with the current user as fromUserId and the row's user as toUserId, for
        // example fromUserId=1001 and toUserId=2002 when those are the two accounts.
        com.zhy.http.okhttp.builder.PostFormBuilder cRequest = OkHttpUtils.post();
        cRequest.url(HttpUrlAddress.ADD_FOCUS);
        // The empty-string prefix turns the account into text whatever its type; a null reference
        // becomes the text null.
        cRequest.addParams("fromUserId", "" + mUser.getAccount());
        cRequest.addParams("toUserId", "" + viewBean.getAccount());
        cRequest.build().execute(new com.zhy.http.okhttp.callback.Callback<FocusResponse>() {

            @Override
            public FocusResponse parseNetworkResponse(Response response, int id) throws Exception {
                // A response body can be read only once, so the whole text is taken here and
                // parsed into the FocusResponse that onResponse receives.
                String string = response.body().string();
                FocusResponse mConfirmCode = new Gson().fromJson(string, FocusResponse.class);
                return mConfirmCode;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                    // A network or parse failure only shows a toast, and the bean and list stay
                    // unchanged.
                    ToastUtil.showToast(mContext, e.toString());

            }

            @Override
            public void onResponse(FocusResponse response, int id) {
                // The server message is shown for every parsed reply, but only result code 0
                // changes local state.
                ToastUtil.showToast(mContext, response.getMsg());
                    if (response.getResultCode() == 0) {
                        viewBean.setIsFocus(1);
                        // Redraws all rows, so this row switches to the followed label; a nonzero
                        // code leaves the row as it was.
                        notifyDataSetChanged();
                    }
                }
        });
    }

    private void cancleFocus(final FansListModle.ViewsBean viewBean) {

        com.zhy.http.okhttp.builder.PostFormBuilder cRequest = OkHttpUtils.post();
        // This uses the same form as addFocus but sends it to the cancel address, and it runs only
        // after the user confirms in the dialog.
        cRequest.url(HttpUrlAddress.CANCEL_FOCUS);
        cRequest.addParams("fromUserId", "" + mUser.getAccount());
        cRequest.addParams("toUserId", "" + viewBean.getAccount());
        cRequest.build().execute(new com.zhy.http.okhttp.callback.Callback<FocusResponse>() {

            @Override
            public FocusResponse parseNetworkResponse(Response response, int id) throws Exception {
                String string = response.body().string();
                FocusResponse mConfirmCode = new Gson().fromJson(string, FocusResponse.class);
                return mConfirmCode;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(mContext, e.toString());

            }

            @Override
            public void onResponse(FocusResponse response, int id) {
                ToastUtil.showToast(mContext, response.getMsg());
                if (response.getResultCode() == 0) {
                    // Setting the flag back to 0 makes both onBindViewHolder and showDialog treat
                    // the fan as not followed, so the next tap follows again without a dialog.
                    viewBean.setIsFocus(0);
                    notifyDataSetChanged();
                }
            }
        });
    }
}
