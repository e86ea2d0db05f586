/*
 * Fills a ListView with notification rows. Each row shows two text fields from a
 * NotificationEntity, a date, an avatar looked up in the profile table, and a tinted background
 * while the notification is unread. The date is a time for today's items and a full date
 * otherwise. Rows are recycled through a ViewHolder kept in each view's tag, so only a fresh view
 * is inflated and searched for its children.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.database.Profile;
import com.galvovex.entities.NotificationEntity;
import com.galvovex.util.DateUtil;
import com.galvovex.view.CircleTransform;

import java.util.Calendar;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<NotificationEntity> data;
    private Context context;
    /**
     * Profile lookup used on every bind to turn a notification's profile id into an avatar URL.
     */
    private Profile profileDB;

    public NotificationListAdapter(Context _context, List<NotificationEntity> list, Profile db)
    {
        context = _context;
        data = list;
        inflater = LayoutInflater.from(context);
        profileDB = db;
    }

    @Override
    public int getCount() { return data.size(); }

    @Override
    public Object getItem(int i) { return data.get(i); }

    @Override
    public long getItemId(int i) { return 0; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are cached in a ViewHolder stored as the tag; later calls reuse that holder
        // and skip findViewById.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.notification_single_layout, parent, false);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.notification_single_layout);
            holder.avatar = (ImageView) convertView.findViewById(R.id.notification_single_avatar);
            holder.title = (TextView) convertView.findViewById(R.id.notification_single_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.notification_single_subtitle);
            holder.date = (TextView) convertView.findViewById(R.id.notification_single_date);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.title.setText(data.get(position).getSubtitle());
        holder.subtitle.setText(data.get(position).getTitle());

        Calendar now = Calendar.getInstance();
        Calendar conversationDateCalendar = Calendar.getInstance();
        conversationDateCalendar.setTime(data.get(position).getCreatedDate());

        // Both year and day of year must match to count as today, since day of year alone would
        // also match the same date in another year; e.g. an item from this morning shows 09:15,
        // one from yesterday shows its dd/MM/yyyy date.
        if (now.get(Calendar.YEAR) == conversationDateCalendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == conversationDateCalendar.get(Calendar.DAY_OF_YEAR))
            holder.date.setText(DateUtil.getInstance().convertDateToString("HH:mm", data.get(position).getCreatedDate()));
        else holder.date.setText(DateUtil.getInstance().convertDateToString("dd/MM/yyyy", data.get(position).getCreatedDate()));

        // The avatar URL comes from a database lookup on each bind; the no_user drawable shows
        // while loading and on failure, and the image is cropped to a circle.
        Glide.with(context).load(profileDB.getProfileById(data.get(position).getProfileId()).getAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_user).error(R.drawable.no_user).transform(new CircleTransform(context)).into(holder.avatar);

        // The background is set in both branches because a recycled row may still carry the color
        // of the notification it showed before.
        if (data.get(position).isRead()) holder.layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        else holder.layout.setBackgroundColor(context.getResources().getColor(R.color.transparent_news_green));

        return convertView;
    }

    private static class ViewHolder
    {
        View v;
        ImageView avatar;
        LinearLayout layout;
        TextView title;
        TextView subtitle;
        TextView date;
    }
}
