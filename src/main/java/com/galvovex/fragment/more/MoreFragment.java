/*
 * Builds the settings screen shown inside the dashboard. onCreate resolves the signed-in account
 * and the working profile, initView binds the views and fills the three heart-rate spinners from
 * DbUpdateJobService.instan, setUICallbacks wires the rows, and updateUI refreshes the action bar,
 * the offline switch and the customer-service link. Most navigation rows check connectivity first,
 * then either push a fragment onto DashboardActivity or show the offline alert. The heart-rate
 * toggle and logout both send a TaskUpdateActiveLocation with the current GPS position, and only a
 * successful reply changes schedules or signs out. Logout then chains TaskLogoutAccount into
 * cacheOut, which wipes stored preferences and global profile state before returning to
 * StartActivity.
 */
package com.galvovex.fragment.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.galvovex.R;
import com.galvovex.StartActivity;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.DbUpdateJobService;
import com.galvovex.api.TaskLogoutAccount;
import com.galvovex.api.TaskUpdateActiveLocation;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Account;
import com.galvovex.database.HeartRateSettings;
import com.galvovex.database.Profile;
import com.galvovex.entities.AccountEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.fragment.doctors.GPSTracker;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.ActiveLocationRequest;
import com.galvovex.model.Response.ActiveLocationResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.view.CustomSpinnerWithoutHeader;
import com.galvovex.view.TextViewSemiBold;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * Assumes its host is a DashboardActivity: some rows cast getBaseActivity() to it, others and
 * onResume go through the static DashboardActivity.instance.
 */
public class MoreFragment extends BaseFragmentWithActionBar {
    private TextViewSemiBold _customerService, _accountSetting, _more_help, _privacy_policy, _terms_condition, _btnLogout, _change_language;
    private LinearLayout _invite_friends;
    private Switch _offlineMode;
    private ScrollView _layout;
    private Account accountDB;
    private AccountEntity account;
    /**
     * All profiles of the current account; onCreate uses only the first one, as the fallback when
     * no profile is selected globally.
     */
    private List<ProfileEntity> profiles;
    private Profile profileDB;
    /**
     * Id of the profile the screen works on, chosen in onCreate and used to load selectedProfile.
     */
    private int profileId;
    private CustomSpinnerWithoutHeader _spinnerTime,spinner_min,spinner_max;
    /**
     * Created in initView and used by cacheOut to delete every stored interval, so cacheOut
     * depends on initView having run.
     */
    private HeartRateSettings heartRateSettings;
    /**
     * Bundle keys under which the terms, help and privacy rows pass a page address and the row's
     * label to DetailContentFragment.
     */
    public final static String TITLE = "title";
    public final static String URL = "uri";
    /**
     * Profile whose id goes into every location request and whose avatar fills the action bar's
     * left icon.
     */
    private ProfileEntity selectedProfile;
    private ImageView _heartRateActive;
    /**
     * Local copy of the heart-rate on/off state, loaded in initView and replaced by whatever
     * updateActivate returns; it decides both the icon and the gps_status sent on the next toggle.
     */
    private boolean heartRateActive;
    private TextViewSemiBold heartrate_deteksi;
    private ExpandableLayout exp_heartrate_deteksi;

    /**
     * Progress dialog for the heart-rate toggle, shown before each request and dismissed in both
     * callbacks. logoutOnClickAction declares its own local dialog with the same name and does not
     * touch this one.
     */
    private final LoadingDialog dialog = new LoadingDialog();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public MoreFragment() {
    }

    /**
     * Convenience factory that stores empty strings for both arguments.
     */
    public static MoreFragment newInstance() {
        return newInstance("", "");
    }

    /**
     * Passing the parameters through setArguments keeps them with the fragment when the system
     * recreates it, because onCreate reads them back from that bundle.
     */
    public static MoreFragment newInstance(String param1, String param2) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, so both
        // parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        accountDB = new Account(getActivity());
        // The account id comes from the integer preference "current_account", which cacheOut
        // resets to 0 on logout.
        account = accountDB.getAccountById(APP.getIntPref(getActivity(), "current_account"));
        profileDB = new Profile(getActivity());
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));

        // A selected profile of 0 means none is chosen, the state clearGlobalVariable leaves
        // behind, so the first profile of the account is used; that branch needs at least one
        // profile, since get(0) on an empty list throws IndexOutOfBoundsException.
        if (GlobalVar.getInstance().getSelectedProfile()==0){
            profileId =profiles.get(0).getId();
        }else{
            profileId =GlobalVar.getInstance().getSelectedProfile();
        }
        selectedProfile=profileDB.getProfileById(profileId);

    }

    @Override
    public void initView(View v) {
        _layout = (ScrollView) v.findViewById(R.id.mainLayout);
        _invite_friends = (LinearLayout) v.findViewById(R.id.invite_friends);
        _offlineMode = (Switch) v.findViewById(R.id.setting_switch_offline_mode);
        _customerService = (TextViewSemiBold) v.findViewById(R.id.setting_text_customer);
        _accountSetting = (TextViewSemiBold) v.findViewById(R.id.accountSetting);
        _more_help = (TextViewSemiBold) v.findViewById(R.id.more_help);
        _change_language = (TextViewSemiBold) v.findViewById(R.id.change_language);
        _terms_condition = (TextViewSemiBold) v.findViewById(R.id.terms_condition);
        _privacy_policy = (TextViewSemiBold) v.findViewById(R.id.privacy_policy);
        heartrate_deteksi = (TextViewSemiBold) v.findViewById(R.id.heartrate_deteksi);
        exp_heartrate_deteksi = (ExpandableLayout) v.findViewById(R.id.exp_heartrate_deteksi);
        _heartRateActive = (ImageView) v.findViewById(R.id.heart_rate_activate);
        _btnLogout = (TextViewSemiBold) v.findViewById(R.id.setting_btn_logout);
        _spinnerTime = (CustomSpinnerWithoutHeader) v.findViewById(R.id.spinner_time);

        spinner_min = (CustomSpinnerWithoutHeader) v.findViewById(R.id.spinner_min);
        spinner_max = (CustomSpinnerWithoutHeader) v.findViewById(R.id.spinner_max);

        heartRateSettings = new HeartRateSettings(getActivity());
        // State is read through the static DbUpdateJobService.instan, which must already exist
        // when the view is built; every spinner below reads from it too.
        heartRateActive = DbUpdateJobService.instan.isActivate();
        APP.log("aktive : " + heartRateActive);
        // The icon mirrors the stored state: seekbar_on when active, seekbar_off otherwise.
        if (heartRateActive) {
            _heartRateActive.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.seekbar_on));
        } else {
            _heartRateActive.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.seekbar_off));
        }

        // Index 0 holds the header text, so the selection defaults to 1, the first real interval,
        // when the stored schedule matches no entry.
        int indexSchedule=1;
        List<String> listTime = new ArrayList<>();
        listTime.add(getActivity().getResources().getString(R.string.minute_header));

        // Each interval becomes "<number> <minute_text>", in the order getScheduleList returns
        // them.
        for (int a : DbUpdateJobService.instan.getScheduleList())
            listTime.add(a + " " + getActivity().getResources().getString(R.string.minute_text));

        // Finds the stored schedule by stripping the minute text and comparing what remains as a
        // string; with a list of [5, 10] and a schedule of 10 the entries sit at 1 and 2, so index
        // 2 is selected. replaceAll treats minute_text as a regular expression pattern.
        for (int a=1;a<listTime.size();a++){
            String timerString = listTime.get(a).replaceAll(getActivity().getResources().getString(R.string.minute_text), "").trim();
            if (timerString.equals(String.valueOf(DbUpdateJobService.instan.getSchedule()))){
                indexSchedule=a;
                break;
            }
        }
        _spinnerTime.setArray(listTime);
        _spinnerTime.setSelection(indexSchedule);


        // Minimum choices run from 10 to 80 BPM in steps of 5, fifteen entries after the header; a
        // stored minimum of 25 builds "25 BPM", which matches at index 4, while a value off the
        // 5-step grid such as 27 leaves index 1, the 10 BPM entry.
        int index=1;
        List<String> spinMin = new ArrayList<>();
        spinMin.add(getActivity().getResources().getString(R.string.min_heart));
        for (int a=10;a<=80;a+=5)
            spinMin.add(String.valueOf(a)+" BPM");

        for (int a=1;a<spinMin.size();a++){
            String timerString = String.valueOf(DbUpdateJobService.instan.getMinHeartrate()+" BPM");
            if (spinMin.get(a).equals(timerString)){
                index=a;
                break;
            }
        }
        spinner_min.setArray(spinMin);
        spinner_min.setSelection(index);

        // Maximum choices run from 100 to 190 BPM in steps of 5, nineteen entries after the
        // header; a stored maximum of 150 lands at index 11, and anything off that grid leaves
        // index 1, the 100 BPM entry.
        int indexMax = 1;
        List<String> spinMax = new ArrayList<>();
        spinMax.add(getActivity().getResources().getString(R.string.max_heart));
        for (int b=100;b<=190;b+=5)
            spinMax.add(String.valueOf(b)+" BPM");

        for (int b=1;b<spinMax.size();b++){
            String timerString = String.valueOf(DbUpdateJobService.instan.getMaxHeartrate()+" BPM");
            if (spinMax.get(b).equals(timerString)){
                indexMax=b;
                break;
            }
        }
        spinner_max.setArray(spinMax);
        spinner_max.setSelection(indexMax);

        // Records a view event with LogTrackContent each time the view is initialised.
        LogTrackContent.setViewEvent("MORE","DASHBOARD","DASHBOARD MORE 5");

    }

    @Override
    public void setUICallbacks() {
        // Installs an action bar listener whose four callbacks are all empty, so icon taps do
        // nothing while this listener is set.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });

        // Tapping the heart-rate heading toggles the expandable section, animated in both
        // directions.
        heartrate_deteksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exp_heartrate_deteksi.isExpanded()) {
                    exp_heartrate_deteksi.collapse(true);
                } else {
                    exp_heartrate_deteksi.expand(true);
                }
            }
        });
        // Shows a snackbar for the new state and stores the checked state under the "ONLINE_MODE"
        // preference, which updateUI reads back into the switch. If updateUI runs after this
        // listener is set and the stored value differs, its setChecked call fires this listener
        // and snackbar as well.
        _offlineMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Snackbar snack = Snackbar.make(_layout, getResources().getString(R.string.offline_mode_activated), Snackbar.LENGTH_LONG);
                    snack.show();

                } else {
                    Snackbar snack = Snackbar.make(_layout, getResources().getString(R.string.offline_mode_disactivated), Snackbar.LENGTH_LONG);
                    snack.show();
                }
                APP.setPreference(getActivity(), "ONLINE_MODE", isChecked);
            }
        });

        // The invite, account-setting and language rows need a connection; offline they show the
        // same alert instead of opening a screen.
        _invite_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    InviteFriendsFragments inviteFriendsFragments = new InviteFriendsFragments();
                    ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(inviteFriendsFragments);
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline), false);
                }
            }
        });

        // When online this row opens ChangePasswordFragment.
        _accountSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                    ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(changePasswordFragment);
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline), false);
                }

            }
        });

        // Terms, help and privacy share one pattern: a DetailContentFragment gets a fixed page
        // address under URL and the row's visible text under TITLE, so its title matches the label
        // the user tapped.
        _terms_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    // Pushes through the static DashboardActivity.instance rather than
                    // getBaseActivity(), so that instance must be set.
                    DashboardActivity dashboardActivity = DashboardActivity.instance;
                    DetailContentFragment detailContentFragment = new DetailContentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(URL, "https://app.example/helps/terms");
                    bundle.putString(TITLE, _terms_condition.getText().toString());
                    detailContentFragment.setArguments(bundle);
                    dashboardActivity.pushFragmentDashboard(detailContentFragment);
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline), false);
                }

            }
        });



        _more_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    DashboardActivity dashboardActivity = DashboardActivity.instance;
                    DetailContentFragment detailContentFragment = new DetailContentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(URL, "https://app.example/helps/faq");
                    bundle.putString(TITLE, _more_help.getText().toString());
                    detailContentFragment.setArguments(bundle);
                    dashboardActivity.pushFragmentDashboard(detailContentFragment);
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline), false);
                }
            }
        });

        _privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    DashboardActivity dashboardActivity = DashboardActivity.instance;
                    DetailContentFragment detailContentFragment = new DetailContentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(URL, "https://app.example/helps/privacy");
                    bundle.putString(TITLE, _privacy_policy.getText().toString());
                    detailContentFragment.setArguments(bundle);
                    dashboardActivity.pushFragmentDashboard(detailContentFragment);
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline), false);
                }
            }
        });

        _change_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    ChangeLanguageFragment changeLanguage = new ChangeLanguageFragment();
                    DashboardActivity.instance.pushFragmentDashboard(changeLanguage);
                }else{
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline), false);
                }

            }
        });

        // Logout goes through a confirmation dialog before anything is sent.
        _btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutOnClickAction();
            }
        });

        // Toggling heart-rate detection first tells the server the new location state for the
        // selected profile, and only a successful reply changes the local schedule and icon.
        _heartRateActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    // Shown before the request starts; both callbacks dismiss it.
                    dialog.show(getFragmentManager(),"DF_FLAG");
                    // Coordinates come from a fresh GPSTracker at tap time and are sent as
                    // strings.
                    GPSTracker gps = new GPSTracker(getActivity());
                    ActiveLocationRequest activeLocationRequest = new ActiveLocationRequest();
                    activeLocationRequest.setProfile_id(String.valueOf(selectedProfile.getId()));
                    activeLocationRequest.setLongitude(String.valueOf(gps.getLongitude()));
                    activeLocationRequest.setLatitude(String.valueOf(gps.getLatitude()));
                    // The status sent is the target state: "0" when detection is on and being
                    // turned off, "1" when it is off and being turned on.
                    if (heartRateActive) {
                        activeLocationRequest.setGps_status("0");
                    }else{
                        activeLocationRequest.setGps_status("1");
                    }

                    TaskUpdateActiveLocation task = new TaskUpdateActiveLocation(getActivity()) {
                        @Override
                        protected void onSuccess(ActiveLocationResponse activeResponse) {
                            // Each callback first removes the task that registerTask added before
                            // execution.
                            removeTask(this);
                            dialog.dismiss();
                            // A reply with success false leaves heartRateActive and the icon
                            // unchanged and shows the fetch error instead.
                            if (activeResponse.getSuccess()) {
                                if (heartRateActive) {
                                    // Turning off stops the dashboard's location schedule before
                                    // the stored state is cleared.
                                    DashboardActivity.instance.stopScheduleLokasi();
                                    heartRateActive=DbUpdateJobService.instan.updateActivate(false);
                                    _heartRateActive.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.seekbar_off));
                                }else{

                                    // When the GPS provider is off, the user is offered the system
                                    // location settings, but activation below proceeds at once
                                    // whether they accept or not, because showing the alert does
                                    // not wait for an answer.
                                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                        APP.log("GPS not aktif");
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(R.string.heart_rate_active)
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        final Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        startActivity(i);
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    // Dismisses only this alert; the dialog parameter
                                                    // shadows the fragment's loading-dialog field.
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        final AlertDialog alert = builder.create();
                                        alert.show();
                                    }

                                    // The stored state is set first, then the icon, then the
                                    // dashboard's location schedule is started.
                                    heartRateActive=DbUpdateJobService.instan.updateActivate(true);
                                    _heartRateActive.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.seekbar_on));
                                    DashboardActivity.instance.setLokasiSchedule();
                                }
                            }else{
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.error_fetching_data),false);
                            }
                        }

                        @Override
                        protected void onFailed(String message) {
                            // On failure the server's message is shown and no local state changes.
                            removeTask(this);
                            dialog.dismiss();
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                        }
                    };

                    registerTask(task);
                    // Runs on the shared thread-pool executor, so it can overlap other AsyncTasks
                    // instead of queuing behind them on the serial default.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activeLocationRequest);
                }else{
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline), false);
                }
            }
        });

        /** menentukan interval digital heart rate yang dipilih*/
        _spinnerTime.setListener(new CustomSpinnerWithoutHeader.SpinnerOnClickListener() {
            @Override
            public void onClick(int id, String timer) {
                // Turns the chosen label back into minutes by stripping the minute text, the
                // reverse of how initView built it; "15 <minute_text>" yields 15.
                String timerString = timer.replaceAll(getActivity().getResources().getString(R.string.minute_text), "").trim();
                // The old heart-rate schedule is removed before the new interval is stored.
                DbUpdateJobService.instan.removeHeartRateSchedule();
                DbUpdateJobService.instan.updateIntervalSchedule(Integer.parseInt(timerString));
            }
        });


        spinner_min.setListener(new CustomSpinnerWithoutHeader.SpinnerOnClickListener() {
            @Override
            public void onClick(int id, String timer) {
                // Strips the "BPM" suffix added in initView, so "45 BPM" parses to 45; parseInt
                // needs one of those numbered entries.
                String timerMin = timer.replaceAll("BPM", "").trim();
                DbUpdateJobService.instan.updateMinHeartrate(Integer.parseInt(timerMin));
            }
        });


        spinner_max.setListener(new CustomSpinnerWithoutHeader.SpinnerOnClickListener() {
            @Override
            public void onClick(int id, String timer) {
                // Same parsing as the minimum spinner, stored as the maximum; minimum choices end
                // at 80 and maximum choices start at 100, so any pair taken from the two lists
                // keeps the minimum below the maximum.
                String timerMin = timer.replaceAll("BPM", "").trim();
                DbUpdateJobService.instan.updateMaxHeartrate(Integer.parseInt(timerMin));
            }
        });
    }

    @Override
    public void updateUI() {
        // Sets the shared action bar for this screen: the left icon shows the selected profile's
        // avatar, both right icons get 0, and the select button, logo title and home background
        // are switched off.
        getBaseActivity().setLeftIcon(selectedProfile.getAvatarUrl());
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        // The support address is appended after the feedback text, so the span from its indexOf to
        // the end of the string makes only the address clickable.
        String customerServiceText =
                getResources().getString(R.string.setting_feedback) + " care@app.example";
        SpannableString spannableContent = new SpannableString(customerServiceText);
        spannableContent.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens a chooser of apps handling the message/rfc822 type with the address
                // prefilled; any exception while starting it is caught and only printed.
                try {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"care@app.example"});
                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email,
                            getResources().getString(R.string.choose_email_client)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, customerServiceText.indexOf("care@app.example"), customerServiceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Restores the switch from the "ONLINE_MODE" flag written by its own listener.
        boolean onlineMode = APP.getBooleanPref(getActivity(), "ONLINE_MODE");
        _offlineMode.setChecked(onlineMode);
        _customerService.setText(spannableContent);
        _customerService.setClickable(true);
        // LinkMovementMethod routes taps to the ClickableSpan; the transparent highlight hides the
        // press colour.
        _customerService.setMovementMethod(LinkMovementMethod.getInstance());
        _customerService.setHighlightColor(Color.TRANSPARENT);

    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.more);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_more;
    }

    /**
     * Asks for confirmation in a LoadingDialog without the loading icon; the left button confirms
     * and the right one does nothing. The message differs when APP.isAccessCode is true.
     */
    private void logoutOnClickAction() {

        if (FunctionUtil.isConnected(getBaseActivity())) {
            final LoadingDialog dialog = new LoadingDialog();
            Bundle b = new Bundle();
            b.putString("DIALOG_TITLE", getResources().getString(R.string.confirmation));
            if (APP.isAccessCode(getBaseActivity())) {
                b.putString("DIALOG_CONTENT", getResources().getString(R.string.logout_access_code));
            } else {
                b.putString("DIALOG_CONTENT", getResources().getString(R.string.are_you_sure_logout));
            }
            b.putString("LEFT_BUTTON", getResources().getString(R.string.yes));
            b.putString("RIGHT_BUTTON", getResources().getString(R.string.cancel));
            b.putBoolean("LOADING_ICON", false);
            b.putBoolean("CLOSE_BTN", true);
            dialog.setArguments(b);
            dialog.setListener(new LoadingDialog.LoadingDialogListener() {
                @Override
                public void onLeftButtonClick() {
                    // Before signing out, the server is told that location is off (gps_status "0")
                    // for the selected profile, whatever the current toggle state.
                    GPSTracker gps = new GPSTracker(getActivity());
                    ActiveLocationRequest activeLocationRequest = new ActiveLocationRequest();
                    activeLocationRequest.setProfile_id(String.valueOf(selectedProfile.getId()));
                    activeLocationRequest.setLongitude(String.valueOf(gps.getLongitude()));
                    activeLocationRequest.setLatitude(String.valueOf(gps.getLatitude()));
                    activeLocationRequest.setGps_status("0");

                    TaskUpdateActiveLocation task = new TaskUpdateActiveLocation(getActivity()) {
                        @Override
                        protected void onSuccess(ActiveLocationResponse activeResponse) {
                            removeTask(this);
                            if (activeResponse.getSuccess()) {
                                // Stops EventBus delivery to this fragment before teardown begins.
                                EventBus.getDefault().unregister(MoreFragment.this);

                                // getInstance() is checked for null, so schedules are stopped only
                                // when the service object exists; DashboardActivity then stops its
                                // services before the account logout request goes out.
                                if (DbUpdateJobService.getInstance() != null){
                                    DbUpdateJobService.getInstance().stopAllSchedule();
                                }
                                DashboardActivity.instance.stopAllService();
                                logout();
                            }else{
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.error_fetching_data),false);
                            }
                        }

                        @Override
                        protected void onFailed(String message) {
                            removeTask(this);
                            // A failed request leaves the user signed in and clears nothing.
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                        }
                    };

                    registerTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activeLocationRequest);
                }

                @Override
                public void onRightButtonClick() {
                }

            });
            dialog.show(getFragmentManager(), LoadingDialog.class.getName());
        } else {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline), false);
        }
    }

    /**
     * Sends the account logout request; local data is cleared on success and on failure alike, so
     * a failed server logout still signs the user out on this device, provided isFragmentSafety()
     * returns true.
     */
    private void logout() {
        TaskLogoutAccount task = new TaskLogoutAccount(getBaseActivity()) {
            @Override
            protected void onSuccessLogout(String response) {
                removeTask(this);
                if (isFragmentSafety()) cacheOut();
            }

            @Override
            protected void onFailedLogout(String message) {
                removeTask(this);
                if (isFragmentSafety()) cacheOut();
            }
        };
        registerTask(task);
        // The request takes an empty string as its only parameter.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Wipes local session state and starts StartActivity, finishing the current activity so back
     * does not return to it.
     */
    private void cacheOut() {
        LogTrackContent.setViewEvent("ACTION LOGOUT","LOGOUT","LOGOUT");

        // Must run before "current_account" is reset to 0 below, because it uses that id to pick
        // the account whose sync dates are cleared.
        accountDB.resetAllSyncDate(APP.getIntPref(getActivity(), "current_account"));
        heartRateSettings.deleteAllInterval();
        // The last sync date goes back to a fixed string, and the token, device and cached
        // health-metric preferences are emptied.
        APP.setPreference(getActivity(), "last_syncing_date", "2013-01-02 12:00");
        APP.setPreference(getActivity(), "token", "");
        APP.setPreference(getActivity(), "DEVICE_MODEL", "");
        APP.setPreference(getActivity(), "DEVICE_FRIMEWAR", "");
        APP.setPreference(getActivity(), "DEVICE_BATERAI", "");
        APP.setPreference(getActivity(), "DEVICE_TIME", "");

        APP.setPreference(getActivity(), "date_time_beck", "");
        APP.setPreference(getActivity(), "date_sleep_back", "");
        APP.setPreference(getActivity(), "date_sleep_back_new", "");
        APP.setPreference(getActivity(), "date_distance_back", "");
        APP.setPreference(getActivity(), "heart_rate", "");
        APP.setPreference(getActivity(), "heart_rate_variable", "");
        APP.setPreference(getActivity(), "step", "");
        APP.setPreference(getActivity(), "step_back", "");
        APP.setPreference(getActivity(), "distance", "");
        APP.setPreference(getActivity(), "distance_back", "");
        APP.setPreference(getActivity(), "kalori", "");
        APP.setPreference(getActivity(), "kalori_back", "");
        APP.setPreference(getActivity(), "date_kalori_back", "");
        APP.setPreference(getActivity(), "data_asleep", "");
        APP.setPreference(getActivity(), "data_awake", "");
        APP.setPreference(getActivity(), "data_sleep", "");

        // Account id 0, an empty fb_token and a cleared access-code flag end the session.
        APP.setPreference(getActivity(), "current_account", 0);
        APP.setPreference(getActivity(), "fb_token", "");
        APP.setPreference(getActivity(), "is_access_code", false);

        // Global profile state is cleared last, just before switching activities.
        clearGlobalVariable();
        startActivity(new Intent(getBaseActivity(), StartActivity.class));
        getBaseActivity().finish();
    }

    /**
     * Static, so it needs no fragment instance; the selected profile of 0 it leaves is what
     * onCreate treats as none chosen.
     */
    public static void clearGlobalVariable() {
        GlobalVar.getInstance().setProfile(null);
        GlobalVar.getInstance().setSelectedProfile(0);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the dashboard's bottom menu is shown again through the
        // static instance.
        DashboardActivity.instance.showBottomMenu();
    }

}
