/*
 * Edits an existing timeline event for a profile and sends the change to the server. onCreate
 * builds the event-type list and the suggestion lists, and it seeds initialEvents either from
 * saved state or from the EventEntity passed to initData. updateUI then refills the doctor and
 * location suggestions and copies initialEvents into the inputs. The done button validates the
 * form, turns the inputs into an EditEventRequest and runs TaskUpdateEvents on a thread pool. On
 * success the typed doctor and location go into history and the screen closes.
 */
package com.galvovex.fragment.healthbook.timeline;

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
import com.galvovex.api.TaskUpdateEvents;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Account;
import com.galvovex.database.Doctor;
import com.galvovex.database.DoctorConnection;
import com.galvovex.database.Profile;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.EventEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.EditEventRequest;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CustomSpinnerView;
import com.galvovex.view.DateInput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EditEventFragment extends BaseFragmentWithActionBar implements View.OnClickListener {
    /**
     * Static reference to the most recently created instance, set in onCreate and cleared in
     * onDestroy.
     */
    private static EditEventFragment instance;
    private CustomSpinnerView eventTypeSpinner;
    private ScrollView masterScroll;
    private AutoCompleteTextView doctorText;
    private AutoCompleteTextView locationText;
    private EditText descriptionText;
    private TextView descriptionErrorText;
    private DateInput eventDate;
    private Button doneButton;
    /**
     * Labels shown in the event-type spinner: index 0 holds a placeholder title and the resource
     * entries follow from index 1.
     */
    private ArrayList<String> eventTypeArray;
    /**
     * Values that initParameter copies into the form. They are built from selectedEvent on first
     * creation, or restored from the bundle, where they hold the user's unsaved edits.
     */
    private SyncEventResponse initialEvents;
    /**
     * docAdapter and locAdapter wrap these same lists, so updateProfileContent clears and refills
     * them in place rather than replacing them.
     */
    private ArrayList<String> doctorNameData;
    private ArrayList<String> locationNameData;
    private Doctor doctorDB;
    private DoctorConnection doctorConnectDB;
    SimpleDateFormat sdf_raw = new SimpleDateFormat("yyyy-MM-dd");

    private RelativeLayout moreDataLayout;
    private ImageView moreDataIcon;
    private LinearLayout moreContentLayout;

    /**
     * Whether the extra-content section is expanded; it is saved in the bundle so the toggle
     * survives recreation.
     */
    private boolean isNoteShown;

    private ProfileEntity selectedProfile;
    private EventEntity selectedEvent;

    private static final String EVENT_DATA = "EVENT_DATA";
    private static final String EVENT_RAW_DATA = "EVENT_RAW";
    private static final String EVENT_PROFILE = "EVENT_PROFILE";
    private static final String EVENT_NOTE_STATE = "EVENT_NOTE_STATE";

    ArrayAdapter<String> docAdapter;
    ArrayAdapter<String> locAdapter;

    /**
     * Call this before the fragment is first created. onCreate reads both values to build
     * initialEvents, and later methods call selectedProfile.getId() with no null check.
     */
    public void initData(ProfileEntity profile, EventEntity event) {
        selectedProfile = profile;
        selectedEvent = event;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        doctorDB = new Doctor(getActivity());
        doctorConnectDB = new DoctorConnection(getActivity());

        doctorNameData = new ArrayList<>();
        locationNameData = new ArrayList<>();

        // The adapters are created here, before initView attaches them to the text views, so they
        // exist whenever the view is built.
        docAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_list_item_1, doctorNameData);
        locAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_list_item_1, locationNameData);

        eventTypeArray = new ArrayList<>();
        String[] addition_text = getResources().getStringArray(R.array.journal_spinner_input);
        for (int i = 0; i < addition_text.length; i++) {
            eventTypeArray.add(addition_text[i]);
        }
        // Inserting the placeholder at 0 shifts every resource entry by one, so entry i of
        // journal_spinner_input sits at index i+1; checkError and initParameter depend on this
        // layout.
        eventTypeArray.add(0, getResources().getString(R.string.event_selector_title));

        isNoteShown = false;

        // Restored values override those given to initData. A restored initialEvents also stops
        // the block below from rebuilding it, so edits made before recreation are kept.
        if (savedInstanceState != null) {
            EventEntity restoreEvent = (EventEntity) savedInstanceState.getSerializable(EVENT_RAW_DATA);
            ProfileEntity restoreProfile = (ProfileEntity) savedInstanceState.getSerializable(EVENT_PROFILE);

            SyncEventResponse event = (SyncEventResponse) savedInstanceState.getSerializable(EVENT_DATA);
            isNoteShown = savedInstanceState.getBoolean(EVENT_NOTE_STATE);
            if(restoreEvent != null){
                selectedEvent = restoreEvent;
            }
            if (restoreProfile != null){
                selectedProfile = restoreProfile;
            }
            if (event != null) {
                initialEvents = event;
            }
        }

        // Runs only when nothing was restored and an event was given; selectedProfile must also be
        // non-null here.
        if(initialEvents == null&&selectedEvent!=null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            initialEvents = new SyncEventResponse();
            initialEvents.setProfile_id(selectedProfile.getId());
            initialEvents.setLocation(selectedEvent.getLocation());
            initialEvents.setDoctor_name(selectedEvent.getDoctorName());
            initialEvents.setDescription(selectedEvent.getDescription());
            initialEvents.setEvent_header(selectedEvent.getHeader());
            // A missing event date falls back to the current day in the same yyyy-MM-dd form.
            if(selectedEvent.getDate()!=null){
                initialEvents.setDate(sdf.format(selectedEvent.getDate()));
            }else{
                initialEvents.setDate(sdf.format(new Date()));
            }

            // The four known raw titles are replaced by their localized labels before
            // LanguageUtil.getJournalAPI converts them; any other title, such as free text,
            // reaches getJournalAPI unchanged.
            String rawJournalTitle = StringUtil.checkNullString(selectedEvent.getTitle());
            String translatedJournalTitle = rawJournalTitle;
            if (rawJournalTitle.equalsIgnoreCase("consultation")) {
                translatedJournalTitle = getResources().getString(R.string.choose_event_result_doctor);
            }else if (rawJournalTitle.equalsIgnoreCase("medical_checkup")){
                translatedJournalTitle = getResources().getString(R.string.choose_event_result_medical_checkup);
            }else if (rawJournalTitle.equalsIgnoreCase("hospitalized")){
                translatedJournalTitle = getResources().getString(R.string.choose_event_result_hospitalized);
            }else if (rawJournalTitle.equalsIgnoreCase("surgery")){
                translatedJournalTitle = getResources().getString(R.string.choose_event_result_surgery);
            }

            String journalType = LanguageUtil.getJournalAPI(getBaseActivity(),translatedJournalTitle);
            initialEvents.setTitle(journalType);
        }
    }

    @Override
    public void initView(View v) {
        getBaseActivity().setDefaultActionbarIcon();

        masterScroll = (ScrollView) v.findViewById(R.id.add_scroll_views);
        doctorText = (AutoCompleteTextView) v.findViewById(R.id.event_add_doctor_text);
        locationText = (AutoCompleteTextView) v.findViewById(R.id.event_add_location_text);
        descriptionText = (EditText) v.findViewById(R.id.event_add_description_text);
        descriptionErrorText = (TextView) v.findViewById(R.id.event_descrition_error);
        eventTypeSpinner = (CustomSpinnerView) v.findViewById(R.id.event_add_journal_type);

        eventDate = (DateInput) v.findViewById(R.id.event_add_date);
        doneButton = (Button) v.findViewById(R.id.event_add_done_btn);

        moreDataLayout = (RelativeLayout) v.findViewById(R.id.event_more_info_layout);
        moreDataIcon = (ImageView) v.findViewById(R.id.event_more_info_icon);
        moreContentLayout = (LinearLayout) v.findViewById(R.id.event_more_content_layouts);

        doneButton.setText(getResources().getString(R.string.submit));

        doctorText.setAdapter(docAdapter);
        // A threshold of 1 shows suggestions as soon as the first character is typed.
        doctorText.setThreshold(1);
        locationText.setAdapter(locAdapter);
        locationText.setThreshold(1);

        setSpinnerData();

        eventDate.setHint(getResources().getString(R.string.event_date_hint));
        Date today = new Date();
        // Today is only a default; initParameter replaces it with the event's date whenever
        // updateUI runs with initialEvents set.
        eventDate.setDate(today);
        descriptionErrorText.setVisibility(View.GONE);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.event_add_layout;
    }

    @Override
    public void setUICallbacks() {
        // Only the left icon acts on this screen, and it goes back; the other icon callbacks do
        // nothing.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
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

        doneButton.setOnClickListener(this);
        moreDataLayout.setOnClickListener(this);

        // The listener does nothing; checkError and generateEventObject read the selection
        // directly from the spinner.
        eventTypeSpinner.setListener(new CustomSpinnerView.SpinnerOnClickListener() {
            @Override
            public void onClick(int position, String value) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch sets the same visibility and icon pair as updateUI, so the view always
        // matches isNoteShown.
        if (v == moreDataLayout) {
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
        if (v == doneButton) {
            // When validation fails, nothing is sent; checkError has already shown the field
            // errors or the offline alert.
            if (checkError()) {
                EditEventRequest req = new EditEventRequest();

                final SyncEventResponse response = generateEventObject();

                // The id comes from the original selectedEvent, not from the form, so it stays
                // fixed through edits and recreation.
                req.setId(selectedEvent.getId());

                String selectedWord;
                // The API title from generateEventObject is turned back into a label and compared
                // with four known labels. For example, a label equal to
                // choose_event_result_surgery gives type "surgery" and title "surgery". An
                // unmatched label keeps type "others" and sends the title as generateEventObject
                // produced it.
                String selectedItem = response.getTitle();

                selectedWord = LanguageUtil.translateJournalAPI(getBaseActivity(),selectedItem);

                String type = "others";
                if (selectedWord.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_doctor))) {
                    type = "consultation";
                }else if (selectedWord.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_medical_checkup))){
                    type = "medical_checkup";
                }else if (selectedWord.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_hospitalized))){
                    type = "hospitalized";
                }else if (selectedWord.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_surgery))){
                    type = "surgery";
                }

                req.setProfile_id(response.getProfile_id());
                req.setDate(response.getDate());
                req.setEvent_type(type);
                if(type.equalsIgnoreCase("others")){
                    req.setTitle(response.getTitle());
                }else{
                    req.setTitle(type);
                }
                req.setDescription(response.getDescription());
                req.setDoctor_name(response.getDoctor_name());
                req.setLocation(response.getLocation());

                // The doctor id is looked up in the local Doctor table by the full name exactly as
                // typed. A name with no match, such as a newly typed doctor, sends a null id.
                DoctorEntity queriedDoctor = doctorDB.getDoctorByFullName(response.getDoctor_name());
                if(queriedDoctor!=null){
                    req.setDoctor_id(""+queriedDoctor.getId());
                }else{
                    req.setDoctor_id(null);
                }

                // Both callbacks unregister the task first and check isFragmentSafety before
                // touching views or the activity, since the fragment may be gone when the request
                // finishes.
                TaskUpdateEvents taskUpdate = new TaskUpdateEvents(getBaseActivity()) {
                    @Override
                    protected void onSuccessUpdateEvents() {
                        EditEventFragment.this.removeTask(this);

                        if (EditEventFragment.this.isFragmentSafety()) {
                            // History is written only after a successful save, and before
                            // onBackPressed, while the inputs still hold the typed text.
                            EditEventFragment.this.updateLocationAndDoctorHistoryData();
                            EditEventFragment.this.getBaseActivity().onBackPressed();
                        }
                    }

                    @Override
                    protected void onFailedUpdateEvents(String errorMessage) {
                        EditEventFragment.this.removeTask(this);

                        if (EditEventFragment.this.isFragmentSafety()) {
                            EditEventFragment.this.getBaseActivity().showAlertDialog(EditEventFragment.this.getResources().getString(R.string.alert), errorMessage);
                        }
                    }
                };


                // The task is registered before it starts, so removeTask in either callback has a
                // matching entry.
                registerTask(taskUpdate);
                // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
                // waiting on the default serial executor.
                taskUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
            }
        }
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(false);

        // Reapplies the toggle state, which may have come from the bundle.
        if (isNoteShown) {
            moreContentLayout.setVisibility(View.VISIBLE);
            moreDataIcon.setImageResource(R.drawable.collapse);
        } else {
            moreContentLayout.setVisibility(View.GONE);
            moreDataIcon.setImageResource(R.drawable.expand);
        }

        // Suggestions are rebuilt on every updateUI call. initParameter then copies initialEvents
        // into the inputs, which replaces whatever the fields held, including the default date set
        // in initView.
        updateProfileContent();
        if (initialEvents != null) {
            initParameter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The static reference is cleared only if it still points to this fragment, so destroying
        // an older instance leaves a newer one in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With no view, for example while the fragment sits on the back stack, the inputs cannot
        // be read, so the last known initialEvents is saved; otherwise the current inputs are
        // captured.
        if(getView() == null){
            outState.putSerializable(EVENT_DATA, initialEvents);
        }else {
            outState.putSerializable(EVENT_DATA, generateEventObject());
        }
        outState.putSerializable(EVENT_RAW_DATA, selectedEvent);
        outState.putSerializable(EVENT_PROFILE, selectedProfile);
        outState.putBoolean(EVENT_NOTE_STATE, isNoteShown);

        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageTitle() {
        return getBaseActivity().getResources().getString(R.string.edit_event_title);
    }

    private void setSpinnerData() {
        eventTypeSpinner.setArray(eventTypeArray);
    }

    /**
     * Every check runs even after one fails, so all field errors appear at once, and the result is
     * true only if all four pass. A check that passes clears its earlier error.
     */
    private boolean checkError() {
        boolean validated = true;

        // If the spinner still shows the placeholder from index 0, no type has been chosen.
        if (eventTypeSpinner.getSelectedItem().equalsIgnoreCase(eventTypeArray.get(0))) {
            eventTypeSpinner.setErrorText(getResources().getString(R.string.alert_journal_type));
            validated = false;
        } else {
            eventTypeSpinner.setErrorText("");
        }

        if (descriptionText.getText().toString().isEmpty()) {
            descriptionErrorText.setVisibility(View.VISIBLE);
            validated = false;
        } else {
            descriptionErrorText.setVisibility(View.GONE);
        }

        if (eventDate.getDateString().isEmpty()) {
            eventDate.setError(getResources().getString(R.string.required_date_event));
            validated = false;
        } else {
            eventDate.setError("");
        }

        // Connectivity is checked last and reported in a dialog rather than as a field error.
        if (!FunctionUtil.isConnected(getBaseActivity())) {
            getBaseActivity().showAlertDialog(getResources()
                    .getString(R.string.alert), getResources()
                    .getString(R.string.error_connection_offline));
            validated = false;
        }

        return validated;
    }

    /**
     * Builds the event from the current inputs, so the views must exist and selectedProfile must
     * be non-null. Location is trimmed, while doctor name and description are kept as typed. The
     * "other" label becomes the fixed title "other"; any other label goes through
     * LanguageUtil.getJournalAPI.
     */
    private SyncEventResponse generateEventObject() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        SyncEventResponse newEvent = new SyncEventResponse();
        newEvent.setProfile_id(selectedProfile.getId());
        newEvent.setLocation(locationText.getText().toString().trim());
        newEvent.setDoctor_name(doctorText.getText().toString());
        newEvent.setDescription(descriptionText.getText().toString());
        String selectedItem = eventTypeSpinner.getSelectedItem();
        if(selectedItem.equalsIgnoreCase(getResources().getString(R.string.choose_event_result_other))){
            newEvent.setTitle("other");
        }else {
            String typeJournal = LanguageUtil.getJournalAPI(getBaseActivity(), selectedItem);
            newEvent.setTitle(typeJournal);
        }
        // The DateInput's date is formatted as yyyy-MM-dd, the same pattern initParameter parses
        // with sdf_raw.
        newEvent.setDate(sdf.format(eventDate.getDate()));

        return newEvent;
    }

    /**
     * Stores the typed location in account history and the typed doctor in profile history, but
     * only when the text is not already among the suggestions built by updateProfileContent. The
     * comparison uses the text exactly as typed.
     */
    private void updateLocationAndDoctorHistoryData() {
        Account accountDB = new Account(getBaseActivity());
        Profile profileDB = new Profile(getBaseActivity());

        String newLocation = locationText.getText().toString();
        String newDoctor = doctorText.getText().toString();

        if (locationNameData.indexOf(newLocation) < 0) {
            accountDB.updateLocationHistory(selectedProfile.getAccountId(),newLocation);
        }

        if (doctorNameData.indexOf(newDoctor) < 0) {
            profileDB.updateDoctorHistory(selectedProfile.getId(),newDoctor);
        }
    }

    private void initParameter() {
        // The stored API title is turned back into a label so it can be found in eventTypeArray.
        String selectedItem = LanguageUtil.translateJournalAPI(getBaseActivity(),initialEvents.getTitle());

        // The spinner list starts with a placeholder, so spinner positions are shifted by one
        int index = eventTypeArray.indexOf(selectedItem);
        // A title with no matching label (index -1), or one equal to the placeholder (index 0),
        // selects the last resource entry. With 5 resource entries the array holds 6 items, so
        // setSelection2(4) points at eventTypeArray index 5.
        if (index>=1) {
            eventTypeSpinner.setSelection2(index - 1);
        }else{
            String translatedName = initialEvents.getTitle();
            eventTypeSpinner.setSelection2(eventTypeArray.size()-2);
        }

        String dateData = StringUtil.checkNullString(initialEvents.getDate());
        Date selectedDate = new Date();
        // If parsing throws, selectedDate keeps the current moment, so a missing or malformed date
        // shows today.
        try {
            selectedDate = sdf_raw.parse(dateData);
        } catch (Exception ignore) {
        }
        eventDate.setDate(selectedDate);

        // checkNullString wraps each stored value before it is placed in its field.
        locationText.setText(StringUtil.checkNullString(initialEvents.getLocation()));
        doctorText.setText(StringUtil.checkNullString(initialEvents.getDoctor_name()));
        descriptionText.setText(StringUtil.checkNullString(initialEvents.getDescription()));
    }

    private void updateProfileContent() { //keperluan doctor dan location data
        // Doctors linked to the profile supply both the name suggestions and their non-blank
        // locations.
        List<DoctorEntity> doctorAllData = doctorConnectDB.getDoctorByProfileId(selectedProfile);
        locationNameData.clear();
        doctorNameData.clear();
        for (DoctorEntity listDoctor : doctorAllData) {
            // An empty first name uses the last name alone. Otherwise the name is joined with a
            // space and trimmed, so a first name with an empty last name loses the trailing space.
            // If both parts are blank, the unknown label is used.
            String doctorName = listDoctor.getFirstName();
            if (doctorName.isEmpty()) {
                doctorName = listDoctor.getLastName();
            } else {
                doctorName = doctorName + " " + listDoctor.getLastName();
            }

            if(doctorName.trim().isEmpty()){
                doctorName = getResources().getString(R.string.unknown);
            }
            doctorName = doctorName.trim();

            // indexOf keeps only the first occurrence of each entry; matching is exact and
            // case-sensitive.
            if (doctorNameData.indexOf(doctorName) < 0) {
                doctorNameData.add(doctorName);
            }

            String address = listDoctor.getLocation();
            address = StringUtil.checkNullString(address);
            if (!address.trim().isEmpty()) {
                if (locationNameData.indexOf(address) < 0) {
                    locationNameData.add(address);
                }
            }
        }

        // Names from profile doctor history are trimmed before the duplicate check, while
        // locations from account history are added as stored.
        Profile profileDB = new Profile(getBaseActivity());
        for (String doctorHistory : profileDB.getDoctorHistoryData(selectedProfile.getId())) {
            if (doctorNameData.indexOf(doctorHistory.trim()) < 0) {
                doctorNameData.add(doctorHistory.trim());
            }
        }

        // Collections.sort uses natural String order, so uppercase letters sort before lowercase.
        // notifyDataSetChanged is needed because the adapters hold these same lists.
        Collections.sort(doctorNameData);
        docAdapter.notifyDataSetChanged();

        Account accountDB = new Account(getBaseActivity());

        for (String address : accountDB.getLocationHistoryData(selectedProfile.getAccountId())) {
            if (locationNameData.indexOf(address) < 0) {
                locationNameData.add(address);
            }
        }

        // Location suggestions are sorted and published the same way once both sources are merged.
        Collections.sort(locationNameData);
        locAdapter.notifyDataSetChanged();
    }
}
