/*
 * List adapter for a health timeline in which each row is a group with an optional date header, a
 * type label, an icon and an embedded full-height list of child entries. A row shows its header
 * when it is the first row or when its formatted date or profile id differs from the row above.
 * Tapping a child opens a detail fragment on DashboardActivity, chosen by the child's table name.
 * Tapping the group toggles its child list, and the choice is saved in the group's show flag so a
 * rebound row comes back in the same state. Child clicks cast the context to DashboardActivity.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.application.APP;
import com.galvovex.database.ChartVisual;
import com.galvovex.database.Profile;
import com.galvovex.database.TimeLine;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.healthbook.healthdata.ChartVisualFragments;
import com.galvovex.fragment.healthbook.labtest.MedbookDetailFragments;
import com.galvovex.fragment.healthbook.medicalhistory.detail.AllergyDetailFragments;
import com.galvovex.fragment.healthbook.medicalhistory.detail.MedicationDetailFragments;
import com.galvovex.fragment.healthbook.timeline.JournalDetailFragment;
import com.galvovex.fragment.healthbook.timeline.VaccineDetailFragments;
import com.galvovex.model.TimelineChildModel;
import com.galvovex.model.TimelineGroupModel;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.TextViewSemiBold;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimelineAdapter extends ArrayAdapter<TimelineGroupModel> {
	/**
	 * Replaced with a new TimelineChildAdapter on every getCustomView call, so it only refers to
	 * the child adapter of the row bound last.
	 */
	private TimelineChildAdapter adapter2;
	private Context context;
	/**
	 * Rebuilt as a fresh copy of the bound group's children each time a row is drawn.
	 */
	private ArrayList<TimelineChildModel> dataChild;
	private ArrayList<TimelineGroupModel> data;
	private LayoutInflater inflater;
	private View rowView;
	private ProfileEntity selectedProfile;
	Profile profileDB;
	TimeLine timelineDB;
	ChartVisual chartDB;

	/**
	 * Formats header dates as abbreviated month, two-digit day, a comma, then the year, in the
	 * default locale; two rows with equal formatted text share one header.
	 */
	protected SimpleDateFormat sdfBase = new SimpleDateFormat("MMM dd',' yyyy");

	/**
	 * Stored as the row's tag so recycled rows skip the findViewById calls.
	 */
	private static class ViewHolder {
		LinearLayout headerLayout;
		View rowView;
		LinearLayout groupLayout;
		ImageView iconGroup;
		TextViewSemiBold dateText;
		ImageView expandIcon;
		ExpandableHeightListView childList;
		TextView timelineGroupType;
	}

	public TimelineAdapter(Context context, int resource, ArrayList<TimelineGroupModel> data, ProfileEntity selectedProfile) {
		super(context, resource, data);
		this.profileDB = new Profile(context);
		this.timelineDB = new TimeLine(context);
		this.chartDB = new ChartVisual(context);
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.selectedProfile = selectedProfile;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, final ViewGroup parent) {
		rowView = convertView;
		final ViewHolder holder;
		// The group is read before inflation because the header check and all bindings depend on
		// it.
		TimelineGroupModel group = data.get(position);

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.timeline_group_row_layout, parent, false);
			holder = new ViewHolder();
			holder.iconGroup = (ImageView) rowView.findViewById(R.id.iconGroup);
			holder.dateText = (TextViewSemiBold) rowView.findViewById(R.id.timeline_date);
			holder.headerLayout = (LinearLayout) rowView.findViewById(R.id.timeline_header);
			holder.expandIcon = (ImageView) rowView.findViewById(R.id.expandIcon);
			holder.timelineGroupType = (TextView) rowView.findViewById(R.id.timeline_group_type);
			holder.childList = (ExpandableHeightListView) rowView.findViewById(R.id.childData);
			holder.groupLayout = (LinearLayout) rowView.findViewById(R.id.groupLayout);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// The first row has no previous row, so it is compared with itself and reset is forced to
		// true, which means the first row always shows its header.
		int previousPosition = position - 1;
		boolean reset = false;
		if (previousPosition < 0) {
			previousPosition = 0;
			reset = true;
		}
		TimelineGroupModel previousG = data.get(previousPosition);
		String headerMonth = getHeaderString(position);
		String headerMonthPrevious = getHeaderString(previousPosition);

		// Headers are compared by formatted date, so entries on the same day at different times
		// group together, and all null dates group under the unknown text; a change of profile id
		// on the same day still starts a new header.
		int profId = group.getProfId();
		int previousProfId = previousG.getProfId();
		// show the date header when the date or the profile changes from the previous row
		if (!headerMonth.equalsIgnoreCase(headerMonthPrevious) || profId != previousProfId) {
			reset = true;
		}

		if (reset) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.dateText.setText(headerMonth);
		} else {
			// Hidden explicitly because a recycled row may still have the header visible from its
			// earlier group.
			holder.headerLayout.setVisibility(View.GONE);
		}
		// A final reference lets the click listeners reach the group this row was bound to.
		final TimelineGroupModel finalG = group;
		holder.timelineGroupType.setText(LanguageUtil.translateBaseTimelineTypeAPI(context, group.getGroupName()));

		dataChild = new ArrayList<TimelineChildModel>();

		for (TimelineChildModel child : group.getChild()) {
			dataChild.add(child);
		}

		// A new child adapter is made on every bind from the copy of the group's children.
		adapter2 = new TimelineChildAdapter(context, R.layout.timeline_group_row_layout, dataChild);
		holder.childList.setId(group.getId());
		holder.childList.setAdapter(adapter2);
		// Expanded mode lets the embedded list take the height of all its children inside the
		// outer list.
		holder.childList.setExpanded(true);
		holder.childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dataChild was copied in the same order, so the clicked index matches finalG's
				// child list.
				TimelineChildModel timelineChild = finalG.getChild().get(position);

				// Table names match ignoring case, and any other table does nothing. Statistic
				// opens only when the chart id is found, and it gets the child's profile id
				// instead of selectedProfile.
				String tab = StringUtil.checkNullString(timelineChild.getTable());
				if (tab.equalsIgnoreCase("Journal")) {
					APP.log("Menu Jurnal");
					JournalDetailFragment fragments = new JournalDetailFragment();
					fragments.initData(selectedProfile, timelineChild.getF_ID());
					((DashboardActivity) context).pushFragmentDashboard(fragments);
				} else if (tab.equalsIgnoreCase("Record")) {
					APP.log("Menu Record");
					MedbookDetailFragments medbookFragment = new MedbookDetailFragments();
					medbookFragment.initData(selectedProfile, timelineChild.getF_ID());
					((DashboardActivity) context).pushFragmentDashboard(medbookFragment);
				} else if (tab.equalsIgnoreCase("Statistic")) {
					APP.log("Menu Statistik");
					ChartEntity mChartEntity = chartDB.getChartById(timelineChild.getF_ID());
					if (mChartEntity != null) {
						ChartVisualFragments chartFragments = new ChartVisualFragments();
						chartFragments.initData(mChartEntity, timelineChild.getProfId(), false);
						((DashboardActivity) context).pushFragmentDashboard(chartFragments);
					}
				} else if (tab.equalsIgnoreCase("Medication")) {
					APP.log("Menu Medication");
					MedicationDetailFragments medicationFragments = new MedicationDetailFragments();
					medicationFragments.initData(selectedProfile, timelineChild.getF_ID());
					((DashboardActivity) context).pushFragmentDashboard(medicationFragments);
				} else if (tab.equalsIgnoreCase("Allergy")) {
					APP.log("Menu Allergy");
					AllergyDetailFragments allergyFragments = new AllergyDetailFragments();
					allergyFragments.initData(selectedProfile, timelineChild.getF_ID());
					((DashboardActivity) context).pushFragmentDashboard(allergyFragments);
				} else if (tab.equalsIgnoreCase("Vaccine")) {
					APP.log("Menu Vaccine");
					VaccineDetailFragments vaccineFragments = new VaccineDetailFragments();
					vaccineFragments.initData(selectedProfile, timelineChild.getF_ID());
					((DashboardActivity) context).pushFragmentDashboard(vaccineFragments);
				}
			}
		});

		// A group never toggled shows its children, as the layout does, under the expand icon.
		Boolean shown = group.getShow();
		// A null flag shows the children with the expand icon, true shows them with arrow_up, and
		// false hides them with arrow_down.
		boolean visible = shown == null || shown;
		holder.childList.setVisibility(visible ? View.VISIBLE : View.GONE);
		holder.expandIcon.setImageDrawable(getContext().getResources().getDrawable(shown == null ? R.drawable.expand : visible ? R.drawable.arrow_up : R.drawable.arrow_down));

		// Each bind sets a new listener, so it always acts on the current group. The toggle
		// follows the list's current visibility and writes the result into the group's show flag.
		holder.groupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Change Icon here
				if (holder.childList.getVisibility() == View.GONE) {
					holder.expandIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_up));
					holder.childList.setVisibility(View.VISIBLE);
					finalG.setShow(true);
				} else {
					holder.expandIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_down));
					finalG.setShow(false);
					holder.childList.setVisibility(View.GONE);
				}

			}
		});


		// A null group name becomes empty and matches no branch, so the icon view keeps whatever
		// drawable it already had.
		String type = StringUtil.checkNullString(group.getGroupName());

		APP.log("GROUP : " + group.getGroupName());

		// Health Journal and Health Data use the same drawable.
		if (type.equalsIgnoreCase("Health Journal")) {
			holder.iconGroup.setImageDrawable(getContext().getResources().getDrawable(R.drawable.health_data2));
		} else if (type.equalsIgnoreCase("Lab Test")) {
			holder.iconGroup.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lab_test_white));
		} else if (type.equalsIgnoreCase("Health Data")) {
			holder.iconGroup.setImageDrawable(getContext().getResources().getDrawable(R.drawable.health_data2));
		} else if (type.equalsIgnoreCase("Medication")) {
			holder.iconGroup.setImageDrawable(getContext().getResources().getDrawable(R.drawable.medication2));
		} else if (type.equalsIgnoreCase("Allergy")) {
			holder.iconGroup.setImageDrawable(getContext().getResources().getDrawable(R.drawable.allergy2));
		} else if (type.equalsIgnoreCase("Immunization")) {
			holder.iconGroup.setImageDrawable(getContext().getResources().getDrawable(R.drawable.immunisasi2));
		}

		return rowView;
	}

	/**
	 * Returns the formatted date of the group at position, or the localized unknown string when
	 * that date is null.
	 */
	public String getHeaderString(int position) {
		Date date1 = data.get(position).getDate();
		String headerMonth = context.getResources().getString(R.string.unknown);
		if (date1 != null) {
			headerMonth = sdfBase.format(date1);
		}

		return headerMonth;
	}
}
