/*
 * Shows a program passed in the fragment arguments and lets the user add it to the calendar from a
 * chosen start date. initView fills the read-only name, description, duration and schedule list
 * from the ProgramEntity, and setUICallbacks wires the back icon and the done button. When the
 * done button is pressed with a date set, addProgram sends the program id, start date and profile
 * id through TaskAddProgram. A successful reply clears the dashboard listener and pops the screen.
 * A failure shows the server message in an alert.
 */
package com.galvovex.fragment.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskAddProgram;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.entities.ProgramEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.Request.AddProgramRequest;
import com.galvovex.model.Response.BaseListProgram;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.ButtonRegular;
import com.galvovex.view.DateInput;
import com.galvovex.view.TextViewRegular;

import java.text.SimpleDateFormat;


public class CalenderAddProgramFragment extends BaseFragmentWithActionBar {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Profile the program is added for, set through initData; it stays 0 if initData is never
     * called, and that 0 is what the request then carries.
     */
    private int selectedProfileId;
    private DateInput add_start_date;
    private TextViewRegular program_name, program_deskripsi, durasi;
    private ButtonRegular program_add_done_btn;
    private ProgramEntity programEntity;
    private String _durasi = null;
    private ListView schedule;
    private ArrayAdapter<String> adapter;

    /**
     * Copied from the entity in initView, so it is only meaningful after the view has been built;
     * addProgram reads it from here.
     */
    private Integer program_id = 0;

    public CalenderAddProgramFragment()
    {
        // Required empty public constructor
    }

    /**
     * Must run before the done button is pressed, because addProgram reads selectedProfileId at
     * request time.
     */
    public void initData(int selectedProfileId) {
        this.selectedProfileId = selectedProfileId;
    }

    /**
     * Neither factory stores the "item" entry that initView reads, so the caller has to add a
     * ProgramEntity to the arguments before the view is created.
     */
    public static CalenderAddProgramFragment newInstance()
    {
        return newInstance("", "");
    }

    public static CalenderAddProgramFragment newInstance(String param1, String param2)
    {
        CalenderAddProgramFragment fragment = new CalenderAddProgramFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getFragmentLayout()
    {
        return R.layout.fragment_add_program_calender;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void initView(View contentView)
    {
        // The arguments must hold a ProgramEntity under "item"; without it the cast yields null
        // and the getId call below fails.
        programEntity = (ProgramEntity) getArguments().getSerializable("item");
        program_id = programEntity.getId();

        add_start_date = (DateInput)contentView.findViewById(R.id.add_start_date);
        program_name = (TextViewRegular)contentView.findViewById(R.id.program_name);
        program_deskripsi = (TextViewRegular)contentView.findViewById(R.id.program_deskripsi);
        durasi = (TextViewRegular)contentView.findViewById(R.id.durasi);
        schedule = (ListView)contentView.findViewById(R.id.schedule_list_program);

        // checkNullString turns a null into something isEmpty can test, so a null or empty name
        // both show "-"; for example a null name displays "-" and "Yoga" displays "Yoga".
        if(!StringUtil.checkNullString(programEntity.getName()).isEmpty())
        {
            program_name.setText(programEntity.getName());
        }else
        {
            program_name.setText("-");
        }
        if(!StringUtil.checkNullString(programEntity.getDescription()).isEmpty())
        {
            program_deskripsi.setText(programEntity.getDescription());
        }else
        {
            program_deskripsi.setText("-");
        }

        _durasi = String.valueOf(programEntity.getDuration());
        if(_durasi.toString()!=null)
        {
            durasi.setText(_durasi);
        }
        else
        {
            durasi.setText("-");
        }

        add_start_date.setHint(getResources().getString(R.string.start_date));
        // Each schedule string becomes one row in the platform's single-line list item layout.
        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, programEntity.getSchedule());
        schedule.setAdapter(adapter);
        program_add_done_btn = (ButtonRegular)contentView.findViewById(R.id.program_add_done_btn);

        APP.log("profile ID "+selectedProfileId);
        APP.log("id program"+programEntity.getId());

        //tracking screen
        LogTrackContent.setViewEvent("ADD PROGRAM EVENT CALENDAR", "CALENDAR", "CALENDAR-6");
    }

    @Override
    public void setUICallbacks()
    {
        getBaseActivity().setActionbarListener(new OnActionbarListener(){
            @Override
            public void onSelectIconClick(){}

            @Override
            public void onLeftIconClick()
            {
                backPressManagement();
            }

            @Override
            public void onRightIconClick(){}

            @Override
            public void onRight2IconClick(){}
        });

        // An empty date string only marks the date field with an error and sends nothing; any
        // non-empty date goes straight to addProgram.
        program_add_done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(add_start_date.getDateString().isEmpty())
                {
                    add_start_date.setError(getResources().getString(R.string.required_date_program));
                }else
                {
                    addProgram();
                }
            }
        });
    }

    @Override
    public void updateUI()
    {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
    }

    @Override
    public String getPageTitle()
    {
        return getResources().getString(R.string.add_new_program_event);
    }

    private void backPressManagement()
    {
        finishAddProgram();
    }

    /**
     * Clears the dashboard's listener before going back, so the activity holds no reference to
     * this fragment after it closes; the cast requires the host to be a DashboardActivity.
     */
    private void finishAddProgram()
    {
        ((DashboardActivity)getBaseActivity()).setListener(null);
        getBaseActivity().onBackPressed();
    }

    /**
     * Builds the request from program_id, the picked start date formatted as yyyy-MM-dd (for
     * example 2 March becomes "...-03-02"), and selectedProfileId, then runs it in the background.
     */
    public void addProgram()
    {
        SimpleDateFormat df_API = new SimpleDateFormat("yyyy-MM-dd");
        AddProgramRequest object = new AddProgramRequest();
        object.setProgram_id(program_id);
        object.setStart_date(df_API.format(add_start_date.getDate()));
        object.setProfile_id(selectedProfileId);

        // Both callbacks unregister the task first, so it is released even when the fragment has
        // already gone.
        TaskAddProgram mTasks = new TaskAddProgram(getActivity()){
            @Override
            protected void onSuccessAddProgram(BaseListProgram response) {
                removeTask(this);
                APP.log("Hasil "+response.getSuccess());
                APP.log("Hasil "+response.getMessage());
                // Stops here once the fragment is no longer usable, so nothing touches views or
                // the activity after detachment.
                if(!isFragmentSafety())
                    return;

                // Only a reply with success true closes the screen; a reply with success false
                // leaves it open and shows nothing.
                if(response != null && response.getSuccess()) {
                    finishAddProgram();
                }
            }

            @Override
            protected void onFailedAddProgram(String response) {
                removeTask(this);

                if(!isFragmentSafety())
                    return;

                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),response, false);

            }
        };
        registerTask(mTasks);
        // The thread pool executor lets this request run alongside other tasks instead of waiting
        // in the serial default queue.
        mTasks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object);
    }
}
