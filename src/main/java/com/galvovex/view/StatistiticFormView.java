/*
 * Abstract LinearLayout base for statistic form blocks, each giving validation, a title and
 * exported data; isParent tells which of the two data getters a form fills.
 */
package com.galvovex.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.galvovex.model.AddStatistikParentRequest;
import com.galvovex.model.Request.AddStatisticRequest;

public abstract class StatistiticFormView extends LinearLayout {

	public StatistiticFormView(Context context) {
		super(context);
	}

	public abstract boolean isFieldEmpty();
	public abstract AddStatistikParentRequest getParentData();
	public abstract AddStatisticRequest getChildData();
	
	public abstract boolean isParent();

	public abstract String getTypeName();
}
