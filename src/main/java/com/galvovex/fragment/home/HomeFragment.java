/*
 * Shows the home dashboard for the selected profile of the current account: its avatar and name,
 * today's heart-rate, step, calorie, distance, BMI and sleep figures fetched by a background task,
 * and a band connection label read from UICommunicationService. The chosen profile is written to
 * GlobalVar and to the Profile database, and onCreate and onResume load it before initView and the
 * update methods read selectedProfile. The floating add button goes through location permission,
 * Bluetooth enabling and a scan dialog whose callback connects a band. Tapping the heart-rate,
 * step or sleep panels sets selectClick, fetches every record in the chosen date range and opens a
 * calendar dialog in which picking a day lists or sums the matching records.
 */
package com.galvovex.fragment.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.ManageActivity;
import com.galvovex.adapter.ProfileSelectorListAdapter;
import com.galvovex.adapter.WearbleListAdapter;
import com.galvovex.api.DbUpdateJobService;
import com.galvovex.api.TaskGetAllWearble;
import com.galvovex.api.TaskGetWearbles;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Ads;
import com.galvovex.database.Profile;
import com.galvovex.database.ReminderDb;
import com.galvovex.entities.AdsEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fit.ble.AppConfig;
import com.galvovex.fit.ble.MiBandDevice;
import com.galvovex.fit.component.ScanForBandDialog;
import com.galvovex.fit.helpers.PermissionHelper;
import com.galvovex.fit.miband.UICommunicationService;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.MainNotificationFragment;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.fragment.more.CommunityFragment;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.AllDataWearble;
import com.galvovex.model.Request.WearbleRequest;
import com.galvovex.model.Response.HeartRateAllResponse;
import com.galvovex.model.Response.SleepModel;
import com.galvovex.model.Response.StepAllResponse;
import com.galvovex.model.Response.WearableModel;
import com.galvovex.model.WearbleListModel;
import com.galvovex.util.Constants;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.DateInput;
import com.galvovex.view.TextViewBold;
import com.galvovex.view.TextViewRegular;
import com.galvovex.view.TextViewSemiBold;
import com.galvovex.view.decorators.EventDecorator;
import com.galvovex.view.decorators.HighlightWeekendsDecorator;
import com.galvovex.view.decorators.OneDayDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import toan.android.floatingactionmenu.FloatingActionButton;

/**
 * Home screen fragment. The slider and page-change interfaces are implemented so that an ad slider
 * can report to it, but only onSliderClick does any work.
 */
public class HomeFragment extends BaseFragmentWithActionBar implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {

    /**
     * Argument keys under which newInstance stores its two strings; onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Tag used when getAllWearble shows the shared LoadingDialog through the fragment manager.
     */
    protected static final String DIALOG_FRAGMENT_FLAG = "DF_FLAG";
    public static final String PROFILE_ID = "profile_id";
    /**
     * Argument key under which onSliderClick passes the ad's url to DetailAdsFragment.
     */
    public static final String URL_ADS = "uri_ads";

    /**
     * True while the profile selector animator is visible. processAnimateSelectorProfile flips it,
     * and because it starts false the first toggle shows the selector.
     */
    private boolean isShowSelectProfile;

    private String mParam1;
    private String mParam2;
    /**
     * Reloaded from the database by initProfile and by updateListProfile. The add-profile listener
     * reads element 0, so it expects at least one profile to exist.
     */
    private List<ProfileEntity> profiles;
    ImageView profileHomeAvatar;
    TextViewSemiBold profileHomeName;
    ViewAnimator selectProfileAnimator;

    private Profile profileDB;
    /**
     * Used only inside initProfile to look up selectedProfile. Almost every other method reads
     * selectedProfile, so it has to be set before the view is built.
     */
    private int profileId;
    private ProfileEntity selectedProfile;
    ImageView scrollUp;
    RecyclerView myProfileList;
    LinearLayout lprofile;
    private ProfileSelectorListAdapter profileSelectorAdapter;
    private ProgressDialog progressDialog;
    private List<AdsEntity> adsEntities;

    private TextViewSemiBold heart_rate_day;
    private TextViewSemiBold step_day;
    private TextViewSemiBold kalori_day;
    private TextViewSemiBold konek_band;
    private TextViewSemiBold distance_day;
    private TextViewSemiBold aWake;
    private TextViewSemiBold aSleep;
    private TextViewSemiBold resting_heart_rate;
    private TextViewSemiBold bmi;
    private TextViewSemiBold weight;
    private TextViewSemiBold height;
    private TextViewSemiBold SleepDuration;


    private FloatingActionButton addDevice;
    ReminderDb reminderDb;
    private ScanForBandDialog scanForBandDialog;
    /**
     * Formats the date-range inputs as day-month-year with dashes for the request built in
     * getAllWearble.
     */
    SimpleDateFormat sdf_raw = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Created and shown only on the first getWearbles call, because it is never set back to null;
     * later calls reuse the same instance and the callbacks dismiss it again.
     */
    private ProgressDialog DialogWearbleas;
    public final static int STATE_DEFAULT = 0;
    public final static int STATE_ADDED = 1;
    public final static int STATE_EDIT = 2;
    public final static String SELECTED_PROFILE_ID = "selected_profile";

    /**
     * Replaced with a new empty list in onCreate and on every profile switch.
     */
    List<String> nama = null;
    public static final String EDIT_EMERGENCY_TITLE = "Edit Emergency Contact";

    private LinearLayout allHeartRate;
    private LinearLayout allSleep;
    private LinearLayout allStep;
    private LinearLayout allCommunity;
    private DateInput date_start;
    private DateInput date_end;
    /**
     * Chooses which record type getAllWearble and the calendar dialog work on: 0 is heart rate, 1
     * is step records, and any other value is sleep. The panel listeners set it before each fetch,
     * and both the fetch callback and the date listener read it later.
     */
    int selectClick =0;

    /**
     * Loading indicator for the range fetch. It is shown in getAllWearble and dismissed by either
     * callback, which refer to it as HomeFragment.this.dialog because tampilCalender declares a
     * local Dialog with the same name.
     */
    private final LoadingDialog dialog = new LoadingDialog();
    TextViewRegular addProfile;
    /**
     * These three lists hold the last range fetch. The success callback replaces them, and the
     * calendar date listener reads them when a day is tapped.
     */
    ArrayList<HeartRateAllResponse> listHeartrate =new ArrayList<>();
    ArrayList<StepAllResponse> listStep =new ArrayList<>();
    ArrayList<SleepModel> listSleep =new ArrayList<>();
    private MaterialRefreshLayout materialRefreshLayout;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Same as newInstance(String, String) with two empty strings.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = newInstance("", "");
        return fragment;
    }

    /**
     * Stores both parameters in the arguments bundle, so they are still there when the system
     * recreates the fragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The Profile database must exist before initProfile queries it. Running initProfile here
        // ensures selectedProfile is ready when initView calls getWearbles.
        profileDB = new Profile(getActivity());
        initProfile();

        reminderDb = new ReminderDb(getBaseActivity());
        nama = new ArrayList<>();
    }

    /*
    * Bluetooth
    * */

    public void openScanDialog() {

        // The band scan dialog opens only after location access is granted. Otherwise the
        // permission request or its rationale is shown, and the user has to tap the button again
        // once access is given.
        if(PermissionHelper.isLocationAllowed(getActivity())) {
            showScanDialog();
        } else {
            requestPermissions(new RequestPermission());
        }

    }

    private void showScanDialog() {

        // DbUpdateJobService.instan is a static instance that reports whether Bluetooth is on.
        // When it is on, the scan dialog is added. When it is off, the system enable prompt is
        // shown instead.
        if (DbUpdateJobService.instan.isBluetoothEnable()) {

            // The null check keeps a second scan dialog from being stacked.
            // ConnectDevice.dismissed sets the field back to null when the dialog closes.
            if (scanForBandDialog == null) {
                scanForBandDialog = new ScanForBandDialog();
                scanForBandDialog.setOnDialogClosedCallback(new ConnectDevice());

                try {
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state. The IllegalStateException from the fragment manager is only
                    // printed.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(scanForBandDialog, null);
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }

        }else{
            // Started with startActivity rather than for a result, so nothing here reacts to the
            // user's answer; the scan opens on the next tap once Bluetooth is on.
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivity(enableBT);
        }
    }


    /**
     * shouldShowRequestPermissionRationale is true after an earlier denial, and then the
     * explanation dialog is shown first. Otherwise the fine-location permission is requested
     * directly with request code 34.
     */
    protected void requestPermissions(Runnable whatToRunAfter) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            showLocationRationaleDialog();
        } else {
            PermissionHelper.requestLocationPermission(getActivity(), 34);
        }
    }

    /**
     * The rationale dialog's Cancel button only closes it. Its allow button asks for the
     * permission again.
     */
    private void showLocationRationaleDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.location_permission_rationale));

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                new CancelPermissionDialog());

        alertDialogBuilder.setPositiveButton(getString(R.string.allow_now),
                new AcceptPermissionDialog());

        alertDialogBuilder.show();
    }

    /**
     * Button listeners for the band scan and the location permission dialog
     */

    class ShowDialogScanDevice implements View.OnClickListener {
        /**
         * Attached to the add-device button; starts the permission and Bluetooth checks that lead
         * to the scan dialog.
         */
        @Override
        public void onClick(View v) {
            openScanDialog();
        }
    }

    class CancelPermissionDialog implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Requests the permission with the same request code 34 that requestPermissions uses, so both
     * paths produce the same kind of result.
     */
    class AcceptPermissionDialog implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionHelper.requestLocationPermission(getActivity(), 34);
        }
    }

    /**
     * A Runnable that opens the scan dialog. openScanDialog passes it to requestPermissions.
     */
    class RequestPermission implements Runnable {
        @Override
        public void run() {
            showScanDialog();
        }
    }

    /**
     * Binds every dashboard view, then loads today's data for selectedProfile, logs the view event
     * and refreshes the band label. The refresh listener repeats the load and the label update.
     */
    @Override
    public void initView(View v) {
        profileHomeAvatar = (ImageView) v.findViewById(R.id.profile_home_avatar);
        profileHomeName = (TextViewSemiBold) v.findViewById(R.id.profile_home_name);
        selectProfileAnimator = (ViewAnimator) v.findViewById(R.id.select_profile_animator);
        lprofile = (LinearLayout) v.findViewById(R.id.lprofile);
        myProfileList = (RecyclerView) v.findViewById(R.id.myProfileList);
        addProfile = (TextViewRegular) v.findViewById(R.id.addProfile);
        scrollUp = (ImageView) v.findViewById(R.id.scrollUp);
        addDevice = (FloatingActionButton) v.findViewById(R.id.add_device);

        step_day = (TextViewSemiBold) v.findViewById(R.id.step_day);
        heart_rate_day = (TextViewSemiBold) v.findViewById(R.id.heart_rate_day);
        kalori_day = (TextViewSemiBold) v.findViewById(R.id.kalori_day);
        konek_band = (TextViewSemiBold) v.findViewById(R.id.konek_band);
        distance_day = (TextViewSemiBold) v.findViewById(R.id.distance_day);
        aWake = (TextViewSemiBold) v.findViewById(R.id.aWake);
        aSleep = (TextViewSemiBold) v.findViewById(R.id.aSleep);

        resting_heart_rate = (TextViewSemiBold) v.findViewById(R.id.resting_heart_rate);
        bmi = (TextViewSemiBold) v.findViewById(R.id.bmi);
        weight = (TextViewSemiBold) v.findViewById(R.id.weight);
        height = (TextViewSemiBold) v.findViewById(R.id.height);

        SleepDuration = (TextViewSemiBold) v.findViewById(R.id.SleepDuration);

        allHeartRate = (LinearLayout) v.findViewById(R.id.allHeartRate);
        allSleep = (LinearLayout) v.findViewById(R.id.allStep);
        allStep = (LinearLayout) v.findViewById(R.id.allSleep);
        allCommunity = (LinearLayout) v.findViewById(R.id.allCommunity);

        // The start and end date inputs begin empty. getAllWearble sends an empty string for
        // either one the user leaves blank, and tampilCalender checks the start input to decide
        // which month to open.
        date_start = (DateInput) v.findViewById(R.id.date_start);
        date_start.setHint(getResources().getString(R.string.date_fromm));

        date_end = (DateInput) v.findViewById(R.id.date_end);
        date_end.setHint(getResources().getString(R.string.date_too));

        // Depends on selectedProfile, which onCreate has already set through initProfile.
        getWearbles();
        LogTrackContent.setViewEvent("HOME","DASHBOARD","DASHBOARD HOME 1");
        tampilDataPerDay();


        materialRefreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.refresh);
        // On a pull to refresh, the data load waits 3000 ms and then runs getWearbles and
        // tampilDataPerDay before finishing the refresh animation. The load-more state is finished
        // straight away.
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                //refresh
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //load finish
                        getWearbles();
                        tampilDataPerDay();
                        materialRefreshLayout.finishRefresh();
                    }
                }, 3000);
                materialRefreshLayout.finishRefreshLoadMore();
            }

            // Called when the refresh completes; shows a long "done" toast.
            @Override
            public void onfinish() {
                Toast.makeText(getActivity(),getResources().getString(R.string.done), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Wires the action bar and every dashboard tap target. It uses the static
     * DashboardActivity.instance to push new screens, so that activity must be the host.
     */
    @Override
    public void setUICallbacks() {
        // The left action-bar icon toggles the profile selector. The right icon opens
        // notifications. The second right icon and the select icon do nothing here.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                processAnimateSelectorProfile();
            }

            @Override
            public void onRightIconClick() {
                MainNotificationFragment fragment = new MainNotificationFragment();
                DashboardActivity.instance.pushFragmentDashboard(fragment);
            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });


        scrollUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processAnimateSelectorProfile();
            }
        });

        // Opens ProfileFragment with the current ProfileEntity passed as a Serializable under
        // "selectedProfile".
        lprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment fragment = new ProfileFragment();
                Bundle args = new Bundle();
                args.putSerializable("selectedProfile", selectedProfile);
                fragment.setArguments(args);
                DashboardActivity.instance.pushFragmentDashboard(fragment);
            }
        });

        // Toggles the selector and opens ManageActivity with command 0 and the first profile's
        // notes, using request code 1. An empty profile list would make profiles.get(0) throw.
        addProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processAnimateSelectorProfile();
                Intent intent = new Intent(getActivity(), ManageActivity.class);
                intent.putExtra("command", 0);
                intent.putExtra("notes", profiles.get(0).getNotes());
                startActivityForResult(intent, 1);


            }
        });

        addDevice.setOnClickListener(new ShowDialogScanDevice());

        // Heart-rate panel: sets selectClick to 0 before fetching, so the callback builds calendar
        // marks from heart-rate records.
        allHeartRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClick = 0;
                getAllWearble();
            }
        });

        // The listener on allStep sets selectClick to 2, which the fetch and calendar code handle
        // in their final sleep branch.
        allStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClick = 2;
                getAllWearble();
            }
        });

        // The listener on allSleep sets selectClick to 1, which the fetch and calendar code handle
        // in their step branch.
        allSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClick = 1;
                getAllWearble();
            }
        });
        allCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityFragment fragment = new CommunityFragment();
                DashboardActivity.instance.pushFragmentDashboard(fragment);
            }
        });
    }


    /**
     * Loads the profiles of the account stored under the "current_account" preference. A GlobalVar
     * id of 0 means nothing was chosen, so the first profile is used. For example, with profiles 7
     * and 9, a stored 0 gives 7 and a stored 9 gives 9. With an empty list profileId keeps its
     * earlier value.
     */
    private void initProfile() {
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        if (profiles.size() > 0) {
            if (GlobalVar.getInstance().getSelectedProfile() == 0) {
                profileId = profiles.get(0).getId();
            } else {
                profileId = GlobalVar.getInstance().getSelectedProfile();
            }
        }
        // The lookup runs even when the list is empty, and setGlobalProfile then publishes
        // whatever it returns.
        selectedProfile = profileDB.getProfileById(profileId);
        setGlobalProfile();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.home);
    }


    /**
     * Sets the home action-bar icons and title style, then rebuilds the profile list, redraws the
     * header and reloads the stored ads.
     */
    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.profile);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(R.drawable.notification);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(true);
        getBaseActivity().changeHomeToolbarBackground(true);
        updateListProfile();
        updateProfile();
        getAds();
    }

    /**
     * Publishes both the id and the entity. The next initProfile, for example on resume, then
     * picks the same profile instead of falling back to the first one.
     */
    private void setGlobalProfile() {
        GlobalVar.getInstance().setSelectedProfile(selectedProfile.getId());
        GlobalVar.getInstance().setProfile(selectedProfile);
    }

    /**
     * These page-change callbacks are required by ViewPagerEx.OnPageChangeListener; this fragment
     * does not react to them.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Opens the ad detail screen. It reads the ad link from the slider's own bundle under
     * "url_ads" and forwards it under URL_ADS.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        DashboardActivity instance = DashboardActivity.instance;
        DetailAdsFragment fragment = new DetailAdsFragment();
        Bundle args = new Bundle();
        args.putString(URL_ADS, slider.getBundle().getString("url_ads"));
        fragment.setArguments(args);
        instance.pushFragmentDashboard(fragment);
    }

    /**
     * Shows or hides the profile selector. The slide-in-top animation is used for showing and
     * slide-in-bottom for hiding, and isShowSelectProfile records which state was last set.
     */
    private void processAnimateSelectorProfile() {
        Animation in = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_top);
        Animation out = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_bottom);

        selectProfileAnimator.setInAnimation(in);
        selectProfileAnimator.setOutAnimation(out);

        if (isShowSelectProfile) {
            isShowSelectProfile = false;
            selectProfileAnimator.setAnimation(out);
            selectProfileAnimator.setVisibility(View.GONE);
        } else {
            isShowSelectProfile = true;
            selectProfileAnimator.setAnimation(in);
            selectProfileAnimator.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches to another profile. The order matters: the field and GlobalVar are updated first,
     * so the list rebuild stores the right selection flag, and the header and today's fetch use
     * the new profile id.
     */
    private void processSelectedProfile(ProfileEntity profile) {
        selectedProfile = profile;
        nama = new ArrayList<>();
        setGlobalProfile();
        updateListProfile();
        updateProfile();
        tampilDataPerDay();
        getWearbles();

    }

    /**
     * Glide loads the avatar url with full disk caching and a circular crop. The black profile
     * icon is used both while loading and on error. The name is shown as first name, a space, then
     * last name.
     */
    private void updateProfile() {
        APP.log(selectedProfile.getAvatarUrl());
        Glide.with(getActivity())
                .load(selectedProfile.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.icon_profile_black)
                .error(R.drawable.icon_profile_black)
                .transform( new CircleTransform(getActivity()))
                .into(profileHomeAvatar);
        profileHomeName.setText(selectedProfile.getFirstName()+" "+selectedProfile.getLastName());
    }

    /**
     * Builds a new adapter on each call and reloads the profiles from the database. Each row's
     * selected flag is saved as true only when its id matches selectedProfile; with ids 3 and 5
     * and 5 selected, 3 is stored false and 5 true.
     */
    private void updateListProfile() {
        profileSelectorAdapter = new ProfileSelectorListAdapter(getActivity(), new MyProfileSelectorAdapterListener(), true);
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));

        for (ProfileEntity profile : profiles) {
            profileSelectorAdapter.addItem(profile);
            if (profile.getId() == selectedProfile.getId()) {
                profileDB.updateSelectedCurrentProfile(profile, true);
            } else {
                profileDB.updateSelectedCurrentProfile(profile, false);
            }
        }
        myProfileList.setAdapter(profileSelectorAdapter);
        profileSelectorAdapter.notifyDataSetChanged();
        myProfileList.setHasFixedSize(true);
        myProfileList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Adapter callbacks. A row tap hides the selector and switches to that profile.
     * onSelectedProfile has no effect here.
     */
    private class MyProfileSelectorAdapterListener implements ProfileSelectorListAdapter.Listener {

        @Override
        public void onListItemClick(ProfileEntity entity) {
            processAnimateSelectorProfile();
            processSelectedProfile(entity);

        }

        @Override
        public void onSelectedProfile(ProfileEntity entity) {

        }


    }


    /**
     * Reads every stored ad from the local Ads table into adsEntities.
     */
    private void getAds() {
        adsEntities = new Ads(getBaseActivity()).getAllAds();
    }

    /**
     * Shows the bottom menu, then reloads the profile from GlobalVar and redraws the list and
     * header, so a profile changed on another screen appears on return. Today's figures are not
     * fetched again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        DashboardActivity.instance.showBottomMenu();

        initProfile();;
        updateListProfile();
        updateProfile();
    }

    /**
     * Updates the band connection label from the service singleton. When the service has no
     * instance, nothing changes. A connection state other than 1 or 0 leaves the label and
     * Constants.band_address as they were.
     */
    private void tampilDataPerDay() {
        if (UICommunicationService.getInstance() != null) {
            if (UICommunicationService.getInstance().isConnected()) {
                // A connected service with an empty MAC address is still labelled as disconnected.
                // Constants.band_address receives the MAC address, or an empty string in every other
                // state.
                if (UICommunicationService.getInstance().getMacAddress().isEmpty()) {

                    konek_band.setVisibility(View.VISIBLE);
                    konek_band.setText(String.valueOf(getResources().getString(R.string.disconnect)));
                    Constants.band_address ="";
                } else {
                    konek_band.setVisibility(View.VISIBLE);
                    konek_band.setText(String.valueOf(UICommunicationService.getInstance().getNameKoneksi()));
                    Constants.band_address = String.valueOf(UICommunicationService.getInstance().getMacAddress());
                }
            } else {
                // 1 = connecting, 0 = disconnected
                if (UICommunicationService.getInstance().getConnectionState() == 1) {
                    konek_band.setVisibility(View.VISIBLE);
                    konek_band.setText(String.valueOf(getResources().getString(R.string.enabling_bluetooth)));
                    Constants.band_address ="";
                } else if (UICommunicationService.getInstance().getConnectionState() == 0) {
                    konek_band.setVisibility(View.GONE);
                    konek_band.setText(String.valueOf(getResources().getString(R.string.disconnect)));
                    Constants.band_address ="";
                }
            }


        }


    }

    /**
     * Fetches today's summary for selectedProfile on the thread-pool executor. registerTask and
     * removeTask track the running task, and each callback removes it before touching the views.
     */
    private void getWearbles() {

        if (DialogWearbleas==null) {
            // The dialog is indeterminate and can be cancelled, so the user can dismiss it before
            // the task ends.
            DialogWearbleas = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.loading), true, true);
        }


        TaskGetWearbles taskGetWearbles = new TaskGetWearbles(getActivity()) {
            @Override
            protected void onSuccessGetWearble(WearableModel wearableModel) {
                removeTask(this);
                if (DialogWearbleas != null) {
                    DialogWearbleas.dismiss();
                }
                // Views are only written while isFragmentSafety holds, so a result that arrives
                // after the view is gone only dismisses the dialog.
                if (isFragmentSafety()) {
                    if (wearableModel != null) {
                        // The "#" pattern drops every decimal and rounds half-even. For example,
                        // min "58.4" and max "121.6" show as "58-122 bpm", and 72.5 becomes 72.
                        DecimalFormat df = new DecimalFormat("#");

                        if (wearableModel.getHeartrate() != null) {
                            // Shows "-" when both daily bounds are empty or null. Otherwise both
                            // strings are parsed as doubles.
                            if (StringUtil.checkNullString(wearableModel.getHeartrate().getMax_today()).isEmpty() && StringUtil.checkNullString(wearableModel.getHeartrate().getMin_today()).isEmpty()) {
                                heart_rate_day.setText("-");
                            } else {
                                Double min = Double.parseDouble(wearableModel.getHeartrate().getMin_today());
                                Double max = Double.parseDouble(wearableModel.getHeartrate().getMax_today());
                                heart_rate_day.setText(df.format(min) + "-" + df.format(max) + " bpm");
                            }

                        }

                        // Height and weight come from the stored profile, not from the response,
                        // and are shown with their units added.
                        if (StringUtil.checkNullString(selectedProfile.getHeight()).isEmpty() ) {
                            height.setText("-");
                        } else {
                            height.setText(String.valueOf(selectedProfile.getHeight() + " cm"));
                        }

                        if (StringUtil.checkNullString(selectedProfile.getWeight()).isEmpty()) {
                            weight.setText("-");
                        } else {
                            weight.setText(String.valueOf(selectedProfile.getWeight() + " kg"));
                        }

                        // A BMI of 0 counts as missing. Otherwise the value is rounded and the
                        // unit is rendered with a superscript through Html.fromHtml, so 22.7 shows
                        // as 23 kg/m².
                        if (wearableModel.getBmi() != 0) {
                            bmi.setText(Html.fromHtml(StringUtil.capitalizeFirstString(df.format(wearableModel.getBmi()) + " kg/m<sup>2</sup>")));
                        } else {
                            bmi.setText("-");
                        }

                        if (wearableModel.getResting_heart() != 0) {
                            resting_heart_rate.setText(String.valueOf(df.format(wearableModel.getResting_heart()) + " bpm"));
                        } else {
                            resting_heart_rate.setText("-");
                        }


                        // An empty step string clears both steps and calories. Otherwise calories
                        // are the step count times AppConfig.DUMB_CALORIES_CONSTANT, rounded, and
                        // both are shown without a unit.
                        if (StringUtil.checkNullString(wearableModel.getStep()).isEmpty()) {
                            step_day.setText("-");
                            kalori_day.setText("-");
                        } else {
                            step_day.setText(df.format(Double.parseDouble(wearableModel.getStep())));

                            Double kal = Double.parseDouble(wearableModel.getStep()) * AppConfig.DUMB_CALORIES_CONSTANT;

                            kalori_day.setText(String.valueOf(df.format(kal)));
                        }
                        // Distance is the response value rounded to a whole number, with no unit
                        // added.
                        if (StringUtil.checkNullString(wearableModel.getDistance()).isEmpty()) {
                            distance_day.setText("-");
                        } else {
                            distance_day.setText(String.valueOf(df.format(Double.parseDouble(wearableModel.getDistance()))));
                        }

                        // Total sleep runs from the first entry's start to the last entry's end,
                        // so the list is read as ordered in time. Whole days and seconds are
                        // dropped. For example, 22:10 to 06:40 gives 510 minutes; awake entries of
                        // 20 and 15 minutes give "0 h 35 m" awake and 475 minutes, or "7 h 55 m",
                        // asleep.
                        if (wearableModel.getSleeps().size() > 0) {
                            // Timestamps must include milliseconds and a numeric zone offset to
                            // match this pattern. Any entry that fails to parse stops the span
                            // calculation, and the "-" branch further down then applies.
                            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            Date starts = new Date();
                            Date ends = new Date();
                            long seconds = 0;
                            long minutes = 0;
                            long hours = 0;
                            long days = 0;
                            int totalHour = 0;
                            int totalMinus = 0;
                            int total_awake_hour = 0;
                            int total_awake_minut = 0;
                            boolean sleepParsed = false;
                            try {
                                starts = originalFormat.parse(wearableModel.getSleeps().get(0).getStart_time());
                                ends = originalFormat.parse(wearableModel.getSleeps().get(wearableModel.getSleeps().size() - 1).getEnd_time());

                                long diff = Math.abs(starts.getTime() - ends.getTime());
                                seconds = diff / 1000 % 60;
                                minutes = diff / (60 * 1000) % 60;
                                hours = diff / (60 * 60 * 1000) % 24;
                                days = diff / (24 * 60 * 60 * 1000);
                                // Each long part fits in an int after the modulo, so this only
                                // converts the type.
                                totalHour = Integer.parseInt(String.valueOf(hours));
                                totalMinus = Integer.parseInt(String.valueOf(minutes));
                                sleepParsed = true;

                                // awake time is only summed when the overall sleep span could be read
                                for (int p = 0; p < wearableModel.getSleeps().size(); p++) {
                                    if (wearableModel.getSleeps().get(p).getCategory().equals("awake")) {
                                        starts = new Date();
                                        ends = new Date();
                                        try {
                                            starts = originalFormat.parse(wearableModel.getSleeps().get(p).getStart_time());
                                            ends = originalFormat.parse(wearableModel.getSleeps().get(p).getEnd_time());

                                            diff = Math.abs(starts.getTime() - ends.getTime());
                                            seconds = diff / 1000 % 60;
                                            minutes = diff / (60 * 1000) % 60;
                                            try {
                                                hours = diff / (60 * 60 * 1000) % 24;
                                                days = diff / (24 * 60 * 60 * 1000);
                                                total_awake_hour = total_awake_hour + Integer.parseInt(String.valueOf(hours));
                                                total_awake_minut = total_awake_minut + Integer.parseInt(String.valueOf(minutes));
                                            } catch (Exception e) {
                                            }

                                        } catch (Exception e) {
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Both sums are turned into minutes before subtracting, so awake
                            // minutes above 60 still carry correctly into hours.
                            int hoursTotal = (totalHour*60) + (totalMinus);
                            int hoursAwake = (total_awake_hour*60) + (total_awake_minut);
                            int totalsAwake = (hoursAwake/60);

                            int total_awake_minus = (hoursAwake%60);
                            aWake.setText(String.valueOf(totalsAwake + " h " + total_awake_minus + " m"));

                            int totalAsleep = (hoursTotal-hoursAwake);
                            int asleep_hour = (totalAsleep/60);
                            int asleep_minut = (totalAsleep%60);
                            aSleep.setText(String.valueOf(asleep_hour + " h "+asleep_minut+" m"));
                            SleepDuration.setText(String.valueOf(asleep_hour + " h "+asleep_minut+" m"));
                            // Replaces the zero values shown above with "-" when the overall span
                            // could not be read.
                            if (!sleepParsed) {
                                aWake.setText("-");
                                aSleep.setText("-");
                                SleepDuration.setText("-");
                            }

                        } else {
                            aWake.setText("-");
                            aSleep.setText("-");
                            SleepDuration.setText("-");
                        }

                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.syncing_success), Toast.LENGTH_SHORT).show();
                    } else {
                        aWake.setText("-");
                        aSleep.setText("-");
                        SleepDuration.setText("-");

                        heart_rate_day.setText("-");
                        resting_heart_rate.setText("-");
                        bmi.setText("-");

                        step_day.setText("-");
                        kalori_day.setText("-");
                        distance_day.setText("-");
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.empty), false);
                    }
                }
            }

            // The dialog is dismissed and the task removed even when the view is gone. The fields
            // are cleared and the server message is shown only while the fragment is usable.
            @Override
            protected void onFailedGetWearble(String message) {
                removeTask(this);
                if (DialogWearbleas != null) {
                    DialogWearbleas.dismiss();
                }
                if (!isFragmentSafety()) {
                    return;
                }
                aWake.setText("-");
                aSleep.setText("-");
                SleepDuration.setText("-");
                heart_rate_day.setText("-");
                resting_heart_rate.setText("-");
                bmi.setText("-");
                step_day.setText("-");
                kalori_day.setText("-");
                distance_day.setText("-");
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
            }
        };

        registerTask(taskGetWearbles);
        // The profile id is the task's only parameter, passed as a string.
        taskGetWearbles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.valueOf(selectedProfile.getId())});
    }

    /**
     * Fetches every heart-rate, step and sleep record of selectedProfile for the date range and
     * then opens the calendar. Each blank date input is sent as an empty string; a picked date is
     * sent formatted by sdf_raw.
     */
    private void getAllWearble(){
        dialog.show(getFragmentManager(), DIALOG_FRAGMENT_FLAG);
        WearbleRequest wearbleRequest = new WearbleRequest();
        wearbleRequest.setProfile_id(selectedProfile.getId());

        if(date_start.getDateString().isEmpty()) {
            wearbleRequest.setStart_date("");
        } else {
            wearbleRequest.setStart_date(String.valueOf(sdf_raw.format(date_start.getDate())));
        }


        if(date_end.getDateString().isEmpty()){
            wearbleRequest.setEnd_date("");
        } else {
            wearbleRequest.setEnd_date(String.valueOf(sdf_raw.format(date_end.getDate())));
        }


        // On success, the three field lists are replaced with the response lists. The list chosen
        // by selectClick is then turned into calendar marks, one CalendarDay per record, with
        // repeated days kept.
        TaskGetAllWearble take = new TaskGetAllWearble(getActivity()) {
            @Override
            protected void onSuccessGetAll(AllDataWearble allDataWearble) {
                if (isFragmentSafety()) {
                    removeTask(this);
                    HomeFragment.this.dialog.dismiss();
                    if (allDataWearble  != null){
                        APP.log("heart rate size : "+allDataWearble.getHeartrates().size() );
                        APP.log("step size : "+allDataWearble.getSteps().size() );
                        APP.log("Sleep size : "+allDataWearble.getSleeps().size() );


                        // The old lists are cleared before their references are replaced by the
                        // response lists.
                        listHeartrate.clear();
                        listSleep.clear();
                        listStep.clear();

                        listHeartrate=allDataWearble.getHeartrates();
                        listStep=allDataWearble.getSteps();
                        listSleep=allDataWearble.getSleeps();

                        if(selectClick==0){
                            ArrayList<CalendarDay> dates = new ArrayList<>();
                            APP.log("heart rate klik");
                            for (int i = 0; i <listHeartrate.size(); i++){
                                // DateFormat.parse(String) stops once the pattern is matched, so
                                // only the leading date part of each full timestamp is read.
                                // Records whose date cannot be parsed are skipped.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date strDate = null;
                                try {
                                    strDate = sdf.parse(listHeartrate.get(i).getStart_time());
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(strDate);
                                    dates.add(CalendarDay.from(calendar));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            tampilCalender(dates);
                        }else if (selectClick==1){
                            ArrayList<CalendarDay> dates = new ArrayList<>();
                            APP.log("step klik");
                            for (int i = 0; i <listStep.size(); i++){
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date  strDate = null;
                                try {
                                    strDate = sdf.parse(listStep.get(i).getStart_time());
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(strDate);
                                    dates.add(CalendarDay.from(calendar));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            tampilCalender(dates);
                        }else{
                            APP.log("sleep klik");
                            ArrayList<CalendarDay> dates = new ArrayList<>();
                            for (int i = 0; i <listSleep.size(); i++){
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date strDate = null;
                                try {
                                    strDate = sdf.parse(listSleep.get(i).getStart_time());
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(strDate);
                                    dates.add(CalendarDay.from(calendar));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            tampilCalender(dates);
                        }
                    }
                }
            }

            // A failed fetch only dismisses the loader and logs the message; no calendar is
            // opened.
            @Override
            protected void onFailedGetAll(String message) {
                removeTask(this);
                HomeFragment.this.dialog.dismiss();
                APP.log("Calender : "+message);
            }
        };
        registerTask(take);

        take.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new WearbleRequest[]{wearbleRequest});
    }

    /**
     * Shows a month calendar marking the given days. The tap listener reads selectClick and the
     * field lists at tap time, so it always works on the latest fetch.
     */
    private void tampilCalender( ArrayList<CalendarDay> dates){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature has to be called before setContentView, or the window rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calendar_detail);
        MaterialCalendarView widget = (MaterialCalendarView) dialog.findViewById(R.id.calendar_detail);
        RecyclerView list_data = (RecyclerView) dialog.findViewById(R.id.list_data);
        LinearLayout form_sleep = (LinearLayout) dialog.findViewById(R.id.form_sleep);
        TextViewBold sleep_durasi = (TextViewBold) dialog.findViewById(R.id.sleep_durasi);
        TextViewRegular sleep_detail = (TextViewRegular) dialog.findViewById(R.id.sleep_detail);

        // Both result areas stay hidden until the user taps a day.
        list_data.setVisibility(View.INVISIBLE);
        form_sleep.setVisibility(View.INVISIBLE);

        widget.invalidate();
        widget.removeDecorators();

        // Weeks start on Sunday and the calendar shows whole months.
        widget.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();

        widget.addDecorators(
                new HighlightWeekendsDecorator(),
                new OneDayDecorator()
        );



        // With no chosen start date, the calendar opens on the current month. Otherwise it opens
        // on the first event's date. When there are no events, only the weekend and one-day
        // decorators are kept.
        if (dates.size()>0) {
            APP.log("size date : "+dates.size());
            if (date_start.getDateString().isEmpty()) {
                widget.invalidate();
                widget.setCurrentDate(new Date());
            } else {
                widget.invalidate();
                widget.setCurrentDate(dates.get(0));
            }
            // Marks every fetched day. A day listed twice is still a single mark.
            widget.addDecorator(new EventDecorator(dates));
        } else {
            widget.removeDecorators();
            widget.addDecorators(new HighlightWeekendsDecorator(), new OneDayDecorator());
        }


         /*Date Selected Listener*/
        widget.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView,
                                       @NonNull CalendarDay date, boolean b) {
                APP.log("Date Selected : "+date);
                ArrayList<WearbleListModel> orm = new ArrayList<WearbleListModel>();
                // Heart-rate mode: each record whose start day equals the tapped day becomes one
                // row holding its HH:mm start and end and its value. The rows are shown in the
                // list and the summary form is hidden.
                if(selectClick==0){
                    list_data.setVisibility(View.VISIBLE);
                    form_sleep.setVisibility(View.GONE);

                    for (int i = 0; i <listHeartrate.size(); i++){
                        // The formats are created anew for every record. The local date_start and
                        // date_end strings hide the date-input fields of the same names inside
                        // this block.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                        try {
                            Date strDate = sdf.parse(listHeartrate.get(i).getStart_time());
                            Date startTime = spf.parse(listHeartrate.get(i).getStart_time());
                            Date endTime = spf.parse(listHeartrate.get(i).getEnd_time());
                            String date_start = String.valueOf(fmt.format(startTime));
                            String date_end = String.valueOf(fmt.format(endTime));
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(strDate);
                            if (date.equals(CalendarDay.from(calendar))){
                                WearbleListModel tampil = new WearbleListModel();
                                tampil.setDate_start(String.valueOf(date_start));
                                tampil.setDate_end(String.valueOf(date_end));
                                tampil.setValue(String.valueOf(listHeartrate.get(i).getValue()));
                                orm.add(tampil);
                            }
                        } catch (Exception e) {
                            APP.log(""+e);
                        }
                    }

                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    list_data.setHasFixedSize(true);
                    list_data.setLayoutManager(mLayoutManager);
                    WearbleListAdapter wearbleListAdapter = new WearbleListAdapter(getActivity(),orm,selectClick);
                    list_data.setAdapter(wearbleListAdapter);

                }else if(selectClick==1){
                    // Step mode: collects the tapped day's records the same way, then sums their
                    // values. For example, records of 1200 and 800 give 2000 steps, with calories
                    // and distance being that total times AppConfig's calorie and distance
                    // constants, rounded.
                    for (int i = 0; i <listStep.size(); i++){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                        try {
                            Date strDate = sdf.parse(listStep.get(i).getStart_time());
                            Date startTime = spf.parse(listStep.get(i).getStart_time());
                            Date endTime = spf.parse(listStep.get(i).getEnd_time());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(strDate);

                            String date_start = String.valueOf(fmt.format(startTime));
                            String date_end = String.valueOf(fmt.format(endTime));

                            if (date.equals(CalendarDay.from(calendar))){
                                WearbleListModel tampil = new WearbleListModel();
                                tampil.setDate_start(String.valueOf(date_start));
                                tampil.setDate_end(String.valueOf(date_end));
                                tampil.setValue(String.valueOf(listStep.get(i).getValue()));
                                orm.add(tampil);
                            }
                        } catch (Exception e) {
                            APP.log(""+e);
                        }
                    }

                    // When no step record matches the tapped day, both result areas stay hidden.
                    if(orm.size()>0){
                        DecimalFormat df = new DecimalFormat("#");
                        list_data.setVisibility(View.INVISIBLE);
                        form_sleep.setVisibility(View.VISIBLE);
                        sleep_durasi.setText(String.valueOf(getResources().getString(R.string.label_activity)));

                        int totalStep=0;
                        for (int i=0;i<orm.size(); i++){
                            totalStep = totalStep + Integer.parseInt(orm.get(i).getValue());
                        }

                        sleep_detail.setText(String.valueOf(
                                getResources().getString(R.string.label_steps)+" : "+totalStep+"\n"+
                                getResources().getString(R.string.label_calories_burned)+" : "+df.format(totalStep*AppConfig.DUMB_CALORIES_CONSTANT)+"\n"+
                                getResources().getString(R.string.label_distance)+" : "+df.format(totalStep*AppConfig.DUMB_DISTANCE_CONSTANT)
                        ));
                    }else{
                        list_data.setVisibility(View.INVISIBLE);
                        form_sleep.setVisibility(View.INVISIBLE);
                    }

                }else{

                    // Sleep mode: a sleep session is picked by taking the sleep_id of the first
                    // record that starts on the tapped day. A sleep_id of 0 means no record has
                    // matched yet.
                    int sleep_id=0;
                    for (int i = 0; i <listSleep.size(); i++){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                        try {
                            Date strDate = sdf.parse(listSleep.get(i).getStart_time());
                            Date startTime = spf.parse(listSleep.get(i).getStart_time());
                            Date endTime = spf.parse(listSleep.get(i).getEnd_time());

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(strDate);
                            if (date.equals(CalendarDay.from(calendar))){
                                if (sleep_id ==0) {
                                    sleep_id = listSleep.get(i).getSleep_id();
                                }
                            }
                        } catch (Exception e) {
                            APP.log(""+e);
                        }
                    }


                    // Collects every record of that session, including parts that start on another
                    // day.
                    ArrayList<SleepModel> orm_sleep = new ArrayList<SleepModel>();

                    for (int s = 0; s <listSleep.size(); s++){
                        if (sleep_id == listSleep.get(s).getSleep_id()){
                            orm_sleep.add(listSleep.get(s));
                        }

                    }

                    if (orm_sleep.size()>0){
                        list_data.setVisibility(View.INVISIBLE);
                        form_sleep.setVisibility(View.VISIBLE);

                        ArrayList<String> misSleepDurations = new ArrayList<String>();


                        String awake_start = "";
                        String awake_end = "";
                        String asleep_start = "";
                        String asleep_end = "";
                        int add_asleep = 0;
                        int add_awake = 0;
                        // consecutive entries of the same category are merged into one line
                        for (int i = 0; i < orm_sleep.size(); i++) {
                            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                            try {
                                Date startTime = spf.parse(orm_sleep.get(i).getStart_time());
                                Date endTime = spf.parse(orm_sleep.get(i).getEnd_time());

                                String date_start = String.valueOf(fmt.format(startTime));
                                String date_end = String.valueOf(fmt.format(endTime));


                                APP.log("time : "+date_start+" - "+date_end);
                                APP.log("kategori : "+orm_sleep.get(i).getCategory());
                                if (orm_sleep.get(i).getCategory().equals("asleep")){

                                    if (String.valueOf(asleep_start).isEmpty()){
                                        asleep_start = "" + date_start;
                                    }
                                    asleep_end = "" + date_end;
                                    add_awake = 0;
                                    String sleep = (getResources().getString(R.string.asleep)+" : "+asleep_start+" - "+asleep_end);
                                    if (add_asleep == 0) {
                                        misSleepDurations.add(sleep);
                                        awake_start  ="";
                                        add_asleep =1;
                                    } else {
                                        misSleepDurations.set(misSleepDurations.size() - 1, sleep);
                                        awake_start  ="";
                                    }
                                    add_awake = 0;
                                }else if (orm_sleep.get(i).getCategory().equals("awake")){
                                    if (String.valueOf(awake_start).isEmpty()){
                                        awake_start = "" + date_start;
                                    }
                                    awake_end = "" + date_end;
                                    String wake_ = (getResources().getString(R.string.awake)+" : "+awake_start+" - "+awake_end);
                                    if (add_awake == 0) {
                                        misSleepDurations.add(wake_);
                                        asleep_start = "";
                                        add_asleep =0;
                                        add_awake =1;
                                    } else {
                                        misSleepDurations.set(misSleepDurations.size() - 1, wake_);
                                        asleep_start = "";
                                        add_asleep =0;
                                    }
                                }
                            } catch (Exception e) {
                                APP.log(""+e);
                            }
                        }

                        // The duration adds up only the asleep entries of the session; awake time
                        // is not counted. With the example above, 2 h, 1 h and 3 h 50 m total "6 h
                        // 50 m".
                        if (misSleepDurations.size()>0){
                            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            Date starts = new Date();
                            Date ends = new Date();
                            long seconds = 0;
                            long minutes = 0;
                            long hours = 0;
                            long days = 0;
                            int totalHour = 0;
                            int totalMinus = 0;

                            for (int i = 0; i <listSleep.size(); i++) {
                                if (sleep_id == listSleep.get(i).getSleep_id()){
                                    if (listSleep.get(i).getCategory().equals("asleep")) {
                                        starts = new Date();
                                        ends = new Date();
                                        try {
                                            starts = originalFormat.parse(listSleep.get(i).getStart_time());
                                            ends = originalFormat.parse(listSleep.get(i).getEnd_time());
                                            long diff = Math.abs(starts.getTime() - ends.getTime());
                                            seconds = diff / 1000 % 60;
                                            minutes = diff / (60 * 1000) % 60;
                                            hours = diff / (60 * 60 * 1000) % 24;
                                            days = diff / (24 * 60 * 60 * 1000);
                                            totalHour = totalHour + Integer.parseInt(String.valueOf(hours));
                                            totalMinus = totalMinus + Integer.parseInt(String.valueOf(minutes));
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }

                            // The summary text holds one merged line per period, each followed by
                            // a newline.
                            String data = "";
                            for (int l=0;l<misSleepDurations.size(); l++){
                                data = data + misSleepDurations.get(l)+"\n";
                            }


                            // Adding the minutes before dividing carries any overflow into hours,
                            // so 40 and 30 minutes become 1 h 10 m.
                            int hoursTotal = (totalHour*60) + (totalMinus);

                            int totalsAwake = (hoursTotal/60);

                            int total_awake_minus = (hoursTotal%60);
                            sleep_durasi.setText(getResources().getString(R.string.label_sleep_duration)+" : "+ totalsAwake + " h " + total_awake_minus + " m");
                            sleep_detail.setText(String.valueOf(data));
                        }


                    }else{
                        list_data.setVisibility(View.INVISIBLE);
                        form_sleep.setVisibility(View.INVISIBLE);
                    }


                }
            }
        });

        dialog.show();
    }



    /**
     * Callbacks from the scan dialog. Closing it clears scanForBandDialog so the next button tap
     * can create a new one. Picking a band shows a cancellable progress dialog and asks the
     * service to connect.
     */
    class ConnectDevice implements ScanForBandDialog.OnDialogClosedCallback {
        @Override
        public void dismissed() {
            scanForBandDialog = null;
        }

        @Override
        public void connectTo(MiBandDevice device) {
            progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.connecting), true, true);
            UICommunicationService.getInstance().connectMiBand(device);
            // The progress dialog is dismissed after 15000 ms whatever the outcome of the
            // connection. The band label is not refreshed here; it changes on the next refresh or
            // profile switch.
            new Handler().postDelayed(new DissmissDialogConnectDevice(), 15000);
        }

        /**
         * Delayed task that closes the connecting dialog if one was created.
         */
        class DissmissDialogConnectDevice implements Runnable {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
