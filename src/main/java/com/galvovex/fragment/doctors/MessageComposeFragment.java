/*
 * Drives a screen where a patient profile composes a message to a doctor, with an optional photo
 * and an optional set of shared records. The arguments pick the profile and the doctor. onCreate
 * loads both from local tables and updateUI shows them. A photo arrives from the camera or the
 * gallery through onActivityResult, and records arrive through setSelectedRecord. The done button
 * first shares any selected records to get a URL, then sends the text, the URL and the photo in
 * one request, stores the returned messages locally and finishes the activity with RESULT_OK. The
 * draft text and attachment state survive recreation through the instance-state bundle.
 */
package com.galvovex.fragment.doctors;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.api.TaskSendMessage;
import com.galvovex.api.TaskShareRecords;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Doctor;
import com.galvovex.database.Message;
import com.galvovex.database.MessageMaster;
import com.galvovex.database.Profile;
import com.galvovex.database.Record;
import com.galvovex.database.Speciality;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.model.Request.SendMessageRequest;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.ComposeMessageResponse;
import com.galvovex.model.Response.MasterMessageResponse;
import com.galvovex.model.Response.MessageResponse;
import com.galvovex.model.Response.SendMessageResponse;
import com.galvovex.model.Response.ShareRecordResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.PictureUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.TypedFile;

/**
 * Abstract, so each concrete subclass must implement onSendingMessage. All of the compose, attach
 * and send logic lives here.
 */
public abstract class MessageComposeFragment extends BaseFragmentWithActionBar {

    /**
     * Argument keys read in onCreate: the ids are read with getInt and the two modes with
     * getBoolean.
     */
    public static final String DOCTOR_ID = "doctorId";
    public static final String MEDHUB_MODE = "medhubMode";
    public static final String MESSAGE_DOCTOR_MODE = "messageDoctorMode";
    public static final String PROFILE_ID = "profileId";

    //view
    private EditText _message;
    private TextView _doctorName, _doctorSpeciality, _profileName, _photoDelete, _recordDelete, _recordTotal, _disclaimerDetail;
    private LinearLayout _messageLayout, _photoLayout, _recordLayout, _disclaimerToggle;
    private RelativeLayout _attach, _done;
    private ImageView _doctorAvatar, _doctorAvatarBlur, _photoImg, _profileAvatar, _disclaimerArrow;
    private CoordinatorLayout _layout;

    //database
    private DoctorEntity doctor;
    private ProfileEntity profile;
    private Doctor doctorDB;
    private Profile profileDB;
    private Record recordDB;
    private Message messageDB;
    private Speciality specialityDB;
    private List<RecordEntity> records;

    //loading
    private final LoadingDialog dialog = new LoadingDialog();
    /**
     * dialog is reused for the overwrite-photo confirmation. loading stays up while records are
     * shared and the message is sent, and it turns into an error message if record sharing fails.
     */
    private final LoadingDialog loading = new LoadingDialog();
    /**
     * Set when a send starts so that repeated taps on done are ignored. Only the failure callbacks
     * clear it, because success finishes the activity.
     */
    private boolean sending;

    //list
    private ArrayList<Integer> selectedRecord;

    /**
     * Read from the arguments, and false when the key is absent.
     */
    private boolean doctorMode, medhubMode;
    /**
     * Taken from the arguments and put unchanged into every SendMessageRequest.
     */
    private int profileId, doctorId;

    /**
     * recordsUrl holds the URL returned by record sharing. photoFilePaths is the camera file path,
     * or empty for gallery picks. tempPhotoFilePaths keeps the previous path while a replacement
     * photo is being picked.
     */
    private String recordsUrl, photoFilePaths, tempPhotoFilePaths;
    /**
     * photoSelected is the URI of the current photo. tempPhotoSelected holds the previous one
     * while it is being replaced.
     */
    private Uri photoSelected, tempPhotoSelected;

    /**
     * Built once in initView and shown again by initAttachDialog, which rebinds its click handlers
     * on each open.
     */
    private Dialog attachDialog;

    @Override
    public int getFragmentLayout() {
        return R.layout.message_compose_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each table helper is created with the activity context. They back the lookups below and
        // the storage of messages after a send.
        profileDB = new Profile(getActivity());
        doctorDB = new Doctor(getActivity());
        recordDB = new Record(getActivity());
        messageDB = new Message(getActivity());
        specialityDB = new Speciality(getActivity());

        records = new ArrayList<>();

        // updateUI reads doctor and profile without null checks, so callers must pass both ids.
        if (getArguments() != null) {
            medhubMode = getArguments().containsKey(MEDHUB_MODE) ? getArguments().getBoolean(MEDHUB_MODE) : false;
            doctorMode = getArguments().containsKey(MESSAGE_DOCTOR_MODE) ? getArguments().getBoolean(MESSAGE_DOCTOR_MODE) : false;
            // getInt returns 0 for a missing key, so a missing id looks up id 0.
            profileId = getArguments().getInt(PROFILE_ID);
            profile = profileDB.getProfileById(profileId);
            doctorId = getArguments().getInt(DOCTOR_ID);
            doctor = doctorDB.getDoctorById(doctorId);

            records = recordDB.getRecordByProfileId(profileId);
        }

        // Attachment state starts empty on every creation. Restored values come back later from
        // savedData in updateUI.
        photoFilePaths = tempPhotoFilePaths = recordsUrl = null;
        photoSelected = tempPhotoSelected = null;
        filePathDatas = null;

        // The bundle is only kept here because the views it fills are not bound yet; updateUI
        // applies it.
        if (savedInstanceState != null) {
            savedData = savedInstanceState;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the shared action bar shows this page's icons and title again.
        initActionBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Needs initView to have bound _message first. A null photo URI is saved as an empty
        // string, which updateUI reads back as no photo.
        outState.putString(INPUT_MESSAGE, _message.getText().toString());
        outState.putIntegerArrayList(SELECTED_RECORD, selectedRecord);
        outState.putString(RECORD_PHOTO_URI, photoSelected != null ? photoSelected.toString() : "");
        outState.putString(RECORD_PHOTO_PATH, photoFilePaths);
        outState.putString(RECORD_PHOTO_FILE, filePathDatas);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView(View rootView) {
        _layout = (CoordinatorLayout) rootView.findViewById(R.id.compose_message_layout);
        _doctorAvatar = (ImageView) rootView.findViewById(R.id.compose_message_doctor_avatar);
        _doctorAvatarBlur = (ImageView) rootView.findViewById(R.id.compose_message_doctor_avatar_blur);
        _doctorName = (TextView) rootView.findViewById(R.id.compose_message_doctor_name);
        _doctorSpeciality = (TextView) rootView.findViewById(R.id.compose_message_doctor_speciality);

        _profileName = (TextView) rootView.findViewById(R.id.compose_message_profile_name);
        _profileAvatar = (ImageView) rootView.findViewById(R.id.compose_message_profile_avatar);

        _message = (EditText) rootView.findViewById(R.id.compose_message_text);
        _done = (RelativeLayout) rootView.findViewById(R.id.compose_message_btn_done);
        _attach = (RelativeLayout) rootView.findViewById(R.id.compose_message_btn_attach);

        _messageLayout = (LinearLayout) rootView.findViewById(R.id.compose_message_message_layout);
        _photoLayout = (LinearLayout) rootView.findViewById(R.id.compose_message_photo_layout);
        _recordLayout = (LinearLayout) rootView.findViewById(R.id.compose_message_record_layout);

        _photoImg = (ImageView) rootView.findViewById(R.id.compose_message_photo_img);
        _photoDelete = (TextView) rootView.findViewById(R.id.compose_message_photo_delete);
        _recordDelete = (TextView) rootView.findViewById(R.id.compose_message_record_delete);
        _recordTotal = (TextView) rootView.findViewById(R.id.compose_message_record_total);

        _disclaimerToggle = (LinearLayout) rootView.findViewById(R.id.compose_message_disclaimer_toggle);
        _disclaimerArrow = (ImageView) rootView.findViewById(R.id.compose_message_disclaimer_arrow);
        _disclaimerDetail = (TextView) rootView.findViewById(R.id.compose_message_disclaimer_details);

        // The message area starts visible and both attachment previews start hidden.
        // setAttachmentImg and setSelectedRecord reveal them.
        _messageLayout.setVisibility(View.VISIBLE);
        _photoLayout.setVisibility(View.GONE);
        _recordLayout.setVisibility(View.GONE);

        attachDialog = new Dialog(getActivity());
        attachDialog.setCanceledOnTouchOutside(true);
        // requestFeature must come before setContentView; Android throws if a window feature is
        // requested after content is added.
        attachDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        attachDialog.setContentView(R.layout.compose_attach_dialog);

        // Default text for the shared dialog. initAttachDialog replaces these arguments when it
        // asks before overwriting a photo.
        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_CONTENT", getResources().getString(R.string.please_wait2));

        dialog.setArguments(bundle);


        LogTrackContent.setViewEvent("COMPOSE MESSAGE", "MESSAGE", "MESSAGE-2");

    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onLeftIconClick() {
                // Back closes the whole host activity without setting a result, so nothing is sent
                // or stored.
                getActivity().finish();
            }

            @Override
            public void onSelectIconClick() {

            }
        });

        _disclaimerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the disclaimer text and flips the arrow to match its new state.
                if(_disclaimerDetail.getVisibility()==View.VISIBLE){
                    _disclaimerDetail.setVisibility(View.GONE);
                    _disclaimerArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                }else{
                    _disclaimerDetail.setVisibility(View.VISIBLE);
                    _disclaimerArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));

                }
            }
        });

        _attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAttachDialog();
            }
        });

        _photoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades out over 300 ms, then hides the layout and restores full alpha, so the
                // layout is opaque the next time it is shown.
                _photoLayout.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        _photoLayout.setVisibility(View.GONE);
                        _photoLayout.setAlpha(1.0f);
                    }
                }).start();

                // Removing the photo keeps the selected records and any shared records URL.
                photoFilePaths = "";
                // With filePathDatas and photoSelected cleared, sendMessage no longer attaches the
                // file.
                filePathDatas = null;
                photoSelected = null;
            }
        });

        _recordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _recordLayout.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        _recordLayout.setVisibility(View.GONE);
                        _recordLayout.setAlpha(1.0f);
                    }
                }).start();
                // Uses an empty list rather than null; the done check and the sharing branch treat
                // both the same way. The empty recordsUrl fails URLUtil.isValidUrl, so no PDF link
                // is sent.
                selectedRecord = new ArrayList<>();
                recordsUrl = "";

            }
        });

        _done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to send when there is no text, no visible photo preview and no selected
                // record. Any one of the three is enough to send.
                if (_message.getText().toString().isEmpty() && _photoLayout.getVisibility() == View.GONE && ( selectedRecord==null || selectedRecord.size()==0 )) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.please_insert_message_attachment),false);
                } else {
                    // The flag is set before any network work, so a second tap during sharing or
                    // sending returns here.
                    if (sending) return;
                    sending = true;
                    //Show loading
                    loading.show(getFragmentManager(), "DF_FLAG");
                    // Records are shared first so their URL can go into the message. For example,
                    // ids [4, 7] go into one ShareRecordRequest with no recipient, and the
                    // returned URL is stored in recordsUrl before sendMessage runs.
                    if( selectedRecord!=null && selectedRecord.size()>0 ) {
                        ShareRecordRequest request = new ShareRecordRequest();
                        request.setRecipient(null);
                        request.setIds(selectedRecord);
                        TaskShareRecords task = new TaskShareRecords(getActivity()) {
                            @Override
                            protected void onSuccessShareRecords(ShareRecordResponse response) {
                                removeTask(this);
                                // By the time the reply arrives, the fragment may be detached or
                                // its activity finishing. In that case the result is dropped and
                                // no message is sent.
                                if( getWeakReferenceActivity()==null || getWeakReferenceActivity().isFinishing() || !isAdded() ) return;

                                recordsUrl = response.getUrl();
                                sendMessage();
                            }

                            @Override
                            protected void onFailedShareRecords(String response) {
                                removeTask(this);
                                // Reset before the lifecycle check, so a retry stays possible even
                                // when the UI is gone.
                                sending = false;
                                if( getWeakReferenceActivity()==null || getWeakReferenceActivity().isFinishing() || !isAdded() ) return;

                                // The loading dialog stays on screen with its spinner hidden and
                                // shows the failure text followed by the server's response.
                                loading.hideProgressBar();
                                loading.setContent(getResources().getString(R.string.send_message_failed)+response);
                            }
                        };

                        // Registered so the base class can track it; each callback removes it
                        // first.
                        registerTask(task);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                    }else{
                        sendMessage();
                    }
                }
            }
        });
    }

        @Override
    public void updateUI() {
        initActionBar();

        String displayName = doctor.getDisplayName();
        String specialization = StringUtil.checkNullString(doctor.getSpecialist());
        // The speciality is looked up in the local table for a translation, and the result is
        // capitalized for display.
        String trans = specialityDB.getSpecialityTranslation(specialization);
        String avatarUrl = doctor.getAvatarUrl();
        String blurredAvatar = doctor.getBlurredAvatar();

        // First and last name are joined with a single space.
        _profileName.setText(profile.getFirstName()+" "+profile.getLastName());

        _doctorName.setText(StringUtil.checkNullString(displayName));
        _doctorSpeciality.setText( StringUtil.capitalizeString(trans) );

        // Both the original and the transformed images are cached on disk. The default user image
        // shows while loading and on error.
        Glide
                .with(getActivity())
                .load(profile.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getActivity()))
                .into(_profileAvatar);

        Glide
                .with(getActivity())
                .load(avatarUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getActivity()))
                .into(_doctorAvatar);

        // The blurred backdrop uses a transparent placeholder, so nothing shows until the image
        // loads.
        Glide
                .with(getActivity())
                .load(blurredAvatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.transparent)
                .error(R.color.transparent)
                .into(_doctorAvatarBlur);

        // Restores the draft after recreation, now that the views exist. The order matters:
        // setAttachmentImg reads the photoSelected and filePathDatas values set just above it.
        if ( savedData != null ) {
            _message.setText(savedData.getString(INPUT_MESSAGE));
            selectedRecord = savedData.getIntegerArrayList(SELECTED_RECORD);

            //restore photo attachment
            String restoredPhotoPath = savedData.getString(RECORD_PHOTO_PATH);
            String restoredPhotoUri = savedData.getString(RECORD_PHOTO_URI);

            // A saved empty string maps back to a null URI, meaning no photo.
            if( StringUtil.checkNullString(restoredPhotoUri).isEmpty() ){
                photoSelected=null;
            }else{
                photoSelected = Uri.parse(restoredPhotoUri);
            }

            if( StringUtil.checkNullString(restoredPhotoPath).isEmpty() ){
                photoFilePaths="";
            }else{
                photoFilePaths = restoredPhotoPath;
            }


            // filePathDatas is the resolved file path. Together with photoSelected it decides
            // whether the preview is shown.
            filePathDatas = savedData.getString(RECORD_PHOTO_FILE);

            setAttachmentImg();

            // setSelectedRecord ignores a null list, so a missing key leaves the records preview
            // hidden.
            setSelectedRecord(selectedRecord);
        }

    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.compose_message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery share this single request code.
        if (requestCode == ACTIVITY_PHOTO_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                // For the camera, photoSelected was set before launch to the output file, and the
                // result carries no URI. For the gallery, the picked URI comes in data and takes
                // precedence; a result without any URI is ignored.
                if (data != null && data.getData() != null) {
                    photoSelected = data.getData();
                } else if (photoSelected == null) {
                    return;
                }

                Uri rotated = photoSelected;
                if (photoSelected != null) {
                    // PictureUtil receives the URI and the camera file path (empty for gallery
                    // picks) and returns the URI to use. That URI's real file path becomes
                    // filePathDatas, which is both previewed and uploaded.
                    rotated = PictureUtil.getImageRotated(getBaseActivity(), photoSelected, photoFilePaths);
                    filePathDatas = FunctionUtil.getRealPathFromURI(getBaseActivity(), rotated);
                }

                setAttachmentImg();
            } else {
                // Cancel clears only the current photo fields. The temp fields keep any photo
                // stashed before a replacement, but it is not shown again here.
                photoSelected = null;
                photoFilePaths = null;
                filePathDatas = null;
            }
        }
    }

    /**
     * The request code is shared by camera and gallery. The string keys name instance-state
     * entries written in onSaveInstanceState and read in updateUI.
     */
    static final int ACTIVITY_PHOTO_RESULT = 21;
    public static final String INPUT_MESSAGE = "_message";
    public static final String SELECTED_RECORD = "_selectedRecord";
    static final String RECORD_PHOTO_URI  = "RECORD_PHOTO_URI" ;
    static final String RECORD_PHOTO_PATH  = "RECORD_PHOTO_PATH" ;
    static final String RECORD_PHOTO_FILE  = "RECORD_PHOTO_FILE" ;

    /**
     * savedData is held from onCreate until updateUI. filePathDatas is the on-disk path of the
     * current photo.
     */
    private Bundle savedData;
    private String filePathDatas;

    /**
     * Puts the back icon on the left. Passing 0 for both right icons and hiding the select button
     * clears whatever a previous page set.
     */
    public void initActionBar() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().setActionBarTitle(getPageTitle());
    }

    /**
     * Handlers are rebound on every open. Each option first checks whether a photo is already
     * attached, because a message carries only one.
     */
    private void initAttachDialog() {
        TextView _title = (TextView) attachDialog.findViewById(R.id.compose_attach_dialog_title);
        TextView _close = (TextView) attachDialog.findViewById(R.id.compose_attach_dialog_close);
        LinearLayout _takePhoto = (LinearLayout) attachDialog.findViewById(R.id.compose_attach_dialog_takephoto);
        LinearLayout _choosePhoto = (LinearLayout) attachDialog.findViewById(R.id.compose_attach_dialog_choosephoto);

        _takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo counts as attached when it has a resolved path and its preview is
                // visible. In that case the user is asked before it is replaced.
                if( filePathDatas != null && !filePathDatas.isEmpty() && _photoLayout.getVisibility()== View.VISIBLE){
                    //call confirm dialog overwrite photo
                    Bundle bundle = new Bundle();
                    bundle.putString("DIALOG_TITLE", getResources().getString(R.string.alert));
                    bundle.putString("DIALOG_CONTENT", getResources().getString(R.string.please_note_only_one_on_message));
                    bundle.putString("LEFT_BUTTON", getResources().getString(R.string.ok));
                    bundle.putBoolean("LOADING_ICON", false);
                    bundle.putBoolean("CLOSE_BTN", true);

                    // Reuses the shared dialog instance, overwriting the default arguments set in
                    // initView.
                    dialog.setArguments(bundle);
                    dialog.setListener( new LoadingDialog.LoadingDialogListener() {
                        @Override
                        public void onRightButtonClick() {

                        }

                        @Override
                        public void onLeftButtonClick() {

                            // The current photo moves into the temp fields before the camera
                            // opens. setAttachmentImg can then show it again while filePathDatas,
                            // which this path keeps, is still set.
                            tempPhotoSelected=null;
                            tempPhotoFilePaths=null;

                            tempPhotoSelected=photoSelected;
                            tempPhotoFilePaths=photoFilePaths;
                            photoSelected = null;
                            photoFilePaths = null;

                            _photoLayout.setVisibility(View.GONE);

                            selectImage(true);

                            attachDialog.dismiss();

                        }
                    });
                    // The attach dialog is dismissed right after this, leaving the confirmation as
                    // the only dialog on screen.
                    dialog.show(getFragmentManager(), LoadingDialog.class.getName());

                }else{
                    selectImage(true);
                }
                attachDialog.dismiss();
            }
        });

        _choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( filePathDatas != null && !filePathDatas.isEmpty() && _photoLayout.getVisibility()== View.VISIBLE){
                    //call confirm dialog overwrite photo
                    Bundle bundle = new Bundle();
                    bundle.putString("DIALOG_TITLE", getResources().getString(R.string.alert));
                    bundle.putString("DIALOG_CONTENT", getResources().getString(R.string.please_note_only_one_on_message));
                    bundle.putString("LEFT_BUTTON", getResources().getString(R.string.ok));
                    bundle.putBoolean("LOADING_ICON", false);
                    bundle.putBoolean("CLOSE_BTN", true);

                    dialog.setArguments(bundle);
                    dialog.setListener( new LoadingDialog.LoadingDialogListener() {
                        @Override
                        public void onRightButtonClick() {

                        }

                        @Override
                        public void onLeftButtonClick() {

                            // Same stash as the camera path, except filePathDatas is cleared as
                            // well. The temp branch of setAttachmentImg requires filePathDatas to
                            // be non-null.
                            setTempPhotoSelected( photoSelected );
                            setTempPhotoFilePaths(photoFilePaths);

                            photoSelected = null;
                            photoFilePaths = filePathDatas = null;

                            _photoLayout.setVisibility(View.GONE);

                            selectImage(false);

                        }
                    });
                    dialog.show(getFragmentManager(), LoadingDialog.class.getName());

                }else{
                    selectImage(false);
                }
                attachDialog.dismiss();
            }
        });

        _close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachDialog.dismiss();
            }
        });

        attachDialog.show();
    }

    private void selectImage(boolean isPhoto) {
        if (isPhoto){
            // On API 23 and above the runtime permissions are checked. If any is missing, they are
            // only requested with code 99, and the camera is not opened on this call.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                    openCamera();
                } else {
                    // The permissions are requested again even when the system would show a
                    // rationale for both.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
                }
            } else {
                openCamera();
            }
        }else{
            // The gallery path needs only the storage permissions and requests them with code 98.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getBaseActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                    openGallery();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 98);
                }
            } else {
                openGallery();
            }
        }
    }

    private void openCamera() {
        APP.logError("SELECTIMAGE PHOTO");
        try {
            // The name is Md_Tr_ followed by the current millisecond count and .jpg, so each
            // capture gets its own file.
            String fileName = "Md_Tr_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

            // The file goes under the public DCIM directory, in the configured cache folder, which
            // is created along with any missing parents.
            File path = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM ) + File.separator + Config.CACHE_FOLDER);
            if (!path.exists()) {
                path.mkdirs();
            }
            File image = new File(path, fileName);


            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws and the catch below only prints the stack trace. The URI is set before launch
            // because the camera result carries none.
            photoSelected =  FileProvider.getUriForFile(getBaseActivity(), getBaseActivity().getApplicationContext().getPackageName() + ".my.package.name.provider", image);

            // The raw path is kept so onActivityResult can use it for rotation.
            photoFilePaths = image.getPath();

            Intent takePicture = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoSelected);
            takePicture.putExtra("return-data", true);
            startActivityForResult(takePicture, ACTIVITY_PHOTO_RESULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        APP.logError("SELECTIMAGE GALLERY");

        // Picks from the external images store, limited to JPEG.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/jpeg");

        // A picked image has no known local path yet, so the path is emptied. onActivityResult
        // resolves one from the URI.
        photoFilePaths = "";

        startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.select_file)), ACTIVITY_PHOTO_RESULT);
    }

    public void setSelectedRecord(ArrayList<Integer> selectedRecord){
        // Ignored when the list is null or the views are not bound yet. For example, a list of
        // three ids shows "3 " followed by the record_attached string; an empty list hides the
        // preview.
        if( selectedRecord==null || _recordLayout==null ) return;
        this.selectedRecord = selectedRecord;
        if( selectedRecord.size() == 0 ) _recordLayout.setVisibility(View.GONE);
        else {
            _recordLayout.setVisibility(View.VISIBLE);
            _recordTotal.setText( selectedRecord.size() + " " + getResources().getString(R.string.record_attached) );
        }
    }

    /**
     * These setters only assign. setAttachmentImg uses the first two to promote the stashed photo
     * back to current.
     */
    private void setPhotoSelected(Uri uri) {
        photoSelected = uri;
    }

    private void setPhotoFilePaths(String paths) {
        photoFilePaths = paths;
    }

    private void setTempPhotoSelected(Uri uri) {
        tempPhotoSelected = uri;
    }

    private void setTempPhotoFilePaths(String paths) {
        tempPhotoFilePaths = paths;
    }

    private void sendMessage(){
        // The profile and doctor ids come from the arguments. The content is the current text,
        // which may be empty when an attachment exists.
        SendMessageRequest request = new SendMessageRequest();

        request.setProfile_id(profileId);
        request.setDoctor_id(doctorId);

        request.setContent(_message.getText().toString());

        // Only a valid URL from record sharing is sent. A null value, or the empty string left by
        // deleting records, is skipped.
        if( recordsUrl!=null && URLUtil.isValidUrl(recordsUrl) ){
            request.setPdfUrl(recordsUrl);
        }
        //photo = TypedFile need FILE not URI
        if( _photoLayout.getVisibility()==View.VISIBLE && photoSelected!=null && filePathDatas!=null ){
            // The upload needs a File, so the resolved path is used rather than the content URI.
            // All three conditions must hold, so a hidden preview means no photo is sent.
            File file = new File(filePathDatas);
            TypedFile typedFile = new TypedFile("image/*", file);
            request.setAttachment(typedFile);
        }

        request.setContent(_message.getText().toString());

        TaskSendMessage task = new TaskSendMessage(getActivity()){
            @Override
            protected void onSuccessSendMessage(SendMessageResponse response) {
                super.onSuccessSendMessage(response);
                removeTask(this);
                // If the fragment is gone when the reply arrives, nothing is stored locally.
                if (getWeakReferenceActivity()==null || getWeakReferenceActivity().isFinishing() || !isAdded() ) return;

                //store the conversation entry, then every returned message
                MessageMaster masterDB = new MessageMaster( getActivity() );

                // Builds the conversation row from the reply. With messages m0, m1 and m2, its id
                // and timestamps come from m0 and its last message is m2; it is marked read with
                // status new. The reply must hold at least one message, since get(0) is called.
                MasterMessageResponse masterResponse = new MasterMessageResponse();
                List<MessageResponse> messages = response.getMessages();
                masterResponse.setId(messages.get(0).getDelayed_response_id());
                masterResponse.setProfile_id(profileId);
                masterResponse.setDoctor_id(doctorId);
                masterResponse.setUnread(false);
                masterResponse.setResource_status("new");
                masterResponse.setCreated_at(response.getMessages().get(0).getCreated_at());
                masterResponse.setUpdated_at(response.getMessages().get(0).getUpdated_at());
                masterResponse.setLast_message(response.getMessages().get(response.getMessages().size()-1));
                masterDB.parseMessageMaster(masterResponse);

                // Every returned message is stored, including the first and last ones already
                // referenced by the conversation row.
                for(int i = 0; i<response.getMessages().size(); i++){
                    messageDB.parseMessage(response.getMessages().get(i));
                }



                //dismiss loading
                if( loading.isResumed() ) loading.dismiss();

                // Finishing with RESULT_OK tells the caller a message was sent. sending stays true
                // because the screen closes.
                Intent returnIntent = new Intent();
                getActivity().setResult(Activity.RESULT_OK,returnIntent);
                getActivity().finish();
            }

            @Override
            protected void onFailedSendMessage(String errorMessage) {
                super.onFailedSendMessage(errorMessage);
                removeTask(this);
                // Reset first, so a later tap can retry even when the fragment is gone.
                sending = false;
                if (getWeakReferenceActivity()==null || getWeakReferenceActivity().isFinishing() || !isAdded() ) return;

                if( loading.isResumed() ) loading.dismiss();
                // The failure text and the error are joined with a period and a space.
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.send_message_failed)+". "+errorMessage);
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Abstract, which makes the class abstract; each concrete subclass must implement it.
     */
    public abstract void onSendingMessage(ComposeMessageResponse response);

    /**
     * Shows the current photo when both its URI and its path exist. Otherwise, if a path still
     * exists, it falls back to the stashed photo and makes it current. If neither holds, it hides
     * the preview.
     */
    public void setAttachmentImg(){
        if(photoSelected!=null && filePathDatas!=null){
            // The current photo loads from its file path, with a dark gradient shown while loading
            // and on failure.
            Glide.with( getActivity() )
                    .load(filePathDatas)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.black_gradient)
                    .error(R.drawable.black_gradient)
                    .into(_photoImg);

            _photoLayout.setVisibility(View.VISIBLE);
            _photoImg.setVisibility(View.VISIBLE);
        }else if (tempPhotoSelected!=null  && filePathDatas!=null){
            // The stashed photo loads from its URI, and the temp values become current again so
            // sendMessage sees a photo.
            Glide.with( getActivity() )
                    .load(tempPhotoSelected)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.black_gradient)
                    .error(R.drawable.black_gradient)
                    .into(_photoImg);

            _photoLayout.setVisibility(View.VISIBLE);
            _photoImg.setVisibility(View.VISIBLE);


            setPhotoSelected(tempPhotoSelected);
            setPhotoFilePaths(tempPhotoFilePaths);

        }else{
            _photoLayout.setVisibility(View.GONE);
            _photoImg.setVisibility(View.GONE);
        }
    }






}
