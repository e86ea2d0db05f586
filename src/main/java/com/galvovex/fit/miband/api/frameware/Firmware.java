package com.galvovex.fit.miband.api.frameware;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A firmware file to upload and its sizes and checksums, packed little-endian for the band.
 */
public class Firmware {
    private byte[] fwFileData = new byte[0];
    private String firmwareVersion;
    private int crc16;

    /**
     * Reads the whole file. Returns the file's CRC16 in hex, the key under which its version is
     * looked up, or null when the file can't be read or is empty.
     */
    public String setFirmwareFile(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        } catch (IOException e) {
            return null;
        }
        if (data.length == 0) {
            return null;
        }
        fwFileData = data;
        return Integer.toHexString(FirmwareHelpers.getCRC16(fwFileData));
    }

    public byte[] getFwFileData() {
        return fwFileData;
    }

    public int getFwSize() {
        return fwFileData.length;
    }

    public byte[] getFwSizeBytes() {
        return littleEndian(getFwSize(), 4);
    }

    public int getCrc32() {
        return FirmwareHelpers.getCRC32(fwFileData);
    }

    public void setCrc16(int crc16) {
        this.crc16 = crc16;
    }

    public byte[] getCrc16Bytes() {
        return littleEndian(crc16, 2);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    private static byte[] littleEndian(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) ((value >> (8 * i)) & 0xFF);
        }
        return bytes;
    }
}
