/*
 * Shows one health record's details and the charts attached to it, loaded from local database
 * helpers by profile id and record id. The ids come from initData before the fragment is created,
 * or from saved state. onCreate looks up the profile and record, and initView binds an adapter to
 * the chart list. updateUI then runs on every resume, re-reads the record and refills that same
 * list in place. The overflow menu offers share, edit and delete, and each of these needs a
 * network connection. Share and delete run background tasks that are registered with the base
 * fragment, removed in their callbacks, and touch the UI only while isFragmentSafety() holds.
 */
package com.galvovex.fragment.healthbook.labtest;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.FormActivity;
import com.galvovex.adapter.ChartDataAdapter;
import com.galvovex.api.TaskDeleteRecord;
import com.galvovex.api.TaskShareRecords;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.ChartVisual;
import com.galvovex.database.Profile;
import com.galvovex.database.Record;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.fragment.dialog.EventDeleteDialog;
import com.galvovex.fragment.dialog.ShareSelectionDialog;
import com.galvovex.fragment.healthbook.healthdata.ChartVisualFragments;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.DeleteResponse;
import com.galvovex.model.Response.ShareRecordResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.ProgressAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedbookStatisticDetailFragments extends BaseFragmentWithActionBar {
    protected CoordinatorLayout mainLayout;
    protected TextView titleText, infoText, dateText;
    protected ListView statisticView;
    protected ProgressAlert loading;


    /**
     * Ids of the profile and the record shown. They are set by initData, restored from the Bundle
     * on recreation and written back in onSaveInstanceState; both stay 0 if neither happens.
     */
    protected int profileId, dataId;

    /**
     * Bundle keys used by both onCreate and onSaveInstanceState, so saving and restoring read the
     * same entries.
     */
    private static final String PROFILES_ID = "BASE_DETAIL_PROFILE_ID";
    private static final String DATA_ID = "BASE_DETAIL_DATA_ID";

    protected ProfileEntity selectedProfile;
    protected Profile profileDB;
    Record recordDB;
    protected RecordEntity selectedRecord;
    /**
     * This exact list instance is handed to chartAdapter in initView, and updateUI clears and
     * refills it in place. Assigning a new list here would leave the adapter showing stale rows.
     */
    ArrayList<ChartEntity> chartData;
    ChartDataAdapter chartAdapter;
    protected SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Formats the date line as abbreviated month, two-digit day, a comma, then the four-digit
     * year, using the device's default locale.
     */
    protected SimpleDateFormat sdfBase = new SimpleDateFormat("MMM dd',' yyyy");

    private static MedbookStatisticDetailFragments instance;

    ChartVisual chartDB;

    @Override
    public int getFragmentLayout() {
        return R.layout.base_detail_with_list_fragment;
    }

    /**
     * Must be called before the fragment goes through onCreate, because onCreate uses these ids to
     * look up the profile and the record.
     */
    public void initData(int profileId, int dataId) {
        this.profileId = profileId;
        this.dataId = dataId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference to the most recently created page; onDestroy clears it only if it still
        // points to this object.
        instance = this;

        profileDB = new Profile(getContext());
        recordDB = new Record(getContext());
        chartDB = new ChartVisual(getContext());

        // After recreation the saved ids take over, since initData is not called again on a
        // fragment the system rebuilds.
        if (savedInstanceState != null) {
            profileId = savedInstanceState.getInt(PROFILES_ID);
            dataId = savedInstanceState.getInt(DATA_ID);

        }
        // Created here, before initView, because the adapter is built around this list and keeps
        // using it.
        chartData = new ArrayList<>();
        loading = new ProgressAlert(getBaseActivity());
        loading.setTitleAndContent(getBaseActivity().getResources().getString(R.string.alert),
                getBaseActivity().getResources().getString(R.string.please_wait));

        // selectedProfile is later passed to the adapter and used by the chart click handler.
        // selectedRecord is fetched again on every updateUI, so this first lookup only covers the
        // time until the first resume.
        selectedProfile = profileDB.getProfileById(profileId);
        selectedRecord = recordDB.getRecordById(dataId);
    }

    @Override
    public void initView(View view) {
        getBaseActivity().setDefaultActionbarIcon();
        mainLayout = (CoordinatorLayout) view.findViewById(R.id.base_detail_layout);
        titleText = (TextView) view.findViewById(R.id.base_detail_list_title_text);
        dateText = (TextView) view.findViewById(R.id.base_detail_list_date_text);
        infoText = (TextView) view.findViewById(R.id.base_detail_list_info_text);
        statisticView = (ListView) view.findViewById(R.id.base_detail_list_view);

        // The adapter shares chartData and selectedProfile, so it shows whatever updateUI puts
        // into the list after notifyDataSetChanged.
        chartAdapter = new ChartDataAdapter(getContext(), R.layout.medbook_detail_chart_elemen, chartData, selectedProfile);
        statisticView.setAdapter(chartAdapter);
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onSelectIconClick() {
            }

            @Override
            public void onRightIconClick() {
                onMoreBtnClick();
            }

            @Override
            public void onRight2IconClick() {

            }
        });

        statisticView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChartEntity item = chartData.get(position);
                // Only entries with a non-negative id open the chart screen; taps on other rows do
                // nothing. The cast assumes the host activity is a DashboardActivity.
                if (item.getId() >= 0) {
                    ChartVisualFragments chartView = new ChartVisualFragments();
                    chartView.initData(item, selectedProfile.getId(), false);
                    ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(chartView);

                }
            }
        });
    }

    @Override
    public void updateUI() {
        getBaseActivity().setRightIcon(R.drawable.ic_three_dots_purple);
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().showSelectBtn(false);
        // The record is re-read on every update so that changes saved in the edit form appear on
        // return. If the record no longer exists, for example after a delete, the page navigates
        // back instead of drawing.
        selectedRecord = recordDB.getRecordById(dataId);
        if (selectedRecord != null) {
            String type = selectedRecord.getType();
            String subType = selectedRecord.getSubType();

            String recordTypeStr;
            // Type names are matched case-insensitively, and any type not listed falls through to
            // the miscellaneous label. A null type or subtype would throw here or at the trim
            // below.
            if (type.equalsIgnoreCase("Imaging")) {
                recordTypeStr = getResources().getString(R.string.imaging);
            } else if (type.equalsIgnoreCase("laboratory_test")) {
                recordTypeStr = getResources().getString(R.string.lab_test);
            } else if (type.equalsIgnoreCase("Prescription")) {
                recordTypeStr = getResources().getString(R.string.medication);
            } else {
                recordTypeStr = getResources().getString(R.string.miscellaneous);
            }

            // A subtype made only of spaces, such as "  ", becomes the localized unknown label
            // before translation. The title then reads as the type label, " - ", and the
            // translated subtype, capitalized again as a whole.
            subType = (subType.trim().isEmpty()) ? getResources().getString(R.string.unknown) : subType;
            String title = recordTypeStr + " - " + StringUtil.capitalizeString(LanguageUtil.translateRecordTypeAPI(getActivity(), subType));
            titleText.setText(StringUtil.capitalizeString(title));
            // Prescriptions replace the composed title with the plain medication label, so their
            // subtype is never shown.
            if (type.equalsIgnoreCase("Prescription")) {
                titleText.setText(getResources().getString(R.string.medication));

            }

            Date date = selectedRecord.getDate();
            // When the record has no date of its own, its creation date is shown instead.
            date = (date == null) ? selectedRecord.getCreatedDate() : date;
            String txt = sdfBase.format(date);
            dateText.setText(txt);

            String doctor = StringUtil.capitalizeString(selectedRecord.getDoctorName());
            String location = StringUtil.capitalizeFirstString(selectedRecord.getLocation());
            String info1 = getResources().getString(R.string.event_info1);
            String info2 = getResources().getString(R.string.event_info2);

            // The info line is built as HTML with bold names and only includes the parts that are
            // present. With an empty doctor and a location, only the event_info2 part appears;
            // with both empty, the TextView is hidden entirely.
            String infoString = "";
            if (!doctor.trim().isEmpty()) {
                infoString = info1 + " <b>" + doctor + "</b> ";
            }
            if (!location.trim().isEmpty()) {
                infoString += (info2 + " <b>" + location + "</b> ");
            }

            if (infoString.trim().isEmpty()) {
                infoText.setVisibility(View.GONE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(Html.fromHtml(infoString));
            }

            // The list is refilled in place and the adapter is notified, so the ListView redraws
            // with the record's current charts.
            chartData.clear();

            List<ChartEntity> charts = chartDB.getChartByRecord(selectedRecord);

            chartData.addAll(charts);
            chartAdapter.notifyDataSetChanged();
        } else {
            getBaseActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
        // updateUI() may have just refilled the chart list from the database. If the record now
        // has no charts, this page leaves too; a missing record has already left in updateUI().
        // So a record stays on screen only while it has at least one chart.
        if (selectedRecord != null && chartData.isEmpty()) {
            getBaseActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The identity check stops an older page that is destroyed late from wiping the reference
        // held by a newer page.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both ids are stored so onCreate can find the same profile and record after the system
        // recreates the fragment.
        outState.putInt(PROFILES_ID, profileId);
        outState.putInt(DATA_ID, dataId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageTitle() {
        return getContext().getResources().getString(R.string.medbook_details);
    }

    /**
     * Builds the overflow menu from one of two menu resources, chosen by APP.isAccessCode. The
     * listener is attached after show(), which still works because it is only consulted when an
     * item is tapped.
     */
    public void onMoreBtnClick() {
        PopupMenu popup = new PopupMenu(getContext(), getBaseActivity().getActionBarRightView());
        MenuInflater inflater = popup.getMenuInflater();
        if (APP.isAccessCode(getBaseActivity())) {
            inflater.inflate(R.menu.menu_detail3, popup.getMenu());
        } else {
            inflater.inflate(R.menu.menu_detail1, popup.getMenu());
        }

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Connectivity is checked at tap time. When offline, every item shows the offline
                // alert and returns false, so share, edit and delete never start.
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

    /**
     * Opens a dialog with three share routes: a provider, an email address or a PDF download. Each
     * route builds a ShareRecordRequest that carries only this record's id.
     */
    private void sharingRecord() {
        ShareSelectionDialog shareDialog = new ShareSelectionDialog();
        shareDialog.setListener(new ShareSelectionDialog.ShareSelectionDialogListener() {
            @Override
            public void onProviderClick(DoctorEntity doctor) {
                // The record can disappear while the dialog is open, so each route first re-checks
                // it.
                if (selectedRecord == null) return;
                List<Integer> health_records = new ArrayList<>();
                health_records.add(new Integer(selectedRecord.getId()));
                ShareRecordRequest r = new ShareRecordRequest();
                r.setIds(health_records);
                // The provider id is sent as a string. If the provider has a non-empty work email,
                // the record is sent there directly; otherwise the user is asked to type an
                // address, and isProvider=true makes that dialog take the provider path.
                r.setProvider_id(doctor.getId() + "");

                String workEmail = StringUtil.checkNullString(doctor.getWorkEmail());
                if (!workEmail.isEmpty()) {
                    sendProvider(r, doctor.getWorkEmail());
                } else {
                    openShareEmailDialog(r, true);
                }
            }

            @Override
            public void onEmailClick() {
                // The email route sets no provider id; the recipient comes only from the address
                // typed into the dialog.
                if (selectedRecord == null) return;
                List<Integer> health_records = new ArrayList<>();
                health_records.add(new Integer(selectedRecord.getId()));
                ShareRecordRequest r = new ShareRecordRequest();
                r.setIds(health_records);
                openShareEmailDialog(r, false);
            }

            @Override
            public void onPDFClick() {
                if (selectedRecord == null) return;
                // The download starts only from the alert's dismiss callback, so the user must
                // acknowledge the notice first. The request is built at that moment from
                // selectedRecord.
                AlertDialog.AlertDialogListener listener = new AlertDialog.AlertDialogListener() {

                    @Override
                    public void onDismmisClick() {
                        List<Integer> health_records = new ArrayList<>();
                        health_records.add(new Integer(selectedRecord.getId()));
                        ShareRecordRequest r = new ShareRecordRequest();
                        r.setIds(health_records);

                        downloadPDF(r);
                    }
                };

                getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert),
                        getResources().getString(R.string.download_pdf_alert), getResources().getString(R.string.ok),
                        listener);
            }

            @Override
            public void onCancelClick() {
            }
        });
        // The profile id is passed to the dialog only when a record is loaded.
        if (selectedRecord != null) shareDialog.setProfileId(selectedRecord.getProfileId());
        shareDialog.show(getBaseActivity().getSupportFragmentManager(), null);
    }

    /**
     * Sends the request with no recipient set. A returned URL is opened with ACTION_VIEW, and a
     * null URL is ignored without any message.
     */
    private void downloadPDF(final ShareRecordRequest sr) {
        TaskShareRecords task = new TaskShareRecords(getBaseActivity()) {
            @Override
            protected void onSuccessShareRecords(ShareRecordResponse response) {
                // Every task callback unregisters the task first, even when the fragment is gone,
                // so the base fragment never keeps finished tasks in its registry.
                removeTask(this);
                if (isFragmentSafety()) {
                    if (response.getUrl() != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(response.getUrl()));
                        startActivity(i);
                    }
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
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ShareRecordRequest[]{sr});
    }

    /**
     * The recipient is already set on the request by openShareEmailDialog; the success message
     * reads it back from there.
     */
    private void sendShareEmail(final ShareRecordRequest sr) {
        TaskShareRecords task = new TaskShareRecords(getBaseActivity()) {
            @Override
            protected void onSuccessShareRecords(ShareRecordResponse response) {
                removeTask(this);
                if (isFragmentSafety()) {
                    String message = getResources().getString(R.string.share_email_success) + " " + sr.getRecipient();
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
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
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ShareRecordRequest[]{sr});
    }

    private void sendProvider(final ShareRecordRequest sr, final String email) {
        // Setting the recipient here covers the work-email path. The dialog path has already set
        // the same value, so setting it again changes nothing.
        sr.setRecipient(email);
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
            protected void onFailedShareRecords(String message) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }
        };

        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ShareRecordRequest[]{sr});
    }

    /**
     * Connectivity is checked again at this point. Command 1 and the record itself are passed as
     * extras to FormActivity; when the user returns, onResume re-reads the record.
     */
    private void editRecord() {
        if (selectedRecord != null) {
            if (FunctionUtil.isConnected(getBaseActivity())) {
                Intent i = new Intent(getActivity(), FormActivity.class);
                i.putExtra("command", 1);
                i.putExtra("records_entity", selectedRecord);
                getBaseActivity().changeActivity(i);
            } else {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                        getResources().getString(R.string.error_connection_offline));
            }
        }
    }

    /**
     * Nothing is deleted unless the user confirms in the dialog; choosing cancel does nothing.
     */
    private void deleteRecord() {
        EventDeleteDialog d = new EventDeleteDialog();
        String message = getResources().getString(R.string.delete_alert);
        d.setTitleandContent(getResources().getString(R.string.confirmation), message);
        d.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
        d.setListener(new EventDeleteDialog.YesNoDialogListener() {

            @Override
            public void onYesClicked() {
                if (selectedRecord != null) {
                    List<Integer> healthRecordIDs = new ArrayList<>();
                    // The ShareRecordRequest type is reused here only to carry the id list to the
                    // delete task.
                    healthRecordIDs.add(selectedRecord.getId());
                    ShareRecordRequest r = new ShareRecordRequest();
                    r.setIds(healthRecordIDs);
                    deleteRecordTask(r);
                }
            }

            @Override
            public void onNoClicked() {
            }
        });
        d.show(getBaseActivity().getSupportFragmentManager(), null);
    }

    private void deleteRecordTask(final ShareRecordRequest dr) {
        TaskDeleteRecord task = new TaskDeleteRecord(getBaseActivity()) {

            @Override
            protected void onSuccessDelete(DeleteResponse response) {
                removeTask(this);
                if (isFragmentSafety()) {
                    // After a successful delete the page leaves, since the record it shows no
                    // longer exists.
                    getBaseActivity().onBackPressed();
                }
            }

            @Override
            protected void onFailedDelete(String message) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }
        };

        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ShareRecordRequest[]{dr});
    }

    private void openShareEmailDialog(final ShareRecordRequest sr, final boolean isProvider) {
        // A fresh EditText is made for each dialog, and its text is read only when Send is
        // pressed. The text is not validated here, so an empty entry is passed on as the
        // recipient.
        final EditText txtUrl = new EditText(getActivity());
        new android.app.AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.share_record))
                .setMessage(getResources().getString(R.string.email_dialog_content)).setView(txtUrl)
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String email = txtUrl.getText().toString();
                        sr.setRecipient(email);
                        if (isProvider) {
                            sendProvider(sr, email);
                        } else {
                            sendShareEmail(sr);
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

}
