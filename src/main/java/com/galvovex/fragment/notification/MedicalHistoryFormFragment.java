/*
 * Shows an editable list of medical history questions, one CustomMedicalHistoryFormView per
 * MedicalHistoryResponse, and sends the answers to the server as one batch. Rows come from
 * initData, from the saved instance state restored in onCreate, and from a JSON list of question
 * ids stored under the "question_pref" preference, which updateUI reads. prepareFormData turns
 * resultData into views. onPause, onSaveInstanceState and generateResult read the views back into
 * data. The done button validates the form, builds the update requests and runs
 * TaskUpdateMedicalHistoryBatch. When requestId is positive, a TaskAnswerMedHistoryRequest follows
 * before the fragment navigates back.
 */
package com.galvovex.fragment.notification;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskAnswerMedHistoryRequest;
import com.galvovex.api.TaskUpdateMedicalHistoryBatch;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.MedicalHistory;
import com.galvovex.database.MedicalQuestion;
import com.galvovex.database.Profile;
import com.galvovex.entities.MedicalHistoryEntity;
import com.galvovex.entities.MedicalQuestionEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.withActionBar.FilterQuestionFragment;
import com.galvovex.model.MedicalHistoryFormModel;
import com.galvovex.model.MedicalHistoryRequestModel;
import com.galvovex.model.Request.UpdateMedicalHistoryBatchRequest;
import com.galvovex.model.Request.UpdateMedicalHistoryRequest;
import com.galvovex.model.Response.MedicalHistoryResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CustomMedicalHistoryFormView;
import com.galvovex.view.ProfileSelectorView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MedicalHistoryFormFragment extends BaseFragmentWithActionBar implements View.OnClickListener {

    private ProfileSelectorView profileSelector;
    private ScrollView scrollView;
    private LinearLayout formLayout;
    private Button doneButton;

    static final String RESULTS = "HISTORY_RESULT";
    static final String SELECTED_PROFILE_ID = "PROF_ID";
    private static final String HISTORY_PROFILE_ENABLE = "HISTORY_PROFILE_ENABLE";
    private static final String EDIT_MODE = "HISTORY_EDIT_MODE";
    public static final String REQUEST_ID = "REQUEST_ID";

    /**
     * Read from the arguments under REQUEST_ID in onCreate; Bundle.getInt returns 0 when the key
     * is missing, so only a positive id triggers the follow-up answer request.
     */
    int requestId; // used when answer med request  if > 0

    /**
     * A negative initial value means any profile may be chosen. The value is then replaced by the
     * selector listener and by checkError, so submission always uses the last selected profile.
     */
    int profileId;
    private boolean isProfileEnabled;
    /**
     * Working copy of the rows: prepareFormData builds views from it, and onPause refills it from
     * those views so edits survive until the next rebuild.
     */
    private List<MedicalHistoryResponse> resultData;
    private MedicalHistory historyDB;
    private MedicalQuestion questionDB;
    private Profile profileDB;

    private boolean isEditMode;
    /**
     * Controls both the add icon on the right of the action bar and whether tapping that icon
     * opens the question filter.
     */
    boolean isAddShown;

    /**
     * Copies the given entries into a new list, so later additions do not touch the caller's list,
     * though the response objects themselves are shared. For example, initialProfileId -1 enables
     * the profile selector, while 5 locks the form to profile 5.
     */
    public void initData(List<MedicalHistoryResponse> historyResponses, int initialProfileId){
        profileId = initialProfileId;
        resultData = new ArrayList<>();
        isEditMode = false;
        isProfileEnabled = profileId < 0;
        for (MedicalHistoryResponse res : historyResponses){
            resultData.add(res);
        }
        isAddShown = false;
    }

    /**
     * Same as the two-argument version, except the caller decides whether the add icon is shown.
     */
    public void initData(List<MedicalHistoryResponse> historyResponses, int initialProfileId, boolean isAdd){
        profileId = initialProfileId;
        resultData = new ArrayList<>();
        isEditMode = false;
        isProfileEnabled = profileId < 0;
        for (MedicalHistoryResponse res : historyResponses){
            resultData.add(res);
        }
        isAddShown=isAdd;
    }

    public void setEditMode(boolean editMode){
        isEditMode = editMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyDB = new MedicalHistory(getBaseActivity());
        questionDB = new MedicalQuestion(getBaseActivity());
        profileDB = new Profile(getBaseActivity());

        // resultData is still null when initData was never called on this instance, for example
        // after the system recreates the fragment; this guard keeps the addAll below from failing.
        if (resultData == null) resultData = new ArrayList<>();
        if(savedInstanceState != null){
            // The restored rows are appended to whatever resultData already holds, and the three
            // values below overwrite any that initData set.
            MedicalHistoryFormModel tempData = (MedicalHistoryFormModel) savedInstanceState.getSerializable(RESULTS);
            if (tempData != null && tempData.getFormData() != null)
                resultData.addAll(tempData.getFormData());
            profileId = savedInstanceState.getInt(SELECTED_PROFILE_ID);
            isProfileEnabled = savedInstanceState.getBoolean(HISTORY_PROFILE_ENABLE);
            isEditMode = savedInstanceState.getBoolean(EDIT_MODE);
        }

        if(getArguments() != null){
            // A missing REQUEST_ID leaves requestId at 0, which skips the answer request after
            // submission.
            requestId = getArguments().getInt(REQUEST_ID);
        }

    }

    @Override
    public void initView(View v) {
        getBaseActivity().setDefaultActionbarIcon();
        profileSelector = v.findViewById(R.id.history_profile_layout);
        scrollView = v.findViewById(R.id.history_scroll_view);
        formLayout = v.findViewById(R.id.history_layout);
        doneButton = v.findViewById(R.id.history_submit_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        APP.log("RESUMES");
        // Only refreshes views that already exist; the views themselves are created later by
        // prepareFormData in updateUI.
        refreshFormData();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Snapshots every question view's current data into resultData, so the rebuild in updateUI
        // keeps the user's edits. A child that is not a CustomMedicalHistoryFormView throws a
        // ClassCastException, which is caught, and that child is skipped.
        resultData.clear();
        for (int i=0; i<formLayout.getChildCount(); i++) {
            try {
                CustomMedicalHistoryFormView questionView = (CustomMedicalHistoryFormView) formLayout.getChildAt(i);
                MedicalHistoryResponse data = questionView.getData();
                resultData.add(data);
                questionView.initData(data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onRightIconClick() {
                // Collects the question ids already on the form and hands them to
                // FilterQuestionFragment through initHiddenData before pushing it onto the
                // dashboard.
                if(isAddShown){

                    List<MedicalHistoryResponse> medicalHistories=generateResult();
                    ArrayList<Integer> existingQuestionIds= new ArrayList<Integer>();
                   for(MedicalHistoryResponse response:medicalHistories)
                   {
                       existingQuestionIds.add(response.getMedical_history_question_id());
                   }
                   FilterQuestionFragment questionFragment=new FilterQuestionFragment();
                   questionFragment.initHiddenData(existingQuestionIds);
                   DashboardActivity.instance.pushFragmentDashboard(questionFragment);
                }
            }

            @Override
            public void onRight2IconClick() {

            }


            @Override
            public void onSelectIconClick() {

            }
        });

        profileSelector.setListener(new ProfileSelectorView.ProfileSelectorListener() {
            @Override
            public void onProfileChange(ProfileEntity profile) {
                // Only records the new id; the rows already shown are not reloaded for the new
                // profile.
                if(profileId != profile.getId()){
                    profileId = profile.getId();
                }
            }
        });
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == doneButton){
            // checkError must pass first; it also copies the selected profile's id into profileId,
            // which the lookups and the task below use.
            if(checkError()){
                List<MedicalHistoryResponse> newData = generateResult();
                List<UpdateMedicalHistoryRequest> updateArray = new ArrayList<>();

                for(MedicalHistoryResponse res : newData){
                    // New rows (negative id) left at answer 0 are not sent, but stored rows are
                    // sent even when their answer is 0. For example, id -1 with answer 0 is
                    // skipped, while id 12 with answer 0 is sent.
                    if(res.getId() < 0 && res.getAnswer() == 0){ // skip unanswered
                        continue;
                    }

                    UpdateMedicalHistoryRequest request = new UpdateMedicalHistoryRequest();
                    // When the profile is selectable, rows are built with id -1, so the stored
                    // record id is looked up for the chosen profile and question; a null id makes
                    // the request a new entry.
                    if(isProfileEnabled){
                        MedicalHistoryEntity dbResponse = historyDB.getHistoryByProfileandQuestionId(profileId, res.getMedical_history_question_id());
                        if(dbResponse != null)
                            request.setId(dbResponse.getId());
                        else
                            request.setId(null);
                    }else{
                        // With a fixed profile, the row already carries the stored id from
                        // updateUI; a negative id means the row was never stored and is sent as
                        // null.
                        if(res.getId() >= 0){
                            request.setId(res.getId());
                        }else{
                            request.setId(null);
                        }
                    }
                    request.setNotes(res.getNotes());
                    request.setAnswer(res.getAnswer());
                    request.setMedical_history_question_id(res.getMedical_history_question_id());

                    updateArray.add(request);
                }

                // Nothing to send, so the fragment navigates back without any network call.
                if(updateArray.isEmpty()){
                    getBaseActivity().onBackPressed();
                    return;
                }

                UpdateMedicalHistoryBatchRequest requestBody = new UpdateMedicalHistoryBatchRequest();
                requestBody.setMedical_histories(updateArray);

                TaskUpdateMedicalHistoryBatch task = new TaskUpdateMedicalHistoryBatch(getBaseActivity()){
                    @Override
                    protected void onSuccessUpdateData() {
                        // success
                        if(requestId > 0){
                            TaskAnswerMedHistoryRequest answerReq = new TaskAnswerMedHistoryRequest(getActivity()){
                                @Override
                                protected void onSuccessAnswerRequest(MedicalHistoryRequestModel response) {
                                    removeTask(this);
                                    // isFragmentSafety is checked before navigating because the
                                    // callback can arrive after the user has left the screen.
                                    if(isFragmentSafety())
                                        getBaseActivity().onBackPressed();
                                }

                                @Override
                                protected void onFailedAnswerRequest(String message) {
                                    removeTask(this);
                                    if(isFragmentSafety())
                                        getBaseActivity().onBackPressed();
                                }
                            };
                            answerReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestId+"");
                            removeTask(this);
                        }
                        else{
                            removeTask(this);
                            if(isFragmentSafety())
                                getBaseActivity().onBackPressed();
                        }
                    }

                    @Override
                    protected void onFailedUpdateData(String message) {
                        removeTask(this);
                        if(isFragmentSafety())
                            getBaseActivity().showAlertDialog(getBaseActivity().getResources().getString(R.string.alert), message);
                    }
                };
                // The profile id is given to the task as a string before it runs. registerTask
                // comes before execution, and each callback then calls removeTask.
                task.setProfileId(profileId +"");
                registerTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestBody);
            }
        }
    }

    @Override
    public void updateUI() {

        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        if(isAddShown)
        getBaseActivity().setRightIcon(R.drawable.icon_add_purple);
        else
         getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(false);

          // Pending question ids are stored as a JSON array. The preference is cleared straight
          // away, so each list is turned into rows only once.
          String jsonString = APP.getStringPref(getContext(),"question_pref").trim();
          if(!jsonString.isEmpty()){
              APP.setPreference(getBaseActivity(),"question_pref","");
              try{
                  Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
                  // Malformed JSON throws here and is caught below, while a failure later in the
                  // loop keeps the rows already added.
                  ArrayList<Integer> idArray= new Gson().fromJson(jsonString, type);
                  MedicalQuestionEntity questionEntity;
                  MedicalQuestion questionDB=new MedicalQuestion(getBaseActivity());
                  MedicalHistoryResponse mResponse;
                  if(resultData == null) resultData = new ArrayList<>();
                  MedicalHistoryEntity mEntity;

                  for(Integer id:idArray){
                      // Ids with no matching question in the local database are skipped; each new
                      // row starts with id -1, blank notes and answer 0.
                      questionEntity=questionDB.getQuestionById(id);
                      if(questionEntity!=null)
                      {
                          mResponse = new MedicalHistoryResponse();
                          mResponse.setId(-1);
                          mResponse.setMedical_history_question_id(questionEntity.getId());
                          mResponse.setSection_id(questionEntity.getSectionID());
                          mResponse.setNotes("");
                          mResponse.setAnswer(0);

                          // With a fixed profile, the row is prefilled from the stored history for
                          // that profile and question: its id, its notes with null replaced
                          // through checkNullString, and its status as the answer. Otherwise
                          // profile_id is -1 and the lookup waits until submission.
                          if(!isProfileEnabled){
                              mResponse.setProfile_id(profileId);
                              mEntity = historyDB.getHistoryByProfileandQuestionId(profileId, questionEntity.getId());
                              if(mEntity != null){
                                  mResponse.setId(mEntity.getId());
                                  mResponse.setNotes(StringUtil.checkNullString(mEntity.getNotes()));
                                  mResponse.setAnswer(mEntity.getStatus());
                              }
                          }else{
                              mResponse.setProfile_id(-1);
                          }

                          resultData.add(mResponse);
                      }
                  }


              }catch (Exception e){
                  e.printStackTrace();
              }
          }

          if (resultData != null) {
              // Rebuilds every question view from resultData and discards the current views, so
              // this relies on onPause having copied the edits into resultData first.
              prepareFormData();
          }

          if(isProfileEnabled){
            profileSelector.setEnabled(true);
        }else
        {
            profileSelector.setEnabled(false);
        }
          // The selector is enabled only when the form was opened with a negative profile id;
          // either way, the current profileId is shown as selected.
          profileSelector.setSelectedProfile(profileId);

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.medical_history_from_layout;
    }

    @Override
    public String getPageTitle() {
        // The title is chosen from isEditMode, which setEditMode or the restored state provides.
        if(isEditMode)
            return getBaseActivity().getResources().getString(R.string.medical_history_edit);
        else
            return getBaseActivity().getResources().getString(R.string.medical_history_form);
    }

    private void prepareFormData(){
        // Existing views are cleared first, so repeated calls do not duplicate rows.
        formLayout.removeAllViews();
        if(resultData != null){
            for(MedicalHistoryResponse res : resultData){
                CustomMedicalHistoryFormView formView = new CustomMedicalHistoryFormView(getBaseActivity());
                formView.initData(res);
                formLayout.addView(formView);
            }
        }
    }

    private void refreshFormData(){
        for(int i=0; i<formLayout.getChildCount(); i++){
            try{
                CustomMedicalHistoryFormView formView = (CustomMedicalHistoryFormView) formLayout.getChildAt(i);
                formView.refreshContents();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_PROFILE_ID, profileId);
        outState.putBoolean(HISTORY_PROFILE_ENABLE, isProfileEnabled);
        outState.putBoolean(EDIT_MODE, isEditMode);

        // The snapshot is read from the live views, not from resultData, so it holds the latest
        // edits; onCreate appends it back into resultData.
        List<MedicalHistoryResponse> newResult = generateResult();
        MedicalHistoryFormModel modelData = new MedicalHistoryFormModel();
        modelData.setFormData(newResult);

        outState.putSerializable(RESULTS, modelData);

    }

    /**
     * Reads each child view's data in on-screen order; children that fail the cast are logged and
     * left out, so the result can be shorter than the child count.
     */
    private List<MedicalHistoryResponse> generateResult(){
        List<MedicalHistoryResponse> tempdata = new ArrayList<>();
        for (int i=0; i<formLayout.getChildCount(); i++) {
            try {
                CustomMedicalHistoryFormView qView = (CustomMedicalHistoryFormView) formLayout.getChildAt(i);
                tempdata.add(qView.getData());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return tempdata;
    }

    /**
     * Both checks always run, so a missing profile and no connection can produce two alerts. A
     * successful profile check also sets profileId as a side effect.
     */
    private boolean checkError(){
        boolean isOK = true;
        // check if profile has selected
        if(profileSelector.getSelectedProfile() == null){
            getBaseActivity().showAlertDialog(getBaseActivity().getResources().getString(R.string.alert), getBaseActivity().getResources().getString(R.string.profile_selector_alert));
            isOK = false;
        }else{
            profileId = profileSelector.getSelectedProfile().getId();
        }

        // check if internet is active
        if(!FunctionUtil.isConnected(getBaseActivity())){
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
            isOK = false;
        }

        return isOK;
    }
}
