/*
 * Shows a fixed health-data menu (a string array with four icons) and routes each tap: if the
 * profile already has a chart of that name, it opens the chart view; otherwise it opens the add
 * screen for that chart type. The floating add button opens a filter dialog seeded with "top"
 * chart info. That list is fetched from the server only while the cached list is empty and a
 * profile id is set. The profile id comes only through initData, and both the chart lookups and
 * the server task read it. updateUI loads the menu array that the tap handler indexes by row
 * position.
 */
package com.galvovex.fragment.healthbook.healthdata;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.MenuAdapter;
import com.galvovex.api.TaskGetTopChartInfo;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.callbacks.RecyclerItemClickListener;
import com.galvovex.database.ChartInfo;
import com.galvovex.database.ChartVisual;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.StatisticFilterDialog;
import com.galvovex.util.FunctionUtil;

import java.util.ArrayList;
import java.util.List;

import toan.android.floatingactionmenu.FloatingActionButton;

public class HealthDataFragment extends BaseFragmentWithActionBar implements View.OnClickListener {
    private RecyclerView menuHealthData;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    RelativeLayout mRelativeLayout;
    /**
     * Menu labels, in the same order as the icons in updateUI. A tapped row's position indexes
     * this array and is also passed on as the chart type.
     */
    String[] menu;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Both database helpers are built in onCreate from the base activity.
     */
    private ChartVisual chartDB;
    private ChartInfo chartInfoDB;
    /**
     * Stays 0 unless initData sets it. When it is 0, initAddStatisticDialog skips the server fetch
     * and opens the dialog without top data.
     */
    private int selectedProfileId;
    /**
     * Cache of top chart info. The first successful fetch fills it, and later taps on the add
     * button reuse it. After a failed fetch it stays empty, so the next tap fetches again.
     */
    ArrayList<ChartInfoEntity> topData;
    protected FloatingActionButton addButton;

    /**
     * Call this before the fragment is shown; nothing else sets the profile id.
     */
    public void initData(int profileId) {
        this.selectedProfileId = profileId;
    }

    public HealthDataFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with empty parameters.
     *
     * @return A new instance of fragment HealthDataFragment.
     */
    public static HealthDataFragment newInstance() {
        return newInstance("", "");
    }

    public static HealthDataFragment newInstance(String param1, String param2) {
        HealthDataFragment fragment = new HealthDataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the plain constructor has no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        chartDB = new ChartVisual(getBaseActivity());
        chartInfoDB = new ChartInfo(getBaseActivity());
        topData = new ArrayList<>();
    }

    @Override
    public void initView(View rootView) {
        menuHealthData = (RecyclerView) rootView.findViewById(R.id.menuHealthData);
        mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.layoutMenu);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.base_btn_add);
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                // The back icon pops the fragment back stack; the other action-bar icons do
                // nothing here.
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });

        menuHealthData.addOnItemTouchListener(new RecyclerItemClickListener(getBaseActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public FragmentTransaction onItemClick(View view, int position) {
                String chartName = menu[position];
                ChartEntity chart = null;
                int chartId = 0;
                // Only the first matching chart's id is used. When the search gives null or an
                // empty list, chartId stays 0 and that id is looked up.
                List<ChartEntity> chartEntityList = chartDB.searchChartByProfile(selectedProfileId, chartName);
                if (chartEntityList != null) {
                    for (ChartEntity c : chartEntityList) {
                        chartId = c.getId();
                        break;
                    }
                }
                chart = chartDB.getChartById(chartId);
                if (chart != null) {
                    ChartVisualFragments frag = new ChartVisualFragments();
                    frag.initData(chart, selectedProfileId, false);
                    // The row position becomes the chart type, so the order of the menu array
                    // matters to ChartVisualFragments.
                    frag.setTypeChart(position);
                    frag.setTypeChartStr(chartName);
                    ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(frag);
                } else {
                    //Go To Add Chart
                    ChartInfoEntity chartInfoEntity = chartInfoDB.getChartInfoByName(chartName);
                    // When no chart info exists under the tapped name, the tap does nothing.
                    if (chartInfoEntity != null) {
                        AddStatisticFragment frag = new AddStatisticFragment();
                        ArrayList<ChartInfoEntity> selectedData = new ArrayList<>();
                        selectedData.add(chartInfoEntity);
                        frag.initData(getBaseActivity(), selectedData, selectedProfileId);
                        DashboardActivity.instance.pushFragmentDashboard(frag);
                    }
                }
                // No transaction is returned; navigation happens through pushFragmentDashboard
                // instead.
                return null;
            }
        }));

        addButton.setOnClickListener(this);
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        menu = getResources().getStringArray(R.array.main_menu_health_data);
        // There are exactly four icons, matched by index: position 0 blood pressure, 1 blood
        // sugar, 2 height, 3 weight. The string array must list its labels in this order.
        Integer[] drawables = new Integer[4];
        drawables[0] = R.drawable.blood_presure;
        drawables[1] = R.drawable.blood_sugar;
        drawables[2] = R.drawable.height;
        drawables[3] = R.drawable.weight;
        mLayoutManager = new LinearLayoutManager(getActivity());
        menuHealthData.setLayoutManager(mLayoutManager);
        // Built with the label array, the icons and the value 3, passed as given.
        mAdapter = new MenuAdapter(getBaseActivity(), menu, drawables, 3);
        menuHealthData.setAdapter(mAdapter);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_health_data;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.timeline_statistik);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled by this listener.
        if (v == addButton) {
            initAddStatisticDialog();
        }
    }

    private void initAddStatisticDialog() {
        // The dialog needs a connection even when topData is already cached; when offline, only an
        // alert is shown.
        boolean isConnected = FunctionUtil.isConnected(getBaseActivity());
        if (isConnected) {
            // For example, the first tap with profile 5 fetches the list, stores it and opens the
            // dialog. A second tap finds topData filled and opens the dialog at once.
            if (topData.isEmpty()) {
                //get top from server
                if (selectedProfileId != 0) {
                    TaskGetTopChartInfo getTopChartTask = new TaskGetTopChartInfo(getBaseActivity()) {
                        @Override
                        protected void onSuccessGetTopCharts(List<ChartInfoEntity> listOfResult) {
                            removeTask(this);
                            if (isFragmentSafety()) {
                                //set to list
                                topData.clear();
                                // Clearing first replaces the cache instead of appending to it.
                                topData.addAll(listOfResult);
                                //show dialog
                                openFilterDialog();
                            }
                        }

                        @Override
                        protected void onFailedGetTopChart(String message) {
                            removeTask(this);
                            if (isFragmentSafety()) {
                                // On failure the dialog still opens. topData is empty here,
                                // because a fetch runs only when it was empty.
                                openFilterDialog();
                            }
                        }
                    };
                    registerTask(getTopChartTask);
                    getTopChartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedProfileId);
                } else {
                    //no profile selected, open dialog without top data
                    openFilterDialog();
                }
            } else {
                openFilterDialog();
            }
        } else
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                    getResources().getString(R.string.error_connection_offline));
    }

    private void openFilterDialog() {
        // A new dialog is made on each open. It receives the shared topData list and a listener
        // that routes either a single pick or a multiple pick to AddStatisticFragment.
        StatisticFilterDialog filterDialog = new StatisticFilterDialog();
        filterDialog.initData(topData, new StatisticFilterDialog.StatistikOnClickListener() {
            @Override
            public void onClick(
                StatisticFilterDialog dialog, ChartInfoEntity selectedData
            ) {
                //go to AddStatisticFragment with selected data
                AddStatisticFragment frag = new AddStatisticFragment();
                // A single pick is wrapped in a one-item list, because initData takes a list.
                ArrayList<ChartInfoEntity> sData = new ArrayList<>();
                sData.add(selectedData);
                frag.initData(getBaseActivity(), sData, selectedProfileId);
                // The same top-data list is passed on to the add screen.
                frag.initTopData(topData);
                DashboardActivity.instance.pushFragmentDashboard(frag);
            }

            @Override
            public void onClickMultipe(StatisticFilterDialog dialog, ArrayList<ChartInfoEntity> selectedData) {
                //Go to Add Statistik Fragment with Select Multiple
                AddStatisticFragment frag = new AddStatisticFragment();
                frag.initData(getBaseActivity(), selectedData, selectedProfileId);
                frag.initTopData(topData);
                DashboardActivity.instance.pushFragmentDashboard(frag);
            }
        });

        // The dialog is shown on the activity's support fragment manager with no tag.
        filterDialog.show(getBaseActivity().getSupportFragmentManager(), null);
    }
}
