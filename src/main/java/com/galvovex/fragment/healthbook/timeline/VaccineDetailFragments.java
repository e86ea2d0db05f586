/*
 * Shows one vaccine record from the local database and lets the user edit it or clear its taken
 * date. onCreate builds the Vaccine helper and looks up the record by the inherited dataId, and
 * updateContentUI looks it up again on each redraw to fill the title, date and doctor line. The
 * overflow menu opens only outside access-code mode and checks connectivity before dispatching.
 * Edit hands the ids to VaccineEditFragments. Delete asks for confirmation, sends a
 * TaskManageVaccine update with an empty taken date, saves the server's reply locally and
 * navigates back.
 */
package com.galvovex.fragment.healthbook.timeline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.api.TaskManageVaccine;
import com.galvovex.application.APP;
import com.galvovex.database.Vaccine;
import com.galvovex.entities.VaccineEntity;
import com.galvovex.fragment.BaseFragmentForDetail;
import com.galvovex.fragment.dialog.YesNoDialog;
import com.galvovex.model.Request.ManageVaccineRequest;
import com.galvovex.model.Response.VaccineModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.ProgressAlert;

import java.util.ArrayList;
import java.util.List;

public class VaccineDetailFragments extends BaseFragmentForDetail{

    /**
     * Null when no record matches dataId; editVaccine and deleteVaccine both check it before
     * acting.
     */
    VaccineEntity selectedVaccine;
    Vaccine vaccineDB;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vaccineDB = new Vaccine(getContext());
        selectedVaccine = vaccineDB.getVaccineById(dataId);
    }

    @Override
    public String getDetailPageTitle() {
        return getBaseActivity().getResources().getString(R.string.immunization_detail);
    }

    @Override
    public void onMoreBtnClick(){
        PopupMenu popup = new PopupMenu(getContext(), getBaseActivity().getActionBarRightView());
        MenuInflater inflater = popup.getMenuInflater();

        // Same condition as isMoreBtnDisplay, so in access-code mode the button is hidden and a
        // click builds no menu.
        if (!APP.isAccessCode(getBaseActivity())) {
            inflater.inflate(R.menu.menu_detail2, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Checked before the switch so neither edit nor delete starts offline;
                    // returning false reports the item as not handled.
                    if (!FunctionUtil.isConnected(getBaseActivity())) {
                        getBaseActivity().showAlertDialog(
                                getResources().getString(R.string.alert),
                                getResources().getString(R.string.offline_mode));
                        return false;
                    }

                    switch (item.getItemId()) {
                        case R.id.menu_edit:
                            editVaccine();
                            return true;
                        case R.id.menu_delete:
                            deleteVaccine();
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
        // Re-read rather than reusing the copy from onCreate, so a date saved from the edit screen
        // shows when this page redraws.
        selectedVaccine = vaccineDB.getVaccineById(dataId);

        if(selectedVaccine != null) {

            // A null name becomes an empty string via checkNullString, and a blank one falls back
            // to the unknown label.
            String title = StringUtil.checkNullString( vaccineDB.getTranslationNameLang(selectedVaccine));
            if (title.trim().isEmpty())
                title = getBaseActivity().getResources().getString(R.string.unknown);

            titleText.setText(StringUtil.checkNullString(title));

            // The not-taken-yet text is the default; any exception from formatting the taken date
            // leaves it in place.
            String dateTaken = getBaseActivity().getResources().getString(R.string.not_taken_yet);
            try {
                dateTaken = sdfBase.format(selectedVaccine.getDateTaken());
            }catch (Exception e){

            }

            String doctor = StringUtil.checkNullString(selectedVaccine.getDoctor());

            String txt1 = getResources().getString(R.string.event_info1);
            String txt2 = getResources().getString(R.string.event_info2);

            String info = "";

            // Only the doctor feeds the info line, wrapped in bold tags for Html.fromHtml; a blank
            // doctor leaves info empty, so the line is hidden below.
            if(!doctor.trim().isEmpty()){
                info = txt1 + " <b>"+doctor+"</b> ";
            }

            if(info.trim().isEmpty()) {
                infoText.setVisibility(View.GONE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(Html.fromHtml(info));
            }

            dateText.setText(dateTaken);


            contentText.setVisibility(View.GONE);

        }else {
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

    private void editVaccine(){
        if (selectedVaccine != null) {
            VaccineEditFragments fragment = new VaccineEditFragments();
            // Passes both ids rather than the entity, so the edit screen loads its own copy and
            // can save the ids across recreation.
            fragment.initVaccineEdit(dataId, profileId);
            DashboardActivity.instance.pushFragmentDashboard(fragment);
        }
    }

    private void deleteVaccine(){

        // A missing record and a record with no taken date both get the same alert, because there
        // is no date to clear.
        if (selectedVaccine == null) {
            getBaseActivity().showAlertDialog(
                    getResources().getString(R.string.alert),
                    getResources().getString(R.string.you_havent_take_vaccine)
            );
            return;
        }else if (selectedVaccine.getDateTaken() == null) {
            getBaseActivity().showAlertDialog(
                    getResources().getString(R.string.alert),
                    getResources().getString(R.string.you_havent_take_vaccine)
            );
            return;
        }


        YesNoDialog yesNoDialog = new YesNoDialog();
        String content = getResources().getString(R.string.delete_record_alert3);
        yesNoDialog.setTitleandContent(getResources().getString(R.string.confirmation), content);
        yesNoDialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
        yesNoDialog.setListener(new YesNoDialog.YesNoDialogListener() {
            @Override
            public void onYesClicked() {

                // Checked again at confirmation time, since the connection may drop while the
                // dialog is open.
                if (!FunctionUtil.isConnected(getBaseActivity())) {
                    getBaseActivity().showAlertDialog(
                            getResources().getString(R.string.alert),
                            getResources().getString(R.string.error_connection_offline)
                    );
                    return;
                }

                // TaskManageVaccine reads the list by position: profile id at 0, vaccine id at 1,
                // request body at 2.
                List<Object> params = new ArrayList<>();
                params.add(0,profileId);
                params.add(1,dataId);

                // an empty date marks the vaccine as not taken
                ManageVaccineRequest request = new ManageVaccineRequest();
                request.setDate_taken("");

                params.add(2,request);

                final ProgressAlert loading = new ProgressAlert(getBaseActivity());
                loading.setTitleAndContent(getResources().getString(R.string.alert), getResources().getString(R.string.please_wait));

                TaskManageVaccine taskManageVaccine = new TaskManageVaccine(getActivity()){
                    @Override
                    protected void onPreExecute() {
                        loading.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(Boolean value) {
                        // Dismissed before the base handling runs, and only if still showing, so a
                        // dialog already closed is not dismissed twice.
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                        super.onPostExecute(value);
                    }

                    @Override
                    protected void onSuccessUpdateVaccine(VaccineModel vaccine) {
                        super.onSuccessUpdateVaccine(vaccine);
                        // Stores the server's copy of the record locally before leaving, so later
                        // reads by dataId see the cleared date.
                        vaccineDB.parseVaccine(vaccine, profileId);
                        getBaseActivity().onBackPressed();
                    }

                    @Override
                    protected void onFailedUpdateVaccine(String message) {
                        super.onFailedUpdateVaccine(message);
                        getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                    }
                };
                taskManageVaccine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }

            @Override
            public void onNoClicked() {
            }
        });
        yesNoDialog.show(getBaseActivity().getSupportFragmentManager(), null);
    }

}
