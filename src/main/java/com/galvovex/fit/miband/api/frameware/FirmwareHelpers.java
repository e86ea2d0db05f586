/*
 * Static checksum helpers over a byte array: a 16-bit checksum computed byte by byte with shifts
 * and masks, and a 32-bit CRC from java.util.zip.CRC32.
 */
package com.galvovex.fit.miband.api.frameware;

import java.util.HashMap;
import java.util.zip.CRC32;

public class FirmwareHelpers {

    private HashMap<String , String > firmwareDictionary = new HashMap<>();

    public static int getCRC16(byte[] data){
        // 16-bit running checksum, seeded with all bits set
        int crc = -1;

        int length = data.length;
        for(int i = 0; i < length; ++i) {
            // Swaps the two low bytes of crc; any bits that spill above 16 are cleared by the mask
            // on the next line.
            int swapped = crc << 8 | crc >>> 8;
            int current = data[i] & 255;
            crc = (swapped & '\uffff') ^ current;
            crc = crc ^ (crc & 255) >> 4;
            crc = crc ^ (crc << 12 & '\uffff');
            crc = crc ^ (crc & 255) << 5 & '\uffff';
        }

        return crc & '\uffff';
    }

    public static int getCRC32(byte[] data){
        CRC32 crc = new CRC32();
        crc.update(data);
        // The cast keeps all 32 bits, so CRCs of 0x80000000 and above come back negative.
        return (int)crc.getValue();
    }

    public Object[] getFirmwareInfo(String version){
        return null;
    }
}
