/*
 * Lets a user sign in with an access code instead of a username and password. A click on the login
 * button either shows a required-field error for empty input or runs a TaskLoginAccessCode on the
 * thread pool while a LoadingDialog is shown. On success the account's stored profiles are
 * deleted, the account is upserted through Account.parseAccount, and token, account id,
 * access-code flag, the code itself and its expiry go into preferences before control passes to
 * LoadingScreenActivity. On failure the dialog closes and the server message appears in an alert.
 */
package com.galvovex.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.activity.LoadingScreenActivity;
import com.galvovex.api.TaskLoginAccessCode;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.model.Response.LoginResponse;

import java.util.List;

public class LoginAccessCodePageFragment extends BaseFragment implements View.OnClickListener {
    private Button _login;
    private EditText _input;
    private TextView _error;
    /**
     * Holds the code that was sent; it is set on success just before saveAccountToDB reads it for
     * the "access_codes" preference.
     */
    private String _sentAccessCode;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initView(View view) {
        _input  = (EditText) view.findViewById(R.id.login_accesscode_input);
        _login  = (Button) view.findViewById(R.id.login_accesscode_btn);
        _error  = (TextView) view.findViewById(R.id.login_accesscode_label_error);
    }

    @Override
    public void setUICallbacks() {
        _login.setOnClickListener(this);

        // Focusing the input hides an earlier error, so the message from an empty submit goes away
        // as soon as the user returns to type.
        _input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    _error.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.login_accesscode_page_layout;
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
            // Only an empty string is rejected; whitespace-only input such as "  " is sent to the
            // server as it is.
            if (_input.getText().toString().isEmpty()) {
                _error.setVisibility(View.VISIBLE);
                _error.setText(getResources().getString(R.string.required_access_code));
            }
            else {
                sendLogin();
            }

        }
    }



    private void sendLogin(){
        // Captured as a final local so the request and the success callback both use the text from
        // submit time, even if the field is edited while the task runs.
        final String accessCode = _input.getText().toString();
        final LoadingDialog loading = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_CONTENT", getResources().getString(R.string.dialog_verifying_account));
        loading.setArguments(bundle);
        loading.show(getFragmentManager(), LoadingDialog.class.getName());

        //build new task
        TaskLoginAccessCode task = new TaskLoginAccessCode(getActivity()) {
            @Override
            protected void onSuccessLoginAccessCode(LoginResponse response) {
                // The task is unregistered first in both callbacks whatever the fragment state; UI
                // and storage work then runs only if isFragmentSafety() allows it.
                removeTask(this);

                if (isFragmentSafety()) {
                    // The dialog is only touched while it is resumed, for example not after the
                    // host has gone to the background.
                    if(loading.isResumed()) {
                        loading.hideProgressBar();
                        loading.setContent(getResources().getString(R.string.dialog_login_success));
                        loading.dismiss();
                    }

                    // Must run before saveAccountToDB, which stores _sentAccessCode; in the other
                    // order the previous value, null on a first login, would be written.
                    _sentAccessCode = accessCode;
                    saveAccountToDB(response);

                    APP.setPreference(getActivity(), "ONLINE_MODE", false);
                    getBaseActivity().changeActivity(LoadingScreenActivity.class,true);
                }
            }

            @Override
            protected void onFailedLoginAccessCode(String aMessage) {
                removeTask(this);

                if (isFragmentSafety()) {
                    if(loading.isResumed()) {
                        loading.hideProgressBar();
                        loading.dismiss();
                    }


                    // The alert shows the task's failure text unchanged, unlike the password
                    // screen, which puts a fixed login-failed string in front of it.
                    getBaseActivity().showAlertDialog(
                            getResources().getString(R.string.alert),
                            aMessage, false);
                }
            }
        };

        //register new task
        registerTask(task);

        //run task
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,accessCode);
    }

    /**
     * Deletes every stored profile of the returned account id before upserting the account, so
     * profiles from an earlier session of that account do not remain; a null profile list counts
     * as nothing to delete. It then writes the preferences the rest of the app reads.
     */
    private void saveAccountToDB(LoginResponse response) {
        Account accountDB = new Account(getActivity());
        Profile profileDB = new Profile(getContext());

        //delete existing profiles of the account
        List<ProfileEntity> profiles = profileDB.getAllAccountProfiles(response.getId());
        if (profiles != null) {
            for (ProfileEntity profile : profiles) {
                profileDB.deleteProfileEntity(profile);
            }
        }

        //update/insert account
        accountDB.parseAccount(response);

        //set pref
        APP.setPreference(getActivity(), "token", response.getToken());
        APP.setPreference(getActivity(), "current_account", response.getId());
        APP.setPreference(getActivity(), "is_access_code", true);
        // Stores the access code copied when the request was sent.
        APP.setPreference(getActivity(), "access_codes", _sentAccessCode);
        // The expiry comes from the response; the password login does not write this preference.
        APP.setPreference(getActivity(), "expired_at", response.getExpired_at());
    }

}
