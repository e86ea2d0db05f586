/*
 * Edits the taken date of one vaccine record and saves it to the server, or clears it. The vaccine
 * and profile ids come from initVaccineEdit, or from the saved bundle after recreation, and
 * onCreate loads the record once from the local database. initView binds the views, setUICallbacks
 * wires the action bar and the done button, and updateUI fills the name and date through
 * refreshData. Save and delete both pass a three-item parameter list to TaskManageVaccine. On
 * success each writes the returned record into the local database and navigates back; on failure
 * each shows the server message.
 */
package com.galvovex.fragment.healthbook.timeline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.api.TaskManageVaccine;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Vaccine;
import com.galvovex.entities.VaccineEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.YesNoDialog;
import com.galvovex.model.Request.ManageVaccineRequest;
import com.galvovex.model.Response.VaccineModel;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.DateInput;
import com.galvovex.view.ProgressAlert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VaccineEditFragments extends BaseFragmentWithActionBar {

    /**
     * Snapshot loaded once in onCreate; refreshData and deleteVaccine read it and it is not
     * reloaded after a save.
     */
    private VaccineEntity data;
    private TextView vaccineName;
    private DateInput vaccineDate;
    private Button doneBtn;
    private Vaccine vaccineDB;

    /**
     * Both stay 0 unless initVaccineEdit runs before onCreate or a saved bundle restores them.
     */
    int vaccineId;
    int profileId;


    /**
     * Keys used by onSaveInstanceState and onCreate; both must use the same strings or the ids
     * come back as 0.
     */
    static final String VACCINE_ID = "CURRENT_VACCINE_ID";
    static final String PROFILE_ID = "CURRENT_VACCINE_PROFILE_ID";


    /**
     * Must run before the fragment is created, because onCreate uses vaccineId for its lookup;
     * VaccineDetailFragments calls it right after construction.
     */
    public void initVaccineEdit(int vaccineId, int profileId) {
        this.vaccineId = vaccineId;
        this.profileId = profileId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vaccineDB = new Vaccine(getActivity());

        // After recreation the fields start at 0, so the bundle restores them before the lookup on
        // the next line.
        if (savedInstanceState != null) {
            vaccineId = savedInstanceState.getInt(VACCINE_ID);
            profileId = savedInstanceState.getInt(PROFILE_ID);
        }

        data = vaccineDB.getVaccineById(vaccineId);
    }

    @Override
    public void initView(View view) {
        getBaseActivity().setDefaultActionbarIcon();

        vaccineName = (TextView)view.findViewById(R.id.vaccine_edit_name);
        vaccineDate = (DateInput)view.findViewById(R.id.vaccine_edit_date);
        doneBtn = (Button)view.findViewById(R.id.vacine_edit_done_btn);

        // Called once the views are bound, before any date is set in refreshData.
        vaccineDate.setIsMaxDateEnable(false);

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

            }

            @Override
            public void onRight2IconClick() {
                // Connectivity is checked here, before the confirmation dialog; deleteVaccine does
                // not check it again when the user confirms.
                if (!FunctionUtil.isConnected(getBaseActivity())) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                            getResources().getString(R.string.error_connection_offline));
                    return;
                }

                deleteVaccine();
            }

            @Override
            public void onSelectIconClick() {

            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks saving offline before validation runs, so an empty date offline shows the
                // offline alert rather than the required-field error.
                if (!FunctionUtil.isConnected(getBaseActivity())) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),
                            getResources().getString(R.string.error_connection_offline));
                    return;
                }

                saveVaccine();
            }
        });

        vaccineDate.setListener(new DateInput.OnDateSelected() {
            @Override
            public void onPositiveAction(Date selectedDate) {
                // Mirrors refreshData, which shows the label only when a date is present.
                vaccineDate.showLabel(true);
            }
        });
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showSelectBtn(false);

        // Runs after the action bar is reset, so the fields are filled from the record loaded in
        // onCreate.
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(PROFILE_ID, profileId);
        outState.putInt(VACCINE_ID, vaccineId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.edit_vaccine);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.vaccine_edit_layout;
    }

    private void refreshData(){
        // With no record the views keep their layout defaults and the name is not filled.
        if(data != null) {

            String vaccineNameText = StringUtil.checkNullString( vaccineDB.getTranslationNameLang(data));
            if (vaccineNameText.trim().isEmpty())
                vaccineNameText = getResources().getString(R.string.unknown);

            vaccineName.setText(vaccineNameText);

            vaccineDate.setHint(getResources().getString(R.string.date_hint));
            // A stored date is shown with its label; otherwise the date is set to an empty string
            // with the label hidden, which makes validateForm fail until the user picks one.
            if(data.getDateTaken() != null) {
                vaccineDate.showLabel(true);
                vaccineDate.setDate(data.getDateTaken());
            }else {
                vaccineDate.showLabel(false);
                vaccineDate.setDate("");
            }

        }
    }

    private void saveVaccine(){

        // Nothing is sent when the date is empty; validateForm has already set the required-field
        // error on the input.
        boolean isDateValid = validateForm(vaccineDate);

        if(isDateValid) {
            List<Object> params = new ArrayList<>();
            // Same positional layout TaskManageVaccine reads: profile id, vaccine id, then the
            // request.
            params.add(0,profileId);
            params.add(1,vaccineId);

            ManageVaccineRequest request = new ManageVaccineRequest();
            // Sent as four-digit year, two-digit month and two-digit day joined by hyphens, the
            // same field delete sets to an empty string.
            String dateTakenStr = DateUtil.getInstance().convertDateToString("yyyy-MM-dd", vaccineDate.getDate());
            request.setDate_taken(dateTakenStr);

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
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    super.onPostExecute(value);
                }

                @Override
                protected void onSuccessUpdateVaccine(VaccineModel vaccine) {
                    super.onSuccessUpdateVaccine(vaccine);

                    // Writes the server's returned record into the local database before going
                    // back, so the detail page's reload in updateContentUI shows the new date.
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

    }

    private void deleteVaccine(){

        // A missing record and one with no taken date get the same alert, since there is nothing
        // to clear.
        if (data == null) {
            getBaseActivity().showAlertDialog(
                    getResources().getString(R.string.alert),
                    getResources().getString(R.string.you_havent_take_vaccine)
            );
            return;
        }else if (data.getDateTaken() == null) {
            getBaseActivity().showAlertDialog(
                    getResources().getString(R.string.alert),
                    getResources().getString(R.string.you_havent_take_vaccine)
            );
            return;
        }

        YesNoDialog yesNoDialog = new YesNoDialog();
        String content = getResources().getString(R.string.delete_record_alert4);
        yesNoDialog.setTitleandContent(getResources().getString(R.string.confirmation), content);
        yesNoDialog.setButtonTitle(getResources().getString(R.string.delete), getResources().getString(R.string.cancel));
        yesNoDialog.setListener(new YesNoDialog.YesNoDialogListener() {
            @Override
            public void onYesClicked() {

                // Sends the same request as a save but with an empty date, which marks the vaccine
                // as not taken.
                List<Object> params = new ArrayList<>();
                params.add(0, profileId);
                params.add(1, vaccineId);

                // an empty date marks the vaccine as not taken
                ManageVaccineRequest request = new ManageVaccineRequest();
                request.setDate_taken("");

                params.add(2,request);

                final ProgressAlert loading = new ProgressAlert(getBaseActivity());
                // Created before the task and shown in onPreExecute, so the wait dialog appears
                // before the request starts.
                loading.setTitleAndContent(getResources().getString(R.string.alert), getResources().getString(R.string.please_wait));

                TaskManageVaccine taskManageVaccine = new TaskManageVaccine(getActivity()){
                    @Override
                    protected void onPreExecute() {
                        loading.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(Boolean value) {
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                        super.onPostExecute(value);
                    }

                    @Override
                    protected void onSuccessUpdateVaccine(VaccineModel vaccine) {
                        super.onSuccessUpdateVaccine(vaccine);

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


    /**
     * Checks only that the date text is not empty and does not parse it. An empty string sets the
     * required-field error and returns false; anything else sets the error to an empty string and
     * returns true. The initial false is overwritten in both branches.
     */
    private boolean validateForm(DateInput pickedDate){
        boolean checkDate = false;

        if (pickedDate.getDateString().isEmpty()) {
            pickedDate.setError(getResources().getString(R.string.required_field));
            checkDate = false;
        }else {
            pickedDate.setError("");
            checkDate = true;
        }

        return checkDate;
    }
}
