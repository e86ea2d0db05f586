/*
 * Shows a form for adding a medication to a profile, or for editing or deleting an existing one,
 * and sends the result to the server through background tasks. A caller picks the mode before
 * display: initData sets medic_id to -1 for add mode, while initMedicationData copies a stored
 * entity into initialMedication and takes its id for edit mode. Every later branch then tests
 * medic_id >= 0. The lifecycle binds and clears the views, updateUI refills them from
 * initialMedication, and the Done button validates, builds a record from the views and starts
 * either an update task or an add task. Saved state carries the ids, the note panel state and the
 * current form contents across recreation.
 */
package com.galvovex.fragment.healthbook.medicalhistory.form;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.adapter.DrugFilterAdapter;
import com.galvovex.api.TaskAddMedication;
import com.galvovex.api.TaskDeleteMedication;
import com.galvovex.api.TaskSetMedication;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.MedicationEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.Request.AddMedicationRequest;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CustomSpinnerWithoutHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The int fields default to 0, which every medic_id >= 0 check treats as edit mode, so initData,
 * initMedicationData or a saved-state restore must set medic_id before the view is shown.
 */
public class AddMedicationFragment extends BaseFragmentWithActionBar implements View.OnClickListener {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    static final String MEDICATION_DATA = "MEDIC_DATA";
    static final String RECORD_ID = "MEDIC_ID";
    static final String PROFILE_ID = "PROF_ID";
    private final static String MEDICATION_PROFILE = "MEDICATION_IS_PROFILE";
    private final static String MEDICATION_NOTE_STATE = "MEDICATION_NOTE_STATE";
    DrugFilterAdapter drugAdapter;
    SimpleDateFormat sdf_raw = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * medic_id is -1 in add mode and the record id in edit mode, and it also selects the page
     * title and the action bar icons. profileId is the owner sent with both add and update
     * requests.
     */
    int medic_id, profileId;
    /**
     * Record used to prefill the form. It is null in a fresh add, and after a restore it holds
     * whatever the views contained when state was saved.
     */
    private SyncMedicationResponse initialMedication;
    /**
     * isNoteShown tracks whether the extra details panel is open and is saved across recreation.
     * hasClick is the ongoing toggle's current value, which generateRecordData copies into the
     * record.
     */
    private boolean isNoteShown, hasClick = false;
    /**
     * Unit choices for the two spinners. Each list gets a hint string inserted at index 0, so the
     * real units start at index 1.
     */
    private ArrayList<String> durationTypeArray;
    private ArrayList<String> dossageTypeArray;

    public AddMedicationFragment() {
    }

    /**
     * Puts the fragment in add mode for the given profile and drops any record left over from
     * earlier use.
     */
    public void initData(int prof_id) {
        this.initialMedication = null;
        this.medic_id = -1;
        this.profileId = prof_id;
        this.isNoteShown = false;
    }

    /**
     * Puts the fragment in edit mode from a stored entity. Frequency and duration pass through
     * intValue, so any fraction is dropped (7.9 becomes "7"), while dosage keeps its plain string
     * form. Units are capitalized here and lowercased again by generateRecordData before sending.
     */
    public void initMedicationData(MedicationEntity mdic) {
        this.medic_id = mdic.getId();
        this.profileId = mdic.getProfile_id();
        SyncMedicationResponse medic = new SyncMedicationResponse();
        medic.setName(StringUtil.checkNullString(mdic.getMedication_name()));
        medic.setFrequency(mdic.getFrequency().intValue() + "");
        medic.setDosage(mdic.getDosage() + "");
        medic.setDosage_unit(StringUtil.capitalizeString(mdic.getDosage_unit()));
        medic.setDuration(mdic.getDuration().intValue() + "");
        medic.setDuration_unit(StringUtil.capitalizeString(mdic.getDuration_unit()));
        medic.setId(mdic.getId());
        medic.setProfile_id(mdic.getProfile_id());
        medic.setOngoing(mdic.isOngoing());
        this.initialMedication = medic;
        this.isNoteShown = false;
    }

    /* START SECTION OF LIFECYCLE VIEW */

    private AutoCompleteTextView medicationNameText;
    private EditText frequencyText, durationText, dosagetext;
    private RelativeLayout moreDataLayout, ongoingButton;
    private TextInputLayout medicationNameLayout, frequencyLayout;
    private LinearLayout moreContentLayout, medicationLayout;
    private TextView durationErrorText, dossageErrorText;
    private Button doneButton;
    private CustomSpinnerWithoutHeader durationSpinner, dosageSpinner;
    private ImageView moreDataIcon, ongoingButtonSelect;
    private ArrayList<String> drugNameData;
    private Profile profileDB;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        profileDB = new Profile(getBaseActivity());
        drugNameData = new ArrayList<>();
        drugAdapter = new DrugFilterAdapter(getBaseActivity(), drugNameData);

        String[] durationTypeList = getResources().getStringArray(R.array.duration_type);
        durationTypeArray = new ArrayList<>();
        for (int i = 0; i < durationTypeList.length; i++) {
            durationTypeArray.add(durationTypeList[i]);
        }
        // Inserting the hint at the front is what makes index 0 the hint and pushes the fallback
        // position in initParameterwithRecord to 1.
        durationTypeArray.add(0, getResources().getString(R.string.input_duration_type));

        String[] dossageTypeList = getResources().getStringArray(R.array.dosage_type);
        dossageTypeArray = new ArrayList<>();
        for (int i = 0; i < dossageTypeList.length; i++) {
            dossageTypeArray.add(dossageTypeList[i]);
        }
        dossageTypeArray.add(0, getResources().getString(R.string.input_dosage_type));

        if (savedInstance != null) {
            this.profileId = savedInstance.getInt(PROFILE_ID);
            this.medic_id = savedInstance.getInt(RECORD_ID);
            this.isNoteShown = savedInstance.getBoolean(MEDICATION_NOTE_STATE);
            // This can be null when onSaveInstanceState ran with neither views nor a record. The
            // null check then leaves initialMedication unchanged.
            SyncMedicationResponse savedMedic = (SyncMedicationResponse) savedInstance.getSerializable(MEDICATION_DATA);
            if (savedMedic != null) {
                this.initialMedication = savedMedic;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.edit_medication_layout;
    }

    @Override
    public void initView(View rootView) {
        getBaseActivity().setDefaultActionbarIcon();

        this.medicationNameText = (AutoCompleteTextView) rootView.findViewById(R.id.record_add_medication_name_text);
        this.frequencyText = (EditText) rootView.findViewById(R.id.record_add_frequency_text);
        this.durationText = (EditText) rootView.findViewById(R.id.record_add_duration_text);
        this.dosagetext = (EditText) rootView.findViewById(R.id.record_add_dosage_text);
        this.frequencyLayout = (TextInputLayout) rootView.findViewById(R.id.record_add_frequency_layout);
        this.medicationNameLayout = (TextInputLayout) rootView.findViewById(R.id.record_add_medication_name_layout);
        this.durationErrorText = (TextView) rootView.findViewById(R.id.record_add_duration_error_text);
        this.dossageErrorText = (TextView) rootView.findViewById(R.id.record_add_dosage_error_text);
        this.doneButton = (Button) rootView.findViewById(R.id.record_add_done_btn);
        this.durationSpinner = (CustomSpinnerWithoutHeader) rootView.findViewById(R.id.record_add_duration_type);
        this.dosageSpinner = (CustomSpinnerWithoutHeader) rootView.findViewById(R.id.record_add_dosage_type);
        this.medicationLayout = (LinearLayout) rootView.findViewById(R.id.record_add_medication_layout);
        this.moreDataLayout = (RelativeLayout) rootView.findViewById(R.id.medication_more_info_layout);
        this.moreDataIcon = (ImageView) rootView.findViewById(R.id.medication_more_info_icon);
        this.moreContentLayout = (LinearLayout) rootView.findViewById(R.id.event_more_content_layouts);
        this.ongoingButton = (RelativeLayout) rootView.findViewById(R.id.medication_ongoing_button);
        this.ongoingButtonSelect = (ImageView) rootView.findViewById(R.id.medication_ongoing_check_box);

        medicationNameText.setAdapter(drugAdapter);
        // Drug name suggestions appear only after at least three characters have been typed.
        medicationNameText.setThreshold(3);

        setSpinnerData();
        resetMedicationParam();

        LogTrackContent.setViewEvent("ADD/EDIT FORM MEDICATION", "MEDICATION", "MEDICATION-2");
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onSelectIconClick() {

            }

            @Override
            public void onRightIconClick() {
                // Delete only applies in edit mode. In add mode updateUI clears the right icon,
                // and this handler does nothing if it is triggered anyway.
                if (medic_id >= 0) {
                    if (FunctionUtil.isConnected(getBaseActivity())) {
                        // When the device is online, the delete task receives the record id as its
                        // only argument.
                        TaskDeleteMedication deleteRecordTask = new TaskDeleteMedication(getBaseActivity()) {
                            @Override
                            protected void onSuccessDeleteMedication(APIBaseResponse response) {
                                // The task is removed before the isFragmentSafety check, so it is
                                // unregistered even when the fragment can no longer act.
                                // Navigation back happens only when that check passes.
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().onBackPressed();
                                }
                            }

                            @Override
                            protected void onFailedDeleteMedication(String message) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                                }
                            }
                        };
                        // registerTask pairs with the removeTask calls in both callbacks, so a
                        // task stays registered only while it is running.
                        registerTask(deleteRecordTask);
                        deleteRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, medic_id);
                    } else {
                        // When offline, no request is made and only an alert is shown.
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                    }
                }
            }

            @Override
            public void onRight2IconClick() {

            }
        });
        frequencyText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing a number field wipes its text, so changing a value means retyping it,
                // and leaving the field empty puts back "0". Frequency starts as "" from
                // resetMedicationParam and becomes "0" only after a blur, so a frequency that was
                // never touched is sent as an empty string.
                if (hasFocus) {
                    frequencyText.setText("", TextView.BufferType.EDITABLE);
                } else if (frequencyText.getText().toString().trim().isEmpty()) {
                    frequencyText.setText("0");
                }
            }
        });
        durationText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    durationText.setText("", TextView.BufferType.EDITABLE);
                } else if (durationText.getText().toString().trim().isEmpty()) {
                    durationText.setText("0");
                }
            }
        });
        dosagetext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dosagetext.setText("", TextView.BufferType.EDITABLE);
                } else if (dosagetext.getText().toString().trim().isEmpty()) {
                    dosagetext.setText("0");
                }
            }
        });

        moreDataLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the extra details panel and swaps its icon. updateUI reapplies this flag
                // when the view is rebuilt.
                if (isNoteShown == false) {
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

        ongoingButtonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes only the flag and the image. The value reaches the record later, when
                // generateRecordData reads hasClick.
                if (!hasClick) {
                    hasClick = true;
                    ongoingButtonSelect.setImageResource(R.drawable.seekbar_on);
                } else {
                    hasClick = false;
                    ongoingButtonSelect.setImageResource(R.drawable.seekbar_off);
                }
            }
        });
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            if (checkError()) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    if (medic_id >= 0) {
                        // The update sends the whole record built from the views, with id set to
                        // medic_id and profile_id set to profileId.
                        final SyncMedicationResponse medic = generateRecordData();
                        TaskSetMedication updateTask = new TaskSetMedication(getBaseActivity()) {
                            @Override
                            protected void onSuccessUpdateMedication() {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().onBackPressed();
                                }
                            }

                            @Override
                            protected void onFailedUpdateMedication(String message) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                                }
                            }
                        };
                        registerTask(updateTask);
                        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, medic);
                    } else {
                        final SyncMedicationResponse medic = generateRecordData();
                        // The add request is copied field by field from the generated record and
                        // carries no record id, only profileId.
                        AddMedicationRequest addMedication = new AddMedicationRequest();
                        addMedication.setProfile_id(profileId);
                        addMedication.setName(medic.getName());
                        addMedication.setFrequency(medic.getFrequency());
                        addMedication.setDosage(medic.getDosage());
                        addMedication.setDosage_unit(medic.getDosage_unit());
                        addMedication.setDuration(medic.getDuration());
                        addMedication.setDuration_unit(medic.getDuration_unit());
                        addMedication.setOngoing(medic.isOngoing());
                        TaskAddMedication addMedicationTask = new TaskAddMedication(getBaseActivity()) {
                            @Override
                            protected void onSuccessAddMedication() {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().onBackPressed();
                                }
                            }

                            @Override
                            protected void onFailedAddMedication(String message) {
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                                }
                            }
                        };
                        registerTask(addMedicationTask);
                        addMedicationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addMedication);
                    }
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }

            }
        }
    }

    @Override
    public void updateUI() {

        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        if (medic_id >= 0) {
            getBaseActivity().setRightIcon(R.drawable.delete_icon);
            doneButton.setText(getContext().getResources().getString(R.string.submit));
        } else {
            getBaseActivity().setRightIcon(0);
            doneButton.setText(getContext().getResources().getString(R.string.submit));
        }
        getBaseActivity().showSelectBtn(false);

        if (initialMedication != null) {
            initParameterwithRecord();
        }
        if (isNoteShown) {
            moreContentLayout.setVisibility(View.VISIBLE);
            moreDataIcon.setImageResource(R.drawable.collapse);
        } else {
            moreContentLayout.setVisibility(View.GONE);
            moreDataIcon.setImageResource(R.drawable.expand);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what is in the views now, not the record as first loaded, so edits survive
        // recreation. A restored screen whose views were never created saves the record it holds.
        // Once the views exist, the saved object is never null, so after a restore
        // initialMedication is set and updateUI refills the form even in add mode. medic_id is
        // saved separately and keeps the add/edit decision unchanged.
        SyncMedicationResponse medic = medicationNameText != null ? generateRecordData() : initialMedication;
        // If initialMedication is null and no views exist, medic is null, so this block is skipped
        // and a null record is stored, which onCreate then ignores.
        if (initialMedication != null) {
            medic.setId(initialMedication.getId());
            medic.setProfile_id(initialMedication.getProfile_id());
        }
        outState.putSerializable(MEDICATION_DATA, medic);
        outState.putInt(PROFILE_ID, profileId);
        outState.putInt(RECORD_ID, medic_id);
        outState.putBoolean(MEDICATION_NOTE_STATE, isNoteShown);

        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageTitle() {
        // A negative medic_id means add mode and gets the add title; any other value gets the edit
        // title.
        if (medic_id < 0) {
            return getBaseActivity().getResources().getString(R.string.add_mediciation);
        } else {
            return getBaseActivity().getResources().getString(R.string.edit_medication);
        }
    }
    /* END SECTION OF LIFECYCLE VIEW */


    private void initParameterwithRecord() {
        if (initialMedication != null) {
            medicationNameText.setText(StringUtil.checkNullString(initialMedication.getName()));
            frequencyText.setText(StringUtil.checkNullString(initialMedication.getFrequency()));

            dosagetext.setText(StringUtil.checkNullString(initialMedication.getDosage()));
            durationText.setText(StringUtil.checkNullString(initialMedication.getDuration()));

            // The units are matched crosswise. durationString holds the dosage unit and is looked
            // up in dossageTypeArray, and its index, durationPosition, goes to dosageSpinner. In
            // the same way, dosage_string and dosagePosition carry the duration unit to
            // durationSpinner.
            String durationString = StringUtil.checkNullString(initialMedication.getDosage_unit());
            String dosage_string = StringUtil.checkNullString(initialMedication.getDuration_unit());

            // API unit values are translated to display strings so that indexOf can compare them
            // with the spinner entries. A value that matches no entry gives -1.
            String duration_real = LanguageUtil.translateDosageAPI(getBaseActivity(), durationString);
            String dosage_real = LanguageUtil.translateDurationTypeAPI(getBaseActivity(), dosage_string);

            int durationPosition = dossageTypeArray.indexOf(duration_real);
            int dosagePosition = durationTypeArray.indexOf(dosage_real);

            // Unknown units fall back to the first real entry after the hint
            if (durationPosition < 0) durationPosition = 1;
            if (dosagePosition < 0) dosagePosition = 1;

            durationSpinner.setSelection(dosagePosition);
            dosageSpinner.setSelection(durationPosition);

            // Syncs both the flag and the image with the record, so saving again without touching
            // the toggle keeps the stored ongoing value.
            if (initialMedication.isOngoing()) {
                hasClick = true;
                ongoingButtonSelect.setImageResource(R.drawable.seekbar_on);
            } else {
                hasClick = false;
                ongoingButtonSelect.setImageResource(R.drawable.seekbar_off);
            }

        }
    }

    /**
     * Clears the form to add mode defaults: name and frequency empty, duration and dosage "0",
     * error messages hidden, both spinners on the hint at index 0 and the toggle image off.
     */
    private void resetMedicationParam() {
        medicationLayout.setVisibility(View.VISIBLE);
        medicationNameText.setText("");
        frequencyText.setText("");
        durationText.setText("0");
        dosagetext.setText("0");
        medicationNameLayout.setErrorEnabled(false);
        frequencyLayout.setErrorEnabled(false);
        durationErrorText.setVisibility(View.GONE);
        dossageErrorText.setVisibility(View.GONE);
        durationSpinner.setSelection2(0);
        dosageSpinner.setSelection2(0);
        ongoingButtonSelect.setImageResource(R.drawable.seekbar_off);
    }

    private void setSpinnerData() {
        durationSpinner.setArray(durationTypeArray);
        dosageSpinner.setArray(dossageTypeArray);
    }

    /**
     * Only the medication name is required. Numbers and unit selections are not validated here, so
     * a spinner still on its hint is passed on unchanged to generateRecordData.
     */
    private boolean checkError() {
        boolean isNoError = true;
        if (medicationNameText.getText().toString().trim().isEmpty()) {
            medicationNameLayout.setError(getResources().getString(R.string.empty_alert));
            medicationNameLayout.setErrorEnabled(true);
            isNoError = false;
        } else {
            // Removes an earlier error once the name has been filled in.
            medicationNameLayout.setError("");
            medicationNameLayout.setErrorEnabled(false);
        }
        return isNoError;
    }

    /**
     * Builds a record only from the current view state plus medic_id and profileId. It is used as
     * the update payload, as the source of the add request and for saved state.
     */
    private SyncMedicationResponse generateRecordData() {
        final SyncMedicationResponse medic = new SyncMedicationResponse();
        medic.setProfile_id(profileId);
        medic.setId(medic_id);
        medic.setName(medicationNameText.getText().toString().trim());
        medic.setFrequency(frequencyText.getText().toString().trim());

        // The selected spinner display text is mapped back to API unit values, which are
        // lowercased before being stored in the record.
        String duration_string = LanguageUtil.getDurationTypeAPI(getBaseActivity(), durationSpinner.getSelectedItem());
        String dosage_string = LanguageUtil.getDosageAPI(getBaseActivity(), dosageSpinner.getSelectedItem());
        medic.setDosage(dosagetext.getText().toString().trim());
        medic.setDosage_unit(dosage_string.toLowerCase());
        medic.setDuration(durationText.getText().toString().trim());
        medic.setDuration_unit(duration_string.toLowerCase());
        // The ongoing value is simply hasClick: true when the toggle was last switched on,
        // otherwise false.
        if (!hasClick) {
            medic.setOngoing(false);
        } else {
            medic.setOngoing(true);
        }

        return medic;
    }
}
