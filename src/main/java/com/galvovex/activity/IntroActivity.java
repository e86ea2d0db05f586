/*
 * First screen, with signup and login buttons. A tap places the login or signup fragment into the
 * main layout. Back navigation then steps the boarding fragment back, pops a fragment, or finishes
 * the activity. Layout, view lookup, callbacks and UI styling are supplied through BaseActivity
 * hooks. Signup form values live in static fields shared by every instance and are read through
 * static getters. The activity also keeps a weak reference to itself for isActivityActive, and can
 * store an account from a login response and request runtime permissions.
 */
package com.galvovex.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.fragment.BoardingPageFragment;
import com.galvovex.fragment.LoginAccessCodePageFragment;
import com.galvovex.fragment.LoginPageFragment;
import com.galvovex.fragment.SignupPageFragment;
import com.galvovex.model.Response.LoginResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;

import java.lang.ref.WeakReference;
import java.util.Date;

public class IntroActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set in onCreate. It stays null before that, and isActivityActive reports that as inactive.
     */
    private WeakReference<IntroActivity> wrActivity;
    Button _login;
    Button _signup;

    /**
     * Fragment instances are created once per activity. The signup and boarding fragments are
     * replaced with fresh ones on every signup tap; the login fragment is reused.
     */
    private LoginPageFragment loginFragment = new LoginPageFragment();
    private LoginAccessCodePageFragment loginAccessCodeFragment = new LoginAccessCodePageFragment();
    private SignupPageFragment signupFragment = new SignupPageFragment();
    private BoardingPageFragment boardingFragment = new BoardingPageFragment();;
    /**
     * Request code that checkPermissions passes to requestAppPermissions.
     */
    private static final int REQUEST_PERMISSIONS = 20;


    //Signup parameters
    private static String signupFirstname = "";
    /**
     * These static fields outlive the activity and are shared across instances. -1 marks a choice
     * not yet made, and the birth date starts as null.
     */
    private static String signupLastname = "";
    private static int signupSelectedGender = -1;
    private static int signupSelectedBloodType = -1;
    private static int signupSelectedMarital = -1;
    private static Date signupSelectedBirth;
    private static int signupSelectedRelation = -1;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isActivityActive reads this reference later.
        wrActivity = new WeakReference<>(IntroActivity.this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_intro_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void initView() {
        _signup = findViewById(R.id.intro_btn_signup);
        _login = findViewById(R.id.intro_btn_login);

        // Records a view event for the intro page with LogTrackContent.
        LogTrackContent.setViewEvent("INTRO PAGE", "INTRO PAGE", "INTRO PAGE-1");
    }

    @Override
    public void setUICallbacks() {
        _signup.setOnClickListener(this);
        _login.setOnClickListener(this);
    }

    @Override
    public void updateUI() {

        // setStatusBarColor exists only from Lollipop onward, so older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_purple));
        }

        // Extras are checked for null first, so getString is never called on a missing bundle.
        // Only a non-null "Message" string opens the alert.
        if(getIntent().getExtras() == null || getIntent().getExtras().getString("Message") == null){
            // If no message, do nothing
        } else {
            // Show alert window dialog
            showAlertDialog(getResources().getString(R.string.alert),
                    getIntent().getExtras().getString("Message"), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while any of the four fragments is visible, so a second tap cannot
        // stack another fragment on top.
        if((loginFragment.isVisible()) || (loginAccessCodeFragment.isVisible()) || (signupFragment.isVisible()) || (boardingFragment.isVisible())) return;
        if(v == _login) {
            replaceFragment(R.id.intro_layout_main, loginFragment, true);
        } else if(v == _signup) {
            // Fresh signup and boarding fragments, plus cleared first and last names, give each
            // signup attempt empty inputs. The boarding fragment also gets setFBProfile(false) and
            // setResetInput.
            signupFragment = new SignupPageFragment();
            boardingFragment = new BoardingPageFragment();
            this.boardingFragment.setFBProfile(false);
            boardingFragment.setResetInput();
            this.setSignupFirstname("");
            this.setSignupLastname("");
            replaceFragment(R.id.intro_layout_main, signupFragment, true);
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first so it does not stay over whichever screen comes next.
        FunctionUtil.hideKeyboard(this);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // A visible boarding fragment in any state other than 0 handles back itself and stays
            // in place. In state 0, the token and current account preferences are cleared and its
            // backPressed is called before the fragment is popped.
            if(boardingFragment.isVisible() && boardingFragment.getCurrentState() != 0) boardingFragment.backPressed();
            else {
                if(boardingFragment.isVisible() && boardingFragment.getCurrentState() == 0) {
                    //Reset Token and current account
                    APP.setPreference(this, "token", "");
                    APP.setPreference(this, "current_account", 0);
                    boardingFragment.backPressed();
                }
                getSupportFragmentManager().popBackStack();
            }
        } else {
            // With an empty back stack, the intro screen closes.
            finish();
        }
    }

    public LoginPageFragment getLoginFragment() {
        return loginFragment;
    }

    public LoginAccessCodePageFragment getLoginAccessCodeFragment() {
        return loginAccessCodeFragment;
    }

    public SignupPageFragment getSignupFragment() {
        return signupFragment;
    }

    public BoardingPageFragment getBoardingFragment() {
        return boardingFragment;
    }

    public static String getSignupFirstname() {
        return signupFirstname;
    }

    /**
     * Instance setter that writes the shared static field, so the value is visible to every
     * instance and to the static getter.
     */
    public void setSignupFirstname(String signupFirstname) {
        this.signupFirstname = signupFirstname;
    }

    public static String getSignupLastname() {
        return signupLastname;
    }

    public void setSignupLastname(String signupLastname) {
        this.signupLastname = signupLastname;
    }

    public static int getSignupSelectedGender() {
        return signupSelectedGender;
    }

    /**
     * Static setter, so any caller can change the shared selection without an activity instance.
     */
    public static void setSignupSelectedGender(int signupSelectedGender) {
        IntroActivity.signupSelectedGender = signupSelectedGender;
    }

    public static int getSignupSelectedBloodType() {
        return signupSelectedBloodType;
    }

    public static void setSignupSelectedBloodType(int signupSelectedBloodType) {
        IntroActivity.signupSelectedBloodType = signupSelectedBloodType;
    }

    public static int getSignupSelectedMarital() {
        return signupSelectedMarital;
    }

    public static void setSignupSelectedMarital(int signupSelectedMarital) {
        IntroActivity.signupSelectedMarital = signupSelectedMarital;
    }

    public static Date getSignupSelectedBirth() {
        return signupSelectedBirth;
    }

    public static void setSignupSelectedBirth(Date signupSelectedBirth) {
        IntroActivity.signupSelectedBirth = signupSelectedBirth;
    }

    public static int getSignupSelectedRelation() {
        return signupSelectedRelation;
    }

    public static void setSignupSelectedRelation(int signupSelectedRelation) {
        IntroActivity.signupSelectedRelation = signupSelectedRelation;
    }

    private void saveAccountToDB(LoginResponse r) {
        //Store the account from the login response
        Account acc = new Account(this);
        // The token and id come from the same response, and is_access_code is also written as
        // false.
        acc.parseAccount(r);
        //Save newest token & current account
        APP.setPreference(this, "token", r.getToken());
        APP.setPreference(this, "current_account", r.getId());
        APP.setPreference(this, "is_access_code", false);
    }

    //Whether this activity is still alive and not finishing
    public boolean isActivityActive() {
        // Null until onCreate runs. Returns true only while the referenced activity still exists
        // and is not finishing.
        if(wrActivity == null) return false;
        if(wrActivity.get() != null && !wrActivity.get().isFinishing()) return true;
        return false;
    }

    private void checkPermissions(){
        /*Request the runtime permissions*/
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS};
        // The base class's requestAppPermissions receives the five permissions, the rationale text
        // id and request code 20.
        super.requestAppPermissions(permissions, R.string.runtime_permissions_txt,  REQUEST_PERMISSIONS);
    }
}
