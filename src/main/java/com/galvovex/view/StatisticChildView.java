/*
 * Builds and reads one value row of a statistic entry form. The constructor inflates the row
 * layout and binds its views. One of the two initData overloads then configures the row, either
 * from a chart field definition (ChartInfoEntity) or from a saved entry (AddStatisticRequest).
 * That choice picks a signed decimal field, a plain text field or a date input, plus an optional
 * time picker and an optional example hint. Either initData must run before isFieldEmpty or
 * getChildData, because inputType, isTimes and baseData decide which widget those read.
 * getChildData turns the current inputs back into an AddStatisticRequest, and the delete icon
 * hands that snapshot to the overridable deleteViewonData hook.
 */
package com.galvovex.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvovex.R;
import com.galvovex.database.ChartInfo;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.model.AddStatistikParentRequest;
import com.galvovex.model.BooleanModel;
import com.galvovex.model.Request.AddStatisticRequest;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reports itself as a child row to StatistiticFormView through isParent and getParentData, while
 * isFieldEmpty, getChildData and getTypeName supply its validation, data and label.
 */
public class StatisticChildView extends StatistiticFormView implements View.OnClickListener {

    /**
     * Codes held in inputType; each one decides which widget is shown and which one isFieldEmpty,
     * getChildData and setValue read or write.
     */
    private final int TEXT_TYPE = 0;
    private final int NUMBER_TYPE = 1;
    private final int DATE_TYPE = 2;

    /**
     * Chart id copied from a saved entry and written back unchanged by getChildData;
     * initData(ChartInfoEntity) clears it to null.
     */
    Integer chartId;

    /**
     * Starts as TEXT_TYPE and is reset by each initData call.
     */
    private int inputType;

    private Context mContext;
    private TextInputLayout valueLayout;
    private EditText value_edtx;
    private ImageView deleteBtn;
    private DateInput value_date;
    private LinearLayout timeLayout, titleLayout;

    private TextView time_text, field_name, metric_name, example_text;
    private RelativeLayout text_layout;


    /**
     * True when the field definition uses a time; only the definition paths of initData set it,
     * and it controls whether a time is validated and returned.
     */
    private boolean isTimes;

    private String labelName;

    /**
     * Holds the entry given to initData(AddStatisticRequest), later replaced by the snapshot taken
     * when the delete icon is clicked.
     */
    private AddStatisticRequest resultData;
    /**
     * Field definition; when non-null, getChildData takes the id, unit and both labels from it
     * instead of from the displayed text.
     */
    private ChartInfoEntity baseData;

    /**
     * Storage format for date values, pinned to Locale.US so parsing does not depend on the device
     * locale; used both to read saved dates and to write them in getChildData.
     */
    SimpleDateFormat sdf_raw = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

    public StatisticChildView(Context context) {
        super(context);
        this.mContext = context;
        this.baseData = null;
        this.resultData = null;
        this.inputType = TEXT_TYPE;

        // Inflating with attachToRoot true adds the row layout under this view, so the
        // findViewById calls below can find its children; they must run after this line.
        LayoutInflater.from(this.mContext).inflate(R.layout.chart_visual_child_form_element, this, true);

        this.valueLayout = (TextInputLayout) this.findViewById(R.id.value_layout);
        this.value_edtx = (EditText) this.findViewById(R.id.value_edit_text);
        this.field_name = (TextView) this.findViewById(R.id.value_title);
        this.metric_name = (TextView) this.findViewById(R.id.value_metrics);
        this.deleteBtn = (ImageView) this.findViewById(R.id.imbn_value_delete);
        this.timeLayout = (LinearLayout) this.findViewById(R.id.value_time_layout);
        this.titleLayout = (LinearLayout) this.findViewById(R.id.value_title_layout);
        this.value_date = (DateInput) this.findViewById(R.id.value_date_input);
        this.text_layout = (RelativeLayout) this.findViewById(R.id.value_text_layout);

        this.time_text = (TextView) this.findViewById(R.id.value_time_text);
        this.example_text = (TextView) this.findViewById(R.id.value_example_text);

        // Only the delete icon uses this class as its click listener, and onClick still checks the
        // source view before acting.
        this.deleteBtn.setOnClickListener(this);

    }

    /**
     * Configures the row from a field definition for a new entry: no value is filled and chartId
     * is cleared. A null argument fails at the first getter.
     */
    public void initData(ChartInfoEntity dummy) {

        this.baseData = dummy;
        this.chartId = null;

        // valType is matched ignoring case: "number" gives a signed decimal field, "date" a date
        // input, and anything else, including a missing value, plain text.
        String _temp1 = StringUtil.checkNullString(baseData.getValType());
        if (_temp1.equalsIgnoreCase("number"))
            inputType = NUMBER_TYPE;
        else if (_temp1.equalsIgnoreCase("Date"))
            inputType = DATE_TYPE;
        else
            inputType = TEXT_TYPE;

        this.isTimes = baseData.isUsesTime();
        String _name = StringUtil.checkNullString(baseData.getLabel_en());
        String example = StringUtil.checkNullString(baseData.getSampleValue());

        // Java reports Indonesian as the language code "in", so on such devices the Indonesian
        // label replaces the English one.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
            _name = StringUtil.checkNullString(baseData.getLabel_id());

        this.field_name.setText(_name);

        try {

            // The unit is parsed as HTML so markup in it renders as styled text; a failure is only
            // logged and leaves the previous unit text in place.
            this.metric_name.setText(Html.fromHtml(StringUtil
                    .checkNullString(baseData.getUnit())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inputType == NUMBER_TYPE) {
            text_layout.setVisibility(View.VISIBLE);
            value_date.setVisibility(View.GONE);
            // signed decimal number
            value_edtx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (inputType == DATE_TYPE) {
            text_layout.setVisibility(View.GONE);
            value_date.setVisibility(View.VISIBLE);
        } else {
            text_layout.setVisibility(View.VISIBLE);
            value_date.setVisibility(View.GONE);
            value_edtx.setInputType(InputType.TYPE_CLASS_TEXT);
        }


        // When the field uses a time, the time text starts at the current clock time as HH:mm:ss,
        // and tapping it opens a 24-hour picker seeded from that text.
        if (isTimes) {
            timeLayout.setVisibility(View.VISIBLE);

            Calendar c = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            String formattedDate = sdf.format(c.getTime());
            time_text.setText(formattedDate);

            time_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = 0;
                    int minute;

                    // Splitting on colons gives hour and minute from the first two parts; if
                    // parsing fails, minute falls back to 0 while hour keeps whatever parsed
                    // before the failure, so text "abc" opens the picker at 00:00.
                    String[] _temp = time_text.getText().toString().split(":");
                    try {
                        hour = Integer.parseInt(_temp[0]);
                        minute = Integer.parseInt(_temp[1]);
                    } catch (Exception e) {
                        minute = 0;
                    }

                    final boolean is24HourView = true;

                    // The flag starts true, so the first onTimeSet call writes the time, the
                    // second only rearms it, the third writes again, and so on; it is created on
                    // each tap, so every new dialog starts from true.
                    final BooleanModel isShowing = new BooleanModel(true);
                    TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                            if(!isShowing.isValue()){
                                // only every other callback updates the text
                                isShowing.setValue(true);
                            }
                            else{
                                isShowing.setValue(false);
                                String result = "00:00";
                                // Builds a zero-padded 24-hour HH:mm string without seconds: hour
                                // 7 and minute 5 give "07:05", hour 14 and minute 30 give "14:30".
                                // A picked time therefore replaces the initial HH:mm:ss form.
                                if (hourOfDay < 10) {
                                    result = "0" + hourOfDay;

                                    if (minute < 10)
                                        result = "0" + hourOfDay + ":0" + minute;
                                    else
                                        result = "0" + hourOfDay + ":" + minute;
                                } else {
                                    result = "" + hourOfDay;

                                    if (minute < 10)
                                        result = hourOfDay + ":0" + minute;
                                    else
                                        result = hourOfDay + ":" + minute;
                                }

                                time_text.setText(result);
                            }

                        }
                    }, hour, minute, is24HourView);
                    if(!mTimePicker.isShowing()){
                        mTimePicker.show();
                    }

                }
            });
        } else {
            timeLayout.setVisibility(View.GONE);
        }

        // Date fields never show the example; other fields show the localized example string, a
        // space and the sample value, or hide the hint when the sample is blank.
        if(inputType!=DATE_TYPE){
            if (!example.trim().isEmpty()){
                example_text.setVisibility(View.VISIBLE);
                example_text.setText(mContext.getResources().getString(R.string.example)+" "+example);}
            else
                example_text.setVisibility(View.GONE);
        }else{
            example_text.setVisibility(View.GONE);
        }


    }

    /**
     * Configures the row from a saved entry. A chart_info_id that parses to zero or more is looked
     * up through ChartInfo to get the definition; an empty, non-numeric or negative id leaves
     * baseData as it was, which is null unless the other initData ran first.
     */
    public void initData(AddStatisticRequest dummy) {

        this.resultData = dummy;
        this.chartId = dummy.getChart_id();

        ChartInfo chartInfo = new ChartInfo(mContext);
        if (!StringUtil.checkNullString(resultData.getChart_info_id()).isEmpty()) {
            int _v = -1;
            try {
                _v = Integer.parseInt(resultData.getChart_info_id());
            } catch (Exception e) {
                _v = -1;
            }

            // If the lookup gives no definition, baseData stays null and control goes to the
            // custom-entry branch below.
            if (_v >= 0)
                this.baseData = chartInfo.getChartInfoById(_v);
        }

        // With a definition the row is set up as in initData(ChartInfoEntity), and then the saved
        // time and value are filled in.
        if (baseData != null) {
            //data setting with basedata

            String _temp1 = StringUtil.checkNullString(baseData.getValType());
            if (_temp1.equalsIgnoreCase("number"))
                inputType = NUMBER_TYPE;
            else if (_temp1.equalsIgnoreCase("Date"))
                inputType = DATE_TYPE;
            else
                inputType = TEXT_TYPE;

            this.isTimes = baseData.isUsesTime();
            String _name = StringUtil.checkNullString(baseData.getLabel_en());
            String example = StringUtil.checkNullString(baseData.getSampleValue());

            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
                _name = StringUtil.checkNullString(baseData.getLabel_id());

            this.field_name.setText(_name);

            try {
                this.metric_name.setText(Html.fromHtml(baseData.getUnit()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (inputType == NUMBER_TYPE) {
                text_layout.setVisibility(View.VISIBLE);
                value_date.setVisibility(View.GONE);
                // signed decimal number
                value_edtx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else if (inputType == DATE_TYPE) {
                text_layout.setVisibility(View.GONE);
                value_date.setVisibility(View.VISIBLE);
            } else {
                text_layout.setVisibility(View.VISIBLE);
                value_date.setVisibility(View.GONE);
                value_edtx.setInputType(InputType.TYPE_CLASS_TEXT);
            }


            if (isTimes) {
                timeLayout.setVisibility(View.VISIBLE);
                // A blank saved time falls back to the current clock time; otherwise the trimmed
                // saved text is shown as is, and the picker later splits it on colons.
                if (StringUtil.checkNullString(resultData.getTime()).trim().isEmpty()) {
                    Calendar c = Calendar.getInstance();

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    String formattedDate = sdf.format(c.getTime());
                    time_text.setText(formattedDate);
                } else {
                    time_text.setText(resultData.getTime().trim());
                }

                // Same picker and every-other-callback handling as in initData(ChartInfoEntity),
                // seeded from the saved or current time.
                time_text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int hour = 0;
                        int minute;

                        String[] _temp = time_text.getText().toString().split(":");
                        try {
                            hour = Integer.parseInt(_temp[0]);
                            minute = Integer.parseInt(_temp[1]);
                        } catch (Exception e) {
                            minute = 0;
                        }

                        final boolean is24HourView = true;

                        final BooleanModel isShowing = new BooleanModel(true);
                        TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

                                if(!isShowing.isValue()){
                                    // only every other callback updates the text
                                    isShowing.setValue(true);
                                }
                                else{
                                    isShowing.setValue(false);
                                    String result = "00:00";
                                    if (hourOfDay < 10) {
                                        result = "0" + hourOfDay;

                                        if (minute < 10)
                                            result = "0" + hourOfDay + ":0" + minute;
                                        else
                                            result = "0" + hourOfDay + ":" + minute;
                                    } else {
                                        result = "" + hourOfDay;

                                        if (minute < 10)
                                            result = hourOfDay + ":0" + minute;
                                        else
                                            result = hourOfDay + ":" + minute;
                                    }

                                    time_text.setText(result);
                                }
                            }
                        }, hour, minute, is24HourView);
                        if(!mTimePicker.isShowing()){
                            mTimePicker.show();
                        }

                    }
                });
            } else {
                timeLayout.setVisibility(View.GONE);
            }

            if(inputType!=DATE_TYPE){
                if (!example.trim().isEmpty()){
                    example_text.setVisibility(View.VISIBLE);
                    example_text.setText(mContext.getResources().getString(R.string.example)+" "+example);}
                else
                    example_text.setVisibility(View.GONE);
            }else{
                example_text.setVisibility(View.GONE);
            }


            // A null value leaves the inputs empty. Date values must be in sdf_raw form,
            // yyyy-MM-dd; one that fails to parse is ignored and the date input keeps its prior
            // state.
            if (resultData.getValue() != null) {

                if (inputType == DATE_TYPE) {

                    String _date = StringUtil.checkNullString(this.resultData.getValue());
                    Date newdate = new Date();
                    try {
                        newdate = sdf_raw.parse(_date);
                        value_date.setDate(newdate);
                    } catch (Exception e) {

                    }


                } else {

                    try {
                        value_edtx.setText(resultData.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {

            // Without a definition the type is guessed from the saved value: text that
            // FunctionUtil.checkStringNumber accepts gets the numeric field, anything else plain
            // text, and a date type is never chosen here.
            String _temp1 = StringUtil.checkNullString(resultData.getValue());
            if (FunctionUtil.checkStringNumber(_temp1))
                inputType = NUMBER_TYPE;
            else {
                inputType = TEXT_TYPE;
            }

            // Labels and unit come from the entry itself, and the time row and example hint are
            // hidden whatever time the entry holds.
            String _name = StringUtil.checkNullString(resultData.getName_en());

            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
                _name = StringUtil.checkNullString(resultData.getName_id());

            this.field_name.setText(_name);

            try {
                this.metric_name.setText(Html.fromHtml(StringUtil.checkNullString(resultData.getValue_unit())));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (inputType == NUMBER_TYPE) {
                text_layout.setVisibility(View.VISIBLE);
                value_date.setVisibility(View.GONE);
                // signed decimal number
                value_edtx.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else {
                text_layout.setVisibility(View.VISIBLE);
                value_date.setVisibility(View.GONE);
                value_edtx.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            try {
                value_edtx.setText(_temp1);
            } catch (Exception e) {
                e.printStackTrace();
            }


            timeLayout.setVisibility(View.GONE);
            example_text.setVisibility(View.GONE);
        }


    }

    /**
     * Checks only the visible input and returns true at the first missing value. An empty date
     * sets the required-date error on the date input, and blank or whitespace-only text sets the
     * alert error on the text layout. A filled input has its error cleared.
     */
    @Override
    public boolean isFieldEmpty() {
        boolean status = false;
        if (inputType == DATE_TYPE) {
            if (!value_date.getDateString().isEmpty()) {
                value_date.setError("");
            } else {
                value_date.setError(getResources().getString(R.string.required_date));
                return true;
            }
        } else {
            if (!value_edtx.getText().toString().trim().isEmpty()) {
                valueLayout.setError("");
                valueLayout.setErrorEnabled(false);
            } else {
                valueLayout.setError(getResources().getString(R.string.alert_journal_header));
                valueLayout.setErrorEnabled(true);
                return true;
            }
        }

        // A blank time also counts as empty, but no error message is shown for it.
        if (isTimes) {
            if(time_text.getText().toString().trim().isEmpty()){
                return true;
            }
        }

        return status;
    }

    /**
     * Builds a fresh request from the current inputs rather than returning resultData, so edits
     * made after initData are included.
     */
    @Override
    public AddStatisticRequest getChildData() {
        AddStatisticRequest _result = new AddStatisticRequest();

        // With a definition, the stored id, unit and both labels come from it. Otherwise the
        // displayed label fills both name fields and the unit is the displayed text, so any HTML
        // markup of the original unit is not kept.
        if (baseData != null) {
            //result set
            _result.setChart_info_id(""+baseData.getId());
            _result.setValue_unit(baseData.getUnit());
            //set name with base data
            _result.setName_en(baseData.getLabel_en());
            _result.setName_id(baseData.getLabel_id());

        } else {
            //customdata
            _result.setName_en(field_name.getText().toString());
            _result.setName_id(field_name.getText().toString());
            _result.setValue_unit(metric_name.getText().toString());
            _result.setChart_info_id(null);

        }

        // An unset date is written as an empty string, and a set one in sdf_raw form.
        if (inputType == DATE_TYPE) {

            Date _temp = value_date.getDate();
            if (_temp == null) {
                _result.setValue("");
            } else {
                _result.setValue(sdf_raw.format(_temp));
            }

        } else {
            // Numeric text has every comma turned into a dot, so "3,5" becomes "3.5", while other
            // text is kept as typed apart from trimming. The replacement "\\." yields a literal
            // dot because replaceAll treats backslash as an escape.
            String _tempValue = value_edtx.getText().toString().trim();
            String _temp = _tempValue;
            if (FunctionUtil.checkStringNumber(_tempValue)) {
                if (_tempValue.contains(","))
                    _temp = _tempValue.replaceAll(",", "\\.");
            }

            _result.setValue(_temp);
        }

        // The time is written only when the field uses one, in whatever form the time text shows,
        // HH:mm:ss before any pick and HH:mm after one.
        if (isTimes) {
            String _temp = time_text.getText().toString();
            _result.setTime(_temp);
        } else {
            _result.setTime(null);
        }

        _result.setChart_id(this.chartId);

        return _result;
    }

    /**
     * Returns the displayed label, which is the Indonesian or English name depending on the device
     * language.
     */
    @Override
    public String getTypeName() {
        return field_name.getText().toString();
    }

    /**
     * Fills the input from the given value.
     */
    public void setValue(String value) {

        // Relies on inputType set by initData. A date value must be yyyy-MM-dd text, and one that
        // cannot be parsed leaves the date input unchanged without any error.
        if (inputType == DATE_TYPE) {

            String _date = StringUtil.checkNullString(value);
            Date newdate = new Date();
            try {
                newdate = sdf_raw.parse(_date);
                value_date.setDate(newdate);
            } catch (Exception e) {

            }


        } else {

            try {
                value_edtx.setText(value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Same fill as setValue, from the given value; the metric is then set as plain text, not
     * parsed as HTML.
     */
    public void setValueandMetric(String value, String metric) {

        if (inputType == DATE_TYPE) {

            String _date = StringUtil.checkNullString(value);
            Date newdate = new Date();
            try {
                newdate = sdf_raw.parse(_date);
                value_date.setDate(newdate);
            } catch (Exception e) {

            }


        } else {

            try {
                value_edtx.setText(value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The plain text replaces the unit rendered by initData, and getChildData reads it back
        // only when there is no definition.
        metric_name.setText(metric);

    }

    /**
     * The current inputs are captured first so the delete hook receives what the user had entered,
     * and resultData keeps that snapshot.
     */
    @Override
    public void onClick(View v) {
        if (v == deleteBtn) {
            resultData = getChildData();
            deleteViewonData(this, resultData);
        }
    }

    /**
     * Marks this row as a child, so it carries no parent data and getParentData returns null.
     */
    @Override
    public boolean isParent() {
        return false;
    }

    @Override
    public AddStatistikParentRequest getParentData() {
        return null;
    }

    /**
     * Does nothing in this class, so clicking delete has no visible effect unless a subclass
     * overrides this hook.
     */
    protected void deleteViewonData(StatisticChildView data, AddStatisticRequest children) {

    }

    /**
     * GONE rather than INVISIBLE, so the hidden icon takes no layout space.
     */
    public void showDeleteBtn(boolean status) {
        if (status)
            deleteBtn.setVisibility(View.VISIBLE);
        else
            deleteBtn.setVisibility(View.GONE);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden title row collapses and the value row moves up.
     */
    public void showHeaderView(boolean status) {
        if (status)
            titleLayout.setVisibility(View.VISIBLE);
        else
            titleLayout.setVisibility(View.GONE);
    }

}
