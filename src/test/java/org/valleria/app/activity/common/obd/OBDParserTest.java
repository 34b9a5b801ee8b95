/*
 * Checks OBDParser in two roles. handleOBDData joins streamed pieces into whole packets that it
 * hands to the constructor's callback. parseData turns a packet's semicolon-separated fields into
 * labelled lines, one per field and in packet order.
 */
package org.valleria.app.activity.common.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OBDParserTest {

    @Test
    public void piecesAreJoinedUpToTheEndMark() {
        List<String> packets = new ArrayList<>();
        OBDParser parser = new OBDParser(packets::add);
        // Text before a packet head is dropped, and nothing is emitted until the @ end mark, which
        // is not kept in the packet; text after a finished packet with no head is also discarded.
        parser.handleOBDData("noise before a head");
        parser.handleOBDData("BD$12.6V;850R;");
        parser.handleOBDData("60S;");
        assertTrue(packets.isEmpty());
        parser.handleOBDData("@");
        parser.handleOBDData("ignored after the packet");
        assertEquals(Arrays.asList("BD$12.6V;850R;60S;"), packets);
    }

    @Test
    public void aPieceWithTheEndMarkKeepsItsFields() {
        List<String> packets = new ArrayList<>();
        OBDParser parser = new OBDParser(packets::add);
        parser.handleOBDData("BD$12.6V;");
        parser.handleOBDData("850R;@");
        // Packets may also begin with $OBD-DR$ or ATPOWEROFF$, and a piece holding both fields and
        // the end mark keeps those fields.
        parser.handleOBDData("$OBD-DR$0POWER@");
        parser.handleOBDData("ATPOWEROFF$0POWER@");
        assertEquals(Arrays.asList("BD$12.6V;850R;", "$OBD-DR$0POWER", "ATPOWEROFF$0POWER"), packets);
    }

    @Test
    public void runningCarPacketGivesOneLinePerKey() {
        // parseData is given a null callback, so it must not touch it; the last field, 600T, needs
        // no trailing semicolon.
        List<String> lines = new OBDParser(null).parseData("BD$12.6V;850R;60S;35.5P;20.1O;90C;55.0L;7.5XM;1XH;3A;2B;0D;25.5U;1500M;0.3F;600T");
        assertEquals(Arrays.asList("电瓶电压:12.6V", "发动机转速:850转/分钟", "车速:60KM/H", "绝对节气门开度:35.5%",
                "发动机负荷:20.1%", "冷却液温度:90℃", "剩余油量:55.0%", "百公里油耗:7.5L/100KM", "怠速油耗:1L/H",
                "急加速次数:3次", "急刹车次数:2次", "故障码个数:0个", "车内温度:25.5℃", "此次行车里程:1500米", "此次油耗:0.3升",
                "此次行车时间:600秒"), lines);
        assertEquals(Arrays.asList("电瓶电压:12.4V", "上电以来行驶里程:15KM", "累计耗油量:3L", "累计点火时间:2H", "累计点火次数:7次"),
                new OBDParser(null).parseData("BD$12.4V;15MS;3FS;2TS;7SS;"));
    }

    @Test
    public void stoppedCarPacketsGiveTheTripSummary() {
        // MAXRPM, MAXSPD, AVGSPD, MILES and FUELS come out with one decimal (3000 becomes 3000.0),
        // while MINRPM, TIMES and the counters keep the digits as sent; 0POWER gives the stopped
        // state.
        List<String> lines = new OBDParser(null).parseData("$OBD-DR$3000MAXRPM;700MINRPM;110MAXSPD;45AVGSPD;12.5MILE-T;1.2FUEL-T;"
                + "9000MILES;800FUELS;1800TIMES;30STARTS;12BRAKES;4RACLS;0POWER");
        assertEquals(Arrays.asList("最大发动机转速:3000.0转/分钟", "最小发动机转速:700转/分钟", "最大车速:110.0KM/H",
                "平均车速:45.0KM/H", "此次里程:12.5KM", "此次油耗:1.2L", "累计总里程:9000.0KM", "累计总油耗:800.0L",
                "行车时间:1800s", "点火启动次数:30次", "刹车次数:12次", "急加速次数:4次", "当前汽车运行状态:熄火"), lines);
        // Under the ATPOWEROFF head the speed unit is lower case, and 1POWER gives the running
        // state.
        assertEquals(Arrays.asList("最大车速:80.0km/h", "当前汽车运行状态:运行"),
                new OBDParser(null).parseData("ATPOWEROFF$80MAXSPD;1POWER"));
    }

    @Test
    public void emptyDecimalOrLineBrokenValuesDoNotStopThePacket() {
        // An empty value keeps just its unit, a decimal RPM stays as sent, and the trailing line
        // break is stripped from the last field.
        assertEquals(Arrays.asList("电瓶电压:V", "发动机转速:850.5转/分钟", "冷却液温度:90℃"),
                new OBDParser(null).parseData("BD$V;850.5R;90C\r\n"));
    }
}
