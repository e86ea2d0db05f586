package com.galvovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.database.Doctor;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.model.Response.MasterMessageResponse;
import com.galvovex.util.DateUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Conversation list rows. Each row looks up its doctor in the local Doctor database by the
 * message's doctor id. The row's text, avatar and background are filled only when that lookup
 * finds a doctor.
 */
public class MessageListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<MasterMessageResponse> data;
    private Context context;
    private Doctor doctorDB;

    public MessageListAdapter(Context _context, List<MasterMessageResponse> list)
    {
        context = _context;
        data = list;
        inflater = LayoutInflater.from(context);
        doctorDB = new Doctor(context);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int i)
    {
        return data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0, so item ids carry no row identity in this adapter.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.message_single_layout, parent, false);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.message_single_layout);
            holder.avatar = (ImageView) convertView.findViewById(R.id.message_single_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.message_single_name);
            holder.preview = (TextView) convertView.findViewById(R.id.message_single_preview);
            holder.date = (TextView) convertView.findViewById(R.id.message_single_date);
            holder.count = (TextView) convertView.findViewById(R.id.message_single_count);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // When getDoctorById returns null, none of the row's views are set, so a recycled row
        // keeps the content it already had.
        DoctorEntity entity = doctorDB.getDoctorById(data.get(position).getDoctor_id());

        if (entity != null)
        {
            holder.name.setText(StringUtil.checkNullString(entity.getDisplayName()));

            // Each later check overwrites the preview set before it. The final precedence is
            // non-empty text content, then referred doctor, then a valid PDF URL, then an image
            // attachment. Null or empty content is the fallback.
            if (data.get(position).getLast_message() != null)
            {
                holder.preview.setText(data.get(position).getLast_message().getContent());

                if (data.get(position).getLast_message().getAttachment() != null && !data.get(position).getLast_message().getAttachment().isEmpty())
                {
                    //image sent
                    if (data.get(position).getLast_message().getSpeaker_type().equals("Profile"))
                        holder.preview.setText(context.getResources().getString(R.string.image_sent));
                        //image received
                    else holder.preview.setText(context.getResources().getString(R.string.image_received));
                }

                // The PDF URL counts only when URLUtil accepts it as a valid URL; a non-null but
                // malformed value leaves the earlier preview in place.
                if (data.get(position).getLast_message().getPdf_url() != null && URLUtil.isValidUrl(data.get(position).getLast_message().getPdf_url()))
                {
                    //share record sent
                    if (data.get(position).getLast_message().getSpeaker_type().equals("Profile"))
                        holder.preview.setText(context.getResources().getString(R.string.record_sent));
                        //share record received
                    else holder.preview.setText(context.getResources().getString(R.string.record_received));
                }

                if (data.get(position).getLast_message().getReferred_doctor() != null)
                    holder.preview.setText(context.getResources().getString(R.string.health_provider));

                if (data.get(position).getLast_message().getContent() != null && !data.get(position).getLast_message().getContent().isEmpty())
                    holder.preview.setText(data.get(position).getLast_message().getContent());
            }
            else holder.preview.setText("");

            // The unread count view is always hidden, whatever the data holds.
            holder.count.setVisibility(View.GONE);

            if (data.get(position).getLast_message() != null)
            {
                Calendar now = Calendar.getInstance();
                Calendar conversationDateCalendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat(DateUtil.API_DATE_FORMAT);
                Date date = null;

                // created_at is parsed from its toString() form using API_DATE_FORMAT. If parsing
                // fails, the stack trace is printed and the date view is not touched.
                try { date = formatter.parse(data.get(position).getLast_message().getCreated_at().toString()); }
                catch (ParseException e) { e.printStackTrace(); }

                if (date != null)
                {
                    conversationDateCalendar.setTime(date);
                    // show only the time for messages from today
                    if (now.get(Calendar.YEAR) == conversationDateCalendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == conversationDateCalendar.get(Calendar.DAY_OF_YEAR))
                        holder.date.setText(DateUtil.getInstance().convertDateToString(DateUtil.TIME_ONLY_FORMAT, date));
                    else holder.date.setText(DateUtil.getInstance().convertDateToString(DateUtil.DATE_FORMAT, date));
                }
            }
            else holder.date.setText("");

            // no_user is shown while the avatar loads and when loading fails. The circle transform
            // is applied to the loaded avatar.
            Glide.with(context).load(entity.getAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_user).error(R.drawable.no_user).transform(new CircleTransform(context)).into(holder.avatar);

            // Both branches set the background, so a recycled row never keeps the previous row's
            // unread tint.
            if (data.get(position).isUnread()) holder.layout.setBackgroundColor(context.getResources().getColor(R.color.transparent_news_green));
            else holder.layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        return convertView;
    }

    /**
     * Caches the row's child views on the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder
    {
        View v;
        ImageView avatar;
        LinearLayout layout;
        TextView name;
        TextView preview;
        TextView date;
        TextView count;
    }
}
