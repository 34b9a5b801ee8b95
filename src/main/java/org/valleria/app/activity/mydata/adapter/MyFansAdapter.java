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

import androidx.appcompat.app.m;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import c.b.a.c_2;
import c.b.a.g.e_2;
import c.b.a.k;
import c.e.a.a.a.b_2;
import c.e.a.a.d_2;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.Gson;

import d.M;
import d.f;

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

public class MyFansAdapter extends RecyclerView.a_2<MyFansAdapter.ViewHolder> {
    private Context mContext;
    private List<FansListModle.ViewsBean> mDataset;
    private User mUser;
    public MyFansAdapter(List<FansListModle.ViewsBean> dataset, Context context) {
        super();
        this.mDataset = dataset;
        this.mContext = context;
        this.mUser= Tools.loadUserMessage(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View view = View.inflate(mContext, R.layout.item_focus_fans, null);
        ViewHolder holder= new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final FansListModle.ViewsBean viewsBean = mDataset.get(position);
        viewHolder.mUserName.setText(viewsBean.getUserName());
        if (viewsBean.getIsFocus() == 1) {
            viewHolder.mFocus.setSelected(true);
            viewHolder.mFocusTxt.setText("已关注");
            viewHolder.mFocusTxt.setTextColor(Color.parseColor("#888888"));
        } else {
            viewHolder.mFocus.setSelected(false);
            viewHolder.mFocusTxt.setText("加关注");
            viewHolder.mFocusTxt.setTextColor(Color.parseColor("#efb336"));
        }
        k<Drawable> requestBuilder = c_2.b(mContext).a(HttpUrlAddress.GETUSERPHOTO_ADDRESS + viewsBean.getHeadPohoto());
        requestBuilder.a(new e_2().a(R.mipmap.take_photo));
        requestBuilder.a(viewHolder.mUserPhoto);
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
        return mDataset == null ? 0 : mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.w {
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
        if (viewBean.getIsFocus() == 0) {
            addFocus(viewBean);
            return;
        }
        m.a_2 builder = new m.a_2(mContext);
        builder.b("确定取消关注么？");
        builder.a("取消", null);
        builder.c("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancleFocus(viewBean);
            }
        });
        builder.c();
    }


    private void addFocus(final FansListModle.ViewsBean viewBean) {
        b_2 request = d_2.d();
        request.a(HttpUrlAddress.ADD_FOCUS);
        c.e.a.a.a.c_2 cRequest = (c.e.a.a.a.c_2) request;
        cRequest.a("fromUserId", "" + mUser.getAccount());
        cRequest.a("toUserId", "" + viewBean.getAccount());
        cRequest.a().b(new c.e.a.a.b.b_2<FocusResponse>() {

            @Override
            public FocusResponse parseNetworkResponse(M response, int id) throws Exception {
                String string = response.a().d();
                FocusResponse mConfirmCode = new Gson().fromJson(string, FocusResponse.class);
                return mConfirmCode;
            }

            @Override
            public void onError(f call, Exception e, int id) {
                    ToastUtil.showToast(mContext, e.toString());

            }

            @Override
            public void onResponse(FocusResponse response, int id) {
                ToastUtil.showToast(mContext, response.getMsg());
                    if (response.getResultCode() == 0) {
                        viewBean.setIsFocus(1);
                        notifyDataSetChanged();
                    }
                }
        });
    }

    private void cancleFocus(final FansListModle.ViewsBean viewBean) {

        b_2 request = d_2.d();
        request.a(HttpUrlAddress.CANCEL_FOCUS);
        c.e.a.a.a.c_2 cRequest = (c.e.a.a.a.c_2) request;
        cRequest.a("fromUserId", "" + mUser.getAccount());
        cRequest.a("toUserId", "" + viewBean.getAccount());
        cRequest.a().b(new c.e.a.a.b.b_2<FocusResponse>() {

            @Override
            public FocusResponse parseNetworkResponse(M response, int id) throws Exception {
                String string = response.a().d();
                FocusResponse mConfirmCode = new Gson().fromJson(string, FocusResponse.class);
                return mConfirmCode;
            }

            @Override
            public void onError(f call, Exception e, int id) {
                ToastUtil.showToast(mContext, e.toString());

            }

            @Override
            public void onResponse(FocusResponse response, int id) {
                ToastUtil.showToast(mContext, response.getMsg());
                if (response.getResultCode() == 0) {
                    viewBean.setIsFocus(0);
                    notifyDataSetChanged();
                }
            }
        });
    }
}
