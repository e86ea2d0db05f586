/*
 * Shows the health book home: a two-column grid of six sections and a profile selector panel that
 * slides in and out. The profile comes from the global selection, or else the account's first
 * profile, and is written back to GlobalVar at once. Tapping the action-bar avatar or the
 * scroll-up arrow toggles the panel. Picking a profile closes it, stores the choice globally and
 * calls updateUI, which marks only that profile as selected in the Profile table and rebuilds the
 * selector and the menu. Each grid position opens its section fragment for the selected profile;
 * the right action-bar icon opens ShareHealthBookFragment.
 */
package com.galvovex.fragment.healthbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.MenuAdapter;
import com.galvovex.adapter.ProfileSelectorListAdapter;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.callbacks.RecyclerItemClickListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.healthbook.doctorvisit.DoctorVisitFragment;
import com.galvovex.fragment.healthbook.healthdata.HealthDataListFragment;
import com.galvovex.fragment.healthbook.immunization.ImmunizationFragment;
import com.galvovex.fragment.healthbook.labtest.LabTestFragment;
import com.galvovex.fragment.healthbook.medicalhistory.MedicalHistoryFragment;
import com.galvovex.fragment.healthbook.timeline.TimelineFragment;
import com.galvovex.global.GlobalVar;
import com.galvovex.util.LogTrackContent;

import java.util.List;

/**
 * Shows the health book menu and the profile selector
 */
public class HealthBookFragment extends BaseFragmentWithActionBar {

    /**
     * Argument keys read in onCreate; the no-argument newInstance stores empty strings under both.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final String PROFILE_ID = "profileId";

    private String mParam1;
    private String mParam2;

    private ProfileSelectorListAdapter profileSelectorAdapter;
    private RecyclerView myProfileList;
    private ImageView scrollUp;
    RelativeLayout mRelativeLayout;
    /**
     * Starts false, so the first toggle shows the selector panel; processAnimateSelectorProfile
     * keeps it in step with the panel's visibility.
     */
    private boolean isShowSelectProfile;
    private ProfileEntity selectedProfile;
    private Profile profileDB;
    private List<ProfileEntity> profiles;
    private int profileId;
    private RecyclerView menuHealthBook;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private ViewAnimator selectProfileAnimator;

    /**
     * @return A new instance of fragment HealthBookFragment.
     */
    public static HealthBookFragment newInstance() {
        // Uses empty strings for both arguments, so mParam1 and mParam2 are "" rather than null.
        return newInstance("", "");
    }

    public static HealthBookFragment newInstance(String param1, String param2) {
        HealthBookFragment fragment = new HealthBookFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constructor
     */
    public HealthBookFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        profileDB = new Profile(getActivity());
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        // A global value of 0 means no selection, so the account's first profile is used, which
        // requires at least one profile for the current account.
        if(GlobalVar.getInstance().getSelectedProfile() == 0)
        {
            profileId = profiles.get(0).getId();
        }else{
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }
        selectedProfile = profileDB.getProfileById(profileId);
        // Writes the chosen id back, so later screens that read GlobalVar see a non-zero
        // selection.
        setGlobalProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        DashboardActivity.instance.showBottomMenu();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_health_book;
    }

    @Override
    public void initView(View rootView) {
        selectProfileAnimator = (ViewAnimator) rootView.findViewById(R.id.select_profile_animator);
        myProfileList = (RecyclerView) rootView.findViewById(R.id.myProfileList);
        scrollUp = (ImageView) rootView.findViewById(R.id.scrollUp);
        menuHealthBook = (RecyclerView) rootView.findViewById(R.id.menuHealthBook);
        mRelativeLayout = (RelativeLayout)rootView.findViewById(R.id.layoutMenu);

        LogTrackContent.setViewEvent("HEALTH BOOK", "DASHBOARD", "DASHBOARD HEALTH BOOK 2");
    }


    @Override
    public void updateUI() {
        // The left action-bar icon is the selected profile's avatar; clicking it toggles the
        // selector panel rather than going back.
        getBaseActivity().setLeftIcon(selectedProfile.getAvatarUrl());
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(R.drawable.send);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        // Runs on every updateUI, so a profile change also rewrites the selected flags in the
        // database.
        updateListProfile();

        String[] labelMenu = getResources().getStringArray(R.array.main_menu_health_book);
        // Icons are matched to main_menu_health_book by index; the switch in setUICallbacks
        // depends on this order: 0 timeline, 1 health data, 2 immunization, 3 lab test, 4 medical
        // history, 5 doctor visit.
        Integer[] iconMenu = { R.drawable.timeline, R.drawable.health_data, R.drawable.immunisasi, R.drawable.lab_test, R.drawable.medical_histori, R.drawable.doctor_visit};
        // Two columns, so the six entries form three rows.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        menuHealthBook.setLayoutManager(mLayoutManager);
        mAdapter = new MenuAdapter(getBaseActivity(),labelMenu,iconMenu, 1);
        menuHealthBook.setAdapter(mAdapter);
    }

    @Override
    public void setUICallbacks() {
        /**
         * Declare Event on action bar button (left and right)
         */
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // The same toggle as the scroll-up arrow, so the avatar both opens and closes the
                // panel.
                processAnimateSelectorProfile();
            }

            @Override
            public void onRightIconClick() {
                ShareHealthBookFragment shareHealthBookFragment = new ShareHealthBookFragment();
                Bundle args = new Bundle();

                shareHealthBookFragment.setArguments(args);
                DashboardActivity.instance.pushFragmentDashboard(shareHealthBookFragment);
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

        // Each case passes the profile in its own way: timeline through both the bundle and
        // initData, immunization through the bundle only, and the others through initData with an
        // empty bundle. A position above 5 opens nothing.
        menuHealthBook.addOnItemTouchListener(new RecyclerItemClickListener(getBaseActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public FragmentTransaction onItemClick(View view, int position) {
                DashboardActivity fragmentActivity = DashboardActivity.instance;
                Fragment fragment = null;
                Bundle bdl = new Bundle();

                switch (position){
                    case 0:
                        fragment = new TimelineFragment();
                        bdl.putInt(PROFILE_ID, selectedProfile.getId());
                        fragment.setArguments(bdl);
                        ((TimelineFragment)fragment).initData(selectedProfile.getId());
                        fragmentActivity.pushFragmentDashboard(fragment);
                        break;
                    case 1 :
                        fragment = new HealthDataListFragment();
                        fragment.setArguments(bdl);
                        ((HealthDataListFragment)fragment).initData(selectedProfile.getId(), true);
                        fragmentActivity.pushFragmentDashboard(fragment);
                        break;

                    case 2:
                        fragment = new ImmunizationFragment();
                        bdl.putInt(PROFILE_ID, selectedProfile.getId());
                        fragment.setArguments(bdl);
                        fragmentActivity.pushFragmentDashboard(fragment);
                        break;

                    case 3:
                        fragment = new LabTestFragment();
                        ((LabTestFragment)fragment).initData(selectedProfile);
                        fragment.setArguments(bdl);
                        fragmentActivity.pushFragmentDashboard(fragment);
                        break;

                    case 4:
                        fragment = new MedicalHistoryFragment();
                        ((MedicalHistoryFragment)fragment).initData(selectedProfile.getId());
                        fragment.setArguments(bdl);
                        fragmentActivity.pushFragmentDashboard(fragment);
                        break;

                    case 5:
                        fragment = new DoctorVisitFragment();
                        ((DoctorVisitFragment)fragment).initData(selectedProfile.getId(), false);
                        fragment.setArguments(bdl);
                        fragmentActivity.pushFragmentDashboard(fragment);
                        break;
                }
                return null;
            }
        }));
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.healthbook);
    }

    private void setGlobalProfile()
    {
        // Stores both the id and the entity, so readers of either one see the same profile.
        GlobalVar.getInstance().setSelectedProfile(selectedProfile.getId());
        GlobalVar.getInstance().setProfile(selectedProfile);
    }

    private void updateListProfile()
    {
        // A new adapter on each call, so rows from the earlier list are not carried over.
        profileSelectorAdapter = new ProfileSelectorListAdapter(getActivity(), new MyProfileSelectorAdapterListener(), false);

        // Profiles are read again so ones added elsewhere appear; the loop adds each row and
        // stores true only for the profile whose id matches selectedProfile.
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));

        for(ProfileEntity model : profiles)
        {
            profileSelectorAdapter.addItem(model);
            if(model.getId() == selectedProfile.getId())
            {
                profileDB.updateSelectedCurrentProfile(model, true);
            }else{
                profileDB.updateSelectedCurrentProfile(model, false);
            }
        }

        myProfileList.setAdapter(profileSelectorAdapter);
        profileSelectorAdapter.notifyDataSetChanged();
        myProfileList.setHasFixedSize(true);
        myProfileList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Flips isShowSelectProfile and shows or hides the panel to match; slide_in_top is used for
     * showing and slide_in_bottom for hiding.
     */
    private void processAnimateSelectorProfile()
    {
        Animation animIn = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_top);
        Animation animOut = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_bottom);
        selectProfileAnimator.setInAnimation(animIn);
        selectProfileAnimator.setOutAnimation(animOut);

        if (isShowSelectProfile) {
            isShowSelectProfile = false;
            selectProfileAnimator.setAnimation(animOut);
            selectProfileAnimator.setVisibility(View.GONE);
        } else {
            isShowSelectProfile = true;
            selectProfileAnimator.setAnimation(animIn);
            selectProfileAnimator.setVisibility(View.VISIBLE);
        }
    }

    private void processSelectedProfile(ProfileEntity model)
    {
        // The field is set first so that setGlobalProfile and updateUI both use the new profile.
        selectedProfile = model;
        setGlobalProfile();
        updateUI();
    }

    //######################################################################
    //##########						        ###########
    //##########			    PRIVATE CLASS IMPLEMENTATION	###########
    //##########						        ###########
    //######################################################################

    /**
     * Listener when there is change in selected profile
     *
     */
    private class MyProfileSelectorAdapterListener implements ProfileSelectorListAdapter.Listener{

        /**
         * The click comes from the open panel, so the toggle closes it before the new profile is
         * applied.
         */
        @Override
        public void onListItemClick(ProfileEntity model) {
            processAnimateSelectorProfile();
            processSelectedProfile(model);
        }

        @Override
        public void onSelectedProfile(ProfileEntity model) {

        }
    }
}
