/*
 * Autocomplete adapter for drug names. Its Filter queries the Drug database only when the typed
 * text is exactly three characters long and stores those names in snipsetData. Every constraint,
 * including that one, is then matched against the stored names by case-insensitive substring.
 * Published results replace the adapter contents. ArrayAdapter keeps the list passed to super as
 * its storage, so clear and add also change datas, which getCustomView reads. Rows show the stored
 * name capitalised by StringUtil.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.galvovex.application.APP;
import com.galvovex.database.Drug;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DrugFilterAdapter extends ArrayAdapter<String> {
    private Context ctx;
    private LayoutInflater inflater;
    private ArrayList<String> datas;
    private ArrayList<String> suggestions;
    private ArrayList<String> snipsetData;
    private Drug drugDB;

    public DrugFilterAdapter(Context context, ArrayList<String> menuItemData) {
        // ArrayAdapter uses menuItemData itself as its backing store, the same object kept in
        // datas.
        super(context, android.R.layout.simple_list_item_1, menuItemData);
        this.ctx = context;
        this.datas = menuItemData;
        this.suggestions = new ArrayList<String>();
        this.snipsetData = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.drugDB = new Drug(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Shared by the list and drop-down paths, so both show the same capitalised text from a
     * simple_list_item_1 row.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FilterHolders holder = null;

        if (row == null) {
            // inflate the layout
            row = inflater.inflate(android.R.layout.simple_list_item_1, parent,
                    false);
            holder = new FilterHolders(row);
            row.setTag(holder);
        } else {
            holder = (FilterHolders) row.getTag();
        }
        holder.populateFrom(datas.get(position));


        return row;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Results are plain strings, so choosing a suggestion puts the stored name into the
            // field as is, without the capitalisation shown in the row.
            String str = (String) (resultValue);
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            APP.log("The Constraints : " + constraint);
            if (constraint != null) {
                ArrayList<String> suggestions = new ArrayList<String>();
                // Example: typing "par" reloads snipsetData with the database names for "par";
                // typing on to "para" only narrows that cached set, and a one- or two-character
                // constraint also filters whatever was cached last.
                if ((constraint.length() == 3)) {
                    APP.log("The SEARCH : " + constraint.toString());
                    // Cleared before querying so an empty database result leaves no names from an
                    // earlier three-character prefix.
                    snipsetData.clear();
                    List<String> theResult = drugDB.getDrugName(constraint.toString());
                    if(!theResult.isEmpty()){
                        APP.log("The theResult : " + theResult.size());
                        snipsetData.addAll(theResult);
                    }
                }

                for (String str : snipsetData) {
                    // Case-insensitive substring test, so "ACET" matches "Paracetamol"; matches
                    // are not limited to the prefix.
                    if (str.toLowerCase().contains(constraint.toString().toLowerCase())){
                        APP.log("The theResult : " + str);
                        suggestions.add(str);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields results with count 0, which publishResults ignores, so
                // the current suggestions stay.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            try {
                ArrayList<String> filterList = (ArrayList<String>) results.values;
                // Only a non-empty result replaces the contents; when nothing matches, the
                // previous suggestions remain displayed.
                if (results != null && results.count > 0 && filterList != null) {
                    clear();
                    for (String string : filterList) {
                        add(string);
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public class FilterHolders {
        private View row = null;
        private TextView textData = null;

        public FilterHolders(View row) {
            this.row = row;
            textData = (TextView) row.findViewById(android.R.id.text1);
        }

        void populateFrom(String record) {
            // Capitalisation applies only to the displayed text; the stored strings keep their
            // database form.
            String temp = StringUtil.capitalizeString(record);
            textData.setText(temp);
        }
    }

}
