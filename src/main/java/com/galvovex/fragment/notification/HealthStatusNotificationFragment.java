/*
 * Shows the detail of one health-status notification for a profile and lets the user accept or
 * reject it on the server. onCreate reads the profile and notification ids from the arguments and
 * loads the profile from the local store. On the first updateUI call, getNotificationDetail
 * fetches the notification, saves it locally, stores the response, the first SOAP's event and the
 * health status in fields, then calls updateUI again to fill the journal, medication, record and
 * statistic sections. The Yes and No buttons each start an accept or reject task keyed by the
 * notification id. The isFirstTime flag links these steps, so the fetch runs only until it first
 * succeeds.
 */
package com.galvovex.fragment.notification;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.HealthStatusRecordAdapter;
import com.galvovex.adapter.HealthStatusStatisticAdapter;
import com.galvovex.api.TaskAcceptHealthStatus;
import com.galvovex.api.TaskGetNotificationDetail;
import com.galvovex.api.TaskRejectHealthStatus;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Notification;
import com.galvovex.database.Profile;
import com.galvovex.entities.NotificationEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.fragment.notification.forDetail.DirectScanRecordDetailFragment;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.model.Response.AcceptHealthStatusResponse;
import com.galvovex.model.Response.HealthStatusModel;
import com.galvovex.model.Response.NotificationModel;
import com.galvovex.model.Response.SOAPModel;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthStatusNotificationFragment extends BaseFragmentWithActionBar {
    /**
     * Argument keys read in onCreate; each value is read with getInt, so a caller must put ints
     * under these keys.
     */
    public static final String NOTIFICATION_ID = "notificationId";
    public static final String PROFILE_ID = "profileId";

    private CoordinatorLayout _layout;
    private LinearLayout _journalDateLayout, _healthStatusLayout;

    private TextView _notificationTitle, _notificationDate, _profileName, _journalTitle, _journalDate, _journalDesc, _journalLocation, _journalDoctor,_content;

    private ImageView _profileAvatar;

    private RecyclerView _recordList, _statisticList, _medicationList;
    private LinearLayout _recordListLayout, _statisticListLayout, _medicationListLayout;
    private Button _btnYes, _btnNo;

    /**
     * Both ids come from the arguments; notificationId keys the detail fetch, the accept and
     * reject calls, and the local notification lookup in refreshData.
     */
    private int notificationId,profileId;

    private DashboardActivity dashboardActivity;

    private Profile profileDB;
    private Notification notificationDB;

    private ProfileEntity profile;
    private NotificationEntity notification;
    /**
     * notifResponse, jurnalData and healthStatus are only set together in the success callback of
     * getNotificationDetail; until then updateUI skips the whole detail block because it needs all
     * three non-null.
     */
    private NotificationModel notifResponse;

    private SyncEventResponse jurnalData;

    private HealthStatusModel healthStatus;
    /**
     * True until a detail fetch succeeds; while true, initView hides the health status section and
     * updateUI starts a fetch.
     */
    private boolean isFirstTime;

    private HealthStatusRecordAdapter recordAdapter,medicationAdapter;
    private HealthStatusStatisticAdapter statisticAdapter;

    /**
     * The adapters are built over these initial empty lists; updateUI later replaces the fields
     * with new lists and hands each one to its adapter through setData.
     */
    private List<SyncRecordResponse> recordList;
    private List<SyncRecordResponse> medicationList;
    private List<SyncChartResponse> statisticList;

    private final LoadingDialog dialog = new LoadingDialog();

    /**
     * sdfraw parses the journal date as year-month-day; sdf shows it as day, full month name and
     * year.
     */
    SimpleDateFormat sdfraw = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to DashboardActivity, so this fragment can only be attached to that
        // activity.
        dashboardActivity = (DashboardActivity) getBaseActivity();

        profileDB = new Profile(getActivity());
        notificationDB = new Notification(getActivity());

        // Without arguments both ids stay 0 and profile stays null.
        if (getArguments() != null) {
            profileId = getArguments().getInt(PROFILE_ID);
            notificationId = getArguments().getInt(NOTIFICATION_ID);

            profile = profileDB.getProfileById(profileId);
        }

        isFirstTime = true;

        recordList = new ArrayList<>();
        medicationList = new ArrayList<>();
        statisticList = new ArrayList<>();
        jurnalData = null;

    }

    @Override
    public void initView(View view) {
        _layout = (CoordinatorLayout) view.findViewById(R.id.notification_detail_layout);
        _notificationTitle = (TextView) view.findViewById(R.id.notification_detail_title);
        _notificationDate = (TextView) view.findViewById(R.id.notification_detail_date);
        _profileName = (TextView) view.findViewById(R.id.notification_detail_profile_name);
        _content=(TextView) view.findViewById(R.id.notif_content_text);

        _journalDate = (TextView) view.findViewById(R.id.notif_journal_date_text);

        _healthStatusLayout = (LinearLayout) view.findViewById(R.id.notif_health_status_layout);

        _journalDateLayout = (LinearLayout) view.findViewById(R.id.notif_journal_date_layout);
        _journalTitle = (TextView) view.findViewById(R.id.notif_journal_title_text);
        _journalDesc = (TextView) view.findViewById(R.id.notif_journal_description_text);
        _journalDoctor = (TextView) view.findViewById(R.id.notif_journal_doctor_text);
        _journalLocation = (TextView) view.findViewById(R.id.notif_journal_location_text);

        _profileAvatar = (ImageView) view.findViewById(R.id.notification_detail_profile_avatar);

        _recordList = (RecyclerView) view.findViewById(R.id.notif_record_list);
        _recordListLayout = (LinearLayout) view.findViewById(R.id.notif_record_layout);

        _statisticList = (RecyclerView) view.findViewById(R.id.notif_statistic_list);
        _statisticListLayout = (LinearLayout) view.findViewById(R.id.notif_statistic_layout);

        _medicationList = (RecyclerView) view.findViewById(R.id.notif_medication_list);
        _medicationListLayout = (LinearLayout) view.findViewById(R.id.notif_medication_layout);


        _btnYes = (Button) view.findViewById(R.id.notif_yesbtn);
        _btnNo = (Button) view.findViewById(R.id.notif_nobtn);

        // The record grid uses two columns while medications and statistics use one; nested
        // scrolling is turned off so these lists scroll with the enclosing layout instead of on
        // their own.
        _recordList.setHasFixedSize(true);
        _recordList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        _recordList.setNestedScrollingEnabled(false);
        _medicationList.setHasFixedSize(true);
        _medicationList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        _medicationList.setNestedScrollingEnabled(false);
        _statisticList.setHasFixedSize(true);
        _statisticList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        _statisticList.setNestedScrollingEnabled(false);

        recordAdapter = new HealthStatusRecordAdapter(getBaseActivity(), recordList);
        medicationAdapter = new HealthStatusRecordAdapter(getBaseActivity(), medicationList);
        statisticAdapter = new HealthStatusStatisticAdapter(getBaseActivity(), statisticList, profile);

        _recordList.setAdapter(recordAdapter);
        _medicationList.setAdapter(medicationAdapter);
        _statisticList.setAdapter(statisticAdapter);


        // The section stays hidden until the first successful fetch, which makes it visible in its
        // success callback.
        if (isFirstTime) {
            _healthStatusLayout.setVisibility(View.GONE);
        }
        final String screenName = "VIEW DETAIL NOTIFICATION";
        final String screenClass = "NOTIFICATION";
        String screenId = "NOTIFICATION-2";
        // Logs an analytics view event for this screen each time the view is built.
        LogTrackContent.setViewEvent(screenName, screenClass, screenId);

    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onSelectIconClick() {

            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            // The back icon in the action bar pops this fragment off the back stack.
            @Override
            public void onLeftIconClick() {
                getFragmentManager().popBackStack();
            }
        });

        _btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline no task is started; only an alert is shown. The same check guards
                // the No button.
                if(FunctionUtil.isConnected(getActivity())){
                    TaskAcceptHealthStatus acceptHealthStatus = new TaskAcceptHealthStatus(getBaseActivity()){
                        @Override
                        protected void onSuccessAcceptHealthStatus(AcceptHealthStatusResponse data) {
                            // Each task is registered before it runs and removed in both
                            // callbacks, so the base fragment only tracks tasks still in flight.
                            removeTask(this);

                            // The alert and navigation run only while isFragmentSafety allows it,
                            // so a reply that arrives after the user has left the screen does not
                            // touch the UI.
                            if(isFragmentSafety()){
                                getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert), getResources().getString(R.string.direct_scan_success), getResources().getString(R.string.okay), new AlertDialog.AlertDialogListener() {
                                    @Override
                                    public void onDismmisClick() {
                                        // After a successful accept, closing the alert leaves the
                                        // screen with onBackPressed, while the reject path pops
                                        // the back stack directly.
                                        getBaseActivity().onBackPressed();
                                    }
                                });
                            }
                        }

                        @Override
                        protected void onFailedAcceptHealthStatus(String message) {
                            removeTask(this);

                            if(isFragmentSafety()){
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                            }
                        }
                    };

                    registerTask(acceptHealthStatus);
                    // The id is sent as a string here, while the detail fetch passes the int
                    // itself.
                    acceptHealthStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId+"");
                }else{
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }
        });

        _btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FunctionUtil.isConnected(getActivity())){
                    TaskRejectHealthStatus rejectHealthStatus = new TaskRejectHealthStatus(getBaseActivity()) {
                        @Override
                        protected void onSuccessRejectHealthStatus(APIBaseResponse response) {
                            removeTask(this);

                            if (isFragmentSafety()) {
                                getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert), getResources().getString(R.string.rejected_data_success), getResources().getString(R.string.okay), new AlertDialog.AlertDialogListener() {
                                    @Override
                                    public void onDismmisClick() {
                                       // The fragment manager is checked because the alert can be
                                       // dismissed after this fragment has been detached.
                                       if (getFragmentManager() != null) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        protected void onFailedRejectHealthStatus(String message) {
                            removeTask(this);

                            if (isFragmentSafety()) {
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                            }
                        }
                    };

                    registerTask(rejectHealthStatus);
                    rejectHealthStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId+"");
                }else{
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }
        });

        // Tapping a record opens its detail screen with the owning profile id; it is pushed
        // through the activity's static instance rather than this fragment's manager.
        recordAdapter.setListener(new HealthStatusRecordAdapter.DirectScanListener() {
            @Override
            public void onMedbookClick(SyncRecordResponse data, int pos) {
                DirectScanRecordDetailFragment fragment = new DirectScanRecordDetailFragment();
                fragment.initData(profileId, data);
                DashboardActivity.instance.pushFragmentDashboard(fragment);
            }
        });

        medicationAdapter.setListener(new HealthStatusRecordAdapter.DirectScanListener() {
            @Override
            public void onMedbookClick(SyncRecordResponse data, int pos) {

            }
        });
    }

    @Override
    public void updateUI() {
        // Sets the back icon, clears both right icons and hides the select button each time
        // updateUI runs.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);

        // Reads profile without a null check, so updateUI needs the profile lookup in onCreate to
        // have found a row.
        _profileName.setText(profile.getFirstName() + " " + profile.getLastName());

        // Loads the avatar into a circle, caching on disk, with the default user image both while
        // loading and on error.
        Glide.with(getActivity())
                .load(profile.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getActivity()))
                .into(_profileAvatar);

        // On the first pass this starts the fetch and the block below is skipped; the fetch's
        // success callback calls updateUI again with the fields filled in.
        if(isFirstTime){
            if(FunctionUtil.isConnected(getActivity())){
                getNotificationDetail();
            }else{
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
            }
        }

        if(notifResponse!=null && jurnalData!=null && healthStatus!=null){

            // For notifications of type health status, the event header is replaced by the event
            // title, so the title mapping below runs only when that title is empty.
            if(notifResponse.getType().equalsIgnoreCase("health status")){
                jurnalData.setEvent_header(StringUtil.checkNullString(jurnalData.getTitle()));
            }


            _content.setText(StringUtil.checkNullString(notifResponse.getContent()));
            // The content text is set but kept hidden.
            _content.setVisibility(View.GONE);

            try{
                _journalDateLayout.setVisibility(View.VISIBLE);

                // A parse failure, including a null date, is caught and hides the whole date row
                // instead of showing partial text.
                Date date = sdfraw.parse(jurnalData.getDate());
                _journalDate.setText(sdf.format(date));
            }catch (Exception e){
                _journalDateLayout.setVisibility(View.GONE);
            }

            String header_title;
            String title = StringUtil.checkNullString(jurnalData.getTitle());
            String event_header = StringUtil.checkNullString(jurnalData.getEvent_header());

            // With no header, known title keys map to string resources; for example a title of
            // surgery becomes the choose_event_surgery text, and any other title is shown
            // capitalized.
            if(event_header.isEmpty()){
                if(title.equalsIgnoreCase("consultation")){
                    event_header = getResources().getString(R.string.choose_event_doctor);
                }else if(title.equalsIgnoreCase("medical_checkup")){
                    event_header = getResources().getString(R.string.choose_event_medical_checkup);
                }else if(title.equalsIgnoreCase("surgery")){
                    event_header = getResources().getString(R.string.choose_event_surgery);
                }else if(title.equalsIgnoreCase("hospitalized")){
                    event_header = getResources().getString(R.string.choose_event_hospitalized);
                }else{
                    event_header = StringUtil.capitalizeString(title);
                }
            }


            // Both the mapped and the given header pass through capitalizeString before display.
            header_title = StringUtil.capitalizeString(event_header);

            _journalTitle.setText(header_title);
            _journalLocation.setText(jurnalData.getLocation());
            _journalDesc.setText(StringUtil.capitalizeFirstString(jurnalData.getDescription()));
            _journalDoctor.setText(jurnalData.getDoctor_name());

            // Medications are built from the first SOAP only: its single event, or else the first
            // entry of its events list, with every record not marked deleted.
            medicationList = new ArrayList<>();
            if (healthStatus != null && healthStatus.getSoaps() != null) {
                SOAPModel soap = null;
                try{
                    // An empty SOAP list throws here; the catch leaves soap null so no medications
                    // are added.
                    soap = healthStatus.getSoaps().get(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(soap!=null){
                    APP.logError("SOAP NOT NULL");
                    SyncEventResponse thisEvent = healthStatus.getSoaps().get(0).getEvent();

                    if(thisEvent==null && healthStatus.getSoaps().get(0).getEvents()!=null && healthStatus.getSoaps().get(0).getEvents().size()>0){
                        thisEvent = healthStatus.getSoaps().get(0).getEvents().get(0);
                    }

                    if(thisEvent!=null){
                        String data = new Gson().toJson(thisEvent);
                        APP.logError("EVENT: "+ data);
                    }

                    if(thisEvent!=null && thisEvent.getRecords()!=null){
                        for(int j=0;j<thisEvent.getRecords().size();j++){
                            // The deleted check is case-sensitive, unlike the type check above;
                            // with three records and one marked deleted, two are shown.
                            if(!thisEvent.getRecords().get(j).getResource_status().equals("deleted")) {
                                APP.logError("MEDICATION ADDED");
                                medicationList.add(thisEvent.getRecords().get(j));
                            }
                        }
                    }
                }

                // The adapter gets the new list only when the SOAP list exists; otherwise it keeps
                // its old data while the section is hidden because the new list is empty.
                medicationAdapter.setData(medicationList);
            }

            // Each section is shown only when its filtered list has at least one item.
            if(medicationList.size()>0){
                _medicationListLayout.setVisibility(View.VISIBLE);
            }else{
                _medicationListLayout.setVisibility(View.GONE);
            }

            // Records come straight from the health status, with entries marked deleted left out.
            recordList = new ArrayList<>();
            if (healthStatus != null && healthStatus.getRecords() != null) {
                for(int i=0;i<healthStatus.getRecords().size();i++){
                    if(!healthStatus.getRecords().get(i).getResource_status().equals("deleted")) {
                        recordList.add(healthStatus.getRecords().get(i));
                    }
                }

                recordAdapter.setData(recordList);
            }

            if(recordList.size()>0){
                _recordListLayout.setVisibility(View.VISIBLE);
            }else{
                _recordListLayout.setVisibility(View.GONE);
            }

            // Statistics are filtered the same way and passed to the adapter that was built with
            // the profile.
            statisticList = new ArrayList<>();
            if (healthStatus != null && healthStatus.getStatistics() != null) {
                for(int i=0;i<healthStatus.getStatistics().size();i++){
                    if(!healthStatus.getStatistics().get(i).getResource_status().equals("deleted")) {
                        statisticList.add(healthStatus.getStatistics().get(i));
                    }
                }
                statisticAdapter.setData(statisticList);
            }

            if(statisticList.size()>0){
                _statisticListLayout.setVisibility(View.VISIBLE);
            }else{
                _statisticListLayout.setVisibility(View.GONE);
            }
        }

        // Runs on every updateUI call, so the title and date always reflect the locally stored
        // notification.
        refreshData();

    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.notification_detail);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.notification_detail_healthstatus;
    }

    private void getNotificationDetail() {
        // The indefinite snackbar stays until one of the callbacks dismisses it.
        final Snackbar loadingSnack = Snackbar.make(_layout, getResources().getString(R.string.getting_notification_detail) + "...", Snackbar.LENGTH_INDEFINITE);
        loadingSnack.show();

        TaskGetNotificationDetail getNotificationDetail = new TaskGetNotificationDetail(getActivity()) {
            @Override
            protected void onSuccessGetNotificationDetail(NotificationModel data) {
                removeTask(this);

                if (isFragmentSafety()) {
                    // Cleared before updateUI is called below; otherwise that call would see the
                    // flag still set and start another fetch.
                    isFirstTime = false;

                    if (loadingSnack.isShown()) {
                        loadingSnack.dismiss();
                    }

                    // The response is written to the local store before updateUI, so refreshData
                    // at its end reads the fresh notification row.
                    notificationDB.parseNotification(data);

                    notifResponse = data;
                    // The detail block in updateUI runs only when this first SOAP's single event
                    // is non-null. The fallback to the events list, used for medications there, is
                    // not applied here. An empty soaps list leaves jurnalData null.
                    jurnalData = data.getHealth_status().getSoaps().isEmpty() ? null : data.getHealth_status().getSoaps().get(0).getEvent();
                    // healthStatus is the same object the SOAP event was read from above, so the
                    // medication block reads from the same data.
                    healthStatus = data.getHealth_status();

                    updateUI();
                }

                // Reveals the section once the fetch succeeds.
                _healthStatusLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailedGetNotificationDetail(String message) {
                removeTask(this);

                // On failure isFirstTime stays true, so a later updateUI call fetches again;
                // refreshData still shows whatever title and date are stored locally.
                if (isFragmentSafety()) {
                    if (loadingSnack.isShown()) {
                        loadingSnack.dismiss();
                    }

                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                    refreshData();
                }
            }
        };

        registerTask(getNotificationDetail);
        // The task receives the notification id as an int.
        getNotificationDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId);
    }

    private void refreshData() {
        // Reads the notification from the local store by id and uses it without a null check, so a
        // row must exist for this id.
        notification = notificationDB.getNotificationById(notificationId);
        _notificationTitle.setText(notification.getTitle());

        // The stored creation date is formatted with the DateUtil full API date-time format.
        _notificationDate.setText(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_TIME_FULL_FORMAT, notification.getCreatedDate()));

    }

    /**
     * Returns true when any HealthStatusNotificationFragment held by the fragment manager is
     * visible, not only this instance; it returns false when the fragment is detached and has no
     * manager.
     */
    private boolean isThisFragmentVisible() {
        FragmentManager fm = getFragmentManager();
        if (fm != null)
        {
            for (int i = 0; i < getFragmentManager().getFragments().size(); i++)
            {
                Fragment fragment = getFragmentManager().getFragments().get(i);
                if (fragment instanceof HealthStatusNotificationFragment)
                {
                    if (fragment.isVisible())
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
