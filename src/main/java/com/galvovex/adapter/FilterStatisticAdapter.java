/*
 * ArrayAdapter that lists chart labels in two languages for a selection dialog. For each row, the
 * device language decides which label is primary. The other label is shown below it with the flag
 * and a prefix for that language. Both labels are bolded where they contain the search key set by
 * refreshData, and a check icon appears for checked entries. convertName gives an alternative
 * highlight that wraps matches in HTML bold tags instead of spans.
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
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.model.FilterStatisticModel;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterStatisticAdapter extends ArrayAdapter<FilterStatisticModel> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FilterStatisticModel> data;
    private View v;
    /**
     * Search text to highlight; the empty string disables highlighting in both convertName and
     * convertName2.
     */
    private String seacrhKey;

    public FilterStatisticAdapter(Context context, int textViewResourceId, ArrayList<FilterStatisticModel> data) {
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
     * Only stores the key and redraws; the set of rows stays the same, so any narrowing of rows
     * happens elsewhere.
     */
    public void refreshData(String filter) {
        this.seacrhKey = filter;
        this.notifyDataSetChanged();
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        v = convertView;
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.statistic_dialog_element_layout, parent, false);
            holder = new ViewHolder();
            holder.language1 = v
                    .findViewById(R.id.statistic_main_lang);
            holder.language2 = v
                    .findViewById(R.id.statistic_second_lang);
            holder.flags = v
                    .findViewById(R.id.statistic_flag_icon);
            holder.flagsText = v.findViewById(R.id.statistic_second_lang_text);
            holder.checkIcons = v.findViewById(R.id.check_icons);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        ChartInfoEntity entity = data.get(position).getEntity();
        String language1, language2;
        // Java's Locale reports Indonesian as "in": such devices show the Indonesian label first
        // with the English flag and prefix for the second line, and every other locale is the
        // reverse.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
            language1 = StringUtil.checkNullString(entity.getLabel_id());
            language2 = StringUtil.checkNullString(entity.getLabel_en());
            holder.flags.setImageResource(R.drawable.english_flag);
            holder.flagsText.setText("English: ");
        } else {
            language1 = StringUtil.checkNullString(entity.getLabel_en());
            language2 = StringUtil.checkNullString(entity.getLabel_id());
            holder.flags.setImageResource(R.drawable.indo_flag);
            holder.flagsText.setText("Bahasa: ");
        }

        convertName2(language1, holder.language1);
        convertName2(language2, holder.language2);

        if (data.get(position).isChecked()) {
            holder.checkIcons.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the icon's space, so unchecked rows lay out without it.
            holder.checkIcons.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * A class, to preserve and recycle views as per the ViewHolder pattern.
     */
    private static class ViewHolder {
        View v;
        TextView language1;
        TextView language2;
        TextView flagsText;
        ImageView flags;
        ImageView checkIcons;
    }

    /**
     * Example: with key "gul", "Gula" becomes "<b>gul</b>a"; the replacement inserts the key as
     * typed, not the matched text. quoteReplacement keeps "$" or "\" in the key literal, while
     * other characters in the key are not escaped for HTML.
     */
    public String convertName(String toSearch) {
        String mCurrentTextString = "";
        String mWord = "";
        mCurrentTextString = toSearch;
        String name = "" + mCurrentTextString;
        if (name.toLowerCase().contains(seacrhKey.toLowerCase()) && !seacrhKey.equalsIgnoreCase("")) {
            mWord = seacrhKey;
            name = name.replaceAll("(?i)" + Pattern.quote(seacrhKey),
                    Matcher.quoteReplacement("<b>" + seacrhKey + "</b>"));
            return name;
        } else {
            return name;
        }
    }

    public void convertName2(String toSearch, TextView textView) {
        String mCurrentTextString = "";
        String mWord = "";
        mCurrentTextString = toSearch;
        String name = "" + mCurrentTextString;

        // Bolding happens only when the key is non-empty and occurs ignoring case; otherwise the
        // text is set without spans.
        if (name.toLowerCase().contains(seacrhKey.toLowerCase()) && !seacrhKey.equalsIgnoreCase("")) {
            mWord = seacrhKey;
            Spannable spannable = new SpannableStringBuilder(name);
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

            // make them also bold
            try {
                // The key is quoted so regex characters in it match literally, and case is ignored
                // so "GLU" bolds "glu" in "glucose".
                Pattern word = Pattern.compile(Pattern.quote(mWord), Pattern.CASE_INSENSITIVE);
                Matcher match = word.matcher(name);
                while (match.find()) {
                    // A new StyleSpan per match, because re-setting one span object only moves it
                    // to the last match.
                    spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), match.start(), match.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } catch (Exception e) {
            }
            textView.setText(spannable);
        } else {
            Spannable spannable = new SpannableStringBuilder(name);

            // Setting a fresh Spannable even without a match clears bold spans left on a recycled
            // TextView.
            textView.setText(spannable);
        }

    }
}
