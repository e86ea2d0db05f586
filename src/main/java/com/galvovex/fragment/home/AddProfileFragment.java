/*
 * Shows one form in two modes, chosen by the page title: a personal profile that is created or
 * edited, or the emergency contact of an existing profile. onCreate loads the stored entities
 * named by the arguments. initView binds the views and fills the spinner lists, and updateUI then
 * fills the fields in initData from the database, from saved state or with blanks. A picture comes
 * from selectImage through camera or gallery, is rotated and cropped in onActivityResult, and its
 * final file path is what gets uploaded. The next buttons validate a section and call submitAPI,
 * which builds a ManageProfileRequest and runs the add or edit task in the background.
 */
package com.galvovex.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.activity.CropImageActivity;
import com.galvovex.api.TaskAddProfile;
import com.galvovex.api.TaskEditProfile;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Contact;
import com.galvovex.database.EmergencyContact;
import com.galvovex.database.Profile;
import com.galvovex.entities.ContactEntity;
import com.galvovex.entities.EmergencyContactEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.fragment.dialog.SelectionDialogFragment;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.ManageProfileRequest;
import com.galvovex.model.Request.SignupContactRequest;
import com.galvovex.model.Request.SignupEmergencyRequest;
import com.galvovex.model.Response.SyncProfileResponse;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.PictureUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.CustomSpinnerView;
import com.galvovex.view.DateInput;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.mime.TypedFile;

/**
 * Abstract because subclasses must supply onSavingProfile. The fragment is its own click listener
 * for the avatar and the two next buttons.
 */
public abstract class AddProfileFragment extends BaseFragmentWithActionBar
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Request code shared by the camera and the gallery intents, so onActivityResult handles both
     * results in one case.
     */
    static final int ACTIVITY_PHOTO_RESULT = 21;
    /**
     * Request code for CropImageActivity, started only after a camera or gallery result has been
     * rotated.
     */
    static final int ACTIVITY_IMAGE_CROPPED = 22;

    static final String SAVED_DATA = "SAVED_DATA";
    public final static String SELECTED_IMAGE = "imageSelected";

    /**
     * Uri of the chosen picture. A non-null value tells onActivityResult the camera already wrote
     * to a known file, so the returned intent data is not needed. Cleared together with
     * photoFilePaths whenever a selection is dropped.
     */
    private Uri photoSelected;
    /**
     * File system path paired with photoSelected. After cropping it points at the cropped file,
     * and submitProfile uploads from it. An empty string means there is nothing to upload.
     */
    private String photoFilePaths;
    static final String RECORD_PHOTO_URI = "RECORD_PHOTO_URI";
    static final String RECORD_PHOTO_PATH = "RECORD_PHOTO_PATH";

    public static final String PAGE_TITLE = "page_title";
    public static final String NOTES = "notes";
    public static final String PROFILE_ID = "profile_id";
    public static final String INPUT_ADDRESS = "_address";
    public static final String INPUT_FIRSTNAME = "_firstname";
    public static final String INPUT_LASTNAME = "_lastname";
    public static final String INPUT_PHONE = "_phone";
    public static final String INPUT_CONTACT_FIRSTNAME = "_contactFirstname";
    public static final String INPUT_CONTACT_LASTNAME = "_contactLastname";
    public static final String INPUT_CONTACT_PHONE = "_contactPhone";
    public static final String INPUT_HEIGHT = "_height";
    public static final String INPUT_WEIGHT = "_weight";
    public static final String SELECTED_BLOODTYPE = "_bloodType";
    public static final String SELECTED_IDTYPE = "_idType";
    public static final String SELECTED_MARITAL = "_marital";
    public static final String SELECTED_GENDER = "_gender";
    public static final String SELECTED_BIRTHDATE = "_birthDate";
    public static final String SELECTED_CONTACT_RELATION = "_contactRelation";
    public static final String INPUT_JOB = "_job";
    public static final String INPUT_ID_NUMBER = "_idNumber";
    /**
     * Compared against pageTitle as a literal, unlike the create and edit titles, which are
     * compared against string resources. Passing this exact text as PAGE_TITLE selects the
     * emergency-contact mode.
     */
    public static final String EDIT_EMERGENCY_TITLE = "Edit Emergency Contact";
    public static final String PATIENT_CLINIC_ID = "_patientCLinicId";

    int createLayout;
    TabHost tabHost;
    private String pageTitle;
    private String notes = "";
    private RelativeLayout _avatarBtn, _nextBtn, _nextBtn2;
    private ImageView _avatarImg;
    private TextView _avatarHint, _fullname, _shortbio;
    private CustomSpinnerView _bloodType, _idType, _contactRelation, _gender, _marital;
    private DateInput _birthDate;
    private EditText _firstname, _lastname, _weight, _height, _phone, _address, _contactFirstname
            , _contactLastname , _contactPhone, _idNumber, _job, _patientClinicId;
    private ArrayList<String> genderList, maritalList, bloodTypeList, idTypeList, relationList;
    private TextInputLayout _labelFirstname, _labelLastname, _labelPhone, _labelAddress, _labelIdNumber
            , _labelContactFirstname, _labelContactLastname, _labelContactPhone, _labelWeight,
            _labelPatientCliniId, _labelHeight;
    private ScrollView _profileLayout, _emergencyLayout;
    /**
     * Single dialog instance reused by every submission. Callbacks check isResumed before
     * dismissing it, because it may already be closed when a task finishes.
     */
    private final LoadingDialog loading = new LoadingDialog();
    /**
     * Bundle from a recreated instance. When it is non-null, initData restores the typed values
     * instead of reading the database.
     */
    private Bundle savedData;
    private Profile profileDB;
    private Contact contactDB;
    private EmergencyContact emergencyDB;
    private ProfileEntity currentProfile;
    private ContactEntity currentContact;
    private EmergencyContactEntity currentEmergency;
    /**
     * The account's primary profile and its emergency contact, loaded once in onCreate.
     * submitProfile copies this emergency contact into each create or edit request.
     */
    private ProfileEntity primaryProfile;
    private EmergencyContactEntity primaryEmergency;
    /**
     * Zero means no stored profile is being edited. initData then shows a blank form.
     */
    private int profileId = 0;
    private String filePathDatas;

    public abstract void onSavingProfile(SyncProfileResponse profile);

    /**
     * Loads database state before any view exists. The "current_account" preference selects the
     * primary profile, and that profile's id is used as the key for its emergency contact. The
     * profile, contact and emergency entities for PROFILE_ID are read only when that key is
     * present. sumbitEmergencyContact later resends them unchanged, apart from the emergency part.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileDB = new Profile(getActivity());
        contactDB = new Contact(getActivity());
        emergencyDB = new EmergencyContact(getActivity());
        if (getArguments() != null) {
            pageTitle = getArguments().getString(PAGE_TITLE);
            notes = getArguments().getString(NOTES);
            primaryProfile = profileDB.getPrimaryProfilebyAccount(APP.getIntPref(getActivity(),
                    "current_account"));
            primaryEmergency = emergencyDB.getContactById(primaryProfile.getId());
            if (getArguments().containsKey(PROFILE_ID)) {
                profileId = getArguments().getInt(PROFILE_ID);
                currentProfile = profileDB.getProfileById(profileId);
                currentContact = contactDB.getContactById(profileId);
                currentEmergency = emergencyDB.getContactById(profileId);
            }
        }
        // Kept only on recreation, so initData can tell a fresh open from a restore.
        if (savedInstanceState != null) {
            savedData = savedInstanceState;
        }
    }

    /**
     * Saves every profile-section input as text, plus the spinner positions as raw indexes, where
     * 0 is the hint row. The contact relation spinner is not saved. The birth date is written in
     * the API date format, or as an empty string, so initData's isEmpty check always gets a
     * non-null value. The photo uri is stored as a string, with "" for none.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(INPUT_ADDRESS, _address.getText().toString());
        outState.putString(INPUT_FIRSTNAME, _firstname.getText().toString());
        outState.putString(INPUT_LASTNAME, _lastname.getText().toString());
        outState.putString(INPUT_PHONE, _phone.getText().toString());
        outState.putString(INPUT_HEIGHT, _height.getText().toString());
        outState.putString(INPUT_WEIGHT, _weight.getText().toString());
        outState.putString(INPUT_ID_NUMBER, _idNumber.getText().toString());

        outState.putString(INPUT_CONTACT_PHONE, _contactPhone.getText().toString());
        outState.putString(INPUT_CONTACT_FIRSTNAME, _contactFirstname.getText().toString());
        outState.putString(INPUT_CONTACT_LASTNAME, _contactLastname.getText().toString());

        outState.putInt(SELECTED_BLOODTYPE, _bloodType.getSelectedItemPosition());
        outState.putInt(SELECTED_GENDER, _gender.getSelectedItemPosition());
        outState.putInt(SELECTED_MARITAL, _marital.getSelectedItemPosition());
        outState.putInt(SELECTED_IDTYPE, _idType.getSelectedItemPosition());

        outState.putString(INPUT_JOB, _job.getText().toString());
        outState.putString(PATIENT_CLINIC_ID, _patientClinicId.getText().toString());

        // getDateString() with no format is only used to test for an empty date. The stored value
        // uses API_DATE_ONLY_FORMAT, the same format initData parses it back with.
        if (!_birthDate.getDateString().isEmpty())
            outState.putString(SELECTED_BIRTHDATE, _birthDate.getDateString(DateUtil.API_DATE_ONLY_FORMAT));
        else
            outState.putString(SELECTED_BIRTHDATE, "");

        outState.putString(RECORD_PHOTO_URI, photoSelected != null ? photoSelected.toString() : "");
        outState.putString(RECORD_PHOTO_PATH, photoFilePaths);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a slide-in that starts one full parent width to the left (-1.0) and ends at its own
     * place (0.0). Vertical movement is zero.
     */
    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft = setProperties(inFromLeft);
        return inFromLeft;
    }

    /**
     * Applies a 700 ms duration with an accelerating curve and returns the same instance, so it
     * can be chained.
     */
    private Animation setProperties(Animation anim) {
        anim.setDuration(700);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    /**
     * Looks up every input, label and layout by id, then prepares the loading dialog's text and
     * the spinner contents. setSpinner must run here, before initData, because initData looks up
     * saved values in the lists it fills.
     */
    @Override
    public void initView(View view) {
        _avatarBtn = (RelativeLayout) view.findViewById(R.id.boarding_btn_avatar);
        _avatarImg = (ImageView) view.findViewById(R.id.boarding_img_avatar);
        _avatarHint = (TextView) view.findViewById(R.id.boarding_img_hint_avatar);

        _gender = (CustomSpinnerView) view.findViewById(R.id.boarding_spinner_gender);
        _bloodType = (CustomSpinnerView) view.findViewById(R.id.boarding_spinner_bloodtype);
        _marital = (CustomSpinnerView) view.findViewById(R.id.boarding_spinner_marital);
        _idType = (CustomSpinnerView) view.findViewById(R.id.boarding_spinner_idtype);
        _contactRelation = (CustomSpinnerView) view.findViewById(R.id.boarding_contact_spinner_relation);

        _birthDate = (DateInput) view.findViewById(R.id.boarding_input_date);
        // enablePostDate(true) is passed straight to DateInput. Its effect is defined in that
        // view.
        _birthDate.setHint(getContext().getResources().getString(R.string.input_date_of_birth));
        _birthDate.enablePostDate(true);

        _firstname = (EditText) view.findViewById(R.id.boarding_input_firstname);
        _lastname = (EditText) view.findViewById(R.id.boarding_input_lastname);
        _weight = (EditText) view.findViewById(R.id.boarding_input_weight);
        _height = (EditText) view.findViewById(R.id.boarding_input_height);
        _phone = (EditText) view.findViewById(R.id.boarding_input_phone);
        _idNumber = (EditText) view.findViewById(R.id.boarding_input_id_number);
        _address = (EditText) view.findViewById(R.id.boarding_input_address);

        _contactFirstname = (EditText) view.findViewById(R.id.boarding_contact_input_firstname);
        _contactLastname = (EditText) view.findViewById(R.id.boarding_contact_input_lastname);
        _contactPhone = (EditText) view.findViewById(R.id.boarding_contact_input_phone);

        _labelFirstname = (TextInputLayout) view.findViewById(R.id.boarding_label_firstname);
        _labelLastname = (TextInputLayout) view.findViewById(R.id.boarding_label_lastname);
        _labelPhone = (TextInputLayout) view.findViewById(R.id.boarding_label_phone);
        _labelAddress = (TextInputLayout) view.findViewById(R.id.boarding_label_address);
        _labelIdNumber = (TextInputLayout) view.findViewById(R.id.boarding_label_id_number);
        _labelWeight = (TextInputLayout) view.findViewById(R.id.boarding_label_weight);
        _labelHeight = (TextInputLayout) view.findViewById(R.id.boarding_label_height);

        _labelContactFirstname = (TextInputLayout) view.findViewById(R.id.boarding_contact_label_firstname);
        _labelContactLastname = (TextInputLayout) view.findViewById(R.id.boarding_contact_label_lastname);
        _labelContactPhone = (TextInputLayout) view.findViewById(R.id.boarding_contact_label_phone);

        _nextBtn = (RelativeLayout) view.findViewById(R.id.boarding_btn_next);
        _nextBtn2 = (RelativeLayout) view.findViewById(R.id.boarding_btn_next2);

        _profileLayout = (ScrollView) view.findViewById(R.id.boarding_profile_layout);
        _emergencyLayout = (ScrollView) view.findViewById(R.id.boarding_emergency_layout);

        _fullname = (TextView) view.findViewById(R.id.boarding_fullname);
        _shortbio = (TextView) view.findViewById(R.id.boarding_shortbio);
        _job = (EditText) view.findViewById(R.id.boarding_input_job);
        _patientClinicId = (EditText) view.findViewById(R.id.boarding_contact_input_patient_clinic_id);
        _labelPatientCliniId = (TextInputLayout) view.findViewById(R.id.boarding_contact_label_patient_clinic_id);

        // The dialog reads its message from the "DIALOG_CONTENT" argument, so it has to be set
        // before the first show.
        Bundle summary = new Bundle();
        summary.putString("DIALOG_CONTENT", getResources().getString(R.string.dialog_verifying_account));
        loading.setArguments(summary);
        setSpinner();
        LogTrackContent.setViewEvent("ADD PROFILE", "PROFILE", "PROFILE-2");
    }

    /**
     * Wires click, action bar, text and focus listeners. Only the left action bar icon does
     * anything: it acts as back.
     */
    @Override
    public void setUICallbacks() {
        _avatarBtn.setOnClickListener(this);
        _nextBtn.setOnClickListener(this);
        _nextBtn2.setOnClickListener(this);
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onSelectIconClick() {

            }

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
        });
        // Each of these watchers clears its label's error as soon as the field holds any
        // character. A message set by validation therefore disappears while the user types, with
        // no need to press next again.
        _firstname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().isEmpty())
                    _labelFirstname.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        _lastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().isEmpty())
                    _labelLastname.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        _phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().isEmpty())
                    _labelPhone.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        _idNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!charSequence.toString().isEmpty())
                    _labelIdNumber.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Spinners and the date input are made focusable in touch mode so they can receive focus
        // while moving from field to field. On gaining focus they click themselves, which opens
        // their picker at once.
        _gender.setFocusableInTouchMode(true);
        _gender.setFocusable(true);
        _gender.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    _gender.performClick();
                }
            }
        });
        _idType.setFocusableInTouchMode(true);
        _idType.setFocusable(true);
        _idType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    _idType.performClick();
                }
            }
        });
        _marital.setFocusableInTouchMode(true);
        _marital.setFocusable(true);
        _marital.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    _marital.performClick();
                }
            }
        });
        _birthDate.setFocusableInTouchMode(true);
        _birthDate.setFocusable(true);
        _birthDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    _birthDate.performClick();
                }
            }
        });
        _bloodType.setFocusableInTouchMode(true);
        _bloodType.setFocusable(true);
        _bloodType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    _bloodType.performClick();
                }
            }
        });
        _contactRelation.setFocusableInTouchMode(true);
        _contactRelation.setFocusable(true);
        _contactRelation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    _contactRelation.performClick();
                }
            }
        });
        // Starts with the cursor in the first name field.
        _firstname.requestFocus();
    }

    /**
     * Runs after the views exist. initData fills them, which needs the spinner lists built in
     * initView.
     */
    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        initData();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_addprofile;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Both next buttons go through submitAPI. Each validates only its own section first, and
     * submitAPI picks the request by page title, not by which button was pressed.
     */
    @Override
    public void onClick(View view) {
        if (view == _avatarBtn) {
            selectImage();
        } else if (view == _nextBtn) {
            if (validateProfileForm())
                submitAPI();
        } else if (view == _nextBtn2) {
            if (validateEmergencyForm())
                submitAPI();
        }
    }

    /**
     * Handles only the first and last name fields. Entering a field clears its error, and leaving
     * it empty shows the required message. Any other view is ignored.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == _firstname) {
            if (hasFocus) {
                _labelFirstname.setError(null);
            } else {
                if (_firstname.getText().toString().isEmpty()) {
                    _labelFirstname.setErrorEnabled(true);
                    _labelFirstname.setError(getResources().getString(R.string.required_firstname));
                }
            }
        } else if (view == _lastname) {
            if (hasFocus) {
                _labelLastname.setError(null);
            } else {
                if (_lastname.getText().toString().isEmpty()) {
                    _labelLastname.setErrorEnabled(true);
                    _labelLastname.setError(getResources().getString(R.string.required_lastname));
                }
            }
        }
    }

    /**
     * Picks the visible section from the page title and fills it from one of three sources.
     * Emergency mode always reads the stored contact. Profile mode reads the database when there
     * is no saved state, otherwise the saved Bundle. Throughout, setSelection2 gets the list index
     * minus one. Since index 0 holds the hint, a stored value at list index 2 gives
     * setSelection2(1), and the hint row is -1, as the blank-form branch uses.
     */
    private void initData() {
        // Re-read from the arguments, so a missing PROFILE_ID key yields 0 and falls through to
        // the blank or restore path.
        profileId = getArguments().getInt(PROFILE_ID);
        if (pageTitle.equals(EDIT_EMERGENCY_TITLE)) {
            _profileLayout.setVisibility(View.GONE);
            _emergencyLayout.setVisibility(View.VISIBLE);
            if (profileId != 0) {
                EmergencyContactEntity emergencyContact = new EmergencyContact(getActivity()).getContactById(profileId);
                _contactFirstname.setText(emergencyContact.getFirstName());
                _contactLastname.setText(emergencyContact.getLastName());
                _contactPhone.setText(emergencyContact.getMobile());
                // The stored relation is looked up by its text in relationList, so it must match
                // one of the relationship resource strings.
                _contactRelation.setSelection2(relationList.indexOf(
                        emergencyContact.getRelation()) - 1);
            }
        } else {
            _profileLayout.setVisibility(View.VISIBLE);
            _emergencyLayout.setVisibility(View.GONE);
            // A null savedData means a first open: edit mode loads the stored profile, create mode
            // clears everything.
            if (savedData == null) {
                if (profileId != 0) {
                    // Local helpers shadow the fields of the same names, so these queries use
                    // fresh instances.
                    Profile profileDB = new Profile(getActivity());
                    Contact contactDB = new Contact(getActivity());
                    EmergencyContact emergencyDB = new EmergencyContact(getActivity());
                    ProfileEntity profile = profileDB.getProfileById(profileId);
                    // The contact is looked up from the profile entity, unlike onCreate, which
                    // looks it up by id.
                    ContactEntity contact = contactDB.getContactByProfile(profile);
                    emergencyDB.getContactById(profileId);

                    _firstname.setText(profile.getFirstName());
                    _lastname.setText(profile.getLastName());
                    _phone.setText(contact.getMobile());
                    // The address input is loaded from the contact's email, and submitProfile
                    // sends this input back as the request address.
                    _address.setText(contact.getEmail());
                    // Stored API values are first turned into display labels by LanguageUtil, so
                    // indexOf can find them among the resource labels.
                    _gender.setSelection2(genderList.indexOf(LanguageUtil.translateGenderAPI(getBaseActivity()
                            , profile.getSex()))-1);
                    _bloodType.setSelection2(bloodTypeList.indexOf(LanguageUtil.translateBloodTypeAPI(getBaseActivity()
                            , profile.getBloodType()))-1);
                    _marital.setSelection2(maritalList.indexOf(LanguageUtil.translateMarriedAPI(getBaseActivity()
                            , profile.getMaritalStatus()))-1);
                    _weight.setText(profile.getWeight());
                    _height.setText(profile.getHeight());
                    _birthDate.setDate(profile.getBirthdate());
                    _fullname.setText(profile.getFirstName()+" "+profile.getLastName());

                    _idType.setSelection2(idTypeList.indexOf(LanguageUtil.translateIdTypeAPI(getBaseActivity()
                            , profile.getIdType()))-1);
                    _idNumber.setText(profile.getIdNumber());
                    _job.setText(profile.getJob());
                    _patientClinicId.setText(profile.getPatientCLinicId());

                    // Age in whole years from the stored birth date to now. It heads the short
                    // bio, followed by the translated gender and marital status, separated by
                    // commas.
                    int diffYears = FunctionUtil.getDiffYears(profile.getBirthdate(), Calendar.getInstance().getTime());
                    _shortbio.setText(diffYears +" "+ getResources().getString(R.string.years_old) +", "+
                            LanguageUtil.translateGenderAPI(getActivity(), profile.getSex())+", "+
                            LanguageUtil.translateMarriedAPI(getActivity(), profile.getMaritalStatus()));

                    // Shows the stored avatar cropped to a circle, with the no_user drawable as
                    // the placeholder and as the fallback on error. The hint is hidden because a
                    // picture is present.
                    Glide.with(getActivity()).load(profile.getAvatarUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.no_user)
                            .error(R.drawable.no_user).transform(new CircleTransform(getActivity()))
                            .into(_avatarImg);
                    _avatarHint.setVisibility(View.GONE);
                } else {
                    _firstname.setText("");
                    _lastname.setText("");
                    _phone.setText("");
                    _address.setText("");
                    _gender.setSelection2(-1);
                    _bloodType.setSelection2(-1);
                    _marital.setSelection2(-1);
                    _weight.setText("");
                    _height.setText("");
                    // An empty string clears the date input, matching the empty checks elsewhere.
                    _birthDate.setDate("");
                    _fullname.setText("");
                    _shortbio.setText("");
                    _idType.setSelection2(-1);
                    _idNumber.setText("");
                    _job.setText("");
                    _patientClinicId.setText("");

                    // Loads the placeholder drawable itself through the same circle transform, so
                    // a blank form shows the same round frame.
                    Glide.with(getActivity()).load(R.drawable.no_user)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.no_user)
                            .error(R.drawable.no_user).transform(new CircleTransform(getActivity()))
                            .into(_avatarImg);
                    _avatarHint.setVisibility(View.VISIBLE);
                }
            } else {
                // Restores the values written by onSaveInstanceState. The contact section texts
                // are restored too, but the relation spinner is not.
                _address.setText(savedData.getString(INPUT_ADDRESS));
                _firstname.setText(savedData.getString(INPUT_FIRSTNAME));
                _lastname.setText(savedData.getString(INPUT_LASTNAME));
                _phone.setText(savedData.getString(INPUT_PHONE));
                _height.setText(savedData.getString(INPUT_HEIGHT));
                _weight.setText(savedData.getString(INPUT_WEIGHT));
                _idNumber.setText(savedData.getString(INPUT_ID_NUMBER));

                _contactPhone.setText(savedData.getString(INPUT_CONTACT_PHONE));
                _contactFirstname.setText(savedData.getString(INPUT_CONTACT_FIRSTNAME));
                _contactLastname.setText(savedData.getString(INPUT_CONTACT_LASTNAME));

                // Saved values are raw positions, so they get the same minus one as the database
                // path.
                _bloodType.setSelection2(savedData.getInt(SELECTED_BLOODTYPE)-1);
                _gender.setSelection2(savedData.getInt(SELECTED_GENDER)-1);
                _marital.setSelection2(savedData.getInt(SELECTED_MARITAL)-1);
                _idType.setSelection2(savedData.getInt(SELECTED_IDTYPE)-1);
                // The full name header is rebuilt from the saved strings, not read back from the
                // inputs.
                _fullname.setText(savedData.getString(INPUT_FIRSTNAME) + " " + savedData.getString(INPUT_LASTNAME));

                _job.setText(savedData.getString(INPUT_JOB));
                _patientClinicId.setText(savedData.getString(PATIENT_CLINIC_ID));
                if (!savedData.getString(SELECTED_BIRTHDATE).isEmpty())
                    _birthDate.setDate(DateUtil.getInstance().getDate(DateUtil.API_DATE_ONLY_FORMAT
                            , savedData.getString(SELECTED_BIRTHDATE), DateUtil.API_DATE_ONLY_FORMAT));

                // The saved spinner positions index the label lists directly for the short bio.
                // The hint row gives an empty label.
                String marital = savedData.getInt(SELECTED_MARITAL) > 0 ? maritalList.get(savedData.getInt(SELECTED_MARITAL)) : "";
                // A saved position of 0 is the hint row and yields an empty label, so the bio then
                // shows an empty part between its commas.
                String gender = savedData.getInt(SELECTED_GENDER) > 0 ? genderList.get(savedData.getInt(SELECTED_GENDER)) : "";

                // The short bio is only rebuilt when a birth date was saved, since the age comes
                // first in it.
                if (!savedData.getString(SELECTED_BIRTHDATE).isEmpty()) {
                    Date dob = DateUtil.getInstance().getDate(DateUtil.API_DATE_ONLY_FORMAT
                            , savedData.getString(SELECTED_BIRTHDATE), DateUtil.API_DATE_ONLY_FORMAT);

                    int diffYears = FunctionUtil.getDiffYears(dob, Calendar.getInstance().getTime());
                    _shortbio.setText(diffYears +" "+ getResources().getString(R.string.years_old) +", "+
                            gender+", "+
                            marital);
                }

                // The photo uri and path are restored separately, and an empty or null string
                // becomes no selection. setAvatarImg then shows the chosen picture again after
                // recreation.
                String uri = savedData.getString(RECORD_PHOTO_URI);
                String path = savedData.getString(RECORD_PHOTO_PATH);
                if (StringUtil.checkNullString(uri).isEmpty())
                    photoSelected = null;
                else
                    photoSelected = Uri.parse(uri);
                if (StringUtil.checkNullString(path).isEmpty())
                    photoFilePaths = "";
                else
                    photoFilePaths = path;
                setAvatarImg();
            }
        }
    }


    /**
     * Builds five label lists, each starting with its hint at index 0 followed by the resource
     * array in order. A resource item at array index k therefore sits at list index k+1.
     * Validation treats position 0 as nothing chosen, and submitProfile treats a position above 0
     * as a real choice. Rebuilt from scratch on each call.
     */
    private void prepareData() {
        genderList = new ArrayList<>();
        maritalList = new ArrayList<>();
        bloodTypeList = new ArrayList<>();
        relationList = new ArrayList<>();
        idTypeList = new ArrayList<>();

        genderList.add(0, getResources().getString(R.string.gender_input));
        maritalList.add(0, getResources().getString(R.string.marital_status_input));
        bloodTypeList.add(0, getResources().getString(R.string.blood_type_input));
        relationList.add(0, getResources().getString(R.string.relationship_input));
        idTypeList.add(0, getResources().getString(R.string.id_type));

        String[] gender = getResources().getStringArray(R.array.gender_spinner_input);
        for(int i=0; i<gender.length; i++) {
            genderList.add(gender[i]);
        }
        String[] married = getResources().getStringArray(R.array.married_type_spinner_input);
        for(int i=0; i<married.length; i++) {
            maritalList.add(married[i]);
        }
        String[] blood = getResources().getStringArray(R.array.blood_type_spinner_input);
        for(int i=0; i<blood.length; i++) {
            bloodTypeList.add(blood[i]);
        }
        String[] relationship = getResources().getStringArray(R.array.relationship_spinner_input);
        for(int i=0; i<relationship.length; i++) {
            relationList.add(relationship[i]);
        }
        String[] idTypes = getResources().getStringArray(R.array.idtype_spinner_input);
        for(int i=0; i<idTypes.length; i++) {
            idTypeList.add(idTypes[i]);
        }
    }

    /**
     * The lists must be filled before setArray, and setArray must run before any setSelection2
     * call in initData.
     */
    private void setSpinner() {
        prepareData();
        _gender.setArray(genderList);
        _bloodType.setArray(bloodTypeList);
        _marital.setArray(maritalList);
        _contactRelation.setArray(relationList);
        _idType.setArray(idTypeList);

    }

    /**
     * Shows the chosen picture as a circle and hides the hint. With no picture it only shows the
     * hint and leaves the current image as it is.
     */
    public void setAvatarImg() {
        if (photoSelected != null) {
            Glide.with(getActivity()).load(photoSelected).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.no_user)
                    .error(R.drawable.no_user).transform(new CircleTransform(getActivity()))
                    .into(_avatarImg);
            _avatarHint.setVisibility(View.GONE);
        } else {
            _avatarHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers camera or gallery in a dialog and compares the chosen text with the same string
     * resources to tell which was picked.
     */
    private void selectImage() {
        ArrayList<String> selection = new ArrayList<>();
        selection.add(getResources().getString(R.string.take_photo));
        selection.add(getResources().getString(R.string.take_gallery));
        SelectionDialogFragment selectionDialog = new SelectionDialogFragment();
        selectionDialog.setTitle(getResources().getString(R.string.take_photo_method));
        selectionDialog.setItems(selection, new SelectionDialogFragment.SelectionDialogFragmenListener() {
            @Override
            public void onSelection(String selected) {
                // Drops any earlier choice first. For the gallery, onActivityResult only reads the
                // returned uri while photoSelected is null, so a stale value would hide the new
                // pick.
                photoSelected = null;
                photoFilePaths = "";
                if (selected.equals(getResources().getString(R.string.take_photo))) {
                    // From API 23 on, permissions are checked at run time. The camera path needs
                    // camera plus both storage permissions, and the gallery path needs both
                    // storage permissions. When any is missing, only the request is made, under
                    // code 99 for the camera or 98 for the gallery, and no picker opens in this
                    // call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                && (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                                && (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                            openCamera();

                        } else {

                            requestPermissions(new String[]{Manifest.permission.CAMERA
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    , Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
                        }
                    } else {
                        openCamera();
                    }

                } else if (selected.equals(getResources().getString(R.string.take_gallery))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if ((ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                                && (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                            openGallery();

                        } else {

                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 98);
                        }
                    } else {
                        openGallery();
                    }
                }
            }
        });
        selectionDialog.show(getFragmentManager(), "");
    }

    /**
     * Checks every field rather than stopping at the first failure, so all errors appear at once.
     * Required: first name, gender, birth date and marital status. Phone is optional, but a length
     * of 1 to 4 is rejected. For example, "1234" fails, while "" and "12345" pass.
     */
    private boolean validateProfileForm() {
        boolean isValid = true;
        if (_firstname.getText().toString().isEmpty()) {
            _labelFirstname.setErrorEnabled(true);
            _labelFirstname.setError(getResources().getString(R.string.required_firstname));
            isValid = false;
        } else {
            _labelFirstname.setError(null);
        }
        // Position 0 is the hint row added in prepareData, so it means no choice.
        if (_gender.getSelectedItemPosition() == 0) {
            _gender.setErrorText(getResources().getString(R.string.required_gender));
            isValid = false;
        } else {
            _gender.setErrorText("");
        }
        if (_birthDate.getDateString().isEmpty()) {
            _birthDate.setError(getResources().getString(R.string.required_date_of_birth));
            isValid = false;
        } else {
            _birthDate.setError("");
        }
        if (_marital.getSelectedItemPosition() == 0) {
            _marital.setErrorText(getResources().getString(R.string.required_marital));
            isValid = false;
        } else {
            _marital.setErrorText("");

        }
        if(_phone.getText().toString().length()>0 &&_phone.getText().toString().length()<5) {
            _labelPhone.setErrorEnabled(true);
            _labelPhone.setError(getResources().getString(R.string.phone_too_short));
            isValid = false;
        } else {
            _labelPhone.setError(null);
        }
        return isValid;
    }

    /**
     * The contact's first name, last name and relation are required. The phone number is not
     * checked.
     */
    private boolean validateEmergencyForm() {
        boolean isValid = true;
        if (_contactFirstname.getText().toString().isEmpty()) {
            _labelContactFirstname.setErrorEnabled(true);
            _labelContactFirstname.setError(getResources().getString(R.string.required_firstname));
            isValid = false;
        } else {
            _labelContactFirstname.setError(null);
        }
        if (_contactLastname.getText().toString().isEmpty()) {
            _labelContactLastname.setErrorEnabled(true);
            _labelContactLastname.setError(getResources().getString(R.string.required_lastname));
            isValid = false;
        } else {
            _labelContactLastname.setError(null);
        }
        if (_contactRelation.getSelectedItemPosition() == 0) {
            _contactRelation.setErrorText(getResources().getString(R.string.required_relation));
            isValid = false;
        } else {
            _contactRelation.setErrorText("");
        }
        return isValid;
    }

    /**
     * Routes by page title. The create and edit titles go to submitProfile and the emergency title
     * to sumbitEmergencyContact. Any other title sends nothing.
     */
    private void submitAPI() {
        if (pageTitle.equals(getResources().getString(R.string.create_new_profile))
                || pageTitle.equals(getResources().getString(R.string.edit_profile))) {
            submitProfile();
        } else if (pageTitle.equals(EDIT_EMERGENCY_TITLE)) {
            sumbitEmergencyContact();
        }
    }

    /**
     * Builds one request from the profile inputs plus contact and emergency parts, then runs
     * either the add task or the edit task, again chosen by page title. The loading dialog is
     * shown first, and each callback dismisses it.
     */
    private void submitProfile() {
        loading.show(getFragmentManager(), LoadingDialog.class.getName());
        ManageProfileRequest manageProfileRequest = new ManageProfileRequest();

        // A non-null photoSelected with a file path means a picture was chosen. The upload reads the file at
        // photoFilePaths, which after cropping is the cropped file rather than the camera or
        // gallery original.
        if (photoSelected != null && !StringUtil.checkNullString(photoFilePaths).isEmpty()) {
            File str = new File(photoFilePaths);
            TypedFile file = new TypedFile("image/*", str);
            manageProfileRequest.setAvatar(file);
        }
        // Blood type and ID type are optional. Position 0 sends an empty string, any other
        // position sends the API value for the displayed label.
        if (_bloodType.getSelectedItemPosition() > 0) {
            manageProfileRequest.setBlood_type(LanguageUtil.getBloodTypeAPI(getBaseActivity(), _bloodType.getText().toString()));
        } else {
            manageProfileRequest.setBlood_type("");
        }
        // Converts the picked date into API_DATE_ONLY_FORMAT. validateProfileForm has already made
        // sure a date is set.
        manageProfileRequest.setDate_of_birth(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_ONLY_FORMAT, _birthDate.getDate()));
        manageProfileRequest.setHeight(_height.getText().toString());
        manageProfileRequest.setWeight(_weight.getText().toString());
        manageProfileRequest.setFirst_name(_firstname.getText().toString());
        manageProfileRequest.setLast_name(_lastname.getText().toString());
        // Marital status and gender are always converted from the displayed label. Validation has
        // already rejected the hint row for both.
        manageProfileRequest.setMarital_status(LanguageUtil.getMarriedAPI(getBaseActivity(), _marital.getText().toString()));
        manageProfileRequest.setSex(LanguageUtil.getGenderAPI(getBaseActivity(), _gender.getText().toString()));

        if (_idType.getSelectedItemPosition() > 0) {
            manageProfileRequest.setId_type(LanguageUtil.getIdTypeAPI(getBaseActivity(), _idType.getText().toString()));
        } else {
            manageProfileRequest.setId_type("");
        }
        manageProfileRequest.setId_number(_idNumber.getText().toString());
        manageProfileRequest.setNotes(notes);
        manageProfileRequest.setJob(_job.getText().toString());
        manageProfileRequest.setPatient_clinic_id(_patientClinicId.getText().toString());

        // Get contact information
        SignupContactRequest contactRequest = new SignupContactRequest();
        contactRequest.setName("");
        contactRequest.setCity("");
        contactRequest.setCountry("");
        contactRequest.setZipcode("");
        contactRequest.setAddress(_address.getText().toString());
        contactRequest.setPhone_number(_phone.getText().toString());

        // Get emergency information
        SignupEmergencyRequest emergencyRequest = new SignupEmergencyRequest();
        // Each create or edit carries the primary profile's emergency contact, or empty strings
        // when that profile has none.
        if (primaryEmergency!=null) {
            emergencyRequest.setFirst_name(primaryEmergency.getFirstName());
            emergencyRequest.setLast_name(primaryEmergency.getLastName());
            emergencyRequest.setMobile_phone(primaryEmergency.getMobile());
            emergencyRequest.setRelationship(primaryEmergency.getRelation());
            emergencyRequest.setHome_phone("");
        } else {
            emergencyRequest.setFirst_name("");
            emergencyRequest.setLast_name("");
            emergencyRequest.setMobile_phone("");
            emergencyRequest.setRelationship("");
            emergencyRequest.setHome_phone("");
        }
        manageProfileRequest.setEmergency_contact(emergencyRequest);

        // Create only: a phone or address left empty is filled from the main profile's contact.
        // The address fallback is that contact's email, the same value the address input shows in
        // edit mode.
        if (pageTitle.equals(getResources().getString(R.string.create_new_profile))) {
            ProfileEntity profile = profileDB.getMainProfile();
            if (profile!=null) {
                ContactEntity contact = contactDB.getContactByProfile(profile);
                if (contact!=null) {
                    if (StringUtil.checkNullString(contactRequest.getPhone_number()).length()==0) {
                        APP.log("PHONE "+contact.getMobile());
                        contactRequest.setPhone_number(contact.getMobile());
                    }
                    if (StringUtil.checkNullString(contactRequest.getAddress()).length()==0) {
                        APP.log("MAIL "+contact.getEmail());
                        contactRequest.setAddress(contact.getEmail());
                    }
                }
            }

            manageProfileRequest.setContact(contactRequest);
            APP.log("JOBx "+manageProfileRequest.getJob());
            APP.log("phone_numberx "+manageProfileRequest.getContact().getPhone_number());
            // Anonymous subclass of the add task. registerTask and removeTask bracket its run.
            // isFragmentSafety guards every UI step, because the fragment may be gone by the time
            // the task finishes.
            TaskAddProfile taskAddProfile = new TaskAddProfile(getActivity()) {
                @Override
                protected void onSuccessAddProfile(SyncProfileResponse response) {
                    super.onSuccessAddProfile(response);
                    removeTask(this);
                    if (isFragmentSafety()) {
                        if (loading.isResumed()) {
                            loading.dismiss();
                        }
                        // Stores the returned profile and makes it the globally selected one
                        // before returning RESULT_OK and closing the activity.
                        ProfileEntity profile = profileDB.parseProfileAndGet(response);
                        GlobalVar.getInstance().setSelectedProfile(response.getId());
                        GlobalVar.getInstance().setProfile(profile);
                        Intent resultIntent = new Intent();
                        getActivity().setResult(getActivity().RESULT_OK, resultIntent);
                        getActivity().finish();
                    }
                }

                // On failure the form stays open with a generic alert. The error text from the
                // server is not shown.
                @Override
                protected void onFailedAddProfile(String errorMsg) {
                    super.onFailedAddProfile(errorMsg);
                    removeTask(this);
                    if (isFragmentSafety()) {
                        if (loading.isResumed()) {
                            loading.dismiss();
                        }
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                                getResources().getString(R.string.dialog_add_profile_failed));
                    }
                }
            };
            registerTask(taskAddProfile);
            taskAddProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, manageProfileRequest);
        } else if (pageTitle.equals(getResources().getString(R.string.edit_profile))) {
            // Edit keeps the contact as typed, with no fallback from the main profile, and
            // identifies the target by profileId.
            manageProfileRequest.setId(profileId);
            TaskEditProfile taskEditProfile = new TaskEditProfile(getActivity()) {
                @Override
                protected void onSuccessEditProfile(SyncProfileResponse response) {
                    super.onSuccessEditProfile(response);
                    removeTask(this);
                    if (isFragmentSafety()) {
                        if (loading.isResumed()) {
                            loading.dismiss();
                        }
                        // Updates the stored profile from the response, then returns RESULT_OK
                        // with the edited id under "selected_profile".
                        profileDB.parseProfile(response);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("selected_profile", profileId);
                        getActivity().setResult(getActivity().RESULT_OK, resultIntent);
                        getActivity().finish();

                    }
                }

                @Override
                protected void onFailedEditProfile(String errorMsg) {
                    super.onFailedEditProfile(errorMsg);
                    removeTask(this);
                    if (isFragmentSafety()) {
                        if (loading.isResumed()) {
                            loading.hideProgressBar();
                            loading.dismiss();
                        }
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                                getResources().getString(R.string.dialog_edit_profile_failed));
                    }
                }
            };
            registerTask(taskEditProfile);
            taskEditProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, manageProfileRequest);
        }
    }

    /**
     * Sends every profile field from the entities loaded in onCreate, so the server receives them
     * unchanged. Only the emergency part comes from the inputs, and the relation label is
     * converted to its API value. It needs the PROFILE_ID argument, because currentProfile and
     * currentContact are read without null checks.
     */
    private void sumbitEmergencyContact() {
        loading.show(getFragmentManager(), LoadingDialog.class.getName());
        ManageProfileRequest manageProfileRequest = new ManageProfileRequest();
        manageProfileRequest.setId(profileId);
        manageProfileRequest.setBlood_type(currentProfile.getBloodType());
        manageProfileRequest.setDate_of_birth(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_ONLY_FORMAT, currentProfile.getBirthdate()));
        manageProfileRequest.setFirst_name(currentProfile.getFirstName());
        manageProfileRequest.setLast_name(currentProfile.getLastName());
        manageProfileRequest.setHeight(currentProfile.getHeight());
        manageProfileRequest.setWeight(currentProfile.getWeight());

        manageProfileRequest.setMarital_status(currentProfile.getMaritalStatus());
        manageProfileRequest.setSex(currentProfile.getSex());

        // Get contact information
        SignupContactRequest contactRequest = new SignupContactRequest();
        contactRequest.setAddress(currentContact.getEmail());
        contactRequest.setPhone_number(currentContact.getMobile());
        contactRequest.setName("");
        contactRequest.setCity("");
        contactRequest.setCountry("");
        contactRequest.setZipcode("");
        manageProfileRequest.setContact(contactRequest);
        // Get emergency information
        SignupEmergencyRequest emergencyRequest = new SignupEmergencyRequest();
        emergencyRequest.setFirst_name(_contactFirstname.getText().toString());
        emergencyRequest.setLast_name(_contactLastname.getText().toString());
        emergencyRequest.setMobile_phone(_contactPhone.getText().toString());
        emergencyRequest.setRelationship(LanguageUtil.getRelationshipAPI(getBaseActivity(), _contactRelation.getText().toString()));
        emergencyRequest.setHome_phone("");
        manageProfileRequest.setEmergency_contact(emergencyRequest);

        TaskEditProfile taskEditProfile = new TaskEditProfile(getActivity()) {
            @Override
            protected void onSuccessEditProfile(SyncProfileResponse response) {
                super.onSuccessEditProfile(response);
                removeTask(this);
                if (isFragmentSafety()) {
                    profileDB.parseProfile(response);
                    if (loading.isResumed()) {
                        loading.dismiss();
                    }
                    // On success it returns to the previous fragment instead of finishing the
                    // activity.
                    getFragmentManager().popBackStack();
                }
            }

            // On failure the loading dialog stays up, with the progress bar hidden and the error
            // message from the server appended to the generic text.
            @Override
            protected void onFailedEditProfile(String errorMsg) {
                super.onFailedEditProfile(errorMsg);
                removeTask(this);
                if (isFragmentSafety()) {
                    if (loading.isResumed()) {
                        loading.hideProgressBar();
                        loading.setContent(getResources().getString(R.string.dialog_edit_profile_failed) + ". " + errorMsg);
                    }
                }
            }
        };
        registerTask(taskEditProfile);
        taskEditProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, manageProfileRequest);
    }

    /**
     * Two steps. The picker result is rotated and handed to the crop screen, and the crop result
     * sets the final uri and path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_PHOTO_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    String pathName;
                    // Camera captures already have photoSelected set by openCamera and often
                    // return no data. Gallery picks arrive here with photoSelected null and supply
                    // the uri in the intent. With neither, the result is ignored.
                    if (photoSelected == null) {
                        if (data != null && data.getData() != null) {
                            photoSelected = data.getData();
                        } else {
                            return;
                        }
                    }
                    if (photoSelected != null) {
                        // getImageRotated gets both the uri and the known path; for gallery picks
                        // that path is the empty string set in openGallery. The rotated uri, not
                        // the original, goes to the crop screen.
                        Uri uri2 = PictureUtil.getImageRotated(getBaseActivity(), photoSelected, photoFilePaths);
                        pathName = FunctionUtil.getRealPathFromURI(getBaseActivity(), uri2);
                        filePathDatas = pathName;

                        Intent activity = new Intent(getActivity(),
                                CropImageActivity.class);
                        activity.setData(uri2);
                        startActivityForResult(activity, ACTIVITY_IMAGE_CROPPED);
                    }
                } else {
                    // A cancelled or failed pick clears the selection, so submitProfile sends no
                    // avatar.
                    photoSelected = null;
                    photoFilePaths = "";
                }
                break;
            case ACTIVITY_IMAGE_CROPPED:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the extras from the crop activity's result intent.
                    Bundle extras = data.getExtras();

                    if (extras != null) {
                        // The cropped file is looked up by its "fileName" extra directly under the
                        // public DCIM directory, not under the cache subfolder openCamera writes
                        // into. Both the uri and the path switch to this file, so the upload uses
                        // the cropped image.
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        String fileName = extras.getString("fileName");
                        File file = new File(path, fileName);
                        photoSelected = Uri.fromFile(file);

                        photoFilePaths = file.getPath();
                        setAvatarImg();
                        APP.setPreference(getActivity().getBaseContext(), "PhotoPaths", file.getPath());
                    }
                }
        }
    }

    /**
     * Creates a uniquely named file from the current millisecond time under
     * DCIM/Config.CACHE_FOLDER, creating the folder when missing. The camera writes to it through
     * a FileProvider content uri, while the plain path is kept for rotation. Any exception clears
     * both values, so the result handler and the upload see no selection.
     */
    private void openCamera() {
        try {
            String fileName = "Md_Tr_"+String.valueOf(System
                    .currentTimeMillis()) + ".jpg";
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    +File.separator+Config.CACHE_FOLDER);
            if (!path.exists()) {
                path.mkdirs();
            }
            File imageFile = new File(path, fileName);
            photoSelected = FileProvider.getUriForFile(getBaseActivity(),
                    getBaseActivity().getApplicationContext().getPackageName() + ".my.package.name.provider", imageFile);
            photoFilePaths = imageFile.getPath();
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera save the full image to this uri, which is why the
            // result handler does not need the returned data.
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoSelected);
            photoIntent.putExtra("return-data", true);
            startActivityForResult(photoIntent, ACTIVITY_PHOTO_RESULT);
        } catch (Exception e) {
            e.printStackTrace();
            photoSelected = null;
            photoFilePaths = "";
        }
    }

    /**
     * Picks one JPEG from external images through a chooser. The path is cleared because a gallery
     * pick has no known file path until after cropping.
     */
    private void openGallery() {
        Intent fileIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fileIntent.setType("image/jpeg");
        photoFilePaths = "";
        startActivityForResult(Intent.createChooser(fileIntent
                , getResources().getString(R.string.select_file)), ACTIVITY_PHOTO_RESULT);
    }
}
