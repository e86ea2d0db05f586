/*
 * Lists articles for the active profile and opens one on tap. onCreate picks the profile: the id
 * held by GlobalVar, or the first profile of the current account when that id is 0. initView shows
 * the spinner and calls getArtikel, which runs TaskGetAllArtikel on the thread pool with that
 * profile's id. On success, each ArtikelModel becomes an ArtikelEntity added to the adapter, and
 * it is also passed to the Artikel database helper. A null result or a failure shows the empty
 * layout. Tapping a row pushes ArtikelDetailFragment with the entity under "item".
 */
package com.galvovex.fragment.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.adapter.ArtikelAdapter;
import com.galvovex.adapter.ProfileSelectorListAdapter;
import com.galvovex.api.TaskGetAllArtikel;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Artikel;
import com.galvovex.database.Profile;
import com.galvovex.entities.ArtikelEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Response.ArtikelModel;

import java.util.ArrayList;
import java.util.List;

public class ArtikelFragment extends BaseFragmentWithActionBar {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ProgressBar loading;
    private RecyclerView _artikel_list;
    private LinearLayout _emptyArtikel;
    /**
     * Holds the same entities that are added to the adapter; it is recreated on each getArtikel
     * call.
     */
    private List<ArtikelEntity> artikelList;
    private ArtikelAdapter adapterArtikel;

    private List<ProfileEntity> profiles;
    private Profile profileDB;
    private ProfileEntity selectedProfile;
    private int profileId;

    private boolean isShowSelectProfile;
    private ProfileSelectorListAdapter profileSelectorAdapter;

    private final LoadingDialog dialog = new LoadingDialog();

    private String mParam1;
    private String mParam2;
    private int id_artikel = 6;

    /**
     * Use this factory method to create a new instance of
     * this fragment using empty parameters.
     *
     * @return A new instance of fragment ArtikelFragment.
     */
    public static ArtikelFragment newInstance() {

        // Delegates with two empty strings, so the argument bundle always exists when this factory
        // is used.
        return newInstance("", "");
    }

    public static ArtikelFragment newInstance(String param1, String param2) {
        ArtikelFragment fragment = new ArtikelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment is built with its constructor rather than
        // newInstance; in that case both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        profileDB = new Profile(getActivity());
        // Loads the profiles of the account whose id is stored in the "current_account" int
        // preference.
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));
        // A stored selection of 0 counts as none, so the first profile is used instead; this
        // requires the account to have at least one profile.
        if(GlobalVar.getInstance().getSelectedProfile() == 0){
            profileId = profiles.get(0).getId();
        }else{
            profileId = GlobalVar.getInstance().getSelectedProfile();
        }

        // The profile is read again by id; its id is what getArtikel sends to the task.
        selectedProfile = profileDB.getProfileById(profileId);

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_artikel;
    }

    @Override
    public void initView(View view) {
        loading = (ProgressBar)view.findViewById(R.id.loading);
        _artikel_list = (RecyclerView)view.findViewById(R.id.artikel_list);
        _emptyArtikel = (LinearLayout)view.findViewById(R.id.emptyArtikel);



        // The spinner stays visible and the list hidden until one of the task callbacks runs.
        loading.setVisibility(View.VISIBLE);
        _artikel_list.setVisibility(View.GONE);

        getArtikel();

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
        getBaseActivity().setLeftIcon(R.drawable.back_white);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);

        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(true);
        getBaseActivity().changeHomeToolbarBackground(true);

    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.article);
    }

    private void getArtikel(){
        artikelList = new ArrayList<>();
        // A new list and adapter are made on each load, so a repeated call does not add rows on
        // top of earlier results.
        adapterArtikel = new ArtikelAdapter(getActivity(), new MyArtikelAdapterListener());

        TaskGetAllArtikel getAllArtikel = new TaskGetAllArtikel(getActivity()){
            @Override
            protected void onSuccessGetArtikel(List<ArtikelModel> model) {
                // The task is unregistered before the safety check, so it is released even when
                // the fragment can no longer update its views.
                removeTask(this);

                // Returns early when isFragmentSafety reports false, so no view is touched after
                // the fragment has lost its usable state.
                if (!isFragmentSafety()) return;

                // Only a null result shows the empty layout. A non-null empty list skips the loop
                // and still shows the recycler, with zero rows.
                if (model != null){
                    _artikel_list.setVisibility(View.VISIBLE);
                    if (model.size() > 0) {

                        Artikel artikelDB = new Artikel(getActivity());

                        for (int i = 0; i < model.size(); i++) {
                            ArtikelEntity artikel = new ArtikelEntity();
                            artikel.setId(model.get(i).getId());
                            artikel.setTitle(model.get(i).getTitle());
                            artikel.setThumb(model.get(i).getThumb());
                            artikel.setContent(model.get(i).getContent());
                            artikel.setSlug(model.get(i).getSlug());
                            // Tags are stored as the text that String.valueOf produces from
                            // whatever getTags returns.
                            artikel.setTags(String.valueOf(model.get(i).getTags()));

                            // The raw model is also handed to the Artikel database helper, in the
                            // same pass that builds the entity for the list.
                            artikelDB.parseArtikel(model.get(i));


                            artikelList.add(artikel);
                            adapterArtikel.addItem(artikel);
                        }


                    }
                    loading.setVisibility(View.GONE);
                    _artikel_list.setVisibility(View.VISIBLE);
                    // The adapter is attached only after the loop has filled it; the layout
                    // manager is set afterwards.
                    _artikel_list.setAdapter(adapterArtikel);

                    _artikel_list.setHasFixedSize(true);
                    _artikel_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                }else {
                    loading.setVisibility(View.GONE);
                    _artikel_list.setVisibility(View.GONE);
                    _emptyArtikel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onFailedGetArtikel(final String error) {
                removeTask(this);
                if (!isFragmentSafety()) return;

                // A failure shows the same empty layout as a null result; the error text is not
                // displayed.
                loading.setVisibility(View.GONE);
                _artikel_list.setVisibility(View.GONE);
                _emptyArtikel.setVisibility(View.VISIBLE);
            }

        };
        registerTask(getAllArtikel);
        // THREAD_POOL_EXECUTOR lets this AsyncTask run alongside other tasks instead of waiting on
        // the default serial executor.
        getAllArtikel.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedProfile.getId());
    }

    private class MyArtikelAdapterListener implements ArtikelAdapter.Listener {

        @Override
        public void onListItemClick(ArtikelEntity item) {
            ArtikelDetailFragment fragment = new ArtikelDetailFragment();
            Bundle arguments = new Bundle();
            // The key "item" must match the key ArtikelDetailFragment.initView reads back.
            arguments.putSerializable("item", item);
            fragment.setArguments(arguments);
            // Navigation goes through the static DashboardActivity.instance, so that activity must
            // exist when a row is tapped.
            DashboardActivity.instance.pushFragmentDashboard(fragment);
        }

        @Override
        public void onConnectArtikel(ArtikelEntity item) {

        }

    }
}
