/*
 * Shows the details of one health record, looked up by its id in the local database, and lets the
 * user open its attachments and share, edit or delete it. updateContentUI rebuilds the screen from
 * the stored row: title, date, doctor and location, notes, an HTML result page in a WebView, the
 * attachment strip and the statistics button. On the first updateUI while online,
 * refreshDataFromServer fetches the record and calls updateUI again when it returns. The popup
 * behind the more button routes to sharing, editing or deleting, and each of these needs a
 * connection. Every background task is passed to registerTask before it runs, and its callbacks
 * call removeTask first, then touch the UI only when isFragmentSafety allows it.
 */
package com.galvovex.fragment.healthbook.labtest;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.FormActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.adapter.AttachmentAdapter;
import com.galvovex.api.TaskDeleteRecord;
import com.galvovex.api.TaskGetRecordDetail;
import com.galvovex.api.TaskShareRecords;
import com.galvovex.application.APP;
import com.galvovex.database.Attachment;
import com.galvovex.database.ChartVisual;
import com.galvovex.database.Record;
import com.galvovex.entities.AttachmentsEntity;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.fragment.BaseFragmentForDetail;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.fragment.dialog.EventDeleteDialog;
import com.galvovex.fragment.dialog.ShareSelectionDialog;
import com.galvovex.fragment.dialog.YesNoDialog;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.DeleteResponse;
import com.galvovex.model.Response.ShareRecordResponse;
import com.galvovex.model.WebResultModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class MedbookDetailFragments extends BaseFragmentForDetail {

    /**
     * Latest copy of the record read from the database. It is null when no row matches dataId. It
     * is read again on every updateContentUI, so share, edit and delete act on the copy that was
     * last loaded.
     */
    RecordEntity selectedRecord;
    /**
     * Database helpers. onCreate creates all three with the fragment's context, and they stay in
     * use until the fragment is destroyed.
     */
    Record recordDB;
    Attachment attachmentDB;
    AttachmentAdapter attachmentAdapter;
    /**
     * Backing list that the adapter holds by reference. updateContentUI clears and refills it in
     * place. If this field were assigned a new list after initView, the adapter would keep showing
     * the old one.
     */
    ArrayList<AttachmentsEntity> attachmentData;
    ChartVisual chartDB;

    @Override
    public boolean isMoreBtnDisplay() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers and attachmentData are set up here because initView builds the adapter
        // around attachmentData.
        recordDB = new Record(getContext());
        chartDB = new ChartVisual(getContext());
        attachmentDB = new Attachment(getContext());
        // First lookup by the id held in the inherited dataId. A null result here is handled by
        // the null checks in the menu and share code.
        selectedRecord = recordDB.getRecordById(dataId);
        attachmentData = new ArrayList<>();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        attachmentAdapter = new AttachmentAdapter(getContext(), attachmentData);
        // Horizontal, non-reversed layout, so the attachments scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.HORIZONTAL, false);
        attachmentView.setLayoutManager(linearLayoutManager);
        attachmentView.setAdapter(attachmentAdapter);
        LogTrackContent.setViewEvent("VIEW DETAIL LAB TEST", "LAB TEST", "LAB TEST-3");

    }

    @Override
    public void setUICallbacks() {
        super.setUICallbacks();
        // Opens the statistics screen for the same profile and record. updateContentUI shows this
        // button only when chart rows exist for the record.
        statisticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedbookStatisticDetailFragments df = new MedbookStatisticDetailFragments();
                df.initData(profileId, dataId);
                ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(df);
            }
        });
        // Tapping an attachment is routed by its type: PDFs and video files are opened from the
        // Download folder or offered for download, and every other type goes to the photo viewer.
        attachmentAdapter.setListener(new AttachmentAdapter.AttachmentAdapterListener() {
            @Override
            public void onPhotoClick(AttachmentsEntity data, int position) {
                String type = data.getTypes();
                if (type.equalsIgnoreCase("pdf")) {
                    final String url = data.getPdfUrl();
                    // The local file name is the last path segment of the URL. For example,
                    // ".../files/report.pdf" gives "report.pdf", which is looked up as
                    // Download/report.pdf on external storage. A URL with no slash gives index -1,
                    // so the whole URL is used as the name.
                    int index = url.lastIndexOf("/");
                    String filename = url.substring(index + 1);
                    File file = new File((Environment.getExternalStorageDirectory() + "/Download/") + filename);
                    // A file already present is opened at once; otherwise the user is asked before
                    // the URL is handed off.
                    if (file.exists())
                    {
                        viewPdf(Environment.getExternalStorageDirectory() + "/Download/" + filename);
                    }
                    else
                        {
                        YesNoDialog dialog = new YesNoDialog();
                        String title = getResources().getString(R.string.pdf_download);
                        String content = getResources().getString(R.string.pdf_download_content);
                        dialog.setTitleandContent(title, content);
                        dialog.setButtonTitle(getResources().getString(R.string.yes), getResources().getString(R.string.no));
                        dialog.setListener(new YesNoDialog.YesNoDialogListener() {
                            @Override
                            public void onYesClicked() {
                                // The connection is checked when Yes is pressed, not when the
                                // dialog opens, because the network may change while the dialog is
                                // showing.
                                if (FunctionUtil.isConnected(getActivity())) {
                                    // downloadFile only fires a view intent for the URL; this code
                                    // does not write the file to Download itself.
                                    downloadFile(url);
                                } else {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                                            getResources().getString(R.string.error_connection_offline));
                                }
                            }

                            @Override
                            public void onNoClicked() {

                            }
                        });
                        dialog.show(getBaseActivity().getSupportFragmentManager(), null);
                    }
                }
                else if(FunctionUtil.isVideoFile2(type)) {
                    final String url = data.getPdfUrl();
                    int index = url.lastIndexOf("/");
                    String filename = url.substring(index + 1);
                    File file = new File((Environment.getExternalStorageDirectory() + "/Download/") + filename);
                    if (file.exists())
                    {
                        viewVideo(Environment.getExternalStorageDirectory() + "/Download/" + filename);
                    }
                    else {
                        YesNoDialog dialog = new YesNoDialog();
                        String title = getResources().getString(R.string.video_download);
                        String content = getResources().getString(R.string.pdf_download_content);
                        dialog.setTitleandContent(title, content);
                        dialog.setButtonTitle(getResources().getString(R.string.yes), getResources().getString(R.string.no));
                        dialog.setListener(new YesNoDialog.YesNoDialogListener() {
                            @Override
                            public void onYesClicked() {
                                if (FunctionUtil.isConnected(getActivity())) {
                                    downloadFile(url);
                                } else {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                                            getResources().getString(R.string.error_connection_offline));
                                }
                            }

                            @Override
                            public void onNoClicked() {

                            }
                        });
                        dialog.show(getBaseActivity().getSupportFragmentManager(), null);

                    }
                }
                else {
                    // Any other type, such as images, passes the whole attachment entity under the
                    // key "attachments" to PhotoViewerActivity.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("attachments", data);
                    getBaseActivity().changeActivity(PhotoViewerActivity.class, bundle);
                }

            }
        });
    }

    @Override
    public String getDetailPageTitle() {
        return getBaseActivity().getResources().getString(R.string.medbook_details);
    }

    @Override
    public void onMoreBtnClick() {
        // The popup is anchored to the right-hand view of the action bar.
        PopupMenu popup = new PopupMenu(getContext(), getBaseActivity().getActionBarRightView());
        MenuInflater inflater = popup.getMenuInflater();

        // In access-code mode, and for records of type "from_partner_health_document",
        // menu_detail3 is inflated; all other records get menu_detail1.
        if (APP.isAccessCode(getBaseActivity())) {
            inflater.inflate(R.menu.menu_detail3, popup.getMenu());
        } else {
            if (selectedRecord != null && "from_partner_health_document".equals(selectedRecord.getType())) {
                inflater.inflate(R.menu.menu_detail3, popup.getMenu());
            } else {
                inflater.inflate(R.menu.menu_detail1, popup.getMenu());
            }
        }

        popup.show();

        // The listener is set after show(), which works because no click can arrive before this
        // method returns.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Offline, every item shows the offline alert and returns false, so nothing runs.
                // editRecord checks the connection again on its own.
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    switch (item.getItemId()) {
                        case R.id.menu_share:
                            sharingRecord();
                            return true;
                        case R.id.menu_edit:
                            editRecord();
                            return true;
                        case R.id.menu_delete:
                            deleteRecord();
                            return true;
                        default:
                            return false;
                    }
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                            getResources().getString(R.string.offline_mode));
                    return false;
                }
            }
        });
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The fetch runs only on the first update made while online. isFirstTime is cleared before
        // the fetch, so the updateUI call from the success callback does not start another fetch.
        if (isFirstTime && FunctionUtil.isConnected(getBaseActivity())) {
            isFirstTime = false;
            // The loading indicator is dismissed in both the success and failure callbacks, if it
            // is still shown.
            loadInitialData.show();
            refreshDataFromServer();
        }
    }

    @Override
    public void updateContentUI() {
        // The layout is made visible first; the null-record branch below hides it again.
        recordLayout.setVisibility(View.VISIBLE);
        // The record is read from the local database on every call, so any change stored there
        // since the last call shows up.
        selectedRecord = recordDB.getRecordById(dataId);

        if (selectedRecord != null) {

            // A record marked deleted closes the screen. The return stops the rendering of a
            // record that is gone.
            if (selectedRecord.isDeleted()) {
                getBaseActivity().onBackPressed();
                return;
            }

            String type = selectedRecord.getType();
            String subType = selectedRecord.getSubType();
            String text = "";
            String rawType = "";

            // The type is matched ignoring case to a localized label, and any type not listed
            // falls back to miscellaneous.
            if (type.equalsIgnoreCase("Imaging")) {
                rawType = getResources().getString(R.string.imaging);
            } else if (type.equalsIgnoreCase("laboratory_test")) {
                rawType = getResources().getString(R.string.lab_test);
            } else if (type.equalsIgnoreCase("Prescription")) {
                rawType = getResources().getString(R.string.medication);
            } else {
                rawType = getResources().getString(R.string.miscellaneous);
            }

            // A blank subtype is replaced by the "unknown" label before it is translated and
            // capitalized.
            if (subType.trim().isEmpty()) {
                subType = getResources().getString(R.string.unknown);
            }

            subType = LanguageUtil.translateRecordTypeAPI(getActivity(), subType);
            subType = StringUtil.capitalizeString(subType);
            // Partner documents show only the subtype. Other records show "type - subtype"; for
            // example, rawType "X" and subType "Y" give "X - Y", which is then capitalized.
            if ("from_partner_health_document".equals(selectedRecord.getType())) {
                text = subType;
                titleText.setText(StringUtil.capitalizeString(text));
            } else {
                text = rawType + " - " + subType;
                titleText.setText(StringUtil.capitalizeString(text));
            }
            // Prescriptions override the title just built with the plain medication label.
            if (type.equalsIgnoreCase("Prescription")) {
                titleText.setText(getResources().getString(R.string.medication));
            }

            Date date = selectedRecord.getDate();
            // Records with no event date fall back to their creation date, which is formatted with
            // the inherited sdfBase.
            if (date == null) {
                date = selectedRecord.getCreatedDate();
            }
            text = sdfBase.format(date);
            dateText.setText(text);

            String doctorName = StringUtil.checkNullString(selectedRecord.getDoctorName());
            String location = StringUtil.checkNullString(selectedRecord.getLocation());
            String info1 = getResources().getString(R.string.event_info1);
            String info2 = getResources().getString(R.string.event_info2);
            text = "";

            // Builds a small HTML line with the names in bold. For doctor D and location L it
            // reads info1 + " <b>D</b> " + info2 + " <b>L</b> ", and either part is left out when
            // its value is blank.
            if (!doctorName.trim().isEmpty()) {
                text = text + info1 + " <b>" + doctorName + "</b> ";
            }
            if (!location.trim().isEmpty()) {
                text = text + info2 + " <b>" + location + "</b> ";
            }
            // When both the doctor and the location are blank, the info line is hidden rather than
            // left empty.
            if (text.trim().isEmpty()) {
                infoText.setVisibility(View.GONE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(Html.fromHtml(text));
            }

            text = StringUtil.checkNullString(selectedRecord.getNotes());
            if (text.trim().isEmpty()) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(StringUtil.capitalizeFirstString(text));
            }

            ArrayList<WebResultModel> model = new ArrayList<WebResultModel>();
            // find() succeeds when the text holds any "<", then one or more characters other than
            // ">", then ">". Such text is treated as markup; anything else is treated as plain
            // text.
            Pattern pt = Pattern.compile(".*\\<[^>]+>.*");

            String content = selectedRecord.getResult();
            if (!(content == null) && !content.trim().isEmpty()) {

                if (!(content == null) && !content.trim().isEmpty()) {

                    // Markup has its newlines, carriage returns and tabs removed, since its tags
                    // control the layout. Plain text has each newline turned into <br>; for
                    // example, "Hb 13\nWBC 7" becomes "Hb 13<br>WBC 7". In both cases single
                    // quotes become &#39;, so no raw quote reaches the page.
                    if (pt.matcher(content).find()) {
                        content = content.replace("\n", "").replace("\r", "").replace("\t", "").replace("'", "&#39;");
                    } else {
                        content = content.replace("\n", "<br>").replace("\r", "").replace("'", "&#39;");
                    }
                }

                // The model holds one entry at most, keyed by the localized "result" label. It
                // stays empty when the result is null or blank.
                WebResultModel result = new WebResultModel();
                result.setKey(getResources().getString(R.string.result));
                result.setContent(content);
                model.add(result);
            }

            if (model.isEmpty()) {
                resultWebView.setVisibility(View.GONE);
            } else {
                resultWebView.setVisibility(View.VISIBLE);
                String dta = new Gson().toJson(model);
                String html = readFileFromAssets("index.html");
                html = html.replace("[CONTENTS]", dta);
                resultWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                resultWebView.getSettings().setJavaScriptEnabled(true);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // passing it to another app.
                resultWebView.setWebViewClient(new WebViewClient());
            }

            // The shared list is cleared and refilled in place, so the adapter keeps the same list
            // object.
            attachmentData.clear();
            List<AttachmentsEntity> temp = attachmentDB.getAttachmentByRecord(selectedRecord);
            if (!temp.isEmpty()) {
                attachmentData.addAll(temp);
            }
            // Refreshes the count label and notifies the adapter after the refill.
            updateAttachmentLayout();

            // The statistics button appears only when the chart table has rows for this record.
            if (!chartDB.getChartByRecord(selectedRecord).isEmpty()) {
                statisticButton.setVisibility(View.VISIBLE);
            } else {
                statisticButton.setVisibility(View.GONE);
            }
        } else {
            // With no local record, the details are hidden and a placeholder title and a date of
            // "---" are shown.
            recordLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            String text = getContext().getResources().getString(R.string.unknown);
            text = StringUtil.capitalizeFirstString(text);
            titleText.setText(text);
            dateText.setText("---");
        }
    }

    /**
     * Fetches the record with dataId, passed as a string, on the thread pool executor. On success
     * the loader is dismissed and updateUI runs again; isFirstTime is already false, so no new
     * fetch starts. On failure, only the error "deleted" (any case) shows an alert that goes back
     * when dismissed; any other error just dismisses the loader.
     */
    private void refreshDataFromServer(){
        TaskGetRecordDetail taskGetRecord = new TaskGetRecordDetail(getBaseActivity()) {
            @Override
            protected void onSuccesGetRecord() {
                removeTask(this);
                if (isFragmentSafety()) {
                    if (loadInitialData.isShown()) {
                        loadInitialData.dismiss();
                    }
                    updateUI();
                }
            }

            @Override
            protected void onFailedGetRecords(String error) {
                removeTask(this);
                if (isFragmentSafety()) {
                    if (loadInitialData.isShown()) {
                        loadInitialData.dismiss();
                    }
                    if (error.equalsIgnoreCase("deleted")) {
                        AlertDialog.AlertDialogListener listener = new AlertDialog.AlertDialogListener() {
                            @Override
                            public void onDismmisClick() {
                                getBaseActivity().onBackPressed();
                            }
                        };
                        getBaseActivity().showAlertDialogwithListener(getResources().getString(R.string.alert),
                                getResources().getString(R.string.record_deleted_alert),
                                getResources().getString(R.string.ok), listener);
                    }
                }
            }
        };
        registerTask(taskGetRecord);
        taskGetRecord.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(dataId));
    }

    /**
     * Every share route builds a ShareRecordRequest holding this single record id. Each route
     * returns early when no record is loaded.
     */
    private void sharingRecord() {
        ShareSelectionDialog dialog = new ShareSelectionDialog();
        dialog.setListener(new ShareSelectionDialog.ShareSelectionDialogListener() {
            @Override
            public void onPDFClick() {
                if (selectedRecord == null) {
                    return;
                }

                // For the PDF route, the request is sent only after the user dismisses the notice;
                // closing the notice is what starts the download.
                AlertDialog.AlertDialogListener listener = new AlertDialog.AlertDialogListener() {
                    @Override
                    public void onDismmisClick() {
                        List<Integer> data = new ArrayList<>();
                        data.add(new Integer(selectedRecord.getId()));
                        ShareRecordRequest request = new ShareRecordRequest();
                        request.setIds(data);
                        downloadPDF(request);
                    }
                };
                getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert),
                        getResources().getString(R.string.download_pdf_alert), getResources().getString(R.string.ok), listener);
            }

            @Override
            public void onEmailClick() {
                if (selectedRecord == null) {
                    return;
                }
                List<Integer> data = new ArrayList<>();
                data.add(new Integer(selectedRecord.getId()));
                ShareRecordRequest request = new ShareRecordRequest();
                request.setIds(data);
                openShareEmailDialog(request, false);
            }

            @Override
            public void onProviderClick(DoctorEntity doctor) {
                if (selectedRecord == null) {
                    return;
                }
                List<Integer> data = new ArrayList<>();
                data.add(new Integer(selectedRecord.getId()));
                ShareRecordRequest request = new ShareRecordRequest();
                request.setIds(data);
                // The provider id is sent as a string. When the doctor has a non-empty work email
                // the record is sent straight to it; otherwise the user is asked to type an
                // address.
                request.setProvider_id("" + doctor.getId());
                final String email = StringUtil.checkNullString(doctor.getWorkEmail());
                if (!email.isEmpty()) {
                    sendProvider(request, email);
                } else {
                    openShareEmailDialog(request, true);
                }
            }

            @Override
            public void onCancelClick() {
            }
        });
        // The profile id is given to the dialog only when a record is loaded.
        if (selectedRecord != null) {
            dialog.setProfileId(selectedRecord.getProfileId());
        }
        dialog.show(getBaseActivity().getSupportFragmentManager(), null);
    }

    /**
     * Asks the server to share the records and opens the URL it returns with a view intent. When
     * the response holds no URL, nothing happens; when the request fails, the error text is shown
     * in an alert.
     */
    private void downloadPDF( ShareRecordRequest request){
        TaskShareRecords task = new TaskShareRecords(getBaseActivity()) {
            @Override
            protected void onSuccessShareRecords(ShareRecordResponse response) {
                removeTask(this);
                if (isFragmentSafety()) {
                    if (response.getUrl() != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(response.getUrl()));
                        startActivity(intent);
                    }
                }
            }

            @Override
            protected void onFailedShareRecords(String error) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), error);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * The recipient is already set on the request by openShareEmailDialog, and the success message
     * reads it from there.
     */
    private void sendShareEmail(final ShareRecordRequest request) {
        TaskShareRecords task = new TaskShareRecords(getBaseActivity()) {
            @Override
            protected void onSuccessShareRecords(ShareRecordResponse response) {
                removeTask(this);
                if (isFragmentSafety()) {
                    String message = getResources().getString(R.string.share_email_success) + " " + request.getRecipient();
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                }
            }

            @Override
            protected void onFailedShareRecords(String error) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), error);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    private void sendProvider(final ShareRecordRequest request, final String email) {
        // The recipient is set here as well as in openShareEmailDialog, because the direct
        // provider route reaches this method without passing through the dialog.
        request.setRecipient(email);
        TaskShareRecords task = new TaskShareRecords(getBaseActivity()) {
            @Override
            protected void onSuccessShareRecords(ShareRecordResponse response) {
                removeTask(this);
                if (isFragmentSafety()) {
                    String message = getResources().getString(R.string.share_email_success) + " " + email;
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                }
            }

            @Override
            protected void onFailedShareRecords(String error) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), error);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Opens FormActivity with command 1 and the loaded record. Nothing happens when no record is
     * loaded.
     */
    private void editRecord() {
        if (selectedRecord != null) {
            if (FunctionUtil.isConnected(getBaseActivity())) {
                Intent formIntent = new Intent(getActivity(), FormActivity.class);
                formIntent.putExtra("command", 1);
                formIntent.putExtra("records_entity", selectedRecord);
                getBaseActivity().changeActivity(formIntent);
            } else {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                        getResources().getString(R.string.error_connection_offline));
            }
        }
    }

    private void deleteRecord(){
        EventDeleteDialog dialog = new EventDeleteDialog();
        String content = getResources().getString(R.string.delete_alert);
        dialog.setTitleandContent(getResources().getString(R.string.confirmation), content);
        dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
        // The delete request is built only when Yes is pressed and a record is loaded; No does
        // nothing.
        dialog.setListener(new EventDeleteDialog.YesNoDialogListener() {
            @Override
            public void onYesClicked() {
                if (selectedRecord != null) {
                    List<Integer> data = new ArrayList<>();
                    data.add(selectedRecord.getId());
                    ShareRecordRequest request = new ShareRecordRequest();
                    request.setIds(data);
                    deleteRecordTask(request);
                }
            }

            @Override
            public void onNoClicked() {

            }
        });
        dialog.show(getBaseActivity().getSupportFragmentManager(), null);
    }

    /**
     * On success the screen closes, since the record no longer exists; on failure the server's
     * error text is shown.
     */
    private void deleteRecordTask(ShareRecordRequest recordData) {
        TaskDeleteRecord task = new TaskDeleteRecord(getBaseActivity()) {
            @Override
            protected void onSuccessDelete(DeleteResponse response) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().onBackPressed();
                }
            }

            @Override
            protected void onFailedDelete(String error) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), error);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordData);
    }



    /**
     * Shows the attachment section only when the list is non-empty, with the count in the label;
     * for example, 3 attachments give the attachment label + " ( 3 )". The adapter is always
     * notified, because the list was changed in place.
     */
    private void updateAttachmentLayout() {

        if (attachmentData.size() <= 0) {
            attachmentLayout.setVisibility(View.GONE);
            attachmentText.setText(getResources().getString(R.string.attachment));
        } else {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentText.setText(getResources().getString(R.string.attachment) + " ( " + attachmentData.size() + " )");
        }
        attachmentAdapter.notifyDataSetChanged();
    }

    /**
     * Reads an asset as UTF-8, one line at a time, and joins the lines with no separator, so
     * "a\nb" becomes "ab". After an IOException, whatever was read so far is returned, which may
     * be an empty string.
     */
    private String readFileFromAssets(String path) {
        StringBuilder buf = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    getActivity().getAssets().open(path), "UTF-8"));
            String str;
            while ((str = in.readLine()) != null)
                buf.append(str);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Hands the remote URL to whichever app handles ACTION_VIEW for it, usually a browser.
     */
    public void downloadFile(String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(browserIntent);

    }

    /**
     * Opens a local PDF through a file URI with the application/pdf type; when no app can open it,
     * an alert is shown instead.
     */
    public void viewPdf(String file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(file)), "application/pdf");
        try {
           getActivity().startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "No application found to open this file");
        }
    }

    public void viewVideo(String file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(file)), "video/*");
        try {
            getActivity().startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "No application found to open this file");
        }
    }

    /**
     * Asks for an email address in a plain text field. The send button checks the address with
     * StringUtil.isValidEmail; an invalid address shows an alert and sends nothing. isProvider
     * picks the provider route or the plain email route.
     */
    private void openShareEmailDialog(final ShareRecordRequest request, final boolean isProvider) {
        final EditText txtUrl = new EditText(getActivity());
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.share_record))
                .setMessage(getResources().getString(R.string.email_dialog_content))
                .setView(txtUrl)
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String email = txtUrl.getText().toString();
                        if (!StringUtil.isValidEmail(email)) {
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "Invalid Email Address");
                            return;
                        }
                        // The recipient is set before either route runs, because sendShareEmail
                        // reads it for its success message.
                        request.setRecipient(email);
                        if (isProvider) {
                            sendProvider(request, email);
                        } else {
                            sendShareEmail(request);
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel2), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();

    }
}
