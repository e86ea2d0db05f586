/*
 * Collects one health record through a form (type and subtype, date, doctor, location, notes and
 * up to ten attachments) and sends it to the server as a new record or as an edit of a stored one.
 * A caller first runs initRecordData or initEntityRecordData, because initView and updateUI read
 * the profile id, preset type and initialRecords they set. onCreate builds the type list and
 * restores saved state, initView wires the widgets and suggestion lists, and updateUI fills the
 * fields. The Done button validates with checkError, builds a SyncRecordResponse with
 * generateRecordData, copies it into a CreateRecordRequest and runs a create or update task. On
 * success attachments may be uploaded through UploadAttachmentDialog before the subclass's
 * onSendingRecord runs and the screen goes back, while photoData is the one list of attachment
 * paths shared by the adapter, the pickers, validation and request building.
 */
package com.galvovex.fragment.healthbook.labtest;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.galvovex.R;
import com.galvovex.activity.AlbumVideoActivity;
import com.galvovex.activity.PDFBrowserActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.adapter.AddPhotoAdapter;
import com.galvovex.api.BaseAPI;
import com.galvovex.api.TaskCreateRecords;
import com.galvovex.api.TaskUpdateRecords;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Account;
import com.galvovex.database.Attachment;
import com.galvovex.database.Doctor;
import com.galvovex.database.DoctorConnection;
import com.galvovex.database.Profile;
import com.galvovex.entities.AttachmentsEntity;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.SelectionDialogFragment;
import com.galvovex.fragment.dialog.UploadAttachmentDialog;
import com.galvovex.model.RecordSpinnerTypeModel;
import com.galvovex.model.Request.CreateRecordRequest;
import com.galvovex.model.Response.SyncAttachmentResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.PictureUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.DateInput;
import com.galvovex.view.RecordTypeSpinnerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;

/**
 * Subclasses supply onSendingRecord to receive the saved record, and this class handles clicks on
 * the add-attachment and Done buttons itself through onClick.
 */
public abstract class AddRecordFragment extends BaseFragmentWithActionBar implements View.OnClickListener {

    /**
     * Created in onCreate and read by both initDoctorAutoTextData and initLocationTextData, which
     * take doctor names and doctor locations from the doctors linked to the profile.
     */
    private DoctorConnection doctorConnectDB;

    /**
     * Set true only by initEntityRecordData and restored from saved state; it chooses update over
     * create on Done, the edit title in getPageTitle, and whether attachmentInitialCount is saved.
     */
    boolean isFromEntity;

    private AutoCompleteTextView doctorText, locationText;
    private EditText notesText;
    private TextInputLayout notesLayout, otherLayout;
    private EditText otherText;

    private RecordTypeSpinnerView recordTypeSpinner;
    private DateInput recordDate;
    private Button addPhotoButton, doneButton;
    /**
     * Number of attachments the record had when editing began. After an update, a different
     * photoData size triggers the upload dialog: 3 stored attachments with one deleted gives 2 !=
     * 3.
     */
    int attachmentInitialCount;
    /**
     * Record being edited, or the form content restored in onCreate after recreation, so even a
     * new record has it set once the state has been saved. When non-null, updateUI fills the
     * fields from it and generateRecordData takes attachment ids from it.
     */
    private SyncRecordResponse initialRecords;

    private LinearLayout attachmentlayout;
    private RecyclerView attachmentView;
    private TextView attachmentText;

    private RelativeLayout moreDataLayout;
    private ImageView moreDataIcon;
    private LinearLayout moreContentLayout;

    private AddPhotoAdapter photoAdapter;
    /**
     * photoData holds local file paths or remote URLs of attachments and is the same list passed
     * to AddPhotoAdapter, so each change must be followed by updateAttachmentView to refresh the
     * list view. The other two lists feed the doctor and location suggestion adapters.
     */
    private ArrayList<String> photoData, doctorNameData, locationNameData;

    /**
     * Request codes given to startActivityForResult by the picker methods and matched in
     * onActivityResult to tell which picker returned.
     */
    static final int ACTIVITY_PHOTO_RESULT = 21;
    static final int ACTIVITY_DOCUMENT_RESULT = 22;
    static final int ACTIVITY_VIDEO_RESULT = 23;
    static final int ACTIVITY_MULTIPLE_PHOTO_RESULT = 24;


    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    static final String RECORD_DATA = "RECORD_DATA";
    static final String RECORD_FROM_ENTITY = "RECORD_FROM_ENTITY";
    static final String RECORD_ATTACHMENT_EDITED = "RECORD_ATTACHMENT_EDITED";
    static final String RECORD_PHOTO_URI = "RECORD_PHOTO_URI";
    private static final String RECORD_MORE_STATE = "RECORD_MORE_STATE";
    private static final String RECORD_PROFILE_ENABLE = "RECORD_PROFILE_ENABLE";
    static final String RECORD_TITLE = "RECORD_TITLE";
    static final String RECORD_PHOTO_PATH = "RECORD_PHOTO_PATH";
    /**
     * File path of the camera output file, passed to PictureUtil.getImageRotated; cleared before
     * every picker so a value left over from an earlier capture is not reused.
     */
    private String photoFilePaths;
    /**
     * URI of the camera output or of the last picked image. It is saved as a string so that a
     * camera result arriving after the activity was recreated can still be handled.
     */
    private Uri photoSelected;
    private String documentType;
    private String documentSubtype;

    /**
     * Flat list of spinner entries in group order imaging (0), lab test (1), medication (2) and
     * other (3); a spinner position is an index into this list.
     */
    private ArrayList<RecordSpinnerTypeModel> recordTypeArray;

    /**
     * Whether the extra-details section is expanded; toggled by moreDataLayout, saved in state and
     * applied again in updateUI.
     */
    private boolean isNoteShown;
    /**
     * Title restored from saved state; when non-empty it overrides the add/edit title in
     * getPageTitle.
     */
    String recTitle;
    int profileId;

    /**
     * sdf_raw gives the yyyy-MM-dd form used for dates stored in SyncRecordResponse: formatted in
     * initEntityRecordData and generateRecordData, parsed in initParameterwithRecord.
     */
    SimpleDateFormat sdf_raw = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * Prepares a new record for the profile. When documentType is non-null, initView calls
     * documentSubtype.equals while looking for the entry to preselect, so pass both values or
     * neither.
     */
    public void initRecordData(int profileId, String documentType, String documentSubtype) {
        this.documentType = documentType;
        this.documentSubtype = documentSubtype;
        this.profileId = profileId;
        isFromEntity = false;
        attachmentInitialCount = 0;
    }

    /**
     * Turns a stored RecordEntity and its stored attachments into a SyncRecordResponse kept in
     * initialRecords and switches the fragment to edit mode.
     */
    public void initEntityRecordData(RecordEntity recEntity) {
        isFromEntity = true;
        profileId = recEntity.getProfileId();
        SyncRecordResponse editData = new SyncRecordResponse();
        editData.setId(recEntity.getId());
        editData.setProfile_id(recEntity.getProfileId());
        Date dt = recEntity.getDate();
        // A record without a date gets the current date, so sdf_raw.format is never given null.
        if (dt == null) {
            dt = new Date();
        }
        editData.setDate(sdf_raw.format(dt));
        String typeEntity = StringUtil.checkNullString(recEntity.getType());
        // Types are compared ignoring case against four known values; any other value is stored as
        // others, so the entry "vaccine" becomes "others" while "imaging" keeps its own spelling.
        if (typeEntity.equalsIgnoreCase("laboratory_test") ||
                typeEntity.equalsIgnoreCase("Imaging") ||
                typeEntity.equalsIgnoreCase("Prescription") ||
                typeEntity.equalsIgnoreCase("others")) {
            editData.setType(typeEntity);
        } else {
            editData.setType("others");
        }
        editData.setSubtype(recEntity.getSubType());
        editData.setLocation(recEntity.getLocation());
        editData.setDoctor_name(recEntity.getDoctorName());
        editData.setNotes(recEntity.getNotes());
        editData.setMedication(null);
        // Attachment rows for this record are read from the local database to rebuild the
        // attachment list shown in the form.
        Attachment attachmentDB = new Attachment(getBaseActivity());

        List<AttachmentsEntity> attachmentsEntity = attachmentDB.getAttachmentByRecord(recEntity);
        if (!attachmentsEntity.isEmpty()) {
            List<SyncAttachmentResponse> attachmentDatas = new ArrayList<>();
            for (AttachmentsEntity entity : attachmentsEntity) {
                // The first non-empty of thumbnail, image URL and PDF URL becomes the path: with
                // an empty thumbnail and an image URL set, the image URL is used.
                String filePath = entity.getThumbnail();
                if (StringUtil.checkNullString(filePath).isEmpty()) {
                    filePath = entity.getImageUrl();
                    if (StringUtil.checkNullString(filePath).isEmpty()) {
                        filePath = entity.getPdfUrl();
                    }
                }
                SyncAttachmentResponse attachmentData = new SyncAttachmentResponse();
                attachmentData.setId(entity.getId());
                attachmentData.setFile_paths(filePath);
                attachmentDatas.add(attachmentData);
            }
            editData.setAttachments(attachmentDatas);
            // Kept so the update callback can tell whether attachments were added or removed while
            // editing.
            attachmentInitialCount = attachmentsEntity.size();
        } else {
            attachmentInitialCount = 0;
            editData.setAttachments(null);
        }
        initialRecords = editData;
    }

    /**
     * Everything the view needs but that does not depend on the view is built here, because
     * initView attaches these adapters and reads recordTypeArray.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoData = new ArrayList<String>();
        doctorConnectDB = new DoctorConnection(getActivity());
        doctorNameData = new ArrayList<>();
        locationNameData = new ArrayList<>();
        // These adapters wrap the name lists; initDoctorAutoTextData and initLocationTextData
        // later replace them with new adapters over the same lists.
        docAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_list_item_1, doctorNameData);
        locAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_list_item_1, locationNameData);
        recordTypeArray = new ArrayList<>();
        String[] photo = getResources().getStringArray(R.array.imaging_type);
        String[] lab = getResources().getStringArray(R.array.laboratory_type);
        String[] medication = getResources().getStringArray(R.array.medication_type);
        String[] other = getResources().getStringArray(R.array.other_type);

        // Each resource array fills one group in turn, so positions run on across groups: with 5
        // imaging entries and 3 lab entries, the lab entries sit at positions 5 to 7.
        for (int index = 0; index < photo.length; index++) {
            RecordSpinnerTypeModel dummyData = new RecordSpinnerTypeModel();
            dummyData.setSubType(photo[index]);
            dummyData.setType(getResources().getString(R.string.imaging));
            dummyData.setGroupId(0L);
            recordTypeArray.add(dummyData);
        }
        for (int index = 0; index < lab.length; index++) {
            RecordSpinnerTypeModel dummyData = new RecordSpinnerTypeModel();
            dummyData.setSubType(lab[index]);
            dummyData.setType(getResources().getString(R.string.lab_test));
            dummyData.setGroupId(1L);
            recordTypeArray.add(dummyData);
        }
        for (int index = 0; index < medication.length; index++) {
            RecordSpinnerTypeModel dummyData = new RecordSpinnerTypeModel();
            dummyData.setSubType(medication[index]);
            dummyData.setType(getResources().getString(R.string.medication));
            dummyData.setGroupId(2L);
            recordTypeArray.add(dummyData);
        }
        for (int index = 0; index < other.length; index++) {
            RecordSpinnerTypeModel dummyData = new RecordSpinnerTypeModel();
            dummyData.setSubType(other[index]);
            dummyData.setType(getResources().getString(R.string.other));
            dummyData.setGroupId(3L);
            recordTypeArray.add(dummyData);
        }
        // The extra-details section starts collapsed unless saved state says otherwise.
        isNoteShown = false;

        // After recreation the pending camera URI and path, edit mode, attachment count, section
        // state and title are brought back before any view exists.
        if (savedInstanceState != null) {
            String photoURI = savedInstanceState.getString(RECORD_PHOTO_URI);
            String photoPath = savedInstanceState.getString(RECORD_PHOTO_PATH);

            isFromEntity = savedInstanceState.getBoolean(RECORD_FROM_ENTITY);
            attachmentInitialCount = savedInstanceState.getInt(RECORD_ATTACHMENT_EDITED);
            isNoteShown = savedInstanceState.getBoolean(RECORD_MORE_STATE);
            recTitle = savedInstanceState.getString(RECORD_TITLE);


            // An empty saved string stands for no pending photo, which is how onSaveInstanceState
            // writes a null URI.
            if (StringUtil.checkNullString(photoURI).isEmpty()) {
                photoSelected = null;
            } else {
                photoSelected = Uri.parse(photoURI);
            }
            if (StringUtil.checkNullString(photoPath).isEmpty()) {
                photoFilePaths = "";
            } else {
                photoFilePaths = photoPath;
            }
            // The saved form content replaces initialRecords, so updateUI refills the fields from
            // what the user had entered; the profile id is taken from it as well.
            SyncRecordResponse restored = (SyncRecordResponse) savedInstanceState.getSerializable(RECORD_DATA);
            if (restored != null) {
                initialRecords = restored;
                profileId = restored.getProfile_id();
            }
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Suggestion adapters for the doctor and location fields, first created in onCreate.
     */
    ArrayAdapter<String> docAdapter;
    ArrayAdapter<String> locAdapter;

    /**
     * Binds the widgets, attaches the attachment list and suggestion adapters, loads suggestions
     * for profileId, fills the type spinner, sets today's date and hides the free-text subtype
     * field.
     */
    @Override
    public void initView(View inflatedView) {
        getBaseActivity().setDefaultActionbarIcon();

        doctorText = (AutoCompleteTextView) inflatedView.findViewById(R.id.record_add_doctor_text);
        otherText = (EditText) inflatedView.findViewById(R.id.record_add_other_text);
        locationText = (AutoCompleteTextView) inflatedView.findViewById(R.id.record_add_location_text);
        notesText = (EditText) inflatedView.findViewById(R.id.record_add_notes_text);
        notesLayout = (TextInputLayout) inflatedView.findViewById(R.id.record_add_notes_layout);
        otherLayout = (TextInputLayout) inflatedView.findViewById(R.id.record_add_other_layout);


        recordTypeSpinner = (RecordTypeSpinnerView) inflatedView.findViewById(R.id.record_add_type);

        recordDate = (DateInput) inflatedView.findViewById(R.id.record_add_date);

        addPhotoButton = (Button) inflatedView.findViewById(R.id.record_add_attachment_button);
        doneButton = (Button) inflatedView.findViewById(R.id.record_add_done_btn);
        attachmentlayout = (LinearLayout) inflatedView.findViewById(R.id.record_add_attachment_layout);
        attachmentView = (RecyclerView) inflatedView.findViewById(R.id.record_add_attachment_view);
        attachmentText = (TextView) inflatedView.findViewById(R.id.record_add_attachment_text);


        moreDataLayout = (RelativeLayout) inflatedView.findViewById(R.id.record_add_more_layout);
        moreDataIcon = (ImageView) inflatedView.findViewById(R.id.record_add_more_icon);
        moreContentLayout = (LinearLayout) inflatedView.findViewById(R.id.record_more_content_layouts);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.HORIZONTAL, false);
        attachmentView.setLayoutManager(layoutManager);
        photoAdapter = new AddPhotoAdapter(getBaseActivity(), photoData);
        attachmentView.setAdapter(photoAdapter);

        doctorText.setAdapter(docAdapter);
        // A threshold of 1 shows suggestions as soon as one character is typed.
        doctorText.setThreshold(1);

        locationText.setAdapter(locAdapter);
        locationText.setThreshold(1);
        initDoctorAutoTextData(profileId);
        initLocationTextData(profileId);

        setSpinnerData();

        recordDate.setHint(getResources().getString(R.string.record_date_hint));
        // Today's date is only a starting value; updateUI replaces it when a record is being
        // edited or restored.
        recordDate.setDate(new Date());

        resetOtherParam();
        // Hides the attachment section when photoData is empty and otherwise shows it with its
        // count.
        updateAttachmentView();

        APP.logError("## documentType : " + documentType);
        // When a type was preset, the first entry whose type and subtype both equal it exactly
        // (case-sensitive) is selected and the spinner is disabled so the user cannot change it.
        // With a preset lab_test label and the second lab subtype, and 5 imaging entries, position
        // 6 is chosen.
        if (documentType != null) {
            int index = 0;
            for (RecordSpinnerTypeModel recData : recordTypeArray) {
                APP.logError("## recData.getSubType() : " + index + " - " + recData.getSubType());
                if (documentType.equals(recData.getType()) && documentSubtype.equals(recData.getSubType())) {
                    recordTypeSpinner.setSelection(index);
                    recordTypeSpinner.setEnabled(false);
                    break;
                }
                index++;
            }
        }

        //LOG TRACK
        LogTrackContent.setViewEvent("ADD/EDIT FORM LAB TEST", "LAB TEST", "LAB TEST-3");
    }

    @Override
    public void setUICallbacks() {
        // Only the left icon does anything: it acts as the back button. The other icons are
        // cleared in updateUI.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {

            @Override
            public void onSelectIconClick() {

            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();

            }

        });
        addPhotoButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Picking a subtype equal, ignoring case, to the other or miscellaneous label shows the
        // free-text field; checkError then requires it and generateRecordData sends its text as
        // the subtype. Any other pick hides and clears it.
        recordTypeSpinner.setListener(new RecordTypeSpinnerView.RecordTypeSpinnerViewListener() {

            @Override
            public void onClick(RecordSpinnerTypeModel dataSelected) {
                if (dataSelected.getSubType().equalsIgnoreCase(getResources().getString(R.string.other))
                        || dataSelected.getSubType().equalsIgnoreCase(getResources().getString(R.string.miscellaneous))) {
                    otherLayout.setVisibility(View.VISIBLE);
                } else {
                    resetOtherParam();
                }
            }
        });

        photoAdapter.setListener(new AddPhotoAdapter.AddPhotoAdapterListener() {
            @Override
            public void onPhotoClick(String dataClicked, int index) {
                // The index comes from the adapter and is checked against the current list before
                // it is used.
                if (index < photoData.size()) {
                    String photoPath = photoData.get(index);
                    // The kind of attachment is decided by a substring anywhere in the path.
                    // Remote paths are never opened here and show the forbid_pdf alert for both
                    // PDF and video. If no installed app handles a local file, an alert says so.
                    if (photoPath.contains(".pdf")) {
                        if (photoPath.contains("www.") || photoPath.contains("http") || photoPath.contains("localhost")) {
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.forbid_pdf));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(photoPath)), "application/pdf");
                            try {
                                getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "No application found to open this file");
                            }

                        }
                    } else if (photoPath.contains(".mp4")) {
                        if (photoPath.contains("www.") || photoPath.contains("http") || photoPath.contains("localhost")) {
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.forbid_pdf));
                        } else {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(photoPath)), "video/mp4");
                            try {
                                getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "No application found to open this file");
                            }

                        }
                    } else {

                        // Any path without .pdf or .mp4 in it is treated as an image and opened in
                        // PhotoViewerActivity under the key "image".
                        Bundle imageData = new Bundle();
                        imageData.putString("image", photoPath);
                        getBaseActivity().changeActivity(PhotoViewerActivity.class, imageData);

                    }
                }

            }

            @Override
            public void onPhotoDeleted(int index) {
                // Removing the path from the shared list is what drops the attachment from the
                // record, since generateRecordData builds attachments from photoData alone.
                if (index < photoData.size()) {
                    photoData.remove(index);
                    updateAttachmentView();
                }
            }
        });
        // Toggles the extra-details section and swaps the arrow icon; the flag is saved in state
        // so the choice survives recreation.
        moreDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNoteShown) {
                    isNoteShown = true;
                    moreContentLayout.setVisibility(View.VISIBLE);
                    moreDataIcon.setImageResource(R.drawable.arrow_up_purple);


                } else {
                    isNoteShown = false;
                    moreContentLayout.setVisibility(View.GONE);
                    moreDataIcon.setImageResource(R.drawable.arrow_down_purple);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {

        // The picker is offered only while fewer than ten attachments are listed; at ten an alert
        // is shown instead.
        if (v == addPhotoButton) {
            // add photo
            if (photoData.size() < 10) {
                selectImage();
            } else {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.attachment_alert));

            }
        } else if (v == doneButton) {
            // When any check fails, the errors are already shown on the fields and nothing is
            // sent.
            if (checkError()) {
                // Without a connection nothing is saved locally; the user only sees the offline
                // alert.
                final boolean isConnected = FunctionUtil.isConnected(getBaseActivity());
                if (isConnected) {
                    CreateRecordRequest data;
                    SyncRecordResponse recData = generateRecordData();
                    // The id of the record being edited or restored is carried over so the
                    // request's mobile_id names the same record.
                    if (initialRecords != null) {
                        recData.setId(initialRecords.getId());
                    }
                    data = new CreateRecordRequest();
                    data.setMobile_id(recData.getId());
                    data.setProfile_id(recData.getProfile_id());
                    data.setDate(recData.getDate());
                    data.setType(recData.getType());
                    data.setSubtype(recData.getSubtype());
                    data.setLocation(recData.getLocation());
                    data.setDoctor_name(recData.getDoctor_name());
                    data.setNotes(recData.getNotes());

                    // The doctor id is looked up by the typed full name; a name with no matching
                    // doctor is sent with a null id.
                    Doctor docDB = new Doctor(getActivity());
                    DoctorEntity docEntity = docDB.getDoctorByFullName(data.getDoctor_name());
                    if (docEntity != null) {
                        data.setDoctor_id(docEntity.getId());
                    } else {
                        data.setDoctor_id(null);
                    }

                    // Attachments are set only when present, though checkError has already
                    // rejected an empty photoData.
                    List<SyncAttachmentResponse> attachments = recData.getAttachments();
                    if (attachments != null) {
                        data.setAttachments(attachments);
                    }
                    data.setMedication(null);

                    // Edit mode sends an update of the existing record; otherwise a new record is
                    // created.
                    if (isFromEntity) {
                        updateRecordData(data);
                    } else {
                        insertRecordData(data);
                    }

                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }


            }
        }
    }

    /**
     * Called with the server's record once saving, and any attachment upload, is finished, right
     * before the screen goes back.
     */
    public abstract void onSendingRecord(SyncRecordResponse data);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // For the camera, photoSelected already holds the FileProvider URI made in openCamera,
            // so the returned intent is read only when that is null; an intent without a URI ends
            // handling here.
            case ACTIVITY_PHOTO_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    if (photoSelected == null) {
                        if (data != null) {
                            if (data.getData() != null) {
                                photoSelected = data.getData();
                            } else {
                                return;
                            }
                        }
                    }


                    if (photoSelected != null) {
                        // The photo is passed through PictureUtil.getImageRotated and the
                        // resulting URI is turned into a file path, which is what photoData
                        // stores.
                        Uri rotatedUri = PictureUtil.getImageRotated(getBaseActivity(), photoSelected, photoFilePaths);
                        String filenames = FunctionUtil.getRealPathFromURI(getBaseActivity(), rotatedUri);
                        APP.log("THE photo path is : " + filenames);
                        photoData.add(filenames);
                        updateAttachmentView();
                    }
                }
                break;
            // PDFBrowserActivity returns the chosen file's path in the "fileName" extra.
            case ACTIVITY_DOCUMENT_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String pdfPath = extras.getString("fileName");
                        APP.log("THE PDF path is : " + pdfPath);
                        photoData.add(pdfPath);
                        updateAttachmentView();
                    }
                }
                break;
            // The video picker returns Image items under "images"; each path is added as is,
            // without the rotation step used for photos.
            case ACTIVITY_VIDEO_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<Image> newData = data.getParcelableArrayListExtra("images");

                    for (Image image : newData) {
                        String imgpath = image.path;
                        APP.log("THE video path is : " + imgpath);

                        photoData.add(imgpath);
                    }
                    updateAttachmentView();
                }

                break;

            // Each picked photo goes through the same rotation and path lookup as a camera photo;
            // photoSelected is left holding the last image's URI.
            case ACTIVITY_MULTIPLE_PHOTO_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<Image> newData = data.getParcelableArrayListExtra("images");

                    for (Image image : newData) {
                        String imgpath = image.path;
                        File imgFile = new File(imgpath);
                        photoSelected = Uri.fromFile(imgFile);
                        Uri rotatedUri = PictureUtil.getImageRotated(getBaseActivity(), photoSelected, imgpath);
                        String filenames = FunctionUtil.getRealPathFromURI(getBaseActivity(), rotatedUri);
                        APP.log("THE photo path is : " + filenames);
                        photoData.add(filenames);
                    }
                    updateAttachmentView();

                }

                break;

            default:
                break;
        }

    }

    /**
     * Sets the action bar icons, fills the form, applies the section state and picks up a pending
     * PDF attachment; runs after initView because it writes into the bound widgets.
     */
    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(false);
        // A record, edited or restored, fills every field from initialRecords; otherwise the form
        // is reset to today with empty doctor and location.
        if (initialRecords != null) {
            initParameterwithRecord();
        } else {
            initParameter();
        }
        if (isNoteShown) {
            moreContentLayout.setVisibility(View.VISIBLE);
            moreDataIcon.setImageResource(R.drawable.arrow_up_purple);
        } else {
            moreContentLayout.setVisibility(View.GONE);
            moreDataIcon.setImageResource(R.drawable.arrow_down_purple);
        }

        // pick up a pending PDF attachment left in preferences
        final String pdfPath = APP.getStringPref(getBaseActivity(), "PDF_UPLOAD_PATH");
        // The preference is removed before the path is added, so a later updateUI does not add the
        // same PDF again.
        if (!pdfPath.isEmpty()) {
            APP.removePreference(getBaseActivity(), "PDF_UPLOAD_PATH");
            photoData.add(pdfPath);
            updateAttachmentView();
        }
    }


    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * Saves what the user has entered, not the original record, so after recreation onCreate puts
     * this into initialRecords and updateUI refills the form from it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        SyncRecordResponse recData = generateRecordData();
        if (initialRecords != null) {
            recData.setId(initialRecords.getId());
        }
        outState.putSerializable(RECORD_DATA, recData);
        outState.putBoolean(RECORD_FROM_ENTITY, isFromEntity);
        outState.putString(RECORD_TITLE, getPageTitle());
        outState.putBoolean(RECORD_MORE_STATE, isNoteShown);
        // The attachment count is kept only in edit mode; a new record saves 0.
        if (isFromEntity) {
            outState.putInt(RECORD_ATTACHMENT_EDITED, attachmentInitialCount);
        } else {
            outState.putInt(RECORD_ATTACHMENT_EDITED, 0);
        }
        // A null URI is saved as an empty string, which onCreate reads back as null.
        String photoPath = "";
        if (photoSelected != null) {
            photoPath = photoSelected.toString();
        }

        outState.putString(RECORD_PHOTO_URI, photoPath);
        outState.putString(RECORD_PHOTO_PATH, photoFilePaths);


        // Always call the superclass
        super.onSaveInstanceState(outState);
    }

    /**
     * A restored title wins; otherwise the title follows edit mode. onSaveInstanceState stores
     * this value, so the first title chosen survives recreation.
     */
    @Override
    public String getPageTitle() {
        if (recTitle != null && !recTitle.isEmpty()) {
            return recTitle;
        } else {
            if (isFromEntity) {
                return getBaseActivity().getResources().getString(R.string.edit_record_title);
            } else {
                return getBaseActivity().getResources().getString(R.string.add_record_title);
            }
        }
    }

    /**
     * Hides the attachment section when the list is empty and otherwise labels it with the count,
     * so three attachments show the attachment label followed by " ( 3 )". The adapter is notified
     * because it reads the same list.
     */
    private void updateAttachmentView() {
        if (photoData.size() <= 0) {
            attachmentlayout.setVisibility(View.GONE);
            attachmentText.setText(getResources().getString(R.string.attachment));
        } else {

            attachmentlayout.setVisibility(View.VISIBLE);
            String tempAtchLbl = getResources().getString(R.string.attachment) + " ( " + photoData.size() + " )";
            attachmentText.setText(tempAtchLbl);
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Reset used for a new record: today's date and empty location and doctor fields.
     */
    private void initParameter() {
        Date today = new Date();

        recordDate.setDate(today);
        locationText.setText("");
        doctorText.setText("");

    }

    /**
     * Maps the stored type and subtype back to a spinner position and fills the other fields. The
     * type is first translated by LanguageUtil, and the API names laboratory_test and others are
     * turned into the lab_test and other labels the spinner entries carry.
     */
    private void initParameterwithRecord() {
        String recType = initialRecords.getType();
        recType = LanguageUtil.translateBaseRecordTypeAPI(getBaseActivity(),recType);
        if (recType.equalsIgnoreCase("laboratory_test")) {
            recType = getResources().getString(R.string.lab_test);
        } else if (recType.equalsIgnoreCase("others")) {
            recType = getResources().getString(R.string.other);
        }
        String recSub = initialRecords.getSubtype();
        recSub = LanguageUtil.translateRecordTypeAPI(getBaseActivity(),recSub);
        // Position stays -1 when the stored type is blank.
        int index = -1;
        if (!recType.trim().isEmpty()) {
            index = 0;
            boolean isFound = false;
            // Medication matches any entry of its group and the last one wins; a lab or imaging
            // entry matches when its subtype equals the stored one ignoring case. For the other
            // group isFound stays false, so the branch below runs and the free-text field shows
            // the stored subtype.
            for (int i = 0; i < recordTypeArray.size(); i++) {
                RecordSpinnerTypeModel temp = recordTypeArray.get(i);
                if (temp.getType().equalsIgnoreCase(recType)) {
                    if (recType.equalsIgnoreCase(getResources().getString(R.string.medication))) {
                        isFound = true;
                        index = i;
                    } else {
                        if (recType.equalsIgnoreCase(getResources().getString(R.string.other))) {
                            isFound = false;
                            index = i;
                        } else if (temp.getSubType().equalsIgnoreCase(recSub)) {
                            isFound = true;
                            index = i;
                        }
                    }
                }
            }
            // With no matching entry a fixed spinner position is chosen per group and the stored
            // subtype is placed in the free-text field so it is not lost.
            if (!isFound) {
                if (recType.equalsIgnoreCase(getResources().getString(R.string.imaging))) {
                    index = 5;
                } else if (recType.equalsIgnoreCase(getResources().getString(R.string.other))) {
                    index = 10;
                } else {
                    index = 8;
                }


                otherLayout.setVisibility(View.VISIBLE);

                otherText.setText(recSub);
            } else {
                resetOtherParam();
            }

        }
        APP.logError("##REC INDEX : " + index);
        recordTypeSpinner.setSelection(index);
        // The stored date must be in sdf_raw's form; a null date becomes an empty string via
        // checkNullString.
        String tempDate = StringUtil.checkNullString(initialRecords.getDate());

        Date today = new Date();
        try {
            today = sdf_raw.parse(tempDate);
        } catch (Exception e) {
            // keep today's date when the stored date cannot be parsed
        }
        recordDate.setDate(today);
        locationText.setText(StringUtil.checkNullString(initialRecords.getLocation()));
        doctorText.setText(StringUtil.checkNullString(initialRecords.getDoctor_name()));
        if (isFromEntity) {
            notesLayout.setVisibility(View.VISIBLE);
            notesText.setText(StringUtil.checkNullString(initialRecords.getNotes()));
        } else {
            notesLayout.setVisibility(View.VISIBLE);
            notesText.setText(StringUtil.checkNullString(initialRecords.getNotes()));
        }
        // Non-blank stored paths are appended to photoData, local paths and remote URLs alike.
        List<SyncAttachmentResponse> attachments = initialRecords.getAttachments();
        if (attachments != null) {
            for (SyncAttachmentResponse itemUri : attachments) {
                String filePath = itemUri.getFile_paths();
                if (!StringUtil.checkNullString(filePath).trim().isEmpty()) {
                    photoData.add(filePath);
                }
            }
            updateAttachmentView();
        }

    }


    /**
     * Hides the free-text subtype field and clears it, so checkError does not require it and old
     * text is not shown when it appears again.
     */
    private void resetOtherParam() {
        otherLayout.setVisibility(View.GONE);
        otherText.setText("");
    }

    private void setSpinnerData() {
        recordTypeSpinner.setTitleandContent(getResources().getString(R.string.input_record_type), recordTypeArray);

    }

    /**
     * Runs every check without stopping so each field shows its own error at once, and clears
     * earlier errors on fields that now pass. Returns true only when the free-text subtype (when
     * visible) is non-blank, a type is selected, a date is set and at least one attachment exists.
     */
    private boolean checkError() {
        boolean isErrorOccured = false;
        String errorMsg = "";
        if (otherLayout.getVisibility() == View.VISIBLE) {
            if (otherText.getText().toString().trim().isEmpty()) {
                isErrorOccured = true;
                errorMsg = getResources().getString(R.string.empty_alert);
                otherLayout.setError(errorMsg);
                otherLayout.setErrorEnabled(true);
            } else {
                errorMsg = "";
                otherLayout.setError(errorMsg);
                otherLayout.setErrorEnabled(false);
            }
        } else {
            errorMsg = "";
            otherLayout.setError(errorMsg);
            otherLayout.setErrorEnabled(false);
        }
        if (recordTypeSpinner.getSelectedItem() == null) {
            isErrorOccured = true;
            errorMsg = getResources().getString(R.string.record_type_error);
            recordTypeSpinner.setErrorText(errorMsg);
        } else {
            errorMsg = "";
            recordTypeSpinner.setErrorText(errorMsg);
        }
        if (recordDate.getDateString().isEmpty()) {
            isErrorOccured = true;
            errorMsg = getResources().getString(R.string.required_date_event);
            recordDate.setError(errorMsg);
        } else {
            errorMsg = "";
            recordDate.setError(errorMsg);
        }
        // A missing attachment is reported by alert rather than on a field.
        if (photoData.size() == 0) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.alert_attachment));
            isErrorOccured = true;
        }

        return !isErrorOccured;
    }


    /**
     * Offers camera, photo gallery, video gallery and document; the chosen picker's result comes
     * back through onActivityResult.
     */
    private void selectImage() {
        ArrayList<String> selectList = new ArrayList<>();
        selectList.add(getResources().getString(R.string.take_photo));
        selectList.add(getResources().getString(R.string.take_photo_gallery));
        selectList.add(getResources().getString(R.string.take_video_gallery));
        selectList.add(getResources().getString(R.string.take_document));

        SelectionDialogFragment selectionMode = new SelectionDialogFragment();
        selectionMode.setTitle(getResources().getString(R.string.take_photo_method2));
        selectionMode.setItems(selectList, new SelectionDialogFragment.SelectionDialogFragmenListener() {
            @Override
            public void onSelection(String selection) {

                // Cleared first because the camera branch in onActivityResult reads the returned
                // intent only when photoSelected is null.
                photoSelected = null;
                photoFilePaths = "";
                if (selection.equals(getResources().getString(R.string.take_photo))) {

                    // On API 23 and up, the picker opens directly when all permissions are
                    // granted. Otherwise permissions are requested with code 99 (camera) or 98
                    // (storage) and nothing is opened.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 99);

                        }
                    } else {
                        openCamera();
                    }


                } else if (selection.equals(getResources().getString(R.string.take_gallery)) || selection.equals(getResources().getString(R.string.take_photo_gallery))) {

                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openGallery();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 98);

                        }
                    } else {
                        openGallery();
                    }


                } else if (selection.equals(getResources().getString(R.string.take_video_gallery))) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openVideo();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 98);

                        }
                    } else {
                        openVideo();
                    }

                } else if (selection.equals(getResources().getString(R.string.take_document))) {
                    if (Build.VERSION.SDK_INT >= 23) {

                        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            getBrowseDirectory();
                        } else {

                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 98);

                        }

                    } else {
                        getBrowseDirectory();
                    }

                    photoFilePaths = "";

                }
            }
        });
        // The dialog is shown with an empty tag.
        selectionMode.show(getFragmentManager(), "");


    }

    /**
     * Opens the in-app PDF browser; its result arrives under ACTIVITY_DOCUMENT_RESULT with the
     * path in the "fileName" extra.
     */
    private void getBrowseDirectory() {

        Intent browseIntent = new Intent(getBaseActivity(), PDFBrowserActivity.class);
        startActivityForResult(browseIntent, ACTIVITY_DOCUMENT_RESULT);
    }

    /**
     * Builds doctor suggestions from doctors linked to the profile plus the profile's doctor
     * history, with duplicates removed and sorted. An unknown profile leaves the list as it was.
     */
    private void initDoctorAutoTextData(int pid) {
        Profile profileDB = new Profile(getBaseActivity());
        ProfileEntity profile = profileDB.getProfileById(pid);
        if (profile != null) {
            List<DoctorEntity> historyDoctorData = doctorConnectDB.getDoctorByProfileId(profile);
            doctorNameData.clear();
            for (DoctorEntity docEntity : historyDoctorData) {
                // A full name is first plus space plus last; with an empty first name only the
                // last name is used, and a blank result becomes the unknown label.
                String name = docEntity.getFirstName();
                if (name.isEmpty()) {
                    name = docEntity.getLastName();
                } else {
                    name += " " + docEntity.getLastName();
                }
                if (name.trim().isEmpty()) {
                    name = getResources().getString(R.string.unknown);
                }
                name = name.trim();
                // Duplicates are compared after trimming, so the same doctor from two rows appears
                // once.
                int index = doctorNameData.indexOf(name);
                APP.log("THE NAMES IS : " + name);
                if (index < 0) {
                    doctorNameData.add(name);
                }
            }
            // History names are trimmed before the duplicate check, so they match linked-doctor
            // names that were trimmed the same way.
            for (String str : profileDB.getDoctorHistoryData(profile.getId())) {
                int index = doctorNameData.indexOf(str.trim());
                if (index < 0) {
                    doctorNameData.add(str.trim());
                }
            }
            // Sorted in String order, which is case-sensitive, so uppercase names come before
            // lowercase ones.
            Collections.sort(doctorNameData);

            // A new adapter is bound over the refilled list so the field shows the new
            // suggestions.
            docAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_list_item_1, doctorNameData);
            doctorText.setAdapter(docAdapter);
            docAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds location suggestions from the non-blank locations of doctors linked to the profile
     * plus the account's location history, with exact-string duplicates removed and sorted.
     */
    private void initLocationTextData(int pid) {
        Profile profileDB = new Profile(getBaseActivity());
        ProfileEntity profile = profileDB.getProfileById(pid);
        if (profile != null) {
            List<DoctorEntity> historyDoctorData = doctorConnectDB.getDoctorByProfileId(profile);
            locationNameData.clear();
            for (DoctorEntity dataDoctor : historyDoctorData) {
                String name = StringUtil.checkNullString(dataDoctor.getLocation());
                if (!name.trim().isEmpty()) {
                    int index = locationNameData.indexOf(name);
                    if (index < 0) {
                        APP.log("THE LOCATION IS : " + name);
                        locationNameData.add(name);
                    }

                }

            }
            // Location history belongs to the profile's account, unlike doctor history, which
            // belongs to the profile.
            Account accountDB = new Account(getBaseActivity());
            for (String str : accountDB.getLocationHistoryData(profile.getAccountId())) {
                int index = locationNameData.indexOf(str);
                if (index < 0) {
                    locationNameData.add(str);
                }
            }
            Collections.sort(locationNameData);

            locAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_list_item_1, locationNameData);
            locationText.setAdapter(locAdapter);
            locAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the current widgets into a SyncRecordResponse; used both to send the record and to
     * save the form state.
     */
    private SyncRecordResponse generateRecordData() {
        SyncRecordResponse data = new SyncRecordResponse();
        data.setProfile_id(profileId);
        data.setDate(sdf_raw.format(recordDate.getDate()));

        // Type mapping: the lab_test label becomes laboratory_test, the other label becomes
        // others, and any other type goes through LanguageUtil.getBaseRecordTypeAPI and is
        // lowercased. With no selection, type and subtype are both empty.
        RecordSpinnerTypeModel dataType = recordTypeSpinner.getSelectedItem();
        if (dataType != null) {
            if (dataType.getType().equalsIgnoreCase(getResources().getString(R.string.lab_test))) {
                data.setType("laboratory_test");
            } else if (dataType.getType().equalsIgnoreCase(getResources().getString(R.string.other))) {
                data.setType("others");
            } else {
                data.setType(LanguageUtil.getBaseRecordTypeAPI(getBaseActivity(),dataType.getType()).toLowerCase());
            }


            // The other and miscellaneous subtypes send the free-text field, medication sends an
            // empty subtype, and the rest go through LanguageUtil.getRecordTypeAPI.
            if (dataType.getSubType().equalsIgnoreCase(getResources().getString(R.string.other))) {
                data.setSubtype(otherText.getText().toString());
            } else if (dataType.getSubType().equalsIgnoreCase(getResources().getString(R.string.miscellaneous))) {
                data.setSubtype(otherText.getText().toString());
            } else if (dataType.getSubType().equalsIgnoreCase(getResources().getString(R.string.medication))) {

                data.setSubtype("");
            } else {
                data.setSubtype(LanguageUtil.getRecordTypeAPI(getBaseActivity(),dataType.getSubType()));
            }
        } else {
            data.setType("");
            data.setSubtype("");
        }

        // Location and doctor are sent as typed, while notes are trimmed.
        data.setLocation(locationText.getText().toString());

        data.setDoctor_name(doctorText.getText().toString());
        data.setNotes(notesText.getText().toString().trim());
        data.setMedication(null);
        // Each path becomes one attachment entry; with no paths the attachments are null.
        if (photoData.size() > 0) {
            List<SyncAttachmentResponse> attachments = new ArrayList<>();
            for (String itemUri : photoData) {
                int idUri = -1;
                // remote attachments keep the id of the matching stored attachment
                if (initialRecords != null) {
                    List<SyncAttachmentResponse> attachmentData = initialRecords.getAttachments();
                    if (attachmentData != null) {
                        if (itemUri.contains("www.") || itemUri.contains("http") || itemUri.contains("localhost")) {
                            for (SyncAttachmentResponse dataItem : attachmentData) {
                                String accessUri = StringUtil.checkNullString(dataItem.getFile_paths());
                                if (accessUri.equalsIgnoreCase(itemUri)) {
                                    idUri = dataItem.getId();
                                    break;
                                }
                            }
                        }
                    }
                }
                SyncAttachmentResponse attachData = new SyncAttachmentResponse();
                attachData.setFile_paths(itemUri);
                // idUri stays -1 unless a remote path matched a stored attachment ignoring case: a
                // match on stored id 7 sets id 7, while a local path is sent without an id.
                if (idUri >= 0) {
                    attachData.setId(idUri);
                }
                attachments.add(attachData);
            }

            data.setAttachments(attachments);
        } else {
            data.setAttachments(null);
        }
        return data;

    }

    /**
     * After a successful save, a typed location or doctor name not already in the suggestion lists
     * is stored in the account's or profile's history, so it is suggested next time. Matching is
     * exact, and nothing is stored when the profile is not found.
     */
    private void updateLocationAndDoctorHistoryData() {
        Account accountDB = new Account(getBaseActivity());
        Profile profileDB = new Profile(getBaseActivity());
        String location = locationText.getText().toString();
        String doctorName = doctorText.getText().toString();
        ProfileEntity profile = profileDB.getProfileById(profileId);
        if (profile != null) {
            int index = locationNameData.indexOf(location);
            if (index < 0) {
                accountDB.updateLocationHistory(profile.getAccountId(), location);
            }
            int indexDoc = doctorNameData.indexOf(doctorName);
            if (indexDoc < 0) {
                profileDB.updateDoctorHistory(profile.getId(), doctorName);
            }

        }
    }

    /**
     * Runs the update on a background task registered with the base fragment; each callback
     * unregisters the task and touches the UI only while isFragmentSafety holds.
     */
    private void updateRecordData(CreateRecordRequest entity) {
        TaskUpdateRecords createRecords = new TaskUpdateRecords(getBaseActivity()) {
            @Override
            protected void onSuccessUpdateRecords(SyncRecordResponse recordEntity) {
                removeTask(this);
                if (isFragmentSafety()) {
                    updateLocationAndDoctorHistoryData();

                    List<SyncAttachmentResponse> attachments = recordEntity.getAttachments();
                    if (attachments == null) {
                        attachments = new ArrayList<>();
                    }
                    boolean isSync = false;
                    // A change in attachment count means an upload pass is needed: 3 at start and
                    // 4 now gives true.
                    if (photoData.size() != attachmentInitialCount) {
                        isSync = true;
                    }
                    // any local (not yet uploaded) attachment needs sending
                    for (SyncAttachmentResponse attacmentItem : attachments) {
                        String path = attacmentItem.getFile_paths();
                        // A response path with none of the remote markers is taken to be a local
                        // file still waiting for upload.
                        if (!path.contains("www.") && !path.contains("http") && !path.contains("localhost")) {
                            isSync = true;
                            break;
                        }
                    }
                    if (isSync) {
                        startSendingImages(recordEntity);
                    } else {
                        onSendingRecord(recordEntity);
                        getBaseActivity().onBackPressed();
                    }

                }
            }


            @Override
            protected void onFailedUpdateRecords(String message) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }

        };
        registerTask(createRecords);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        createRecords.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entity);

    }

    /**
     * Creates the record on a background task; unlike an update, any attachment in the response
     * starts the upload dialog.
     */
    private void insertRecordData(CreateRecordRequest data) {
        TaskCreateRecords createRecords = new TaskCreateRecords(getBaseActivity()) {
            @Override
            protected void onSuccessCreateRecords(SyncRecordResponse recordEntity) {
                removeTask(this);
                if (isFragmentSafety()) {
                    updateLocationAndDoctorHistoryData();
                    List<SyncAttachmentResponse> attachments = recordEntity.getAttachments();
                    if (attachments == null) {
                        attachments = new ArrayList<>();
                    }
                    boolean isSync = attachments.size() > 0;
                    if (isSync) {
                        startSendingImages(recordEntity);
                    } else {
                        onSendingRecord(recordEntity);
                        getBaseActivity().onBackPressed();
                    }
                }
            }

            @Override
            protected void onFailedCreateRecords(String message) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }

        };
        registerTask(createRecords);
        createRecords.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);

    }

    /**
     * Wraps the saved record in a one-item list for UploadAttachmentDialog, which uploads with the
     * given REST adapter; when the dialog is dismissed the caller is told and the screen goes
     * back. Offline, the record is already saved on the server but onSendingRecord is not called
     * and the screen stays.
     */
    private void startSendingImages(SyncRecordResponse data) {
        boolean isConnected = FunctionUtil.isConnected(getBaseActivity());
        if (isConnected) {
            ArrayList<SyncRecordResponse> dataAttached = new ArrayList<SyncRecordResponse>();
            dataAttached.add(data);
            RestAdapter restAdapter = BaseAPI.getMTAPIWithExecutor2(getBaseActivity());
            final UploadAttachmentDialog dialog = new UploadAttachmentDialog();
            dialog.initDialog(dataAttached, restAdapter);
            dialog.setListener(new UploadAttachmentDialog.UploadAttachmentListener() {
                @Override
                public void onDismisDialog() {
                    onSendingRecord(data);
                    getBaseActivity().onBackPressed();
                }
            });
            FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            // commitAllowingStateLoss lets the dialog be added from an async callback even after
            // the activity state has been saved, where a plain commit would throw.
            transaction.commitAllowingStateLoss();

        } else {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
        }


    }

    /**
     * Creates a timestamped file in a folder under the public DCIM directory and hands its
     * FileProvider URI to the camera as the output target. Both the URI and the plain path are
     * kept for onActivityResult; any exception is printed and no camera is opened.
     */
    private void openCamera() {
        try {
            String fileName = "Absensi_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File albumDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM) + File.separator + Config.CACHE_FOLDER);


            if (!albumDir.exists()) {
                albumDir.mkdirs();
            }


            File imagePath = new File(albumDir, fileName);


            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws and the catch below ends the call.
            photoSelected = FileProvider.getUriForFile(getBaseActivity(),
                    getBaseActivity().
                            getApplicationContext().getPackageName() + ".my.package.name.provider",
                    imagePath);

            photoFilePaths = imagePath.getPath();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoSelected);
            cameraIntent.putExtra("return-data", true);
            startActivityForResult(cameraIntent, ACTIVITY_PHOTO_RESULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the multi-image picker with a limit of the slots left out of ten: 7 current
     * attachments allow 3 more. A negative remainder is raised to 1.
     */
    private void openGallery() {
        photoFilePaths = "";
        Intent intent = new Intent(getBaseActivity(), AlbumSelectActivity.class);
        //set limit on number of images that can be selected
        int maxLimit = 10 - photoData.size();
        if (maxLimit < 0) {
            maxLimit = 1;
        }
        intent.putExtra("limit", maxLimit);
        startActivityForResult(intent, ACTIVITY_MULTIPLE_PHOTO_RESULT);
    }

    /**
     * Opens the video picker with the same limit as the photo gallery, ten minus the current
     * attachment count.
     */
    private void openVideo() {
        photoFilePaths = "";
        Intent intent = new Intent(getBaseActivity(), AlbumVideoActivity.class);
        //set limit on number of videos that can be selected
        int maxLimit = 10 - photoData.size();
        if (maxLimit < 0) {
            maxLimit = 1;
        }
        intent.putExtra("limit", maxLimit);
        startActivityForResult(intent, ACTIVITY_VIDEO_RESULT);
    }

    /**
     * Layout inflated by the base fragment before initView is called with it.
     */
    @Override
    public int getFragmentLayout() {
        return R.layout.add_record_layout;
    }
}
