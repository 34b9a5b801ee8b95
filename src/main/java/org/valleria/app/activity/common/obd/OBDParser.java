/*
 * Reassembles OBD frames that arrive in pieces and turns a finished frame into display lines.
 * handleOBDData is fed raw chunks. Once a chunk carries one of the three header strings it starts
 * collecting, and at the first '@' it hands the joined text to the listener and stops collecting.
 * parseData is a separate step that reads no fields: it splits a frame on ';' and maps each token,
 * by the marker letters it contains, to a labelled value with its unit. The collecting flag and
 * the StringBuffer are the only shared state, so one instance should see the chunks of one stream
 * in order.
 */
package org.valleria.app.activity.common.obd;

import java.util.ArrayList;
import java.util.List;

public class OBDParser {

    /**
     * Header of the ignition frame. parseData tests it first, and neither stall header contains it
     * as a substring, so a stall frame never takes the ignition branch.
     */
    public static final String HEAD_FIRE   = "BD$";
    /**
     * Headers of the two stall frame layouts; both are parsed with the same marker table.
     */
    public static final String HEAD_STALL  = "$OBD-DR$";
    public static final String HEAD_STALL2 = "ATPOWEROFF$";

    /**
     * True while a frame is being collected. Any chunk holding a header sets it, and the '@'
     * terminator clears it. Chunks that arrive while it is false are dropped.
     */
    private boolean flag = false;

    /**
     * Receives each completed frame, header included, through onDataChanged.
     */
    private OnOBDListener on;

    public OBDParser(OnOBDListener on) {
        this.on = on;
    }

    /**
     * Holds the chunks of the frame being collected. It is emptied right after each frame is
     * handed off, so the next frame starts clean.
     */
    private StringBuffer mStringBuffer = new StringBuffer();

    public void handleOBDData(String message) {
        // The header check runs before the flag test, so a chunk that both starts and ends a frame
        // (header and '@' together) is emitted at once.
        if (message.contains(HEAD_STALL) || message.contains(HEAD_STALL2) || message.contains(HEAD_FIRE)) {
            flag = true;
        }
        if (!flag) {
            return;
        }
        /**
         * 组包
         */
        if (message.contains("@")) { // 遇到结束符，拼接结束符前的数据后发送
            // Only text before the first '@' is kept. Anything after it, even a new header, is
            // lost because the flag is cleared below.
            mStringBuffer.append(message.substring(0, message.indexOf("@")));
            String data = mStringBuffer.toString();
            mStringBuffer.setLength(0);
            on.onDataChanged(data);
            // The listener is called before the flag is cleared. Clearing it makes the parser
            // ignore chunks until the next header arrives.
            flag = false;
        } else {
            mStringBuffer.append(message);
        }
    }

    /**
     * Turns one complete frame into labelled display strings, one per recognised token.
     * Unrecognised or empty tokens add nothing, and a message with no known header yields an empty
     * list. Tokens are matched with contains, so the marker may sit before or after the number:
     * "12.5V" and "V12.5" both become the voltage entry with value 12.5.
     */
    public List<String> parseData(String message) {

        List<String> buffer = new ArrayList<>();

        // Ignition frame. The else-if order matters because a token takes the first marker it
        // contains. "MS", "FS", "TS" and "SS" must be tested before "S", and "MS", "XM" and "YM"
        // before "M"; otherwise "150MS" would be read as a speed of "150M".
        if (message.contains(HEAD_FIRE)) { // 点火-车况数据
            // replace strips the header wherever it occurs, and split drops trailing empty tokens,
            // so a frame ending in ';' gives no empty last entry.
            String[] data = message.replace(HEAD_FIRE, "").split(";");
            for (String data_str : data) {
                if (data_str.contains("V")) {
                    // replace removes every occurrence of the marker, not just the first. The rest
                    // goes to the formatter, which keeps it as text if it is not a number.
                    data_str = data_str.replace("V", "");
                    buffer.add("电瓶电压:" + set0toNoneByDouble(data_str) + "V");
                } else if (data_str.contains("R")) {
                    data_str = data_str.replace("R", "");
                    // "800R" becomes "800" through the integer formatter, while "800.5R" stays as
                    // the text "800.5".
                    buffer.add("发动机转速:" + set0toNoneByInteger(data_str) + "转/分钟");
                } else if (data_str.contains("MS")) {
                    data_str = data_str.replace("MS", "");
                    buffer.add("上电以来行驶里程:" + set0toNoneByInteger(data_str) + "KM");
                } else if (data_str.contains("FS")) {
                    data_str = data_str.replace("FS", "");
                    buffer.add("累计耗油量:" + set0toNoneByInteger(data_str) + "L");
                } else if (data_str.contains("TS")) {
                    data_str = data_str.replace("TS", "");
                    buffer.add("累计点火时间:" + set0toNoneByInteger(data_str) + "H");
                } else if (data_str.contains("SS")) {
                    data_str = data_str.replace("SS", "");
                    buffer.add("累计点火次数:" + set0toNoneByInteger(data_str) + "次");
                } else if (data_str.contains("S")) {
                    data_str = data_str.replace("S", "");
                    // A token reaching this branch has none of MS, FS, TS or SS, which were tested
                    // above.
                    buffer.add("车速:" + set0toNoneByInteger(data_str) + "KM/H");
                } else if (data_str.contains("P")) {
                    data_str = data_str.replace("P", "");
                    buffer.add("绝对节气门开度:" + set0toNoneByDouble(data_str) + "%");
                } else if (data_str.contains("O")) {
                    data_str = data_str.replace("O", "");
                    buffer.add("发动机负荷:" + set0toNoneByDouble(data_str) + "%");
                } else if (data_str.contains("C")) {
                    data_str = data_str.replace("C", "");
                    buffer.add("冷却液温度:" + set0toNoneByInteger(data_str) + "℃");
                } else if (data_str.contains("L")) {
                    data_str = data_str.replace("L", "");
                    buffer.add("剩余油量:" + set0toNoneByDouble(data_str) + "%");
                } else if (data_str.contains("XM")) {
                    data_str = data_str.replace("XM", "");
                    buffer.add("百公里油耗:" + set0toNoneByDouble(data_str) + "L/100KM");
                } else if (data_str.contains("XH")) {
                    data_str = data_str.replace("XH", "");
                    buffer.add("怠速油耗:" + set0toNoneByInteger(data_str) + "L/H");
                } else if (data_str.contains("YM")) {
                    data_str = data_str.replace("YM", "");
                    buffer.add("百公里油耗:" + set0toNoneByInteger(data_str) + "L/100KM");
                } else if (data_str.contains("YH")) {
                    data_str = data_str.replace("YH", "");
                    buffer.add("怠速油耗:" + set0toNoneByInteger(data_str) + "L/H");
                } else if (data_str.contains("A")) {
                    data_str = data_str.replace("A", "");
                    buffer.add("急加速次数:" + set0toNoneByInteger(data_str) + "次");
                } else if (data_str.contains("B")) {
                    data_str = data_str.replace("B", "");
                    buffer.add("急刹车次数:" + set0toNoneByInteger(data_str) + "次");
                } else if (data_str.contains("D")) {
                    data_str = data_str.replace("D", "");
                    buffer.add("故障码个数:" + set0toNoneByInteger(data_str) + "个");
                } else if (data_str.contains("GX")) {
                    data_str.replace("GX", "");

                } else if (data_str.contains("GY")) {
                    data_str.replace("GY", "");

                } else if (data_str.contains("GZ")) {
                    data_str.replace("GZ", "");

                } else if (data_str.contains("U")) {
                    data_str = data_str.replace("U", "");
                    buffer.add("车内温度:" + set0toNoneByDouble(data_str) + "℃");
                } else if (data_str.contains("M")) {
                    data_str = data_str.replace("M", "");
                    buffer.add("此次行车里程:" + set0toNoneByInteger(data_str) + "米");
                } else if (data_str.contains("F")) {
                    data_str = data_str.replace("F", "");
                    buffer.add("此次油耗:" + set0toNoneByDouble(data_str) + "升");
                } else if (data_str.contains("T")) {
                    data_str = data_str.replace("T", "");
                    buffer.add("此次行车时间:" + set0toNoneByInteger(data_str) + "秒");
                }
            }
            // Returns here, so an ignition frame never reaches the stall blocks below.
            return buffer;
        } else if (message.contains(HEAD_STALL)) { // 熄火则发送行车数据
            // message is reassigned without the header, so the HEAD_STALL2 test below sees the
            // stripped text.
            message = message.replace(HEAD_STALL, "");
            String[] messages = message.split(";");
            for (String data_str : messages) {
                if (data_str.contains("MAXRPM")) {// 最大发动机转速
                    data_str = data_str.replace("MAXRPM", "");
                    buffer.add("最大发动机转速:" + set0toNoneByDouble(data_str) + "转/分钟");
                } else if (data_str.contains("MINRPM")) {// 最小发动机转速
                    data_str = data_str.replace("MINRPM", "");
                    buffer.add("最小发动机转速:" + set0toNoneByInteger(data_str) + "转/分钟");
                } else if (data_str.contains("MAXSPD")) {// 最大车速
                    data_str = data_str.replace("MAXSPD", "");
                    buffer.add("最大车速:" + set0toNoneByDouble(data_str) + "KM/H");
                } else if (data_str.contains("AVGSPD")) {// 平均车速
                    data_str = data_str.replace("AVGSPD", "");
                    buffer.add("平均车速:" + set0toNoneByDouble(data_str) + "KM/H");
                } else if (data_str.contains("MAXACL")) {// 最大加速度
                    data_str = data_str.replace("MAXACL", "");
                    buffer.add("最大加速度:" + set0toNoneByDouble(data_str) + "KM/H");
                } else if (data_str.contains("MILE-T")) {// 此次里程
                    data_str = data_str.replace("MILE-T", "");
                    buffer.add("此次里程:" + set0toNoneByDouble(data_str) + "KM");
                } else if (data_str.contains("FUEL-T")) {// 此次油耗
                    data_str = data_str.replace("FUEL-T", "");
                    buffer.add("此次油耗:" + set0toNoneByDouble(data_str) + "L");
                } else if (data_str.contains("MILES")) {// 累计总里程
                    data_str = data_str.replace("MILES", "");
                    buffer.add("累计总里程:" + set0toNoneByDouble(data_str) + "KM");
                } else if (data_str.contains("FUELS")) {// 累计总油耗
                    data_str = data_str.replace("FUELS", "");
                    buffer.add("累计总油耗:" + set0toNoneByDouble(data_str) + "L");
                } else if (data_str.contains("TIMES")) {// 行车时间
                    data_str = data_str.replace("TIMES", "");
                    buffer.add("行车时间:" + set0toNoneByInteger(data_str) + "s");
                } else if (data_str.contains("STARTS")) {// 点火启动次数
                    data_str = data_str.replace("STARTS", "");
                    buffer.add("点火启动次数:" + set0toNoneByInteger(data_str) + "次");
                } else if (data_str.contains("BRAKES")) {// 刹车次数
                    data_str = data_str.replace("BRAKES", "");
                    buffer.add("刹车次数:" + set0toNoneByInteger(data_str) + "次");
                } else if (data_str.contains("RACLS")) {// 急加速次数
                    data_str = data_str.replace("RACLS", "");
                    buffer.add("急加速次数:" + set0toNoneByInteger(data_str) + "次");
                } else if (data_str.contains("POWER")) {// 当前状态
                    data_str = data_str.replace("POWER", "");
                    // Only the exact strings "1" and "0" produce a state entry. Any other value,
                    // including one with spaces around it, is skipped.
                    if (data_str.equals("1")) {
                        buffer.add("当前汽车运行状态:运行");
                    } else if (data_str.equals("0")) {
                        buffer.add("当前汽车运行状态:熄火");
                    }
                }
            }
        }

        // This test is not chained to the one above. It runs after the $OBD-DR$ branch and adds to
        // the same list.
        if (message.contains(HEAD_STALL2)) { // 熄火则发送行车数据
            String[] messages = message.replace(HEAD_STALL2, "").split(";");
            for (String data_str : messages) {
                if (data_str.contains("MAXRPM")) {// 最大发动机转速
                    data_str = data_str.replace("MAXRPM", "");
                    buffer.add("最大发动机转速:" + set0toNoneByDouble(data_str) + "转/分钟");
                } else if (data_str.contains("MINRPM")) {// 最小发动机转速
                    data_str = data_str.replace("MINRPM", "");
                    buffer.add("最小发动机转速:" + set0toNoneByInteger(data_str) + "转/分钟");
                } else if (data_str.contains("MAXSPD")) {// 最大车速
                    data_str = data_str.replace("MAXSPD", "");
                    buffer.add("最大车速:" + set0toNoneByDouble(data_str) + "km/h");
                } else if (data_str.contains("AVGSPD")) {// 平均车速
                    data_str = data_str.replace("AVGSPD", "");
                    buffer.add("平均车速:" + set0toNoneByDouble(data_str) + "km/h");
                } else if (data_str.contains("MAXACL")) {// 最大加速度
                    data_str = data_str.replace("MAXACL", "");
                    buffer.add("最大加速度:" + set0toNoneByDouble(data_str) + "km/h");
                } else if (data_str.contains("MILE-T")) {// 此次里程
                    data_str = data_str.replace("MILE-T", "");
                    buffer.add("此次里程:" + set0toNoneByDouble(data_str) + "km");
                } else if (data_str.contains("FUEL-T")) {// 此次油耗
                    data_str = data_str.replace("FUEL-T", "");
                    buffer.add("此次油耗:" + set0toNoneByDouble(data_str) + "L");
                } else if (data_str.contains("MILES")) {// 累计总里程
                    data_str = data_str.replace("MILES", "");
                    buffer.add("累计总里程:" + set0toNoneByDouble(data_str) + "km");
                } else if (data_str.contains("FUELS")) {// 累计总油耗
                    data_str = data_str.replace("FUELS", "");
                    buffer.add("累计总油耗:" + set0toNoneByDouble(data_str) + "L");
                } else if (data_str.contains("TIMES")) {// 行车时间
                    data_str = data_str.replace("TIMES", "");
                    buffer.add("行车时间:" + set0toNoneByInteger(data_str) + "s");
                } else if (data_str.contains("STARTS")) {// 点火启动次数
                    data_str = data_str.replace("STARTS", "");
                    buffer.add("点火启动次数:" + set0toNoneByInteger(data_str) + "次");
                } else if (data_str.contains("BRAKES")) {// 刹车次数
                    data_str = data_str.replace("BRAKES", "");
                    buffer.add("刹车次数:" + set0toNoneByInteger(data_str) + "次");
                } else if (data_str.contains("RACLS")) {// 急加速次数
                    data_str = data_str.replace("RACLS", "");
                    buffer.add("急加速次数:" + set0toNoneByInteger(data_str) + "次");
                } else if (data_str.contains("POWER")) {// 当前状态
                    data_str = data_str.replace("POWER", "");
                    if (data_str.equals("1")) {
                        buffer.add("当前汽车运行状态:运行");
                    } else if (data_str.equals("0")) {
                        buffer.add("当前汽车运行状态:熄火");
                    }
                }
            }
        }

        // Reached for both stall layouts and for messages with no known header; the latter get the
        // empty list.
        return buffer;
    }

    /**
     * Normalises a decimal value through Double: "012.50" becomes "12.5" and "12" becomes "12.0".
     * Surrounding spaces are trimmed. Text that does not parse, such as "" or "N/A", comes back
     * trimmed but otherwise unchanged.
     */
    private String set0toNoneByDouble(String value) {
        try {
            double d = Double.valueOf(value.trim());
            return d + "";
        } catch (NumberFormatException e) {
            return value.trim();
        }
    }

    /**
     * Works like the double variant but through Integer, so "0800" becomes "800". A decimal such
     * as "800.5", or a value outside the int range, fails to parse and is returned as trimmed
     * text.
     */
    private String set0toNoneByInteger(String value) {
        try {
            int d = Integer.valueOf(value.trim());
            return d + "";
        } catch (NumberFormatException e) {
            return value.trim();
        }
    }

}
