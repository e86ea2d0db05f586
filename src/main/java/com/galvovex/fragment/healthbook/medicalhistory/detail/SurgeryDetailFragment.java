/*
 * Shows one stored surgery record, looked up by dataId in the local Surgery store, and offers edit
 * and delete actions from a popup menu. onCreate loads the record once, and updateContentUI
 * reloads it on every refresh before filling the inherited title, date, content and info views, or
 * showing placeholders when no record exists. Edit opens a form fragment seeded with the record.
 * Delete asks for confirmation, then runs a background task with the surgery and profile ids and
 * navigates back on success. Both menu actions and deletion need network connectivity, and the
 * menu is offered only outside access-code mode.
 */
package com.galvovex.fragment.healthbook.medicalhistory.detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskDeleteSurgery;
import com.galvovex.application.APP;
import com.galvovex.database.Surgery;
import com.galvovex.entities.SurgeryEntity;
import com.galvovex.fragment.BaseFragmentForDetail;
import com.galvovex.fragment.dialog.YesNoDialog;
import com.galvovex.fragment.healthbook.medicalhistory.form.AddSurgeryFragment;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;

public class SurgeryDetailFragment extends BaseFragmentForDetail {

    /**
     * Local store used to look up the record by dataId.
     */
    Surgery surgery;
    /**
     * Cached record; null when no surgery matches dataId, and every user of it checks or depends
     * on that.
     */
    SurgeryEntity selectedSurgery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surgery = new Surgery(getContext());
        // Loaded here so the menu choice in onMoreBtnClick has a record to test before any content
        // refresh runs.
        selectedSurgery = surgery.getSurgeryById(dataId);

    }

    @Override
    public String getDetailPageTitle() {
        return getBaseActivity().getResources().getString(R.string.surgery_details);
    }

    @Override
    public void onMoreBtnClick() {
        PopupMenu popup = new PopupMenu(getContext(), getBaseActivity().getActionBarRightView());
        MenuInflater inflater = popup.getMenuInflater();
        // In access-code mode nothing is inflated or shown, matching isMoreBtnDisplay.
        if (!APP.isAccessCode(getBaseActivity())) {
            // Chooses the menu resource by whether a record was found.
            if (selectedSurgery != null) {
                inflater.inflate(R.menu.menu_surgery, popup.getMenu());
            } else {
                inflater.inflate(R.menu.menu_detail2, popup.getMenu());
            }

            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Connectivity is checked at click time, so the menu still opens offline and
                    // each choice is refused with an alert.
                    if (!FunctionUtil.isConnected(getBaseActivity())) {
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.offline_mode));
                        return false;
                    }
                    switch (item.getItemId()) {
                        case R.id.menu_edit:
                            editSurgery();
                            return true;
                        case R.id.menu_delete:
                            deletSurgery();
                            return true;
                        default:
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
        // Reloaded on each refresh so edits saved elsewhere show up when the page is redrawn.
        selectedSurgery = surgery.getSurgeryById(dataId);
        if (selectedSurgery != null) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(selectedSurgery.getBodyLocation() + "\n" + selectedSurgery.getNotes());
            String doctor = StringUtil.checkNullString(selectedSurgery.getDoctor());
            String location = StringUtil.checkNullString(selectedSurgery.getLocation());
            String info_t1 = getResources().getString(R.string.event_info1);
            String info_t2 = getResources().getString(R.string.event_info2);
            // Built as HTML with bold values. With doctor D and location L this gives info_t1 + "
            // <b>D</b> " + info_t2 + " <b>L</b> "; with only D it is info_t1 + " <b>D</b> ".
            // Whitespace-only values count as empty because of the trim checks.
            String info = "";
            if (!doctor.trim().isEmpty()) {
                info = info + info_t1 + " <b>" + doctor + "</b> ";
            }
            if (!location.trim().isEmpty()) {
                info = info + info_t2 + " <b>" + location + "</b> ";
            }

            // Both info views get the same text and are hidden together when neither doctor nor
            // location is present.
            if (info.trim().isEmpty()) {
                infoText.setVisibility(View.GONE);
                infoText2.setVisibility(View.GONE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(Html.fromHtml(info));
                infoText2.setVisibility(View.VISIBLE);
                infoText2.setText(Html.fromHtml(info));

            }
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(selectedSurgery.getName());
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(selectedSurgery.getDate());

        } else {
            // No record: the title shows the capitalized unknown string and the date shows dashes.
            contentText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            infoText2.setVisibility(View.GONE);
            titleText.setText(StringUtil.capitalizeFirstString(getContext().getResources().getString(R.string.unknown)));
            dateText.setText("---");
        }
    }


    @Override
    public boolean isMoreBtnDisplay() {
        // Uses the same access-code test as onMoreBtnClick, so the button is hidden exactly when
        // its menu would do nothing.
        return !APP.isAccessCode(getBaseActivity());
    }

    private void editSurgery() {
        // Does nothing when no record was found.
        if (selectedSurgery != null) {
            AddSurgeryFragment fragment = new AddSurgeryFragment();
            fragment.initSurgeryData(selectedSurgery);
            DashboardActivity.instance.pushFragmentDashboard(fragment);
        }
    }

    private void deletSurgery() {
        YesNoDialog dialog = new YesNoDialog();

        String message = getResources().getString(R.string.delete_record_alert3);
        dialog.setTitleandContent(getResources().getString(R.string.confirmation), message);
        dialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
        dialog.setListener(new YesNoDialog.YesNoDialogListener() {
            @Override
            public void onYesClicked() {
                // Checked again at confirmation, because connectivity can change while the dialog
                // is open.
                if (FunctionUtil.isConnected(SurgeryDetailFragment.this.getBaseActivity())) {
                    TaskDeleteSurgery task = new TaskDeleteSurgery(SurgeryDetailFragment.this.getActivity()) {
                        @Override
                        protected void onSuccessDeleteSurgery(AddSurgeryResponse result) {
                            // The task is unregistered before the fragment check, so it is removed
                            // even when the fragment is gone.
                            SurgeryDetailFragment.this.removeTask(this);
                            if (SurgeryDetailFragment.this.isFragmentSafety()) {
                                // A back press leaves this detail page once the record is deleted.
                                SurgeryDetailFragment.this.getBaseActivity().onBackPressed();
                            }
                        }

                        @Override
                        protected void onFailedDeleteSurgery(String message) {
                            SurgeryDetailFragment.this.removeTask(this);
                            if (SurgeryDetailFragment.this.isFragmentSafety()) {
                                SurgeryDetailFragment.this.getBaseActivity().showAlertDialog(SurgeryDetailFragment.this.getResources().getString(R.string.alert), message);
                            }
                        }
                    };
                    // Registration pairs with removeTask in both callbacks.
                    registerTask(task);
                    // Arguments are surgery id, then profile id. THREAD_POOL_EXECUTOR lets the
                    // task run in parallel rather than queue behind other AsyncTasks on the serial
                    // default executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{selectedSurgery.getId(), selectedProfile.getId()});

                } else {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
                }
            }

            @Override
            public void onNoClicked() {
            }
        });
        // Shown with a null tag through the activity's fragment manager.
        dialog.show(getBaseActivity().getSupportFragmentManager(), null);
    }
}
