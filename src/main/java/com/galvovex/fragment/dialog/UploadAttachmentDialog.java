/*
 * Runs one attachment upload per synced record in parallel and shows their overall progress in a
 * modal dialog. initDialog must supply the records and the RestAdapter before the dialog is
 * created. onCreateDialog then builds the views and calls uploadsData, which registers each
 * TaskSendAttachments in threadList so onDestroy can cancel it. Each task's callback marks its
 * record in statusUploads, counts itself in currentUpload and calls updateProgressBar. That method
 * redraws the percentage, dismisses the dialog once the batch ends with no failure, or shows retry
 * and cancel buttons if one failed. Retry restarts the cycle with only the records not marked
 * successful.
 */
package com.galvovex.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.api.TaskSendAttachments;
import com.galvovex.application.APP;
import com.galvovex.model.Request.CreateAttachmentRequest;
import com.galvovex.model.Response.SyncRecordResponse;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;

public class UploadAttachmentDialog extends DialogFragment {
    private UploadAttachmentListener listener;
    /**
     * Tasks still in flight; registerTask adds each one before it is executed, and the task's own
     * callback removes it.
     */
    protected List<AsyncTask> threadList;
    /**
     * The records to upload; data, statusUploads and record_ids are kept parallel by index, so all
     * three must be rebuilt together whenever data changes.
     */
    ArrayList<SyncRecordResponse> data;
    protected Dialog dialog;
    
    private RestAdapter adapter;
    
    private int totalUploads;
    /**
     * Number of upload callbacks counted so far, failures as well as successes; compared against
     * totalUploads to decide when the batch is finished.
     */
    private int currentUpload;

    ArrayList<Integer> record_ids;
    ArrayList<Boolean> statusUploads;
    
    TextView contentText;
    ProgressBar loadingBar;
    LinearLayout buttonLayout;
    Button retryBtn;
    Button cancelBtn;
    /**
     * Set when an upload in the current batch fails, which makes a finished batch show the retry
     * buttons instead of dismissing.
     */
    boolean shouldRetry;

    /**
     * Held weakly so the dialog does not keep the activity alive; read by isFragmentSafety before
     * views are touched.
     */
    private WeakReference<Activity> wrActivity;

    public void setListener(UploadAttachmentListener listener){
        this.listener = listener;
    }

    /**
     * Must run before the dialog is shown: it resets the counters and builds one false status and
     * one record id per record, in the same order as dataAtts.
     */
    public void initDialog(ArrayList<SyncRecordResponse> dataAtts, RestAdapter adapter){
        this.data = dataAtts;
        this.adapter = adapter;
        shouldRetry = false;
        statusUploads = new ArrayList<>();
        record_ids = new ArrayList<>();
        
        currentUpload = 0;
        totalUploads = data.size();
        
        for(SyncRecordResponse a : dataAtts){
            statusUploads.add(new Boolean(false));
            record_ids.add(new Integer(a.getId()));
        }
    }
    
    /**
     * Both attach overloads store the host activity, so the weak reference is set whichever one
     * the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        wrActivity = new WeakReference<>(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            wrActivity = new WeakReference<>((Activity) context);
        }
    }

    public Activity getWeakReferenceActivity(){
        if(wrActivity == null)
            return null;
        else
            return wrActivity.get();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // Touches outside are ignored and the key listener below swallows Back, so the dialog
        // closes only by dismissal after a successful batch or through the cancel button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.upload_attachment_dialog);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true; // Consumed
                } else {
                    return false; // Did not consume
                }
            }
        });

        // show dialog
        dialog.show();
        initViews();


        retryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps only records whose status is still false; e.g. records A, B, C with
                // statuses true, false, true leave just B, so totalUploads becomes 1 and the
                // rebuilt lists hold one entry each.
                ArrayList<SyncRecordResponse> tempData = new ArrayList<>();
                int c = 0;
                for(Boolean b : statusUploads){
                    if(!b){
                        tempData.add(data.get(c));
                    }
                    c++;
                }
                
                // data is refilled in place rather than replaced, then statusUploads and
                // record_ids are rebuilt from it so their indexes line up again.
                data.clear();
                data.addAll(tempData);
                
                shouldRetry = false;
                statusUploads.clear();
                record_ids.clear();
                
                currentUpload = 0;
                totalUploads = data.size();
                for(SyncRecordResponse a : data){
                    statusUploads.add(new Boolean(false));
                    record_ids.add(new Integer(a.getId()));
                }
                
                buttonLayout.setVisibility(View.GONE);
                loadingBar.setProgress(1);
                loadingBar.setVisibility(View.VISIBLE);
                
                uploadsData();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UploadAttachmentDialog.this.dismiss();
            }
        });

        // Starts the first batch as soon as the views and button listeners exist.
        uploadsData();

        return dialog;
    }
    
    protected void initViews() {
        contentText = (TextView)dialog.findViewById(R.id.attachment_dialog_content);
        loadingBar = (ProgressBar)dialog.findViewById(R.id.attachment_dialog_progress);
        buttonLayout = (LinearLayout)dialog.findViewById(R.id.attachment_dialog_button_layout);
        retryBtn = (Button)dialog.findViewById(R.id.attachment_dialog_retry_button);
        cancelBtn = (Button)dialog.findViewById(R.id.attachment_dialog_cancel_button);
    }
    
    /**
     * Draws the starting state first. With null data both counts are zeroed, which
     * updateProgressBar treats as finished and, with no failure recorded, dismisses the dialog. An
     * empty list ends the same way because totalUploads is already 0.
     */
    private void uploadsData(){
        updateProgressBar();
        
        if(data == null){
            currentUpload = 0;
            totalUploads = 0;
            updateProgressBar();
            return;
        }
        
        // Each record gets its own task on the shared thread pool, so uploads proceed concurrently
        // and their callbacks can arrive in any order.
        for(SyncRecordResponse a : data) {
            TaskSendAttachments createTask = new TaskSendAttachments(getActivity(), adapter) {
                @Override
                protected void onSuccessCreateAttachments(int recordID) {
                    removeTask(this);
                    
                    if(isFragmentSafety()) {
                        // indexOf finds the first matching id, so if two records share an id only
                        // the first is marked; an id not in the list is logged and left unmarked
                        // but still counts toward currentUpload.
                        int currIndex = record_ids.indexOf(new Integer(recordID));
                        APP.logError("ATTACHMENT RECORD : "+recordID+" with Index : "+currIndex);
                        
                        if(currIndex >= 0){
                            APP.logError("STATUS : SUCCESS");
                            statusUploads.set(currIndex, new Boolean(true));
                        } else {
                            APP.logError("STATUS : FAILED");
                        }

                        currentUpload++;
                        updateProgressBar();
                    } else {
                        // When the fragment can't be updated, the success is still counted but
                        // shouldRetry is set.
                        shouldRetry = true;
                        currentUpload++;
                    }
                }

                @Override
                protected void onFailedCreateAttachments(String errDesc, int recordID) {
                    removeTask(this);

                    if(isFragmentSafety()) {
                        APP.logError("ATTACHMENT RECORD : "+recordID+" FAILED");
                        APP.logError("THE ERROR IS : "+errDesc);
                        shouldRetry = true;
                        currentUpload++;
                        updateProgressBar();
                    }
                }
            };

            // The request carries the whole record and its id; the callbacks receive a record id,
            // which is looked up in record_ids.
            CreateAttachmentRequest temp = new CreateAttachmentRequest();
            temp.setRecords(a);
            temp.setRecord_id(a.getId());

            registerTask(createTask);
            createTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp);
        }
    }
    
    /**
     * A zero total is turned into 1 of 1, so an empty batch counts as complete instead of dividing
     * by zero.
     */
    private void updateProgressBar(){
        double curr = Double.parseDouble(""+currentUpload);
        double total = Double.parseDouble(""+totalUploads);
        
        if(total == 0){
            curr = 1;
            total = 1;
        }
        
        if(isFragmentSafety()) {
            // Completion is tested as curr >= total, so extra callbacks past the total also land
            // here.
            if (curr >= total) {
                // check failed or success
                if (shouldRetry) {
                    // some upload failed
                    buttonLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    contentText.setText(getResources().getString(R.string.attachment_failed_content));
                } else {
                    // dismiss, because all is success
                    this.dismissAllowingStateLoss();
                }
            } else {
                // update progressbar
                Double resBar = (curr / total) * 100.0;
                // Example: 1 of 3 done gives 33.333…, so the bar is set to 33 and
                // DecimalFormat("0.##") shows "33.33%".
                Integer a = resBar.intValue();
                loadingBar.setProgress(a.intValue());

                DecimalFormat form = new DecimalFormat("0.##");
                String roundThis = form.format(resBar);

                contentText.setText(getResources().getString(R.string.attachment_upload_content) + " (" + roundThis + "%)");
            }
        }
         
    }
    
    /**
     * Notifies the listener on every dismissal, whether the batch succeeded or the user pressed
     * cancel.
     */
    @Override
    public void onDismiss(DialogInterface callback) {
        super.onDismiss(callback);
        if(listener != null){
            listener.onDismisDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight uploads when the dialog is destroyed. Clearing the list makes later
        // removeTask calls no-ops.
        if(threadList != null){
            for(AsyncTask task : threadList){
                if(task != null){
                    try {
                        if(task.getStatus() == AsyncTask.Status.RUNNING)
                            task.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            threadList.clear();
        }
    }

    /**
     * Creates the list lazily; every task is registered before it is started so onDestroy can find
     * it.
     */
    public void registerTask(AsyncTask task){
        if(threadList == null){
            threadList = new ArrayList<>();
        }

        threadList.add(task);
    }
    /**
     * Called by each callback so finished tasks drop out of the list that onDestroy walks.
     */
    public void removeTask(AsyncTask task){
        if(threadList != null){
            threadList.remove(task);
        }
    }

    /**
     * True only while the host activity is still referenced, not finishing, and the fragment is
     * added; callbacks check it before touching views, and updateProgressBar checks it before any
     * UI or resource access.
     */
    public boolean isFragmentSafety() {
        return getWeakReferenceActivity() != null && !getWeakReferenceActivity().isFinishing() && isAdded();
    }

    public interface UploadAttachmentListener{
        void onDismisDialog();
    }
}
