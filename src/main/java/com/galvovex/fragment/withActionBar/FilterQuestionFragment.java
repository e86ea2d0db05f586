/*
 * Lets the user pick medical history questions from a searchable list and shows each pick as a
 * removable tag above it. Rows live in data as FilterQuestionModel wrappers, and every search
 * recomputes each row's checked flag from selectedIDData, so picks survive changes to the keyword.
 * selectedData and selectedIDData stay index-aligned: each add appends to both, and each removal
 * finds the id's index and removes that index from both. Row taps, tag deletion and the Done
 * button all edit this shared state. Done writes the chosen ids as a JSON array to the
 * "question_pref" preference and goes back, or shows an alert if nothing is chosen.
 */
package com.galvovex.fragment.withActionBar;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.adapter.FilterQuestionAdapter;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.MedicalQuestion;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.FilterQuestionModel;
import com.galvovex.model.Response.MedicalHistoryModel;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CustomTagParentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterQuestionFragment extends BaseFragmentWithActionBar implements View.OnClickListener {

    /**
     * A static reference to the live fragment; onDestroy clears it only while it still points at
     * this instance.
     */
    private static FilterQuestionFragment instance = null;

    /**
     * Passed with every questionDB search; it is set through initHiddenData before onCreate, and
     * an empty list is used otherwise.
     */
    ArrayList<Integer> hiddenData;

    MedicalQuestion questionDB;
    ArrayList<FilterQuestionModel> data;
    /**
     * bankData caches the database rows for the single character held in bankKey; longer keywords
     * filter this cache instead of querying again.
     */
    ArrayList<MedicalHistoryModel> selectedData, bankData;
    private String bankKey;
    ArrayList<Integer> selectedIDData;

    private ListView questionList;
    private FilterQuestionAdapter adapter;
    private EditText theKeyWords;
    private TextView emptyView;
    private ViewFlipper flipper;

    private CustomTagParentView tagContentView;
    private HorizontalScrollView tagScrollLayout;

    public void initHiddenData(ArrayList<Integer> hiddenData) {
        this.hiddenData = hiddenData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        questionDB = new MedicalQuestion(getContext());
        data = new ArrayList<>();
        selectedData = new ArrayList<>();
        selectedIDData = new ArrayList<>();
        bankData = new ArrayList<>();
        if (hiddenData == null) {
            hiddenData = new ArrayList<>();
        }

        // The first list comes from an unfiltered search with nothing checked; updateUI later
        // rebuilds it through onQuestionSearch.
        List<MedicalHistoryModel> temp = questionDB.searchHistoryByKeyWord("", hiddenData);
        for (MedicalHistoryModel q : temp) {
            FilterQuestionModel tampFilter = new FilterQuestionModel();
            tampFilter.setEntity(q);
            tampFilter.setChecked(false);
            data.add(tampFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.filter_question_layout;
    }

    @Override
    public void initView(View view) {
        getBaseActivity().setDefaultActionbarIcon();
        questionList = (ListView) view.findViewById(R.id._lsvw_11);
        theKeyWords = (EditText) view.findViewById(R.id.add_question_text);
        emptyView = (TextView) view.findViewById(R.id._lsvw_11_empty);

        tagContentView = (CustomTagParentView) view.findViewById(R.id.question_tag_views);
        tagScrollLayout = (HorizontalScrollView) view.findViewById(R.id.question_horizontal_view);

        flipper = (ViewFlipper) view.findViewById(R.id.question_flipper);

        // The adapter receives the data list itself, which onQuestionSearch and the click handlers
        // change before notifying it.
        adapter = new FilterQuestionAdapter(getActivity(), R.layout.filter_question_row_layout, data);
        questionList.setAdapter(adapter);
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
                // Pressing Done with no selection only shows an alert and stays on this screen.
                if (selectedIDData.isEmpty()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                            getResources().getString(R.string.question_alert));
                } else {
                    Gson gson = new Gson();
                    // Gson writes the Integer list as a JSON array, so ids 4 and 9 become [4,9].
                    String jsonString = gson.toJson(selectedIDData);
                    APP.log("SELECTED ID : " + jsonString);
                    APP.setPreference(getBaseActivity(), "question_pref", jsonString);
                    getBaseActivity().onBackPressed();
                }
            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onRightIconClick() {

            }
        });

        tagContentView.setListener(new CustomTagParentView.TagListener() {
            @Override
            public void onTagDeleted(String text, int id) {
                // The ids are boxed Integers, so indexOf matches by value. Passing the int posisi
                // picks the index overload of remove, which drops the same slot from both parallel
                // lists.
                int posisi = selectedIDData.indexOf(id);
                if (posisi >= 0) {
                    selectedData.remove(posisi);
                    selectedIDData.remove(posisi);
                }

                // Unchecks every row in the current list that has this id. Rows filtered out by
                // the keyword are not in data; their flags are recomputed on the next search.
                int positions = 0;
                for (FilterQuestionModel item : data) {
                    if (item.getEntity().getMedical_history_question_id() == id) {
                        item.setChecked(false);
                        data.set(positions, item);
                    }
                    positions++;
                }

                adapter.notifyDataSetChanged();
            }
        });

        theKeyWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the text reruns the search with the full current keyword.
                onQuestionSearch(theKeyWords.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into data, so the list rows must follow
                // data's order.
                FilterQuestionModel jsBup = data.get(position);

                MedicalHistoryModel journey = jsBup.getEntity();
                if (!jsBup.isChecked()) {
                    String titleStr = StringUtil.checkNullString(journey.getTitle());
                    // Java's Locale reports Indonesian with the legacy code "in", so Indonesian
                    // users see title_id. The same title rule is used when the tag is removed
                    // below.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                        titleStr = StringUtil.checkNullString(journey.getTitle_id());
                    }

                    tagContentView.addData(journey.getMedical_history_question_id(), titleStr);
                    // Posted so the scroll runs after the new tag has been laid out; scrolling at
                    // once could stop short of it.
                    tagScrollLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            tagScrollLayout.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    });

                    selectedData.add(journey);
                    selectedIDData.add(journey.getMedical_history_question_id());

                    jsBup.setChecked(true);
                    data.set(position, jsBup);
                    adapter.notifyDataSetChanged();
                    // Clearing the keyword fires onTextChanged, which reruns onQuestionSearch with
                    // an empty keyword and rebuilds the full list with this row checked.
                    theKeyWords.setText("");
                } else {
                    // Unchecking removes the id's slot from both parallel lists and removes the
                    // matching tag, then clears the row's flag.
                    int posisi = selectedIDData.indexOf(journey.getMedical_history_question_id());
                    if (posisi >= 0) {
                        selectedData.remove(posisi);
                        selectedIDData.remove(posisi);
                    }

                    String titleStr = StringUtil.checkNullString(journey.getTitle());
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                        titleStr = StringUtil.checkNullString(journey.getTitle_id());
                    }

                    tagContentView.removeData(journey.getMedical_history_question_id(), titleStr);
                    jsBup.setChecked(false);
                    data.set(position, jsBup);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void updateUI() {
        // Shows a back icon and a Done select button and clears both right icons.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);

        getBaseActivity().showSelectBtn(true);
        getBaseActivity().setSelectBtnTitle(getContext().getResources().getString(R.string.done));

        getBaseActivity().setRightIcon2(0);

        // Rebuilds data from the current keyword, so the checked flags match selectedIDData
        // whenever the UI is refreshed.
        onQuestionSearch(theKeyWords.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public String getPageTitle() {
        return getBaseActivity().getResources().getString(R.string.choose_question);
    }

    /**
     * Loads the questions for a first character into bankData. A null result is treated as no
     * matches, and bankData is still cleared.
     */
    private void loadBankData(String first) {
        bankData.clear();
        List<MedicalHistoryModel> temp = questionDB.searchHistoryByKeyWord(first, hiddenData);
        if (temp != null) {
            bankData.addAll(temp);
        }
        bankKey = first;
    }

    /**
     * Rebuilds data from scratch for the keyword and marks a row checked when its id is in
     * selectedIDData. It then picks the flipper child and refreshes the adapter with the keyword.
     */
    private void onQuestionSearch(String keyword) {
        data.clear();
        // A blank or whitespace-only keyword shows the full list from a fresh database query, not
        // from the cache.
        if (StringUtil.checkNullString(keyword).trim().isEmpty()) {
            List<MedicalHistoryModel> temp = questionDB.searchHistoryByKeyWord("", hiddenData);
            for (MedicalHistoryModel q : temp) {
                FilterQuestionModel tampFilter = new FilterQuestionModel();
                tampFilter.setEntity(q);
                if (selectedIDData.indexOf(q.getMedical_history_question_id()) >= 0) {
                    tampFilter.setChecked(true);
                } else {
                    tampFilter.setChecked(false);
                }
                data.add(tampFilter);
            }
        } else {
            // A one-character keyword queries the database and caches the result in bankData.
            // Longer keywords load that cache first if it holds another first character, and
            // filter it in memory with a case-insensitive substring match
            // on the displayed title. For example, "d" loads from the database, then "di" narrows
            // the cached rows.
            if (keyword.length() == 1) {
                loadBankData(keyword);
                for (MedicalHistoryModel q : bankData) {
                    FilterQuestionModel tampFilter = new FilterQuestionModel();
                    tampFilter.setEntity(q);
                    if (selectedIDData.indexOf(q.getMedical_history_question_id()) >= 0) {
                        tampFilter.setChecked(true);
                    } else {
                        tampFilter.setChecked(false);
                    }
                    data.add(tampFilter);
                }
            } else {
                // The bankKey check is case-sensitive while the title match below is not, so "Di"
                // after a cache for "d" reloads. Backspacing from "dia" to "di" keeps the first
                // character and reuses the cache.
                if (!keyword.substring(0, 1).equals(bankKey)) {
                    loadBankData(keyword.substring(0, 1));
                }
                for (MedicalHistoryModel token : bankData) {
                    String titleStr = StringUtil.checkNullString(token.getTitle());
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                        titleStr = StringUtil.checkNullString(token.getTitle_id());
                    }

                    // The whole keyword, first character included, must appear in the title, but
                    // only rows the database returned for that first character are tested.
                    String pola = keyword.toLowerCase();
                    if (titleStr.toLowerCase().contains(pola)) {
                        FilterQuestionModel tampFilter = new FilterQuestionModel();
                        tampFilter.setEntity(token);
                        if (selectedIDData.indexOf(token.getMedical_history_question_id()) >= 0) {
                            tampFilter.setChecked(true);
                        } else {
                            tampFilter.setChecked(false);
                        }
                        data.add(tampFilter);
                    }
                }
            }
        }

        // Child 0 shows the list, and child 1 shows the empty view when no row matches.
        if (data.size() > 0) {
            flipper.setDisplayedChild(0);
        } else {
            flipper.setDisplayedChild(1);
        }

        adapter.refreshData(keyword);
    }
}
