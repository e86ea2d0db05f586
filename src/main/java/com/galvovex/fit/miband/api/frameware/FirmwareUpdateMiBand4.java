/*
 * Uploads a file to the band, with a type code taken from the file's header bytes and a CRC32
 * placed in the start command. The constructor attaches firmwareListener and writes the start
 * command, and the band's success notifications drive each later step. An acknowledged start sends
 * command 3 with argument 1, and an acknowledged command 3 opens the data phase. An acknowledged
 * command 4 sends a finishing command chosen by firmwareType and calls the end callback. In the
 * data phase the object is subscribed on the default EventBus: each completed data write sends the
 * next 20-byte chunk, a sync byte follows every 100 chunks, and command 4 follows the remainder.
 */
package com.galvovex.fit.miband.api.frameware;

import com.galvovex.fit.miband.api.MiBandBleIO;
import com.galvovex.fit.miband.api.MiBandUUID;
import com.galvovex.fit.listener.NotifyListener;
import com.galvovex.fit.miband.api.Protocol;
import com.galvovex.fit.miband.events.EventCharacteristicWriteDone;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FirmwareUpdateMiBand4 {

    public MiBandBleIO miBandIO;

    private byte[] fwFileData;
    private Firmware firmware;
    private final int maxPacketLength = 20;
    private int fwSize;
    private int numberOfPackets;
    private float prevProgress = 0;
    private int progress = 0;
    private int progressInPercentage = 0;

    /**
     * Set by firmwareUpdateInit from determineFirmwareType; firmwareListener reads it to pick the
     * finishing command.
     */
    public int firmwareType = 0;

    public FirmwareUpdateStatusCallback firmwareUpdateStatusCallback;

    public FirmwareUpdateMiBand4(MiBandBleIO miBandIO, Firmware firmware, FirmwareUpdateStatusCallback firmwareUpdateStatusCallback) {
        this.miBandIO = miBandIO;
        this.firmware = firmware;
        this.firmwareUpdateStatusCallback = firmwareUpdateStatusCallback;

        miBandIO.setNotifyListener(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, firmwareListener);
        firmwareUpdateInit();
    }

    /**
     * Splits an int into four bytes, least significant first: 0x12345678 gives 78 56 34 12.
     */
    public static byte[] fromUint32(int unsigned) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (unsigned & 0xFF);
        bytes[1] = (byte) ((unsigned >> 8) & 0xFF);
        bytes[2] = (byte) ((unsigned >> 16) & 0xFF);
        bytes[3] = (byte) ((unsigned >> 24) & 0xFF);
        return bytes;
    }

    private void firmwareUpdateInit() {

        byte[] fwSizeBytes = firmware.getFwSizeBytes();

        // The CRC32 is sent as four little-endian bytes; a negative int still yields the same bit
        // pattern.
        byte[] crcBytes = fromUint32(firmware.getCrc32());
        firmwareType = determineFirmwareType(firmware.getFwFileData());
        // Ten-byte start command: opcode 1, type code, three size bytes, a zero byte, then the
        // four CRC bytes.
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{
                1,
                (byte) firmwareType,
                fwSizeBytes[0],
                fwSizeBytes[1],
                fwSizeBytes[2],
                (byte) 0x00,
                crcBytes[0],
                crcBytes[1],
                crcBytes[2],
                crcBytes[3]}, null);
    }

    protected static final byte[] NEWRES_HEADER = new byte[]{78, 69, 82, 69, 83};
    protected static final byte[] RES_HEADER = new byte[]{72, 77, 82, 69, 83};
    protected static final byte[] NEWFT_HEADER = new byte[]{78, 69, 90, 75};
    protected static final byte[] FT_HEADER = new byte[]{72, 77, 90, 75};
    protected static final byte[] WATCHFACE_HEADER = new byte[]{72, 77, 68, 73, 65, 76};
    /**
     * Offset at which RES_HEADER and one NEWRES_HEADER check are searched.
     */
    protected static final int FONT_TYPE_OFFSET = 9;
    protected static final int COMPRESSED_RES_HEADER_OFFSET_NEW = 13;
    protected static final int COMPRESSED_RES_HEADER_OFFSET = 9;
    private static final byte[] FW_HEADER = new byte[]{49, 0, 0, 0, 0, 0, 0, 0, 0, 0, -100, -29, 125, 92, 0, 4};
    /**
     * Where FW_HEADER must appear, so a file needs at least 32 bytes to match it.
     */
    private static final int FW_HEADER_OFFSET = 16;

    // Detects the kind of file from its header bytes
    public int determineFirmwareType(byte[] theFile) {
        // Checks run in this order and the first match wins: resource headers at offsets 9 and 13,
        // the firmware header at 16, then prefixes at offset 0. A file that matches none gets code
        // 0, the same as firmware. Short files simply fail each comparison, and a null file makes
        // arrayEquals throw IllegalArgumentException.
        if (arrayEquals(theFile, RES_HEADER, FONT_TYPE_OFFSET)
                || (arrayEquals(theFile, NEWRES_HEADER, COMPRESSED_RES_HEADER_OFFSET_NEW)
                || (arrayEquals(theFile, NEWRES_HEADER, COMPRESSED_RES_HEADER_OFFSET)))) {
            return 130;
        } else if (arrayEquals(theFile, FW_HEADER, FW_HEADER_OFFSET)) {
            return 0;
        } else if (arrayStartsWith(theFile, WATCHFACE_HEADER)) {
            return 8;
        } else {
            // Byte FONT_TYPE_OFFSET + 1, index 10, must be 1, 2 or 3 for this header to count.
            if (arrayStartsWith(theFile, NEWFT_HEADER) && (theFile[FONT_TYPE_OFFSET + 1] == 1 || theFile[FONT_TYPE_OFFSET + 1] == 2 || theFile[FONT_TYPE_OFFSET + 1] == 3)) {
                return 1;
            } else if (arrayStartsWith(theFile, FT_HEADER)) {
                return 1;
            } else if (arrayStartsWith(theFile, RES_HEADER)) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns false rather than throwing when second would run past the end of first; null arrays
     * or a negative startIndex throw IllegalArgumentException.
     */
    public static boolean arrayEquals(byte[] first, byte[] second, int startIndex) {
        if (first == null) {
            throw new IllegalArgumentException("first must not be null");
        }
        if (second == null) {
            throw new IllegalArgumentException("second must not be null");
        }
        if (startIndex < 0) {
            throw new IllegalArgumentException("startIndex must be >= 0");
        }
        if ((second.length + startIndex) > first.length) {
            return false;
        }
        for (int i = 0; i < second.length; i++) {
            if (first[startIndex + i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean arrayStartsWith(byte[] first, byte[] second) {
        return arrayEquals(first, second, 0);
    }

    // value[1] is the acknowledged command, value[2] is 1 on success and 6 on failure
    private NotifyListener firmwareListener = new NotifyListener() {
        @Override
        public void onNotify(byte[] value) {

            if (value[2] == 1) {
                if (value[1] == 1) {
                    if (firmwareUpdateStatusCallback != null) {
                        firmwareUpdateStatusCallback.onFirmwareUpdateStart();
                    }
                    // An acknowledged start sends command 3, 1; chunks go out only once the band
                    // acknowledges that command.
                    firmwareUpdateSendDataInit();
                } else if (value[1] == 3) {
                    sendData();
                } else if (value[1] == 4) {
                    // Type code 0, for firmware or an unrecognised file, finishes with opcode 5;
                    // any other type uses Protocol.COMMAND_FIRMWARE_FINISH_RES.
                    if (firmwareType == 0) {
                        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{
                                5}, null);
                    } else {
                        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, Protocol.COMMAND_FIRMWARE_FINISH_RES, null);
                    }
                    if (firmwareUpdateStatusCallback != null) {
                        firmwareUpdateStatusCallback.onFirmwareUpdateEnd();
                    }
                }
            } else if (value[2] == 6) {
                // Failure can come before sendData subscribes or after sendLastChunk unsubscribes,
                // so registration is checked first.
                if (EventBus.getDefault().isRegistered(FirmwareUpdateMiBand4.this)) {
                    EventBus.getDefault().unregister(FirmwareUpdateMiBand4.this);
                }
                firmwareUpdateStatusCallback.onFirmwareUpdateFail();
            }
        }
    };

    public void firmwareUpdateSendDataInit() {
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{3, 1}, null);
    }

    /**
     * Calling this again while still subscribed makes EventBus throw.
     */
    public void sendData() {
        fwFileData = firmware.getFwFileData();
        fwSize = firmware.getFwSize();
        // Counts full 20-byte chunks only; e.g. 1005 bytes gives 50, leaving 5 bytes for
        // sendLastChunk.
        numberOfPackets = fwSize / maxPacketLength;
        iterator = 0;
        EventBus.getDefault().register(this);
        sendDataChunk(0);
    }

    private int iterator = 0;

    private void sendDataChunk(int iterator) {
        // Chunk index n covers bytes 20n to 20n + 19.
        int begin = iterator * maxPacketLength;
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE_DATA, Arrays.copyOfRange(fwFileData, begin, begin + maxPacketLength), null);
        progress += maxPacketLength;
        // Advances the field, not the shadowing parameter; the handler passes it back as the next
        // index.
        this.iterator++;
        // E.g. 25 of 50 chunks gives 50 percent.
        progressInPercentage = (int) (((float) this.iterator / (float) numberOfPackets) * 100);
    }

    private void sendLastChunk() {
        // Writes bytes from progress up to fwSize if any remain; no sync byte is written here.
        if (progress < fwSize) {
            miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE_DATA, Arrays.copyOfRange(fwFileData, progress, fwSize), null);
        }
        EventBus.getDefault().unregister(this);
    }


    private void sendSyncData() {
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{0}, null);
    }

    /**
     * Opcode 4 alone; the band's success reply to it lets firmwareListener send the finishing
     * command.
     */
    private void sendConfirmData() {
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{4}, null);
    }

    private void sendChecksum() {
        byte[] crcBytes = firmware.getCrc16Bytes();
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{
                4,
                crcBytes[0],
                crcBytes[1]}, null);
    }

    /**
     * EventBus calls this after each characteristic write; only data-characteristic writes,
     * matched by UUID string, advance the transfer.
     */
    @Subscribe
    public void onCharacteristicsWrite(EventCharacteristicWriteDone eventCharacteristicWriteDone) {
        if (eventCharacteristicWriteDone.getCharacteristic().getUuid().toString().equals(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE_DATA.toString())) {
            // prevProgress is a float compared with the int percentage, so the callback fires only
            // when the whole percentage changes.
            if (prevProgress != progressInPercentage) {
                prevProgress = progressInPercentage;
                firmwareUpdateStatusCallback.onProgressChange(progressInPercentage);
            }
            // iterator was advanced by the previous sendDataChunk, so it is the next index to
            // send.
            if (iterator < numberOfPackets) {
                sendDataChunk(iterator);
                // sync with the band every 100 packets
                if (iterator > 0 && iterator % 100 == 0) {
                    // After chunk index 99 is written, iterator is 100, and this sync byte
                    // follows.
                    sendSyncData();
                }
            } else {
                // Remainder first, then unsubscribe, then command 4, so later write events no
                // longer reach this handler.
                sendLastChunk();
                sendConfirmData();
            }
        }
    }

}
