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

/**
 * Rejects a statistics notification on the server and, on success, deletes the local notification
 * with the same id. The constructor prepares a please-wait ProgressAlert that onPreExecute shows,
 * together with building the adapter, and that onPostExecute dismisses. The id passed to execute
 * is saved in the request field during the background call so that the UI-thread completion step
 * can reuse it for the local delete and the callbacks.
 */
public abstract class TaskRejectStatistik extends AsyncTask<String, Void, Boolean> {
  RestAdapter restAdapter;
  APIBaseResponse response;
  String request;
  private String errorMessage = null;
  private Context context;
  private com.galvovex.view.ProgressAlert loading ;
  public TaskRejectStatistik(Context context){
    this.context = context;
    loading = new ProgressAlert(context);
    loading.setTitleAndContent(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.please_wait));
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    loading.show();
    restAdapter = BaseAPI.getMTAPIWithHeader(context);
  }

  @Override protected Boolean doInBackground(String... params) {
    request = params[0];

    // restAdapter is only non-null after onPreExecute, so the task has to be started through
    // execute.
    MedicAPI api = restAdapter.create(MedicAPI.class);
    try{
      DirectScanRequest request1 = new DirectScanRequest();
      request1.setNotification_id(request);
      // The notification id is placed in the request body and also passed as the second argument
      // of rejectStatistik.
      response = api.rejectStatistik(request1,request);
    }catch (RetrofitError e){
      errorMessage = e.getLocalizedMessage();
      return false;
    }catch (Exception e){
      if(e.getCause() != null){
        errorMessage = e.getCause().getMessage();
      }
      return false;
    }
    return true;
  }

  @Override
  protected void onPostExecute(Boolean success) {
    super.onPostExecute(success);
    if(loading.isShowing()){
      loading.dismiss();
    }
    if(success){
      Notification notif = new Notification(context);
      // parseInt requires a decimal id such as "8". The row is removed before onSuccessRejected,
      // so the subclass sees the local notification list without it.
      notif.deleteNotification(Integer.parseInt(request));
      onSuccessRejected(response);
    }else{
      if(errorMessage != null){
        onFailedRejected(errorMessage);
      }else{
        onFailedRejected(context.getResources().getString(R.string.error_fetching_data));
      }
    }
  }

  protected abstract void onSuccessRejected (APIBaseResponse response);
  protected abstract void onFailedRejected (String errorMessage);
}
