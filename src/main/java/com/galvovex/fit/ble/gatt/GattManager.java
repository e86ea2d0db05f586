/*
 * Runs GATT operations one at a time on a connected device and forwards the Android GATT callbacks
 * to a GattManagerListener. Each public read, write or notification-enable wraps its operation in
 * a BluetoothCommand. It adds that command to commandsQueue and submits an ExecuteCommandRunnable
 * to a single-thread executor. The runnable takes the only semaphore permit, arms a timeout and
 * runs the command. The matching read, write or descriptor callback calls dequeueCommand to return
 * the permit and let the next runnable start. connectedGatt is shared by callbacks, commands,
 * connect and disconnect under gattMonitor, and disconnect drops pending commands and frees a held
 * permit.
 */
package com.galvovex.fit.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galvovex.fit.ble.BluetoothCommand;
import com.galvovex.fit.miband.api.MiBandUUID;
import com.galvovex.fit.miband.events.EventCharacteristicWriteDone;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;

public class GattManager extends BluetoothGattCallback {
    private static final String TAG = "GattManager";
    /**
     * Milliseconds a command may hold the permit without a callback before its timeout releases
     * it.
     */
    private static final int BLUETOOTH_COMMAND_TIMEOUT = 5000;
    /**
     * One thread, so runnables reach acquire in submission order, and a blocked acquire holds back
     * every runnable behind it.
     */
    private Executor commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * A single fair permit, held from the start of a command's run until its callback or its
     * timeout gives it back.
     */
    private Semaphore commandLock = new Semaphore(1, true);
    /**
     * Commands queued and not yet finished, oldest at the head; the timeout uses membership here
     * to decide whether its command is still outstanding.
     */
    private final ConcurrentLinkedQueue<BluetoothCommand> commandsQueue = new ConcurrentLinkedQueue<>();
    private BluetoothGatt connectedGatt;
    private GattManagerListener listener;
    /**
     * Guards connectedGatt so a command cannot write through a gatt that disconnect is closing at
     * the same moment.
     */
    private final Object gattMonitor = new Object();

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so timeouts run on that
     * thread and construction needs a Looper there.
     */
    private Handler handler = new Handler();

    public GattManager(GattManagerListener listener) {
        this.listener = listener;
    }

    private void queueCommand(final BluetoothCommand command) {
        // Holding the queue lock across add and execute keeps queue order and executor order
        // identical when several threads queue commands.
        synchronized (commandsQueue) {
            commandsQueue.add(command);
            commandExecutor.execute(new ExecuteCommandRunnable(command));
        }
    }

    /**
     * Every finished command must come through here once. Otherwise the next command stays blocked
     * in acquire until the timeout fires. A callback that arrives after its command's timeout
     * finds the permit free and releases nothing.
     */
    private void dequeueCommand() {
        if (commandLock.availablePermits() > 0) return;
        // Removes the head, the oldest unfinished command, which is the one in flight because
        // commands run one at a time.
        commandsQueue.poll();
        commandLock.release();
    }

    public BluetoothGatt getConnectedGatt() {
        return connectedGatt;
    }

    public void setConnectedGatt(BluetoothGatt connectedGatt) {
        this.connectedGatt = connectedGatt;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        synchronized (gattMonitor) {
            // connect does not keep the gatt that connectGatt returns, so the first callback
            // supplies it here.
            if (connectedGatt == null) {
                connectedGatt = gatt;
            }
        }
        // Closes and clears the gatt before the listener is told, so the listener already sees
        // connectedGatt as null.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            disconnect();
        }
        listener.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Log.d(TAG, "handle descriptor write: " + status);
        // The permit is released before the listener runs, so the next queued command can start
        // while the listener is still handling this one.
        dequeueCommand();
        listener.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        Log.d(TAG, "handle descriptor read: " + status);
        dequeueCommand();
        listener.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // Service discovery and notifications are not queued commands, so these two callbacks
        // release no permit.
        listener.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        dequeueCommand();
        Log.d(TAG, "handle read: " + status);
        listener.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        listener.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        Log.d(TAG, "handle write: " + status);
        dequeueCommand();
        listener.onCharacteristicWrite(gatt, characteristic, status);
        // Also broadcasts the finished write on the default EventBus, after the listener has been
        // called.
        EventBus.getDefault().post(new EventCharacteristicWriteDone(characteristic));
    }

    /**
     * Turns on local notification delivery, then writes the enable value to the client
     * configuration descriptor; onDescriptorWrite completes the command. If the descriptor is
     * absent, no write is sent and the next command waits for the timeout.
     */
    public void enableCharacteristicNotification(final BluetoothGattCharacteristic chara) {
        queueCommand(new BluetoothCommand() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                synchronized (gattMonitor) {
                    boolean success = false;
                    if (connectedGatt != null) {
                        connectedGatt.setCharacteristicNotification(chara, true);
                        BluetoothGattDescriptor desc = chara.getDescriptor(MiBandUUID.CLIENT_CHARACTERISTIC_CONFIG);
                        if (desc != null) {
                            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            success = connectedGatt.writeDescriptor(desc);
                        }
                    }
                    return success;
                }
            }
        });
    }

    /**
     * Completed by onCharacteristicWrite; with no gatt or a null characteristic nothing is sent,
     * and the permit waits for the timeout.
     */
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        queueCommand(new BluetoothCommand() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                synchronized (gattMonitor) {
                    boolean success = false;
                    if (connectedGatt != null && characteristic != null) {
                        characteristic.setValue(value);
                        Log.d(TAG, "Wrote : " + value + " " + characteristic.getUuid().toString());
                        success = connectedGatt.writeCharacteristic(characteristic);
                    }
                    return success;
                }
            }
        });
    }

    /**
     * Completed by onCharacteristicRead, which hands the read value to the listener.
     */
    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        queueCommand(new BluetoothCommand() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                synchronized (gattMonitor) {
                    boolean success = false;
                    if (connectedGatt != null && characteristic != null) {
                        Log.d(TAG, "READ FROM : " + characteristic.getUuid().toString());
                        success = connectedGatt.readCharacteristic(characteristic);
                    }
                    return success;
                }
            }
        });
    }

    /**
     * autoConnect is false, so this asks for a direct connection; all callbacks for it arrive on
     * this object.
     */
    public void connect(Context context, BluetoothDevice device) {
        synchronized (gattMonitor) {
            device.connectGatt(context, false, this);
        }
    }

    /**
     * Clears pending commands, then releases the permit of a command in flight, if any. Commands
     * already handed to the executor still run, find connectedGatt null and return false.
     */
    public void disconnect() {
        synchronized (gattMonitor) {
            if (connectedGatt != null) {
                connectedGatt.disconnect();
                connectedGatt.close();
                connectedGatt = null;
                // The queue is cleared first, so a pending timeout no longer finds its command and
                // releases nothing a second time.
                commandsQueue.clear();
                if (commandLock.availablePermits() == 0) dequeueCommand();
            }
        }
    }

    /**
     * Asks the platform to drop its cached services for this gatt and returns the call's result,
     * or false if the method is missing or throws.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // Hidden API, reached through reflection
            Method method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                boolean result = ((Boolean) method.invoke(gatt)).booleanValue();
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Runs one command once the previous command has released the permit.
     */
    private class ExecuteCommandRunnable implements Runnable {

        BluetoothCommand mCommand;

        ExecuteCommandRunnable(BluetoothCommand command) {
            mCommand = command;
        }

        @Override
        public void run() {
            // Blocks the executor thread until the earlier command's callback or timeout frees the
            // permit.
            commandLock.acquireUninterruptibly();
            // Release the lock if the command got no callback in time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: command A runs at time 0 and gets no callback; 5000 ms later A is
                    // still queued, so dequeueCommand polls it and B may start. If A's callback
                    // came first, A is gone and this does nothing.
                    if (commandsQueue.contains(mCommand)) dequeueCommand();
                }
            }, BLUETOOTH_COMMAND_TIMEOUT);
            // The gatt is read here without the monitor, but the commands above ignore their
            // argument and reread connectedGatt under gattMonitor.
            mCommand.execute(connectedGatt);
        }

    }
}
