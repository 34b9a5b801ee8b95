// Stand-in for the AMap SDK: the route engine and guidance, computed from its input. A planning gives one to three
// routes (corner paths via (start lat, end lng), (end lat, start lng), and a Z through the mid latitude), with
// haversine lengths, a time at 40 km/h and a traffic light at each turn. Emulated guidance drives the chosen route,
// one step a second at the emulator speed; GPS guidance follows the phone's GPS fixes (via AMapLocationClient).
// Every report is posted on the main looper.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    /** Error codes of a planning: no start, no end, start and end at one place. */
    private static final int ERROR_START = 3, ERROR_END = 6, ERROR_NO_ROUTE = 11;
    private static final double ROUTE_SPEED = 40 / 3.6, ARRIVED = 20;
    private static AMapNavi instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private int selected = -1, emulatorSpeed = 60, naviType;
    private List<NaviLatLng> route;
    private double[] along;
    private double travelled;
    private AMapLocationClient gps;

    private AMapNavi(Context context) { this.context = context; }

    public static synchronized AMapNavi getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new AMapNavi(app);
        return instance;
    }

    /** A listener added hears onInitNaviSuccess: the engine is ready at once. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
        main.post(new Runnable() {
            @Override public void run() { if (listeners.contains(listener)) listener.onInitNaviSuccess(); }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) { listeners.remove(listener); }

    /** No voice here. */
    public void setUseInnerVoice(boolean use) { }

    /** Several routes when multipleRoute, else one; the avoid/prefer wishes do not change these routes. */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return multipleRoute ? 10 : 0;
    }

    /**
     * Routes here are straight legs between the given points and never follow roads, unlike the
     * real engine's; the strategy only chooses between one route and up to three.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        paths.clear();
        selected = -1;
        NaviLatLng start = from == null || from.isEmpty() ? null : from.get(0);
        NaviLatLng end = to == null || to.isEmpty() ? null : to.get(0);
        final int error = start == null ? ERROR_START : end == null ? ERROR_END : distance(start, end) < 1 ? ERROR_NO_ROUTE : 0;
        if (error != 0) {
            main.post(new Runnable() {
                @Override public void run() { for (AMapNaviListener l : listeners) l.onCalculateRouteFailure(error); }
            });
            return false;
        }
        List<NaviLatLng> stops = new ArrayList<>();
        stops.add(start);
        if (wayPoints != null) for (NaviLatLng w : wayPoints) if (w != null) stops.add(w);
        stops.add(end);
        List<List<NaviLatLng>> routes = new ArrayList<>();
        for (int variant = 0; variant < (strategy >= 10 ? 3 : 1); variant++) {
            List<NaviLatLng> r = plan(stops, variant);
            if (!routes.contains(r)) routes.add(r);
        }
        final int[] ids = new int[routes.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = 12 + i;
            double length = cumulative(routes.get(i))[routes.get(i).size() - 1];
            paths.put(ids[i], new AMapNaviPath(routes.get(i), (int) Math.round(length), (int) Math.round(length / ROUTE_SPEED)));
        }
        selected = ids[0];
        main.post(new Runnable() {
            @Override public void run() {
                for (AMapNaviListener l : listeners) {
                    l.onCalculateRouteSuccess(ids);
                    l.onCalculateRouteSuccess(new AMapCalcRouteResult(ids, 0));
                }
            }
        });
        return true;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() { return paths; }
    /** The chosen route (the first one until selectRouteId). */
    public AMapNaviPath getNaviPath() { return paths.get(selected); }

    public boolean selectRouteId(int id) {
        if (!paths.containsKey(id)) return false;
        selected = id;
        return true;
    }

    /** km/h */
    public void setEmulatorNaviSpeed(int speed) { emulatorSpeed = speed; }

    public boolean startNavi(final int type) {
        AMapNaviPath path = getNaviPath();
        if (path == null) return false;
        stopNavi();
        naviType = type;
        route = path.getCoordList();
        along = cumulative(route);
        travelled = 0;
        main.post(begin);
        if (type == NaviType.EMULATOR) {
            main.postDelayed(step, 1000);
        } else {
            gps = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setInterval(1000);
            gps.setLocationOption(option);
            gps.setLocationListener(new AMapLocationListener() {
                @Override public void onLocationChanged(AMapLocation fix) { if (fix.getErrorCode() == 0) onFix(fix); }
            });
            gps.startLocation();
        }
        return true;
    }

    public void stopNavi() {
        main.removeCallbacks(begin);
        main.removeCallbacks(step);
        if (gps != null) gps.onDestroy();
        gps = null;
        route = null;
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        paths.clear();
        synchronized (AMapNavi.class) { if (instance == this) instance = null; }
    }

    private final Runnable begin = new Runnable() {
        @Override public void run() {
            for (AMapNaviListener l : listeners) l.onStartNavi(naviType);
            if (naviType == NaviType.EMULATOR) report();
        }
    };

    private final Runnable step = new Runnable() {
        @Override public void run() {
            double total = along[along.length - 1];
            travelled = Math.min(total, travelled + emulatorSpeed / 3.6);
            report();
            if (travelled < total) {
                main.postDelayed(this, 1000);
                return;
            }
            stopNavi();
            for (AMapNaviListener l : listeners) l.onArriveDestination();
            for (AMapNaviListener l : listeners) l.onEndEmulatorNavi();
        }
    };

    private void onFix(AMapLocation fix) {
        if (route == null) return;
        NaviLatLng p = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
        // A fix away from the route is only projected onto the route's nearest point, and guidance
        // goes on along the same route, whereas real AMap guidance plans a new route when the
        // driver leaves it and reports that through a callback this listener does not have.
        travelled = project(p);
        if (distance(p, route.get(route.size() - 1)) <= ARRIVED) {
            stopNavi();
            for (AMapNaviListener l : listeners) l.onArriveDestination();
        } else {
            report();
        }
    }

    /** The next turn (or the destination) ahead of the travelled distance, and the metres to it. */
    private void report() {
        int k = 1;
        while (k < route.size() - 1 && along[k] <= travelled) k++;
        int icon = k == route.size() - 1 ? 15 : turnIcon(route.get(k - 1), route.get(k), route.get(k + 1));
        NaviInfo info = new NaviInfo(icon, (int) Math.round(Math.max(0, along[k] - travelled)));
        for (AMapNaviListener l : listeners) l.onNaviInfoUpdate(info);
    }

    /** The distance along the route of the route's point nearest to p. */
    private double project(NaviLatLng p) {
        double best = Double.MAX_VALUE, at = 0;
        for (int i = 1; i < route.size(); i++) {
            NaviLatLng a = route.get(i - 1), b = route.get(i);
            double k = Math.cos(Math.toRadians(a.getLatitude()));
            double bx = (b.getLongitude() - a.getLongitude()) * k, by = b.getLatitude() - a.getLatitude();
            double px = (p.getLongitude() - a.getLongitude()) * k, py = p.getLatitude() - a.getLatitude();
            double len2 = bx * bx + by * by;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
            double dx = px - t * bx, dy = py - t * by;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                at = along[i - 1] + t * (along[i] - along[i - 1]);
            }
        }
        return at;
    }

    /** A route through the stops, each leg by a corner of the variant's kind; straight-through points dropped. */
    private static List<NaviLatLng> plan(List<NaviLatLng> stops, int variant) {
        List<NaviLatLng> c = new ArrayList<>();
        c.add(stops.get(0));
        for (int i = 1; i < stops.size(); i++) {
            NaviLatLng a = stops.get(i - 1), b = stops.get(i);
            if (variant == 0) c.add(new NaviLatLng(a.getLatitude(), b.getLongitude()));
            else if (variant == 1) c.add(new NaviLatLng(b.getLatitude(), a.getLongitude()));
            else {
                double mid = (a.getLatitude() + b.getLatitude()) / 2;
                c.add(new NaviLatLng(mid, a.getLongitude()));
                c.add(new NaviLatLng(mid, b.getLongitude()));
            }
            c.add(b);
        }
        List<NaviLatLng> r = new ArrayList<>();
        for (NaviLatLng p : c) {
            int n = r.size();
            if (n > 0 && r.get(n - 1).equals(p)) continue;
            if (n > 1 && turnIcon(r.get(n - 2), r.get(n - 1), p) == 9) r.remove(n - 1);
            r.add(p);
        }
        return r;
    }

    /** AMap's icon for the turn at b coming from a and going on to c. */
    private static int turnIcon(NaviLatLng a, NaviLatLng b, NaviLatLng c) {
        double k = Math.cos(Math.toRadians(b.getLatitude()));
        double ix = (b.getLongitude() - a.getLongitude()) * k, iy = b.getLatitude() - a.getLatitude();
        double ox = (c.getLongitude() - b.getLongitude()) * k, oy = c.getLatitude() - b.getLatitude();
        double angle = Math.toDegrees(Math.atan2(ix * oy - iy * ox, ix * ox + iy * oy)); // > 0: to the left
        double abs = Math.abs(angle);
        if (abs < 1) return 9;
        if (abs < 60) return angle > 0 ? 4 : 5;
        if (abs < 135) return angle > 0 ? 2 : 3;
        if (abs < 170) return angle > 0 ? 6 : 7;
        return 8;
    }

    private static double[] cumulative(List<NaviLatLng> c) {
        double[] d = new double[c.size()];
        for (int i = 1; i < d.length; i++) d[i] = d[i - 1] + distance(c.get(i - 1), c.get(i));
        return d;
    }

    /** Haversine, metres. */
    private static double distance(NaviLatLng a, NaviLatLng b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dLat = la2 - la1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
