/*
 * Shows the selected profile's doctor-visit events from the local Event store as a selectable
 * list, where the user can open, add, delete or pull-refresh them. refreshListData turns each
 * EventEntity into a BaseListModel, appends it to the inherited data list, and keeps each row's
 * selection mark from selectedData. Pull-to-refresh registers this fragment as the dashboard's
 * syncing listener and asks for a sync; onSyncingDone then reloads the list, and onDestroyView
 * unregisters the listener. Deletion starts one server task per selected id, and each success
 * leaves selection mode and reloads.
 */
package com.galvovex.fragment.healthbook.doctorvisit;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskDeleteSurgery;
import com.galvovex.application.APP;
import com.galvovex.database.Event;
import com.galvovex.entities.EventEntity;
import com.galvovex.fragment.BaseFragmentWithList;
import com.galvovex.fragment.healthbook.timeline.JournalDetailFragment;
import com.galvovex.model.BaseListModel;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoctorVisitFragment extends BaseFragmentWithList implements DashboardActivity.onSYncingListener {
    /**
     * Local event store, created in onCreate from the fragment's context; refreshListData queries
     * it, so it is null until onCreate has run.
     */
    Event event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event = new Event(getContext());

        LogTrackContent.setViewEvent("LIST VIEW DOCTOR VISIT", "DOCTOR VISIT", "DOCTOR VISIT-1");
    }

    @Override
    public void onSyncingDone(boolean isSuccess) {
        isRefreshed = false;
        // The sync can finish after the fragment has left the screen, so the UI is touched only
        // when isFragmentSafety allows it.
        if (isFragmentSafety()) {
            if (loadInitialData.isShown()) {
                loadInitialData.dismiss();
            }
            refreshData();
            getBaseActivity().menuAnimator.getDisplayedChild();
        }
    }

    @Override
    public String getListPageTitle() {
        return getActivity().getResources().getString(R.string.doctor_visit);
    }

    @Override
    public void setNavBarElement() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(true);
        getBaseActivity().setCanceltext(getResources().getString(R.string.cancel));
        getBaseActivity().setSelectShareIcon(0);
        // With an access code the selection bar gets no delete icon (0); otherwise it shows the
        // delete icon. The add button follows the same rule after a delete.
        if (APP.isAccessCode(getBaseActivity())) {
            getBaseActivity().setSelectDeleteIcon(0);
        } else {
            getBaseActivity().setSelectDeleteIcon(R.drawable.delete_icon);
        }
    }

    @Override
    public void setEmptyComponent() {
        emptyTitle.setText(getActivity().getResources().getString(R.string.doctor_visit_empty_title));
        emptyContent.setText(getActivity().getResources().getString(R.string.doctor_visit_empty_content));

    }

    @Override
    public void refreshListData() {
        if (selectedProfile != null) {
            // This runs only when a profile is selected, but the query uses the inherited
            // profileId. Rows are appended to data, and nothing here clears that list first.
            List<EventEntity> listEvents = event.getEventDoctorVisitByProfileId(profileId);
            if (listEvents != null) {
                for (EventEntity evt : listEvents) {
                    if (evt == null) {
                        continue;
                    }
                    int eventId = evt.getId();
                    APP.logError("Header " + evt.getHeader() + " - " + evt.getTitle());
                    String strCategory = "";
                    // Only a title equal to "consultation", in any letter case, gets a category
                    // label. Any other title leaves strCategory empty, so the row title holds only
                    // a partner suffix or nothing.
                    if (evt.getTitle().equalsIgnoreCase("consultation")) {
                        strCategory = "Doctor Consultation";
                    }
                    // The update date is preferred and the created date is the fallback. When both
                    // are null, the row shows "---".
                    Date getTimeInput = evt.getUpdateDate();
                    if (getTimeInput == null) {
                        getTimeInput = evt.getCreatedDate();
                    }
                    String created = "---";
                    if (getTimeInput != null) {
                        created = sdfBase.format(getTimeInput);
                    }
                    String docName = "";
                    // The doctor name gets the "dr. " prefix only when it is non-empty after the
                    // null check; otherwise the values column stays empty.
                    if (StringUtil.checkNullString(evt.getDoctorName()).length() > 0) {
                        docName = "dr. " + evt.getDoctorName();
                    }

                    // Title is the category with a suffix for partner entries
                    String eventName = strCategory;
                    // For example, a title of "Consultation" with the header
                    // "from_partner_medication" gives "Doctor Consultation Medicine". The header
                    // "from_partner_services" adds " Medication".
                    if ("from_partner_soap".equals(evt.getHeader())) {
                        eventName += " SOAP";
                    } else if ("from_partner_medication".equals(evt.getHeader())) {
                        eventName += " Medicine";
                    } else if ("from_partner_services".equals(evt.getHeader())) {
                        eventName += " Medication";
                    }

                    BaseListModel model = new BaseListModel();
                    model.setId(eventId);
                    model.setHeader(strCategory);
                    model.setTitle(eventName);
                    model.setContent(created);
                    model.setValues(docName);
                    model.setIsRed(false);
                    model.setDisableHeader(true);
                    // The selected state is rebuilt from the ids in selectedData, so checked rows
                    // stay checked when the list is rebuilt.
                    if (selectedData.indexOf(eventId) >= 0) {
                        model.setIsSelected(true);
                    } else {
                        model.setIsSelected(false);
                    }
                    data.add(model);
                }
            }
        }
    }

    @Override
    public boolean isSearchEnable() {
        return false;
    }

    @Override
    public void onAddData() {
        // Adding needs a network connection; when offline, an alert is shown instead of the add
        // screen.
        boolean connection = FunctionUtil.isConnected(getBaseActivity());
        if (connection) {
            AddEventFragment addFrag = new AddEventFragment();
            addFrag.initData(selectedProfile);
            DashboardActivity.instance.pushFragmentDashboard(addFrag);
        } else
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                    getResources().getString(R.string.error_connection_offline));

    }

    @Override
    public void onPullToRefreshData() {
        DashboardActivity activity = (DashboardActivity) getBaseActivity();
        activity.setSyncingListener(this);
        // This fragment has just been registered as the listener, so the sync outcome arrives in
        // onSyncingDone. The argument is passed to syncingData as given.
        activity.syncingData(4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DashboardActivity activity = (DashboardActivity) getBaseActivity();
        // The listener is removed only while the activity is still active, so later syncs stop
        // calling back into this destroyed view.
        if (activity != null && activity.isActivityActive())
            activity.removeSyncingListener();
    }

    @Override
    public void onListDataClick(BaseListModel model) {
        JournalDetailFragment journalDetailFragment = new JournalDetailFragment();
        journalDetailFragment.initData(selectedProfile, model.getId());
        ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(journalDetailFragment);
    }

    @Override
    public void onDeleteData(final ArrayList<Integer> selectedId) {
        // Each id gets its own delete task on the thread pool. Every success resets selection and
        // refreshes on its own, so deleting N items can reload the list up to N times.
        for (int v : selectedId) {
            deleteMedication(v);
        }
    }

    @Override
    public void onShareData(final ArrayList<Integer> selectedId) {

    }

    private void deleteMedication(final int eventId) {
        TaskDeleteSurgery deleteSurgeryTask = new TaskDeleteSurgery(getBaseActivity()) {
            @Override
            protected void onSuccessDeleteSurgery(AddSurgeryResponse response) {
                // The task is unregistered first, matching registerTask below, whether or not the
                // UI can still be updated.
                removeTask(this);
                if (isFragmentSafety()) {
                    resetSelectionData();
                    getBaseActivity().setMenuType(0);
                    // After a delete, the add button is hidden for access-code sessions and shown
                    // otherwise, matching the delete-icon rule in setNavBarElement.
                    if (APP.isAccessCode(getBaseActivity())) {
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                    }
                    baseAdapter.setSelectedMode(false);
                    refreshData();
                }
            }

            @Override
            protected void onFailedDeleteSurgery(String message) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }
            }
        };
        registerTask(deleteSurgeryTask);
        // The parameters are the event id, then the profile id, so selectedProfile must be
        // non-null when a delete runs.
        deleteSurgeryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventId, selectedProfile.getId());
    }
}
