/*
 * List adapter that draws one row per entry of a list it shares with AddDeviceAct, while ignoring
 * the entries' contents. Position 0 always shows the first device type and every other position
 * shows the second. Each row's bound-device label comes from preferences on every bind:
 * huhangDeviceName for row 0 and bondDeviceName for the rest. Inflated rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package org.valleria.app.activity.common.add_device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.google.gson.JsonObject;

import java.util.List;

import org.valleria.util.PreferenceUtils;

public class DeviceInfoAdapter extends BaseAdapter {

    private Context ctx;
    private List<JsonObject> mData;

    public DeviceInfoAdapter(Context ctx, List<JsonObject> mData) {
        this.ctx = ctx;
        // The caller's list is kept, not copied, so the caller's changes show up after
        // notifyDataSetChanged.
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing. getItem has no such check.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows have no identity of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets its child lookups done once and saved in the tag; a recycled view takes
        // them back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_device_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the image, title, description, label text and label visibility. This
        // means a recycled view from the other position keeps nothing stale.
        if (position == 0) {
            holder.ivDevice.setImageResource(R.mipmap.mengzhihang);
            holder.tvDeviceType.setText("梦之航");
            holder.tvDeviceInfo.setText("极速定位\n水平仪\n海拔仪\n坐标仪\n指南针\n电压检测\n电子时钟");
            // Read again on every bind, so a name AddMZHAct saves appears on the next refresh. The
            // default "" counts as unbound and hides the label.
            String deviceName = PreferenceUtils.getPrefString(ctx, "huhangDeviceName", "");
            if (!"".equals(deviceName)) {
                holder.tvDeviceBonded.setVisibility(View.VISIBLE);
                holder.tvDeviceBonded.setText("(当前绑定:" + deviceName + ")");
            } else {
                holder.tvDeviceBonded.setVisibility(View.GONE);
            }
        } else {
            holder.ivDevice.setImageResource(R.mipmap.lubaobao_touminban);
            holder.tvDeviceType.setText("路宝宝(透明/背光)");
            holder.tvDeviceInfo.setText("实时导航\n时间日期\nGPS/磁场双通道指南针\n卫星海拔仪\n数字车速表\n卫星自动授时电子时钟");
            // Same rule as row 0 but with the bondDeviceName key. For example, a stored name "ABC"
            // makes the label read "(当前绑定:ABC)".
            String deviceName = PreferenceUtils.getPrefString(ctx, "bondDeviceName", "");
            if (!"".equals(deviceName)) {
                holder.tvDeviceBonded.setVisibility(View.VISIBLE);
                holder.tvDeviceBonded.setText("(当前绑定:" + deviceName + ")");
            } else {
                holder.tvDeviceBonded.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the view is inflated, so getView does not
     * search the layout each time.
     */
    private class ViewHolder {
        TextView tvDeviceType;
        TextView tvDeviceInfo;
        TextView tvAdd;
        ImageView ivDevice;
        TextView tvDeviceBonded;

        public ViewHolder(View v) {
            tvDeviceType = (TextView) v.findViewById(R.id.tv_deviceType);
            tvDeviceInfo = (TextView) v.findViewById(R.id.tv_deviceInfo);
            tvAdd = (TextView) v.findViewById(R.id.tv_add);
            ivDevice = (ImageView) v.findViewById(R.id.iv_device);
            tvDeviceBonded = (TextView) v.findViewById(R.id.tv_deviceBonded);
        }
    }
}
