/*
 * Spinner adapter for a list of strings that draws both the closed spinner and its drop-down rows
 * with one custom layout, spinner_row_layout. A blank or whitespace-only entry is shown as a dash.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvovex.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {
	private Context context;
	private ArrayList<String> data;
	private LayoutInflater inflater;
	private View rowView;
	private TextView tv;

	public SpinnerAdapter(Context context, int resource, ArrayList<String> data) {
		super(context, resource, data);
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Does the same as the three-argument constructor; customProfile is not stored or read.
	 */
	public SpinnerAdapter(Context context, int resource, ArrayList<String> data, boolean customProfile) {
		super(context, resource, data);
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Reuses convertView when it is given and inflates a new row only otherwise. The shared
	 * rowView and tv fields are overwritten on every call.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.spinner_row_layout, parent, false);
		}

		tv = (TextView) rowView.findViewById(R.id.spinner_row_text);

		// Set Text
		if (data.get(position).trim().isEmpty()) {
			// Whitespace-only text also counts as empty, because the value is trimmed before the
			// check.
			tv.setText("-");
		} else {
			tv.setText(data.get(position));
		}


		return rowView;
	}
}
