/*
 * Extends the Nordic DFU base service so that tapping its progress notification opens
 * NotificationActivity.
 */
package org.valleria.app.activity.firmware_update;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 升级前台服务
 *
 */
public class DfuService extends DfuBaseService {
	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return NotificationActivity.class;
	}
}
