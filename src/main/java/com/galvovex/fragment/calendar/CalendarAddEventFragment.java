/*
 * Collects a new calendar event (title, location, notes, event date, reminder date, time and
 * repeat choice), checks it, and sends it to the server through a background add-event task.
 * Callers must call initData with the profile id and a date string before the view is built,
 * because initView fills both date inputs from that date. The time label starts at the current
 * time and is changed through a 24-hour time picker. The repeat radio group stores the checked
 * button's label in selectedRepeat. When the server reports success, the fragment clears the
 * dashboard listener and goes back; when the task fails, it shows an alert with the message.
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

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskAddEVent;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.BooleanModel;
import com.galvovex.model.Request.AddEventRequest;
import com.galvovex.model.Response.BaseListEvent;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.view.DateInput;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarAddEventFragment extends BaseFragmentWithActionBar implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private int selectedProfileId;
    private Button doneButton;
    private DateInput eventDate;
    private DateInput eventReminderDate;
    private EditText title;
    private EditText location;
    private EditText notes;
    private TextInputLayout eventTitle;
    private TextInputLayout eventLocation;
    private TextInputLayout eventNotes;
    private TextView time_text;
    private int mHour, mMinute;
    private String selectedCurrentDate;
    private RadioGroup radioGroup;
    /**
     * Holds the label text of the checked repeat button and is sent as-is. It stays null if the
     * user never checks a button.
     */
    private String selectedRepeat;

    private RelativeLayout repeatLayout;
    private ImageView repeatIcon;
    private LinearLayout moreRepeatLayout;
    /**
     * Whether the repeat options panel is expanded. onCreate resets it to false, the repeat header
     * click toggles it, and updateUI reads it to restore the panel and icon.
     */
    private boolean isNoteShown;


    /**
     * Must run before initView. initView parses selectedCurrentDate with DateUtil.FORMAT_DATE to
     * fill both date inputs, and addEvent sends selectedProfileId. Both values live only in
     * fields, not in the arguments bundle.
     */
    public void initData(int selectedProfileId, String selectedCurrentDate) {
        this.selectedProfileId = selectedProfileId;
        this.selectedCurrentDate = selectedCurrentDate;
    }

    public static CalendarAddEventFragment newInstance() {
        return newInstance("", "");
    }

    /**
     * Stores the two strings under ARG_PARAM1 and ARG_PARAM2, and onCreate reads them back into
     * mParam1 and mParam2.
     */
    public static CalendarAddEventFragment newInstance(String param1, String param2) {
        CalendarAddEventFragment fragment = new CalendarAddEventFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CalendarAddEventFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Reaches the dashboard through its static instance field, so a DashboardActivity instance
        // must already be set when this fragment is created.
        DashboardActivity.instance.hideBottomMenu();
        isNoteShown = false;
    }

    @Override
    public void initView(View view) {
        title = (EditText) view.findViewById(R.id.input_event_title);
        eventTitle = (TextInputLayout) view.findViewById(R.id.event_title);
        location = (EditText) view.findViewById(R.id.input_event_location);
        eventLocation = (TextInputLayout) view.findViewById(R.id.event_location);
        notes = (EditText) view.findViewById(R.id.input_event_notes);
        eventNotes = (TextInputLayout) view.findViewById(R.id.event_notes);
        eventDate = (DateInput) view.findViewById(R.id.event_add_date);
        eventReminderDate = (DateInput) view.findViewById(R.id.event_add_reminder_date);
        radioGroup = (RadioGroup) view.findViewById(R.id.groupRepeat);
        time_text = (TextView) view.findViewById(R.id.parent_time_text);
        repeatLayout = (RelativeLayout) view.findViewById(R.id.repeat_layout);
        repeatIcon = (ImageView) view.findViewById(R.id.repeat_icon);
        moreRepeatLayout = (LinearLayout) view.findViewById(R.id.moreRepeatLayout);


        eventDate.setHint(getResources().getString(R.string.calendar_event_date_hint));
        eventReminderDate.setHint(getResources().getString(R.string.reminder_event_date_hint));
        doneButton = (Button) view.findViewById(R.id.event_add_done_btn);

        Calendar calendar = Calendar.getInstance();
        // Starts the label at the current time with seconds, for example 14:05:09. After a pick it
        // becomes HH:mm, for example 14:05, and addEvent sends whichever form the label holds.
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("HH:mm:ss");
        time_text.setText(dateTimeFormatter.format(calendar.getTime()));
        time_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the picker's starting time back from the label. "14:05:09" splits into 14,
                // 05, 09, giving hour 14 and minute 5. If a part is missing or not a number, the
                // catch leaves whatever has been parsed so far, so the picker can open at 00:00.
                String times[] = time_text.getText().toString().split(":");
                int hour = 0;
                int minute = 0;
                try {
                    hour = Integer.parseInt(times[0]);
                    minute = Integer.parseInt(times[1]);
                } catch (Exception ex) {
                    // unparsable time: keep the defaults
                }
                // A mutable holder, because the anonymous listener can only capture a final
                // reference. The first onTimeSet call applies the time and clears the flag. A call
                // made while the flag is clear is ignored and sets the flag again, so two calls in
                // a row update the label only once.
                final BooleanModel isShowing = new BooleanModel(true);
                TimePickerDialog mTimePicker = new TimePickerDialog(getBaseActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        if (!isShowing.isValue()) {
                            isShowing.setValue(true);
                            return;
                        } else {
                            isShowing.setValue(false);
                            String hourV = "";
                            String minuteV = "";
                            // Pads both parts to two digits. Hour 9 and minute 5 give "09:05", and
                            // hour 14 and minute 30 give "14:30".
                            if (selectedHour < 10) {
                                hourV = "0" + selectedHour;
                            } else {
                                hourV = selectedHour + "";
                            }

                            if (selectedMinute < 10) {
                                minuteV = "0" + selectedMinute;
                            } else {
                                minuteV = selectedMinute + "";
                            }
                            String time = hourV + ":" + minuteV;
                            time_text.setText(time);
                        }
                    }
                }, hour, minute, true);
                if (!mTimePicker.isShowing()) {
                    mTimePicker.show();
                }
            }
        });
        // Both inputs start on the same day, so the reminder defaults to the event date. The
        // string is parsed and formatted with DateUtil.FORMAT_DATE.
        eventDate.setDate(DateUtil.getInstance().getDate(DateUtil.FORMAT_DATE, selectedCurrentDate, DateUtil.FORMAT_DATE));
        eventReminderDate.setDate(DateUtil.getInstance().getDate(DateUtil.FORMAT_DATE, selectedCurrentDate, DateUtil.FORMAT_DATE));
        LogTrackContent.setViewEvent("ADD EVENT CALENDAR", "CALENDAR", "CALENDAR-4");
    }

    @Override
    public void setUICallbacks() {

        // The back icon pops this fragment off the back stack. The other action bar icons are
        // given empty handlers.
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

        // Tapping the repeat header flips isNoteShown and shows or hides the options with the
        // matching collapse or expand icon.
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNoteShown) {
                    isNoteShown = true;
                    moreRepeatLayout.setVisibility(View.VISIBLE);
                    repeatIcon.setImageResource(R.drawable.collapse);
                } else {
                    isNoteShown = false;
                    moreRepeatLayout.setVisibility(View.GONE);
                    repeatIcon.setImageResource(R.drawable.expand);
                }
            }
        });
        doneButton.setOnClickListener(this);
        // When the group is cleared, checkedId is -1 or findViewById returns null. In that case
        // the previous selectedRepeat is kept rather than reset.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
                if (null != rb && checkedId > -1) {
                    selectedRepeat = rb.getText().toString();
                }
            }
        });
    }

    @Override
    public void updateUI() {
        // Sets up the toolbar for this screen with a back icon and no right icons. It then
        // reapplies the repeat panel state from isNoteShown, so the panel matches the flag when
        // the view is rebuilt.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
        if (isNoteShown) {
            moreRepeatLayout.setVisibility(View.VISIBLE);
            repeatIcon.setImageResource(R.drawable.collapse);
        } else {
            moreRepeatLayout.setVisibility(View.GONE);
            repeatIcon.setImageResource(R.drawable.expand);
        }
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.add_event_calendar);
    }

    /**
     * Builds the request from the current form. Both dates are formatted as yyyy-MM-dd no matter
     * how DateInput displays them. Title, location and notes are trimmed, but the time label text
     * is sent unchanged.
     */
    private void addEvent() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        final AddEventRequest addEventRequest = new AddEventRequest();
        addEventRequest.setProfile_id(selectedProfileId);
        addEventRequest.setTitle(title.getText().toString().trim());
        addEventRequest.setDate(format.format(eventDate.getDate()));
        addEventRequest.setTime(time_text.getText().toString());
        addEventRequest.setLocation(location.getText().toString().trim());
        addEventRequest.setNotes(notes.getText().toString().trim());
        addEventRequest.setReminder_at(format.format(eventReminderDate.getDate()));
        addEventRequest.setRepeat(selectedRepeat);
        // Each callback first removes the task from the fragment's registry, then stops if
        // isFragmentSafety() is false, so views and resources are touched only while the fragment
        // can use them.
        TaskAddEVent taskAddEvent = new TaskAddEVent(getActivity()) {
            @Override
            protected void onSuccessAddEvent(BaseListEvent tasksResponse) {
                removeTask(this);
                if (!isFragmentSafety()) {
                    return;
                }
                // A null response or success=false leaves the screen open and shows no message.
                if (null != tasksResponse && tasksResponse.getSuccess()) {
                    finishAddEvent();
                }
            }

            @Override
            protected void onFailedAddEvent(String msg) {
                removeTask(this);
                if (!isFragmentSafety()) {
                    return;
                }
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), msg, false);
            }

        };
        // Registered before it starts, which pairs with the removeTask calls in both callbacks.
        registerTask(taskAddEvent);
        taskAddEvent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addEventRequest);
    }

    @Override
    public void onClick(View view) {
        // Only the done button is handled, and the request is sent only when every check in
        // checkError passes.
        if (view == doneButton) {
            if (checkError())
                addEvent();
        }
    }

    /**
     * Runs every check, never stopping at the first failure, so all field errors appear at once.
     * Returns false if any field is empty or the device is offline.
     */
    private boolean checkError() {
        boolean isSuccess = true;
        if (title.getText().toString().trim().isEmpty()) {
            isSuccess = false;
            eventTitle.setErrorEnabled(true);
            eventTitle.setError(getResources().getString(R.string.required_title));
        } else {
            // Clears an error left from an earlier failed attempt. The DateInput fields clear
            // theirs with an empty string instead of null.
            eventTitle.setError(null);
        }
        if (eventDate.getDateString().isEmpty()) {
            isSuccess = false;
            eventDate.setError(getResources().getString(R.string.required_date_event));
        } else {
            eventDate.setError("");
        }
        if (eventReminderDate.getDateString().isEmpty()) {
            isSuccess = false;
            eventReminderDate.setError(getResources().getString(R.string.required_reminder_date_event));
        } else {
            eventReminderDate.setError("");
        }
        // The offline alert can appear even when every field is valid, and the result is still
        // false.
        if (!FunctionUtil.isConnected(getBaseActivity())) {
            isSuccess = false;
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
        }
        return isSuccess;
    }


    private void backPressManagement() {
        finishAddEvent();
    }

    /**
     * The cast requires the host to be a DashboardActivity. Clearing its listener happens before
     * onBackPressed, so the back press that closes this screen runs with no listener set.
     */
    private void finishAddEvent() {
        (((DashboardActivity) getBaseActivity())).setListener(null);
        getBaseActivity().onBackPressed();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_add_event_calendar;
    }
}
