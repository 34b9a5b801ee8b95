/*
 * Callback that receives the Tip behind a tapped go or emulator control.
 */
package org.valleria.app.activity.gaodenavi.search_dialog;

import com.amap.api.services.help.Tip;

public interface OnClickGo {
    void onClick(Tip tip);
    void onClickEmulator(Tip tip);
}
