/*
 * Renders spinner rows for RecordSpinnerTypeModel items grouped by group id, using the same custom
 * view for the closed spinner and its drop-down list. Each row shows the item's sub type. A row
 * that starts a new group also shows a header with the capitalized type. A bottom border is drawn
 * only when the next row is in the same group, so headers appear once per group only if each
 * group's items sit together.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.model.RecordSpinnerTypeModel;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;

public class RecordSpinerAdapter extends ArrayAdapter<RecordSpinnerTypeModel>
{
    private Context context;
    private LayoutInflater inflater;
    private TextView tv;
    private View v;
    private ArrayList<RecordSpinnerTypeModel> data;


    public RecordSpinerAdapter(Context _context, int textViewResourceId, ArrayList<RecordSpinnerTypeModel> objects)
    {
        super(_context, textViewResourceId, objects);
        context = _context;
        this.data = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        v = convertView;
        ViewHolder holder;

        if (v == null)
        {
            v = inflater.inflate(R.layout.spinner_row_layout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView)v.findViewById(R.id.spinner_row_text);
            holder.group_name = (TextView)v.findViewById(R.id.record_header);
            holder.headerLayout = (LinearLayout) v.findViewById(R.id.record_header_layout);
            v.setTag(holder);
        }
        else holder = (ViewHolder) v.getTag();

        RecordSpinnerTypeModel currentData = data.get(position);

        // A blank or whitespace-only sub type is shown as a dash.
        if (currentData.getSubType().trim().isEmpty()) holder.textView.setText("-");
        else holder.textView.setText(currentData.getSubType());

        boolean isHeader = false;
        boolean hasBottomBorder = false;
        // Neighbor indexes are clamped at the ends: at position 0 the previous index becomes 0 and
        // the row is forced to be a header, and at the last position the next index becomes the
        // row itself with no border.
        int previousItem = position-1;
        int nextItem = position+1;

        if (previousItem < 0)
        {
            isHeader = true;
            previousItem = 0;
        }

        if (nextItem >= data.size())
        {
            hasBottomBorder = false;
            nextItem = position;
        }
        else
            hasBottomBorder = true;

        long currentHeader = currentData.getGroupId();
        long previousHeader = getHeaderId(previousItem);
        long afterHeader = getHeaderId(nextItem);

        // Trace for group ids [1, 1, 2]: row 0 gets a header and a border, row 1 gets neither
        // because row 2 starts a new group, and row 2 gets a header but no border as the last row.
        if (currentHeader != previousHeader)
            isHeader = true;

        // the border only separates items of the same group
        if (currentHeader != afterHeader)
            hasBottomBorder = false;

        // draw header
        if (isHeader)
        {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.group_name.setText(StringUtil.capitalizeFirstString(currentData.getType()));
        }
        else
            holder.headerLayout.setVisibility(View.GONE);

        // draw bottom border
        if (hasBottomBorder) holder.textView.setBackground(context.getResources().getDrawable(R.drawable.border_gray_bottom));
        else holder.textView.setBackground(context.getResources().getDrawable(R.drawable.transparent_background));

        return v;
    }

    /**
     * Reads the group id at position, which must be a valid index into data.
     */
    public long getHeaderId(int position)
    {
        return data.get(position).getGroupId();
    }

    private static class ViewHolder
    {
        View v;
        LinearLayout headerLayout;
        TextView group_name;
        TextView textView;
    }
}
