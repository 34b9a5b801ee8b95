/*
 * Callback that receives OBD data as a string whenever it changes.
 */
package org.valleria.app.activity.common.obd;

public interface OnOBDListener {
    void onDataChanged(String data);
}
