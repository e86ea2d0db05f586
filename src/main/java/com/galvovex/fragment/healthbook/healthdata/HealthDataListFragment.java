/*
 * Lists the selected profile's stored health readings from the local database, filtered by the
 * search text. Each reading becomes a list row with a section header, a language-dependent title,
 * a formatted value with its unit and a date, and it is flagged red when the value is outside the
 * profile's normal range. Pull-to-refresh asks the dashboard activity to sync and reloads when
 * onSyncingDone is called back. Adding data fetches top chart info while online, caches it in
 * topData, then opens a filter dialog that pushes an AddStatisticFragment. Sharing selected rows
 * goes to a provider, a typed email or a PDF link through TaskShareStatistik, and a successful
 * send leaves selection mode.
 */
package com.galvovex.fragment.healthbook.healthdata;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskGetTopChartInfo;
import com.galvovex.api.TaskShareStatistik;
import com.galvovex.application.APP;
import com.galvovex.database.ChartInfo;
import com.galvovex.database.ChartVisual;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.fragment.BaseFragmentWithList;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.fragment.dialog.ShareSelectionDialog;
import com.galvovex.fragment.dialog.StatisticFilterDialog;
import com.galvovex.model.BaseListModel;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.ShareRecordResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HealthDataListFragment extends BaseFragmentWithList implements DashboardActivity.onSYncingListener {
    /**
     * Local database helpers created in onCreate: chartDB supplies the readings and chartInfoDB
     * supplies reference info and the normal-range check.
     */
    ChartVisual chartDB;
    ChartInfo chartInfoDB;

    /**
     * Shows at most two decimals and drops trailing zeros, so 5.0 shows as "5" and 5.456 as
     * "5.46".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.##");

    /**
     * Top chart info is cached here and fetched only while the list is empty, so later add actions
     * reuse it without a network call; a failed fetch leaves it empty, so the next tap tries
     * again.
     */
    ArrayList<ChartInfoEntity> topData;

    private Dialog addStatisticDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chartDB = new ChartVisual(getContext());
        chartInfoDB = new ChartInfo(getContext());

        topData = new ArrayList<>();

    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // requestFeature has to run before setContentView, because Android rejects window features
        // once content has been added.
        addStatisticDialog = new Dialog(getActivity());
        addStatisticDialog.setCanceledOnTouchOutside(true);
        addStatisticDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        addStatisticDialog.setContentView(R.layout.add_statistic_layout);


        LogTrackContent.setViewEvent("LIST VIEW HEALTH DATA", "HEALTH DATA", "HEALTH DATA-1");

    }

    @Override
    public String getListPageTitle() {
        return getActivity().getResources().getString(R.string.timeline_statistik);
    }

    @Override
    public void setNavBarElement() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);

        getBaseActivity().showSelectBtn(true);
        getBaseActivity().setCanceltext(getResources().getString(R.string.cancel));
        getBaseActivity().setSelectDeleteIcon(0);
        getBaseActivity().setSelectShareIcon(R.drawable.share_icon);


    }

    @Override
    public void setEmptyComponent() {
        emptyTitle.setText(getActivity().getResources().getString(R.string.heatlt_data_empty_title));
        emptyContent.setText(getActivity().getResources().getString(R.string.allergy_empty_content));
    }

    /**
     * Appends one row to the inherited data list per reading; nothing is added when no profile is
     * selected or the search returns null.
     */
    @Override
    public void refreshListData() {

        if (selectedProfile != null) {
            List<ChartEntity> dataPlain = chartDB.searchChartByProfile(selectedProfile.getId(), searchString);


            if (dataPlain != null) {
                for (ChartEntity ce : dataPlain) {
                    int id = ce.getId();
                    // Only the general classification gets the general header; any other
                    // classification is grouped under the blood test header.
                    String header = StringUtil.checkNullString(ce.getClassification()).equals(ChartInfo.CLASSIFICATION_GENERAL) ?
                            getContext().getResources().getString(R.string.general) :
                            getContext().getResources().getString(R.string.blood_test);

                    // Java reports Indonesian as "in", so an Indonesian locale shows getIdName and
                    // every other language shows getName; a blank result falls back to the unknown
                    // label below.
                    String title = Locale.getDefault().getLanguage().equalsIgnoreCase("in") ? ce.getIdName() : ce.getName();


                    if (StringUtil.checkNullString(title).trim().isEmpty()) {
                        title = getContext().getResources().getString(R.string.unknown);
                    }

                    String values = StringUtil.checkNullString(ce.getValues());

                    // An empty reading becomes "N/A", which then fails the number parse, is shown
                    // as it is, and is still passed to the range check.
                    if (values.trim().isEmpty()) {
                        values = "N/A";
                    }

                    // values keeps the raw reading for the range check, displayValues is what the list shows
                    String displayValues;
                    // values is trimmed before parsing, so the range check gets the trimmed raw
                    // reading; for example "12.500" parses and displays as "12.5", and a word such
                    // as "positive" keeps its text.
                    try {
                        values = values.trim();
                        double v = Double.parseDouble(values);
                        displayValues = "" + decimalFormat.format(v);
                    } catch (Exception e) {
                        displayValues = values;
                    }


                    // The unit is added only to the display text, for example "12.5 mg/dL", so the
                    // range check never sees it.
                    if (!StringUtil.checkNullString(ce.getMetrics()).trim().isEmpty()) {
                        displayValues += " " + ce.getMetrics();
                        APP.log("tes : " + ce.getMetrics());
                    }

                    // Runs after the unit is appended, so a text reading such as "positive"
                    // displays as "Positive".
                    displayValues = StringUtil.capitalizeFirstString(displayValues);

                    Date inputDate = ce.getDate();
                    String date = getContext().getResources().getString(R.string.unknown);

                    // If formatting throws, for example on a null date, the unknown label set
                    // above stays as the date.
                    try {
                        date = sdfBase.format(inputDate);
                    } catch (Exception e) {
                        // keep the "unknown" label when the date cannot be formatted
                    }

                    date = StringUtil.capitalizeString(date);

                    // Reference info is looked up by the displayed title, so a title that came
                    // from the unknown fallback or does not match stored info leaves the row
                    // unflagged.
                    ChartInfoEntity chartInfo = chartInfoDB.getChartInfoByName(title);
                    boolean isNormal = true;

                        // The range check runs only when the info exists and has a range;
                        // otherwise isNormal stays true and the row is never red.
                        if (chartInfo != null && selectedProfile != null && chartInfo.isHas_range()) {
                            isNormal = chartInfoDB.isValueNormalByProfile(chartInfo.getId(), selectedProfile, values);
                        }

                    BaseListModel blm = new BaseListModel();

                    blm.setId(id);
                    blm.setHeader(header);
                    blm.setTitle(title);
                    blm.setContent(date);
                    blm.setValues(displayValues);
                    blm.setIsRed(!isNormal);

                    APP.log("Data Medical : " + blm.toString());

                    // Keeps earlier selections across a refresh: a row whose id is in selectedData
                    // is rebuilt as selected.
                    if (selectedData.indexOf(id) >= 0) {
                        blm.setIsSelected(true);
                    } else {
                        blm.setIsSelected(false);
                    }


                    data.add(blm);

                }
            }

        }

    }


    @Override
    public void onAddData() {
        initAddStatisticDialog();
    }

    @Override
    public void onPullToRefreshData() {
        // Registers this fragment as the listener before the sync starts, so the finished sync
        // reaches onSyncingDone.
        DashboardActivity dashboardActivity = (DashboardActivity) getBaseActivity();
        dashboardActivity.setSyncingListener(this);
        dashboardActivity.syncingData(7);
    }

    @Override
    public void onSyncingDone(boolean isTimeline) {
        // isRefreshed is reset even when the fragment can no longer touch its views; the loading
        // indicator is closed and the list is reloaded only while the fragment is safe to update.
        isRefreshed = false;
        if (isFragmentSafety()) {
            if (loadInitialData.isShown()) {
                loadInitialData.dismiss();
            }
            refreshData();

            getBaseActivity().menuAnimator.getDisplayedChild();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the sync listener when the view is destroyed, so a sync finishing later does not
        // call back into a fragment without views; this happens only while the activity is still
        // active.
        DashboardActivity dashboardActivity = (DashboardActivity) getBaseActivity();
        if (dashboardActivity != null) {
            if (dashboardActivity.isActivityActive()) {
                dashboardActivity.removeSyncingListener();
            }
        }
    }

    @Override
    public void onListDataClick(BaseListModel blm) {
        // Reloads the full reading by the row id and opens the chart screen for it; nothing
        // happens if the reading is no longer stored.
        ChartEntity ce = chartDB.getChartById(blm.getId());

        if (ce != null) {
            ChartVisualFragments cvf = new ChartVisualFragments();
            cvf.initData(ce, profileId, false);
            ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(cvf);
        }
    }

    @Override
    public void onShareData(final ArrayList<Integer> selectedId) {
        // selectedId is final so the dialog callbacks can capture it, and each share path builds
        // its own ShareRecordRequest from it.
        ShareSelectionDialog ssd = new ShareSelectionDialog();
        ssd.setListener(new ShareSelectionDialog.ShareSelectionDialogListener() {
            @Override
            public void onProviderClick(DoctorEntity d) {
                ShareRecordRequest srr = new ShareRecordRequest();
                srr.setIds(selectedId);

                srr.setProvider_id("" + d.getId());

                // A provider with a work email is sent directly. Otherwise the user types an
                // address and the request still goes through sendProvider, which keeps
                // provider_id.
                if (!StringUtil.checkNullString(d.getWorkEmail()).isEmpty()) {
                    sendProvider(srr, d.getWorkEmail());
                } else {
                    openShareEmailDialog(srr, true);
                }
            }

            @Override
            public void onEmailClick() {
                ShareRecordRequest srr = new ShareRecordRequest();
                srr.setIds(selectedId);

                openShareEmailDialog(srr, false);
            }

            @Override
            public void onPDFClick() {
                // The PDF request starts only when the notice alert is dismissed through this
                // listener.
                AlertDialog.AlertDialogListener listener = new AlertDialog.AlertDialogListener() {
                    @Override
                    public void onDismmisClick() {
                        ShareRecordRequest srr = new ShareRecordRequest();
                        srr.setIds(selectedId);

                        downloadPDF(srr);
                    }
                };


                getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.notice),
                        getResources().getString(R.string.download_pdf_alert),
                        getResources().getString(R.string.ok),
                        listener);
            }

            @Override
            public void onCancelClick() {

            }
        });

        // The profile id is passed to the dialog only when a profile is selected.
        if (selectedProfile != null) {
            ssd.setProfileId(selectedProfile.getId());
        }

        ssd.show(getBaseActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onDeleteData(ArrayList<Integer> selectedId) {

    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    protected void initSearchHint() {
        super.initSearchHint();
        searchInputText.setHint(getResources().getString(R.string.search_statistic));
    }

    /**
     * add data stats
     */
    private void initAddStatisticDialog() {

        // When offline, only an alert is shown and no dialog opens.
        if (FunctionUtil.isConnected(getBaseActivity())) {
            // Three cases: cached data opens the dialog at once, no selected profile opens it with
            // an empty list, and otherwise the top charts are fetched first.
            if (topData.isEmpty()) {

                if (selectedProfile != null) {
                    TaskGetTopChartInfo taskGetTopChartInfo = new TaskGetTopChartInfo(getBaseActivity()) {
                        @Override
                        protected void onSuccessGetTopCharts(List<ChartInfoEntity> cies) {
                            // The task unregisters itself before checking the fragment, so it is
                            // removed even when the result is dropped.
                            removeTask(this);

                            if (isFragmentSafety()) {
                                topData.clear();
                                topData.addAll(cies);
                                openFilterDialog();
                            }
                        }

                        @Override
                        protected void onFailedGetTopChart(String message) {
                            removeTask(this);

                            if (isFragmentSafety()) {
                                // A failed fetch still opens the dialog, using whatever topData
                                // holds, which is empty at this point.
                                openFilterDialog();
                            }

                        }
                    };

                    registerTask(taskGetTopChartInfo);

                    // The thread pool executor lets this task run alongside other AsyncTasks
                    // instead of waiting in the default serial queue.
                    taskGetTopChartInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedProfile.getId());
                } else {
                    openFilterDialog();
                }
            } else {
                openFilterDialog();
            }

        } else {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                    getResources().getString(R.string.error_connection_offline));
        }


    }

    private void openFilterDialog() {
        StatisticFilterDialog sfd = new StatisticFilterDialog();
        // A single pick is wrapped in a one-element list so both callbacks hand
        // AddStatisticFragment a list, together with the full cached topData.
        sfd.initData(topData, new StatisticFilterDialog.StatistikOnClickListener() {
            @Override
            public void onClick(StatisticFilterDialog sfd, ChartInfoEntity cie) {
                AddStatisticFragment asf = new AddStatisticFragment();
                ArrayList<ChartInfoEntity> currentData = new ArrayList<>();
                currentData.add(cie);
                asf.initData(getBaseActivity(), currentData, profileId);
                asf.initTopData(topData);
                DashboardActivity.instance.pushFragmentDashboard(asf);
            }

            @Override
            public void onClickMultipe(StatisticFilterDialog sfd, ArrayList<ChartInfoEntity> selectedData) {
                AddStatisticFragment asf = new AddStatisticFragment();
                asf.initData(getBaseActivity(), selectedData, profileId);
                asf.initTopData(topData);
                DashboardActivity.instance.pushFragmentDashboard(asf);
            }
        });

        sfd.show(getBaseActivity().getSupportFragmentManager(), null);
    }

    private void downloadPDF(ShareRecordRequest srr) {
        // On success the returned URL is opened with ACTION_VIEW when it is not null. Either way
        // the screen leaves selection mode: the selection is cleared, the menu is reset to type 0,
        // the add button stays hidden for access-code sessions and the adapter stops select mode.
        TaskShareStatistik taskShareStatistik = new TaskShareStatistik(getBaseActivity()) {
            @Override
            protected void onSuccessShareStatistik(ShareRecordResponse srr) {
                removeTask(this);

                if (isFragmentSafety()) {


                    // Inside this callback srr is the response, which shadows the request
                    // parameter of downloadPDF.
                    if (srr.getUrl() != null)  {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(srr.getUrl()));
                        startActivity(browserIntent);
                    }




                    resetSelectionData();
                    getBaseActivity().setMenuType(0);

                    if (APP.isAccessCode(getBaseActivity())) {
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                    }

                    baseAdapter.setSelectedMode(false);




                }
            }

            @Override
            protected void onFailedShareStatistik(String message) {
                removeTask(this);

                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }
        };

        registerTask(taskShareStatistik);
        taskShareStatistik.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srr);
    }


    private void sendShareEmail(final ShareRecordRequest srr) {


        // The recipient was already set by openShareEmailDialog, so the success message names the
        // address the user typed.
        TaskShareStatistik taskShareStatistik = new TaskShareStatistik(getBaseActivity()) {
            @Override
            protected void onSuccessShareStatistik(ShareRecordResponse response) {
                removeTask(this);

                if (isFragmentSafety()) {
                    String message = getResources().getString(R.string.share_email_success) + " " + srr.getRecipient();
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                    resetSelectionData();
                    getBaseActivity().setMenuType(0);
                    if (APP.isAccessCode(getBaseActivity())) {
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                    }
                    baseAdapter.setSelectedMode(false);
                }
            }

            @Override
            protected void onFailedShareStatistik(String message) {
                removeTask(this);

                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }
        };

        registerTask(taskShareStatistik);
        taskShareStatistik.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srr);
    }

    private void sendProvider(ShareRecordRequest srr, final String email) {

        // The request carries both the provider id and the recipient email. When called from the
        // email dialog, the recipient has already been set to the same value.
        srr.setRecipient(email);
        TaskShareStatistik taskShareStatistik = new TaskShareStatistik(getBaseActivity()) {
            @Override
            protected void onSuccessShareStatistik(ShareRecordResponse srr) {
                removeTask(this);

                if (isFragmentSafety()) {
                    // The success message uses the captured email parameter, because srr in this
                    // callback is the response.
                    String message = getResources().getString(R.string.share_email_success) + " " + email;
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                    resetSelectionData();
                    getBaseActivity().setMenuType(0);
                    if (APP.isAccessCode(getBaseActivity())) {
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                    }
                    baseAdapter.setSelectedMode(false);
                }
            }

            @Override
            protected void onFailedShareStatistik(String message) {
                removeTask(this);

                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }
        };

        registerTask(taskShareStatistik);
        taskShareStatistik.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srr);
    }

    private void openShareEmailDialog(final ShareRecordRequest srr, final boolean isProvider) {
        // The typed address is read only when Send is pressed. An invalid address shows an alert,
        // and since the builder's buttons close the dialog, the user must start the share again.
        final EditText txtUrl = new EditText(getActivity());

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.share_record))
                .setMessage(getResources().getString(R.string.email_dialog_content))
                .setView(txtUrl)
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String textFromUrl = txtUrl.getText().toString();

                        if (!StringUtil.isValidEmail(textFromUrl)) {
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "Invalid Email Address");
                        } else {


                            srr.setRecipient(textFromUrl);

                            // A provider share goes to sendProvider to keep the provider id; a
                            // plain email share goes to sendShareEmail.
                            if (isProvider) {
                                sendProvider(srr, textFromUrl);
                            } else {
                                sendShareEmail(srr);
                            }
                        }
                    }
                })


                .setNegativeButton(getResources().getString(R.string.cancel2), new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog, and no request is sent.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

}
