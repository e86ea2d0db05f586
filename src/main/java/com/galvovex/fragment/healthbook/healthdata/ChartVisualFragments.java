/*
 * Shows one health measurement's history for a profile as a line chart, a list of entries and a
 * header with the latest value, its unit and its normal range. onCreate resolves the entry, its
 * chart info and the profile from local databases. Each onResume runs reloadData, which rebuilds
 * chartData and the list adapter and then picks one of three displays: several lines of child
 * readings, a single line, or a not-available note. The two chart paths turn values into strings
 * and hand them to generateRangeValues or generateValues, which fill the shared table and min/max
 * fields that generateData and resetViewport then draw. Deleting an entry and sharing the first
 * entry both run background tasks that are registered and later removed.
 */
package com.galvovex.fragment.healthbook.healthdata;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.ChartDetailDataAdapter;
import com.galvovex.api.TaskDeleteStatistic;
import com.galvovex.api.TaskEditProfile;
import com.galvovex.api.TaskShareStatistik;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.ChartInfo;
import com.galvovex.database.ChartVisual;
import com.galvovex.database.Contact;
import com.galvovex.database.EmergencyContact;
import com.galvovex.database.Profile;
import com.galvovex.database.Record;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.entities.ContactEntity;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.EmergencyContactEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.fragment.dialog.ShareSelectionDialog;
import com.galvovex.model.Request.ManageProfileRequest;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Request.SignupContactRequest;
import com.galvovex.model.Request.SignupEmergencyRequest;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.model.Response.ChartRuleObject;
import com.galvovex.model.Response.ShareRecordResponse;
import com.galvovex.model.Response.SyncProfileResponse;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import toan.android.floatingactionmenu.FloatingActionButton;

/**
 * Call initData before the fragment's onCreate, because onCreate reads selectedEntity,
 * selectedProfileId and newAdded to load chart info and the profile. After recreation only the
 * entry and the profile id come back from the saved state, so newAdded, isFromRecord and typeChart
 * return to their field defaults.
 */
public class ChartVisualFragments extends BaseFragmentWithActionBar implements View.OnClickListener {

    /**
     * Key under which the selected entry survives recreation. Only selectedEntity and the profile
     * id are saved and restored.
     */
    private final static String SELECTED_CHART = "CHART_VISUAL_SELECTED_CHART";
    private final static String SELECTED_PROFILE_ID = "CHART_VISUAL_SELECTED_PROFILE_ID";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the fragment being
     * destroyed, so an older instance never clears a newer one's reference.
     */
    private static ChartVisualFragments instance;
    /**
     * Delete confirmation dialog. Its arguments are set once in initView, and it is shown again
     * for every delete request from the list.
     */
    private final LoadingDialog dialog = new LoadingDialog();
    protected FloatingActionButton addButton;
    private LineChartView chart;
    private TextView metricText;
    private LinearLayout normalValueLayout;
    private TextView normalValueText;
    private TextView chartWebNotAvailable;
    /**
     * Class Attributes for holding info about the chart detail
     */
    ChartEntity selectedEntity;
    /**
     * Metadata for the chart (range flag, parent flag, unit, labels). It comes from the database
     * by chart id, or is a placeholder built in onCreate when no row matches.
     */
    ChartInfoEntity chartInfo;
    ProfileEntity selectedProfile;
    private int selectedProfileId;
    /**
     * Entries in the order getAllChartByChartInfo returns them. The chart builders reverse this
     * order before plotting, so index 0 becomes the right-most point, and both the weight/height
     * sync and sharing use index 0.
     */
    List<ChartEntity> chartData;
    boolean isFromRecord;
    boolean isFromTimeline;
    boolean newAdded;

    /**
     * Class Attributes related to UI Components
     */
    private RelativeLayout chartWebLayout;
    /**
     * Shown while a delete request runs and dismissed in both of its callbacks. It gets the same
     * please-wait arguments as loadingData.
     */
    private final LoadingDialog loading = new LoadingDialog();
    private final LoadingDialog loadingData = new LoadingDialog();
    /**
     * Other Class Attributes Value
     */
    String unit;
    /**
     * Index of the last list row flagged new during reloadData. onResume scrolls the list to this
     * index.
     */
    int newPosition = 0;
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Formats entry dates for the chart's date list as day, full month name and four-digit year,
     * in the default locale.
     */
    SimpleDateFormat sdfchart = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Shared by both chart paths and by initContentInfo, so the list header and the chart points
     * round in the same way.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.##");
    ChartInfo chartInfoDB;
    ChartVisual chartDB;
    Profile profileDB;
    Record recordDB;

    private LineChartData data;
    private TextView normalValueType;
    private TextView valueText;
    private LinearLayout legendeLayout;

    /**
     * numberOfLines, numberOfPoints, minimumValue and maximumValue are written by generateValues
     * or generateRangeValues right before each redraw. generateData and resetViewport then read
     * them, so those two must run after a generator.
     */
    private int numberOfLines = 0;
    /**
     * Both generators set this to the point count, and resetViewport uses it as the right edge of
     * the x axis.
     */
    private int maxNumberOfLines = 0;
    private int numberOfPoints = 0;
    private float minimumValue = 0;
    private float maximumValue = 0;

    /**
     * Plot values indexed [line][point], filled by the generators and read by generateData.
     */
    float[][] randomNumbersTab;

    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    /**
     * generateData reads shape, isCubic, isFilled, hasLines and hasPoints for every Line it
     * builds. reset puts the style flags back to fixed values.
     */
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = true;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = true;
    private boolean pointsHaveDifferentColor;

    private LinearLayout parentLayout;
    private RecyclerView chartRecylerView;
    ChartDetailDataAdapter chartAdapter;

    /**
     * Chooses the label in ValueTouchListener: 0 gives per-line systolic/diastolic labels, and any
     * other value is an index into the main_menu_health_data string array.
     */
    private int typeChart;
    private String typeChartStr;

    /**
     * Sets the selected chart entry, the profile ID and whether the entry was newly added.
     *
     * @param selectedEntity
     * @param selectedProfileId
     * @param newAdded
     */
    public void initData(ChartEntity selectedEntity, int selectedProfileId, boolean newAdded) {
        this.selectedEntity = selectedEntity;
        this.selectedProfileId = selectedProfileId;
        this.newAdded = newAdded;
    }

    /**
     * Same as the three-argument overload, but it also stores isFromRecord and clears
     * isFromTimeline. The profile id comes last here, unlike the other overload.
     */
    public void initData(ChartEntity selectedEntity,boolean isFromRecord ,boolean newAdded, int selectedProfileId) {
        this.isFromTimeline = false;
        this.selectedEntity = selectedEntity;
        this.isFromRecord = isFromRecord;
        this.selectedProfileId = selectedProfileId;
        this.newAdded = newAdded;
    }

    public void setTypeChart(int typeChart) {
        this.typeChart = typeChart;
    }

    public void setTypeChartStr(String typeChartStr) {
        this.typeChartStr = typeChartStr;
    }

    /**
     * Sets only the profile. If no entry was set, onCreate loads no chart info, reloadData shows
     * the not-available note, and the title falls back to the default chart detail title.
     */
    public void initData(int selectedProfileId) {
        this.selectedProfileId = selectedProfileId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = ChartVisualFragments.this;
        chartDB = new ChartVisual(getContext());
        chartInfoDB = new ChartInfo(getContext());
        recordDB = new Record(getContext());
        chartData = new ArrayList<ChartEntity>();

        if (savedInstanceState != null) {
            selectedEntity = (ChartEntity) savedInstanceState.getSerializable(SELECTED_CHART);
            // Without the key, getInt returns the id already set through initData.
            selectedProfileId = savedInstanceState.getInt(SELECTED_PROFILE_ID, selectedProfileId);
        }

        if (selectedEntity != null) {
            chartInfo = chartInfoDB.getChartInfoById(selectedEntity.getChartId());
            // Placeholder for entries whose chart id has no chart info row. has_range false skips
            // the per-profile range check in reloadData. hasValue false only matters if isParent
            // reports true, because reloadData reads hasValue only for parent chart infos.
            if (chartInfo == null) {
                chartInfo = new ChartInfoEntity();
                chartInfo.setClassification(selectedEntity.getClassification());
                chartInfo.setLabel_en(selectedEntity.getName());
                chartInfo.setLabel_id(selectedEntity.getName());
                chartInfo.setHas_range(false);
                chartInfo.setHasValue(false);
            }
        }

        profileDB = new Profile(getActivity());
        // May be null when no profile has this id. The range lookups in prepareWebViews and
        // initContentInfo then use the entry's own normal value text.
        selectedProfile = profileDB.getProfileById(selectedProfileId);

        //set old chart to read
        if(!newAdded && chartInfo != null){
            chartDB.setAllChartNotNew(selectedProfile.getId(), chartInfo.getLabel_en());
        }

    }

    @Override
    public void initView(View v) {

        getBaseActivity().setDefaultActionbarIcon();

        chartRecylerView = v.findViewById(R.id.chart_visual_recyclerview);
        parentLayout = v.findViewById(R.id.chart_visual_parent_layout);
        legendeLayout = v.findViewById(R.id.legend);

        chartWebNotAvailable = v.findViewById(R.id.chart_visual_not_available);
        chartWebLayout = v.findViewById(R.id.chart_visual_web_view_layout);
        metricText = v.findViewById(R.id.chart_visual_metric_value);
        normalValueLayout = v.findViewById(R.id.chart_visual_normal_value_layout);

        normalValueText = v.findViewById(R.id.chart_visual_normal_value);
        normalValueType = v.findViewById(R.id.chart_visual_normal_value_type);
        valueText = v.findViewById(R.id.chart_visual_value);

        addButton = v.findViewById(R.id.base_btn_add);

        // Delete confirmation: the left button deletes and the right button cancels. The listener
        // set in onDeleteClick acts only on the left button.
        Bundle bundle = new Bundle();
        bundle.putString("DIALOG_TITLE", getResources().getString(R.string.confirmation));
        bundle.putString("DIALOG_CONTENT", getResources().getString(R.string.are_you_sure_delete_item));
        bundle.putString("LEFT_BUTTON", getResources().getString(R.string.delete));
        bundle.putString("RIGHT_BUTTON", getResources().getString(R.string.cancel2));
        bundle.putBoolean("LOADING_ICON", false);
        bundle.putBoolean("CLOSE_BTN", true);
        dialog.setArguments(bundle);

        // One please-wait bundle is shared by both loading dialogs.
        Bundle bundle2 = new Bundle();
        bundle2.putString("DIALOG_CONTENT", getResources().getString(R.string.please_wait2));
        loading.setArguments(bundle2);
        loadingData.setArguments(bundle2);

        chart = (LineChartView) v.findViewById(R.id.chart);
        // A tapped point shows a toast with its value; see ValueTouchListener.
        chart.setOnValueTouchListener(new ValueTouchListener());

        LogTrackContent.setViewEvent("VIEW DETAIL HEALTH DATA", "HEALTH DATA", "HEALTH DATA-3");

    }

    @Override
    public void setUICallbacks() {

        // The back arrow pops the screen, and the right (share) icon starts onShareRecord. The
        // other two actionbar callbacks do nothing here.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onRightIconClick() {
                onShareRecord();
            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });

        addButton.setOnClickListener(this);
    }

    @Override
    public void updateUI() {

        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(R.drawable.share_icon);
        getBaseActivity().showSelectBtn(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadData();

        chartRecylerView.scrollToPosition(newPosition);
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putSerializable requires ChartEntity to be Serializable. The chart info, the profile and
        // the list are not saved and are reloaded in onCreate and reloadData.
        outState.putSerializable(SELECTED_CHART, selectedEntity);
        outState.putInt(SELECTED_PROFILE_ID, selectedProfileId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageTitle() {
        if (selectedEntity != null) {
            // Java reports Indonesian as the legacy language code "in", so Indonesian devices get
            // the entry's Indonesian name.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                return selectedEntity.getIdName();
            } else {
                return selectedEntity.getName();
            }
        }
        return getBaseActivity().getResources().getString(R.string.chart_detail_title);
    }

    private void reloadData() {

        chartData.clear();
        // A fresh adapter and a cleared chartData on every call keep repeated resumes from
        // duplicating rows. The adapter and chartData are filled in the same loop, so their
        // positions match, and the delete code depends on that.
        chartAdapter = new ChartDetailDataAdapter(new MyChartDetailAdapterListener());
        chartRecylerView.setAdapter(chartAdapter);
        chartRecylerView.setHasFixedSize(true);

        chartRecylerView.setNestedScrollingEnabled(false);
        chartRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        boolean hasNullData = false;
        boolean hasValue = true;
        if (selectedEntity != null) {

            List<ChartEntity> queryResults = chartDB.getAllChartByChartInfo(selectedEntity);
            if (!queryResults.isEmpty()) {
                int i = 0;
                for (ChartEntity charts : queryResults) {
                    // The parse only tests the text and the parsed number is discarded. Any value
                    // that is not a number, including empty text, sets hasNullData, which later
                    // selects the not-available note over the single-line chart.
                    try {
                        double val = Double.parseDouble(charts.getValues());
                    } catch (Exception e) {
                        hasNullData = true;
                    }
                    chartData.add(charts);

                    String value = charts.getValues();

                    // Blank values become "N/A" before the range check, so isValueNormalByProfile
                    // receives trimmed text.
                    if (value.trim().isEmpty()) {
                        value = "N/A";
                    }
                    try {
                        value = value.trim();
                    } catch (Exception e) {
                    }

                    if (this.chartInfo != null) {
                        if (chartInfo.isHas_range()) {
                            // The per-profile range result is stored on the entry for the adapter.
                            // Chart infos without a range skip this, and their entries keep
                            // whatever normal flag they already had.
                            boolean isValueNormal = chartInfoDB.isValueNormalByProfile(this.chartInfo.getId(), selectedProfile, value);

                            charts.setIsValueNormalByProfile(isValueNormal);
                        }
                        charts.setChartInfo(chartInfo);
                    }

                    chartAdapter.addItem(charts);

                    // newPosition ends at the last flagged index. For example, with rows 1 and 3
                    // flagged new, it ends at 3.
                    if (charts.isNew()) {
                        newPosition = i;
                    }
                    i++;

                }

            } else {
                // With no stored rows, only the selected entry is shown. hasNullData is cleared
                // only when its value parses as a number.
                chartData.add(selectedEntity);
                hasNullData = true;

                try {
                    double val = Double.parseDouble(selectedEntity.getValues());
                    hasNullData = false;
                } catch (Exception e) {
                }
            }

            if (chartInfo != null) {
                APP.logError("CINFO : " + new Gson().toJson(chartInfo));
                unit = chartInfo.getUnit();

                // Only a parent chart info can turn hasValue off. A parent that has no value of
                // its own is drawn as one line per child chart info.
                if (chartInfo.isParent()) {
                    hasValue = chartInfo.isHasValue();
                }
            }

            // Decision order: a parent without its own value draws child lines, all-numeric data
            // draws one line, and anything else shows the not-available note. Each branch ends by
            // filling the header through initContentInfo.
            if (!hasValue) {
                // chart has child so use chartWeb instead
                chartWebLayout.setVisibility(View.VISIBLE);
                prepareRangeWebView();
            } else if (!hasNullData) {
                chartWebLayout.setVisibility(View.VISIBLE);
                prepareWebViews();
            } else {
                chartWebNotAvailable.setVisibility(View.VISIBLE);
                initContentInfo();
            }
        } else {
            chartWebNotAvailable.setVisibility(View.VISIBLE);

        }


    }


    /**
     * Plots chartData as one line and works out the normal range bounds goodMin and goodMax.
     */
    private void prepareWebViews() {
        APP.log("WEB VIEW UPDATED! prepareWebViews");

        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> date = new ArrayList<>();

        int total = chartData.size();

        for (int index = 0; index < total; index++) {

            ChartEntity e = chartData.get(index);

            // A value that fails to parse is plotted as 0.
            double val = 0;

            try {
                val = Double.parseDouble(e.getValues());
            } catch (Exception ee) {
            }

            // DecimalFormat "0.##" keeps at most two decimals: 72.456 becomes "72.46" and 70.0
            // becomes "70". Some locales write another character, such as a comma, as the decimal
            // separator. It is swapped for a dot so that Float.parseFloat in generateValues
            // accepts the text.
            String value = "" + decimalFormat.format(val);
            value = value.replace(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator(), '.');

            values.add(value);

            // An entry without a date gets a fixed placeholder string.
            Date tempo = e.getDate();
            String dds = "2000/01/01";
            if (tempo == null) {
                dds = "2000/01/01";
            } else {
                dds = sdfchart.format(tempo);
            }
            date.add(dds);

        }

        // Both lists are reversed together so each value stays paired with its date. For example,
        // values [80, 75, 70] become [70, 75, 80] and are plotted at x = 1, 2, 3.
        Collections.reverse(date);

        Collections.reverse(values);

        String goodMin = "";
        String goodMax = "";

        ChartInfoEntity charti = chartInfoDB.getChartInfoByName(selectedEntity.getName());
        boolean hasRangeAvailable = false;


        // The profile rule is used only when chart info is found by the entry's name and a profile
        // exists. Otherwise the entry's own normal value text is parsed.
        hasRangeAvailable = charti != null && selectedProfile != null;

        if (hasRangeAvailable) {
            if (charti.isHas_range()) {
                ChartRuleObject crule = chartInfoDB.getRuleByProfile(charti.getId(), selectedProfile);
                if (crule != null) {
                    goodMin = crule.getMin() + "";
                    goodMax = crule.getMax() + "";
                }
            }

        } else {
            String normalVal = StringUtil.checkNullString(selectedEntity.getNormalValue());

            // For example, "70 - 120 mg/dL" splits into "70 " and " 120 mg/dL", which become "70"
            // and "120" after trimming and dropping the unit. "70-" yields only one part, so
            // reading the second part throws, goodMin is reset to "" and goodMax stays "".
            if (normalVal.contains("-")) {
                String[] separated = normalVal.split("-");
                try {
                    goodMin = separated[0].trim();
                    goodMax = separated[1].trim();
                } catch (Exception e) {
                    goodMin = "";
                }
            } else if (normalVal.startsWith(">=")) {
                goodMin = normalVal.replaceFirst(">=", "").trim();
            } else if (normalVal.startsWith(">")) {
                goodMin = normalVal.replaceFirst(">", "").trim();
            } else if (normalVal.startsWith("<=")) {
                goodMax = normalVal.replaceFirst("<=", "").trim();
            } else if (normalVal.startsWith("<")) {
                goodMax = normalVal.replaceFirst("<", "").trim();
            }

            // remove the metric
            String[] separatedMin = goodMin.split(" ");
            // Splitting an empty string on a space gives one empty element, so an empty bound
            // stays empty.
            String[] separatedMax = goodMax.split(" ");

            goodMin = separatedMin[0];
            goodMax = separatedMax[0];
        }

        // A rule bound that prints as "-1.0" is treated as no bound.
        if (goodMin.equalsIgnoreCase("-1.0")) {
            goodMin = "";
        }
        if (goodMax.equalsIgnoreCase("-1.0")) {
            goodMax = "";
        }

        ArrayList<String> normalRange = new ArrayList<String>();

        normalRange.add(goodMin);
        normalRange.add(goodMax);

        generateValues(values);

        initContentInfo();

    }

    /**
     * Plots one line per child chart info of the parent, with one point per chartData entry. Each
     * point is looked up by the parent entry id and the child chart info id.
     */
    private void prepareRangeWebView() {

        if(chartInfo == null){
            chartWebNotAvailable.setVisibility(View.VISIBLE);
            initContentInfo();
            return;
        }

        ArrayList<ArrayList<String>> valueSets = new ArrayList<ArrayList<String>>();
        ArrayList<String> dates = new ArrayList<String>();

        ArrayList<String> setNames = new ArrayList<>();

        List<ChartInfoEntity> queryResults = chartInfoDB.getChartInfoByParentId(this.chartInfo.getId());

        // A parent with no children falls back to the not-available note.
        if (queryResults.isEmpty()) {
            chartWebNotAvailable.setVisibility(View.VISIBLE);
            initContentInfo();
            return;
        }

        for (ChartInfoEntity curr : queryResults) {
            String currName = "";
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                currName = curr.getLabel_id();
            } else {
                currName = curr.getLabel_en();
            }


            // A child without a label in the current language is named with the unknown string.
            if (StringUtil.checkNullString(currName).trim().isEmpty()) {
                currName = getContext().getResources().getString(R.string.unknown);
            }

            setNames.add(currName);
            valueSets.add(new ArrayList<String>());

        }

        int total = chartData.size();

        for (int index = 0; index < total; index++) {

            ChartEntity parentEntity = chartData.get(index);

            int a = 0;
            // Counter a pairs each child chart info with its list in valueSets, which has the same
            // order as queryResults, so every series gets exactly one value per parent entry.
            for (ChartInfoEntity chVal : queryResults) {
                ArrayList<String> tempVals = valueSets.get(a);
                ChartEntity chartValue = chartDB.getChartByParentAndChartInfoId(parentEntity.getId(), chVal.getId());

                double val = 0;
                try {
                    // If a child reading is missing, the lookup returns nothing, the call on it
                    // throws inside this try, and the point is plotted as 0.
                    val = Double.parseDouble(chartValue.getValues());
                } catch (Exception ee) {
                }

                String value = "" + decimalFormat.format(val);
                value = value.replace(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator(), '.');

                tempVals.add(value);
                valueSets.set(a, tempVals);
                a++;
            }


            Date tempo = parentEntity.getDate();
            String dds = "2000/01/01";
            if (tempo == null) {
                dds = "2000/01/01";
            } else {
                dds = sdfchart.format(tempo);
            }
            dates.add(dds);

        }

        int b = 0;

        // The dates and every series are reversed the same way, so the series stay aligned point
        // by point.
        Collections.reverse(dates);


        for (ArrayList<String> curr : valueSets) {

            ArrayList<String> reversed = new ArrayList<>();

            reversed.addAll(curr);

            Collections.reverse(reversed);

            valueSets.set(b, reversed);

            b++;

        }


        // queryResults is not empty at this point, so valueSets has at least one series for
        // generateRangeValues to size the table from.
        generateRangeValues(valueSets);

        initContentInfo();
    }

    /**
     * Fills the header from selectedEntity (not from chartData): the value, the unit, the normal
     * range with its comparison word, and red text when the value is out of range. For example,
     * "72.456" shows as "72.46", "abc" shows unchanged, and blank text shows "N/A".
     */
    private void initContentInfo() {
        String mainVal = StringUtil.checkNullString(selectedEntity.getValues()).trim();

        if (mainVal.isEmpty()) {
            mainVal = "N/A";
        }
        Boolean isValueNormal = true;
        String unitVal = "";
        String normalVal = "";
        String typeVal = "";
        String displayVal;

        try {
            double val = Double.parseDouble(mainVal);
            displayVal = "" + decimalFormat.format(val);
        } catch (Exception e) {
            displayVal = mainVal;
        }

        // Chart info is looked up by the entry's name here, while onCreate looks it up by chart
        // id.
        ChartInfoEntity charti = chartInfoDB.getChartInfoByName(selectedEntity.getName());

        if (charti != null && selectedProfile != null) {
            unitVal = charti.getUnit();
            if (charti.isHas_range()) {

                // isValueNormal stays true when no range applies, so the value turns red only when
                // a profile rule exists and the check fails.
                isValueNormal = chartInfoDB.isValueNormalByProfile(charti.getId(), selectedProfile, mainVal);
                //get the normal value
                ChartRuleObject crule = chartInfoDB.getRuleByProfile(charti.getId(), selectedProfile);
                if (crule != null) {
                    normalVal = StringUtil.checkNullString(crule.getDisplay());
                }
            }

        } else {
            unitVal = StringUtil.checkNullString(selectedEntity.getMetrics());
            normalVal = StringUtil.checkNullString(selectedEntity.getNormalValue());
        }
        APP.logError("#: " + normalVal);

        // A leading operator becomes a word label, but only for text without a dash. For example,
        // "<= 200" gives the below_equal label and the text " 200".
        if (!normalVal.contains("-")) {
            if (normalVal.startsWith(">=")) {
                typeVal = getResources().getString(R.string.above_equal);
                normalVal = normalVal.replaceFirst(">=", "");
            } else if (normalVal.startsWith(">")) {
                typeVal = getResources().getString(R.string.above);
                normalVal = normalVal.replaceFirst(">", "");
            } else if (normalVal.startsWith("<=")) {
                typeVal = getResources().getString(R.string.below_equal);
                normalVal = normalVal.replaceFirst("<=", "");
            } else if (normalVal.startsWith("<")) {
                typeVal = getResources().getString(R.string.below);
                normalVal = normalVal.replaceFirst("<", "");
            }
        }

        if (!typeVal.isEmpty()) {
            this.normalValueType.setText(typeVal);
            this.normalValueType.setVisibility(View.VISIBLE);
        } else {
            this.normalValueType.setVisibility(View.GONE);
        }

        // The normal value check below runs after this one and decides the final visibility of
        // normalValueLayout. For example, with no unit and a normal value of "70-120", the layout
        // ends up visible and the metric shows "N/A".
        if (unitVal.isEmpty()) {
            unitVal = "N/A";
            normalValueLayout.setVisibility(View.GONE);
            this.normalValueType.setVisibility(View.GONE);
            this.normalValueText.setText("N/A");
        } else {
            normalValueLayout.setVisibility(View.VISIBLE);
        }

        APP.logError("##: " + normalVal);

        if (!normalVal.trim().isEmpty()) {
            normalValueLayout.setVisibility(View.VISIBLE);

        } else {
            normalVal = "N/A";
            this.normalValueLayout.setVisibility(View.GONE);
        }

        // Html.fromHtml renders markup stored in the unit, range and value texts instead of
        // showing the tags.
        metricText.setText(Html.fromHtml(unitVal));

        APP.logError("###: " + normalVal);
        normalValueText.setText(Html.fromHtml(normalVal));

        valueText.setText(Html.fromHtml(displayVal));
        if (isValueNormal) {
            valueText.setTextColor(getBaseActivity().getResources().getColor(R.color.black));
        } else {
            valueText.setTextColor(getBaseActivity().getResources().getColor(R.color.medbook_red));
        }
    }

    /**
     * Sends a full profile update: every field is copied from the current profile and the local
     * contact and emergency contact, and only the weight is replaced. On success the response is
     * written back through profileDB.
     */
    private void updateWeight(String weight) {

        EmergencyContact contactEmergencyDB = new EmergencyContact(getActivity());
        Contact contactDB = new Contact(getActivity());

        EmergencyContactEntity emergencyEntity = contactEmergencyDB.getContactByProfile(selectedProfile);
        ContactEntity contactEntity = contactDB.getContactByProfile(selectedProfile);

        ManageProfileRequest request = new ManageProfileRequest();
        request.setId(selectedProfile.getId());
        request.setBlood_type(selectedProfile.getBloodType());
        // The birthdate is sent in the API's date-only format.
        request.setDate_of_birth(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_ONLY_FORMAT, selectedProfile.getBirthdate()));
        request.setFirst_name(selectedProfile.getFirstName());
        request.setLast_name(selectedProfile.getLastName());
        request.setHeight(selectedProfile.getHeight());
        request.setWeight(weight);
        request.setMarital_status(selectedProfile.getMaritalStatus());
        request.setSex(selectedProfile.getSex());

        SignupContactRequest contactReq = new SignupContactRequest();
        contactReq.setAddress(contactEntity.getEmail());
        contactReq.setPhone_number(contactEntity.getMobile());
        request.setContact(contactReq);

        SignupEmergencyRequest emergencyReq = new SignupEmergencyRequest();
        emergencyReq.setFirst_name(emergencyEntity.getFirstName());
        emergencyReq.setLast_name(emergencyEntity.getLastName());
        emergencyReq.setMobile_phone(emergencyEntity.getMobile());
        emergencyReq.setRelationship(emergencyEntity.getRelation());

        request.setEmergency_contact(emergencyReq);

        TaskEditProfile task = new TaskEditProfile(getActivity()) {
            @Override
            protected void onSuccessEditProfile(SyncProfileResponse response) {
                super.onSuccessEditProfile(response);
                // removeTask runs in both callbacks, matching the registerTask call made before
                // the task starts.
                removeTask(this);

                profileDB.parseProfile(response);
            }

            @Override
            protected void onFailedEditProfile(String message) {
                super.onFailedEditProfile(message);
                removeTask(this);
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    /**
     * Same full profile update as updateWeight, but here the height is replaced and the weight is
     * copied from the profile.
     */
    private void updateHeight(String height) {

        EmergencyContact contactEmergencyDB = new EmergencyContact(getActivity());
        Contact contactDB = new Contact(getActivity());

        EmergencyContactEntity emergencyEntity = contactEmergencyDB.getContactByProfile(selectedProfile);
        ContactEntity contactEntity = contactDB.getContactByProfile(selectedProfile);

        ManageProfileRequest request = new ManageProfileRequest();
        request.setId(selectedProfile.getId());
        request.setBlood_type(selectedProfile.getBloodType());
        request.setDate_of_birth(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_ONLY_FORMAT, selectedProfile.getBirthdate()));
        request.setFirst_name(selectedProfile.getFirstName());
        request.setLast_name(selectedProfile.getLastName());
        request.setHeight(height);
        request.setWeight(selectedProfile.getWeight());
        request.setMarital_status(selectedProfile.getMaritalStatus());
        request.setSex(selectedProfile.getSex());

        SignupContactRequest contactReq = new SignupContactRequest();
        contactReq.setAddress(contactEntity.getEmail());
        contactReq.setPhone_number(contactEntity.getMobile());
        request.setContact(contactReq);

        SignupEmergencyRequest emergencyReq = new SignupEmergencyRequest();
        emergencyReq.setFirst_name(emergencyEntity.getFirstName());
        emergencyReq.setLast_name(emergencyEntity.getLastName());
        emergencyReq.setMobile_phone(emergencyEntity.getMobile());
        emergencyReq.setRelationship(emergencyEntity.getRelation());

        request.setEmergency_contact(emergencyReq);

        TaskEditProfile task = new TaskEditProfile(getActivity()) {
            @Override
            protected void onSuccessEditProfile(SyncProfileResponse response) {
                super.onSuccessEditProfile(response);
                removeTask(this);
                profileDB.parseProfile(response);
            }

            @Override
            protected void onFailedEditProfile(String message) {
                super.onFailedEditProfile(message);
                removeTask(this);
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    // ---------------------------------------------------------------------------------------------
    // UI Callbacks
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Marks this chart's entries as not new before opening the add screen. The add screen
        // receives the current chart info as a one-item list, along with the profile id.
        if (v == addButton) {
            chartDB.setAllChartNotNew(selectedProfileId, chartInfo.getLabel_en());
            AddStatisticFragment frag = new AddStatisticFragment();
            ArrayList<ChartInfoEntity> data = new ArrayList<>();
            data.add(chartInfo);
            frag.initData(getBaseActivity(), data,selectedProfileId);
            DashboardActivity.instance.pushFragmentDashboard(frag);
        }
    }

    /**
     * Runs the delete flow for a list row: confirmation dialog, loading dialog, background delete
     * by entry id, then local cleanup and a redraw.
     */
    private class MyChartDetailAdapterListener implements ChartDetailDataAdapter.Listener {

        @Override
        public void onDeleteClick(final ChartEntity item) {
            dialog.show(getFragmentManager(), LoadingDialog.class.getName());
            dialog.setListener(new LoadingDialog.LoadingDialogListener() {
                @Override
                public void onLeftButtonClick() {
                    // The loading dialog appears only after the user confirms with the left
                    // button.
                    loading.show(getFragmentManager(), "DF_FLAG");
                    TaskDeleteStatistic task = new TaskDeleteStatistic(getActivity()) {
                        @Override
                        protected void onSuccessDeleteStatistic(APIBaseResponse response) {
                            // The task is removed first in every case. isFragmentSafety guards all
                            // UI and list work, because the fragment may have gone away while the
                            // request ran.
                            removeTask(this);
                            if (isFragmentSafety()) {

                                // The position is read before the removal, and the adapter removes
                                // the same position. This relies on chartData and the adapter
                                // holding rows in the same order.
                                int deletedPos = chartData.indexOf(item);
                                int recordId = -1;
                                if (item.getRecord() != null) {
                                    recordId = item.getRecord().getId();
                                }

                                chartData.remove(item);

                                chartAdapter.removeItem(deletedPos);

                                // Local data changes only after the server reports success: the
                                // row is soft-deleted, and a linked record, if there is one, has
                                // its tag updated.
                                chartDB.softDelete(item);

                                if (recordId >= 0) {
                                    recordDB.updateTagByRecordId(recordId);
                                }

                                // the newest weight/height entry was removed, so sync the profile with the next one
                                if (selectedEntity.getName().equals("Weight") && deletedPos == 0) {
                                    if (chartData.size() > 0) {
                                        updateWeight(chartData.get(0).getValues());
                                    } else {
                                        //set empty
                                        updateWeight("");
                                    }
                                } else if (selectedEntity.getName().equals("Height") && deletedPos == 0) {
                                    if (chartData.size() > 0) {
                                        updateHeight(chartData.get(0).getValues());
                                    } else {
                                        //set empty
                                        updateHeight("");
                                    }
                                }

                                // The loading dialog is dismissed only when it is in the resumed
                                // state.
                                if (loading.isResumed()) {
                                    loading.dismiss();
                                }

                                // Removing the last entry closes the screen instead of drawing an
                                // empty chart.
                                if(chartData.size() == 0)
                                {
                                    getBaseActivity().onBackPressed();
                                }
                                else{
                                    // The chart is rebuilt from the shortened chartData only while
                                    // the not-available note is GONE. The list was already updated
                                    // above.
                                    if (chartWebNotAvailable.getVisibility() == View.GONE) {
                                        boolean hasValue = true;

                                        if (chartInfo != null && chartInfo.isParent()) {
                                            // As in reloadData, only a parent chart info can
                                            // switch off hasValue.
                                            hasValue = chartInfo.isHasValue();
                                        }

                                        if (!hasValue) {
                                            // chart has child so use chartWeb instead
                                            prepareRangeWebView();
                                        } else {
                                            prepareWebViews();
                                        }
                                    }
                                }


                            }
                        }

                        @Override
                        protected void onFailedDeleteStatistic(String message) {
                            removeTask(this);
                            if (isFragmentSafety()) {
                                // On failure the server message is shown after the localized
                                // failure text, and the list stays unchanged.
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.failed_delete_data) + " " + message);
                                if (loading.isResumed()) {
                                    loading.dismiss();
                                }
                            }
                        }
                    };
                    registerTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getId());

                }

                @Override
                public void onRightButtonClick() {

                }
            });

        }
    }

    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

            String[] mainValues = getBaseActivity().getResources().getStringArray(R.array.main_menu_health_data);
            String label = "";
            if (typeChart == 0) {
                if (lineIndex == 0) {
                    label = "Systolic ";
                } else {
                    label = "Diastolic ";
                }
            } else {
                label = mainValues[typeChart] + " ";
            }

            Toast.makeText(getActivity(), label + value.getY() + " " + unit, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.chart_visual_layout;
    }

    /**
     * Sizes the table from the series count and the first series' length. This holds because
     * prepareRangeWebView gives every series one value per entry. For example, [[120,130],[80,85]]
     * gives two lines of two points, with min 80 and max 130.
     */
    private void generateRangeValues(ArrayList<ArrayList<String>> values) {
        legendeLayout.setVisibility(View.VISIBLE);
        Gson gson = new Gson();

        String response = gson.toJson(values);

        numberOfLines = values.size();
        numberOfPoints = values.get(0).size();

        maxNumberOfLines = numberOfPoints;

        APP.logError("generateRangeValues " + response + " , " + numberOfLines + " , " + numberOfPoints + " , " + maxNumberOfLines);

        randomNumbersTab = new float[numberOfLines][numberOfPoints];

        int k = 0;
        for (int i = 0; i < numberOfLines; i++) {
            for (int j = 0; j < numberOfPoints; j++) {


                // Float.parseFloat accepts these strings because the callers swapped the locale
                // decimal separator for a dot.
                float currentValue = Float.parseFloat(values.get(i).get(j).toString());
                APP.logError("currentValue : " + currentValue);
                // The first value seeds both min and max, so all-positive data does not get a
                // minimum of 0.
                if (k == 0) {
                    minimumValue = currentValue;
                    maximumValue = currentValue;
                }
                if (currentValue < minimumValue) {
                    minimumValue = currentValue;
                }
                if (currentValue > maximumValue) {
                    maximumValue = currentValue;
                }

                randomNumbersTab[i][j] = currentValue;
                k++;
            }
        }

        APP.logError("minimumValue : " + minimumValue);
        APP.logError("maximumValue : " + maximumValue);

        generateData();
        // Automatic viewport calculation is switched off so the library does not replace the
        // bounds that resetViewport sets.
        chart.setViewportCalculationEnabled(false);
        resetViewport();

    }

    /**
     * Single-line version of generateRangeValues: row 0 of the table holds every value, and the
     * legend is hidden.
     */
    private void generateValues(ArrayList<String> values) {
        legendeLayout.setVisibility(View.GONE);

        Gson gson = new Gson();

        String response = gson.toJson(values);

        numberOfLines = 1;
        numberOfPoints = values.size();

        maxNumberOfLines = numberOfPoints;

        APP.logError("generateValues " + response + " , " + numberOfLines + " , " + numberOfPoints + " , " + maxNumberOfLines);

        // The table has more rows than needed, but numberOfLines is 1, so only row 0 is filled
        // here and read by generateData.
        randomNumbersTab = new float[maxNumberOfLines + 1][numberOfPoints];

        int k = 0;
        for (int i = 0; i < numberOfLines; i++) {
            for (int j = 0; j < numberOfPoints; j++) {


                float currentValue = Float.parseFloat(values.get(j).toString());
                APP.logError("currentValue : " + currentValue);
                if (k == 0) {
                    minimumValue = currentValue;
                    maximumValue = currentValue;
                }
                if (currentValue < minimumValue) {
                    minimumValue = currentValue;
                }
                if (currentValue > maximumValue) {
                    maximumValue = currentValue;
                }

                randomNumbersTab[i][j] = currentValue;
                k++;
            }
        }

        APP.logError("minimumValue : " + minimumValue);
        APP.logError("maximumValue : " + maximumValue);

        generateData();
        chart.setViewportCalculationEnabled(false);
        resetViewport();

    }

    /**
     * Restores the style flags, turns off value selection and resets the viewport.
     */
    private void reset() {
        numberOfLines = 1;

        hasAxes = true;
        hasAxesNames = true;
        hasLines = true;
        hasPoints = true;
        shape = ValueShape.CIRCLE;
        isFilled = false;
        hasLabels = false;
        isCubic = false;
        hasLabelForSelected = false;
        pointsHaveDifferentColor = false;

        chart.setValueSelectionEnabled(hasLabelForSelected);

        resetViewport();
    }

    /**
     * Sets the x range to match the x positions 1..n from generateData and pads the y range by 10
     * units on each side. For example, three points from 70 to 90 give x 1..3 and y 60..100. A
     * single point at 70 gives x 0..2, which centres it, and y 60..80.
     */
    private void resetViewport() {

        // Starts from a copy of the current maximum viewport; all four edges are then overwritten.
        Viewport v = new Viewport(chart.getMaximumViewport());


        if(maxNumberOfLines > 1)
        {
            v.left = 1;
            v.right = maxNumberOfLines;
            v.bottom = minimumValue - 10;
            v.top = maximumValue + 10;
        }
        else{
            v.bottom = minimumValue - 10;
            v.top = maximumValue + 10;
            v.left = 0;
            v.right = maxNumberOfLines+1;
        }


        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }

    private void generateData() {

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            // Points are numbered from 1, which matches the viewport's left edge of 1 for
            // multi-point charts.
            int counting = 1;
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(counting, randomNumbersTab[i][j]));
                counting++;
            }

            Line line = new Line(values);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);

            // A single line is purple. With several lines, the first is red and the rest are
            // purple.
            if (numberOfLines == 1) {
                int newColor = ContextCompat.getColor(getBaseActivity(), R.color.new_purple);
                line.setPointColor(newColor);
                line.setColor(newColor);
            } else {
                if (i == 0) {
                    int red = ContextCompat.getColor(getBaseActivity(), R.color.medbook_red);
                    line.setPointColor(red);
                    line.setColor(red);
                } else {
                    int newColor = ContextCompat.getColor(getBaseActivity(), R.color.new_purple);
                    line.setPointColor(newColor);
                    line.setColor(newColor);
                }
            }


            line.setStrokeWidth(1);

            lines.add(line);

        }

        data = new LineChartData(lines);

        Axis axisX = new Axis().setHasLines(true);
        Axis axisY = new Axis().setHasLines(true);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setBaseValue(Float.NEGATIVE_INFINITY);
        axisX.setName(" ");
        axisY.setName(" ");

        // Value selection must be on for ValueTouchListener to receive taps.
        chart.setValueSelectionEnabled(true);
        chart.setLineChartData(data);

    }

    private void onShareRecord() {
        // The connectivity check comes before anything else. An empty list shows a share error
        // instead of the selection dialog.
        if (!FunctionUtil.isConnected(getBaseActivity())) {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
        } else {
            if (chartData.size() > 0) {

                ShareSelectionDialog d = new ShareSelectionDialog();
                d.setListener(new ShareSelectionDialog.ShareSelectionDialogListener() {

                    @Override
                    public void onProviderClick(DoctorEntity selectedDoctor) {

                        // Only the first entry of the list is shared, identified by its id and
                        // profile id. A provider without a work email is asked for an address.
                        ChartEntity theEntity = chartData.get(0);

                        List<Integer> idList = new ArrayList<>();
                        idList.add(theEntity.getId());

                        ShareRecordRequest requestData = new ShareRecordRequest();
                        requestData.setIds(idList);
                        requestData.setProfile_id(theEntity.getProfileID()+"");
                        requestData.setProvider_id("" + selectedDoctor.getId());
                        // A provider with a work email is sent to directly. Otherwise the email
                        // prompt opens.
                        if (!StringUtil.checkNullString(selectedDoctor.getWorkEmail()).isEmpty()) {
                            requestData.setRecipient(selectedDoctor.getWorkEmail());
                            sendShareEmail(requestData);
                        } else {
                            openShareEmailDialog(requestData, true);
                        }
                    }

                    @Override
                    public void onEmailClick() {

                        // The email option shares the first entry and asks the user for the
                        // recipient.
                        ChartEntity theEntity = chartData.get(0);

                        List<Integer> idList = new ArrayList<>();
                        Integer id = new Integer(theEntity.getId());
                        idList.add(id);

                        ShareRecordRequest requestData = new ShareRecordRequest();
                        requestData.setIds(idList);
                        requestData.setProfile_id(theEntity.getProfileID()+"");
                        openShareEmailDialog(requestData, false);


                    }

                    @Override
                    public void onPDFClick() {

                        // The PDF option first shows an alert. Only when that alert's dismiss
                        // callback runs is the request built and downloadPDF started.
                        final ChartEntity theEntity = chartData.get(0);


                        AlertDialog.AlertDialogListener alertListener = new AlertDialog.AlertDialogListener() {

                            @Override
                            public void onDismmisClick() {

                                List<Integer> idList = new ArrayList<>();
                                Integer id = new Integer(theEntity.getId());
                                idList.add(id);

                                ShareRecordRequest requestData = new ShareRecordRequest();
                                requestData.setIds(idList);
                                requestData.setProfile_id(theEntity.getProfileID()+"");

                                downloadPDF(requestData);

                            }

                        };

                        getBaseActivity().showAlertDialogwithListenerNoCapital(getResources().getString(R.string.alert), getResources().getString(R.string.download_pdf_statistic), getResources().getString(R.string.ok), alertListener);

                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                d.setContents(getBaseActivity().getResources().getString(R.string.share_statistic_content));

                // The profile id is passed to the selection dialog only when a profile was found.
                if (selectedProfile != null) {
                    d.setProfileId(selectedProfile.getId());
                }

                d.show(getBaseActivity().getSupportFragmentManager(), null);
            } else {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.share_error_empty));
            }
        }
    }

    /**
     * Opens the returned URL with ACTION_VIEW. If the response has no URL, nothing happens.
     */
    private void downloadPDF(ShareRecordRequest data) {

        TaskShareStatistik task = new TaskShareStatistik(getBaseActivity()) {
            @Override
            protected void onSuccessShareStatistik(ShareRecordResponse response) {
                removeTask(this);
                if (isFragmentSafety()) {
                    if (response.getUrl() != null) {
                        Intent share = new Intent(Intent.ACTION_VIEW);
                        share.setData(Uri.parse(response.getUrl()));
                        startActivity(share);
                    }
                }
            }

            @Override
            protected void onFailedShareStatistik(String msgError) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), msgError);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /**
     * Sends the request, which already has a recipient. The success alert names that recipient.
     */
    private void sendShareEmail(final ShareRecordRequest requestData) {
        TaskShareStatistik task = new TaskShareStatistik(getBaseActivity()) {
            @Override
            protected void onSuccessShareStatistik(ShareRecordResponse response) {
                removeTask(this);
                if (isFragmentSafety()) {
                    String message = getResources().getString(R.string.share_statistic_email_success) + " " + requestData.getRecipient();
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message, false);
                }
            }

            @Override
            protected void onFailedShareStatistik(String msgError) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), msgError);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestData);
    }

    /**
     * Asks for a recipient address and writes it into the caller's request object before sending.
     * The builder's buttons close the dialog on click, so an invalid address ends the flow with an
     * alert and sharing must be started again.
     */
    private void openShareEmailDialog(final ShareRecordRequest requestData, boolean isDoctor) {

        final EditText txtUrl = new EditText(getActivity());

        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.share_record))
                .setMessage(getResources().getString(R.string.email_dialog_content))
                .setView(txtUrl)
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String emailDoc = txtUrl.getText().toString();

                        if (!StringUtil.isValidEmail(emailDoc)) {
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), "Invalid Email Address");
                            return;
                        }

                        requestData.setRecipient(emailDoc);
                        sendShareEmail(requestData);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel2), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                }).show();
    }
}
