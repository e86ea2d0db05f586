/*
 * Edits a person's profile, with its contact and emergency details, or only an emergency contact
 * when the page title equals EDIT_EMERGENCY_TITLE, and sends the result to the server. onCreate
 * loads the stored profile, contact and emergency records named by the PROFILE_ID argument.
 * initView binds the views and builds the spinner label lists, and updateUI then fills the form
 * from saved instance state, from the database, or with blanks. The avatar flow goes from
 * selectImage to openCamera or openGallery, then to onActivityResult, which sends the image to a
 * crop screen and keeps the cropped file in photoSelected and photoFilePaths. The next buttons
 * validate the visible form, and submitAPI picks an add, edit or emergency-only request by
 * comparing the page title with fixed texts.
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

import retrofit.mime.TypedFile;

/**
 * Abstract, so a concrete subclass must supply onSavingProfile. The fragment is its own click
 * listener for the avatar and next buttons, and its own focus handler for the name boxes.
 */
public abstract class EditProfileFragment extends BaseFragmentWithActionBar implements View.OnClickListener, View.OnFocusChangeListener {

    public static final String SELECTED_IMAGE = "imageSelected";
    /**
     * Bundle keys under which onSaveInstanceState writes each text box and initData reads it back.
     * Only their distinctness matters, because the values are never parsed.
     */
    public static final String INPUT_FIRSTNAME = "_firstname";
    public static final String INPUT_LASTNAME = "_lastname";
    public static final String INPUT_ID_NUMBER = "_idNumber";
    public static final String INPUT_HEIGHT = "_height";
    public static final String INPUT_WEIGHT = "_weight";
    public static final String INPUT_ADDRESS = "_address";
    public static final String INPUT_PHONE = "_phone";
    /**
     * Despite its name, this key holds the single emergency full-name box of the profile form. On
     * restore it feeds both that box and the separate contact first-name box.
     */
    public static final String INPUT_CONTACT_FIRSTNAME = "_emergencyFullName";
    public static final String INPUT_CONTACT_LASTNAME = "_contactLastname";
    public static final String INPUT_CONTACT_PHONE = "_emergencyMobileNumber";

    /**
     * Spinner keys store getSelectedItemPosition, where 0 is the prompt row. SELECTED_BIRTHDATE
     * holds the date as API_DATE_ONLY_FORMAT text, or an empty string when no date is set.
     */
    public static final String SELECTED_BLOODTYPE = "_bloodType";
    public static final String SELECTED_GENDER = "_gender";
    public static final String SELECTED_MARITAL = "_marital";
    public static final String SELECTED_CONTACT_RELATION = "_emergencyRelationship";
    public static final String SELECTED_ID_TYPE = "_idType";
    public static final String SELECTED_BIRTHDATE = "_birthDate";

    /**
     * Request codes that onActivityResult switches on: 21 for the camera or gallery result, 22 for
     * the crop screen result.
     */
    static final int ACTIVITY_PHOTO_RESULT = 21;
    static final int ACTIVITY_IMAGE_CROPPED = 22;
    /**
     * Argument key for the page title. The title shows in the action bar and also selects the form
     * mode and the request type.
     */
    public static final String PAGE_TITLE = "page_title";
    public static final String NOTES = "notes";
    public static final String INPUT_JOB = "_job";
    public static final String INPUT_PATIENT_CLINIC_ID = "_patientCLinicId";
    /**
     * Compared with pageTitle by exact string equality in onClick, initData and submitAPI. A title
     * equal to this text switches the fragment to emergency-contact-only mode.
     */
    public static final String EDIT_EMERGENCY_TITLE = "Edit Emergency Contact";
    static final String SAVED_DATA = "SAVED_DATA";

    // region Photo Selection
    private String filePathDatas;
    /**
     * Keys for the avatar URI and file path in the saved state, so a picked photo survives
     * recreation.
     */
    static final String RECORD_PHOTO_URI = "RECORD_PHOTO_URI";
    static final String RECORD_PHOTO_PATH = "RECORD_PHOTO_PATH";
    /**
     * URI of the chosen or captured image, or null when none is picked. submitProfile uploads an
     * avatar only when this is set and photoFilePaths names a non-empty file.
     */
    private Uri photoSelected;
    /**
     * File path paired with photoSelected. openCamera sets it to the target file, selectImage and
     * openGallery reset it to an empty string, and the crop result replaces it with the cropped
     * file.
     */
    private String photoFilePaths;
    /**
     * One dialog instance reused for every submit. initView sets its text argument; it is shown
     * before each request and dismissed or updated in the task callbacks.
     */
    private final LoadingDialog loading = new LoadingDialog();
    // endregion

    private RelativeLayout _avatarBtn;
    TabHost tabHost;
    private ImageView _avatarImg;
    private TextView _avatarHint;
    private TextView _shortbio;

    private CustomSpinnerView _gender;
    private CustomSpinnerView _bloodType;
    private CustomSpinnerView _contactRelation;
    private CustomSpinnerView _marital;
    private CustomSpinnerView _idType;
    private DateInput _birthDate;

    private EditText _address;
    private EditText _firstname;
    private EditText _lastname;
    private EditText _idNumber;
    private EditText _height;
    private EditText _weight;
    private EditText _phone;
    private EditText _contactFirstname;
    private EditText _contactLastname;
    private EditText _contactPhone;
    private EditText _job;
    private EditText _patientClinicId;


    private TextInputLayout _labelAddress;
    private TextInputLayout _labelHeight;
    private TextInputLayout _labelWeight;
    private TextInputLayout _labelFirstname;
    private TextInputLayout _labelLastname;
    private TextInputLayout _labelPhone;

    private TextInputLayout _labelContactFirstname;
    private TextInputLayout _labelContactLastname;
    private TextInputLayout _labelContactPhone;
    private TextInputLayout _labelMobilePhone;
    private TextInputLayout _labelPatientCliniId;
    private TextInputLayout _labelEmergencyMobileNumber;

    private RelativeLayout _nextBtn;
    private RelativeLayout _nextBtn2;
    private ScrollView _profileLayout;
    private ScrollView _emergencyLayout;


    private String pageTitle;
    private String notes;

    private ArrayList<String> genderList;
    private ArrayList<String> maritalList;
    private ArrayList<String> bloodTypeList;
    private ArrayList<String> relationList;
    private ArrayList<String> idTypeList;
    private EmergencyContactEntity emergency;
    private EmergencyContact emergencyDB;
    private Contact contactDB;
    private Profile profileDB;
    private TextView _fullname;
    private EditText _emergencyFullName;
    /**
     * Emergency fields shown inside the profile form. _emergencyRelationship is looked up with the
     * same view id as _contactRelation.
     */
    EditText _emergencyMobileNumber;
    CustomSpinnerView _emergencyRelationship;
    int createLayout;

    /**
     * The bundle given to onCreate when the fragment is recreated. While it is non-null, initData
     * fills the profile form from it instead of the database.
     */
    private Bundle savedData;


    /**
     * Both are loaded in onCreate from the account's primary profile, and only when the fragment
     * has arguments.
     */
    private EmergencyContactEntity primaryEmergency;
    /**
     * currentProfile and currentContact are loaded in onCreate only when the arguments carry
     * PROFILE_ID. sumbitEmergencyContact copies their values into its request, so that mode needs
     * the argument.
     */
    private ProfileEntity primaryProfile, currentProfile;
    private ContactEntity currentContact;
    private EmergencyContactEntity currentEmergency;
    /**
     * 0 stands for a new profile. initData rereads it from the arguments, where a missing key also
     * yields 0.
     */
    private int profileId = 0;
    public static final String PROFILE_ID = "profile_id";

    /**
     * Subclasses implement this to receive the server response of a profile save.
     */
    public abstract void onSavingProfile(SyncProfileResponse response);

    @Override
    public void onCreate(Bundle icicle) {
        // Opens the three database helpers before anything reads the records. The primary profile
        // is found through the account id in the "current_account" preference, and its id then
        // keys primaryEmergency, so that lookup must return a profile whenever arguments are
        // present.
        super.onCreate(icicle);
        profileDB = new Profile(getActivity());
        contactDB = new Contact(getActivity());
        emergencyDB = new EmergencyContact(getActivity());

        if (getArguments() != null) {
            pageTitle = getArguments().getString(PAGE_TITLE);
            notes = getArguments().getString(NOTES);
            primaryProfile = profileDB.getPrimaryProfilebyAccount(APP.getIntPref(getActivity(), "current_account"));
            primaryEmergency = emergencyDB.getContactById(primaryProfile.getId());

            // currentEmergency and emergency are fetched with the same id, so they describe the
            // same stored contact.
            if (getArguments().containsKey(PROFILE_ID)) {
                profileId = getArguments().getInt(PROFILE_ID);
                currentProfile = profileDB.getProfileById(profileId);
                currentContact = contactDB.getContactById(profileId);
                currentEmergency = emergencyDB.getContactById(profileId);
                emergency = emergencyDB.getContactById(profileId);
            }
        }
        // Keeps the restore bundle for initData. On a first creation icicle is null, so savedData
        // stays null and the form loads from the database.
        if (icicle != null) savedData = icicle;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every form value so initData can rebuild the profile form. Because it reads the
        // bound view fields, it depends on initView having run.
        outState.putString(INPUT_ADDRESS, _address.getText().toString());
        outState.putString(INPUT_FIRSTNAME, _firstname.getText().toString());
        outState.putString(INPUT_LASTNAME, _lastname.getText().toString());
        outState.putString(INPUT_ID_NUMBER, _idNumber.getText().toString());
        outState.putString(INPUT_PHONE, _phone.getText().toString());
        outState.putString(INPUT_HEIGHT, _height.getText().toString());
        outState.putString(INPUT_WEIGHT, _weight.getText().toString());

        // The emergency full name is stored under the contact first-name key. The contact
        // last-name box is stored on its own.
        outState.putString(INPUT_CONTACT_PHONE, _emergencyMobileNumber.getText().toString());
        outState.putString(INPUT_CONTACT_FIRSTNAME, _emergencyFullName.getText().toString());
        outState.putString(INPUT_CONTACT_LASTNAME, _contactLastname.getText().toString());
        // _emergencyRelationship shares its view with _contactRelation, so this one position
        // covers both relation fields.
        outState.putInt(SELECTED_CONTACT_RELATION, _emergencyRelationship.getSelectedItemPosition());

        outState.putInt(SELECTED_BLOODTYPE, _bloodType.getSelectedItemPosition());
        outState.putInt(SELECTED_GENDER, _gender.getSelectedItemPosition());
        outState.putInt(SELECTED_ID_TYPE, _idType.getSelectedItemPosition());
        outState.putInt(SELECTED_MARITAL, _marital.getSelectedItemPosition());

        outState.putString(INPUT_JOB, _job.getText().toString());
        outState.putString(INPUT_PATIENT_CLINIC_ID, _patientClinicId.getText().toString());

        // The birthdate is written in API_DATE_ONLY_FORMAT so initData can parse it with the same
        // pattern. An empty date is stored as "" rather than left out, so the isEmpty check in
        // initData finds a string.
        if (!_birthDate.getDateString().isEmpty())
            outState.putString(SELECTED_BIRTHDATE, _birthDate.getDateString(DateUtil.API_DATE_ONLY_FORMAT));
        else outState.putString(SELECTED_BIRTHDATE, "");

        // The URI is stored as text, with an empty string when nothing is picked. initData turns
        // the empty string back into null.
        outState.putString(RECORD_PHOTO_URI, photoSelected != null ? photoSelected.toString() : "");
        outState.putString(RECORD_PHOTO_PATH, photoFilePaths);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Animation inFromLeftAnimation() {
        // Slides the view in from one parent width to the left (-1.0) to its own place (0.0), with
        // no vertical movement.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f);
        return setProperties(inFromLeft);
    }

    private Animation setProperties(Animation object) {
        // 700 ms with an accelerating interpolator: the slide starts slowly and ends fast.
        object.setDuration(700);
        object.setInterpolator(new AccelerateInterpolator());
        return object;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_editprofile;
    }

    @Override
    public void initView(View view) {
        // setup must run before addTab on a TabHost that is not hosted in a TabActivity. The tab
        // content ids tab1 and tab2 must exist inside this host in the layout.
        TabHost host = view.findViewById(R.id.tabHost);
        host.setup();

        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Each tab switch replays the slide-in animation on the content that has just
                // become current.
                host.getCurrentView().setAnimation(inFromLeftAnimation());
            }
        });

//Tab 1
        TabHost.TabSpec spec = host.newTabSpec(getResources().getString(R.string.profile_label_personal_info));
        // The tab tag and its indicator label use the same localized string, the personal info
        // label.
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.profile_label_personal_info), null);
        host.addTab(spec);
//Tab 2
        TabHost.TabSpec spec3 = host.newTabSpec(getResources().getString(R.string.profile_label_contact));
        spec3.setContent(R.id.tab2);
        spec3.setIndicator(getResources().getString(R.string.profile_label_contact), null);
        host.addTab(spec3);


        // Binds every view the form uses. The casts assume the layout types match the field types.
        _avatarBtn = (RelativeLayout) view.findViewById(R.id.boarding_btn_avatar);
        _avatarImg = (ImageView) view.findViewById(R.id.boarding_img_avatar);
        _avatarHint = (TextView) view.findViewById(R.id.boarding_img_hint_avatar);
        _gender = view.findViewById(R.id.boarding_spinner_gender);
        _idType = view.findViewById(R.id.boarding_spinner_id_type);
        _bloodType = view.findViewById(R.id.boarding_spinner_bloodtype);
        _marital = view.findViewById(R.id.boarding_spinner_marital);
        _contactRelation = view.findViewById(R.id.boarding_contact_spinner_relation);
        // The birth date input gets its hint from resources here, since the layout does not set
        // it.
        _birthDate = view.findViewById(R.id.boarding_input_date);
        _birthDate.setHint(getContext().getResources().getString(R.string.input_date_of_birth));
        _birthDate.enablePostDate(true);

        _firstname = (EditText) view.findViewById(R.id.boarding_input_firstname);
        _lastname = (EditText) view.findViewById(R.id.boarding_input_lastname);
        _weight = (EditText) view.findViewById(R.id.boarding_input_weight);
        _height = (EditText) view.findViewById(R.id.boarding_input_height);
        _phone = (EditText) view.findViewById(R.id.boarding_input_phone);
        _address = (EditText) view.findViewById(R.id.boarding_input_address);
        _contactFirstname = (EditText) view.findViewById(R.id.boarding_contact_input_firstname);
        _contactLastname = (EditText) view.findViewById(R.id.boarding_contact_input_lastname);
        _contactPhone = (EditText) view.findViewById(R.id.boarding_contact_input_phone);
        _idNumber = (EditText) view.findViewById(R.id.boarding_input_id_number);

        _labelFirstname = (TextInputLayout) view.findViewById(R.id.boarding_label_firstname);
        _labelLastname = (TextInputLayout) view.findViewById(R.id.boarding_label_lastname);
        _labelPhone = (TextInputLayout) view.findViewById(R.id.boarding_label_phone);
        _labelAddress = (TextInputLayout) view.findViewById(R.id.boarding_label_address);
        _labelWeight = (TextInputLayout) view.findViewById(R.id.boarding_label_weight);
        _labelHeight = (TextInputLayout) view.findViewById(R.id.boarding_label_height);
        _labelContactFirstname = (TextInputLayout) view.findViewById(R.id.boarding_contact_label_firstname);
        _labelMobilePhone = (TextInputLayout) view.findViewById(R.id.boarding_label_mobile_number);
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

        _labelEmergencyMobileNumber = (TextInputLayout) view.findViewById(R.id.boarding_label_emergency_mobile_number);
        _emergencyFullName = (EditText) view.findViewById(R.id.boarding_emergency_contact_input_name);
        _emergencyMobileNumber = (EditText) view.findViewById(R.id.boarding_emergency_input_mobile_number);
        // Uses the same view id as _contactRelation, so both fields refer to one spinner, and
        // setSpinner hands relationList to it twice.
        _emergencyRelationship = (CustomSpinnerView) view.findViewById(R.id.boarding_contact_spinner_relation);

        Bundle args = new Bundle();
        // The loading dialog reads its message from the "DIALOG_CONTENT" argument, which must be
        // set before the dialog is shown.
        args.putString("DIALOG_CONTENT", getResources().getString(R.string.dialog_verifying_account));
        loading.setArguments(args);

        // setSpinner must run here, before updateUI, because initData looks up stored values in
        // the label lists it builds.
        setSpinner();
        LogTrackContent.setViewEvent("EDIT PROFILE", "PROFILE", "PROFILE-3");


    }

    @Override
    public void setUICallbacks() {

        // The avatar and both next buttons get click handlers.
        _avatarBtn.setOnClickListener(this);
        // Both next buttons share one handler. onClick tells them apart from the avatar button by
        // reference.
        _nextBtn.setOnClickListener(this);
        _nextBtn2.setOnClickListener(this);

        // Only the left (back) action does something, and it forwards to the activity's back
        // handling; the other action bar icons are ignored.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {

            @Override
            public void onRightIconClick() {
            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();

            }

            @Override
            public void onSelectIconClick() {
            }
        });
        // These watchers only clear a field's error once it has text. Showing errors is left to
        // onFocusChange and the validators.
        _firstname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!(s.toString().isEmpty())) _labelFirstname.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        _lastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!(s.toString().isEmpty())) _labelLastname.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        _phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!(s.toString().isEmpty())) _labelPhone.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each spinner-like view is made focusable, and gaining focus is turned into a click.
        // Moving focus onto it from the keyboard then acts like a tap.
        _gender.setFocusableInTouchMode(true);
        _gender.setFocusable(true);
        _gender.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _gender.performClick();
                }
            }
        });

        _marital.setFocusableInTouchMode(true);
        _marital.setFocusable(true);
        _marital.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _marital.performClick();
                }
            }
        });

        _birthDate.setFocusableInTouchMode(true);
        _birthDate.setFocusable(true);
        _birthDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _birthDate.performClick();
                }
            }
        });

        _bloodType.setFocusableInTouchMode(true);
        _bloodType.setFocusable(true);
        _bloodType.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _bloodType.performClick();
                }
            }
        });

        _contactRelation.setFocusableInTouchMode(true);
        _contactRelation.setFocusable(true);
        _contactRelation.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _contactRelation.performClick();
                }
            }
        });

        _idType.setFocusableInTouchMode(true);
        _idType.setFocusable(true);
        _idType.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _idType.performClick();
                }
            }
        });
        // Starts with the cursor in the first name box.
        _firstname.requestFocus();

    }

    @Override
    public void updateUI() {
        // Sets the back icon, then fills the form. This must run after initView, since initData
        // uses the views and lists that initView prepares.
        getBaseActivity().setLeftIcon(R.drawable.back);
        initData();

    }

    @Override
    public String getPageTitle() {
        // The title comes from the PAGE_TITLE argument. It is null when the fragment has no
        // arguments.
        return pageTitle;
    }


    @Override
    public void onClick(View v) {
        // The avatar button opens the photo source picker. Both next buttons run the validator for
        // the current mode and call submitAPI only if it passes, so invalid input leaves the form
        // open with its errors shown.
        if (v == _avatarBtn) {
            selectImage();
        } else if (v == _nextBtn || v == _nextBtn2) {
            boolean valid = pageTitle.equals(EDIT_EMERGENCY_TITLE) ? validateEmergencyForm() : validateProfileForm();
            if (valid) {
                submitAPI();
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean boo) {
        // Entering the first or last name box clears its error, and leaving it empty shows the
        // required message. Focus changes on any other view are ignored.
        if (view == _firstname) {
            if (boo) _labelFirstname.setError(null);
            else if (_firstname.getText().toString().isEmpty()) {
                _labelFirstname.setErrorEnabled(true);
                _labelFirstname.setError(getResources().getString(R.string.required_firstname));
            }
        } else if (view == _lastname) {
            if (boo) _labelLastname.setError(null);
            else if (_lastname.getText().toString().isEmpty()) {
                _labelLastname.setErrorEnabled(true);
                _labelLastname.setError(getResources().getString(R.string.required_lastname));
            }
        }
    }

    private void initData() {
        // Uses getArguments without a null check, so arguments must be set. A missing PROFILE_ID
        // key gives 0, the new-profile case.
        profileId = getArguments().getInt(PROFILE_ID);
        // The emergency mode shows only the emergency layout. It fills it from the stored contact
        // for an existing profile and never reads savedData.
        if (pageTitle.equals(EDIT_EMERGENCY_TITLE)) {
            _profileLayout.setVisibility(View.GONE);
            _emergencyLayout.setVisibility(View.VISIBLE);


            if (profileId != 0) {

                // Reloads the emergency record from the database rather than using the copy taken
                // in onCreate, so it reflects the latest stored values.
                EmergencyContactEntity emergency = new EmergencyContact(getActivity()).getContactById(profileId);


                _contactFirstname.setText(emergency.getFirstName());
                _contactLastname.setText(emergency.getLastName());
                _contactPhone.setText(emergency.getMobile());
                // indexOf looks up the stored relation in relationList, where index 0 is the
                // prompt, and one is subtracted before setSelection2. For example, a relation at
                // list index 3 is passed as 2, and a value not in the list gives -1, which is
                // passed as -2.
                _contactRelation.setSelection2(relationList.indexOf(emergency.getRelation()) - 1);


            }

        } else {
            _profileLayout.setVisibility(View.VISIBLE);
            _emergencyLayout.setVisibility(View.GONE);

            // Restore data takes priority over the database, so edits made before a configuration
            // change are kept instead of being reloaded.
            if (savedData == null) {
                if (profileId != 0) {

                    Profile profile = new Profile(getActivity());
                    Contact contact = new Contact(getActivity());
                    EmergencyContact emergency = new EmergencyContact(getActivity());

                    ProfileEntity profileEnt = profile.getProfileById(profileId);
                    // Contact and emergency records are looked up by the profile entity here,
                    // whereas onCreate looks them up by id.
                    ContactEntity contactEnt = contact.getContactByProfile(profileEnt);
                    EmergencyContactEntity emergencyEnt = emergency.getContactByProfile(profileEnt);


                    // The emergency first and last names are joined into one field. submitProfile
                    // splits the text at its last space back into first_name and last_name.
                    _emergencyFullName.setText(emergencyEnt.getFirstName() + " " + emergencyEnt.getLastName());
                    _emergencyMobileNumber.setText(emergencyEnt.getMobile());
                    _emergencyRelationship.setSelection2(relationList.indexOf(emergencyEnt.getRelation()) - 1);

                    _firstname.setText(profileEnt.getFirstName());
                    _lastname.setText(profileEnt.getLastName());
                    _phone.setText(contactEnt.getMobile());
                    // The address box shows the stored contact's email value, and submitProfile
                    // sends that box back as the contact address.
                    _address.setText(contactEnt.getEmail());

                    // LanguageUtil turns each stored API value into the display label before
                    // indexOf, because the lists hold localized labels from resources. The same
                    // minus-one offset as for the relation applies.
                    _gender.setSelection2(genderList.indexOf(LanguageUtil.translateGenderAPI(getBaseActivity(), profileEnt.getSex())) - 1);
                    _idType.setSelection2(idTypeList.indexOf(LanguageUtil.translateIdTypeAPI(getBaseActivity(), profileEnt.getIdType())) - 1);
                    _bloodType.setSelection2(bloodTypeList.indexOf(LanguageUtil.translateBloodTypeAPI(getBaseActivity(), profileEnt.getBloodType())) - 1);
                    _marital.setSelection2(maritalList.indexOf(LanguageUtil.translateMarriedAPI(getBaseActivity(), profileEnt.getMaritalStatus())) - 1);

                    _weight.setText(profileEnt.getWeight());
                    _height.setText(profileEnt.getHeight());
                    _birthDate.setDate(profileEnt.getBirthdate());

                    _fullname.setText(profileEnt.getFirstName() + " " + profileEnt.getLastName());
                    _idNumber.setText(profileEnt.getIdNumber());
                    _job.setText(profileEnt.getJob());
                    _patientClinicId.setText(profileEnt.getPatientCLinicId());

                    // The age for the short bio comes from the birthdate and the current time. The
                    // bio reads as the years, the localized "years old" text, then the gender and
                    // marital labels, separated by commas.
                    int years = FunctionUtil.getDiffYears(profileEnt.getBirthdate(), Calendar.getInstance().getTime());
                    _shortbio.setText(years + " " + getResources().getString(R.string.years_old) + ", "
                            + LanguageUtil.translateGenderAPI(getActivity(), profileEnt.getSex()) + ", "
                            + LanguageUtil.translateMarriedAPI(getActivity(), profileEnt.getMaritalStatus()));
                    // Glide loads the stored avatar URL with a circle transform, uses the no_user
                    // image as placeholder and on error, and caches both source and result on
                    // disk.
                    Glide.with(getActivity())
                            .load(profileEnt.getAvatarUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.no_user)
                            .error(R.drawable.no_user)
                            .transform(new CircleTransform(getActivity()))
                            .into(_avatarImg);
                    // The "add photo" hint is hidden once an avatar image is being loaded.
                    _avatarHint.setVisibility(View.GONE);

                } else {
                    // A new profile starts blank. Selections of -1 correspond to list index 0
                    // minus one, which is the prompt row.
                    _firstname.setText("");
                    _lastname.setText("");
                    _phone.setText("");
                    _emergencyFullName.setText("");
                    _emergencyMobileNumber.setText("");
                    _emergencyRelationship.setSelection2(-1);
                    _address.setText("");
                    _gender.setSelection2(-1);
                    _idType.setSelection2(-1);
                    _bloodType.setSelection2(-1);
                    _marital.setSelection2(-1);


                    _weight.setText("");
                    _height.setText("");
                    _birthDate.setDate("");
                    _fullname.setText("");
                    _shortbio.setText("");
                    _idNumber.setText("");
                    _job.setText("");
                    _patientClinicId.setText("");
                    // Shows the no_user image and makes the hint visible, so the user is asked to
                    // add a photo.
                    Glide.with(getActivity())
                            .load(R.drawable.no_user)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.no_user)
                            .error(R.drawable.no_user)
                            .transform(new CircleTransform(getActivity()))
                            .into(_avatarImg);
                    _avatarHint.setVisibility(View.VISIBLE);
                }
            } else {

                // Fills the boxes from the bundle written by onSaveInstanceState, key by key.
                _address.setText(savedData.getString(INPUT_ADDRESS));
                _firstname.setText(savedData.getString(INPUT_FIRSTNAME));
                _lastname.setText(savedData.getString(INPUT_LASTNAME));
                _idNumber.setText(savedData.getString(INPUT_ID_NUMBER));
                _phone.setText(savedData.getString(INPUT_PHONE));
                _height.setText(savedData.getString(INPUT_HEIGHT));
                _weight.setText(savedData.getString(INPUT_WEIGHT));
                _emergencyFullName.setText(savedData.getString(INPUT_CONTACT_FIRSTNAME));
                _job.setText(savedData.getString(INPUT_JOB));
                _emergencyMobileNumber.setText(savedData.getString(INPUT_CONTACT_PHONE));
                // Saved positions are list indexes with the prompt at 0, so they get the same
                // minus one as the database path. For example, a saved 2 is passed as 1.
                _emergencyRelationship.setSelection2(savedData.getInt(SELECTED_CONTACT_RELATION) - 1);
                // The emergency-only boxes take the phone and first name from the keys saved from
                // the profile form's emergency fields. The last name comes from its own key.
                _contactPhone.setText(savedData.getString(INPUT_CONTACT_PHONE));
                _contactFirstname.setText(savedData.getString(INPUT_CONTACT_FIRSTNAME));
                _contactLastname.setText(savedData.getString(INPUT_CONTACT_LASTNAME));

                _bloodType.setSelection2(savedData.getInt(SELECTED_BLOODTYPE) - 1);
                _gender.setSelection2(savedData.getInt(SELECTED_GENDER) - 1);
                _idType.setSelection2(savedData.getInt(SELECTED_ID_TYPE) - 1);
                _marital.setSelection2(savedData.getInt(SELECTED_MARITAL) - 1);


                // The header name is rebuilt from the saved first and last names, joined with a
                // space.
                _fullname.setText(savedData.getString(INPUT_FIRSTNAME) + " " + savedData.getString(INPUT_LASTNAME));
                _patientClinicId.setText(savedData.getString(INPUT_PATIENT_CLINIC_ID));
                // The saved date text is parsed with the same API_DATE_ONLY_FORMAT used to write
                // it. An empty string leaves the date input untouched.
                if (!savedData.getString(SELECTED_BIRTHDATE).isEmpty())
                    _birthDate.setDate(DateUtil.getInstance().getDate(DateUtil.API_DATE_ONLY_FORMAT, savedData.getString(SELECTED_BIRTHDATE), DateUtil.API_DATE_ONLY_FORMAT));

                // The saved spinner positions index the label lists directly for the short bio.
                // The prompt row gives an empty label.
                String marital = savedData.getInt(SELECTED_MARITAL) > 0 ? maritalList.get(savedData.getInt(SELECTED_MARITAL)) : "";
                // For example, a saved gender position of 1 reads genderList index 1, which is the
                // first entry of the gender resource array.
                String gender = savedData.getInt(SELECTED_GENDER) > 0 ? genderList.get(savedData.getInt(SELECTED_GENDER)) : "";

                // The bio is rebuilt only when a birthdate was saved. Otherwise _shortbio keeps
                // the text it already holds.
                if (!savedData.getString(SELECTED_BIRTHDATE).isEmpty()) {
                    int years = FunctionUtil.getDiffYears(
                            DateUtil.getInstance().getDate(
                                    DateUtil.API_DATE_ONLY_FORMAT, savedData.getString(SELECTED_BIRTHDATE), DateUtil.API_DATE_ONLY_FORMAT),
                            Calendar.getInstance().getTime());

                    _shortbio.setText(years + " " + getResources().getString(R.string.years_old)
                            + ", " + gender
                            + ", " + marital);
                }


                // Both values pass through StringUtil.checkNullString before the empty check. An
                // empty URI leaves photoSelected null, and an empty path becomes "".
                String imageUrl = savedData.getString(RECORD_PHOTO_URI);
                String imagePath = savedData.getString(RECORD_PHOTO_PATH);
                if (StringUtil.checkNullString(imageUrl).isEmpty()) {
                    photoSelected = null;
                } else {
                    photoSelected = Uri.parse(imageUrl);
                }
                if (StringUtil.checkNullString(imagePath).isEmpty()) {
                    photoFilePaths = "";
                } else {
                    photoFilePaths = imagePath;
                }

                // Redraws the restored photo, or shows the hint when no photo was saved.
                setAvatarImg();
            }


        }
    }

    private void prepareData() {
        // Builds five label lists, each with a localized prompt at index 0 followed by the
        // resource array entries, so list index n > 0 is array entry n - 1. The minus-one
        // selections and the position-0 checks elsewhere rely on this offset.
        genderList = new ArrayList<String>();
        maritalList = new ArrayList<String>();
        bloodTypeList = new ArrayList<String>();
        relationList = new ArrayList<String>();
        idTypeList = new ArrayList<>();

        genderList.add(0, getResources().getString(R.string.gender_input));
        maritalList.add(0, getResources().getString(R.string.marital_status_input));
        bloodTypeList.add(0, getResources().getString(R.string.blood_type_input));
        relationList.add(0, getResources().getString(R.string.relationship_input));
        idTypeList.add(0, getResources().getString(R.string.id_type));

        String[] gender = getResources().getStringArray(R.array.gender_spinner_input);
        for (int i = 0; i < gender.length; i++) {
            genderList.add(gender[i]);
        }

        String[] married = getResources().getStringArray(R.array.married_type_spinner_input);
        for (int i = 0; i < married.length; i++) {
            maritalList.add(married[i]);
        }

        String[] blood = getResources().getStringArray(R.array.blood_type_spinner_input);
        for (int i = 0; i < blood.length; i++) {
            bloodTypeList.add(blood[i]);
        }

        String[] relation = getResources().getStringArray(R.array.relationship_spinner_input);
        for (int i = 0; i < relation.length; i++) {
            relationList.add(relation[i]);
        }

        String[] idtypes = getResources().getStringArray(R.array.idtype_spinner_input);
        for (int i = 0; i < idtypes.length; i++) {
            idTypeList.add(idtypes[i]);
        }
    }

    private void setSpinner() {

        // The lists must exist before any setArray call, so prepareData runs first.
        prepareData();
        _gender.setArray(genderList);
        _bloodType.setArray(bloodTypeList);
        _marital.setArray(maritalList);
        _contactRelation.setArray(relationList);
        // Same view as _contactRelation, so this call sets relationList on that spinner a second
        // time.
        _emergencyRelationship.setArray(relationList);
        _idType.setArray(idTypeList);
    }

    public void setAvatarImg() {
        // With no photo it only shows the hint and leaves whatever image is already displayed.
        if (photoSelected != null) {

            Glide.with(getActivity())
                    .load(photoSelected)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.no_user)
                    .error(R.drawable.no_user)
                    .transform(new CircleTransform(getActivity()))
                    .into(_avatarImg);
            _avatarHint.setVisibility(View.GONE);
        } else {
            _avatarHint.setVisibility(View.VISIBLE);
        }
    }


    private void selectImage() {
        // The two choices are matched back by their localized label text in onSelection, so these
        // strings must stay distinct.
        final ArrayList<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.take_photo));
        items.add(getResources().getString(R.string.take_gallery));

        final SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setTitle(getResources().getString(R.string.take_photo_method));
        dialog.setItems(items, new SelectionDialogFragment.SelectionDialogFragmenListener() {
            @Override
            public void onSelection(String item) {
                // Clears the previous pick before either path, so a cancelled pick leaves no
                // avatar to upload. onActivityResult relies on this null to take the gallery URI
                // from the result intent.
                photoSelected = null;
                photoFilePaths = "";
                if (item.equals(getResources().getString(R.string.take_photo))) {
                    // From API 23 (M), runtime permissions apply. The camera opens only when
                    // camera, read storage and write storage are all granted; otherwise the three
                    // are requested with code 99, and this branch does not open the camera.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            // Permission has already been granted
                            openCamera();
                        } else {
                            // Permission is missing and must be requested.
                            requestPermissions(new String[]{Manifest.permission.CAMERA
                                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            , Manifest.permission.READ_EXTERNAL_STORAGE}
                                    , 99);
                        }
                    } else {
                        openCamera();
                    }
                } else if (item.equals(getResources().getString(R.string.take_gallery))) {
                    // The gallery needs only the two storage permissions. If they are missing,
                    // they are requested with code 98 and the gallery is not opened in this
                    // branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            // Permission has already been granted
                            openGallery();
                        } else {
                            // Permission is missing and must be requested.
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                                            , Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    , 98);
                        }
                    } else {
                        openGallery();
                    }
                }
            }
        });
        // Shown with an empty tag; the listener above handles the user's choice.
        dialog.show(getFragmentManager(), "");
    }

    /// ---- SUBMIT
    private boolean validateProfileForm() {

        // Every rule is checked without stopping at the first failure, so all errors show at once.
        // Required fields are first name, gender, birthdate, marital status and id type; the last
        // name is not checked.
        boolean valid = true;

        if (_firstname.getText().toString().isEmpty()) {
            _labelFirstname.setErrorEnabled(true);
            _labelFirstname.setError(getResources().getString(R.string.required_firstname));
            valid = false;
        } else _labelFirstname.setError(null);

        // Position 0 is the prompt row added by prepareData, so it means nothing was chosen.
        if (_gender.getSelectedItemPosition() == 0) {
            _gender.setErrorText(getResources().getString(R.string.required_gender));
            valid = false;
        } else {
            _gender.setErrorText("");
        }

        // An empty date string means no birthdate was picked.
        if (_birthDate.getDateString().isEmpty()) {
            _birthDate.setError(getResources().getString(R.string.required_date_of_birth));
            valid = false;
        } else {
            _birthDate.setError("");
        }

        if (_marital.getSelectedItemPosition() == 0) {
            _marital.setErrorText(getResources().getString(R.string.required_marital));
            valid = false;
        } else {
            _marital.setErrorText("");
        }

        if (_idType.getSelectedItemPosition() == 0) {
            _idType.setErrorText(getResources().getString(R.string.required_idtype));
            valid = false;
        } else {
            _idType.setErrorText("");
        }

        // The phone is optional but, when given, must have at least 5 characters: "" passes,
        // "1234" fails, "12345" passes. The error goes on _labelMobilePhone.
        if (_phone.getText().toString().length() > 0 && _phone.getText().toString().length() < 5) {
            _labelMobilePhone.setErrorEnabled(true);
            _labelMobilePhone.setError(getResources().getString(R.string.phone_too_short));
            valid = false;
        } else _labelMobilePhone.setError(null);

        // The same optional 5-character minimum applies to the emergency mobile number.
        if (_emergencyMobileNumber.getText().toString().length() > 0 && _emergencyMobileNumber.getText().toString().length() < 5) {
            _labelEmergencyMobileNumber.setErrorEnabled(true);
            _labelEmergencyMobileNumber.setError(getResources().getString(R.string.phone_too_short));
            valid = false;
        } else _labelEmergencyMobileNumber.setError(null);
        return valid;
    }

    private boolean validateEmergencyForm() {

        boolean valid = true;

        // The emergency-only form requires first name, last name and relation. The phone box is
        // not checked here.
        if (_contactFirstname.getText().toString().isEmpty()) {
            _labelContactFirstname.setErrorEnabled(true);
            _labelContactFirstname.setError(getResources().getString(R.string.required_firstname));
            valid = false;
        } else _labelContactFirstname.setError(null);

        if (_contactLastname.getText().toString().isEmpty()) {
            _labelContactLastname.setErrorEnabled(true);
            _labelContactLastname.setError(getResources().getString(R.string.required_lastname));
            valid = false;
        } else _labelContactLastname.setError(null);

        if (_contactRelation.getSelectedItemPosition() == 0) {
            _contactRelation.setErrorText(getResources().getString(R.string.required_relation));
            valid = false;
        } else {
            _contactRelation.setErrorText("");
        }


        return valid;
    }

    private void submitAPI() {
        // Routes by title. The create and edit titles come from resources while the emergency
        // title is a fixed constant; a title matching none of the three sends nothing.
        if (pageTitle.equals(getResources().getString(R.string.create_new_profile))
                || pageTitle.equals(getResources().getString(R.string.edit_profile))) {
            submitProfile();
        } else if (pageTitle.equals(EDIT_EMERGENCY_TITLE)) {
            sumbitEmergencyContact();
        }
    }

    private void submitProfile() {
        // Shown before the request is built. The task callbacks dismiss it, so every path after
        // this point must reach one of them.
        loading.show(getFragmentManager(), LoadingDialog.class.getName());

        ManageProfileRequest data = new ManageProfileRequest();
        // File.length returns 0 for a missing file, so an empty path or a stale path sends no
        // avatar even when photoSelected is set.
        if (photoSelected != null && new File(photoFilePaths).length() > 0) {
            File avatar = new File(photoFilePaths);
            data.setAvatar(new TypedFile("image/*", avatar));
        }
        // The prompt row sends an empty blood type. Any other choice is mapped from its displayed
        // label to the API value through LanguageUtil.
        if (_bloodType.getSelectedItemPosition() > 0) {
            data.setBlood_type(LanguageUtil.getBloodTypeAPI(getBaseActivity(), _bloodType.getText().toString()));
        } else {
            data.setBlood_type("");
        }
        // The birthdate is sent as text in API_DATE_ONLY_FORMAT.
        data.setDate_of_birth(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_ONLY_FORMAT, _birthDate.getDate()));
        data.setFirst_name(_firstname.getText().toString());
        data.setLast_name(_lastname.getText().toString());
        // Marital status and sex are mapped with no prompt check, because validateProfileForm has
        // already rejected position 0 for both.
        data.setMarital_status(LanguageUtil.getMarriedAPI(getBaseActivity(), _marital.getText().toString()));
        data.setSex(LanguageUtil.getGenderAPI(getBaseActivity(), _gender.getText().toString()));
        if (_idType.getSelectedItemPosition() > 0) {
            data.setId_type(LanguageUtil.getIdTypeAPI(getBaseActivity(), _idType.getText().toString()));
        } else {
            data.setId_type("");
        }
        data.setId_number(_idNumber.getText().toString());
        data.setHeight(_height.getText().toString());
        data.setWeight(_weight.getText().toString());
        // The notes come from the NOTES argument, not from any box on the form.
        data.setNotes(notes);
        data.setJob(_job.getText().toString());
        data.setPatient_clinic_id(_patientClinicId.getText().toString());

        SignupContactRequest contact = new SignupContactRequest();
        // Contact name, city, country and zipcode are always sent as empty strings.
        contact.setName("");
        contact.setCity("");
        contact.setCountry("");
        contact.setZipcode("");

        // The fallbacks below read the stored contact of profileId, so they reuse the saved
        // address and phone when the boxes are empty.
        ProfileEntity currentProfile = profileDB.getProfileById(profileId);
        ContactEntity currentContact = contactDB.getContactByProfile(currentProfile);

        // Empty fields fall back to the stored contact values
        if (_address.getText().toString().isEmpty()) {
            contact.setAddress(currentContact.getEmail());
        } else {
            contact.setAddress(_address.getText().toString());
        }

        if (_phone.getText().toString().isEmpty()) {
            contact.setPhone_number(currentContact.getMobile());
        } else {
            contact.setPhone_number(_phone.getText().toString());
        }

        data.setContact(contact);

        SignupEmergencyRequest emergency = new SignupEmergencyRequest();
        String emergencyName = _emergencyFullName.getText().toString().trim();
        // For example, "Mary Ann Lee" splits into first name "Mary Ann" and last name "Lee".
        // "Cher" has no space, so it becomes the first name with an empty last name; the trim
        // stops outer spaces from making an empty part.
        int nameSplit = emergencyName.lastIndexOf(' ');
        emergency.setFirst_name(nameSplit > 0 ? emergencyName.substring(0, nameSplit) : emergencyName);
        emergency.setLast_name(nameSplit > 0 ? emergencyName.substring(nameSplit + 1) : "");
        emergency.setMobile_phone(_emergencyMobileNumber.getText().toString());
        // The displayed relation label is mapped to its API value, as the other spinners are.
        emergency.setRelationship(LanguageUtil.getRelationshipAPI(getBaseActivity(), _emergencyRelationship.getText().toString()));

        data.setEmergency_contact(emergency);

        // Create sends no id. The server response is parsed into the local database before the
        // activity is closed with RESULT_OK.
        if (pageTitle.equals(getResources().getString(R.string.create_new_profile))) {
            TaskAddProfile task = new TaskAddProfile(getActivity()) {

                @Override
                protected void onSuccessAddProfile(SyncProfileResponse response) {
                    super.onSuccessAddProfile(response);
                    // Each callback removes the task it registered, then touches the activity only
                    // when isFragmentSafety passes.
                    removeTask(this);
                    if (isFragmentSafety()) {
                        // Dismisses only while the dialog is resumed, so a dialog that is already
                        // gone is not dismissed again.
                        if (loading.isResumed()) loading.dismiss();
                        profileDB.parseProfile(response);
                        Intent returnIntent = new Intent();
                        // The empty result intent only signals success to the caller of this
                        // activity.
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();

                    }

                }

                @Override
                protected void onFailedAddProfile(String message) {
                    super.onFailedAddProfile(message);
                    removeTask(this);
                    if (isFragmentSafety()) {
                        if (loading.isResumed()) loading.dismiss();
                        // On failure the form stays open and an alert shows the localized
                        // add-failed text; the server message is not shown.
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                                getResources().getString(R.string.dialog_add_profile_failed));
                    }
                }
            };
            registerTask(task);
            // The thread pool executor runs this task alongside other AsyncTasks instead of
            // queuing it behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        } else if (pageTitle.equals(getResources().getString(R.string.edit_profile))) {
            // The edit request carries the profile id so the server updates that record instead of
            // creating a new one.
            data.setId(profileId);
            APP.log("Profile ID : " + profileId);
            TaskEditProfile task = new TaskEditProfile(getActivity()) {

                @Override
                protected void onSuccessEditProfile(SyncProfileResponse response) {
                    super.onSuccessEditProfile(response);
                    removeTask(this);
                    if (isFragmentSafety()) {
                        if (loading.isResumed()) loading.dismiss();
                        profileDB.parseProfile(response);
                        Intent returnIntent = new Intent();
                        // The "selected_profile" extra returns the edited profile id to the
                        // calling activity.
                        returnIntent.putExtra("selected_profile", profileId);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();

                    }

                }

                @Override
                protected void onFailedEditProfile(String message) {
                    super.onFailedEditProfile(message);
                    removeTask(this);
                    if (isFragmentSafety()) {
                        if (loading.isResumed()) {
                            // The progress bar is hidden before the dialog is dismissed, and an
                            // alert then reports the failure.
                            loading.hideProgressBar();
                            loading.dismiss();
                        }
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.dialog_edit_profile_failed));
                    }
                }
            };
            registerTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    private void sumbitEmergencyContact() {
        // Sends an edit request that keeps the stored profile and contact values and replaces only
        // the emergency contact with the emergency-only boxes. currentProfile and currentContact
        // are the values read in onCreate.
        loading.show(getFragmentManager(), LoadingDialog.class.getName());
        final ManageProfileRequest data = new ManageProfileRequest();
        data.setId(profileId);

        // PROFILE
        data.setBlood_type(currentProfile.getBloodType());
        // The stored birthdate is converted to API_DATE_ONLY_FORMAT text, the same format
        // submitProfile uses.
        data.setDate_of_birth(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_ONLY_FORMAT, currentProfile.getBirthdate()));
        data.setFirst_name(currentProfile.getFirstName());
        data.setLast_name(currentProfile.getLastName());
        data.setHeight(currentProfile.getHeight());
        data.setWeight(currentProfile.getWeight());
        // Marital status and sex are copied as stored, with no LanguageUtil mapping, unlike the
        // values read from spinners in submitProfile.
        data.setMarital_status(currentProfile.getMaritalStatus());
        data.setSex(currentProfile.getSex());

        // CONTACT
        SignupContactRequest contact = new SignupContactRequest();

        // The stored email value is sent as the address, matching the way the profile form shows
        // it in the address box.
        contact.setAddress(currentContact.getEmail());
        contact.setPhone_number(currentContact.getMobile());
        contact.setName("");
        contact.setCity("");
        contact.setCountry("");
        contact.setZipcode("");

        data.setContact(contact);

        // EMERGENCY
        SignupEmergencyRequest emergency = new SignupEmergencyRequest();
        emergency.setFirst_name(_contactFirstname.getText().toString());
        emergency.setLast_name(_contactLastname.getText().toString());
        emergency.setMobile_phone(_contactPhone.getText().toString());
        emergency.setRelationship(LanguageUtil.getRelationshipAPI(getBaseActivity(), _contactRelation.getText().toString()));

        // Home phone is always sent empty.
        emergency.setHome_phone("");
        data.setEmergency_contact(emergency);

        TaskEditProfile task = new TaskEditProfile(getActivity()) {

            @Override
            protected void onSuccessEditProfile(SyncProfileResponse response) {
                super.onSuccessEditProfile(response);
                removeTask(this);
                if (isFragmentSafety()) {
                    // The response is written to the local database before the fragment is popped
                    // off the back stack, unlike the profile path, which finishes the activity.
                    profileDB.parseProfile(response);
                    if (loading.isResumed()) loading.dismiss();
                    EditProfileFragment.this.getFragmentManager().popBackStack();
                }

            }

            @Override
            protected void onFailedEditProfile(String message) {
                super.onFailedEditProfile(message);
                removeTask(this);
                if (isFragmentSafety()) {

                    // On failure the dialog stays open, with the progress bar hidden and the text
                    // set to the failed message plus ". " and the server message.
                    if (loading.isResumed()) {
                        loading.hideProgressBar();
                        loading.setContent(getResources().getString(R.string.dialog_edit_profile_failed) + ". " + message);
                    }
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);


    }

    // region Perform Request Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two-step image flow: a camera or gallery result is rotated and passed to
        // CropImageActivity, and the crop result names a file in the public DCIM folder that
        // becomes the avatar.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_PHOTO_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    // For the camera, photoSelected already holds the output URI set by
                    // openCamera. For the gallery it is null, cleared by selectImage, so the
                    // picked URI comes from the result intent, and a result without data ends the
                    // flow.
                    if (photoSelected == null) {
                        if (data != null && data.getData() != null) {
                            photoSelected = data.getData();
                        } else return;
                    }

                    if (photoSelected != null) {
                        // The URI from PictureUtil.getImageRotated, built from the original URI
                        // and path, is what the crop screen receives.
                        Uri imageRotated = PictureUtil.getImageRotated(getBaseActivity(), photoSelected, photoFilePaths);
                        filePathDatas = FunctionUtil.getRealPathFromURI(getBaseActivity(), imageRotated);
                        Intent nextScreen = new Intent(getActivity(), CropImageActivity.class);
                        nextScreen.setData(imageRotated);
                        startActivityForResult(nextScreen, ACTIVITY_IMAGE_CROPPED);
                    }
                }
                break;
            case ACTIVITY_IMAGE_CROPPED:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop screen must return an intent with a "fileName" extra. Without
                    // extras, nothing changes.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The file name is resolved in the DCIM root, not in the CACHE_FOLDER
                        // subfolder that openCamera writes to.
                        String path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM).getPath();

                        String imgName = extras.getString("fileName");
                        File file = new File(path, imgName);

                        // Uri.fromFile gives a file URI for display. photoFilePaths gets the plain
                        // path that submitProfile uploads.
                        photoSelected = Uri.fromFile(file);
                        photoFilePaths = file.getPath();
                        APP.logError("FOTO SELECTED : " + photoSelected);
                        setAvatarImg();

                        // The cropped file's path is also kept in the "PhotoPaths" preference.
                        APP.setPreference(getActivity().getBaseContext(), "PhotoPaths", file.getPath());
                    }
                }
                break;
        }
    }
    // endregion

    private void openCamera() {
        try {
            // The name uses the current time in milliseconds, Md_Tr_<millis>.jpg, so each capture
            // gets a new file.
            String imgName = "Md_Tr_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    + File.separator + Config.CACHE_FOLDER);
            // Creates DCIM/CACHE_FOLDER when it is missing, so the camera app has a directory to
            // write into.
            if (!myDir.exists()) myDir.mkdirs();

            File file = new File(myDir, imgName);

            // getUriForFile needs a provider declared with exactly this authority, the package
            // name plus the suffix, that covers this directory. Otherwise it throws, and the catch
            // below ends the flow without opening the camera.
            photoSelected = FileProvider.getUriForFile(getBaseActivity(), getBaseActivity().getApplicationContext().getPackageName() + ".my.package.name.provider", file);

            photoFilePaths = file.getPath();
            // Now we start the intent camera
            final Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this URI. The result intent
            // may then carry no data, which is why onActivityResult uses the stored photoSelected.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoSelected);
            cameraIntent.putExtra("return-data", true);

            startActivityForResult(cameraIntent, ACTIVITY_PHOTO_RESULT);
        } catch (Exception e) {
            // Any failure while preparing the file or URI is only printed, so the user sees no
            // camera and no message.
            e.printStackTrace();
        }
    }

    private void openGallery() {
        // A pick intent over external images, limited to JPEG and wrapped in a chooser titled with
        // the localized "select file" text.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/jpeg");
        // The path is cleared because the gallery supplies only a URI. The real file path arrives
        // later, when the crop result sets it.
        photoFilePaths = "";


        startActivityForResult(Intent.createChooser(intent,
                getResources().getString(R.string.select_file)), ACTIVITY_PHOTO_RESULT);
    }
}

/* EOF */
