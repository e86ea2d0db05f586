// Stand-in for the Mi Band, a device these machines lack: it runs with the tests, on Robolectric's Bluetooth shadows.
package com.galvovex;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.galvovex.fit.miband.api.MiBandUUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Mi Band 2 as the GATT peer of Robolectric's Bluetooth shadows: it advertises, accepts the
 * app's connection and answers its writes (the auth handshake, heart-rate and step streams, the
 * activity fetch) from what they carry, on its own "radio" thread.
 */
public class FakeMiBand extends BluetoothGattCallback {
    public final BluetoothDevice device;
    public volatile int heartRate = 72;
    public volatile int steps = 1000;
    public final List<byte[]> alarms = new ArrayList<>();
    public final List<byte[]> alerts = new ArrayList<>();
    public volatile int vibrations;
    public volatile boolean authorised;
    /** From this time on the wearer lies still: the minutes recorded have intensity 0. */
    public volatile long stillSince = Long.MAX_VALUE;

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private byte[] key = new byte[16];
    private byte[] challenge;
    private boolean streaming, stepsOn;
    private volatile boolean inRange = true;
    private long fetchFrom;
    private int fetchMinutes;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public FakeMiBand(String address) {
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName("Mi Band 2");
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Makes the next scan report the band. */
    public void advertise() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    public void powerOff() {
        radio.shutdownNow();
    }

    /** The band goes out of range: the link drops and later connection attempts go unanswered. */
    public void leave() {
        inRange = false;
        radio.execute(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(this);
        // All characteristics go into this single service, whereas a real Mi Band 2 spreads them
        // over several services, with heart rate under the standard Heart Rate service.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, MiBandUUID.CHARACTERISTIC_FW_VERSION_UUID,
                MiBandUUID.CHARACTERISTIC_BATTERY_LEVEL_UUID, MiBandUUID.CHARACTERISTIC_CURRENT_TIME,
                MiBandUUID.NOTIFICATION_HEART_RATE_MEASUREMENT, MiBandUUID.CHARACTERISTIC_HEART_RATE_UUID,
                MiBandUUID.CHARACTERISTICS_ALARMS_MIBAND2, MiBandUUID.CHARACTERISTIC_REALTIME_STEPS_MIBAND2_UUID,
                MiBandUUID.MIBAND2.CHARACTERISTIC_FETCH_DATA_UUID, MiBandUUID.MIBAND2.CHARACTERISTIC_ACTIVITY_DATA_UUID,
                MiBandUUID.CHARACTERISTIC_CONTROL_POINT_UUID, MiBandUUID.CHARACTERISTIC_UUID_VIBRATION,
                MiBandUUID.UUID_CHARACTERISTIC_NEW_ALERT, MiBandUUID.CHARACTERISTIC_BUTTON}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(MiBandUUID.CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            characteristics.put(uuid, c);
        }
        // Firmware version and battery level are fixed values here, while a real band reports its
        // own.
        characteristics.get(MiBandUUID.CHARACTERISTIC_FW_VERSION_UUID).setValue("V1.0.1.81");
        characteristics.get(MiBandUUID.CHARACTERISTIC_BATTERY_LEVEL_UUID).setValue(new byte[]{0x0f, 80, 0});
        shadowOf(newGatt).addDiscoverableService(service);
        if (!inRange) {
            return;
        }
        radio.execute(() -> {
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        app.onCharacteristicRead(g, c, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        app.onDescriptorWrite(g, d, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    /** Every write is acknowledged first; the band's answer follows on the radio thread. */
    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] v = c.getValue().clone();
        app.onCharacteristicWrite(g, c, status);
        radio.execute(() -> received(c.getUuid(), v));
    }

    private synchronized void received(UUID uuid, byte[] v) {
        if (uuid.equals(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH)) {
            authenticate(v);
        } else if (uuid.equals(MiBandUUID.CHARACTERISTIC_HEART_RATE_UUID) && v[0] == 0x15) {
            boolean start = v[2] == 1;
            if (start && !streaming) {
                radio.schedule(this::tick, 200, TimeUnit.MILLISECONDS);
            }
            streaming = start;
        } else if (uuid.equals(MiBandUUID.CHARACTERISTIC_CONTROL_POINT_UUID) && v[0] == 0x03) {
            stepsOn = v[1] == 1;
        } else if (uuid.equals(MiBandUUID.MIBAND2.CHARACTERISTIC_FETCH_DATA_UUID)) {
            fetch(v);
        } else if (uuid.equals(MiBandUUID.CHARACTERISTICS_ALARMS_MIBAND2)) {
            alarms.add(v);
        } else if (uuid.equals(MiBandUUID.UUID_CHARACTERISTIC_NEW_ALERT)) {
            alerts.add(v);
        } else if (uuid.equals(MiBandUUID.CHARACTERISTIC_UUID_VIBRATION)) {
            vibrations++;
        }
    }

    /** {1,8}+key sets the key; {2,8} asks for a random number; {3,8}+its AES/ECB under the key completes. */
    private void authenticate(byte[] v) {
        if (v[0] == 0x01) {
            key = Arrays.copyOfRange(v, 2, 18);
            notify(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, new byte[]{0x10, 0x01, 0x01});
        } else if (v[0] == 0x02) {
            challenge = new byte[16];
            new SecureRandom().nextBytes(challenge);
            notify(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, join(new byte[]{0x10, 0x02, 0x01}, challenge));
        } else if (v[0] == 0x03) {
            authorised = challenge != null && Arrays.equals(aes(challenge), Arrays.copyOfRange(v, 2, v.length));
            notify(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH, new byte[]{0x10, 0x03, (byte) (authorised ? 0x01 : 0x04)});
        }
    }

    /** {1,1}+start time: answers the count of minutes recorded since then; {2}: sends them, then {0x10,2,1}. */
    private void fetch(byte[] v) {
        UUID meta = MiBandUUID.MIBAND2.CHARACTERISTIC_FETCH_DATA_UUID;
        if (v[0] == 0x01) {
            Calendar from = new GregorianCalendar(new SimpleTimeZone(v[8] * 15 * 60 * 1000, "band"));
            from.clear();
            from.set((v[2] & 0xFF) | ((v[3] & 0xFF) << 8), v[4] - 1, v[5], v[6], v[7]);
            fetchFrom = from.getTimeInMillis();
            // The minutes are made up from the requested start up to now rather than read from a
            // stored history, so a start time in the future gives zero minutes.
            fetchMinutes = (int) Math.max(0, (System.currentTimeMillis() - fetchFrom) / 60000);
            ByteBuffer answer = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN);
            answer.put(new byte[]{0x10, 0x01, 0x01}).putInt(fetchMinutes).putShort((short) from.get(Calendar.YEAR))
                    .put((byte) (from.get(Calendar.MONTH) + 1)).put((byte) from.get(Calendar.DAY_OF_MONTH))
                    .put((byte) from.get(Calendar.HOUR_OF_DAY)).put((byte) from.get(Calendar.MINUTE)).put((byte) 0).put(v[8]);
            notify(meta, answer.array());
        } else if (v[0] == 0x02) {
            int sent = 0;
            for (int packet = 0; sent < fetchMinutes; packet++) {
                int n = Math.min(4, fetchMinutes - sent);
                byte[] data = new byte[1 + 4 * n];
                data[0] = (byte) packet;
                for (int i = 0; i < n; i++) {
                    // Each minute is made up with a fixed kind of 1 and 10 steps, an intensity of
                    // 20 before stillSince and 0 from then on, and whatever the heartRate field
                    // holds at that moment.
                    data[1 + 4 * i] = 1;
                    data[2 + 4 * i] = (byte) (fetchFrom + (sent + i) * 60000L >= stillSince ? 0 : 20);
                    data[3 + 4 * i] = 10;
                    data[4 + 4 * i] = (byte) heartRate;
                }
                sent += n;
                notify(MiBandUUID.MIBAND2.CHARACTERISTIC_ACTIVITY_DATA_UUID, data);
            }
            notify(meta, new byte[]{0x10, 0x02, 0x01});
        }
    }

    private synchronized void tick() {
        if (!streaming) {
            return;
        }
        // The heart rate comes from the heartRate field, not a sensor, and is sent every 200 ms
        // for as long as streaming stays on.
        notify(MiBandUUID.NOTIFICATION_HEART_RATE_MEASUREMENT, new byte[]{0, (byte) heartRate});
        if (stepsOn) {
            // Only the step count is filled in, low byte first in bytes 1 and 2, so it wraps past
            // 65535; the other bytes, which a real band fills with further totals, stay zero.
            byte[] data = new byte[13];
            data[0] = 0x0c;
            data[1] = (byte) steps;
            data[2] = (byte) (steps >> 8);
            notify(MiBandUUID.CHARACTERISTIC_REALTIME_STEPS_MIBAND2_UUID, data);
        }
        radio.schedule(this::tick, 200, TimeUnit.MILLISECONDS);
    }

    /** Presses the band's button. */
    public void pressButton() {
        radio.execute(() -> notify(MiBandUUID.CHARACTERISTIC_BUTTON, new byte[]{0x04}));
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = characteristics.get(uuid);
        synchronized (c) {
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        }
    }

    private byte[] aes(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
