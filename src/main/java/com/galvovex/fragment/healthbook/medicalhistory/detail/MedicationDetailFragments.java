/*
 * Shows one medication of a profile in the shared detail layout. From the menu the user can mark
 * it ongoing or not, edit it, or delete it. The record is read from the local Medication store by
 * the inherited dataId in onCreate and again each time updateContentUI redraws. Which overflow
 * menu appears depends on the record's ongoing flag, and every menu action first checks for a
 * connection. Server calls run as AsyncTasks that stay registered with the fragment while running
 * and are removed in both their success and failure callbacks. A successful ongoing change redraws
 * the content, and a successful delete leaves the screen.
 */
package com.galvovex.fragment.healthbook.medicalhistory.detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskDeleteMedication;
import com.galvovex.api.TaskUpdateMedication;
import com.galvovex.application.APP;
import com.galvovex.database.Medication;
import com.galvovex.entities.MedicationEntity;
import com.galvovex.fragment.BaseFragmentForDetail;
import com.galvovex.fragment.dialog.YesNoDialog;
import com.galvovex.fragment.healthbook.medicalhistory.form.AddMedicationFragment;
import com.galvovex.model.Request.MedicationOngoingRequest;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.StringUtil;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Medication Detail Fragment
 */
public class MedicationDetailFragments extends BaseFragmentForDetail{

    /**
     * Local store helper that supplies the record for every redraw.
     */
    Medication medicationDB;
    /**
     * Last record loaded for dataId. It is null when none matches, and the menu, title and edit
     * action then take their fallback paths.
     */
    MedicationEntity selectedMedication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        medicationDB = new Medication(getContext());
        // Loaded here so the menu choice and the edit action work before the first redraw.
        selectedMedication = medicationDB.getMedicationById(dataId);
    }

    @Override
    public String getDetailPageTitle() {
        return getBaseActivity().getResources().getString(R.string.medication_details);
    }

    @Override
    public void onMoreBtnClick() {
        PopupMenu popup = new PopupMenu(this.getContext(), getBaseActivity().getActionBarRightView());
        MenuInflater inflater = popup.getMenuInflater();
        if(!APP.isAccessCode(getBaseActivity())) {
            // Shows menu_medication1 for an ongoing record, menu_medication2 for one that is not,
            // and menu_detail2 when no record is loaded. The listener handles both ongoing ids, so
            // it works with whichever menu is inflated.
            if (selectedMedication != null) {
                if (selectedMedication.isOngoing()) {
                    inflater.inflate(R.menu.menu_medication1, popup.getMenu());
                } else {
                    inflater.inflate(R.menu.menu_medication2, popup.getMenu());
                }
            } else {
                inflater.inflate(R.menu.menu_detail2, popup.getMenu());
            }
            popup.show();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The connection is checked on every click. When offline, any item shows the
                    // offline alert and returns false.
                    if(FunctionUtil.isConnected(getBaseActivity())) {
                        switch (item.getItemId()) {
                            case R.id.menu_set_ongoing:
                                setOngoing(true);
                                return true;
                            case R.id.menu_remove_ongoing:
                                setOngoing(false);
                                return true;
                            case R.id.menu_edit:
                                editMedication();
                                return true;
                            case R.id.menu_delete:
                                deleteMedication();
                                return true;
                            default:
                                return false;
                        }
                    }else{
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.offline_mode));
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
    }

    @Override
    public void updateContentUI() {
        recordLayout.setVisibility(View.GONE);
        selectedMedication = medicationDB.getMedicationById(dataId);
        if (selectedMedication != null) {

            String medicationName = StringUtil.checkNullString(selectedMedication.getMedication_name());
            Double mDosage = selectedMedication.getDosage();
            String dosage = "";
            // Adds the dosage only when it is positive. It is formatted with at most two decimals
            // and no trailing zeros, so 2.5 shows as "2.5" and 10.0 as "10", followed by the
            // translated unit.
            if (mDosage > 0) {
                String mDosUnit = LanguageUtil.translateDosageAPI(getContext(), selectedMedication.getDosage_unit());
                DecimalFormat df2 = new DecimalFormat("0.##");
                String s = df2.format(mDosage);
                dosage = s + " " + mDosUnit;
            }

            // A null or empty name shows as "N/A", so the title is never blank.
            if (medicationName.isEmpty()) {
                medicationName = "N/A";
            }

            String details = medicationName;
            if (!dosage.trim().isEmpty()) {
                details = details + " " + dosage;
            }
            titleText.setText(StringUtil.capitalizeFirstString(details));

            // Prefers the medication's own date, then its created date, otherwise "---".
            Date date = selectedMedication.getDate();
            if (date == null) {
                date = selectedMedication.getCreatedDate();
            }

            if (date != null) {
                String formatedDate = sdfBase.format(date);
                dateText.setText(formatedDate);
            } else {
                dateText.setText("---");
            }
            Double mFrequency = selectedMedication.getFrequency();
            Double mDuration = selectedMedication.getDuration();
            String notes = selectedMedication.getNotes();

            // A zero frequency hides the info line. For example, frequency 3.0 and duration 7.0
            // read as "3 <times/day text> <for text> 7 <translated unit>". Both values are
            // truncated by intValue, so 2.7 shows as 2.
            if(mFrequency == 0){
                infoText.setVisibility(View.GONE);
            }else {
                String frequencyString = "";
                if (mFrequency > 0) {
                    frequencyString = mFrequency.intValue() + " " + getContext().getResources().getString(R.string.timesdays);
                }

                String durationString = "";
                if (mDuration > 0) {
                    String mDurationtypeUnit = LanguageUtil.translateDurationTypeAPI(getContext(), selectedMedication.getDuration_unit());

                    durationString = mDuration.intValue() + " " + mDurationtypeUnit;
                }

                String frequency = frequencyString;
                // The duration part is appended only when the duration is positive; otherwise the
                // line shows only the frequency text.
                if (!durationString.trim().isEmpty()) {
                    frequency = frequency + " " + getContext().getResources().getString(R.string.fors) + " " + durationString;
                }
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(frequency);
            }

            // Shows notes only when they have non-blank text.
            if (notes != null && !notes.trim().isEmpty()) {
                notesText.setVisibility(View.VISIBLE);
                notesText.setText(notes);
            }

            // Marks ongoing records with the ongoing label in the content line and hides that line
            // otherwise.
            if (selectedMedication.isOngoing()) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(getContext().getResources().getString(R.string.ongoing));
            } else {
                contentText.setVisibility(View.GONE);
            }

        } else {
            // When no record matches dataId, the screen shows the unknown title and "---" with the
            // extra lines hidden.
            contentText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            titleText.setText(StringUtil.capitalizeFirstString(getContext().getResources().getString(R.string.unknown)));
            dateText.setText("---");
        }
    }

    @Override
    public boolean isMoreBtnDisplay() {
        return !APP.isAccessCode(getBaseActivity());
    }

    private void editMedication(){
        // Does nothing without a loaded record. The form receives the loaded entity itself, not
        // ids.
        if (selectedMedication != null) {
            AddMedicationFragment fragment = new AddMedicationFragment();
            fragment.initMedicationData(selectedMedication);
            DashboardActivity.instance.pushFragmentDashboard(fragment);
        }
    }

    private void deleteMedication(){
        final YesNoDialog dialog = new YesNoDialog();
        String title = getResources().getString(R.string.delete_record_alert3);

        dialog.setTitleandContent(getResources().getString(R.string.confirmation), title);
        dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
        dialog.setListener(new YesNoDialog.YesNoDialogListener() {
            @Override
            public void onYesClicked() {
                if(FunctionUtil.isConnected(getBaseActivity())) {
                    TaskDeleteMedication task = new TaskDeleteMedication(getBaseActivity()) {
                        @Override
                        protected void onSuccessDeleteMedication(APIBaseResponse response) {
                            removeTask(this);
                            // Success only leaves the screen; this callback does not touch the
                            // local store.
                            if (isFragmentSafety())
                                getBaseActivity().onBackPressed();
                        }

                        @Override
                        protected void onFailedDeleteMedication(String failedReason) {
                            removeTask(this);
                            if (isFragmentSafety())
                                getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), failedReason);
                        }
                    };
                    registerTask(task);
                    // Sends only the medication id, while setOngoing also sends the profile id.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{dataId});
                }else{
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }

            @Override
            public void onNoClicked() {
            }
        });
        dialog.show(getBaseActivity().getSupportFragmentManager(), null);

    }

    private void setOngoing(boolean isOnGoing) {
        // Checks the connection again here, so the alert also appears if the connection drops
        // after the menu click.
        if (FunctionUtil.isConnected(getBaseActivity())) {
            TaskUpdateMedication task = new TaskUpdateMedication(getBaseActivity()) {
                @Override
                protected void onSuccessUpdateMedication() {
                    removeTask(this);
                    if (isFragmentSafety()) {
                        // Redraws by re-reading the record from the local store through
                        // updateContentUI.
                        updateContentUI();
                    }
                }

                @Override
                protected void onFailedUpdateMedication(String failedReason) {
                    removeTask(this);
                    if (isFragmentSafety()) {
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), failedReason);
                    }
                }
            };

            // The request carries the loaded medication's id, the new ongoing flag and the profile
            // id.
            MedicationOngoingRequest params = new MedicationOngoingRequest();
            params.setId(selectedMedication.getId());
            params.setOngoing(isOnGoing);
            params.setProfile_id(profileId);

            registerTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
        }
    }
}
