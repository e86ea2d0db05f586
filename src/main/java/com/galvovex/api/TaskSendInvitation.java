/*
 * Sends an invitation to the server in the background while a please-wait ProgressAlert is shown,
 * then reports the APIBaseResponse or an error text to the subclass. onPreExecute shows the alert
 * and builds the adapter from BaseAPI.getAPIWithoutVersion. doInBackground gathers the stored
 * token and the active profile id, then makes the blocking sendInvitation call. onPostExecute
 * closes the alert before running either callback.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Request.InvitationModel;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * To be extended by UI Classes who want to send invitation
 */
public abstract class TaskSendInvitation extends AsyncTask<InvitationModel, Void, Boolean> {

    private String errorMessage = null;
    private Context context;
    InvitationModel request;
    APIBaseResponse response;
    RestAdapter restAdapter;
    private ProgressAlert loading;
    private Profile profileDB;

    public TaskSendInvitation(Context _context) {
        this.context = _context;
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.please_wait));
        profileDB = new Profile(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();
        restAdapter = BaseAPI.getAPIWithoutVersion(context);
    }

    @Override
    protected Boolean doInBackground(InvitationModel... invitationModel) {
        request = invitationModel[0];

        MedicAPI api = restAdapter.create(MedicAPI.class);
        // The token comes from the "token" string preference and is passed unchanged as the first
        // argument of sendInvitation.
        String token = APP.getStringPref(context, "token");

        // The active profile is the first profile listed for the account id stored in the
        // "current_account" int preference. With no profiles the id "0" is sent; if the first
        // profile's id is 12, "12" is sent.
        List<ProfileEntity> myProfiles = profileDB.getAllAccountProfiles(APP.getIntPref(context,
                "current_account"));
        String activeProfileId = "0";
        if (!myProfiles.isEmpty()) {
            activeProfileId = "" + myProfiles.get(0).getId();
        }

        try {
            response = api.sendInvitation(token, activeProfileId, request);
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A cause-less exception leaves errorMessage null, which makes onPostExecute report
            // error_fetching_data.
            if (e.getCause() != null)
                errorMessage = e.getCause().getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (loading.isShowing()) {
            loading.dismiss();
        }

        // The alert is already dismissed at this point, so the subclass callbacks run without it
        // on screen.
        if (success) {
            onSuccessSendInvitation(response);
        } else {
            if (errorMessage != null) {
                onFailedSendInvitation(errorMessage);
            } else {
                onFailedSendInvitation(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessSendInvitation(APIBaseResponse response);

    protected abstract void onFailedSendInvitation(String errorMessage);
}
