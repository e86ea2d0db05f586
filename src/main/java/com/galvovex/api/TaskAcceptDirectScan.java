/*
 * Accepts a direct scan for one notification id and stores what the server returns. onPreExecute
 * shows a wait dialog and builds the RestAdapter. doInBackground makes the blocking call and keeps
 * either the response or an error text in fields. onPostExecute, on the UI thread, dismisses the
 * dialog, writes the returned event and records into the local database, then calls exactly one of
 * the two abstract callbacks.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Event;
import com.galvovex.database.Record;
import com.galvovex.model.Request.DirectScanRequest;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.model.Response.TaskDirectScanResponse;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAcceptDirectScan extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private ProgressAlert loading;
	private String errorMessage = null;

	RestAdapter restAdapter;
	String request;
	TaskDirectScanResponse response;

	public TaskAcceptDirectScan(Context context){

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
		// Built here because AsyncTask runs onPreExecute before doInBackground, which reads this
		// field.
		restAdapter = BaseAPI.getMTAPIWithHeader(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {

		// Only the first parameter is used. Executing with no arguments throws here, before the
		// try, so it never reaches the failure callback.
		request = params[0];
		MedicAPI api = restAdapter.create(MedicAPI.class);

		try {

			DirectScanRequest requestx = new DirectScanRequest();
			// The same id goes both into the request body and into the call as a separate
			// argument.
			requestx.setNotification_id(this.request);

			response = api.acceptDirectScan(requestx, this.request);

		} catch (RetrofitError error) {
			errorMessage = error.getLocalizedMessage();
			return false;
		} catch (Exception e) {
			// With no cause, errorMessage stays null, and onPostExecute falls back to the generic
			// error_fetching_data text.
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

		if (a) {

			Event db_event = new Event(context);
			Record db_record = new Record(context);

			SyncEventResponse event = response.getEvent();
			// The event and the records are each optional. A null skips that storage step, and the
			// success callback still runs.
			if (event != null) {
				db_event.parseEvent(event);
			}

			List<SyncRecordResponse> records = response.getRecords();
			if (records != null) {
				for (SyncRecordResponse entity:records){
					// Each record is stored under the account id read from the "current_account"
					// preference at this moment.
					db_record.parseRecord(entity, APP.getIntPref(context, "current_account"));
				}
			}

			onSuccessDirectScan(response);

		} else {
			if (errorMessage != null) {
				onFailedDirectScan(errorMessage);
			} else {
				onFailedDirectScan(context.getResources().getString(R.string.error_fetching_data));
			}
		}

	}

	protected abstract void onSuccessDirectScan(TaskDirectScanResponse response);

	protected abstract void onFailedDirectScan(String error);

}
