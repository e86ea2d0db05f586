/*
 * Shows a month calendar for the selected profile, marks days that have reminders fetched from the
 * server, and lets the user switch profile, jump to another year, open a day's events, or start
 * adding an event or program. onCreate settles which profile is active and publishes it through
 * GlobalVar, initView sets up the calendar, setUICallbacks wires the toolbar, picker, floating
 * menu and calendar listeners, and updateUI refreshes the toolbar, the profile list and the month
 * markers. Profile switches and month changes both reach getEventBymonth, which resets the
 * decorators and starts an asynchronous request for that month. The navigation actions all read
 * the profile id from the shared selectedProfile field.
 */
package com.galvovex.fragment.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.ProfileSelectorListAdapter;
import com.galvovex.api.TaskGetEventReminderByMonth;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Response.EventBaseResponse;
import com.galvovex.model.Response.EventResponse;
import com.galvovex.util.LogTrackContent;
import com.galvovex.view.decorators.EventDecorator;
import com.galvovex.view.decorators.HighlightWeekendsDecorator;
import com.galvovex.view.decorators.OneDayDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class CalendarFragment extends BaseFragmentWithActionBar implements OnDateSelectedListener, OnMonthChangedListener {
    /**
     * Bundle key under which onDateSelected passes the tapped day, formatted as yyyy-MM-dd, to
     * CalendarEventDetailFragment.
     */
    public static final String SELECTED_DATE_EVENT = "selectedDateEvent";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private MaterialCalendarView calendarView;
    private RecyclerView myProfileList;
    private ImageView scrollUp;
    private String mParam1;
    private String mParam2;
    private View choiceMonthYear;
    private ProfileSelectorListAdapter profileSelectorAdapter;
    private ViewAnimator selectProfileAnimator;
    private int profileId;
    private ProfileEntity selectedProfile;
    private boolean isShowSelectProfile;
    private List<ProfileEntity> profiles;
    private Profile profileDB;
    /**
     * "M" yields the month number 1 to 12 without padding, for example "5" for May, and is parsed
     * with Integer.valueOf; CalendarDay.from in this calendar library takes a zero-based month,
     * which is why the readers of this value subtract from it.
     */
    SimpleDateFormat sdfMonth = new SimpleDateFormat("M");
    SimpleDateFormat sdfMonthName = new SimpleDateFormat("MMMM");
    SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
    /**
     * currentYear is set once in initView and afterwards only seeds the year picker and its range.
     */
    private int currentMonth, currentYear;
    private View transparentBlackBG;
    private FloatingActionButton addEventButton;
    private FloatingActionButton addProgramButton;
    private FloatingActionsMenu dashboardAction;

    /**
     * Convenience factory that passes empty strings for both arguments.
     */
    public static CalendarFragment newInstance() {
        return newInstance("", "");
    }

    public static CalendarFragment newInstance(String param1, String param2) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    public CalendarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        profileDB = new Profile(getActivity());
        // Loads the profiles of the account id stored under the "current_account" preference; the
        // fallback below reads element 0, so it requires at least one profile when no selection is
        // stored.
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        // A stored selection of 0 is treated as no selection, so the account's first profile is
        // used instead.
        if (GlobalVar.getInstance().getSelectedProfile() == 0) {
            profileId = profiles.get(0).getId();
        } else {
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }
        selectedProfile = profileDB.getProfileById(profileId);
        // Publishes the resolved profile so that other screens, and later instances of this
        // fragment, start with the same one.
        setGlobalProfile();
    }

    @Override
    public void initView(View view) {

        selectProfileAnimator = (ViewAnimator) view.findViewById(R.id.select_profile_animator);
        myProfileList = (RecyclerView) view.findViewById(R.id.myProfileList);
        scrollUp = (ImageView) view.findViewById(R.id.scrollUp);
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendar);
        choiceMonthYear = view.findViewById(R.id.choiceMonthYear);
        transparentBlackBG = view.findViewById(R.id.dashboard_backgrounds);
        dashboardAction = (FloatingActionsMenu) view.findViewById(R.id.dashboard_actions);
        addEventButton = (FloatingActionButton) view.findViewById(R.id.add_new_event);
        addProgramButton = (FloatingActionButton) view.findViewById(R.id.add_new_program_event);
        // The dim background starts hidden and is shown only while the floating action menu is
        // expanded.
        transparentBlackBG.setVisibility(View.GONE);

        calendarView.state().edit().setFirstDayOfWeek(Calendar.SUNDAY).setCalendarDisplayMode(CalendarMode.MONTHS).commit();
        calendarView.addDecorators(new HighlightWeekendsDecorator(), new OneDayDecorator());

        // The 1-based month minus 2 is the previous month in zero-based form: a calendar showing
        // May gives 5 - 2 = 3, which CalendarDay.from reads as April.
        currentMonth = Integer.valueOf(sdfMonth.format(calendarView.getCurrentDate().getDate())) - 2;
        currentYear = Integer.valueOf(sdfYear.format(calendarView.getCurrentDate().getDate()));

        // reloadCalendarView sets the given month and then calls goToNext, so the April day built
        // above brings the calendar back to May, the month it was already showing.
        reloadCalendarView(CalendarDay.from(currentYear, currentMonth, 1));

        LogTrackContent.setViewEvent("CALENDAR", "DASHBOARD", "DASHBOARD CALENDAR 3");

    }

    @Override
    public void setUICallbacks() {
        // The left toolbar icon shows the selected profile's avatar (set in updateUI) and toggles
        // the profile selector panel.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                processAnimateSelectorProfile();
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

        scrollUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processAnimateSelectorProfile();
            }
        });

        // This fragment implements both listeners: tapping a day opens that day's details, and
        // paging to another month fetches markers for the new month.
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);

        choiceMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The month argument given to the picker is 0 and the initial year is currentYear.
                MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(getBaseActivity(),
                        new MonthPickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int month, int selectedYear) {
                                // The picker shows only years, so its month argument is ignored
                                // and the month comes from the page the calendar shows now. For
                                // example, with March displayed and a year Y picked, 3 - 2 = 1
                                // builds February of Y, and goToNext then lands on March of Y.
                                currentMonth = Integer.valueOf(sdfMonth.format(calendarView.getCurrentDate().getDate())) - 2;
                                CalendarDay day = CalendarDay.from(selectedYear, currentMonth, 1);
                                reloadCalendarView(day);
                            }
                        }, currentYear, 0);

                // Offers the years from currentYear - 100 through currentYear + 100.
                builder.showYearOnly()
                        .setYearRange(currentYear - 100, currentYear + 100)
                        .build().show();
            }
        });

        // Keeps the dim background in step with the menu: it is visible only while the menu is
        // expanded.
        dashboardAction.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                transparentBlackBG.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                transparentBlackBG.setVisibility(View.GONE);
            }
        });

        addEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dashboardAction.collapse();
                // A new event defaults to today's date in yyyy-MM-dd form, together with the
                // selected profile's id.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currentDateandTime = sdf.format(new Date());
                CalendarAddEventFragment fragment = new CalendarAddEventFragment();
                fragment.initData(selectedProfile.getId(), currentDateandTime);
                // Navigation goes through the static DashboardActivity.instance, so this relies on
                // that activity hosting the fragment.
                DashboardActivity.instance.pushFragmentDashboard(fragment);
            }
        });

        addProgramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dashboardAction.collapse();
                CalendarListProgramFragment fragment = new CalendarListProgramFragment();
                fragment.initData(selectedProfile.getId());
                DashboardActivity.instance.pushFragmentDashboard(fragment);
            }
        });
    }

    @Override
    public void updateUI() {

        getBaseActivity().setLeftIcon(selectedProfile.getAvatarUrl());
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        // Rebuilds the profile list and fetches markers for the month on screen, so a profile
        // switch refreshes both.
        updateListProfile();
        getEventBymonth(calendarView.getCurrentDate());
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.calendar);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cast requires that the host is a DashboardActivity; the syncing listener is removed
        // only while the activity exists and reports itself active.
        DashboardActivity activity = (DashboardActivity) super.getBaseActivity();
        if(activity != null && activity.isActivityActive()) {
            activity.removeSyncingListener();
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_calendar;
    }

    /**
     * Stores both the id and the entity in the GlobalVar singleton; onCreate reads the id back on
     * the next creation.
     */
    private void setGlobalProfile() {
        GlobalVar.getInstance().setSelectedProfile(selectedProfile.getId());
        GlobalVar.getInstance().setProfile(selectedProfile);
    }

    private void updateListProfile() {
        // A fresh adapter is built on each call, so repeated refreshes don't stack duplicate
        // items.
        profileSelectorAdapter = new ProfileSelectorListAdapter(getActivity(),
                new MyProfileSelectorAdapterListener(), false);

        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        // Persists the selection flag: the profile whose id matches selectedProfile is marked true
        // and every other profile false.
        for(ProfileEntity entity : profiles) {
            profileSelectorAdapter.addItem(entity);
            if(entity.getId() == selectedProfile.getId()) {
                profileDB.updateSelectedCurrentProfile(entity, true);
            }
            else {
                profileDB.updateSelectedCurrentProfile(entity, false);
            }

        }
        myProfileList.setAdapter(profileSelectorAdapter);
        profileSelectorAdapter.notifyDataSetChanged();
        myProfileList.setHasFixedSize(true);
        myProfileList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Formats the tapped day as yyyy-MM-dd for the detail screen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateandTime = sdf.format(date.getDate());

        DashboardActivity activity = DashboardActivity.instance;
        CalendarEventDetailFragment fragment = new CalendarEventDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString(SELECTED_DATE_EVENT, currentDateandTime);
        // The profile id goes through initData, and only the date goes through the bundle.
        fragment.initData(selectedProfile.getId());
        fragment.setArguments(bundle);

        activity.pushFragmentDashboard(fragment);
    }


    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Stores the 1-based month taken straight from the new page, without the offset used in
        // initView; onDateSet recomputes the value before it uses it.
        currentMonth = Integer.valueOf(sdfMonth.format(date.getDate()));
        getEventBymonth(date);

    }

    private class MyProfileSelectorAdapterListener implements ProfileSelectorListAdapter.Listener {

        @Override
        public void onListItemClick(ProfileEntity entity) {
            // The panel is open when an item is tapped, so this toggle closes it before the
            // profile switch.
            processAnimateSelectorProfile();
            processSelectedProfile(entity);
        }

        @Override
        public void onSelectedProfile(ProfileEntity entity) {

        }
    }

    /**
     * Toggles the profile selector between shown and hidden. The same two animations are set as
     * the in and out animations, and one of them is applied according to the new state.
     */
    private void processAnimateSelectorProfile() {
        // Load the custom animations
        Animation inAnimation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_top);
        Animation outAnimation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_bottom);

        selectProfileAnimator.setInAnimation(inAnimation);
        selectProfileAnimator.setOutAnimation(outAnimation);

        // The flag starts false, so the first call shows the panel.
        if(isShowSelectProfile) {
            isShowSelectProfile = false;
            selectProfileAnimator.setAnimation(outAnimation);
            selectProfileAnimator.setVisibility(View.GONE);
        }
        else {
            isShowSelectProfile = true;
            selectProfileAnimator.setAnimation(inAnimation);
            selectProfileAnimator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switching profile stores the entity, publishes it globally and runs updateUI, which redraws
     * the avatar, the list selection and the markers.
     */
    private void processSelectedProfile(ProfileEntity entity) {
        selectedProfile = entity;
        setGlobalProfile();
        updateUI();
    }


    private void getEventBymonth(CalendarDay date) {

        // removeDecorators() drops every decorator, including the weekend and today ones added in
        // initView; those are added back here, and an EventDecorator is added below.
        calendarView.removeDecorators();
        calendarView.addDecorators(new HighlightWeekendsDecorator(), new OneDayDecorator());
        // The request parameters are, in order, the 1-based month, the year and the profile id; a
        // page showing May sends [5, year, id].
        String currentDateYear = sdfYear.format(date.getDate());
        String currentDateMonth = sdfMonth.format(date.getDate());
        List<Integer> params = new ArrayList<>();
        params.add(Integer.valueOf(currentDateMonth));
        params.add(Integer.valueOf(currentDateYear));
        params.add(selectedProfile.getId());

        TaskGetEventReminderByMonth task = new TaskGetEventReminderByMonth(getActivity()) {
            @Override
            protected void onSuccessGetRemindersMonth(EventBaseResponse response) {
                // Unregisters the task before handling the result.
                removeTask(this);
                // Views are touched only when isFragmentSafety() returns true.
                if(isFragmentSafety()) {
                    if(response != null && response.getReminders() != null && response.getReminders().size()>0) {
                        ArrayList<CalendarDay> dates = new ArrayList<>();
                        for(EventResponse item : response.getReminders()) {
                            SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                // Each reminder's start_date is parsed as yyyy-MM-dd; an entry
                                // that fails to parse only prints its stack trace and is skipped,
                                // so it gets no marker.
                                Date d = simpDate.parse(item.getStart_date());
                                Calendar c = Calendar.getInstance();
                                c.setTime(d);
                                dates.add(CalendarDay.from(c));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // A single EventDecorator marks every parsed day.
                        calendarView.addDecorator(new EventDecorator((dates)));
                    }
                    else {
                        // With a null or empty reminder list, the base decorators are reset, so
                        // the month shows no event markers.
                        calendarView.removeDecorators();
                        calendarView.addDecorators(new HighlightWeekendsDecorator(), new OneDayDecorator());
                    }
                }
            }

            @Override
            protected void onFailedGetRemindersMonth(String message) {
                removeTask(this);
                // On failure the decorators stay as reset at the start of this method, so the
                // month shows no event markers.
                isFragmentSafety();
            }
        };
        registerTask(task);
        // Runs on the shared thread pool, so it does not wait behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom menu is shown again on each resume.
        DashboardActivity.instance.showBottomMenu();
    }

    /**
     * Lands one month after the given date, because goToNext follows setCurrentDate; callers pass
     * the month before the one they want.
     */
    private void reloadCalendarView(CalendarDay date) {
        calendarView.setCurrentDate(date);
        calendarView.goToNext();
    }


}
