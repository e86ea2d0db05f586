/*
 * Shows one statistic field as a row: a label, a unit, an optional example, and either a
 * text/number box or a date picker, chosen from a value type. One initData fills the row from a
 * ChartInfoEntity definition. The other fills it from an AddStatisticRequest: it looks up the
 * definition in the ChartInfo database by numeric id and, when none is set, guesses number or text
 * from the stored value. setValue and setValueandMetric then fill the input, and isFieldEmpty
 * checks it and marks it as required. getData builds a request from the definition or, without
 * one, from the shown label and unit.
 */
package com.galvovex.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.database.ChartInfo;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.model.Request.AddStatisticRequest;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatisticChildParentView extends LinearLayout {

	private Context mContext;
	
	private TextView field_name, metric_name;
	private TextView example_text;
	private TextInputLayout valueLayout;
	private EditText value_edtx;
	private DateInput value_date;
	private RelativeLayout text_layout;
	/**
	 * Holds one of the three constants below; its default of 0 equals TEXT_TYPE, so before any
	 * initData call the row acts as a plain text field.
	 */
	private int inputType;
	private final int TEXT_TYPE = 0;
	private final int NUMBER_TYPE = 1;
	private final int DATE_TYPE = 2;
	/**
	 * Null means there is no definition, and getData then reads the name and unit back from the
	 * TextViews.
	 */
	private ChartInfoEntity baseData;
	private AddStatisticRequest resultData;
	
	/**
	 * Used both to parse incoming date values and to write the picker's date in getData, so values
	 * go in and come out as yyyy-MM-dd; Locale.US keeps the digits ASCII whatever the device
	 * locale is.
	 */
	SimpleDateFormat	sdf_raw            = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	public StatisticChildParentView(Context context) {
		super(context);
		mContext = context;
		baseData = null;
		resultData = null;
		// attachToRoot is true, so the inflated children belong to this LinearLayout and the
		// findViewById calls below can reach them.
		LayoutInflater.from(mContext).inflate(R.layout.chart_visual_parent_childrens_element, this, true);
		
		valueLayout = (TextInputLayout)findViewById(R.id.value_layout);
		value_edtx = (EditText)findViewById(R.id.value_edit_text);
		field_name = (TextView)findViewById(R.id.value_title);
		metric_name = (TextView)findViewById(R.id.value_metrics);
		example_text = (TextView)findViewById(R.id.value_example_text);
		value_date = (DateInput)findViewById(R.id.value_date_input);
		text_layout = (RelativeLayout)findViewById(R.id.value_text_layout);
		
		value_date.setIsMaxDateEnable(false);
	}
	
	/**
	 * A null data throws at getValType. The type match ignores case, so "Number" gives
	 * NUMBER_TYPE; anything other than number or date, including an empty type, gives TEXT_TYPE.
	 */
	public void initData(ChartInfoEntity data) {
		baseData = data;
		String valTypeBaseData = StringUtil.checkNullString(baseData.getValType());
		if(valTypeBaseData.equalsIgnoreCase("number")) {
			inputType = NUMBER_TYPE;
		} else if(valTypeBaseData.equalsIgnoreCase("date")) {
			inputType = DATE_TYPE;
		} else {
			inputType = TEXT_TYPE;
		}
		String exampleBaseData = StringUtil.checkNullString(baseData.getSampleValue());
		String labelENBaseData = StringUtil.checkNullString(baseData.getLabel_en());
		labelENBaseData = StringUtil.capitalizeString(labelENBaseData);
		String labelIDBaseData = StringUtil.checkNullString(baseData.getLabel_id());
		labelIDBaseData = StringUtil.capitalizeString(labelIDBaseData);
		// Only the language code decides the label; every language other than "in" gets the
		// English label.
		String current_language = Locale.getDefault().getLanguage();
		String labelBaseData = labelENBaseData;
		// "in" is the legacy language code for Indonesian
		if(current_language.equalsIgnoreCase("in")) {
			labelBaseData = labelIDBaseData;
		}
		
		field_name.setText(labelBaseData);
		// Html.fromHtml lets the unit carry markup; if it throws, the trace is printed and the
		// unit text keeps its previous value.
		try {
			metric_name.setText(Html.fromHtml(baseData.getUnit()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(inputType == NUMBER_TYPE) {
			text_layout.setVisibility(VISIBLE);
			value_date.setVisibility(GONE);
			// The decimal and signed flags let the keyboard accept values such as "-2.5".
			value_edtx.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else if(inputType == DATE_TYPE) {
			text_layout.setVisibility(GONE);
			value_date.setVisibility(VISIBLE);
		} else {
			text_layout.setVisibility(VISIBLE);
			value_date.setVisibility(GONE);
			value_edtx.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		// Date fields never show an example; other fields show one only when the sample has
		// non-whitespace text.
		if(inputType != DATE_TYPE) {
			if(!exampleBaseData.trim().isEmpty()) {
				example_text.setVisibility(VISIBLE);
				example_text.setText(mContext.getResources().getString(R.string.example)+" "+exampleBaseData);
			} else {
				example_text.setVisibility(GONE);
			}
		} else {
			example_text.setVisibility(GONE);
		}
	}
	
	/**
	 * baseData is not cleared first, so if the lookup is skipped, a definition from an earlier
	 * call stays in use. The lookup runs only for a non-empty id that parses to an int of at least
	 * 0; "abc" leaves id at -1 and skips it.
	 */
	public void initData(AddStatisticRequest result) {
		resultData = result;

		ChartInfo infoDB = new ChartInfo(mContext);
		String chart_info_id = StringUtil.checkNullString(resultData.getChart_info_id());
		if(!chart_info_id.isEmpty()) {
			int id = -1;
			try {
				id = Integer.parseInt(resultData.getChart_info_id());
			} catch (Exception e) {
				// not a numeric id; keep -1
			}
			
			if(id >= 0) {
				baseData = infoDB.getChartInfoById(id);
			}
		}
		// With a definition, the layout is set up as in the other initData, and then the stored
		// value is put into the matching input.
		if(baseData != null) {
			String valTypeBaseData = StringUtil.checkNullString(baseData.getValType());
			if(valTypeBaseData.equalsIgnoreCase("number")) {
				inputType = NUMBER_TYPE;
			} else if(valTypeBaseData.equalsIgnoreCase("date")) {
				inputType = DATE_TYPE;
			} else {
				inputType = TEXT_TYPE;
			}
			
			String exampleBaseData = StringUtil.checkNullString(baseData.getSampleValue());
			String labelENBaseData = StringUtil.checkNullString(baseData.getLabel_en());
			labelENBaseData = StringUtil.capitalizeString(labelENBaseData);
			String labelIDBaseData = StringUtil.checkNullString(baseData.getLabel_id());
			labelIDBaseData = StringUtil.capitalizeString(labelIDBaseData);
			String current_language = Locale.getDefault().getLanguage();
			String labelBaseData = labelENBaseData;
			if(current_language.equalsIgnoreCase("in")) {
				labelBaseData = labelIDBaseData;
			}
			field_name.setText(labelBaseData);
			
			try {
				metric_name.setText(Html.fromHtml(baseData.getUnit()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			if(inputType == NUMBER_TYPE) {
				text_layout.setVisibility(VISIBLE);
				value_date.setVisibility(GONE);
				value_edtx.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
			} else if(inputType == DATE_TYPE) {
				text_layout.setVisibility(GONE);
				value_date.setVisibility(VISIBLE);
			} else {
				text_layout.setVisibility(VISIBLE);
				value_date.setVisibility(GONE);
				value_edtx.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
			if(inputType != DATE_TYPE) {
				if(!exampleBaseData.trim().isEmpty()) {
					example_text.setVisibility(VISIBLE);
					example_text.setText(mContext.getResources().getString(R.string.example)+" "+exampleBaseData);
				} else {
					example_text.setVisibility(GONE);
				}
			} else {
				example_text.setVisibility(GONE);
			}
			
			// A null value leaves the input as it was; a date value must match yyyy-MM-dd to reach
			// the picker.
			if(resultData.getValue() != null) {
				if(inputType == DATE_TYPE) {
					String time_str = StringUtil.checkNullString(resultData.getValue());
					Date time = new Date();
					try {
						time = sdf_raw.parse(time_str);
						value_date.setDate(time);
					} catch (Exception e) {
						// unparsable date; leave the input unchanged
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
			// Without a definition, the type is inferred from the stored value:
			// FunctionUtil.checkStringNumber picks NUMBER_TYPE, otherwise TEXT_TYPE. DATE_TYPE is
			// never chosen here, so a stored date appears as text.
			String valTypeResultData = StringUtil.checkNullString(resultData.getValue());
			if(FunctionUtil.checkStringNumber(valTypeResultData)) {
				inputType = NUMBER_TYPE;
			} else {
				inputType = TEXT_TYPE;
			}
			String labelENResultData = StringUtil.checkNullString(resultData.getName_en());
			labelENResultData = StringUtil.capitalizeString(labelENResultData);
			String labelIDResultData = StringUtil.checkNullString(resultData.getName_id());
			labelIDResultData = StringUtil.capitalizeString(labelIDResultData);
			String current_language = Locale.getDefault().getLanguage();
			String labelBaseData = labelENResultData;
			if(current_language.equalsIgnoreCase("in")) {
				labelBaseData = labelIDResultData;
			}
			
			field_name.setText(labelBaseData);
			try {
				// Here the unit comes from the request's own value_unit, not from a definition.
				metric_name.setText(Html.fromHtml(resultData.getValue_unit()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(inputType == NUMBER_TYPE) {
				text_layout.setVisibility(VISIBLE);
				value_date.setVisibility(GONE);
				value_edtx.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
			} else {
				text_layout.setVisibility(VISIBLE);
				value_date.setVisibility(GONE);
				value_edtx.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
			try {
				value_edtx.setText(valTypeResultData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// There is no sample value without a definition, so the example line is always hidden.
			example_text.setVisibility(GONE);
		}
	}
	
	/**
	 * Needs an initData call to have run first, since inputType is read here.
	 */
	public void setValue(String str) {
		// Parsing uses the same yyyy-MM-dd pattern as getData; on a parse failure the picker keeps
		// its current date.
		if(inputType == DATE_TYPE) {
			String time_str = StringUtil.checkNullString(str);
			Date time = new Date();
			try {
				time = sdf_raw.parse(time_str);
				value_date.setDate(time);
			} catch (Exception e) {
				// unparsable date; leave the input unchanged
			}
		} else {
			try {
				value_edtx.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Needs an initData call to have run first; the unit label is set as plain text,
	 * not through Html.
	 */
	public void setValueandMetric(String str, String metric) {
		if(inputType == DATE_TYPE) {
			String time_str = StringUtil.checkNullString(str);
			Date time = new Date();
			try {
				time = sdf_raw.parse(time_str);
				value_date.setDate(time);
			} catch (Exception e) {
				// unparsable date; leave the input unchanged
			}
		} else {
			try {
				value_edtx.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The unit label is replaced even for date fields, after the value has been handled.
		metric_name.setText(metric);
	}
	
	/**
	 * Builds a new request on every call. With a definition, the id is written as text (12 becomes
	 * "12") and the names and unit come from it. Without one, both names get the shown label,
	 * capitalized, and the id is null.
	 */
	public AddStatisticRequest getData() {
		AddStatisticRequest result = new AddStatisticRequest();
		if(baseData != null) {
			result.setChart_info_id(""+baseData.getId());
			result.setValue_unit(baseData.getUnit());
			result.setName_en(baseData.getLabel_en());
			result.setName_id(baseData.getLabel_id());
		} else {
			result.setName_en(StringUtil.capitalizeString(field_name.getText().toString()));
			result.setName_id(StringUtil.capitalizeString(field_name.getText().toString()));
			result.setValue_unit(metric_name.getText().toString());
			result.setChart_info_id(null);
		}
		// A picker with no date yields an empty value rather than null.
		if(inputType == DATE_TYPE) {
			Date value = value_date.getDate();
			if(value != null) {
				result.setValue(sdf_raw.format(value));
			} else {
				result.setValue("");
			}
		} else {
			// Whitespace is trimmed first. Commas are replaced only when checkNullString's sibling
			// checkStringNumber accepts the text: "3,5" would become "3.5". The replacement "\\."
			// is an escaped dot, and every comma is replaced.
			String val = value_edtx.getText().toString().trim();
			// normalize a decimal comma to a decimal point
			if(FunctionUtil.checkStringNumber(val)) {
				if(val.contains(",")) {
					val = val.replaceAll(",", "\\.");
				}
			}
			result.setValue(val);
		}
		// No time is set here; the request leaves this view with a null time.
		result.setTime(null);
		
		return result;
	}
	
	/**
	 * Returns the label as shown, so it depends on the device language.
	 */
	public String getTypeName() {
		return field_name.getText().toString();
	}
	
	/**
	 * Returns true and shows an error when the input is empty; otherwise it clears the error. Text
	 * is trimmed first, so a value of only spaces counts as empty. Turning errorEnabled off
	 * removes the space that TextInputLayout keeps for the error line.
	 */
	public boolean isFieldEmpty() {
		if(inputType == DATE_TYPE) {
			String val = value_date.getDateString();
			if(val.isEmpty()) {
				value_date.setError(getResources().getString(R.string.required_date));
				return true;
			}
			value_date.setError("");
			return false;
		}
		String val = value_edtx.getText().toString().trim();
		if(val.isEmpty()) {
			valueLayout.setError(getResources().getString(R.string.alert_journal_header));
			valueLayout.setErrorEnabled(true);
			return true;
		}
		valueLayout.setError("");
		valueLayout.setErrorEnabled(false);
		return false;
	}

}
