/*
 * Shows the pending friend requests for the selected profile and lets the user accept one by
 * tapping it. onCreate resolves that profile from GlobalVar or, when none is selected, from the
 * first profile of the current account; initView then starts the fetch. Fetching and accepting
 * both run as background tasks behind one shared LoadingDialog. A successful accept clears the
 * list and fetches again, so rows come from the server rather than being removed locally. Each
 * non-empty fetch builds a new layout manager and adapter, while an empty result shows the
 * emptyFriend view instead.
 */
package com.galvovex.fragment.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.R;
import com.galvovex.adapter.FriendListAdapter;
import com.galvovex.api.TaskAcceptRequestFriend;
import com.galvovex.api.TaskGetPendingFriend;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.FriendModel;
import com.galvovex.model.FriendPendingModel;
import com.galvovex.model.Request.AcceptRequest;
import com.galvovex.model.Response.AcceptRequestFriend;

import java.util.ArrayList;
import java.util.List;

public class PendingFriendFragment extends BaseFragmentWithActionBar {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private LinearLayoutManager mLayoutManager;
    private String mParam1, mParam2;
    /**
     * One dialog instance serves both tasks: it is shown before each task starts and dismissed in
     * that task's callbacks.
     */
    private final LoadingDialog dialog = new LoadingDialog();
    private FriendListAdapter adapter;
    /**
     * Replaced by the server's list in each successful fetch; acceptFriend's success path clears
     * it before fetching again.
     */
    private List<FriendModel> list;
    /**
     * Not read or written anywhere in this class.
     */
    private boolean cekPending = false;
    RecyclerView friendPendingList;
    LinearLayout emptyFriend;

    private Profile profileDB;
    private List<ProfileEntity> profiles;
    private int profileId;
    private ProfileEntity selectedProfile;

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.pending);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_pending_friend;
    }

    public static PendingFriendFragment newInstance() {
        // Both arguments default to empty strings.
        return newInstance("", "");
    }

    public static PendingFriendFragment newInstance(String param1, String param2) {
        PendingFriendFragment fragment = new PendingFriendFragment();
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

        list = new ArrayList<>();

        profileDB = new Profile(getActivity());
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        ///if PROFILE id is 0, get default profile id
        if (GlobalVar.getInstance().getSelectedProfile() == 0){
            profileId = profiles.get(0).getId() ;
        }
        else {
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }
        // The id of this entity is what both requests send, as profile_id when accepting and as
        // the fetch argument.
        selectedProfile = profileDB.getProfileById(profileId);
    }

    @Override
    public void initView(View view) {
        friendPendingList = (RecyclerView)view.findViewById(R.id.friendPendingList);
        emptyFriend =  (LinearLayout) view.findViewById(R.id.emptyFriend);
        // The fetch starts here because its callback writes into friendPendingList and
        // emptyFriend, which are only bound at this point.
        getPendingFriend();
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // Back from the toolbar pops the fragment back stack rather than calling the
                // activity's onBackPressed.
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
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
    }

    /**
     * Any tap on a row accepts that request at once, with no confirmation step.
     */
    private class MyFriendAdapterListener implements FriendListAdapter.ClickListener {
        @Override
        public void onClick(FriendModel model) {
            APP.log("Nama : " + model.getFirst_name());
            acceptFriend(model);
        }
    }

    private void acceptFriend(FriendModel friendModel){
        AcceptRequest acceptRequest = new AcceptRequest();
        // profile_request carries the requester's id and profile_id the local profile that accepts
        // it.
        acceptRequest.setProfile_request(friendModel.getId());
        acceptRequest.setProfile_id(selectedProfile.getId());

        // Both tasks show the dialog under the same "DF_FLAG" tag.
        dialog.show(getFragmentManager(), "DF_FLAG");

        TaskAcceptRequestFriend taskAcceptRequestFriend = new TaskAcceptRequestFriend(getActivity()) {
            @Override
            protected void onSuccessGetAccept(AcceptRequestFriend acceptRequestFriend) {
                removeTask(this);
                if (!isFragmentSafety()) return;
                dialog.dismiss();
                // When the response reports no success, the dialog is dismissed but the list is
                // left as it was.
                if (acceptRequestFriend.isSuccess()){
                    // Clearing and notifying removes the stale rows while the new fetch runs;
                    // adapter exists here because a tap can only come from an adapter made in
                    // getPendingFriend.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    getPendingFriend();
                    // Reapplies the toolbar icons and title settings after the refresh.
                    updateUI();
                }
            }

            @Override
            protected void onFailedGetAccept(String message) {
                removeTask(this);
                dialog.dismiss();
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
            }
        };
        registerTask(taskAcceptRequestFriend);
        taskAcceptRequestFriend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, acceptRequest);
    }

    private void getPendingFriend() {
        dialog.show(getFragmentManager(), "DF_FLAG");
        TaskGetPendingFriend taskGetPendingFriend = new TaskGetPendingFriend(getActivity()) {
            @Override
            protected void onSuccessGetPending(FriendPendingModel friendPendingModel) {
                removeTask(this);
                if (!isFragmentSafety()) return;
                dialog.dismiss();
                // The field now points at the response's list, which the new adapter below
                // receives.
                list = friendPendingModel.getFriend_requests();
                // For example, 3 pending requests build a new adapter and show the list, while 0
                // hides it and shows emptyFriend.
                if (list.size() > 0){
                    APP.log("Data Pending: " + list.size());
                    mLayoutManager = new LinearLayoutManager(getActivity());
                    friendPendingList.setHasFixedSize(true);
                    friendPendingList.setLayoutManager(mLayoutManager);

                    adapter = new FriendListAdapter(getActivity(), list, new MyFriendAdapterListener());
                    adapter.notifyDataSetChanged();

                    emptyFriend.setVisibility(View.GONE);
                    friendPendingList.setVisibility(View.VISIBLE);
                    friendPendingList.setAdapter(adapter);
                }
                else {
                    emptyFriend.setVisibility(View.VISIBLE);
                    friendPendingList.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFailedGetPending(String message) {
                removeTask(this);
                dialog.dismiss();
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
            }
        };
        registerTask(taskGetPendingFriend);
        // The profile id is passed to the task as a string.
        taskGetPendingFriend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(selectedProfile.getId()));
    }
}
