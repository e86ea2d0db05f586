/*
 * Loads the selected profile's immunizations from the server each time the fragment starts and
 * shows them in a horizontal staggered grid. onCreate picks the profile, using the global
 * selection or else the current account's first profile, and writes it back to GlobalVar. onStart
 * shows a loading dialog, clears the stored groups and runs TaskGetImmunization. Its success
 * callback turns each of thirteen vaccine groups into a titled list and passes them all to
 * ImmunizationAdapter. initView must have bound rvDailyHistory before that callback runs.
 */
package com.galvovex.fragment.healthbook.immunization;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.galvovex.R;
import com.galvovex.adapter.ImmunizationAdapter;
import com.galvovex.api.TaskGetImmunization;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.ImmunizationDetail;
import com.galvovex.model.Response.immunization.ImmunizationBaseResponse;
import com.galvovex.model.Response.immunization.ImmunizationListResponse;
import com.galvovex.util.LogTrackContent;

import java.util.ArrayList;
import java.util.List;

public class ImmunizationFragment extends BaseFragmentWithActionBar {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView rvDailyHistory;
    private String mParam1;
    private String mParam2;
    private ProfileEntity selectedProfile;
    private Profile profileDB;
    private List<ProfileEntity> profiles;
    private int profileId;
    /**
     * Shown at the start of every onStart and dismissed by the request callbacks only while it is
     * resumed.
     */
    final LoadingDialog loading = new LoadingDialog();

    /**
     * Holds one inner list per vaccine group, in the order they are added on success.
     */
    private List<List<ImmunizationDetail>> immunizationList;



    public static ImmunizationFragment newInstance() {
        return newInstance("", "");
    }

    public static ImmunizationFragment newInstance(String param1, String param2) {
        ImmunizationFragment fragment = new ImmunizationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        profileDB = new Profile(getActivity());
        // Profiles are loaded for the account id stored in the int preference "current_account".
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        // A selection of 0 means none, so the first profile is used; this case needs the account
        // to have at least one profile.
        if (GlobalVar.getInstance().getSelectedProfile() == 0) {
            profileId = profiles.get(0).getId();
        } else {
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }
        selectedProfile = profileDB.getProfileById(profileId);
        // Stores the chosen profile id and entity globally, so the form screen submits for the
        // same profile.
        setGlobalProfile();

        immunizationList = new ArrayList<>();
    }

    private void setGlobalProfile() {
        GlobalVar.getInstance().setSelectedProfile(selectedProfile.getId());
        GlobalVar.getInstance().setProfile(selectedProfile);
    }

    /**
     * Turns one server group into rows keyed by the group title; e.g. two BCG entries give two
     * rows keyed "BCG". An empty group gives a single row with only the key, so the group still
     * has an entry.
     */
    private List<ImmunizationDetail> getImmunizationDetail(String title, List<ImmunizationListResponse> list) {
        List<ImmunizationDetail> detail = new ArrayList<>();

        for (ImmunizationListResponse i : list) {
            detail.add(new ImmunizationDetail().setKey(title)
                    .setId(i.getId())
                    .setImmunizationName(i.getImmunizationName())
                    .setImmunizationType(i.getImmunizationType())
                    .setReminder(i.getReminer())
                    .setDoctor(i.getDoctor())
                    .setStatus(i.getStatus())
                    .setDateTaken(i.getDateTaken()));
        }
        if (list.size() == 0) {
            detail.add(new ImmunizationDetail().setKey(title));
        }

        return detail;
    }

    @Override
    public void onStart() {
        super.onStart();


        Bundle args = new Bundle();
        args.putString("DIALOG_CONTENT", getResources().getString(R.string.dialog_immunizations_load));
        loading.setArguments(args);
        loading.show(getFragmentManager(), ImmunizationFragment.class.getName());







        // Cleared before each request so restarting the fragment does not append the groups a
        // second time.
        immunizationList.clear();
        TaskGetImmunization task = new TaskGetImmunization(getActivity()) {
            @Override
            protected void onSuccessGetImmunization(ImmunizationBaseResponse model) {
                removeTask(this);

                // When the fragment is not safe to touch or the model is null, nothing is drawn
                // and the dialog is not dismissed here.
                if (isFragmentSafety()) {
                    if (model != null) {
                        List<ImmunizationDetail> bcg = getImmunizationDetail("BCG", model.getImmunitazions().getBcg());
                        List<ImmunizationDetail> campak = getImmunizationDetail("Campak", model.getImmunitazions().getCampak());
                        List<ImmunizationDetail> dtp = getImmunizationDetail("DTP", model.getImmunitazions().getDtp());
                        List<ImmunizationDetail> hepatitisA = getImmunizationDetail("Hepatitis A", model.getImmunitazions().getHepatitisA());
                        List<ImmunizationDetail> hepatitisB = getImmunizationDetail("Hepatitis B", model.getImmunitazions().getHepatitisB());
                        List<ImmunizationDetail> hib = getImmunizationDetail("HIB", model.getImmunitazions().getHib());
                        List<ImmunizationDetail> mmr = getImmunizationDetail("MMR", model.getImmunitazions().getMmr());
                        List<ImmunizationDetail> pcv = getImmunizationDetail("PCV", model.getImmunitazions().getPcv());
                        List<ImmunizationDetail> polio = getImmunizationDetail("Polio", model.getImmunitazions().getPolio());
                        List<ImmunizationDetail> rotavirus = getImmunizationDetail("Rotavirus", model.getImmunitazions().getRotavirus());
                        List<ImmunizationDetail> tifoid = getImmunizationDetail("Tifoid", model.getImmunitazions().getTifoid());
                        List<ImmunizationDetail> varisella = getImmunizationDetail("Varisela", model.getImmunitazions().getVarisela());
                        List<ImmunizationDetail> hpv = getImmunizationDetail("HPV", model.getImmunitazions().getHpv());

                        // The order of these adds sets the order of groups handed to the adapter.
                        immunizationList.add(bcg);
                        immunizationList.add(campak);
                        immunizationList.add(dtp);
                        immunizationList.add(hepatitisA);
                        immunizationList.add(hepatitisB);
                        immunizationList.add(hib);
                        immunizationList.add(mmr);
                        immunizationList.add(pcv);
                        immunizationList.add(polio);
                        immunizationList.add(rotavirus);
                        immunizationList.add(tifoid);
                        immunizationList.add(varisella);
                        immunizationList.add(hpv);

                        // The span count is the number of groups plus one, so 13 groups give 14
                        // spans, which are rows in a horizontal layout.
                        rvDailyHistory.setLayoutManager(new StaggeredGridLayoutManager(immunizationList.size() + 1, StaggeredGridLayoutManager.HORIZONTAL));
                        ImmunizationAdapter adapter = new ImmunizationAdapter(getActivity(), immunizationList, 11);
                        rvDailyHistory.setAdapter(adapter);


                        //STOP Loading
                        if (loading.isResumed()) {
                            loading.hideProgressBar();
                            loading.dismiss();
                        }

                    }
                }
            }

            @Override
            protected void onFailedGetImmunization(String message) {
                removeTask(this);


                // Failure only dismisses the dialog; no message is shown and the grid keeps
                // whatever it had.
                if (isFragmentSafety() && loading.isResumed()) {
                    loading.dismiss();
                }
            }
        };
        registerTask(task);
        // The profile id chosen in onCreate is the request's only parameter.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedProfile.getId());
    }

    @Override
    public void initView(View view) {
        rvDailyHistory = (RecyclerView) view.findViewById(R.id.rvDailyHistory);
        LogTrackContent.setViewEvent("VIEW IMMUNIZATION", "IMMUNIZATION", "IMMUNIZATION-1");
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRightIconClick() {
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
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.immunization_header);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_immunization;
    }

}
