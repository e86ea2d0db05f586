/*
 * Shows the details of one synced medical record: the owning profile's name and round avatar, a
 * localized record-type title, the record date, doctor and location text, and a list of the
 * record's visible chart values. The profile id and record arrive through initData before the
 * fragment is created, or from the saved-state bundle after recreation. onCreate looks up the
 * profile, and initView builds the list adapter over the shared chartData list. updateUI runs on
 * every resume, fills all views and refills chartData in place. When there is no record, the
 * fragment leaves with a back press.
 */
package com.galvovex.fragment.notification.forDetail;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.adapter.ChartDataAdapter;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.ProgressAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DirectScanStatisticDetailFragment extends BaseFragmentWithActionBar {

    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back for the profile id and
     * the record.
     */
    private static final String PROFILES_ID = "BASE_DETAIL_PROFILE_ID";
    private static final String RECORD_DATA = "BASE_RECORD_DATA";
    private static DirectScanStatisticDetailFragment instance = null;

    protected ProgressAlert loading;

    protected ProfileEntity selectedProfile;
    protected int profileId;
    protected SyncRecordResponse selectedRecord;

    protected CoordinatorLayout mainLayout;
    protected ImageView profileImage;
    protected TextView profileText, titleText, dateText, infoText;
    protected ListView statisticView;

    protected Profile profileDB;
    protected SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    protected SimpleDateFormat sdfBase = new SimpleDateFormat("MMM dd',' yyyy");

    /**
     * Passed to chartAdapter in initView; updateUI refills this same list instead of assigning a
     * new one, then calls notifyDataSetChanged.
     */
    ArrayList<ChartEntity> chartData;
    ChartDataAdapter chartAdapter;

    /**
     * Must be called before onCreate, because the profile lookup there reads profileId. A record
     * set here takes precedence over one in the saved bundle.
     */
    public void initData(int profileId, SyncRecordResponse record) {
        this.profileId = profileId;
        selectedRecord = record;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static reference to the live fragment; onDestroy clears it only while it still points
        // at this instance, so an older fragment being destroyed cannot clear a newer one.
        instance = this;
        profileDB = new Profile(getContext());
        // After recreation, the bundle's id always replaces profileId, while the bundle's record
        // is used only when initData has not already supplied one.
        if (savedInstanceState != null) {
            profileId = savedInstanceState.getInt(PROFILES_ID);
            if (selectedRecord == null) {
                selectedRecord = (SyncRecordResponse) savedInstanceState.getSerializable(RECORD_DATA);
            }
        }
        chartData = new ArrayList<>();
        loading = new ProgressAlert(getBaseActivity());
        loading.setTitleAndContent(getBaseActivity().getResources().getString(R.string.alert),
                getBaseActivity().getResources().getString(R.string.please_wait));
        // Runs after profileId is final, and before initView hands selectedProfile to the adapter;
        // if it is null, prepareProfileLayout skips the name and avatar.
        selectedProfile = profileDB.getProfileById(profileId);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.base_detail_with_list_fragment;
    }

    @Override
    public void initView(View view) {
        getBaseActivity().setDefaultActionbarIcon();
        mainLayout = (CoordinatorLayout) view.findViewById(R.id.base_detail_layout);
        profileText = (TextView) view.findViewById(R.id.base_detail_list_profile_name);
        profileImage = (ImageView) view.findViewById(R.id.base_detail_list_profile_image);
        titleText = (TextView) view.findViewById(R.id.base_detail_list_title_text);
        dateText = (TextView) view.findViewById(R.id.base_detail_list_date_text);
        infoText = (TextView) view.findViewById(R.id.base_detail_list_info_text);
        statisticView = (ListView) view.findViewById(R.id.base_detail_list_view);
        chartAdapter = new ChartDataAdapter(getContext(), R.layout.medbook_detail_chart_elemen, chartData, selectedProfile);
        chartAdapter.setArrowShown(false);
        statisticView.setAdapter(chartAdapter);
    }

    @Override
    public void setUICallbacks() {
        // Only the left icon does anything on this screen, and it goes back; the other callbacks
        // are left empty.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onSelectIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onRightIconClick() {

            }
        });
    }

    @Override
    public void updateUI() {
        // Hides the right icon and select button and shows a back icon, matching the single back
        // handler set in setUICallbacks.
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().showSelectBtn(false);
        prepareProfileLayout();
        if (selectedRecord != null) {
            String type = StringUtil.checkNullString(selectedRecord.getType());
            String subtype = StringUtil.checkNullString(selectedRecord.getSubtype());
            String recordType;
            // Maps the API type case-insensitively to a string resource. Medication and
            // Prescription share one label, and any unlisted type, including an empty one, becomes
            // miscellaneous.
            if (type.equalsIgnoreCase("Imaging")) {
                recordType = getResources().getString(R.string.imaging);
            } else if (type.equalsIgnoreCase("laboratory_test")) {
                recordType = getResources().getString(R.string.lab_test);
            } else if (type.equalsIgnoreCase("Medication")) {
                recordType = getResources().getString(R.string.medication);
            } else if (type.equalsIgnoreCase("Prescription")) {
                recordType = getResources().getString(R.string.medication);
            } else {
                recordType = getResources().getString(R.string.miscellaneous);
            }

            if (subtype.trim().isEmpty()) {
                subtype = getResources().getString(R.string.unknown);
            }

            // The title is the type label, a dash, then the translated subtype. For example, a
            // laboratory_test with a blank subtype gives the lab-test label, a dash and the
            // translated unknown label; the whole string is then capitalized again.
            String editType = recordType + " - " + StringUtil.capitalizeString(LanguageUtil.translateRecordTypeAPI(getActivity(), subtype));
            titleText.setText(StringUtil.capitalizeString(editType));

            // Medication records replace the composed title with the bare medication label; a
            // non-null medication object triggers this even when the type names something else.
            if (selectedRecord.getMedication() != null || type.equalsIgnoreCase("medication")
                    || type.equalsIgnoreCase("Prescription")) {
                titleText.setText(getResources().getString(R.string.medication));
            }

            Date dateRec = null;
            String dates = StringUtil.checkNullString(selectedRecord.getDate());
            try {
                // Only the leading yyyy-MM-dd part is needed, because SimpleDateFormat.parse reads
                // from the start of the string and ignores trailing characters such as a time
                // part. Any parse failure is swallowed and leaves dateRec null, which shows "---".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                dateRec = sdf.parse(dates);
            } catch (Exception e) {
            }

            if (dateRec == null) {
                dateText.setText("---");
            } else {
                String tampValue = sdfBase.format(dateRec);
                dateText.setText(tampValue);
            }

            String doctor = StringUtil.capitalizeString(selectedRecord.getDoctor_name());
            String location = StringUtil.capitalizeFirstString(selectedRecord.getLocation());

            String info1 = getResources().getString(R.string.event_info1);
            String info2 = getResources().getString(R.string.event_info2);

            // Builds a small HTML string with the doctor and the location in bold, each after its
            // resource label. Either part is dropped when blank, and the view is hidden when both
            // are.
            String information = "";
            if (!doctor.trim().isEmpty()) {
                information = info1 + " <b>" + doctor + "</b> ";
            }

            if (!location.trim().isEmpty()) {
                information += info2 + " <b>" + location + "</b> ";
            }

            if (information.trim().isEmpty()) {
                infoText.setVisibility(View.GONE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(Html.fromHtml(information));
            }

            // Cleared before rebuilding because updateUI runs on every resume; without this,
            // entries would repeat each time the screen returns.
            chartData.clear();
            List<ChartEntity> tempList = new ArrayList<ChartEntity>();
            List<SyncChartResponse> charts = selectedRecord.getChart_data();
            if (charts != null) {
                for (SyncChartResponse chart : charts) {
                    // Entries flagged hidden never reach the list.
                    if (chart.isHidden()) {
                        continue;
                    }

                    ChartEntity temp = new ChartEntity();
                    temp.setId(chart.getId());
                    temp.setName(StringUtil.checkNullString(chart.getName_en()).trim());
                    temp.setIdName(StringUtil.checkNullString(chart.getName_id()).trim());
                    String values = StringUtil.checkNullString(chart.getValue());
                    // When checkStringNumber accepts the value, decimal commas become dots, so
                    // "3,5" is stored as "3.5"; the replacement "\\." yields a literal dot.
                    if (FunctionUtil.checkStringNumber(values)) {
                        if (values.contains(",")) {
                            values = values.replaceAll(",", "\\.");
                        }
                    }

                    temp.setValues(StringUtil.checkNullString(values));
                    temp.setMetrics(StringUtil.checkNullString(chart.getValue_unit()));
                    temp.setNormalValue(StringUtil.checkNullString(chart.getNormal_value()));
                    temp.setIsNormal(chart.is_normal());
                    tempList.add(temp);
                }
            }

            // A record with no visible charts still gives the adapter one entry, a bare
            // ChartEntity with id -1, instead of an empty list.
            if (!tempList.isEmpty()) {
                chartData.addAll(tempList);
            } else {
                ChartEntity temp = new ChartEntity();
                temp.setId(-1);
                chartData.add(temp);
            }
            chartAdapter.notifyDataSetChanged();
        } else {
            getBaseActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes all views, including when the user returns from another screen.
        updateUI();
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore both after recreation; putSerializable requires the record
        // type to be Serializable.
        outState.putInt(PROFILES_ID, profileId);
        outState.putSerializable(RECORD_DATA, selectedRecord);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageTitle() {
        return getContext().getResources().getString(R.string.medbook_details);
    }

    private void prepareProfileLayout() {
        if (selectedProfile != null) {
            String names = "";
            String getFirstName = selectedProfile.getFirstName(), getLastName = selectedProfile.getLastName();
            // With no first name, only the last name is used, which avoids a leading space. If the
            // joined name is still blank, the unknown label is shown.
            if (getFirstName.isEmpty()) {
                names = getLastName;
            } else {
                names = getFirstName + " " + getLastName;
            }

            if (names.trim().isEmpty()) {
                names = getResources().getString(R.string.unknown);
            }

            profileText.setText(StringUtil.capitalizeString(names));

            String avatar = selectedProfile.getAvatarUrl();
            // An empty avatar URL loads the placeholder drawable itself. Either way, Glide caches
            // on disk, shows the placeholder while loading and on error, and crops the image to a
            // circle.
            if (avatar.isEmpty()) {
                Glide.with(getBaseActivity()).load(R.drawable.profile_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).
                        placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder).transform(new CircleTransform(getBaseActivity())).into(profileImage);
            } else {
                Glide.with(getBaseActivity()).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).
                        placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder).transform(new CircleTransform(getBaseActivity())).into(profileImage);
            }

        }
    }
}
