/*
 * Static helpers that convert between bytes, hexadecimal and binary strings, BCD, ASCII text and
 * Java-serialized objects. They keep no state, so calls need no particular order. Some build on
 * others: hexStringToObject passes hexStringToByte output, whose digits come from toByte, into
 * bytesToObject. objectToHexString passes objectToBytes output into bytesToHexString. Byte order
 * differs between helpers, so encode and decode with a matching pair: bytes2int reads what
 * intToByteArray writes, while bytesToInt and int2bytes are little-endian.
 */
package org.valleria.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 用于格式转换的小工具。
 *
 */
public class DataConverter {


    /**
     * ASC码转换成字符串
     * @param s
     * @return
     */
    public static String ASC2String(byte[] s) {
        String str = "";
        for (int i = 0; i < s.length; i++) {
            // Masking to 0-255 maps each byte to the char with the same code, so bytes above 0x7F
            // give chars 128-255 rather than negative codes; 0x61 0x62 ends as "AB" after
            // uppercasing.
            int ch = (int) (s[i] & 0xFF);
            str = str + (char) ch;
        }
        return str.toUpperCase();
    }


    /**
     * 字符串转换成ASC码
     * @param s
     * @return
     */
    public static byte[] String2ASC(String s) {
        // getBytes uses the platform default charset, so a character outside ASCII may take more
        // than one byte.
        return s.getBytes();
    }



    /**
     * 字符串末尾添加 F ，Mifare 中每个数据块是16个字节。
     * @param str
     * @return
     */
    public static String add16FF(String str) {
        String s = "";
        str = str.trim();
        // Pads the trimmed text to the next multiple of 16: length 10 gets 6 F's, while lengths 0
        // and 16 get none because of the outer % 16.
        int n = (16 - str.length() % 16) % 16;
        for (int i = 0; i < n; i++) {
            s = s + "F";
        }
        return str + s;
    }

    /**
     * 字符串末尾添加 F ，CPU的公钥是24个字节。即48位字符
     * @param str
     * @return
     */
    public static String add24FF(String str) {
        String s = "";
        str = str.trim();
        // Pads the trimmed text to 24 characters; longer text makes n negative, the loop is
        // skipped and nothing is cut.
        int n = 24 - str.length() ;
        for (int i = 0; i < n; i++) {
            s = s + "F";
        }
        return str + s;
    }

    /**
     * ASCII to Number
     * @param ch
     * @return
     */
    public static byte asscii_to_num(byte ch)  {
        byte intch;
        // 'c' (0x63) gives 0x63 - 0x61 + 10 = 12; any byte outside the three ranges returns 0,
        // which cannot be told apart from '0'.
        if(ch>=(byte )0x30 && ch<=(byte )0x39) {
            intch = (byte)(ch- (byte )0x30);
            return intch;
        }else if (ch>=(byte )0x41 && ch<=(byte )0x46) {
            intch = (byte)(ch-(byte)0x41+10);
            return intch;
        }else if (ch>=(byte)0x61 && ch<=(byte)0x66) {
            intch = (byte)(ch-(byte)0x61+10);
            return intch;
        }else {
            return 0; // 错误，虚假数据
        }
    }

    /**
     * BCD码转为10进制串(阿拉伯数据)
     *
     * @param bytes
     * @return
     */
    public static String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // Each nibble is appended as its decimal value, so 0x01 0x23 gives "0123", and a
            // nibble above 9 appends two digits.
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        // Strips at most one leading zero: "0123" becomes "123" but "0012" becomes "012"; an empty
        // array throws StringIndexOutOfBoundsException here.
        String result = temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp.toString().substring(1) : temp.toString();
        return result;
    }

    /**
     * BCD转字符串
     * @param bytes
     * @return
     */
    public static String bcd2string(byte[] bytes)
    {
        StringBuffer temp = new StringBuffer();

        for (int i = 0; i < bytes.length; i++)
        {
            // Adds '0' to each nibble and strips no zeros, so 0x12 gives "12", and nibbles 10-15
            // become the characters after '9'.
            temp.append((char) (((bytes[i] & 0xff) >> 4) + 0x30));
            temp.append((char) ((bytes[i] & 0x0f) + 0x30));

        }

        return temp.toString();
    }


    /**
     * byte数据转换为16进制字符串并用0表示不足位
     * @param bytevalue
     * @return
     */
    public static final String byteToHexString(byte bytevalue) {
        StringBuffer stringBuffer = new StringBuffer();
        // Masking with 0xFF makes negative bytes unsigned, so -1 gives "FF" and 0x0A gives "0A".
        String string = Integer.toHexString(0x00FF & bytevalue);
        if(string.length() < 2)
            stringBuffer.append(0);
        stringBuffer.append(string.toUpperCase());
        return stringBuffer.toString();
    }



    /**
     * 两个字节转换成一个整形
     * @param res
     * @return
     */
    public static int bytes2int(byte[] res) {
        int targets = 0;
        // Reads only res[0] and res[1], big-endian and unsigned, so {0x01, 0x02} gives 258; the
        // array needs at least two elements.
        int first= res[0];
        int second= res[1];
        if (first<0)
        {
            first += 256;
        }

        if (second<0)
        {
            second += 256;
        }

        targets = (first<<8 ) | second;
        return targets;
    }

    /**
     * 4个字节转换为十进制
     * @param arr
     * @return
     */
    public static int bytesToInt(byte[] arr) {
        // {0x02, 0x01, 0x00, 0x00} gives 258; the masks drop the sign-extended bits that each
        // shifted byte carries, and the top byte sets the sign of the result.
        return (arr[0] & 0xff) |
                ((arr[1] << 8) & 0xff00) |
                ((arr[2] << 16) & 0xff0000) |
                ((arr[3] << 24) & 0xffffffff);
    }

    /**
     * 字节转换为16进制字符串，不足2位的前面用0补充
     * @param arr
     * @return
     */
    public static final String bytesToHexString(byte[] arr) {
        // Each byte becomes two uppercase digits, so {0x0F, (byte) 0xA0} gives "0FA0".
        if (arr == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(arr.length);
        String string;
        for(int i = 0; i<arr.length; i++) {
            string = Integer.toHexString(0x00FF & arr[i]);
            if(string.length() < 2)
                stringBuffer.append(0);
            stringBuffer.append(string.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * 字节转换为16进制字符串，不足2位的前面用0补充
     * @param arr
     * @param length 转换字节数与转换后字符串的长度之比为1:2
     * @return
     */
    public static final String bytesToHexString(byte[] arr,int length) {
        StringBuffer stringBuffer = new StringBuffer(length);
        String string;
        // Converts only the first length bytes; a length beyond arr.length throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i<length; i++) {
            string = Integer.toHexString(0x00FF & arr[i]);
            if(string.length() < 2)
                stringBuffer.append(0);
            stringBuffer.append(string.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * 字节转换为对象
     * @param arr
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static final Object bytesToObject(byte[] arr)throws IOException,ClassNotFoundException {
        ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(arr));
        Object object = objectInputStream.readObject();
        objectInputStream.close();
        return object;
    }



    /**
     * 字符串转字节数组
     * @param str
     * @return
     */
    public static byte[] hex2byte(String str) {
        byte[] bytes;
        int n = str.length();
        // An odd length gets a leading "0", so "ABC" becomes {0x0A, 0xBC}; a non-hex pair throws
        // NumberFormatException.
        if (n % 2 != 0) {
            str = "0" + str;
            n=n+1;
        }

        bytes = new byte[n / 2];
        for (int i = 0; i < n/2; i++) {
            bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }


    /**
     * 16进制字符串转换为字节数组，每两个代表一个字节
     * @param src
     * @return
     */
    public static byte[] hexStringToByte(String src) {
        // Uses length / 2, so an odd trailing character is dropped: "1A2" gives {0x1A}.
        byte[] dest = new byte[src.length() / 2];
        char[] chars = src.toCharArray();
        int hihi, lolo;
        for (int i = 0; i < dest.length; i++) {
            // A non-hex character is not rejected: toByte gives -1, so "G1" yields -16 | 1, stored
            // as 0xF1.
            hihi = toByte(chars[i * 2]) << 4;
            lolo = toByte(chars[i * 2 + 1]);
            dest[i] = (byte) (hihi | lolo);
        }
        return dest;
    }

    /**
     * 16进制字符串转换为字节数组，每两个代表一个字节
     * @param src 只转换前16个字符（8个字节）
     * @return
     */
    public static byte[] hexString8ToByte(String src) {
        // Input longer than 16 characters is cut to 8 bytes; shorter input throws
        // StringIndexOutOfBoundsException.
        String strTrim = src.substring(0, 8 * 2);
        byte[] dest = new byte[strTrim.length() / 2];
        char[] chars = strTrim.toCharArray();
        int hihi, lolo;
        for (int i = 0; i < dest.length; i++) {
            hihi = toByte(chars[i * 2]) << 4;
            lolo = toByte(chars[i * 2 + 1]);
            dest[i] = (byte) (hihi | lolo);
        }
        return dest;
    }

    /**
     * 将16进制转换成对象
     * @param src
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static final Object hexStringToObject(String src)throws IOException,ClassNotFoundException{
        return bytesToObject(hexStringToByte(src));
    }

    /**
     * 将int值转化成两个字节，返回一个2个字节长度的数组
     * @param val int到byte[2]
     * @return
     * @see
     */
    public static byte[] int2bytes(int val) {
        byte[] b = new byte[2];
        // Little-endian low 16 bits: 0x1234 gives {0x34, 0x12}, and higher bits are discarded.
        b[0] = (byte) val;
        b[1] = (byte) (val >> 8);
        return b;

    }

    /**
     * 整型转字节数组
     * @param number
     * @return
     */
    public static byte[] intToByteArray(int number) {
        byte[] b = new byte[2];
        // Big-endian low 16 bits: 0x1234 gives {0x12, 0x34}, which bytes2int reads back for values
        // 0 to 65535; this differs from PeripheralData.intToByteArray, which returns four bytes.
        b[0] = (byte) ((number >> 8) & 0xFF);
        b[1] = (byte) (number & 0xFF);
        return b;
    }

    /**
     * int转4字节数组，高位在前
     * @param number
     * @return
     */
    public static byte[] intToByteArray2(int number) {
        byte[] b = new byte[4];
        b[0] = (byte) ((number >> 24) & 0xFF);
        b[1] = (byte) ((number >> 16) & 0xFF);
        b[2] = (byte) ((number >> 8) & 0xFF);
        b[3] = (byte) (number & 0xFF);
        return b;
    }
    /**
     * 对象转字节数组
     * @param object
     * @return
     * @throws IOException
     */
    public static final byte[] objectToBytes(Serializable object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        // Closing before toByteArray flushes the stream's block buffer, so the returned array
        // holds the whole serialized form.
        objectOutputStream.flush();
        objectOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }


    /**
     * 将对象转换成hexString
     * @param obj
     * @return
     * @throws IOException
     */
    public static final String objectToHexString(Serializable obj) throws IOException {
        return bytesToHexString(objectToBytes(obj));
    }



    /**
     * 字符串转BCD码
     * @param asc
     * @return
     */
    public static byte[] str2bcd(String asc) {

        // 如果是奇数，则在前面添0
        if (asc.length() % 2 != 0) {
            // "123" becomes {0x01, 0x23}; only decimal digits give valid BCD, because other
            // characters minus '0' exceed 9 and spill into the high nibble.
            asc = "0" + asc;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        char[] chars = asc.toCharArray();

        int j;

        for (int p = 0; p < chars.length; p += 2) {

            j = chars[p] - '0';

            baos.write((chars[p + 1] - '0') | (j << 4));
        }

        return (baos.toByteArray());

    }

    /**
     * 16进制字符转数值（大小写均可），非16进制字符返回-1
     */
    private static byte toByte(char c) {
        // Uppercasing first lets 'a'-'f' match the same positions as 'A'-'F'.
        byte b = (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
        return b;
    }

    /**
     * 字符串的反解码，讲16进制转换成字符串
     * @param hexString
     * @param encodeType
     * @return
     */
    public static String hexStringToString(String hexString, int encodeType) {
        String result = "";
        // encodeType is the number of hex digits per character: with 2, "4142" gives "AB", and
        // leftover digits short of a full group are ignored.
        int max = hexString.length() / encodeType;
        for (int i = 0; i < max; i++) {
            char c = (char) hexStringToAlgorism(hexString
                    .substring(i * encodeType, (i + 1) * encodeType));
            result += c;
        }
        return result;
    }

    /**
     * 将16进制的字符串转换成10进制数
     * @param hex
     * @return
     */
    public static int hexStringToAlgorism(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                // Any character that is not a decimal digit is treated as a letter via c - 55, so
                // 'A' gives 10 and 'F' gives 15; other characters give out-of-range digits without
                // an exception.
                algorism = c - 55;
            }
            // Weights digits from the right by powers of 16, so "1F" gives 15 + 1 * 16 = 31; the
            // compound += narrows the double back to int, and an empty string gives 0.
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

    /**
     * 10进制显示为16进制
     * @param
     * @return
     */
    public static String int10toHexString(int operCode) {
        // Negative values print as 32-bit two's complement: -1 gives "FFFFFFFF".
        return (Integer.toHexString(operCode)).toUpperCase();
    }

    /**
     * 16进制转换为10进制
     * @param
     * @return
     */
    public static int hexStringToInt(String hex) {
        // Parses as signed, so "-1A" gives -26, while "FFFFFFFF" overflows int and throws
        // NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    /**
     * 16进制转换为二进制
     * @param hex
     * @return 二进制
     */
    public static String hexStringToInt2(String hex) {
        // Leading zeros are not kept: "0A" gives "1010".
        Long a = Long.parseLong(hex, 16);
        return Long.toBinaryString(a);
    }

    /**
     * 二进制转换为16进制
     * @param hex
     * @return 大写的16进制字符串
     */
    public static String String2ToHexString(String hex) {
        // Parses base 2 as a signed long: "1010" gives "A", and more than 63 digits overflow and
        // throw NumberFormatException.
        Long a = Long.valueOf(hex, 2);
        return Long.toHexString(a).toUpperCase();
    }

}
