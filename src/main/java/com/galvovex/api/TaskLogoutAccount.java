/*
 * Logs the accounts out through a server call while a progress dialog is shown. It reports either
 * the server's message text or an error text to a subclass. The dialog is built in the
 * constructor, shown in onPreExecute after the adapter is created, and dismissed in onPostExecute
 * before either callback. The call takes no arguments from execute, so any strings passed in are
 * ignored.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.DeleteResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskLogoutAccount extends AsyncTask<String, Void, Boolean> {

    private RestAdapter restAdapter;
    private Context context;

    private String errorMessage;

    private DeleteResponse response;

    private ProgressAlert loading;

    public TaskLogoutAccount(Context context) {
        this.context = context;
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(R.string.alert),
                context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
        // Shown only after the adapter is ready. The dialog is visible from here until
        // onPostExecute dismisses it, on both outcomes.
        loading.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        MedicAPI api = restAdapter.create(MedicAPI.class);

        try {
            // The logout call takes no profile or account id, and its DeleteResponse is kept for
            // onPostExecute.
            response = api.logoutAccounts();
        }catch (RetrofitError e){
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e){
            if(e.getCause() != null){
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        // The isShowing check avoids calling dismiss on a dialog that is already closed.
        // Dismissing before the callbacks means they never run with the dialog up.
        if(loading.isShowing()){
            loading.dismiss();
        }
        if(status){
            // Only the message text of the DeleteResponse reaches the subclass. The rest of the
            // response is not passed on.
            onSuccessLogout(response.getMessage());
        }else{
            if(errorMessage != null){
                onFailedLogout(errorMessage);
            }else{
                onFailedLogout(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessLogout(String message);
    protected abstract void onFailedLogout(String message);

}
