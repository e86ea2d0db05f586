/*
 * Lists the allergy records of the selected profile from the local database, and lets the user
 * add, open, refresh or batch-delete them. The list base class drives the screen: refreshListData
 * turns each AllergyEntity into a BaseListModel appended to the shared data list, marking rows
 * whose IDs are in selectedData. Pull-to-refresh registers this fragment as the activity's sync
 * listener and starts a sync; onSyncingDone reloads the list, and onDestroyView unregisters the
 * listener. Deletion sends the selected IDs to a background task, whose callbacks either leave
 * selection mode and reload, or show the error message.
 */
package com.galvovex.fragment.healthbook.medicalhistory;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskDeleteBatchAllergy;
import com.galvovex.application.APP;
import com.galvovex.database.Allergy;
import com.galvovex.entities.AllergyEntity;
import com.galvovex.fragment.BaseFragmentWithList;
import com.galvovex.fragment.healthbook.medicalhistory.detail.AllergyDetailFragments;
import com.galvovex.fragment.healthbook.medicalhistory.form.ManageAllergyFragment;
import com.galvovex.model.BaseListModel;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.DeleteAllergyResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllergyListFragment extends BaseFragmentWithList  implements DashboardActivity.onSYncingListener{

    /**
     * Created in onCreate, so refreshListData relies on onCreate having run first.
     */
    Allergy allergyDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allergyDB = new Allergy(getContext());

        LogTrackContent.setViewEvent("LIST VIEW ALLERGY", "ALLERGY", "ALLERGY-1");
    }

    @Override
    public String getListPageTitle() {
        return getActivity().getResources().getString(R.string.allergy_list);
    }

    @Override
    public void setNavBarElement() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(true);
        getBaseActivity().setCanceltext(getResources().getString(R.string.cancel));
        getBaseActivity().setSelectShareIcon(0);
        // When APP.isAccessCode is true, the delete slot gets 0, the same value used for the
        // unused icons above, instead of the delete drawable.
        if(APP.isAccessCode(getBaseActivity())) {
            getBaseActivity().setSelectDeleteIcon(0);
        } else {
            getBaseActivity().setSelectDeleteIcon(R.drawable.delete_icon);
        }
    }



    @Override
    public void setEmptyComponent() {
        emptyTitle.setText(getActivity().getResources().getString(R.string.allergy_empty_title));
        emptyContent.setText(getActivity().getResources().getString(R.string.allergy_empty_content));
    }

    @Override
    public void refreshListData() {
        // With no selected profile nothing is added, and the list keeps whatever the base class
        // left in data.
        if(selectedProfile != null) {
            // Queries by profileId; selectedProfile only decides whether the query runs.
            List<AllergyEntity> allergies = allergyDB.getAllergyByProfile(profileId);
            if (allergies != null) {
                for (AllergyEntity cursor : allergies) {
                    // Null entries from the database are skipped rather than shown as rows.
                    if (cursor == null)
                        continue;


                    int allergyId = cursor.getId();
                    // Category and name are null-checked before translation. A name that is blank
                    // after trimming becomes the localized "unknown" text.
                    String allergyType = StringUtil.checkNullString(cursor.getCategoryName());

                    allergyType = LanguageUtil.translateAllergyTypeAPI(getBaseActivity(), allergyType);

                    String allergyName = StringUtil.checkNullString(cursor.getName());

                    allergyName = LanguageUtil.translateAllergyAPI(getContext(), allergyName);

                    if(allergyName.trim().isEmpty())
                        allergyName = getContext().getResources().getString(R.string.unknown);

                    // The shown date prefers the update date, then the creation date, and falls
                    // back to "---" when both are null.
                    Date createdDate = cursor.getUpdateDate();
                    if(createdDate == null)
                        createdDate = cursor.getCreatedDate();

                    String date = "---";
                    if (createdDate != null) {
                        date = sdfBase.format(createdDate);
                    }

                    BaseListModel listModel = new BaseListModel();
                    listModel.setId(allergyId);
                    listModel.setHeader(allergyType);
                    listModel.setTitle(allergyName);
                    listModel.setContent(date);
                    listModel.setValues("");
                    listModel.setIsRed(false);

                    // selectedData persists across reloads, so marks survive a refresh: with
                    // selectedData [3, 7], the row with ID 7 comes back selected.
                    if (selectedData.indexOf(allergyId) >= 0) {
                        listModel.setIsSelected(true);
                    } else
                        listModel.setIsSelected(false);


                    // This method only appends to data; it does not clear it.
                    data.add(listModel);
                }
            }
        }
    }

    @Override
    public void onAddData() {
        // Access-code sessions cannot add. When offline, an alert is shown instead of opening the
        // form.
        if(!APP.isAccessCode(getBaseActivity())) {
            if(FunctionUtil.isConnected(getBaseActivity())) {
                ManageAllergyFragment fragment = new ManageAllergyFragment();
                Bundle bundle = new Bundle();
                // The form receives the profile through a Bundle key, using selectedProfile's ID,
                // which must therefore be non-null here.
                bundle.putInt("profileId", selectedProfile.getId());
                fragment.setArguments(bundle);
                DashboardActivity.instance.pushFragmentDashboard(fragment);
            } else {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.error_connection_offline));
            }
        }
    }

    @Override
    public void onPullToRefreshData() {

        // The cast requires the host activity to be a DashboardActivity.
        DashboardActivity activity = (DashboardActivity) getBaseActivity();
        // The listener is set before the sync starts, so that completion reaches onSyncingDone.
        activity.setSyncingListener(this);
        activity.syncingData(8);
    }

    @Override
    public void onSyncingDone(boolean status) {
        // Clears the base refresh flag whether or not the sync succeeded; status is not read.
        isRefreshed = false;

        // Views are touched only while isFragmentSafety reports the fragment usable, because the
        // sync can end after the view is gone.
        if(isFragmentSafety()) {
            if(loadInitialData.isShown())
                loadInitialData.dismiss();

            refreshData();

            getBaseActivity().menuAnimator.getDisplayedChild();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DashboardActivity activity = (DashboardActivity) getBaseActivity();

        // Unregisters only when the activity still exists and is active, so a finished activity is
        // not called into.
        if(activity != null && activity.isActivityActive()) {
            activity.removeSyncingListener();
        }
    }

    @Override
    public void onShareData(ArrayList<Integer> selectedData) {

    }

    @Override
    public boolean isSearchEnable() {
        return false;
    }

    @Override
    public void onListDataClick(BaseListModel currentData) {

        AllergyDetailFragments fragment = new AllergyDetailFragments();
        // The detail screen gets the profile object and the clicked record's ID.
        fragment.initData(selectedProfile, currentData.getId());
        ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(fragment);
    }

    @Override
    public void onDeleteData(ArrayList<Integer> selectedData) {

        // The share request type doubles as the delete payload; the profile ID is sent as a
        // string, so 12 becomes "12".
        ShareRecordRequest params = new ShareRecordRequest();
        params.setIds(selectedData);
        params.setProfile_id(""+profileId);


        deleteAllergy(params);
    }

    private void deleteAllergy(ShareRecordRequest request)
    {
        TaskDeleteBatchAllergy task = new TaskDeleteBatchAllergy(getBaseActivity()) {

            @Override
            protected void onSuccessDelete(DeleteAllergyResponse response) {
                // Both outcomes first drop the task from the base class's registry.
                removeTask(this);
                if(isFragmentSafety()) {
                    // On success, selection is cleared, the menu goes back to type 0, the add
                    // button returns unless in an access-code session, the adapter leaves select
                    // mode and the list reloads.
                    resetSelectionData();
                    getBaseActivity().setMenuType(0);
                    if(APP.isAccessCode(getBaseActivity())) {
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                    }
                    baseAdapter.setSelectedMode(false);
                    refreshData();



                }
            }

            @Override
            protected void onFailedDelete(String errorMessages) {
                removeTask(this);
                if(isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), errorMessages);
                }
            }
        };
        // Registered before it starts, so the base class can track it. The thread-pool executor
        // lets it run alongside other AsyncTasks instead of queuing behind them.
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }
}
