/*
 * Shows one doctor's profile in info, schedule and location tabs, and lets the user call, chat
 * with or send a connect request to that doctor. onCreate picks the active profile and loads the
 * doctor from the local database by doctorId. initView binds views, builds tabs and requests the
 * map, whose ready callback runs tampilMaps to fill every field, both schedule lists and the
 * marker. updateUI sets action-bar icons from the phone number and connection status, and
 * setUICallbacks wires handlers that repeat those same tests. Connect posts a request on a
 * background executor and marks the doctor pending on success.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.HoursOperationAdapter;
import com.galvovex.adapter.ScheduleAdapter;
import com.galvovex.api.TaskConnectClinic;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Doctor;
import com.galvovex.database.Profile;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fit.helpers.PermissionHelper;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.ClinicConnectRequest;
import com.galvovex.model.Response.BaseResponse;
import com.galvovex.model.Response.ClinicSchedulesDetailModel;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.ButtonRegular;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.TextViewBold;
import com.galvovex.view.TextViewSemiBold;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DetailDoctorsFragment extends BaseFragmentWithActionBar implements OnMapReadyCallback {

    /**
     * Argument keys written by newInstance(String, String) and read back in onCreate into mParam1
     * and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    DoctorEntity doctor;
    TextViewSemiBold about_value, specialityValue, email_detail, phone_detail;
    /**
     * Id of the doctor to show, set by initData or restored from saved state in onCreate; it
     * drives the database lookup and is passed on to the message screen.
     */
    int doctorId;
    ImageView doctorAvatar, connect_detail;
    TextViewBold doctorName;
    /**
     * Holds the last schedule entry parsed in tampilMaps; every parsed entry is also added to
     * scheduleList.
     */
    ClinicSchedulesDetailModel model;

    /**
     * Must be called before onCreate, which looks up the doctor by this id. The id is not put in
     * the arguments Bundle; onSaveInstanceState keeps it for a recreated screen.
     */
    public void initData(int doctorId) {
        this.doctorId = doctorId;
    }

    public static DetailDoctorsFragment newInstance() {
        // Passes empty strings, so getArguments is never null and both params read back as empty.
        return newInstance("", "");
    }

    /**
     * Loading indicator shown by Connect and dismissed by the task callbacks; popUp declares a
     * local Dialog of the same name that hides this field inside that method.
     */
    private final LoadingDialog dialog = new LoadingDialog();
    private List<ProfileEntity> profiles;
    private ProfileEntity selectedProfile;
    private Profile profileDB;
    /**
     * Id of the active profile, chosen in onCreate and sent in connect requests and to the message
     * screen.
     */
    private int profileId;
    private String mParam1;
    private String mParam2;
    private GoogleMap myMapDoctor;
    Doctor doctorDB;
    private RecyclerView doctordetail_list2, doctordetail_list_hours;
    private ScheduleAdapter adapter;
    private HoursOperationAdapter adapterHours;
    /**
     * Shared by both schedule adapters; tampilMaps appends to it and never clears it.
     */
    private List<ClinicSchedulesDetailModel> scheduleList = new ArrayList<>();
    private LinearLayout emptySchedule, emptyLokasi, view_map;
    private TabHost mTabHost;
    private SupportMapFragment supportMapFragment;

    public static DetailDoctorsFragment newInstance(String param1, String param2) {
        DetailDoctorsFragment fragment = new DetailDoctorsFragment();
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
        // Only present when created through newInstance; a fragment built with the plain
        // constructor keeps both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        if (savedInstanceState != null) {
            doctorId = savedInstanceState.getInt("doctorId");
        }
        profileDB = new Profile(getActivity());
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        // A selected profile of 0 falls back to the first profile of the current account, so that
        // list must then be non-empty or get(0) throws IndexOutOfBoundsException.
        if (GlobalVar.getInstance().getSelectedProfile() == 0) {
            profileId = profiles.get(0).getId();
        } else {
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }
        selectedProfile = profileDB.getProfileById(profileId);

        doctorDB = new Doctor(getActivity());
        // The log line below dereferences doctor, so doctorId must match a stored doctor here;
        // tampilMaps checks for null but runs later.
        doctor = doctorDB.getDoctorById(doctorId);
        APP.log("Nama : " + doctor.getFirstName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads the id back under this same key.
        outState.putInt("doctorId", doctorId);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_doctor_detail;
    }
    @Override
    public void initView(View view) {
        // The map is a child fragment declared in the layout, so it is found through the child
        // fragment manager; its ready callback is what triggers tampilMaps and so fills all doctor
        // details.
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_doctor);
        supportMapFragment.getMapAsync(this);
        connect_detail = (ImageView) view.findViewById(R.id.connect_detail);
        doctorAvatar = (ImageView) view.findViewById(R.id.doctor_avatar);
        doctorName = (TextViewBold) view.findViewById(R.id.doctor_name);
        about_value = (TextViewSemiBold) view.findViewById(R.id.about_value);
        specialityValue = (TextViewSemiBold) view.findViewById(R.id.speciality_value);
        email_detail = (TextViewSemiBold) view.findViewById(R.id.email_detail);
        phone_detail = (TextViewSemiBold) view.findViewById(R.id.phone_detail);
        phone_detail = (TextViewSemiBold) view.findViewById(R.id.phone_detail);
        doctordetail_list2 = (RecyclerView) view.findViewById(R.id.doctordetail_list2);
        doctordetail_list_hours = (RecyclerView) view.findViewById(R.id.doctordetail_list_hours);
        emptySchedule = (LinearLayout) view.findViewById(R.id.emptySchedule);
        emptyLokasi = (LinearLayout) view.findViewById(R.id.emptyLokasi);
        view_map = (LinearLayout) view.findViewById(R.id.view_map);


        mTabHost = (TabHost) view.findViewById(R.id.tabHost);
        setupTabs();

        LogTrackContent.setViewEvent("VIEW DETAIL DOCTOR", "DOCTOR", "DOCTOR-1");
    }

    private void setupTabs() {// sets up the info, schedule and location tabs, as called from initView
        // A TabHost found with findViewById needs setup before any addTab, or adding the first tab
        // fails.
        mTabHost.setup(); // intialize

        // First Spec
        TabHost.TabSpec spec1 = mTabHost.newTabSpec(getResources().getString(R.string.info));
        // Each tab's tag is its localized title, the same resource string onTabChanged compares
        // tabId against; the content ids point at views inside the TabHost layout.
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(createTabView(getBaseActivity(), getResources().getString(R.string.info), R.layout.tabs_detail));
        mTabHost.addTab(spec1);

        // Second Spec
        TabHost.TabSpec spec2 = mTabHost.newTabSpec(getResources().getString(R.string.schedule));
        spec2.setContent(R.id.tab2);
        // Each tab has its own indicator layout, so each of the three must contain a tabsText view
        // for createTabView.
        spec2.setIndicator(createTabView(getBaseActivity(), getResources().getString(R.string.schedule), R.layout.tabs_detail1));
        mTabHost.addTab(spec2);

        TabHost.TabSpec spec3 = mTabHost.newTabSpec(getResources().getString(R.string.location));
        spec3.setContent(R.id.tab3);
        spec3.setIndicator(createTabView(getBaseActivity(), getResources().getString(R.string.location), R.layout.tabs_detail2));
        mTabHost.addTab(spec3);
    }

    /**
     * Inflates with a null parent, so the root's layout_ attributes from XML are ignored; the
     * label is forced to 16sp whatever the layout says.
     */
    private static View createTabView(final Context context, final String text, int layout) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);

        return view;
    }

    @Override
    public void setUICallbacks() {
        // Replaces the activity's action-bar listener; updateUI decides which of these icons are
        // visible, using the same phone and status fields.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // The back icon returns to the previous fragment on the back stack.
                getFragmentManager().popBackStack();
            }

            @Override
            public void onSelectIconClick() {

            }

            @Override
            public void onRightIconClick() {
                // Dials getContact_phone, on which updateUI shows the call icon.
                // A null or empty number does nothing. ACTION_DIAL only opens the dialer with the
                // number filled in. Any failure starting it shows popUp instead.
                String number = StringUtil.checkNullString(doctor.getContact_phone());
                if (number.length() > 0) {
                    try {
                        Intent call = new Intent(Intent.ACTION_DIAL);
                        call.setData(Uri.parse("tel:" + number));
                        startActivity(call);
                    } catch (Exception e) {
                        popUp();
                    }
                }
            }

            @Override
            public void onRight2IconClick() {
                // Chat opens only for a connected doctor, the same test updateUI uses to show the
                // chat icon; any other state makes the click do nothing.
                if("connected".equalsIgnoreCase(doctor.getStatus_request())) {
                    MessageDetailFragment fragmentProfile = new MessageDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("profileId", profileId);
                    bundle.putInt("doctorId", doctorId);
                    bundle.putBoolean("messageTabMode", false);
                    bundle.putBoolean("isDoctorMode", true);
                    fragmentProfile.setArguments(bundle);
                    // Navigation goes through the static dashboard instance, so that activity must
                    // exist when the icon is tapped.
                    DashboardActivity.instance.pushFragmentDashboard(fragmentProfile);
                }
            }
        });

        // callOnClick runs the TabHost's own click listener, if one is set, and returns true only
        // then; the tab-change listener below is attached only in that case.
        if(mTabHost.callOnClick()){
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {

                    int oldTab = mTabHost.getCurrentTab();

                    // First every tab indicator gets the unselected background and title colour,
                    // then the current tab alone is repainted as selected.
                    for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                        mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#7f3f98")); // unselected

                        ((TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title))
                                .setTextColor(Color.parseColor("#000000")); // unselected
                    }

                    mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab())
                            .setBackgroundColor(Color.parseColor("#f2f2f3")); // selected

                    ((TextView) mTabHost.getTabWidget().getChildAt(oldTab)
                            .findViewById(android.R.id.title))
                            .setTextColor(Color.GRAY);// selected

                    if (getResources().getString(R.string.info).equals(tabId)) {

                    }

                    if (getResources().getString(R.string.schedule).equals(tabId)) {
                    }

                    if (getResources().getString(R.string.location).equals(tabId)) {
                    }
                }
            });
        }

        // Each tap sends a new connect request, whatever the doctor's current status.
        connect_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Connect();
            }
        });
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        // An empty phone number gets resource 0 instead of the call icon; onRightIconClick checks
        // the number again before dialing.
        if(StringUtil.checkNullString(doctor.getContact_phone()).isEmpty()){
            getBaseActivity().setRightIcon(0);
        }else {
            getBaseActivity().setRightIcon(R.drawable.call);
        }
        // The literal-first comparison ignores case and lets a null status count as not connected.
        if("connected".equalsIgnoreCase(doctor.getStatus_request()))
            getBaseActivity().setRightIcon2(R.drawable.ic_chat);
        else
            getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.doctor_detail);
    }

    public void popUp(){
        // This local dialog shadows the LoadingDialog field, so cancelling it here never touches
        // the connect loader.
        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView; Android throws if it is requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps are ignored and btn_yes_dialog is the
        // only way to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_izin);

        ButtonRegular btntiga = (ButtonRegular) dialog.findViewById(R.id.btn_yes_dialog);
        btntiga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    public void Connect(){
        // The loader goes up before the request is built; both callbacks take it down again, but
        // only while it is resumed.
        dialog.show(getFragmentManager(), "DF_FLAG");
        ClinicConnectRequest req = new ClinicConnectRequest();
        // Ids are sent as strings: profile 12 and doctor 7 give profile_id "12" and clinic_id "7",
        // with the doctor's id in the clinic field.
        req.setProfile_id(""+profileId);
        req.setClinic_id(""+doctor.getId());

        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        new TaskConnectClinic(getActivity()) {
            @Override
            protected void onSuccessConnect(BaseResponse response) {
                // Marks the doctor "pending" in the local database and rebinds the listeners. The
                // connect icon is set only in tampilMaps, so it is not changed here. As in the
                // failure path, a dialog that is not resumed is not dismissed.
                if (dialog.isResumed()) {
                    dialog.dismiss();
                }
                if (isFragmentSafety()) {
                    Doctor d = new Doctor(getActivity());
                    d.setStatusRequestConnect(doctor, "pending");
                    setUICallbacks();
                }
            }

            @Override
            protected void onFailedConnect(String messageError) {
                // A failed request only hides the loader; the message is not shown and the
                // doctor's stored status stays as it was.
                if (dialog.isResumed()) {
                    dialog.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before tampilMaps, which adds the marker and its click listener to it.
        myMapDoctor = googleMap;
        tampilMaps();
    }

    private void tampilMaps(){
        // Nothing is filled when the lookup returned null; every view keeps its layout default.
        if (doctor != null) {
            // Glide caches both the original and the transformed image on disk and shows no_user
            // while loading and on any load failure, after passing the image through
            // CircleTransform.
            Glide.with(getContext())
                    .load(doctor.getAvatarUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.no_user)
                    .error(R.drawable.no_user)
                    .transform(new CircleTransform(getContext()))
                    .into(doctorAvatar);
            doctorName.setText(doctor.getDisplayName());

            // About, phone and email show "-" when empty, while an empty speciality shows a blank.
            if(StringUtil.checkNullString(doctor.getAbout()).isEmpty() || StringUtil.checkNullString(doctor.getAbout()) == null) {
                about_value.setText("-");
            }else{
                about_value.setText(doctor.getAbout());
            }
            if(StringUtil.checkNullString(doctor.getContact_phone()).isEmpty() || StringUtil.checkNullString(doctor.getContact_phone()) == null) {
                phone_detail.setText("-");
            }else{
                phone_detail.setText(doctor.getContact_phone());
            }
            if(StringUtil.checkNullString(doctor.getWorkEmail()).isEmpty() || StringUtil.checkNullString(doctor.getWorkEmail()) == null) {
                email_detail.setText("-");
            }else{
                email_detail.setText(doctor.getWorkEmail());
            }
            if(StringUtil.checkNullString(doctor.getSpecialist()).isEmpty() || StringUtil.checkNullString(doctor.getSpecialist()) == null) {
                specialityValue.setText("");
            }else{
                specialityValue.setText(doctor.getSpecialist());
            }

            // Schedules are stored as a JSON array string, and each element is mapped to a
            // ClinicSchedulesDetailModel by Gson. On a JSONException, elements added before the failing one are
            // kept. scheduleList is not cleared here, so each call appends.
            String jsonSchedule = doctor.getSchedules();
            try {
                JSONArray jsonArray = new JSONArray(jsonSchedule);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String locationJson = jsonArray.getJSONObject(i).toString();
                    model = new Gson().fromJson(locationJson, ClinicSchedulesDetailModel.class);
                    scheduleList.add(model);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

            // Both lists get the same scheduleList instance; with no entries only the schedule
            // list is swapped for the emptySchedule view.
            if(scheduleList.size() > 0) {
                emptySchedule.setVisibility(View.GONE);
                doctordetail_list2.setVisibility(View.VISIBLE);

                adapter = new ScheduleAdapter(scheduleList);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                doctordetail_list2.setLayoutManager(mLayoutManager);
                doctordetail_list2.setAdapter(adapter);
                // setHasFixedSize tells RecyclerView that adapter changes won't change its own
                // size, so it can skip full relayouts.
                doctordetail_list2.setHasFixedSize(true);

                adapterHours = new HoursOperationAdapter(scheduleList);
                LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
                doctordetail_list_hours.setLayoutManager(mLayoutManager2);
                doctordetail_list_hours.setAdapter(adapterHours);
                doctordetail_list_hours.setHasFixedSize(true);
            }else{
                emptySchedule.setVisibility(View.VISIBLE);
                doctordetail_list2.setVisibility(View.GONE);
            }

            // Both stay 0.0 unless the doctor has usable coordinates, and they are only read
            // inside the branch that parses them.
            Double latClinic = 0.0;
            Double lngClinic = 0.0;

            // Both coordinates must be non-empty and not the text "null" in any case; latitude
            // "NULL", for example, takes the else branch and hides the map.
            if(StringUtil.checkNullString(doctor.getLongitude()) != null && !StringUtil.checkNullString(doctor.getLongitude()).isEmpty() && !"null".equalsIgnoreCase(doctor.getLongitude()) && StringUtil.checkNullString(doctor.getLatitude()) != null && !StringUtil.checkNullString(doctor.getLatitude()).isEmpty() && !"null".equalsIgnoreCase(doctor.getLatitude())) {
                latClinic = Double.parseDouble(doctor.getLatitude());
                lngClinic = Double.parseDouble(doctor.getLongitude());

                LatLng maps = new LatLng(latClinic, lngClinic);
                MarkerOptions options = new MarkerOptions();
                options.position(maps);
                options.title(String.valueOf(doctor.getFullName()));
                options.snippet(String.valueOf(doctor.getHomeAddress()));
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                myMapDoctor.addMarker(options);
                myMapDoctor.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                myMapDoctor.getUiSettings().setCompassEnabled(true);
                myMapDoctor.getUiSettings().setZoomControlsEnabled(true);
                myMapDoctor.getUiSettings().setMyLocationButtonEnabled(true);
                // setMyLocationEnabled throws SecurityException without location permission, hence
                // the check; the my-location button enabled above only appears when this layer is
                // on.
                if (PermissionHelper.isLocationAllowed(getActivity()))
                    myMapDoctor.setMyLocationEnabled(true);
                // Centres on the marker at zoom level 15 with an animated camera move.
                myMapDoctor.animateCamera(CameraUpdateFactory.newLatLngZoom(maps, 15));

                // A marker tap opens a directions URL from the user's current location to the
                // marker.
                myMapDoctor.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    public boolean onMarkerClick(Marker marker) {

                        try {
                            String src = "", des = "";
                            des = String.valueOf(marker.getPosition().latitude)
                                    + "," + String.valueOf(marker.getPosition().longitude);

                            // With location -6.3,106.7 and marker -6.2,106.8 the URL ends
                            // f=d&hl=en&saddr=-6.3,106.7&daddr=-6.2,106.8; getMyLocation is null
                            // without a fix, and the resulting exception is swallowed so nothing
                            // opens.
                            src = "&saddr=" + String.valueOf(myMapDoctor.getMyLocation().getLatitude())+
                                    ","+String.valueOf(myMapDoctor.getMyLocation().getLongitude());
                            des = "&daddr=" + des;

                            Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?" + "f=d&hl=en" + src + des));
                            startActivity(i);
                        }catch (Exception ignore){

                        }

                        // Returning false keeps the default marker behaviour: the camera moves to
                        // it and its info window opens with title and snippet.
                        return false;
                    }
                });
            }else{
                latClinic = 0.0;
                lngClinic = 0.0;
                // Without coordinates the map container is hidden and the empty-location view
                // shown; no marker or listener is set.
                emptyLokasi.setVisibility(View.VISIBLE);
                view_map.setVisibility(View.GONE);
            }

            // The connect icon follows the stored status; any other value, including null, leaves
            // the layout's icon as it is.
            if("pending".equalsIgnoreCase(doctor.getStatus_request()))
                connect_detail.setImageResource(R.drawable.pending_connection);
            else if("disconnected".equalsIgnoreCase(doctor.getStatus_request()))
                connect_detail.setImageResource(R.drawable.add_connection);
            else if("connected".equalsIgnoreCase(doctor.getStatus_request()))
                connect_detail.setImageResource(R.drawable.connected);

        }
    }
}
