/*
 * Rejects a direct-scan notification on the server and, on success, removes the matching
 * notification from the local database. The constructor prepares a please-wait ProgressAlert,
 * which is shown in onPreExecute and dismissed in onPostExecute before either callback runs. The
 * notification id passed to execute is kept in the request field: doInBackground stores it and
 * sends it, and onPostExecute parses it again for the local delete.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Notification;
import com.galvovex.model.Request.DirectScanRequest;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskRejectDirectSCan extends AsyncTask<String, Void, Boolean> {

  RestAdapter restAdapter;
  APIBaseResponse response;
  String request;
  private String errorMessage = null;
  private Context context;
  private ProgressAlert loading;

  public TaskRejectDirectSCan(Context context) {
    this.context = context;
    loading = new ProgressAlert(context);
    loading.setTitleAndContent(context.getResources().getString(R.string.alert),
        context.getResources().getString(R.string.please_wait));
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    loading.show();
    restAdapter = BaseAPI.getMTAPIWithHeader(context);
  }

  @Override protected Boolean doInBackground(String... params) {
    request = params[0];

    MedicAPI api = restAdapter.create(MedicAPI.class);
    try {
      DirectScanRequest request1 = new DirectScanRequest();
      // The same id goes into the request body and is also passed as the second argument of
      // rejectDirectScan.
      request1.setNotification_id(request);
      response = api.rejectDirectScan(request1,request);
    } catch (RetrofitError e) {
      errorMessage = e.getLocalizedMessage();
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
  protected void onPostExecute(Boolean success) {
    super.onPostExecute(success);
    // The alert is closed whichever outcome follows, and only if it is still showing.
    if (loading.isShowing()) {
      loading.dismiss();
    }
    if (success) {
      Notification notif = new Notification(context);
      // The id must be a decimal integer string such as "42" for parseInt to succeed. The local
      // row is deleted before the subclass callback, so the callback runs with the notification
      // already gone.
      notif.deleteNotification(Integer.parseInt(request));
      onSuccessRejectDirectScan(response);
    } else {
      if (errorMessage != null) {
        onFailedRejectDirectScan(errorMessage);
      } else {
        onFailedRejectDirectScan(context.getResources().getString(R.string.error_fetching_data));
      }
    }
  }

  protected abstract void onSuccessRejectDirectScan(APIBaseResponse response);

  protected abstract void onFailedRejectDirectScan(String errorMessage);
}
