/*
 * Lists the events of one profile on one date and lets the user set a reminder interval for all of
 * them. Callers pass the profile id through initData and the date, as yyyy-MM-dd, under the
 * argument key "selectedDateEvent". Each updateUI starts a background load. On a non-empty result
 * it stores the reminder ids, fills the list and formats the date heading. On an empty result it
 * replaces this screen with CalendarAddEventFragment for the same date. Tapping a row opens
 * EventDetailFragment. Checking a reminder option sends the interval in days together with the
 * stored ids. The floating button also switches to the add-event screen.
 */
package com.galvovex.fragment.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.EventAdapter;
import com.galvovex.api.TaskGetEventReminderByDate;
import com.galvovex.api.TaskUpdateIntervalReminderEvent;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.callbacks.RecyclerItemClickListener;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.Request.UpdateIntervalReminderRequest;
import com.galvovex.model.Response.BaseReminder;
import com.galvovex.model.Response.EventBaseResponse;
import com.galvovex.model.Response.EventResponse;
import com.galvovex.util.LogTrackContent;
import com.galvovex.view.TextViewSemiBold;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import toan.android.floatingactionmenu.FloatingActionButton;

public class CalendarEventDetailFragment extends BaseFragmentWithActionBar implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private int selectedProfileId;
    /**
     * Set only by a successful, non-empty load, and null before one. Row clicks index into it by
     * position. It is the same list given to the adapter, so positions match.
     */
    private List<EventResponse> eventsData;
    private ProgressBar loading;
    private LinearLayout emptyEvent;
    private RelativeLayout layoutEvent;
    private RecyclerView eventList;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    protected FloatingActionButton addButton;
    RelativeLayout mRelativeLayout;
    /**
     * Bundle key under which a tapped EventResponse is passed to EventDetailFragment.
     */
    public static final String EVENT = "event";
    private TextViewSemiBold dateText;
    private String selectedDate;
    private RadioGroup radioGroup;
    /**
     * Reminder interval in days: 1 for the one-day option, 7 for the one-week option. A label
     * matching neither keeps the previous value, which starts at 0.
     */
    private int selectReminderSet;
    /**
     * Ids are replaced on every successful load. The update request sends the ids of the events
     * last loaded.
     */
    List<Integer> reminderIds = new ArrayList<>();

    /**
     * Must run before updateUI, since every load and every add-event hand-off sends
     * selectedProfileId.
     */
    public void initData(int selectedProfileId) {
        this.selectedProfileId = selectedProfileId;
    }

    public static CalendarEventDetailFragment newInstance() {
        return newInstance("", "");
    }

    public static CalendarEventDetailFragment newInstance(String param1, String param2) {
        CalendarEventDetailFragment fragment = new CalendarEventDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CalendarEventDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The date comes from a key separate from the newInstance parameters. If the caller never
        // sets it, the value is null.
        if (getArguments() != null) {
            selectedDate = getArguments().getString("selectedDateEvent");
        }
    }

    @Override
    public void initView(View view) {
        loading = (ProgressBar) view.findViewById(R.id.loading);
        emptyEvent = (LinearLayout) view.findViewById(R.id.emptyEvent);
        layoutEvent = (RelativeLayout) view.findViewById(R.id.layoutEvent);
        dateText = (TextViewSemiBold) view.findViewById(R.id.dateText);
        eventList = (RecyclerView) view.findViewById(R.id.listEvent);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.layoutListEvent);
        radioGroup = (RadioGroup) view.findViewById(R.id.groupReminder);
        addButton = (FloatingActionButton) view.findViewById(R.id.base_btn_add);
        LogTrackContent.setViewEvent("LIST EVENT CALENDAR", "CALENDAR", "CALENDAR-2");
    }

    @Override
    public void setUICallbacks() {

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

        // Wraps the tapped row's event in a bundle and pushes an EventDetailFragment for the same
        // profile. The handler returns null, so it hands back no FragmentTransaction.
        eventList.addOnItemTouchListener(
                new RecyclerItemClickListener(getBaseActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public FragmentTransaction onItemClick(View view, int position) {
                        EventResponse item = eventsData.get(position);
                        DashboardActivity activity = DashboardActivity.instance;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(EVENT, item);
                        EventDetailFragment detailFragment = new EventDetailFragment();
                        detailFragment.initData(selectedProfileId);
                        detailFragment.setArguments(bundle);
                        activity.pushFragmentDashboard(detailFragment);
                        return null;
                    }
                }));

        // Maps the checked button's label to days by comparing it with the two string resources,
        // then sends the update right away.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
                if (null != rb && checkedId > -1) {
                    String selectedValue = rb.getText().toString();
                    if (getBaseActivity().getResources().getString(R.string.one_day_before).equals(selectedValue)) {
                        selectReminderSet = 1;
                    } else if (getBaseActivity().getResources().getString(R.string.one_week_before).equals(selectedValue)) {
                        selectReminderSet = 7;
                    }
                    // Uses reminderIds from the latest successful load. If no load has succeeded
                    // yet, the list is empty and the request carries no ids.
                    updateIntervalReminder();
                }
            }
        });
        addButton.setOnClickListener(this);

    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
        // Runs on every updateUI, so returning to this screen reloads the list and its ids.
        getEventByDate();
    }


    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.calendar);
    }

    private void getEventByDate() {
        // Shows only the spinner while loading, so a stale list or empty state is not visible
        // during the request.
        loading.setVisibility(View.VISIBLE);
        emptyEvent.setVisibility(View.GONE);
        layoutEvent.setVisibility(View.GONE);
        // The task receives its parameters as an untyped list: profile id first, date second.
        List<Object> taskParams = new ArrayList<>();
        taskParams.add(selectedProfileId);
        taskParams.add(selectedDate);
        TaskGetEventReminderByDate taskGetEventbyProfile = new TaskGetEventReminderByDate(getActivity()) {
            @Override
            protected void onSuccessGetRemindersDate(EventBaseResponse tasksResponse) {
                removeTask(this);
                if (!isFragmentSafety()) {
                    return;
                }
                // Only a non-null, non-empty reminder list counts as a result. Anything else falls
                // through to the add-event branch below.
                if (null != tasksResponse && null != tasksResponse.getReminders() && tasksResponse.getReminders().size() > 0) {
                    if (null != tasksResponse.getReminders()) {
                        // Cleared before refilling so the ids are replaced by this load, not
                        // appended to the last one.
                        reminderIds.clear();
                        for (EventResponse item : tasksResponse.getReminders()) {
                            reminderIds.add(item.getReminder_id());
                        }
                        APP.logError("R ID " + reminderIds.size());
                    }
                    eventsData = new ArrayList<>();
                    eventsData = tasksResponse.getReminders();
                    loading.setVisibility(View.GONE);
                    emptyEvent.setVisibility(View.GONE);
                    layoutEvent.setVisibility(View.VISIBLE);
                    mLayoutManager = new LinearLayoutManager(getActivity());
                    eventList.setLayoutManager(mLayoutManager);
                    mAdapter = new EventAdapter(getBaseActivity(), tasksResponse.getReminders());
                    eventList.setAdapter(mAdapter);
                    // Turns the yyyy-MM-dd argument into day, full month name and year for the
                    // heading. If parsing fails, the stack trace is printed and the heading is set
                    // to an empty string.
                    SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat postFormater = new SimpleDateFormat("dd MMMM yyyy");
                    String dateString = "";
                    try {
                        Date dateObj = curFormater.parse(selectedDate);
                        dateString = postFormater.format(dateObj);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dateText.setText(dateString);
                } else {
                    // no events on this date: go straight to adding one
                    getFragmentManager().popBackStack();
                    // Pops this screen first, so going back from the add screen does not return to
                    // an empty list. The add screen is given the same profile and date.
                    CalendarAddEventFragment detailFragment = new CalendarAddEventFragment();
                    detailFragment.initData(selectedProfileId, selectedDate);
                    DashboardActivity activity = DashboardActivity.instance;
                    activity.pushFragmentDashboard(detailFragment);
                }
            }

            @Override
            protected void onFailedGetRemindersDate(String msg) {
                removeTask(this);
                if (!isFragmentSafety()) {
                    return;
                }
                // A failed load shows the empty state and no alert, and it leaves reminderIds and
                // eventsData as they were.
                loading.setVisibility(View.GONE);
                emptyEvent.setVisibility(View.VISIBLE);
                layoutEvent.setVisibility(View.GONE);
            }
        };
        registerTask(taskGetEventbyProfile);
        taskGetEventbyProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskParams);
    }

    /**
     * Sends the chosen interval together with every loaded reminder id in one request. Success
     * changes nothing on screen, and a failed task shows its message in an alert.
     */
    private void updateIntervalReminder() {
        UpdateIntervalReminderRequest reminderRequest = new UpdateIntervalReminderRequest();
        reminderRequest.setInterval(selectReminderSet);
        reminderRequest.setReminder_ids(reminderIds);
        TaskUpdateIntervalReminderEvent taskUpdateEvent = new TaskUpdateIntervalReminderEvent(getActivity()) {
            @Override
            protected void onSuccessUpdateEvent(BaseReminder tasksResponse) {
                removeTask(this);
                if (!isFragmentSafety()) {
                    return;
                }
                if (null != tasksResponse && tasksResponse.getSuccess()) {

                }
            }

            @Override
            protected void onFailedUpdateEvent(String msg) {
                removeTask(this);
                if (!isFragmentSafety()) {
                    return;
                }
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), msg, false);
            }

        };
        registerTask(taskUpdateEvent);
        taskUpdateEvent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reminderRequest);
    }

    @Override
    public void onClick(View view) {
        // Same hand-off as an empty load: pop this screen, then push the add-event screen for the
        // same profile and date.
        if (view == addButton) {
            getFragmentManager().popBackStack();
            CalendarAddEventFragment detailFragment = new CalendarAddEventFragment();
            detailFragment.initData(selectedProfileId, selectedDate);
            DashboardActivity activity = DashboardActivity.instance;
            activity.pushFragmentDashboard(detailFragment);
        }

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_calendar_event_detail;
    }

}
