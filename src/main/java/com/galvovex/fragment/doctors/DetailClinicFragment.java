/*
 * Shows the detail page for one clinic, held as the DoctorEntity passed in the "item" argument,
 * across three tabs for info, schedule and location. initView binds the views and builds the tabs,
 * which also starts the first clinic-detail request. setUICallbacks fills the header and wires the
 * action bar, tab and connect handlers, and updateUI picks which action bar icons appear from the
 * clinic's phone and connection status. The request's success handler copies each returned clinic
 * into entities, fills the services, schedule and hours lists, writes email and phone, and places
 * a map marker when coordinates exist. Connect sends a connect request for the chosen profile and,
 * on success, stores the clinic as pending and rebuilds the callbacks.
 */
package com.galvovex.fragment.doctors;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.ClinicDetailHoursListAdapter;
import com.galvovex.adapter.ClinicDetailListAdapter;
import com.galvovex.adapter.ClinicDetailScheduleListAdapter;
import com.galvovex.adapter.HoursOperationClinicAdapter;
import com.galvovex.adapter.ScheduleClinicAdapter;
import com.galvovex.api.TaskConnectClinic;
import com.galvovex.api.TaskGetClinicDetail;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.ClinicDetail;
import com.galvovex.database.Doctor;
import com.galvovex.database.Profile;
import com.galvovex.entities.ClinicDetailEntity;
import com.galvovex.entities.ClinicScheduleEntity;
import com.galvovex.entities.ClinicServicesEntity;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fit.helpers.PermissionHelper;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.ClinicConnectRequest;
import com.galvovex.model.Response.BaseResponse;
import com.galvovex.model.Response.ClinicDetailModel;
import com.galvovex.model.Response.ClinicDetailSearchResponse;
import com.galvovex.model.Response.ClinicSchedulesDetailModel;
import com.galvovex.model.Response.ClinicServiceDetailModel;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.ButtonRegular;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.TextViewBold;
import com.galvovex.view.TextViewSemiBold;

import java.util.ArrayList;
import java.util.List;

public class DetailClinicFragment extends BaseFragmentWithActionBar implements OnMapReadyCallback {
    /**
     * Argument keys for newInstance; onCreate reads them back with the same literal strings rather
     * than these constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextViewSemiBold _email_detail;
    private TextViewSemiBold _phone_detail;
    private ScheduleClinicAdapter adapter;
    private ClinicDetailListAdapter adapterClinicDetail;
    private ClinicDetailHoursListAdapter adapterClinicDetailHours;
    private ClinicDetailScheduleListAdapter adapterClinicDetailSchedule;
    private HoursOperationClinicAdapter adapterHours;
    /**
     * Assigned from the "item" argument in initView and read for the id, name, avatar, phone,
     * address and connection status, so setUICallbacks and updateUI need initView to have run
     * first.
     */
    private DoctorEntity clinicEntity;
    /**
     * Schedules of the last returned clinic that had any, shared by the schedule-tab adapter and
     * the hours adapter.
     */
    private List<ClinicSchedulesDetailModel> clinicScedule;
    /**
     * One entity per returned clinic, filled during the response loop and read afterwards for
     * contact text and coordinates.
     */
    private List<ClinicDetailEntity> clinicdetailList;
    private List<ClinicScheduleEntity> clinicdetailList1;
    /**
     * Collects every service of every returned clinic, the same objects that are added to
     * adapterClinicDetail.
     */
    private List<ClinicServicesEntity> clinicdetailList2;
    /**
     * Recycler for the schedule tab, made visible only when that tab is selected.
     */
    private RecyclerView clinicdetail_list2;
    private RecyclerView clinicdetail_list_hours;
    private RecyclerView clinicdetail_list_services;
    private ImageView connect_detail;
    /**
     * Placeholders shown when the info, location or schedule data is missing or the request fails.
     */
    LinearLayout emptyInfo;
    LinearLayout emptyLokasi;
    LinearLayout emptySchedule;
    private ImageView img_detail_clinic;
    private LinearLayout layout_contact;
    private LinearLayout layout_hours;
    private LinearLayout layout_service;
    private ProgressBar loading;
    private ProgressBar loading2;
    private ProgressBar loading3;
    private String mParam1;
    private String mParam2;
    private TabHost mTabHost;
    /**
     * Set by both map-ready callbacks; the marker click handler reads the device location from it.
     */
    private GoogleMap myMap;
    private TextViewBold nama_klinik_detail;
    private Profile profileDB;
    /**
     * Profile used for the chat arguments and the connect request, chosen in onCreate.
     */
    private int profileId;
    private List<ProfileEntity> profiles;
    /**
     * Its id, not profileId, is the first parameter of the clinic-detail request.
     */
    private ProfileEntity selectedProfile;
    private SupportMapFragment supportMapFragment;
    LinearLayout view_map;
    private String hari = null;
    private String nomer_telp = null;
    final int RQS_GooglePlayServices = 1;
    /**
     * A single loading dialog reused by every Connect call, shown before the request and dismissed
     * from its callbacks.
     */
    private final LoadingDialog dialog = new LoadingDialog();

    public static DetailClinicFragment newInstance() {
        // Delegates with empty strings for both parameters.
        return newInstance("", "");
    }

    /**
     * Only the two string parameters are stored, while initView reads an "item" DoctorEntity from
     * the same arguments, so a caller has to add that entry before the view is built.
     */
    public static DetailClinicFragment newInstance(String param1, String param2) {
        DetailClinicFragment fragment = new DetailClinicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here, but initView reads them without a null check.
        if (getArguments() != null) {
            this.mParam1 = getArguments().getString("param1");
            this.mParam2 = getArguments().getString("param2");
        }
        this.profileDB = new Profile(getActivity());
        // Loads every profile of the account whose id is stored under the "current_account"
        // preference.
        this.profiles = this.profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        // A stored selection of 0 means none is chosen, so the account's first profile is used and
        // the list must then hold at least one entry; any other value, for example 12, is used as
        // the profile id directly.
        if (GlobalVar.getInstance().getSelectedProfile() == 0) {
            this.profileId = this.profiles.get(0).getId();
        } else {
            this.profileId = GlobalVar.getInstance().getSelectedProfile();
        }
        this.selectedProfile = this.profileDB.getProfileById(this.profileId);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_clinik_detail;
    }

    @Override
    public void initView(View view) {
        // The layout must hold a child SupportMapFragment with id map; getMapAsync(this) hands the
        // map to onMapReady below.
        this.supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        this.supportMapFragment.getMapAsync(this);
        this.clinicEntity = (DoctorEntity) getArguments().getSerializable("item");
        this.layout_service = view.findViewById(R.id.layout_services);
        this.layout_hours = view.findViewById(R.id.layout_hours);
        this.layout_contact = view.findViewById(R.id.layout_contact);
        this.connect_detail = view.findViewById(R.id.connect_detail);
        this.img_detail_clinic = view.findViewById(R.id.img_detail_clinic);
        this.nama_klinik_detail = view.findViewById(R.id.nama_klinik_detail);
        this._phone_detail = view.findViewById(R.id.phone_detail);
        this._email_detail = view.findViewById(R.id.email_detail);
        this.loading = view.findViewById(R.id.loading);
        this.loading2 = view.findViewById(R.id.loading2);
        this.loading3 = view.findViewById(R.id.loading3);
        this.clinicdetail_list_services = view.findViewById(R.id.clinicdetail_list_services);
        this.clinicdetail_list2 = view.findViewById(R.id.clinicdetail_list2);
        this.clinicdetail_list_hours = view.findViewById(R.id.clinicdetail_list_hours);
        this.emptyInfo = view.findViewById(R.id.emptyInfo);
        this.emptySchedule = view.findViewById(R.id.emptySchedule);
        this.emptyLokasi = view.findViewById(R.id.emptyLokasi);
        this.view_map = view.findViewById(R.id.view_map);
        this.mTabHost = view.findViewById(R.id.tabHost);
        // setupTabs shows the loading bar and starts the first request, so it has to come after
        // the views above are bound.
        setupTabs();
        LogTrackContent.setViewEvent("VIEW DETAIL CLINIC", "CLINIC", "CLINIC-1");
    }

    private void setupTabs() {
        this.mTabHost.setup();
        // Each tab's tag is its localized title; the tab-change listener compares against the same
        // resource strings, so the tags and those comparisons must keep using the same strings.
        TabHost.TabSpec tab1 = this.mTabHost.newTabSpec(getResources().getString(R.string.info));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(createTabView(getBaseActivity(), getResources().getString(R.string.info), R.layout.tabs_detail));
        this.mTabHost.addTab(tab1);
        TabHost.TabSpec tab3 = this.mTabHost.newTabSpec(getResources().getString(R.string.schedule));
        tab3.setContent(R.id.tab2);
        tab3.setIndicator(createTabView(getBaseActivity(), getResources().getString(R.string.schedule), R.layout.tabs_detail1));
        this.mTabHost.addTab(tab3);
        TabHost.TabSpec tabs3 = this.mTabHost.newTabSpec(getResources().getString(R.string.location));
        tabs3.setContent(R.id.tab3);
        tabs3.setIndicator(createTabView(getBaseActivity(), getResources().getString(R.string.location), R.layout.tabs_detail2));
        this.mTabHost.addTab(tabs3);
        // The loading bar stays visible until one of the request callbacks hides it.
        this.loading.setVisibility(View.VISIBLE);
        this.clinicdetail_list_services.setVisibility(View.GONE);
        getInfo();
    }

    /**
     * Inflates the given indicator layout without a parent and sets its tabsText view, which every
     * layout passed in must contain.
     */
    private static View createTabView(Context context, String text, int view) {
        View viewHijau = LayoutInflater.from(context).inflate(view, null);
        TextView tv = viewHijau.findViewById(R.id.tabsText);
        tv.setTextSize(2, 16.0f);
        tv.setText(text);
        return viewHijau;
    }

    @Override
    public void setUICallbacks() {
        // Replaces the action bar listener each time this runs, including the rerun after a
        // successful connect.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            public void onLeftIconClick() {
                DetailClinicFragment.this.getFragmentManager().popBackStack();
            }

            public void onRightIconClick() {
                // checkNullString guards against a missing phone before the tel: URI is built.
                DetailClinicFragment.this.nomer_telp = StringUtil.checkNullString(DetailClinicFragment.this.clinicEntity.getContact_phone());
                try {
                    Intent in = new Intent("android.intent.action.DIAL");
                    in.setData(Uri.parse("tel:" + DetailClinicFragment.this.nomer_telp));
                    DetailClinicFragment.this.startActivity(in);
                } catch (Exception e) {
                    // When no activity can handle the dial intent, startActivity throws and the
                    // fallback dialog is shown instead.
                    DetailClinicFragment.this.popUp();
                }
            }

            public void onSelectIconClick() {
            }

            public void onRight2IconClick() {
                // Chat opens only for a connected clinic, matching the chat icon that updateUI
                // shows in that case; the clinic's id is sent as doctorId.
                if ("connected".equalsIgnoreCase(DetailClinicFragment.this.clinicEntity.getStatus_request())) {
                    MessageDetailFragment f = new MessageDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("profileId", DetailClinicFragment.this.profileId);
                    bundle.putInt("doctorId", DetailClinicFragment.this.clinicEntity.getId());
                    bundle.putBoolean("messageTabMode", false);
                    f.setArguments(bundle);
                    DashboardActivity.instance.pushFragmentDashboard(f);
                }
            }
        });
        // Loads the avatar as a circle, falling back to the no_user drawable while loading and on
        // error.
        Glide.with(getContext()).load(this.clinicEntity.getAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_user).error(R.drawable.no_user).transform(new BitmapTransformation[]{new CircleTransform(getContext())}).into(this.img_detail_clinic);
        this.nama_klinik_detail.setText(StringUtil.checkNullString(this.clinicEntity.getFirstName()) + " " + StringUtil.checkNullString(this.clinicEntity.getLastName()));
        // Picks the connect icon from the status; any status other than these three leaves the
        // icon unchanged.
        if ("pending".equalsIgnoreCase(this.clinicEntity.getStatus_request())) {
            this.connect_detail.setImageResource(R.drawable.pending_connection);
        } else if ("disconnected".equalsIgnoreCase(this.clinicEntity.getStatus_request())) {
            this.connect_detail.setImageResource(R.drawable.add_connection);
        } else if ("connected".equalsIgnoreCase(this.clinicEntity.getStatus_request())) {
            this.connect_detail.setImageResource(R.drawable.connected);
        }
        // View.callOnClick returns true only when the TabHost has a click listener to call, so the
        // tab-change listener below is attached only in that case.
        if (this.mTabHost.callOnClick()) {
            this.mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String arg0) {
                    // Index of the newly selected tab, kept for restyling its title after every
                    // tab is reset.
                    int i = DetailClinicFragment.this.mTabHost.getCurrentTab();
                    int i2 = 0;
                    // Resets every tab's background and title color, then the current tab gets its
                    // own background and a gray title.
                    while (i2 < DetailClinicFragment.this.mTabHost.getTabWidget().getChildCount()) {
                        DetailClinicFragment.this.mTabHost.getTabWidget().getChildAt(i2).setBackgroundColor(Color.parseColor("#7f3f98"));
                        ((TextView) DetailClinicFragment.this.mTabHost.getTabWidget().getChildAt(i2).findViewById(android.R.id.title)).setTextColor(Color.BLACK);
                        i2++;
                    }
                    DetailClinicFragment.this.mTabHost.getTabWidget().getChildAt(DetailClinicFragment.this.mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#f2f2f3"));
                    ((TextView) DetailClinicFragment.this.mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.GRAY);
                    // Returning to the info tab calls getInfo again, which clears the lists,
                    // builds new adapters and sends a fresh request.
                    if (DetailClinicFragment.this.getResources().getString(R.string.info).equals(arg0)) {
                        DetailClinicFragment.this.clinicdetail_list2.setVisibility(View.INVISIBLE);
                        DetailClinicFragment.this.getInfo();
                    } else if (DetailClinicFragment.this.getResources().getString(R.string.schedule).equals(arg0)) {
                        // The schedule tab shows the schedule list and hides every info section.
                        DetailClinicFragment.this.clinicdetail_list2.setVisibility(View.VISIBLE);
                        DetailClinicFragment.this.layout_service.setVisibility(View.INVISIBLE);
                        DetailClinicFragment.this.layout_contact.setVisibility(View.INVISIBLE);
                        DetailClinicFragment.this.layout_hours.setVisibility(View.INVISIBLE);
                        DetailClinicFragment.this.clinicdetail_list_services.setVisibility(View.INVISIBLE);
                    } else if (DetailClinicFragment.this.getResources().getString(R.string.location).equals(arg0)) {
                        // The location tab hides all lists and sections, leaving the content of
                        // its own tab, which holds the map.
                        DetailClinicFragment.this.clinicdetail_list2.setVisibility(View.INVISIBLE);
                        DetailClinicFragment.this.layout_service.setVisibility(View.INVISIBLE);
                        DetailClinicFragment.this.layout_contact.setVisibility(View.INVISIBLE);
                        DetailClinicFragment.this.layout_hours.setVisibility(View.INVISIBLE);
                        DetailClinicFragment.this.clinicdetail_list_services.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        this.connect_detail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A "disconnected" status starts a connect request, matched case-insensitively
                // like the icon choice above.
                if ("disconnected".equalsIgnoreCase(DetailClinicFragment.this.clinicEntity.getStatus_request())) {
                    DetailClinicFragment.this.Connect();
                }
            }
        });
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        if (StringUtil.checkNullString(this.clinicEntity.getContact_phone()).isEmpty()) {
            getBaseActivity().setRightIcon(0);
        } else {
            getBaseActivity().setRightIcon(R.drawable.call);
        }
        if ("connected".equalsIgnoreCase(this.clinicEntity.getStatus_request())) {
            getBaseActivity().setRightIcon2(R.drawable.ic_chat);
        } else {
            getBaseActivity().setRightIcon2(0);
        }
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.detail_clinic);
    }

    /**
     * Resets the three lists and builds new adapters, then runs TaskGetClinicDetail with the
     * selected profile's id and the clinic id; the anonymous callbacks fill the views.
     */
    private void getInfo() {
        this.clinicdetailList = new ArrayList();
        this.clinicdetailList1 = new ArrayList();
        this.clinicdetailList2 = new ArrayList();
        this.adapterClinicDetail = new ClinicDetailListAdapter(getActivity(), new MyInfoClinicAdapterListener());
        this.adapterClinicDetailSchedule = new ClinicDetailScheduleListAdapter(getActivity(), new MyInfoClinicScheduleAdapterListener());
        this.adapterClinicDetailHours = new ClinicDetailHoursListAdapter(getActivity(), new MyInfoClinicHoursAdapterListener());
        TaskGetClinicDetail task = new TaskGetClinicDetail(getActivity()) {
            protected void onSuccessGetClinicDetail(ClinicDetailSearchResponse response) {
                // Unregisters the task before the safety check, so it is removed even when the
                // fragment can no longer be updated.
                DetailClinicFragment.this.removeTask(this);
                if (DetailClinicFragment.this.isFragmentSafety()) {
                    // An unsuccessful response or one without a clinic list is treated like a
                    // failed request for the info tab.
                    if (!response.isSuccess() || response.getClinic() == null) {
                        DetailClinicFragment.this.loading.setVisibility(View.GONE);
                        DetailClinicFragment.this.clinicdetail_list_services.setVisibility(View.GONE);
                        DetailClinicFragment.this.emptyInfo.setVisibility(View.VISIBLE);
                    } else {
                        DetailClinicFragment.this.clinicdetail_list_services.setVisibility(View.VISIBLE);
                        // The loop runs once per returned clinic; with two clinics, two entities
                        // are built and both clinics' services land in the same list.
                        if (response.getClinic().size() > 0) {
                            ClinicDetailEntity clinicdetail;
                            new ClinicDetail(DetailClinicFragment.this.getActivity());
                            for (int i = 0; i < response.getClinic().size(); i++) {
                                clinicdetail = new ClinicDetailEntity();
                                clinicdetail.setId(response.getClinic().get(i).getId());
                                clinicdetail.setWork_phone(response.getClinic().get(i).getWork_phone());
                                clinicdetail.setLongitude(response.getClinic().get(i).getLongitude());
                                clinicdetail.setLatitude(response.getClinic().get(i).getLatitude());
                                clinicdetail.setContact_phone(response.getClinic().get(i).getContact_phone());
                                clinicdetail.setEmail(response.getClinic().get(i).getEmail());
                                // Each service copies its clinic's id rather than an id of its
                                // own, so every service of a clinic with id 5 gets id 5.
                                for (int i2 = 0; i2 < response.getClinic().get(i).getServices().size(); i2++) {
                                    ClinicServicesEntity service = new ClinicServicesEntity();
                                    service.setId(response.getClinic().get(i).getId());
                                    service.setName(response.getClinic().get(i).getServices().get(i2).getName());
                                    DetailClinicFragment.this.clinicdetailList2.add(service);
                                    DetailClinicFragment.this.adapterClinicDetail.addItem(service);
                                }
                                // Each clinic with schedules replaces both schedule adapters, so
                                // the last such clinic is the one shown, and a later clinic
                                // without schedules shows the empty placeholder even if an earlier
                                // one had some.
                                if (response.getClinic().get(i).getSchedules().size() > 0) {
                                    DetailClinicFragment.this.clinicScedule = new ArrayList();
                                    // The new list is replaced at once by the response's own list,
                                    // which both adapters then share.
                                    DetailClinicFragment.this.clinicScedule = response.getClinic().get(i).getSchedules();
                                    DetailClinicFragment.this.adapter = new ScheduleClinicAdapter(DetailClinicFragment.this.clinicScedule);
                                    LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(DetailClinicFragment.this.getActivity());
                                    DetailClinicFragment.this.clinicdetail_list2.setLayoutManager(horizontalLayoutManagaer);
                                    DetailClinicFragment.this.clinicdetail_list2.setAdapter(DetailClinicFragment.this.adapter);
                                    DetailClinicFragment.this.clinicdetail_list2.setHasFixedSize(true);
                                    DetailClinicFragment.this.adapterHours = new HoursOperationClinicAdapter(DetailClinicFragment.this.clinicScedule);
                                    LinearLayoutManager horizontalLayoutManagaer2 = new LinearLayoutManager(DetailClinicFragment.this.getActivity());
                                    DetailClinicFragment.this.clinicdetail_list_hours.setLayoutManager(horizontalLayoutManagaer2);
                                    DetailClinicFragment.this.clinicdetail_list_hours.setAdapter(DetailClinicFragment.this.adapterHours);
                                    DetailClinicFragment.this.clinicdetail_list_hours.setHasFixedSize(true);
                                } else {
                                    DetailClinicFragment.this.clinicdetail_list2.setVisibility(View.INVISIBLE);
                                    DetailClinicFragment.this.emptySchedule.setVisibility(View.VISIBLE);
                                }
                                DetailClinicFragment.this.clinicdetailList.add(clinicdetail);
                            }
                        }
                        // These visibility changes run whatever tab is selected when the response
                        // arrives.
                        DetailClinicFragment.this.loading.setVisibility(View.GONE);
                        DetailClinicFragment.this.layout_service.setVisibility(View.VISIBLE);
                        DetailClinicFragment.this.layout_contact.setVisibility(View.VISIBLE);
                        DetailClinicFragment.this.layout_hours.setVisibility(View.VISIBLE);
                        DetailClinicFragment.this.clinicdetail_list_services.setVisibility(View.VISIBLE);
                        // Every clinic overwrites the same email and phone views, so with two
                        // clinics only the second one's values remain.
                        for (int l = 0; l < DetailClinicFragment.this.clinicdetailList.size(); l++) {
                            DetailClinicFragment.this._email_detail.setText(String.valueOf(DetailClinicFragment.this.clinicdetailList.get(l).getEmail()));
                            DetailClinicFragment.this._phone_detail.setText(String.valueOf(DetailClinicFragment.this.clinicdetailList.get(l).getContact_phone()));
                            APP.log("Latitude : " + DetailClinicFragment.this.clinicdetailList.get(l).getLatitude());
                            // A missing or empty latitude or longitude hides the map and shows the
                            // location placeholder; otherwise both strings are parsed as doubles.
                            if (StringUtil.checkNullString(DetailClinicFragment.this.clinicdetailList.get(l).getLatitude()).isEmpty() || StringUtil.checkNullString(DetailClinicFragment.this.clinicdetailList.get(l).getLongitude()).isEmpty()) {
                                DetailClinicFragment.this.emptyLokasi.setVisibility(View.VISIBLE);
                                DetailClinicFragment.this.view_map.setVisibility(View.GONE);
                            } else {
                                DetailClinicFragment.this.emptyLokasi.setVisibility(View.GONE);
                                DetailClinicFragment.this.view_map.setVisibility(View.VISIBLE);
                                final LatLng latLng = new LatLng(Double.parseDouble(DetailClinicFragment.this.clinicdetailList.get(l).getLatitude()), Double.parseDouble(DetailClinicFragment.this.clinicdetailList.get(l).getLongitude()));
                                final MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(latLng);
                                // The marker title puts the last name first, the reverse of the
                                // header, with the home address as the snippet.
                                markerOptions.title(String.valueOf(DetailClinicFragment.this.clinicEntity.getLastName() + " " + DetailClinicFragment.this.clinicEntity.getFirstName()));
                                markerOptions.snippet(DetailClinicFragment.this.clinicEntity.getHomeAddress());
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                                // The marker is drawn once the map fragment has delivered the map,
                                // whether that happens before or after this response.
                                DetailClinicFragment.this.supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                                    public void onMapReady(GoogleMap googleMap) {
                                DetailClinicFragment.this.myMap = googleMap;
                                DetailClinicFragment.this.myMap.addMarker(markerOptions);
                                // Each returned clinic with coordinates adds its own marker to the
                                // same map.
                                DetailClinicFragment.this.myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                DetailClinicFragment.this.myMap.getUiSettings().setCompassEnabled(true);
                                DetailClinicFragment.this.myMap.getUiSettings().setZoomControlsEnabled(true);
                                DetailClinicFragment.this.myMap.getUiSettings().setMyLocationButtonEnabled(true);
                                // The my-location layer is enabled only when the location
                                // permission check passes.
                                if (PermissionHelper.isLocationAllowed(DetailClinicFragment.this.getActivity()))
                                    DetailClinicFragment.this.myMap.setMyLocationEnabled(true);
                                // Moves the camera to the marker at zoom level 15.
                                DetailClinicFragment.this.myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
                                // Tapping the marker opens driving directions from the current location
                                DetailClinicFragment.this.myMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    public boolean onMarkerClick(Marker marker) {
                                        try {
                                            // The destination is the tapped marker's position as
                                            // "latitude,longitude".
                                            String ll1 = String.valueOf(marker.getPosition().latitude) + "," + String.valueOf(marker.getPosition().longitude);
                                            // getMyLocation can be null before a location fix or
                                            // without the my-location layer; the resulting
                                            // exception is caught below and nothing is opened.
                                            String sourceParam = "&saddr=" + String.valueOf(DetailClinicFragment.this.myMap.getMyLocation().getLatitude()) + "," + String.valueOf(DetailClinicFragment.this.myMap.getMyLocation().getLongitude());
                                            String destinationParam = "&daddr=" + ll1;
                                            DetailClinicFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://maps.google.com/maps?f=d&hl=en" + sourceParam + destinationParam)));
                                            // Returning false in both branches lets the map also
                                            // run its default marker handling.
                                            return false;
                                        } catch (Exception e) {
                                            return false;
                                        }
                                    }
                                });
                                    }
                                });
                            }
                        }
                        // Attaches the services adapter once the loop has filled it.
                        DetailClinicFragment.this.clinicdetail_list_services.setAdapter(DetailClinicFragment.this.adapterClinicDetail);
                        DetailClinicFragment.this.clinicdetail_list_services.setHasFixedSize(true);
                        DetailClinicFragment.this.clinicdetail_list_services.setLayoutManager(new LinearLayoutManager(DetailClinicFragment.this.getActivity()));
                    }
                }
            }

            // A failed request hides the loading bar and shows both the info and schedule
            // placeholders.
            protected void onFailedGetClinicDetail(String msg) {
                DetailClinicFragment.this.removeTask(this);
                if (DetailClinicFragment.this.isFragmentSafety()) {
                    DetailClinicFragment.this.loading.setVisibility(View.GONE);
                    DetailClinicFragment.this.clinicdetail_list_services.setVisibility(View.GONE);
                    DetailClinicFragment.this.emptyInfo.setVisibility(View.VISIBLE);
                    DetailClinicFragment.this.emptySchedule.setVisibility(View.VISIBLE);
                }
            }
        };
        // The task is registered before it starts so the base fragment can track it until a
        // callback removes it.
        registerTask(task);
        // Parameter order matters: the selected profile's id first, then the clinic id.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{this.selectedProfile.getId(), this.clinicEntity.getId()});
    }

    /**
     * Only stores the map; the marker is added by the callback registered when the detail response
     * has coordinates.
     */
    public void onMapReady(GoogleMap googleMap) {
        this.myMap = googleMap;
    }

    /**
     * Shown when the dial intent cannot start; it uses the activity_izin layout, and its button is
     * the only way to close it.
     */
    public void popUp() {
        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(1);
        // With cancellation off, back and outside touches do not close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_izin);
        ((ButtonRegular) dialog.findViewById(R.id.btn_yes_dialog)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shows the loading dialog and sends a connect request for profileId and the clinic's id; the
     * click handler calls this only for a disconnected clinic.
     */
    public void Connect() {
        this.dialog.show(getFragmentManager(), "DF_FLAG");
        ClinicConnectRequest request = new ClinicConnectRequest();
        // Both ids are sent as strings, e.g. profile 12 becomes "12".
        request.setProfile_id("" + this.profileId);
        request.setClinic_id("" + this.clinicEntity.getId());
        new TaskConnectClinic(getActivity()) {
            protected void onSuccessConnect(BaseResponse response) {
                // The success path dismisses the dialog before checking whether the fragment can
                // still be updated.
                DetailClinicFragment.this.dialog.dismiss();
                if (DetailClinicFragment.this.isFragmentSafety()) {
                    // Stores "pending" for this clinic through Doctor, then reruns setUICallbacks
                    // so the connect icon and handlers are rebuilt from the clinic's status.
                    new Doctor(DetailClinicFragment.this.getActivity()).setStatusRequestConnect(DetailClinicFragment.this.clinicEntity, "pending");
                    DetailClinicFragment.this.setUICallbacks();
                }
            }

            protected void onFailedConnect(String error) {
                // The failure path dismisses the dialog only while it is resumed and changes
                // nothing else.
                if (DetailClinicFragment.this.dialog.isResumed()) {
                    DetailClinicFragment.this.dialog.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ClinicConnectRequest[]{request});
    }

    /**
     * Listeners for the three list adapters; their item clicks do nothing.
     */
    private class MyInfoClinicScheduleAdapterListener implements ClinicDetailScheduleListAdapter.Listener {
        private MyInfoClinicScheduleAdapterListener() {
        }

        public void onListItemClick(ClinicScheduleEntity entity) {
        }
    }

    private class MyInfoClinicHoursAdapterListener implements ClinicDetailHoursListAdapter.Listener {
        private MyInfoClinicHoursAdapterListener() {
        }

        public void onListItemClick(ClinicScheduleEntity entity) {
        }
    }

    private class MyInfoClinicAdapterListener implements com.galvovex.adapter.ClinicDetailListAdapter.Listener {
        private MyInfoClinicAdapterListener() {
        }

        public void onListItemClick(ClinicServicesEntity entity) {
        }
    }
}
