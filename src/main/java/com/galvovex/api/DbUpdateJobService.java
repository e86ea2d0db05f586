/*
 * Runs as a long-lived Android service that syncs wearable data with the backend on timers: step
 * totals and sleep segments read through the Fitness History API, and heart-rate readings that
 * arrive as EventBus events. Each ScheduleUtil timer reports back to onRun with its request code,
 * which starts the step chain (stepToday, readDataStep, cekStep), the sleep chain (lastSleep,
 * readHistoryDataSleep, printDataSleep, dumpDataSetSleep, senAsleep), a Bluetooth check, or a
 * heart-rate tick that opens a 30-second measurement window ending in onStopMeasure. Progress
 * between runs is kept in app preferences ("step", "step_back", "date_time_beck",
 * "date_sleep_back_new") and in HeartRateSettings. In memory, allList, heartRateData and
 * fixListModel hold the batches being built. Network calls run as AsyncTasks on the thread pool,
 * and the step and sleep resume points are written from their callbacks, except that cekStep also
 * moves its time mark directly when the device count is not ahead.
 */
package com.galvovex.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.galvovex.Manifest;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.callbacks.ScheduleListener;
import com.galvovex.database.HeartRate;
import com.galvovex.database.HeartRateSettings;
import com.galvovex.database.Profile;
import com.galvovex.entities.HeartRateEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fit.ble.AppConfig;
import com.galvovex.fit.miband.UICommunicationService;
import com.galvovex.fit.miband.events.BandConnectionState;
import com.galvovex.fit.miband.events.FreeHeartRateMeasureFinished;
import com.galvovex.fit.miband.events.HeartRateMeasuredEvent;
import com.galvovex.fit.miband.events.HeartRateNotMeasuredEvent;
import com.galvovex.fit.miband.events.HeartRateTimeoutEvent;
import com.galvovex.fit.miband.events.StartHeartRateMeasureEvent;
import com.galvovex.fit.miband.events.StepsMeasuredEvent;
import com.galvovex.fit.miband.events.StopHeartRateMeasureEvent;
import com.galvovex.fragment.doctors.GPSTracker;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.AddHeartRateRequest;
import com.galvovex.model.Request.AddDistanceRequest;
import com.galvovex.model.Request.AddStepsRequest;
import com.galvovex.model.Request.SafetyAlert;
import com.galvovex.model.Request.SafetyRequest;
import com.galvovex.model.Response.DistanceModelResponse;
import com.galvovex.model.Response.HeartRateModelResponse;
import com.galvovex.model.Response.LastSleepResponse;
import com.galvovex.model.Response.SleepModel;
import com.galvovex.model.Response.SleepModelResponse;
import com.galvovex.model.Response.StepModelResponse;
import com.galvovex.model.Response.StepTodayResponse;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;
import com.galvovex.model.SleepsModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.ScheduleUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.util.TimeConverter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ScheduleListener, so every ScheduleUtil built with this service reports its ticks to
 * onRun along with the request code it was created with; onDone and onFail do nothing.
 */
public class DbUpdateJobService extends Service implements ScheduleListener {
    /**
     * Measurement states for the state field: toggleMeasurement sets STATE_ON after posting a
     * start event, and stopMeasuring sets STATE_OFF.
     */
    public static int STATE_OFF = 2;
    public static int STATE_ON = 1;
    /**
     * Set in onCreate and returned by getInstance, so other components can call the public
     * settings methods on the running service.
     */
    public static DbUpdateJobService instan;
    /**
     * Sleep entries collected across Fitness reads, in time order, with start and end times stored
     * as Date.toString() text. Sent entries are removed only after a sleep upload returns, so
     * entries from later reads stay for the next upload.
     */
    private ArrayList<SleepModelResponse> allList = new ArrayList<>();
    Date date;
    /**
     * Current minute as "dd MMMM yyyy HH:mm" text in the default locale, set on each successful
     * lastSleep response and used as the upper end of the sleep read.
     */
    String dateTimeNext = null;
    /**
     * Profile resolved on each onRun tick: the one held in GlobalVar, or the account's first
     * profile when GlobalVar holds 0. dumpDataSetSleep, senAsleep and cekStep read it later, from
     * inside their callbacks.
     */
    private ProfileEntity selectedProfile;
    private Profile profileDB;
    private List<ProfileEntity> profiles;
    private int profileId;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MeasureReceiver measureReceiver;
    /**
     * Each set method creates its ScheduleUtil only while the field is null and reuses it
     * afterwards, so repeated onStartCommand calls work on the same object.
     */
    private ScheduleUtil scheduleStep, scheduleSleep, scheduleHeartRate, scheduleCheckBluetooth;
    /**
     * Request codes handed to ScheduleUtil and matched in onRun. They must stay distinct from each
     * other, from RC_CHECK_BLUETOOTH and RC_HEART_RATE, and from the 11111 used by the measurement
     * timer.
     */
    private final int RC_SCHEDULE_STEP = 0, RC_SCHEDULE_SLEEP = 1;
    /**
     * Heart-rate records queued for upload on the interval tick; both upload callbacks clear it.
     */
    private ArrayList<HeartRateModelResponse> fixListModel = new ArrayList<>();
    /**
     * schedule_HR is the upload interval from HeartRateSettings.getInterval, counted in heart-rate
     * ticks. schedule_cekHR is the stored getAntrian count plus one for the current tick, and an
     * upload happens on the tick where the two are equal.
     */
    private int schedule_HR = 0, schedule_cekHR = 0;
    private HeartRateSettings heartRateSettings;
    /**
     * Codes for the 4-second Bluetooth check and the 1-minute heart-rate tick.
     */
    private final int RC_CHECK_BLUETOOTH = 2, RC_HEART_RATE = 3;
    /**
     * Readings from the current 30-second window; onStartMeasure replaces the list, and
     * onStopMeasure averages and then clears it.
     */
    private ArrayList<HeartRateModelResponse> heartRateData = new ArrayList<>();
    private boolean runAlert = false;

    /**
     * Starts OFF. toggleMeasurement only starts a window from STATE_OFF; in any other state it
     * stops the running window.
     */
    private int state = STATE_OFF;

    /**
     * From Android 8 on, background services are restricted. The service therefore runs in the
     * foreground, and its notification sits on a channel of minimum importance and at minimum
     * priority, so it stays silent.
     */
    @Override
    public void onCreate() {
        // Assigned first, so the calls below and any getInstance caller see this service.
        instan = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_service";
            String channelName = "My Background Service";
            // Creating a channel that already exists with the same id does not fail, so running
            // this on every onCreate is harmless.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.icon_galvovex)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build();
            // 101 is the id of the ongoing notification. Running in the foreground keeps the
            // service alive while the app is in the background.
            instan.startForeground(101, notification);
        }

        // Must exist before onStartCommand calls load(), which reads the interval, and before the
        // receiver can start a measurement that ends in onStopMeasure.
        heartRateSettings = new HeartRateSettings(getApplicationContext());
        initMeasureReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isPaired();
        APP.log("service step dan sleep");
        // Every start re-arms the step, sleep, Bluetooth and heart-rate timers. The set methods
        // reuse any ScheduleUtil objects that already exist.
        setStepSchedule();
        setSleepSchedule();
        checkBluetoothIsEnable();
        load();
        try {

            // onStartCommand can run many times for one service, and EventBus throws if the same
            // subscriber registers twice, so registration is guarded.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        } catch (EventBusException e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent; the intent is never read here.
        return START_STICKY;
    }

    /**
     * Fetches the latest backend sleep end for the profile and picks the start of the Fitness
     * read. The start is the backend end, or the stored resume point when the backend has none; if
     * that is more than 25 whole hours away, the read starts at 00:01 today instead. The end is
     * always the current minute.
     */
    private void lastSleep(String profile_id) {
        new TaskGetLastSleep(getApplication()) {
            @Override
            protected void onSuccess(LastSleepResponse response) {
                // Backend times carry milliseconds and a numeric zone offset.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
                // Matches Date.toString() output, so formatting new Date() and parsing it back
                // gives the current time truncated to whole seconds.
                final SimpleDateFormat sdf_format = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                final SimpleDateFormat sdf22 = new SimpleDateFormat("dd MMMM yyyy HH:mm");
                final SimpleDateFormat sdf33 = new SimpleDateFormat("dd MMMM yyyy HH:mm");
                dateTimeNext = String.valueOf(sdf33.format(new Date()));
                if (!StringUtil.checkNullString(response.getEnd_time_sleep()).isEmpty()) {
                    Date selisihSekarang, selisihLast;
                    selisihSekarang = new Date();
                    selisihLast = new Date();
                    try {
                        // The backend end overwrites the stored resume point, in the same "dd MMMM
                        // yyyy HH:mm" form that the rest of the class parses.
                        selisihLast = sdf.parse(String.valueOf(response.getEnd_time_sleep()));
                        String frontend_last_sleep = String.valueOf(sdf22.format(selisihLast));
                        APP.setPreference(getApplication(), "date_sleep_back_new", frontend_last_sleep);

                        // check waktu sekarang
                        selisihSekarang = sdf_format.parse(String.valueOf(new Date()));
                        // day * 24 + hour gives the gap in whole hours. For a gap of 27 h 40 min,
                        // day = 1 and hour = 3, so hours = 27; that is above 25, so the read
                        // restarts at 00:01 today.
                        long diff = Math.abs(selisihLast.getTime() - selisihSekarang.getTime());
                        long seconds = diff / 1000 % 60;
                        long minutes = diff / (60 * 1000) % 60;
                        long hour = diff / (60 * 60 * 1000) % 24;
                        long day = diff / (24 * 60 * 60 * 1000);
                        int hours = (Integer.parseInt(String.valueOf(day)) * 24) + Integer.parseInt(String.valueOf(hour));
                        String last_sleep;
                        if (hours > 25) {
                            final SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
                            last_sleep = sdf2.format(new Date()) + " 00:01";
                        } else {
                            // Reads back the value written just above, that is, the backend end at
                            // minute precision.
                            last_sleep = String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new"));
                        }
                        APP.log("" + last_sleep);
                        // Arguments go in as (end, start); queryFitnessDataSleep shows how they
                        // land in the request.
                        readHistoryDataSleep(dateTimeNext, last_sleep);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // No backend end and no stored resume point, so the read covers today from
                    // 00:01.
                    if (String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new")).isEmpty()) {
                        final SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
                        String last_sleep = sdf2.format(new Date()) + " 00:01";
                        readHistoryDataSleep(dateTimeNext, last_sleep);
                    } else {
                        Date selisihSekarang, selisihLastCatatSystem;
                        selisihLastCatatSystem = new Date();
                        selisihSekarang = new Date();
                        try {
                            // The stored text comes from lastSleep or senAsleep. DateFormat.parse
                            // reads only the leading text, so a value saved with seconds still
                            // parses here, at minute precision.
                            selisihLastCatatSystem = sdf22.parse(String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new")));

                            // check waktu sekarang
                            selisihSekarang = sdf_format.parse(String.valueOf(new Date()));

                            long diff = Math.abs(selisihLastCatatSystem.getTime() - selisihSekarang.getTime());
                            long seconds = diff / 1000 % 60;
                            long minutes = diff / (60 * 1000) % 60;
                            long hour = diff / (60 * 60 * 1000) % 24;
                            long day = diff / (24 * 60 * 60 * 1000);
                            int diffDate = (Integer.parseInt(String.valueOf(day)) * 24) + Integer.parseInt(String.valueOf(hour));

                            String last_sleep;
                            // Same 25-hour cut-off as above, measured from the stored resume point
                            // instead of the backend end.
                            if (diffDate > 25) {
                                final SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
                                last_sleep = sdf2.format(new Date()) + " 00:01";
                            } else {
                                last_sleep = String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new"));
                            }
                            readHistoryDataSleep(dateTimeNext, last_sleep);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            protected void onFailed(String reason) {
                APP.log("" + reason);
                Toast.makeText(getApplication(), "" + reason, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(profile_id));
    }

    /**
     * Loads the backend's step count for today, stores it as "step_back", and then reads the
     * device total. An empty backend value ends the chain, so no steps are posted on that tick.
     */
    private void stepToday(String profile_id) {
        new TaskGetStepToday(getApplication()) {
            @Override
            protected void onSuccess(StepTodayResponse response) {

                if (!StringUtil.checkNullString(response.getSteps()).isEmpty()) {
                    // The value may arrive as decimal text, and the cast truncates it: "4800.0"
                    // becomes 4800.
                    int backendSteps = (int) Double.parseDouble(String.valueOf(response.getSteps()));
                    APP.setPreference(getApplication(), "step_back", String.valueOf(backendSteps));
                    readDataStep();
                }
            }

            @Override
            protected void onFailed(String reason) {
                APP.log("" + reason);
                Toast.makeText(getApplication(), "" + reason, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(profile_id));
    }

    /**
     * Builds an unbucketed read of activity segments. The first argument becomes endTime and the
     * second becomes startTime. lastSleep passes (now, resume point) through readHistoryDataSleep,
     * so the range runs from the resume point to now. An argument that fails to parse leaves that
     * bound at the current time.
     */
    public static DataReadRequest queryFitnessDataSleep(String last_sleep, String next_time) {

        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("dd MMMM yyyy HH:mm");
        Date lastSleepDate = new Date();
        Date nextTimeDate = new Date();
        try {
            lastSleepDate = dateFormat.parse(last_sleep);
            nextTimeDate = dateFormat.parse(next_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastSleepDate);
        long endTime = cal.getTimeInMillis();
        cal.setTime(nextTimeDate);
        long startTime = cal.getTimeInMillis();

        // Logged at date precision only, so the time of day is not shown.
        java.text.DateFormat dateFormat2 = DateFormat.getDateInstance();
        APP.log("Range Start: " + dateFormat2.format(startTime));
        APP.log("Range End: " + dateFormat2.format(endTime));


        return new DataReadRequest.Builder()
                .read(DataType.TYPE_ACTIVITY_SEGMENT)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Turns activity segments into sleep entries appended to allList, then starts the upload
     * through dumpDataSetSleep. Each sleep segment becomes an "asleep" entry. When its start text
     * differs from the previous entry's end text, an "awake" entry covering the gap is inserted
     * just before it. For example, asleep 01:00–02:00 followed by asleep 02:30–04:00 yields
     * asleep, awake 02:00–02:30, asleep.
     */
    public void printDataSleep(DataReadResponse dataReadResult) {

        // Parses the Date.toString() text that the entries store.
        final SimpleDateFormat sdf = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        final SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
        final SimpleDateFormat sdf22 = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");

        // Location is read once per call and stamped on every entry built here.
        GPSTracker gps = new GPSTracker(getApplication());

        ArrayList<SleepModelResponse> sleepTimeList = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("dd MMMM yyyy");
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");

        Date startSleeps, endSleeps;
        startSleeps = new Date();
        endSleeps = new Date();

        // Handles both shapes of response: bucketed results if any exist, otherwise plain data
        // sets. The two loops build entries the same way.
        if (dataReadResult.getBuckets().size() > 0) {

            for (Bucket bucket : dataReadResult.getBuckets()) {

                List<DataSet> dataSets = bucket.getDataSets();
                for (DataSet dataSet : dataSets) {

                    for (DataPoint dp : dataSet.getDataPoints()) {

                        // Every field of the point's data type is read as an int activity value.
                        for (Field field : dp.getDataType().getFields()) {
                            int sleeps = Integer.parseInt(String.valueOf(dp.getValue(field)));

                            // 109 and 110 are the sleep activity values kept here
                            if (sleeps == 109 || sleeps == 110) {

                                Date dateStart, dateEnd;
                                dateStart = new Date();
                                dateEnd = new Date();

                                try {
                                    // Formatting to seconds and parsing back drops the
                                    // milliseconds, so adjacent segments that meet on the same
                                    // second compare equal as text.
                                    dateStart = sdf22.parse(String.valueOf(sdf2.format(dp.getStartTime(TimeUnit.MILLISECONDS))));
                                    dateEnd = sdf22.parse(String.valueOf(sdf2.format(dp.getEndTime(TimeUnit.MILLISECONDS))));

                                    SleepModelResponse sleepModel = new SleepModelResponse();
                                    sleepModel.setStart_time(String.valueOf(dateStart));
                                    sleepModel.setEnd_time(String.valueOf(dateEnd));
                                    sleepModel.setSource("Mi Band");
                                    sleepModel.setLongitude(gps.getLongitude());
                                    sleepModel.setLatitude(gps.getLatitude());
                                    sleepModel.setType("asleep");
                                    sleepModel.setCategory("asleep");
                                    // Appends at size(); the gap checks below look at the last two
                                    // positions.
                                    allList.add(allList.size(), sleepModel);

                                    // With no stored resume point, the first entry gets no leading
                                    // awake entry.
                                    if (String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new")).isEmpty()) {

                                        if (allList.size() > 1) {
                                            // Compares Date.toString() text, which is equal only
                                            // when both times match to the second and print in the
                                            // same zone.
                                            if (!allList.get(allList.size() - 1).getStart_time().equals(allList.get(allList.size() - 2).getEnd_time())) {

                                                Date inertSleepStart, inertSleepEnd;

                                                inertSleepStart = sdf.parse(allList.get(allList.size() - 1).getStart_time());
                                                inertSleepEnd = sdf.parse(allList.get(allList.size() - 2).getEnd_time());

                                                SleepModelResponse sleepModel2 = new SleepModelResponse();
                                                sleepModel2.setStart_time(String.valueOf(inertSleepEnd));
                                                sleepModel2.setEnd_time(String.valueOf(inertSleepStart));
                                                sleepModel2.setSource("Mi Band");
                                                sleepModel2.setLongitude(gps.getLongitude());
                                                sleepModel2.setLatitude(gps.getLatitude());
                                                sleepModel2.setType("awake");
                                                sleepModel2.setCategory("awake");
                                                // Inserted at size() - 1, so it sits between the
                                                // previous entry and the one just added, and the new
                                                // entry stays last for the next comparison.
                                                allList.add(allList.size() - 1, sleepModel2);

                                            }
                                        }

                                    } else {

                                        // The size > 1 case matches the branch above; only the
                                        // first-entry case differs.
                                        if (allList.size() > 1) {

                                            if (!allList.get(allList.size() - 1).getStart_time().equals(allList.get(allList.size() - 2).getEnd_time())) {

                                                Date inertSleepStart, inertSleepEnd;

                                                inertSleepStart = sdf.parse(allList.get(allList.size() - 1).getStart_time());
                                                inertSleepEnd = sdf.parse(allList.get(allList.size() - 2).getEnd_time());

                                                SleepModelResponse sleepModel2 = new SleepModelResponse();
                                                sleepModel2.setStart_time(String.valueOf(inertSleepEnd));
                                                sleepModel2.setEnd_time(String.valueOf(inertSleepStart));
                                                sleepModel2.setSource("Mi Band");
                                                sleepModel2.setLongitude(gps.getLongitude());
                                                sleepModel2.setLatitude(gps.getLatitude());
                                                sleepModel2.setType("awake");
                                                sleepModel2.setCategory("awake");
                                                allList.add(allList.size() - 1, sleepModel2);

                                            }

                                        } else {

                                            // First entry in allList while a resume point is
                                            // stored: an awake entry from the resume point to this
                                            // sleep start goes in front, unless the two times are
                                            // equal. With a resume point of 22:00 and a first
                                            // sleep at 23:15, this gives awake 22:00–23:15.
                                            // dumpDataSetSleep drops such a leading awake entry
                                            // when it moves to a new sleep id.
                                            final SimpleDateFormat sdf33 = new SimpleDateFormat("dd MMMM yyyy HH:mm");
                                            Date simulate_end_time;
                                            simulate_end_time = sdf.parse(allList.get(allList.size() - 1).getStart_time());
                                            Date simulate_start_time;
                                            simulate_start_time = sdf33.parse(String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new")));

                                            if (!simulate_end_time.equals(simulate_start_time)) {

                                                SleepModelResponse sleepModelNew = new SleepModelResponse();
                                                sleepModelNew.setStart_time(String.valueOf(simulate_start_time));
                                                sleepModelNew.setEnd_time(String.valueOf(simulate_end_time));
                                                sleepModelNew.setSource("Mi Band");
                                                sleepModelNew.setLongitude(gps.getLongitude());
                                                sleepModelNew.setLatitude(gps.getLatitude());
                                                sleepModelNew.setType("awake");
                                                sleepModelNew.setCategory("awake");
                                                allList.add(allList.size() - 1, sleepModelNew);

                                            }

                                        }


                                    }

                                } catch (Exception e) {
                                    // A failure here leaves the asleep entry already appended,
                                    // without its awake entry.
                                    APP.log("" + e);
                                }

                            }

                        }

                    }

                }

            }

        } else if (dataReadResult.getDataSets().size() > 0) {
            // Same handling as the bucket loop above, applied to data sets returned without
            // buckets.
            List<DataSet> dataSets = dataReadResult.getDataSets();
            for (DataSet dataSet : dataSets) {

                for (DataPoint dp : dataSet.getDataPoints()) {

                    for (Field field : dp.getDataType().getFields()) {
                        int sleeps = Integer.parseInt(String.valueOf(dp.getValue(field)));

                        if (sleeps == 109 || sleeps == 110) {

                            Date dateStart, dateEnd;
                            dateStart = new Date();
                            dateEnd = new Date();

                            try {
                                dateStart = sdf22.parse(String.valueOf(sdf2.format(dp.getStartTime(TimeUnit.MILLISECONDS))));
                                dateEnd = sdf22.parse(String.valueOf(sdf2.format(dp.getEndTime(TimeUnit.MILLISECONDS))));

                                SleepModelResponse sleepModel = new SleepModelResponse();
                                sleepModel.setStart_time(String.valueOf(dateStart));
                                sleepModel.setEnd_time(String.valueOf(dateEnd));
                                sleepModel.setSource("Mi Band");
                                sleepModel.setLongitude(gps.getLongitude());
                                sleepModel.setLatitude(gps.getLatitude());
                                sleepModel.setType("asleep");
                                sleepModel.setCategory("asleep");
                                allList.add(allList.size(), sleepModel);

                                if (String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new")).isEmpty()) {

                                    if (allList.size() > 1) {
                                        if (!allList.get(allList.size() - 1).getStart_time().equals(allList.get(allList.size() - 2).getEnd_time())) {

                                            Date inertSleepStart, inertSleepEnd;

                                            inertSleepStart = sdf.parse(allList.get(allList.size() - 1).getStart_time());
                                            inertSleepEnd = sdf.parse(allList.get(allList.size() - 2).getEnd_time());

                                            SleepModelResponse sleepModel2 = new SleepModelResponse();
                                            sleepModel2.setStart_time(String.valueOf(inertSleepEnd));
                                            sleepModel2.setEnd_time(String.valueOf(inertSleepStart));
                                            sleepModel2.setSource("Mi Band");
                                            sleepModel2.setLongitude(gps.getLongitude());
                                            sleepModel2.setLatitude(gps.getLatitude());
                                            sleepModel2.setType("awake");
                                            sleepModel2.setCategory("awake");
                                            allList.add(allList.size() - 1, sleepModel2);

                                        }
                                    }

                                } else {

                                    if (allList.size() > 1) {

                                        if (!allList.get(allList.size() - 1).getStart_time().equals(allList.get(allList.size() - 2).getEnd_time())) {

                                            Date inertSleepStart, inertSleepEnd;

                                            inertSleepStart = sdf.parse(allList.get(allList.size() - 1).getStart_time());
                                            inertSleepEnd = sdf.parse(allList.get(allList.size() - 2).getEnd_time());

                                            SleepModelResponse sleepModel2 = new SleepModelResponse();
                                            sleepModel2.setStart_time(String.valueOf(inertSleepEnd));
                                            sleepModel2.setEnd_time(String.valueOf(inertSleepStart));
                                            sleepModel2.setSource("Mi Band");
                                            sleepModel2.setLongitude(gps.getLongitude());
                                            sleepModel2.setLatitude(gps.getLatitude());
                                            sleepModel2.setType("awake");
                                            sleepModel2.setCategory("awake");
                                            allList.add(allList.size() - 1, sleepModel2);

                                        }

                                    } else {

                                        final SimpleDateFormat sdf33 = new SimpleDateFormat("dd MMMM yyyy HH:mm");
                                        Date simulate_end_time;
                                        simulate_end_time = sdf.parse(allList.get(allList.size() - 1).getStart_time());
                                        Date simulate_start_time;
                                        simulate_start_time = sdf33.parse(String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new")));

                                        if (!simulate_end_time.equals(simulate_start_time)) {

                                            SleepModelResponse sleepModelNew = new SleepModelResponse();
                                            sleepModelNew.setStart_time(String.valueOf(simulate_start_time));
                                            sleepModelNew.setEnd_time(String.valueOf(simulate_end_time));
                                            sleepModelNew.setSource("Mi Band");
                                            sleepModelNew.setLongitude(gps.getLongitude());
                                            sleepModelNew.setLatitude(gps.getLatitude());
                                            sleepModelNew.setType("awake");
                                            sleepModelNew.setCategory("awake");
                                            allList.add(allList.size() - 1, sleepModelNew);

                                        }

                                    }


                                }

                            } catch (Exception e) {
                                APP.log("" + e);
                            }

                        }

                    }

                }

            }
        }

        // Runs after every read, even an empty one. The sleep-id lookup still happens, but nothing
        // is posted while allList is empty.
        dumpDataSetSleep();

    }

    /**
     * Reads with the last signed-in account. On success the response goes to printDataSleep; a
     * failure is only logged. The caller ignores the returned Task, so all further work happens in
     * the listeners.
     */
    private Task<DataReadResponse> readHistoryDataSleep(String last_sleep, String next_time) {
        // Begin by creating the query.
        DataReadRequest readRequest = queryFitnessDataSleep(last_sleep, next_time);

        // Invoke the History API to fetch the data with the query and await the result of
        // the read request.
        HistoryClient mHistoryClient = Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this));
        return mHistoryClient.readData(readRequest)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {

                    @Override
                    public void onSuccess(DataReadResponse dataReadResponse) {
                        printDataSleep(dataReadResponse);

                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        APP.log("There was a problem reading the data.");
                    }
                });
    }

    /**
     * Asks the backend for the profile's last sleep id and picks the id for the batch. If the
     * resume point, or 00:01 today when none is stored, is more than 5 whole hours from now, the
     * batch goes under last_id + 1; otherwise it goes under last_id. A resume point of 23:00 at
     * 07:30 gives 8 hours, so last_id + 1; 06:00 at 08:00 gives 2 hours, so last_id.
     */
    private void dumpDataSetSleep() {
        final SimpleDateFormat format_sdf_send = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
        final SimpleDateFormat format_sdf_receive = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);

        new TaskGetSleepId(getApplication()) {
            @Override
            protected void onSuccessGetWearble(SleepModel sleepss) {

                int last_id = sleepss.getSleep_id();
                APP.log("Data : " + allList.size());
                if (allList.size() > 0) {

                    final SimpleDateFormat sdf22 = new SimpleDateFormat("dd MMMM yyyy HH:mm");

                    Date awal, akhir;
                    awal = new Date();
                    akhir = new Date();
                    try {

                        if (String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new")).isEmpty()) {

                            final SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
                            String last_sleep = sdf2.format(new Date()) + " 00:01";

                            awal = sdf22.parse(last_sleep);

                        } else {

                            awal = sdf22.parse(String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new")));

                        }

                        // Current time, truncated to the second through the Date.toString() round
                        // trip.
                        akhir = format_sdf_receive.parse(String.valueOf(new Date()));

                        long diff = Math.abs(awal.getTime() - akhir.getTime());
                        long seconds = diff / 1000 % 60;
                        long minutes = diff / (60 * 1000) % 60;
                        long hour = diff / (60 * 60 * 1000) % 24;
                        long day = diff / (24 * 60 * 60 * 1000);
                        int hours = (Integer.parseInt(String.valueOf(day)) * 24) + Integer.parseInt(String.valueOf(hour));

                        APP.log("jam Akhir : " + hours);

                        if (hours > 5) {

                            if (String.valueOf(APP.getStringPref(getApplication(), "date_sleep_back_new")).isEmpty()) {

                                senAsleep(allList, (last_id + 1));

                            } else {

                                // In the new-id case, a leading awake entry, which printDataSleep
                                // adds in front of the first sleep when a resume point exists, is
                                // removed so the batch opens with sleep.
                                if ("awake".equals(allList.get(0).getType())) {
                                    allList.remove(0);
                                }

                                senAsleep(allList, (last_id + 1));

                            }

                        } else {
                            senAsleep(allList, last_id);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            protected void onFailedGetWearble(String reason) {
                APP.log("" + reason);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(selectedProfile.getId()));
    }

    /**
     * Posts the batch under the given sleep id. In both response cases the batch leaves allList, and the
     * resume point is moved so the next read starts after what was handled.
     */
    private void senAsleep(ArrayList<SleepModelResponse> list, int last_id) {
        SleepsModel sleepModel = new SleepsModel();
        sleepModel.setProfile_id(selectedProfile.getId());
        // A snapshot of the batch. allList can grow from later reads while the request is in
        // flight, and the callbacks remove only these entries from it.
        final ArrayList<SleepModelResponse> sent = new ArrayList<>(list);
        sleepModel.setSleeps(sent);
        sleepModel.setSleep_id(last_id);
        new TaskPostSleeps(getApplication()) {
            @Override
            protected void onSuccessPostSleep(AddSurgeryResponse response) {
                // Accepted: the resume point moves to the end of the last sent entry, at minute
                // precision, so the next read starts there.
                if (response.getSuccess()) {

                    // list is the same object as allList, so this checks its current size rather
                    // than the snapshot's.
                    if (list.size() > 0) {

                        final SimpleDateFormat sdf_format = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                        final SimpleDateFormat sdf22 = new SimpleDateFormat("dd MMMM yyyy HH:mm");

                        Date endSleep;
                        endSleep = new Date();

                        try {

                            // End times are Date.toString() text, parsed back with the matching
                            // English pattern.
                            endSleep = sdf_format.parse(sent.get(sent.size() - 1).getEnd_time());

                            APP.setPreference(getApplication(), "date_sleep_back_new", String.valueOf(sdf22.format(endSleep)));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    allList.removeAll(sent);

                } else {

                    // Rejected: the resume point moves back to the start of the first entry in
                    // allList, stored here with seconds. The whole list is then cleared, so the
                    // next read rebuilds the span from that point.
                    if (list.size() > 0) {

                        final SimpleDateFormat sdf_format = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                        final SimpleDateFormat sdf22 = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");

                        Date endSleep;
                        endSleep = new Date();

                        try {

                            endSleep = sdf_format.parse(list.get(0).getStart_time());

                            APP.setPreference(getApplication(), "date_sleep_back_new", String.valueOf(sdf22.format(endSleep)));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    allList.clear();

                }
            }

            @Override
            protected void onFailedPostSleep(String reason) {
                APP.log("" + reason);
                // Request failure: the sent entries are dropped and the resume point is left
                // unchanged, so a later read over the same range can produce them again.
                allList.removeAll(sent);
                Toast.makeText(getApplication(), "Sleep : " + reason, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sleepModel);
    }

    /**
     * Posts the step increase since the last accepted post. It compares the device daily total
     * ("step") with the backend's last total ("step_back"). When the device is ahead, the
     * difference is sent as steps and is also turned into calories and distance, each as one
     * record running from the time mark ("date_time_beck", or 00:01 today) to now. With a device
     * total of 5200 and a backend total of 4800, 400 steps are sent.
     */
    private void cekStep() {
        // Pattern "#" rounds to a whole number, half-even by default.
        final DecimalFormat df = new DecimalFormat("#");
        // Only readDataStep calls this, after writing "step", so the preference holds a number
        // here.
        int frontend_step = Integer.parseInt(APP.getStringPref(getApplication(), "step"));

        int backend_step;
        if (String.valueOf(APP.getStringPref(getApplication(), "step_back")).isEmpty()) {
            backend_step = 0;
        } else {
            backend_step = Integer.parseInt(String.valueOf(APP.getStringPref(getApplication(), "step_back")));
        }

        String dateNext = String.valueOf(new SimpleDateFormat("dd MMMM yyyy HH:mm").format(new Date()));

        // A device total at or below the backend's sends nothing and only moves the time mark to
        // now.
        if (frontend_step > backend_step) {

            String last_step;
            if (String.valueOf(APP.getStringPref(getApplication(), "date_time_beck")).isEmpty()) {
                final SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
                last_step = sdf2.format(new Date()) + " 00:01";
            } else {
                last_step = String.valueOf(APP.getStringPref(getApplication(), "date_time_beck"));
            }

            String num_step = String.valueOf(frontend_step - backend_step);

            GPSTracker gps = new GPSTracker(this);

            ArrayList<StepModelResponse> listStep = new ArrayList<>();
            StepModelResponse stpmodel = new StepModelResponse();
            stpmodel.setLatitude(gps.getLatitude());
            stpmodel.setLongitude(gps.getLongitude());
            stpmodel.setValue(num_step);
            stpmodel.setSource("Mi Band");
            stpmodel.setStart_time(last_step);
            stpmodel.setEnd_time(dateNext);
            listStep.add(stpmodel);

            AddStepsRequest stepsModel = new AddStepsRequest();
            stepsModel.setProfile_id(selectedProfile.getId());
            stepsModel.setSteps(listStep);
            new TaskCreateSteps(getApplication()) {
                @Override
                protected void onSuccessPostStep(AddSurgeryResponse response) {
                    // Only the step post advances "date_time_beck" and "step_back". Calorie and
                    // distance results are only logged, so after a failed step post the next tick
                    // sends all three again over the same span.
                    if (response.getSuccess()) {
                        APP.setPreference(getApplication(), "date_time_beck", String.valueOf(dateNext));
                        APP.setPreference(getApplication(), "step_back", String.valueOf(frontend_step));
                        APP.log("" + response.getMessage());
                    }
                }

                @Override
                protected void onFailedPostStep(String reason) {
                    APP.log("" + reason);
                    Toast.makeText(getApplication(), "" + reason, Toast.LENGTH_LONG).show();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stepsModel);

            ArrayList<StepModelResponse> listCalori = new ArrayList<>();
            StepModelResponse calori = new StepModelResponse();
            calori.setLatitude(gps.getLatitude());
            calori.setLongitude(gps.getLongitude());
            // Calories and distance scale the step difference by AppConfig constants and are then
            // rounded through df.
            calori.setValue(String.valueOf(df.format((Integer.parseInt(num_step) * AppConfig.DUMB_CALORIES_CONSTANT))));
            calori.setSource("Mi Band");
            calori.setStart_time(last_step);
            calori.setEnd_time(dateNext);
            listCalori.add(calori);

            AddStepsRequest caloriesModel = new AddStepsRequest();
            caloriesModel.setProfile_id(selectedProfile.getId());
            caloriesModel.setCalories(listCalori);
            new TaskCreateCalori(getApplication()) {
                @Override
                protected void onSuccessPostStep(AddSurgeryResponse response) {
                    APP.log("" + response.getMessage());
                }

                @Override
                protected void onFailedPostStep(String reason) {
                    APP.log("" + reason);
                    Toast.makeText(getApplication(), "" + reason, Toast.LENGTH_LONG).show();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, caloriesModel);

            ArrayList<DistanceModelResponse> listDistance = new ArrayList<>();
            DistanceModelResponse distanceModelResponse = new DistanceModelResponse();
            distanceModelResponse.setLatitude(gps.getLatitude());
            distanceModelResponse.setLongitude(gps.getLongitude());
            distanceModelResponse.setEnd_time(dateNext);
            distanceModelResponse.setStart_time(last_step);
            distanceModelResponse.setValue(String.valueOf(df.format((Integer.parseInt(num_step) * AppConfig.DUMB_DISTANCE_CONSTANT))));
            distanceModelResponse.setSource("Mi Band");
            listDistance.add(distanceModelResponse);

            AddDistanceRequest mileModel = new AddDistanceRequest();
            mileModel.setProfile_id(selectedProfile.getId());
            mileModel.setDistances(listDistance);
            new TaskCreateDistance(getApplication()) {
                @Override
                protected void onSuccessPostDistance(AddSurgeryResponse response) {
                    APP.log("" + response.getMessage());
                }

                @Override
                protected void onFailedPostDistance(String reason) {
                    APP.log("" + reason);
                    Toast.makeText(getApplication(), "" + reason, Toast.LENGTH_LONG).show();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mileModel);
        } else {
            APP.setPreference(getApplication(), "date_time_beck", String.valueOf(dateNext));
        }

    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate and onStartCommand set up: the receiver and the EventBus
        // subscription are removed and every timer is stopped.
        instan.unregisterReceiver(measureReceiver);
        EventBus.getDefault().unregister(this);
        stopAllSchedule();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }

        APP.log("ON DESTROY SERVICE");
        super.onDestroy();
    }

    /**
     * Reads today's step total from the Fitness History API, where an empty data set counts as 0.
     * The total is saved as "step" before cekStep runs, because cekStep parses that preference.
     */
    private void readDataStep() {
        Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                    @Override
                    public void onSuccess(DataSet dataSet) {
                        // A daily total comes back as a single aggregated data point.
                        long total = dataSet.isEmpty()
                                ? 0
                                : dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                        APP.setPreference(getApplication(), "step", String.valueOf(total));
                        cekStep();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        APP.log("There was a problem getting the step count." + e);
                    }
                });

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    /**
     * Dispatches every timer tick by request code. When Fitness sync is enabled in
     * HeartRateSettings, the profile is resolved first and then the step or sleep chain starts.
     * The Bluetooth and heart-rate codes run regardless of that setting.
     */
    @Override
    public boolean onRun(int taskId) {
        APP.log("request steep dan sleep : " + taskId);
        HeartRateSettings SqlHeartRate = new HeartRateSettings(getApplication());
        if (SqlHeartRate.getActiveGoogle()) {
            profileDB = new Profile(getApplication());
            profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getApplication(), "current_account"));
            if (profiles.size() > 0) //if there is at least 1 profile
            {
                // GlobalVar holds 0 until a profile has been picked.
                if (GlobalVar.getInstance().getSelectedProfile() == 0) {
                    profileId = profiles.get(0).getId(); //set first profile if no profile ever clicked
                } else {
                    profileId = GlobalVar.getInstance().getSelectedProfile(); //last clicked profile
                }
                selectedProfile = profileDB.getProfileById(profileId);

                if (taskId == RC_SCHEDULE_STEP) {
                    stepToday(String.valueOf(selectedProfile.getId()));
                    APP.log("Kirim data Step");
                }

                if (taskId == RC_SCHEDULE_SLEEP) {
                    APP.log("Kirim data sleep");
                    lastSleep(String.valueOf(selectedProfile.getId()));
                }


            }
        }

        if (taskId == RC_CHECK_BLUETOOTH) {
            if (isBluetoothEnable()) {
                // Once Bluetooth is on, the 4-second check ends; only the next onStartCommand
                // re-arms it.
                scheduleCheckBluetooth.end();
            } else {
                // Each tick while Bluetooth is off shows the enable prompt again.
                turnOnBT();
            }
        } else if (taskId == RC_HEART_RATE) {
            if (isPaired()) {
                // The stored tick count plus one; onStopMeasure compares it with schedule_HR to
                // decide between storing and uploading.
                schedule_cekHR = getAntrian() + 1;
                // Starts a window when idle. If a window is still open, this tick stops it
                // instead.
                toggleMeasurement();
            }
        }
        // Always reports the tick as handled.
        return true;
    }

    @Override
    public void onDone(int taskId) {

    }

    @Override
    public void onFail(int taskId) {

    }

    /**
     * Shared end of a measurement window, reached from the 30-second timer or from band events.
     * State goes OFF, the band is told to stop, and then the readings are processed. A later call,
     * made after onStopMeasure has cleared heartRateData, takes the no-reading path.
     */
    private void stopMeasuring() {
        state = STATE_OFF;
        EventBus.getDefault().post(new StopHeartRateMeasureEvent());
        onStopMeasure();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCadenceStatusChanged(BandConnectionState event) {
    }

    /**
     * Counts as paired only when UICommunicationService reports STATE_CONNECTED.
     */
    private boolean isPaired() {
        int state = UICommunicationService.getInstance().getConnectionState();

        if (state == BluetoothProfile.STATE_CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used by both the heart-rate tick and the "start.measure" broadcast.
     */
    private void toggleMeasurement() {
        if (state == STATE_OFF) {
            measure();
            onStartMeasure();
        } else {
            stopMeasuring();
        }
    }

    /**
     * A service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to show the
     * system prompt for enabling Bluetooth.
     */
    public void turnOnBT() {
        Intent intent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instan.startActivity( intent );
    }

    /**
     * Readings come back as HeartRateMeasuredEvent; timeouts and failures come back as the events
     * that call stopMeasuring.
     */
    private void measure() {
        EventBus.getDefault().post(new StartHeartRateMeasureEvent());
        state = STATE_ON;

    }

    /**
     * A broadcast with the action "start.measure" from this app, or one signed as it, toggles a
     * measurement.
     */
    private void initMeasureReceiver() {
        measureReceiver = new MeasureReceiver();
        instan.registerReceiver( measureReceiver, new IntentFilter( "start.measure" ), Manifest.permission.INTERNAL_BROADCAST, null );
    }

    /**
     * Schedules sending the step data every 5 minutes.
     */
    private void setStepSchedule() {
        if (scheduleStep == null) {
            scheduleStep = new ScheduleUtil(this, RC_SCHEDULE_STEP).always(true);   //must stop by call .always(false)
        }

        APP.log("schedule step");
        // always(true) is applied again on every call, so a reused object that was earlier set to
        // false repeats again.
        scheduleStep.always(true);
        scheduleStep.run(TimeConverter.convertToMinute(5));
    }

    private void setSleepSchedule() {
        if (scheduleSleep == null) {
            scheduleSleep = new ScheduleUtil(this, RC_SCHEDULE_SLEEP).always(true);   //must stop by call .always(false)
        }


        APP.log("schedule sleep");
        scheduleSleep.always(true);
        // The sleep timer gets 15 minutes, passed the same way as the step timer's 5.
        scheduleSleep.run(TimeConverter.convertToMinute(15));

    }

    public static DbUpdateJobService getInstance() {
        return instan;
    }

    /**
     * Turns repeating off before ending each timer. The objects are kept, so the set methods can
     * re-arm them later.
     */
    public void stopAllSchedule() {
        if (scheduleStep != null) {
            scheduleStep.always(false);
            scheduleStep.end();
        }

        if (scheduleSleep != null) {
            scheduleSleep.always(false);
            scheduleSleep.end();
        }

        if (scheduleHeartRate != null) {
            scheduleHeartRate.always(false);
            scheduleHeartRate.end();
        }

        if (scheduleCheckBluetooth != null) {
            scheduleCheckBluetooth.always(false);
            scheduleCheckBluetooth.end();
        }
    }

    /**
     * Band step counts are only logged; posted steps come from the Fitness History API.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStepsMeasured(StepsMeasuredEvent event) {
        APP.log("Steps Event : " + event.steps);
    }

    /**
     * Without a thread mode, EventBus delivers on the posting thread. Each of these three events
     * ends the window early through stopMeasuring.
     */
    @Subscribe()
    public void onFreeMeasureFinished(FreeHeartRateMeasureFinished event) {
        stopMeasuring();
    }

    @Subscribe()
    public void onHeartRateNotMeasured(HeartRateNotMeasuredEvent event) {
        stopMeasuring();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartRateTimeout(HeartRateTimeoutEvent event) {
        stopMeasuring();
    }

    /**
     * Each reading is stamped with the current minute and location and kept for the window's
     * average; the latest value is also saved as "heart_rate".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartRateMeasured(HeartRateMeasuredEvent event) {

        if (event.heartRate == event.heartRate) {
            Date selisihSekarang = new Date();
            APP.setPreference(getApplication(), "heart_rate", String.valueOf(event.heartRate));
            APP.log("HEART RATE" + event.heartRate + " BPM");

            GPSTracker gps = new GPSTracker(this);
            HeartRateModelResponse heartrate = new HeartRateModelResponse();
            heartrate.setValue(event.heartRate);
            heartrate.setLongitude(gps.getLongitude());
            heartrate.setLatitude(gps.getLatitude());
            heartrate.setSource("null");
            final SimpleDateFormat sdf22 = new SimpleDateFormat("dd MMMM yyyy HH:mm");
            heartrate.setStart_time(sdf22.format(selisihSekarang));
            heartrate.setEnd_time(sdf22.format(selisihSekarang));

            // heartRateData is set by onStartMeasure and cleared, not nulled, afterwards; this
            // check only creates a list if the field is null.
            if (heartRateData == null) {
                heartRateData = new ArrayList<>();
            }
            heartRateData.add(heartrate);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBandConnectionStateChanged(BandConnectionState event) {
        int newState = UICommunicationService.getInstance().getConnectionState();
    }

    /**
     * Opens a window with a fresh reading list. The timer below is one-shot (always(false)) and
     * has its own listener and code, so its tick never reaches this service's onRun.
     */
    public void onStartMeasure() {
        heartRateData = new ArrayList<>();

        // stop the measurement again after 30 seconds
        new ScheduleUtil(
                new ScheduleListener() {

                    @Override
                    public boolean onRun(int taskId) {
                        stopMeasuring();
                        return true;
                    }

                    @Override
                    public void onDone(int taskId) {

                    }

                    @Override
                    public void onFail(int taskId) {

                    }
                },
                11111).always(false).run(TimeConverter.convertToSecond(30));
    }

    /**
     * Closes a window. The integer average of the readings is checked against the min and max
     * limits, and when it is outside them and the alert setting is active, a high-severity safety
     * alert is posted. On the tick where schedule_cekHR equals schedule_HR, the average is queued,
     * stored locally and uploaded, and the count resets to 0. With an interval of 5, ticks 1 to 4
     * save the count and tick 5 uploads. If the account has no profiles, nothing changes.
     */
    public void onStopMeasure() {
        profileDB = new Profile(this);
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(this, "current_account"));
        if (profiles.size() > 0) //if there is at least 1 profile
        {
            if (GlobalVar.getInstance().getSelectedProfile() == 0) {
                profileId = profiles.get(0).getId(); //set first profile if no profile ever clicked
            } else {
                profileId = GlobalVar.getInstance().getSelectedProfile(); //last clicked profile
            }
            // Resolved again here, as a local that is separate from the selectedProfile field.
            ProfileEntity selectedProfile = profileDB.getProfileById(profileId);

            // A count beyond the interval starts over at 0. For example, an interval of 3 with a
            // stored count of 3 gives schedule_cekHR 4, which resets to 0.
            if (schedule_cekHR > schedule_HR) {
                schedule_cekHR = 0;
                heartRateSettings.updateAntrian(schedule_cekHR);
            }

            runAlert = heartrateActive();

            if (heartRateData.size() > 0) {

                double heartRateAvg = 0.0;
                for (HeartRateModelResponse value : heartRateData) {
                    heartRateAvg += value.getValue();
                }

                String start_time = heartRateData.get(0).getStart_time();
                String end_time = heartRateData.get(heartRateData.size() - 1).getEnd_time();

                // The cast truncates: readings 71, 72 and 74 average 72.33 and give 72.
                int heartrate = (int) (heartRateAvg / heartRateData.size());

                // Not the upload tick: at most an alert and a local copy, and no upload.
                if (schedule_HR != schedule_cekHR) {

                    if ((heartrate < getMinHeartrate()) || (heartrate > getMaxHeartrate())) // rule untuk kirim data
                    {
                        if (isActivate()) {
                            GPSTracker getCordinate = new GPSTracker(this);
                            SafetyRequest alertModel = new SafetyRequest();
                            alertModel.setProfile_id(String.valueOf(selectedProfile.getId()));
                            SafetyAlert Model = new SafetyAlert();
                            Model.setSeverity("High");
                            String pesanHeartrate = "";
                            if (heartrate < getMinHeartrate()) {
                                pesanHeartrate = "MIN Heartrate detected " + heartrate + " BPM";
                                Model.setAlert_msg(String.valueOf(pesanHeartrate));
                            } else {
                                pesanHeartrate = "MAX Heartrate detected " + heartrate + " BPM";
                                Model.setAlert_msg(String.valueOf(pesanHeartrate));
                            }

                            Model.setLatitude(String.valueOf(getCordinate.getLatitude()));
                            Model.setLongitude(String.valueOf(getCordinate.getLongitude()));

                            alertModel.setSafety_alerts(Model);
                            new TaskPostSafety(getApplication()) {
                                @Override
                                protected void onSuccessPostSafety(AddSurgeryResponse response) {

                                    APP.log("" + response.getSuccess());
                                }

                                @Override
                                protected void onFailedPostSafety(String reason) {
                                    APP.log("" + reason);
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alertModel);

                            ArrayList<HeartRateModelResponse> arrayHeartRate = new ArrayList<>();
                            HeartRateModelResponse modelHeartRate = new HeartRateModelResponse();
                            modelHeartRate.setValue(heartrate);
                            modelHeartRate.setStart_time(start_time);
                            modelHeartRate.setEnd_time(end_time);
                            modelHeartRate.setLatitude(getCordinate.getLatitude());
                            modelHeartRate.setLongitude(getCordinate.getLongitude());
                            modelHeartRate.setSource("Mi Band");
                            arrayHeartRate.add(modelHeartRate);

                            AddHeartRateRequest heartRateModel = new AddHeartRateRequest();
                            heartRateModel.setProfile_id(selectedProfile.getId());
                            heartRateModel.setHeartrates(arrayHeartRate);
                            HeartRate hr = new HeartRate(getApplicationContext());

                            // Out-of-range readings with the alert setting active are stored
                            // locally only.
                            hr.parseHeartRate(heartRateModel);
                        }
                    }

                    // The interval is re-read so that a changed setting takes effect; the count is
                    // saved for the next tick's getAntrian.
                    schedule_HR = (heartRateSettings.getInterval()) / 1;
                    heartRateSettings.updateAntrian(schedule_cekHR);
                    heartRateSettings.updateActivateHeartRate(false);
                    heartRateData.clear();
                } else {

                    if ((heartrate < getMinHeartrate()) || (heartrate > getMaxHeartrate())) // rule untuk kirim data
                    {
                        if (isActivate()) {
                            GPSTracker getCordinate = new GPSTracker(this);
                            SafetyRequest alertModel = new SafetyRequest();
                            alertModel.setProfile_id(String.valueOf(selectedProfile.getId()));
                            SafetyAlert Model = new SafetyAlert();
                            Model.setSeverity("High");
                            String pesanHeartrate = "";
                            if (heartrate < getMinHeartrate()) {
                                pesanHeartrate = "MIN Heartrate detected " + heartrate + " BPM";
                                Model.setAlert_msg(String.valueOf(pesanHeartrate));
                            } else {
                                pesanHeartrate = "MAX Heartrate detected " + heartrate + " BPM";
                                Model.setAlert_msg(String.valueOf(pesanHeartrate));
                            }

                            Model.setLatitude(String.valueOf(getCordinate.getLatitude()));
                            Model.setLongitude(String.valueOf(getCordinate.getLongitude()));

                            alertModel.setSafety_alerts(Model);
                            new TaskPostSafety(getApplication()) {
                                @Override
                                protected void onSuccessPostSafety(AddSurgeryResponse response) {

                                    APP.log("" + response.getSuccess());
                                }

                                @Override
                                protected void onFailedPostSafety(String reason) {
                                    APP.log("" + reason);
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alertModel);
                        }
                    }

                    HeartRateModelResponse modelHeartRate = new HeartRateModelResponse();
                    modelHeartRate.setValue(heartrate);
                    modelHeartRate.setStart_time(start_time);
                    modelHeartRate.setEnd_time(end_time);
                    // Location is sent only when the alert setting is active; otherwise 0.0 is
                    // sent for both.
                    if (isActivate()) {
                        modelHeartRate.setLatitude(heartRateData.get(heartRateData.size() - 1).getLatitude());
                        modelHeartRate.setLongitude(heartRateData.get(heartRateData.size() - 1).getLongitude());
                    } else {
                        modelHeartRate.setLatitude(0.0);
                        modelHeartRate.setLongitude(0.0);
                    }
                    modelHeartRate.setSource("Mi Band");

                    // Goes into the field list, which both upload callbacks clear.
                    fixListModel.add(modelHeartRate);

                    if (fixListModel.size() > 0) {

                        AddHeartRateRequest heartRateModel = new AddHeartRateRequest();
                        heartRateModel.setProfile_id(selectedProfile.getId());
                        heartRateModel.setHeartrates(fixListModel);

                        HeartRate hr = new HeartRate(getApplicationContext());
                        // The callbacks use the id of the local copy to mark it as sent or failed.
                        int idHR = hr.parseHeartRate(heartRateModel);
                        new TaskCreateHeartRate(this) {
                            @Override
                            protected void onSuccessPostHeartRate(AddSurgeryResponse response) {
                                if (response.getSuccess()) {
                                    APP.log("" + response.getMessage());
                                    fixListModel.clear();
                                    hr.successHeartRate(idHR, true);
                                    // doCekHeartRateDb then prunes old local records and retries
                                    // the ones marked failed.
                                    doCekHeartRateDb(selectedProfile.getId());
                                }
                            }

                            @Override
                            protected void onFailedPostHeartRate(String reason) {
                                APP.log(reason);
                                fixListModel.clear();
                                hr.successHeartRate(idHR, false);
                                doCekHeartRateDb(selectedProfile.getId());
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, heartRateModel);

                    }

                    // Upload tick done, so the count restarts at 0.
                    schedule_cekHR = 0;
                    schedule_HR = (heartRateSettings.getInterval()) / 1;
                    heartRateSettings.updateAntrian(schedule_cekHR);
                    heartRateSettings.updateActivateHeartRate(false);
                    heartRateData.clear();
                }

            } else {
                // No readings: the count still moves on, wrapping to 0 when it reaches the
                // interval.
                schedule_HR = (heartRateSettings.getInterval()) / 1;
                if (schedule_cekHR == schedule_HR) {
                    schedule_cekHR = 0;
                    heartRateSettings.updateAntrian(schedule_cekHR);
                } else {
                    heartRateSettings.updateAntrian(schedule_cekHR);
                }
                heartRateSettings.updateActivateHeartRate(false);
                heartRateData.clear();

            }
        }

    }

    /**
     * Registered at runtime without a handler, so onReceive runs on the main thread.
     */
    public class MeasureReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            toggleMeasurement();
        }
    }

    /**
     * Only re-arms the heart-rate timer; called from onStartCommand and after heart-rate settings
     * change.
     */
    private void load() {
        setHeartRateSchedule();
    }

// CHECK BLUETOOTH SCHEDULE

    public void checkBluetoothIsEnable() {
        // Polls every 4 seconds through onRun until Bluetooth is enabled.
        if (scheduleCheckBluetooth == null) {
            scheduleCheckBluetooth = new ScheduleUtil(this, RC_CHECK_BLUETOOTH).always(true);
        }

        scheduleCheckBluetooth.always(true);
        scheduleCheckBluetooth.run(TimeConverter.convertToSecond(4));
    }

    //======================    HEART RATE SCHEDULE

    public void setHeartRateSchedule() {
        // Ticks every minute, and schedule_HR counts the upload interval in these ticks.
        if (scheduleHeartRate == null) {
            scheduleHeartRate = new ScheduleUtil(this, RC_HEART_RATE).always(true);
        }
        schedule_HR = (heartRateSettings.getInterval()) / 1;
        APP.log("jumlah schedule : " + schedule_HR);

        scheduleHeartRate.always(true);
        scheduleHeartRate.run(TimeConverter.convertToMinute(1));
    }

    /**
     * Stops the timer from repeating and ends it; updateActivate re-arms it through load().
     */
    public void removeHeartRateSchedule() {
        if (scheduleHeartRate != null) {
            scheduleHeartRate.always(false);
            scheduleHeartRate.end();
        }
    }

    public void removeBluetoothSchedule() {
        if (scheduleCheckBluetooth != null) {
            scheduleCheckBluetooth.always(false);
            scheduleCheckBluetooth.end();
        }
    }

    public boolean isBluetoothEnable() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService( Context.BLUETOOTH_SERVICE );
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Reports whether Bluetooth is enabled on the device.
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }else {
            return true;
        }
    }

    //======================    HEART RATE FUNCTION
    public boolean updateActivate(boolean active) {
        if (heartRateSettings == null) {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }
        removeHeartRateSchedule();
        heartRateSettings.updateActivate( active );
        heartRateSettings.updateActivateHeartRate( false );
        schedule_cekHR = 0;
        schedule_HR = 0;
        heartRateSettings.updateAntrian( schedule_cekHR );
        load();
        return active;
    }

    /**
     * Saves the interval, resets the count and re-arms the timer through load(). Unlike
     * updateActivate, it does not end the running timer first.
     */
    public void updateIntervalSchedule(int value) {
        if (heartRateSettings == null) {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }
        heartRateSettings.updateSchedule(value);
        schedule_cekHR = 0;
        schedule_HR = 0;
        heartRateSettings.updateAntrian( schedule_cekHR );
        load();
    }

    /**
     * The limits take effect at the next onStopMeasure, which reads them each time.
     */
    public void updateMinHeartrate(int minheartrate) {
        if (heartRateSettings == null) {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }
        heartRateSettings.updateMinHeartrate(minheartrate);
    }

    public void updateMaxHeartrate(int maxheartrate) {
        if (heartRateSettings == null) {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }
        heartRateSettings.updateMaxHeartrate(maxheartrate);
    }

    /**
     * This accessor and the ones below build heartRateSettings if the field is still null before
     * reading from it.
     */
    public boolean isActivate()
    {
        if (heartRateSettings == null)
        {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }
        return heartRateSettings.getActive();
    }

    public boolean heartrateActive()
    {
        if (heartRateSettings == null)
        {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }
        return heartRateSettings.getActiveHeartrate();
    }


    public int getSchedule() {
           if (heartRateSettings == null) {
               heartRateSettings = new HeartRateSettings( getApplicationContext() );
           }
        return heartRateSettings.getInterval();
    }

    public int getMinHeartrate() {
        if (heartRateSettings == null) {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }
        return heartRateSettings.getMinHeartrate();
    }

    public int getMaxHeartrate() {
        if (heartRateSettings == null) {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }
        return heartRateSettings.getMaxHeartrate();
    }

    /**
     * The stored tick count that onRun adds one to.
     */
    public int getAntrian(){
        if (heartRateSettings == null) {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }
        return heartRateSettings.getAntrian();
    }

    public List<Integer> getScheduleList() {
        if (heartRateSettings == null) {
            heartRateSettings = new HeartRateSettings( getApplicationContext() );
        }

        return heartRateSettings.getIntervalList();
    }

    /**
     * Housekeeping after each heart-rate upload. It deletes local records whose save time is more
     * than 6 days old according to FunctionUtil.getDiffDay, then re-sends the profile's failed
     * records in one request and marks them sent when the response reports success.
     */
    private void doCekHeartRateDb(int profile_id) {
        APP.log("=======doCekHeartRateDb");
        HeartRate hr = new HeartRate(getApplicationContext());

        List<HeartRateEntity> dbHearrate = hr.getAllHeartRate();
        //hitung tgl date skrng
        Date date = new Date();
        if (dbHearrate.size() > 0) {
            for (HeartRateEntity item : dbHearrate) {
                SimpleDateFormat formatTime = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
                try {
                    // A record whose save time fails to parse is kept.
                    Date tglSimpan = formatTime.parse(item.getTglSimpan());
                    double diff = FunctionUtil.getDiffDay(tglSimpan, date);
                    if (diff > 6) {
                        hr.deleteHeartRate(item);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // A local list, separate from the fixListModel field.
        ArrayList<HeartRateModelResponse> fixListModel = hr.getAllHeartRateFailed(profile_id);
        if (fixListModel.size() > 0) {
            AddHeartRateRequest heartRateModel = new AddHeartRateRequest();
            heartRateModel.setProfile_id(profile_id);
            heartRateModel.setHeartrates(fixListModel);
            new TaskCreateHeartRate(this) {
                @Override
                protected void onSuccessPostHeartRate(AddSurgeryResponse response) {
                    if (response.getSuccess()) {
                        APP.log("" + response.getMessage());
                        hr.successHeartRateProfile(profile_id, true);
                    }
                }

                @Override
                protected void onFailedPostHeartRate(String reason) {
                    // On failure the records stay marked failed, and the next pass tries them
                    // again.
                    APP.log(reason);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, heartRateModel);

        }
    }

}
