/*
 * ArrayAdapter listing medical-history questions, each row showing a keyword title, a question, a
 * check mark and, where needed, a category header. For each row, the device language picks either
 * the Indonesian fields or the default ones. Every case-insensitive occurrence of the search key
 * set by refreshData is bolded. A category header appears only on rows whose section id differs
 * from the previous row's. refreshData changes only the highlighting and does not filter rows, and
 * sections display correctly only if the data is already grouped by section id.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.model.FilterQuestionModel;
import com.galvovex.model.Response.MedicalHistoryModel;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterQuestionAdapter extends ArrayAdapter<FilterQuestionModel> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FilterQuestionModel> data;
    private View v;
    /**
     * Search text to highlight; the empty string means no highlighting.
     */
    private String seacrhKey;

    public FilterQuestionAdapter(Context context, int textViewResourceId, ArrayList<FilterQuestionModel> data) {
        super(context, textViewResourceId, data);
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.seacrhKey = "";
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Only stores the key and redraws; the set of rows is unchanged, so filtering them is up to
     * the caller.
     */
    public void refreshData(String filter) {
        this.seacrhKey = filter;
        this.notifyDataSetChanged();
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        v = convertView;
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.filter_question_row_layout, parent, false);
            holder = new ViewHolder();
            holder.keyWord = v
                    .findViewById(R.id.question_keyword);
            holder.question = v
                    .findViewById(R.id.question_content);
            holder.header = v
                    .findViewById(R.id.history_header);
            holder.checkIcons = v.findViewById(R.id.history_action_image);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        MedicalHistoryModel entity = data.get(position).getEntity();
        String title, question;
        // Java's Locale reports Indonesian with the legacy code "in", so this branch selects the
        // _id fields for Indonesian devices.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
            title = StringUtil.checkNullString(entity.getTitle_id());
            question = StringUtil.checkNullString(entity.getQuestion_id());
        } else {
            title = StringUtil.checkNullString(entity.getTitle());
            question = StringUtil.checkNullString(entity.getQuestion());
        }

        convertName2(title, holder.keyWord);
        convertName2(question, holder.question);

        if (data.get(position).isChecked()) {
            holder.checkIcons.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so checked and unchecked rows stay aligned.
            holder.checkIcons.setVisibility(View.INVISIBLE);
        }
        // true when the row continues the section of the previous row; the first row always gets a header
        boolean sectionHeader = true;
        // Example: section ids 4, 4, 7 give a header on row 0, none on row 1 and a header on row
        // 2, because each row is compared only with the row directly above it.
        int statePosition = position - 1;
        if (statePosition < 0) {
            statePosition = 0;
            sectionHeader = false;
        } else {
            sectionHeader = entity.getSection_id() == getHeaderId(statePosition);
        }


        // The header is set to VISIBLE or GONE on every bind, so a recycled row never keeps a
        // header from its earlier position.
        if (!sectionHeader) {
            holder.header.setVisibility(View.VISIBLE);
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                holder.header.setText(StringUtil.checkNullString(entity.getCategory_id()));
            } else {
                holder.header.setText(StringUtil.checkNullString(entity.getCategory()));
            }
        } else {
            holder.header.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * A class, to preserve and recycle views as per the ViewHolder pattern.
     */
    private static class ViewHolder {
        View v;
        TextView keyWord;
        TextView question;
        TextView header;
        ImageView checkIcons;
    }

    /**
     * Reads the section id straight from the backing list, so position must be a valid index into
     * data.
     */
    public int getHeaderId(int position) {
        int result = data.get(position).getEntity().getSection_id();
        return result;
    }

    public void convertName2(String toSearch, TextView textView) {
        String mCurrentTextString = "";
        String mWord = "";
        mCurrentTextString = toSearch;
        String name = "" + mCurrentTextString;

        // Highlighting needs a non-empty key that occurs in the text ignoring case; otherwise the
        // else branch sets plain text.
        if (name.toLowerCase().contains(seacrhKey.toLowerCase()) && !seacrhKey.equalsIgnoreCase("")) {
            mWord = seacrhKey;
            Spannable spannable = new SpannableStringBuilder(name);
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

            // make them also bold
            try {
                // Pattern.quote makes regex characters in the search text match literally, and
                // CASE_INSENSITIVE lets the key "bp" bold the range 0..2 of "BP check".
                Pattern word = Pattern.compile(Pattern.quote(mWord), Pattern.CASE_INSENSITIVE);
                Matcher match = word.matcher(name);
                while (match.find()) {
                    // A new StyleSpan is made for each match because setting the same span object
                    // again only moves it, which would bold just the last match.
                    spannable.setSpan(new StyleSpan(boldSpan.getStyle()), match.start(), match.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } catch (Exception e) {
            }
            textView.setText(spannable);
        } else {
            // Non-matching text still gets a fresh Spannable, which replaces any bold spans left
            // on a recycled TextView.
            Spannable spannable = new SpannableStringBuilder(name);

            textView.setText(spannable);
        }

    }
}
