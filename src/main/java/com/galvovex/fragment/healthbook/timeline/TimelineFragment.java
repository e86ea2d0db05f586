/*
 * Shows one profile's timeline records as a list of groups, one group per record type per calendar
 * day, built from the local timeline table and paged backwards in time. refreshData rebuilds the
 * list from a paging cursor (currentPageDate with currentPageID). getNextData appends the next
 * older page when the user scrolls to the end, and addGroup merges groups that continue a day
 * begun on an earlier page. Both paths share and advance the cursor. It is saved across recreation
 * and reset to the newest page when a sync reports back through onSyncingDone, or at once when the
 * device is offline. Pull to refresh, the refresh icon and the empty layout all start that sync
 * through the hosting DashboardActivity.
 */
package com.galvovex.fragment.healthbook.timeline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.TimelineAdapter;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.ChartVisual;
import com.galvovex.database.Profile;
import com.galvovex.database.TimeLine;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.entities.TimeLineEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.TimelineChildModel;
import com.galvovex.model.TimelineGroupModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.view.ProgressAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineFragment extends BaseFragmentWithActionBar implements DashboardActivity.onSYncingListener {

    private ListView timelineList;
    private TimelineAdapter adapter;
    /**
     * Backing list of the adapter. It is only cleared and refilled, never reassigned, so each
     * rebuild must end with adapter.notifyDataSetChanged.
     */
    private ArrayList<TimelineGroupModel> data;
    private LinearLayout emptyTimelineLayout;
    /**
     * Set by the refresh icon and by the empty-layout click; nothing shown here reads it.
     */
    private boolean isFromRefreshButton;
    /**
     * isLoadData blocks a second page request while one is pending, because onScroll fires many
     * times at the list end. shoulLoadMore turns paging off once the stored count says everything
     * is shown.
     */
    private boolean isLoadData, shoulLoadMore;
    /**
     * Keeps milliseconds and the zone offset, so the cursor date survives the trip through the
     * saved-state Bundle as a string without losing precision.
     */
    private SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Day key: records whose dates format to the same month, day and year share a day, and the
     * time of day is ignored.
     */
    private SimpleDateFormat sdfBase = new SimpleDateFormat("MMM dd',' yyyy");
    /**
     * Upper bound on records fetched per older page. The after-date query in refreshData takes no
     * such limit.
     */
    static final int PAGE_COUNT = 100;
    /**
     * Paging cursor: the date of the last record loaded. Null means start from the newest page,
     * using the current time.
     */
    private Date currentPageDate;
    /**
     * Id of the last record loaded, passed along with currentPageDate to the timeline queries. It
     * is -1 whenever the cursor is reset.
     */
    private int currentPageID;
    private ProgressAlert loading;
    static final String CURRENT_PROFILE_IDS = "TIMELINE_PROFILES_ID";
    static final String CURRENT_TIMELINE_DATE = "TIMELINE_PROFILE_DATE";
    static final String CURRENT_TIMELINE_ID = "TIMELINE_PROFILE_ID";
    private TimeLine timeLineDB;
    private Profile profileDB;
    private ChartVisual chartDB;
    private int selectedProfileId;
    protected ProfileEntity selectedProfile;
    ArrayList<ChartInfoEntity> topData;
    private AsyncTask task;
    private boolean isRefreshed;
    /**
     * Static, so it holds the most recently created fragment's refresh layout and stays reachable
     * from outside any instance.
     */
    public static MaterialRefreshLayout materialRefreshLayout;
    private Button btnVisibleOrGone;

    /**
     * Must run before onCreate on a fresh instance, since onCreate looks the profile up by this
     * id. After recreation the id comes back from the saved Bundle instead.
     */
    public void initData(int selectedProfileId) {
        this.selectedProfileId = selectedProfileId;
        topData = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData may already have created this list. The check avoids replacing it.
        if (topData == null) {
            topData = new ArrayList<>();
        }
        loading = new ProgressAlert(getContext());
        loading.setTitleAndContent(getResources().getString(R.string.alert), getResources().getString(R.string.please_wait));
        timeLineDB = new TimeLine(getActivity());
        profileDB = new Profile(getActivity());
        chartDB = new ChartVisual(getActivity());
        data = new ArrayList<>();
        isRefreshed = false;
        isLoadData = false;
        shoulLoadMore = true;
        currentPageDate = null;
        currentPageID = -1;
        // Restores the profile and the cursor. If no date was saved, parse receives null and
        // throws; the catch leaves currentPageDate null, so the first page is loaded from now.
        if (savedInstanceState != null) {
            selectedProfileId = savedInstanceState.getInt(CURRENT_PROFILE_IDS);
            String savedDate = savedInstanceState.getString(CURRENT_TIMELINE_DATE);
            currentPageID = savedInstanceState.getInt(CURRENT_TIMELINE_ID);
            try {
                currentPageDate = sdfTimeZone.parse(savedDate);
            } catch (Exception ignored) {

            }
        }
        // Done after the restore so that a recreated fragment loads the profile it showed before.
        selectedProfile = profileDB.getProfileById(selectedProfileId);
    }

    @Override
    public void initView(View v) {

        timelineList = (ListView) v.findViewById(R.id.timelineList);
        emptyTimelineLayout = (LinearLayout) v.findViewById(R.id.emptyTimeline);
        // Receives the data list itself and the selected profile, so later rebuilds of data appear
        // after notifyDataSetChanged.
        adapter = new TimelineAdapter(getBaseActivity(), R.layout.timeline_row_layout, data, selectedProfile);
        timelineList.setAdapter(adapter);
        /**
         * Refresh Layout
         */
        materialRefreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.refresh);
        // Pull to refresh starts a sync through a task that returns to the main thread. The list is
        // rebuilt later, when the sync reports back through onSyncingDone.
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Marks the sync as started from this screen before the task runs.
                DashboardActivity.isFromTimeline = true;
                task = new AsyncTask<Object, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Object... objects) {
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // On the main thread: offline, checkAppStatus rebuilds the list at once.
                        checkAppStatus();
                    }
                }.execute();

            }

            @Override
            public void onfinish() {
                // Runs when the refresh layout reports it has finished. Nothing shown here tells
                // it to finish.
                Toast.makeText(getBaseActivity(), "Updated", Toast.LENGTH_LONG).show();
            }
        });
        LogTrackContent.setViewEvent("LIST VIEW TIMELINE", "TIMELINE", "TIMELINE-1");
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onRightIconClick() {
                // Starts a sync and also rebuilds from the current cursor right away. Offline,
                // checkAppStatus has already reset the cursor and rebuilt, so the list is built
                // twice.
                isFromRefreshButton = true;
                checkAppStatus();
                refreshData();
            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }

        });

        timelineList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int topRowVerticalPosition = (timelineList == null || timelineList.getChildCount() == 0) ? 0 : timelineList.getChildAt(0).getTop();
                // True when the last adapter row is visible. Example: rows 40 to 49 visible out of
                // 50 gives 40 + 10 == 50, so a page load starts unless one is pending or paging is
                // off.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoadData && shoulLoadMore) {
                    // Set before the call so that scroll events arriving during the delay in
                    // getNextData do not queue more loads. onPostExecute clears it.
                    isLoadData = true;
                    getNextData();
                }
            }
        });

        emptyTimelineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the refresh icon, so tapping the empty timeline retries loading.
                isFromRefreshButton = true;
                checkAppStatus();
                refreshData();
            }
        });

    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);

        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
        // Rebuilds the list from the cursor every time the screen resumes.
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the pending-load guard so that scrolling can request a page again after the
        // fragment comes back.
        isLoadData = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_PROFILE_IDS, selectedProfileId);
        outState.putInt(CURRENT_TIMELINE_ID, currentPageID);
        // The date is written only when set. onCreate treats a missing date as "start from
        // newest".
        if (currentPageDate != null) {
            outState.putString(CURRENT_TIMELINE_DATE, sdfTimeZone.format(currentPageDate));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DashboardActivity dActivity = (DashboardActivity) getBaseActivity();
        // Unregisters this fragment as the sync listener only while the activity is still active.
        if (dActivity != null && dActivity.isActivityActive())
            dActivity.removeSyncingListener();
    }

    @Override
    public void onSyncingDone(boolean hasNewData) {
        // The list is rebuilt from the newest page whether or not the sync brought new data.
        dismissSyncingView();
    }

    @Override
    public String getPageTitle() {
        return "Timeline";
    }

    private void refreshData() {
        int prof_id = selectedProfileId;
        // The whole list is rebuilt. Groups appended by getNextData are dropped and replaced by
        // what the query below returns.
        data.clear();
        List<Integer> accessibleProfiles = new ArrayList<>();
        accessibleProfiles.add(prof_id);
        List<String> tmp = new ArrayList<>();
        List<TimeLineEntity> recs;
        // With no cursor, the first page is the PAGE_COUNT records before now. Otherwise the
        // after-date query is used with the saved date and id and no page size.
        if (currentPageDate == null) {
            currentPageID = -1;
            currentPageDate = new Date();
            recs = timeLineDB.getTimeLineByListProfileIdbeforeDate(accessibleProfiles, currentPageDate, currentPageID, PAGE_COUNT);
        } else {
            recs = timeLineDB.getTimeLineByListProfileIdafterDate(accessibleProfiles, currentPageDate, currentPageID);
        }
        TimelineGroupModel groupModel;
        List<TimelineChildModel> childList, allModels = new ArrayList<>();
        boolean needProcessGroup = false;
        int index = 0;
        Date needProcessDate = null;
        int needProcessProfId = 0;
        // The loop below relies on records of one day being adjacent. A group list for a day is
        // emitted only when the day changes between two neighbouring records.
        int recsSize = recs.size();
        int lastIndex = recsSize - 1;
        for (TimeLineEntity rec : recs) {
            TimelineChildModel model = new TimelineChildModel();
            model.setId(rec.getId());
            model.setProfId(rec.getProfId());
            model.setDate(rec.getDate());
            model.setType(rec.getType());
            model.setSubType(rec.getSubType());
            model.setSubTypeTrans(rec.getSubTypeTrans());
            model.setValue(rec.getValue());
            model.setTable(rec.getTable());
            model.setF_ID(rec.getF_ID());
            model.setTag(rec.getTags());

            allModels.add(model);
            // A day is flushed when the current record falls on a different day than the previous
            // one. The flushed groups use the previous record's date, profile and id.
            if (index > 0) {
                int prevRecProfId = recs.get(index - 1).getProfId();
                Date prevRecDate = recs.get(index - 1).getDate();
                int prevRecId = recs.get(index - 1).getId();
                if (!getDateTimeline(rec.getDate()).equals(getDateTimeline(prevRecDate))) {
                    // Group names come from the database for that day and profile, not from this
                    // page. A type with no record on the page still gets a group, with an empty
                    // child list.
                    tmp = timeLineDB.getDistinctTimelineTypeFromDate(prevRecDate, prevRecProfId);
                    for (String s : tmp) {
                        groupModel = new TimelineGroupModel();
                        groupModel.setId(prevRecId);
                        groupModel.setDate(prevRecDate);
                        groupModel.setProfId(prevRecProfId);
                        groupModel.setGroupName(s.trim());
                        childList = new ArrayList<>();
                        int childIndex = 0;
                        for (TimelineChildModel m : allModels) {
                            // Children are all page records of the group's type on the group's
                            // day. The current record is already in allModels but lies on another
                            // day, so it never joins. Matching ignores the profile, as only one
                            // profile is queried.
                            if (groupModel.getGroupName().equals(m.getType()) && getDateTimeline(groupModel.getDate()).equals(getDateTimeline(m.getDate()))) {
                                TimelineChildModel model_temp = new TimelineChildModel();
                                // Child ids are renumbered 0, 1, 2 within the group instead of
                                // keeping the record id.
                                model_temp.setId(childIndex);
                                model_temp.setProfId(m.getProfId());
                                model_temp.setDate(m.getDate());
                                model_temp.setType(m.getType());
                                model_temp.setSubType(m.getSubType());
                                model_temp.setSubTypeTrans(m.getSubTypeTrans());
                                model_temp.setValue(m.getValue());
                                model_temp.setTable(m.getTable());
                                model_temp.setF_ID(m.getF_ID());
                                model_temp.setTag(m.getTag());
                                childList.add(model_temp);
                                childIndex++;
                            }
                        }
                        groupModel.setChild(childList);
                        data.add(groupModel);
                    }
                    // The previous day is done. The day of the current record is flushed later, at
                    // the next day change or after the loop.
                    needProcessGroup = false;
                } else {
                    // Same day as the previous record, so the day is still open and must be
                    // flushed after the loop if no later day change closes it.
                    needProcessDate = rec.getDate();
                    needProcessProfId = rec.getProfId();
                    needProcessGroup = true;
                }
            } else {
                needProcessDate = rec.getDate();
                needProcessProfId = rec.getProfId();
                needProcessGroup = true;
            }
            // Moves the cursor to the last record of the page, so the next older page continues
            // from here.
            if (index == recs.size() - 1) {
                currentPageDate = rec.getDate();
                currentPageID = rec.getId();
            }
            index++;
        }
        // The last day is still open: the page has one record, or its last records share a day.
        // Example: days A, B, B flush A inside the loop and B here. These groups get no id set.
        if (needProcessGroup) {
            tmp = timeLineDB.getDistinctTimelineTypeFromDate(needProcessDate, needProcessProfId);
            for (String s : tmp) {
                groupModel = new TimelineGroupModel();
                groupModel.setDate(needProcessDate);
                groupModel.setProfId(needProcessProfId);
                groupModel.setGroupName(s.trim());
                childList = new ArrayList<>();
                int childIndex = 0;
                for (TimelineChildModel m : allModels) {
                    if (groupModel.getGroupName().equals(m.getType()) && getDateTimeline(groupModel.getDate()).equals(getDateTimeline(m.getDate()))) {
                        TimelineChildModel model_temp = new TimelineChildModel();
                        model_temp.setId(childIndex);
                        model_temp.setProfId(m.getProfId());
                        model_temp.setDate(m.getDate());
                        model_temp.setType(m.getType());
                        model_temp.setSubType(m.getSubType());
                        model_temp.setSubTypeTrans(m.getSubTypeTrans());
                        model_temp.setValue(m.getValue());
                        model_temp.setTable(m.getTable());
                        model_temp.setF_ID(m.getF_ID());
                        model_temp.setTag(m.getTag());
                        childList.add(model_temp);
                        childIndex++;
                    }
                }
                groupModel.setChild(childList);
                data.add(groupModel);
            }

        } else if (recsSize > 1) {
            // The last record began a new day on its own. Example: days A, A, B flush A inside the
            // loop when B arrives and B here. An empty result reaches neither branch and adds
            // nothing.
            int prevRecProfId = recs.get(lastIndex).getProfId();
            Date prevRecDate = recs.get(lastIndex).getDate();
            int prevRecId = recs.get(lastIndex).getId();
            tmp = timeLineDB.getDistinctTimelineTypeFromDate(prevRecDate, prevRecProfId);
            for (String s : tmp) {
                groupModel = new TimelineGroupModel();
                groupModel.setId(prevRecId);
                groupModel.setDate(prevRecDate);
                groupModel.setProfId(prevRecProfId);
                groupModel.setGroupName(s.trim());
                childList = new ArrayList<>();
                int childIndex = 0;
                for (TimelineChildModel m : allModels) {
                    if (groupModel.getGroupName().equals(m.getType()) && getDateTimeline(groupModel.getDate()).equals(getDateTimeline(m.getDate()))) {
                        TimelineChildModel model_temp = new TimelineChildModel();
                        model_temp.setId(childIndex);
                        model_temp.setProfId(m.getProfId());
                        model_temp.setDate(m.getDate());
                        model_temp.setType(m.getType());
                        model_temp.setSubType(m.getSubType());
                        model_temp.setSubTypeTrans(m.getSubTypeTrans());
                        model_temp.setValue(m.getValue());
                        model_temp.setTable(m.getTable());
                        model_temp.setF_ID(m.getF_ID());
                        model_temp.setTag(m.getTag());
                        childList.add(model_temp);
                        childIndex++;
                    }
                }
                groupModel.setChild(childList);
                data.add(groupModel);
            }
        }
        adapter.notifyDataSetChanged();
        // Compares the profile's total stored record count with the number of groups now shown.
        // Example: 250 records and 12 groups keeps paging on; 5 records and 5 groups turns it off.
        if (timeLineDB.getTimeLineCountByListProfileId(accessibleProfiles) <= data.size()) {
            shoulLoadMore = false;
        } else {
            shoulLoadMore = true;
        }
    }

    private void checkAppStatus() {
        // Online, the sync runs in the activity and this fragment is notified through
        // onSyncingDone. Offline, the list is reset and rebuilt at once.
        if (FunctionUtil.isConnected(getBaseActivity())) {
            DashboardActivity dbActivity = (DashboardActivity) getBaseActivity();
            // Must be registered before syncingData starts, so that the completion callback
            // reaches this fragment.
            dbActivity.setSyncingListener(this);
            dbActivity.syncingData(3);
            dbActivity.setOnSyncing(false);
            APP.log("Refresh data timeline");
        } else {
            // No network: skip the sync but still reset the cursor and rebuild, so the refresh
            // gesture ends with a fresh first page.
            dismissSyncingView();
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_timeline;
    }

    public void dismissSyncingView() {
        isRefreshed = false;
        // The dialog and the rebuild run only when isFragmentSafety allows it. Otherwise the
        // cursor keeps its value.
        if (isFragmentSafety()) {
            if (loading.isShowing()) {
                loading.dismiss();
            }

            // Clearing the cursor makes refreshData load the newest PAGE_COUNT records before now.
            currentPageID = -1;
            currentPageDate = null;
            refreshData();
        }
    }

    private void getNextData() {
        AsyncTask task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... unused) {
                try {
                    // The background step only waits one second. All queries and grouping run
                    // afterwards in onPostExecute, on the main thread.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // Pairs with registerTask below, so the task is no longer tracked once it has
                // delivered.
                removeTask(this);
                // Cleared before the safety check, so paging can be requested again even when the
                // result is dropped.
                isLoadData = false;
                if (isFragmentSafety()) {
                    int prof_id = selectedProfileId;
                    List<Integer> accessibleProfiles = new ArrayList<>();
                    accessibleProfiles.add(prof_id);
                    List<String> tmp;
                    // Should the cursor have been cleared, paging starts again from now, as
                    // refreshData does.
                    if (currentPageDate == null) {
                        currentPageID = -1;
                        currentPageDate = new Date();
                    }
                    // Fetches up to PAGE_COUNT records before the cursor. The grouping below
                    // matches refreshData, except that groups go through addGroup instead of
                    // straight into data.
                    List<TimeLineEntity> recs = timeLineDB.getTimeLineByListProfileIdbeforeDate(accessibleProfiles, currentPageDate, currentPageID, PAGE_COUNT);
                    TimelineGroupModel groupModel;
                    List<TimelineChildModel> childList, allModels = new ArrayList<>();
                    boolean needProcessGroup = false;
                    int index = 0;
                    Date needProcessDate = null;
                    int needProcessProfId = 0;
                    int recsSize = recs.size();
                    int lastIndex = recsSize - 1;
                    for (TimeLineEntity rec : recs) {
                        TimelineChildModel model = new TimelineChildModel();
                        model.setId(rec.getId());
                        model.setProfId(rec.getProfId());
                        model.setDate(rec.getDate());
                        model.setType(rec.getType());
                        model.setSubType(rec.getSubType());
                        model.setSubTypeTrans(rec.getSubTypeTrans());
                        model.setValue(rec.getValue());
                        model.setTable(rec.getTable());
                        model.setF_ID(rec.getF_ID());
                        model.setTag(rec.getTags());
                        allModels.add(model);
                        if (index > 0) {
                            int prevRecProfId = recs.get(index - 1).getProfId();
                            Date prevRecDate = recs.get(index - 1).getDate();
                            int prevRecId = recs.get(index - 1).getId();
                            if (!getDateTimeline(rec.getDate()).equals(getDateTimeline(prevRecDate))) {
                                tmp = timeLineDB.getDistinctTimelineTypeFromDate(prevRecDate, prevRecProfId);
                                for (String s : tmp) {
                                    groupModel = new TimelineGroupModel();
                                    groupModel.setId(prevRecId);
                                    groupModel.setDate(prevRecDate);
                                    groupModel.setProfId(prevRecProfId);
                                    groupModel.setGroupName(s.trim());
                                    childList = new ArrayList<>();
                                    int childIndex = 0;
                                    for (TimelineChildModel m : allModels) {
                                        if (groupModel.getGroupName().equals(m.getType()) && getDateTimeline(groupModel.getDate()).equals(getDateTimeline(m.getDate()))) {
                                            TimelineChildModel model_temp = new TimelineChildModel();
                                            model_temp.setId(childIndex);
                                            model_temp.setProfId(m.getProfId());
                                            model_temp.setDate(m.getDate());
                                            model_temp.setType(m.getType());
                                            model_temp.setSubType(m.getSubType());
                                            model_temp.setSubTypeTrans(m.getSubTypeTrans());
                                            model_temp.setValue(m.getValue());
                                            model_temp.setTable(m.getTable());
                                            model_temp.setF_ID(m.getF_ID());
                                            model_temp.setTag(m.getTag());
                                            childList.add(model_temp);
                                            childIndex++;
                                        }
                                    }
                                    groupModel.setChild(childList);
                                    // The first day of this page may continue the last day already
                                    // shown. addGroup appends its records to the existing group
                                    // instead of showing the day twice.
                                    addGroup(groupModel);
                                }
                                needProcessGroup = false;
                            } else {
                                needProcessDate = rec.getDate();
                                needProcessProfId = rec.getProfId();
                                needProcessGroup = true;
                            }
                        } else {
                            needProcessDate = rec.getDate();
                            needProcessProfId = rec.getProfId();
                            needProcessGroup = true;
                        }
                        if (index == recs.size() - 1) {
                            currentPageDate = rec.getDate();
                            currentPageID = rec.getId();
                        }
                        index++;
                    }
                    if (needProcessGroup) {
                        tmp = timeLineDB.getDistinctTimelineTypeFromDate(needProcessDate, needProcessProfId);
                        for (String s : tmp) {
                            groupModel = new TimelineGroupModel();
                            groupModel.setDate(needProcessDate);
                            groupModel.setProfId(needProcessProfId);
                            groupModel.setGroupName(s.trim());
                            childList = new ArrayList<>();
                            int childIndex = 0;
                            for (TimelineChildModel m : allModels) {
                                if (groupModel.getGroupName().equals(m.getType()) && getDateTimeline(groupModel.getDate()).equals(getDateTimeline(m.getDate()))) {
                                    TimelineChildModel model_temp = new TimelineChildModel();
                                    model_temp.setId(childIndex);
                                    model_temp.setProfId(m.getProfId());
                                    model_temp.setDate(m.getDate());
                                    model_temp.setType(m.getType());
                                    model_temp.setSubType(m.getSubType());
                                    model_temp.setSubTypeTrans(m.getSubTypeTrans());
                                    model_temp.setValue(m.getValue());
                                    model_temp.setTable(m.getTable());
                                    model_temp.setF_ID(m.getF_ID());
                                    model_temp.setTag(m.getTag());
                                    childList.add(model_temp);
                                    childIndex++;
                                }
                            }
                            groupModel.setChild(childList);
                            addGroup(groupModel);
                        }

                    } else if (recsSize > 1) {
                        int prevRecProfId = recs.get(lastIndex).getProfId();
                        Date prevRecDate = recs.get(lastIndex).getDate();
                        int prevRecId = recs.get(lastIndex).getId();
                        tmp = timeLineDB.getDistinctTimelineTypeFromDate(prevRecDate, prevRecProfId);
                        for (String s : tmp) {
                            groupModel = new TimelineGroupModel();
                            groupModel.setId(prevRecId);
                            groupModel.setDate(prevRecDate);
                            groupModel.setProfId(prevRecProfId);
                            groupModel.setGroupName(s.trim());
                            childList = new ArrayList<>();
                            int childIndex = 0;
                            for (TimelineChildModel m : allModels) {
                                if (groupModel.getGroupName().equals(m.getType()) && getDateTimeline(groupModel.getDate()).equals(getDateTimeline(m.getDate()))) {
                                    TimelineChildModel model_temp = new TimelineChildModel();
                                    model_temp.setId(childIndex);
                                    model_temp.setProfId(m.getProfId());
                                    model_temp.setDate(m.getDate());
                                    model_temp.setType(m.getType());
                                    model_temp.setSubType(m.getSubType());
                                    model_temp.setSubTypeTrans(m.getSubTypeTrans());
                                    model_temp.setValue(m.getValue());
                                    model_temp.setTable(m.getTable());
                                    model_temp.setF_ID(m.getF_ID());
                                    model_temp.setTag(m.getTag());
                                    childList.add(model_temp);
                                    childIndex++;
                                }
                            }
                            groupModel.setChild(childList);
                            addGroup(groupModel);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // An empty page also stops paging, even when the stored count is above the
                    // number of groups shown.
                    if (recs.isEmpty() || timeLineDB.getTimeLineCountByListProfileId(accessibleProfiles) <= data.size()) {
                        shoulLoadMore = false;
                    } else {
                        shoulLoadMore = true;
                    }
                }
            }
        };
        // Registered before it starts, so the registration is in place before onPostExecute calls
        // removeTask.
        registerTask(task);
        // Runs on the shared thread pool, so the one-second wait does not hold back other
        // AsyncTasks. The null argument is ignored by doInBackground.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Appends a group of the next page. A day whose records began on the previous page already has
     * its groups in data, so the records join the group of their type there.
     */
    private void addGroup(TimelineGroupModel groupModel) {
        // Finds a group already shown with the same profile, name and day. Only the first match is
        // used.
        for (TimelineGroupModel shown : data) {
            if (shown.getProfId() == groupModel.getProfId() && shown.getGroupName().equals(groupModel.getGroupName())
                    && getDateTimeline(shown.getDate()).equals(getDateTimeline(groupModel.getDate()))) {
                for (TimelineChildModel child : groupModel.getChild()) {
                    // Continues the numbering of the existing children. Example: a shown group
                    // with children 0 and 1 that receives three more numbers them 2, 3 and 4.
                    child.setId(shown.getChild().size());
                    shown.getChild().add(child);
                }
                // The merged group is dropped, and its children now live in the shown group.
                return;
            }
        }
        // No shown group matches, so the group is appended after all existing groups, keeping the
        // list in paging order.
        data.add(groupModel);
    }

    private String getDateTimeline(Date d) {
        // Used as the day key in every same-day comparison. Two dates match only when their
        // formatted month, day and year are equal.
        if (d != null) {
            return sdfBase.format(d);
        } else {
            // All null dates share this key, so records without a date are treated as one day.
            return "unknown";
        }
    }

}
