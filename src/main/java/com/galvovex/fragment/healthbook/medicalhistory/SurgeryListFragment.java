/*
 * Lists the surgeries of the selected profile in the shared list screen and lets the user open,
 * add, sync or delete them. Each stored surgery record becomes one list row. Rows are rebuilt from
 * the local Surgery store by refreshListData, which runs through refreshData after a sync finishes
 * or a delete succeeds. Pull-to-refresh registers this fragment as the activity's sync listener,
 * so onSyncingDone ends a sync, and the listener is detached when the view is destroyed. Adding
 * needs a connection, and both adding and deleting are withheld while an access code is active.
 */
package com.galvovex.fragment.healthbook.medicalhistory;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskDeleteSurgery;
import com.galvovex.application.APP;
import com.galvovex.database.Surgery;
import com.galvovex.entities.SurgeryEntity;
import com.galvovex.fragment.BaseFragmentWithList;
import com.galvovex.fragment.healthbook.medicalhistory.detail.SurgeryDetailFragment;
import com.galvovex.fragment.healthbook.medicalhistory.form.AddSurgeryFragment;
import com.galvovex.model.BaseListModel;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Surgery List Fragment
 */
public class SurgeryListFragment extends BaseFragmentWithList implements DashboardActivity.onSYncingListener{

    /**
     * Local store helper for surgeries. It is created in onCreate, before any list refresh reads
     * from it.
     */
    Surgery surgery;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surgery = new Surgery(getContext());
        // Records a view event for this screen with fixed labels.
        LogTrackContent.setViewEvent("LIST VIEW SURGERY","SURGERY","SURGERY-1");
    }

    @Override
    public void onSyncingDone(boolean isRefresh) {
        // Clears the inherited refresh flag first, so it is reset even when the guard below skips
        // the UI work.
        isRefreshed = false;
        // The sync callback can arrive after the user has left this screen, so the dialog and list
        // updates below run only when isFragmentSafety allows them.
        if(isFragmentSafety()){
            // Closes the initial loading dialog if it is still up before the rows are rebuilt.
            if (loadInitialData.isShown()) {
                loadInitialData.dismiss();
            }
            refreshData();
            getBaseActivity().menuAnimator.getDisplayedChild();
        }
    }

    @Override
    public String getListPageTitle() {
        return getActivity().getResources().getString(R.string.surgery_list);
    }

    @Override
    public void setNavBarElement() {
        // Shows a back icon and no right-hand icons, and turns on select mode with a cancel label.
        // Sharing from select mode is off because its icon is 0.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(true);
        getBaseActivity().setCanceltext(getResources().getString(R.string.cancel));
        getBaseActivity().setSelectShareIcon(0);
        // With an access code active, the delete icon is set to 0, so select mode offers no
        // delete; otherwise the delete icon is shown.
        if(APP.isAccessCode(getBaseActivity())){
            getBaseActivity().setSelectDeleteIcon(0);
        }else{
            getBaseActivity().setSelectDeleteIcon(R.drawable.delete_icon);
        }
    }

    @Override
    public void setEmptyComponent() {
        emptyTitle.setText(getActivity().getResources().getString(R.string.surgery_empty_title));
        emptyContent.setText(getActivity().getResources().getString(R.string.surgery_empty_content));
    }

    @Override
    public void refreshListData() {
        // Rows are built only when a profile is selected, while the query itself uses the
        // inherited profileId. Rows are appended to the inherited data list, and this method does
        // not clear it.
        if(selectedProfile != null){
            List<SurgeryEntity> surgeries = surgery.getSurgeryByProfileId(profileId);
            // A null result or a null entry is skipped instead of producing a row.
            if(surgeries != null){
                for(SurgeryEntity surgery : surgeries){
                    if(surgery != null){
                        int id = surgery.getId();
                        // Every row gets the same header text, and setDisableHeader(true) below
                        // turns header display off for these rows.
                        String header = getContext().getResources().getString(R.string.surgery_list);
                        String surgeryName = surgery.getName();
                        String surgeryLocation = surgery.getBodyLocation();
                        BaseListModel model = new BaseListModel();
                        model.setId(id);
                        model.setHeader(header);
                        model.setTitle(surgeryName);
                        model.setContent(surgeryLocation);
                        // Each row maps title to the surgery name, content to the body location
                        // and values to the doctor.
                        model.setValues(surgery.getDoctor());
                        model.setIsRed(false);
                        model.setDisableHeader(true);
                        // Keeps selections across a reload. For example, if id 12 was checked
                        // before a sync, its rebuilt row is marked selected again.
                        if(selectedData.indexOf(id)>=0){
                            model.setIsSelected(true);
                        }else{
                            model.setIsSelected(false);
                        }
                        data.add(model);
                    }
                }
            }
        }
    }

    @Override
    public void onAddData() {
        // Does nothing while an access code is active. When offline it shows an alert instead of
        // opening the form.
        if(!APP.isAccessCode(getBaseActivity())){
            if(FunctionUtil.isConnected(getBaseActivity())){
                AddSurgeryFragment fragment = new AddSurgeryFragment();
                // Reads selectedProfile directly, so a profile must be selected here.
                fragment.initData(selectedProfile.getId());
                DashboardActivity.instance.pushFragmentDashboard(fragment);
            }else{
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.error_connection_offline));
            }
        }
    }

    @Override
    public void onPullToRefreshData() {
        // Casts the host to DashboardActivity. The listener is registered before the sync starts
        // so that onSyncingDone receives its completion.
        DashboardActivity activity  = (DashboardActivity) getBaseActivity();
        activity.setSyncingListener(this);
        activity.syncingData(4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DashboardActivity activity  = (DashboardActivity) getBaseActivity();
        // Detaches this fragment as the sync listener only while the host activity is still
        // active.
        if(activity != null && activity.isActivityActive()){
            activity.removeSyncingListener();
        }
    }

    @Override
    public boolean isSearchEnable() {
        return false;
    }

    @Override
    public void onListDataClick(BaseListModel data) {
        SurgeryDetailFragment fragment = new SurgeryDetailFragment();
        // Passes the whole selected profile and the row id, which refreshListData set to the
        // surgery id.
        fragment.initData(selectedProfile,data.getId());
        DashboardActivity dashboardActivity = (DashboardActivity) getBaseActivity();
        dashboardActivity.pushFragmentDashboard(fragment);
    }

    @Override
    public void onDeleteData(ArrayList<Integer> datas) {
        // Starts one independent delete task per selected id. Each success resets selection and
        // reloads, so deleting three ids can refresh the list up to three times.
        for(int selectedId : datas){
            deleteMedication(selectedId);
        }
    }

    private void deleteMedication(int surgeryId){
        // The task stays registered with the fragment while it runs and is removed in both
        // callbacks.
        TaskDeleteSurgery task = new TaskDeleteSurgery(getBaseActivity()){
            @Override
            protected void onSuccessDeleteSurgery(AddSurgeryResponse response) {
                removeTask(this);
                if(isFragmentSafety()){
                    // On success, leaves select mode. It clears the selection, sets the menu type
                    // to 0, restores the add button unless an access code is active, then reloads
                    // rows from the local store.
                    resetSelectionData();
                    getBaseActivity().setMenuType(0);
                    if(APP.isAccessCode(getBaseActivity())) {
                        addButton.setVisibility(View.GONE);
                    }else{
                        addButton.setVisibility(View.VISIBLE);
                    }
                    baseAdapter.setSelectedMode(false);
                    refreshData();
                }
            }

            @Override
            protected void onFailedDeleteSurgery(String failedReason) {
                removeTask(this);
                if(isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), failedReason);
                }
            }
        };

        registerTask(task);
        // Sends the surgery id first, then the profile id.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Integer[]{ surgeryId,selectedProfile.getId()});
    }

    @Override
    public void onShareData(ArrayList<Integer> selectedData) {
    }
}
