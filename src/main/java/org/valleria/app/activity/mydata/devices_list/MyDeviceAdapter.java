/*
 * Fills a ListView with one row per MyDeviceModel.ViewsBean. Each row view caches its child views
 * in a ViewHolder kept in the view's tag, so recycled rows skip the lookups. The adapter keeps the
 * caller's list itself rather than a copy, so the owning activity adds or removes beans and then
 * calls notifyDataSetChanged. Each row's unbind button reports its position back to that activity
 * through OnDelete.
 */
package org.valleria.app.activity.mydata.devices_list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.List;

import org.valleria.util.Tools;

public class MyDeviceAdapter extends BaseAdapter {

    /**
     * The constructor stores this reference, so getCount and getView always read the activity's
     * current list.
     */
    private List<MyDeviceModel.ViewsBean> mData;
    /**
     * Serves both as the inflater context and as the receiver of unbind clicks.
     */
    private MyDevicesListAct ctx;

    public MyDeviceAdapter(MyDevicesListAct ctx, List<MyDeviceModel.ViewsBean> mData) {
        this.ctx = ctx;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder = null;
        // A null view means there is nothing to recycle: inflate a new row and store its holder in
        // the tag. Otherwise reuse the holder already stored on the view.
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.item_my_device_list, null);
            mHolder = new ViewHolder(view);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        MyDeviceModel.ViewsBean bean = mData.get(i);
        String deviceName = bean.getDeviceName();
        long addTime = bean.getAddTime();
        // addTime is turned into a string by concatenation before Tools formats it as a date.
        String bondedDate = Tools.getDateFromLongTime("" + addTime);
        mHolder.tvDate.setText("添加时间：" + bondedDate);
        // The name picks the style. BLK is tested before ROAD, so a name containing both gets the
        // BLK style. Any other name gets the third style, whose id label reads IMEI instead of
        // Mac.
        if (deviceName != null) {
            mHolder.tvName.setText(deviceName);
            if (deviceName.contains("BLK")) {
                mHolder.tvType.setText("设备类型：夜光版路宝宝");
                mHolder.ivDevice.setImageResource(R.mipmap.lubaobao_beiguangban);
                mHolder.tvMac.setText("Mac地址：" + (bean.getDeviceMac() != null ? bean.getDeviceMac() : ""));
            } else if (deviceName.contains("ROAD")) {
                mHolder.tvType.setText("设备类型：时尚版路宝宝");
                mHolder.ivDevice.setImageResource(R.mipmap.lubaobao_touminban);
                mHolder.tvMac.setText("Mac地址：" + (bean.getDeviceMac() != null ? bean.getDeviceMac() : ""));
            } else {
                mHolder.tvType.setText("设备类型：梦之航");
                mHolder.ivDevice.setImageResource(R.mipmap.mengzhihang);
                mHolder.tvMac.setText("IMEI编号：" + (bean.getDeviceMac() != null ? bean.getDeviceMac() : ""));
            }
        } else {
            mHolder.tvName.setText("Unknown Device");
            mHolder.tvType.setText("");
            mHolder.ivDevice.setImageResource(R.mipmap.default_pic);
            mHolder.tvMac.setText("");
        }

        // A fresh listener replaces the one from the view's earlier position, so a click always
        // reports the current index i.
        mHolder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ctx.OnDelete(i);
            }
        });
        return view;
    }


    /**
     * Holds one row's child views so they are looked up only once per inflated row.
     */
    private class ViewHolder {
        private TextView tvName; //名称
        private TextView tvType; //类型
        private ImageView ivDevice; //设备图片
        private TextView tvMac; //mac地址
        private TextView tvDate; //添加时间
        private TextView tvDel; //解绑
        private View vLine;

        public ViewHolder(View v) {
            tvName = (TextView) v.findViewById(R.id.tv_deviceName);
            ivDevice = (ImageView) v.findViewById(R.id.iv_deviceType);
            tvType = (TextView) v.findViewById(R.id.tv_deviceType);
            tvMac = (TextView) v.findViewById(R.id.tv_deviceMac);
            tvDate = (TextView) v.findViewById(R.id.tv_bondedDate);
            tvDel = (TextView) v.findViewById(R.id.tv_delete);
        }
    }
}
