/*
 * Binds a list of AMap search tips to rows inflated from item_search_tip, reusing recycled rows
 * through a ViewHolder kept in the row tag. The type and searchContent fields are read on every
 * getView call: in TYPE_TIP mode the title gets a coloured match and the last row loses its
 * dividers. Rows whose tip lacks an address, district or point are drawn as a larger title-only
 * entry without buttons. Taps on a row's go area or emulator text reach the OnClickGo listener
 * with that row's Tip, which is stored in the tapped view's tag.
 */
package org.valleria.app.activity.gaodenavi.search_dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.embednet.wdluo.bleplatformsdkdemo.R;

import java.util.List;

import org.valleria.util.DisplayUtil;

public class LocationSearchTipAdapter extends BaseAdapter {
    public static final int TYPE_RECORDS = 0;
    public static final int TYPE_TIP = 1;

    /**
     * Stays null until setSearchContent is called, and while null no part of the title is
     * coloured.
     */
    private String searchContent;
    private Context ctx;
    private List<Tip> mData;
    /**
     * Any value other than TYPE_TIP, such as TYPE_RECORDS, shows the title without a highlight and
     * keeps the last row's dividers.
     */
    private int type = TYPE_TIP;
    private OnClickGo listener;

    public LocationSearchTipAdapter(Context ctx, List<Tip> mData, OnClickGo listener) {
        this.ctx = ctx;
        this.mData = mData;
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_search_tip, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Tip tip = mData.get(position);
        if (type == TYPE_TIP) {
            // A null name becomes an empty string because changeColor calls contains on it.
            changeColor(tip.getName() == null ? "" : tip.getName(), holder.tvTitle);
        } else {
            holder.tvTitle.setText(tip.getName());
        }

        // Rows are recycled, so each branch sets every visibility it controls; otherwise a reused
        // row would keep the previous tip's state.
        if (tip.getAddress() == null || tip.getAddress().isEmpty()
                || tip.getDistrict() == null || tip.getDistrict().isEmpty()
                || tip.getPoint() == null) {
            holder.tvContent.setVisibility(View.GONE);
            holder.rlGo.setVisibility(View.GONE);
            holder.tvEmulator.setVisibility(View.GONE);
            holder.iv_location.setVisibility(View.INVISIBLE);
            // The dimension comes back in pixels and px2sp converts it, because setTextSize takes
            // sp units by default.
            holder.tvTitle.setTextSize(DisplayUtil.px2sp(ctx, ctx.getResources().getDimension(R.dimen.x50)));
            holder.line2.setVisibility(View.VISIBLE);
            holder.line1.setVisibility(View.GONE);
            holder.tvContent.setText("");
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.rlGo.setVisibility(View.VISIBLE);
            holder.iv_location.setVisibility(View.VISIBLE);
            holder.tvEmulator.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextSize(DisplayUtil.px2sp(ctx, ctx.getResources().getDimension(R.dimen.x40)));
            holder.line2.setVisibility(View.GONE);
            holder.line1.setVisibility(View.VISIBLE);
        }

        // District and address are joined with no separator between them; in compact rows the text
        // view is hidden anyway.
        holder.tvContent.setText(tip.getDistrict() + tip.getAddress());

        // INVISIBLE still keeps the divider's space in the layout, so the last row stays the same
        // height.
        if (position == mData.size() - 1 && type == TYPE_TIP) {
            holder.line1.setVisibility(View.INVISIBLE);
            holder.line2.setVisibility(View.INVISIBLE);
        }

        // The Tip is put in the tag so the single shared listener can tell which row was tapped.
        holder.rlGo.setTag(tip);
        holder.rlGo.setOnClickListener(onClickGo);
        holder.tvEmulator.setTag(tip);
        holder.tvEmulator.setOnClickListener(onClickGo);

        return convertView;
    }


    /**
     * Looks each child view up once per inflated row; getView then reuses these references.
     */
    private class ViewHolder {
        private TextView tvTitle, tvContent;
        private TextView tvGo,tvEmulator;
        private View line1, line2;
        private RelativeLayout rlGo;
        private ImageView iv_location;

        public ViewHolder(View v) {
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvContent = (TextView) v.findViewById(R.id.tv_content);
            tvGo = (TextView) v.findViewById(R.id.tv_overHere);
            line1 = v.findViewById(R.id.line_bottom1);
            line2 = v.findViewById(R.id.line_bottom2);
            rlGo = (RelativeLayout) v.findViewById(R.id.rl_overHere);
            iv_location = (ImageView) v.findViewById(R.id._iv_location);
            tvEmulator = (TextView) v.findViewById(R.id.tv_emulatorNavi);
        }
    }

    // Shows the title with the first match of the search text highlighted
    private void changeColor(String content, TextView tvTitle) {
        // The match is case-sensitive, and only the first occurrence is coloured: for content
        // "Main Street" and search "Street", firstIndex is 5 and lastIndex is 11.
        if (searchContent != null && content.contains(searchContent)) {
            int firstIndex = content.indexOf(searchContent);
            int lastIndex = firstIndex + searchContent.length();
            SpannableString ss = new SpannableString(content);
            ForegroundColorSpan color = new ForegroundColorSpan(ctx.getResources().getColor(R.color.color_1e98ff));
            ss.setSpan(color, firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(ss);
        } else {
            tvTitle.setText(content);
        }
    }

    /**
     * One listener serves both buttons: the rl_overHere id goes to onClick, and any other view,
     * which here is the emulator text, goes to onClickEmulator.
     */
    private View.OnClickListener onClickGo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_overHere) {
                listener.onClick((Tip) v.getTag());
            } else {
                listener.onClickEmulator((Tip) v.getTag());
            }
        }
    };

}
