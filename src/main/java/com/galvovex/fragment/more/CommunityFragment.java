/*
 * Shows the community screen for one profile. onCreate loads the account's profiles from the local
 * Profile database and picks the profile chosen in GlobalVar, or the first one. initView starts
 * two background fetches in parallel, one for organisations and one for connected friends. Each
 * successful fetch replaces its list field and calls updateUI, which rebuilds the layout managers
 * and adapters. An empty or failed organisation fetch hides all lists and shows the empty view.
 * Tapping an organisation opens its detail screen, and connecting to a disconnected one sends a
 * connect request and then fetches the organisations again.
 */
package com.galvovex.fragment.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.ListFriendAdapter;
import com.galvovex.adapter.MenuFriendAdapter;
import com.galvovex.api.TaskConnectClinic;
import com.galvovex.api.TaskGetAllOrganisasi;
import com.galvovex.api.TaskGetConnectFriend;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.FriendModel;
import com.galvovex.model.Request.ClinicConnectRequest;
import com.galvovex.model.Response.BaseResponse;
import com.galvovex.model.Response.OrganisasiResponse;
import com.galvovex.view.TextViewSemiBold;

import java.util.ArrayList;
import java.util.List;

import toan.android.floatingactionmenu.FloatingActionButton;

/**
 * Use the {@link CommunityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CommunityFragment extends BaseFragmentWithActionBar {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private LinearLayoutManager mLayoutManager,mLayoutManagerRankings;
    private RecyclerView menuFriend,menuRanking;
    private ListFriendAdapter mAdapter;
    private MenuFriendAdapter mAdapter1;
    private RecyclerView menuOrganisasi;
    private LinearLayoutManager mLayoutManagerOrganisasi;
    private MenuFriendAdapter mAdapter2;
    FloatingActionButton add_friend;
    private TextViewSemiBold label_organisasi;
    private LinearLayout emptykomunitas;
    /**
     * This list is replaced when the friend fetch succeeds, and updateUI then builds the adapters
     * again with it.
     */
    List<FriendModel> frienList;

    /**
     * getAllOrganisasi and Connect share this one loading dialog under the same tag.
     */
    private final LoadingDialog dialog = new LoadingDialog();

    private String mParam1;
    private String mParam2;
    /**
     * The organisation list backs both the horizontal ranking row and the vertical organisation
     * list.
     */
    List<OrganisasiResponse> organisasi;
    private Profile profileDB;

    private List<ProfileEntity> profiles;
    /**
     * The id of the chosen profile, which every request on this screen sends as the profile id.
     */
    private int profileId;
    private ProfileEntity selectedProfile;

    public static CommunityFragment newInstance() {
        // The no-argument factory stores empty strings for both parameters.
        return CommunityFragment.newInstance("","");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment.
     */
    public static CommunityFragment newInstance(String param1, String param2) {
        CommunityFragment fragment = new CommunityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was created without arguments, so the two
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Both lists start empty so updateUI can build adapters before either fetch has returned.
        organisasi = new ArrayList<OrganisasiResponse>();
        frienList = new ArrayList<FriendModel>();
        profileDB = new Profile(getActivity());
        // Loads the profiles of the account id stored under the "current_account" preference.
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));

        // A selected id of 0 falls back to the first profile, so the account needs at least one
        // profile; an empty list throws IndexOutOfBoundsException here.
        if ((GlobalVar.getInstance().getSelectedProfile()==0)){
            profileId = profiles.get(0).getId();
        } else {
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }

        selectedProfile = profileDB.getProfileById(profileId);
    }

    @Override
    public void initView(View view) {
        menuFriend = (RecyclerView) view.findViewById(R.id.menuFriend);
        menuRanking = (RecyclerView) view.findViewById(R.id.menuRanking);
        menuOrganisasi = (RecyclerView) view.findViewById(R.id.menuOrganisasi);
        add_friend = (FloatingActionButton) view.findViewById(R.id.add_friend);
        label_organisasi = (TextViewSemiBold) view.findViewById(R.id.label_organisasi);
        emptykomunitas = (LinearLayout) view.findViewById(R.id.emptykomunitas);


        // The two fetches run at the same time and each calls updateUI on its own success, so the
        // later one rebuilds the adapters with both lists as they stand then.
        getAllOrganisasi();
        listFriend();

    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // Back pops the fragment back stack directly instead of calling onBackPressed.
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

        add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendAllFragment contactHelpFragment = new FriendAllFragment();
                DashboardActivity.instance.pushFragmentDashboard(contactHelpFragment);
            }
        });
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        //Friend 1
        mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        // New layout managers are made on every call because updateUI runs again after each fetch.
        // Friends and rankings scroll horizontally and organisations scroll vertically.
        menuFriend.setLayoutManager(mLayoutManager);
        //Ranking
        mLayoutManagerRankings = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        menuRanking.setLayoutManager(mLayoutManagerRankings);

        //Organisasi
        mLayoutManagerOrganisasi = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        menuOrganisasi.setLayoutManager(mLayoutManagerOrganisasi);

        // The fetch callbacks assign new lists to the fields instead of filling the old ones, so
        // new adapters are built here to show the new data.
        mAdapter = new ListFriendAdapter(getBaseActivity(),frienList,1, new MyFriendAdapterListener());
        mAdapter1 = new MenuFriendAdapter(getBaseActivity(),organisasi,1, new MyOrganisasiAdapterListener());
        mAdapter2 = new MenuFriendAdapter(getBaseActivity(),organisasi,1,new MyOrganisasiAdapterListener());
        menuFriend.setAdapter(mAdapter);
        menuRanking.setAdapter(mAdapter1);
        menuOrganisasi.setAdapter(mAdapter2);
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.label_community);
    }

    /**
     * Shows the loading dialog and fetches the selected profile's organisations; the result or the
     * failure replaces the list or shows the empty state.
     */
    private void getAllOrganisasi(){
        //show dialog loading
        dialog.show(getFragmentManager(), "DF_FLAG");
        TaskGetAllOrganisasi taskGetAllOrganisasi = new TaskGetAllOrganisasi(getActivity()) {
            @Override
            protected void onSuccessGetOrganisasi(java.util.List<OrganisasiResponse> lisOrganisasi) {
                removeTask(this);
                if (isFragmentSafety()){
                    dialog.dismiss();

                    // A non-empty result replaces the list and rebuilds the screen. An empty one
                    // hides the friend row, ranking row, organisation list and label, even if
                    // friends were already loaded.
                    if (lisOrganisasi.size() > 0){
                        organisasi = lisOrganisasi;
                        updateUI();
                    }else{
                        menuFriend.setVisibility(View.GONE);
                        menuRanking.setVisibility(View.GONE);

                        menuOrganisasi.setVisibility(View.GONE);
                        label_organisasi.setVisibility(View.GONE);
                        emptykomunitas.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onFailedGetOrganisasi(String message) {
                // A failure shows the same empty state as an empty result.
                dialog.dismiss();
                removeTask(this);
                menuFriend.setVisibility(View.GONE);
                menuRanking.setVisibility(View.GONE);

                menuOrganisasi.setVisibility(View.GONE);
                label_organisasi.setVisibility(View.GONE);
                emptykomunitas.setVisibility(View.VISIBLE);
            }
        };

        registerTask(taskGetAllOrganisasi);
        taskGetAllOrganisasi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,String.valueOf(selectedProfile.getId()));
    }

    /**
     * Sends a connect request for the selected profile and the given organisation, with both ids
     * sent as strings. On success it calls getAllOrganisasi, which shows the dialog again and
     * reloads the rows with their updated status.
     */
    public void Connect(OrganisasiResponse organisasi){
        dialog.show(getFragmentManager(), "DF_FLAG");

        ClinicConnectRequest request = new ClinicConnectRequest();
        request.setProfile_id(""+this.selectedProfile.getId());
        request.setClinic_id(""+organisasi.getId());

        TaskConnectClinic taskConnectClinic = new TaskConnectClinic(getActivity()) {
            @Override
            protected void onSuccessConnect(BaseResponse baseResponse) {
                // The dialog is dismissed before the safety check, so it closes even when the
                // fragment can no longer update its views.
                dialog.dismiss();
                if (isFragmentSafety()) {
                    getAllOrganisasi();
                }
            }

            @Override
            protected void onFailedConnect(String message) {
                // The dialog is dismissed even when the state has already been saved.
                dialog.dismissAllowingStateLoss();
            }
        };

        taskConnectClinic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request);
    }

    /**
     * Both organisation adapters use this listener. Tapping a row opens DetailKomunitasFragment
     * with the tapped organisation, and tapping connect may send a request.
     */
    private class MyOrganisasiAdapterListener implements com.galvovex.adapter.MenuFriendAdapter.ClickListener {

        @Override
        public void onClick(OrganisasiResponse clinic) {
            APP.log("TEST : "+clinic.getFirst_name());
            DetailKomunitasFragment fragment = new DetailKomunitasFragment();
            fragment.initData(clinic);
            DashboardActivity.instance.pushFragmentDashboard(fragment);;
        }

        @Override
        public void onConnectClick(OrganisasiResponse clinic) {
            APP.log("TEST : "+clinic.getStatus_request());
            // A connect request is sent only when status_request is exactly "disconnected". Any
            // other status, including null, is ignored because the constant is the receiver of
            // equals.
            if ("disconnected".equals(clinic.getStatus_request())) {
                Connect(clinic);
            }
        }
    }

    /**
     * Fetches the selected profile's connected friends. Success replaces frienList and rebuilds
     * the screen; failure keeps the previous list, which is empty on the first load, and shows no
     * message.
     */
    private void listFriend(){
        TaskGetConnectFriend taskGetConnectFriend = new TaskGetConnectFriend(getActivity()) {
            @Override
            protected void onSuccessGetFriend(List<FriendModel> lisFriend) {
                removeTask(this);
                if (isFragmentSafety()){
                    frienList = lisFriend;
                    updateUI();
                }
            }

            @Override
            protected void onFailedGetFriend(String message) {
                removeTask(this);
            }
        };

        registerTask(taskGetConnectFriend);
        taskGetConnectFriend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,String.valueOf(selectedProfile.getId()));
    }

    private class MyFriendAdapterListener implements ListFriendAdapter.ClickListener {

        /**
         * Tapping a friend only writes the friend's first name to the log.
         */
        @Override
        public void onClick(FriendModel info) {
            APP.log("Nama Friend : "+info.getFirst_name());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_community;
    };

}
