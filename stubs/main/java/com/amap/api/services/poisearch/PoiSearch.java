// Stand-in for the AMap SDK: keyword place search in PlaceTable (name or address holds the keyword, in the query's
// city or everywhere for ""), a page at a time, answered with code 1000 on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword, city;
        int pageSize = 20, pageNum;

        /** The type (POI category) is not looked at. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int size) { pageSize = size; }
        /** Pages count from 0. */
        public void setPageNum(int num) { pageNum = num; }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) { this.query = query; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    public void searchPOIAsyn() {
        List<PoiItem> all = PlaceTable.search(query.keyword, query.city);
        int from = Math.min(all.size(), query.pageNum * query.pageSize);
        final PoiResult result = new PoiResult(query, new ArrayList<>(all.subList(from, Math.min(all.size(), from + query.pageSize))),
                PlaceTable.otherCities(query.keyword, query.city));
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { if (l != null) l.onPoiSearched(result, 1000); }
        });
    }
}
