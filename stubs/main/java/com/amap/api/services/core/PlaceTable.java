// Stand-in for the AMap SDK's search server (not part of the SDK's API): the table of places that PoiSearch,
// Inputtips and the location client's city answer from. The run that starts the app loads it (load); until then
// it is empty. A UTF-8 file, one place a line, tab-separated:
//   id  name  city  citycode  adcode  district  address  typecode  lat  lng   (GCJ-02; '#' lines are comments)
package com.amap.api.services.core;

import com.amap.api.services.help.Tip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlaceTable {
    private static final int ID = 0, NAME = 1, CITY = 2, CITYCODE = 3, ADCODE = 4, DISTRICT = 5, ADDRESS = 6, TYPE = 7, LAT = 8, LNG = 9;
    private static final List<String[]> places = new ArrayList<>();

    private PlaceTable() { }

    /** Replaces the table with the places read. */
    public static synchronized void load(InputStream in) throws IOException {
        places.clear();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 10) places.add(f);
        }
    }

    public static void load(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) { load(in); }
    }

    /** Places in the city ("" for all) whose name or address holds the keyword. */
    public static synchronized List<PoiItem> search(String keyword, String city) {
        List<PoiItem> found = new ArrayList<>();
        for (String[] p : places) {
            if (matches(p, keyword) && inCity(p, city)) {
                PoiItem item = new PoiItem(p[ID], point(p), p[NAME], p[ADDRESS]);
                item.cityName = p[CITY];
                found.add(item);
            }
        }
        return found;
    }

    /** The cities other than the one given whose places' names or addresses hold the keyword. */
    public static synchronized List<SuggestionCity> otherCities(String keyword, String city) {
        Map<String, SuggestionCity> found = new LinkedHashMap<>();
        for (String[] p : places) {
            if (matches(p, keyword) && !inCity(p, city) && !found.containsKey(p[CITY])) {
                found.put(p[CITY], new SuggestionCity(p[CITY], p[CITYCODE], p[ADCODE].substring(0, 4) + "00"));
            }
        }
        return new ArrayList<>(found.values());
    }

    /** Tips for typed text: places whose name holds it, those of the city given first. */
    public static synchronized List<Tip> tips(String text, String city) {
        List<Tip> first = new ArrayList<>(), rest = new ArrayList<>();
        for (String[] p : places) {
            if (text == null || text.isEmpty() || !p[NAME].contains(text)) continue;
            Tip tip = new Tip();
            tip.setID(p[ID]);
            tip.setName(p[NAME]);
            tip.setDistrict(p[CITY] + p[DISTRICT]);
            tip.setAddress(p[ADDRESS]);
            tip.setAdcode(p[ADCODE]);
            tip.setTypeCode(p[TYPE]);
            tip.setPostion(point(p));
            (city != null && !city.isEmpty() && inCity(p, city) ? first : rest).add(tip);
        }
        first.addAll(rest);
        return first;
    }

    /** The city of the nearest place within 60 km, else "". */
    public static synchronized String cityAt(double lat, double lng) {
        String city = "";
        double best = 60000;
        for (String[] p : places) {
            double dy = (Double.parseDouble(p[LAT]) - lat) * 111195;
            double dx = (Double.parseDouble(p[LNG]) - lng) * 111195 * Math.cos(Math.toRadians(lat));
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d < best) {
                best = d;
                city = p[CITY];
            }
        }
        return city;
    }

    private static boolean matches(String[] p, String keyword) {
        return keyword != null && !keyword.isEmpty() && (p[NAME].contains(keyword) || p[ADDRESS].contains(keyword));
    }

    /** The city by name ("深圳" or "深圳市") or city code; "" is everywhere. */
    private static boolean inCity(String[] p, String city) {
        return city == null || city.isEmpty() || p[CITY].startsWith(city) || city.startsWith(p[CITY]) || city.equals(p[CITYCODE]);
    }

    private static LatLonPoint point(String[] p) {
        return new LatLonPoint(Double.parseDouble(p[LAT]), Double.parseDouble(p[LNG]));
    }
}
