/*
 * Shows a three-row menu for one profile: allergies, medications and surgeries. Tapping a row
 * opens the matching list fragment. initData must be given the profile ID before the fragment is
 * shown, since every tap passes selectedProfileId on to the list fragment. updateUI builds the
 * rows from a string array and three icons. setUICallbacks wires the back icon to pop the back
 * stack, and adds a touch listener that maps the row position to a fragment pushed through
 * DashboardActivity.instance.
 */
package com.galvovex.fragment.healthbook.medicalhistory;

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
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.util.LogTrackContent;

public class MedicalHistoryFragment extends BaseFragmentWithActionBar {

    /**
     * Keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Stays 0, the int default, if initData is never called.
     */
    private int selectedProfileId;


    private RecyclerView menuMedicalHistory;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    RelativeLayout mRelativeLayout;

    String[] menu;

    public void initData(int profileId)
    {
        selectedProfileId = profileId;
    }

    /**
     * Delegates with empty strings for both arguments.
     */
    public static MedicalHistoryFragment newInstance() {
        return newInstance("","");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MedicalHistoryFragment.
     */
    public static MedicalHistoryFragment newInstance(String param1, String param2) {
        MedicalHistoryFragment fragment = new MedicalHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so state has
     * to come from the arguments or from initData.
     */
    public MedicalHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_medical_history;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.timeline_history);
    }

    @Override
    public void initView(View rootView) {
        menuMedicalHistory = (RecyclerView) rootView.findViewById(R.id.menuMedicalHistory);
        mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.layoutMenu);
        LogTrackContent.setViewEvent("MENU LIST MEDICAL HISTORY", "MEDICAL HISTORY", "MEDICAL HISTORY-1");
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // Pops the fragment manager's back stack directly, where the list fragments call
                // the activity's onBackPressed.
                getFragmentManager().popBackStack();
            }
            @Override
            public void onRightIconClick() {}

            @Override
            public void onRight2IconClick() {}

            @Override
            public void onSelectIconClick() {}
        });



        // Positions follow the order of the menu array and icons: 0 opens allergies, 1
        // medications, 2 surgeries; any other position does nothing.
        menuMedicalHistory.addOnItemTouchListener(
                new RecyclerItemClickListener(getBaseActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public FragmentTransaction onItemClick(View view, int position) {

                        // Each branch hands the same stored profile ID to its list fragment.
                        if(position == 0)
                        {
                            AllergyListFragment allergyListFragment = new AllergyListFragment();
                            allergyListFragment.initData(selectedProfileId, false);
                            DashboardActivity.instance.pushFragmentDashboard(allergyListFragment);

                        }
                        else if(position == 1)
                        {
                            MedicationListFragment medicationListFragment = new MedicationListFragment();
                            medicationListFragment.initData(selectedProfileId, false);
                            DashboardActivity.instance.pushFragmentDashboard(medicationListFragment);
                        }
                        else if(position == 2)
                        {
                            SurgeryListFragment surgeryListFragment = new SurgeryListFragment();
                            surgeryListFragment.initData(selectedProfileId, false);
                            DashboardActivity.instance.pushFragmentDashboard(surgeryListFragment);
                        }
                        // The push is done directly above, so no transaction is returned to the
                        // listener.
                        return null;
                    }
                })
        );
    }

    @Override
    public void updateUI() {
        // The action bar shows only the back icon, with no logo title and no home background.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);


        // The array's order must match the icons and the position checks in setUICallbacks, or a
        // row would open the wrong list.
        menu = getResources().getStringArray(R.array.main_menu_medical_history);

        Integer[] icons = new Integer[]{
                R.drawable.allergy,
                R.drawable.medication,
                R.drawable.surgery
        };

        // A new layout manager and adapter are built on each updateUI call, so the rows reflect
        // the current resources.
        mLayoutManager = new LinearLayoutManager(getActivity());
        menuMedicalHistory.setLayoutManager(mLayoutManager);

        // The adapter receives the labels, the three icons and the value 3.
        mAdapter = new MenuAdapter(getBaseActivity(), menu, icons, 3);
        menuMedicalHistory.setAdapter(mAdapter);
    }
}
