/*
 * Shows a vertical menu of medical record categories for one profile and opens a filtered record
 * list when a row is tapped. A caller must pass the profile to initData before any row is tapped,
 * because each tap hands selectedProfile to a new ProfileRecordFrament. updateUI sets up the
 * action bar and fills the RecyclerView with labels from a string array, each paired with an icon
 * from a fixed array. setUICallbacks makes the back icon pop this screen and maps each row
 * position to a document type and record name. The position branches assume the rows appear in the
 * same order as the icon array.
 */
package com.galvovex.fragment.healthbook.labtest;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.MenuAdapter;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.callbacks.RecyclerItemClickListener;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.util.LogTrackContent;

/**
 * Menu of record categories for the selected profile.
 */
public class LabTestFragment extends BaseFragmentWithActionBar {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private int selectedProfileId;

    private String mParam1;
    private String mParam2;
    private RecyclerView menuLabTest;
    RelativeLayout mRelativeLayout;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private ProfileEntity selectedProfile;

    /**
     * Reads the id straight away, so a null profileEntity throws a NullPointerException here
     * rather than when a row is tapped.
     */
    public void initData(ProfileEntity profileEntity) {
        this.selectedProfile = profileEntity;
        this.selectedProfileId = this.selectedProfile.getId();
    }

    /**
     * Passes two empty strings, so onCreate stores "" in mParam1 and mParam2 rather than leaving
     * them null.
     */
    public static LabTestFragment newInstance() {
        return newInstance("","");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LabTestFragment.
     */
    public static LabTestFragment newInstance(String param1, String param2) {
        // Stores the values in the argument Bundle, which the framework keeps when it recreates
        // the fragment.
        LabTestFragment fragment = new LabTestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LabTestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void initView(View fragmentView) {
        menuLabTest = (RecyclerView) fragmentView.findViewById(R.id.menuLabTest);
        mRelativeLayout = (RelativeLayout) fragmentView.findViewById(R.id.layoutMenu);
        // Records a view event with fixed labels each time the view is initialised.
        LogTrackContent.setViewEvent("MENU LIST LAB TEST", "LAB TEST", "LAB TEST-1");

    }

    @Override
    public void setUICallbacks() {
        // Points the base activity's action bar callbacks at this fragment's listener, so the back
        // icon acts on this screen.
        getBaseActivity().setActionbarListener(actionBarListener);
        // open the record list of the tapped category
        menuLabTest.addOnItemTouchListener(new RecyclerItemClickListener(getBaseActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public FragmentTransaction onItemClick(View view, int position) {
                // Each branch builds a record list for the same profile and varies only the type
                // and name passed to initDocumentType. For example, position 2 passes the imaging
                // type with the CT scan name, and position 8 passes the lab test type with the
                // histology name.
                if (position == 0) {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    // Passes an empty document type with the all-records name, so this row carries
                    // no type filter string.
                    profileRecordFrament.initDocumentType("", getResources().getString(R.string.record_all_records));
                    // Navigation goes through the dashboard's static instance instead of this
                    // fragment's own FragmentManager.
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                } else if (position == 1) {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    profileRecordFrament.initDocumentType(getResources().getString(R.string.lab_test), getResources().getString(R.string.record_blood_test));
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                } else if (position == 2) {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    profileRecordFrament.initDocumentType(getResources().getString(R.string.imaging), getResources().getString(R.string.record_ct_scan));
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                } else if (position == 3) {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    profileRecordFrament.initDocumentType(getResources().getString(R.string.imaging), getResources().getString(R.string.record_ekg));
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                } else if (position == 4 ) {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    profileRecordFrament.initDocumentType(getResources().getString(R.string.imaging), getResources().getString(R.string.record_mri));
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                } else if (position == 5) {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    profileRecordFrament.initDocumentType(getResources().getString(R.string.imaging), getResources().getString(R.string.record_ultrasound));
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                } else if (position == 6) {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    profileRecordFrament.initDocumentType(getResources().getString(R.string.imaging), getResources().getString(R.string.record_xray));
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                } else if (position == 7) {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    profileRecordFrament.initDocumentType(getResources().getString(R.string.medication), getResources().getString(R.string.record_prescription));
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                } else if (position == 8) {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    profileRecordFrament.initDocumentType(getResources().getString(R.string.lab_test), getResources().getString(R.string.record_histology_report));
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                } else  {
                    ProfileRecordFrament profileRecordFrament = new ProfileRecordFrament();
                    profileRecordFrament.initProfile(selectedProfile);
                    profileRecordFrament.initDocumentType(getResources().getString(R.string.other), getResources().getString(R.string.record_miscellaneous));
                    DashboardActivity.instance.pushFragmentDashboard(profileRecordFrament);
                }
                // Returns no transaction, because pushFragmentDashboard has already made the
                // screen change.
                return null;
            }
        }));
    }

    /**
     * Only the left icon does anything; the other three callbacks are empty, so taps on those
     * icons have no effect on this screen.
     */
    private OnActionbarListener actionBarListener = new OnActionbarListener() {

        @Override
        public void onLeftIconClick() {
            // Pops the top back stack entry, which returns the user to the screen that pushed this
            // menu.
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

    };

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        // The number of labels in this array decides how many rows are shown, while the icon array
        // below holds ten entries matched to them by position.
        String[] menuLabTestString = getResources().getStringArray(R.array.main_menu_labtest);
        Integer[] menuLabTestIcon = { R.drawable.all_document, R.drawable.ic_blood,R.drawable.ic_ctscan,
                R.drawable.ic_ekg, R.drawable.ic_mri, R.drawable.ic_ultrasound, R.drawable.ic_xray, R.drawable.ic_precription,
                R.drawable.ic_histology, R.drawable.ic_miscellasion};

        // Using the LinearLayout Manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        menuLabTest.setLayoutManager(mLayoutManager);


        mAdapter = new MenuAdapter(getBaseActivity(), menuLabTestString, menuLabTestIcon, 3);
        menuLabTest.setAdapter(mAdapter);

    }

    @Override
    public int getFragmentLayout() {
        // The layout must contain the menuLabTest and layoutMenu ids, because initView casts the
        // views it finds under them.
        return R.layout.fragment_lab_test;
    }

    @Override
    public String getPageTitle() {
        // The title is a fixed literal, unlike the menu labels, which come from resources.
        return "Lab Test";
    }
}
