/*
 * Uploads the attachments of one record as a multipart request, then rebuilds that record's stored
 * attachments and photo from the server's reply. The RestAdapter comes in through the constructor,
 * so it must be ready before execute. convertData turns the request's attachment list into parts,
 * and doInBackground posts them under the record id. On the UI thread, onPostExecute stores the
 * returned attachments, picks a photo URL and upserts the record. Both callbacks receive the
 * record id so the caller can tell which upload finished.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Attachment;
import com.galvovex.database.Record;
import com.galvovex.entities.RecordEntity;
import com.galvovex.model.Request.CreateAttachmentRequest;
import com.galvovex.model.Response.CreateAttachmentResponse;
import com.galvovex.model.Response.SyncAttachmentResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * To be extended by UI Classes who want to send attachment request
 */
public abstract class TaskSendAttachments extends AsyncTask<CreateAttachmentRequest, Void, Boolean> {

  private String errorMessage = null;
  private Context context;
  CreateAttachmentRequest request;
  CreateAttachmentResponse response;
  RestAdapter restAdapter;
  Record recordDB;
  Attachment attachmentDB;

  public TaskSendAttachments(Context context, RestAdapter restAdapter) {
    this.context = context;
    this.restAdapter = restAdapter;
    recordDB = new Record(context);
    attachmentDB = new Attachment(context);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override protected Boolean doInBackground(CreateAttachmentRequest... requests) {
    request = requests[0];

    MedicAPI api = restAdapter.create(MedicAPI.class);
    MultipartTypedOutput mtOutput = convertData(request);
    try {
      // The integer record id is turned into a string with + "" for the path argument.
      response = api.addAttachments(request.getRecord_id() + "", mtOutput);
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
    if (success) {
      RecordEntity record = recordDB.getRecordById(request.getRecord_id());
      List<SyncAttachmentResponse> attachments = response.getAttachments();

      // choose the first image URL from server
      String imageURL = "";
      boolean createPhotoURL = false;
      boolean isFirstItem = true;
      int lastUpdatedItemID = 0;
      // Stored attachments for the record are deleted before the null check. A reply with a null
      // list therefore leaves the record with no stored attachments and its photo unchanged.
      attachmentDB.deleteAttachmentDatabyRecord(record);
      if (attachments != null && !attachments.isEmpty()) {
        APP.logError("URL IMAGE RESPONSE : " + attachments.get(0)
            .getImage_url());
      }
      if (attachments != null) {
        // check for URL
        for (SyncAttachmentResponse attachment : attachments) {
          if (attachment != null) {
            if (isFirstItem) {
              isFirstItem = false;
              lastUpdatedItemID = attachment.getId();
            }

            if (lastUpdatedItemID >= attachment.getId()) {
              createPhotoURL = false;
            }

            if (!createPhotoURL) {
              if (!StringUtil.checkNullString(attachment.getResource_status())
                  .equalsIgnoreCase("deleted")) {
                createPhotoURL = true;
                lastUpdatedItemID = attachment.getId();
                // The thumbnail URL is preferred, then the image URL, then the file URL, each used
                // only when the earlier ones are empty.
                imageURL = attachment.getThumbnail_url();
                if (StringUtil.checkNullString(imageURL).isEmpty()) {
                  imageURL = attachment.getImage_url();
                  if (StringUtil.checkNullString(imageURL).isEmpty()) {
                    imageURL = attachment.getFile_url();
                  }
                }
              }
            }
            // Every non-null attachment is stored, including deleted ones; the deleted status only
            // excludes them from the photo choice.
            attachmentDB.parseAttachments(attachment, record);
          }
        }
        // If no attachment qualified, imageURL is still empty and the record's photo is set to
        // that empty string.
        record.setPhoto(imageURL);
        recordDB.upsertToDatabase(record);
      }
      onSuccessCreateAttachments(request.getRecord_id());
    } else {
      if (errorMessage != null) {
        onFailedCreateAttachments(errorMessage, request.getRecord_id());
      } else {
        onFailedCreateAttachments(context.getResources().getString(R.string.error_fetching_data),
            request.getRecord_id());
      }
    }
  }

  protected abstract void onSuccessCreateAttachments(int record_id);

  protected abstract void onFailedCreateAttachments(String errorMessage, int record_id);

  private MultipartTypedOutput convertData(CreateAttachmentRequest createAttachmentRequest) {
    MultipartTypedOutput result = new MultipartTypedOutput();
    String paramMust = "";
    result.addPart("param_must", new TypedString(paramMust));
    // set attachments
    List<SyncAttachmentResponse> attachments = createAttachmentRequest.getRecords().getAttachments();
    if (attachments != null && attachments.size() > 0) {
      for (int i = 0; i < attachments.size(); i++) {
        SyncAttachmentResponse attch = attachments.get(i);

        String file_paths = StringUtil.checkNullString(attch.getFile_paths());
        // local files are uploaded, remote ones are referenced by id
        if (!file_paths.contains("www.") && !file_paths.contains("http") && !file_paths.contains("localhost")) {
          APP.log("attachments[][file] " + file_paths);
          if (file_paths.contains(".pdf")) {
            result.addPart("attachments[" + i + "][file]", FunctionUtil.makePDFTypedFile(file_paths));
          } else if (FunctionUtil.isVideoFile(file_paths)) {
            result.addPart("attachments[" + i + "][file]", FunctionUtil.makeVideoTypedFile(file_paths));
          } else {
            result.addPart("attachments[" + i + "][file]", FunctionUtil.makeTypedFile(file_paths));
          }
        } else {
          APP.log("attachments[" + i + "][id] " + attch.getId());
          result.addPart("attachments[" + i + "][id]", new TypedString(attch.getId() + ""));

          if (attch.isDestroy()) {
            APP.log("attachments[" + i + "][_destroy] true");
            result.addPart("attachments[" + i + "][_destroy]", new TypedString("1"));
          } else {
            APP.log("attachments[" + i + "][_destroy] false");
            result.addPart("attachments[" + i + "][_destroy]", new TypedString("0"));
          }
        }
      }
    }

    return result;
  }
}
