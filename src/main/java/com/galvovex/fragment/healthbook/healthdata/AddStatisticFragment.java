/*
 * Builds a form screen where values for one or more health chart entries are entered under a
 * shared record date and note, then sent to the server as one batch. initData turns chart-info
 * entities into the resultData snapshot, updateUI rebuilds the form views from it through
 * prepareFormData, and generateResult reads the views back into a fresh snapshot before state
 * saving, before the add dialog opens and before submit. When topData is set, the action bar's
 * right icon opens a filter dialog whose picks are inserted as new rows at the top of the form.
 * The done button checks connectivity and isValid, then generateRequestData flattens the snapshot
 * into a ListAddStatisticRequest that TaskAddStatistikParents sends; on success the screen goes
 * back and may open the chart of a single saved entry. Callers configure the fragment with
 * initData and the init* setters, while a recreated fragment reads the same values from its saved
 * Bundle in onCreate.
 */
package com.galvovex.fragment.healthbook.healthdata;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskAddStatistikParents;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.ChartInfo;
import com.galvovex.database.ChartVisual;
import com.galvovex.database.Profile;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.StatisticFilterDialog;
import com.galvovex.fragment.dialog.YesNoDialog;
import com.galvovex.model.AddStatistikParentRequest;
import com.galvovex.model.Request.AddStatisticChildRequest;
import com.galvovex.model.Request.AddStatisticRequest;
import com.galvovex.model.Request.AddStatisticResultRequest;
import com.galvovex.model.Request.ListAddStatisticRequest;
import com.galvovex.model.Request.MultipleAddStatisticRequest;
import com.galvovex.model.Response.AddStatistikResponse;
import com.galvovex.model.Response.ListAddStatistikResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.DateInput;
import com.galvovex.view.StatisticChildView;
import com.galvovex.view.StatistikParentView;
import com.galvovex.view.StatistiticFormView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AddStatisticFragment extends BaseFragmentWithActionBar implements View.OnClickListener {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; the stored key is the
     * string value, not the constant name, so PARENT_RESULTS is saved under "RESULT_DATA" and
     * changing a value would make older saved states unreadable.
     */
    static final String PARENT_RESULTS = "RESULT_DATA";
    static final String TOP_DATA = "TOP_DATA";
    static final String SELECTED_PROFILE_ID = "PROF_ID";
    static final String TITLES = "TITLES";
    static final String ISHEADERHIDDEN = "ISHEADERHIDDEN";

    /**
     * Year-month-day pattern with dashes used to round-trip the record date between the resultData
     * string and the DateInput: initData and generateResult format with it and prepareFormData
     * parses with it, so all three must keep the same pattern.
     */
    SimpleDateFormat sdf_raw = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");


    /**
     * Full list of chart entries offered by the filter dialog; whether it is non-null decides if
     * the add icon is shown, if the right-icon handler does anything, and if form rows get a
     * delete button.
     */
    ArrayList<ChartInfoEntity> topData;
    /**
     * Snapshot of the form: one AddStatisticResultRequest per row plus the date and notes strings;
     * prepareFormData draws it, generateResult rebuilds it from the views, and generateRequestData
     * reads it to build the upload.
     */
    private MultipleAddStatisticRequest resultData;

    /**
     * Container for the row views; generateResult and isValid cast each child to
     * StatistiticFormView and skip any child that fails the cast.
     */
    private LinearLayout formLayout;
    private DateInput recordDate;
    private EditText notesText;
    private TextInputLayout notesLayout;
    private ScrollView scrollView;
    private Button doneButton;

    /**
     * Copied onto every request and child request built here; stays 0 unless initData sets it or
     * the saved Bundle restores it.
     */
    int profileId = 0;

    private Profile profileDB;
    /**
     * Local chart-info table, used to load a parent's child entries and, in generateRequestData,
     * to look up labels, units and classification by id.
     */
    private ChartInfo chartInfoDB;

    /**
     * When true, a successful save only goes back instead of also opening the saved chart; unlike
     * title and isHeaderHidden it is not written to the saved Bundle.
     */
    boolean isFromDetail = false;
    String names;
    String title;
    /**
     * Applied to every row view as it is built, hiding that view's header section.
     */
    boolean isHeaderHidden = false;

    /**
     * Resets isFromDetail, isHeaderHidden and title before building, so initFromDetail,
     * initHeaderHidden and initTitle have to be called after this method or their values are
     * overwritten. Each entity becomes one row request with empty value, notes and time, so every
     * view starts blank, and the record date defaults to today.
     */
    public void initData(Context context, ArrayList<ChartInfoEntity> data, int profileId) {
        this.isFromDetail = false;
        this.isHeaderHidden = false;
        this.title = "";

        this.profileId = profileId;

        resultData = new MultipleAddStatisticRequest();
        ArrayList<AddStatisticResultRequest> results = new ArrayList<AddStatisticResultRequest>();
        // Every row gets exactly one of childsResult or parentResult set and the other left null;
        // prepareFormData and generateRequestData both branch on which one is non-null.
        for (ChartInfoEntity chartInfoEntity : data) {

            AddStatisticResultRequest statisticResultRequest = new AddStatisticResultRequest();

            String name = chartInfoEntity.getLabel_en();
            name = StringUtil.checkNullString(name);
            name = StringUtil.capitalizeString(name);
            names = name;

            AddStatisticRequest statisticRequest = null;
            AddStatistikParentRequest statistikParentRequest = null;

            // A parent entity gets a child request for each chart-info row whose parent id matches
            // its id; a null result from the table leaves the parent with an empty child list
            // rather than failing.
            if (chartInfoEntity.isParent()) {
                //bikin parent
                statistikParentRequest = new AddStatistikParentRequest();

                statistikParentRequest.setChart_info_id(chartInfoEntity.getId() + "");
                statistikParentRequest.setName_en(StringUtil.checkNullString(chartInfoEntity.getLabel_en()));
                statistikParentRequest.setName_id(StringUtil.checkNullString(chartInfoEntity.getLabel_id()));
                statistikParentRequest.setTime("");

                // Opened with the context passed by the caller rather than getBaseActivity(),
                // since this method takes its own context.
                chartInfoDB = new ChartInfo(context);
                List<ChartInfoEntity> listChild = chartInfoDB.getChartInfoByParentId(chartInfoEntity.getId());
                List<AddStatisticRequest> listChildResult = new ArrayList<AddStatisticRequest>();

                if (listChild != null) {
                    for (ChartInfoEntity childData : listChild) {
                        AddStatisticRequest statisticRequestSub = new AddStatisticRequest();

                        statisticRequestSub.setChart_info_id(childData.getId() + "");
                        statisticRequestSub.setName_en(StringUtil.checkNullString(childData.getLabel_en()));
                        statisticRequestSub.setName_id(StringUtil.checkNullString(childData.getLabel_id()));
                        statisticRequestSub.setClassification(StringUtil.checkNullString(childData.getClassification()));

                        statisticRequestSub.setProfile_id(this.profileId);
                        // An empty time has no ":", so generateRequestData later uses the current
                        // clock time for this row unless the user enters a time.
                        statisticRequestSub.setValue("");
                        statisticRequestSub.setValue_unit(StringUtil.checkNullString(childData.getUnit()));
                        statisticRequestSub.setNotes("");
                        statisticRequestSub.setTime("");

                        listChildResult.add(statisticRequestSub);
                    }
                }
                statistikParentRequest.setChildValues(listChildResult);
            } else {
                statisticRequest = new AddStatisticRequest();

                statisticRequest.setChart_info_id(chartInfoEntity.getId() + "");
                statisticRequest.setName_en(StringUtil.checkNullString(chartInfoEntity.getLabel_en()));
                statisticRequest.setName_id(StringUtil.checkNullString(chartInfoEntity.getLabel_id()));
                statisticRequest.setClassification(StringUtil.checkNullString(chartInfoEntity.getClassification()));

                statisticRequest.setProfile_id(this.profileId);
                statisticRequest.setValue("");
                statisticRequest.setValue_unit(StringUtil.checkNullString(chartInfoEntity.getUnit()));
                statisticRequest.setNotes("");
                statisticRequest.setTime("");
            }
            // Both setters always run, so the branch that was not taken stores null into its slot.
            statisticResultRequest.setChildsResult(statisticRequest);
            statisticResultRequest.setParentResult(statistikParentRequest);
            results.add(statisticResultRequest);
        }

        // If formatting fails the date string stays empty, prepareFormData then fails to parse it
        // and falls back to the current date, so the form still shows today.
        Date now = new Date();
        String dateNow = "";
        try {
            dateNow = sdf_raw.format(now);
        } catch (Exception e) {

        }

        resultData.setDatesResults(dateNow);
        resultData.setNotesResults("");
        resultData.setFormData(results);
    }

    /**
     * When true, a successful save only pops this screen instead of pushing the chart view for a
     * single saved entry.
     */
    public void initFromDetail(boolean isFromDetail) {
        this.isFromDetail = isFromDetail;
    }

    /**
     * Only affects row views created after the call, since the flag is read as each view is built.
     */
    public void initHeaderHidden(boolean isHeaderHidden) {
        this.isHeaderHidden = isHeaderHidden;
    }

    /**
     * A null or empty title makes getPageTitle fall back to the default add-statistic string.
     */
    public void initTitle(String title) {
        this.title = title;
    }

    /**
     * Passing a non-null list enables the add icon, the filter dialog and delete buttons on rows;
     * passing null disables all three.
     */
    public void initTopData(ArrayList<ChartInfoEntity> allChartinfo) {
        this.topData = allChartinfo;
    }

    /**
     * chartInfoDB is recreated on every creation because generateRequestData queries it and a
     * recreated fragment never runs initData. Restored values only replace resultData and topData
     * when the Bundle holds them, while profileId, title and isHeaderHidden are always
     * overwritten, with 0, null and false when missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chartInfoDB = new ChartInfo(getBaseActivity());
        if (savedInstanceState != null) {
            MultipleAddStatisticRequest result = (MultipleAddStatisticRequest) savedInstanceState.getSerializable(PARENT_RESULTS);
            if (result != null)
                resultData = result;

            try {
                // Unchecked cast of the serialized list; any failure is swallowed and the previous
                // topData is kept.
                ArrayList<ChartInfoEntity> tempTopData = (ArrayList<ChartInfoEntity>) savedInstanceState.getSerializable(TOP_DATA);
                if (tempTopData != null) {
                    topData = tempTopData;
                }
            } catch (Exception e) {
            }

            profileId = savedInstanceState.getInt(SELECTED_PROFILE_ID);
            title = savedInstanceState.getString(TITLES);
            isHeaderHidden = savedInstanceState.getBoolean(ISHEADERHIDDEN);
        }

    }

    /**
     * setUICallbacks, prepareFormData, generateResult and isValid all dereference these views, so
     * they depend on this binding having happened first.
     */
    @Override
    public void initView(View currentView) {
        getBaseActivity().setDefaultActionbarIcon();

        recordDate = (DateInput) currentView.findViewById(R.id.add_statistic_input_date);
        notesText = (EditText) currentView.findViewById(R.id.add_statistic_input_notes);
        notesLayout = (TextInputLayout) currentView.findViewById(R.id.add_statistic_label_notes);
        formLayout = (LinearLayout) currentView.findViewById(R.id.add_statistic_form_layout);
        scrollView = (ScrollView) currentView.findViewById(R.id.add_statistic_scroll_layout);
        doneButton = (Button) currentView.findViewById(R.id.add_statistic_btn_submit);

        recordDate.setHint(getResources().getString(R.string.the_date));
        // Records a screen-view analytics event with fixed category strings.
        LogTrackContent.setViewEvent("ADD HEALTH DATA", "HEALTH DATA", "HEALTH DATA-2");

    }

    @Override
    public void setUICallbacks() {
        //actionbar callbacks
        getBaseActivity().setActionbarListener(new OnActionbarListener() {

            @Override
            public void onSelectIconClick() {
            }

            // Ignored unless topData is set. The current views are first read into resultData so
            // edits are kept and the ids already on the form can be collected; those ids are
            // passed as hidden so the dialog does not offer an entry twice, e.g. rows with chart
            // ids "12" and "30" give idHidden [12, 30].
            @Override
            public void onRightIconClick() {
                if (topData != null) {
                    resultData = generateResult();
                    ArrayList<Integer> idHidden = new ArrayList<>();
                    for (AddStatisticResultRequest tempResult : resultData.getFormData()) {
                        AddStatisticRequest child = tempResult.getChildsResult();
                        AddStatistikParentRequest parent = tempResult.getParentResult();
                        // Rows whose chart id is missing or not numeric end up at -1 and are left
                        // out of the hidden list, so the dialog may still offer them.
                        int id = -1;
                        try {
                            id = child != null ? Integer.parseInt(child.getChart_info_id()) :
                                    parent != null ? Integer.parseInt(parent.getChart_info_id()) : -1;
                        } catch (Exception e) {
                            id = -1;
                        }
                        if (id >= 0) {
                            idHidden.add(id);
                        }
                    }
                    StatisticFilterDialog statisticFilterDialog = new StatisticFilterDialog();
                    statisticFilterDialog.initData(topData, new StatisticFilterDialog.StatistikOnClickListener() {
                        @Override
                        public void onClickMultipe(StatisticFilterDialog dialog, ArrayList<ChartInfoEntity> selectedData) {
                            // Reversing and then inserting each item at index 0 keeps the dialog's
                            // order: picks [A, B, C] become [C, B, A], and inserting each at the
                            // top yields A, B, C above the rows already on the form.
                            Collections.reverse(selectedData);
                            for (ChartInfoEntity chartInfoEntity : selectedData) {
                                if (chartInfoEntity.isParent()) {
                                    //bikin parent
                                    AddStatistikParentRequest statistikParentRequest = new AddStatistikParentRequest();

                                    statistikParentRequest.setChart_info_id(chartInfoEntity.getId() + "");
                                    statistikParentRequest.setName_en(StringUtil.checkNullString(chartInfoEntity.getLabel_en()));
                                    statistikParentRequest.setName_id(StringUtil.checkNullString(chartInfoEntity.getLabel_id()));
                                    statistikParentRequest.setTime("");

                                    chartInfoDB = new ChartInfo(getBaseActivity());
                                    List<ChartInfoEntity> listChild = chartInfoDB.getChartInfoByParentId(chartInfoEntity.getId());
                                    List<AddStatisticRequest> listChildResult = new ArrayList<AddStatisticRequest>();

                                    if (listChild != null) {
                                        for (ChartInfoEntity childData : listChild) {
                                            AddStatisticRequest statisticRequestSub = new AddStatisticRequest();

                                            statisticRequestSub.setChart_info_id(childData.getId() + "");
                                            statisticRequestSub.setName_en(StringUtil.checkNullString(childData.getLabel_en()));
                                            statisticRequestSub.setName_id(StringUtil.checkNullString(childData.getLabel_id()));
                                            statisticRequestSub.setClassification(StringUtil.checkNullString(childData.getClassification()));

                                            statisticRequestSub.setProfile_id(profileId);
                                            statisticRequestSub.setValue("");
                                            statisticRequestSub.setValue_unit(StringUtil.checkNullString(childData.getUnit()));
                                            statisticRequestSub.setNotes("");
                                            statisticRequestSub.setTime("");

                                            listChildResult.add(statisticRequestSub);
                                        }
                                    }
                                    statistikParentRequest.setChildValues(listChildResult);

                                    // Overrides the delete hook so removal waits for a
                                    // confirmation dialog; the view leaves formLayout only on Yes,
                                    // and since generateResult reads the layout, the removed row
                                    // drops out of the next snapshot and submit.
                                    StatistikParentView parentView = new StatistikParentView(getBaseActivity()) {
                                        @Override
                                        protected void deleteViewonData(StatistikParentView context, AddStatistikParentRequest data) {
                                            super.deleteViewonData(context, data);
                                            final StatistikParentView finalParent = context;
                                            YesNoDialog dialog = new YesNoDialog();
                                            String message = getResources().getString(R.string.delete_record_alert3);
                                            dialog.setTitleandContent(getResources().getString(R.string.confirmation), message);
                                            dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
                                            dialog.setListener(new YesNoDialog.YesNoDialogListener() {
                                                @Override
                                                public void onYesClicked() {
                                                    final ViewManager parent = (ViewManager) finalParent.getParent();
                                                    parent.removeView(finalParent);
                                                }

                                                @Override
                                                public void onNoClicked() {
                                                }
                                            });
                                            dialog.show(getBaseActivity().getSupportFragmentManager(), null);
                                        }
                                    };
                                    // topData was checked as non-null before the dialog opened, so
                                    // rows added here get a delete button unless topData changes
                                    // in between.
                                    parentView.initData(statistikParentRequest);
                                    if (topData != null)
                                        parentView.showDeleteBtn(true);
                                    else
                                        parentView.showDeleteBtn(false);
                                    if (isHeaderHidden)
                                        parentView.showHeaderView(false);
                                    else
                                        parentView.showHeaderView(true);
                                    // Index 0 puts the new row at the top of the form, above rows
                                    // built by prepareFormData.
                                    formLayout.addView(parentView, 0);
                                } else {
                                    // Single entries get the same blank request that initData
                                    // builds, so value, notes and time start empty.
                                    AddStatisticRequest currentRequest = new AddStatisticRequest();

                                    currentRequest.setChart_info_id(chartInfoEntity.getId() + "");
                                    currentRequest.setName_en(StringUtil.checkNullString(chartInfoEntity.getLabel_en()));
                                    currentRequest.setName_id(StringUtil.checkNullString(chartInfoEntity.getLabel_id()));
                                    currentRequest.setClassification(StringUtil.checkNullString(chartInfoEntity.getClassification()));

                                    currentRequest.setProfile_id(profileId);
                                    currentRequest.setValue("");
                                    currentRequest.setValue_unit(StringUtil.checkNullString(chartInfoEntity.getUnit()));
                                    currentRequest.setNotes("");
                                    currentRequest.setTime("");

                                    // Same confirm-then-remove delete flow as the parent view
                                    // above, applied to a single-entry row.
                                    StatisticChildView currentView = new StatisticChildView(getBaseActivity()) {
                                        @Override
                                        protected void deleteViewonData(StatisticChildView context, AddStatisticRequest data) {
                                            super.deleteViewonData(context, data);
                                            final StatisticChildView finalChild = context;
                                            YesNoDialog dialog = new YesNoDialog();
                                            String message = getResources().getString(R.string.delete_record_alert3);
                                            dialog.setTitleandContent(getResources().getString(R.string.confirmation), message);
                                            dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
                                            dialog.setListener(new YesNoDialog.YesNoDialogListener() {
                                                @Override
                                                public void onYesClicked() {
                                                    final ViewManager parent = (ViewManager) finalChild.getParent();
                                                    parent.removeView(finalChild);
                                                }

                                                @Override
                                                public void onNoClicked() {
                                                }
                                            });
                                            dialog.show(getBaseActivity().getSupportFragmentManager(), null);
                                        }
                                    };
                                    currentView.initData(currentRequest);
                                    if (topData != null)
                                        currentView.showDeleteBtn(true);
                                    else
                                        currentView.showDeleteBtn(false);
                                    if (isHeaderHidden)
                                        currentView.showHeaderView(false);
                                    else
                                        currentView.showHeaderView(true);
                                    formLayout.addView(currentView, 0);
                                }

                            }
                            // Scrolls to the top, where the new rows were inserted, so they are
                            // visible.
                            scrollView.smoothScrollTo(0, 0);
                        }

                        @Override
                        public void onClick(StatisticFilterDialog dialog, ChartInfoEntity selectedData) {
                        }
                    });
                    // Hidden ids must be set before show so the dialog can leave them out when it
                    // builds its list.
                    statisticFilterDialog.initHiddenData(idHidden);
                    statisticFilterDialog.show(getBaseActivity().getSupportFragmentManager(), null);

                }
            }

            @Override
            public void onRight2IconClick() {
            }

            // The left icon acts as the activity's back action.
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }
        });

        //listeners
        doneButton.setOnClickListener(this);
    }

    /**
     * Order matters: generateResult must refresh resultData from the views before
     * generateRequestData reads it. Offline, only an alert is shown; invalid input shows isValid's
     * own alerts and nothing is sent. The task runs on the thread-pool executor rather than the
     * default serial executor.
     */
    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            if (FunctionUtil.isConnected(getBaseActivity())) {
                if (isValid()) {
                    resultData = generateResult();
                    final ListAddStatisticRequest requestData = generateRequestData();
                    TaskAddStatistikParents addTask = new TaskAddStatistikParents(getBaseActivity()) {
                        @Override
                        protected void onSuccessSaveChart(ListAddStatistikResponse list) {
                            // The task is unregistered first, and the activity is touched only if
                            // isFragmentSafety() still allows it.
                            removeTask(this);
                            if (isFragmentSafety()) {
                                // Goes back first; only when not opened from a detail screen and
                                // exactly one statistic comes back does it look up that chart
                                // locally and push its chart view, so two or more saved entries,
                                // or a chart missing locally, end with just the back navigation.
                                getBaseActivity().onBackPressed();
                                if (!isFromDetail) {
                                    List<AddStatistikResponse> listResponses = list.getStatistics();
                                    if (listResponses != null) {
                                        if (listResponses.size() == 1) {
                                            AddStatistikResponse statistikResponse = listResponses.get(0);
                                            ChartEntity chartEntity = new ChartVisual(AddStatisticFragment.this.getContext()).getChartById(statistikResponse.getId());
                                            if (chartEntity != null) {
                                                ChartVisualFragments chartVisualFragments = new ChartVisualFragments();
                                                chartVisualFragments.initData(chartEntity, false, true, profileId);
                                                DashboardActivity.instance.pushFragmentDashboard(chartVisualFragments);
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        @Override
                        protected void onFailedSaveData(String message) {
                            removeTask(this);
                            if (isFragmentSafety()) {
                                // The server message is appended after the localized failure text
                                // with a single space between them.
                                String finalmessage = getResources().getString(R.string.failed_add_data) + " " + message;
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), finalmessage);
                            }
                        }
                    };
                    // Registered before execution, matching the removeTask calls in both result
                    // callbacks.
                    registerTask(addTask);
                    addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestData);
                }
            } else {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
            }
        }
    }

    /**
     * Each call wipes and rebuilds the form from resultData, so edits in the views survive only if
     * generateResult ran before it, as it does in onSaveInstanceState and the right-icon handler.
     * The add icon is set only when topData is non-null.
     */
    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        if (this.topData != null) {
            getBaseActivity().setRightIcon(R.drawable.icon_add_purple);
        }
        getBaseActivity().showSelectBtn(false);

        if (resultData != null) {
            prepareFormData();
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.add_statistic_layout;
    }

    /**
     * A null or blank title falls back to the default add-statistic string, because
     * checkNullString turns null into something isEmpty can test.
     */
    @Override
    public String getPageTitle() {
        String temp = StringUtil.checkNullString(title);
        if (!temp.isEmpty()) {
            return this.title;
        }
        return getBaseActivity().getResources().getString(R.string.add_statistic_title);
    }

    /**
     * Rows are appended in snapshot order, unlike the dialog which inserts at the top; a row is
     * drawn as a single entry when childsResult is set, otherwise as a parent, and a row with
     * neither is skipped.
     */
    private void prepareFormData() {
        formLayout.removeAllViews();
        List<AddStatisticResultRequest> tempResults = resultData.getFormData();
        if (tempResults != null) {
            for (AddStatisticResultRequest tempRequest : tempResults) {
                if (tempRequest.getChildsResult() != null) {
                    StatisticChildView tempForm = new StatisticChildView(getBaseActivity()) {
                        @Override
                        protected void deleteViewonData(StatisticChildView context, AddStatisticRequest data) {
                            super.deleteViewonData(context, data);
                            final StatisticChildView finalChild = context;
                            YesNoDialog dialog = new YesNoDialog();
                            String message = getResources().getString(R.string.delete_record_alert3);
                            dialog.setTitleandContent(getResources().getString(R.string.confirmation), message);
                            dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
                            dialog.setListener(new YesNoDialog.YesNoDialogListener() {
                                @Override
                                public void onYesClicked() {
                                    final ViewManager parent = (ViewManager) finalChild.getParent();
                                    parent.removeView(finalChild);
                                }

                                @Override
                                public void onNoClicked() {
                                }
                            });
                            dialog.show(getBaseActivity().getSupportFragmentManager(), null);
                        }
                    };
                    tempForm.initData(tempRequest.getChildsResult());
                    if (topData != null)
                        tempForm.showDeleteBtn(true);
                    else
                        tempForm.showDeleteBtn(false);
                    if (isHeaderHidden)
                        tempForm.showHeaderView(false);
                    else
                        tempForm.showHeaderView(true);
                    formLayout.addView(tempForm);
                } else if (tempRequest.getParentResult() != null) {
                    StatistikParentView tempForm = new StatistikParentView(getBaseActivity()) {
                        @Override
                        protected void deleteViewonData(StatistikParentView context, AddStatistikParentRequest data) {
                            super.deleteViewonData(context, data);
                            final StatistikParentView finalParent = context;
                            YesNoDialog dialog = new YesNoDialog();
                            String message = getResources().getString(R.string.delete_record_alert3);
                            dialog.setTitleandContent(getResources().getString(R.string.confirmation), message);
                            dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
                            dialog.setListener(new YesNoDialog.YesNoDialogListener() {
                                @Override
                                public void onYesClicked() {
                                    final ViewManager parent = (ViewManager) finalParent.getParent();
                                    parent.removeView(finalParent);
                                }

                                @Override
                                public void onNoClicked() {
                                }
                            });
                            dialog.show(getBaseActivity().getSupportFragmentManager(), null);
                        }
                    };
                    tempForm.initData(tempRequest.getParentResult());
                    if (topData != null)
                        tempForm.showDeleteBtn(true);
                    else
                        tempForm.showDeleteBtn(false);
                    if (isHeaderHidden)
                        tempForm.showHeaderView(false);
                    else
                        tempForm.showHeaderView(true);
                    formLayout.addView(tempForm);
                }
            }
        }

        // Notes are trimmed before being shown, matching the trim that generateResult applies when
        // reading them back.
        String notes = StringUtil.checkNullString(resultData.getNotesResults());
        notes = notes.trim();
        notesText.setText(notes);

        // An empty or unparsable stored date leaves the current date in place, so the date input
        // is never given a failed parse result.
        String tempDate = StringUtil.checkNullString(resultData.getDatesResults());
        Date date = new Date();
        try {
            date = sdf_raw.parse(tempDate);
        } catch (Exception e) {

        }
        recordDate.setDate(date);
    }


    /**
     * Rebuilds resultData from the live views before saving, so a recreated fragment shows the
     * user's current rows, values, notes and date rather than the initial snapshot; this needs the
     * views from initView to exist.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_PROFILE_ID, profileId);
        outState.putString(TITLES, title);
        outState.putBoolean(ISHEADERHIDDEN, isHeaderHidden);
        outState.putSerializable(TOP_DATA, topData);
        resultData = generateResult();
        outState.putSerializable(PARENT_RESULTS, resultData);
    }


    /**
     * Walks formLayout top to bottom, so the snapshot keeps on-screen order including rows added
     * at the top and leaves out removed rows. Each view reports whether it is a parent, and only
     * the matching slot is filled from it. A child that is not a StatistiticFormView is skipped
     * after printing the exception.
     */
    private MultipleAddStatisticRequest generateResult() {
        MultipleAddStatisticRequest results = new MultipleAddStatisticRequest();
        List<AddStatisticResultRequest> finalFormData = new ArrayList<AddStatisticResultRequest>();
        for (int i = 0; i < formLayout.getChildCount(); i++) {
            try {
                AddStatisticResultRequest tempData = new AddStatisticResultRequest();

                StatistiticFormView form = (StatistiticFormView) formLayout.getChildAt(i);

                AddStatisticRequest statisticRequest = null;
                AddStatistikParentRequest parentRequest = null;

                if (form.isParent()) {
                    parentRequest = form.getParentData();
                } else {
                    statisticRequest = form.getChildData();
                }
                tempData.setChildsResult(statisticRequest);
                tempData.setParentResult(parentRequest);

                finalFormData.add(tempData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Notes are trimmed and the date is stored in the dashed year-month-day form that
        // prepareFormData parses back.
        results.setNotesResults(notesText.getText().toString().trim());
        results.setDatesResults(sdf_raw.format(recordDate.getDate()));

        results.setFormData(finalFormData);
        return results;
    }

    /**
     * Checks every check before returning so every problem is flagged at once: any row with an
     * empty field shows the complete-fields alert, an empty date puts an error on the date input
     * and clears it otherwise, and a form with no rows shows a separate alert. For example, one
     * row with an empty field plus no date shows the alert and marks the date.
     */
    private boolean isValid() {
        boolean isValid = true;
        int total = 0;

        for (int i = 0; i < formLayout.getChildCount(); i++) {
            try {
                StatistiticFormView item = (StatistiticFormView) formLayout.getChildAt(i);
                if (item.isFieldEmpty()) {
                    isValid = false;
                }
                // Counts every row that passed the cast, filled or not; only an empty form, or one
                // with no castable rows, trips the total check.
                total++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!isValid) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.alert_completes));
        }

        if (recordDate.getDateString().isEmpty()) {
            isValid = false;
            recordDate.setError(getResources().getString(R.string.required_date_event));
        } else {
            recordDate.setError("");
        }

        if (total < 1) {
            isValid = false;
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.alert_type));
        }

        return isValid;
    }

    /**
     * Produces one upload entry per snapshot row, stamped with profileId and the notes text as
     * typed. The timestamp joins the record date with the row's time, and chart id, labels, unit
     * and classification come from the local table when the id is found there, otherwise from the
     * row itself with classification set to "blood_test".
     */
    private ListAddStatisticRequest generateRequestData() {
        ListAddStatisticRequest result = new ListAddStatisticRequest();
        List<AddStatisticRequest> statistics = new ArrayList<>();


        for (AddStatisticResultRequest res : resultData.getFormData()) {
            AddStatisticRequest statisticRequest = new AddStatisticRequest();


            statisticRequest.setProfile_id(this.profileId);
            // Notes are read straight from the field here, without the trim generateResult
            // applies.
            statisticRequest.setNotes(notesText.getText().toString());

            //CHILD
            if (res.getChildsResult() != null) {
                AddStatisticRequest child = res.getChildsResult();

                statisticRequest.setValue(child.getValue());

                //generate time
                int hour = 0;
                int minute = 0;
                int second = 0;

                // A time with ":" gives hour and minute with seconds 0, e.g. "07:30" becomes
                // 07:30:00 on the record date; non-numeric parts such as "ab:cd" leave both at 0,
                // i.e. midnight; a time without ":" takes the current clock's hour, minute and
                // second.
                String tempTime = StringUtil.checkNullString(child.getTime());
                if (tempTime.contains(":")) {
                    String arrayTemp[] = tempTime.split(":");
                    try {
                        hour = Integer.parseInt(arrayTemp[0]);
                        minute = Integer.parseInt(arrayTemp[1]);
                    } catch (Exception e) {

                    }
                } else {
                    Date nowTime = new Date();
                    Calendar calTime = Calendar.getInstance();
                    calTime.setTime(nowTime);
                    hour = calTime.get(Calendar.HOUR_OF_DAY);
                    minute = calTime.get(Calendar.MINUTE);
                    second = calTime.get(Calendar.SECOND);
                }

                // The record date supplies the day, and its time of day is replaced by the values
                // above before formatting with a numeric zone offset, e.g. "T07:30:00+0700" in a
                // UTC+7 zone.
                Calendar calDate = Calendar.getInstance();
                calDate.setTime(recordDate.getDate());
                calDate.set(Calendar.HOUR_OF_DAY, hour);
                calDate.set(Calendar.MINUTE, minute);
                calDate.set(Calendar.SECOND, second);

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                statisticRequest.setTime(dateFormat.format(calDate.getTime()));
                //end time

                int id = -1;
                try {
                    id = Integer.parseInt(child.getChart_info_id());
                } catch (Exception e) {

                }

                // A chart id that is missing or not numeric stays -1 and skips the lookup
                // entirely, landing in the fallback branch below.
                ChartInfoEntity entity = id >= 0 ? chartInfoDB.getChartInfoById(id) : null;


                if (entity != null) {
                    statisticRequest.setChart_info_id(id + "");
                    String parentid = StringUtil.checkNullString(entity.getParentId());

                    if (parentid.isEmpty()) {
                        statisticRequest.setParent_id(null);
                    } else {
                        statisticRequest.setParent_id(null);
                    }

                    statisticRequest.setClassification(StringUtil.checkNullString(entity.getClassification()));
                    statisticRequest.setName_en(StringUtil.checkNullString(entity.getLabel_en()));
                    statisticRequest.setName_id(StringUtil.checkNullString(entity.getLabel_id()));
                    statisticRequest.setValue_unit(StringUtil.checkNullString(entity.getUnit()));
                } else {// chart info not found, fall back to the form data
                    statisticRequest.setChart_info_id(null);
                    statisticRequest.setParent_id(null);
                    statisticRequest.setClassification("blood_test");
                    statisticRequest.setName_en(child.getName_en());
                    statisticRequest.setName_id(child.getName_id());
                    statisticRequest.setValue_unit(child.getValue_unit());
                }
            }//end child
            else if (res.getParentResult() != null) {
                // A parent entry carries no value of its own; its children's values travel inside
                // child_statistics instead.
                AddStatistikParentRequest parent = res.getParentResult();

                statisticRequest.setValue(null);

                int hour = 0;
                int minute = 0;
                int second = 0;

                // Same time rule as for single entries: "HH:mm" from the row, otherwise the
                // current clock time.
                String tempTime = StringUtil.checkNullString(parent.getTime());
                if (tempTime.contains(":")) {
                    String arrayTemp[] = tempTime.split(":");
                    try {
                        hour = Integer.parseInt(arrayTemp[0]);
                        minute = Integer.parseInt(arrayTemp[1]);
                    } catch (Exception e) {

                    }
                } else {
                    Date nowTime = new Date();
                    Calendar calTime = Calendar.getInstance();
                    calTime.setTime(nowTime);
                    hour = calTime.get(Calendar.HOUR_OF_DAY);
                    minute = calTime.get(Calendar.MINUTE);
                    second = calTime.get(Calendar.SECOND);
                }

                Calendar calDate = Calendar.getInstance();
                calDate.setTime(recordDate.getDate());
                calDate.set(Calendar.HOUR_OF_DAY, hour);
                calDate.set(Calendar.MINUTE, minute);
                calDate.set(Calendar.SECOND, second);

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                statisticRequest.setTime(dateFormat.format(calDate.getTime()));

                int id = -1;
                try {
                    id = Integer.parseInt(parent.getChart_info_id());
                } catch (Exception e) {

                }

                ChartInfoEntity entity = id >= 0 ? chartInfoDB.getChartInfoById(id) : null;


                if (entity != null) {
                    statisticRequest.setChart_info_id(id + "");

                    statisticRequest.setParent_id(null);

                    statisticRequest.setClassification(StringUtil.checkNullString(entity.getClassification()));
                    statisticRequest.setName_en(StringUtil.checkNullString(entity.getLabel_en()));
                    statisticRequest.setName_id(StringUtil.checkNullString(entity.getLabel_id()));
                    statisticRequest.setValue_unit(StringUtil.checkNullString(entity.getUnit()));
                } else {// chart info not found, fall back to the form data
                    statisticRequest.setChart_info_id(null);
                    statisticRequest.setParent_id(null);
                    statisticRequest.setClassification("blood_test");
                    statisticRequest.setName_en(parent.getName_en());
                    statisticRequest.setName_id(parent.getName_id());
                    statisticRequest.setValue_unit(null);
                }


                // child_statistics is only set when the parent has at least one child row; a null
                // or empty list leaves it unset.
                List<AddStatisticRequest> listc = parent.getChildValues();
                if (listc != null) {
                    if (!listc.isEmpty()) {
                        List<AddStatisticChildRequest> childStatisticsList = new ArrayList<>();
                        for (AddStatisticRequest item : listc) {
                            // Each child copies the parent's timestamp, classification and notes
                            // so the whole group is recorded together, while its value comes from
                            // its own row.
                            AddStatisticChildRequest itemChild = new AddStatisticChildRequest();
                            itemChild.setProfile_id(profileId);
                            itemChild.setTime(statisticRequest.getTime());
                            itemChild.setParent_id(null);
                            itemChild.setClassification(statisticRequest.getClassification());
                            itemChild.setNotes(statisticRequest.getNotes());
                            itemChild.setValue(item.getValue());
                            int idx = -1;
                            try {
                                idx = Integer.parseInt(item.getChart_info_id());
                            } catch (Exception e) {

                            }

                            ChartInfoEntity elements = id >= 0 ? chartInfoDB.getChartInfoById(idx) : null;

                            // A child found in the local table takes its labels and unit from
                            // there; otherwise it borrows the parent's names, sends no chart id or
                            // unit, and replaces the classification copied from the parent with
                            // "blood_test".
                            if (elements != null) {
                                itemChild.setChart_info_id(idx + "");
                                itemChild.setName_en(StringUtil.checkNullString(elements.getLabel_en()));
                                itemChild.setName_id(StringUtil.checkNullString(elements.getLabel_id()));
                                itemChild.setValue_unit(StringUtil.checkNullString(elements.getUnit()));
                            } else {// chart info not found, fall back to the parent data
                                itemChild.setChart_info_id(null);
                                itemChild.setClassification("blood_test");
                                itemChild.setName_en(parent.getName_en());
                                itemChild.setName_id(parent.getName_id());
                                itemChild.setValue_unit(null);
                            }
                            childStatisticsList.add(itemChild);
                        }
                        statisticRequest.setChild_statistics(childStatisticsList);
                    }
                }
            }
            // One entry per form row, with a parent's children nested inside its entry rather than
            // added as separate entries.
            statistics.add(statisticRequest);
        }
        result.setStatistics(statistics);
        return result;
    }

}
