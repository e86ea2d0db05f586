/*
 * Shows one timeline event read from the local Event table by dataId and lets the user edit,
 * delete or share it. onCreate reads the row, and selectedEvent then serves as the shared state
 * that every menu action reads. On the first connected updateUI, a detail fetch runs and its
 * success calls updateUI again. updateContentUI rereads the row and picks one of four layouts from
 * the event header. Every server call is an AsyncTask that is registered with registerTask,
 * removed in both callbacks, and touches the UI only when isFragmentSafety holds.
 */
package com.galvovex.fragment.healthbook.timeline;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.ListAdapterMedication;
import com.galvovex.api.TaskDeleteEvents;
import com.galvovex.api.TaskGetEventDetail;
import com.galvovex.api.TaskShareEvent;
import com.galvovex.application.APP;
import com.galvovex.database.Event;
import com.galvovex.database.Profile;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.EventEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentForDetail;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.fragment.dialog.EventDeleteDialog;
import com.galvovex.fragment.dialog.ShareSelectionDialog;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.DeleteResponse;
import com.galvovex.model.Response.ShareRecordResponse;
import com.galvovex.model.SOAPClinic;
import com.galvovex.model.SOAPMedicationModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Detail screen for a single event, built on the shared detail layout and fields (dataId, sdfBase,
 * loadInitialData, the text views and the layout containers) that the base class supplies.
 */
public class JournalDetailFragment extends BaseFragmentForDetail {

    /**
     * Local event store. It is created once in onCreate and queried again on every content
     * refresh.
     */
    Event eventDB;
    /**
     * The currently shown event, or null when no local row matches dataId. Each action and
     * callback checks for null before using it.
     */
    EventEntity selectedEvent;
    private List<SOAPMedicationModel> medicationList;
    private ListAdapterMedication adapter;

    /**
     * Reads the event before any view work, so the more-menu and share actions have a value even
     * if the server refresh never runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventDB = new Event(getContext());
        selectedEvent = eventDB.getEventById(dataId);

        LogTrackContent.setViewEvent("VIEW DETAIL EVENT DOCTOR VISIT","DOCTOR VISIT","DOCTOR VISIT-3");
    }

    @Override
    public String getDetailPageTitle() {
        return getBaseActivity().getResources().getString(R.string.journal_details);
    }

    @Override
    public boolean isMoreBtnDisplay() {
        return true;
    }

    @Override
    public void onMoreBtnClick() {
        // The popup is anchored to the right-hand view of the action bar.
        PopupMenu mPopup = new PopupMenu(getContext(), getBaseActivity().getActionBarRightView());
        MenuInflater inflater = mPopup.getMenuInflater();
        // Access-code sessions and events whose header marks them as partner-created get
        // menu_detail3. Every other event gets menu_detail1.
        if (APP.isAccessCode(getBaseActivity())) {
            inflater.inflate(R.menu.menu_detail3, mPopup.getMenu());
        } else {
            if(selectedEvent != null && ("from_partner".equals(selectedEvent.getHeader()) || "from_partner_soap".equals(selectedEvent.getHeader()) || "from_partner_medication".equals(selectedEvent.getHeader()))) {
                inflater.inflate(R.menu.menu_detail3, mPopup.getMenu());
            } else {
                inflater.inflate(R.menu.menu_detail1, mPopup.getMenu());
            }
        }
        // Showing the menu before the listener is attached is harmless, because item clicks arrive
        // later on the UI thread.
        mPopup.show();

        mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Connectivity is checked when an item is clicked, not when the menu opens. While
                // offline, every item only shows the offline alert.
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    switch (item.getItemId()) {
                        case R.id.menu_edit:
                            editEvent();
                            return true;
                        case R.id.menu_delete:
                            deleteEvent();
                            return true;
                        case R.id.menu_share:
                            sharingEvent();
                            return true;
                        default:
                            break;
                    }
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.offline_mode));
                }

                // Reached for unhandled item ids and in offline mode, so the click is reported as
                // not consumed.
                return false;
            }
        });
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // isFirstTime is cleared only when a fetch actually starts. An offline first display
        // therefore retries on a later updateUI, and the updateUI called from the fetch's success
        // cannot start a second fetch.
        if (isFirstTime) {
            if (FunctionUtil.isConnected(getBaseActivity())) {
                isFirstTime = false;
                loadInitialData.show();
                refreshDataFromServer();
            }
        }
    }

    @Override
    public void updateContentUI() {

        // The record section is hidden on every refresh of this screen.
        recordLayout.setVisibility(View.GONE);

        // Rereads the row so that data written by the refresh or by an edit appears here.
        selectedEvent = eventDB.getEventById(dataId);

        if (selectedEvent != null) {
            String eventTitle = selectedEvent.getTitle();
            // A blank title is treated as "other", so it falls into the generic result string
            // below.
            if (eventTitle.trim().isEmpty()) {
                eventTitle = "other";
            }

            String constEventTitle = eventTitle;

            // Known title keys are matched case-insensitively and replaced by localized result
            // strings. For example, "Surgery" becomes choose_event_result_surgery. Unknown keys
            // such as "dental" pass through capitalizeString instead.
            if (eventTitle.equalsIgnoreCase("consultation")) {
                eventTitle = getBaseActivity().getResources().getString(R.string.choose_event_result_doctor);
                constEventTitle = getBaseActivity().getResources().getString(R.string.choose_event_doctor);
            } else if (eventTitle.equalsIgnoreCase("medical_checkup")) {
                eventTitle = getBaseActivity().getResources().getString(R.string.choose_event_result_medical_checkup);
                constEventTitle = getBaseActivity().getResources().getString(R.string.choose_event_medical_checkup);
            } else if (eventTitle.equalsIgnoreCase("surgery")) {
                eventTitle = getBaseActivity().getResources().getString(R.string.choose_event_result_surgery);
                constEventTitle = getBaseActivity().getResources().getString(R.string.choose_event_surgery);
            } else if (eventTitle.equalsIgnoreCase("hospitalized")) {
                eventTitle = getBaseActivity().getResources().getString(R.string.choose_event_result_hospitalized);
                constEventTitle = getBaseActivity().getResources().getString(R.string.choose_event_hospitalized);
            } else if (eventTitle.equalsIgnoreCase("others")) {
                eventTitle = getBaseActivity().getResources().getString(R.string.choose_event_result_other);
            } else if (eventTitle.equalsIgnoreCase("other")) {
                eventTitle = getBaseActivity().getResources().getString(R.string.choose_event_result_other);
            } else {
                eventTitle = StringUtil.capitalizeString(eventTitle);
            }

            // The first letter is capitalized again after mapping, whichever branch produced the
            // title.
            String docNameTitle = StringUtil.capitalizeFirstString(eventTitle);
            titleText.setText(docNameTitle);

            // An event with no date shows "---" instead of a formatted date.
            Date dateSend = selectedEvent.getDate();
            if (dateSend != null) {
                String dateSendStr = sdfBase.format(dateSend);
                dateText.setText(dateSendStr);
            } else {
                dateText.setText("---");
            }

            String doctorName = StringUtil.checkNullString(selectedEvent.getDoctorName());
            String location = StringUtil.checkNullString(selectedEvent.getLocation());

            // Builds an HTML fragment with each present value in bold. For example, doctor "D"
            // with an empty location gives event_info1 + " <b>D</b> ". Blank values add nothing.
            String infoAll = "";
            if (!doctorName.trim().isEmpty()) {
                infoAll += getResources().getString(R.string.event_info1) + " <b>" + doctorName + "</b> ";
            }
            if (!location.trim().isEmpty()) {
                infoAll += getResources().getString(R.string.event_info2) + " <b>" + location + "</b> ";
            }

            // The two info views always show the same text and share one visibility, and both are
            // hidden when neither value exists.
            if (infoAll.trim().isEmpty()) {
                infoText.setVisibility(View.GONE);
                infoText2.setVisibility(View.GONE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(Html.fromHtml(infoAll));
                infoText2.setVisibility(View.VISIBLE);
                infoText2.setText(Html.fromHtml(infoAll));
            }

            APP.log("CONTENT : " + selectedEvent.getHeader());
            APP.log("CONTENT : " + selectedEvent.getDescription());

            // Partner events keep their notes and their medicine text in one description string.
            // The string is split at the first "MEDICINE:" only, because of the limit of 2, so any
            // later marker stays inside the medicine text.
            if("from_partner".equals(selectedEvent.getHeader())) {
                String descriptionStr = StringUtil.capitalizeFirstString(selectedEvent.getDescription());
                String[] separated = descriptionStr.split("MEDICINE:",2);

                // Without the marker the description is shown as plain notes. An empty description
                // is replaced by the empty-description text in the lighter grey.
                if(separated.length < 2) {
                    layoutEventDoctor.setVisibility(View.GONE);
                    if (descriptionStr.trim().isEmpty()) {
                        descriptionStr = getResources().getString(R.string.empty_descriptions);
                        contentText.setTextColor(getResources().getColor(R.color.grey1));
                    } else {
                        contentText.setTextColor(getResources().getColor(R.color.grey2));
                    }

                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(descriptionStr);
                    layoutEventDoctor.setVisibility(View.GONE);
                    layoutEventClinicSoap.setVisibility(View.GONE);
                    layoutEventClinicMedication.setVisibility(View.GONE);
                } else {
                    layoutEventDoctor.setVisibility(View.VISIBLE);
                    // Drops the first six characters of the trimmed part before the marker. For
                    // example, "SOAP: fever MEDICINE: x" gives "fever" as the notes and "x" as the
                    // medicine text.
                    String soapStr = separated[0].trim().substring(6);
                    String medicineStr = separated[1].trim();
                    if(soapStr.trim().isEmpty()) {
                        soapStr = getResources().getString(R.string.empty_descriptions);
                        soapDescription.setTextColor(getResources().getColor(R.color.grey1));
                    } else {
                        soapDescription.setTextColor(getResources().getColor(R.color.grey2));
                    }

                    soapDescription.setVisibility(View.VISIBLE);
                    soapDescription.setText(soapStr);

                    // The medicine text gets the same empty-text placeholder and grey colouring as
                    // the notes.
                    if(medicineStr.trim().isEmpty()) {
                        medicineStr = getResources().getString(R.string.empty_descriptions);
                        medicineDescription.setTextColor(getResources().getColor(R.color.grey1));
                    } else {
                        medicineDescription.setTextColor(getResources().getColor(R.color.grey2));
                    }

                    medicineDescription.setVisibility(View.VISIBLE);
                    medicineDescription.setText(medicineStr);

                    contentText.setVisibility(View.GONE);
                    layoutEventClinicSoap.setVisibility(View.GONE);
                    layoutEventClinicMedication.setVisibility(View.GONE);
                }
            } else if("from_partner_soap".equals(selectedEvent.getHeader())){
                contentText.setVisibility(View.GONE);
                layoutEventDoctor.setVisibility(View.GONE);
                layoutEventClinicSoap.setVisibility(View.VISIBLE);
                layoutEventClinicMedication.setVisibility(View.GONE);

                if(StringUtil.checkNullString(selectedEvent.getDescription()).length() != 0) {
                    Gson gson = new Gson();
                    SOAPClinic soapClinic = gson.fromJson(selectedEvent.getDescription(), SOAPClinic.class);
                    subjectiveDescription.setText(soapClinic.getSubjective());
                    objectiveDescription.setText(soapClinic.getObjective());
                    assessmentDescription.setText(soapClinic.getAssessment());
                    planDescription.setText(soapClinic.getPlan());

                    // Each ICPC list is joined into one newline-separated string with trimmed
                    // entries and no trailing newline. For example, ["A01 ", "B02"] gives
                    // "A01\nB02". A null list gives an empty string.
                    String icpcSubjective = "";
                    if(soapClinic.getIcpc_subjective() != null) {
                        for(int i = 0; i < soapClinic.getIcpc_subjective().size(); i++) {
                            icpcSubjective = icpcSubjective + soapClinic.getIcpc_subjective().get(i).toString().trim();
                            if(i != soapClinic.getIcpc_subjective().size()-1) {
                                icpcSubjective = icpcSubjective + "\n";
                            }
                        }
                    }

                    String icpcAssessment = "";
                    if(soapClinic.getIcpc_assessment() != null) {
                        for (int i = 0; i < soapClinic.getIcpc_assessment().size(); i++) {
                            icpcAssessment = icpcAssessment + soapClinic.getIcpc_assessment().get(i).toString().trim();
                            if (i != soapClinic.getIcpc_assessment().size() - 1) {
                                icpcAssessment = icpcAssessment + "\n";
                            }
                        }
                    }

                    String icpcPlan = "";
                    if(soapClinic.getIcpc_plan() != null) {
                        for (int i = 0; i < soapClinic.getIcpc_plan().size(); i++) {
                            icpcPlan = icpcPlan + soapClinic.getIcpc_plan().get(i).toString().trim();
                            if (i != soapClinic.getIcpc_plan().size() - 1) {
                                icpcPlan = icpcPlan + "\n";
                            }
                        }
                    }

                        subjectiveIcpc.setText(icpcSubjective);
                        assessmentIcpc.setText(icpcAssessment);
                        planIcpc.setText(icpcPlan);
                }
            } else if("from_partner_medication".equals(selectedEvent.getHeader())){
                contentText.setVisibility(View.GONE);
                layoutEventDoctor.setVisibility(View.GONE);
                layoutEventClinicSoap.setVisibility(View.GONE);
                layoutEventClinicMedication.setVisibility(View.VISIBLE);

                if(StringUtil.checkNullString(selectedEvent.getDescription()).length() != 0) {
                    Gson gson = new Gson();
                    SOAPClinic soapClinic = gson.fromJson(selectedEvent.getDescription(), SOAPClinic.class);

                    medicationList = new ArrayList<>();
                    medicationList = soapClinic.getMedications();

                    adapter = new ListAdapterMedication(getBaseActivity(), medicationList);
                    recyclerViewHealthDocument.setAdapter(adapter);

                }
            } else {
                // Generic events show the header line, when there is one, followed by the notes.
                // Blank notes become the empty-description text in the lighter grey.
                String descriptionStr = StringUtil.capitalizeFirstString(selectedEvent.getDescription());
                if (descriptionStr.trim().isEmpty()) {
                    descriptionStr = getResources().getString(R.string.empty_descriptions);
                    contentText.setTextColor(getResources().getColor(R.color.grey1));
                } else {
                    contentText.setTextColor(getResources().getColor(R.color.grey2));
                }

                contentText.setVisibility(View.VISIBLE);
                if (!StringUtil.checkNullString(selectedEvent.getHeader()).isEmpty()) {
                    // The resulting text looks like "event : Header\n\nnotes : description", using
                    // the localized labels.
                    contentText.setText( getResources().getString(R.string.event) + " : " + StringUtil.capitalizeFirstString(selectedEvent.getHeader()) + "\n\n" + getResources().getString(R.string.surgery_form_notes) + " : " + descriptionStr);
                } else {
                    contentText.setText( getResources().getString(R.string.surgery_form_notes) + " : " + descriptionStr);
                }
            }

        } else {
            // With no local event, the info views are hidden and placeholder title and date values
            // are shown.
            contentText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            infoText2.setVisibility(View.GONE);
            titleText.setText(StringUtil.capitalizeFirstString(getContext().getResources().getString(R.string.unknown)));
            dateText.setText("---");
        }
    }

    /**
     * Fetches this event's detail from the server, passing dataId as a string. Success dismisses
     * the loader and calls updateUI again, which rebuilds the content.
     */
    private void refreshDataFromServer() {

        TaskGetEventDetail getDetailTask = new TaskGetEventDetail(getBaseActivity()) {
            @Override
            protected void onSuccesGetEvents() {
                // The task is unregistered before the safety check, so it is removed even when the
                // fragment is gone.
                removeTask(this); //remove task

                if (isFragmentSafety()) {

                    if(loadInitialData.isShown()){
                        loadInitialData.dismiss();
                    }

                    updateUI();
                }
            }

            @Override
            protected void onFailedGetEvents(String warning) {
                removeTask(this); //remove task

                if (isFragmentSafety()) {
                    if(loadInitialData.isShown()){
                        loadInitialData.dismiss();
                    }

                    // Only a "deleted" warning gets a response: an alert whose dismissal closes
                    // this screen. Any other failure just dismisses the loader, with no message.
                    if (warning.equalsIgnoreCase("deleted")) {
                        AlertDialog.AlertDialogListener alertlistener = new AlertDialog.AlertDialogListener() {
                            @Override
                            public void onDismmisClick() {
                                getBaseActivity().onBackPressed();
                            }
                        };
                        getBaseActivity().showAlertDialogwithListener(getResources().getString(R.string.alert), getResources().getString(R.string.record_deleted_alert), getResources().getString(R.string.ok), alertlistener);
                    }
                }
            }
        };
        registerTask(getDetailTask);
        // The thread-pool executor lets this fetch run alongside other registered tasks instead of
        // queuing behind them on AsyncTask's serial executor.
        getDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataId+"");
    }

    /**
     * Opens the share chooser, which offers three routes: a provider, a typed email address, or a
     * PDF download. Each route builds a ShareRecordRequest holding this single event id.
     */
    private void sharingEvent() {
        ShareSelectionDialog shareDialog = new ShareSelectionDialog();
        shareDialog.setListener(new ShareSelectionDialog.ShareSelectionDialogListener() {
            @Override
            public void onProviderClick(DoctorEntity doc) {
                if (selectedEvent == null) {
                    return;
                }

                List<Integer> eventIds = new ArrayList<>();
                eventIds.add(new Integer(selectedEvent.getId()));
                ShareRecordRequest shareRecordRequest = new ShareRecordRequest();
                shareRecordRequest.setIds(eventIds);
                // The provider id is sent as a string.
                shareRecordRequest.setProvider_id(doc.getId()+"");

                // A provider with a work email is sent the record directly. Otherwise the user is
                // asked for an address, and that address still goes down the provider path.
                if (!StringUtil.checkNullString(doc.getWorkEmail()).isEmpty()) {
                    sendProvider(shareRecordRequest, doc.getWorkEmail());
                } else {
                    openShareEmailDialog(shareRecordRequest, true);
                }
            }

            @Override
            public void onEmailClick() {
                if (selectedEvent == null) {
                    return;
                }

                List<Integer> eventIds = new ArrayList<>();
                eventIds.add(new Integer(selectedEvent.getId()));
                ShareRecordRequest shareRecordRequest = new ShareRecordRequest();
                shareRecordRequest.setIds(eventIds);
                openShareEmailDialog(shareRecordRequest, false);
            }

            @Override
            public void onPDFClick() {

                if (selectedEvent == null) {
                    return;
                }

                // The PDF request is built only after the confirmation alert is dismissed, so it
                // uses the event id at that moment.
                AlertDialog.AlertDialogListener alertlistener = new AlertDialog.AlertDialogListener() {
                    @Override
                    public void onDismmisClick() {
                        List<Integer> eventIds = new ArrayList<>();
                        eventIds.add(new Integer(selectedEvent.getId()));
                        ShareRecordRequest shareRecordRequest = new ShareRecordRequest();
                        shareRecordRequest.setIds(eventIds);
                        downloadPDF(shareRecordRequest);
                    }
                };

                getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert), getResources().getString(R.string.download_pdf_alert), getResources().getString(R.string.ok), alertlistener);
            }

            @Override
            public void onCancelClick() {

            }
        });

        // The profile id is passed only when the event is known. The chooser presumably uses it to
        // list that profile's providers.
        if (selectedEvent != null) {
            shareDialog.setProfileId(selectedEvent.getProfileId());
        }

        shareDialog.show(getBaseActivity().getSupportFragmentManager(), null);
    }

    /**
     * Requests a shareable document for the event and opens the returned URL with ACTION_VIEW. A
     * null URL does nothing, and a failure shows the warning.
     */
    private void downloadPDF(ShareRecordRequest shareRecordRequest) {
        TaskShareEvent shareTask = new TaskShareEvent(getBaseActivity()) {
            @Override
            protected void onSuccessShareEvent(ShareRecordResponse model) {
                removeTask(this); //remove task

                if (isFragmentSafety()) {
                    if (model.getUrl() != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(model.getUrl()));
                        startActivity(i);
                    }
                }
            }

            @Override
            protected void onFailedShareEvent(String warning) {
                removeTask(this); //remove task

                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), warning);
                }
            }
        };
        registerTask(shareTask);
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareRecordRequest);
    }

    /**
     * Shares to the recipient that openShareEmailDialog already stored on the request. The success
     * message reads the recipient back from that request.
     */
    private void sendShareEmail(ShareRecordRequest shareRecordRequest) {
        TaskShareEvent shareTask = new TaskShareEvent(getBaseActivity()) {
            @Override
            protected void onSuccessShareEvent(ShareRecordResponse model) {
                removeTask(this); //remove task

                if (isFragmentSafety()) {
                    String message = getResources().getString(R.string.share_email_success) + " " + shareRecordRequest.getRecipient();
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                }
            }

            @Override
            protected void onFailedShareEvent(String warning) {
                removeTask(this); //remove task

                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), warning);
                }
            }
        };
        registerTask(shareTask);
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareRecordRequest);
    }

    /**
     * Stores the email as the recipient, then sends. The success message names that email.
     */
    private void sendProvider(ShareRecordRequest shareRecordRequest, final String email) {
        shareRecordRequest.setRecipient(email);
        TaskShareEvent shareTask = new TaskShareEvent(getBaseActivity()) {
            @Override
            protected void onSuccessShareEvent(ShareRecordResponse model) {
                removeTask(this); //remove task

                if (isFragmentSafety()) {
                    String message = getResources().getString(R.string.share_email_success) + " " + email;
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                }
            }

            @Override
            protected void onFailedShareEvent(String warning) {
                removeTask(this); //remove task

                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), warning);
                }
            }
        };
        registerTask(shareTask);
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareRecordRequest);
    }

    /**
     * Loads the event's owning profile and pushes an edit screen initialised with both. The cast
     * requires this fragment to be hosted by DashboardActivity.
     */
    private void editEvent() {
        if (selectedEvent != null) {
            Profile selectedProfileSqLite = new Profile(getActivity());
            ProfileEntity profile = selectedProfileSqLite.getProfileById(selectedEvent.getProfileId());
            EditEventFragment editEventFragment = new EditEventFragment();
            editEventFragment.initData(profile, selectedEvent);
            ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(editEventFragment);
        }

    }

    /**
     * Asks for confirmation before deleting. Only the Yes path, and only with a known event,
     * starts the delete task.
     */
    private void deleteEvent() {
        EventDeleteDialog deleteAlert = new EventDeleteDialog();

        String content = getResources().getString(R.string.delete_alert);
        deleteAlert.setTitleandContent(getResources().getString(R.string.confirmation), content);
        deleteAlert.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
        deleteAlert.setListener(new EventDeleteDialog.YesNoDialogListener() {
            @Override
            public void onYesClicked() {
                //send selected event
                if (selectedEvent != null) {
                    List<Integer> eventIds = new ArrayList<>();
                    eventIds.add(selectedEvent.getId());
                    ShareRecordRequest shareRecordRequest = new ShareRecordRequest();
                    // ShareRecordRequest is reused here just to carry the single event id to the
                    // delete task.
                    shareRecordRequest.setIds(eventIds);

                    deleteEventTask(shareRecordRequest);
                }
            }

            @Override
            public void onNoClicked() {

            }
        });
        deleteAlert.show(getBaseActivity().getSupportFragmentManager(), null);
    }

    /**
     * Deletes on the server. Success leaves this screen through back navigation, and failure shows
     * the warning.
     */
    private void deleteEventTask(ShareRecordRequest shareRecordRequest) {
        TaskDeleteEvents deleteEventTask = new TaskDeleteEvents(getBaseActivity()) {
            @Override
            protected void onSuccessDelete(DeleteResponse model) {
                removeTask(this); //remove task

                if (isFragmentSafety()) {
                    getBaseActivity().onBackPressed();
                }
            }

            @Override
            protected void onFailedDelete(String warning) {
                removeTask(this); //remove task

                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), warning);
                }
            }
        };
        registerTask(deleteEventTask);
        deleteEventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareRecordRequest);
    }

    /**
     * Prompts for an email address in an EditText created in code. The isProvider flag chooses
     * between the provider send and the plain email share.
     */
    private void openShareEmailDialog(final ShareRecordRequest shareRecordRequest, final boolean isProvider) {

        final EditText txtUrl = new EditText(getActivity());
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.share_record))
                .setMessage(getResources().getString(R.string.email_dialog_content))
                .setView(txtUrl)
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String receipt = txtUrl.getText().toString();
                        // An invalid address shows an alert and sends nothing. The input dialog
                        // has already closed by then, so the user must start the share again.
                        if (!StringUtil.isValidEmail(receipt)) {
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "Invalid Email Address");
                            return;
                        }

                        // The recipient is set here for the plain email path. sendProvider sets it
                        // again from the same value.
                        shareRecordRequest.setRecipient(receipt);
                        if (isProvider) {
                            sendProvider(shareRecordRequest, receipt);
                        } else {
                            sendShareEmail(shareRecordRequest);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel2), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
}
