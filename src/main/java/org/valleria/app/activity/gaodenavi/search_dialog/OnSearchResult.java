/*
 * Callback that receives a search string or a chosen Tip.
 */
package org.valleria.app.activity.gaodenavi.search_dialog;

import com.amap.api.services.help.Tip;

public interface OnSearchResult {
    void onDoSearch(String s);
    void onClickTip(Tip tip);
}
