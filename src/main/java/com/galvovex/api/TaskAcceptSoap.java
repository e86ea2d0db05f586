/*
 * Calls acceptSoap for one notification id behind a wait dialog, then saves the returned event and
 * records locally. The dialog is shown and the header client built before the background call. The
 * call's response or error text is held in fields until onPostExecute runs on the UI thread. Only
 * after the local writes does the subclass get its success callback; a failure gets a message
 * instead.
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

public abstract class TaskAcceptSoap extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private ProgressAlert loading;
	private String errorMessage = null;

	RestAdapter restAdapter;
	String request;
	TaskDirectScanResponse response;

	public TaskAcceptSoap(Context context){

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
		// The header-carrying client is built on the UI thread, before doInBackground reads
		// restAdapter.
		restAdapter = BaseAPI.getMTAPIWithHeader(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {

		// With no parameters this indexing throws outside the try, so it is not turned into
		// onFailedSoap.
		request = params[0];
		MedicAPI api = restAdapter.create(MedicAPI.class);

		try {

			DirectScanRequest requestx = new DirectScanRequest();
			requestx.setNotification_id(this.request);

			response = api.acceptSoap(requestx, this.request);

		} catch (RetrofitError error) {
			errorMessage = error.getLocalizedMessage();
			return false;
		} catch (Exception e) {
			// Any other exception yields its cause's message. With no cause, the generic text is
			// chosen later.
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

		// The isShowing check avoids dismissing a dialog that is no longer on screen.
		if (loading.isShowing()){
			loading.dismiss();
		}

		if (a) {

			Event db_event = new Event(context);
			Record db_record = new Record(context);

			// A null event or a null record list just skips that write; onSuccessSoap is called
			// either way.
			SyncEventResponse event = response.getEvent();
			if (event != null) {
				db_event.parseEvent(event);
			}

			List<SyncRecordResponse> records = response.getRecords();
			if (records != null) {
				for (SyncRecordResponse entity:records){
					// The account preference is read again for each record rather than once before
					// the loop.
					db_record.parseRecord(entity, APP.getIntPref(context, "current_account"));
				}
			}

			onSuccessSoap(response);

		} else {
			if (errorMessage != null) {
				onFailedSoap(errorMessage);
			} else {
				onFailedSoap(context.getResources().getString(R.string.error_fetching_data));
			}
		}

	}

	protected abstract void onSuccessSoap(TaskDirectScanResponse response);

	protected abstract void onFailedSoap(String error);

}
