/*
 * Shows two tabs, clinics and doctors, for the profile currently chosen in the account, and lets
 * the user search, filter by connection status, open details and send connection requests. Network
 * tasks fetch each list: the full-list path stores every result through doctorDB and then reads
 * that profile's rows back, while the search path turns each result into an entity through
 * parseGetClinic or parseGetDoctor and shows them as returned. Lifecycle callbacks, tab switches,
 * the search boxes, the filter dialog and the profile selector all lead into getClinic, getDoctor,
 * the updateList methods or the processFilter methods, which share the adapters, the backing lists
 * and the loading and empty views. selectedProfile must be set before any of them runs, and the
 * flag fields decide which request is sent and which state the views start in.
 */
package com.galvovex.fragment.doctors;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.ClinicListAdapter;
import com.galvovex.adapter.DoctorListAdapter;
import com.galvovex.adapter.ProfileSelectorListAdapter;
import com.galvovex.api.TaskConnectClinic;
import com.galvovex.api.TaskGetAllClinic;
import com.galvovex.api.TaskGetAllDoctor;
import com.galvovex.api.TaskGetSearchClinic;
import com.galvovex.api.TaskGetSearchDoctor;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Doctor;
import com.galvovex.database.Profile;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.ClinicConnectRequest;
import com.galvovex.model.Response.BaseResponse;
import com.galvovex.model.Response.ClinicModel;
import com.galvovex.model.Response.ClinicSearchResponse;
import com.galvovex.model.Response.SyncDoctorResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.ButtonRegular;
import com.galvovex.view.TextViewRegular;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DoctorsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DoctorsFragment extends BaseFragmentWithActionBar {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Rebuilt on every updateListProfile call, so it always reflects the profiles read from
     * profileDB at that moment.
     */
    private ProfileSelectorListAdapter profileSelectorAdapter;
    /**
     * True while the profile selector is visible; only processAnimateSelectorProfile flips it, so
     * the selector state and this flag change together.
     */
    private boolean isShowSelectProfile;
    private ImageView scrollUp;
    private ViewAnimator selectProfileAnimator;
    private RecyclerView myProfileList;
    private ProfileEntity selectedProfile;
    private List<ProfileEntity> profiles;
    private Profile profileDB;
    /**
     * Chosen once in onCreate: the GlobalVar selection when it is non-zero, otherwise the id of
     * the account's first profile.
     */
    private int profileId;
    private DoctorListAdapter adapterDoctor;
    private List<DoctorEntity> doctorList;
    private RecyclerView doctorlist;
    private TabHost mTabHost;
    /**
     * loading is the spinner of the clinics tab and loading2 the spinner of the doctors tab; every
     * clinic path touches only the first and every doctor path only the second.
     */
    private ProgressBar loading,loading2;
    private ClinicListAdapter adapterClinic;
    /**
     * Holds clinics as DoctorEntity rows; getClinic replaces it with a new list on each call,
     * while updateListClinic, the load callbacks and processFilter append to it.
     */
    private List<DoctorEntity> clinicList;
    private RecyclerView cliniclist;
    private LinearLayout emptyClinic, emptyDoctor;
    private TextViewRegular emptyData, emptyDataDoctor;
    /**
     * Bound afresh from the dialog layout on every popUp call, so they refer to the most recently
     * opened dialog.
     */
    private RadioButton con_all, con_clinic, discon_clinic, pen_clinic, all_clinic, terdekat_clinic;
    private ButtonRegular yes_dialog, batal_dialog;
    private GPSTracker gps;
    private EditText textSearchKlinik, textSearchDoctor;
    private ImageView imageSearchKlinik, imageSearchDoctor;

    private boolean backDoctor = false;

    /**
     * One LoadingDialog instance shared by connectClinic and connectDoctor and shown while a
     * connect request is in flight.
     */
    private final LoadingDialog dialog = new LoadingDialog();
    String tabId1;

    Doctor doctorDB;
    private Double latitude_patient = 0.0,longitue_patient = 0.0;
    /**
     * status_con is "" for no filter or one of "connected", "disconnected" or "pending", as set by
     * the filter dialog; tab switches and profile switches reset it to "". tampil holds "all" or
     * "terdekat" from the same dialog.
     */
    private String status_con = "", tampil = "all";
    private String chek_long = null, chek_lat = null,status = null;
    Location location_pasien, location_clinic;
    /**
     * Set true when the doctors tab is chosen and false for the clinics tab; updateUI reads it to
     * reopen the doctors tab after a rebuild.
     */
    boolean chek = false;
    /**
     * True when the last refresh of that tab used the search box text; getClinic and getDoctor
     * read them to choose between the search request and the full-list request.
     */
    private boolean seacrh_text = false, seacrh_doctor = false;
    /**
     * One-shot flags: when true, the next full-list load first switches its tab to the loading
     * state and then clears the flag, so plain refreshes keep the current list on screen while the
     * request runs.
     */
    private boolean cekDataKLinik = false, cekDataDoctor = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment DoctorsFragment.
     */
    public static DoctorsFragment newInstance() {
        // Delegates with two empty strings, so the arguments bundle always carries both keys.
        return newInstance("", "");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment DoctorsFragment.
     */
    public static DoctorsFragment newInstance(String param1, String param2) {
        // Parameters go into the arguments bundle through setArguments, which Android keeps when
        // it recreates the fragment, and onCreate reads them back from there.
        DoctorsFragment fragment = new DoctorsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DoctorsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        // Reads the search boxes, so the view must already be bound by initView. Setting the flag
        // from the box text means a resumed screen repeats whatever query is still typed, or
        // reloads the full list when the box is empty.
        if(textSearchKlinik.getText().toString().isEmpty()){
            seacrh_text = false;
            getClinic();
        }else{
            seacrh_text = true;
            getClinic();
        }


        if(textSearchDoctor.getText().toString().isEmpty()){
            seacrh_doctor = false;
            getDoctor();
        }else{
            seacrh_doctor = true;
            getDoctor();
        }
        // The network requests above are sent before the base class resume runs; the bottom menu
        // is then shown through the activity's static instance.
        super.onResume();
        DashboardActivity.instance.showBottomMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        doctorDB = new Doctor(getBaseActivity());
        profileDB = new Profile(getActivity());
        // Loads every profile of the account whose id is stored under the "current_account"
        // preference.
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));

        // A GlobalVar value of 0 means no profile was chosen yet, so the first profile is used;
        // this requires the account to have at least one profile, since get(0) on an empty list
        // throws.
        if (GlobalVar.getInstance().getSelectedProfile() == 0) {
            profileId = profiles.get(0).getId();
        } else {
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }

        // Reloads the profile by id so selectedProfile is the entity profileDB returns rather than
        // the list element.
        selectedProfile = profileDB.getProfileById(profileId);

        // GlobalVar is updated before the first requests. The getClinic and getDoctor calls that
        // follow run with every search and cekData flag still false, so they touch no view before
        // sending; this matters because the Android fragment lifecycle runs onCreate before the
        // view is created.
        setGlobalProfile();

        // GET ALL CLINIC
        getClinic();

        // GET ALL DOCTOR
        getDoctor();

        tabId1 = getResources().getString(R.string.clinics);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_doctors;
    }

    @Override
    public void initView(View parent) {
        selectProfileAnimator = (ViewAnimator) parent.findViewById(R.id.select_profile_animator);
        myProfileList = (RecyclerView) parent.findViewById(R.id.myProfileList);
        scrollUp = (ImageView) parent.findViewById(R.id.scrollUp);

        loading = (ProgressBar) parent.findViewById(R.id.loading);
        loading2 = (ProgressBar) parent.findViewById(R.id.loading2);
        cliniclist = (RecyclerView) parent.findViewById(R.id.clinic_list);
        doctorlist = (RecyclerView) parent.findViewById(R.id.doctor_list);
        emptyClinic = (LinearLayout) parent.findViewById(R.id.emptyClinic);
        emptyDoctor = (LinearLayout) parent.findViewById(R.id.emptyDoctor);
        emptyData = (TextViewRegular) parent.findViewById(R.id.emptyData);
        emptyDataDoctor = (TextViewRegular) parent.findViewById(R.id.emptyDataDoctor);

        textSearchKlinik = (EditText) parent.findViewById(R.id.textSearchKlinik);
        textSearchDoctor = (EditText) parent.findViewById(R.id.textSearchDoctor);

        imageSearchKlinik = (ImageView) parent.findViewById(R.id.imageSearchKlinik);
        imageSearchDoctor = (ImageView) parent.findViewById(R.id.imageSearchDoctor);

        // Default empty-state text for both tabs; the load paths replace it with
        // clinic_empty_subtitle or doctor_empty_subtitle when a request returns nothing.
        emptyDataDoctor.setText(getResources().getString(R.string.attachment_upload_content));
        emptyData.setText(getResources().getString(R.string.attachment_upload_content));

        mTabHost = (TabHost) parent.findViewById(R.id.tabHost);
        // setupTabs needs mTabHost bound first, since it calls setup and adds both tabs to it.
        setupTabs();

        // Starting Logging For DashboardDoctors //

        LogTrackContent.setViewEvent("VIEW LIST DOCTORS/CLINICS",
                "DASHBOARD", "DASHBOARD DOCTORS 4");

    }

    private void setupTabs(){
        mTabHost.setup();
        // Each tab's tag is its localized title, and the tab-change listener compares against the
        // same two strings, so tag and title must come from the same resource. Clinics is added
        // first, which makes index 1 the doctors tab that updateUI selects.
        TabHost.TabSpec spec1=mTabHost.newTabSpec(getResources().getString(R.string.clinics));
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(createTabView(getBaseActivity(),getResources().getString(R.string.clinics), R.layout.tabs_view));
        mTabHost.addTab(spec1);
        TabHost.TabSpec spec2=mTabHost.newTabSpec(getResources().getString(R.string.doctors));
        spec2.setContent(R.id.tab2);
        spec2.setIndicator(createTabView(getBaseActivity(),getResources().getString(R.string.doctors), R.layout.tabs_view2));
        mTabHost.addTab(spec2);
    }

    /**
     * Inflates the indicator layout without a parent and sets its tabsText label to the given text
     * at a fixed 16sp.
     */
    private static View createTabView(final Context context, final String text, int resource){
        View view = LayoutInflater.from(context).inflate(resource, null);
        TextView tv = (TextView)view.findViewById(R.id.tabsText);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP ,16);
        tv.setText(text);
        return view;
    }

    @Override
    public void setUICallbacks() {
        // The action bar icons route here: the right icon opens the filter dialog, the left icon
        // toggles the profile selector, and the second right icon pushes MainMessageFragment with
        // an empty arguments bundle.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onRightIconClick() {
                popUp();
            }

            @Override
            public void onLeftIconClick() {
                processAnimateSelectorProfile();
            }

            @Override
            public void onSelectIconClick() {

            }

            @Override
            public void onRight2IconClick() {
                MainMessageFragment main = new MainMessageFragment();
                Bundle args = new Bundle();

                main.setArguments(args);
                DashboardActivity.instance.pushFragmentDashboard(main);
            }
        });

        scrollUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processAnimateSelectorProfile();
            }
        });

        // Each tab switch clears the status filter and forces the chosen tab into its loading
        // state before reloading it; for example, picking the doctors tab sets status_con to "",
        // cekDataDoctor and chek to true, and calls getDoctor. A tab id matching neither title
        // does nothing.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                APP.log("TAB : "+tabId);
                if(!getResources().getString(R.string.clinics).equals(tabId)) {
                    if(getResources().getString(R.string.doctors).equals(tabId)) {
                        APP.logError("GET DOCTORS");
                        status_con = "";
                        cekDataDoctor = true;
                        chek = true;
                        getDoctor();
                    }
                }else {
                    chek = false;
                    status_con = "";
                    cekDataKLinik = true;

                    APP.logError("GET CLINICS");
                    getClinic();
                }
            }
        });

        // An empty box reloads the full clinic list and raises cekDataKLinik so the spinner shows;
        // a non-empty box sends a search, whose branch in getClinic shows the loading state on its
        // own.
        imageSearchKlinik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textSearchKlinik.getText().toString().isEmpty()){
                    seacrh_text = false;
                    cekDataKLinik = true;
                    getClinic();
                }else{
                    seacrh_text = true;
                    getClinic();
                }
            }
        });

        // Same rule as the clinic search icon, applied to the doctors tab through seacrh_doctor
        // and cekDataDoctor.
        imageSearchDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(textSearchDoctor.getText().toString().isEmpty()){
                    seacrh_doctor = false;
                    cekDataDoctor = true;
                    getDoctor();
                }else{
                    seacrh_doctor = true;
                    getDoctor();
                }
            }
        });

        // Only the keyboard's search action is handled: the keyboard is hidden, the same
        // empty-or-search choice as the icon is made, and true is returned to consume the event.
        // Other actions return false so default handling continues.
        textSearchKlinik.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FunctionUtil.hideKeyboard(getActivity());
                    if(textSearchKlinik.getText().toString().isEmpty()){
                        seacrh_text = false;
                        cekDataKLinik = true;
                        getClinic();
                    }else{
                        seacrh_text = true;
                        getClinic();
                    }
                    return true;
                }
                return false;
            }
        });

        // Keyboard search for the doctors tab, following the same rules as the clinic box above.
        textSearchDoctor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FunctionUtil.hideKeyboard(getActivity());
                    if(textSearchDoctor.getText().toString().isEmpty()){
                        seacrh_doctor = false;
                        cekDataDoctor = true;
                        getDoctor();
                    }else{
                        seacrh_doctor = true;
                        getDoctor();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void updateUI() {
        // The left icon shows the selected profile's avatar, so this must run after
        // selectedProfile changes; the right icons are the filter and chat buttons wired in
        // setUICallbacks.
        getBaseActivity().setLeftIcon(selectedProfile.getAvatarUrl());
        getBaseActivity().setRightIcon(R.drawable.icon_filter);
        getBaseActivity().setRightIcon2(R.drawable.ic_chat);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        // Rebuilds the profile selector first, then fills both tabs from the local database
        // without waiting for the network.
        updateListProfile();
        updateListClinic();
        updateListDoctor();

        // chek is true when the doctors tab was last chosen, so a rebuild reopens that tab instead
        // of the default clinics tab.
        if (chek) {
            mTabHost.setCurrentTab(1);
        }

    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.doctors);
    }

    /**
     * Shows the clinics already stored in doctorDB for the selected profile, with no network
     * request. A new adapter is created so the list starts empty before the rows are added.
     */
    private void updateListClinic() {
        emptyData.setText(getResources().getString(R.string.attachment_upload_content));
        loading.setVisibility(View.VISIBLE);
        cliniclist.setVisibility(View.GONE);

        adapterClinic = new ClinicListAdapter(getActivity(), new MyClinicAdapterListener());

        cliniclist.invalidate();
        List<DoctorEntity> clinicByProfileId = doctorDB.getClinicByProfileId(selectedProfile.getId());

        // With no stored clinics the empty container is shown while the default text set above is
        // kept.
        if (!clinicByProfileId.isEmpty()) {

            loading.setVisibility(View.GONE);
            cliniclist.setVisibility(View.VISIBLE);

            for (DoctorEntity e : clinicByProfileId) {
                clinicList.add(e);
                adapterClinic.addItem(e);
            }
            cliniclist.setAdapter(adapterClinic);
            cliniclist.setHasFixedSize(true);
            cliniclist.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            loading.setVisibility(View.GONE);
            cliniclist.setVisibility(View.GONE);
            emptyClinic.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Doctor counterpart of updateListClinic: reads stored doctors for the selected profile and
     * shows them, or shows the empty container when there are none.
     */
    private void updateListDoctor() {
        emptyDataDoctor.setText(getResources().getString(R.string.attachment_upload_content));
        loading2.setVisibility(View.VISIBLE);
        doctorlist.setVisibility(View.GONE);

        adapterDoctor = new DoctorListAdapter(getActivity(), new MyDoctorAdapterListener());

        doctorlist.invalidate();
        List<DoctorEntity> doctorByProfileId = doctorDB.getDoctorByProfileId(selectedProfile.getId());

        if (!doctorByProfileId.isEmpty()) {
            doctorlist.setVisibility(View.VISIBLE);
            loading2.setVisibility(View.GONE);

            for (DoctorEntity e : doctorByProfileId) {
                doctorList.add(e);
                adapterDoctor.addItem(e);
            }
            doctorlist.setAdapter(adapterDoctor);
            doctorlist.setHasFixedSize(true);
            doctorlist.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            loading2.setVisibility(View.GONE);
            doctorlist.setVisibility(View.GONE);
            emptyDoctor.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Publishes both the id and the entity through GlobalVar; processSelectedProfile and onCreate
     * call this right after selectedProfile changes.
     */
    private void setGlobalProfile() {

        GlobalVar.getInstance().setSelectedProfile(selectedProfile.getId());
        GlobalVar.getInstance().setProfile(selectedProfile);
    }

    /**
     * Lists every profile of the current account and marks in profileDB only the one whose id
     * matches selectedProfile as current, clearing the mark on every other profile of the account.
     */
    private void updateListProfile() {
        profileSelectorAdapter = new ProfileSelectorListAdapter(getActivity(), new MyProfileSelectorAdapterListener(), false);
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));

        for (ProfileEntity e : profiles) {
            profileSelectorAdapter.addItem(e);
            if(e.getId() == selectedProfile.getId()) {
                profileDB.updateSelectedCurrentProfile(e, true);
            } else
                profileDB.updateSelectedCurrentProfile(e, false);
        }

        myProfileList.setAdapter(profileSelectorAdapter);
        profileSelectorAdapter.notifyDataSetChanged();

        myProfileList.setHasFixedSize(true);
        myProfileList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Both animations are loaded on each call and applied to the animator before the visibility
     * flip; for example, with isShowSelectProfile false the flag becomes true and the selector
     * appears using the slide_in_top animation.
     */
    private void processAnimateSelectorProfile() {
        Animation in = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_top),
                out = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_bottom);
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
     * Tapping a profile closes the selector first and then switches every list to that profile.
     */
    private class MyProfileSelectorAdapterListener implements ProfileSelectorListAdapter.Listener {
        @Override
        public void onListItemClick(ProfileEntity item) {
            processAnimateSelectorProfile();
            processSelectedProfile(item);
        }

        @Override
        public void onSelectedProfile(ProfileEntity item) {

        }
    }

    /**
     * Order matters: selectedProfile is replaced and published, updateUI redraws from the local
     * database for the new profile, then both network loads run for it.
     */
    private void processSelectedProfile(ProfileEntity profile) {
        this.selectedProfile = profile;
        setGlobalProfile();

        updateUI();

        getClinic();

        getDoctor();

        // Cleared after the reloads, so the next filter dialog opens with the "all connections"
        // option checked.
        status_con = "";
    }

    /**
     * Each call starts with a fresh backing list and adapter, then sends either the full-list
     * request or the search request depending on seacrh_text.
     */
    private void getClinic() {
        clinicList = new ArrayList<>();
        adapterClinic = new ClinicListAdapter(getActivity(),new MyClinicAdapterListener());
        if(!seacrh_text) {

            // Only a tab switch or an empty search submission raises cekDataKLinik, so those are
            // the only full-list loads that hide the current list before the response.
            if(cekDataKLinik) {
                cekDataKLinik = false;

                loading.setVisibility(View.VISIBLE);
                cliniclist.setVisibility(View.GONE);
                emptyData.setVisibility(View.GONE);
                emptyClinic.setVisibility(View.GONE);
            }

            TaskGetAllClinic task = new TaskGetAllClinic(getActivity()) {
                @Override
                protected void onSuccessGetClinic(ClinicSearchResponse result) {
                    // The task is removed first so it is unregistered even when the fragment is no
                    // longer usable.
                    removeTask(this);

                    // isFragmentSafety is checked before any view is touched; when it returns
                    // false the result is dropped without further work.
                    if (!isFragmentSafety())
                        return;

                    // Success requires status 1 and at least one clinic; any other response shows
                    // the empty state with clinic_empty_subtitle.
                    if (result.getStatus() == 1 && result.getClinic() != null &&result.getClinic().size() > 0) {
                        // Every returned clinic is stored for the selected profile through
                        // parseClinic, and the list shown is then read back from doctorDB instead
                        // of using the response directly.
                        for (ClinicModel clinic : result.getClinic()) {
                            doctorDB.parseClinic(clinic, selectedProfile.getId());
                        }

                        List<DoctorEntity> clinicByProfileId = doctorDB.getClinicByProfileId(selectedProfile.getId());

                        if(!clinicByProfileId.isEmpty()) {
                            // A fresh adapter replaces the one built at the start of getClinic
                            // before the stored rows are added.
                            adapterClinic = new ClinicListAdapter(getActivity(), new MyClinicAdapterListener());

                            loading.setVisibility(View.GONE);
                            cliniclist.setVisibility(View.VISIBLE);

                            for (DoctorEntity e : clinicByProfileId) {
                                clinicList.add(e);
                                adapterClinic.addItem(e);
                            }

                            cliniclist.setAdapter(adapterClinic);
                            cliniclist.setHasFixedSize(true);
                            cliniclist.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else {
                            loading.setVisibility(View.GONE);
                            cliniclist.setVisibility(View.GONE);
                            emptyClinic.setVisibility(View.VISIBLE);

                        }

                    } else {
                        loading.setVisibility(View.GONE);
                        cliniclist.setVisibility(View.GONE);
                        emptyClinic.setVisibility(View.VISIBLE);
                        emptyData.setVisibility(View.VISIBLE);

                        emptyData.setText(getResources().getString(R.string.clinic_empty_subtitle));
                    }
                }

                @Override
                protected void onFailedGetClinic(String error) {
                    removeTask(this);

                    if (isFragmentSafety())
                        showClinicLoadFailed();
                }
            };
            // The task is registered before it starts and removes itself in each callback; the
            // profile id is its only parameter.
            registerTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedProfile.getId());
        } else{
            // The search branch always resets the tab to the loading state, regardless of
            // cekDataKLinik.
            emptyClinic.setVisibility(View.GONE);
            emptyData.setVisibility(View.GONE);

            emptyData.setText(getResources().getString(R.string.attachment_upload_content));
            loading.setVisibility(View.VISIBLE);
            cliniclist.setVisibility(View.GONE);

            adapterClinic = new ClinicListAdapter(getActivity(), new MyClinicAdapterListener());

            // The query text and profile id are captured when the request is sent, so editing the
            // box afterwards does not change this request.
            final String pick = textSearchKlinik.getText().toString();
            final String id = String.valueOf(selectedProfile.getId());
            TaskGetSearchClinic task = new TaskGetSearchClinic(getBaseActivity()){
                @Override
                protected void onSuccessGetSearchClinic(ClinicSearchResponse result) {
                    removeTask(this);

                    if (!isFragmentSafety())
                        return;

                    // Same success test as the full-list load; here the result rows are shown
                    // directly instead of being read back from doctorDB.
                    if(result.getStatus() == 1 && result.getClinic() != null && result.getClinic().size() > 0) {
                        emptyData.setText(getResources().getString(R.string.attachment_upload_content));
                        loading.setVisibility(View.VISIBLE);
                        cliniclist.setVisibility(View.GONE);

                        adapterClinic = new ClinicListAdapter(getActivity(), new MyClinicAdapterListener());

                        cliniclist.invalidate();

                        loading.setVisibility(View.GONE);
                        cliniclist.setVisibility(View.VISIBLE);
                        emptyClinic.setVisibility(View.GONE);

                        for (ClinicModel item : result.getClinic()) {
                            DoctorEntity clinic = new DoctorEntity();

                            // parseGetClinic builds the entity for the selected profile, replacing
                            // the placeholder created on the line above.
                            clinic = doctorDB.parseGetClinic(item, selectedProfile.getId());

                            clinicList.add(clinic);

                            adapterClinic.addItem(clinic);
                        }

                        cliniclist.setAdapter(adapterClinic);
                        cliniclist.setHasFixedSize(true);
                        cliniclist.setLayoutManager(new LinearLayoutManager(getActivity()));
                    } else {
                        loading.setVisibility(View.GONE);
                        cliniclist.setVisibility(View.GONE);
                        emptyClinic.setVisibility(View.VISIBLE);
                        emptyData.setVisibility(View.VISIBLE);

                        emptyData.setText(getResources().getString(R.string.clinic_empty_subtitle));
                    }
                }

                @Override
                protected void onFailedGetSearchClinic(String error) {
                    removeTask(this);

                    if (isFragmentSafety())
                        showClinicLoadFailed();
                }
            };
            registerTask(task);
            // Parameters go as profile id then query; the doctor search further down passes the
            // query first, so the two calls are not interchangeable.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, pick);
        }
    }

    /** A failed clinic load hides the spinner and shows the clinics' empty state. */
    private void showClinicLoadFailed() {
        loading.setVisibility(View.GONE);
        cliniclist.setVisibility(View.GONE);
        emptyClinic.setVisibility(View.VISIBLE);
        emptyData.setVisibility(View.VISIBLE);
        emptyData.setText(getResources().getString(R.string.clinic_empty_subtitle));
    }

    /**
     * Doctor counterpart of getClinic with the branch test reversed: a search when seacrh_doctor
     * is true, otherwise the full-list request.
     */
    private void getDoctor() {
        doctorList = new ArrayList<>();
        adapterDoctor = new DoctorListAdapter(getActivity(),new MyDoctorAdapterListener());
        if(seacrh_doctor) {
            emptyDoctor.setVisibility(View.GONE);
            emptyDataDoctor.setVisibility(View.GONE);

            emptyDataDoctor.setText(getResources().getString(R.string.attachment_upload_content));
            loading2.setVisibility(View.VISIBLE);
            doctorlist.setVisibility(View.GONE);

            adapterDoctor = new DoctorListAdapter(getActivity(), new MyDoctorAdapterListener());

            // The query and profile id are fixed at send time, as in the clinic search.
            final String pick = textSearchDoctor.getText().toString();
            final String id = String.valueOf(selectedProfile.getId());
            TaskGetSearchDoctor task = new TaskGetSearchDoctor(getBaseActivity()){
                @Override
                protected void onSuccessGetSearchDoctor(List<SyncDoctorResponse> result) {
                    removeTask(this);

                    if (!isFragmentSafety())
                        return;

                    // The doctor search result is a plain list with no status field, so a null or
                    // empty list is the only case that shows doctor_empty_subtitle.
                    if(result != null && result.size() > 0) {
                        emptyDataDoctor.setText(getResources().getString(R.string.attachment_upload_content));
                        loading2.setVisibility(View.VISIBLE);
                        doctorlist.setVisibility(View.GONE);

                        adapterDoctor = new DoctorListAdapter(getActivity(), new MyDoctorAdapterListener());

                        doctorlist.invalidate();

                        doctorlist.setVisibility(View.VISIBLE);
                        loading2.setVisibility(View.GONE);
                        emptyDoctor.setVisibility(View.GONE);
                        for (SyncDoctorResponse item : result) {
                            DoctorEntity doctor = new DoctorEntity();

                            // parseGetDoctor builds the entity for the selected profile, replacing
                            // the placeholder created above.
                            doctor = doctorDB.parseGetDoctor(item, selectedProfile.getId());

                            doctorList.add(doctor);

                            adapterDoctor.addItem(doctor);
                        }

                        doctorlist.setAdapter(adapterDoctor);
                        doctorlist.setHasFixedSize(true);
                        doctorlist.setLayoutManager(new LinearLayoutManager(getActivity()));
                    } else {
                        loading2.setVisibility(View.GONE);
                        doctorlist.setVisibility(View.GONE);
                        emptyDoctor.setVisibility(View.VISIBLE);
                        emptyDataDoctor.setVisibility(View.VISIBLE);

                        emptyDataDoctor.setText(getResources().getString(R.string.doctor_empty_subtitle));
                    }
                }

                @Override
                protected void onFailedGetSearchDoctor(String error) {
                    removeTask(this);

                    if (isFragmentSafety())
                        showDoctorLoadFailed();
                }
            };
            registerTask(task);
            // Parameters go as query then profile id.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pick, id);
        } else {

            // A tab switch or an empty search raises cekDataDoctor, which hides the current list
            // until this request returns.
            if(cekDataDoctor) {
                cekDataDoctor = false;
            loading2.setVisibility(View.VISIBLE);
            doctorlist.setVisibility(View.GONE);
            emptyDoctor.setVisibility(View.GONE);
            emptyDataDoctor.setVisibility(View.GONE);
            }

            TaskGetAllDoctor task = new TaskGetAllDoctor(getActivity()) {
                @Override
                protected void onSuccessGetDoctor(List<SyncDoctorResponse> result) {
                    removeTask(this);

                    if (!isFragmentSafety())
                        return;

                    // Each returned doctor is stored for the selected profile through parseDoctor,
                    // then the shown list is read back from doctorDB.
                    if (result != null && result.size() > 0) {
                        for (SyncDoctorResponse doctor : result) {
                            doctorDB.parseDoctor(doctor, selectedProfile.getId());
                        }

                        List<DoctorEntity> doctorByProfileId = doctorDB.getDoctorByProfileId(selectedProfile.getId());

                        if(!doctorByProfileId.isEmpty()) {
                            adapterDoctor = new DoctorListAdapter(getActivity(), new MyDoctorAdapterListener());
                            // doctorList is reset again here because updateListDoctor or
                            // processFilterDoctor may have appended to it while the request was
                            // running.
                            doctorList = new ArrayList<>();
                            doctorlist.invalidate();
                            doctorlist.setVisibility(View.VISIBLE);
                            loading2.setVisibility(View.GONE);

                            for (DoctorEntity e : doctorByProfileId) {
                                doctorList.add(e);
                                adapterDoctor.addItem(e);
                            }

                            doctorlist.setAdapter(adapterDoctor);
                            doctorlist.setHasFixedSize(true);
                            doctorlist.setLayoutManager(new LinearLayoutManager(getActivity()));
                        } else {
                            loading2.setVisibility(View.GONE);
                            doctorlist.setVisibility(View.GONE);
                            emptyDoctor.setVisibility(View.VISIBLE);
                            emptyDataDoctor.setVisibility(View.VISIBLE);

                            emptyDataDoctor.setText(getResources().getString(R.string.doctor_empty_subtitle));
                        }

                    } else {
                        // Null or empty results show the doctors' empty state with
                        // doctor_empty_subtitle.
                        loading2.setVisibility(View.GONE);
                        doctorlist.setVisibility(View.GONE);
                        emptyDoctor.setVisibility(View.VISIBLE);
                        emptyDataDoctor.setVisibility(View.VISIBLE);

                        emptyDataDoctor.setText(getResources().getString(R.string.doctor_empty_subtitle));
                    }
                }

                @Override
                protected void onFailedGetDoctor(String error) {
                    removeTask(this);

                    if (isFragmentSafety())
                        showDoctorLoadFailed();
                }
            };
            registerTask(task);
            // Registered and started like the clinic load, with the profile id as its only
            // parameter.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedProfile.getId());
        }
    }

    /** A failed doctor load hides the spinner and shows the doctors' empty state. */
    private void showDoctorLoadFailed() {
        loading2.setVisibility(View.GONE);
        doctorlist.setVisibility(View.GONE);
        emptyDoctor.setVisibility(View.VISIBLE);
        emptyDataDoctor.setVisibility(View.VISIBLE);
        emptyDataDoctor.setText(getResources().getString(R.string.doctor_empty_subtitle));
    }

    /**
     * Sends a connection request from the selected profile to the given clinic; both ids are
     * turned into strings by concatenation with an empty string.
     */
    private void connectClinic(final DoctorEntity item) {
        dialog.show(getFragmentManager(),"DF_FLAG");
        ClinicConnectRequest req = new ClinicConnectRequest();
        req.setProfile_id(selectedProfile.getId() + "");
        req.setClinic_id(item.getId() + "");

        TaskConnectClinic task = new TaskConnectClinic(getActivity()) {
            @Override
            protected void onSuccessConnect(BaseResponse result) {

                // On success the item is marked "pending" in the local database through a new
                // Doctor helper, then the clinic tab is reloaded so the row shows its new status.
                dialog.dismiss();
                Doctor db = new Doctor(getActivity());
                db.setStatusRequestConnect(item, "pending");

                getClinic();
            }

            @Override
            protected void onFailedConnect(String error) {
                // On failure the loading dialog is dismissed only if it is resumed; the local
                // status stays as it was and no message is shown.
                if (dialog.isResumed())
                    dialog.dismiss();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
    }

    /**
     * Uses the same clinic connect request, carrying the doctor's id in the clinic_id field, and
     * reloads the doctors tab on success.
     */
    private void connectDoctor(final DoctorEntity item) {
        dialog.show(getFragmentManager(),"DF_FLAG");
        ClinicConnectRequest req = new ClinicConnectRequest();
        req.setProfile_id(selectedProfile.getId() + "");
        req.setClinic_id(item.getId() + "");

        TaskConnectClinic task = new TaskConnectClinic(getActivity()) {
            @Override
            protected void onSuccessConnect(BaseResponse result) {

                dialog.dismiss();
                Doctor db = new Doctor(getActivity());
                db.setStatusRequestConnect(item, "pending");

                getDoctor();
            }

            @Override
            protected void onFailedConnect(String error) {
                // Same failure handling as connectClinic.
                if (dialog.isResumed())
                    dialog.dismiss();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
    }

    /**
     * Opening a clinic passes the whole entity as the Serializable argument "item" to
     * DetailClinicFragment.
     */
    private class MyClinicAdapterListener implements ClinicListAdapter.Listener {
        @Override
        public void onListItemClick(DoctorEntity item) {
            DetailClinicFragment main = new DetailClinicFragment();
            Bundle args = new Bundle();

            args.putSerializable("item", item);

            main.setArguments(args);
            DashboardActivity.instance.pushFragmentDashboard(main);
        }

        @Override
        public void onConnectClinic(DoctorEntity item) {
            // Only a "disconnected" item sends a request; taps on connected or pending items, or
            // items with a null status, are ignored.
            if ("disconnected".equals(item.getStatus_request()))
                connectClinic(item);
        }
    }

    private class MyDoctorAdapterListener implements DoctorListAdapter.Listener {
        @Override
        public void onListItemClick(DoctorEntity item) {
            // DetailDoctorsFragment receives only the doctor's id, through initData rather than an
            // arguments bundle.
            DetailDoctorsFragment main = new DetailDoctorsFragment();

            main.initData(item.getId());

            DashboardActivity.instance.pushFragmentDashboard(main);
        }

        @Override
        public void onConnectDoctor(DoctorEntity item) {
            // As with clinics, only a "disconnected" doctor triggers a connection request.
            if ("disconnected".equals(item.getStatus_request()))
                connectDoctor(item);
        }
    }


    /**
     * Builds a new filter dialog on each call with a transparent background and no title. It is
     * not cancelable, so back presses and outside taps leave it open and only its two buttons
     * close it.
     */
    public void popUp() {

        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_location_cinic);

        con_all = (RadioButton) dialog.findViewById(R.id.con_all);
        con_clinic = (RadioButton) dialog.findViewById(R.id.con_clinic);
        pen_clinic = (RadioButton) dialog.findViewById(R.id.pen_clinic);
        discon_clinic = (RadioButton) dialog.findViewById(R.id.discon_clinic);

        all_clinic = (RadioButton) dialog.findViewById(R.id.all_clinic);
        terdekat_clinic = (RadioButton) dialog.findViewById(R.id.terdekat_clinic);

        yes_dialog= (ButtonRegular) dialog.findViewById(R.id.yes_dialog);
        batal_dialog = (ButtonRegular) dialog.findViewById(R.id.batal_dialog);

        // Every value this class assigns to status_con is one of these four literals, so one
        // branch matches and its radio button starts checked.
        if(status_con == "") {
            con_all.setChecked(true);
        } else if(status_con == "connected") {
            con_clinic.setChecked(true);
        } else if(status_con == "disconnected") {
            discon_clinic.setChecked(true);
        } else if(status_con == "pending") {
            pen_clinic.setChecked(true);
        }

        // Any tampil value other than "all" checks the terdekat option.
        if(tampil == "all") {
            all_clinic.setChecked(true);
        } else {
            terdekat_clinic.setChecked(true);
        }

        yes_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the checked radio button back to status_con; for example, checking the
                // pending button gives "pending", and the filters then query doctorDB with
                // "pending" and the selected profile id.
                if(con_clinic.isChecked()) {
                    status_con = "connected";
                } else if(discon_clinic.isChecked()) {
                    status_con = "disconnected";
                } else if(pen_clinic.isChecked()) {
                    status_con = "pending";
                } else {
                    status_con = "";
                }

                if(all_clinic.isChecked()) {
                    tampil = "all";
                } else {
                    tampil = "terdekat";
                }

                // A new GPSTracker is created on each confirmation and its longitude and latitude
                // are stored in the patient fields.
                gps = new GPSTracker(getBaseActivity());
                longitue_patient = gps.getLongitude();
                latitude_patient = gps.getLatitude();

                // The same status filter is applied to both tabs, then the dialog is closed.
                processFilter();
                processFilterDoctor();

                dialog.cancel();
            }
        });

        batal_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Filters from the local database only and sends no request, so it shows whatever the last
     * loads stored for the selected profile.
     */
    private void processFilter() {

        cliniclist.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        adapterClinic = new ClinicListAdapter(getActivity(), new MyClinicAdapterListener());

        cliniclist.invalidate();

        APP.log("status : " + status_con);
        List<DoctorEntity> clinicByProfileId = null;

        // An empty status_con loads every stored clinic for the profile; any other value loads
        // only clinics with that connection status.
        if(StringUtil.checkNullString(status_con).isEmpty()) {
            clinicByProfileId = doctorDB.getClinicByProfileId(selectedProfile.getId());
        } else {
            clinicByProfileId = doctorDB.getAllClinicByStatusConnect(status_con, selectedProfile.getId());
        }

        if(!clinicByProfileId.isEmpty()) {

            emptyClinic.setVisibility(View.INVISIBLE);

            cliniclist.setVisibility(View.VISIBLE);

            for (DoctorEntity e : clinicByProfileId) {
                clinicList.add(e);
                adapterClinic.addItem(e);

                loading.setVisibility(View.GONE);
                cliniclist.setVisibility(View.VISIBLE);
                cliniclist.setAdapter(adapterClinic);
                cliniclist.setHasFixedSize(true);
                cliniclist.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        } else {
            // No matching clinics shows the empty container together with clinic_empty_subtitle.
            loading.setVisibility(View.GONE);
            cliniclist.setVisibility(View.GONE);
            emptyData.setVisibility(View.VISIBLE);
            emptyData.setText(getResources().getString(R.string.clinic_empty_subtitle));
            emptyClinic.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Doctor counterpart of processFilter: local data only, with the same rule that an empty
     * status_con means no status filter.
     */
    private void processFilterDoctor() {

        doctorlist.setVisibility(View.GONE);
        loading2.setVisibility(View.VISIBLE);

        adapterDoctor = new DoctorListAdapter(getActivity(), new MyDoctorAdapterListener());

        doctorlist.invalidate();

        List<DoctorEntity> doctorByProfileId = null;

        if(StringUtil.checkNullString(status_con).isEmpty()) {
            doctorByProfileId = doctorDB.getDoctorByProfileId(selectedProfile.getId());
        } else {
            doctorByProfileId = doctorDB.getAllDoctorByStatusConnect(status_con, selectedProfile.getId());
        }

        if(!doctorByProfileId.isEmpty()) {
            emptyDoctor.setVisibility(View.GONE);
            doctorlist.setVisibility(View.VISIBLE);

            for (DoctorEntity e : doctorByProfileId) {
                doctorList.add(e);
                adapterDoctor.addItem(e);

                loading2.setVisibility(View.GONE);
                doctorlist.setVisibility(View.VISIBLE);
                doctorlist.setAdapter(adapterDoctor);
                doctorlist.setHasFixedSize(true);
                doctorlist.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        } else {
            // No matching doctors shows the empty container together with doctor_empty_subtitle.
            loading2.setVisibility(View.GONE);
            doctorlist.setVisibility(View.GONE);
            emptyDataDoctor.setVisibility(View.VISIBLE);
            emptyDataDoctor.setText(getResources().getString(R.string.doctor_empty_subtitle));
            emptyDoctor.setVisibility(View.VISIBLE);

        }
    }
}
