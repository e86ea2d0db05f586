/*
 * Lists the medication records of the selected profile from the local database, and supports
 * adding, opening, pull-to-refresh syncing and batch deletion. refreshListData converts each
 * MedicationEntity into a BaseListModel appended to the base class's data. The header says ongoing
 * or past, and the title joins the name with a formatted dosage. A refresh registers this fragment
 * as the activity's sync listener before syncing; onSyncingDone reloads the rows, and
 * onDestroyView unregisters. Deletion posts the selected IDs in a background task, whose callbacks
 * reset selection and reload on success, or show the error.
 */
package com.galvovex.fragment.healthbook.medicalhistory;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskDeleteBathMedication;
import com.galvovex.application.APP;
import com.galvovex.database.Medication;
import com.galvovex.entities.MedicationEntity;
import com.galvovex.fragment.BaseFragmentWithList;
import com.galvovex.fragment.healthbook.medicalhistory.detail.MedicationDetailFragments;
import com.galvovex.fragment.healthbook.medicalhistory.form.AddMedicationFragment;
import com.galvovex.model.BaseListModel;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.DeleteMedicationResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedicationListFragment extends BaseFragmentWithList  implements DashboardActivity.onSYncingListener{
    /**
     * Created in onCreate; refreshListData depends on it being set.
     */
    Medication medicationDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        medicationDB = new Medication(getContext());
        LogTrackContent.setViewEvent("LIST VIEW MEDICATION", "MEDICATION", "MEDICATION-1");
    }

    @Override
    public void onSyncingDone(boolean status) {
        // Clears the base refresh flag for both success and failure; status is ignored.
        isRefreshed = false;

        // Views are touched only while isFragmentSafety says the fragment is usable, since the
        // sync can end after the view is destroyed.
        if(isFragmentSafety())
        {
            if(loadInitialData.isShown())
                loadInitialData.dismiss();

            refreshData();

            getBaseActivity().menuAnimator.getDisplayedChild();
        }


    }

    @Override
    public String getListPageTitle() {
        return getActivity().getResources().getString(R.string.medication_list);
    }

    @Override
    public void setNavBarElement() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(true);
        getBaseActivity().setCanceltext(getResources().getString(R.string.cancel));
        getBaseActivity().setSelectShareIcon(0);

        // When APP.isAccessCode is true, the delete slot gets 0, like the unused icons, instead of
        // the delete drawable.
        if(APP.isAccessCode(getBaseActivity())) {
            getBaseActivity().setSelectDeleteIcon(0);
        } else {
            getBaseActivity().setSelectDeleteIcon(R.drawable.delete_icon);
        }
    }



    @Override
    public void setEmptyComponent() {
        emptyTitle.setText(getActivity().getResources().getString(R.string.medication_empty_title));
        emptyContent.setText(getActivity().getResources().getString(R.string.medication_empty_content));
    }

    @Override
    public void refreshListData() {
        // With no selected profile no rows are added; the query itself uses profileId.
        if(selectedProfile != null)
        {
            List<MedicationEntity> medications = medicationDB.getMedicationByProfileId(profileId);
            if(medications != null) {
                for (MedicationEntity cursor : medications) {
                    // Null entries are skipped.
                    if (cursor == null)
                        continue;

                    int medicationId = cursor.getId();
                    String medicationType = "";

                    // The header is the localized "ongoing" or "past" text, depending on
                    // isOngoing.
                    if (cursor.isOngoing())
                        medicationType = getContext().getResources().getString(R.string.medication_ongoing);
                    else
                        medicationType = getContext().getResources().getString(R.string.medication_past);

                    String medicationName = StringUtil.checkNullString(cursor.getMedication_name());
                    Double dosage = cursor.getDosage();

                    String dosFormat = "";

                    // Dosage text is built only for a positive dosage. "0.##" keeps at most two
                    // decimals and drops trailing zeros, so 500.0 gives "500" and 2.5 gives "2.5",
                    // followed by a space and the translated unit.
                    if (dosage > 0) {


                        String dosUnit = LanguageUtil.translateDosageAPI(getContext(), cursor.getDosage_unit());
                        dosFormat = new DecimalFormat("0.##").format(dosage) + " " + dosUnit;
                    }

                    // The fallback name is set before the dosage is appended, so a nameless record
                    // with dosage 5 reads "N/A 5" plus the unit.
                    if (medicationName.isEmpty())
                        medicationName = "N/A";

                    // The dosage is appended only when it is not blank, so zero or negative
                    // dosages leave the name alone.
                    if (!dosFormat.trim().isEmpty())
                        medicationName += " " + dosFormat;

                    // Prefers the medication's own date, then the creation date, then "---".
                    Date createdDate = cursor.getDate();
                    if (createdDate == null)
                        createdDate = cursor.getCreatedDate();

                    String date = "---";
                    if (createdDate != null) {
                        date = sdfBase.format(createdDate);
                    }

                    BaseListModel listModel = new BaseListModel();
                    listModel.setId(medicationId);
                    listModel.setHeader(medicationType);
                    listModel.setTitle(medicationName);
                    listModel.setContent(date);
                    listModel.setValues("");
                    listModel.setIsRed(false);

                    // Because selectedData persists, rows whose IDs are already selected stay
                    // marked after a reload.
                    if (selectedData.indexOf(medicationId) >= 0) {
                        listModel.setIsSelected(true);
                    } else
                        listModel.setIsSelected(false);


                    // Only appends; this method never clears data.
                    data.add(listModel);
                }
            }
        }
    }

    @Override
    public void onAddData() {
        // Access-code sessions cannot add. Offline users get an alert instead of the form.
        if(!APP.isAccessCode(getBaseActivity())) {
            if(FunctionUtil.isConnected(getBaseActivity())) {
                AddMedicationFragment addMedicationFragment = new AddMedicationFragment();
                // Unlike the allergy form, this form takes the profile ID through initData rather
                // than a Bundle.
                addMedicationFragment.initData(profileId);
                DashboardActivity.instance.pushFragmentDashboard(addMedicationFragment);
            } else {
                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
            }
        }
    }

    @Override
    public void onPullToRefreshData() {

        // The cast requires a DashboardActivity host, and the listener must be set before syncing
        // starts.
        DashboardActivity activity = (DashboardActivity) getBaseActivity();
        activity.setSyncingListener(this);
        activity.syncingData(10);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DashboardActivity activity = (DashboardActivity) getBaseActivity();

        // Unregisters only while the activity exists and is active.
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

        MedicationDetailFragments fragment = new MedicationDetailFragments();
        // The detail screen gets the profile object and the tapped record's ID.
        fragment.initData(selectedProfile, currentData.getId());
        ((DashboardActivity) getBaseActivity()).pushFragmentDashboard(fragment);
    }

    @Override
    public void onDeleteData(ArrayList<Integer> selectedData) {
        // The share request type carries the delete payload, with the profile ID as a string such
        // as "12".
        ShareRecordRequest params = new ShareRecordRequest();
        params.setIds(selectedData);
        params.setProfile_id(""+profileId);


        deleteMedication(params);
    }

    private void deleteMedication(ShareRecordRequest request)
    {
        TaskDeleteBathMedication task = new TaskDeleteBathMedication(getBaseActivity()) {

            @Override
            protected void onSuccessDelete(DeleteMedicationResponse response) {
                // Both callbacks drop the task from the base registry before anything else.
                removeTask(this);
                if(isFragmentSafety()) {
                    // On success, selection is cleared, the menu returns to type 0, the add button
                    // comes back unless in an access-code session, select mode ends and the list
                    // reloads.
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
        // Registered before it starts so the base class can track it. The thread-pool executor
        // runs it alongside other AsyncTasks instead of queuing it serially.
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }
}
