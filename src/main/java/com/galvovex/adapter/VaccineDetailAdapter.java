/*
 * Shows a list of vaccine entries: a translated name, the date the vaccine was taken, and an edit
 * button. The Vaccine database helper supplies the name, with the unknown string as a fallback
 * when the name is blank. A date that cannot be formatted becomes the not-taken-yet text. The edit
 * button is hidden when APP.isAccessCode is true. Otherwise a click passes the row's entity and
 * position to the listener set through setListener.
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
import com.galvovex.application.APP;
import com.galvovex.database.Vaccine;
import com.galvovex.entities.VaccineEntity;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VaccineDetailAdapter extends ArrayAdapter<VaccineEntity> {

	private Context context;
	private ArrayList<VaccineEntity> data;
	private LayoutInflater inflater;
	private View itemView;
	/**
	 * Gives text such as "05 January 2020".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
	/**
	 * Stays null until setListener is called; edit clicks are ignored while it is null.
	 */
	private VaccineDetailAdapterListener listener;

	private Vaccine vaccineDB;

	public VaccineDetailAdapter(Context context, int resource, ArrayList<VaccineEntity> data) {
		super(context, resource, data);
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		vaccineDB = new Vaccine(context);
	}

	public void setListener(VaccineDetailAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.getCustomView(position, convertView, parent);
	}

	public View getCustomView(final int position, View convertView, final ViewGroup parent) {
		itemView = convertView;

		ViewHolder holder;
		if (itemView == null) {
			itemView = this.inflater.inflate(R.layout.vaccine_detail_row, parent, false);
			holder = new ViewHolder();
			holder.vaccine_name = (TextView) itemView.findViewById(R.id.vaccine_detail_row_title);
			holder.vaccine_date = (TextView) itemView.findViewById(R.id.vaccine_detail_row_text);
			holder.vaccine_editBtn = (LinearLayout) itemView.findViewById(R.id.vaccine_detail_row_edit_btn);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		final VaccineEntity selectedEntity = data.get(position);

		// set name
		String test = StringUtil.checkNullString(vaccineDB.getTranslationNameLang(selectedEntity));
		if (test.trim().isEmpty()) {
			test = context.getResources().getString(R.string.unknown);
		}

		holder.vaccine_name.setText(test);

		// set date
		try {
			test = sdf.format(selectedEntity.getDateTaken());
		} catch (Exception e) {
			test = context.getResources().getString(R.string.not_taken_yet);
		}
		holder.vaccine_date.setText(test);

		// Rows are recycled, so visibility is set on both branches of every bind to clear a
		// previous row's state.
		if (APP.isAccessCode(getContext())) {
			holder.vaccine_editBtn.setVisibility(View.GONE);
		} else {
			holder.vaccine_editBtn.setVisibility(View.VISIBLE);
			// A new listener is attached on each bind, so it captures this row's entity and
			// position. It reads the listener field when clicked, so a later setListener call
			// still applies.
			holder.vaccine_editBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onEditClicked(selectedEntity, position);
					}
				}
			});
		}
		return itemView;
	}

	private static class ViewHolder {
		TextView vaccine_name;
		TextView vaccine_date;
		LinearLayout vaccine_editBtn;

		View itemView;
	}

	/**
	 * Implemented by the screen that opens the vaccine editor for the chosen entry.
	 */
	public interface VaccineDetailAdapterListener {
		void onEditClicked(VaccineEntity vaccineEntity, int position);
	}
}
