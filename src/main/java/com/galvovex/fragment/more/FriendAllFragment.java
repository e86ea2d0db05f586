/*
 * Shows a paged list of friends for the active profile, 50 per page, and loads more as the user
 * scrolls to the end. tampilFriend resets paging, clears the shared list and asks for page 1. Each
 * success callback appends that page to the list, notifies the adapter and saves isLastPage and
 * the next page number. A scroll listener that reaches the end posts a delayed request for
 * currentPage, and requestNext tells the success callback whether the adapter is already attached.
 * Tapping a friend sends a friend request, and if it succeeds the whole list reloads from page 1.
 */
package com.galvovex.fragment.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvovex.R;
import com.galvovex.adapter.FriendListAdapter;
import com.galvovex.api.TaskGetAllFriend;
import com.galvovex.api.TaskSendRequestFriend;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.FriendModel;
import com.galvovex.model.PageFriendModel;
import com.galvovex.model.Request.AcceptRequest;
import com.galvovex.model.Response.AcceptRequestFriend;
import com.galvovex.model.Response.FriendAllResponse;

import java.util.ArrayList;
import java.util.List;

public class FriendAllFragment extends BaseFragmentWithActionBar {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Views found in initView: bottomLayout is the footer shown while the next page loads,
     * loading_data is the full-screen indicator for the first load, and friend_isempty is shown
     * when there are no friends.
     */
    RecyclerView friend_all;
    RelativeLayout bottomLayout, loading_data;
    LinearLayout friend_isempty;
    private FriendListAdapter adapter;
    private Profile profileDB;
    private int profileId;
    private List<ProfileEntity> profiles;
    private ProfileEntity selectedProfile;
    private LinearLayoutManager mLayoutManager;
    /**
     * Snapshot of the layout manager's counts, refreshed on every scroll event and used to detect
     * when the last item is on screen.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * The single backing list shared with every adapter that tampilFriend creates. Pages are
     * appended to it, and a reload clears it.
     */
    private List<FriendModel> list;
    /**
     * Allows one next-page load per drag gesture. The scroll listener clears it when it triggers a
     * load, and a new drag sets it again.
     */
    private boolean userScrolled = true;
    /**
     * False during a first-page load, so the success callback attaches the adapter. The delayed
     * next-page runnable sets it to true, after which success only notifies the adapter.
     */
    private boolean requestNext = false;
    private boolean isLastPage;
    /**
     * The page to request next. It starts at 1 and is moved to the server's next_page after each
     * page that is not the last.
     */
    private int currentPage = 1;
    private final LoadingDialog dialog = new LoadingDialog();
    /**
     * Bound to the main looper so that delayed page requests run on the UI thread and can be
     * removed all at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FriendAllFragment newInstance() {
        return newInstance(
                "",
                ""
        );
    }

    public static FriendAllFragment newInstance(String param1, String param2) {
        FriendAllFragment fragment = new FriendAllFragment();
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

        profileDB = new Profile(getActivity());
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        // A selected profile of 0 means none is chosen, so the account's first profile is used.
        // The account must therefore have at least one profile.
        if (GlobalVar.getInstance().getSelectedProfile() == 0) {
            profileId = profiles.get(0).getId();
        } else {
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }
        selectedProfile = profileDB.getProfileById(profileId);
        list = new ArrayList<FriendModel>();
    }

    @Override
    public void initView(View view) {
        friend_all = (RecyclerView) view.findViewById(R.id.friend_all);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.refresh);
        loading_data = (RelativeLayout) view.findViewById(R.id.loading);
        friend_isempty = (LinearLayout) view.findViewById(R.id.friend_isempty);
        tampilFriend();
        implementScroll();
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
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

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.invite_friends);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.friend_all_fragment;
    }

    @Override
    public void onDestroyView() {
        // Removes any next-page request still waiting, so it cannot run after the views are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void tampilFriend() {
        // Removes a next-page request that may still be waiting, so that it cannot append an old
        // page after the reset.
        handler.removeCallbacksAndMessages(null);
        requestNext = false;
        currentPage = 1;
        friend_all.setVisibility(View.GONE);
        loading_data.setVisibility(View.VISIBLE);
        mLayoutManager = new LinearLayoutManager(getActivity());
        friend_all.setHasFixedSize(true);
        friend_all.setLayoutManager(mLayoutManager);
        // The new adapter wraps the same list object that is cleared below. It is attached to the
        // RecyclerView only when the first page arrives.
        adapter = new FriendListAdapter(getActivity(), list, new MyFriendAdapterListener());
        adapter.notifyDataSetChanged();

        list.clear();
        requestData();
    }

    private void requestData() {
        PageFriendModel pageFriendModel = new PageFriendModel();
        pageFriendModel.setProfile_id(selectedProfile.getId());
        pageFriendModel.setPage(currentPage);
        // This is always page 1 here, because tampilFriend sets currentPage to 1 just before
        // calling this.
        pageFriendModel.setPer_page(50);

        getAllFrriend(pageFriendModel);
    }

    /**
     * Tapping a row sends a friend request from the active profile to that friend's id.
     */
    private class MyFriendAdapterListener implements FriendListAdapter.ClickListener {
        @Override
        public void onClick(FriendModel friend) {
            APP.log("Nama : " + friend.getFirst_name());

            AcceptRequest param = new AcceptRequest();
            param.setProfile_id(selectedProfile.getId());
            param.setFriend_id(friend.getId());

            sendRequestFriend(param);
        }
    }

    private void getAllFrriend(PageFriendModel pageFriendModel) {
        TaskGetAllFriend taskGetAllFriend = new TaskGetAllFriend(getActivity()) {
            @Override
            protected void onSuccessGetFriend(FriendAllResponse response) {
                // An empty page hides the loading indicator and footer and does not change
                // isLastPage or currentPage.
                if (response.getFriends().size() > 0) {
                    loading_data.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    friend_isempty.setVisibility(View.GONE);

                    // Rows are appended rather than replaced, so later pages extend what is
                    // already shown.
                    for (int i = 0; i < response.getFriends().size(); i++) {
                        list.add(response.getFriends().get(i));
                    }

                    friend_all.setVisibility(View.VISIBLE);
                    if (!requestNext) {
                        // Skipping setAdapter on later pages keeps the current adapter and scroll
                        // position. notifyDataSetChanged alone shows the new rows.
                        friend_all.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();

                    isLastPage = response.isLast_page();
                    isLastPage = response.isLast_page();
                    // For example, if page 1 answers with last_page false and next_page 2,
                    // currentPage becomes 2 and the next scroll to the end asks for page 2. When
                    // last_page is true, currentPage stays as it is and the scroll listener stops
                    // loading.
                    if (!response.isLast_page()) {
                        currentPage = response.getNext_page();
                    }
                } else {
                    loading_data.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    if (list.isEmpty()) {
                        friend_isempty.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            protected void onFailedGetFriend(String message) {
                loading_data.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // The toast is shown only when isFragmentSafety() returns true. The indicators
                // above are hidden either way.
                if (isFragmentSafety()) {
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                }
            }
        };
        removeTask(taskGetAllFriend);
        taskGetAllFriend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageFriendModel);
    }

    private void sendRequestFriend(AcceptRequest param) {
        dialog.show(getFragmentManager(), "DF_FLAG");
        TaskSendRequestFriend taskSendRequestFriend = new TaskSendRequestFriend(getActivity()) {
            @Override
            protected void onSuccessGetAccept(AcceptRequestFriend acceptRequestFriend) {
                dialog.dismiss();
                if (acceptRequestFriend.isSuccess()) {
                    // On success the list is cleared and reloaded from page 1, so the rows reflect
                    // the server's updated state. A response with isSuccess false only closes the
                    // dialog.
                    currentPage = 1;
                    list.clear();
                    tampilFriend();
                }
            }

            @Override
            protected void onFailedGetAccept(String message) {
                dialog.dismiss();
                // The server message is shown as a toast, with "" + turning a null message into
                // the text "null".
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
            }
        };
        removeTask(taskSendRequestFriend);
        taskSendRequestFriend.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    private void implementScroll() {
        friend_all.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a user drag re-arms loading. This keeps layout-driven scroll callbacks,
                // such as the one after notifyDataSetChanged, from starting a new load.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // Fires when the last item is visible. For example, 50 items with 8 on screen and
                // the first visible at position 42 give 8 + 42 = 50, so the next page is requested
                // unless isLastPage is set.
                if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    if (!isLastPage) {
                        userScrolled = false;
                        updateRecyclerView();
                    }
                }
            }
        });
    }

    private void updateRecyclerView() {
        bottomLayout.setVisibility(View.VISIBLE);
        // The next page is requested after a 2000 ms delay while the footer is visible. The
        // Handler is bound to the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // currentPage is read when the runnable runs, not when it is posted. It therefore
                // uses the value set by the most recent successful page.
                requestNext = true;
                PageFriendModel pageFriendModel = new PageFriendModel();
                pageFriendModel.setProfile_id(selectedProfile.getId());
                pageFriendModel.setPage(currentPage);
                pageFriendModel.setPer_page(50);

                getAllFrriend(pageFriendModel);
            }
        }, 2000);
    }

}
