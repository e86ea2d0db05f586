/*
 * Shows one message thread between a profile and a doctor and lets the user select messages and
 * forward them to another connected doctor. Messages come from local database tables and are
 * refreshed from a remote API. onCreate resolves the profile, doctor and message master from the
 * fragment arguments. updateUI and the swipe refresh call getMessages, which stores server
 * messages in the local Message table, and refreshData then rebuilds the list from that table.
 * Selecting toggles through the action bar and item taps; forwarding sends the selected text to a
 * chosen doctor and swaps this screen for that doctor's thread.
 */
package com.galvovex.fragment.doctors;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.ManageActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.adapter.DoctorSelectorAdapter;
import com.galvovex.adapter.MessageDetailListAdapter;
import com.galvovex.api.TaskGetDetailMessages;
import com.galvovex.api.TaskSendMessage;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Clinic;
import com.galvovex.database.Doctor;
import com.galvovex.database.DoctorConnection;
import com.galvovex.database.Message;
import com.galvovex.database.MessageMaster;
import com.galvovex.database.Profile;
import com.galvovex.database.Speciality;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.MessageEntity;
import com.galvovex.entities.MessageMasterEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.model.Request.DetailMessageRequest;
import com.galvovex.model.Request.SendMessageRequest;
import com.galvovex.model.Response.MasterMessageResponse;
import com.galvovex.model.Response.MessageResponse;
import com.galvovex.model.Response.SendMessageResponse;
import com.galvovex.util.DateUtil;
import com.galvovex.util.LogTrackContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import toan.android.floatingactionmenu.FloatingActionButton;

/**
 * The base class hooks overridden here (layout, initView, setUICallbacks, updateUI) share the
 * fields below, so views found in initView are assumed present by every later callback.
 */
public class MessageDetailFragment extends BaseFragmentWithActionBar {

    private RecyclerView _messageList;
    private CoordinatorLayout _layout;
    private SwipeRefreshLayout _refresh;
    private FloatingActionButton _compose;
    private Button _compose2;
    private LinearLayout _messageEmpty;
    private Dialog _doctorSelectorDialog;

    private DashboardActivity dashboardActivity;
    private MessageDetailListAdapter adapter;

    private Profile profileDB;
    private Doctor doctorDB;
    private Clinic clinicDB;
    private DoctorConnection connectionDB;
    private Speciality specialityDB;
    private Message messageDB;
    private MessageMaster messageMasterDB;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Rebuilt from the database on each refreshData; adapter positions and selection lookups use
     * indexOf on this list, so it must stay in the same order as the adapter.
     */
    private List<MessageEntity> messageList;
    private List<DoctorEntity> doctorList;
    /**
     * Messages the user has marked. Only its size drives decisions; the forwarded text is built
     * from the isSelected flags on messageList instead.
     */
    private List<MessageEntity> selectedList;

    /**
     * One confirmation dialog reused for every delete; its arguments are set once in initView and
     * its listener is replaced on each delete tap.
     */
    private final LoadingDialog dialog = new LoadingDialog();

    private DoctorEntity doctor;

    private int doctorId;
    private int profileId;
    /**
     * Lowest local message id in the current thread, or MAX_SMALLEST_ID when no thread exists yet;
     * refreshData recomputes it after each load.
     */
    private int smallestMessageId = 0;
    /**
     * Id of the thread's master record, 0 when none was found; refreshData and the detail request
     * both key on it.
     */
    private int messageMasterId;

    /**
     * Only chooses which "no connected" alert is shown and is passed to the composer.
     */
    private boolean doctorMode;
    private boolean optionVisible = false;
    /**
     * True while selecting. It blocks delete, attachment and photo taps, and makes the back icon
     * leave select mode instead of the screen.
     */
    private boolean modeSelect;
    /**
     * Defaults to true; it is only passed on to the fragment pushed after a successful forward.
     */
    private boolean messageTabMode;
    /**
     * When true, refreshData jumps to the newest message. A swipe refresh clears it so the rebuilt
     * list stays at the top.
     */
    private boolean scrollDown;

    private ProfileEntity profile;
    private MessageMasterEntity messageMaster;

    /**
     * Argument keys read in onCreate and written when a forward pushes a new instance.
     */
    public static final String IS_DOCTOR_MODE = "isDoctorMode";
    public static final String PROFILE_ID = "profileId";
    public static final String DOCTOR_ID = "doctorId";
    public static final String MESSAGE_MASTER_ID = "messageMasterId";
    public static final String MESSAGE_TAB_MODE = "messageTabMode";

    public static final int STATE_ADDED = 1;
    /**
     * Sentinel stored as the smallest id when the profile and doctor have no message master yet.
     */
    public static final int MAX_SMALLEST_ID = 999999;

    @Override
    public int getFragmentLayout() {
        return R.layout.message_detail_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the hosting activity to be a DashboardActivity; any other host throws
        // ClassCastException here.
        dashboardActivity = (DashboardActivity) getBaseActivity();

        profileDB = new Profile(getActivity());
        doctorDB = new Doctor(getActivity());
        clinicDB = new Clinic(getActivity());
        connectionDB = new DoctorConnection(getActivity());
        specialityDB = new Speciality(getActivity());
        messageDB = new Message(getActivity());
        messageMasterDB = new MessageMaster(getActivity());

        selectedList = new ArrayList<>();
        doctorList = new ArrayList<>();

        messageTabMode = true;
        modeSelect = false;

        // Without arguments, the ids stay 0 and profile, doctor and messageMaster stay null, so
        // the first getMessages call opens the composer.
        if (getArguments() != null) {

            // Only overwritten when the key is present, otherwise doctorMode keeps its default
            // false.
            if (getArguments().containsKey(IS_DOCTOR_MODE)) {
                doctorMode = getArguments().getBoolean(IS_DOCTOR_MODE);
            }

            profileId = getArguments().getInt(PROFILE_ID);
            doctorId = getArguments().getInt(DOCTOR_ID);

            profile = profileDB.getProfileById(profileId);
            doctor = doctorDB.getDoctorById(doctorId);

            // With no profile, doctorList stays the empty list from above, so the forward icon
            // shows the "no connected" alert instead of the picker.
            if (profile != null) {
                doctorList = doctorDB.getDoctorConnected(profileId);
            }

            // Looked up even when an explicit master id is passed; getMessages decides between
            // loading and composing by this object, not by the id.
            messageMaster = messageMasterDB.getMessageMasterByProfileandDoctorId(profileId, doctorId);

            if (getArguments().containsKey(MESSAGE_TAB_MODE)) {
                messageTabMode = getArguments().getBoolean(MESSAGE_TAB_MODE);
            }

            // An explicit master id wins over the lookup. For example, after a forward the new
            // instance receives the id taken from the send response.
            if (getArguments().containsKey(MESSAGE_MASTER_ID)) {
                messageMasterId = getArguments().getInt(MESSAGE_MASTER_ID);
                smallestMessageId = messageDB.getSmallestMessageId(messageMasterId);
            } else {
                if (messageMaster != null) {
                    messageMasterId = messageMaster.getId();
                    smallestMessageId = messageDB.getSmallestMessageId(messageMaster.getId());
                } else {
                    messageMasterId = 0;
                    smallestMessageId = MAX_SMALLEST_ID; // no message master yet
                }
            }

        }

        // The first load should land on the newest message.
        scrollDown = true;

    }

    @Override
    public void initView(View v) {
        _layout = (CoordinatorLayout) v.findViewById(R.id.message_detail_page_layout);
        _messageList = (RecyclerView) v.findViewById(R.id.message_detail_page_list);
        _compose = (FloatingActionButton) v.findViewById(R.id.message_detail_page_btn_compose);
        _compose2 = (Button) v.findViewById(R.id.message_detail_page_btn_compose2);
        _messageEmpty = (LinearLayout) v.findViewById(R.id.message_detail_page_empty);
        _refresh = (SwipeRefreshLayout) v.findViewById(R.id.message_detail_page_refresh);

        // Configures the shared LoadingDialog as a yes/no confirmation without spinner; the left
        // button confirms a delete.
        Bundle args = new Bundle();
        args.putString("DIALOG_TITLE", getResources().getString(R.string.confirmation));
        args.putString("DIALOG_CONTENT", getResources().getString(R.string.are_you_sure_delete_message));
        args.putString("LEFT_BUTTON", getResources().getString(R.string.yes));
        args.putString("RIGHT_BUTTON", getResources().getString(R.string.no));
        args.putBoolean("LOADING_ICON", false);
        args.putBoolean("CLOSE_BTN", true);
        dialog.setArguments(args);

        // Built once; initDoctorSelectorDialog fills its list each time it is opened.
        _doctorSelectorDialog = new Dialog(getActivity());
        _doctorSelectorDialog.setCanceledOnTouchOutside(true);
        // requestFeature must run before setContentView, otherwise Android throws when the content
        // has already been added.
        _doctorSelectorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        _doctorSelectorDialog.setContentView(R.layout.doctor_selector_dialog_layout);

        LogTrackContent.setViewEvent("LIST MESSAGE", "MESSAGE", "MESSAGE-1");
        
    }

    @Override
    public void setUICallbacks() {

        // All action bar icon taps for this screen land in this listener.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {

                // Back first leaves select mode; only a second back pops the fragment.
                if(modeSelect){
                    changeToSelectMode(false);
                }else{
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onRightIconClick() {

                // The right icon is the forward icon shown in select mode. It checks for an empty
                // selection, then for connected doctors loaded in onCreate, and otherwise shows
                // the alert that matches doctorMode.
                if (selectedList.size() == 0) {
                    getBaseActivity().showAlertDialog(
                            getResources().getString(R.string.alert),
                            getResources().getString(R.string.select_at_least_one_message)
                    );
                } else if (doctorList.size() > 0) {

                    initDoctorSelectorDialog();

                } else {

                    if(doctorMode){
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.you_dont_have_connected_doctor));
                    }else{
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.you_dont_have_connected_clinic));
                    }


                }



            }

            @Override
            public void onRight2IconClick() {
                // This screen sets the second right icon to 0 everywhere, and its handler just
                // leaves select mode.
                changeToSelectMode(false);

            }

            @Override
            public void onSelectIconClick() {

                // Entering select mode from the action bar starts with no message selected.
                Toast.makeText(getActivity(),getResources().getString(R.string.tap_message_select),Toast.LENGTH_SHORT).show();

                changeToSelectMode(true);

            }
        });

        Animation fadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in);

        fadeIn.setDuration(300);
        fadeOut.setDuration(300);

        // Opens the composer in ManageActivity with command 4 and request code 1, which
        // onActivityResult watches for.
        _compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ManageActivity.class);
                intent.putExtra("command", 4);
                intent.putExtra("profileId", profileId);
                intent.putExtra("doctorId", doctorId);
                intent.putExtra("messageDoctorMode", doctorMode);
                startActivityForResult(intent, 1);

            }
        });

        // Second compose button, shown with the empty state; it starts the same composer with the
        // same extras and request code.
        _compose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ManageActivity.class);
                intent.putExtra("command", 4);
                intent.putExtra("profileId", profileId);
                intent.putExtra("doctorId", doctorId);
                intent.putExtra("messageDoctorMode", doctorMode);
                startActivityForResult(intent, 1);
            }
        });

        _messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The refresh gesture is allowed only when the list is at its very top. For
                // example, first visible position 0 and topmost child top 0 enable it; any scroll
                // below disables it so an upward scroll inside the list does not trigger a reload.
                boolean enable = false;
                if (_messageList != null && _messageList.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = linearLayoutManager.findFirstVisibleItemPosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = _messageList.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                _refresh.setEnabled(enable);

            }
        });

        _refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // getMessages starts the network load, and refreshData shows the cached rows
                // immediately; the task callback rebuilds the list again when the server answers.
                scrollDown = false;
                getMessages();
                refreshData();
            }
        });

    }

    @Override
    public void updateUI() {
        setupActionBar();

        // Every return to this screen reloads and scrolls to the newest message.
        scrollDown = true;
        getMessages();
        refreshData();
    }

    private void setupActionBar() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(true);
        getBaseActivity().setActionBarTitle(getPageTitle());
    }

    @Override
    public String getPageTitle() {
        String title;

        title = getResources().getString(R.string.message_detail) + " Pesan";

        return title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes only from the compose intents in this fragment.
        if (requestCode == 1) {
            if (resultCode == getActivity().RESULT_OK) {

                // The first sent message may have created the thread, so the master is looked up
                // again and its ids adopted before reloading.
                if(messageMaster == null){
                    /** get new message master */
                    messageMaster = messageMasterDB.getMessageMasterByProfileandDoctorId(profileId, doctorId);
                    if(messageMaster != null){
                        messageMasterId = messageMaster.getId();
                        smallestMessageId = messageDB.getSmallestMessageId(messageMasterId);
                    }
                }

                scrollDown = true;
                getMessages();
            }

            // The action bar is restored for any result code of request 1.
            setupActionBar();
        }

    }

    private void getMessages() {

        // The snackbar stays until a task callback or the no-thread branch dismisses it.
        final Snackbar loadingSnack = Snackbar.make(_layout, getResources().getString(R.string.please_wait2), Snackbar.LENGTH_INDEFINITE);
        loadingSnack.show();

        // No thread yet: show the empty state and go straight to the composer. If the composer
        // returns OK but no master is found, this branch runs again and reopens it.
        if(messageMaster == null){

            loadingSnack.dismiss();
            _messageEmpty.setVisibility(View.VISIBLE);
            _messageList.setVisibility(View.INVISIBLE);

            Intent intent = new Intent(getActivity(), ManageActivity.class);
            intent.putExtra("command", 4);
            intent.putExtra("profileId", profileId);
            intent.putExtra("doctorId", doctorId);
            intent.putExtra("messageDoctorMode", doctorMode);

            startActivityForResult(intent, 1);
            return;
        }

        _messageEmpty.setVisibility(View.GONE);
        _messageList.setVisibility(View.VISIBLE);

        DetailMessageRequest request = new DetailMessageRequest();
        request.setMasterId(messageMasterId);
        request.setSmallesId(999999);

        TaskGetDetailMessages task = new TaskGetDetailMessages(getActivity()) {
            @Override
            protected void onSuccesGetDetail(List<MessageResponse> responseDoctor) {
                // Deregistered first so the task is dropped even when the fragment is gone by the
                // time the result arrives.
                removeTask(this);

                // The callback can arrive after the activity finishes or the fragment detaches;
                // touching views or resources then would fail, so all work is skipped.
                if (getWeakReferenceActivity() != null
                        && !getWeakReferenceActivity().isFinishing()
                        && isAdded()) {
                    // Each server message is written to the local table, and the list is then
                    // re-read from the database rather than from the response.
                    for (int i = 0; i < responseDoctor.size(); i++) {
                        messageDB.parseMessage(responseDoctor.get(i));
                    }

                    refreshData();

                    if (loadingSnack.isShown()) {
                        loadingSnack.dismiss();
                    }
                }
            }

            @Override
            protected void onFailedGetDetail(String errorMessage) {
                removeTask(this);

                if (getWeakReferenceActivity() != null
                        && !getWeakReferenceActivity().isFinishing()
                        && isAdded()) {
                    // On failure the cached local messages are still shown; the error text is not
                    // displayed.
                    refreshData();

                    if (loadingSnack.isShown()) {
                        loadingSnack.dismiss();
                    }
                }
            }
        };

        // Registered before starting; the thread pool executor runs the task in parallel with
        // other AsyncTasks instead of on the default serial executor.
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    private void refreshData() {

        messageList = messageDB.getMessageEntityByMasterId(messageMasterId);

        smallestMessageId = messageDB.getSmallestMessageId(messageMasterId);

        // A sender header shows only when the speaker type differs from the previous message. For
        // example, speakers A, A, B give true, false, true; the first message always shows one.
        for (int i = 0; i < messageList.size(); i++) {
            if (i != 0 && messageList.get(i - 1).getSpeakerType().equals(messageList.get(i).getSpeakerType())) {
                messageList.get(i).setIsHeaderVisible(false);
            } else {
                messageList.get(i).setIsHeaderVisible(true);
            }

            // Each message gets the created date of the message before it, and the first message
            // gets its own date.
            if (i != 0) {
                messageList.get(i).setPreviousDate(messageList.get(i - 1).getCreatedDate());
            } else {
                messageList.get(i).setPreviousDate(messageList.get(i).getCreatedDate());
            }
        }

        // A new adapter and layout manager are made on every rebuild; the scroll listener reads
        // linearLayoutManager, so it must be reassigned here.
        adapter = new MessageDetailListAdapter(new MyMessageAdapterListener());
        _messageList.setAdapter(adapter);
        _messageList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        _messageList.setLayoutManager(linearLayoutManager);

        // Every rebuild clears all selection flags and selectedList.
        selectedList.clear();
        for (int i = 0; i < messageList.size(); i++) {
            messageList.get(i).setSelected(false);
            messageList.get(i).setInSelectMode(false);
            adapter.addItem(messageList.get(i));
        }

        if (scrollDown) {
            _messageList.scrollToPosition(messageList.size() - 1);
            scrollDown = true;
        }

        // Ends the swipe spinner once the rebuilt list is shown.
        if (_refresh.isRefreshing()) {
            _refresh.setRefreshing(false);
        }

    }

    private void initDoctorSelectorDialog(){

        // profile is non-null here: this runs only when doctorList was non-empty, and onCreate
        // fills it only when a profile was found.
        doctorList = doctorDB.getDoctorConnected(profile.getId());

        ListView list = (ListView) _doctorSelectorDialog.findViewById(R.id.doctor_selector_listview);
        TextView title = (TextView) _doctorSelectorDialog.findViewById(R.id.doctor_selector_title);
        TextView close = (TextView) _doctorSelectorDialog.findViewById(R.id.doctor_selector_close);
        LinearLayout empty = (LinearLayout) _doctorSelectorDialog.findViewById(R.id.doctor_selector_empty);

        DoctorSelectorAdapter adapter = new DoctorSelectorAdapter(getActivity(), doctorList, specialityDB);
        list.setAdapter(adapter);

        // The dialog shows the empty view when the reloaded list has no doctors.
        if (doctorList.size() == 0) {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards to the tapped doctor and closes the picker before the send completes.
                forwardMessage(doctorList.get(position).getId());
                _doctorSelectorDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _doctorSelectorDialog.dismiss();
            }
        });

        _doctorSelectorDialog.show();

    }

    /**
     * The parameter shadows the field: it is the target doctor, not the doctor of this thread.
     */
    private void forwardMessage(final int doctorId){

        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getFragmentManager(), "DF_FLAG");

        SendMessageRequest request = new SendMessageRequest();
        request.setProfile_id(profileId);
        request.setDoctor_id(doctorId);
        // The body is the plain text built from the selected messages.
        request.setContent(generateForwardMessage());

        TaskSendMessage task = new TaskSendMessage(getActivity()) {
            @Override
            protected void onSuccessSendMessage(SendMessageResponse response) {
                super.onSuccessSendMessage(response);

                removeTask(this);

                if (getWeakReferenceActivity() != null
                        && !getWeakReferenceActivity().isFinishing()
                        && isAdded()) {

                    /** save the message master to local db */
                    MessageMaster master = new MessageMaster(getActivity());
                    MasterMessageResponse messageResponse = new MasterMessageResponse();

                    messageResponse.setId(response.getMessages().get(0).getDelayed_response_id());
                    messageResponse.setProfile_id(profileId);
                    messageResponse.setDoctor_id(doctorId);
                    messageResponse.setUnread(false);
                    messageResponse.setResource_status("new");
                    messageResponse.setCreated_at(response.getMessages().get(0).getCreated_at());
                    messageResponse.setUpdated_at(response.getMessages().get(0).getUpdated_at());
                    messageResponse.setLast_message(response.getMessages().get(response.getMessages().size() - 1));

                    master.parseMessageMaster(messageResponse);

                    // The returned messages are stored so the new thread can be shown from the
                    // database.
                    for (int i = 0; i < response.getMessages().size(); i++) {
                        messageDB.parseMessage(response.getMessages().get(i));
                    }

                    // A dialog that is no longer resumed is not dismissed here.
                    if (loadingDialog.isResumed()) {
                        loadingDialog.dismiss();
                    }

                    // Pops this thread, then pushes the target doctor's thread. The explicit
                    // master id makes its onCreate skip the lookup result, and since
                    // IS_DOCTOR_MODE is not passed, doctorMode stays false there.
                    getBaseActivity().onBackPressed();
                    MessageDetailFragment frag = new MessageDetailFragment();

                    Bundle args = new Bundle();
                    args.putInt(PROFILE_ID, profileId);
                    args.putInt(DOCTOR_ID, doctorId);
                    args.putInt(MESSAGE_MASTER_ID, messageResponse.getId());
                    args.putBoolean(MESSAGE_TAB_MODE, messageTabMode);
                    frag.setArguments(args);
                    DashboardActivity.instance.pushFragmentDashboard(frag);


                }

            }

            @Override
            protected void onFailedSendMessage(String errorMessage) {
                super.onFailedSendMessage(errorMessage);

                removeTask(this);

                if (getWeakReferenceActivity() != null
                        && !getWeakReferenceActivity().isFinishing()
                        && isAdded()) {

                    // The failure alert is shown only when the loading dialog was still resumed.
                    if (loadingDialog.isResumed()) {
                        loadingDialog.dismiss();
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.send_message_failed) + ". " + errorMessage);
                    }

                }

            }
        };

        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    /**
     * Builds the forwarded text from selected messages in list order, one entry per message:
     * "[date, time] name: " followed by exactly one part. The part is chosen in this order:
     * non-empty attachment as a photo line, else a valid PDF URL as a record line, else a referral
     * line naming the referred doctor, else the content. For example, a selected text message "Hi"
     * gives "[date, time] Name: Hi" plus a newline. With no selection the result is "".
     */
    private String generateForwardMessage(){
        String message = "";

        for (int i = 0; i < messageList.size(); i++) {

            MessageEntity model = messageList.get(i);

            if (model.isSelected()) {

                Date createdDate = model.getCreatedDate();

                String date = DateUtil.getInstance().convertDateToString(DateUtil.DATE_FORMAT, createdDate);
                String time = DateUtil.getInstance().convertDateToString(DateUtil.TIME_ONLY_FORMAT, createdDate);

                String forwarder = ("[" + date + ", " + time + "] " + model.getFullName() + ": ");
                String part = "";
                if (model.getAttachment() != null && !model.getAttachment().isEmpty()) {
                    part = getResources().getString(R.string.photo) + ": " + model.getAttachment() + " \n";
                } else if (model.getPdfUrl() != null && URLUtil.isValidUrl(model.getPdfUrl())) {
                    part = getResources().getString(R.string.record) + ": " + model.getPdfUrl() + " \n";
                } else if (model.getReferredDoctorObject() != null) {
                    part = model.getFullName() + " " + getResources().getString(R.string.recommend) + " " + model.getReferredDoctorObject().getFullName() + "\n";
                } else {
                    part = model.getContent() + "\n";
                }

                message += forwarder + part;
            }
        }

        return message;
    }

    /**
     * Returns true if any visible fragment in the manager is a MessageDetailFragment, whichever
     * instance it is.
     */
    private boolean isThisFragmentVisible() {

        if (getFragmentManager() != null) {
            for (int i = 0; i < getFragmentManager().getFragments().size(); i++) {
                Fragment fragment = getFragmentManager().getFragments().get(i);
                if (fragment instanceof MessageDetailFragment && fragment.isVisible()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Entering marks every message as selectable and swaps the select button for the forward icon.
     * Leaving also clears every selection flag and selectedList. Item taps call this after every
     * toggle, so each tap notifies every row.
     */
    private void changeToSelectMode(boolean isSelecting){

        if(isSelecting){

            for(int i=0; i<messageList.size(); i++){
                messageList.get(i).setInSelectMode(true);
                adapter.notifyItemChanged(i);
            }

            modeSelect = true;

            getBaseActivity().showSelectBtn(false);
            getBaseActivity().setRightIcon(R.drawable.forward_purple);
            getBaseActivity().setRightIcon2(0);

        }else{

            for(int i=0; i<messageList.size(); i++){
                messageList.get(i).setInSelectMode(false);
                messageList.get(i).setSelected(false);
                adapter.notifyItemChanged(i);
            }
            selectedList.clear();

            modeSelect = false;

            getBaseActivity().showSelectBtn(true);
            getBaseActivity().setRightIcon(0);
            getBaseActivity().setRightIcon2(0);

        }

    }

    /**
     * Receives the row events from MessageDetailListAdapter; most actions are ignored while in
     * select mode.
     */
    private class MyMessageAdapterListener implements MessageDetailListAdapter.Listener {

        @Override
        public void onDeleteClick(MessageEntity item) {

            // Deleting is available only outside select mode.
            if(!modeSelect){

                dialog.show(getFragmentManager(), LoadingDialog.class.getName());
                final MessageEntity finItem = item;

                dialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onLeftButtonClick() {

                        Snackbar.make(
                                _layout,
                                getResources().getString(R.string.message_deleted),
                                Snackbar.LENGTH_SHORT
                        ).show();

                        // The adapter index is taken before the message is removed from
                        // messageList, because indexOf returns -1 once it is gone. Only the
                        // adapter and the in-memory list change in this handler.
                        adapter.removeItem(messageList.indexOf(finItem));
                        messageList.remove(finItem);

                    }

                    @Override
                    public void onRightButtonClick() {

                    }
                });

            }

        }

        @Override
        public void onViewClick(MessageEntity item) {
            boolean selecting = modeSelect;
        }

        @Override
        public void onViewAttachment(MessageEntity item) {

            // PDF attachments are opened by any app that handles ACTION_VIEW for the URL; a null
            // URL is ignored.
            if(!modeSelect){

                String url = item.getPdfUrl();

                if(url == null){
                    return;
                }

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
            }

        }

        @Override
        public void onViewPhoto(MessageEntity item) {

            if(!modeSelect){

                // The photo viewer receives the attachment string under the "image" key.
                Bundle bundle = new Bundle();
                bundle.putSerializable("image", item.getAttachment());
                getBaseActivity().changeActivity(PhotoViewerActivity.class, bundle);
            }

        }

        @Override
        public void onItemClick(MessageEntity item) {

            // In select mode a tap toggles the message. When the last one is deselected,
            // changeToSelectMode(false) leaves select mode entirely.
            if(modeSelect){

                int position = messageList.indexOf(item);
                if(!messageList.get(position).isSelected()){
                    selectedList.add(item);
                    messageList.get(position).setSelected(true);
                }else{
                    selectedList.remove(item);
                    messageList.get(position).setSelected(false);
                }

                if(selectedList.size() > 0){
                    changeToSelectMode(true);
                }else{
                    changeToSelectMode(false);
                }

                adapter.notifyItemChanged(position);

            }

        }

        @Override
        public void onItemLongClick(MessageEntity item) {

            APP.logError("INI LONG CLICK");
            // A long press works outside select mode too. For example, long pressing one message
            // with nothing selected makes selectedList size 1, which enters select mode with that
            // message already marked.
            int position = messageList.indexOf(item);
            if(!messageList.get(position).isSelected()){
                selectedList.add(item);
                messageList.get(position).setSelected(true);
            }else{
                selectedList.remove(item);
                messageList.get(position).setSelected(false);
            }

            if(selectedList.size() > 0){
                changeToSelectMode(true);
            }else{
                changeToSelectMode(false);
            }

            adapter.notifyItemChanged(position);

        }

        @Override
        public void onReferCLick(MessageEntity item) {

        }

    }

}
