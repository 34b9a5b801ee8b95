// Stand-in for the AMap SDK: input tips from PlaceTable (places whose name holds the typed text), answered with
// code 1000 on the main looper.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;

import java.util.List;

public class Inputtips {
    public interface InputtipsListener { void onGetInputtips(List<Tip> tips, int rCode); }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) { this.query = query; }

    public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = PlaceTable.tips(query.keyword, query.city);
        final InputtipsListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { if (l != null) l.onGetInputtips(tips, 1000); }
        });
    }
}
