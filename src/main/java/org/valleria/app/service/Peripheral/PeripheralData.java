/*
 * Holds navigation and position values and packs them into byte arrays for broadcasting.
 * getByteData gives a nine-byte little-endian payload of distance, direction and a counter set
 * through setTimes; PeripheralController places this payload in its advertisement. getByteData2
 * gives a 24-byte big-endian record of MAC, direction, distance, speed, heading, altitude, scaled
 * precision factor and the current local date and time. Both parse naviDirection as a signed
 * hexadecimal byte, so its setter must be given a compatible value before encoding.
 */
package org.valleria.app.service.Peripheral;

import java.util.Calendar;

import org.valleria.util.DataConverter;
import org.valleria.util.L;

public class PeripheralData {
    private int speed = 0;
    private int direction = 0;
    private int naviDistance; //4 byte
    private String naviDirection; //1byte
    private double horizontalErrorFactor;
    private int altitude;
    /**
     * The default has seven groups and twenty characters, so getByteData2 rejects it by length and
     * sends six zero bytes until setMac supplies a 17-character address.
     */
    private String mac = "00:11:22:33:44:55:66";

//    发送MAC地址+方向+距离+车速+车头方位角+海拔高度+水平精度因子+时间
//    6个字节   1个字节     4个字节     2个字节      2个字节　   2个字节       2个字节       5个字节

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public double getHorizontalErrorFactor() {
        return horizontalErrorFactor;
    }

    public void setHorizontalErrorFactor(double horizontalErrorFactor) {
        this.horizontalErrorFactor = horizontalErrorFactor;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNaviDirection() {
        return naviDirection;
    }

    public void setNaviDirection(String naviDirection) {
        this.naviDirection = naviDirection;
    }

    public int getNaviDistance() {
        return naviDistance;
    }

    public void setNaviDistance(int naviDistance) {
        this.naviDistance = naviDistance;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }


    public byte[] getByteData() {
        // naviDirection must parse with Byte.valueOf in base 16, between -80 and 7F, so null or
        // "80" throws NumberFormatException. Example: distance 300, direction "0A" and times 0
        // give 2C 01 00 00 0A 00 00 00 00.
        byte[] data={
                intToByte(getNaviDistance())[0],intToByte(getNaviDistance())[1],intToByte(getNaviDistance())[2],intToByte(getNaviDistance())[3], Byte.valueOf(getNaviDirection(),16),
                intToByte(times)[0],intToByte(times)[1],intToByte(times)[2],intToByte(times)[3]
        };
        return data;
    }

    public byte[] intToByte(int offset)
    {
        byte[] b=new byte[4];
        // Little-endian: 0x12345678 becomes 78 56 34 12, the reverse of intToByteArray below.
        b[0]=(byte) (offset &0xff);
        b[1]=(byte) ((offset>>8)&0xff);
        b[2]=(byte) ((offset>>16)&0xff);
        b[3]=(byte) ((offset>>24)&0xff);
        return b;
    }

    public byte[] getByteData2() {
        // Offsets are MAC 0-5, direction 6, distance 7-10, speed 11-12, heading 13-14, altitude
        // 15-16, precision factor 17-18 and time 19-23.
        byte[] data = new byte[24];
        //MAC
        if (mac == null || mac.isEmpty() || mac.length() != 17) {
            data[0] = 0x00;
            data[1] = 0x00;
            data[2] = 0x00;
            data[3] = 0x00;
            data[4] = 0x00;
            data[5] = 0x00;
        }else {
            // Seventeen characters fit six two-digit hex groups joined by five colons; getMacBytes
            // parses the string again for each byte.
            data[0] = getMacBytes(mac)[0];
            data[1] = getMacBytes(mac)[1];
            data[2] = getMacBytes(mac)[2];
            data[3] = getMacBytes(mac)[3];
            data[4] = getMacBytes(mac)[4];
            data[5] = getMacBytes(mac)[5];
        }
        //方向
        L.e(getClass().getSimpleName(),"navidirection:"+naviDirection);
        byte navidirect = 0x00;
        if (naviDirection != null && !naviDirection.isEmpty()) {
            // A null or empty direction sends 0; otherwise the same signed range as in getByteData
            // applies.
            navidirect = Byte.valueOf(naviDirection, 16);
        }
        data[6] = navidirect;

        //距离
        L.e(getClass().getSimpleName(),"naviDistance:"+naviDistance);
        // Big-endian here, unlike getByteData: 300 gives 00 00 01 2C.
        data[7] = intToByteArray(naviDistance)[0];
        data[8] = intToByteArray(naviDistance)[1];
        data[9] = intToByteArray(naviDistance)[2];
        data[10] = intToByteArray(naviDistance)[3];

        //车速
        data[11] = intToByteArray(speed)[2];
        // Speed, heading, altitude and precision keep only their low 16 bits, big-endian: speed 65
        // gives 00 41, and 70000 wraps to 11 70.
        data[12] = intToByteArray(speed)[3];

        //方向角
        data[13] = intToByteArray(direction)[2];
        data[14] = intToByteArray(direction)[3];

        //海拔
        data[15] = intToByteArray(altitude)[2];
        data[16] = intToByteArray(altitude)[3];

        //水平精度因子
        int hTemp = (int) (horizontalErrorFactor * 100);
        data[17] = intToByteArray(hTemp)[2];
        data[18] = intToByteArray(hTemp)[3];

        //日期时间
        byte[] dateAndTime = getDateAndTimeBytes();
        data[19] = dateAndTime[0];
        data[20] = dateAndTime[1];
        data[21] = dateAndTime[2];
        data[22] = dateAndTime[3];
        data[23] = dateAndTime[4];
        return data;
    }

    private byte[] getDateAndTimeBytes() {
        byte[] timeByte = new byte[6];
        Calendar c = Calendar.getInstance();
        // The year is stored as an offset from 2000 so it fits in a byte; Calendar months start at
        // 0, so adding 1 gives 1 to 12, in the default time zone.
        int year = c.get(Calendar.YEAR) - 2000;
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        timeByte[0] = (byte) year;
        timeByte[1] = (byte) month;
        timeByte[2] = (byte) day;
        timeByte[3] = (byte) hour;
        timeByte[4] = (byte) minute;
        return timeByte;
    }

    private byte[] getNaviDistanceBytes(int naviDistance) {
        byte[] bytes = DataConverter.intToByteArray2(naviDistance);
        return bytes;
    }

    private byte[] getMacBytes(String mac) {
        byte[] macBytes = new byte[6];
        String[] macTokens = mac.split(":");
        for (int i = 0; i < macTokens.length; i++) {
            // Each token is parsed as hexadecimal and narrowed, so FF becomes -1 as a byte; a
            // non-hex token throws NumberFormatException.
            int temp = Integer.parseInt(macTokens[i], 16);
            macBytes[i] = (byte) temp;
        }
        return macBytes;
    }

    public static byte[] intToByteArray(int i) {
        // Big-endian: 0x12345678 becomes 12 34 56 78, and getByteData2 takes elements 2 and 3 for
        // its two-byte fields.
        byte[] result = new byte[4];
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * Counter written into the last four bytes of getByteData; it is 0 until setTimes is called.
     */
    private int times;

    public void setTimes(int times){
        this.times = times;
    }
}
