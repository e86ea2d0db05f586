/*
 * A form block for one parent statistic entry: a title, an optional time row and a stack of
 * StatisticChildParentView rows. initData fills it either from a ChartInfoEntity definition, whose
 * children are loaded from the ChartInfo database by the entity's id, or from a saved
 * AddStatistikParentRequest, whose chart_info_id is looked up to recover the definition. The
 * baseData, isTimes and child rows set by initData then drive isFieldEmpty, which validates the
 * form, and getParentData, which reads it back into a new request. The constructor inflates the
 * layout that every view field comes from, so it runs before any other method. Tapping the time
 * opens a 24-hour picker that writes hours and minutes back.
 */
package com.galvovex.view;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvovex.R;
import com.galvovex.database.ChartInfo;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.model.AddStatistikParentRequest;
import com.galvovex.model.BooleanModel;
import com.galvovex.model.Request.AddStatisticRequest;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StatistikParentView extends StatistiticFormView implements View.OnClickListener{


	private LinearLayout contentLayout;
	private LinearLayout timeLayout;

	private Context mContext;
	private TextView time_text;
	
    /**
     * Definition behind this form; it stays null when a request's id does not resolve, and
     * getParentData then falls back to the displayed title.
     */
    private ChartInfoEntity baseData;
    private AddStatistikParentRequest resultData;
    
    /**
     * Shows or hides the time row, makes isFieldEmpty check the time, and decides whether
     * getParentData sends the time text or null.
     */
    private boolean isTimes;
    
    //header
    private LinearLayout titleLayout;
    private TextView field_name;
    private ImageView deleteBtn;
    public StatistikParentView(Context context) {
        super(context);
        mContext = context;
        
        baseData = null;
        resultData = null;
        
        // Inflating with attachToRoot true puts the layout inside this view, which is what lets
        // the findViewById calls below find their views.
        LayoutInflater.from(mContext).inflate(R.layout.chart_visual_parent_form_element, this, true);
        

        field_name = (TextView)findViewById(R.id.parent_title);
        deleteBtn = (ImageView)findViewById(R.id.parent_delete_button);
        
        timeLayout = (LinearLayout)findViewById(R.id.parent_time_layout);
        titleLayout = (LinearLayout)findViewById(R.id.parent_layout);
        
        time_text = (TextView)findViewById(R.id.parent_time_text);
        
        contentLayout = (LinearLayout)findViewById(R.id.chart_child_layout);
        deleteBtn.setOnClickListener(this);
    }
    
    
    public void initData(final ChartInfoEntity data) {
        ChartInfo lnDb = new ChartInfo(mContext);
        
        baseData = data;
        
        // Each child definition found for this id becomes one child row, in the order the query
        // returns them.
        List<ChartInfoEntity> listChild = lnDb.getChartInfoByParentId(data.getId());
        
        isTimes = baseData.isUsesTime();
        
        String field = StringUtil.capitalizeString(StringUtil.checkNullString(data.getLabel_en()));
        // When the default locale's language is "in", the _id label replaces the English one;
        // checkNullString runs before capitalizing.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
        	field = StringUtil.capitalizeString(StringUtil.checkNullString(data.getLabel_id()));
    	
        field_name.setText(field);
        // Clearing first keeps rows from an earlier initData call from piling up.
        contentLayout.removeAllViews();
        
        if(!listChild.isEmpty()) {
        	for(ChartInfoEntity datach: listChild) {
        		StatisticChildParentView child = new StatisticChildParentView(mContext);
        		
        		child.initData(datach);
        		
        		contentLayout.addView(child);
        	}
        }
        
        if(isTimes) {
        	timeLayout.setVisibility(VISIBLE);
        	
        	Calendar calendar = Calendar.getInstance();
            	// The first text includes seconds, e.g. "08:07:30", while a pick writes only hours
            	// and minutes, e.g. "08:15".
            	SimpleDateFormat date = new SimpleDateFormat("HH:mm:ss", Locale.US);
            	
            	time_text.setText(date.format(calendar.getTime()));
        	time_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The first two colon-separated fields seed the picker. For "abc" both stay 0,
					// and for "14" hour is 14 and the missing second field drops into the catch,
					// leaving 0.
					String[] time = time_text.getText().toString().split(":");
					int hour = 0;
					int second = 0;
					
					try{
						hour = Integer.parseInt(time[0]);
						second = Integer.parseInt(time[1]);
					}catch(Exception e) {
						second = 0;
					}
					  
					// A new flag on each tap starts true, so the first onTimeSet call from this
					// dialog is applied.
					final BooleanModel isShowing = new BooleanModel(true);
					
					// The final true argument asks for a 24-hour picker.
					TimePickerDialog timeDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// the listener may fire twice; only the first call after showing is applied
							if(!isShowing.isValue()) {
								isShowing.setValue(true);
								return;
							}
							
							// Set to false so that a second call from the same dialog is skipped,
							// and that skipped call sets it back to true.
							isShowing.setValue(false);
							
							String timeString = "";
							
							// Pads each part to two digits: 9 and 5 give "09:05", 14 and 30 give
							// "14:30".
							if(hourOfDay < 10) {
								if(minute < 10) {
									timeString = "0"+hourOfDay+":0"+minute;
								}else {
									timeString = "0"+hourOfDay+":"+minute;
								}
							}else {
								if(minute < 10) {
									timeString = hourOfDay+":0"+minute;
								}else {
									timeString = hourOfDay+":"+minute;
								}
							}
							
							time_text.setText(timeString);
						}
						  
					}, hour, second, true);
					if (!timeDialog.isShowing()) {
					    timeDialog.show();
					}
				}
			});

        }else {
        	timeLayout.setVisibility(GONE);
        }
    }
    
    /**
     * Rebuilds the form from a saved request, preferring the stored definition for the title and
     * time setting when its id resolves.
     */
    @SuppressLint("SimpleDateFormat")
	public void initData(AddStatistikParentRequest data) {
    	resultData = data;
		ChartInfo lnDb = new ChartInfo(mContext);

		int chart_id = -1;
		try{
			// A null or non-numeric id lands in the catch and leaves -1, so no lookup is made and
			// baseData keeps its earlier value.
			chart_id = Integer.parseInt(resultData.getChart_info_id());
		}catch(Exception e) {
			chart_id = -1;
		}
		
		if(chart_id >= 0) 
			baseData = lnDb.getChartInfoById(chart_id);
		
		// Without a definition, a non-blank stored time is what turns the time row on, and the
		// request's own names become the title.
		if(baseData == null) {
	    	if(StringUtil.checkNullString(data.getTime()).isEmpty()) {
	    		isTimes = false;
	    	}else {
	    		isTimes = true;
	    	}
	    	
	        String field = StringUtil.capitalizeString(StringUtil.checkNullString(data.getName_en()));
	        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
	        	field = StringUtil.capitalizeString(StringUtil.checkNullString(data.getName_id()));
	        
	    	field_name.setText(field);
		}else {
			isTimes = baseData.isUsesTime();
	        
	        String field = StringUtil.capitalizeString(StringUtil.checkNullString(baseData.getLabel_en()));
	        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
	        	field = StringUtil.capitalizeString(StringUtil.checkNullString(baseData.getLabel_id()));
		
	        field_name.setText(field);
		}
    	
		if(isTimes) {
        	timeLayout.setVisibility(VISIBLE);
        	Calendar calendar = Calendar.getInstance();
        	// A stored time is shown trimmed, and a blank one is replaced with the current time.
        	if(StringUtil.checkNullString(data.getTime()).trim().isEmpty()) {
            	
            	SimpleDateFormat date = new SimpleDateFormat("HH:mm:ss", Locale.US);
            	
            	time_text.setText(date.format(calendar.getTime()));
        	}else {
        		time_text.setText(data.getTime().trim());
        	}
        	
        	
        	// This picker works the same way as the one in the entity-based initData.
        	time_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String[] time = time_text.getText().toString().split(":");
					int hour = 0;
					int second = 0;
					
					try{
						hour = Integer.parseInt(time[0]);
						second = Integer.parseInt(time[1]);
					}catch(Exception e) {
						second = 0;
					}
					  
					final BooleanModel isShowing = new BooleanModel(true);
					
					TimePickerDialog timeDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// the listener may fire twice; only the first call after showing is applied
							if(!isShowing.isValue()) {
								isShowing.setValue(true);
								return;
							}
							
							isShowing.setValue(false);
							
							String timeString = "";
							
							if(hourOfDay < 10) {
								if(minute < 10) {
									timeString = "0"+hourOfDay+":0"+minute;
								}else {
									timeString = "0"+hourOfDay+":"+minute;
								}
							}else {
								if(minute < 10) {
									timeString = hourOfDay+":0"+minute;
								}else {
									timeString = hourOfDay+":"+minute;
								}
							}
							
							time_text.setText(timeString);
						}
						  
					}, hour, second, true);
					if (!timeDialog.isShowing()) {
					    timeDialog.show();
					}
				}
			});

		}else {
        	timeLayout.setVisibility(GONE);
        }
		
		// Copying into a new list treats null child values as no children.
		List<AddStatisticRequest> listChild = new ArrayList<>();
		if(resultData.getChildValues() != null)
			listChild.addAll(resultData.getChildValues());
			
        contentLayout.removeAllViews();
        
        
        if(!listChild.isEmpty()) {
        	for(final AddStatisticRequest datach: listChild) {
        		final StatisticChildParentView child = new StatisticChildParentView(mContext);
        		
        		child.initData(datach);
        		
        		contentLayout.addView(child);
        	}
        }
        
        

    }
    
    /**
     * Checks every child row without stopping at the first empty one; a child that is not a
     * StatisticChildParentView is logged and skipped. With the time row on, blank time text also
     * counts as empty.
     */
    public boolean isFieldEmpty() {
    	boolean emptyField = false;
    	
    	for(int i = 0; i < contentLayout.getChildCount(); i++) {
    		try {
    			StatisticChildParentView form = (StatisticChildParentView) contentLayout.getChildAt(i);
    			if(form.isFieldEmpty())
    				emptyField = true;
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	if(isTimes) {
    		if(time_text.getText().toString().trim().isEmpty())
    			emptyField = true;
    	}
    	
    	return emptyField;
    	
    }
    
    /**
     * Builds a new request from what is on screen now rather than from the request initData
     * received.
     */
    public AddStatistikParentRequest getParentData() {
    	AddStatistikParentRequest request = new AddStatistikParentRequest();
    	if(baseData != null) {
    		request.setChart_info_id(baseData.getId()+"");
    		request.setName_en(baseData.getLabel_en());
    		request.setName_id(baseData.getLabel_id());
    	}else {
    		// With no definition, the displayed title, already capitalized, fills both language
    		// names and the chart id is null.
    		request.setName_en(StringUtil.capitalizeString(field_name.getText().toString()));
    		request.setName_id(StringUtil.capitalizeString(field_name.getText().toString()));
    		
    		request.setChart_info_id(null);
    	}
    	
    	if(isTimes) 
    		request.setTime(time_text.getText().toString());
    	else
    		request.setTime(null);
    	
		List<AddStatisticRequest> mList = new ArrayList<>();
		
		// Children are collected in layout order; a row whose cast fails is logged and left out.
		for(int i = 0; i < contentLayout.getChildCount(); i++) {
			try {
				StatisticChildParentView view = (StatisticChildParentView) contentLayout.getChildAt(i);
				mList.add(view.getData());
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		request.setChildValues(mList);

    	return request;
    }
    
    @Override
    public void onClick(View v) {
    	if(v == deleteBtn) {
    		// The current form state is stored and handed to the delete hook.
    		resultData = getParentData();

    		deleteViewonData(this, resultData);
    	}
    }
    
    public void showDeleteBtn(boolean visible) {
    	if(visible)
    		deleteBtn.setVisibility(VISIBLE);
    	else
    		deleteBtn.setVisibility(GONE);
    }
    
    public void showHeaderView(boolean visible) {
    	if(visible)
    		titleLayout.setVisibility(VISIBLE);
    	else
    		titleLayout.setVisibility(GONE);
    }
    
    /**
     * Receives this view and its data when delete is tapped; it is empty here, so the tap has no
     * effect unless a subclass overrides it.
     */
    protected void deleteViewonData(final StatistikParentView view, AddStatistikParentRequest resultData) {};

	@Override
	public boolean isParent() {
		return true;
	}
	

	public String getTypeName() {
		return field_name.getText().toString();
	}


	@Override
	public AddStatisticRequest getChildData() {
		return null;
	}
}
