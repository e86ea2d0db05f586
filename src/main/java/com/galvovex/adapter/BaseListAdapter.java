/*
 * Fills ListView rows from BaseListModel items. A row shows its section header only where that
 * header differs from the previous row's header. Each row also has a title that bolds the current
 * search key, an optional subtitle and an optional HTML value coloured red or grey. The trailing
 * image is a selection tick in selected mode and an arrow otherwise. The four-argument constructor
 * can add a leading icon, chosen by comparing the title with fixed string resources. refreshData
 * and setSelectedMode change shared state and redraw every row, and rows are reused through a
 * tagged ViewHolder.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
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
import com.galvovex.model.BaseListModel;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseListAdapter  extends ArrayAdapter<BaseListModel> {

    private Context context;
    private ArrayList<BaseListModel> data;
    private LayoutInflater inflater;
    /**
     * Holds the row being built in the current getCustomView call; it is reassigned on every call.
     */
    private View itemView;
    /**
     * An empty key turns highlighting off. refreshData sets the key, and convertText reads it for
     * every title.
     */
    private String seacrhKey;
    /**
     * Only the four-argument constructor can enable the leading icon.
     */
    private boolean withIcon = false;
    boolean isSelectedMode;

    public BaseListAdapter(Context context, int resource, ArrayList<BaseListModel> objects) {
        super(context, resource, objects);

        this.context = context;
        this.data = objects;
        this.inflater = LayoutInflater.from(context);
        isSelectedMode = false;
        seacrhKey = "";
    }

    public BaseListAdapter(Context context, int resource, ArrayList<BaseListModel> objects, boolean withIcon) {
        super(context, resource, objects);

        this.context = context;
        this.data = objects;
        this.inflater = LayoutInflater.from(context);
        this.withIcon = withIcon;
        isSelectedMode = false;
        seacrhKey = "";
    }

    /**
     * A null searchKey would throw in convertText at the first equalsIgnoreCase call.
     */
    public void refreshData(String searchKey){

        seacrhKey = searchKey;
        notifyDataSetChanged();
    }

    public void setSelectedMode(boolean mode){

        isSelectedMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row
    public View getCustomView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        itemView = convertView;

        // A new row is inflated and its views cached in a ViewHolder tag only when ListView has no
        // view to recycle. Because recycled rows keep their old state, every branch below sets
        // visibility explicitly.
        if(itemView == null){

            itemView = inflater.inflate(R.layout.base_list_element_layout, parent, false);

            holder = new ViewHolder();

            holder.sectionName = itemView.findViewById(R.id.base_section_text);
            holder.titleName = itemView.findViewById(R.id.base_title_text);
            holder.subTitleName = itemView.findViewById(R.id.base_subtitle_text);
            holder.valueText = itemView.findViewById(R.id.base_value_text);
            holder.imageIcon = itemView.findViewById(R.id.base_image_icon);
            holder.icon = itemView.findViewById(R.id.iconMenu);

            itemView.setTag(holder);
        } else {

            holder = (ViewHolder)itemView.getTag();
        }

        BaseListModel seletedItem = data.get(position);
        boolean shouldShowRow = false;

        String headerText = StringUtil.checkNullString(seletedItem.getHeader());

        // The section header is shown on the first row and whenever it differs from the previous row
        if((position - 1) < 0){

            shouldShowRow = true;
        }else{

            // Headers are compared without regard to case, so headers "A", "a", "B" show a section
            // label on rows 0 and 2 only.
            String previousSection = StringUtil.checkNullString(getHeaderString(position - 1));

            if(!headerText.equalsIgnoreCase(previousSection)){

                shouldShowRow = true;
            }
        }

        if(shouldShowRow){

            holder.sectionName.setVisibility(View.VISIBLE);
            holder.sectionName.setText(headerText);

            // A blank header still gets a visible section label, with the "unknown" string as its
            // text.
            if (holder.sectionName.getText().toString().trim().isEmpty()){

                holder.sectionName.setText(context.getResources().getString(R.string.unknown));
            }
        }else{

            holder.sectionName.setVisibility(View.GONE);
        }

        String titleText = StringUtil.checkNullString(seletedItem.getTitle());

        // A blank title is replaced by the "unknown" string, and that replacement is also what the
        // icon match below compares against.
        if (titleText.trim().isEmpty()){

            titleText = context.getResources().getString(R.string.unknown);
        }

        // The first letter is capitalized before highlighting. The search is case-insensitive, so
        // this does not change which spans match.
        convertText(StringUtil.capitalizeFirstString(titleText), holder.titleName);

        String contentStr = StringUtil.checkNullString(seletedItem.getContent());

        if (contentStr.trim().isEmpty()){

            holder.subTitleName.setVisibility(View.GONE);
        }else{

            holder.subTitleName.setVisibility(View.VISIBLE);
            holder.subTitleName.setText(StringUtil.capitalizeFirstString(contentStr));
        }

        String values = StringUtil.checkNullString(seletedItem.getValues());

        if (values.trim().isEmpty()){

            holder.valueText.setVisibility(View.GONE);
        }else{

            holder.valueText.setVisibility(View.VISIBLE);
            // The value is parsed as HTML. Its colour is set only when the value is shown, and
            // isRed has no effect on rows whose value is blank.
            holder.valueText.setText(Html.fromHtml(values));

            if (seletedItem.isRed()){

                holder.valueText.setTextColor(context.getResources().getColor(R.color.red1));
            }else{

                holder.valueText.setTextColor(context.getResources().getColor(R.color.grey2));
            }
        }

        // In selected mode, unselected rows use INVISIBLE rather than GONE, so the tick column
        // keeps its width and titles stay aligned.
        if (isSelectedMode){

            if (seletedItem.isSelected()){

                holder.imageIcon.setImageResource(R.drawable.selected_icon);
                holder.imageIcon.setVisibility(View.VISIBLE);
            }else{

                holder.imageIcon.setVisibility(View.INVISIBLE);
            }
        }else{

            holder.imageIcon.setVisibility(View.VISIBLE);
            holder.imageIcon.setImageResource(R.drawable.arrow_right);
        }

        if (withIcon){

            holder.icon.setVisibility(View.VISIBLE);

            // This is an exact, case-sensitive comparison of the uncapitalized title with each
            // resource string, and any title that matches none gets the default icon.
            if (context.getResources().getString(R.string.blood_preasure).equals(titleText)){

                holder.icon.setImageResource(R.drawable.blood_presure);
            }else if (context.getResources().getString(R.string.blood_sugar).equals(titleText)){

                holder.icon.setImageResource(R.drawable.blood_sugar);
            }else if (context.getResources().getString(R.string.height).equals(titleText)){

                holder.icon.setImageResource(R.drawable.height);
            }else if (context.getResources().getString(R.string.weight).equals(titleText)){

                holder.icon.setImageResource(R.drawable.weight);
            }else{

                holder.icon.setImageResource(R.drawable.health_data_default);
            }
        }else{

            holder.icon.setVisibility(View.GONE);
        }

        return itemView;
    }

    private static class ViewHolder {
        TextView sectionName;
        TextView titleName;
        TextView subTitleName;
        TextView valueText;
        ImageView imageIcon;
        ImageView icon;
        View view;
    }

    /**
     * index must be a valid position in the list; the header comes back with nulls mapped through
     * checkNullString.
     */
    public String getHeaderString(int index){

        BaseListModel selItem = data.get(index);
        return StringUtil.checkNullString(selItem.getHeader());
    }

    /**
     * Bolds every occurrence of the search key in text. For example, key "an" on "Banana" bolds
     * the ranges 1 to 3 and 3 to 5.
     */
    public void convertText(String text, TextView t_view) {

        // Concatenating with "" turns a null text into the literal string "null" instead of
        // throwing.
        text = "" + text;
        String lowerCaseText = text.toLowerCase();

        // An empty key shows the text plain. A key that does not occur also falls through to the
        // plain branch at the end.
        if (seacrhKey.equalsIgnoreCase("")) {

            t_view.setText(new SpannableStringBuilder(text));
        }else if (lowerCaseText.contains(seacrhKey.toLowerCase()) && !seacrhKey.equalsIgnoreCase("")) {

            SpannableStringBuilder text_content = new SpannableStringBuilder(text);
            try {

                // Pattern.quote makes regex characters in the key match literally, and
                // CASE_INSENSITIVE agrees with the lower-case contains check above.
                Pattern word = Pattern.compile(Pattern.quote(seacrhKey), Pattern.CASE_INSENSITIVE);
                Matcher matcher = word.matcher(text);

                // Bold every occurrence of the search key
                while (matcher.find()) {

                    StyleSpan bss_content = new StyleSpan(Typeface.BOLD);
                    text_content.setSpan(bss_content, matcher.start(), matcher.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            } catch (Exception ex) {
            }
            t_view.setText(text_content);
        } else {

            t_view.setText(new SpannableStringBuilder(text));
        }
    }
}
