/*
 * Checks the band-side logic under Robolectric, with no real device. Sessions, heart-rate
 * readings, alert apps, geo alarms and activity minutes are saved through the ORM and read back.
 * Times and user records are packed into the band's byte layouts and parsed out again.
 * TimeHelper's day, week and month bounds are checked in a fixed zone. The bridge and GattManager
 * are driven through a shadow GATT connection. The picked helper builds a fresh bridge for each
 * device name and reads its private band field by reflection. The ids helper reduces session lists
 * to their ids so that order can be compared.
 */
package com.galvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.galvovex.fit.ble.gatt.GattManager;
import com.galvovex.fit.database.AlertNotification;
import com.galvovex.fit.database.GeoAlarm;
import com.galvovex.fit.database.HeartRateEntry;
import com.galvovex.fit.database.MiBandActivityData;
import com.galvovex.fit.database.SessionEntry;
import com.galvovex.fit.helpers.TimeHelper;
import com.galvovex.fit.listener.ActionCallback;
import com.galvovex.fit.miband.MiBandBridge;
import com.galvovex.fit.miband.MiBandDateConverter;
import com.galvovex.fit.miband.UserInfo;
import com.galvovex.fit.miband.Utils;
import com.galvovex.fit.miband.api.MiBand;
import com.galvovex.fit.miband.api.MiBand2;
import com.galvovex.fit.miband.api.MiBand4;
import com.galvovex.fit.miband.api.MiBandBleIO;
import com.galvovex.fit.miband.api.MiBandUUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The wearable's ORM, its date and byte packing, and the bridge's choice of band. */
@RunWith(RobolectricTestRunner.class)
public class FitLogicTest {

    @Test
    public void sessionsAndReadingsAreStoredQueriedUpdatedAndDeleted() {
        // The two sessions do not overlap. early gets three readings, one of them zero, and late
        // gets one, so every average and range below can be traced by hand.
        SessionEntry early = new SessionEntry(1000, 2000), late = new SessionEntry(3000, 4000);
        early.save();
        late.save();
        new HeartRateEntry(70, 1500, early).save();
        new HeartRateEntry(0, 1600, early).save();
        new HeartRateEntry(90, 1700, early).save();
        new HeartRateEntry(60, 3500, late).save();

        // getAll lists late before early, although late was saved second.
        assertEquals(Arrays.asList(late.getId(), early.getId()), ids(SessionEntry.getAll()));
        assertEquals(early.getId(), SessionEntry.getFirstEntry().getId());
        assertEquals(late.getId(), SessionEntry.getLastEntry().getId());
        // late starts exactly at the upper bound 3000 and is left out. early, from 1000 to 2000,
        // lies inside 500 to 3000.
        assertEquals(Arrays.asList(early.getId()), ids(SessionEntry.getByDates(500, 3000)));
        SessionEntry loaded = SessionEntry.getByID(early.getId().toString());
        assertEquals(2000, loaded.end);
        // The average counts the zero reading: (70 + 0 + 90) / 3 = 53.33, truncated to 53.
        assertEquals(53, loaded.getAverageHeartRate());
        // Over the same span the minimum is 70, not 0. The zero reading is skipped for the minimum
        // but still counted in the average of 53.
        assertArrayEquals(new int[]{53, 70, 90}, HeartRateEntry.getAverageMinAndMaxForDates(1000, 2000));
        // Readings are ordered by timestamp descending across sessions, so the two newest are 3500
        // from late and 1700 from early.
        List<HeartRateEntry> last = HeartRateEntry.getLastResults(2);
        assertEquals(2, last.size());
        assertEquals(Arrays.asList(3500L, 1700L), Arrays.asList(last.get(0).timestamp, last.get(1).timestamp));
        assertEquals(late.getId(), last.get(0).session.getId());

        // Saving an entity that already has an id updates its row. The count stays at two, and the
        // new end of 5000 is read back.
        late.end = 5000;
        late.save();
        assertEquals(2, SessionEntry.getAll().size());
        assertEquals(5000, SessionEntry.getLastEntry().end);

        // Deleting early also removes its three readings, so only late's one reading remains.
        early.delete();
        assertEquals(Arrays.asList(late.getId()), ids(SessionEntry.getAll()));
        assertEquals(1, HeartRateEntry.getAll().size());
        // deleteWithHeartRate leaves neither sessions nor readings, and getFirstEntry returns null
        // on the empty table.
        late.deleteWithHeartRate();
        assertNull(SessionEntry.getFirstEntry());
        assertTrue(HeartRateEntry.getAll().isEmpty());
    }

    @Test
    public void everyColumnTypeComesBackAsSaved() {
        AlertNotification mail = new AlertNotification("Mail", "org.mail", null);
        // The icon holds 0xFF and a trailing zero, so a blob that would break if read as signed or
        // as a terminated string must come back byte for byte.
        mail.icon = new byte[]{1, (byte) 0xFF, 0};
        mail.setActive(true);
        mail.save();
        new AlertNotification("Chat", "org.chat", null).save();
        // Chat, saved second, comes first in getAll and keeps the default inactive state.
        List<AlertNotification> apps = AlertNotification.getAll();
        assertEquals("Chat", apps.get(0).getName());
        // The map is keyed by the package string, the constructor's second argument.
        AlertNotification stored = AlertNotification.getAllAsHashMap().get("org.mail");
        assertTrue(stored.isActive());
        assertArrayEquals(mail.icon, stored.icon);
        assertFalse(apps.get(0).isActive());

        GeoAlarm home = new GeoAlarm("Home", 52.52f, 13.405f, true);
        home.setRadius(150.5);
        // A null Boolean flag is stored as null, not turned into false.
        home.setActive(null);
        home.save();
        GeoAlarm alarm = GeoAlarm.getByID(home.getId());
        assertEquals("Home", alarm.getAddress());
        assertNull(alarm.getActive());
        assertEquals(150.5, alarm.getRadius(), 0);
        // The latitude was given as a float, so it returns as that float widened to double, which
        // differs from the literal 52.52. The zero delta demands exact equality.
        assertEquals((double) 52.52f, alarm.getLat(), 0);
        try {
            // No alarm has the next id, and getByID throws NullPointerException for it instead of
            // returning null.
            GeoAlarm.getByID(home.getId() + 1);
            fail("a missing alarm must throw");
        } catch (NullPointerException expected) {
        }

        // Three rows one minute apart. Steps are the seconds modulo 1000, that is 0, 60 and 120,
        // so each returned row shows which timestamp it came from.
        for (int seconds : new int[]{1_600_000_000, 1_600_000_060, 1_600_000_120}) {
            MiBandActivityData data = new MiBandActivityData();
            data.setTimestamp(seconds);
            data.setSteps(seconds % 1000);
            data.save();
        }
        // Only the middle row, with 60 steps, comes back, so the rows at both the lower and the
        // upper bound are excluded.
        List<MiBandActivityData> minute = MiBandActivityData.getByDates(1_600_000_000, 1_600_000_120);
        assertEquals(1, minute.size());
        assertEquals(60, minute.get(0).getSteps());
        // The grouping timestamp is the row's time in milliseconds: 1_600_000_060 seconds times
        // 1000.
        assertEquals(1_600_000_060_000L, minute.get(0).getGroupingTimestamp());
    }

    @Test
    public void bandTimesArePackedAndReadInTheBandsFormats() {
        // A fixed zone keeps the packed hours and the decoded instant independent of the machine's
        // default zone.
        Calendar berlinSummer = new GregorianCalendar(TimeZone.getTimeZone("Europe/Berlin"));
        berlinSummer.clear();
        berlinSummer.set(2021, Calendar.JULY, 4, 9, 5, 30);
        // Day, hour and minute go out as they are, while the month is counted from 1: JULY, which
        // Calendar holds as 6, is packed as 7.
        assertArrayEquals(new byte[]{(byte) 0xE5, 0x07, 7, 4, 9, 5, 8}, Utils.getTimeBytes(berlinSummer, TimeUnit.MINUTES));
        // With seconds precision the layout grows: the seconds, 30, follow the minute, then three
        // more bytes.
        assertArrayEquals(new byte[]{(byte) 0xE5, 0x07, 7, 4, 9, 5, 30, 7, 0, 0},
                Utils.getTimeBytes(berlinSummer, TimeUnit.SECONDS));
        // The eighth byte moves the decoded instant. The same wall time comes out seven hours
        // after Berlin's, so the bytes are not read as Berlin time.
        Calendar fromBand = Utils.fromTimeBytes(new byte[]{(byte) 0xE5, 0x07, 7, 4, 9, 5, 30, (byte) -20});
        assertEquals(berlinSummer.getTimeInMillis() + 7 * 3600_000L, fromBand.getTimeInMillis());

        Calendar newYearsEve = new GregorianCalendar(2021, Calendar.DECEMBER, 31, 23, 59, 58);
        // Unlike Utils, this converter keeps the month counted from 0 (DECEMBER is 11) and puts
        // the year in a single byte, followed by day, hour, minute and second.
        assertArrayEquals(new byte[]{21, 11, 31, 23, 59, 58}, MiBandDateConverter.calendarToRawBytes(newYearsEve));
        // The second argument is the offset where the record starts, so the leading 0x10 is
        // skipped and the six bytes read back to the same instant.
        assertEquals(newYearsEve.getTime(),
                MiBandDateConverter.rawBytesToCalendar(new byte[]{0x10, 21, 11, 31, 23, 59, 58}, 1).getTime());
    }

    @Test
    public void userInfoBytesCarryTheRecordAndItsChecksum() {
        // getBytes also takes the device address string. The expected hex has 40 characters, so
        // the record is 20 bytes.
        byte[] bytes = new UserInfo(20271234, 1, 32, 160, 40, "Galvo", 0).getBytes("88:0F:10:12:34:C5");
        assertEquals("825035010120A0280047616C766F000000000034", UserInfo.bytesToHex(bytes));
        assertEquals("UserInfo{uid=20271234, gender=1, age=32, height=160, weight=40, alias='Galvo', type=0}",
                UserInfo.fromByteData(bytes).toString());
        // At 19 bytes, one short of the record, parsing gives null instead of a partial object.
        assertNull(UserInfo.fromByteData(Arrays.copyOf(bytes, 19)));
    }

    @Test
    public void dayWeekAndMonthBoundsFollowLocalTime() {
        // The default zone is swapped for Berlin and restored in finally, so other tests keep
        // their zone even when an assertion fails here.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar springForward = Calendar.getInstance();
            springForward.clear();
            // On this day Berlin's clocks jump an hour ahead, so the day lasts only 23 hours.
            springForward.set(2021, Calendar.MARCH, 28, 12, 0);
            Date start = TimeHelper.getBegginingOf(springForward.getTime());
            springForward.set(Calendar.HOUR_OF_DAY, 0);
            assertEquals(springForward.getTime(), start);
            // getEndOf returns the day's last millisecond, so here it lies 23 * 3,600,000 - 1 ms
            // after the start. Any 24-hour assumption would fail on this day.
            assertEquals(23 * 3600_000L - 1, TimeHelper.getEndOf(start).getTime() - start.getTime());

            Calendar week = Calendar.getInstance();
            week.setTime(TimeHelper.getStartOfWeek());
            // Weeks begin on Monday at midnight, and the current moment must fall between the
            // week's start and end.
            assertEquals(Calendar.MONDAY, week.get(Calendar.DAY_OF_WEEK));
            assertEquals(0, week.get(Calendar.HOUR_OF_DAY));
            assertTrue(!week.getTime().after(new Date()) && TimeHelper.getEndOfWeek().after(new Date()));
            week.add(Calendar.DAY_OF_MONTH, 7);
            // The week ends one millisecond before the next Monday's midnight.
            assertEquals(week.getTimeInMillis() - 1, TimeHelper.getEndOfWeek().getTime());
            // Calendar.SUNDAY, which is 1, maps to 7, so Sunday comes last as in a Monday-based
            // week.
            assertEquals(7, TimeHelper.translateDayOfWeek(Calendar.SUNDAY));

            Calendar month = Calendar.getInstance();
            month.setTime(TimeHelper.getEndOfMonth());
            assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), month.get(Calendar.DAY_OF_MONTH));
            month.add(Calendar.MILLISECOND, 1);
            month.add(Calendar.MONTH, -1);
            // One millisecond past the month's end is the next month's start. Stepping back one
            // month from there must give getStartOfMonth.
            assertEquals(month.getTime(), TimeHelper.getStartOfMonth());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void bridgePicksTheBandByTheConnectedDevicesName() throws Exception {
        // Both spellings of the prefix lead to MiBand2. A name of only the prefix, or no name at
        // all, falls back to MiBand.
        assertEquals(MiBand2.class, picked("MI Band 2"));
        assertEquals(MiBand2.class, picked("Mi Band HRX"));
        assertEquals(MiBand4.class, picked("Mi Smart Band 4"));
        assertEquals(MiBand.class, picked("MI"));
        assertEquals(MiBand.class, picked(null));
    }

    @Test
    public void bandCommandsRunOneAtATimeAndReportFailedWrites() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("88:0F:10:12:34:C6");
        MiBandBleIO io = new MiBandBleIO(null);
        GattManager manager = new GattManager(io);
        // The shadow GATT is what the manager writes through. The loops below treat a non-null
        // characteristic value as the sign that a write was issued.
        manager.setConnectedGatt(ShadowBluetoothGatt.newInstance(device));
        BluetoothGattCharacteristic first = characteristic(MiBandUUID.CHARACTERISTIC_UUID_VIBRATION),
                second = characteristic(MiBandUUID.CHARACTERISTIC_HEART_RATE_UUID),
                third = characteristic(MiBandUUID.CHARACTERISTIC_MIBAND2_AUTH);
        manager.writeCharacteristic(first, new byte[]{1});
        // Writes are issued off the test thread, so the test polls for up to five seconds of wall
        // time.
        long end = System.currentTimeMillis() + 5000;
        while (first.getValue() == null && System.currentTimeMillis() < end) Thread.sleep(10);
        // the first write times out, then its callback comes late
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        manager.onCharacteristicWrite(null, first, BluetoothGatt.GATT_SUCCESS);
        // No callback ever reports second's write, so third must wait. Had first's late success
        // granted an extra turn, third would have been written too.
        manager.writeCharacteristic(second, new byte[]{2});
        manager.writeCharacteristic(third, new byte[]{3});
        end = System.currentTimeMillis() + 5000;
        while (second.getValue() == null && System.currentTimeMillis() < end) Thread.sleep(10);
        // Half a second of grace gives a wrongly released third write time to show up.
        Thread.sleep(500);
        assertArrayEquals(new byte[]{2}, second.getValue());
        assertNull(third.getValue());

        // a write the band refuses reaches the caller as a failure
        io.setGattManager(new GattManager(io));
        // A one-element array lets the anonymous callback hand its outcome back to the test.
        String[] result = new String[1];
        io.writeCharacteristic(first.getUuid(), new byte[]{4}, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                result[0] = "success";
            }

            @Override
            public void onFail(int errorCode, String msg) {
                result[0] = "fail " + errorCode;
            }
        });
        // The refused status reaches onFail as its error code, and onSuccess is never called.
        io.getGattManager().onCharacteristicWrite(null, first, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
        assertEquals("fail " + BluetoothGatt.GATT_WRITE_NOT_PERMITTED, result[0]);
    }

    private static BluetoothGattCharacteristic characteristic(java.util.UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static Class<?> picked(String name) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("88:0F:10:12:34:C5");
        shadowOf(device).setName(name);
        MiBandBleIO io = new MiBandBleIO(null);
        io.setGattManager(new GattManager(io));
        io.getGattManager().setConnectedGatt(ShadowBluetoothGatt.newInstance(device));
        MiBandBridge bridge = new MiBandBridge(RuntimeEnvironment.getApplication(), io);
        // Before any update runs, the firmware progress reads -2.
        assertEquals(-2, bridge.getFirmwareUpdateProgress());
        bridge.getVersion();
        // The first getVersion fixes the band. Renaming the device and asking again must not
        // change it, so each case keeps the class chosen from its first name.
        shadowOf(device).setName("Mi Smart Band 4");
        bridge.getVersion();
        Field band = MiBandBridge.class.getDeclaredField("miBand");
        band.setAccessible(true);
        return band.get(bridge).getClass();
    }

    private static List<Long> ids(List<SessionEntry> sessions) {
        // The list's order is kept, so the assertions compare order as well as ids.
        Long[] ids = new Long[sessions.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = sessions.get(i).getId();
        return Arrays.asList(ids);
    }
}
