/*
 * Callback the adapter uses to report which row's unbind button was tapped.
 */
package org.valleria.app.activity.mydata.devices_list;

public interface OnDeleteDevice {
    void OnDelete(int pos);
}
