/*
 * Shows the notifications of every profile of the current account and opens a detail screen for
 * the one tapped. onCreate collects the profile ids once, using the account id in the
 * "current_account" preference; refreshData reads the stored notifications for those ids, sorts
 * them, binds a new adapter and switches between the list and an empty-state view.
 * getNotifications fetches the list in a TaskGetNotificationList, replaces the stored
 * notifications with the response and then calls refreshData, so the screen always renders from
 * local storage and a failed fetch still shows cached rows. updateUI sets up the action bar and
 * starts both a local redraw and a server fetch; a swipe starts only the fetch.
 */
package com.galvovex.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.NotificationListAdapter;
import com.galvovex.api.TaskGetNotificationList;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Notification;
import com.galvovex.database.Profile;
import com.galvovex.entities.NotificationEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.notification.DirectScanNotificationFragment;
import com.galvovex.fragment.notification.HealthStatusNotificationFragment;
import com.galvovex.fragment.notification.NotificationDetailFragment;
import com.galvovex.fragment.notification.RequestNotificationDetailFragment;
import com.galvovex.fragment.notification.StatisticNotificationFragment;
import com.galvovex.model.Response.GetNotificationListResponse;
import com.galvovex.util.LogTrackContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainNotificationFragment extends BaseFragmentWithActionBar implements AdapterView.OnItemClickListener {
    private SwipeRefreshLayout _refresh;
    private ListView _notificationList;
    private ScrollView _notificationEmpty;
    private CoordinatorLayout _layout;

    private NotificationListAdapter adapter;
    private Profile profileDB;
    private Notification notificationDB;

    //data list
    private List<NotificationEntity> notificationList;
    /**
     * Replaced in onCreate by the profiles loaded from storage; the initial empty list is only
     * seen before that.
     */
    public List<ProfileEntity> profiles = new ArrayList<>();
    /**
     * Ids in the same order as profiles, used as the filter for getNotificationByProfile; it is
     * built once in onCreate, so profiles added later are left out until the fragment is created
     * again.
     */
    private List<Integer> profileIds;

    private DashboardActivity dashboardActivity;

    private boolean fromProfile;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dashboardActivity =(DashboardActivity) getBaseActivity();

        profileDB = new Profile(getActivity());
        notificationDB = new Notification(getActivity());

        // Uses the account id saved at login to load that account's profiles, then copies their
        // ids.
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        profileIds = new ArrayList<>();
        for (int i = 0; i < profiles.size(); i++) {
            profileIds.add(profiles.get(i).getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is turned on here and turned off by refreshData, which always ends with
        // setRefreshing(false).
        _refresh.setRefreshing(true);
        refreshData();

    }



    //region Override Method
    @Override
    public void initView(View view) {
        _layout                 = (CoordinatorLayout) view.findViewById(R.id.notification_list_page_layout);
        _refresh                = (SwipeRefreshLayout) view.findViewById(R.id.notification_list_page_refresh);
        _notificationList       = (ListView) view.findViewById(R.id.notification_list_page_list);
        _notificationEmpty      = (ScrollView) view.findViewById(R.id.notification_list_page_empty);

        LogTrackContent.setViewEvent("LIST VIEW NOTIFICATION", "NOTIFICATION", "NOTIFICATION-1");
    }

    @Override
    public void setUICallbacks() {
        // The back icon pops this page off the back stack; the other action-bar callbacks do
        // nothing here.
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

        _refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only starts the server fetch; the list is redrawn from storage when the
                // task calls back.
                getNotifications();
            }
        });

        _notificationList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                //refresh layout only enabled when list on top / on pull
                if( _notificationEmpty.getVisibility() == View.GONE) {
                    boolean enable = false;
                    // With no child views laid out yet, enable stays false.
                    if(_notificationList != null && _notificationList.getChildCount() > 0){
                        // check if the first item of the list is visible
                        boolean firstItemVisible = _notificationList.getFirstVisiblePosition() == 0;
                        // check if the top of the first item is visible
                        boolean topOfFirstItemVisible = _notificationList.getChildAt(0).getTop() == 0;
                        // enabling or disabling the refresh layout
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    _refresh.setEnabled(enable);
                } else {
                    // While the empty view is showing, the pull is always allowed so the user can
                    // try again.
                    _refresh.setEnabled(true);
                }

            }
        });

        _notificationList.setOnItemClickListener(this);
    }

    @Override
    public void updateUI() {
        // Sets up the toolbar for this page, then draws the cached list at once and asks the
        // server for fresh data.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);

        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        refreshData();
        getNotifications();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.notification_list_page;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.notification_list);
    }


    /**
     * Re-applies the title, then the toolbar set-up with its redraw and fetch, then the listeners,
     * in that order.
     */
    public void refreshNavBar() {
        getBaseActivity().setActionBarTitle(getPageTitle());
        updateUI();
        setUICallbacks();
    }

    private void getNotifications() {
        // The snackbar has no timeout, so it stays until one of the two callbacks dismisses it;
        // each checks isShown first.
        final Snackbar loadingSnack = Snackbar.make(_layout, getResources().getString(R.string.getting_notification) + "...", Snackbar.LENGTH_INDEFINITE);
        loadingSnack.show();

        TaskGetNotificationList async = new TaskGetNotificationList(getActivity()) {
            @Override
            protected void onSuccessGetNotificationList(GetNotificationListResponse aResponse) {
                removeTask(this);

                if (isFragmentSafety()) {
                    // The response replaces the stored notifications before refreshData reads them
                    // back, and the notification counter in DashboardActivity is updated after the
                    // list is redrawn.
                    notificationDB.replaceNotification(aResponse);

                    if(loadingSnack.isShown())
                        loadingSnack.dismiss();

                    refreshData();
                    ((DashboardActivity)getBaseActivity()).refreshNotifCounter();

                }
            }

            @Override
            protected void onFailedGetNotificationList(String aMessage) {
                removeTask(this);

                if (isFragmentSafety()) {
                    if(loadingSnack.isShown())
                        loadingSnack.dismiss();

                    // Nothing is written on failure; refreshData redraws the stored list and stops
                    // the spinner.
                    refreshData();
                }
            }
        };

        //register new task
        registerTask(async);

        //run task
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }
    //endregion


    //region Private Method
    private void refreshData() {
        // Only notifications of the account's collected profile ids are read, and the sort uses
        // NotificationEntity's own ordering.
        notificationList = notificationDB.getNotificationByProfile(profileIds);
        Collections.sort(notificationList);

        // A new adapter on each refresh keeps onItemClick's positions in step with the list bound
        // here.
        adapter = new NotificationListAdapter(getActivity(), notificationList,profileDB);
        _notificationList.setAdapter(adapter);

        // An empty result hides the list and shows the scrollable empty view, which also keeps the
        // pull enabled in onScroll.
        if (notificationList.size() == 0) {
            _notificationList.setVisibility(View.GONE);
            _notificationEmpty.setVisibility(View.VISIBLE);
        } else {
            _notificationList.setVisibility(View.VISIBLE);
            _notificationEmpty.setVisibility(View.GONE);
        }

        _refresh.setRefreshing(false);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // The position indexes notificationList directly, because the adapter is built from that
        // list.
        NotificationEntity item = notificationList.get(i);
        System.out.println("Entity Type : " +item.getType());
        // Type matching ignores case: "direct scan" and "soap" share the scan detail screen,
        // "health status", "statistic" and "medical_history_request" each have their own, and any
        // other type goes to the generic NotificationDetailFragment. Every target gets the same
        // two arguments, profileId and notificationId.
        if(item.getType().equalsIgnoreCase("direct scan") || item.getType().equalsIgnoreCase("soap")){
            DirectScanNotificationFragment scanResult = new DirectScanNotificationFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("profileId", notificationList.get(i).getProfileId());
            bundle.putInt("notificationId", notificationList.get(i).getId());
            scanResult.setArguments(bundle);
            // Pushes through the static DashboardActivity.instance rather than through the host
            // activity of this fragment.
            DashboardActivity.instance.pushFragmentDashboard(scanResult);
        }else if(item.getType().equalsIgnoreCase("health status")){
            System.out.println("#### Notif Health Status Detail ");
            HealthStatusNotificationFragment healthStatusNotificationDetail = new HealthStatusNotificationFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("profileId", notificationList.get(i).getProfileId());
            bundle.putInt("notificationId", notificationList.get(i).getId());
            healthStatusNotificationDetail.setArguments(bundle);
            System.out.println("#### Notif Health Status Detail Send Push");
            DashboardActivity.instance.pushFragmentDashboard(healthStatusNotificationDetail);
        }else if(item.getType().equalsIgnoreCase("statistic")){
            StatisticNotificationFragment statistic = new StatisticNotificationFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("profileId", notificationList.get(i).getProfileId());
            bundle.putInt("notificationId", notificationList.get(i).getId());
            statistic.setArguments(bundle);
            DashboardActivity.instance.pushFragmentDashboard(statistic);
        }else if(item.getType().equalsIgnoreCase("medical_history_request")){
            System.out.println("Detail Medical Request ");
            RequestNotificationDetailFragment requestDetail = new RequestNotificationDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("profileId", notificationList.get(i).getProfileId());
            bundle.putInt("notificationId", notificationList.get(i).getId());
            requestDetail.setArguments(bundle);
            DashboardActivity.instance.pushFragmentDashboard(requestDetail);
        } else {
            NotificationDetailFragment detail = new NotificationDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("profileId", notificationList.get(i).getProfileId());
            bundle.putInt("notificationId", notificationList.get(i).getId());
            detail.setArguments(bundle);
            DashboardActivity.instance.pushFragmentDashboard(detail);
        }
    }
//endregion
}
