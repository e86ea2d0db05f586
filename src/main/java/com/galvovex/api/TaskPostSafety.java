/*
 * Posts one SafetyRequest to the server off the UI thread and reports the outcome to a subclass
 * through two abstract callbacks. onPreExecute builds the RestAdapter, and doInBackground uses it
 * for the blocking sendSafety call, storing either the response or an error text in fields.
 * onPostExecute reads those fields to pick a callback. Because the adapter is made in
 * onPreExecute, the task must be started through execute, which runs that step first.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.SafetyRequest;
import com.galvovex.model.Response.surgery.AddSurgeryResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * To be extended by UI Classes who want to post a safety data
 */
public abstract class TaskPostSafety extends AsyncTask<SafetyRequest, Void, Boolean> {

	private RestAdapter restAdapter;
	private AddSurgeryResponse response;
	private String errorMessage;
	private Context context;

	public TaskPostSafety(Context _context) {
		this.context = _context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		restAdapter = BaseAPI.getMTAPIV9(context);
	}

	@Override
	protected Boolean doInBackground(SafetyRequest... requests) {
		MedicAPI api = restAdapter.create(MedicAPI.class);
		// At least one request must be passed to execute; any further requests are ignored.
		SafetyRequest request = requests[0];

		try {
			response = api.sendSafety(request);
		} catch (RetrofitError e) {
			errorMessage = e.getLocalizedMessage();
			return false;
		} catch (Exception e) {
			if (e.getCause() != null){
				errorMessage = e.getCause().getMessage();
			}
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		if (success){
			onSuccessPostSafety(response);
		} else {
			if (errorMessage != null){
				onFailedPostSafety(errorMessage);
			} else {
				onFailedPostSafety(context.getResources().getString(R.string.error_fetching_data));
			}
		}
	}

	protected abstract void onSuccessPostSafety(AddSurgeryResponse response);
	protected abstract void onFailedPostSafety(String errorMessage);

}
