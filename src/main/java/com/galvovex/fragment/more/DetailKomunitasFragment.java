/*
 * Shows the detail page of one organisation entry passed in through initData: its name, avatar,
 * work phone and email, its schedule list and a map marker, all laid out across three tabs.
 * initView finds the views, builds the tabs and asks for the map asynchronously. onMapReady then
 * calls tampilMaps, which fills every view from item. The connect button sends a connect request
 * for the active profile. On success it marks item as pending locally and runs tampilMaps again to
 * redraw the page. Because tampilMaps reads item, initData has to be called before the map becomes
 * ready.
 */
package com.galvovex.fragment.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galvovex.R;
import com.galvovex.adapter.ScheduleAdapter;
import com.galvovex.api.TaskConnectClinic;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fit.helpers.PermissionHelper;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.ClinicConnectRequest;
import com.galvovex.model.Response.BaseResponse;
import com.galvovex.model.Response.OrganisasiResponse;
import com.galvovex.model.Response.ClinicSchedulesDetailModel;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts its own SupportMapFragment as a child, and receives the map through onMapReady once
 * getMapAsync finishes.
 */
public class DetailKomunitasFragment extends BaseFragmentWithActionBar implements OnMapReadyCallback {

    /**
     * The entry being displayed. It is set only through initData, not from the argument bundle,
     * and both tampilMaps and Connect read it.
     */
    private OrganisasiResponse item;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ImageView connect_detail;
    private ImageView doctorAvatar;
    private TextView doctorName, email_detail, phone_detail;
    private LinearLayout emptySchedule, emptyLokasi,view_map;
    private ScheduleAdapter adapter;
    private TabHost mTabHost;
    private RecyclerView komunitasdetail_list2;
    private GoogleMap myMapKomunitas;
    private SupportMapFragment supportMapFragment;
    /**
     * A single loading dialog per fragment: Connect shows it and the connect task callbacks close
     * it.
     */
    private final LoadingDialog dialog = new LoadingDialog();
    private Profile profileDB;
    /**
     * Id of the profile that connect requests are sent for, chosen in onCreate.
     */
    private int profileId;
    private List<ProfileEntity> profiles;
    private ProfileEntity selectedProfile;
    private List<ClinicSchedulesDetailModel> scheduleList = new ArrayList<>();

    public static DetailKomunitasFragment newInstance() {
        return newInstance(
                "",
                ""
        );
    }

    /**
     * Stores the entry to display. It has to run before onMapReady fires, or tampilMaps has
     * nothing to read.
     */
    public void initData(OrganisasiResponse itemData) {
        item = itemData;
    }

    /**
     * Packs both strings into the argument bundle so onCreate can read them back, including when
     * the framework recreates the fragment.
     */
    public static DetailKomunitasFragment newInstance(String param1, String param2) {
        DetailKomunitasFragment fragment = new DetailKomunitasFragment();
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
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Picks the active profile. A selected profile of 0 in GlobalVar means none is chosen, so
        // the first profile of the current account is used, which requires that account to have at
        // least one profile.
        profileDB = new Profile(getActivity());
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        if (GlobalVar.getInstance().getSelectedProfile() == 0) {
            profileId = profiles.get(0).getId();
        } else {
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }
        selectedProfile = profileDB.getProfileById(profileId);
    }

    @Override
    public void initView(View view) {
        /*INISIALISASI FRAGMENT MAPS*/
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);

        /*INISIALISASI HELPER*/
        connect_detail = (ImageView) view.findViewById(R.id.connect_detail);
        doctorAvatar = (ImageView) view.findViewById(R.id.doctor_avatar);
        doctorName = (TextView) view.findViewById(R.id.doctor_name);
        email_detail = (TextView) view.findViewById(R.id.email_detail);
        phone_detail = (TextView) view.findViewById(R.id.phone_detail);
        phone_detail = (TextView) view.findViewById(R.id.phone_detail);
        komunitasdetail_list2 = (RecyclerView) view.findViewById(R.id.doctordetail_list2);
        emptySchedule = (LinearLayout) view.findViewById(R.id.emptySchedule);
        emptyLokasi = (LinearLayout) view.findViewById(R.id.emptyLokasi);
        view_map = (LinearLayout) view.findViewById(R.id.view_map);
        mTabHost = (TabHost) view.findViewById(R.id.tabHost);
        // Tabs are built here, once the TabHost has been found, because setupTabs uses mTabHost
        // straight away.
        setupTabs();

    }

    private void setupTabs() {
        // A TabHost found by id must have setup() called before any tab is added. Each tab is
        // tagged with its localized title and shows the content view with the matching id.
        mTabHost.setup();

        TabHost.TabSpec tab1 = mTabHost.newTabSpec(getResources().getString(R.string.info));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(createTabView(getBaseActivity(), getResources().getString(R.string.info), R.layout.tabs_detail));
        mTabHost.addTab(tab1);

        TabHost.TabSpec tab2 = mTabHost.newTabSpec(getResources().getString(R.string.schedule));
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(createTabView(getBaseActivity(), getResources().getString(R.string.schedule), R.layout.tabs_detail1));
        mTabHost.addTab(tab2);

        TabHost.TabSpec tab3 = mTabHost.newTabSpec(getResources().getString(R.string.location));
        tab3.setContent(R.id.tab3);
        tab3.setIndicator(createTabView(getBaseActivity(), getResources().getString(R.string.location), R.layout.tabs_detail2));
        mTabHost.addTab(tab3);
    }

    /**
     * Inflates the given indicator layout with no parent and puts the title, at 16sp, into its
     * tabsText view. Each tab passes its own layout, so the three indicators can look different.
     */
    private static View createTabView(final Context context, String title, int layout) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(title);
        return view;
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // The back icon pops this fragment off the back stack, which returns to the
                // previous screen.
                getFragmentManager().popBackStack();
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


        /*METHOD UNTUK BUTTON */
        connect_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connect sends the request straight away. It does not check whether the current
                // status is already pending or connected.
                Connect();
            }
        });


    }


    @Override
    public void updateUI() {
        // Shows only the back icon. Both right icons get 0, and the select button, logo title and
        // home toolbar background are switched off.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_komunitas_detail;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.community_detail);
    }

    /**
     * The map is saved in a field because tampilMaps, and the marker click listener it sets, both
     * use it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        myMapKomunitas = googleMap;
        tampilMaps();

    }

    /*METHOD UNTUK TAMPIL KOMUNITAS*/
    private void tampilMaps() {
        //Cek status koneksi untuk gambar tombol
        if ("pending".equalsIgnoreCase(item.getStatus_request())) {
            // The button image follows status_request, compared without regard to case. Any other
            // value, null included, leaves whatever image is already set. After a successful
            // Connect the status becomes pending, so this picks the pending image.
            connect_detail.setImageResource(R.drawable.pending_connection);
        } else if ("disconnected".equalsIgnoreCase(item.getStatus_request())) {
            connect_detail.setImageResource(R.drawable.add_connection);
        } else if ("connected".equalsIgnoreCase(item.getStatus_request())) {
            connect_detail.setImageResource(R.drawable.connected);
        }
        // Builds the display name from whichever parts are non-empty after checkNullString. For
        // example, first "X" with an empty last gives "X", an empty first with last "Y" gives "Y",
        // both give "X Y", and neither gives "-".
        if (StringUtil.checkNullString(item.getFirst_name()).isEmpty() && StringUtil.checkNullString(item.getLast_name()).isEmpty()) {
            doctorName.setText("-");
        } else if (StringUtil.checkNullString(item.getFirst_name()).isEmpty() && !StringUtil.checkNullString(item.getLast_name()).isEmpty()) {
            doctorName.setText("" + item.getLast_name());
        } else if (!StringUtil.checkNullString(item.getFirst_name()).isEmpty() && StringUtil.checkNullString(item.getLast_name()).isEmpty()) {
            doctorName.setText("" + item.getFirst_name());
        } else {
            doctorName.setText(item.getFirst_name() + " " + item.getLast_name());
        }

        // Loads the avatar into a circular crop, caching it on disk, and shows the no_user
        // drawable while loading and when loading fails.
        Glide.with(getContext())
                .load(item.getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getContext()))
                .into(doctorAvatar);


        // Phone and email each fall back to "-" when the value is empty after checkNullString.
        if (!StringUtil.checkNullString(item.getWork_phone()).isEmpty() && StringUtil.checkNullString(item.getWork_phone()) != null) {
            phone_detail.setText(item.getWork_phone());
        } else {
            phone_detail.setText("-");
        }

        if (!StringUtil.checkNullString(item.getWork_email()).isEmpty() && StringUtil.checkNullString(item.getWork_email()) != null) {
            email_detail.setText(item.getWork_email());
        } else {
            email_detail.setText("-");
        }

        scheduleList = item.getSchedules();

        // A non-empty schedule list shows the RecyclerView with a new ScheduleAdapter. An empty
        // list shows the emptySchedule placeholder instead. When tampilMaps runs again after a
        // connect, the adapter and layout manager are replaced.
        if (scheduleList.size() > 0) {
            emptySchedule.setVisibility(View.GONE);
            komunitasdetail_list2.setVisibility(View.VISIBLE);
            adapter = new ScheduleAdapter(scheduleList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            komunitasdetail_list2.setLayoutManager(mLayoutManager);
            komunitasdetail_list2.setAdapter(adapter);
            komunitasdetail_list2.setHasFixedSize(true);
        } else {
            emptySchedule.setVisibility(View.VISIBLE);
            komunitasdetail_list2.setVisibility(View.GONE);
        }
        Double lat = 0.0;
        Double lng = 0.0;

                APP.log("latitude komunitas : " + item.getLongitude());
                APP.log("longitude komunitas : " + item.getLongitude());

                // A marker is drawn only when both coordinates are present, non-empty and not the
                // literal text "null" in any case. Otherwise the map area is hidden and
                // emptyLokasi is shown.
                if (StringUtil.checkNullString(item.getLongitude()) != null && !StringUtil.checkNullString(item.getLongitude()).isEmpty() && !"null".equalsIgnoreCase(item.getLongitude())
                        && StringUtil.checkNullString(item.getLatitude()) != null && !StringUtil.checkNullString(item.getLatitude()).isEmpty() && !"null".equalsIgnoreCase(item.getLatitude())) {
                        // parseDouble throws NumberFormatException for text that is not a number.
                        // For example, "-6.2" and "106.8" become LatLng(-6.2, 106.8).
                        lng = Double.parseDouble(String.valueOf(item.getLongitude()));
                        lat = Double.parseDouble(String.valueOf(item.getLatitude()));
                        LatLng latLng = new LatLng(lat, lng);

                        //marker create
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        // String.valueOf turns a null name or location into the text "null" rather
                        // than failing.
                        markerOptions.title(String.valueOf(item.getFirst_name()));
                        markerOptions.snippet(String.valueOf(item.getLocation()));
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));

                        //penambahan marker lokasi di peta
                        myMapKomunitas.addMarker(markerOptions);

                        //define google maps
                        myMapKomunitas.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        myMapKomunitas.getUiSettings().setCompassEnabled(true);
                        myMapKomunitas.getUiSettings().setZoomControlsEnabled(true);
                        myMapKomunitas.getUiSettings().setMyLocationButtonEnabled(true);
                        // The blue own-location dot needs a granted location permission, since
                        // setMyLocationEnabled throws SecurityException without it. The marker
                        // click handler below reads that location.
                        if (PermissionHelper.isLocationAllowed(getActivity()))
                            myMapKomunitas.setMyLocationEnabled(true);

                        //arahkan kamera ke lokasi komunitas
                        myMapKomunitas.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

                        //untuk kemana anda pergi
                        myMapKomunitas.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // Opens an external directions URL from the map's own location to
                                // the tapped marker. For example, own location -6.1,106.7 and
                                // marker -6.2,106.8 give "&saddr=-6.1,106.7&daddr=-6.2,106.8". Any
                                // exception is caught and nothing opens.
                                try {
                                    String strUserLatitude = String.valueOf(marker.getPosition().latitude);
                                    String strUserLongitude = String.valueOf(marker.getPosition().longitude);
                                    String strDestinationLatitude = strUserLatitude + "," + strUserLongitude;
                                    String strUserCurrentLatitude = "&saddr=" + myMapKomunitas.getMyLocation().getLatitude() + "," + myMapKomunitas.getMyLocation().getLongitude();
                                    String strDestinationLongitude = "&daddr=" + strDestinationLatitude;
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse(
                                                    "http://maps.google.com/maps?f=d&hl=en" + strUserCurrentLatitude + strDestinationLongitude));
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                                // Returning false lets the map also run its default marker
                                // behaviour, which shows the info window and centres the camera on
                                // the marker.
                                return false;
                            }
                        });
                } else {
                    emptyLokasi.setVisibility(View.VISIBLE);
                    view_map.setVisibility(View.GONE);
                }

    }



    /*METHOD UNTUK Koneksi */
    public void Connect() {
        // The request carries the active profile id and the entry's id, both as strings. The task
        // runs on the shared thread pool, so it can run alongside other AsyncTasks instead of
        // waiting behind them.
        dialog.show(getFragmentManager(), "DF_FLAG");
        ClinicConnectRequest param = new ClinicConnectRequest();
        param.setProfile_id(profileId + "");
        param.setClinic_id(item.getId() + "");
        TaskConnectClinic clinic = new TaskConnectClinic(getActivity()) {
            @Override
            protected void onSuccessConnect(BaseResponse response) {
                dialog.dismiss();

                // The status is changed only on the local item and is not fetched again from the
                // server. tampilMaps then redraws the button as pending, along with the rest of
                // the page.
                DetailKomunitasFragment.this.item.setStatus_request("pending");
                tampilMaps();

            }

            @Override
            protected void onFailedConnect(String message) {
                // On failure the dialog is dismissed and no message is shown.
                dialog.dismissAllowingStateLoss();
            }
        };
        clinic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }
}
