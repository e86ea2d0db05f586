/*
 * Runs a two-page signup form inside a ViewFlipper. The first page collects the profile (name,
 * phone, gender, marital status, blood type, birth date, avatar) and the second collects an
 * emergency contact. onClick validates the page whose button was tapped, then either flips to the
 * contact page or submits. When isFromFacebook is set, submission is an edit-profile request gated
 * by a terms dialog; otherwise it is a signup request that also pulls credentials and names from
 * the host IntroActivity's signup fragment. Field values survive back navigation through
 * host-activity setters (written in backPressed, read in updateUI) and survive recreation through
 * the saved-instance Bundle. The avatar goes from camera or gallery through rotation and
 * CropImageActivity, and its file path is later attached to the request.
 */
package com.galvovex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.activity.CropImageActivity;
import com.galvovex.activity.IntroActivity;
import com.galvovex.activity.LoadingScreenActivity;
import com.galvovex.api.TaskEditProfile;
import com.galvovex.api.TaskSignup;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.database.Account;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.fragment.dialog.SelectionDialogFragment;
import com.galvovex.fragment.dialog.TermConditionDialog;
import com.galvovex.model.Request.ManageProfileRequest;
import com.galvovex.model.Request.SignupContactRequest;
import com.galvovex.model.Request.SignupEmergencyRequest;
import com.galvovex.model.Request.SignupProfileRequest;
import com.galvovex.model.Request.SignupRequest;
import com.galvovex.model.Response.LoginResponse;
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
import java.util.Date;
import java.util.TimeZone;

import retrofit.mime.TypedFile;

public class BoardingPageFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Bundle keys written in onSaveInstanceState. The two flags are read back in onCreate; the
     * photo keys wait until updateUI.
     */
    final static String FB_PROFILES ="FB_PROFILES";
    final static String RECORD_PHOTO_URI ="RECORD_PHOTO_URI";
    final static String RECORD_PHOTO_PATH ="RECORD_PHOTO_PATH";
    final static String IS_AGREE="IS_AGREE";

    /**
     * Keys for the raw spinner positions and the birth-date text, applied in updateUI once the
     * views exist.
     */
    final static String GENDER="GENDER";
    final static String MARITAL="MARITAL";
    final static String BLOOD_TYPE="BLOOD_TYPE";
    final static String DOB="DOB";

    /**
     * Holds the recreation Bundle from onCreate until the first updateUI applies it and sets it to
     * null, so saved values are applied only once.
     */
    private Bundle savedData;
    /**
     * isAlreadyAgree becomes true once the terms dialog's agree callback fires, so later taps skip
     * the dialog. It is cleared by setFBProfile and on each onCreate, then restored from IS_AGREE
     * when recreated.
     */
    private boolean isFromFacebook,isAlreadyAgree;
    /**
     * A single dialog instance is shared by both network calls. Its message argument is set once
     * in initView, before any show.
     */
    final LoadingDialog loading =new LoadingDialog();
    /**
     * Request codes matched in onActivityResult: 21 for both the camera capture and the gallery
     * pick, 22 for the crop result.
     */
    final static int ACTIVITY_PHOTO_RESULT=21;
    final static  int ACTIVITY_IMAGE_CROPPED=22;

    /**
     * These values double as ViewFlipper child indices: setDisplayedChild(state) and
     * getDisplayedChild() use them directly, so the layout's child order must match.
     */
    public final static int STATE_PROFILE=0;
    public final static int STATE_EMERGENCY_CONTACT=1;
    public final static int STATE_FINAL=2;
    /**
     * Page the user is on. updateUI re-reads it from the flipper, onClick sets it to the page
     * whose button was tapped, and backPressed uses it to choose between flipping back and saving
     * fields to the host.
     */
    private int state=STATE_PROFILE;

    ViewFlipper _flipper;

    RelativeLayout _avatarBtn, _nextBtn,_nextBtn2;
    EditText    _firstname,
                        _lastname,
                        _weight,
                        _height,
                        _phone,
                        _address,
                        _contactFirstname,
                        _contactLastname,
                        _contactPhone,
            _patientClinicId;


    TextView _avatarHint;

    TextInputLayout _labelFirstname,
                            _labelPatientCliniId,
                            _labelLastname,
                            _labelPhone,
                            _labelAddress,
                            _labelWeight,
                            _labelHeight,
                            _labelContactFirstname,
                            _labelContactLastname,
                            _labelContactPhone;

    /**
     * Each spinner's position 0 is the prompt entry added in prepareData, so checks throughout
     * treat position 0 as nothing chosen and positions above 0 as real choices.
     */
    CustomSpinnerView _gender,_marital,_bloodType,_contactRelation;
    DateInput _birthDate;

    ImageView _avatarImg;
    /**
     * photoSelected is the URI of the captured or picked picture; photoFilePaths is the file path
     * the request builders turn into the upload file. selectImage clears both before each new
     * pick, and a cancelled result clears them again.
     */
    private Uri photoSelected;
    private String photoFilePaths,filePathDatas;
    private ArrayList<String> genderList,maritalList,bloodTypeList,relationList;

    /**
     * The host is cast to IntroActivity in onCreate, so hosting this fragment in any other
     * activity fails there with a ClassCastException.
     */
    private IntroActivity baseactivity;
    /**
     * Set by setResetInput. The next updateUI then calls resetInput, which clears this flag again.
     */
    private boolean isResetInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseactivity=(IntroActivity)getBaseActivity();
        isAlreadyAgree=false;
        if(isResetInput) {
            isResetInput=true;
        }
        APP.logError("isResetInput: "+isResetInput);
        // On recreation only the two flags can be restored here because the views do not exist
        // yet. Spinner, date and photo values stay in savedData until updateUI.
        if(savedInstanceState!=null) {
            savedData=savedInstanceState;
            isFromFacebook=savedData.getBoolean(FB_PROFILES);
            isAlreadyAgree=savedData.getBoolean(IS_AGREE);
        }
    }

    /**
     * Switches submission to the edit-profile path and clears any earlier agreement, so the terms
     * dialog is shown again on the next submit.
     */
    public void setFBProfile(boolean val) {
        isFromFacebook=val;
        isAlreadyAgree=false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty string records "no photo"; updateUI turns an empty value back into a null
        // photoSelected.
        outState.putString(RECORD_PHOTO_URI,(photoSelected!=null) ? photoSelected.toString() : "");
        outState.putString(RECORD_PHOTO_PATH,photoFilePaths);
        outState.putBoolean(FB_PROFILES,isFromFacebook);
        outState.putBoolean(IS_AGREE,isAlreadyAgree);

        // These are raw positions including the prompt entry. updateUI therefore restores them
        // with setSelection unchanged, without the minus-one shift used for host-activity values.
        outState.putInt(GENDER,_gender.getSelectedItemPosition());
        outState.putInt(MARITAL,_marital.getSelectedItemPosition());
        outState.putInt(BLOOD_TYPE,_bloodType.getSelectedItemPosition());
        // The birth date is stored as text in the API date-only format and parsed back in updateUI
        // with the same format constant.
        outState.putString(DOB,_birthDate.getDateString(DateUtil.API_DATE_ONLY_FORMAT));

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.boarding_page_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-applies host values, saved-instance values and any pending reset, through
        // updateUI.
        updateUI();
    }

    @Override
    public void initView(View v) {
        _avatarBtn=(RelativeLayout)v.findViewById(R.id.boarding_btn_avatar);
        _avatarImg=(ImageView)v.findViewById(R.id.boarding_img_avatar);
        _avatarHint =(TextView)v.findViewById(R.id.boarding_img_hint_avatar);

        _gender=(CustomSpinnerView)v.findViewById(R.id.boarding_spinner_gender);
        _bloodType=(CustomSpinnerView)v.findViewById(R.id.boarding_spinner_bloodtype);
        _marital=(CustomSpinnerView)v.findViewById(R.id.boarding_spinner_marital);

        _birthDate=(DateInput)v.findViewById(R.id.boarding_input_date);
        _birthDate.setHint(getResources().getString(R.string.input_date_of_birth));
        _birthDate.enablePostDate(true);

        _firstname=(EditText)v.findViewById(R.id.boarding_input_firstname);
        _lastname=(EditText)v.findViewById(R.id.boarding_input_lastname);

        _weight=(EditText)v.findViewById(R.id.boarding_input_weight);
        _height=(EditText)v.findViewById(R.id.boarding_input_height);

        _phone=(EditText)v.findViewById(R.id.boarding_input_phone);
        _address=(EditText)v.findViewById(R.id.boarding_input_address);

        _contactFirstname=(EditText)v.findViewById(R.id.boarding_contact_input_firstname);
        _contactLastname=(EditText)v.findViewById(R.id.boarding_contact_input_lastname);
        _contactPhone=(EditText)v.findViewById(R.id.boarding_contact_input_phone);
        _contactRelation=(CustomSpinnerView)v.findViewById(R.id.boarding_contact_spinner_relation);

        _labelFirstname=(TextInputLayout)v.findViewById(R.id.boarding_label_firstname);
        _labelLastname=(TextInputLayout)v.findViewById(R.id.boarding_label_lastname);
        _labelPhone=(TextInputLayout)v.findViewById(R.id.boarding_label_phone);
        _labelAddress=(TextInputLayout)v.findViewById(R.id.boarding_label_address);
        _labelWeight=(TextInputLayout)v.findViewById(R.id.boarding_label_weight);
        _labelHeight=(TextInputLayout)v.findViewById(R.id.boarding_label_height);
        _labelContactFirstname=(TextInputLayout)v.findViewById(R.id.boarding_contact_label_firstname);
        _labelContactLastname=(TextInputLayout)v.findViewById(R.id.boarding_contact_label_lastname);
        _labelContactPhone=(TextInputLayout)v.findViewById(R.id.boarding_contact_label_phone);

        _nextBtn=(RelativeLayout)v.findViewById(R.id.boarding_btn_next);
        _nextBtn2=(RelativeLayout)v.findViewById(R.id.boarding_btn_next2);

        _flipper=(ViewFlipper)v.findViewById(R.id.boarding_flipper);

        _patientClinicId= (EditText) v.findViewById(R.id.boarding_contact_input_patient_clinic_id);
        _labelPatientCliniId= (TextInputLayout) v.findViewById(R.id.boarding_contact_label_patient_clinic_id);

        // Shows the page that matches state. A fresh instance starts on the profile page (0); if
        // the view is rebuilt while state is 1, the contact page is shown.
        _flipper.setDisplayedChild(state);

        // The loading message is set once here and reused by every later show in the two request
        // methods.
        Bundle args1=new Bundle();
        args1.putString("DIALOG_CONTENT", getResources().getString(R.string.dialog_verifying_account));
        loading.setArguments(args1);


        // Fills all four spinners with a prompt entry followed by the resource choices, so
        // position 0 means unselected everywhere below.
        setSpinner();

        LogTrackContent.setViewEvent("CREATE PROFILE - SIGN UP", "SIGN UP", "SIGN UP-2");
    }

    @Override
    public void setUICallbacks() {
        _avatarBtn.setOnClickListener(this);
        _nextBtn.setOnClickListener(this);
        _nextBtn2.setOnClickListener(this);

        // These watchers only clear an error once the field has text. Errors are raised on focus
        // loss (onFocusChange) and in the validate methods.
        _firstname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().isEmpty())
                    _labelFirstname.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {   }
        });

        _lastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().isEmpty())
                    _labelLastname.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {   }
        });

        _phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().isEmpty())
                    _labelPhone.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {   }
        });


        // The phone field takes the initial focus, so leaving it runs the phone-length check in
        // onFocusChange.
        _phone.setFocusableInTouchMode(true);
        _phone.setFocusable(true);
        _phone.requestFocus();

        // Only these four fields report focus changes; onFocusChange has no branch for any other
        // view.
        _phone.setOnFocusChangeListener(this);
        _firstname.setOnFocusChangeListener(this);
        _contactFirstname.setOnFocusChangeListener(this);
        _contactPhone.setOnFocusChangeListener(this);
    }

    @Override
    public void updateUI() {
        // Every resume takes state from the page the flipper shows. The flipper child is only set
        // from state in initView and the page-change methods, so this does not move the flipper by
        // itself.
        state =(_flipper!=null) ? _flipper.getDisplayedChild() : STATE_PROFILE;
        // Guards against a call before initView has bound the views.
        if(_firstname!=null && _lastname!=null) {
            // The name fields are overwritten from the host on every resume, so the host's values,
            // which backPressed writes, replace whatever the fields held before the pause.
            _firstname.setText(baseactivity.getSignupFirstname());
            _lastname.setText(baseactivity.getSignupLastname());

            // Host values fill a spinner only while it still shows the prompt, so a choice made on
            // this page is kept. The host stores position minus one (see backPressed), and that
            // stored value is passed to setSelection2 as is.
            if(_gender.getSelectedItemPosition()==0) {
                _gender.setSelection2(baseactivity.getSignupSelectedGender());
            }

            if(_marital.getSelectedItemPosition()==0) {
                _marital.setSelection2(baseactivity.getSignupSelectedMarital());
            }

            if(_bloodType.getSelectedItemPosition()==0) {
                _bloodType.setSelection2(baseactivity.getSignupSelectedBloodType());
            }

            if(baseactivity.getSignupSelectedBirth()!=null) {
                _birthDate.setDate(baseactivity.getSignupSelectedBirth());
            }

            // Saved-instance values are applied after the host values, so after recreation they
            // win for the spinners, birth date and photo.
            if(savedData!=null) {
                String strUri=savedData.getString(RECORD_PHOTO_URI);
                String Pathstrg=savedData.getString(RECORD_PHOTO_PATH);
                int genderIdx=savedData.getInt(GENDER);
                int maritalIdx=savedData.getInt(MARITAL);
                int bloodIdx=savedData.getInt(BLOOD_TYPE);
                String strDob=savedData.getString(DOB);

                Date dobDate=DateUtil.getInstance().getDate(DateUtil.API_DATE_ONLY_FORMAT,strDob,"");

                if(StringUtil.checkNullString(strUri).isEmpty()) {
                    photoSelected=null;
                }
                else {
                    photoSelected=Uri.parse(strUri);
                }

                if(StringUtil.checkNullString(Pathstrg).isEmpty()) {
                    photoFilePaths="";
                }
                else {
                    photoFilePaths=Pathstrg;
                }

                // Raw positions, prompt included, exactly as onSaveInstanceState stored them.
                _gender.setSelection(genderIdx);
                _marital.setSelection(maritalIdx);
                _bloodType.setSelection(bloodIdx);
                if(dobDate!=null)
                    _birthDate.setDate(dobDate);

                // Redraws the avatar from the restored URI, or shows the hint when there is none.
                setAvatarImg();
                // Dropped so later resumes do not re-apply stale values over changes the user made
                // since.
                savedData=null;
            }
        }

        // The reset runs last, so it clears what the host and saved values just filled in, except
        // the name fields, which resetInput does not touch.
        if(isResetInput) {
            resetInput();
        }
    }

    @Override
    public String getPageTitle() {
        // The page title is the fully qualified class name.
        return getClass().getName();
    }

    @Override
    public void onClick(View v) {
        if(v==_avatarBtn) {
            selectImage();
        }
        else if(v==_nextBtn) {
            // state is set to the page of the tapped button before validating, whatever the
            // flipper showed.
            state=STATE_PROFILE;
            if(validateProfileForm()) {
                // On the isFromFacebook path the profile page submits directly after the terms
                // agreement, without flipping to the contact page.
                if(isFromFacebook) {
                    if(isAlreadyAgree)
                        updateProfilSocial();
                    else {
                        TermConditionDialog termCondition=new TermConditionDialog();
                        termCondition.setListener(new TermConditionDialog.TermConditionListener() {
                            @Override
                            public void onAgreeClick() {
                                isAlreadyAgree=true;
                                updateProfilSocial();
                            }
                        });

                        // commitAllowingStateLoss lets the dialog be added even if the activity
                        // has already saved its state, rather than throwing IllegalStateException.
                        FragmentTransaction ft=getBaseActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(termCondition,null);
                        ft.commitAllowingStateLoss();
                    }
                }
                else {
                    changeToEmergency();
                }
            }
        }
        else if (v==_nextBtn2) {
            state=STATE_EMERGENCY_CONTACT;
            if (!validateContactForm())
            return;
            // Both paths finish here. updateProfilSocial also sends the contact fields; sendSignup
            // sends the full signup.
            if(isFromFacebook) updateProfilSocial();
            else sendSignup();
        }
    }

    /**
     * The animations are set before setDisplayedChild so the page change slides left. The relation
     * spinner is then filled from the position minus one that backPressed stored on the host.
     */
    private void changeToEmergency() {
        state=STATE_EMERGENCY_CONTACT;
        _flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
        _flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left));
        _flipper.setDisplayedChild(state);
        _contactRelation.setSelection2(baseactivity.getSignupSelectedRelation());
    }

    /**
     * Takes effect only at the next updateUI, which normally means the next resume; the fields are
     * not cleared immediately.
     */
    public void setResetInput() {
        isResetInput=true;
    }

    /**
     * Gaining focus clears the field's error; losing focus checks it. The own phone only flags a
     * non-empty value shorter than 5 characters ("1234" is flagged, "" is not), while the contact
     * phone flags both empty and short values. validateProfileForm still rejects an empty own
     * phone.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v==_firstname) {
            if(hasFocus)
                _labelFirstname.setError(null);
            else {
                if(_firstname.getText().toString().isEmpty()) {
                    _labelFirstname.setErrorEnabled(true);
                    _labelFirstname.setError(getResources().getString(R.string.required_firstname));
                }
            }
        }
        else if(v == _phone) {

            if (hasFocus)
                _labelPhone.setError(null);
            else {
                if (!_phone.getText().toString().isEmpty()) {
                    if (_phone.getText().toString().length() < 5) {
                        _labelPhone.setErrorEnabled(true);
                        _labelPhone.setError(getResources().getString(R.string.phone_too_short));
                    }
                }
            }
        }
        else if(v == _contactFirstname) {
            if(hasFocus)
                _labelContactFirstname.setError(null);
            else {
                if(_contactFirstname.getText().toString().isEmpty()) {
                    _labelContactFirstname.setErrorEnabled(true);
                    _labelContactFirstname.setError(getResources().getString(R.string.required_firstname));
                }
            }
        }
        else if(v==_contactPhone) {
            if(hasFocus)
                _labelContactPhone.setError(null);
            else {
                if(_contactPhone.getText().toString().isEmpty()) {
                    _labelContactPhone.setErrorEnabled(true);
                    _labelContactPhone.setError(getResources().getString(R.string.required_mobile));
                }
                else {
                    if(_contactPhone.getText().toString().length()<5) {
                        _labelContactPhone.setErrorEnabled(true);
                        _labelContactPhone.setError(getResources().getString(R.string.phone_too_short));
                    }

                }
            }

        }
    }

    /**
     * Each list gets the prompt at index 0, followed by the resource array in order. For example,
     * a two-entry gender array gives prompt 0 and choices 1 and 2.
     */
    private void prepareData() {
        activity=(IntroActivity)getBaseActivity();
        genderList=new ArrayList<>();
        maritalList=new ArrayList<>();
        bloodTypeList=new ArrayList<>();
        relationList=new ArrayList<>();

        genderList.add(0,getResources().getString(R.string.gender_input));
        maritalList.add(0,getResources().getString(R.string.marital_status_input));
        bloodTypeList.add(0,getResources().getString(R.string.blood_type_input));
        relationList.add(0,getResources().getString(R.string.relationship_input));

        String[] strArray=getResources().getStringArray(R.array.gender_spinner_input);
        for(int i=0;i<strArray.length;i++) {
            genderList.add(strArray[i]);
        }

        strArray=getResources().getStringArray(R.array.married_type_spinner_input);
        for(int i=0;i<strArray.length;i++) {
            maritalList.add(strArray[i]);
        }

        strArray=getResources().getStringArray(R.array.blood_type_spinner_input);
        for(int i=0;i<strArray.length;i++) {
            bloodTypeList.add(strArray[i]);
        }

        strArray=getResources().getStringArray(R.array.relationship_spinner_input);
        for(int i=0;i<strArray.length;i++) {
            relationList.add(strArray[i]);
        }
    }

    /**
     * Must run before any spinner position is read or set, because the spinners have no entries
     * until setArray.
     */
    private void setSpinner() {
        prepareData();
        _gender.setArray(genderList);
        _bloodType.setArray(bloodTypeList);
        _marital.setArray(maritalList);
        _contactRelation.setArray(relationList);

    }

    /**
     * Offers camera or gallery, matching the returned label against the same string resources. Any
     * earlier photo and path are cleared before acting on the choice.
     */
    private void selectImage() {
        ArrayList<String> datas=new ArrayList<>();
        datas.add(getResources().getString(R.string.take_photo));
        datas.add(getResources().getString(R.string.take_gallery));

        SelectionDialogFragment dialog=new SelectionDialogFragment();
        dialog.setTitle(getResources().getString(R.string.take_photo_method));

        dialog.setItems(datas, new SelectionDialogFragment.SelectionDialogFragmenListener() {
            @Override
            public void onSelection(String pilihan) {
                photoSelected=null;
                photoFilePaths="";
                if(pilihan.equals(getResources().getString(R.string.take_photo))) {
                    // On API 23 and above, the camera needs camera, read-storage and write-storage
                    // permissions, and the gallery needs read and write. When any is missing, only
                    // the request (code 99 for camera, 98 for gallery) is made, and no picker is
                    // opened in this call. Below API 23 the picker opens directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if ((ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED) &&
                                (ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                        PackageManager.PERMISSION_GRANTED) &&
                                (ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                        PackageManager.PERMISSION_GRANTED)) {
                            openCamera();
                        } else {
                            requestPermissions(new String[]{android.Manifest.permission.CAMERA,
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    99);
                        }
                    } else
                        openCamera();
                }
                else if(pilihan.equals(getResources().getString(R.string.take_gallery))) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if ((ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) &&
                                (ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                        PackageManager.PERMISSION_GRANTED))
                            openGallery();
                        else {
                            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 98);
                        }
                    } else openGallery();
                }
            }
        });
        dialog.show(getFragmentManager(),"");
    }

    /**
     * Every field is checked without stopping early, so all errors show at once, and passing
     * fields have their errors cleared. Required: first name, phone (at least 5 characters, so
     * "1234" fails), gender, birth date and marital status. Last name, blood type, weight, height,
     * address and avatar are optional.
     */
    private boolean validateProfileForm() {
        boolean valid=true;
        if(_firstname.getText().toString().isEmpty()) {
            _labelFirstname.setErrorEnabled(true);
            _labelFirstname.setError(getResources().getString(R.string.required_firstname));
            valid=false;
        }
        else {
            _labelFirstname.setError(null);
        }

        if(_phone.getText().toString().isEmpty()) {
            _labelPhone.setErrorEnabled(true);
            _labelPhone.setError(getResources().getString(R.string.required_mobile));
            valid=false;
        }
        else {
            if(_phone.getText().toString().length()<5) {
                _labelPhone.setErrorEnabled(true);
                _labelPhone.setError(getResources().getString(R.string.phone_too_short));
                valid=false;
            }
            else {
                _labelPhone.setError(null);
            }
        }

        if(_gender.getSelectedItemPosition()==0) {
            _gender.setErrorText(getResources().getString(R.string.required_gender));
            valid=false;
        }
        else {
            _gender.setErrorText("");
        }

        if(_birthDate.getDateString().isEmpty()) {
            _birthDate.setError(getResources().getString(R.string.required_date_of_birth));
            valid=false;
        }
        else {
            _birthDate.setError("");
        }

        if(_marital.getSelectedItemPosition()==0) {
            _marital.setErrorText(getResources().getString(R.string.required_marital));
            valid=false;
        }
        else {
            _marital.setErrorText("");
        }

        return valid;
    }

    /**
     * Works like validateProfileForm for the contact page: contact first name, contact phone
     * (non-empty, at least 5 characters) and relation are required, and the contact last name is
     * optional.
     */
    private boolean validateContactForm() {
        boolean valid=true;
        if(_contactFirstname.getText().toString().isEmpty()) {
            _labelContactFirstname.setErrorEnabled(true);
            _labelContactFirstname.setError(getResources().getString(R.string.required_firstname));
            valid=false;
        }
        else {
            _labelContactFirstname.setError(null);
        }

        if(_contactPhone.getText().toString().isEmpty()) {
            _labelContactPhone.setErrorEnabled(true);
            _labelContactPhone.setError(getResources().getString(R.string.required_mobile));
            valid=false;
        }
        else {
            if (_contactPhone.getText().toString().length() < 5) {
                _labelContactPhone.setErrorEnabled(true);
                _labelContactPhone.setError(getResources().getString(R.string.phone_too_short));
                valid=false;
            } else {
                _labelContactPhone.setError(null);
            }
        }

        if(_contactRelation.getSelectedItemPosition()==0) {
            _contactRelation.setErrorText(getResources().getString(R.string.required_relation));
            valid=false;
        }
        else {
            _contactRelation.setErrorText("");
        }

        return valid;
    }

    /**
     * Shows the loading dialog, then builds one edit request from both pages. The avatar is
     * attached only when a photo was chosen, using photoFilePaths as its file.
     */
    private void updateProfilSocial() {
        loading.show(getFragmentManager(),"DF_FLAG");

        ManageProfileRequest req=new ManageProfileRequest();
        if(photoSelected!=null) {
            File f=new File(photoFilePaths);
            TypedFile typedFile = new TypedFile("image/*", f);
            req.setAvatar(typedFile);
        }

        // Blood type is optional, so the prompt position sends an empty string instead of a mapped
        // value.
        if(_bloodType.getSelectedItemPosition()>0) {
            req.setBlood_type(LanguageUtil.getBloodTypeAPI(getBaseActivity(),_bloodType.getText().toString()));
        }
        else req.setBlood_type("");

        req.setDate_of_birth(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_ONLY_FORMAT,_birthDate.getDate()));
        req.setFirst_name(_firstname.getText().toString());
        req.setLast_name(_lastname.getText().toString());
        req.setHeight(_height.getText().toString());
        req.setWeight(_weight.getText().toString());
        // Marital status and gender are mapped without a position check; on the profile-page path
        // validateProfileForm has already required both.
        req.setMarital_status(LanguageUtil.getMarriedAPI(getBaseActivity(),_marital.getText().toString()));
        req.setSex(LanguageUtil.getGenderAPI(getBaseActivity(),_gender.getText().toString()));

        SignupContactRequest contact=new SignupContactRequest();
        contact.setAddress(_address.getText().toString());
        contact.setPhone_number(_phone.getText().toString());
        req.setContact(contact);


        SignupEmergencyRequest emergency=new SignupEmergencyRequest();
        emergency.setFirst_name(_contactFirstname.getText().toString());
        emergency.setLast_name(_contactLastname.getText().toString());
        emergency.setMobile_phone(_contactPhone.getText().toString());
        req.setEmergency_contact(emergency);
        // Relationship is set only when one is chosen; otherwise the emergency object keeps
        // whatever default it was created with.
        if(_contactRelation.getSelectedItemPosition()>0) {
            emergency.setRelationship(LanguageUtil.getRelationshipAPI(getBaseActivity(),_contactRelation.getText()));
        }

        // The request targets the primary profile of the account whose id is stored under
        // "current_account", the key that saveAccountToDB writes. It sends 0 when no profile is
        // found.
        Profile db=new Profile(getBaseActivity());
        ProfileEntity prof=db.getPrimaryProfilebyAccount(APP.getIntPref(getBaseActivity(),"current_account"));
        req.setId((prof!=null) ? prof.getId() : 0);

        // Each callback unregisters the task first and touches UI only while isFragmentSafety
        // allows. The loading dialog is dismissed only if it is resumed. On success the response
        // is parsed into the local profile store before moving to LoadingScreenActivity; on
        // failure a generic alert is shown.
        TaskEditProfile task=new TaskEditProfile(getActivity()) {
            @Override
            protected void onSuccessEditProfile(SyncProfileResponse response) {
                super.onSuccessEditProfile(response);
                BoardingPageFragment.this.removeTask(this);
                if(BoardingPageFragment.this.isFragmentSafety()) {

                    if(BoardingPageFragment.this.loading.isResumed()) BoardingPageFragment.this.loading.dismiss();
                    db.parseProfile(response);
                    BoardingPageFragment.this.baseactivity.changeActivity(LoadingScreenActivity.class,true);
                }
            }

            @Override
            protected void onFailedEditProfile(String errMsg) {
                super.onFailedEditProfile(errMsg);
                BoardingPageFragment.this.removeTask(this);
                if(BoardingPageFragment.this.isFragmentSafety()) {
                    if(BoardingPageFragment.this.loading.isResumed()) {
                        BoardingPageFragment.this.loading.hideProgressBar();
                        BoardingPageFragment.this.loading.dismiss();
                    }

                    BoardingPageFragment.this.getBaseActivity().showAlertDialog(
                            BoardingPageFragment.this.getResources().getString(R.string.alert),
                            BoardingPageFragment.this.getResources().getString(R.string.dialog_edit_profile_failed)
                    );
                }

            }
        };

        // The task is registered before it starts so the base fragment tracks it.
        // THREAD_POOL_EXECUTOR lets it run in parallel with other AsyncTasks rather than queue
        // behind them.
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,req);
    }

    /**
     * Email, password, confirmation, username and the profile's first and last name come from the
     * host's signup fragment, not from this page's name fields. Device model, default time-zone
     * display name and system language go along with them.
     */
    private void sendSignup() {
        loading.show(getFragmentManager(),"DF_FLAG");

        SignupRequest req=new SignupRequest();
        req.setEmail(baseactivity.getSignupFragment().getEmail());
        req.setPassword(baseactivity.getSignupFragment().getPassword());
        req.setPassword_confirmation(baseactivity.getSignupFragment().getPassword2());
        req.setUsername(baseactivity.getSignupFragment().getUsername());
        req.setDevice_type("android");
        req.setDevice_token(APP.getOneSignalUserId(getActivity()));
        req.setDevice_model(Build.MODEL);
        req.setTimezone(TimeZone.getDefault().getDisplayName());
        req.setLocale(Resources.getSystem().getConfiguration().locale.getLanguage());

        SignupProfileRequest profile=new SignupProfileRequest();
        profile.setFirst_name(baseactivity.getSignupFragment().getFirstname());
        profile.setLast_name(baseactivity.getSignupFragment().getLastname());
        profile.setPatient_clinic_id(_patientClinicId.getText().toString());

        // Blood type, marital status and gender each send an empty string while their spinner
        // shows the prompt.
        if(_bloodType.getSelectedItemPosition()>0) {
            profile.setBlood_type(LanguageUtil.getBloodTypeAPI(getBaseActivity(),_bloodType.getText()));
        }
        else profile.setBlood_type("");

        profile.setHeight(_height.getText().toString());
        profile.setWeight(_weight.getText().toString());

        if(_marital.getSelectedItemPosition()>0) {
            profile.setMarital_status(LanguageUtil.getMarriedAPI(getBaseActivity(),_marital.getText()));
        }
        else profile.setMarital_status("");

        if(_gender.getSelectedItemPosition()>0) {
            profile.setSex(LanguageUtil.getGenderAPI(getBaseActivity(),_gender.getSelectedItem()));
        }
        else profile.setSex("");

        // The birth date goes in the same API date-only format used for saved-instance state.
        profile.setDate_of_birth(_birthDate.getDateString(DateUtil.API_DATE_ONLY_FORMAT));

        if(photoSelected!=null) {
            File f=new File(photoFilePaths);
            TypedFile typedFile = new TypedFile("image/*", f);
            profile.setAvatar(typedFile);
        }

        SignupContactRequest contact=new SignupContactRequest();
        contact.setAddress(_address.getText().toString());
        contact.setPhone_number(_phone.getText().toString());

        SignupEmergencyRequest emergency=new SignupEmergencyRequest();
        emergency.setFirst_name(_contactFirstname.getText().toString());
        emergency.setLast_name(_contactLastname.getText().toString());
        emergency.setMobile_phone(_contactPhone.getText().toString());
        if(_contactRelation.getSelectedItemPosition()>0) {
            emergency.setRelationship(LanguageUtil.getRelationshipAPI(getBaseActivity(),_contactRelation.getText()));
        }



        req.setProfile(profile);
        req.setContact(contact);
        req.setEmergency_contact(emergency);

        // On success the account is saved before the loading dialog is dismissed and the activity
        // changes, so LoadingScreenActivity starts with the token and account id already stored.
        // On failure the server message is appended to the alert text.
        TaskSignup task=new TaskSignup(getActivity()) {
            @Override
            protected void onSuccessSignup(LoginResponse response) {
                super.onSuccessSignup(response);
                BoardingPageFragment.this.removeTask(this);
                if(BoardingPageFragment.this.isFragmentSafety()) {
                    BoardingPageFragment.this.saveAccountToDB(response);
                    if(BoardingPageFragment.this.loading.isResumed()) BoardingPageFragment.this.loading.dismiss();
                    BoardingPageFragment.this.baseactivity.changeActivity(LoadingScreenActivity.class,true);
                }
            }

            @Override
            protected void onFailedSignup(String errMsg) {
                super.onFailedSignup(errMsg);
                BoardingPageFragment.this.removeTask(this);
                if(BoardingPageFragment.this.isFragmentSafety()) {
                    BoardingPageFragment.this.getBaseActivity().showAlertDialog(
                            BoardingPageFragment.this.getResources().getString(R.string.alert),
                            BoardingPageFragment.this.getResources().getString(R.string.dialog_signup_failed)+". "+errMsg,
                            false
                    );

                    if(BoardingPageFragment.this.loading.isResumed()) BoardingPageFragment.this.loading.dismiss();
                }
            }
        };

        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,req);
    }

    /**
     * Stores the account record, then the token and the account id under "current_account", which
     * updateProfilSocial later uses to find the profile. It also sets "is_access_code" to false.
     */
    private void saveAccountToDB(LoginResponse response) {
        Account acc=new Account(getActivity());
        acc.parseAccount(response);
        APP.setPreference(getActivity(),"token",response.getToken());
        APP.setPreference(getActivity(),"current_account",response.getId());
        APP.setPreference(getActivity(),"is_access_code",false);
    }

    /**
     * Clears this page's inputs and the photo, except the first name, last name and patient clinic
     * id. Spinners get setSelection2(-1), which matches the minus-one convention used for host
     * values. The flag is cleared so the next updateUI does not reset again.
     */
    public void resetInput() {
        _address.setText("");
        _phone.setText("");
        _address.setText("");
        _gender.setSelection2(-1);
        _birthDate.setText("");
        _bloodType.setSelection2(-1);
        _marital.setSelection2(-1);
        _weight.setText("");
        _height.setText("");
        _contactFirstname.setText("");
        _contactLastname.setText("");
        _contactPhone.setText("");
        _contactRelation.setSelection2(-1);

        photoSelected=null;
        photoFilePaths="";
        isResetInput=false;

    }

    public int getCurrentState() {
        return state;
    }

    /**
     * Loads the URI through Glide with a circular transform and no_user as placeholder and error
     * image, then hides the hint. With no photo it only shows the hint and leaves the image view
     * as it is.
     */
    public void setAvatarImg() {
        if(photoSelected!=null) {
            Glide.with(getActivity())
                    .load(photoSelected)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.no_user)
                    .error(R.drawable.no_user)
                    .transform(new CircleTransform(getActivity()))
                    .into(_avatarImg);

            _avatarHint.setVisibility(View.GONE);
        }
        else {
            _avatarHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * From the contact page it slides back right to the profile page. From the profile page it
     * stores fields on the host for updateUI to read later, with each spinner position reduced by
     * one so the prompt becomes -1; for example, gender at position 2 is stored as 1.
     */
    public void backPressed() {
        if(state==STATE_EMERGENCY_CONTACT) {
            state=STATE_PROFILE;
            _flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right));
            _flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
            _flipper.setDisplayedChild(state);
        }
        else if (state==STATE_PROFILE) {
            baseactivity.setSignupFirstname(_firstname.getText().toString());
            baseactivity.setSignupLastname(_lastname.getText().toString());

            baseactivity.setSignupSelectedGender(_gender.getSelectedItemPosition()-1);
            baseactivity.setSignupSelectedMarital(_marital.getSelectedItemPosition()-1);
            baseactivity.setSignupSelectedBloodType(_bloodType.getSelectedItemPosition()-1);
            baseactivity.setSignupSelectedBirth(_birthDate.getDate());
            baseactivity.setSignupSelectedRelation(_contactRelation.getSelectedItemPosition() - 1);
        }
    }

    /**
     * For the camera, photoSelected already holds the FileProvider URI set before launch, so a
     * null data is fine. For the gallery, photoSelected was cleared in selectImage, so the picked
     * URI is taken from data, and the method returns if there is none. The image is then rotated,
     * its real path derived, and the rotated URI sent to CropImageActivity. A cancelled result
     * clears both photo fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_PHOTO_RESULT:
                if(resultCode==Activity.RESULT_OK) {
                    if(photoSelected==null) {
                        if(data!=null && data.getData()!=null) {
                            photoSelected=data.getData();
                        }
                        else return;
                    }

                    if(photoSelected!=null) {
                        Uri rotatedUri=PictureUtil.getImageRotated(getBaseActivity(),photoSelected,photoFilePaths);
                        filePathDatas=FunctionUtil.getRealPathFromURI(getBaseActivity(),rotatedUri );

                        Intent intent = new Intent(getActivity(), CropImageActivity.class);
                        intent.setData(rotatedUri);
                        startActivityForResult(intent, ACTIVITY_IMAGE_CROPPED);
                    }
                }
                else {
                    photoSelected=null;
                    photoFilePaths="";
                }
                break;

            // The crop result gives a file name in the "fileName" extra, which is resolved under
            // the public DCIM directory. That file becomes both the avatar URI and the upload
            // path, and the path is also saved under the "PhotoPaths" preference.
            case ACTIVITY_IMAGE_CROPPED:
                if(resultCode==Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                        String mFilePath = extras.getString("fileName");

                        File f1 = new File(mediaStorageDir, mFilePath);
                        photoSelected = Uri.fromFile(f1);
                        photoFilePaths = f1.getPath();
                        setAvatarImg();
                        APP.setPreference(getActivity().getBaseContext(), "PhotoPaths", f1.getPath());
                    }
                }

                break;
        }
    }

    /**
     * Names the file with the current time in milliseconds and creates the DCIM cache folder if
     * needed. The camera receives a FileProvider URI as EXTRA_OUTPUT so it writes straight to that
     * file, and the path is kept for the upload. Any exception clears both fields so no half-set
     * photo remains.
     */
    private void openCamera() {

        try {

            String fname="Md_Tr_"+String.valueOf(System.currentTimeMillis())+".jpg";
            File mediaStorageDir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+File.separator+ Config.CACHE_FOLDER);
            if(!mediaStorageDir.exists()) mediaStorageDir.mkdirs();

            File f1=new File(mediaStorageDir,fname);
            photoSelected = FileProvider.getUriForFile(getBaseActivity(),getBaseActivity().getApplicationContext().getPackageName() + ".my.package.name.provider", f1);
            photoFilePaths=f1.getPath();

            Intent myIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            myIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoSelected);
            myIntent.putExtra("return-data", true);

            startActivityForResult(myIntent, ACTIVITY_PHOTO_RESULT);

        } catch (Exception e) {
            e.printStackTrace();
            photoSelected=null;
            photoFilePaths="";
        }
    }

    /**
     * Picks JPEG images from external media through a chooser. It shares request code 21 with the
     * camera, so onActivityResult handles both, telling them apart only by whether photoSelected
     * is already set.
     */
    private void openGallery() {
        Intent pilihGambar = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pilihGambar.setType("image/jpeg");
        photoFilePaths="";
        startActivityForResult(Intent.createChooser(pilihGambar, getResources().getString(R.string.select_file)), ACTIVITY_PHOTO_RESULT);
    }
}
