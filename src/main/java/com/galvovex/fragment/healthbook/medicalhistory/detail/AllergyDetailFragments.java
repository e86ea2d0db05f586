/*
 * Shows one allergy record of a profile in the shared detail layout and offers edit and delete
 * from the action bar's overflow menu. The record is read from the local Allergy store by the
 * inherited dataId, once in onCreate and again each time updateContentUI redraws the screen.
 * Delete asks for confirmation and calls the server with the profile and allergy ids. Only after
 * the server succeeds is the local row soft-deleted and the screen left. The menu is not offered
 * while an access code is active, and both menu actions need a connection.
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
import com.galvovex.api.TaskDeleteAllergy;
import com.galvovex.application.APP;
import com.galvovex.database.Allergy;
import com.galvovex.entities.AllergyEntity;
import com.galvovex.fragment.BaseFragmentForDetail;
import com.galvovex.fragment.dialog.YesNoDialog;
import com.galvovex.fragment.healthbook.medicalhistory.form.ManageAllergyFragment;
import com.galvovex.model.Response.AllergyModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Allergy Detail Fragment
 */
public class AllergyDetailFragments extends BaseFragmentForDetail {

    /**
     * Local store helper used for every read and for the soft delete.
     */
    Allergy allergyDB;
    /**
     * Last record loaded for dataId. It is null when no allergy matches, and the editor then does
     * nothing.
     */
    AllergyEntity selectedAllergy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allergyDB = new Allergy(getContext());
        // Loaded here so the menu's edit action has a record even before the content is drawn.
        // updateContentUI reloads it.
        selectedAllergy = allergyDB.getAllergyById(dataId);
    }

    @Override
    public String getDetailPageTitle() {
        return getBaseActivity().getResources().getString(R.string.allergy_details);
    }

    @Override
    public void onMoreBtnClick() {
        // Anchors the popup to the action bar's right-hand view.
        PopupMenu popup = new PopupMenu(this.getContext(), getBaseActivity().getActionBarRightView());
        MenuInflater inflater = popup.getMenuInflater();
        // With an access code active, nothing is inflated or shown, which matches isMoreBtnDisplay
        // hiding the button.
        if (!APP.isAccessCode(getBaseActivity())) {

            inflater.inflate(R.menu.menu_detail2, popup.getMenu());
            popup.show();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The connection is checked on every click. When offline, any item shows the
                    // offline alert and returns false.
                    if (FunctionUtil.isConnected(getBaseActivity())) {
                        switch (item.getItemId()) {
                            case R.id.menu_edit:
                                editAllergy();
                                return true;
                            case R.id.menu_delete:
                                deleteAllergy();
                                return true;
                            default:
                                return false;
                        }
                    } else {
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.offline_mode));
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
        // Hides the record section; this screen shows only the title, date and reaction.
        recordLayout.setVisibility(View.GONE);
        selectedAllergy = allergyDB.getAllergyById(dataId);
        if (selectedAllergy != null) {
            String name = StringUtil.checkNullString(selectedAllergy.getName());
            // A null name becomes a string through checkNullString before translateAllergyAPI maps
            // it to the displayed text.
            name = LanguageUtil.translateAllergyAPI(getBaseActivity(), name);
            titleText.setText(StringUtil.capitalizeFirstString(name));
            Date date = null;
            // Shows the update date if it is set, otherwise the created date, otherwise "---".
            if (selectedAllergy.getUpdateDate() != null) {
                date = selectedAllergy.getUpdateDate();
            } else if (selectedAllergy.getCreatedDate() != null) {
                date = selectedAllergy.getCreatedDate();
            }
            if (date != null) {
                String formatedDate = sdfBase.format(date);
                dateText.setText(formatedDate);

            } else {
                dateText.setText("---");
            }
            String reaction = StringUtil.checkNullString(selectedAllergy.getReaction());

            // Shows the reaction line only when it has non-blank text. For example, a reaction of
            // "  " hides the line.
            if (!reaction.trim().isEmpty()) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(StringUtil.capitalizeFirstString(reaction));
            } else {
                infoText.setVisibility(View.GONE);
            }
            contentText.setVisibility(View.GONE);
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

    /**
     * Does nothing without a loaded record. The form gets the ids in a bundle under "profileId"
     * and "allergyId", not the entity.
     */
    private void editAllergy() {
        if (selectedAllergy != null) {
            ManageAllergyFragment fragment = new ManageAllergyFragment();
            Bundle bundle = new Bundle();

            bundle.putInt("profileId", profileId);
            bundle.putInt("allergyId", dataId);
            fragment.setArguments(bundle);
            DashboardActivity.instance.pushFragmentDashboard(fragment);
        }
    }

    private void deleteAllergy() {
        final YesNoDialog dialog = new YesNoDialog();
        String title = getResources().getString(R.string.delete_record_alert3);
        dialog.setTitleandContent(getResources().getString(R.string.confirmation), title);
        dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
        dialog.setListener(new YesNoDialog.YesNoDialogListener() {
            @Override
            public void onYesClicked() {
                if (FunctionUtil.isConnected(getBaseActivity())) {
                    // Puts the profile id at index 0 and the allergy id at index 1.
                    List<Integer> params = new ArrayList<Integer>();
                    params.add(0, profileId);
                    params.add(1, dataId);

                    TaskDeleteAllergy task = new TaskDeleteAllergy(getActivity()) {
                        @Override
                        protected void onSuccessDeleteAllergy(AllergyModel response) {
                            // Runs the task's own success handling before this screen's handling.
                            super.onSuccessDeleteAllergy(response);
                            removeTask(this);
                            if (isFragmentSafety()) {
                                // The local row is soft-deleted only after the server confirms.
                                // The record is re-read by dataId here, then back navigation
                                // leaves the detail screen.
                                AllergyEntity selected = allergyDB.getAllergyById(dataId);
                                allergyDB.softDelete(selected);
                                getBaseActivity().onBackPressed();
                            }
                        }

                        @Override
                        protected void onFailedDeleteAllergy(String failedReason) {
                            super.onFailedDeleteAllergy(failedReason);
                            removeTask(this);
                            if (isFragmentSafety()) {
                                if (isFragmentSafety())
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), failedReason);
                            }
                        }
                    };
                    // Registers the task before it runs so the fragment tracks it until removeTask
                    // in either callback.
                    registerTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }

            @Override
            public void onNoClicked() {
            }
        });
        // Shows the confirmation dialog with no fragment tag; nothing is sent until the user
        // confirms.
        dialog.show(getBaseActivity().getSupportFragmentManager(), null);
    }
}
