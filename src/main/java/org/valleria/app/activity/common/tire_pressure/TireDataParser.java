package org.valleria.app.activity.common.tire_pressure;

import org.valleria.util.Tools;

/**
 * A TPMS_ sensor advertises its readings as manufacturer specific data (AD type 0xFF): the 2-byte company id,
 * then byte 0 = pressure in 0.1 Bar (unsigned), byte 1 = temperature in ℃ (signed).
 */
public class TireDataParser {

    /** the manufacturer data (after the company id) of an advert, as hex */
    public static TireBean parseData(byte[] scanRecord) {
        TireBean bean = new TireBean();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length && scanRecord[i] > 0) {
            int len = scanRecord[i] & 0xFF;
            if (i + len >= scanRecord.length) {
                break;
            }
            if ((scanRecord[i + 1] & 0xFF) == 0xFF && len > 3) {
                byte[] data = new byte[len - 3];
                System.arraycopy(scanRecord, i + 4, data, 0, data.length);
                bean.manufacturer = Tools.bytesToHexString(data);
            }
            i += len + 1;
        }
        return bean;
    }

    public static TireInfoBean getTirePressureInfo(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            return new TireInfoBean();
        }
        return new TireInfoBean((bytes[0] & 0xFF) / 10.0, bytes[1]);
    }

    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() < 2) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
