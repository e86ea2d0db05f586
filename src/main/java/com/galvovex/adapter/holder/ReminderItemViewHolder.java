/*
 * Binds one reminder row. The constructor inflates the row layout, looks up its views, and wires
 * the edit and delete icons to a caller-supplied Listener. onSetModel fills in only the name and
 * collapses the time row; the date views are looked up but not filled here.
 */
package com.galvovex.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.model.ReminderModel;

public class ReminderItemViewHolder extends MyViewHolder<ReminderModel> {

    public TextView _name;
    public TextView _date;
    public TextView _time;

    public LinearLayout _dateLayout;
    public LinearLayout _timeLayout;
    public LinearLayout _btnLayout;

    public ImageView _btnEdit;
    public ImageView _btnDelete;

    public interface Listener {

        void onEditClick(ReminderModel model);
        void onDeleteClick(ReminderModel model);

    }

    /**
     * The listener is final because both anonymous click handlers capture it. A null listener is
     * accepted here and only throws when an icon is tapped.
     */
    public ReminderItemViewHolder(ViewGroup group, final Listener listener) {

        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // group still supplies the layout params for inflation.
        super(LayoutInflater.from(group.getContext()).inflate(R.layout.reminder_single_layout, group, false));

        _name = (TextView)itemView.findViewById(R.id.reminder_single_name);
        _date = (TextView)itemView.findViewById(R.id.reminder_single_date);
        _time = (TextView)itemView.findViewById(R.id.reminder_single_time);

        _dateLayout = (LinearLayout)itemView.findViewById(R.id.reminder_single_date_layout);
        _timeLayout = (LinearLayout)itemView.findViewById(R.id.reminder_single_time_layout);
        _btnLayout = (LinearLayout)itemView.findViewById(R.id.reminder_single_btn_layout);

        _btnEdit = (ImageView) itemView.findViewById(R.id.reminder_single_btn_edit);
        _btnDelete = (ImageView) itemView.findViewById(R.id.reminder_single_btn_delete);

        _btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getModel() is read at click time rather than at construction. After the holder
                // is recycled, the callback receives the reminder currently bound, not the first
                // one.
                listener.onEditClick(getModel());
            }
        });

        _btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(getModel());
            }
        });

    }

    @Override
    public void onSetModel(ReminderModel model) {
        _name.setText(model.getName());
        // GONE removes the time row's space entirely, and this happens for every bound reminder.
        _timeLayout.setVisibility(View.GONE);
    }

}
