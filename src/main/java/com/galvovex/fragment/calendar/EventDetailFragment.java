/*
 * Shows one calendar event for editing, lets the user change its fields and saves the result with
 * TaskEditEVent, or deletes it with TaskDeleteEVent after a confirmation dialog. onCreate reads
 * the event from the arguments, initView binds the views and sets the time text, setUICallbacks
 * wires the toolbar, the repeat panel, the radio group and the done button, and updateUI copies
 * the event's values into the fields. Saving goes through checkError, and a successful edit or
 * delete clears the dashboard listener and navigates back. selectedProfileId must be supplied
 * through initData before either request is sent.
 */
package com.galvovex.fragment.calendar;

import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskDeleteEVent;
import com.galvovex.api.TaskEditEVent;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.model.BooleanModel;
import com.galvovex.model.Request.AddEventRequest;
import com.galvovex.model.Response.BaseEvent;
import com.galvovex.model.Response.EventResponse;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.DateInput;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventDetailFragment extends BaseFragmentWithActionBar implements View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Event being shown; it is read from the "event" argument in onCreate, and initView and
     * updateUI both dereference it, so that argument is required.
     */
    private EventResponse event;
    private int selectedProfileId;

    private EditText title;
    private TextInputLayout eventTitle;
    private EditText location;
    private TextInputLayout eventLocation;
    private EditText notes;
    private TextInputLayout eventNotes;
    private DateInput eventDate;
    private DateInput eventReminderDate;
    private Button doneButton;
    private ImageView repeatIcon;
    private RelativeLayout repeatLayout;
    private LinearLayout moreRepeatLayout;
    /**
     * Whether the repeat options panel is expanded; it is reset to false only in onCreate, so
     * updateUI restores the expanded or collapsed state each time the view is rebuilt.
     */
    private boolean isNoteShown;
    private TextView time_text;
    private int mHour, mMinute;

    /**
     * Label text of the checked repeat radio button, written only by the radio group listener; it
     * stays null if no button is ever checked and is sent as is in the edit request.
     */
    private String selectedRepeat;

    private RadioGroup radioGroup;
    private RadioButton dailyRb, weeklyRb, monthlyRb, yearlyRb;

    public void initData(int selectedProfileId) {
        this.selectedProfileId = selectedProfileId;
    }

    public static EventDetailFragment newInstance()
    {
        return newInstance("", "");
    }

    public static EventDetailFragment newInstance(String param1, String param2)
    {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getFragmentLayout()
    {
        return R.layout.fragment_edit_event_calendar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            event = (EventResponse) getArguments().getSerializable("event");
        }

        isNoteShown = false;
    }

    @Override
    public void initView(View contentView)
    {
        title = (EditText)contentView.findViewById(R.id.input_event_title);
        eventTitle = (TextInputLayout)contentView.findViewById(R.id.event_title);
        location = (EditText)contentView.findViewById(R.id.input_event_location);
        eventLocation = (TextInputLayout)contentView.findViewById(R.id.event_location);
        notes = (EditText)contentView.findViewById(R.id.input_event_notes);
        eventNotes = (TextInputLayout)contentView.findViewById(R.id.event_notes);
        eventDate = (DateInput)contentView.findViewById(R.id.event_add_date);
        eventReminderDate = (DateInput)contentView.findViewById(R.id.event_add_reminder_date);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.groupRepeat);
        dailyRb = (RadioButton) contentView.findViewById(R.id.daily);
        weeklyRb = (RadioButton) contentView.findViewById(R.id.weekly);
        monthlyRb = (RadioButton) contentView.findViewById(R.id.monthly);
        yearlyRb = (RadioButton) contentView.findViewById(R.id.yearly);
        repeatLayout = (RelativeLayout)contentView.findViewById(R.id.repeat_layout);
        repeatIcon = (ImageView)contentView.findViewById(R.id.repeat_icon);
        moreRepeatLayout = (LinearLayout)contentView.findViewById(R.id.moreRepeatLayout);

        eventDate.setHint(getResources().getString(R.string.calendar_event_date_hint));
        eventReminderDate.setHint(getResources().getString(R.string.reminder_event_date_hint));

        doneButton = (Button)contentView.findViewById(R.id.event_add_done_btn);

        // Time is held as text in this view, and editEvent sends that text unchanged.
        time_text = (TextView)contentView.findViewById(R.id.parent_time_text);
        //use current time when the event has none
        if(StringUtil.checkNullString(event.getTime()).trim().isEmpty())
        {
            final Calendar c = Calendar.getInstance();
            SimpleDateFormat output = new SimpleDateFormat("HH:mm:ss");
            String strTime = output.format(c.getTime());
            time_text.setText(strTime);
        }else
        {
            Date time_event = null;
            // The server time must match this pattern, including a numeric zone offset such as
            // +0700; it is then reformatted as HH:mm:ss in the device's default time zone. If
            // parsing fails the stack trace is printed and the view keeps its layout text.
            SimpleDateFormat time_API = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            try {
                time_event = time_API.parse(event.getTime());
                if(time_event != null)
                {
                    SimpleDateFormat df_API = new SimpleDateFormat("HH:mm:ss");
                    String strTime = df_API.format(time_event);
                    time_text.setText(strTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        //tracking screen
        LogTrackContent.setViewEvent("DETAIL EVENT CALENDAR", "CALENDAR", "CALENDAR-3");

        time_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker from the current text: "14:30:00" gives 14 and 30. If the hour
                // part cannot be parsed, both values fall back to 0. If only the minute fails, for
                // example "14" with no colon, the hour is kept as 14 and the minute becomes 0.
                String time = time_text.getText().toString();
                String[] parts = time.split(":");
                int hour = 0, minute;
                try
                {
                    hour = Integer.parseInt(parts[0]);
                    minute = Integer.parseInt(parts[1]);
                }catch(Exception ex)
                {
                    minute = 0;
                }
                // A new flag is created for each dialog and starts true. The first onTimeSet of a
                // dialog is applied and clears the flag. A further call on the same dialog is
                // skipped and sets the flag back.
                final BooleanModel isShowing = new BooleanModel(true);
                final TimePickerDialog mTimePicker = new TimePickerDialog(getBaseActivity(), new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        if(!isShowing.isValue())
                        {
                            isShowing.setValue(true);
                            return;
                        }else
                        {
                            isShowing.setValue(false);
                        }
                        String textTime = "";
                        // Pads hour and minute to two digits, so 9 and 5 become "09:05". The
                        // result has no seconds, unlike the HH:mm:ss text set in initView, but the
                        // parser above only reads the first two parts and accepts both forms.
                        if(selectedHour < 10)
                        {
                            if(selectedMinute < 10)
                            {
                                textTime = "0"+selectedHour + ":"+"0"+selectedMinute;
                            }else
                            {
                                textTime = "0"+selectedHour + ":"+selectedMinute;
                            }
                        }else
                        {
                            if(selectedMinute < 10)
                            {
                                textTime = selectedHour + ":"+"0"+selectedMinute;
                            }else
                            {
                                textTime = selectedHour + ":"+selectedMinute;
                            }
                        }
                        time_text.setText(textTime);
                    }
                }, hour, minute, true);//Yes 24 hour time
                if(!mTimePicker.isShowing())
                {
                    mTimePicker.show();
                }

            }
        });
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

            // The right toolbar icon is the delete icon set in updateUI, and it asks for
            // confirmation first; only the left "yes" button starts deleteEvent, while the cancel
            // button does nothing here.
            @Override
            public void onRightIconClick()
            {
                LoadingDialog dialog = new LoadingDialog();
                Bundle confirmData = new Bundle();
                confirmData.putString("DIALOG_TITLE", getResources().getString(R.string.confirmation));
                confirmData.putString("DIALOG_CONTENT", getResources().getString(R.string.are_you_sure_delete_event));
                confirmData.putString("LEFT_BUTTON", getResources().getString(R.string.yes));
                confirmData.putString("RIGHT_BUTTON", getResources().getString(R.string.cancel));
                confirmData.putBoolean("LOADING_ICON", false);
                confirmData.putBoolean("CLOSE_BTN", true);
                dialog.setArguments(confirmData);
                dialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onRightButtonClick(){}

                    @Override
                    public void onLeftButtonClick()
                    {
                        deleteEvent();
                    }
                });

                dialog.show(getFragmentManager(), LoadingDialog.class.getName());
            }

            @Override
            public void onRight2IconClick(){}
        });

        // Toggles the repeat options panel and keeps the arrow icon in step with isNoteShown.
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isNoteShown) {
                    isNoteShown = true;
                    moreRepeatLayout.setVisibility(View.VISIBLE);
                    repeatIcon.setImageResource(R.drawable.collapse);
                }
                else {
                    isNoteShown = false;
                    moreRepeatLayout.setVisibility(View.GONE);
                    repeatIcon.setImageResource(R.drawable.expand);
                }
            }
        });

        // The fragment itself is the click listener, and onClick only reacts to this button.
        doneButton.setOnClickListener(this);

        // Keeps selectedRepeat in step with the checked button, including the checks that updateUI
        // makes when this listener is already attached; the null test and the -1 test skip events
        // where nothing is checked, such as a cleared group.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioBtn = (RadioButton) group.findViewById(checkedId);
                if (radioBtn != null && checkedId > -1){
                    Toast.makeText(getBaseActivity(), radioBtn.getText(), Toast.LENGTH_SHORT).show();
                    selectedRepeat = radioBtn.getText().toString();
                }
            }
        });
    }

    @Override
    public void updateUI()
    {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        // Shows the delete icon on the right so onRightIconClick can open the delete confirmation.
        getBaseActivity().setRightIcon(R.drawable.delete_event);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        if(isNoteShown) {
            moreRepeatLayout.setVisibility(View.VISIBLE);
            repeatIcon.setImageResource(R.drawable.collapse);
        }
        else {
            moreRepeatLayout.setVisibility(View.GONE);
            repeatIcon.setImageResource(R.drawable.expand);
        }

        // Refills every field from the event, so any edits not yet saved are replaced whenever
        // updateUI runs.
        title.setText(event.getTitle());
        location.setText(event.getLocation());
        notes.setText(event.getNotes());
        // The start date is parsed with the API date-only format and reset into the date input;
        // the reminder date goes through convertDateData, which handles the reminder's own format.
        eventDate.setDate(DateUtil.getInstance().getDate(DateUtil.API_DATE_ONLY_FORMAT, event.getStart_date(), DateUtil.API_DATE_ONLY_FORMAT));
        eventReminderDate.setDate(DateUtil.convertDateData(event.getReminderAt()));
        // Matches the stored repeat value case-sensitively against the four labels; any other
        // value, null included, leaves no button checked.
        if("Daily".equals(event.getRepeat()))
            dailyRb.setChecked(true);
        else if("Weekly".equals(event.getRepeat()))
            weeklyRb.setChecked(true);
        else if("Monthly".equals(event.getRepeat()))
            monthlyRb.setChecked(true);
        else if("Yearly".equals(event.getRepeat()))
            yearlyRb.setChecked(true);
    }

    @Override
    public String getPageTitle()
    {
        return getResources().getString(R.string.event);
    }

    private void backPressManagement()
    {
        finishAddEvent();
    }

    /**
     * Clears the dashboard's listener and navigates back; it is used by the back icon and by both
     * successful requests, and the cast requires the host to be a DashboardActivity.
     */
    private void finishAddEvent()
    {
        ((DashboardActivity)getBaseActivity()).setListener(null);
        getBaseActivity().onBackPressed();
    }

    /**
     * Builds the update from the current fields. Title, location and notes are trimmed, the event
     * and reminder dates are both sent as yyyy-MM-dd, the time text is sent as shown, and the
     * repeat value is the last radio label seen.
     */
    private void editEvent()
    {
        SimpleDateFormat df_API = new SimpleDateFormat("yyyy-MM-dd");
        AddEventRequest object = new AddEventRequest();

        object.setProfile_id(selectedProfileId);
        object.setTitle(title.getText().toString().trim());
        object.setDate(df_API.format(eventDate.getDate()));
        object.setTime(time_text.getText().toString());
        object.setLocation(location.getText().toString().trim());
        object.setNotes(notes.getText().toString().trim());
        object.setReminder_at(df_API.format(eventReminderDate.getDate()));
        object.setRepeat(selectedRepeat);

        // The task takes a single list argument, with the event id at index 0 and the request body
        // at index 1.
        List myList = new ArrayList();
        myList.add(0,event.getId());
        myList.add(1,object);

        TaskEditEVent mTasks = new TaskEditEVent(getActivity()){
            @Override
            protected void onSuccessEditEvent(BaseEvent response) {
                // Unregisters the task before the safety check so it is released even if the
                // fragment is gone.
                removeTask(this);

                if(!isFragmentSafety())
                    return;

                // Only success true leaves the screen; success false keeps the screen open and
                // shows no message.
                if(response != null && response.getSuccess())
                {
                    finishAddEvent();
                }
            }

            @Override
            protected void onFailedEditEvent(String response) {
                removeTask(this);

                if(!isFragmentSafety())
                    return;

                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),response, false);
            }
        };
        registerTask(mTasks);
        mTasks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myList);
    }

    private void deleteEvent()
    {
        // Both the event id and the profile id are passed as strings in this order: event id
        // first, then profile id.
        List myList = new ArrayList();
        myList.add(0,String.valueOf(event.getId()));
        myList.add(1,String.valueOf(selectedProfileId));

        TaskDeleteEVent mTasks = new TaskDeleteEVent(getActivity()){
            @Override
            protected void onSuccessDeleteEvent(BaseEvent response) {
                removeTask(this);

                if(!isFragmentSafety())
                    return;

                // As with editing, only a reply with success true navigates back; failures arrive
                // through onFailedDeleteEvent as an alert.
                if(response != null && response.getSuccess())
                {
                    finishAddEvent();
                }
            }

            @Override
            protected void onFailedDeleteEvent(String response) {
                removeTask(this);

                if(!isFragmentSafety())
                    return;

                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),response, false);

            }
        };
        registerTask(mTasks);
        mTasks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myList);
    }

    @Override
    public void onClick(View v)
    {
        if(v == doneButton)
        {
            if(checkError())
            {
                editEvent();
            }
        }

    }

    /**
     * Runs every check even after one fails, so all missing fields show their errors together.
     * Title errors are cleared with null while date errors are reset with an empty string. The
     * connectivity check comes last, so an offline device still gets the field errors as well as
     * the alert. Any single failure returns false and editEvent is not called.
     */
    private boolean checkError()
    {
        boolean valid = true;

        if(title.getText().toString().trim().isEmpty())
        {
            eventTitle.setErrorEnabled(true);
            eventTitle.setError(getResources().getString(R.string.required_title));
            valid = false;
        }
        else
            eventTitle.setError(null);

        if(eventDate.getDateString().isEmpty())
        {
            eventDate.setError(getResources().getString(R.string.required_date_event));
            valid = false;
        }
        else
            eventDate.setError("");

        if(eventReminderDate.getDateString().isEmpty())
        {
            eventReminderDate.setError(getResources().getString(R.string.required_reminder_date_event));
            valid = false;
        }
        else
            eventReminderDate.setError("");

        if(!FunctionUtil.isConnected(getBaseActivity())) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
            valid = false;
        }

        return valid;
    }
}
