/*
 * Keeps a history of at most ten map search suggestions (Tip objects) as one JSON array string in
 * preferences under SEARCH_RECORDS_KEY, and rebuilds them newest first. saveSearchHistory reads
 * that string, appends a serialized record unless a matching one is already there, and writes it
 * back. getSearchRecords parses the same string into fresh Tip objects. clearRecords resets it to
 * an empty string, which both readers treat as no history. Every method reads or writes only that
 * one preference string.
 */
package org.valleria.app.activity.gaodenavi.search_dialog;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.valleria.util.L;
import org.valleria.util.PreferenceUtils;

public class SearchRecordsUtils {

    public static final String SEARCH_RECORDS_KEY = "search_records_key";

    public static final String IS_TEXT = "search_records_is_text";

    private Context ctx;

    public SearchRecordsUtils(Context ctx) {
        this.ctx = ctx;
    }

    public void saveSearchHistory(Tip tip) {

        JsonObject data = new JsonObject();
        data.addProperty("name", tip.getName());

        // A tip with no address, no district or no point is stored with only its name and IS_TEXT
        // true. getSearchRecords then never reads coordinate or address fields for that entry.
        if (tip.getAddress() == null || tip.getAddress().isEmpty() ||
                tip.getDistrict() == null || tip.getDistrict().isEmpty() ||
                tip.getPoint() == null) {

            L.e("save IS_TEXT" + true);
            data.addProperty(IS_TEXT, true);
        } else {
            data.addProperty("longitude", tip.getPoint().getLongitude());
            data.addProperty("latitude", tip.getPoint().getLatitude());
            data.addProperty("address", tip.getAddress());
            data.addProperty("district", tip.getDistrict());
            // Gson stores a null string as JSON null, so adcode, poiID and typeCode may be null in
            // the stored record. getSearchRecords checks isJsonNull for exactly these three
            // fields.
            data.addProperty("adcode", tip.getAdcode());
            data.addProperty("poiID", tip.getPoiID());
            data.addProperty("typeCode", tip.getTypeCode());
            data.addProperty(IS_TEXT, false);
            L.e("save IS_TEXT" + false);
        }

        String str = PreferenceUtils.getPrefString(ctx, SearchRecordsUtils.SEARCH_RECORDS_KEY, "");
        JsonArray records;
        // With no stored history a new one-element array is written, and the duplicate check is
        // skipped.
        if (str == null || str.isEmpty()) {
            records = new JsonArray();
            records.add(data);
        } else {
            records = (JsonArray) new JsonParser().parse(str);
            if (!isHasRecords(records, tip)) {
                // New records are appended, so index 0 is the oldest. With ten entries the oldest
                // is dropped before the append, and the size stays at ten.
                if (records.size() >= 10) {
                    records.remove(0);
                }
                records.add(data);
            }
        }
        PreferenceUtils.setPrefString(ctx, SearchRecordsUtils.SEARCH_RECORDS_KEY, records.toString());

    }

    public List<Tip> getSearchRecords() {
        List<Tip> mRecords = new ArrayList<>();
        String str = PreferenceUtils.getPrefString(ctx, SearchRecordsUtils.SEARCH_RECORDS_KEY, "");
        if (!str.isEmpty()) {
            JsonArray records = (JsonArray) new JsonParser().parse(str);
            // Walks from the last element down, so the most recently saved tip comes first in the
            // returned list.
            for (int i = records.size() - 1; i >= 0; i--) {
                L.e("records.index" + i);
                JsonObject data = (JsonObject) records.get(i);
                Tip tip = new Tip();
                tip.setName(data.get("name").getAsString());
                if (!data.get(IS_TEXT).getAsBoolean()) {
                    tip.setAdcode(data.get("adcode").isJsonNull() ? null : data.get("adcode").getAsString());
                    tip.setAddress(data.get("address").getAsString());
                    tip.setDistrict(data.get("district").getAsString());
                    tip.setID(data.get("poiID").isJsonNull() ? null : data.get("poiID").getAsString());
                    tip.setTypeCode(data.get("typeCode").isJsonNull() ? null : data.get("typeCode").getAsString());
                    // LatLonPoint takes latitude first, which is the reverse of the order the
                    // fields were written in.
                    LatLonPoint latLonPoint = new LatLonPoint(data.get("latitude").getAsDouble(), data.get("longitude").getAsDouble());
                    tip.setPostion(latLonPoint);
                }

                mRecords.add(tip);
            }
        }

        return mRecords;
    }

    /**
     * A stored entry counts as the same tip when the names are equal and either the stored entry
     * is name-only, or its address equals the tip's address. For example, a located tip "Station"
     * matches a stored name-only "Station", so nothing new is saved for it.
     */
    private boolean isHasRecords(JsonArray records, Tip tip) {
        for (JsonElement record : records) {
            JsonObject data = record.getAsJsonObject();
            String name = data.get("name").getAsString();
            if (name != null && tip.getName() != null) {
                if (name.equals(tip.getName())) {
                    if (data.get(IS_TEXT).getAsBoolean()) {
                        return true;
                    } else {
                        String address = data.get("address").getAsString();
                        if (address != null && tip.getAddress() != null && address.equals(tip.getAddress())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void clearRecords() {
        PreferenceUtils.setPrefString(ctx, SearchRecordsUtils.SEARCH_RECORDS_KEY, "");
    }
}
