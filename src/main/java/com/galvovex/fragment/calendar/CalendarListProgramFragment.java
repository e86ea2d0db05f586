/*
 * Lists the programs fetched from the server and lets the user pick one to add to the calendar for
 * the profile id supplied through initData. initView shows a spinner and starts getProgram, whose
 * callback either fills the RecyclerView or shows the empty layout. Tapping a program pushes
 * CalenderAddProgramFragment with the program and the profile id, and the left toolbar icon acts
 * as back.
 */
package com.galvovex.fragment.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.ProgramAdapter;
import com.galvovex.api.TaskGetAllProgram;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.entities.ProgramEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.Response.ProgramModel;
import com.galvovex.util.LogTrackContent;

import java.util.ArrayList;
import java.util.List;

public class CalendarListProgramFragment extends BaseFragmentWithActionBar implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView program_list;
    /**
     * Holds the same entities that are added to the adapter.
     */
    private List<ProgramEntity> programList;
    private ProgramAdapter adapterProgram;

    private ProgressBar loading;
    private LinearLayout emptyProgram;

    private String mParam1;
    private String mParam2;
    /**
     * Set only through initData and held in a field, not in the arguments; it must be set before
     * the view is created because getProgram sends it with the request.
     */
    private int selectedProfileId;

    public void initData(int id) {
        selectedProfileId = id;
    }

    public static CalendarListProgramFragment newInstance() {
        return newInstance("", "");
    }

    public static CalendarListProgramFragment newInstance(String param1, String param2) {
        CalendarListProgramFragment fragment = new CalendarListProgramFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    public CalendarListProgramFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void initView(View view) {

        loading = (ProgressBar) view.findViewById(R.id.loading);
        program_list = (RecyclerView) view.findViewById(R.id.program_list);
        emptyProgram = (LinearLayout) view.findViewById(R.id.emptyProgram);

        // The spinner stays visible until the task reports success or failure.
        loading.setVisibility(View.VISIBLE);

        getProgram();
        LogTrackContent.setViewEvent("PROGRAM LIST CALENDAR", "CALENDAR", "CALENDAR-5");
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // updateUI sets the left icon to the back arrow, so a tap leaves this screen.
                backPressManagement();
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
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.list_program_event);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_calendarlistprogram;
    }

    @Override
    public void onClick(View view) {

    }

    private class MyProgramAdapterListener implements ProgramAdapter.Listener {

        @Override
        public void onListItemClick(ProgramEntity program) {

            // The program goes to the next screen as a Serializable under the key "item", and the
            // profile id goes through initData.
            CalenderAddProgramFragment fragment = new CalenderAddProgramFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("item", program);
            fragment.setArguments(bundle);
            fragment.initData(selectedProfileId);
            DashboardActivity.instance.pushFragmentDashboard(fragment);

        }

        @Override
        public void onConnectProgram(ProgramEntity item) {

        }
    }

    private void getProgram() {
        // Both the list and the adapter are recreated on each fetch.
        programList = new ArrayList<>();
        adapterProgram = new ProgramAdapter(getActivity(), new MyProgramAdapterListener());
        TaskGetAllProgram task = new TaskGetAllProgram(getActivity()) {
            @Override
            protected void onSuccessGetProgram(ProgramModel response) {
                removeTask(this);
                APP.log("Hasil "+selectedProfileId);
                if(isFragmentSafety()) {
                    // A null program list shows the empty layout. A non-null but empty list shows
                    // an empty RecyclerView instead and leaves emptyProgram as the layout set it.
                    if(response.getPrograms() != null) {
                        loading.setVisibility(View.GONE);
                        program_list.setVisibility(View.VISIBLE);
                        for (int i=0; i <response.getPrograms().size(); i++) {
                            // Copies each response program into a ProgramEntity field by field.
                            ProgramEntity entity = new ProgramEntity();
                            entity.setId(response.getPrograms().get(i).getId());
                            entity.setClinic_id(response.getPrograms().get(i).getClinicId());
                            entity.setName(response.getPrograms().get(i).getName());
                            entity.setDescription(response.getPrograms().get(i).getDescription());
                            entity.setAuthor(response.getPrograms().get(i).getAuthor());
                            entity.setRepeat(response.getPrograms().get(i).getRepeat());
                            entity.setDuration(response.getPrograms().get(i).getDuration());
                            entity.setSchedule(response.getPrograms().get(i).getSchedules());
                            programList.add(entity);
                            adapterProgram.addItem(entity);
                        }
                        // The adapter is attached only after all items have been added.
                        program_list.setAdapter(adapterProgram);
                        program_list.setHasFixedSize(true);
                        program_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    }
                    else {
                        loading.setVisibility(View.GONE);
                        program_list.setVisibility(View.GONE);
                        emptyProgram.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            protected void onFailedGetProgram(String message) {
                // Failure shows the empty layout, the same as a null program list.
                if(isFragmentSafety()) {
                    loading.setVisibility(View.GONE);
                    program_list.setVisibility(View.GONE);
                    emptyProgram.setVisibility(View.VISIBLE);
                }
            }
        };
        registerTask(task);
        // The profile id is the only parameter passed to the task.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedProfileId);
    }

    private void backPressManagement() {
        finishAddProgram();
    }

    private void finishAddProgram() {
        ((DashboardActivity) getBaseActivity()).setListener(null);
        getBaseActivity().onBackPressed();
    }
}
