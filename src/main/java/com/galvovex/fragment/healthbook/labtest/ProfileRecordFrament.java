/*
 * Shows one profile's stored records for a document subtype as a two-column grid, and lets the
 * user select records to share with a provider, by email or as a PDF, or delete them through
 * background tasks. onCreate restores or derives the profile, type and subtype; initView builds
 * the list around the shared data list, and updateUI and onResume reload rows from the local
 * Record store through refreshData. Selection is kept in two places that must stay in step:
 * selectedData holds the record ids sent in requests, and each RecordModel's selected flag drives
 * the adapter. On its first show while online it asks DashboardActivity to sync, and it reloads
 * when onSyncingDone arrives. selectedProfile must be set, by initProfile or by restored state,
 * before rows load, since refreshData and the add button read its id.
 */
package com.galvovex.fragment.healthbook.labtest;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.FormActivity;
import com.galvovex.adapter.MedbooksProfileAdapter;
import com.galvovex.api.TaskDeleteRecord;
import com.galvovex.api.TaskShareRecords;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionBarSelectListener;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Account;
import com.galvovex.database.Profile;
import com.galvovex.database.Record;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.fragment.dialog.ShareSelectionDialog;
import com.galvovex.fragment.dialog.YesNoDialog;
import com.galvovex.model.RecordModel;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.DeleteResponse;
import com.galvovex.model.Response.ShareRecordResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.GridSpacingItemDecoration;
import com.galvovex.view.ProgressAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import toan.android.floatingactionmenu.FloatingActionButton;

/**
 * Receives record taps from the adapter and the end of a dashboard sync, and drives the activity's
 * shared action bar and selection bar through the base activity.
 */
public class ProfileRecordFrament extends BaseFragmentWithActionBar implements
        MedbooksProfileAdapter.MedbookAdapterListener,
        View.OnClickListener, DashboardActivity.onSYncingListener {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; the filter key holds
     * subtypeDocument already in its API form.
     */
    static final String CURRENT_PROFILE_RECORD = "CURRENT_PROFILE_RECORD";
    static final String CURRENT_FILTER_TEXT = "CURRENT_FILTERS";
    static final String CURRENT_TYPE_TEXT = "CURRENT_TYPE_DOCUMENT";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this fragment, so
     * destroying an older instance does not wipe a newer one.
     */
    private static ProfileRecordFrament instance;
    private RecyclerView medbookList;
    private MedbooksProfileAdapter adapter;
    private ViewFlipper flippers;
    private TextView filterText;
    private Record recordDB;

    /**
     * The same list object is handed to the adapter in initView, so refreshData and
     * resetSelectionData change it in place with clear and add and then notify that adapter.
     */
    private ArrayList<RecordModel> data;
    private boolean hasLoad;
    private FloatingActionButton addBtn;
    private int profileId;
    /**
     * Ids of the selected records, in tap order; this list is what every share and delete request
     * carries.
     */
    private ArrayList<Integer> selectedData;
    private ProfileEntity selectedProfile;
    /**
     * True from the moment checkAppStatus starts a sync until onSyncingDone runs.
     */
    private boolean isMedbookSyncing;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * True only when the fragment is created without saved state; updateUI clears it when it
     * starts the one sync.
     */
    boolean isFirstTime;
    protected Snackbar loadInitialData;
    Account accounDB;
    Profile profileDB;
    int currentAccountId;
    ProgressAlert loading;

    public String typeDocument;
    public String subtypeDocument;

    public void initProfile(ProfileEntity entity) {
        this.selectedProfile = entity;
    }

    /**
     * onCreate reads these values and converts subtypeDocument to its API form, so values set
     * after onCreate would skip that conversion.
     */
    public void initDocumentType(String typeDocument, String subtypeDocument) {
        this.typeDocument = typeDocument;
        this.subtypeDocument = subtypeDocument;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        recordDB = new Record(getActivity());
        data = new ArrayList<>();
        selectedData = new ArrayList<>();

        hasLoad = false;
        isMedbookSyncing = false;

        accounDB = new Account(getActivity());
        profileDB = new Profile(getContext());
        // Read from the "current_account" preference once per creation.
        currentAccountId = APP.getIntPref(getActivity(), "current_account");

        // After a restore both flags are set so updateUI does not start a second sync, and bundle
        // values replace those from initProfile and initDocumentType only when present.
        if (savedInstanceState != null) {
            this.hasLoad = true;
            this.isFirstTime = false;

            ProfileEntity entity = (ProfileEntity) savedInstanceState.getSerializable(CURRENT_PROFILE_RECORD);
            if (entity != null) {
                this.selectedProfile = entity;
            }
            String savedType = savedInstanceState.getString(CURRENT_TYPE_TEXT);
            if (savedType != null) {
                this.typeDocument = savedType;
            }
        } else {
            this.isFirstTime = true;
        }

        // The saved filter is already in its API form, so it is not converted again.
        if (savedInstanceState != null && savedInstanceState.getString(CURRENT_FILTER_TEXT) != null) {
            // Reusing the saved value keeps a restore from passing an API-form tag through
            // getRecordTypeAPI a second time.
            subtypeDocument = savedInstanceState.getString(CURRENT_FILTER_TEXT);
        } else {
            subtypeDocument = LanguageUtil.getRecordTypeAPI(getActivity(), subtypeDocument);
        }

        // The progress dialog is built here but only ever dismissed in onSyncingDone.
        loading = new ProgressAlert(getContext());
        loading.setTitleAndContent(getResources().getString(R.string.alert),
                getResources().getString(R.string.please_wait));

    }

    @Override
    public void initView(View v) {
        getBaseActivity().setDefaultActionbarIcon();
        medbookList = (RecyclerView) v.findViewById(R.id.swipe_target);
        filterText = (TextView) v.findViewById(R.id.medbook_filter_text);
        flippers = (ViewFlipper) v.findViewById(R.id.medbooks_flipper);
        addBtn = (FloatingActionButton) v.findViewById(R.id.medbook_btn_add);
        // The indefinite snackbar stays up until onSyncingDone dismisses it.
        loadInitialData = Snackbar.make(v, getResources().getString(R.string.please_wait) + "...", Snackbar.LENGTH_INDEFINITE);
        // Two staggered vertical columns, with 5dp spacing converted to pixels by ScreenUtil.
        medbookList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        medbookList.addItemDecoration(new GridSpacingItemDecoration(ScreenUtil.dpToPx(5)));
        adapter = new MedbooksProfileAdapter(getBaseActivity(), this.data);
        adapter.setProfile(selectedProfile);
        medbookList.setAdapter(adapter);

        // Logs a view event whose name starts with the subtype in capitals.
        LogTrackContent.setViewEvent(StringUtil.capitalizeAllString(subtypeDocument) + " LIST LAB TEST", "LAB TEST", "LAB TEST-2");
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onRightIconClick() {
            }

            // Entering selection mode starts from an empty selection and the default title; menu
            // type 1 shows the selection bar, and onMedbookClick treats menuAnimator showing child
            // 1 as selection mode.
            @Override
            public void onSelectIconClick() {
                resetSelectionData();
                updateSelectionTitle();

                getBaseActivity().setMenuType(1);
                adapter.setSelectedMode(true);
                if (isMedbookSyncing) {
                }

            }

            @Override
            public void onRight2IconClick() {


            }
        });

        // The selection bar's buttons act on selectedData; cancel clears it and returns to menu
        // type 0.
        getBaseActivity().setActionbarSelectionListener(new OnActionBarSelectListener() {
            @Override
            public void onCancelClick() {
                resetSelectionData();
                getBaseActivity().setMenuType(0);
                adapter.setSelectedMode(false);

            }

            // Checks run in order: no connection shows the offline alert, then an empty selection
            // shows the empty-selection alert, and only then does the share dialog open.
            @Override
            public void onSharingClick() {
                if (!FunctionUtil.isConnected(getBaseActivity())) {
                    String content = getResources().getString(R.string.error_connection_offline);
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), content);
                } else if (selectedData.size() <= 0) {
                    String content = getResources().getString(R.string.error_empty_selection);
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), content, false);
                } else {
                    ShareSelectionDialog shareDialog = new ShareSelectionDialog();
                    shareDialog.setListener(new ShareSelectionDialog.ShareSelectionDialogListener() {
                        @Override
                        public void onProviderClick(DoctorEntity doctor) {
                            final ShareRecordRequest request = new ShareRecordRequest();
                            request.setIds(selectedData);
                            request.setProvider_id("" + doctor.getId());

                            if (!StringUtil.checkNullString(doctor.getWorkEmail()).isEmpty()) {
                                sendProvider(request, doctor.getWorkEmail());
                            } else {
                                openShareEmailDialog(request, true);
                            }

                        }

                        @Override
                        public void onEmailClick() {
                            ShareRecordRequest request = new ShareRecordRequest();
                            request.setIds(selectedData);
                            openShareEmailDialog(request, false);

                        }

                        @Override
                        public void onPDFClick() {
                            // The PDF request is built and sent only once the user dismisses the
                            // notice, so the ids reflect the selection at that moment.
                            AlertDialog.AlertDialogListener listener = new AlertDialog.AlertDialogListener() {
                                @Override
                                public void onDismmisClick() {
                                    ShareRecordRequest shareRecord = new ShareRecordRequest();
                                    shareRecord.setIds(selectedData);

                                    downloadPDF(shareRecord);
                                }
                            };
                            getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert),
                                    getResources().getString(R.string.download_pdf_alert),
                                    getResources().getString(R.string.ok),
                                    listener);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    // The dialog gets a profile id only when a profile is known.
                    if (selectedProfile != null)
                        shareDialog.setProfileId(selectedProfile.getId());
                    shareDialog.show(getBaseActivity().getSupportFragmentManager(), null);

                }
            }

            // Same connection and empty-selection checks as sharing, then a yes/no confirmation
            // before anything is sent.
            @Override
            public void onDeletionClick() {
                if (!FunctionUtil.isConnected(getBaseActivity())) {
                    String content = getResources().getString(R.string.error_connection_offline);
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), content);
                } else if (selectedData.size() <= 0) {
                    String content = getResources().getString(R.string.error_empty_selection);
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), content, false);
                } else {
                    final YesNoDialog dialog = new YesNoDialog();
                    String content = getResources().getString(R.string.delete_record_alert3);
                    dialog.setTitleandContent(getResources().getString(R.string.confirmation), content);
                    dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
                    dialog.setListener(new YesNoDialog.YesNoDialogListener() {
                        @Override
                        public void onYesClicked() {
                            // The delete call reuses the share request type to carry the selected
                            // ids.
                            ShareRecordRequest request = new ShareRecordRequest();
                            request.setIds(selectedData);

                            // delete the selected records
                            deleteRecordData(request);
                        }

                        @Override
                        public void onNoClicked() {

                        }
                    });
                    dialog.show(getBaseActivity().getSupportFragmentManager(), null);
                }

            }
        });

        // Adding a record is allowed only online; FormActivity receives command 1, the profile id
        // and the type and subtype, the subtype already in API form.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    Intent intent = new Intent(getActivity(), FormActivity.class);
                    intent.putExtra("command", 1);
                    profileId = selectedProfile.getId();
                    intent.putExtra("profileId", profileId);
                    intent.putExtra("typeDocument", typeDocument);
                    intent.putExtra("subtypeDocument", subtypeDocument);
                    getBaseActivity().changeActivity(intent);
                } else {
                    String content = getResources().getString(R.string.offline_mode);
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), content, false);
                }

            }
        });
        adapter.setListener(this);

    }

    /**
     * Asks for an email in a plain text field and sends either a provider share or an email share
     * with it.
     */
    private void openShareEmailDialog(final ShareRecordRequest request, final boolean isProvider) {
        final EditText txtUrl = new EditText(getActivity());

        new android.app.AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.share_record))
                .setMessage(getResources().getString(R.string.email_dialog_content))
                .setView(txtUrl)
                .setPositiveButton(getResources().getString(R.string.send),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // An address failing isValidEmail shows an alert and sends
                                // nothing; the builder's dialog has already closed, so the user
                                // starts the share again to retry.
                                String email = txtUrl.getText().toString();
                                if (!StringUtil.isValidEmail(email)) {
                                    getBaseActivity().showAlertDialog(
                                            getResources().getString(R.string.alert),
                                            "Invalid Email Address");
                                    return;
                                }
                                // The recipient is set before branching, and sendProvider sets the
                                // same value again.
                                request.setRecipient(email);
                                if (isProvider)
                                    sendProvider(request, email);
                                else
                                    sendShareEmail(request);

                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel2),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();

    }

    /**
     * In selection mode a tap toggles the record at that position; otherwise it opens the record's
     * detail page for the same profile.
     */
    @Override
    public void onMedbookClick(RecordEntity medbook, int position) {
        if (getBaseActivity().menuAnimator.getDisplayedChild() == 1) {
            // The model is taken from data by position, so position must index the list the
            // adapter currently shows.
            RecordModel oldMedbook = data.get(position);
            if (oldMedbook.isSelectedState()) {
                // Removal goes through indexOf because passing the id itself to remove would be
                // read as a position; with selectedData [12, 7], tapping selected record 7 finds
                // index 1 and leaves [12].
                int index = selectedData.indexOf(oldMedbook.getEntity().getId());
                if (index >= 0) {
                    selectedData.remove(index);
                }
                oldMedbook.setSelectedState(false);
            } else {
                selectedData.add(oldMedbook.getEntity().getId());
                oldMedbook.setSelectedState(true);
            }

            // The model was changed in place; setting it back and notifying the adapter redraws
            // its selected state, and the title count follows.
            data.set(position, oldMedbook);
            adapter.notifyDataSetChanged();
            updateSelectionTitle();
        } else {
            MedbookDetailFragments fragment = new MedbookDetailFragments();
            fragment.initData(selectedProfile, medbook.getId());
            ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(fragment);
        }
    }

    /**
     * Resets the shared action bar for this page; with an access code the add button and the
     * delete icon are hidden, so only sharing stays available.
     */
    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(true);
        getBaseActivity().setCanceltext(getResources().getString(R.string.cancel));
        getBaseActivity().setSelectShareIcon(R.drawable.share_icon);
        if (APP.isAccessCode(getBaseActivity())) {
            addBtn.setVisibility(View.GONE);
            getBaseActivity().setSelectDeleteIcon(0);
        } else {
            getBaseActivity().setSelectDeleteIcon(R.drawable.delete_icon);
            addBtn.setVisibility(View.VISIBLE);
        }

        // Both branches reload, so rows are fresh every time this runs.
        if (!hasLoad) {
            hasLoad = true;
            refreshData(subtypeDocument);
        } else {
            refreshData(subtypeDocument);
        }

        // The sync starts at most once per fresh creation and only when online; without a
        // connection it is not tried again on later calls.
        if (isFirstTime && FunctionUtil.isConnected(getActivity())) {
            isFirstTime = false;
            loadInitialData.show();
            isMedbookSyncing = true;
            checkAppStatus();
        }
    }

    /**
     * Reloading here means records saved while another activity was in front show when the user
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!hasLoad) {
            hasLoad = true;
            refreshData(subtypeDocument);
        } else {
            refreshData(subtypeDocument);
        }
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * subtypeDocument is saved in API form, matching onCreate, which reads it back without
     * converting it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(CURRENT_PROFILE_RECORD, selectedProfile);
        outState.putString(CURRENT_FILTER_TEXT, subtypeDocument);
        outState.putString(CURRENT_TYPE_TEXT, typeDocument);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.medbook_profile_layout;
    }

    /**
     * Re-binds the title, icons and the activity's shared listeners to this fragment, for when it
     * becomes the visible page again.
     */
    public void refreshNavBar() {
        getBaseActivity().setActionBarTitle(getPageTitle());
        updateUI();
        setUICallbacks();
    }

    /**
     * When the subtype equals the all-records tag it is swapped for the all_records display text
     * before translation; any other subtype is translated as it is.
     */
    @Override
    public String getPageTitle() {
        String selectedTag = subtypeDocument;
        if (getResources().getString(R.string.record_all_records).equals(selectedTag)) {
            selectedTag = getResources().getString(R.string.all_records);
        }
        return LanguageUtil.translateRecordTypeAPI(getActivity(), selectedTag);
    }

    /**
     * Rebuilds every row from recordDB for the subtype and this profile, marking a row selected
     * when its id is in selectedData so a reload keeps the current selection on screen.
     */
    private void refreshData(String theTag) {
        data.clear();
        System.out.println("theTag :" + theTag);

        // an empty tag loads every record of the profile
        if (getResources().getString(R.string.record_all_records).equalsIgnoreCase(theTag))
            theTag = "";


        for (RecordEntity record : recordDB.getRecordByTagAndProfiles(theTag, selectedProfile.getId())) {
            RecordModel model = new RecordModel();
            model.setEntity(record);
            if (selectedData.indexOf(record.getId()) >= 0) {
                model.setSelectedState(true);
            } else {
                model.setSelectedState(false);
            }

            data.add(model);
        }

        adapter.notifyDataSetChanged();
        // The flipper shows child 0 when there are rows and child 1 otherwise.
        if (data.size() > 0) {
            flippers.setDisplayedChild(0);
        } else {
            flippers.setDisplayedChild(1);
        }
    }

    /**
     * Clears every row's flag and all selected ids together, keeping the two views of the
     * selection in step; the models are put back into the same list object the adapter holds.
     */
    private void resetSelectionData() {

        ArrayList<RecordModel> tmpData = new ArrayList<>();
        for (RecordModel item : data) {
            item.setSelectedState(false);
            tmpData.add(item);
        }


        selectedData.clear();
        data.clear();
        data.addAll(tmpData);
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty selection shows the selected_item_title text; three selected ids give "3 " followed
     * by the selected_item text.
     */
    private void updateSelectionTitle() {
        if (selectedData.size() <= 0) {
            getBaseActivity().setSelectionBarTitle(getResources().getString(R.string.selected_item_title));
        } else {
            String titleText = selectedData.size() + " " + getResources().getString(R.string.selected_item);
            getBaseActivity().setSelectionBarTitle(titleText);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The listener is registered before the sync starts so the completion callback reaches this
     * fragment.
     */
    private void checkAppStatus() {
        DashboardActivity activity = (DashboardActivity) getBaseActivity();
        activity.setSyncingListener(this);
        activity.syncingData(5);
    }

    /**
     * The isDone argument is not read; the flag is cleared in every case, while the dialogs and
     * reload happen only when isFragmentSafety allows view work.
     */
    @Override
    public void onSyncingDone(boolean isDone) {
        isMedbookSyncing = false;
        if (isFragmentSafety()) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            if (loadInitialData.isShown()) {
                loadInitialData.dismiss();
            }
            refreshData(subtypeDocument);
            getBaseActivity().menuAnimator.getDisplayedChild();
        }
    }

    /**
     * Unregisters the sync listener when the view goes away, but only while the activity reports
     * itself active.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DashboardActivity activity = (DashboardActivity) getBaseActivity();
        if (activity != null && activity.isActivityActive()) {
            activity.removeSyncingListener();
        }
    }

    /**
     * Each task is registered before it starts and removes itself in both callbacks, and the
     * callbacks touch views only when isFragmentSafety passes.
     */
    private void downloadPDF(final ShareRecordRequest record) {
        TaskShareRecords task = new TaskShareRecords(getBaseActivity()) {
            @Override
            protected void onSuccessShareRecords(ShareRecordResponse result) {
                removeTask(this);
                if (isFragmentSafety()) {
                    // A null URL still ends selection mode, but no viewer is opened.
                    String url = result.getUrl();
                    if (url != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(result.getUrl()));
                        startActivity(intent);
                    }
                    resetSelectionData();
                    getBaseActivity().setMenuType(0);
                    adapter.setSelectedMode(false);
                }
            }

            // On failure the selection is left as it was, so the user can retry with the same
            // records.
            @Override
            protected void onFailedShareRecords(String message) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record);


    }

    /**
     * The success message names the recipient stored on the request by openShareEmailDialog.
     */
    private void sendShareEmail(final ShareRecordRequest record) {
        TaskShareRecords task = new TaskShareRecords(getBaseActivity()) {
            @Override
            protected void onSuccessShareRecords(ShareRecordResponse result) {
                removeTask(this);
                if (isFragmentSafety()) {
                    String message = getResources().getString(R.string.share_email_success) + " " + record.getRecipient();
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                    resetSelectionData();
                    getBaseActivity().setMenuType(0);
                    adapter.setSelectedMode(false);
                }
            }

            @Override
            protected void onFailedShareRecords(String message) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record);

    }
    /**
     * Sets the recipient before starting, so both the provider path and the typed-email path send
     * with an address, and the message names that address.
     */
    private void sendProvider(final ShareRecordRequest record, final String email) {
        record.setRecipient(email);
        TaskShareRecords task = new TaskShareRecords(getBaseActivity()) {
            @Override
            protected void onSuccessShareRecords(ShareRecordResponse result) {
                removeTask(this);
                if (isFragmentSafety()) {
                    String message = getResources().getString(R.string.share_email_success) + " " + email;
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                    resetSelectionData();
                    getBaseActivity().setMenuType(0);
                    adapter.setSelectedMode(false);
                }
            }

            @Override
            protected void onFailedShareRecords(String message) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, record);

    }


    /**
     * On success selection mode ends and rows are reloaded from recordDB; on failure the selection
     * stays for a retry.
     */
    private void deleteRecordData(final ShareRecordRequest request) {
        TaskDeleteRecord taskDeleteRecord = new TaskDeleteRecord(getBaseActivity()) {
            @Override
            protected void onSuccessDelete(DeleteResponse result) {
                removeTask(this);
                if (isFragmentSafety()) {
                    resetSelectionData();
                    getBaseActivity().setMenuType(0);
                    adapter.setSelectedMode(false);
                    refreshData(subtypeDocument);
                }
            }

            @Override
            protected void onFailedDelete(String messsage) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), messsage);
                }
            }
        };
        registerTask(taskDeleteRecord);
        taskDeleteRecord.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }
}
