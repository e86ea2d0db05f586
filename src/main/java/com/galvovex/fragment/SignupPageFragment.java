/*
 * Runs a sign-up form for first name, last name, email, password and confirmation, checking each
 * field live through text watchers and focus changes. Email addresses are checked against the
 * server by an asynchronous task when the email field loses focus. Names are saved into the
 * hosting IntroActivity on pause and before any click leaves the form, and updateUI restores them
 * from IntroActivity on each resume. Submit runs validateForm, which passes a well-formed email
 * only after a successful server check; a terms dialog then takes the inputs on agreement and
 * moves to the boarding fragment. The getters read the live views, or fall back to the values
 * taken when the terms were accepted.
 */
package com.galvovex.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.activity.IntroActivity;
import com.galvovex.api.TaskCheckEmail;
import com.galvovex.application.APP;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.fragment.dialog.TermConditionDialog;
import com.galvovex.model.Response.CheckUserResponse;
import com.galvovex.util.Constants;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;

import java.util.Locale;

/**
 * One instance handles every click and focus event; onClick and onFocusChange tell the source
 * apart by comparing the view reference with each bound field.
 */
public class SignupPageFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
    TextInputLayout _labelFirstname;
    TextInputLayout _labelLastname;
    TextInputLayout _labelEmail;
    TextInputLayout _labelPassword;
    TextInputLayout _labelPassword2;

    EditText _firstname;
    EditText _lastname;
    EditText _email;
    EditText _password;
    EditText _password2;

    TextInputLayout _inputTestLayout;
    EditText _inputTest;

    Button _submit;
    TextView _terms;
    TextView _areYouDoctor;
    ProgressBar _loadingEmail;

    /**
     * Set in onCreate by casting the host, so hosting this fragment in any activity other than
     * IntroActivity throws a ClassCastException there.
     */
    public IntroActivity baseactivity;

    /**
     * Built once per fragment instance; initView gives it an argument bundle holding the
     * verifying-account text.
     */
    final LoadingDialog loading = new LoadingDialog();

    /**
     * True only after the server check succeeds for the exact text now in the field. Any edit, an
     * empty or malformed value on focus change, no connection, or a failed check sets it back to
     * false, and validateForm rejects a well-formed address while it is false.
     */
    private boolean isEmailValid = false;
    private boolean isUsernameValid = false;
    /**
     * Holds the last address sent to the server. If the current text equals it, a repeated focus
     * loss sends no new request. An empty string forces the next focus loss to check again.
     */
    private String lastEmail = "";
    private String lastUsername = "";

    // Input control
    private String inputFirstName, inputLastName, inputEmail, inputUsername, inputPassword, inputPassword2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initView, so the click handlers and email check can rely on this reference
        // once the views exist.
        baseactivity = (IntroActivity) getBaseActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view fields stay null until initView has run, so both names are copied only when the
        // form was built. This keeps typed names when the user leaves the page.
        if (_firstname != null && _lastname != null && baseactivity != null) {
            baseactivity.setSignupFirstname(_firstname.getText().toString());
            baseactivity.setSignupLastname(_lastname.getText().toString());
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.signup_page_fragment;
    }

    @Override
    public void initView(View view) {
        // Binds every view field; setUICallbacks, updateUI and the click and focus handlers all
        // dereference these, so this has to run first.
        _firstname           = (EditText) view.findViewById(R.id.signup_input_firstname);
        _lastname            = (EditText)view.findViewById(R.id.signup_input_lastname);
        _email               = (EditText)view.findViewById(R.id.signup_input_email);
        _password            = (EditText)view.findViewById(R.id.signup_input_password);
        _password2           = (EditText)view.findViewById(R.id.signup_input_password2);
        _terms               = (TextView)view.findViewById(R.id.signup_txtvw_terms);
        _areYouDoctor        = (TextView)view.findViewById(R.id.signup_txtvw_areyoudoctor);

        _labelFirstname      = (TextInputLayout) view.findViewById(R.id.signup_label_firstname);
        _labelLastname       = (TextInputLayout) view.findViewById(R.id.signup_label_lastname);
        _labelEmail          = (TextInputLayout) view.findViewById(R.id.signup_input_layout_email);
        _labelPassword       = (TextInputLayout) view.findViewById(R.id.signup_input_layout_password);
        _labelPassword2      = (TextInputLayout) view.findViewById(R.id.signup_input_layout_password2);
        _loadingEmail        = (ProgressBar) view.findViewById(R.id.signup_loading_email);

        _submit              = (Button) view.findViewById(R.id.signup_btn_submit);

        _inputTestLayout     = (TextInputLayout) view.findViewById(R.id.signup_input_layout_test);
        _inputTest           = (EditText)view.findViewById(R.id.signup_input_test);

        Bundle args = new Bundle();
        // The loading dialog reads its message from the DIALOG_CONTENT argument, which must be set
        // before the dialog is shown.
        args.putString("DIALOG_CONTENT", getResources().getString(R.string.dialog_verifying_account));
        loading.setArguments(args);

        // Tracking
        LogTrackContent.setViewEvent("CREATE ACCOUNT - SIGN UP", "SIGN UP", "SIGN UP-1");
    }

    @Override
    public void setUICallbacks() {
        // Every field except last name gets a focus listener, and only the submit button and the
        // two links get click handling.
        _submit.setOnClickListener(this);
        _terms.setOnClickListener(this);
        _areYouDoctor.setOnClickListener(this);
        _email.setOnFocusChangeListener(this);
        _firstname.setOnFocusChangeListener(this);
        _lastname.setOnFocusChangeListener(this);
        _password.setOnFocusChangeListener(this);
        _password2.setOnFocusChangeListener(this);
        // The name watchers only clear an error once text is present; the required-field errors
        // come from focus loss and validateForm.
        _firstname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    _labelFirstname.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        _lastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    _labelLastname.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        _email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // A changed address is never valid from its format alone. Only the server check,
                // run when the field loses focus, can set isEmailValid to true.
                if(StringUtil.isEmailFormatCorrect(s.toString()) == false){
                    // A malformed address is shown in red with the format error. In the else
                    // branch below, a well-formed address still stays invalid until the next focus
                    // loss runs the server check.
                    _email.setTextColor(getResources().getColor(R.color.material_red));
                    _labelEmail.setError(getResources().getString(R.string.invalid_email));
                    isEmailValid = false;
                } else {
                    _labelEmail.setError(null);
                    _email.setTextColor(getResources().getColor(R.color.dark_text_input));
                    isEmailValid = false;
                    lastEmail = "";
                }
            }
        });

        _password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The 8-character minimum is checked on every keystroke: "abcdefg" (7) shows the
                // error in red and "abcdefgh" (8) clears it. validateForm applies the same limit
                // on submit.
                if(!(s.length() >= 8)) {
                    _labelPassword.setError(getResources().getString(R.string.invalid_password));
                    _password.setTextColor(getResources().getColor(R.color.material_red));

                } else {
                    _labelPassword.setError(null);
                    _password.setTextColor(getResources().getColor(R.color.dark_text_input));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        _password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares against the password text at the moment the confirmation changes.
                // Editing the password afterwards does not run this watcher, so validateForm
                // checks the match again on submit.
                if(!s.toString().equals(_password.getText().toString())){
                    _labelPassword2.setError(getResources().getString(R.string.invalid_password_confirm));
                    _password2.setTextColor(getResources().getColor(R.color.material_red));
                } else {
                    _labelPassword2.setError(null);
                    _password2.setTextColor(getResources().getColor(R.color.dark_text_input));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void updateUI() {
        // Runs on every resume and overwrites both name fields with the values IntroActivity
        // holds. onPause stores them first, so text typed before leaving comes back unchanged.
        if (_firstname != null && _lastname != null) {
            /* Restore the names kept by the activity */
            _firstname.setText(IntroActivity.getSignupFirstname());
            _lastname.setText(IntroActivity.getSignupLastname());
        }
    }

    @Override
    public String getPageTitle() {
        // Uses the application context, so the title resolves even when the fragment is not
        // attached.
        return APP.getContext().getResources().getString(R.string.create_account_title);
    }

    @Override
    public void onClick(View view) {
        if(view == _submit){
            // validateForm marks every failing field in one pass; the names are saved and the
            // terms dialog shown only when all fields pass.
            if(validateForm()){
                baseactivity.setSignupFirstname(_firstname.getText().toString());
                baseactivity.setSignupLastname(_lastname.getText().toString());

                TermConditionDialog dialog = new TermConditionDialog();
                dialog.setListener(new TermConditionDialog.TermConditionListener() {
                    @Override
                    public void onAgreeClick() {
                        baseactivity.setSignupFirstname(_firstname.getText().toString());
                        baseactivity.setSignupLastname(_lastname.getText().toString());

                        // Copies every input into the fields that the getters fall back to when
                        // their view field is null. These stay null until the user agrees.
                        inputFirstName = _firstname.getText().toString();
                        inputLastName = _lastname.getText().toString();
                        inputEmail = _email.getText().toString();
                        // getUsername reads the email through getEmail, so it is taken from the
                        // live field here.
                        inputUsername = getUsername();
                        inputPassword = _password.getText().toString();
                        inputPassword2 = _password2.getText().toString();

                        // This local shadows the field with a fresh cast of the current host
                        // activity.
                        final IntroActivity baseactivity = (IntroActivity) getBaseActivity();
                        getBaseActivity().replaceFragment(R.id.intro_layout_main, baseactivity.getBoardingFragment(), true);
                    }
                });

                // The dialog is added with a null tag. commitAllowingStateLoss lets the commit go
                // through even after the activity has saved its state, but the dialog is then not
                // restored with that state.
                FragmentTransaction ft = getBaseActivity().getSupportFragmentManager().beginTransaction();
                // Create and show the dialog.
                ft.add(dialog,null);
                ft.commitAllowingStateLoss();
            }
        } else if(view == _terms){
            // Both link branches save the names first, because opening the browser pauses this
            // page.
            baseactivity.setSignupFirstname(_firstname.getText().toString());
            baseactivity.setSignupLastname(_lastname.getText().toString());

            String url = Constants.URL_TERMS_CONDITION;

            /* Lang Checker */
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("in")){
                // Java reports Indonesian through getLanguage as the legacy code "in", so an
                // Indonesian device gets the Indonesian terms page.
                url = Constants.URL_TERMS_CONDITION_ID;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // These extras follow the Custom Tabs intent protocol. The SESSION entry, even with a
            // null binder, is what marks the intent as a custom tab, and the toolbar colour and
            // exit animation apply only then. The guard is for Bundle.putBinder, which needs API
            // 18.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", ActivityOptions.makeCustomAnimation(
                    getActivity(), R.anim.slide_in_left, R.anim.slide_out_left).toBundle());

                Bundle extras = new Bundle();
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                extras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", getResources().getColor(R.color.news_turquoise));
                intent.putExtras(extras);
            }
            // The intent's own animation is switched off, and the slide-in-right transition set
            // just after startActivity is used instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        } else if(view == _areYouDoctor){
            // Same flow as the terms link, with its own pair of default and Indonesian pages.
            baseactivity.setSignupFirstname(_firstname.getText().toString());
            baseactivity.setSignupLastname(_lastname.getText().toString());

            String url = Constants.URL_ARE_YOU_DOCTOR;

            /* Lang Checker */
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("in")){
                url = Constants.URL_ARE_YOU_DOCTOR_ID;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", ActivityOptions.makeCustomAnimation(
                    getActivity(), R.anim.slide_in_left, R.anim.slide_out_left).toBundle());

                Bundle extras = new Bundle();
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                extras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", getResources().getColor(R.color.news_turquoise));
                intent.putExtras(extras);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // For first name and both passwords, an error changes only while the field is empty:
        // gaining focus clears it and losing focus shows the required message. Last name has no
        // branch, so its focus changes do nothing here.
        if(v == _firstname){
            if(_firstname.getText().toString().isEmpty()){
                if(hasFocus){
                    _labelFirstname.setError(null);
                } else {
                    _labelFirstname.setErrorEnabled(true);
                    _labelFirstname.setError(getResources().getString(R.string.required_firstname));
                }
            }
        } else if(v == _password){
            if(_password.getText().toString().isEmpty()){
                if(hasFocus){
                    _labelPassword.setError(null);
                } else {
                    _labelPassword.setErrorEnabled(true);
                    _labelPassword.setError(getResources().getString(R.string.required_password));
                }
            }
        } else if(v == _password2){
            if(_password2.getText().toString().isEmpty()){
                if(hasFocus){
                    _labelPassword2.setError(null);
                } else {
                    _labelPassword2.setErrorEnabled(true);
                    _labelPassword2.setError(getResources().getString(R.string.required_password_confirm));
                }
            }
        } else if(v == _email){
            // The email branches go in this order: empty, then malformed (shown on gaining or
            // losing focus), then a server check only on focus loss.
            if(_email.getText().toString().isEmpty()) {
                if(hasFocus){
                    _labelEmail.setError(null);
                } else {
                    _labelEmail.setError(getResources().getString(R.string.required_email));
                }
                isEmailValid = false;
            } else if(StringUtil.isEmailFormatCorrect(_email.getText().toString()) == false){
                _labelEmail.setError(getResources().getString(R.string.invalid_email));
                isEmailValid = false;
            } else {
                // This branch is reached only for a non-empty, well-formed address, so in practice
                // the check here is on focus loss.
                if(hasFocus == false && _email.getText().toString().isEmpty() == false) {
                    // lastEmail is cleared again when there is no connection, so the address is
                    // checked on the next focus loss.
                    if(lastEmail.equals(_email.getText().toString()) == false){
                        // No request is sent while this fragment is not visible.
                        if(baseactivity.getSignupFragment().isVisible() == false){
                            // Returning before lastEmail is set lets the next focus loss while the
                            // page is visible send the check.
                            return;
                        }

                        // Stored before the request, so another focus loss during the same check
                        // sees a match and sends nothing more.
                        lastEmail = _email.getText().toString();
                        _loadingEmail.setVisibility(View.VISIBLE);

                        // When offline, the address is marked invalid and lastEmail is reset, so
                        // the check runs again on the next focus loss.
                        boolean connected = FunctionUtil.isConnected(getActivity());
                        if(!connected) {
                            /* Check network connection */
                            _labelEmail.setError(getResources().getString(R.string.no_connection));
                            _loadingEmail.setVisibility(View.GONE);
                            lastEmail = "";
                            isEmailValid = false;
                        } else {
                            _labelEmail.setError(null);
                            // Captured so a callback can tell whether the field still holds the
                            // address this request checked.
                            final String checkedEmail = _email.getText().toString();

                            TaskCheckEmail checkTask = new TaskCheckEmail(getActivity()) {
                                @Override
                                protected void onSuccessCheckUser(CheckUserResponse response) {
                                    // The task is deregistered first, so it is removed even when
                                    // its result is dropped below.
                                    SignupPageFragment.this.removeTask(this);

                                    // Stops before touching views or resources when the fragment
                                    // can no longer safely update them.
                                    if(!SignupPageFragment.this.isFragmentSafety()){
                                        return;
                                    }
                                    // A response for an older address is ignored, so it cannot
                                    // mark a newer address valid or invalid.
                                    if(!checkedEmail.equals(_email.getText().toString())){
                                        return;
                                    }
                                    _labelEmail.setError(null);
                                    _email.setTextColor(SignupPageFragment.this.getResources().getColor(R.color.dark_text_input));
                                    _loadingEmail.setVisibility(View.GONE);
                                    // The only place isEmailValid becomes true.
                                    isEmailValid = true;
                                }

                                @Override
                                protected void onFailedCheckUser(String message) {
                                    SignupPageFragment.this.removeTask(this);

                                    if(!SignupPageFragment.this.isFragmentSafety()){
                                        return;
                                    }
                                    if(!checkedEmail.equals(_email.getText().toString())){
                                        return;
                                    }
                                    _email.setTextColor(SignupPageFragment.this.getResources().getColor(R.color.material_red));
                                    // Any failure shows the fixed registered-email message; the
                                    // message argument is not displayed.
                                    _labelEmail.setError(SignupPageFragment.this.getResources().getString(R.string.invalid_registered_email));
                                    _loadingEmail.setVisibility(View.GONE);
                                    isEmailValid = false;
                                }
                            };

                            // Registered here and removed in both callbacks, so the fragment
                            // tracks only requests still in flight.
                            registerTask(checkTask);
                            // THREAD_POOL_EXECUTOR lets this request run alongside other
                            // AsyncTasks instead of waiting in the default serial queue.
                            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _email.getText().toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Every check runs without stopping early, so all failing fields show their errors at once.
     * Last name is not checked. The email is not sent to the server here; the result of the last
     * focus-loss check is used.
     */
    public boolean validateForm(){
        Boolean valid = true;

        if (_firstname.getText().toString().isEmpty()) {
            _labelFirstname.setErrorEnabled(true);
            _labelFirstname.setError(getResources().getString(R.string.required_firstname));
            valid = false;
        } else {
            _labelFirstname.setError(null);
        }

        /* Check email format and availability */
        if(_email.getText().toString().isEmpty()){
            _labelEmail.setError(getResources().getString(R.string.required_email));
            valid = false;
        } else {
            // A malformed address is red with the format error, whatever the server said before.
            if(StringUtil.isEmailFormatCorrect(_email.getText().toString()) == false){
                _labelEmail.setError(getResources().getString(R.string.invalid_email));
                _email.setTextColor(getResources().getColor(R.color.material_red));
                valid = false;
            } else {
                // A well-formed address is accepted only if isEmailValid is still true, as set by
                // the server check.
                if(isEmailValid){
                    // isEmailValid true means the server check passed for this exact text, because
                    // any edit since then would have reset it.
                    _labelEmail.setError(null);
                } else {
                    _labelEmail.setError(getResources().getString(R.string.invalid_registered_email));
                    _email.setTextColor(getResources().getColor(R.color.material_red));
                    valid = false;
                }
            }
        }

        if(_password.getText().toString().isEmpty()){
            _labelPassword.setErrorEnabled(true);
            _labelPassword.setError(getResources().getString(R.string.required_password));
            valid = false;
        } else {
            // Same 8-character limit as the password watcher; the colour goes red only on the
            // too-short path.
            if(_password.getText().toString().length() >= 8) {
                _labelPassword.setError(null);
            } else {
                _labelPassword.setErrorEnabled(true);
                _labelPassword.setError(getResources().getString(R.string.invalid_password));
                _password.setTextColor(getResources().getColor(R.color.material_red));
                valid = false;
            }
        }

        if(_password2.getText().toString().isEmpty()){
            _labelPassword2.setErrorEnabled(true);
            _labelPassword2.setError(getResources().getString(R.string.required_password_confirm));
            valid = false;
        } else {
            // The match is checked only when the confirmation is non-empty; an empty one gets the
            // required message instead.
            if(!_password.getText().toString().equals(_password2.getText().toString())){
                _labelPassword2.setErrorEnabled(true);
                _labelPassword2.setError(getResources().getString(R.string.invalid_password_confirm));
                _password2.setTextColor(getResources().getColor(R.color.material_red));
                valid = false;
            } else {
                _labelPassword2.setError(null);
            }
        }
        return valid;
    }


    /* Other functions */
    public void resetInput() {
        // Each setText fires the fields' text watchers. Clearing the password leaves it under 8
        // characters, so its watcher shows the too-short error. The confirmation then equals the
        // empty password, so its error is cleared.
        _firstname.setText("");
        _lastname.setText("");
        _email.setText("");
        _password.setText("");
        _password2.setText("");
    }

    public String getFirstname(){
        /* If view is null, then return from the saved string */
        if (_firstname != null) {
            return _firstname.getText().toString();
        } else {
            // Null until the terms are accepted, because only that callback fills these fields.
            return inputFirstName;
        }
    }

    public String getLastname(){
        /* If view is null, then return from the saved string */
        if (_lastname != null) {
            return _lastname.getText().toString();
        } else {
            return inputLastName;
        }
    }

    /**
     * Used by getUsername, so a null result here when the view is unbound and no snapshot exists
     * reaches the replace calls.
     */
    public String getEmail(){
        /* If view is null, then return from the saved string */
        if (_email != null) {
            return _email.getText().toString();
        } else {
            return inputEmail;
        }
    }

    public String getPassword(){
        /* If view is null, then return from the saved string */
        if (_password != null) {
            return _password.getText().toString();
        } else {
            return inputPassword;
        }
    }

    /**
     * The confirmation has the same fallback as the password, taken from the snapshot made on
     * agreement.
     */
    public String getPassword2(){
        /* If view is null, then return from the saved string */
        if (_password2 != null) {
            return _password2.getText().toString();
        } else {
            return inputPassword2;
        }
    }

    public String getUsername(){
        String username = getEmail();
        username = username.replace("@", "A");
        username = username.replace("-", "B");
        username = username.replace("_", "C");
        username = username.replace(".", "D");
        return username.toUpperCase();
    }
}
