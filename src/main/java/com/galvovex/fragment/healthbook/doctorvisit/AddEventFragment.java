/*
 * Shows a form for adding a doctor-visit event for a profile and submits it to the server as a
 * create-event request. onCreate builds the suggestion lists, their adapters and the event-type
 * list, and restores saved state; initView binds the widgets; updateUI then selects the event
 * type, loads the profile's doctor and location suggestions and refills the fields from any saved
 * event. Pressing the done button validates the form and creates a request. It then runs a
 * background task whose success path records new doctor and location names in local history and
 * leaves the page. The form's current contents are saved as an event object so they survive
 * recreation.
 */
package com.galvovex.fragment.healthbook.doctorvisit;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.BaseAPI;
import com.galvovex.api.TaskCreateEvents;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Account;
import com.galvovex.database.Doctor;
import com.galvovex.database.DoctorConnection;
import com.galvovex.database.Profile;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.Request.CreateEventRequest;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CustomSpinnerView;
import com.galvovex.view.DateInput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;

public class AddEventFragment extends BaseFragmentWithActionBar implements
        View.OnClickListener {

    private static final String EVENT_TYPE = "EVENT_TYPE";
    private static final String EVENT_PROFILE = "EVENT_PROFILE";
    private static final String EVENT_DATA = "EVENT_DATA";
    private static final String EVENT_NOTE_STATE = "EVENT_NOTE_STATE";
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at the instance being
     * destroyed, so a newer instance is never cleared by an older one.
     */
    private static AddEventFragment instance;
    private AutoCompleteTextView doctorText;
    private EditText descriptionText;
    private CustomSpinnerView eventTypeSpinner;
    private DateInput eventDate;
    private AutoCompleteTextView locationText;
    private Button doneButton;
    private ScrollView masterScroll;
    private ArrayList<String> eventTypeArray;
    private TextView descriptionErrorText;

    private ProfileEntity selectedProfile;
    private String selectedEvent;
    private RelativeLayout moreDataLayout;

    private LinearLayout moreContentLayout;
    private boolean isNoteShown;
    private ImageView moreDataIcon;

    /**
     * Event saved across recreation; when present, updateUI copies its values back into the form
     * through initParameter.
     */
    private SyncEventResponse initialEvents;
    private DoctorConnection doctorConnectDB;
    ArrayAdapter<String> locAdapter;
    private ArrayList<String> locationNameData;
    private ArrayList<String> doctorNameData;
    ArrayAdapter<String> docAdapter;
    private Doctor doctorDB;

    private RestAdapter restAdapter;

    /**
     * Parses the stored yyyy-MM-dd date in initParameter; generateEventObject formats with its own
     * formatter of the same pattern.
     */
    SimpleDateFormat sdf_raw = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Resets the selected event type to empty while setting the profile whose doctors, locations
     * and id the form uses.
     */
    public void initData(ProfileEntity profileTag) {
        selectedProfile = profileTag;
        selectedEvent = "";
    }

    /**
     * Clears the profile, so generateEventObject sends profile id -1 and no suggestions are
     * loaded.
     */
    public void initData() {
        selectedProfile = null;
        selectedEvent = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        APP.log("ADD EVENT PAGE ON CREATE");
        super.onCreate(savedInstanceState);
        instance = this;
        // The database helpers, suggestion lists and adapters are created before initView, which
        // attaches the adapters to the text fields.
        doctorConnectDB = new DoctorConnection(getActivity());
        doctorDB = new Doctor(getActivity());
        doctorNameData = new ArrayList<String>();
        locationNameData = new ArrayList<String>();
        restAdapter = BaseAPI.getMTAPIWithExecutor(getBaseActivity());

        // Each adapter wraps its list directly, so updateProfileContent fills the lists in place
        // and only calls notifyDataSetChanged.
        docAdapter = new ArrayAdapter<String>(getBaseActivity(),
                android.R.layout.simple_list_item_1, doctorNameData);
        locAdapter = new ArrayAdapter<String>(getBaseActivity(),
                android.R.layout.simple_list_item_1, locationNameData);

        eventTypeArray = new ArrayList<String>();
        String[] textArray = getResources()
                .getStringArray(R.array.journal_spinner_input);
        for (int i = 0; i < textArray.length; i++) {
            eventTypeArray.add(textArray[i]);
        }

        // Index 0 holds the selector title as a placeholder; checkError rejects it, and the
        // spinner lookups below subtract one from positions in this list.
        eventTypeArray.add(0,
                getResources().getString(R.string.event_selector_title));

        isNoteShown = false;
        // Restored values are applied only when present, so a missing key keeps what initData set.
        if (savedInstanceState != null) {
            String eventText = savedInstanceState.getString(EVENT_TYPE);
            ProfileEntity profile = (ProfileEntity) savedInstanceState
                    .getSerializable(EVENT_PROFILE);
            SyncEventResponse events = (SyncEventResponse)savedInstanceState.getSerializable(EVENT_DATA);
            isNoteShown = savedInstanceState.getBoolean(EVENT_NOTE_STATE);
            if (!StringUtil.checkNullString(eventText).isEmpty()) {
                selectedEvent = eventText;
            }
            if (profile != null) {
                selectedProfile = profile;
            }

            if(events != null) {
                initialEvents = events;
            }
        }

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.event_add_layout;
    }

    @Override
    public void initView(View fragmentView) {
        getBaseActivity().setDefaultActionbarIcon();
        masterScroll = (ScrollView) fragmentView
                .findViewById(R.id.add_scroll_views);
        doctorText = (AutoCompleteTextView) fragmentView
                .findViewById(R.id.event_add_doctor_text);
        locationText = (AutoCompleteTextView) fragmentView
                .findViewById(R.id.event_add_location_text);
        descriptionText = (EditText) fragmentView
                .findViewById(R.id.event_add_description_text);
        descriptionErrorText = (TextView) fragmentView
                .findViewById(R.id.event_descrition_error);

        eventTypeSpinner = (CustomSpinnerView) fragmentView
                .findViewById(R.id.event_add_journal_type);
        eventDate = (DateInput) fragmentView.findViewById(R.id.event_add_date);

        doneButton = (Button) fragmentView.findViewById(R.id.event_add_done_btn);

        moreDataLayout = (RelativeLayout) fragmentView
                .findViewById(R.id.event_more_info_layout);
        moreDataIcon = (ImageView) fragmentView
                .findViewById(R.id.event_more_info_icon);
        moreContentLayout = (LinearLayout) fragmentView
                .findViewById(R.id.event_more_content_layouts);

        // A threshold of 1 shows suggestions after the first typed character.
        doctorText.setAdapter(docAdapter);
        doctorText.setThreshold(1);
        locationText.setAdapter(locAdapter);
        locationText.setThreshold(1);

        setSpinnerData();

        eventDate.setHint(getResources().getString(R.string.event_date_hint));
        eventDate.setDate(new Date());
        descriptionErrorText.setVisibility(View.GONE);

        // Records that the add-doctor-visit page was viewed.
        LogTrackContent.setViewEvent("ADD DOCTOR VISIT", "DOCTOR VISIT", "DOCTOR VISIT-2");

    }

    @Override
    public void setUICallbacks() {
        // The left action-bar icon and the dashboard back press both end in backPressManagement.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {

            @Override
            public void onSelectIconClick() {
            }

            @Override
            public void onRightIconClick() {
            }

            @Override
            public void onRight2IconClick() {
            }

            @Override
            public void onLeftIconClick() {
                backPressManagement();
            }
        });

        ((DashboardActivity) getBaseActivity())
                .setListener(new DashboardActivity.DashboardBackListener() {

                    @Override
                    public void onBackPress() {
                        backPressManagement();
                    }

                    @Override
                    public boolean backPressActive() {
                        // Returning true has the dashboard hand back presses to onBackPress while
                        // this listener is set.
                        return true;
                    }
                });

        doneButton.setOnClickListener(this);

        eventTypeSpinner.setListener(new CustomSpinnerView.SpinnerOnClickListener() {

            @Override
            public void onClick(int position, String text) {
            }
        });

        // Toggles the extra-details section and keeps isNoteShown in step, so onSaveInstanceState
        // and updateUI restore the same state.
        moreDataLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isNoteShown) {
                    isNoteShown = true;
                    moreContentLayout.setVisibility(View.VISIBLE);
                    moreDataIcon.setImageResource(R.drawable.collapse);
                } else {
                    isNoteShown = false;
                    moreContentLayout.setVisibility(View.GONE);
                    moreDataIcon.setImageResource(R.drawable.expand);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // checkError runs only for the done button and must pass before any request is built.
        if (v == doneButton && checkError()) {
            CreateEventRequest req = new CreateEventRequest();
            SyncEventResponse event = generateEventObject();
            req.setProfile_id(event.getProfile_id());
            req.setDate(event.getDate());
            // The spinner shows translated labels, so each label is compared with its string
            // resource and mapped to a fixed API title key.
            String selectedSpinner = eventTypeSpinner.getSelectedItem();

            if(selectedSpinner.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_other))) {
                req.setTitle("other");
            } else if(selectedSpinner.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_doctor))) {
                req.setTitle("consultation");
            } else if(selectedSpinner.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_hospitalized))) {
                req.setTitle("hospitalized");
            } else if(selectedSpinner.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_medical_checkup))) {
                req.setTitle("medical_checkup");
            } else if(selectedSpinner.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_surgery))) {
                req.setTitle("surgery");
            }

            req.setDescription(event.getDescription());
            req.setDoctor_name(event.getDoctor_name());
            req.setLocation(event.getLocation());

            // A doctor typed by hand that matches no stored full name is sent with a null doctor
            // id and only the typed name.
            DoctorEntity doctor = doctorDB.getDoctorByFullName(event.getDoctor_name());
            if(doctor != null) {
                req.setDoctor_id("" + doctor.getId());
            } else {
                req.setDoctor_id(null);
            }

            TaskCreateEvents createTask = new TaskCreateEvents(getBaseActivity()) {
                // Both callbacks unregister the task first and check isFragmentSafety before using
                // views or resources, since the fragment may be gone when the task finishes.
                @Override
                protected void onSuccessCreateEvents(ArrayList<SyncRecordResponse> responses) {
                    removeTask(this);
                    if(isFragmentSafety()) {
                        // History is updated before leaving the page, because it compares against
                        // the suggestion lists and reads the text fields still on screen.
                        updateLocationAndDoctorHistoryData();
                        onCreatedEvents();
                        finishAddEvent();
                    }
                }

                @Override
                protected void onFailedCreateEvents(String msg) {
                    removeTask(this);
                    if(isFragmentSafety()) {
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), msg);
                    }
                }
            };

            registerTask(createTask);
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the serial queue.
            createTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);

        }

    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(false);

        // Applies the restored expand state, since the layout starts from its default visibility.
        if (isNoteShown) {
            moreContentLayout.setVisibility(View.VISIBLE);
            moreDataIcon.setImageResource(R.drawable.collapse);
        } else {
            moreContentLayout.setVisibility(View.GONE);
            moreDataIcon.setImageResource(R.drawable.expand);
        }

        String translatedText = LanguageUtil
                .translateJournalAPI(getBaseActivity(), selectedEvent);
        // A match at index 0 (the placeholder) or no match (-1) leaves the spinner selection
        // unchanged; a match at 3 selects 2.
        int position = eventTypeArray.indexOf(translatedText);

        if (position >= 1) {
            eventTypeSpinner.setSelection2(position - 1);
        }

        if (selectedProfile != null) {
            updateProfileContent();
        }

        // Runs after the profile suggestions are loaded, so restored field values are set last.
        if(initialEvents != null) {
            initParameter();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Without a view the fields cannot be read, so the previously restored event is saved
        // again rather than a form read.
        if(getView() ==  null) {
            outState.putSerializable(EVENT_DATA, initialEvents);
        } else {
            SyncEventResponse event = generateEventObject();
            outState.putSerializable(EVENT_DATA, event);
        }

        outState.putString(EVENT_TYPE, selectedEvent);
        if (selectedProfile != null)
            outState.putSerializable(EVENT_PROFILE, selectedProfile);

        outState.putBoolean(EVENT_NOTE_STATE, isNoteShown);
        super.onSaveInstanceState(outState);
    }

    /**
     * Empty hook run after a successful create, before the page closes; subclasses can override
     * it.
     */
    protected void onCreatedEvents() {

    }

    @Override
    public String getPageTitle() {
        return getBaseActivity().getResources().getString(R.string.doctor_visit);
    }

    private void setSpinnerData() {
        eventTypeSpinner.setArray(eventTypeArray);

    }

    /**
     * Every check runs even after one fails, so all error messages appear at once; any failure
     * returns false.
     */
    private boolean checkError() {
        boolean isOkay = true;
        if (eventTypeSpinner.getSelectedItem().equalsIgnoreCase(
                eventTypeArray.get(0))) {
            eventTypeSpinner.setErrorText(getResources().getString(
                    R.string.alert_journal_type));
            isOkay = false;
        } else {
            eventTypeSpinner.setErrorText("");
        }
        if (descriptionText.getText().toString().isEmpty()) {
            descriptionErrorText.setVisibility(View.VISIBLE);
            isOkay = false;
        } else {
            descriptionErrorText.setVisibility(View.GONE);
        }

        if (eventDate.getDateString().isEmpty()) {
            eventDate.setError(getResources().getString(
                    R.string.required_date_event));
            isOkay = false;
        } else {
            eventDate.setError("");
        }


        // An offline device fails validation with an alert, so no request is attempted without a
        // connection.
        if(!FunctionUtil.isConnected(getBaseActivity())) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                    getResources().getString(R.string.error_connection_offline));
            isOkay = false;
        }

        return isOkay;

    }

    /**
     * Reads the current form into an event; used both for the request and for saving instance
     * state.
     */
    private SyncEventResponse generateEventObject() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SyncEventResponse event = new SyncEventResponse();

        // Without a profile the id -1 is used.
        if(selectedProfile != null) {
            event.setProfile_id(selectedProfile.getId());
        } else {
            event.setProfile_id(-1);
        }
        // Only the location is trimmed here; the doctor name and description are kept as typed.
        event.setLocation(locationText.getText().toString().trim());
        event.setDoctor_name(doctorText.getText().toString());
        event.setDescription(descriptionText.getText().toString());

        String selectedSpinner = eventTypeSpinner.getSelectedItem();
        // The other option gets the fixed key; other labels are converted to their API key by
        // LanguageUtil.
        if(selectedSpinner.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_other))) {
            event.setTitle("other");
        } else {
            event.setTitle(LanguageUtil.getJournalAPI(getBaseActivity(), selectedSpinner));

        }

        // The date is stored as a four-digit year, month and day joined by hyphens, the pattern
        // initParameter parses back.
        event.setDate(sdf.format(eventDate.getDate()));
        return event;
    }

    /**
     * Adds the typed location to the account's history and the typed doctor to the profile's
     * history, only when each is not already in the current suggestion list; nothing is stored
     * without a profile.
     */
    private void updateLocationAndDoctorHistoryData() {
        Account acc = new Account(getBaseActivity());
        Profile profile = new Profile(getBaseActivity());
        String location = locationText.getText().toString();
        String doctor = doctorText.getText().toString();

        if(selectedProfile != null) {
            if(locationNameData.indexOf(location) < 0) {
                acc.updateLocationHistory(selectedProfile.getAccountId(), location);
            }

            if(doctorNameData.indexOf(doctor) < 0) {
                profile.updateDoctorHistory(selectedProfile.getId(), doctor);
            }
        }

    }

    private void backPressManagement() {
        finishAddEvent();

    }

    /**
     * The dashboard listener is cleared before onBackPressed, so that back press is not sent to
     * this fragment's listener again.
     */
    private void finishAddEvent() {
        ((DashboardActivity) getBaseActivity()).setListener(null);
        getBaseActivity().onBackPressed();
    }

    /**
     * Fills the form from the saved event, mapping its API title to a translated label and then to
     * a spinner index with the same minus-one offset as updateUI.
     */
    private void initParameter() {
        String translatedText = LanguageUtil
                .translateJournalAPI(getBaseActivity(), initialEvents.getTitle());
        int position = eventTypeArray.indexOf(translatedText);
        String apiJournalType = LanguageUtil
                .translateJournalAPI(getBaseActivity(), selectedEvent);
        // An unknown title selects size minus 2, the last spinner entry; with the placeholder and
        // five types, size 6 selects entry 4.
        if(position >= 1) {
            eventTypeSpinner.setSelection2(position - 1);
        } else {
            String temp = initialEvents.getTitle();
            eventTypeSpinner.setSelection2(eventTypeArray.size() - 2);
        }

        // If the saved date cannot be parsed, the current date set just above is kept.
        String date = StringUtil.checkNullString(initialEvents.getDate());
        Date dateRaw = new Date();
        try{
            dateRaw = sdf_raw.parse(date);
        } catch (Exception ex) { }

        eventDate.setDate(dateRaw);
        // Null saved values become strings through checkNullString before they are set on the
        // fields.
        locationText.setText(StringUtil.checkNullString(initialEvents.getLocation()));
        doctorText.setText(StringUtil.checkNullString(initialEvents.getDoctor_name()));

        descriptionText.setText(StringUtil.checkNullString(initialEvents.getDescription()));
    }

    /**
     * Rebuilds the doctor and location suggestions from the profile's stored doctors plus saved
     * history, without duplicates and sorted.
     */
    private void updateProfileContent() {
        List<DoctorEntity> entities = doctorConnectDB.getDoctorByProfileId(selectedProfile);
        locationNameData.clear();
        doctorNameData.clear();
        for(DoctorEntity entity : entities) {
            // Names are joined as first plus space plus last; an empty first name gives just the
            // last name, and a first name A with empty last name gives A plus a space, trimmed to
            // A.
            String name = entity.getFirstName();
            if(name.isEmpty())
                name = entity.getLastName();
            else
                name += " " + entity.getLastName();

            // A name left blank after trimming is replaced by the unknown label, so each doctor
            // adds one entry.
            if(name.trim().isEmpty()) {
                name = getResources().getString(R.string.unknown);
            }

            name = name.trim();
            // Duplicate names are skipped, so two doctors with the same full name give one
            // suggestion.
            if(doctorNameData.indexOf(name) < 0) {
                doctorNameData.add(name);
            }

            // The variable is reused for the doctor's location; blank locations are not added.
            name = StringUtil.checkNullString(entity.getLocation());

            if(!name.trim().isEmpty())
                if(locationNameData.indexOf(name) < 0) {
                    locationNameData.add(name);
                }
        }

        // Add the history data

        Profile profiledb = new Profile(getBaseActivity());
        // Doctor history entries are trimmed before comparison and adding, matching how entity
        // names are trimmed.
        List<String> docArrays = profiledb.getDoctorHistoryData(selectedProfile.getId());
        for (String doct : docArrays) {
            if (doctorNameData.indexOf(doct.trim()) < 0) {
                doctorNameData.add(doct.trim());
            }
        }

        // Sorting happens after history is merged, so stored and typed names appear together in
        // order.
        Collections.sort(doctorNameData);
        docAdapter.notifyDataSetChanged();

        Account accdb = new Account(getBaseActivity());
       // Location history is kept per account rather than per profile and is added without
       // trimming.
       List<String> locArrays =  accdb.getLocationHistoryData(selectedProfile.getAccountId());
        for (String loc : locArrays) {
            if(locationNameData.indexOf(loc) < 0) {
                locationNameData.add(loc);
            }
        }

        Collections.sort(locationNameData);
        locAdapter.notifyDataSetChanged();

    }
}
