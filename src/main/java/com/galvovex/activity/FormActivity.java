/*
 * Hosts one fragment chosen by the intent's "command" extra: an add or edit record form, or a tips
 * screen for a notification. Intent extras are read in initView and become the fragment's starting
 * data; on recreation the saved state makes initView skip this so no second fragment is added. A
 * static instance field points at the live activity, which lets the nested record fragment store
 * the server's reply as JSON in preferences.
 */
package com.galvovex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.entities.RecordEntity;
import com.galvovex.fragment.healthbook.labtest.AddRecordFragment;
import com.galvovex.fragment.healthbook.labtest.TipsFragment;
import com.galvovex.model.Response.SyncRecordResponse;

public class FormActivity extends BaseActivityWithActionBar{

    private FrameLayout contentLayout;
    private Toolbar toolbar;
    private FragmentTransaction ft;

    public static final int ADD_RECORD_MODE = 1;
    public static final int TIPS_MODE = 10;

    /**
     * Points at the most recently created FormActivity; read by FormAddRecordClassStatic as a
     * context for saving preferences.
     */
    public static FormActivity instance = null;

    private int commandMode;

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            // Set before super.onCreate, so any initView call made from there already knows the
            // activity is being restored.
            bundle  = savedInstanceState;
        }
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public int getLayout() {
        return R.layout.form_layout;
    }

    @Override
    public void initView() {
        contentLayout = (FrameLayout)findViewById(R.id.content_layout);
        toolbar = (Toolbar)findViewById(R.id.form_toolbar);
        setSupportActionBar(toolbar);

        if(bundle != null){
            // On recreation the fragment manager restores the earlier fragment, so building a new
            // one here would stack a duplicate.
            return;
        }

        commandMode = -1;

        // Missing extra yields 0, which matches neither mode, and then no fragment is added to the
        // layout.
        commandMode = getIntent().getIntExtra("command", 0);
        if(commandMode == ADD_RECORD_MODE){

            FormAddRecordClassStatic addR = new FormAddRecordClassStatic();
            Integer profileId = (Integer)getIntent().getSerializableExtra("profileId");
            RecordEntity entity = (RecordEntity)getIntent().getSerializableExtra("records_entity");
            String typeDocu = (String)getIntent().getSerializableExtra("typeDocument");
            String typeDocu2 = (String)getIntent().getSerializableExtra("subtypeDocument");

            // FOR CHECK AND BUILD RECORD DATA STATIC TYPE FIRST
            if(entity != null) {
                addR.initEntityRecordData(entity);
            }else{
                System.out.println("#IS PROFILE FORMs : " + profileId);
                addR.initRecordData(profileId,typeDocu, typeDocu2);
            }
            replaceFragment(R.id.content_layout, addR, false);
        }else if(commandMode == TIPS_MODE){
            TipsFragment tipsFragment = new TipsFragment();
            String notifId  = getIntent().getStringExtra("notifId");

            // Local bundle shadows the field of the same name; it only carries the notification id
            // to the tips fragment.
            Bundle bundle = new Bundle();
            bundle.putString("notificationId", notifId);
            tipsFragment.setArguments(bundle);

            replaceFragment(R.id.content_layout, tipsFragment, false);
        }
    }

    @Override
    public void setUICallbacks() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points to this activity, so destroying an older instance does
        // not wipe the reference held for a newer one.
        if(instance == this){
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Public static nested class so the framework can recreate the fragment itself after a
     * configuration change or process restore.
     */
    public static class FormAddRecordClassStatic extends AddRecordFragment{

        @Override
        public void onSendingRecord(SyncRecordResponse responses) {

            // Nothing is saved when no FormActivity is alive to act as the context, or when there
            // is no response to store.
            if(instance == null || responses == null)
                return;

            Gson gson = new Gson();
            String json = gson.toJson(responses);
            // Stored as JSON under "add_records", replacing any earlier value.
            APP.setPreference(instance,"add_records",json);
        }
    }

}
