/*
 * Logs in with an access code on a background thread. The single string argument is wrapped into a
 * LoginAccessCodeRequest and sent, and the result is delivered through two abstract callbacks. The
 * response type is LoginResponse, the same one the credential login uses. The adapter comes from
 * the header-carrying factory in onPreExecute, and the response or error text is kept in fields
 * until onPostExecute.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.LoginAccessCodeRequest;
import com.galvovex.model.Response.LoginResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskLoginAccessCode extends AsyncTask<String, Void, Boolean> {

    private RestAdapter restAdapter;
    private Context context;

    private String errorMessage;

    private LoginResponse response;

    public TaskLoginAccessCode(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        MedicAPI api = restAdapter.create(MedicAPI.class);

        // The code is placed into the request as given. The task does no trimming or validation,
        // so an empty code is still sent to the server.
        String accessCode = params[0];
        LoginAccessCodeRequest request = new LoginAccessCodeRequest();
        request.setAccess_code(accessCode);

        try {
            // Any failure, including a missing argument, is already past by this point or is
            // caught below. Either way it ends in onFailedLoginAccessCode rather than reaching the
            // success callback.
            response = api.sendLoginAccessCode(request);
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
        if(status){
            onSuccessLoginAccessCode(response);
        }else{
            if(errorMessage != null){
                // The failure callback always gets non-null text: the captured message if there is
                // one, otherwise the generic error resource.
                onFailedLoginAccessCode(errorMessage);
            }else{
                onFailedLoginAccessCode(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessLoginAccessCode(LoginResponse response);
    protected abstract void onFailedLoginAccessCode(String message);
}
