/*
 * Base for detail screens showing one data item of a selected profile. Callers set the profile and
 * data id through initData before the fragment is shown; both ids survive recreation through
 * onSaveInstanceState and onCreate. initView binds a shared layout of text fields, tab sections
 * and an attachment list, and updateUI sets the action bar icons, then delegates to
 * updateContentUI. The right icon is shown only when isMoreBtnDisplay is true and routes clicks to
 * onMoreBtnClick, which, like getDetailPageTitle and updateContentUI, subclasses or the detail
 * interface supply.
 */
package com.galvovex.fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.base.FragmentDetailInterface;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.view.ProgressAlert;

import java.text.SimpleDateFormat;

public abstract class BaseFragmentForDetail extends BaseFragmentWithActionBar implements FragmentDetailInterface {

    /**
     * Bundle keys for profileId and dataId; selectedProfile itself is never saved, only its id.
     */
    private static final String PROFILES_ID = "BASE_DETAIL_PROFILE_ID";
    private static final String DATA_ID = "BASE_DETAIL_DATA_ID";

    protected TextView titleText;
    protected TextView dateText;
    protected TextView assessmentIcpc;
    protected TextView subjectiveDescription;
    protected TextView subjectiveIcpc;
    protected TextView planDescription;
    protected TextView planIcpc;
    protected TextView objectiveDescription;
    protected TextView assessmentDescription;
    protected TextView infoText;
    protected TextView infoText2;
    protected TextView contentText;
    protected TextView notesText;
    protected ListView recyclerViewHealthDocument;

    protected LinearLayout recordLayout;
    protected LinearLayout layoutEventDoctor;
    protected LinearLayout layoutEventClinicSoap;
    protected LinearLayout layoutEventClinicMedication;

    protected WebView resultWebView;
    protected LinearLayout attachmentLayout;
    protected TextView attachmentText;
    protected RecyclerView attachmentView;
    protected TextView medicineDescription;
    protected TextView soapDescription;
    protected Button statisticButton;

    // Data
    protected int profileId;
    protected int dataId;
    /**
     * True only when onCreate had no saved state, so subclasses can tell a fresh open from a
     * restore.
     */
    protected boolean isFirstTime;
    protected ProfileEntity selectedProfile;

    /**
     * Both formats use the default locale and time zone; sdfTimeZone expects milliseconds and a
     * numeric offset such as +0700. SimpleDateFormat is not thread-safe, so each instance should
     * stay on one thread.
     */
    protected SimpleDateFormat sdfBase = new SimpleDateFormat("MMM dd',' yyyy");;
    protected SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");;

    protected Snackbar loadInitialData;

    protected CoordinatorLayout mainLayout;
    protected ProgressAlert loading;
    /**
     * Points at the most recently created instance; onDestroy clears it only while it still points
     * at this one, so an older fragment cannot clear a newer one.
     */
    private static BaseFragmentForDetail instance;

    protected Profile profileDB;

    /**
     * profileEntity must not be null, since its id is read here; this must run before the fragment
     * is shown so onSaveInstanceState has ids to store.
     */
    public void initData(ProfileEntity profileEntity, int id) {
        this.selectedProfile = profileEntity;
        this.profileId = profileEntity.getId();
        this.dataId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // getContext is non-null here because onCreate follows attach.
        profileDB = new Profile(getContext());
        if (savedInstanceState != null) {
            // Restore the ids saved in onSaveInstanceState
            profileId = savedInstanceState.getInt(PROFILES_ID);
            dataId = savedInstanceState.getInt(DATA_ID);

            // Only the two ids come back; selectedProfile stays null after recreation unless
            // something sets it again.
            isFirstTime = false;
        } else {
            // No saved state: first creation
            isFirstTime = true;
        }

        // The dialog only gets its title and message here and is not shown; getBaseActivity relies
        // on the attach that precedes onCreate.
        loading = new ProgressAlert(getBaseActivity());
        loading.setTitleAndContent(getBaseActivity().getResources().getString(R.string.alert),
                getBaseActivity().getResources().getString(R.string.please_wait));
    }

    @Override
    public void initView(View v) {
        getBaseActivity().setDefaultActionbarIcon();

        mainLayout = (CoordinatorLayout) v.findViewById(R.id.base_detail_layout);

        titleText = (TextView) v.findViewById(R.id.base_detail_title_text);
        dateText = (TextView) v.findViewById(R.id.base_detail_date_text);
        infoText = (TextView) v.findViewById(R.id.base_detail_info_text);
        infoText2 = (TextView) v.findViewById(R.id.base_detail_info_text2);
        contentText = (TextView) v.findViewById(R.id.base_detail_content_text);
        notesText = (TextView) v.findViewById(R.id.base_detail_notes_text);

        //tab common
        recordLayout = (LinearLayout) v.findViewById(R.id.base_detail_record_layout);
        resultWebView = (WebView)v.findViewById(R.id.base_detail_result_webview);
        attachmentText = (TextView) v.findViewById(R.id.base_detail_attachment_text);
        attachmentLayout = (LinearLayout) v.findViewById(R.id.base_detail_attachment_layout);
        attachmentView = (RecyclerView) v.findViewById(R.id.base_detail_attachment_view);
        statisticButton = (Button)v.findViewById(R.id.base_detail_view_button);

        //Tab doctor
        layoutEventDoctor = v.findViewById(R.id.layout_detail_event_from_partner);
        medicineDescription = v.findViewById(R.id.medicine_description);
        soapDescription = v.findViewById(R.id.soap_description);

        //Tab Clinic SOAP
        layoutEventClinicSoap = v.findViewById(R.id.layout_detail_event_from_partner_soap);
        subjectiveDescription = v.findViewById(R.id.subjective_description);
        subjectiveIcpc = v.findViewById(R.id.subjective_icpc);
        objectiveDescription = v.findViewById(R.id.objective_description);
        assessmentDescription = v.findViewById(R.id.assessment_description);
        assessmentIcpc = v.findViewById(R.id.assessment_icpc);
        planDescription = v.findViewById(R.id.plan_description);
        planIcpc = v.findViewById(R.id.plan_icpc);

        //Tab Clinic
        layoutEventClinicMedication = (LinearLayout) v.findViewById(R.id.layout_medication);
        recyclerViewHealthDocument = (ListView) v.findViewById(R.id.listMedication);

        // The snackbar is built indefinite but not shown; it needs mainLayout, so it must come
        // after that lookup.
        loadInitialData = Snackbar.make(this.mainLayout, getResources().getString(R.string.please_wait) + "...", Snackbar.LENGTH_INDEFINITE);
        // The record section starts hidden every time the view is created.
        recordLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUICallbacks() {
        // Replaces whatever listener the activity had, so the last detail fragment to run
        // setUICallbacks receives the action bar clicks.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onRightIconClick() {
                onMoreBtnClick();
            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });
    }

    @Override
    public void updateUI() {
        if (isMoreBtnDisplay()) {
            getBaseActivity().setRightIcon(R.drawable.ic_three_dots_purple);
        } else {
            // Passes 0 instead of a drawable id when the more button is not displayed.
            getBaseActivity().setRightIcon(0);
        }
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().showSelectBtn(false);
        // updateContentUI runs here after onActivityCreated and again in every onResume, so on
        // first display it runs twice.
        updateContentUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContentUI();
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
        // we need save data incase re-load fragment
        outState.putInt(PROFILES_ID, profileId);
        outState.putInt(DATA_ID, dataId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageTitle() {
        // This title also names the back-stack entry when a BaseFragment helper adds or replaces
        // with this fragment.
        return getDetailPageTitle();
    }

    @Override
    public int getFragmentLayout() { return R.layout.base_detail_fragment; }
}
