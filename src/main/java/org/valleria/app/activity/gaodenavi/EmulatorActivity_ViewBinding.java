/*
 * Binds the navigation activity's views from a layout into its fields by resource id, and clears
 * those fields again on unbind. A binding holds its target from construction until unbind(). Each
 * lookup checks that the view exists and has the field's type before assigning it, so construction
 * fails if the layout does not match the fields.
 */
package org.valleria.app.activity.gaodenavi;

import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.navi.AMapNaviView;
import com.embednet.wdluo.bleplatformsdkdemo.R;

public class EmulatorActivity_ViewBinding implements Unbinder {

    /**
     * The activity whose fields are filled in; unbind() sets it to null to mark the binding as
     * cleared.
     */
    private EmulatorActivity target;

    /**
     * Searches the window's decor view, so the activity's content view must already be set when
     * this runs, or the lookups find nothing.
     */
    public EmulatorActivity_ViewBinding(EmulatorActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each line finds the view with the given id under source and casts it to the field's type;
     * the quoted name only appears in the error raised when the view is missing or of another
     * type.
     */
    public EmulatorActivity_ViewBinding(EmulatorActivity target, View source) {
        this.target = target;

        target.naviView = Utils.findRequiredViewAsType(source, R.id.navi_view, "field 'naviView'", AMapNaviView.class);
        target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tv_title1, "field 'tvTitle1'", TextView.class);
        target.tvTime1 = Utils.findRequiredViewAsType(source, R.id.tv_time1, "field 'tvTime1'", TextView.class);
        target.tvDistance1 = Utils.findRequiredViewAsType(source, R.id.tv_distance1, "field 'tvDistance1'", TextView.class);
        target.rl1 = Utils.findRequiredViewAsType(source, R.id.rl1, "field 'rl1'", LinearLayout.class);
        target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tv_title2, "field 'tvTitle2'", TextView.class);
        target.tvTime2 = Utils.findRequiredViewAsType(source, R.id.tv_time2, "field 'tvTime2'", TextView.class);
        target.tvDistance2 = Utils.findRequiredViewAsType(source, R.id.tv_distance2, "field 'tvDistance2'", TextView.class);
        target.rl2 = Utils.findRequiredViewAsType(source, R.id.rl2, "field 'rl2'", LinearLayout.class);
        target.tvTitle3 = Utils.findRequiredViewAsType(source, R.id.tv_title3, "field 'tvTitle3'", TextView.class);
        target.tvTime3 = Utils.findRequiredViewAsType(source, R.id.tv_time3, "field 'tvTime3'", TextView.class);
        target.tvDistance3 = Utils.findRequiredViewAsType(source, R.id.tv_distance3, "field 'tvDistance3'", TextView.class);
        target.rl3 = Utils.findRequiredViewAsType(source, R.id.rl3, "field 'rl3'", LinearLayout.class);
        target.tvTraffic1 = Utils.findRequiredViewAsType(source, R.id.tv_traffic1, "field 'tvTraffic1'", TextView.class);
        target.tvTraffic2 = Utils.findRequiredViewAsType(source, R.id.tv_traffic2, "field 'tvTraffic2'", TextView.class);
        target.tvTraffic3 = Utils.findRequiredViewAsType(source, R.id.tv_traffic3, "field 'tvTraffic3'", TextView.class);
        target.tvMoonNum = Utils.findRequiredViewAsType(source, R.id.tv_moonNum, "field 'tvMoonNum'", TextView.class);
        target.tvAltitude = Utils.findRequiredViewAsType(source, R.id.tv_altitude, "field 'tvAltitude'", TextView.class);
        target.llMoon = Utils.findRequiredViewAsType(source, R.id.ll_moon, "field 'llMoon'", LinearLayout.class);
        // The element with id rl_altitude must be a RelativeLayout even though the field is named
        // llAltitude, because the type check uses the class given here.
        target.llAltitude = Utils.findRequiredViewAsType(source, R.id.rl_altitude, "field 'llAltitude'", RelativeLayout.class);
        target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'chronometer'", Chronometer.class);
    }

    @Override
    public void unbind() {
        // Copying to a local, then nulling the field before the views, makes a second unbind()
        // throw at once instead of clearing again.
        EmulatorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping every view reference lets the view hierarchy be released after unbind; the
        // fields are null from here on.
        target.naviView = null;
        target.tvTitle1 = null;
        target.tvTime1 = null;
        target.tvDistance1 = null;
        target.rl1 = null;
        target.tvTitle2 = null;
        target.tvTime2 = null;
        target.tvDistance2 = null;
        target.rl2 = null;
        target.tvTitle3 = null;
        target.tvTime3 = null;
        target.tvDistance3 = null;
        target.rl3 = null;
        target.tvTraffic1 = null;
        target.tvTraffic2 = null;
        target.tvTraffic3 = null;
        target.tvMoonNum = null;
        target.tvAltitude = null;
        target.llMoon = null;
        target.llAltitude = null;
        target.chronometer = null;
    }
}
