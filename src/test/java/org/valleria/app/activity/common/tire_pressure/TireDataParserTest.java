/*
 * Checks that TireDataParser finds the manufacturer field among an advert's structures and renders
 * it as lowercase hex. It also checks that those bytes become pressure and temperature text, with
 * -- where data is missing.
 */
package org.valleria.app.activity.common.tire_pressure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TireDataParserTest {

    @Test
    public void readsTheManufacturerDataAmongTheAdvertsStructures() {
        byte[] record = {2, 0x01, 0x06, 3, 0x09, 'T', 'P', 5, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 24, -5, 0, 0};
        TireBean bean = TireDataParser.parseData(record);
        assertEquals("18fb", bean.manufacturer);
        TireInfoBean info = TireDataParser.getTirePressureInfo(TireDataParser.hexStringToBytes(bean.manufacturer));
        assertEquals("2.4 Bar", info.getPressure());
        assertEquals("-5 ℃", info.getTemperature());

        assertEquals("", TireDataParser.parseData(new byte[]{2, 0x01, 0x06, 0, 0}).manufacturer);
        // An empty manufacturer string yields -- for pressure, as a fresh bean does for
        // temperature.
        assertEquals("--", TireDataParser.getTirePressureInfo(TireDataParser.hexStringToBytes("")).getPressure());
        assertEquals("--", new TireInfoBean().getTemperature());
    }
}
