/*
 * A shared base for list screens that load rows for a chosen profile, show them in a list with
 * pull-to-refresh and text search, and let the user multi-select rows to delete or share. The
 * usual order is onCreate (restores state and resolves the profile), initView (binds views and
 * builds the adapter around the shared data list), setUICallbacks (wires the action bar, search
 * box and taps), then updateUI and onResume, which fill the list through refreshData. Subclasses
 * supply the data loading, the delete, share, add and row-click actions, and the titles through
 * the FragmentListInterface hooks. The data list and the selectedData id list are shared by the
 * adapter, the selection handlers and the refresh path.
 */
package com.galvovex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.BaseListAdapter;
import com.galvovex.adapter.SpinnerAdapter;
import com.galvovex.application.APP;
import com.galvovex.base.FragmentListInterface;
import com.galvovex.callbacks.OnActionBarSelectListener;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Account;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.dialog.EventDeleteDialog;
import com.galvovex.model.BaseListModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.ProgressAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import toan.android.floatingactionmenu.FloatingActionButton;

public abstract class BaseFragmentWithList extends BaseFragmentWithActionBar implements
        View.OnClickListener, AdapterView.OnItemClickListener, FragmentListInterface {

    /**
     * Set to the latest fragment created; onDestroy clears it only when it still points to that
     * fragment.
     */
    private static BaseFragmentWithList instance;
    private static final String PROFILES_ID = "BASE_PROFILE_ID";
    private static final String SEARCH_KEY = "SEARCH_KEY";

    protected Account accountDB;
    protected Profile profileDB;

    /**
     * Rows shown by the list; the adapter is built on this same list object, so it is cleared and
     * refilled in place rather than replaced.
     */
    protected ArrayList<BaseListModel> data;
    /**
     * Ids, not positions, of the rows picked in selection mode; the delete and share callbacks are
     * handed this list.
     */
    protected ArrayList<Integer> selectedData;
    protected String searchString;

    protected int profileId;
    /**
     * True only on a fresh start with no saved state; updateUI uses it once to decide on an
     * initial full refresh, then resets it.
     */
    boolean isFirstTime;
    protected boolean isRefreshed;
    protected boolean fromProfile;

    protected Snackbar loadInitialData;
    protected ProgressAlert loading;
    /**
     * Timestamp with milliseconds and a numeric zone offset; checkNullDate formats its fallback
     * value with it.
     */
    protected SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    protected SimpleDateFormat sdfBase = new SimpleDateFormat("MMM dd',' yyyy");
    protected CoordinatorLayout mainLayout;
    protected ListView baseListView;
    protected BaseListAdapter baseAdapter;
    protected ViewFlipper baseFlipper;
    protected TextView emptyTitle, emptyContent;
    protected LinearLayout searchLayout;
    protected EditText searchInputText;
    protected ImageView searchClearButton;
    protected FloatingActionButton addButton;

    protected ProfileEntity selectedProfile;
    protected List<ProfileEntity> profiles = new ArrayList<>();
    protected ArrayList<String> profileNames = new ArrayList<>();
    protected ArrayList<Integer> profileIds = new ArrayList<>();

    protected MaterialRefreshLayout materialRefreshLayout;
    protected Dialog profileSelectorDialog;
    /**
     * Passed to the adapter in initView, so initData must run before the view is built for it to
     * take effect.
     */
    protected boolean withIcon = false;

    /**
     * Must be called before onCreate runs, because onCreate resolves selectedProfile from
     * profileId; after a recreation the saved profile id replaces this value.
     */
    public void initData(int pwID, boolean withIcon) {
        this.profileId = pwID;
        this.withIcon = withIcon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.instance = this;

        this.accountDB = new Account(getContext());
        this.profileDB = new Profile(getContext());

        this.data = new ArrayList<>();
        this.selectedData = new ArrayList<>();
        this.searchString = "";

        // A saved state means the fragment is being recreated, so the saved profile and search
        // text are restored and the initial full refresh in updateUI is skipped.
        if (savedInstanceState != null) {
            this.profileId = savedInstanceState.getInt(PROFILES_ID);
            this.searchString = savedInstanceState.getString(SEARCH_KEY);
            this.isFirstTime = false;
        } else {
            this.isFirstTime = true;
        }
        this.isRefreshed = false;

        this.loading = new ProgressAlert(getBaseActivity());
        this.loading.setTitleAndContent(getBaseActivity().getResources().getString(R.string.alert),
                getBaseActivity().getResources().getString(R.string.please_wait));
        // If no profile matches the id, selectedProfile stays null and refreshData does nothing
        // until a profile is picked.
        this.selectedProfile = this.profileDB.getProfileById(this.profileId);
    }

    @Override
    public void initView(View rootView) {
        this.getBaseActivity().setDefaultActionbarIcon();

        this.mainLayout = (CoordinatorLayout) rootView.findViewById(R.id.base_main_layout);
        this.baseListView = (ListView) rootView.findViewById(R.id.swipe_target);
        this.baseFlipper = (ViewFlipper) rootView.findViewById(R.id.base_flipper);
        this.emptyTitle = (TextView) rootView.findViewById(R.id.base_empty_title);
        this.emptyContent = (TextView) rootView.findViewById(R.id.base_empty_content);
        this.searchLayout = (LinearLayout) rootView.findViewById(R.id.search_layout);
        this.searchClearButton = (ImageView) rootView.findViewById(R.id.search_clear);
        this.searchInputText = (EditText) rootView.findViewById(R.id.search_input);
        this.addButton = (FloatingActionButton) rootView.findViewById(R.id.base_btn_add);
        this.materialRefreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh);

        this.materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // The reload runs 3000 ms after the pull, then the spinner is stopped; the
                // load-more indicator is closed straight away since this screen only refreshes.
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPullToRefreshData();
                        materialRefreshLayout.finishRefresh();
                    }
                }, 3000);
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

                Toast.makeText(getBaseActivity(), "finish", Toast.LENGTH_LONG).show();
            }
        });

        this.profileSelectorDialog = new Dialog(getActivity());
        this.profileSelectorDialog.setCanceledOnTouchOutside(true);
        this.profileSelectorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.profileSelectorDialog.setContentView(R.layout.profile_selector_dialog_box);

        this.initSearchHint();

        // The adapter keeps the data list itself, so later in-place changes to data show after
        // notifyDataSetChanged or the adapter's own refresh.
        this.baseAdapter = new BaseListAdapter(this.getContext(),
                R.layout.base_list_element_layout, this.data, this.withIcon);
        this.baseListView.setAdapter(baseAdapter);

        // Built once here and only shown by updateUI before a first full sync; it stays until
        // dismissed elsewhere.
        this.loadInitialData = Snackbar.make(mainLayout, getResources().getString(R.string.please_wait) + "...", Snackbar.LENGTH_INDEFINITE);
    }

    @Override
    public void setUICallbacks() {
        this.getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRight2IconClick() {
            }

            @Override
            public void onSelectIconClick() {
                // Entering selection mode clears any earlier picks, shows the count title, swaps
                // the action bar menu and hides the add button so taps toggle rows instead.
                resetSelectionData();
                updateSelectionTitle();
                getBaseActivity().setMenuType(1);
                addButton.setVisibility(View.GONE);
                baseAdapter.setSelectedMode(true);
            }
        });

        this.getBaseActivity().setActionbarSelectionListener(new OnActionBarSelectListener() {
            @Override
            public void onCancelClick() {
                resetSelectionData();
                getBaseActivity().setMenuType(0);
                // The add button stays hidden after leaving selection mode when APP.isAccessCode
                // is true, matching the rule in updateUI.
                if (APP.isAccessCode(getBaseActivity())) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }
                baseAdapter.setSelectedMode(false);
            }

            @Override
            public void onDeletionClick() {
                // Checks run in order: no connection, then empty selection, each shows an alert;
                // only a connected state with at least one pick opens the confirmation, whose
                // message puts the count between two strings, for example 3 picks read as alert1 +
                // "3" + alert2.
                if (!FunctionUtil.isConnected(getBaseActivity())) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                            getResources().getString(R.string.error_connection_offline));
                } else if (selectedData.size() <= 0) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                            getResources().getString(R.string.error_empty_selection), false);
                } else {
                    EventDeleteDialog dialog = new EventDeleteDialog();
                    String content = getResources().getString(R.string.delete_record_alert1)
                            + selectedData.size() + getResources().getString(R.string.delete_record_alert2);
                    dialog.setTitleandContent(getResources().getString(R.string.confirmation), content);
                    dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
                    dialog.setListener(new EventDeleteDialog.YesNoDialogListener() {
                        @Override
                        public void onYesClicked() {
                            // The live selectedData list is passed, not a copy, so later changes
                            // to the selection are seen by the subclass.
                            onDeleteData(selectedData);
                        }

                        @Override
                        public void onNoClicked() {

                        }
                    });
                    dialog.show(getBaseActivity().getSupportFragmentManager(), null);
                }
            }

            @Override
            public void onSharingClick() {
                // Same connection and empty-selection checks as deletion, but sharing starts at
                // once with no confirmation step.
                if (!FunctionUtil.isConnected(getBaseActivity())) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                            getResources().getString(R.string.error_connection_offline));
                } else if (selectedData.size() <= 0) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                            getResources().getString(R.string.error_empty_selection));
                } else {
                    onShareData(selectedData);
                }
            }
        });

        this.addButton.setOnClickListener(this);
        this.baseListView.setOnItemClickListener(this);

        this.searchInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing only shows the clear button; the search itself runs on the keyboard
                // action. Emptying the box, by hand or by the clear button, resets the search at
                // once and reloads the full list.
                if (searchInputText.getText().toString().isEmpty()) {
                    searchClearButton.setVisibility(View.GONE);
                    searchString = "";
                    refreshData();
                    // Child 1 of the menu animator is treated as selection mode here; a reload
                    // rebuilds the rows, so old picks are dropped to keep the ids and the title in
                    // step.
                    if (getBaseActivity().menuAnimator.getDisplayedChild() == 1) {
                        selectedData.clear();
                        updateSelectionTitle();
                    }
                } else {
                    searchClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.searchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only search or enter, applies the trimmed text, reloads,
                // hides the keyboard and clears picks; returning true consumes the action.
                searchString = searchInputText.getText().toString().trim();
                refreshData();

                InputMethodManager imm = (InputMethodManager) getBaseActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInputText.getWindowToken(), 0);
                if (getBaseActivity().menuAnimator.getDisplayedChild() == 1) {
                    selectedData.clear();
                    updateSelectionTitle();
                }

                return true;
            }
        });

        this.searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides this button and reloads
                // the unfiltered list.
                searchInputText.setText("");
            }
        });
    }

    private void initSelectorDialog() {
        // Three parallel lists are rebuilt so that a tapped position in the names list maps to the
        // same position in profileIds.
        this.profiles.clear();
        this.profileNames.clear();
        this.profileIds.clear();

        // The profile list is replaced by the database result for the account id stored under the
        // current_account preference.
        this.profiles = this.profileDB.getAllAccountProfiles(
                APP.getIntPref(this.getActivity(), "current_account"));
        for (int i = 0; i < this.profiles.size(); i++) {
            this.profileNames.add(this.profiles.get(i).getFirstName() +
                    " " + this.profiles.get(i).getLastName());
            this.profileIds.add(this.profiles.get(i).getId());
        }

        ListView listView = (ListView) this.profileSelectorDialog
                .findViewById(R.id.profile_selector_listview);
        TextView titleView = (TextView) this.profileSelectorDialog
                .findViewById(R.id.profile_selector_title);
        TextView closeButton = (TextView) this.profileSelectorDialog
                .findViewById(R.id.profile_selector_close);

        listView.setAdapter(new SpinnerAdapter(this.getActivity(), R.layout.spinner_row_layout, this.profileNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Dialog", "ItemClick " + position);
                // The tapped row's position indexes profileIds, then the profile is reloaded by id
                // and the list is refreshed for it before the dialog closes.
                profileId = profileIds.get(position);
                selectedProfile = profileDB.getProfileById(profileId);
                refreshData();
                profileSelectorDialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileSelectorDialog.dismiss();
            }
        });
        this.profileSelectorDialog.show();
    }

    /**
     * Empty hook that initView calls before the adapter is set; subclasses override it to set the
     * search hint.
     */
    protected void initSearchHint() {
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            onAddData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes data directly, so data must match what the adapter is showing at
        // the time of the tap.
        BaseListModel selectedModel = data.get(position);
        if (getBaseActivity().menuAnimator.getDisplayedChild() == 1) {
            if (selectedModel.isSelected()) {
                // The id's position is looked up first and removed by index; if the id isn't in
                // the list nothing is removed, but the row is still unmarked.
                int index = this.selectedData.indexOf(selectedModel.getId());
                if (index >= 0) {
                    this.selectedData.remove(index);
                }
                selectedModel.setIsSelected(false);
            } else {
                this.selectedData.add(selectedModel.getId());
                selectedModel.setIsSelected(true);
            }
            // The same model object is written back, then the adapter redraws and the title shows
            // the new count.
            this.data.set(position, selectedModel);
            this.baseAdapter.notifyDataSetChanged();
            this.updateSelectionTitle();
        } else {
            this.onListDataClick(selectedModel);
        }
    }

    @Override
    public void updateUI() {
        setNavBarElement();
        setEmptyComponent();
        if (APP.isAccessCode(getBaseActivity())) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }

        // The rows are cleared here and refilled later by refreshData, for example from onResume.
        data.clear();
        if (isSearchEnable()) {
            searchLayout.setVisibility(View.VISIBLE);
            searchInputText.setText(this.searchString);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        // Runs once per fresh start and only when connected. Sync method 1, 2 or 3 in progress
        // skips the full refresh; any other method, or no sync running, shows the wait bar, marks
        // isRefreshed and starts onPullToRefreshData.
        if (this.isFirstTime) {
            this.isFirstTime = false;
            if (FunctionUtil.isConnected(getBaseActivity())) {
                boolean isFullSync = false;
                DashboardActivity activity = (DashboardActivity) getBaseActivity();
                if (activity.isActivitySyncing()) {
                    int method = activity.getSyncMethod();
                    if (method == 1 ||
                            method == 2 ||
                            method == 3) {
                        isFullSync = false;
                    } else {
                        isFullSync = true;
                    }
                } else {
                    isFullSync = true;
                }

                if (isFullSync) {
                    this.loadInitialData.show();
                    this.isRefreshed = true;
                    onPullToRefreshData();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads each time the fragment comes back, so rows reflect changes made on other
        // screens.
        refreshData();
    }

    @Override
    public void onDestroy() {
        // A newer fragment may already have replaced the static reference, so it is only cleared
        // when it still points to this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(this.PROFILES_ID, this.profileId);
        // The text box is saved rather than searchString, so text typed but not yet applied with
        // the keyboard action is restored as the search.
        outState.putString(this.SEARCH_KEY, this.searchInputText.getText().toString().trim());
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageTitle() {
        return getListPageTitle();
    }

    protected void refreshData() {
        // With no selected profile, the rows, the adapter and the flipper are left unchanged.
        if (selectedProfile != null) {
            data.clear();
            // The subclass reload runs on the emptied list, then the adapter applies searchString;
            // child 0 is shown when data has rows afterwards, child 1 when it is empty.
            this.refreshListData();
            baseAdapter.refreshData(searchString);
            if (data.size() > 0) {
                baseFlipper.setDisplayedChild(0);
            } else {
                baseFlipper.setDisplayedChild(1);
            }
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.base_list_layout;
    }

    protected void resetSelectionData() {
        // Each row's selected flag is cleared and the same objects are put back in the same order,
        // so positions and ids stay matched.
        ArrayList<BaseListModel> newData = new ArrayList<>();
        for (BaseListModel model : data) {
            model.setIsSelected(false);
            newData.add(model);
        }
        this.selectedData.clear();
        this.data.clear();
        this.data.addAll(newData);
        this.baseAdapter.notifyDataSetChanged();
    }

    protected void updateSelectionTitle() {
        // With no picks the plain title string is shown; otherwise the count comes first, for
        // example 2 picks read as "2 " + the selected_item string.
        if (selectedData.size() <= 0) {
            this.getBaseActivity().setSelectionBarTitle(this.getResources().
                    getString(R.string.selected_item_title));
        } else {
            this.getBaseActivity().setSelectionBarTitle(selectedData.size() + " " +
                    this.getResources().getString(R.string.selected_item));
        }
    }

    /**
     * Returns the given string unless StringUtil.checkNullString reports it empty; in that case a
     * fixed fallback timestamp is returned, formatted with sdfTimeZone.
     */
    protected String checkNullDate(String strDate) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // If the literal fails to parse, the current time is kept and formatted as the fallback.
        Date initDate = new Date();
        try {
            initDate = f.parse("2013-01-02 12:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String defaultDate = sdfTimeZone.format(initDate);

        if (StringUtil.checkNullString(strDate).isEmpty()) {
            return defaultDate;
        } else {
            return strDate;
        }
    }
}
