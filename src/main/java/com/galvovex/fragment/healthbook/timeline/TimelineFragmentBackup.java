/*
 * Shows one profile's timeline entries as groups keyed by calendar day and entry type, reading
 * them in pages from the TimeLine database helper. onCreate builds the helpers and a paging cursor
 * (currentPageDate plus currentPageID), restoring it from saved state when present. initView binds
 * the adapter to the shared data list that every loader changes in place. refreshData clears and
 * rebuilds that list, while scrolling to the end runs getNextData, which waits one second and then
 * appends the next page. A sync started through DashboardActivity ends in onSyncingDone, which
 * resets the cursor and refreshes.
 */
package com.galvovex.fragment.healthbook.timeline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.TimelineAdapter;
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
import com.galvovex.view.ProgressAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the host's syncing listener so DashboardActivity can report that a sync has finished
 * through onSyncingDone.
 */
public class TimelineFragmentBackup extends BaseFragmentWithActionBar implements DashboardActivity.onSYncingListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Keys under which onSaveInstanceState stores the profile id and the paging cursor's date and
     * id; onCreate reads them back.
     */
    static final String CURRENT_PROFILE_IDS = "TIMELINE_PROFILES_ID";
    static final String CURRENT_TIMELINE_DATE = "TIMELINE_PROFILE_DATE";
    static final String CURRENT_TIMELINE_ID = "TIMELINE_PROFILE_ID";
    /**
     * Maximum rows asked for by each before-date query, used by refreshData's first page and by
     * every getNextData page.
     */
    static final int PAGE_COUNT = 100;

    /**
     * Full timestamp pattern with zone offset, used only to write the cursor date into saved state
     * and to parse it back.
     */
    private SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Day-level pattern of month abbreviation, day and year; through getDateTimeline, entries
     * whose formatted strings match count as the same day whatever their time.
     */
    private SimpleDateFormat sdfBase = new SimpleDateFormat("MMM dd',' yyyy");

    private boolean isRefreshed;
    /**
     * Profile whose timeline is shown; it comes from initData or from restored state, and onCreate
     * uses it to load selectedProfile.
     */
    private int selectedProfileId;
    private RelativeLayout layoutList;
    private ListView timelineList;
    private LinearLayout emptyTimelineLayout;

    protected ProfileEntity selectedProfile;

    ArrayList<ChartInfoEntity> topData;
    private TimeLine timeLineDB;
    private Profile profileDB;
    private ChartVisual chartDB;
    /**
     * Group list owned by this fragment and shared with the adapter; loaders add to it in place
     * and must call notifyDataSetChanged afterwards.
     */
    private ArrayList<TimelineGroupModel> data;
    private TimelineAdapter adapter;
    /**
     * True while a getNextData task is pending, which stops the scroll listener from starting a
     * second load; cleared in onPostExecute and in onStop.
     */
    private boolean isLoadData;
    /**
     * Whether reaching the end of the list may fetch another page; recomputed after each load from
     * the database row count.
     */
    private boolean shoulLoadMore;
    /**
     * Paging cursor, holding the date and id of the last row of the latest load, which the next
     * query receives; a null date with id -1 means start from the current time.
     */
    private Date currentPageDate;
    private int currentPageID;
    private ProgressAlert loading;

    /**
     * Most recently created fragment; onDestroy clears it only while it still points to this one,
     * so destroying an older fragment does not erase a newer one.
     */
    private static TimelineFragmentBackup instance;

    private String mParam1;
    private String mParam2;

    public static TimelineFragmentBackup newInstance() {
        return TimelineFragmentBackup.newInstance("", "");
    }

    public static TimelineFragmentBackup newInstance(String param1, String param2) {
        TimelineFragmentBackup fragment = new TimelineFragmentBackup();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TimelineFragmentBackup() {
        // Required empty public constructor
    }

    /**
     * Sets up all state the other methods depend on; it runs before initView, so data and
     * selectedProfile already exist when the adapter is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        instance = this;

        if(topData == null) {
            topData = new ArrayList<>();
        }

        // The progress dialog is built here; dismissSyncingView only dismisses it, and only if it
        // is showing.
        loading = new ProgressAlert(getContext());
        loading.setTitleAndContent(getResources().getString(R.string.alert), getResources().getString(R.string.please_wait));

        // The database helpers and a fresh paging state are set up before the view exists, because
        // initView builds the adapter over this data list.
        this.timeLineDB = new TimeLine(getActivity());
        this.profileDB = new Profile(getActivity());
        this.chartDB = new ChartVisual(getActivity());
        this.data = new ArrayList<>();
        this.isRefreshed = false;
        this.isLoadData = false;
        this.shoulLoadMore = true;
        this.currentPageDate = null;
        this.currentPageID = -1;

        // Restored values replace the fresh cursor. onSaveInstanceState skips a null date, so in
        // that case the parse fails, the exception is swallowed, and currentPageDate stays null,
        // which makes the next refresh start from now.
        if (savedInstanceState != null) {
            this.selectedProfileId = savedInstanceState.getInt(TimelineFragmentBackup.CURRENT_PROFILE_IDS);
            String dateStr = savedInstanceState.getString(TimelineFragmentBackup.CURRENT_TIMELINE_DATE);
            this.currentPageID = savedInstanceState.getInt(TimelineFragmentBackup.CURRENT_TIMELINE_ID);
            try {
                this.currentPageDate = sdfTimeZone.parse(dateStr);
            } catch (Exception anyException) {

            }
        }

        // Looks up selectedProfileId as set by initData before onCreate or by restored state;
        // otherwise the field's default of 0 is used.
        this.selectedProfile = profileDB.getProfileById(selectedProfileId);
    }

    /**
     * Must be called before onCreate for the chosen profile to be loaded, since onCreate reads
     * selectedProfileId; it also replaces topData with an empty list.
     */
    public void initData(int selectedUser) {
        this.selectedProfileId = selectedUser;
        this.topData = new ArrayList<>();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_timeline;
    }

    @Override
    public void initView(View view) {
        this.timelineList = (ListView) view.findViewById(R.id.timelineList);
        this.emptyTimelineLayout = (LinearLayout) view.findViewById(R.id.emptyTimeline);
        this.layoutList = (RelativeLayout) view.findViewById(R.id.layoutList);

        // The adapter holds the same data list, so later additions show up after
        // notifyDataSetChanged without building a new adapter.
        adapter = new TimelineAdapter(getBaseActivity(), R.layout.timeline_row_layout, data, selectedProfile);
        timelineList.setAdapter(adapter);
    }

    @Override
    public void updateUI() {

        // Sets a back icon, clears both right icons and passes false to the logo-title and
        // toolbar-background setters; onResume calls this again, so the bar is set back up
        // whenever the fragment returns.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);

        getBaseActivity().setRightIcon(0);

        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
    }

    @Override
    public void setUICallbacks() {
        // Back pops this fragment. The right icon and a tap on the empty view both start a sync
        // check and then rebuild the list at once from local data.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRightIconClick() {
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
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (timelineList != null && timelineList.getChildCount() != 0) {
                    int topRowVerticalPosition = (timelineList == null ||
                            timelineList.getChildCount() == 0) ? 0 : timelineList
                            .getChildAt(0).getTop();
                }

                // Fires when the last row is visible, for example 90 first plus 10 visible equals
                // 100 total; an empty list also matches, because 0 + 0 == 0. isLoadData is set
                // before the task starts, so later scroll events are ignored until it finishes.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!isLoadData && shoulLoadMore) {
                        isLoadData = true;

                        getNextData();
                    }
                }
            }
        });

        this.emptyTimelineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAppStatus();
                refreshData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the in-progress flag so that a load can be started again when the fragment comes
        // back.
        this.isLoadData = false;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the profile id and cursor id; the cursor date is written only when it is not null,
        // as a string in sdfTimeZone's pattern.
        outState.putInt(TimelineFragmentBackup.CURRENT_PROFILE_IDS, selectedProfileId);
        outState.putInt(TimelineFragmentBackup.CURRENT_TIMELINE_ID, currentPageID);

        if(currentPageDate != null) {
            outState.putString(TimelineFragmentBackup.CURRENT_TIMELINE_DATE, sdfTimeZone.format(currentPageDate));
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

        // Removes the sync listener from the host only when the activity exists and reports itself
        // active; the cast assumes the host is a DashboardActivity.
        DashboardActivity currentActivity = (DashboardActivity) getBaseActivity();
        if(currentActivity != null && currentActivity.isActivityActive()) {
            currentActivity.removeSyncingListener();
        }
    }

    @Override
    public String getPageTitle() {
        return "Timeline";
    }

    /**
     * Rebuilds data from scratch for the selected profile. With no cursor it asks for up to
     * PAGE_COUNT rows before now; with a cursor it calls the after-date query with that cursor and
     * no row limit. The rows are then grouped by day and type, the cursor moves to the last row,
     * and shoulLoadMore and the empty view are updated.
     */
    private void refreshData() {
        int currentProfileID = this.selectedProfileId;
        this.data.clear();

        List<Integer> idsList = new ArrayList<>();
        idsList.add(currentProfileID);

        List<TimeLineEntity> timeList = new ArrayList<>();

        // A null date means a first load, so cursor id -1 and the current time are passed as the
        // starting point.
        if(this.currentPageDate == null) {
            currentPageID = -1;
            this.currentPageDate = new Date();

            timeList = timeLineDB.getTimeLineByListProfileIdbeforeDate(idsList, currentPageDate, currentPageID, PAGE_COUNT);
        } else {
            timeList = timeLineDB.getTimeLineByListProfileIdafterDate(idsList, currentPageDate, currentPageID);
        }

        int index = 0;
        int listsize = timeList.size();
        int listlast = listsize - 1;

        List<TimelineChildModel> timelineChilds = new ArrayList<>();

        boolean isLastDate = false;

        Date tempDate = null;
        int tempProfId = 0;

        // Each row becomes a child in timelineChilds, which collects every day of this load. A
        // day's groups are built only when the next row has a different day key, so by then every
        // row of the finished day is already collected; the current row, added just before, is
        // left out because its day differs.
        for(TimeLineEntity entity: timeList) {
            TimelineChildModel mmm = new TimelineChildModel();

            mmm.setId(entity.getId());
            mmm.setProfId(entity.getProfId());
            mmm.setDate(entity.getDate());
            mmm.setType(entity.getType());
            mmm.setSubType(entity.getSubType());
            mmm.setSubTypeTrans(entity.getSubTypeTrans());
            mmm.setValue(entity.getValue());
            mmm.setTable(entity.getTable());
            mmm.setF_ID(entity.getF_ID());
            mmm.setTag(entity.getTags());

            timelineChilds.add(mmm);

            // Example with days A, A, B: rows 0 and 1 set isLastDate true with tempDate A. Row 2
            // differs from row 1, so A's groups are built from row 1's date, profile and id, and
            // isLastDate becomes false.
            if (index > 0) {
                int lastProfIdDate = timeList.get(index - 1).getProfId();
                Date lastDate = timeList.get(index - 1).getDate();
                int cid = timeList.get(index - 1).getId();

                String dateTimeLine1 = getDateTimeline(entity.getDate());
                String dateTimeLine2 = getDateTimeline(lastDate);

                if (!dateTimeLine1.equals(dateTimeLine2)) {

                    // Group names come from a database query for the distinct types on that day
                    // and profile, not from the rows loaded here; each name is trimmed before
                    // children are matched against it.
                    List<String> groups = timeLineDB.getDistinctTimelineTypeFromDate(lastDate, lastProfIdDate);
                    for (String group : groups) {
                        TimelineGroupModel modd = new TimelineGroupModel();

                        // Each group takes the id of the last row of its day.
                        modd.setId(cid);
                        modd.setDate(lastDate);
                        modd.setProfId(lastProfIdDate);

                        modd.setGroupName(group.trim());

                        List<TimelineChildModel> newchilds = new ArrayList<>();
                        int cindex = 0;

                        // Children are copies of the rows whose type and day key match, with ids
                        // renumbered 0, 1, 2 and so on within the group, so the copy does not keep
                        // the row's own id.
                        for (TimelineChildModel mmmm : timelineChilds) {
                            if (modd.getGroupName().equals(mmmm.getType()) &&
                                    this.getDateTimeline(modd.getDate()).equals(this.getDateTimeline(mmmm.getDate()))) {

                                TimelineChildModel mmmkl = new TimelineChildModel();

                                mmmkl.setId(cindex);
                                mmmkl.setProfId(mmmm.getProfId());
                                mmmkl.setDate(mmmm.getDate());
                                mmmkl.setType(mmmm.getType());
                                mmmkl.setSubType(mmmm.getSubType());
                                mmmkl.setSubTypeTrans(mmmm.getSubTypeTrans());
                                mmmkl.setValue(mmmm.getValue());
                                mmmkl.setTable(mmmm.getTable());
                                mmmkl.setF_ID(mmmm.getF_ID());
                                mmmkl.setTag(mmmm.getTag());
                                newchilds.add(mmmkl);
                                cindex++;
                            }
                        }

                        modd.setChild(newchilds);
                        data.add(modd);
                    }

                    isLastDate = false;

                } else {
                    // Same day as the previous row, so the day is still open; tempDate and
                    // tempProfId track it for the final step after the loop.
                    isLastDate = true;
                    tempDate = entity.getDate();
                    tempProfId = entity.getProfId();
                }

            } else {
                // The first row opens the first day.
                isLastDate = true;
                tempDate = entity.getDate();
                tempProfId = entity.getProfId();
            }

            // The last row becomes the cursor for the next query.
            if (index == timeList.size() - 1) {
                this.currentPageDate = entity.getDate();
                this.currentPageID = entity.getId();
            }

            index++;
        }

        // After the loop one day is still open. If the last row continued a day, isLastDate is
        // true and that day is built from tempDate. In the A, A, B example it is false, and the
        // else branch builds day B from the last row. A single row sets isLastDate on row 0, and
        // an empty list builds nothing.
        if (isLastDate) {
            List<String> groups = timeLineDB.getDistinctTimelineTypeFromDate(tempDate, tempProfId);
            for (String group : groups) {
                TimelineGroupModel modd = new TimelineGroupModel();

                modd.setDate(tempDate);
                modd.setProfId(tempProfId);

                modd.setGroupName(group.trim());

                List<TimelineChildModel> newchilds = new ArrayList<>();
                int cindex = 0;

                for (TimelineChildModel mmmm : timelineChilds) {
                    if (modd.getGroupName().equals(mmmm.getType()) &&
                            this.getDateTimeline(modd.getDate()).equals(this.getDateTimeline(mmmm.getDate()))) {

                        TimelineChildModel mmmkl = new TimelineChildModel();

                        mmmkl.setId(cindex);
                        mmmkl.setProfId(mmmm.getProfId());
                        mmmkl.setDate(mmmm.getDate());
                        mmmkl.setType(mmmm.getType());
                        mmmkl.setSubType(mmmm.getSubType());
                        mmmkl.setSubTypeTrans(mmmm.getSubTypeTrans());
                        mmmkl.setValue(mmmm.getValue());
                        mmmkl.setTable(mmmm.getTable());
                        mmmkl.setF_ID(mmmm.getF_ID());
                        mmmkl.setTag(mmmm.getTag());
                        newchilds.add(mmmkl);
                        cindex++;
                    }
                }

                modd.setChild(newchilds);
                data.add(modd);
            }
        } else if(listsize > 1) {
            int lastProfIdDate = timeList.get(listlast).getProfId();
            Date lastDate = timeList.get(listlast).getDate();
            int cid = timeList.get(listlast).getId();

            List<String> groups = timeLineDB.getDistinctTimelineTypeFromDate(lastDate, lastProfIdDate);
            for (String group : groups) {
                TimelineGroupModel modd = new TimelineGroupModel();

                modd.setId(cid);
                modd.setDate(lastDate);
                modd.setProfId(lastProfIdDate);

                modd.setGroupName(group.trim());

                List<TimelineChildModel> newchilds = new ArrayList<>();
                int cindex = 0;

                for (TimelineChildModel mmmm : timelineChilds) {
                    if (modd.getGroupName().equals(mmmm.getType()) &&
                            this.getDateTimeline(modd.getDate()).equals(this.getDateTimeline(mmmm.getDate()))) {

                        TimelineChildModel mmmkl = new TimelineChildModel();

                        mmmkl.setId(cindex);
                        mmmkl.setProfId(mmmm.getProfId());
                        mmmkl.setDate(mmmm.getDate());
                        mmmkl.setType(mmmm.getType());
                        mmmkl.setSubType(mmmm.getSubType());
                        mmmkl.setSubTypeTrans(mmmm.getSubTypeTrans());
                        mmmkl.setValue(mmmm.getValue());
                        mmmkl.setTable(mmmm.getTable());
                        mmmkl.setF_ID(mmmm.getF_ID());
                        mmmkl.setTag(mmmm.getTag());
                        newchilds.add(mmmkl);
                        cindex++;
                    }
                }

                modd.setChild(newchilds);
                data.add(modd);
            }
        }


        adapter.notifyDataSetChanged();

        // Compares the profile's stored row count with the number of groups now in data; paging
        // stays enabled only while the row count is larger.
        long totalCount = timeLineDB.getTimeLineCountByListProfileId(idsList);
        int currentCount = data.size();

        if(totalCount <= currentCount) {
            shoulLoadMore = false;
        } else {
            shoulLoadMore = true;
        }

        // With no groups the cursor is cleared, so the next refresh queries from now again, and
        // the empty view takes the list's place.
        if (this.data.size() > 0) {
            this.setEmptyViewLayout(false);
        } else {
            this.currentPageDate = null;
            this.setEmptyViewLayout(true);
        }
    }

    private void setEmptyViewLayout(boolean isEmpty) {
        // Exactly one of the list and the empty view is visible after each call.
        if (isEmpty) {
            this.timelineList.setVisibility(View.GONE);
            this.emptyTimelineLayout.setVisibility(View.VISIBLE);
        } else {
            this.timelineList.setVisibility(View.VISIBLE);
            this.emptyTimelineLayout.setVisibility(View.GONE);
        }
    }

    private void checkAppStatus() {

        // When connected, this fragment registers for the host's sync-finished callback and a sync
        // is started with argument 3. Offline, it goes straight to dismissSyncingView, which
        // rebuilds from local data. Callers then call refreshData at once, so local rows are drawn
        // before any sync result arrives.
        if (FunctionUtil.isConnected(getBaseActivity())) {
            // do update

            DashboardActivity activity = (DashboardActivity) getBaseActivity();
            activity.setSyncingListener(this);

            activity.syncingData(3);
            activity.setOnSyncing(false);

        } else {
            this.dismissSyncingView();
        }
    }

    /**
     * Ends a sync round. It hides the progress dialog if showing, resets the cursor so that
     * refreshData takes its first-page branch, and rebuilds the list. All of this is skipped when
     * isFragmentSafety() reports false, though isRefreshed is still cleared.
     */
    public void dismissSyncingView() {
        this.isRefreshed = false;

        if (isFragmentSafety()) {
            if (loading.isShowing()) {
                loading.dismiss();
            }

            currentPageID = -1;
            currentPageDate = null;

            refreshData();
        }
    }

    @Override
    public void onSyncingDone(boolean success) {
        // Runs after every sync whether it succeeded or not; the success flag is not read.
        dismissSyncingView();
    }

    private void prepareProfileLayout() {
        String name = "";

        if (this.selectedProfile != null) {
            String firstName = this.selectedProfile.getFirstName();
            if (firstName.isEmpty()) {
                name = this.selectedProfile.getLastName();
            } else {
                name = firstName + " " + this.selectedProfile.getLastName();
            }

            name = name.trim();
            if (name.isEmpty()) {
                name = getResources().getString(R.string.unknown);
            }

        }
    }

    private void initAddStatisticDialog() {

    }

    private void openFilterDialog() {

    }

    private void openMedicalHistoryDialog() {

    }


    // Loads the next page of timeline entries after a short delay
    private void getNextData() {
        // The background step only sleeps for a second and returns an empty string. The query and
        // grouping run in onPostExecute on the main thread, where data and the adapter can be
        // changed.
        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (Exception anyException) {
                    anyException.printStackTrace();
                }

                return "";
            }

            @Override
            protected void onPostExecute(String completed) {
                // The task is unregistered and the loading flag cleared before the safety check,
                // so a later scroll can start a new load even when this result is dropped.
                removeTask(this);
                isLoadData = false;

                if(isFragmentSafety()) {
                    int currentProfileID = selectedProfileId;

                    List<Integer> idsList = new ArrayList<>();
                    idsList.add(currentProfileID);

                    List<TimeLineEntity> timeList = new ArrayList<>();

                    // Falls back to a first page from now when there is no cursor or nothing is
                    // loaded yet; otherwise it continues from the last loaded row.
                    if(currentPageDate == null || data.isEmpty()) {
                        currentPageID = -1;
                        currentPageDate = new Date();
                    }

                    // Unlike refreshData, results are appended to data without clearing it, using
                    // the same day-and-type grouping.
                    timeList = timeLineDB.getTimeLineByListProfileIdbeforeDate(idsList, currentPageDate, currentPageID, PAGE_COUNT);

                    int index = 0;
                    int listsize = timeList.size();
                    int listlast = listsize - 1;

                    List<TimelineChildModel> timelineChilds = new ArrayList<>();

                    boolean isLastDate = false;

                    Date tempDate = null;
                    int tempProfId = 0;

                    // Here timelineChilds holds only this page's rows, so a day whose rows span
                    // two pages gets groups from each page, each built from that page's rows.
                    for(TimeLineEntity entity: timeList) {
                        TimelineChildModel mmm = new TimelineChildModel();

                        mmm.setId(entity.getId());
                        mmm.setProfId(entity.getProfId());
                        mmm.setDate(entity.getDate());
                        mmm.setType(entity.getType());
                        mmm.setSubType(entity.getSubType());
                        mmm.setSubTypeTrans(entity.getSubTypeTrans());
                        mmm.setValue(entity.getValue());
                        mmm.setTable(entity.getTable());
                        mmm.setF_ID(entity.getF_ID());
                        mmm.setTag(entity.getTags());

                        timelineChilds.add(mmm);

                        if (index > 0) {
                            int lastProfIdDate = timeList.get(index - 1).getProfId();
                            Date lastDate = timeList.get(index - 1).getDate();
                            int cid = timeList.get(index - 1).getId();

                            String dateTimeLine1 = getDateTimeline(entity.getDate());
                            String dateTimeLine2 = getDateTimeline(lastDate);

                            if (!dateTimeLine1.equals(dateTimeLine2)) {

                                List<String> groups = timeLineDB.getDistinctTimelineTypeFromDate(lastDate, lastProfIdDate);
                                for (String group : groups) {
                                    TimelineGroupModel modd = new TimelineGroupModel();

                                    modd.setId(cid);
                                    modd.setDate(lastDate);
                                    modd.setProfId(lastProfIdDate);

                                    modd.setGroupName(group.trim());

                                    List<TimelineChildModel> newchilds = new ArrayList<>();
                                    int cindex = 0;

                                    for (TimelineChildModel mmmm : timelineChilds) {
                                        if (modd.getGroupName().equals(mmmm.getType()) &&
                                                getDateTimeline(modd.getDate()).equals(getDateTimeline(mmmm.getDate()))) {

                                            TimelineChildModel mmmkl = new TimelineChildModel();

                                            mmmkl.setId(cindex);
                                            mmmkl.setProfId(mmmm.getProfId());
                                            mmmkl.setDate(mmmm.getDate());
                                            mmmkl.setType(mmmm.getType());
                                            mmmkl.setSubType(mmmm.getSubType());
                                            mmmkl.setSubTypeTrans(mmmm.getSubTypeTrans());
                                            mmmkl.setValue(mmmm.getValue());
                                            mmmkl.setTable(mmmm.getTable());
                                            mmmkl.setF_ID(mmmm.getF_ID());
                                            mmmkl.setTag(mmmm.getTag());
                                            newchilds.add(mmmkl);
                                            cindex++;
                                        }
                                    }

                                    modd.setChild(newchilds);
                                    data.add(modd);
                                }

                                isLastDate = false;

                            } else {
                                isLastDate = true;
                                tempDate = entity.getDate();
                                tempProfId = entity.getProfId();
                            }

                        } else {
                            isLastDate = true;
                            tempDate = entity.getDate();
                            tempProfId = entity.getProfId();
                        }

                        // The last row of this page becomes the cursor for the next page.
                        if (index == timeList.size() - 1) {
                            currentPageDate = entity.getDate();
                            currentPageID = entity.getId();
                        }

                        index++;
                    }

                    if (isLastDate) {
                        List<String> groups = timeLineDB.getDistinctTimelineTypeFromDate(tempDate, tempProfId);
                        for (String group : groups) {
                            TimelineGroupModel modd = new TimelineGroupModel();

                            modd.setDate(tempDate);
                            modd.setProfId(tempProfId);

                            modd.setGroupName(group.trim());

                            List<TimelineChildModel> newchilds = new ArrayList<>();
                            int cindex = 0;

                            for (TimelineChildModel mmmm : timelineChilds) {
                                if (modd.getGroupName().equals(mmmm.getType()) &&
                                        getDateTimeline(modd.getDate()).equals(getDateTimeline(mmmm.getDate()))) {

                                    TimelineChildModel mmmkl = new TimelineChildModel();

                                    mmmkl.setId(cindex);
                                    mmmkl.setProfId(mmmm.getProfId());
                                    mmmkl.setDate(mmmm.getDate());
                                    mmmkl.setType(mmmm.getType());
                                    mmmkl.setSubType(mmmm.getSubType());
                                    mmmkl.setSubTypeTrans(mmmm.getSubTypeTrans());
                                    mmmkl.setValue(mmmm.getValue());
                                    mmmkl.setTable(mmmm.getTable());
                                    mmmkl.setF_ID(mmmm.getF_ID());
                                    mmmkl.setTag(mmmm.getTag());
                                    newchilds.add(mmmkl);
                                    cindex++;
                                }
                            }

                            modd.setChild(newchilds);
                            data.add(modd);
                        }
                    } else if(listsize > 1) {
                        int lastProfIdDate = timeList.get(listlast).getProfId();
                        Date lastDate = timeList.get(listlast).getDate();
                        int cid = timeList.get(listlast).getId();

                        List<String> groups = timeLineDB.getDistinctTimelineTypeFromDate(lastDate, lastProfIdDate);
                        for (String group : groups) {
                            TimelineGroupModel modd = new TimelineGroupModel();

                            modd.setId(cid);
                            modd.setDate(lastDate);
                            modd.setProfId(lastProfIdDate);

                            modd.setGroupName(group.trim());

                            List<TimelineChildModel> newchilds = new ArrayList<>();
                            int cindex = 0;

                            for (TimelineChildModel mmmm : timelineChilds) {
                                if (modd.getGroupName().equals(mmmm.getType()) &&
                                        getDateTimeline(modd.getDate()).equals(getDateTimeline(mmmm.getDate()))) {

                                    TimelineChildModel mmmkl = new TimelineChildModel();

                                    mmmkl.setId(cindex);
                                    mmmkl.setProfId(mmmm.getProfId());
                                    mmmkl.setDate(mmmm.getDate());
                                    mmmkl.setType(mmmm.getType());
                                    mmmkl.setSubType(mmmm.getSubType());
                                    mmmkl.setSubTypeTrans(mmmm.getSubTypeTrans());
                                    mmmkl.setValue(mmmm.getValue());
                                    mmmkl.setTable(mmmm.getTable());
                                    mmmkl.setF_ID(mmmm.getF_ID());
                                    mmmkl.setTag(mmmm.getTag());
                                    newchilds.add(mmmkl);

                                    // Logs the date of each child added to a day that only the
                                    // final row opened.
                                    System.out.println("RESPONSE SYNC EVENT Add CHILD LAST TIMELINE : " + mmmm.getDate());
                                    cindex++;
                                }
                            }

                            System.out.println("RESPONSE SYNC EVENT Add PARENT LAST TIMELINE : " + lastDate);

                            modd.setChild(newchilds);
                            data.add(modd);
                        }
                    }

                    adapter.notifyDataSetChanged();

                    long totalCount = timeLineDB.getTimeLineCountByListProfileId(idsList);
                    int currentCount = data.size();

                    // Paging stops when the stored row count no longer exceeds the group count or
                    // this page came back empty; either case ends further loads started by
                    // scrolling.
                    if(totalCount <= currentCount || timeList.isEmpty()) {
                        shoulLoadMore = false;
                    } else {
                        shoulLoadMore = true;
                    }
                }
            }
        };
        // Registered with the fragment's task tracking and run on the shared thread pool instead
        // of the serial executor, so it does not queue behind other AsyncTasks.
        this.registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Day key used for grouping: the sdfBase string for a date, or the literal unknown for null,
     * so every row with a null date falls into one shared day.
     */
    private String getDateTimeline(Date date) {
        String result = "unknown";

        if (date != null) {
           result = sdfBase.format(date);
        }

        return result;
    }

}
