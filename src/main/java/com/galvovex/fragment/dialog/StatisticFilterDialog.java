/*
 * Multi-select picker for chart info entries, with a search box, a checkable list and a scrolling
 * row of tags. Callers supply the initial entries and a listener through initData, plus optional
 * hidden ids and the blood-labs flag, before showing it. onCreateDialog drops hidden entries,
 * wraps each remaining one in a FilterStatisticModel row and wires the search box, the list taps,
 * tag deletion and the buttons. The selection lives in two parallel lists, mirrored by the checked
 * flags in data and by the tags in tagContentView. These must all be changed together. Typing
 * rebuilds data through onChartInfoSearch, and Done hands the selection to onClickMultipe only
 * when it is non-empty.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.R;
import com.galvovex.adapter.FilterStatisticAdapter;
import com.galvovex.database.ChartInfo;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.model.FilterStatisticModel;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CustomTagParentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticFilterDialog extends DialogFragment {

    protected Dialog dialog;

    private ListView listView;
    private TextView emptyView;
    private TextView cancelBtn;
    private TextView doneBtn;
    private EditText theTypes;

    private FilterStatisticAdapter adapter;
    private StatistikOnClickListener listener;

    /**
     * Rows currently shown; the adapter is built with this list, so it is always cleared and
     * refilled in place, never reassigned.
     */
    ArrayList<FilterStatisticModel> data;
    /**
     * selectedData and selectedIDData run in parallel: index i in both refers to the same entity,
     * in the order it was picked.
     */
    ArrayList<ChartInfoEntity> selectedData;
    ArrayList<Integer> selectedIDData;
    ChartInfo chartInfoDB;

    /**
     * Entries shown while the search box is empty, already stripped of hidden ids.
     */
    ArrayList<ChartInfoEntity> initiaLData;
    /**
     * Cache of database results for one first character; bankKey records which character it was
     * loaded for.
     */
    ArrayList<ChartInfoEntity> bankData;
    private String bankKey;
    /**
     * Ids that are left out of both the initial list and the database queries.
     */
    ArrayList<Integer> hiddenData;
    private boolean isBloodLabs;

    private HorizontalScrollView tagScrollLayout;
    private CustomTagParentView tagContentView;


    public interface StatistikOnClickListener {
        public void onClick(StatisticFilterDialog dialog, ChartInfoEntity value);

        public void onClickMultipe(StatisticFilterDialog dialog, ArrayList<ChartInfoEntity> values);
    }

    public void initData(ArrayList<ChartInfoEntity> values, StatistikOnClickListener listener) {
        // initData resets the blood-labs flag, so setIsBloodLabs must be called after it.
        isBloodLabs = false;
        this.listener = listener;
        initiaLData = new ArrayList<>();
        // The entries are copied into a new list, so removing hidden ones later leaves the
        // caller's list untouched.
        initiaLData.addAll(values);
    }

    public void initHiddenData(ArrayList<Integer> values) {
        hiddenData = values;
    }

    public void setIsBloodLabs (boolean cond) {
        isBloodLabs = cond;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The height is fixed at 400dp, and the width is the screen width minus 10dp.
        int hight = ScreenUtil.dpToPx(400);
        int width = displaymetrics.widthPixels - ScreenUtil.dpToPx(10);


        dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.statistic_dialog_layout);
        dialog.getWindow().setLayout(width, hight);
        dialog.show();
        chartInfoDB = new ChartInfo(getActivity());

        data = new ArrayList<>();
        selectedData = new ArrayList<>();
        selectedIDData = new ArrayList<>();
        bankData = new ArrayList<>();
        // Showing without initData or initHiddenData gives empty lists instead of null.
        if (initiaLData == null) {
            initiaLData = new ArrayList<>();
        }
        if (hiddenData == null) {
            hiddenData = new ArrayList<>();
        }

        // For example, initial ids [3, 5, 8] with hidden [5] leave [3, 8].
        ArrayList<ChartInfoEntity> newList = new ArrayList<ChartInfoEntity>();
        for (ChartInfoEntity item : initiaLData) {
            if (hiddenData.indexOf(item.getId()) < 0) {
                newList.add(item);
            }
        }

        initiaLData.clear();
        initiaLData.addAll(newList);

        // Every row starts unchecked, since the selection lists were just created empty.
        for (ChartInfoEntity s : initiaLData) {
            FilterStatisticModel m = new FilterStatisticModel();
            m.setEntity(s);
            m.setChecked(false);

            data.add(m);
        }

        initViews();

        tagContentView.setListener(new CustomTagParentView.TagListener() {
            @Override
            public void onTagDeleted(String txt, int id) {
                // Both parallel lists lose the same index; remove(int) removes by position here,
                // not by value.
                int idPos = selectedIDData.indexOf(id);
                if (idPos >= 0) {
                    selectedData.remove(idPos);
                    selectedIDData.remove(idPos);
                }
                // Only rows currently shown are unchecked here; other rows take their checked
                // state from selectedIDData when the next search rebuilds them.
                int i = 0;
                for (FilterStatisticModel m : data) {
                    if (m.getEntity().getId() == id) {
                        m.setChecked(false);
                        data.set(i,m);
                    }
                    i++;
                }
                adapter.notifyDataSetChanged();
            }
        });


        theTypes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke reruns the search with the whole text of the box.
                onChartInfoSearch(theTypes.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The tap index maps straight into data, because the adapter shows that list in
                // the same order.
                FilterStatisticModel m = data.get(index);
                ChartInfoEntity s = m.getEntity();

                if (!m.isChecked()) {
                    String str = s.getLabel_en();
                    // Java reports Indonesian as "in", and for it the Indonesian label is shown
                    // instead of the English one.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                        str = StringUtil.checkNullString(s.getLabel_id());
                    }
                    tagContentView.addData(s.getId(), str);
                    // The scroll is posted so it runs after the new tag has been laid out, keeping
                    // the newest tag in view.
                    tagScrollLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            tagScrollLayout.fullScroll(View.FOCUS_RIGHT);
                        }
                    });

                    selectedData.add(s);
                    selectedIDData.add(s.getId());

                    m.setChecked(true);
                    data.set(index, m);
                    adapter.notifyDataSetChanged();

                    // Clearing the box fires onTextChanged, which rebuilds data from the initial
                    // list with the checked flags restored from selectedIDData.
                    theTypes.setText("");
                } else {
                    // Unchecking removes the entity from both selection lists, then removes its
                    // tag by id and by the same label that was used when it was added.
                    int idPos = selectedIDData.indexOf(s.getId());
                    if (idPos >= 0) {
                        selectedData.remove(idPos);
                        selectedIDData.remove(idPos);
                    }

                    String str = s.getLabel_en();
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                        str = StringUtil.checkNullString(s.getLabel_id());
                    }

                    tagContentView.removeData(s.getId(), str);

                    m.setChecked(false);
                    data.set(index, m);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and the dialog stays open.
                if (selectedData.size() == 0) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.please_select_one_statistics), Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null) {
                        // The live selectedData list is passed on, not a copy.
                        listener.onClickMultipe(StatisticFilterDialog.this, selectedData);
                    }
                    dismiss();
                }
            }
        });

        return dialog;
    }


    protected void initViews() {
        theTypes = (EditText) dialog.findViewById(R.id.add_chart_type_text);
        listView = (ListView) dialog.findViewById(R.id._lsvw_11);
        emptyView = (TextView) dialog.findViewById(R.id._lsvw_11_empty);
        cancelBtn = (TextView) dialog.findViewById(R.id.close_x_text);
        doneBtn = (TextView) dialog.findViewById(R.id.done_btn);
        tagContentView = (CustomTagParentView) dialog.findViewById(R.id.statistik_tag_views);
        tagScrollLayout = (HorizontalScrollView) dialog.findViewById(R.id.statistik_horizontal_views);

        adapter = new FilterStatisticAdapter(getActivity(), R.layout.statistic_dialog_element_layout, data);
        listView.setAdapter(adapter);

        // This converts dp to px with rounding; for example, density 2.0 gives 250 * 2 + 0.5 =
        // 500.5, so 500 px high with a 20 px bottom margin.
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        int height = (int) (250 * scale + 0.5f);
        int margin = (int) (10 * scale + 0.5f);

        // The list gets a fixed 250dp height with a 10dp bottom margin, replacing the layout's own
        // parameters.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params.setMargins(0, 0, 0, margin);

        listView.setLayoutParams(params);
    }

    /**
     * Loads the candidates for a first character into bankData. A null result from the query is
     * treated as no matches.
     */
    private void loadBankData(String first) {
        // The cache is cleared first, so a null query result leaves it empty rather than holding
        // stale entries.
        bankData.clear();
        List<ChartInfoEntity> temp;
        if (isBloodLabs) {
            temp = chartInfoDB.getFilterChartInfoBloodLabs(first, hiddenData);
        } else {
            temp = chartInfoDB.getFilterChartInfoByString(first, hiddenData);
        }
        if (temp != null) {
            bankData.addAll(temp);
        }
        // bankKey is set even when nothing matched, so later keystrokes with the same first
        // character do not query again.
        bankKey = first;
    }

    /**
     * Rebuilds data from one of three sources, depending on the key, and always takes the checked
     * state from selectedIDData.
     */
    private void onChartInfoSearch(String key) {
        data.clear();
        // An empty or whitespace-only key restores the initial list.
        if (StringUtil.checkNullString(key).trim().isEmpty()) {
            for (ChartInfoEntity s : initiaLData) {
                FilterStatisticModel m = new FilterStatisticModel();
                m.setEntity(s);
                if (selectedIDData.indexOf(m.getEntity().getId()) >= 0 ) {
                    m.setChecked(true);
                } else {
                    m.setChecked(false);
                }

                data.add(m);
            }
        } else {
            // A one-character key always queries the database again, even for the same character,
            // and shows the query result without any further text filtering.
            if (key.length() == 1) {
                // First character: load candidates from the database
                loadBankData(key);

                for (ChartInfoEntity s : bankData) {
                    FilterStatisticModel m = new FilterStatisticModel();
                    m.setEntity(s);
                    if (selectedIDData.indexOf(m.getEntity().getId()) >= 0) {
                        m.setChecked(true);
                    } else {
                        m.setChecked(false);
                    }
                    data.add(m);
                }
            } else {
                // Further characters: narrow down the loaded candidates, loading them first if
                // they were not loaded for this first character
                if (!key.substring(0, 1).equals(bankKey)) {
                    // bankKey is compared case-sensitively, so "a" after a cache loaded for "A"
                    // triggers a reload.
                    loadBankData(key.substring(0, 1));
                }
                // A row is kept when the lowercased English or Indonesian label contains the
                // lowercased key; for example, key "hb" keeps a cached entry labelled "HbA1c".
                for (ChartInfoEntity s : bankData) {
                    String str1 = StringUtil.checkNullString(s.getLabel_en()).toLowerCase();
                    String str2 = StringUtil.checkNullString(s.getLabel_id()).toLowerCase();
                    String lowerKey = key.toLowerCase();

                    if (str1.contains(lowerKey) || str2.contains(lowerKey)) {
                        FilterStatisticModel m = new FilterStatisticModel();
                        m.setEntity(s);
                        if (selectedIDData.indexOf(m.getEntity().getId()) >= 0 ) {
                            m.setChecked(true);
                        } else {
                            m.setChecked(false);
                        }

                        data.add(m);
                    }
                }
            }
        }

        // The list and the empty view swap visibility, so only one of them is shown at a time.
        if (data.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter.refreshData(key);
    }


}
