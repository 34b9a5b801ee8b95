/*
 * Feeds a grid of labelled icons. Each position shows images[position] with names[position], and a
 * recycled cell is filled again rather than inflated anew.
 */
package org.valleria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.embednet.wdluo.bleplatformsdkdemo.R;

/**
 * 导航页的常用地点
 */
public class BDNaviGridAdapter extends BaseAdapter {
    private Context context;
    private String[] names;
    /**
     * Runs parallel to names and must be at least as long. getView indexes both arrays with the
     * same position, while getCount takes its length from names alone.
     */
    private int[] images;

    public BDNaviGridAdapter(Context context, String[] names, int[] images) {
        this.context = context;
        this.names = names;
        this.images = images;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A cell is inflated only when there is no recycled one. Passing parent with false
            // takes its layout params without adding the cell to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bdnavi_grid, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_grid_icon)).setImageResource(images[position]);
        ((TextView) convertView.findViewById(R.id.tv_grid_name)).setText(names[position]);
        return convertView;
    }
}
