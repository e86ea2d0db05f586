/*
 * Password sign-in screen. initView binds the form, hides the access-code button and sets the text
 * of one shared LoadingDialog; setUICallbacks routes clicks and focus changes back into this
 * fragment. Focus changes and validateForm show a required-field error on each empty field, and a
 * valid form builds a LoginRequest with device details and credentials for a TaskLogin on the
 * thread pool. On success the account is upserted and token, account id and a false access-code
 * flag are saved before LoadingScreenActivity starts; on failure an alert appears. The
 * forgot-password link opens a web page with a Custom Tabs intent.
 */
package com.galvovex.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.activity.IntroActivity;
import com.galvovex.activity.LoadingScreenActivity;
import com.galvovex.api.TaskLogin;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.model.Request.LoginRequest;
import com.galvovex.model.Response.LoginResponse;
import com.galvovex.util.Constants;

import java.util.Locale;

public class LoginPageFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {


    Button _login;
    EditText _username, _password;
    Button _loginAccessCode;
    TextView _forgotPassword;
    /**
     * The TextInputLayouts wrapping the inputs display the field errors, not the EditTexts
     * themselves.
     */
    TextInputLayout _labelUsername, _labelPassword;



    /**
     * One dialog instance lives as long as the fragment and is reused for each login attempt; its
     * text is set once in initView.
     */
    final LoadingDialog loading = new LoadingDialog();




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
        public void initView(View view) {
            _username = (EditText) view.findViewById(R.id.login_input_username);
            _password = (EditText) view.findViewById(R.id.login_input_password);
            _login = (Button) view.findViewById(R.id.login_btn_login);
            _loginAccessCode = (Button) view.findViewById(R.id.login_btn_accesscode);
            // The button starts hidden, so the access-code branch in onClick only runs if
            // something else makes it visible.
            _loginAccessCode.setVisibility(View.GONE);
            _forgotPassword = (TextView) view.findViewById(R.id.login_btn_forgot_password);
            _labelUsername = (TextInputLayout) view.findViewById(R.id.login_label_username);
            _labelPassword = (TextInputLayout) view.findViewById(R.id.login_label_password);

            Bundle bundle = new Bundle();
            bundle.putString("DIALOG_CONTENT", getResources().getString(R.string.dialog_verifying_account));
            // The arguments are set here, before sendLogin first shows the dialog.
            loading.setArguments(bundle);
        }

    @Override
    public void setUICallbacks() {
        _login.setOnClickListener(this);
        _loginAccessCode.setOnClickListener(this);
        _forgotPassword.setOnClickListener(this);
        _username.setOnFocusChangeListener(this);
        _password.setOnFocusChangeListener(this);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.login_page_fragment;
    }

    @Override
    public String getPageTitle() {
        return this.getClass().getName();
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void onClick(View v) {
        if (v == _login) {
            if (validateForm()) {
                sendLogin();
            }

        } else if (v == _loginAccessCode) {
            // Casts the host to IntroActivity to get its access-code fragment and swaps that
            // fragment into intro_layout_main.
            IntroActivity intro = ((IntroActivity) getBaseActivity());
            getBaseActivity().replaceFragment(R.id.intro_layout_main, intro.getLoginAccessCodeFragment(), true);
        } else if( v == _forgotPassword) {
            String forgotPasswordUrl = Constants.URL_FORGOT_PASSWORD;
            // Java's Locale reports Indonesian with the legacy language code "in", so that is the
            // value compared here; every other language keeps the default URL.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")){
                forgotPasswordUrl = Constants.URL_FORGOT_PASSWORD_ID;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(forgotPasswordUrl));
            // Bundle.putBinder exists only from API 18 (JELLY_BEAN_MR2), hence the guard; older
            // devices open the URL as a plain view intent without these extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //EXIT TO APP
                intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
                        ActivityOptions.makeCustomAnimation(getActivity(),
                                R.anim.slide_in_left,
                                R.anim.slide_out_left).toBundle());

                //CHANGE TOOLBAR COLOR
                Bundle extras = new Bundle();
                // A SESSION entry, even with a null binder, marks the intent as a Custom Tabs
                // request for browsers that support it; the toolbar colour and exit animation
                // extras only take effect in that case.
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                extras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", getResources().getColor(R.color.news_turquoise));
                intent.putExtras(extras);
            }


            // NO_ANIMATION suppresses the default transition, and overridePendingTransition then
            // supplies the slide-in-right animation for the browser.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus clears that field's error; losing focus with empty text shows the required
        // message, so errors appear as the user moves past a blank field.
        if (v == _username) {
            if (hasFocus) {
                _labelUsername.setError(null);
            } else {
                if (_username.getText().toString().isEmpty()) {
                    _labelUsername.setErrorEnabled(true);
                    _labelUsername.setError(getResources().getString(R.string.required_email_username));


                }
            }

        } else if (v == _password) {
            if (hasFocus) {
                _labelPassword.setError(null);
            } else {
                if (_password.getText().toString().isEmpty()) {

                    _labelPassword.setErrorEnabled(true);
                    _labelPassword.setError(getResources().getString(R.string.required_password));
                }
            }
        }
    }


    /**
     * Checks both fields without stopping at the first failure, so all errors show at once. For
     * example, an empty username with a filled password returns false, shows the username error
     * and clears the password error.
     */
    private boolean validateForm() {
        boolean valid = true;

        //USERNAME
        if(_username.getText().toString().isEmpty()) {
            _labelUsername.setErrorEnabled(true);
            _labelUsername.setError(getResources().getString(R.string.required_email_username));
            valid = false;
        } else {
            // Clearing a field that passes removes a stale error left by an earlier attempt or
            // focus change.
            _labelUsername.setError(null);
        }

        //PASSWORD
        if (_password.getText().toString().isEmpty()) {
            _labelPassword.setErrorEnabled(true);
            _labelPassword.setError(getResources().getString(R.string.required_password));
            valid = false;
        } else {
            _labelPassword.setError(null);
        }

        return valid;
    }

    private void sendLogin(){
        //set dialog
        loading.show(getFragmentManager(), "DF_FLAG");

        //create request object
        LoginRequest loginRequest = new LoginRequest();
        // Device type is fixed, the token comes from APP.getOneSignalUserId, the model from
        // Build.MODEL; the identifier is the raw text of the username field.
        loginRequest.setDevice_type("android");
        loginRequest.setDevice_token(APP.getOneSignalUserId(getActivity()));
        loginRequest.setDevice_model(Build.MODEL);
        loginRequest.setIdentifier(_username.getText().toString());
        loginRequest.setPassword(_password.getText().toString());

        //build new task
        TaskLogin task = new TaskLogin(getActivity()) {
            @Override
            protected void onSuccessLogin(LoginResponse response) {
                // Unregisters the task first, then touches the UI only if isFragmentSafety()
                // allows it; the failure callback uses the same order.
                removeTask(this);

                if (isFragmentSafety()) {

                    if(loading.isResumed()) {
                        loading.hideProgressBar();
                        loading.dismiss();
                    }

                    // Account data and preferences are written before ONLINE_MODE and the activity
                    // change, so they are in place when the loading screen starts.
                    saveAccountToDB(response);
                    //turn online mode off
                    APP.setPreference(getActivity(), "ONLINE_MODE", false);
                    //change activity to loading screen
                    getBaseActivity().changeActivity(LoadingScreenActivity.class,true);
                }
            }

            @Override
            protected void onFailedLogin(String aMessage) {
                removeTask(this);

                if (isFragmentSafety()) {


                    // The message is the fixed failure string, then ". ", then the server text,
                    // e.g. "<failed text>. <message>".
                    getBaseActivity().showAlertDialog(
                            getResources().getString(R.string.alert),
                            getResources().getString(R.string.dialog_login_failed) + ". " + aMessage, false);

                    // The dialog closes after the alert is requested; any exception thrown while
                    // dismissing is swallowed so it cannot break the failure path.
                    try {
                        if (loading.isResumed()) {
                            loading.dismiss();
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        };

        //register new task
        registerTask(task);

        //run task
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginRequest);
    }

    /**
     * Unlike the access-code login, this keeps existing profiles and stores no access code or
     * expiry; is_access_code false marks the session as password-based.
     */
    private void saveAccountToDB(LoginResponse response) {
        Account accountDB = new Account(getActivity());

        //update/insert account
        accountDB.parseAccount(response);

        //set pref
        APP.setPreference(getActivity(), "token", response.getToken());
        APP.setPreference(getActivity(), "current_account", response.getId());
        APP.setPreference(getActivity(), "is_access_code", false);
    }

}
