/*
 * onCreate publishes this activity in the static instance before BaseActivity builds the views. A
 * first launch then selects tab 0 and runs startUp, while a recreated one only restores the tab
 * highlight. selectTab clears the back stack and swaps the tab root, and pushFragmentDashboard
 * stacks pages above it. A sync runs per category in pages of 40, each success requesting the next
 * page, and pendingSync counts unfinished categories across overlapping calls. When pendingSync
 * reaches zero the syncing listener and the timeline refresh are told. onRun, called by
 * ScheduleUtil, uploads the current location.
 */
package com.galvovex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.api.DbUpdateJobService;
import com.galvovex.api.TaskGetAlertProfile;
import com.galvovex.api.TaskGetInitialCHartInfo;
import com.galvovex.api.TaskGetInitialDrugs;
import com.galvovex.api.TaskGetInitialMedicalHistoryMaster;
import com.galvovex.api.TaskSyncAllergy;
import com.galvovex.api.TaskSyncChartInfo;
import com.galvovex.api.TaskSyncEvent;
import com.galvovex.api.TaskSyncMedicalHistory;
import com.galvovex.api.TaskSyncMedications;
import com.galvovex.api.TaskSyncRecords;
import com.galvovex.api.TaskSyncStatistics;
import com.galvovex.api.TaskSyncVaccine;
import com.galvovex.api.TaskSyncingSpeciality;
import com.galvovex.api.TaskUpdateActiveLocation;
import com.galvovex.application.APP;
import com.galvovex.callbacks.ScheduleListener;
import com.galvovex.database.Account;
import com.galvovex.database.HeartRateSettings;
import com.galvovex.database.Profile;
import com.galvovex.entities.AccountEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fit.ble.BleCommunicationService;
import com.galvovex.fit.miband.UICommunicationService;
import com.galvovex.fragment.calendar.CalendarFragment;
import com.galvovex.fragment.dialog.NotifDialog;
import com.galvovex.fragment.doctors.DoctorsFragment;
import com.galvovex.fragment.doctors.GPSTracker;
import com.galvovex.fragment.healthbook.HealthBookFragment;
import com.galvovex.fragment.healthbook.timeline.TimelineFragment;
import com.galvovex.fragment.home.HomeFragment;
import com.galvovex.fragment.more.MoreFragment;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.ActiveLocationRequest;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Request.SyncStatisticRequest;
import com.galvovex.model.Response.ActiveLocationResponse;
import com.galvovex.model.Response.AlertProfileResponse;
import com.galvovex.model.Response.SyncMasterAllergyResponse;
import com.galvovex.model.Response.SyncMasterChartInfoResponse;
import com.galvovex.model.Response.SyncMasterEventResponse;
import com.galvovex.model.Response.SyncMasterMedicationResponse;
import com.galvovex.model.Response.SyncMasterRecordResponse;
import com.galvovex.model.Response.SyncMasterVaccineResponse;
import com.galvovex.model.Response.SyncMedicalHistoryResponse;
import com.galvovex.model.Response.SyncStatisticResponse;
import com.galvovex.util.Constants;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.ScheduleUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.util.TimeConverter;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The shell of every screen after login: five tabs (Home, Healthbook, Doctors, Calendar, More)
 * under one action bar, a back stack of pushed pages, the on-demand sync the list pages ask for,
 * push routing, and the background services.
 */
public class DashboardActivity extends BaseActivity implements View.OnClickListener, ScheduleListener {

    /**
     * Set before super.onCreate and cleared in onDestroy only while it still points here, so an
     * older activity being destroyed does not clear a newer one.
     */
    public static DashboardActivity instance;
    /**
     * Read and reset in onSyncCategoryDone to stop the timeline's pull-to-refresh spinner.
     */
    public static boolean isFromTimeline;
    /**
     * true between onResume and onPause, and static so isActivityShowns needs no instance.
     */
    private static boolean isShown;

    private static final String CURRENT_TAB = "DASHBOARD_TAB";
    /**
     * Request code of the location schedule given to ScheduleUtil.
     */
    private static final int RC_LOKASI = 0;

    /**
     * Category ids that lastSyncDate and syncPage switch on. Any id they do not list falls through
     * to medications.
     */
    private static final int SYNC_ALLERGY = 0, SYNC_VACCINE = 1, SYNC_RECORD = 2, SYNC_EVENT = 3,
            SYNC_HISTORY = 4, SYNC_CHART_INFO = 5, SYNC_STATISTIC = 6, SYNC_MEDICATION = 7;

    public interface DashboardBackListener {
        void onBackPress();
        boolean backPressActive();
    }

    public interface onSYncingListener {
        /**
         * hasNewData is true when any page of any category in the finished round carried a
         * non-empty collection.
         */
        void onSyncingDone(boolean hasNewData);
    }

    /**
     * Lets isActivityActive check that this activity still exists and is not finishing before more
     * pages are requested.
     */
    private WeakReference<DashboardActivity> wrActivity;
    private View bottomMenu;
    private View[] tabs;
    private int currentTab;
    private TextView notifCounter;
    /**
     * Cleared by selectTab, so a new tab's root does not inherit the previous page's Back
     * handling.
     */
    private DashboardBackListener backListener;

    private onSYncingListener syncingListener;
    /**
     * onSyncing stays true from syncingData until pendingSync is back to 0. syncHasNewData
     * accumulates over that round.
     */
    private boolean onSyncing, syncHasNewData;
    /**
     * pendingSync counts categories that have started but not finished. syncMethod is the method
     * passed to the most recent syncingData.
     */
    private int syncMethod, pendingSync;

    private ScheduleUtil lokasiSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already in place while the base class builds the
        // views.
        instance = this;
        wrActivity = new WeakReference<>(this);
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragments itself, so only the highlight
        // is redone. startUp is not rerun, so services and the sync do not start a second time.
        if (savedInstanceState == null) {
            selectTab(0);
            startUp();
        } else {
            currentTab = savedInstanceState.getInt(CURRENT_TAB);
            markTab(currentTab);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_dashboard;
    }

    @Override
    public void initView() {
        bottomMenu = findViewById(R.id.dashboard_bottom_menu);
        notifCounter = (TextView) findViewById(R.id.dashboard_notif_counter);
        // The array index is the tab index used by selectTab, markTab and CURRENT_TAB: 0 home, 1
        // healthbook, 2 doctors, 3 calendar, 4 more.
        tabs = new View[]{
                findViewById(R.id.dashboard_tab_home),
                findViewById(R.id.dashboard_tab_healthbook),
                findViewById(R.id.dashboard_tab_doctors),
                findViewById(R.id.dashboard_tab_calendar),
                findViewById(R.id.dashboard_tab_more)};
    }

    @Override
    public void setUICallbacks() {
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void updateUI() {
        refreshNotifCounter();
        // An id that checkNullString reduces to empty means no alert is pending. Both values are
        // blanked after showing, so the alert appears only once.
        if (!StringUtil.checkNullString(Constants.NOTIF_ID).isEmpty()) {
            showAlert(Constants.NOTIF_ID, Constants.NOTIF_BODY);
            Constants.NOTIF_ID = "";
            Constants.NOTIF_BODY = "";
        }
    }

    /**
     * First start: the background services, the bundled master lists, a sync of every page (the
     * loading screen opens this page before its own paging, which stops once it is finishing), and
     * a tip page when a tips push opened the app.
     */
    private void startUp() {
        // UICommunicationService first: DbUpdateJobService.onStartCommand asks it for the band's state.
        ContextCompat.startForegroundService(this, new Intent(this, UICommunicationService.class));
        ContextCompat.startForegroundService(this, new Intent(this, DbUpdateJobService.class));
        // The location schedule starts only while the heart-rate setting is active.
        if (new HeartRateSettings(this).getActive()) {
            setLokasiSchedule();
        }
        loadInitialMasters();

        Bundle extras = getIntent().getExtras();
        // An offline start skips the speciality load and the full sync, and nothing here retries
        // them.
        if (FunctionUtil.isConnected(this)) {
            new TaskSyncingSpeciality(this) {
                @Override
                protected void onSuccessGetSpecialities() {
                }

                @Override
                protected void onFailedGetSpecialities(String msg) {
                    APP.logError(msg);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Method 1 covers all eight categories, so pendingSync rises by 8.
            syncingData(1);
        }

        // The id is whatever follows "tips" in the model name, e.g. "tips42" opens the tip page
        // with notifId "42".
        if (extras != null && extras.getBoolean("IS_FROM_PUSH_NOTIF")) {
            String modelName = StringUtil.checkNullString(extras.getString("PUSH_NOTIF_MODEL_NAME"));
            if (modelName.startsWith("tips")) {
                Intent intent = new Intent(this, FormActivity.class);
                intent.putExtra("command", FormActivity.TIPS_MODE);
                intent.putExtra("notifId", modelName.substring("tips".length()));
                changeActivity(intent);
            }
        }
    }

    /**
     * The drug, statistic-type and medical-question masters come from bundled files, once.
     */
    private void loadInitialMasters() {
        // Each master is loaded only while its date preference is still empty.
        if (APP.getStringPref(this, "drug_date").isEmpty()) {
            new TaskGetInitialDrugs(this) {
                @Override
                protected void onSuccessGetDrugs() {
                }

                @Override
                protected void onFailedGetDrugs(String errorMessage) {
                    APP.logError(errorMessage);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (APP.getStringPref(this, "blood_info_date").isEmpty()) {
            new TaskGetInitialCHartInfo(this) {
                @Override
                protected void onSuccessGetChartInfo() {
                }

                @Override
                protected void onFailedGetChartInfo(String errorMessage) {
                    APP.logError(errorMessage);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (APP.getStringPref(this, "question_date").isEmpty()) {
            new TaskGetInitialMedicalHistoryMaster(this) {
                @Override
                protected void onSuccessGetMasters() {
                }

                @Override
                protected void onFailedGetMasters(String errorMessage) {
                    APP.logError(errorMessage);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so updateUI, which BaseActivity.onResume calls, already sees
        // the page as shown.
        isShown = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isShown = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so the recreated activity highlights the same tab.
        outState.putInt(CURRENT_TAB, currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        isShown = false;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public static boolean isActivityShowns() {
        return isShown;
    }

    public boolean isActivityActive() {
        // true while the referenced activity exists and is not finishing. Paging stops once this
        // turns false.
        return wrActivity != null && wrActivity.get() != null && !wrActivity.get().isFinishing();
    }

    @Override
    public void onClick(View v) {
        // The loop does not break, but the tabs are distinct views, so at most one matches.
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                selectTab(i);
            }
        }
    }

    /**
     * A tab starts from its root page: the pushed pages of the previous tab are dropped.
     */
    private void selectTab(int index) {
        Fragment root;
        switch (index) {
            case 1:
                root = HealthBookFragment.newInstance();
                break;
            case 2:
                root = DoctorsFragment.newInstance();
                break;
            case 3:
                root = CalendarFragment.newInstance();
                break;
            case 4:
                root = MoreFragment.newInstance();
                break;
            default:
                root = HomeFragment.newInstance();
                break;
        }
        backListener = null;
        // Pops every back-stack entry synchronously before the root is added without an entry, so
        // Back on a tab root falls through to the activity.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragment(R.id.dashboard_content, root, false);
        currentTab = index;
        markTab(index);
    }

    private void markTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // Only the tab at index ends up selected, and all others are cleared.
            tabs[i].setSelected(i == index);
        }
    }

    /**
     * Shows the page on top of the current one; Back returns to the one below. Pushed pages get
     * the whole screen, and the tab roots bring the bottom menu back when they resume.
     */
    public void pushFragmentDashboard(Fragment fragment) {
        // Hidden before the replace, so the pushed page is laid out without the menu.
        hideBottomMenu();
        replaceFragment(R.id.dashboard_content, fragment, true);
    }

    public void showBottomMenu() {
        bottomMenu.setVisibility(View.VISIBLE);
    }

    public void hideBottomMenu() {
        bottomMenu.setVisibility(View.GONE);
    }

    /**
     * While a page has a listener whose backPressActive() is true, Back goes to that page.
     */
    public void setListener(DashboardBackListener listener) {
        this.backListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Without a listener, or while it reports inactive, the default Back pops the back stack.
        if (backListener != null && backListener.backPressActive()) {
            backListener.onBackPress();
        } else {
            super.onBackPressed();
        }
    }

    public void refreshNotifCounter() {
        int counter = APP.getIntPref(this, "notif_counter");
        notifCounter.setText(String.valueOf(counter));
        // Shown only for a positive count.
        notifCounter.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a pushed alert over the current page.
     */
    public void showAlert(String notifId, final String notifBody) {
        APP.log("Alert " + notifId);
        // Created up front and filled by whichever callback runs. Both callbacks add it, so the
        // body is shown on success and on failure. commitAllowingStateLoss covers a task that
        // finishes after the activity has stopped.
        final NotifDialog dialog = new NotifDialog();
        // The alert's profile fills the dialog; without it the body is still shown.
        new TaskGetAlertProfile(this) {
            @Override
            protected void onSuccess(AlertProfileResponse r) {
                dialog.setTitleandContent(r.getName(), r.getSex(), r.getAddress(), r.getDate_of_birth(), r.getPhone_number(),
                        r.getLongitude(), r.getLatitude(), notifBody);
                getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
            }

            @Override
            protected void onFailed(String errorMessage) {
                APP.logError(errorMessage);
                // Blank strings stand in for the seven profile fields.
                dialog.setTitleandContent("", "", "", "", "", "", "", notifBody);
                getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notifId);
    }

    public void setSyncingListener(onSYncingListener listener) {
        this.syncingListener = listener;
    }

    public void removeSyncingListener() {
        this.syncingListener = null;
    }

    /**
     * Lets other code mark a sync as running; syncingData also sets this.
     */
    public void setOnSyncing(boolean onSyncing) {
        this.onSyncing = onSyncing;
    }

    public boolean isActivitySyncing() {
        return onSyncing;
    }

    public int getSyncMethod() {
        return syncMethod;
    }

    /**
     * Pulls the server changes of the categories a method covers: 4 doctor visits, 5 records,
     * 7 statistics, 8 allergies, 10 medications; 1 (start-up) and 3 (timeline) cover all of them.
     * When every category started so far has finished, the syncing listener is told whether any
     * page brought data.
     */
    public void syncingData(int method) {
        int[] categories;
        switch (method) {
            case 4:
                categories = new int[]{SYNC_EVENT};
                break;
            case 5:
                categories = new int[]{SYNC_RECORD};
                break;
            case 7:
                categories = new int[]{SYNC_CHART_INFO, SYNC_STATISTIC};
                break;
            case 8:
                categories = new int[]{SYNC_ALLERGY};
                break;
            case 10:
                categories = new int[]{SYNC_MEDICATION};
                break;
            default:
                categories = new int[]{SYNC_ALLERGY, SYNC_VACCINE, SYNC_RECORD, SYNC_EVENT, SYNC_HISTORY,
                        SYNC_CHART_INFO, SYNC_STATISTIC, SYNC_MEDICATION};
                break;
        }
        // A new round starts only when nothing is pending, and calls made mid-round join it. For
        // example, method 1 adds 8; before any finishes, method 5 adds 1, giving 9. The listener
        // fires once, after all nine finish, with the flag covering both calls.
        if (pendingSync == 0) {
            syncHasNewData = false;
        }
        // Overwritten by every call, so during a joined round it reports the latest method.
        syncMethod = method;
        onSyncing = true;
        // Counted for the whole batch before any request starts, so the count already covers every
        // category when the first one reports back.
        pendingSync += categories.length;
        for (int category : categories) {
            // Paging starts at page 1.
            syncPage(category, 1);
        }
    }

    private void onSyncPage(int category, boolean lastPage, int currentPage, int totalPages, List<?> collection) {
        if (collection != null && !collection.isEmpty()) {
            syncHasNewData = true;
        }
        // The next page is requested only when the server says this is not the last, the current
        // page is below the total, and the activity is alive. With totalPages 3, pages 1, 2 and 3
        // are fetched, and at page 3 the category is done.
        if (!lastPage && currentPage < totalPages && isActivityActive()) {
            syncPage(category, currentPage + 1);
        } else {
            onSyncCategoryDone();
        }
    }

    private void onSyncCategoryDone() {
        // Each category reaches this once, from its final page or its first failure, which keeps
        // pendingSync balanced.
        pendingSync--;
        if (pendingSync == 0) {
            onSyncing = false;
            if (syncingListener != null) {
                syncingListener.onSyncingDone(syncHasNewData);
            }
            // Acts only when the timeline started the sync and its static refresh layout exists.
            // The flag is cleared as the spinner stops.
            if (isFromTimeline && TimelineFragment.materialRefreshLayout != null) {
                isFromTimeline = false;
                TimelineFragment.materialRefreshLayout.finishRefresh();
            }
        }
    }

    /**
     * The account's date of the last finished sync of the category, or the earliest date.
     */
    private String lastSyncDate(int category) {
        // The account is looked up from the current_account preference on every page request.
        AccountEntity account = new Account(this).getAccountById(APP.getIntPref(this, "current_account"));
        String date;
        switch (category) {
            case SYNC_ALLERGY:
                date = account.getLastSyncAllergy();
                break;
            case SYNC_VACCINE:
                date = account.getLastSyncVaccine();
                break;
            case SYNC_RECORD:
                date = account.getLastSyncRecords();
                break;
            case SYNC_EVENT:
                date = account.getLastSyncEvents();
                break;
            case SYNC_HISTORY:
                date = account.getLastSyncMedicalHistory();
                break;
            case SYNC_CHART_INFO:
                // Chart info takes its date from a preference rather than an account field, so it
                // is shared by all accounts.
                date = APP.getStringPref(this, "blood_info_date");
                break;
            case SYNC_STATISTIC:
                date = account.getLastSyncStatistics();
                break;
            default:
                date = account.getLastSyncMedication();
                break;
        }
        // A null or empty stored date falls back to the fixed earliest date.
        if (!StringUtil.checkNullString(date).isEmpty()) {
            return date;
        }
        try {
            // Parsed in the default time zone and formatted with milliseconds and a numeric
            // offset, e.g. "2013-01-02T12:00:00.000+0700" in a UTC+7 zone.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2013-01-02 12:00"));
        } catch (Exception e) {
            // A parse failure sends an empty date.
            return "";
        }
    }

    private void syncPage(final int category, int page) {
        String lastSync = lastSyncDate(category);
        SyncRecordRequest request = new SyncRecordRequest();
        // Pages of 40 items each.
        request.setPer_page("40");
        request.setPage(String.valueOf(page));
        request.setLast_sync(lastSync);

        // Each case's success hands the page fields to onSyncPage, and each failure ends the
        // category.
        switch (category) {
            case SYNC_ALLERGY:
                new TaskSyncAllergy(this) {
                    @Override
                    protected void onSuccessGetAllergy(SyncMasterAllergyResponse r) {
                        onSyncPage(category, r.isLast_page(), r.getCurrent_page(), r.getTotal_pages(), r.getCollection());
                    }

                    @Override
                    protected void onFailedGetAllergy(String message) {
                        onSyncCategoryDone();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                break;
            case SYNC_VACCINE:
                new TaskSyncVaccine(this) {
                    @Override
                    protected void onSuccessGetVaccine(SyncMasterVaccineResponse r) {
                        onSyncPage(category, r.isLast_page(), r.getCurrent_page(), r.getTotal_pages(), r.getCollection());
                    }

                    @Override
                    protected void onFailedGetVaccine(String message) {
                        onSyncCategoryDone();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                break;
            case SYNC_RECORD:
                new TaskSyncRecords(this) {
                    @Override
                    protected void onSuccessGetRecord(SyncMasterRecordResponse r) {
                        onSyncPage(category, r.isLast_page(), r.getCurrent_page(), r.getTotal_pages(), r.getCollection());
                    }

                    @Override
                    protected void onFailedGetRecord(String message) {
                        onSyncCategoryDone();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                break;
            case SYNC_EVENT:
                new TaskSyncEvent(this) {
                    @Override
                    protected void onSuccessGetEvent(SyncMasterEventResponse r) {
                        onSyncPage(category, r.isLast_page(), r.getCurrent_page(), r.getTotal_pages(), r.getCollection());
                    }

                    @Override
                    protected void onFailedGetEvent(String message) {
                        onSyncCategoryDone();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                break;
            case SYNC_HISTORY:
                new TaskSyncMedicalHistory(this) {
                    @Override
                    protected void onSuccessGetMedicalHistory(SyncMedicalHistoryResponse r) {
                        onSyncPage(category, r.isLast_page(), r.getCurrent_page(), r.getTotal_pages(), r.getCollection());
                    }

                    @Override
                    protected void onFailedGetMedicalHistory(String message) {
                        onSyncCategoryDone();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                break;
            case SYNC_CHART_INFO:
                new TaskSyncChartInfo(this) {
                    @Override
                    protected void onSuccessGetInfo(SyncMasterChartInfoResponse r) {
                        onSyncPage(category, r.isLast_page(), r.getCurrent_page(), r.getTotal_pages(), r.getCollection());
                    }

                    @Override
                    protected void onFailedGetInfo(String message) {
                        onSyncCategoryDone();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                break;
            case SYNC_STATISTIC:
                // Statistics use their own request type, filled with the same three fields.
                SyncStatisticRequest statisticRequest = new SyncStatisticRequest();
                statisticRequest.setPer_page("40");
                statisticRequest.setPage(String.valueOf(page));
                statisticRequest.setLast_sync(lastSync);
                new TaskSyncStatistics(this) {
                    @Override
                    protected void onSuccessSyncStatistics(SyncStatisticResponse r) {
                        onSyncPage(category, r.isLast_page(), r.getCurrent_page(), r.getTotal_pages(), r.getCollection());
                    }

                    @Override
                    protected void onFailedSyncStatistics(String message) {
                        onSyncCategoryDone();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, statisticRequest);
                break;
            // Medications, and any id not listed above.
            default:
                new TaskSyncMedications(this) {
                    @Override
                    protected void onSuccessGetMedication(SyncMasterMedicationResponse r) {
                        onSyncPage(category, r.isLast_page(), r.getCurrent_page(), r.getTotal_pages(), r.getCollection());
                    }

                    @Override
                    protected void onFailedGetMedication(String message) {
                        onSyncCategoryDone();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                break;
        }
    }

    /**
     * While safety monitoring is on, the phone's position is sent every 15 minutes.
     */
    public void setLokasiSchedule() {
        // Created once and reused, so repeated calls work with the same schedule object.
        if (lokasiSchedule == null) {
            lokasiSchedule = new ScheduleUtil(this, RC_LOKASI);
        }
        lokasiSchedule.always(true);
        lokasiSchedule.run(TimeConverter.convertToMinute(15));
    }

    public void stopScheduleLokasi() {
        if (lokasiSchedule != null) {
            lokasiSchedule.always(false);
            lokasiSchedule.end();
        }
    }

    /**
     * Logout: no more location uploads, band link or background uploads.
     */
    public void stopAllService() {
        // The location schedule stops first, then the three services. Stopping a service that is
        // not running does nothing.
        stopScheduleLokasi();
        stopService(new Intent(this, DbUpdateJobService.class));
        stopService(new Intent(this, UICommunicationService.class));
        stopService(new Intent(this, BleCommunicationService.class));
    }

    /**
     * Returns false, with no upload, when the current account has no profiles. Otherwise it uses
     * the selected profile, or the first profile when the selection is 0. For example, with
     * selection 0 and profile ids 12 and 15, it uses 12.
     */
    @Override
    public boolean onRun(int taskId) {
        List<ProfileEntity> profiles =
                new Profile(this).getAllAccountProfiles(APP.getIntPref(this, "current_account"));
        if (profiles.isEmpty()) {
            return false;
        }
        int profileId = GlobalVar.getInstance().getSelectedProfile() == 0
                ? profiles.get(0).getId() : GlobalVar.getInstance().getSelectedProfile();
        GPSTracker gps = new GPSTracker(this);
        ActiveLocationRequest request = new ActiveLocationRequest();
        request.setProfile_id(String.valueOf(profileId));
        request.setLatitude(String.valueOf(gps.getLatitude()));
        request.setLongitude(String.valueOf(gps.getLongitude()));
        // gps_status is always "1", whatever the tracker reports.
        request.setGps_status("1");
        new TaskUpdateActiveLocation(this) {
            @Override
            protected void onSuccess(ActiveLocationResponse response) {
            }

            @Override
            protected void onFailed(String errorMessage) {
                APP.logError(errorMessage);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        // true once the upload is queued, not once it succeeds.
        return true;
    }

    @Override
    public void onDone(int taskId) {
    }

    @Override
    public void onFail(int taskId) {
    }
}
