/*
 * Shows one notification that carries statistics for a profile and lets the user accept or reject
 * them. onCreate reads the profile and notification ids from the arguments and loads the profile
 * from the local database, and initView binds a one-column list to an adapter that starts empty.
 * updateUI fills the profile header and, on the first pass while online, fetches the notification
 * detail in the background; that task stores the notification locally, gives the content and
 * statistics to the adapter and shows the list. refreshData reads the title and date back from the
 * local store, and the accept and reject actions each run a background task keyed by the
 * notification id.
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
import com.galvovex.adapter.StatisticNotifAdapter;
import com.galvovex.api.TaskAcceptStatistic;
import com.galvovex.api.TaskGetNotificationDetail;
import com.galvovex.api.TaskRejectStatistik;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Notification;
import com.galvovex.database.Profile;
import com.galvovex.entities.NotificationEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.model.Response.NotificationModel;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.model.Response.TaskAcceptStatisticResponse;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class StatisticNotificationFragment extends BaseFragmentWithActionBar {

    /**
     * Argument keys; both values are read with getInt, so callers must put them as ints.
     */
    public static final String NOTIFICATION_ID = "notificationId";
    public static final String PROFILE_ID = "profileId";
    private Profile profileDB;
    private Notification notificationDB;
    private ProfileEntity profile;
    private NotificationEntity notification;
    private CoordinatorLayout _layout;
    private ImageView _profileAvatar;
    private TextView _profileName;
    private TextView _notificationTitle;
    private TextView _notificationDate;
    private RecyclerView _statisticList;

    private int profileId;
    private int notificationId;
    /**
     * Stays true until a detail fetch succeeds, so an offline or failed first attempt is retried
     * on the next updateUI.
     */
    private boolean isFirstTime;
    /**
     * Replaced by a new list on each successful fetch. A view rebuilt later hands this list to its
     * new adapter.
     */
    private List<SyncChartResponse> data;
    private StatisticNotifAdapter adapter;
    /**
     * Starts empty and is overwritten with the fetched content, which a rebuilt view's adapter
     * then receives.
     */
    String theContent;

    private DashboardActivity dashboardActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        dashboardActivity = (DashboardActivity) getBaseActivity();
        profileDB = new Profile(getActivity());
        notificationDB = new Notification(getActivity());

        // updateUI reads the profile's name without a null check, so the arguments must carry
        // PROFILE_ID for a stored profile.
        if (getArguments() != null) {
            profileId = getArguments().getInt(PROFILE_ID);
            notificationId = getArguments().getInt(NOTIFICATION_ID);
            profile = profileDB.getProfileById(profileId);
        }

        // Reset only here and not in initView, so returning from the back stack after a successful
        // fetch skips the fetch.
        isFirstTime = true;
        data = new ArrayList<>();
        theContent = "";
    }

    @Override
    public void initView(View view) {
        _layout = (CoordinatorLayout) view.findViewById(R.id.notification_detail_layout);
        _notificationTitle = (TextView) view.findViewById(R.id.notification_detail_title);
        _notificationDate = (TextView) view.findViewById(R.id.notification_detail_date);
        _profileName = (TextView) view.findViewById(R.id.notification_detail_profile_name);
        _profileAvatar = (ImageView) view.findViewById(R.id.notification_detail_profile_avatar);
        _statisticList = (RecyclerView) view.findViewById(R.id.notif_direct_scan_list);

        // A staggered grid with one span works as a plain vertical list, and the spacing
        // decoration adds 0 dp.
        _statisticList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        _statisticList.addItemDecoration(new GridSpacingItemDecoration(ScreenUtil.dpToPx(0)));
        // The adapter gets the current list and content. After a successful fetch, setContent and
        // setData push the new values into it.
        adapter = new StatisticNotifAdapter(getBaseActivity(), data, theContent, profile);
        _statisticList.setAdapter(adapter);

        // Kept hidden until the first fetch succeeds. Once isFirstTime is false, a rebuilt view
        // leaves the list at its default visibility with data already filled.
        if (isFirstTime) {
            _statisticList.setVisibility(View.GONE);
        }


        LogTrackContent.setViewEvent("VIEW DETAIL NOTIFICATION", "NOTIFICATION", "NOTIFICATION-2");
    }

    @Override
    public void setUICallbacks() {

        // Only the left (back) icon acts; the other actionbar callbacks do nothing on this screen.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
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

        adapter.setListener(new StatisticNotifAdapter.StatististicNotifListener() {
            @Override
            public void onAcceptClick() {
                // Offline, only an alert is shown and no task is started or registered.
                if (FunctionUtil.isConnected(getActivity())) {
                    TaskAcceptStatistic statistic = new TaskAcceptStatistic(getBaseActivity()) {
                        @Override
                        protected void onSuccessStatistic(TaskAcceptStatisticResponse response) {
                            // The task is removed before the isFragmentSafety check, so it is
                            // deregistered even when the fragment can no longer touch its UI.
                            removeTask(this);
                            if (isFragmentSafety()) {
                                getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert), getResources().getString(R.string.direct_scan_success), getResources().getString(R.string.okay), new AlertDialog.AlertDialogListener() {
                                    @Override
                                    public void onDismmisClick() {
                                        // On accept, closing the dialog leaves the screen through
                                        // the activity's back handling. Reject pops the fragment
                                        // back stack instead.
                                        getBaseActivity().onBackPressed();
                                    }
                                });
                            }
                        }

                        @Override
                        protected void onFailedStatistic(String errorMessage) {
                            removeTask(this);
                            if (isFragmentSafety()) {
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), errorMessage);
                            }
                        }
                    };
                    registerTask(statistic);
                    // The id is sent as a string, for example 42 becomes "42". The detail fetch
                    // passes the int itself.
                    statistic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId + "");
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }

            @Override
            public void onRejectClick() {
                if (FunctionUtil.isConnected(getActivity())) {
                    TaskRejectStatistik statistik = new TaskRejectStatistik(getBaseActivity()) {
                        @Override
                        protected void onSuccessRejected(APIBaseResponse response) {
                            removeTask(this);
                            if (isFragmentSafety()) {
                                getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert), getResources().getString(R.string.rejected_data_success), getResources().getString(R.string.okay), new AlertDialog.AlertDialogListener() {
                                    @Override
                                    public void onDismmisClick() {

                                        // The dialog can be closed after the fragment is detached,
                                        // when getFragmentManager returns null, so the pop is
                                        // skipped then.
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

                    registerTask(statistik);
                    statistik.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId + "");
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }
        });
    }

    @Override
    public void updateUI() {
        // Passing 0 to the right-icon setters clears both right icons, and the select button is
        // hidden.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);

        _profileName.setText(profile.getFirstName() + " " + profile.getLastName());
        // DiskCacheStrategy.ALL caches both the downloaded and the transformed image. no_user is
        // shown while loading and when the load fails.
        Glide.with(getActivity()).load(profile.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getActivity()))
                .into(_profileAvatar);

        // The fetch runs only on the first pass. When offline, isFirstTime stays true, so a later
        // updateUI tries again.
        if (isFirstTime) {
            if (FunctionUtil.isConnected(getActivity())) {
                getNotificationDetail();
            } else {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
            }
        }

        // Runs at once with what is already stored, before the background fetch returns. A
        // successful fetch calls it again after saving the new copy.
        refreshData();
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.notification_detail);
    }

    private void getNotificationDetail() {
        // Indefinite, so it stays until one of the two callbacks dismisses it.
        final Snackbar loadingSnack = Snackbar.make(_layout, getResources().getString(R.string.getting_notification_detail) + "...", Snackbar.LENGTH_INDEFINITE);
        loadingSnack.show();

        TaskGetNotificationDetail taskGetNotificationDetail = new TaskGetNotificationDetail(getActivity()) {

            @Override
            protected void onSuccessGetNotificationDetail(NotificationModel notificationModel) {
                removeTask(this);
                if (isFragmentSafety()) {
                    // Cleared only on success, which stops later updateUI calls from fetching
                    // again.
                    isFirstTime = false;
                    if (loadingSnack.isShown()) {
                        loadingSnack.dismiss();
                    }

                    // Saved before refreshData below, so the title and date are read from the
                    // fresh copy.
                    notificationDB.parseNotification(notificationModel);

                    // The content goes through StringUtil.checkNullString before it reaches the
                    // adapter.
                    theContent = StringUtil.checkNullString(notificationModel.getContent());
                    adapter.setContent(theContent);

                    // If statistics is null, setData is skipped: the adapter keeps its earlier
                    // list while this field now holds an empty one.
                    data = new ArrayList<SyncChartResponse>();
                    if (notificationModel.getStatistics() != null) {
                        data.addAll(notificationModel.getStatistics());
                        adapter.setData(data);
                    }

                    // The list is shown even when no statistics arrived, so the content alone can
                    // appear.
                    _statisticList.setVisibility(View.VISIBLE);
                    refreshData();
                }
            }

            @Override
            protected void onFailedGetNotificationDetail(String message) {
                removeTask(this);
                if (isFragmentSafety()) {
                    if (loadingSnack.isShown()) {
                        loadingSnack.dismiss();
                    }
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                    // On failure the header still shows whatever copy of the notification is
                    // stored locally.
                    refreshData();
                }
            }
        };

        registerTask(taskGetNotificationDetail);
        // The task is registered before it starts, so the base fragment tracks it for the whole
        // time it runs.
        taskGetNotificationDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId);
    }

    /**
     * Needs the notification to be in the local database, because the lookup result is used
     * without a check.
     */
    private void refreshData() {
        notification = notificationDB.getNotificationById(notificationId);
        _notificationTitle.setText(notification.getTitle());
        _notificationDate.setText(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_TIME_FULL_FORMAT, notification.getCreatedDate()));
    }

    /**
     * Scans the fragment manager's fragments and returns true at the first
     * StatisticNotificationFragment that is visible. If there is no manager or no match, status
     * keeps its false value.
     */
    private boolean isThisFragmentVisible() {
        boolean status = false;
        if (getFragmentManager() != null) {
            for (int iFrag = 0; iFrag < getFragmentManager().getFragments().size(); iFrag++) {
                Fragment fragment = getFragmentManager().getFragments().get(iFrag);
                if (fragment instanceof StatisticNotificationFragment) {
                    if (fragment.isVisible())
                        return true;
                }
            }
        }
        return status;
    }

    @Override
    public int getFragmentLayout() {
        // The layout must contain every view id looked up in initView.
        return R.layout.notification_detail_directscan;
    }
}
