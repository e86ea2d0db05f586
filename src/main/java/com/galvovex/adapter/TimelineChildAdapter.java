/*
 * Binds timeline items to a two-line list row, reusing each inflated row through a holder kept in
 * the view's tag. getView hands off to getCustomView. The title is the item's sub-type, using its
 * translated form when the device language is "in", plus a suffix chosen by the item's tag. The
 * value line shows Yes/No for "Medical History" rows and HTML-rendered text for other rows.
 * getHeaderString turns the item's date into text.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galvovex.R;
import com.galvovex.database.Profile;
import com.galvovex.database.TimeLine;
import com.galvovex.model.TimelineChildModel;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.TextViewLight;
import com.galvovex.view.TextViewRegular;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TimelineChildAdapter extends ArrayAdapter<TimelineChildModel> {

	Profile profileDB;
	TimeLine timelineDB;

	private Context context;
	private ArrayList<TimelineChildModel> data;
	private LayoutInflater inflater;
	private View itemView;
	/**
	 * Gives text such as "Jan 05, 2020" in an English default locale; the quoted comma is printed
	 * as a literal.
	 */
	protected SimpleDateFormat sdfBase = new SimpleDateFormat("MMM dd',' yyyy");

	public TimelineChildAdapter(Context context, int resource, ArrayList<TimelineChildModel> data) {
		super(context, resource, data);
		profileDB = new Profile(context);
		timelineDB = new TimeLine(context);

		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// The row being bound is kept in a field and overwritten on every call, so it only refers
		// to the most recent row.
		itemView = convertView;

		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; recycled rows reuse the
		// holder stored in their tag.
		if (itemView == null) {
			itemView = this.inflater.inflate(R.layout.timeline_child_row_layout, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.titleText = (TextViewLight) itemView.findViewById(R.id.timeline_title);
			viewHolder.valueText = (TextViewRegular) itemView.findViewById(R.id.timeline_value);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		TimelineChildModel data = this.data.get(position);
		String dataType = StringUtil.checkNullString(data.getType());

		String value = LanguageUtil.translateBaseTimelineTypeAPI(context, dataType);

		if (value.trim().isEmpty()) {
			value = context.getResources().getString(R.string.unknown);
		}

		// Only four exact tag strings add a suffix, for example "from_partner_soap" gives " SOAP".
		// Any other tag, null included, adds nothing, because equals is called on the literal.
		String isFromPartner = "";
		if ("from_partner_soap".equals(data.getTag())) {
			isFromPartner = " SOAP";
		} else if ("from_partner_medication".equals(data.getTag())) {
			isFromPartner = " Medicine";
		} else if ("from_partner_health_document".equals(data.getTag())) {
			isFromPartner = " Health Document From Partner";
		} else if ("from_partner_services".equals(data.getTag())) {
			isFromPartner = " Medication";
		}

		// "in" is the language code Java's Locale reports for Indonesian, so only that locale
		// reads the translated sub-type.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
			viewHolder.titleText.setText(StringUtil.capitalizeFirstString(StringUtil.checkNullString(data.getSubTypeTrans())) + isFromPartner);
		} else {
			viewHolder.titleText.setText(StringUtil.capitalizeFirstString(StringUtil.checkNullString(data.getSubType())) + isFromPartner);
		}

		// The value is reset from the item itself. A blank value empties the text so a recycled
		// row does not keep an earlier row's value.
		value = StringUtil.checkNullString(data.getValue());
		if (value.trim().isEmpty()) {
			viewHolder.valueText.setText("");
		} else {
			// Only "YES" in any case maps to the yes string. Any other non-blank value, such as
			// "Y", shows the no string, and both are fully capitalized.
			if (StringUtil.checkNullString(data.getType()).equalsIgnoreCase("Medical History")) {
				if (value.equalsIgnoreCase("YES")) {
					viewHolder.valueText.setText(StringUtil.capitalizeAllString(context.getResources().getString(R.string.yes)));
				} else {
					viewHolder.valueText.setText(StringUtil.capitalizeAllString(context.getResources().getString(R.string.no)));
				}
			} else {
				// Other types may carry markup such as "<b>", which fromHtml renders as styled
				// text.
				viewHolder.valueText.setText(Html.fromHtml(value));
			}
		}

		return itemView;
	}

	/**
	 * Returns the item's date in the sdfBase pattern, or the unknown string when the item has no
	 * date.
	 */
	public String getHeaderString(int position) {
		TimelineChildModel data = this.data.get(position);

		Date date = data.getDate();
		if (date != null) {
			return sdfBase.format(date);
		} else {
			return context.getResources().getString(R.string.unknown);
		}
	}

	private static class ViewHolder {
		TextViewLight titleText;
		TextViewRegular valueText;

		View itemView;
	}
}
