/*
 * Sends a message to a doctor as a multipart upload on a background thread and reports the outcome
 * through two overridable callbacks on the UI thread. onPreExecute builds the REST adapter.
 * doInBackground turns the first request into multipart form parts and calls the sendMessage
 * endpoint. onPostExecute then passes either the stored response or an error text to the
 * callbacks, and the fields response and errorMessage carry those results from the background step
 * to it.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.galvovex.R;
import com.galvovex.model.Request.SendMessageRequest;
import com.galvovex.model.Response.SendMessageResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public abstract class TaskSendMessage extends AsyncTask<SendMessageRequest, Void, Boolean>{

    /**
     * Set only on failure; when it stays null, onPostExecute falls back to the generic
     * error_fetching_data string.
     */
    private String errorMessage;
    private Context context;
    private RestAdapter restAdapter;
    private SendMessageResponse response;

    public TaskSendMessage(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(SendMessageRequest... params) {
        MedicAPI service = restAdapter.create(MedicAPI.class);
        // Only the first request is used; any further arguments passed to execute are ignored.
        MultipartTypedOutput data = convertData(params[0]);
        try{
            response = service.sendMessage(data);
        }catch (RetrofitError retro){
            errorMessage = retro.getLocalizedMessage();
            return false;
        }catch (Exception e){
            // An exception with no cause leaves errorMessage null, which later leads to the
            // generic error text.
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean) {
            onSuccessSendMessage(response);
        } else {
            if(errorMessage != null)
                onFailedSendMessage(errorMessage);
            else
                onFailedSendMessage(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    //convert request: send message
    private MultipartTypedOutput convertData(SendMessageRequest messageRequest){
        boolean content_isNull, attachment_isNull, pdf_isNull;

        //digunakan untuk menentukan index
        int content_index = -1, attachment_index = -1, pdf_index = -1;
        // Next free message slot: each item that is present takes the current value and then bumps
        // it, so the used indexes stay consecutive from 0 with no gaps.
        int last_index = 0;

        //check isNull
        content_isNull = (messageRequest.getContent()==null || messageRequest.getContent().isEmpty())?true:false;
        attachment_isNull = (messageRequest.getAttachment()==null)?true:false;
        // A pdf URL that fails URLUtil.isValidUrl is dropped in the same way as a null one.
        pdf_isNull = (messageRequest.getPdfUrl()==null || !URLUtil.isValidUrl(messageRequest.getPdfUrl()))?true:false;

        //setting index
        if(!content_isNull){
            content_index = last_index;
            last_index = last_index+1;
        }

        if(!attachment_isNull){
            attachment_index = last_index;
            last_index = last_index + 1;
        }

        if(!pdf_isNull){
            pdf_index = last_index;
            last_index = last_index + 1;
        }

        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("doctor_id", new TypedString(""+messageRequest.getDoctor_id()));
        data.addPart("profile_id", new TypedString(""+messageRequest.getProfile_id()));

        //jika content ada
        if(!content_isNull){
            data.addPart("messages[" + content_index + "][content]", new TypedString(messageRequest.getContent()));
        }

        //jika attachment ada
        if(!attachment_isNull){
            data.addPart("messages[" + attachment_index + "][attachment]", messageRequest.getAttachment());
        }

        //jika pdfUrl ada
        if(!pdf_isNull){
            data.addPart("messages[" + pdf_index + "][pdf_url]", new TypedString(messageRequest.getPdfUrl()));
        }

        return data;
    }

    //on callback
    protected void onSuccessSendMessage(SendMessageResponse response){

    }

    /**
     * Empty default hook that subclasses override; the text it receives is never null, because
     * onPostExecute substitutes the generic string.
     */
    protected void onFailedSendMessage(String errorMessage){

    }
}
