// Stand-in for the AMap SDK: the navigation view. It draws nothing; it holds a map (a MapView child) and passes
// touches to the map-touch listener.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

public class AMapNaviView extends FrameLayout {
    private final MapView mapView;
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private AMap.OnMapTouchListener touchListener;

    public AMapNaviView(Context context) { this(context, null); }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AMap getMap() { return mapView.getMap(); }
    public void setAMapNaviViewListener(AMapNaviViewListener listener) { this.listener = listener; }
    public void setOnMapTouchListener(AMap.OnMapTouchListener listener) { touchListener = listener; }
    public void setViewOptions(AMapNaviViewOptions options) { this.options = options; }
    public AMapNaviViewOptions getViewOptions() { return options; }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public void onCreate(Bundle savedInstanceState) { }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }
    public void onSaveInstanceState(Bundle outState) { }
}
