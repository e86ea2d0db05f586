/*
 * Shows one immunization record that arrives in the arguments under "data" and lets the user close
 * a pending record by choosing a date, a time and a doctor, then sending them to the server.
 * onCreate reads the record, initView fills the time label and wires a 24-hour picker only for
 * pending records, and updateUI fills the fields and shows the save button only for pending
 * records. Pressing save runs checkError, shows a loading dialog and sends an
 * UpdateImmunizationStatus with status "Close" through TaskPutImmunizationStatus. On success the
 * response is written into the local Vaccine and TimeLine stores and the screen is popped.
 * initView and updateUI both dereference detail, so the arguments must carry it.
 */
package com.galvovex.fragment.healthbook.immunization;

import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvovex.R;
import com.galvovex.api.TaskPutImmunizationStatus;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.TimeLine;
import com.galvovex.database.Vaccine;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.BooleanModel;
import com.galvovex.model.ImmunizationDetail;
import com.galvovex.model.Request.UpdateImmunizationStatus;
import com.galvovex.model.Response.VaccineModel;
import com.galvovex.model.Response.immunization.ImmunizationStatusBaseResponse;
import com.galvovex.model.TranslationObject;
import com.galvovex.util.DateUtil;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.DateInput;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ImmunizationFormFragment extends BaseFragmentWithActionBar implements View.OnClickListener {
    /**
     * Points to the most recently created form. It is reassigned in every onCreate and cleared
     * in onDestroy while it still points to that form.
     */
    public static ImmunizationFormFragment instance;
    int selectedProfileId;
    private DateInput immunizationDate;
    private EditText immunizationNameInput, partnerInput;
    /**
     * A single dialog instance, created with the fragment, is shown on save and dismissed by
     * whichever request callback runs.
     */
    private LoadingDialog loading = new LoadingDialog();
    private Button doneButton;
    /**
     * Stays null when the fragment has no arguments; every later use assumes it is set.
     */
    private ImmunizationDetail detail;
    private TextInputLayout immunizationName, partner;
    /**
     * Holds "HH:mm:ss" after initView and "HH:mm" after a pick in the time picker; onClick pads
     * the short form before sending.
     */
    private TextView time_text;

    public void initData(int selectedProfileId) {
        this.selectedProfileId = selectedProfileId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = ImmunizationFormFragment.this;
        Bundle args = getArguments();
        if (args != null) {
            detail = (ImmunizationDetail) args.getSerializable("data");
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points here, so destroying an older form
        // does not drop a newer form's reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView(View view) {
        immunizationNameInput = (EditText) view.findViewById(R.id.input_immunization_name);
        immunizationName = (TextInputLayout) view.findViewById(R.id.immunization_name);
        immunizationDate = (DateInput) view.findViewById(R.id.immunization_date);
        immunizationDate.setHint(getResources().getString(R.string.immunization_date));
        partnerInput = (EditText) view.findViewById(R.id.input_doctor_name);
        partner = (TextInputLayout) view.findViewById(R.id.doctor_name);
        time_text = (TextView) view.findViewById(R.id.parent_time_text);

        doneButton = (Button) view.findViewById(R.id.save_btn);

        APP.logError("REM : " + detail.getReminder());
        // A missing or blank reminder shows the current device time, e.g. "14:05:09".
        if (StringUtil.checkNullString(detail.getReminder()).trim().isEmpty()) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            time_text.setText(sdf.format(cal.getTime()));
        } else {
            Date date2 = null;
            try {
                // The pattern needs a literal T, milliseconds and a numeric zone offset; any other
                // shape throws ParseException, which is only printed, so the label keeps its
                // layout text.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                // A taken date wins over the reminder, and its time is shown in the device's
                // default zone.
                if (detail.getDateTaken() == null) {
                    date2 = sdf.parse(detail.getReminder());
                } else {
                    date2 = sdf.parse(detail.getDateTaken());
                }

                if (date2 != null) {
                    SimpleDateFormat simpl = new SimpleDateFormat("HH:mm:ss");
                    String text = simpl.format(date2);
                    time_text.setText(text);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Only pending records (no date taken) get a clickable time; taken records lock the date
        // input and drop any click listener.
        if (detail.getDateTaken() == null) {
            time_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current label back as the picker's start time, e.g. "14:05:09"
                    // gives 14 and 5; "14" gives 14 and 0, and "" gives 0 and 0 through the catch.
                    String txt = time_text.getText().toString();
                    String[] txtArr = txt.split(":");
                    int hours = 0;
                    int minutes = 0;
                    try {
                        hours = Integer.parseInt(txtArr[0]);
                        minutes = Integer.parseInt(txtArr[1]);
                    } catch (Exception e) {
                        minutes = 0;
                    }


                    // A new flag per click that starts true, so the first onTimeSet call updates
                    // the label and each following call on this listener flips between ignored and
                    // applied.
                    final BooleanModel show = new BooleanModel(true);
                    TimePickerDialog tpd = new TimePickerDialog(getBaseActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            if (!show.isValue()) {
                                show.setValue(true);
                            } else {
                                show.setValue(false);
                                // Pads both parts to two digits without seconds, e.g. 9 and 5
                                // become "09:05" and 14 and 30 become "14:30".
                                String hrs = hourOfDay < 10 ? (minute < 10 ? "0" + hourOfDay + ":0" + minute : "0" + hourOfDay + ":" + minute ) : (minute < 10 ? hourOfDay + ":0" + minute : hourOfDay + ":" + minute) ;
                                time_text.setText(hrs);
                            }
                        }
                    }, hours, minutes, true);//Yes 24 hour time
                    if (!tpd.isShowing())
                        tpd.show();
                }
            });
        }else{
            immunizationDate.setEnabled(false);
            time_text.setOnClickListener(null);
        }

        LogTrackContent.setViewEvent("VIEW/FORM DETAIL IMMUNIZATION", "IMMUNIZATION", "IMMUNIZATION-2");
    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRightIconClick() {
            }

            @Override
            public void onRight2IconClick() {
            }

            @Override
            public void onSelectIconClick() {

            }
        });

        doneButton.setOnClickListener(this);
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);

        immunizationNameInput.setText(detail.getImmunizationName());
        immunizationNameInput.setEnabled(false);
        partnerInput.setText(detail.getDoctor());

        // A pending record shows its reminder date, shows the save button and lets the doctor
        // field take focus; a taken record shows its date taken, hides the button and blocks
        // focus.
        if (detail.getDateTaken() == null) {
            immunizationDate.setDate(DateUtil.convertDateData(detail.getReminder()));
            doneButton.setVisibility(View.VISIBLE);

            immunizationNameInput.setFocusable(true);
            immunizationNameInput.setFocusableInTouchMode(true);
            partnerInput.setFocusableInTouchMode(true);
            partnerInput.setFocusable(true);
        } else {
            immunizationDate.setDate(DateUtil.convertDateDataWithFormat(detail.getDateTaken(), "yyyy-MM-dd"));
            doneButton.setVisibility(View.GONE);

            immunizationNameInput.setFocusable(false);
            immunizationNameInput.setFocusableInTouchMode(false);
            partnerInput.setFocusableInTouchMode(false);
            partnerInput.setFocusable(false);
        }
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.immunization_form_header);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.activity_immunization_form;
    }

    @Override
    public void onClick(View v) {
        // Runs only for the save button, and only when checkError passes; checkError has already
        // shown any field errors or offline alert.
        if (v == doneButton && checkError()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Bundle args = new Bundle();
            args.putString("DIALOG_CONTENT", getResources().getString(R.string.dialog_immunization_save));
            loading.setArguments(args);
            // The dialog is shown before the request starts and is dismissed in both callbacks
            // only while it is resumed.
            loading.show(getFragmentManager(), ImmunizationFormFragment.class.getName());

            // the picker sets HH:mm, while the initial text is HH:mm:ss
            String time = time_text.getText().toString();
            // Makes the time always three-part, e.g. "09:05" becomes "09:05:00" while "14:05:09"
            // is left as is.
            if (time.split(":").length == 2) {
                time = time + ":00";
            }

            final UpdateImmunizationStatus update = new UpdateImmunizationStatus();
            // Sends the date as yyyy-MM-dd, a space, then the HH:mm:ss time.
            update.setDateTaken(sdf.format(immunizationDate.getDate()) + " " + time);
            update.setDoctor(partnerInput.getText().toString());
            update.setVaccineId(String.valueOf(detail.getId()));
            // The profile comes from GlobalVar, which the list screen sets in onCreate, not from
            // selectedProfileId.
            update.setProfileId(String.valueOf(GlobalVar.getInstance().getSelectedProfile()));
            update.setStatus("Close");

            TaskPutImmunizationStatus task = new TaskPutImmunizationStatus(getActivity()) {
                @Override
                protected void onSuccessPutImmunizationStatus(ImmunizationStatusBaseResponse model) {
                    // Pairs with registerTask below so the task is no longer tracked once it has
                    // finished.
                    removeTask(this);

                    Vaccine vaccine = new Vaccine(getBaseActivity());
                    TimeLine timeline = new TimeLine(getBaseActivity());
                    // Rebuilds a VaccineModel from the response so the same record can be parsed
                    // into both local stores; the date taken also serves as updated_at.
                    VaccineModel dataApi = new VaccineModel();
                    dataApi.setId(model.getData().getId());
                    dataApi.setName(model.getData().getImmunizationName());
                    dataApi.setCategory_name(model.getData().getImmunizationType());
                    dataApi.setDate_taken(model.getData().getDateTaken());
                    dataApi.setDoctor(model.getData().getDoctor());
                    dataApi.setUpdated_at(model.getData().getDateTaken());

                    // Uses the server's name for both translation fields.
                    TranslationObject obj = new TranslationObject();
                    obj.setEn(model.getData().getImmunizationName());
                    obj.setId(model.getData().getImmunizationName());
                    dataApi.setName_translation(obj);
                    APP.log("Data : " + dataApi.getName());
                    timeline.parseVaccine(dataApi, GlobalVar.getInstance().getSelectedProfile());
                    vaccine.parseVaccine(dataApi, GlobalVar.getInstance().getSelectedProfile());

                    if (loading.isResumed()) {
                        loading.hideProgressBar();
                        loading.dismiss();
                    }

                    // Returns to the previous screen only after both local stores are updated.
                    getFragmentManager().popBackStack();
                }

                @Override
                protected void onFailedPutImmunizationStatus(String message) {
                    removeTask(this);

                    if (loading.isResumed()) {
                        loading.hideProgressBar();
                        loading.dismiss();
                    }

                    // Failure keeps the form open and shows the message. Nothing is stored locally.
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), message);
                }

            };
            registerTask(task);
            // The thread pool executor lets this request run beside other AsyncTasks instead of
            // queueing behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, update);
        }
    }

    /**
     * Checks every rule without stopping early, so a missing doctor and a missing date are flagged
     * together; being offline also fails and raises an alert. The doctor error is cleared with
     * null and the date error with an empty string.
     */
    private boolean checkError() {
        boolean passed = true;
        if (partnerInput.getText().toString().isEmpty()) {
            passed = false;
            partner.setErrorEnabled(true);
            partner.setError(getResources().getString(R.string.required_doctor_name));
        } else {
            partner.setError(null);
        }

        if (immunizationDate.getDateString().isEmpty()) {
            passed = false;
            immunizationDate.setError(getResources().getString(R.string.required_immunization_date));
        } else {
            immunizationDate.setError("");
        }

        if (!FunctionUtil.isConnected(getBaseActivity())) {
            passed = false;
            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.error_connection_offline));
        }

        return passed;
    }

}
