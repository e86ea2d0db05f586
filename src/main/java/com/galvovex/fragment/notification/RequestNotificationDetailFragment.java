/*
 * Shows one notification that asks for answers to a set of medical history questions, along with
 * the sender profile, optional photo attachments and buttons to proceed or dismiss. onCreate reads
 * the profile and notification ids from the arguments and opens the local database helpers. Each
 * onResume calls updateUI, which sets up the action bar, sizes the photo area and starts a
 * background fetch of the notification detail. The fetched model is stored locally, drives the
 * photo views and fills the requested question ids, and refreshData then reads the notification
 * back from the local store to fill the text. Proceed turns the question ids into rows for a
 * medical history form, while dismiss calls the server and pops this fragment once the
 * confirmation snackbar goes away.
 */
package com.galvovex.fragment.notification;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.adapter.PhotoPromotionAdapter;
import com.galvovex.api.TaskDismissNotification;
import com.galvovex.api.TaskGetNotificationDetail;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.MedicalHistory;
import com.galvovex.database.MedicalQuestion;
import com.galvovex.database.Notification;
import com.galvovex.database.Profile;
import com.galvovex.entities.MedicalHistoryEntity;
import com.galvovex.entities.MedicalQuestionEntity;
import com.galvovex.entities.NotificationEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.MedicalHistoryRequestModel;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.model.Response.MedicalHistoryResponse;
import com.galvovex.model.Response.NotificationModel;
import com.galvovex.util.DateUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RequestNotificationDetailFragment extends BaseFragmentWithActionBar {

    /**
     * Argument keys for the two ints read in onCreate. Arguments must be supplied, because
     * updateUI reads the profile that is loaded from PROFILE_ID.
     */
    public static final String PROFILE_ID = "profileId";
    public static final String NOTIFICATION_ID = "notificationId";
    private DashboardActivity dashboardActivity;
    private TextView _notificationTitle,_profileName, _notificationDate, _notificationContent,photoCounts;
    private Button _notificationButton,_reminderButton,_dissmissButton;
    private ProfileEntity profile;
    /**
     * requestId is copied from the medical history request in the fetched detail and passed to the
     * form as REQUEST_ID. It stays 0 if no fetched detail has carried a request.
     */
    private int profileId,notificationId,requestId;
    private NotificationEntity notification;
    private Profile profileDB;
    private Notification notificationDB;
    private ImageView _profileAvatar,photoImageView;
    private CoordinatorLayout _layout;
    private RelativeLayout photoLayout;
    /**
     * _layout2 holds the notification body. updateUI hides it, and refreshData shows it again once
     * the fetch ends, whether it succeeded or failed.
     */
    private LinearLayout nextPhotoBtn,prevPhotoBtn,_layout2,_reminderLayout;
    private RelativeLayout photoSingleLayout;
    /**
     * Attachment URLs. The list starts empty in onCreate and is replaced by the server list only
     * when that list has at least one entry.
     */
    private List<String> urlData;
    private ViewPager photoPager;
    private PhotoPromotionAdapter adapter;
    /**
     * Question ids from the medical history request, in server order. The list is rebuilt on each
     * successful fetch.
     */
    private List<Integer> historyIdList;
    private MedicalHistory historyDB;
    private MedicalQuestion questionDB;
    /**
     * True when the request state is exactly "answered". In that case the proceed button shows an
     * alert instead of opening the form.
     */
    private boolean isAnswered;
    /**
     * Local question entities for the requested ids. Ids that have no row in the local question
     * store are left out.
     */
    private List<MedicalQuestionEntity>  questionList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a DashboardActivity.
        dashboardActivity = (DashboardActivity) getBaseActivity();
        profileDB = new Profile(getActivity());
        notificationDB = new Notification(getActivity());
        historyDB = new MedicalHistory(getActivity());
        questionDB = new MedicalQuestion(getActivity());

        if(getArguments()!=null){
            profileId = getArguments().getInt(PROFILE_ID);
            notificationId = getArguments().getInt(NOTIFICATION_ID);
            // The profile is loaded once here and is not reloaded when the fragment resumes.
            profile = profileDB.getProfileById(profileId);
        }

        urlData = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        APP.logError("onResume");

        // Because updateUI starts the fetch, every return to this fragment requests the
        // notification detail again.
        updateUI();
    }

    @Override
    public void setUICallbacks() {
        // refreshData puts the delete icon in the right slot when the notification is dismissable.
        // Tapping it runs the same dismiss request as the dismiss button, but a failure here is
        // reported in an alert dialog that includes the server message.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRightIconClick() {
                Snackbar.make(_layout,getResources().getString(R.string.please_wait2),Snackbar.LENGTH_SHORT).show();
                TaskDismissNotification task = new TaskDismissNotification(getActivity()){
                    @Override
                    protected void onSuccessDismissNotification(APIBaseResponse response) {
                        // The task is unregistered first so the finished task is not kept.
                        // isFragmentSafety then guards every view access, since the response can
                        // arrive after the fragment has left the screen.
                        removeTask(this);
                        if(isFragmentSafety()){
                            final Snackbar snackbar =  Snackbar.make(_layout, getResources().getString(R.string.notification_dismissed), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                            // The back stack is popped only after the confirmation snackbar
                            // closes, so the message stays visible. State is checked again because
                            // the fragment may have been detached while the snackbar was showing.
                            snackbar.setCallback(new Snackbar.Callback(){
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);
                                    if(isFragmentSafety()) {
                                        if(getFragmentManager()!=null)
                                            getFragmentManager().popBackStack();
                                    }
                                }
                            });
                        }


                    }

                    @Override
                    protected void onFailedDismissNotification(String message) {
                        removeTask(this);
                        if(isFragmentSafety()){
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.dismiss_failed)+". "+message);
                        }
                    }
                };
                registerTask(task);
                // The dismiss task receives the notification id as a string.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId + "");
            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }

        });

        _notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAnswered){
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert),getResources().getString(R.string.request_answered));
                }else {
                    // The ids are serialized to JSON, saved under "question_pref", read back, and
                    // then the preference is cleared. For example, ids [4, 9] are written as
                    // "[4,9]" and parsed back to [4, 9]. An empty read skips the form.
                    String json = new Gson().toJson(historyIdList);
                    APP.log("SELECTED ID : " + json);
                    APP.setPreference(RequestNotificationDetailFragment.this.getBaseActivity(), "question_pref", json);

                    String selectedList = APP.getStringPref(getContext(), "question_pref").trim();

                    if (!selectedList.isEmpty()) {
                        APP.setPreference(RequestNotificationDetailFragment.this.getBaseActivity(), "question_pref", "");

                        try {
                            Type listType = new TypeToken<ArrayList<Integer>>() {
                            }.getType();
                            ArrayList<Integer> list = new Gson().fromJson(selectedList, listType);
                            MedicalQuestion questionDB = new MedicalQuestion(getBaseActivity());
                            List<MedicalHistoryResponse> historyList = new ArrayList<>();

                            // Each id that has a local question produces a row that defaults to id
                            // -1, empty notes and answer 0. If the profile already has a history
                            // entry for that question, its id, notes and status replace the
                            // defaults, so the form edits the existing record.
                            for (Integer id : list) {
                                MedicalQuestionEntity question = questionDB.getQuestionById(id);
                                if (question != null) {
                                    MedicalHistoryResponse response = new MedicalHistoryResponse();
                                    response.setId(-1);
                                    response.setProfile_id(profileId);
                                    response.setMedical_history_question_id(question.getId());
                                    response.setSection_id(question.getSectionID());
                                    response.setNotes("");
                                    response.setAnswer(0);

                                    MedicalHistoryEntity history = historyDB.getHistoryByProfileandQuestionId(profileId, question.getId());

                                    if (history != null) {
                                        response.setId(history.getId());
                                        response.setNotes(StringUtil.checkNullString(history.getNotes()));
                                        response.setAnswer(history.getStatus());
                                    }

                                    historyList.add(response);
                                }

                            }

                            // The form receives the rows, the profile id and false. REQUEST_ID
                            // travels in the arguments bundle, and the form is pushed through the
                            // activity's static instance.
                            MedicalHistoryFormFragment toFragment = new MedicalHistoryFormFragment();
                            toFragment.initData(historyList, profileId, false);
                            Bundle args = new Bundle();
                            args.putInt("REQUEST_ID", requestId);
                            toFragment.setArguments(args);
                            DashboardActivity.instance.pushFragmentDashboard(toFragment);

                        } catch (Exception e) {

                        }
                    }
                }


            }
        });

        // Sends the same dismiss request as the action bar delete icon. On failure it shows a
        // short snackbar instead of a dialog. On success it pops the back stack when the snackbar
        // closes, provided a fragment manager is still attached.
        _dissmissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(_layout,getResources().getString(R.string.please_wait2),Snackbar.LENGTH_SHORT).show();
                TaskDismissNotification task = new TaskDismissNotification(getActivity()){
                    @Override
                    protected void onSuccessDismissNotification(APIBaseResponse response) {
                        removeTask(this);
                        if(isFragmentSafety()){
                            final Snackbar snackbar =  Snackbar.make(_layout, getResources().getString(R.string.notification_dismissed), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                            snackbar.setCallback(new Snackbar.Callback(){
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);
                                    if(getFragmentManager()!=null)
                                        getFragmentManager().popBackStack();
                                }
                            });
                        }


                    }

                    @Override
                    protected void onFailedDismissNotification(String message) {
                        removeTask(this);
                        if(isFragmentSafety()){
                            Snackbar.make(_layout,getResources().getString(R.string.dismiss_failed),Snackbar.LENGTH_SHORT).show();
                        }
                    }
                };
                registerTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId + "");
            }
        });

        // Swipes between pages update the arrows and the counter through refreshPhotoElement.
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshPhotoElement();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        nextPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound checks keep the page index within 0 to size-1, so the arrows do
                // nothing at either end.
                if(photoPager.getCurrentItem() < urlData.size()-1) {
                    photoPager.setCurrentItem(photoPager.getCurrentItem() + 1);
                    refreshPhotoElement();
                }
            }
        });

        prevPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(photoPager.getCurrentItem() > 0) {
                    photoPager.setCurrentItem(photoPager.getCurrentItem() - 1);
                    refreshPhotoElement();
                }
            }
        });

        // Tapping the single-photo view opens the photo viewer with the first URL passed under
        // "image".
        photoSingleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(urlData!=null && !urlData.isEmpty()){
                    Bundle args = new Bundle();
                    args.putSerializable("image",(Serializable) urlData.get(0));
                    DashboardActivity.instance.changeActivity(PhotoViewerActivity.class, args);
                }
            }
        });

    }

    @Override
    public void initView(View view) {
        _layout = (CoordinatorLayout) view.findViewById(R.id.notification_detail_layout);
        _layout2 = (LinearLayout) view.findViewById(R.id.notification_detail_layout2);
        _notificationTitle = (TextView) view.findViewById(R.id.notification_detail_title);
        _notificationDate = (TextView) view.findViewById(R.id.notification_detail_date);
        _notificationContent = (TextView) view.findViewById(R.id.notification_detail_content);
        photoPager = (ViewPager) view.findViewById(R.id.viewpager);
        photoImageView = (ImageView) view.findViewById(R.id.notification_detail_photo_single);
        photoLayout = (RelativeLayout) view.findViewById(R.id.notification_detail_photo_layout);
        photoSingleLayout = (RelativeLayout) view.findViewById(R.id.notification_detail_photo_single_layout);
        nextPhotoBtn = (LinearLayout) view.findViewById(R.id.imbn_next_picture);
        prevPhotoBtn = (LinearLayout) view.findViewById(R.id.imbn_back_picture);
        _reminderLayout = (LinearLayout) view.findViewById(R.id.notification_detail_reminder_layout);
        photoCounts = (TextView) view.findViewById(R.id.notification_photo_count);
        _notificationButton = (Button) view.findViewById(R.id.notification_detail_button);
        _reminderButton = (Button) view.findViewById(R.id.notification_add_calendar_button);
        _dissmissButton = (Button) view.findViewById(R.id.notification_dismiss_button);
        _profileName = (TextView) view.findViewById(R.id.notification_detail_profile_name);
        _profileAvatar =(ImageView) view.findViewById(R.id.notification_detail_profile_avatar);
        // The proceed label is set here, and the reminder button and layout are hidden. Nothing
        // else in this class makes them visible.
        _notificationButton.setText(getResources().getString(R.string.proceed));
        _reminderButton.setVisibility(View.GONE);
        _reminderLayout.setVisibility(View.GONE);
        LogTrackContent.setViewEvent("VIEW DETAIL NOTIFICATION","NOTIFICATION","NOTIFICATION-2");
    }

    @Override
    public void updateUI() {
        // Both right icons are cleared here. refreshData may set the delete icon again after the
        // fetch.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);

        _profileName.setText(profile.getFirstName()+" "+profile.getLastName());
        Glide.with(getActivity())
                .load(profile.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getActivity()))
                .into(_profileAvatar);

        int screenWidth = ScreenUtil.getInstance().getScreenWidth(getBaseActivity());
        // Gives the pager a 16:9 height. The division happens before the multiplication, so a
        // width of 1080 gives 67 * 9 = 603 rather than 607.
        int imageHeight = (screenWidth/16)*9;

        // The cast requires photoLayout to sit inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoLayout.getLayoutParams();
        layoutParams.height = imageHeight;
        photoLayout.setLayoutParams(layoutParams);

        // The body is hidden right after the fetch is started and stays hidden until a callback
        // calls refreshData.
        getNotificationDetail();
        _layout2.setVisibility(View.GONE);

    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.notification_detail);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.notification_detail_page;
    }



    private void getNotificationDetail(){
        // The indefinite snackbar stays on screen until one of the two callbacks dismisses it.
        final Snackbar loadingsnack = Snackbar.make(_layout,getResources().getString(R.string.getting_notification_detail)+"...",Snackbar.LENGTH_INDEFINITE);
        loadingsnack.show();

        TaskGetNotificationDetail task = new TaskGetNotificationDetail(getActivity()){

            @Override
            protected void onSuccessGetNotificationDetail(NotificationModel notificationModel) {
                removeTask(this);
                if(isFragmentSafety()) {
                    if(loadingsnack.isShown()){
                        loadingsnack.dismiss();
                    }
                    // The model is written to the local store first, because refreshData reads the
                    // notification from that store rather than from the model.
                    notificationDB.parseNotification(notificationModel);

                    // A null attachment list hides both photo views. One URL shows the single
                    // image view loaded by Glide. Two or more URLs show the pager with its adapter
                    // and counter. An empty list leaves the views as they were.
                    if(notificationModel.getAttachments() != null){
                        if (notificationModel.getAttachments().size() > 0) {
                            urlData = notificationModel.getAttachments();

                            if(urlData.size()==1){
                                photoSingleLayout.setVisibility(View.VISIBLE);
                                photoLayout.setVisibility(View.GONE);
                                Glide.with(getActivity())
                                        .load(urlData.get(0))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.black_gradient)
                                        .error(R.drawable.black_gradient)
                                        .into(photoImageView);
                            }else {
                                photoLayout.setVisibility(View.VISIBLE);
                                photoSingleLayout.setVisibility(View.GONE);
                                // The adapter is given the fragment manager and then the URL list,
                                // and refreshPhotoElement sets the arrows for page 0.
                                adapter = new PhotoPromotionAdapter(getFragmentManager());
                                photoPager.setAdapter(adapter);
                                adapter.setContent(urlData);
                                refreshPhotoElement();
                            }
                        }
                    }else{
                        photoSingleLayout.setVisibility(View.GONE);
                        photoLayout.setVisibility(View.GONE);
                    }

                    questionList = new ArrayList<>();
                    historyIdList = new ArrayList<>();

                    // Both the request and its id list must be non-null. Otherwise both lists stay
                    // empty, and requestId and isAnswered keep their earlier values.
                    if(notificationModel.getMedical_history_request()!=null && notificationModel.getMedical_history_request().getMedical_question_ids()!=null){
                        MedicalHistoryRequestModel history = notificationModel.getMedical_history_request();
                        requestId = history.getId();

                        for(int i=0; i<history.getMedical_question_ids().size();i++){
                            historyIdList.add(history.getMedical_question_ids().get(i));
                        }

                        for(int i=0; i<historyIdList.size(); i++){
                            MedicalQuestionEntity question = questionDB.getQuestionById(historyIdList.get(i));
                            if (question != null)
                                questionList.add(question);
                        }

                        // getState must return non-null here, since equals is called on it
                        // directly.
                        isAnswered = history.getState().equals("answered");

                    }
                    // refreshData runs after the lists are built, because it reads questionList.
                    refreshData();
                }
            }

            @Override
            protected void onFailedGetNotificationDetail(String message) {
                removeTask(this);
                if(isFragmentSafety()) {
                    if(loadingsnack.isShown()){
                        loadingsnack.dismiss();
                    }
                    // The failure path still fills the screen, using whatever copy of the
                    // notification is already in the local store.
                    refreshData();
                }
            }
        };

        registerTask(task);
        // The detail task receives the id as an int, unlike the dismiss task, which receives it as
        // a string.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,notificationId);
    }

    private void refreshData(){
        _layout2.setVisibility(View.VISIBLE);
        // The notification is read back by id from the local store that parseNotification filled.
        notification = notificationDB.getNotificationById(notificationId);
        _notificationTitle.setText(notification.getTitle());
        // The created date is formatted with API_DATE_TIME_FULL_FORMAT.
        _notificationDate.setText(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_TIME_FULL_FORMAT, notification.getCreatedDate()));
        // Null content is shown as an empty string.
        if(notification.getContent()!=null)
            _notificationContent.setText(notification.getContent());
        else
            _notificationContent.setText("");

        // Collects one "- title" line per requested question. It uses the Indonesian title when
        // the device language code is "in" and the English title otherwise.
        String question = "\n";

        for(int i=0; i<questionList.size(); i++){
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("in")){
                question += "- "+questionList.get(i).getTitle_ind()+"\n";
            }else {
                question += "- "+questionList.get(i).getTitle_en()+"\n";
            }
        }

        String text = _notificationContent.getText().toString();

        _notificationContent.setText(text);

        _notificationButton.setVisibility(View.VISIBLE);

        // Only dismissable notifications get the delete icon, which leads to onRightIconClick.
        if(notification.isDismissable()){
            getBaseActivity().setRightIcon(R.drawable.delete_icon);
        }else{
            getBaseActivity().setRightIcon(0);
        }
    }

    /**
     * Returns true if any fragment in the manager is an instance of this class and visible, not
     * only this instance. Returns false when no fragment manager is attached.
     */
    private boolean isThisFragmentVisible(){
        if(getFragmentManager()!=null) {
            for (int i = 0; i < getFragmentManager().getFragments().size(); i++) {
                Fragment fragment = getFragmentManager().getFragments().get(i);
                if(fragment instanceof RequestNotificationDetailFragment && fragment.isVisible()){
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Fewer than two URLs, including none, hides both arrows and shows "1 of 1". Otherwise both
     * arrows are shown, then previous is hidden on the first page or next is hidden on the last,
     * and the counter is 1-based. For example, three photos on index 2 show the previous arrow
     * only, with "3 of 3".
     */
    private void refreshPhotoElement(){
        if(urlData.size()<2) {
            nextPhotoBtn.setVisibility(View.GONE);
            prevPhotoBtn.setVisibility(View.GONE);
            photoCounts.setText("1 of 1");
        }else {
            nextPhotoBtn.setVisibility(View.VISIBLE);
            prevPhotoBtn.setVisibility(View.VISIBLE);

            if (photoPager.getCurrentItem()==0)
                prevPhotoBtn.setVisibility(View.GONE);
            else if (photoPager.getCurrentItem()==urlData.size()-1)
                nextPhotoBtn.setVisibility(View.GONE);
            int current = photoPager.getCurrentItem() + 1;
            photoCounts.setText(current + " of " + urlData.size());
        }
    }

}
