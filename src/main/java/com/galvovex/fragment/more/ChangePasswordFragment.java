/*
 * Runs the change-password screen: it reads three password fields, checks them locally with
 * checkData, and sends them with TaskChangePassword. A submit tap hides the keyboard, stops with
 * an alert when offline, and does nothing more if validation fails. Otherwise it builds a
 * ChangePasswordRequest and runs the task on the thread pool; the task is registered before it
 * runs and removed in both result callbacks. Success shows an alert whose dismissal leaves the
 * screen, and failure shows the returned message. Text watchers clear the length error on the
 * current and new fields once they reach eight characters.
 */
package com.galvovex.fragment.more;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galvovex.R;
import com.galvovex.api.TaskChangePassword;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.model.Request.ChangePasswordRequest;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;

public class ChangePasswordFragment extends BaseFragmentWithActionBar {
    /**
     * Each EditText is paired with the TextInputLayout in the next field list, which shows that
     * field's error text.
     */
    EditText currentPassText, confirmPassText,newPassText;
    TextInputLayout currentPassLayout,confirmPassLayout,newPassTextLayout;
    Button submitBtn;
    int accountId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountId = APP.getIntPref(getBaseActivity(),"current_account");
    }

    @Override
    public void initView(View view) {
        currentPassText = (EditText) view.findViewById(R.id.change_pass_current);
        newPassText = (EditText) view.findViewById(R.id.change_pass_new);
        confirmPassText = (EditText) view.findViewById(R.id.change_pass_confirm);
        currentPassLayout = (TextInputLayout) view.findViewById(R.id.change_pass_current_layout);
        newPassTextLayout = (TextInputLayout) view.findViewById(R.id.change_pass_new_layout);
        confirmPassLayout = (TextInputLayout) view.findViewById(R.id.change_pass_confrim_layout);
        submitBtn = (Button) view.findViewById(R.id.change_pass_btn);


        LogTrackContent.setViewEvent("CHANGE PASSWORD","CHANGE PASSWORD","CHANGE PASSWORD-1");
    }

    @Override
    public void setUICallbacks() {
        // Only the left (back) icon does anything on this screen; updateUI sets both right icons
        // to 0.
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


        submitBtn.setOnClickListener(new View.OnClickListener() {
            // The keyboard is hidden through the confirm field's window token before the
            // connection check, so it is gone before any alert or field error appears.
            @Override
            public void onClick(View view) {

                ((InputMethodManager) getBaseActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        confirmPassText.getWindowToken(), 0);

                // When offline, an alert is shown and neither validation nor the request runs.
                if (FunctionUtil.isConnected(getBaseActivity())){
                    // checkData sets the field errors itself, so a false result here only stops
                    // the submit.
                    if (checkData()){

                        // The raw text of all three fields is sent without trimming, so leading or
                        // trailing spaces count as password characters.
                        ChangePasswordRequest requests = new ChangePasswordRequest();
                        requests.setCurrent_password(currentPassText.getText().toString());
                        requests.setPassword(newPassText.getText().toString());
                        requests.setPassword_confirmation(confirmPassText.getText().toString());

                        TaskChangePassword taskChangePassword = new TaskChangePassword(getBaseActivity()) {
                            @Override
                            protected void onSuccessChangePassword(APIBaseResponse response) {
                                // The task is removed first so it is unregistered even when the
                                // fragment can no longer show UI.
                                removeTask(this);
                                // The UI is touched only while isFragmentSafety allows it, because
                                // this callback can arrive after the user has left the screen.
                                if (isFragmentSafety()){
                                    getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert),getResources().getString(R.string.change_password_success), getResources().getString(R.string.okay), new AlertDialog.AlertDialogListener() {
                                        @Override
                                        public void onDismmisClick() {
                                            // Dismissing the success alert returns to the previous
                                            // screen.
                                            getBaseActivity().onBackPressed();
                                        }
                                    });
                                }
                            }

                            @Override
                            protected void OnFailedChangePassword(String message) {
                                removeTask(this);
                                if (isFragmentSafety()){
                                    // The failure text from the task is shown unchanged in a
                                    // generic alert.
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),message);
                                }
                            }
                        };

                        registerTask(taskChangePassword);
                        // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks
                        // instead of queueing behind them on the serial default executor.
                        taskChangePassword.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requests);
                    }
                }else{
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.error_connection_offline));
                }
            }
        });

        currentPassText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error is cleared only when the length reaches 8 and is never set here; for
                // example, the 7th character keeps an existing error and the 8th clears it.
                int size = currentPassText.getText().toString().length();

                if (size >= 8){
                    currentPassLayout.setError(null);
                }
            }
        });

        newPassText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int size = newPassText.getText().toString().length();

                if (size >= 8){
                    // Same rule for the new password; the confirm field has no watcher, so its
                    // mismatch error stays until the next checkData or updateUI.
                    newPassTextLayout.setError(null);
                }
            }
        });

    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);

        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        // All three field errors are reset whenever the screen is set up again.
        confirmPassLayout.setError(null);
        newPassTextLayout.setError(null);
        currentPassLayout.setError(null);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.change_pass_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getPageTitle() {
        return getBaseActivity().getResources().getString(R.string.setting_changepass);
    }

    /**
     * Clears every error, then applies the rules in order and reports only the first that fails.
     * For example, new "abc" with confirm "abd" shows only the mismatch error, not the length
     * error.
     */
    public boolean checkData() {

        boolean isValidate = true;

        confirmPassLayout.setError(null);
        newPassTextLayout.setError(null);
        currentPassLayout.setError(null);

        // A mismatch marks both the new and confirm fields, since either one may be the wrong
        // entry.
        if (!confirmPassText.getText().toString().equals(newPassText.getText().toString())){
            confirmPassLayout.setError(getResources().getString(R.string.change_password_alert));
            newPassTextLayout.setError(getResources().getString(R.string.change_password_alert));
            confirmPassLayout.setErrorEnabled(true);
            newPassTextLayout.setErrorEnabled(true);
            isValidate = false;
        } else if (newPassText.getText().toString().length()<8){
            newPassTextLayout.setError(getResources().getString(R.string.alert_pswd1));
            newPassTextLayout.setErrorEnabled(true);
            isValidate= false;
        } else if (currentPassText.getText().toString().length()<8){
            currentPassLayout.setError(getResources().getString(R.string.alert_pswd2));
            currentPassLayout.setErrorEnabled(true);
            isValidate = false;
        }
        return isValidate;
    }

}
