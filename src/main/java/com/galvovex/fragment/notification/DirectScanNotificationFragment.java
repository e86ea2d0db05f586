/*
 * Shows the detail of one notification that carries direct-scan or SOAP-type records for a
 * profile, and lets the user accept or reject it. onCreate reads the profile and notification ids
 * from the arguments and loads the profile from the local Profile store. initView builds a
 * two-column grid whose adapter starts with empty values. On first display, when online, updateUI
 * fetches the notification detail, stores it locally and pushes its type, content, event data and
 * records into the adapter. Accept and reject each pick a SOAP or a direct-scan task from the
 * fetched type and send the notification id; the header title and date are read back from the
 * local Notification store.
 */
package com.galvovex.fragment.notification;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.DirectScanAdapter;
import com.galvovex.api.TaskAcceptDirectScan;
import com.galvovex.api.TaskAcceptSoap;
import com.galvovex.api.TaskGetNotificationDetail;
import com.galvovex.api.TaskRejectDirectSCan;
import com.galvovex.api.TaskRejectSoap;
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
import com.galvovex.model.Response.NotificationModel;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.model.Response.TaskDirectScanResponse;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DirectScanNotificationFragment extends BaseFragmentWithActionBar {

    /**
     * Argument keys read in onCreate; both values are ints, and Bundle.getInt returns 0 when a key
     * is absent.
     */
    public final static String PROFILE_ID = "profileId";
    public final static String NOTIFICATION_ID = "notificationId";

    private CoordinatorLayout _layout;
    private TextView _notificationTitle;
    private TextView _notificationDate;

    private TextView _profileName;
    private ImageView _profileAvatar;

    private RecyclerView _directScanList;
    private DirectScanAdapter adapter;

    /**
     * Records backing the grid; a successful detail fetch swaps in a new list, so the adapter only
     * sees it through setData.
     */
    private List<SyncRecordResponse> data;

    private int profileId;
    private ProfileEntity profile;
    private int notificationId;
    /**
     * Stays true until a detail fetch succeeds; it gates both hiding the grid in initView and
     * starting the fetch in updateUI, so after a failed or skipped fetch the next updateUI tries
     * again.
     */
    private boolean isFirstTime;
    private DashboardActivity dashboardActivity;
    private NotificationEntity notification;
    /**
     * Event data from the fetched detail; null until a fetch returns one, and left null if the
     * model has no event.
     */
    private SyncEventResponse jurnalData;
    /**
     * theType decides between the SOAP and direct-scan endpoints on accept and reject; while it is
     * still empty it does not match "soap", so the direct-scan tasks are used.
     */
    String theContent, theType;

    private final LoadingDialog dialog = new LoadingDialog();
    private Profile profileDB;
    private Notification notificationDB;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a DashboardActivity, otherwise it throws
        // ClassCastException.
        dashboardActivity = (DashboardActivity) getBaseActivity();
        profileDB = new Profile(getActivity());
        notificationDB = new Notification(getActivity());

        // Without arguments both ids stay 0 and profile stays null, and updateUI dereferences
        // profile, so callers must pass a PROFILE_ID that exists in the local store.
        if (getArguments() != null) {
            profileId = getArguments().getInt(PROFILE_ID);
            notificationId = getArguments().getInt(NOTIFICATION_ID);
            profile = profileDB.getProfileById(profileId);
        }

        // Reset on each creation so a recreated fragment fetches the detail again.
        isFirstTime = true;

        data = new ArrayList<>();
        jurnalData = null;
        theContent = "";
        theType = "";
    }

    @Override
    public void initView(final View view) {
        _layout = (CoordinatorLayout) view.findViewById(R.id.notification_detail_layout);
        _notificationTitle = (TextView) view.findViewById(R.id.notification_detail_title);
        _notificationDate = (TextView) view.findViewById(R.id.notification_detail_date);
        _profileName = (TextView) view.findViewById(R.id.notification_detail_profile_name);
        _profileAvatar = (ImageView) view.findViewById(R.id.notification_detail_profile_avatar);

        _directScanList = (RecyclerView) view.findViewById(R.id.notif_direct_scan_list);
        // Two columns filled vertically, with 5dp spacing converted to pixels by the decoration
        // below.
        _directScanList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        _directScanList.addItemDecoration(new GridSpacingItemDecoration(ScreenUtil.dpToPx(5)));

        // The adapter gets the empty list, the empty content and the null event set in onCreate;
        // the fetch later updates it through its setters instead of building a new adapter.
        adapter = new DirectScanAdapter(getBaseActivity(), data, theContent, jurnalData);
        _directScanList.setAdapter(adapter);

        // The grid stays hidden until the fetch success handler shows it; a failed fetch leaves it
        // hidden.
        if(isFirstTime){
            _directScanList.setVisibility(View.GONE);
        }

        LogTrackContent.setViewEvent("VIEW DETAIL NOTIFICATION","NOTIFICATION","NOTIFICATION-2");
    }

    @Override
    public void setUICallbacks() {
        this.getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // The left action bar icon is set to a back arrow in updateUI and pops this
                // fragment off the back stack.
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });

        // Relies on initView having created the adapter before setUICallbacks runs.
        adapter.setListener(new DirectScanAdapter.DirectScanListener() {
            @Override
            public void onMedbookClick(SyncRecordResponse data, int medbokSection) {
               // Records of type "medication" open nothing; any other type opens a record detail
               // screen, and getType must not be null here.
               if(!data.getType().equalsIgnoreCase("medication")){
                   DirectScanRecordDetailFragment fragment = new DirectScanRecordDetailFragment();
                   fragment.initData(data.getProfile_id(),data);
                   DashboardActivity.instance.pushFragmentDashboard(fragment);
               }
            }

            @Override
            public void onAcceptClick() {
                // The connectivity check comes before any task is built, so offline taps only show
                // an alert.
                if (FunctionUtil.isConnected(getActivity())) {
                    // theType holds the value from the last successful detail fetch and is
                    // compared without regard to case.
                    if(theType.equalsIgnoreCase("soap")){
                        TaskAcceptSoap taskAcceptSoap = new TaskAcceptSoap(getBaseActivity()) {
                            @Override
                            protected void onSuccessSoap(TaskDirectScanResponse response) {
                                // The task is unregistered before the safety check, so it is
                                // removed even when the fragment is no longer usable.
                                removeTask(this);
                                // The callback runs after the request completes, so UI calls are
                                // skipped if the fragment is no longer in a usable state.
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert),
                                            getResources().getString(R.string.direct_scan_success), getResources().getString(R.string.okay), new AlertDialog.AlertDialogListener() {
                                                @Override
                                                public void onDismmisClick() {
                                                    // After a successful accept, dismissing the alert
                                                    // goes back through the activity's onBackPressed,
                                                    // while the reject handlers pop the fragment back
                                                    // stack directly.
                                                    getBaseActivity().onBackPressed();
                                                }
                                            });
                                }
                            }

                            @Override
                            protected void onFailedSoap(String errorMessage) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), errorMessage);
                                }
                            }
                        };
                        registerTask(taskAcceptSoap);
                        // The id is sent as a String built by concatenation, so 42 becomes "42";
                        // the detail fetch passes the raw int instead.
                        taskAcceptSoap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + notificationId);
                    }else{
                        TaskAcceptDirectScan taskAcceptDirectScan = new TaskAcceptDirectScan(getBaseActivity()) {
                            @Override
                            protected void onSuccessDirectScan(TaskDirectScanResponse response) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert),
                                            getResources().getString(R.string.direct_scan_success), getResources().getString(R.string.okay), new AlertDialog.AlertDialogListener() {
                                                @Override
                                                public void onDismmisClick() {
                                                    getBaseActivity().onBackPressed();
                                                }
                                            });
                                }
                            }

                            @Override
                            protected void onFailedDirectScan(String errorMessage) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), errorMessage);
                                }
                            }
                        };
                        registerTask(taskAcceptDirectScan);
                        taskAcceptDirectScan.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + notificationId);
                    }

                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }

            @Override
            public void onRejectClick() {
                if (FunctionUtil.isConnected(getActivity())) {
                    // The check is the reverse of the one in accept: the direct-scan reject runs
                    // for every type except "soap", including the empty value used before a fetch.
                    if (!theType.equalsIgnoreCase("soap")) {
                        TaskRejectDirectSCan taskRejectDirectSCan = new TaskRejectDirectSCan(getBaseActivity()) {
                            @Override
                            protected void onSuccessRejectDirectScan(APIBaseResponse response) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert),
                                            getResources().getString(R.string.rejected_data_success), getResources().getString(R.string.okay),
                                            new AlertDialog.AlertDialogListener() {
                                                @Override
                                                public void onDismmisClick() {
                                                    // getFragmentManager returns null once the fragment
                                                    // is detached, so the pop is skipped in that case.
                                                    if (getFragmentManager() != null) {
                                                        getFragmentManager().popBackStack();
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            protected void onFailedRejectDirectScan(String errorMessage) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), errorMessage);
                                }
                            }
                        };
                        registerTask(taskRejectDirectSCan);
                        taskRejectDirectSCan.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + notificationId);
                    } else {
                        TaskRejectSoap taskRejectSoap = new TaskRejectSoap(getBaseActivity()) {
                            @Override
                            protected void onSuccessRejected(APIBaseResponse response) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert),
                                            getResources().getString(R.string.rejected_data_success), getResources().getString(R.string.okay),
                                            new AlertDialog.AlertDialogListener() {
                                                @Override
                                                public void onDismmisClick() {
                                                    if (getFragmentManager() != null) {
                                                        getFragmentManager().popBackStack();
                                                    }
                                                }
                                            });
                                }
                            }

                            @Override
                            protected void onFailedRejected(String errorMessage) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), errorMessage);
                                }
                            }
                        };
                        registerTask(taskRejectSoap);
                        taskRejectSoap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + notificationId);
                    }
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }
        });
    }

    @Override
    public void updateUI() {
        // Shows only the back icon: both right icons are cleared with 0 and the select button is
        // hidden.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);

        // The profile comes from the local store in onCreate, and the first and last names are
        // joined with one space.
        _profileName.setText(profile.getFirstName() + " " + profile.getLastName());
        // The avatar is cached on disk, shows the no_user drawable while loading and on error, and
        // is cropped to a circle.
        Glide.with(getActivity()).load(profile.getAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_user)
                .error(R.drawable.no_user).transform(new CircleTransform(getActivity())).into(_profileAvatar);

        // The network fetch runs only while isFirstTime is true; offline, it shows an alert and
        // leaves the flag set, so a later updateUI can retry.
        if (isFirstTime) {
            if (FunctionUtil.isConnected(getActivity())) {
                getNotificationDetail();
            } else {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                        getResources().getString(R.string.error_connection_offline));
            }
        }

        // Fills the header right away from what is already stored; the fetch handlers call it
        // again once they finish.
        refreshData();
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.notification_detail);
    }

    private void getNotificationDetail() {
        // An indefinite snackbar stays on screen until one of the callbacks dismisses it.
        final Snackbar loadingSnack = Snackbar.make(_layout, getResources().getString(R.string.getting_notification_detail) + "...",
                Snackbar.LENGTH_INDEFINITE);
        loadingSnack.show();
        TaskGetNotificationDetail task = new TaskGetNotificationDetail(getActivity()) {
            @Override
            protected void onSuccessGetNotificationDetail(final NotificationModel model) {
                removeTask(this);
                if (isFragmentSafety()) {
                    // Cleared only on success, so the fetch is not repeated by later updateUI
                    // calls.
                    isFirstTime = false;
                    if (loadingSnack.isShown()) {
                        loadingSnack.dismiss();
                    }
                    // Saves the fetched notification locally, so the refreshData call at the end
                    // of this handler reads the new title and date.
                    notificationDB.parseNotification(model);
                    jurnalData = model.getEvent();

                    // For SOAP notifications the event header is set from the event title, with
                    // checkNullString applied to the title.
                    if(jurnalData != null && model.getType().equalsIgnoreCase("soap"))
                        jurnalData.setEvent_header(StringUtil.checkNullString(jurnalData.getTitle()));
                    // checkNullString is applied to the type and the content before they are
                    // stored and passed to the adapter.
                    theType = StringUtil.checkNullString(model.getType());
                    theContent = StringUtil.checkNullString(model.getContent());
                    adapter.setContent(theContent);

                    if(jurnalData != null){
                        adapter.setJurnalData(jurnalData);
                    }

                    // A new list is created each time; if the model has no records, setData is
                    // skipped and the adapter keeps the list it already had.
                    data = new ArrayList<>();

                    if (model.getRecords() != null) {
                        data.addAll(model.getRecords());
                        adapter.setData(data);
                    }


                    // The grid is shown after any successful fetch, even one that brings no
                    // records.
                    _directScanList.setVisibility(View.VISIBLE);
                    refreshData();
                }
            }

            @Override
            protected void onFailedGetNotificationDetail(final String errorMessage) {
                removeTask(this);
                if (isFragmentSafety()) {
                    if (loadingSnack.isShown()) {
                        loadingSnack.dismiss();
                    }
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), errorMessage);
                    // The header is reloaded from the local store even on failure, using whatever
                    // was saved before.
                    refreshData();
                }
            }
        };
        registerTask(task);
        // Unlike the accept and reject tasks, the notification id is passed here as an int.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId);
    }

    private void refreshData() {
        // The result is used without a null check, so a row for notificationId must already be
        // stored, either from an earlier save or from parseNotification.
        notification = notificationDB.getNotificationById(notificationId);
        _notificationTitle.setText(notification.getTitle());
        // Created date is formatted with the full API date-time pattern from DateUtil.
        _notificationDate.setText(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_TIME_FULL_FORMAT,
                notification.getCreatedDate()));
    }

    /**
     * Returns true if any DirectScanNotificationFragment in the fragment manager is visible, not
     * only this instance; returns false when the fragment manager is null.
     */
    private boolean isThisFragmentVisible() {
        if (getFragmentManager() != null) {
            for (int i=0 ; i<getFragmentManager().getFragments().size(); i++) {
                Fragment nextView = getFragmentManager().getFragments().get(i);
                if(nextView instanceof DirectScanNotificationFragment){
                    if(nextView.isVisible()){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int getFragmentLayout() {
        // Layout that holds the ids looked up in initView.
        return R.layout.notification_detail_directscan;
    }

}
