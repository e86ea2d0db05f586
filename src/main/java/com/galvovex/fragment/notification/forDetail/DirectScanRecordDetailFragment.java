/*
 * Shows the detail screen for one synced record: a title built from its type and subtype, a date,
 * doctor and location info, notes, an HTML result rendered in a WebView, a horizontal attachment
 * list, and a statistics button. The record arrives through initData, is written to the
 * saved-state bundle and is read back in onCreate. updateContentUI reads it and fills the views,
 * which are inherited fields, and refills attachmentData and chartData in place so the adapter
 * built in initView sees the new rows. Tapping an attachment opens a local copy of a PDF or video
 * from the Download folder if one exists; otherwise it offers to open the remote URL. Any other
 * type goes to the photo viewer.
 */
package com.galvovex.fragment.notification.forDetail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.adapter.AttachmentAdapter;
import com.galvovex.entities.AttachmentsEntity;
import com.galvovex.entities.ChartEntity;
import com.galvovex.fragment.BaseFragmentForDetail;
import com.galvovex.fragment.dialog.YesNoDialog;
import com.galvovex.model.Response.SyncAttachmentResponse;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.model.WebResultModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class DirectScanRecordDetailFragment extends BaseFragmentForDetail {

    /**
     * Bundle key under which onSaveInstanceState stores the record and onCreate reads it back.
     */
    private static final String RECORD_DATA = "RECORD_DATA";
    /**
     * The record on screen. When it is null, updateContentUI hides the record layout and shows an
     * "unknown" title with a "---" date.
     */
    SyncRecordResponse initialRecords;
    /**
     * Rebuilt on every updateContentUI from the non-hidden chart rows. Whether it is empty decides
     * if the statistics button is visible.
     */
    ArrayList<ChartEntity> chartData;
    /**
     * Same list instance the adapter holds. It is cleared and refilled, never reassigned, so the
     * adapter keeps seeing current rows.
     */
    ArrayList<AttachmentsEntity> attachmentData;
    AttachmentAdapter attachmentAdapter;

    /**
     * Must run before the fragment is shown. Only the record, not profileId, is written to the
     * saved-state bundle by this class.
     */
    public void initData(int profileId, SyncRecordResponse initialRecord) {
        this.initialRecords = initialRecord;
        this.profileId = profileId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists must exist before initView hands attachmentData to the adapter.
        chartData = new ArrayList<>();
        attachmentData = new ArrayList<>();

        // After recreation initData is not called again, so the record comes only from the bundle.
        if (savedInstanceState != null) {
            initialRecords = (SyncRecordResponse) savedInstanceState.getSerializable(RECORD_DATA);
        }
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        // The adapter wraps attachmentData itself; updateAttachmentLayout later notifies it after
        // the list is refilled.
        attachmentAdapter = new AttachmentAdapter(getContext(), attachmentData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.HORIZONTAL, false);
        attachmentView.setLayoutManager(linearLayoutManager);
        attachmentView.setAdapter(attachmentAdapter);
    }

    @Override
    public void setUICallbacks() {
        super.setUICallbacks();

        statisticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The statistics screen gets the whole record and profileId, not chartData.
                DirectScanStatisticDetailFragment directScanStatisticDetailFragment = new DirectScanStatisticDetailFragment();
                directScanStatisticDetailFragment.initData(profileId, initialRecords);
                ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(directScanStatisticDetailFragment);
            }
        });

        attachmentAdapter.setListener(new AttachmentAdapter.AttachmentAdapterListener() {
            @Override
            public void onPhotoClick(AttachmentsEntity attachment, int pos) {
                // The attachment type, set in updateContentUI, picks one of three branches: pdf,
                // video, or anything else.
                String types = attachment.getTypes();
                if (types.equalsIgnoreCase("pdf")) {
                    String url = attachment.getPdfUrl();
                    // The local name is the text after the last slash, e.g. ".../files/report.pdf"
                    // gives "report.pdf", looked up under the external storage Download folder.
                    String file = url.substring(url.lastIndexOf("/")+1);
                    File pdfFile = new File(Environment.getExternalStorageDirectory() + "/Download/" + file);
                    if (pdfFile.exists())
                    {
                        viewPdf(Environment.getExternalStorageDirectory()+"/Download/"+file);
                    }
                    else {
                        YesNoDialog pdfDialog = new YesNoDialog();
                        pdfDialog.setTitleandContent(getResources().getString(R.string.pdf_download), getResources().getString(R.string.pdf_download_content));
                        pdfDialog.setButtonTitle(getResources().getString(R.string.yes), getResources().getString(R.string.no));
                        pdfDialog.setListener(new YesNoDialog.YesNoDialogListener() {
                            @Override
                            public void onYesClicked() {
                                // Connectivity is checked before the remote URL is handed off.
                                // When offline, only an alert is shown.
                                if (FunctionUtil.isConnected(getActivity())) {
                                    downloadFile(url);
                                } else {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                                }
                            }
                            @Override
                            public void onNoClicked() {
                            }
                        });
                        pdfDialog.show(getBaseActivity().getSupportFragmentManager(), null);
                    }
                }
                else if (FunctionUtil.isVideoFile2(types))
                {
                    String url = attachment.getPdfUrl();
                    String file = url.substring(url.lastIndexOf("/")+1);
                    File videoFile = new File(Environment.getExternalStorageDirectory() + "/Download/" + file);
                    if (videoFile.exists())
                    {
                        viewVideo(Environment.getExternalStorageDirectory()+"/Download/"+file);
                    }
                    else {
                        YesNoDialog videoDialog = new YesNoDialog();
                        // The video dialog has its own title but reuses the PDF dialog's body
                        // text.
                        videoDialog.setTitleandContent(getResources().getString(R.string.video_download), getResources().getString(R.string.pdf_download_content));
                        videoDialog.setButtonTitle(getResources().getString(R.string.yes), getResources().getString(R.string.no));
                        videoDialog.setListener(new YesNoDialog.YesNoDialogListener() {
                            @Override
                            public void onYesClicked() {
                                if (FunctionUtil.isConnected(getActivity())) {
                                    downloadFile(url);
                                } else {
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                                }
                            }
                            @Override
                            public void onNoClicked() {
                            }
                        });
                        videoDialog.show(getBaseActivity().getSupportFragmentManager(), null);
                    }
                }
                else {
                    // Images and any unrecognised type pass the whole attachment to
                    // PhotoViewerActivity under the "attachments" key.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("attachments", attachment);
                    getBaseActivity().changeActivity(PhotoViewerActivity.class, bundle);
                }
            }
        });
    }


    @Override
    public String getDetailPageTitle() {
        return getBaseActivity().getResources().getString(R.string.medbook_details);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored before calling super so the bundle holds the record that onCreate restores.
        savedInstanceState.putSerializable(RECORD_DATA, initialRecords);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void updateContentUI() {

        // Made visible first; only the null-record branch hides it again.
        recordLayout.setVisibility(View.VISIBLE);

        if (initialRecords != null) {
            String mType = StringUtil.checkNullString(initialRecords.getType());
            String mTypeTemp = StringUtil.checkNullString(initialRecords.getSubtype());

            String title = "";
            // Types are matched case-insensitively, and any unlisted type falls back to the
            // miscellaneous label.
            if (mType.equalsIgnoreCase("Imaging")) {
                title = getResources().getString(R.string.imaging);
            } else if (mType.equalsIgnoreCase("laboratory_test")) {
                title = getResources().getString(R.string.lab_test);
            } else if (mType.equalsIgnoreCase("Prescription")) {
                title = getResources().getString(R.string.medication);
            } else {
                title = getResources().getString(R.string.miscellaneous);
            }

            // A blank subtype becomes the "unknown" string before translation. For example, type
            // "laboratory_test" with subtype "" gives the lab-test label + " - " + the capitalised
            // unknown label.
            mTypeTemp = mTypeTemp.trim().isEmpty() ? getResources().getString(R.string.unknown) : mTypeTemp;
            mTypeTemp = LanguageUtil.translateRecordTypeAPI(getActivity(), mTypeTemp);
            String fullTitle = title + " - " + StringUtil.capitalizeString(mTypeTemp);

            titleText.setText(StringUtil.capitalizeString(fullTitle));

            // A medication object or a prescription type replaces the combined title with the
            // medication label alone, dropping the subtype.
            if (initialRecords.getMedication() != null || mType.equalsIgnoreCase("prescription")) {
                titleText.setText(getResources().getString(R.string.medication));
            }

            Date mDate = null;
            String mDateTemp = StringUtil.checkNullString(initialRecords.getDate());
            try {
                // Only yyyy-MM-dd is accepted. An empty or malformed date throws, the exception is
                // swallowed, mDate stays null and "---" is shown. A parsed date is reformatted
                // with the inherited sdfBase.
                mDate = new SimpleDateFormat("yyyy-MM-dd").parse(mDateTemp);
            } catch (Exception ignored) {

            }

            if (mDate == null) {
                dateText.setText("---");
            } else {
                mDateTemp = sdfBase.format(mDate);
                dateText.setText(mDateTemp);
            }

            String mDoctorName = StringUtil.capitalizeString(initialRecords.getDoctor_name());
            String mLocation = StringUtil.capitalizeFirstString(initialRecords.getLocation());

            String mInfo_1 = getResources().getString(R.string.event_info1);
            String mInfo_2 = getResources().getString(R.string.event_info2);

            // Built as HTML so names render bold. Each part is added only when non-blank. With a
            // doctor name but no location, the text is the info1 label followed by the bold name,
            // and with neither the view is hidden.
            String mInfo = "";
            if (!mDoctorName.trim().isEmpty()) {
                mInfo += mInfo_1 + " <b>" + mDoctorName + "</b> ";
            }
            if (!mLocation.trim().isEmpty()) {
                mInfo += mInfo_2 + " <b>" + mLocation + "</b> ";
            }

            if (mInfo.trim().isEmpty()) {
                infoText.setVisibility(View.GONE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(Html.fromHtml(mInfo));
            }

            // Notes that are blank after trimming hide the content view instead of showing an
            // empty block.
            String mNote = StringUtil.checkNullString(initialRecords.getNotes());
            if (mNote.trim().isEmpty()) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(StringUtil.capitalizeFirstString(mNote));
            }

            ArrayList<WebResultModel> webData = new ArrayList<>();
            // Matches when the result contains something shaped like a tag, such as "<b>", and
            // that choice picks how line breaks are treated below.
            Pattern p = Pattern.compile(".*\\<[^>]+>.*");
            String result = initialRecords.getResult();

            if (result != null && !result.trim().isEmpty()) {

                if (result != null && !result.trim().isEmpty()) {
                    // Markup input has newlines, returns and tabs stripped. Plain text has each
                    // newline turned into "<br>", so "a\nb" becomes "a<br>b". Both branches
                    // replace apostrophes with the HTML entity &#39;.
                    if (p.matcher(result).find()) {
                        result = result.replace("\n", "")
                                .replace("\r", "")
                                .replace("\t", "")
                                .replace("'", "&#39;");
                    } else {
                        result = result.replace("\n", "<br>")
                                .replace("\r", "")
                                .replace("'", "&#39;");
                    }
                }

                // The single result row is labelled with the "result" string and becomes the only
                // entry in webData.
                WebResultModel model = new WebResultModel();
                model.setKey(getResources().getString(R.string.result));
                model.setContent(result);
                webData.add(model);
            }

            if (webData.isEmpty()) {
                resultWebView.setVisibility(View.GONE);
            } else {
                resultWebView.setVisibility(View.VISIBLE);

                // webData is serialised by Gson into a JSON array of key/content objects and
                // substituted for the [CONTENTS] placeholder in the assets index.html template.
                String jsonString = new Gson().toJson(webData);

                String baseContent = readFileFromAssets("index.html");

                baseContent = baseContent.replace("[CONTENTS]", jsonString);

                resultWebView.loadDataWithBaseURL("file:///android_asset/", baseContent, "text/html", "UTF-8", null);
                resultWebView.getSettings().setJavaScriptEnabled(true);
                // A plain WebViewClient makes link loads stay inside this WebView rather than
                // going to an external browser.
                resultWebView.setWebViewClient(new WebViewClient());
            }

            attachmentData.clear();
            List<AttachmentsEntity> dataAttachments = new ArrayList<>();
            // Server attachments are copied into AttachmentsEntity rows, with null strings turned
            // into empty ones via checkNullString.
            List<SyncAttachmentResponse> dataOld = initialRecords.getAttachments();

            if (dataOld != null) {
                for (SyncAttachmentResponse item : dataOld) {
                    AttachmentsEntity attach = new AttachmentsEntity();
                    attach.setId(item.getId());
                    attach.setImageUrl(StringUtil.checkNullString(item.getImage_url()));
                    attach.setThumbnail(StringUtil.checkNullString(item.getThumbnail_url()));
                    attach.setPdfUrl(StringUtil.checkNullString(item.getFile_url()));

                    String mTypes = StringUtil.checkNullString(item.getAttachment_type());
                    // With no attachment_type, ".pdf" anywhere in the image or file URL marks the
                    // row as pdf, and everything else becomes image. Video is never inferred here.
                    if (mTypes.isEmpty()) {
                        String imageUrl = StringUtil.checkNullString(item.getImage_url());
                        String fileUrl = StringUtil.checkNullString(item.getFile_url());
                        if (imageUrl.contains(".pdf") || fileUrl.contains(".pdf")) {
                            mTypes = "pdf";
                        } else {
                            mTypes = "image";
                        }
                    }
                    attach.setTypes(mTypes);
                    dataAttachments.add(attach);
                }
            }

            if (!dataAttachments.isEmpty())
                attachmentData.addAll(dataAttachments);

            // Refreshes the header count and notifies the adapter now that attachmentData is
            // refilled.
            updateAttachmentLayout();

            chartData.clear();
            List<ChartEntity> dataCharts = new ArrayList<>();
            List<SyncChartResponse> dataChartsOld = initialRecords.getChart_data();
            if (dataChartsOld != null) {
                for (SyncChartResponse item : dataChartsOld) {

                    // Hidden rows are skipped entirely, so they neither show in chartData nor make
                    // the statistics button appear.
                    if (item.isHidden()) continue;

                    ChartEntity chart = new ChartEntity();
                    chart.setId(item.getId());
                    chart.setName(StringUtil.checkNullString(item.getName_en()).trim());
                    chart.setIdName(StringUtil.checkNullString(item.getName_id()).trim());

                    String mValue = StringUtil.checkNullString(item.getValue());
                    // When FunctionUtil.checkStringNumber accepts the value, commas become dots,
                    // e.g. "5,2" becomes "5.2". In the replacement string "\\." yields a literal
                    // dot.
                    if(FunctionUtil.checkStringNumber(mValue))
                    {
                        if (mValue.contains(","))
                            mValue = mValue.replaceAll(",","\\.");
                    }
                    chart.setValues(StringUtil.checkNullString(mValue));
                    chart.setMetrics(StringUtil.checkNullString(item.getValue_unit()));
                    chart.setNormalValue(StringUtil.checkNullString(item.getNormal_value()));
                    chart.setIsNormal(item.is_normal());

                    dataCharts.add(chart);

                }
            }

            if (!dataCharts.isEmpty())
                chartData.addAll(dataCharts);

            // The button appears only when at least one non-hidden chart row exists.
            if (!dataCharts.isEmpty()) {
                statisticButton.setVisibility(View.VISIBLE);
            } else {
                statisticButton.setVisibility(View.GONE);
            }
        } else {
            recordLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);

            // Fallback title when no record was supplied or restored.
            titleText.setText(StringUtil.capitalizeFirstString(getContext().getResources().getString(R.string.unknown)));
            dateText.setText("---");
        }
    }

    private void updateAttachmentLayout() {
        // With, say, three rows the header reads the attachment label + " ( 3 )". With none, the
        // layout is hidden and the bare label is kept.
        if (attachmentData.size() <= 0) {
            attachmentLayout.setVisibility(View.GONE);
            attachmentText.setText(getResources().getString(R.string.attachment));
        } else {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentText.setText(getResources().getString(R.string.attachment) + " ( " + attachmentData.size() + " )");
        }
        // Called on both branches, so an emptied list also clears the adapter's displayed rows.
        attachmentAdapter.notifyDataSetChanged();
    }

    private String readFileFromAssets(String filePath) {
        StringBuilder buf = new StringBuilder();
        try {
            // Reads the asset as UTF-8 line by line and appends lines with no separator, so the
            // template arrives as one joined line.
            BufferedReader in = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(filePath), "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    @Override
    public boolean isMoreBtnDisplay() {
        return false;
    }

    @Override
    public void onMoreBtnClick() {

    }

    /**
     * Despite its name, it only starts a VIEW intent on the URL and leaves handling to whatever
     * app accepts it.
     */
    public void downloadFile(String file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(file));
        getActivity().startActivity(intent);
    }

    public void viewPdf(String pdfFilePath) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        File file = new File(pdfFilePath);
        viewIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
        try {
            getActivity().startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "No application found to open this file");
        }
    }

    public void viewVideo(String videoFilePath) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        File file = new File(videoFilePath);
        viewIntent.setDataAndType(Uri.fromFile(file), "video/*");
        try {
            getActivity().startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "No application found to open this file");
        }
    }
}
