/*
 * Accepts a health status for one notification id, using the same dialog, background call and
 * UI-thread result steps as the other accept tasks. On success with a non-null health_status, it
 * stores data in this order: the first SOAP entry's event and that event's records, then the
 * health status's own records, then its statistics, and finally calls the success callback. A
 * successful call whose health_status is null is reported through the failure callback. Because
 * errorMessage is still null in that case, the message is the generic one.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.ChartVisual;
import com.galvovex.database.Event;
import com.galvovex.database.Record;
import com.galvovex.model.Request.DirectScanRequest;
import com.galvovex.model.Response.AcceptHealthStatusResponse;
import com.galvovex.model.Response.AddStatistikResponse;
import com.galvovex.model.Response.SOAPModel;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAcceptHealthStatus extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private ProgressAlert loading;
	private String errorMessage = null;

	RestAdapter restAdapter;
	String request;
	AcceptHealthStatusResponse response;

	public TaskAcceptHealthStatus(Context context){

		this.context = context;
		loading = new ProgressAlert(context);
		loading.setTitleAndContent(
				context.getResources().getString(R.string.alert),
				context.getResources().getString(R.string.please_wait));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loading.show();
		restAdapter = BaseAPI.getMTAPIWithHeader(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {

		request = params[0];
		MedicAPI api = restAdapter.create(MedicAPI.class);

		try {

			DirectScanRequest requestx = new DirectScanRequest();
			requestx.setNotification_id(this.request);

			response = api.acceptHealthStatus(requestx, this.request);

		} catch (RetrofitError error) {
			errorMessage = error.getLocalizedMessage();
			return false;
		} catch (Exception e) {
			if (e.getCause() != null) {
				errorMessage = e.getCause().getMessage();
			}
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean a) {
		super.onPostExecute(a);

		if (loading.isShowing()){
			loading.dismiss();
		}

		// Thanks to short-circuiting, response is only dereferenced when the call succeeded, so a
		// failed call with no response does not throw here.
		if (a && response.getHealth_status() != null) {

			ChartVisual db_visual = new ChartVisual(context);
			Event db_event = new Event(context);
			Record db_record = new Record(context);

			SOAPModel soap = null;

			// Only the first SOAP entry is used. A null or empty list leaves soap null and skips
			// the whole event step.
			if (response.getHealth_status().getSoaps() != null){
				if (response.getHealth_status().getSoaps().size() > 0){
					soap = response.getHealth_status().getSoaps().get(0);
				}
			}

			if (soap != null) {

				// A single event field takes priority over the events list. For example, a soap
				// whose event is null and whose events are [e1, e2] stores only e1.
				SyncEventResponse event = null;
				if (soap.getEvent() != null) {
					event = soap.getEvent();
				} else {
					if (soap.getEvents() != null){
						if (soap.getEvents().size() > 0) {
							event = soap.getEvents().get(0);
						}
					}
				}

				if (event != null) {

					/**
					 * Parse data soap
					 */

					if (event != null) {
						db_event.parseEvent(event);
					}

					List<SyncRecordResponse> records = event.getRecords();
					if (records != null) {
						for (SyncRecordResponse entity : records) {
							// Records nested in the event are stamped with that event's id before
							// saving.
							entity.setEvent_id(event.getId());
							db_record.parseRecord(entity, APP.getIntPref(context, "current_account"));
						}
					}

				}

			}

			// This list is a separate variable from the nested one above, which is scoped to its
			// block. These top-level records are saved without having an event id set here.
			List<SyncRecordResponse> records = response.getHealth_status().getRecords();
			if (records != null) {
				for (SyncRecordResponse entity:records){
					db_record.parseRecord(entity, APP.getIntPref(context, "current_account"));
				}
			}

			List<AddStatistikResponse> charts = response.getHealth_status().getStatistics();
			if (charts != null) {
				for (AddStatistikResponse entity:charts){
					// Each statistic entry goes to the chart table through parseChartWithChilds,
					// one entry at a time.
					db_visual.parseChartWithChilds(entity);
				}
			}

			onSuccessAcceptHealthStatus(response);

		} else {
			if (errorMessage != null) {
				onFailedAcceptHealthStatus(errorMessage);
			} else {
				onFailedAcceptHealthStatus(context.getResources().getString(R.string.error_fetching_data));
			}
		}

	}

	protected abstract void onSuccessAcceptHealthStatus(AcceptHealthStatusResponse response);

	protected abstract void onFailedAcceptHealthStatus(String error);

}
