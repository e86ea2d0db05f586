/*
 * Hosts one form fragment chosen by the "command" intent extra: create profile (0), edit profile
 * (1) or compose message (4). Each fragment gets its arguments in a Bundle before being placed in
 * the content layout. The three fragments are created in onCreate as public static subclasses
 * whose save or send callbacks are empty. When the activity is recreated from saved state,
 * initView leaves the existing fragments alone. A static instance field points at the latest live
 * activity so that other code can reach it without holding a reference.
 */
package com.galvovex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.galvovex.R;
import com.galvovex.fragment.doctors.MessageComposeFragment;
import com.galvovex.fragment.home.AddProfileFragment;
import com.galvovex.fragment.home.EditProfileFragment;
import com.galvovex.model.Response.ComposeMessageResponse;
import com.galvovex.model.Response.SyncProfileResponse;

public class ManageActivity extends BaseActivityWithActionBar {

    /**
     * Holds the most recently created instance. It is set after super.onCreate and cleared on
     * destroy.
     */
    public static ManageActivity instance;
    /**
     * Extra and argument keys. initView reads the intent using matching string literals, and
     * PROFILE_ID, DOCTOR_ID and NOTES are reused as fragment argument keys.
     */
    public static final String PROFILE_ID = "profileId";
    public static final String NOTES = "notes";
    public static final String DOCTOR_ID = "doctorId";
    public static final String DOCTOR_NAME = "doctorName";
    public static final String DOCTOR_SPECIALITY = "doctorSpeciality";
    public static final String COMMAND_MODE = "command";
    private FormManageProfileStaticClass manageProfile;
    private FormManageProfileCreateStaticClass manageCreateProfile;
    public FormMessageComposeStaticClass composeMessage;
    private FragmentTransaction ft;
    private FrameLayout contentLayout;

    /**
     * Values of the "command" extra. Only 0, 1 and 4 add a fragment in initView.
     * CHOOSE_RANGE_PERIOD is 8, while the medical record choices use 7, 9 and 10.
     */
    public static final int CREATE_PROFILE_MODE = 0;
    public static final int EDIT_PROFILE_MODE = 1;
    public static final int CREATE_DOCTOR_MODE = 2;
    public static final int EDIT_DOCTOR_MODE = 3;
    public static final int COMPOSE_MESSAGE_MODE = 4;
    public static final int CALENDAR_APPOINTMENT_MODE = 5;
    public static final int CHOOSE_DOCTOR_MODE = 6;
    public static final int CHOOSE_MEDICAL_RECORD = 7;
    public static final int CHOOSE_MEDICAL_RECORD_HEALTH_DOC = 9;
    public static final int CHOOSE_MEDICAL_RECORD_STATISTIC = 10;
    public static final int CHOOSE_RANGE_PERIOD = 8;
    private String doctorName = "";
    private String notes = "";
    private String doctorSpeciality = "";

    private int commandMode, profileId, doctorId;
    /**
     * Non-null only when the activity is created from saved state, which tells initView to skip
     * fragment setup.
     */
    private Bundle bundle;

    public static final String COMPOSE_MODE = "composeMode";
    public static final String MESSAGE_DOCTOR_MODE = "messageDoctorMode";
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragment objects are created on every onCreate, including recreation, but on recreation
        // initView does not attach them.
        manageCreateProfile = new FormManageProfileCreateStaticClass();
        manageProfile = new FormManageProfileStaticClass();
        composeMessage = new FormMessageComposeStaticClass();


        if(savedInstanceState!=null)
            bundle=savedInstanceState;


        super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate returns.
        instance = this;

    }


    @Override
    public int getLayout() {
        return R.layout.form_layout;
    }

    @Override
    public void initView() {
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        // We have to setup the toolbar, it becomes the ActionBar
        toolbar = (Toolbar)findViewById(R.id.form_toolbar);



        // The form toolbar becomes the action bar before any fragment is added.
        setSupportActionBar(toolbar);
        if (bundle != null) {
            // Restored from saved state: fragments are already in place
            return ;

        }
        // A missing "command" extra defaults to 0, which opens the create-profile form. The -1 is
        // overwritten immediately.
        commandMode = -1;
        commandMode = getIntent().getIntExtra("command", 0);
        profileId = getIntent().getIntExtra("profileId", 0);
        doctorId = getIntent().getIntExtra("doctorId", 0);
        // These String extras stay null when absent, and notes is passed to the profile forms as
        // it is.
        doctorName = getIntent().getStringExtra("doctorName");
        notes = getIntent().getStringExtra("notes");
        doctorSpeciality = getIntent().getStringExtra("doctorSpeciality");
        // Any other mode adds no fragment, leaving the content layout empty.
        if(commandMode == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("page_title", getResources().getString(R.string.create_new_profile));
            bundle.putString(NOTES, notes);
            manageCreateProfile.setArguments(bundle);
            replaceFragment(R.id.content_layout, manageCreateProfile, false);
        } else if(commandMode == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("page_title", getResources().getString(R.string.edit_profile));
            bundle.putInt("profile_id", profileId);
            bundle.putString(NOTES, notes);
            manageProfile.setArguments(bundle);
            replaceFragment(R.id.content_layout, manageProfile, false);
        }
        else if(commandMode == 4) {
            Bundle bundle = new Bundle();
            bundle.putInt(PROFILE_ID, profileId);
            bundle.putInt(DOCTOR_ID, doctorId);
            // The compose form gets the profile and doctor ids and a medhubMode flag set to false.
            bundle.putBoolean("medhubMode", false);
            composeMessage.setArguments(bundle);
            replaceFragment(R.id.content_layout, composeMessage, false);
        }

    }

    @Override
    public void setUICallbacks() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points to this activity, so destroying an older
        // instance does not drop a newer one.
        if(instance == this){
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // If the compose form is showing after the back press, its action bar is set up again.
        if (composeMessage.isVisible()) {
            composeMessage.initActionBar();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Public static so the framework can re-create it. The save callback is overridden with an
     * empty body, so a saved profile triggers nothing in this activity. The other two nested
     * classes follow the same pattern.
     */
    public static class FormManageProfileStaticClass extends EditProfileFragment {
        @Override
        public void onSavingProfile(SyncProfileResponse response) {
        }
    }

    public static class FormManageProfileCreateStaticClass extends AddProfileFragment {
        @Override
        public void onSavingProfile(SyncProfileResponse response) {
        }
    }

    public static class FormMessageComposeStaticClass extends MessageComposeFragment {
        @Override
        public void onSendingMessage(ComposeMessageResponse result) {
        }
    }
}
