/*
 * Checks the helper classes the app's screens and services use: date parsing and formatting, age
 * and day arithmetic, string and number checks, the ScheduleUtil timer, connectivity, stored
 * preferences, heart-rate settings and the DateInput picker. day() builds local-midnight dates to
 * compare against. advance() moves the main looper's clock, so timed callbacks fire at exact,
 * chosen moments instead of in real time.
 */
package com.galvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galvovex.application.APP;
import com.galvovex.callbacks.ScheduleListener;
import com.galvovex.database.Account;
import com.galvovex.database.HeartRateSettings;
import com.galvovex.model.Response.ClinicSchedulesDetailModel;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.ScheduleUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.util.TimeConverter;
import com.galvovex.view.DateInput;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The logic of the core helpers that the screens and services rest on. */
public class CoreLogicTest extends AppTest {

    /**
     * clear() zeroes every field, time included, so the result is local midnight; the month is
     * taken 1-based and shifted to Calendar's 0-based one, e.g. day(2021, 3, 4) sets month 2 and
     * gives 4 March 2021 at 00:00.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c.getTime();
    }

    /**
     * Runs every task posted to the main looper that falls due within the given span and moves its
     * clock forward by that much; a task due exactly at the end of the span still runs.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void apiDatesAndClinicDaysConvert() {
        DateUtil util = DateUtil.getInstance();
        // reminder_at comes as a full timestamp; the date fields show its date part
        Date reminder = DateUtil.convertDateData("2021-03-04T23:30:00.000+0700");
        // The 23:30 time is dropped: the result equals local midnight of 4 March, which the
        // date-only format then prints day first.
        assertEquals(day(2021, 3, 4), reminder);
        assertEquals("04/03/2021", util.convertDateToString(DateUtil.DATE_FORMAT, reminder));
        // A null date formats as an empty string instead of throwing.
        assertEquals("", util.convertDateToString(DateUtil.DATE_FORMAT, null));
        assertEquals(reminder, util.getDate(DateUtil.DATE_FULL_FORMAT, "2021-03-04", DateUtil.API_DATE_ONLY_FORMAT));
        // An empty value parses to null.
        assertNull(util.getDate(DateUtil.API_DATE_ONLY_FORMAT, "", ""));
        // Doctor shifts the server's days to 0 = Sunday before the clinic screens name them
        ClinicSchedulesDetailModel schedule = new ClinicSchedulesDetailModel();
        schedule.setDays(Arrays.asList(0, 1, 2, 3, 5));
        // Days 0 to 3 follow each other without a gap and collapse into "Sun - Wed"; the lone 5 is
        // listed as "Fri".
        assertEquals("Sun - Wed, Fri", schedule.getScheduleDays());
    }

    @Test
    public void agesAndDayDifferences() {
        Date birth = day(2001, 6, 1);
        // Whole years are counted: the day before the 18th birthday still gives 17.
        assertEquals(17, FunctionUtil.getDiffYears(birth, day(2019, 5, 31)));
        assertEquals(18, FunctionUtil.getDiffYears(birth, day(2019, 6, 1)));
        // the chart rules' age windows: an 18-year window must hold on the 18th birthday
        assertEquals(18.0, FunctionUtil.getDiffYearsDay(birth, day(2019, 6, 1)), 1e-9);
        // Fractional years: 1 January to 2 July 2019 is 182 days, and 182 / 365 ≈ 0.499, within
        // 0.01 of 0.5.
        assertEquals(0.5, FunctionUtil.getDiffYearsDay(day(2019, 1, 1), day(2019, 7, 2)), 0.01);
        // heart-rate rows saved more than 6 days ago are purged
        assertEquals(7.0, FunctionUtil.getDiffDay(day(2020, 1, 1), day(2020, 1, 8)), 0.05);
    }

    @Test
    public void stringsAndNumbers() {
        // names are capitalised word by word; thumb URLs go through the same call and keep their case
        assertEquals("Dr. Anna Maria", StringUtil.capitalizeString("dr. anna maria"));
        // Only the URL's first letter is raised; the letters after each slash keep their case, as
        // the URL holds no space and so counts as one word.
        assertEquals("Http://host/Img/aB.png", StringUtil.capitalizeString("http://host/Img/aB.png"));
        // Surrounding spaces don't make an address invalid; an address with nothing after the @ is
        // refused.
        assertTrue(StringUtil.isEmailFormatCorrect(" ann@mail.example "));
        assertFalse(StringUtil.isEmailFormatCorrect("ann@"));
        // ChartVisual turns a decimal comma into a point only for numbers
        assertTrue(FunctionUtil.checkStringNumber("12,5"));
        // A value holding a slash is not a number, and null returns false rather than throwing.
        assertFalse(FunctionUtil.checkStringNumber("120/80"));
        assertFalse(FunctionUtil.checkStringNumber(null));
    }

    @Test
    public void scheduleRepeatsUntilEndedAndOnceOtherwise() {
        // calls logs every callback in order; succeeds is an array so the anonymous listener reads
        // an outcome the test flips later.
        List<String> calls = new ArrayList<>();
        boolean[] succeeds = {true};
        ScheduleListener listener = new ScheduleListener() {
            public boolean onRun(int id) { calls.add("run " + id); return succeeds[0]; }
            public void onDone(int id) { calls.add("done " + id); }
            public void onFail(int id) { calls.add("fail " + id); }
        };
        // 15 minutes in milliseconds: 15 × 60 × 1000 = 900,000.
        long quarter = TimeConverter.convertToMinute(15);
        assertEquals(15 * 60 * 1000L, quarter);
        // always(true) makes the task repeat after each run; 7 is the id handed to every callback.
        ScheduleUtil location = new ScheduleUtil(listener, 7).always(true);
        location.run(quarter);
        // Nothing runs one millisecond before the delay ends; on the last millisecond onRun fires,
        // and its true result leads to onDone.
        advance(quarter - 1);
        assertTrue(calls.isEmpty());
        advance(1);
        assertEquals(Arrays.asList("run 7", "done 7"), calls);
        succeeds[0] = false;
        // A false result reports onFail, and the repeating task still comes round again a full
        // period later.
        advance(quarter);
        assertEquals(Arrays.asList("run 7", "done 7", "run 7", "fail 7"), calls);
        // arming it again restarts the wait and doesn't add a second chain
        advance(quarter / 2);
        location.run(quarter);
        // Re-armed half a period into the wait, the old due time passes at three quarters with no
        // call, so there are still 4 entries. The new one fires a full period after re-arming and
        // adds a run and a fail, giving 6.
        advance(quarter * 3 / 4);
        assertEquals(4, calls.size());
        advance(quarter / 4);
        assertEquals(6, calls.size());
        // end() stops the chain: four more periods pass with no new calls.
        location.end();
        advance(quarter * 4);
        assertEquals(6, calls.size());
        calls.clear();
        // always(false) runs once: a 30-second delay inside ten minutes gives one run and, as
        // succeeds is still false, one fail.
        new ScheduleUtil(listener, 11111).always(false).run(TimeConverter.convertToSecond(30));
        advance(TimeConverter.convertToMinute(10));
        assertEquals(Arrays.asList("run 11111", "fail 11111"), calls);
    }

    @Test
    public void connectivityFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo.State state : new NetworkInfo.State[]{NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
            // valueOf(state.name()) picks the DetailedState with the same name as the State, which
            // exists for both CONNECTED and DISCONNECTED; only the connected one counts as online.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
            assertEquals(state == NetworkInfo.State.CONNECTED, FunctionUtil.isConnected(context));
        }
        // No active network at all also reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(FunctionUtil.isConnected(context));
    }

    @Test
    public void preferencesAccessCodeAndSyncMarks() {
        Context context = RuntimeEnvironment.getApplication();
        // DashboardActivity calls isEmpty() on these on a fresh install
        assertEquals("", APP.getStringPref(context, "drug_date"));
        assertFalse(APP.isAccessCode(context));
        APP.setPreference(context, "is_access_code", true); // as LoginAccessCodePageFragment does
        assertTrue(APP.isAccessCode(context));
        // the keys the sync tasks keep their resume marks under
        String[] marks = {"last_event_date", "last_record_date", "last_drug_date", "last_medication_date",
                "last_vaccination_date", "last_allergies_date", "last_med_history_date", "last_delay_repsonse_date",
                "last_satatistic_date", "last_chart_info_date"};
        for (String mark : marks) APP.setPreference(context, mark, "2020-01-01T00:00:00.000+0700");
        APP.setPreference(context, "token", "t0k");
        APP.setPreference(context, "current_account", 3);
        // resetAllSyncDate empties every resume mark while leaving the token and the current
        // account untouched.
        new Account(context).resetAllSyncDate(3);
        for (String mark : marks) assertEquals(mark, "", APP.getStringPref(context, mark));
        assertEquals("t0k", APP.getStringPref(context, "token"));
        assertEquals(3, APP.getIntPref(context, "current_account"));
    }

    @Test
    public void heartRateSettingsDefaultAndResetOnLogout() {
        Context context = RuntimeEnvironment.getApplication();
        HeartRateSettings settings = new HeartRateSettings(context);
        // MoreFragment selects these in its spinners: an interval of the list, 10..80 and 100..190 BPM
        assertEquals(Arrays.asList(5, 10, 15, 30, 60), settings.getIntervalList());
        assertEquals(Arrays.asList(5, 10, 100), Arrays.asList(settings.getInterval(), settings.getMinHeartrate(),
                settings.getMaxHeartrate()));
        assertFalse(settings.getActive() || settings.getActiveHeartrate() || settings.getActiveGoogle());
        settings.updateSchedule(30);
        settings.updateMaxHeartrate(150);
        settings.updateActivate(true);
        // A new instance reads the updated values, so updates are kept in storage rather than in
        // the object.
        HeartRateSettings later = new HeartRateSettings(context);
        assertTrue(later.getActive() && later.getInterval() == 30 && later.getMaxHeartrate() == 150);
        later.deleteAllInterval();
        // The reset done through the second instance is seen through the first, so the getters
        // read the stored values each time.
        assertFalse(settings.getActive() || settings.getInterval() != 5 || settings.getMaxHeartrate() != 100);
    }

    @Test
    public void dateInputRoundTripAndMaxDate() {
        // A plain Activity is enough to host the view and the dialog it opens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateInput birth = new DateInput(activity);
        birth.enablePostDate(true);
        List<Date> picked = new ArrayList<>();
        // picked receives each date the listener reports.
        birth.setListener(picked::add);
        birth.setDate("2001-06-01");
        assertEquals("2001-06-01", birth.getDateString(DateUtil.API_DATE_ONLY_FORMAT));
        birth.setText(""); // the sign-up form's reset; its check then reads the date as missing
        assertNull(birth.getDate());
        assertEquals("", birth.getDateString());
        birth.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long max = picker.getDatePicker().getMaxDate();
        // The picker's maximum is compared only as a date string, since its milliseconds differ
        // from those of new Date(); the default limit is today.
        assertEquals(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_ONLY_FORMAT, new Date()),
                DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_ONLY_FORMAT, new Date(max)));
        // Calendar.FEBRUARY is month 1 in the picker's 0-based count, matching day(1990, 2, 3)
        // with its 1-based month.
        picker.updateDate(1990, Calendar.FEBRUARY, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(day(1990, 2, 3), birth.getDate());
        // The listener got the confirmed date exactly once.
        assertEquals(Arrays.asList(day(1990, 2, 3)), picked);
        DateInput vaccine = new DateInput(activity);
        vaccine.setIsMaxDateEnable(false);
        vaccine.performClick();
        long limit = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate();
        // With the limit off, the maximum lies more than convertToMinute(60 × 24 × 365), that is
        // 365 days, past today's.
        assertTrue(limit > max + TimeConverter.convertToMinute(60 * 24 * 365));
    }
}
