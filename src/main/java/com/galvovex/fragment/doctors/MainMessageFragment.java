/*
 * Shows the message threads of one profile, read from the local MessageMaster table, and keeps
 * them in step with the server. getMessageList shows an indefinite Snackbar and starts syncMessage
 * at page 1. Each page's callback either asks for the next page or, on the last page or a failure,
 * calls refreshData to rebuild the list from the database. The profile is fixed in onCreate, from
 * the global selection or else the account's first profile. Tapping a row opens
 * MessageDetailFragment for that thread, and swipe-to-refresh runs the same sync-then-reload path.
 */
package com.galvovex.fragment.doctors;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.MessageListAdapter;
import com.galvovex.api.TaskSyncDelayReponse;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Account;
import com.galvovex.database.MessageMaster;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.MasterMessageResponse;
import com.galvovex.model.Response.SyncMasterDelayMessageResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainMessageFragment extends BaseFragmentWithActionBar {

    public static final String PROFILE_ID = "profileId";

    /**
     * Gets its arguments in updateUI: a confirmation title and text, "yes" on the left, "no" on
     * the right, no loading icon and a close button.
     */
    private final LoadingDialog dialog = new LoadingDialog();

    private CoordinatorLayout _layout;
    private SwipeRefreshLayout _refresh;
    private ListView _messageList;
    private ScrollView _messageEmpty;

    private Button _messageEmptyBrowse;

    public List<ProfileEntity> profiles = new ArrayList<>();
    private MessageListAdapter adapter;
    private ProfileEntity selectedProfile;
    private DashboardActivity dashboardActivity;

    private Profile profileDB;
    private int profileId;
    private Account accountDB;
    private int accountId;
    private MessageMaster messageMasterDB;
    /**
     * Rows as last read by refreshData; the adapter is built from this same list, so a clicked
     * position indexes it directly.
     */
    private List<MasterMessageResponse> messageList;
    private List<String> data;

    /**
     * Parses only the literal fallback date in checkNullDate; sdfTimeZone then formats it with a
     * numeric zone offset for the sync request.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public MainMessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dashboardActivity = (DashboardActivity) getBaseActivity();
        profileDB = new Profile(getActivity());
        accountDB = new Account(getActivity());
        messageMasterDB = new MessageMaster(getActivity());

        data = new ArrayList<>();

        // A global selected profile of 0 means none is chosen, so the account's first profile is
        // used, which requires the current account to have at least one profile.
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        if(GlobalVar.getInstance().getSelectedProfile() == 0)
        {
            profileId = profiles.get(0).getId();
        }else{
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }
        selectedProfile = profileDB.getProfileById(profileId);

        accountId = APP.getIntPref(getActivity(), "current_account");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs _refresh from initView; refreshData turns the spinner off again once the list is
        // rebuilt.
        _refresh.setRefreshing(true);
        refreshData();
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.message_list_layout;
    }

    @Override
    public void initView(View rootView) {
        _layout = (CoordinatorLayout)rootView.findViewById(R.id.message_list_page_layout);
        _refresh = (SwipeRefreshLayout)rootView.findViewById(R.id.message_list_page_refresh);
        _messageList = (ListView)rootView.findViewById(R.id.message_list_page_list);
        _messageEmpty = (ScrollView)rootView.findViewById(R.id.message_list_page_empty);
        _messageEmptyBrowse = (Button)rootView.findViewById(R.id.message_list_page_empty_browse);
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);

        // Starts the server sync and shows stored rows at once; the sync calls refreshData again
        // when it ends.
        getMessageList();
        refreshData();

        // Prepares the arguments of the confirmation dialog: title, content, yes on the left, no
        // on the right, no loading icon, close button shown.
        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_TITLE", getResources().getString(R.string.confirmation));
        bundle.putString("DIALOG_CONTENT", getResources().getString(R.string.are_you_sure_delete_doctor));

        bundle.putString("LEFT_BUTTON", getResources().getString(R.string.yes));
        bundle.putString("RIGHT_BUTTON", getResources().getString(R.string.no));
        bundle.putBoolean("LOADING_ICON", false);
        bundle.putBoolean("CLOSE_BTN", true);
        dialog.setArguments(bundle);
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

        _refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessageList();
                refreshData();
            }
        });

        _messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With the list showing, swipe-to-refresh is enabled only when row 0 is visible
                // and its top is at 0, so a downward drag inside the list scrolls it instead of
                // starting a refresh; the empty view always allows refreshing.
                if(_messageEmpty.getVisibility() == View.GONE)
                {
                    boolean enable = false;
                    if(_messageList != null && _messageList.getChildCount() > 0){
                        // check if the first item of the list is visible
                        boolean firstItemVisible = _messageList.getFirstVisiblePosition() == 0;
                        // check if the top of the first item is visible
                        boolean topOfFirstItemVisible = _messageList.getChildAt(0).getTop() == 0;
                        // enabling or disabling the refresh layout
                        enable = firstItemVisible && topOfFirstItemVisible;
                    }
                    _refresh.setEnabled(enable);
                }else{
                    _refresh.setEnabled(true);
                }
            }
        });

        _messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position matches messageList because refreshData rebuilds the adapter from
                // this same list each time.
                MasterMessageResponse model = messageList.get(position);

                MessageDetailFragment messageDetail = new MessageDetailFragment();

                Bundle bdl = new Bundle();
                bdl.putInt("profileId", model.getProfile_id());
                bdl.putInt("doctorId", model.getDoctor_id());
                bdl.putInt("messageMasterId", model.getId());
                bdl.putBoolean("messageTabMode", true);

                messageDetail.setArguments(bdl);

                DashboardActivity.instance.pushFragmentDashboard(messageDetail);
            }
        });

        _messageEmptyBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.messages);
    }

    /**
     * Sets the title first; updateUI then starts a new sync, and setUICallbacks attaches the
     * listeners again.
     */
    public void refreshNavBar() {
        getBaseActivity().setActionBarTitle(getPageTitle());
        updateUI();
        setUICallbacks();
    }


    //######################################################################
    //##########						        ###########
    //##########			    PRIVATE METHOD DECLARATION		###########
    //##########						        ###########
    //######################################################################

    private void getMessageList()
    {
        // Stays on screen until syncMessage dismisses it on the last page or on an error.
        Snackbar sbLoad = Snackbar.make(_layout, getResources().getString(R.string.please_wait2), Snackbar.LENGTH_INDEFINITE);
        sbLoad.show();
        syncMessage(1, sbLoad);
    }

    private void syncMessage(final int page, final Snackbar snackbarLoad)
    {
        // Read again from the account on every page, so all pages of one run use the same stored
        // value unless something else updates it. An empty value becomes the fixed fallback date.
        String lastSync = checkNullDate(accountDB.getAccountById(accountId).getLastSyncDelays());

        SyncRecordRequest request = new SyncRecordRequest();
        // Fixed page size of 50; page is sent as text, starting at 1.
        request.setPer_page("50");
        request.setPage(""+page);
        request.setLast_sync(lastSync);

        final TaskSyncDelayReponse task = new TaskSyncDelayReponse(getActivity())
        {
            @Override
            protected void onSuccesGetDelay(SyncMasterDelayMessageResponse model) {
                removeTask(this);

                // The callback may arrive after the user has left, so the UI is touched only while
                // the activity exists, isn't finishing and the fragment is still added.
                if(getWeakReferenceActivity() != null && !getWeakReferenceActivity().isFinishing() && isAdded())
                {
                    // Pages are fetched one after another: if the server marks pages 1 and 2 as
                    // not last, requests go out for pages 1, 2 and 3, and only the third reply
                    // dismisses the Snackbar and reloads the list.
                    if(model.isLast_page())
                    {
                        if(snackbarLoad.isShown())
                            snackbarLoad.dismiss();

                        refreshData();
                    }else{
                        snackbarLoad.show();
                        syncMessage(page + 1, snackbarLoad);
                    }
                }
            }

            @Override
            protected void onFailedGetDelay(String error) {
                // On failure, paging stops at once, whatever rows are already stored are shown,
                // and the server's error text is added to the alert.
                removeTask(this);

                if(getWeakReferenceActivity() != null && !getWeakReferenceActivity().isFinishing() && isAdded())
                {
                    if(snackbarLoad.isShown())
                        snackbarLoad.dismiss();

                    refreshData();

                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_getting_message)+". "+error);
                }
            }
        };

        // Registered before it runs and removed by removeTask in both callbacks; the thread-pool
        // executor lets it run alongside other AsyncTasks.
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Returns the stored date unchanged when it is non-empty after StringUtil.checkNullString.
     * Otherwise it returns 2013-01-02 12:00 in the device's time zone, formatted with sdfTimeZone;
     * under a +07:00 zone that is "2013-01-02T12:00:00.000+0700".
     */
    private String checkNullDate(String date)
    {
        Date alternativeDate = new Date();
        try {
            // The literal matches the sdf pattern; the current time in alternativeDate is used
            // only if parsing throws.
            alternativeDate = sdf.parse("2013-01-02 12:00");
        }catch (Exception ee)
        {
            ee.printStackTrace();
        }
        String dateResult = sdfTimeZone.format(alternativeDate);

        if(StringUtil.checkNullString(date).isEmpty())
            return dateResult;
        else
            return date;
    }

    private void refreshData()
    {
        // Always reloads from the local table; network data reaches the screen only after
        // syncMessage has written it there.
        messageList = messageMasterDB.getMessageByProfileId(profileId);
        adapter = new MessageListAdapter(getActivity(), messageList);

        _messageList.setAdapter(adapter);

        // An empty result hides the list and shows the empty view, which in turn re-enables
        // swipe-to-refresh in onScroll.
        if(messageList.size() == 0){
            _messageList.setVisibility(View.GONE);
            _messageEmpty.setVisibility(View.VISIBLE);
        }else{
            _messageList.setVisibility(View.VISIBLE);
            _messageEmpty.setVisibility(View.GONE);
        }

        _refresh.setRefreshing(false);
    }

    /**
     * Returns true as soon as any MainMessageFragment in this fragment manager is visible, which
     * may be a different instance; with no fragment manager it returns false.
     */
    private boolean isThisFragmentVisible()
    {
        boolean result = false;
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment;

        if(fragmentManager != null){
            for(int i=0;i<getFragmentManager().getFragments().size(); i++){
                fragment = getFragmentManager().getFragments().get(i);
                if(fragment instanceof MainMessageFragment && fragment.isVisible())
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
