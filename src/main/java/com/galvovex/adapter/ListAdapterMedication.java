/*
 * Binds medication entries to ListView rows, each showing a name line, a dosing-schedule line and
 * a notes line. getView inflates list_soap_medication only for new rows and caches its three text
 * views in a ViewHolder stored as the row's tag. When a row is reused, it only rebinds text from
 * the entry at the requested position.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvovex.R;
import com.galvovex.model.SOAPMedicationModel;
import com.galvovex.util.StringUtil;
import com.galvovex.view.TextViewRegular;

import java.util.List;

public class ListAdapterMedication extends BaseAdapter {
	private Context context;
	private List<SOAPMedicationModel> medications;
	private LayoutInflater inflater;
	private boolean appointmentAvailable;

	public ListAdapterMedication(Context context,
			List<SOAPMedicationModel> list) {
		this.context = context;
		this.medications = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return medications.size();
	}

	@Override
	public Object getItem(int position) {
		return medications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each text view is either set or cleared on every call, so a recycled row does not keep text
	 * from its previous entry.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.list_soap_medication, parent,
					false);
			holder = new ViewHolder();
			holder._nameMedicine = (TextViewRegular) rowView
					.findViewById(R.id.nameMedicine);
			holder._noteMedicine = (TextViewRegular) rowView
					.findViewById(R.id.noteMedicine);
			holder._priceMedicine = (TextViewRegular) rowView
					.findViewById(R.id.priceMedicine);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		SOAPMedicationModel m = medications.get(position);
		if (medications != null) {
			if (m.getName() != null && !m.getName().isEmpty())
				holder._nameMedicine.setText(m.getName() + " x"
						+ m.getQuantity());
			else
				holder._nameMedicine.setText("");

			// When dosage is nonzero and a unit is present, this replaces the name set above. For
			// example, name Amox, dosage 500, unit mg and quantity 10 give "Amox 500 mg x10"
			// instead of "Amox x10".
			if (m.getDosage() != 0 && m.getDosage_unit() != null
					&& !m.getDosage_unit().isEmpty())
				holder._nameMedicine.setText(m.getName() + " " + m.getDosage()
						+ " " + m.getDosage_unit() + " x" + m.getQuantity());

			// The schedule line needs dosage, unit and duration all set. Frequency 3 with duration
			// 7 gives "3x per day for " followed by "7 days" passed through capitalizeFirstString.
			if (m.getDosage() != 0 && m.getDosage_unit() != null
					&& !m.getDosage_unit().isEmpty() && m.getDuration() != 0)
				holder._noteMedicine.setText(m.getFrequency_times() + "x"
						+ " per day for "
						+ StringUtil.capitalizeFirstString(m.getDuration()
								+ " days"));
			else
				holder._noteMedicine.setText("");

			// The notes text goes into the view cached as _priceMedicine.
			if (m.getNotes() != null && !m.getNotes().isEmpty())
				holder._priceMedicine.setText(StringUtil
						.capitalizeFirstString(m.getNotes()));
			else
				holder._priceMedicine.setText("");

		}
		return rowView;
	}

	private static class ViewHolder {
		TextViewRegular _nameMedicine;
		TextViewRegular _noteMedicine;
		TextViewRegular _priceMedicine;

		View v;
	}

}
