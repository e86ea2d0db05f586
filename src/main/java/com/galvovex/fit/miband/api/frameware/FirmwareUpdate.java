/*
 * Streams a firmware image to the band as a chain of commands and acknowledgements on two BLE
 * characteristics. The constructor attaches firmwareListener and writes the start command. Each
 * success notification moves to the next step: an acknowledged start opens the data phase, an
 * acknowledged command 3 sends the CRC16 checksum, and an acknowledged command 4 sends command 5
 * and the end callback. In the data phase the object is subscribed on the default EventBus, and
 * each write-done event for the data characteristic sends the next 20-byte chunk.
 */
package com.galvovex.fit.miband.api.frameware;

import com.galvovex.fit.miband.api.MiBandBleIO;
import com.galvovex.fit.miband.api.MiBandUUID;
import com.galvovex.fit.listener.NotifyListener;
import com.galvovex.fit.miband.events.EventCharacteristicWriteDone;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FirmwareUpdate {

    public MiBandBleIO miBandIO;
    private byte[] fwFileData;
    private Firmware firmware;
    /**
     * Bytes per data write; numberOfPackets counts only full chunks of this size.
     */
    private final int maxPacketLength = 20;
    private int fwSize;
    private int numberOfPackets;
    /**
     * Last percentage reported, so onProgressChange fires only when the whole percentage changes.
     */
    private float prevProgress = 0;

    /**
     * Bytes sent in full chunks; sendLastChunk starts the remainder at this offset.
     */
    private int progress = 0;
    private int progressInPercentage = 0;

    public FirmwareUpdateStatusCallback firmwareUpdateStatusCallback;

    public FirmwareUpdate(MiBandBleIO miBandIO, Firmware firmware, FirmwareUpdateStatusCallback firmwareUpdateStatusCallback) {
        this.miBandIO = miBandIO;
        this.firmware = firmware;
        this.firmwareUpdateStatusCallback = firmwareUpdateStatusCallback;

        // Attached before the start command is written, so the band's reply to it reaches
        // firmwareListener.
        miBandIO.setNotifyListener(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, firmwareListener);
        firmwareUpdateInit();
    }

    private void firmwareUpdateInit() {

        byte[] fwSizeBytes = firmware.getFwSizeBytes();

        // Start command: opcode 1, then the three size bytes from getFwSizeBytes.
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{
                1,
                fwSizeBytes[0],
                fwSizeBytes[1],
                fwSizeBytes[2]}, null);
    }

    // value[1] is the acknowledged command, value[2] is 1 on success and 6 on failure
    private NotifyListener firmwareListener = new NotifyListener() {
        @Override
        public void onNotify(byte[] value) {

            // Reads indices 1 and 2, so a notification must be at least three bytes long; other
            // status values are ignored.
            if (value[2] == 1) {
                if (value[1] == 1) {
                    if (firmwareUpdateStatusCallback != null) {
                        firmwareUpdateStatusCallback.onFirmwareUpdateStart();
                    }
                    firmwareUpdateSendData();
                } else if (value[1] == 3) {
                    sendChecksum();
                } else if (value[1] == 4) {
                    miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{
                            5}, null);
                    
                    if (firmwareUpdateStatusCallback != null) {
                        firmwareUpdateStatusCallback.onFirmwareUpdateEnd();
                    }
                }
            } else if (value[2] == 6) {
                // Failure can arrive before sendData subscribes or after sendLastChunk
                // unsubscribes, so registration is checked first.
                if (EventBus.getDefault().isRegistered(FirmwareUpdate.this)) {
                    EventBus.getDefault().unregister(FirmwareUpdate.this);
                }
                firmwareUpdateStatusCallback.onFirmwareUpdateFail();
            }
        }
    };

    public void firmwareUpdateSendData(){
        // Chunks start streaming right after command 3 is written, without waiting for a reply.
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{3}, null);
        sendData();
    }

    private void sendData() {
        fwFileData = firmware.getFwFileData();
        fwSize = firmware.getFwSize();
        // Integer division: a 1005-byte image gives 50 full chunks, and its last 5 bytes go out in
        // sendLastChunk.
        numberOfPackets = fwSize / maxPacketLength;
        iterator = 0;
        // Subscribed before the first chunk so that chunk's write-done event drives the next;
        // EventBus throws if this object is already registered.
        EventBus.getDefault().register(this);
        sendDataChunk(0);
    }

    private int iterator = 0;

    private void sendDataChunk(int iterator) {
        // Chunk index 3 covers bytes 60 to 79.
        int begin = iterator * maxPacketLength;

        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE_DATA, Arrays.copyOfRange(fwFileData, begin, begin + maxPacketLength), null);
        progress += maxPacketLength;
        // Advances the field, not the shadowing parameter; the event handler passes it back as the
        // next index.
        this.iterator++;
        // Percentage of full chunks sent, e.g. 25 of 50 gives 50.
        progressInPercentage = (int) (((float) this.iterator / (float) numberOfPackets) * 100);
    }

    private void sendLastChunk() {
        // With 1005 bytes, progress is 1000, so bytes 1000 to 1004 are written; when the size is a
        // multiple of 20, nothing is written here.
        if (progress < fwSize) {
            miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE_DATA, Arrays.copyOfRange(fwFileData, progress, fwSize), null);
        }
        sendSyncData();
        // Unsubscribing ends the chain, so later data writes no longer trigger sends.
        EventBus.getDefault().unregister(this);
    }


    private void sendSyncData() {
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[]{0}, null);
    }

    public void sendChecksum() {
        byte[] crcBytes = firmware.getCrc16Bytes();
        miBandIO.writeCharacteristic(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE, new byte[] {
                4,
                crcBytes[0],
                crcBytes[1]}, null);
    }

    /**
     * EventBus calls this after each characteristic write; only writes to the data characteristic,
     * matched by UUID string, advance the transfer.
     */
    @Subscribe
    public void onCharacteristicsWrite(EventCharacteristicWriteDone eventCharacteristicWriteDone) {

        if (eventCharacteristicWriteDone.getCharacteristic().getUuid().toString().equals(MiBandUUID.UUID_CHARACTERISTIC_FIRMWARE_DATA.toString())) {

            if (prevProgress != progressInPercentage) {
                prevProgress = progressInPercentage;
                firmwareUpdateStatusCallback.onProgressChange(progressInPercentage);
            }
            // iterator was already advanced by the previous sendDataChunk, so it is the next index
            // to send.
            if (iterator < numberOfPackets) {
                sendDataChunk(iterator);

                // sync with the band every 100 packets
                if (iterator > 0 && iterator % 100 == 0) {
                    // After chunk index 99 is written, iterator is 100, and this sync byte
                    // follows.
                    sendSyncData();
                }

            } else {
                // Reached once the write of the last full chunk completes, when iterator equals
                // numberOfPackets.
                sendLastChunk();
            }
        }
    }

}
