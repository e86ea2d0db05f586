package com.galvovex.fit.miband;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The user record of the first Mi Band: a 20-byte block of uid (little-endian), gender, age,
 * height, weight, type and a 10-byte alias, closed by a CRC-8 of those bytes mixed with the last
 * byte of the band's address.
 */
public class UserInfo {
    private static final int LENGTH = 20;
    private static final int ALIAS_LENGTH = 10;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final int uid;
    private final int gender;
    private final int age;
    private final int height;
    private final int weight;
    private final String alias;
    private final int type;

    public UserInfo(int uid, int gender, int age, int height, int weight, String alias, int type) {
        this.uid = uid;
        this.gender = gender;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.alias = alias;
        this.type = type;
    }

    /**
     * @param mac the band's address, "AA:BB:CC:DD:EE:FF"
     */
    public byte[] getBytes(String mac) {
        byte[] bytes = new byte[LENGTH];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (uid >> (8 * i));
        }
        bytes[4] = (byte) gender;
        bytes[5] = (byte) age;
        bytes[6] = (byte) height;
        bytes[7] = (byte) weight;
        bytes[8] = (byte) type;
        byte[] aliasBytes = alias.getBytes(Charset.forName("UTF-8"));
        System.arraycopy(aliasBytes, 0, bytes, 9, Math.min(aliasBytes.length, ALIAS_LENGTH));
        int macLast = Integer.parseInt(mac.substring(mac.length() - 2), 16);
        bytes[LENGTH - 1] = (byte) (crc8(Arrays.copyOf(bytes, LENGTH - 1)) ^ macLast);
        return bytes;
    }

    /**
     * Returns null when the data is too short to hold a user record.
     */
    public static UserInfo fromByteData(byte[] data) {
        if (data.length < LENGTH) {
            return null;
        }
        int uid = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
        int aliasEnd = 9;
        while (aliasEnd < 9 + ALIAS_LENGTH && data[aliasEnd] != 0) {
            aliasEnd++;
        }
        String alias = new String(data, 9, aliasEnd - 9, Charset.forName("UTF-8"));
        return new UserInfo(uid, data[4] & 0xFF, data[5] & 0xFF, data[6] & 0xFF, data[7] & 0xFF, alias, data[8] & 0xFF);
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    // CRC-8 with the reflected polynomial 0x8C
    private static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
            }
        }
        return crc;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", gender=" + gender + ", age=" + age + ", height=" + height
                + ", weight=" + weight + ", alias='" + alias + "', type=" + type + "}";
    }
}
