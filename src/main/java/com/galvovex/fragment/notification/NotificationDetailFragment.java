/*
 * Shows one notification for one profile, lets the user open its link, dismiss it, page through
 * its photos and edit, delete or export its vaccination reminders to a device calendar. The
 * profile and notification ids arrive as fragment arguments in onCreate; updateUI first shows
 * whatever the local Notification database holds, then getNotificationDetail fetches the server
 * copy, stores it through parseNotification and calls refreshData again to redraw from the
 * database. Reminders from the response fill reminderList and the RecyclerView adapter in step;
 * deleted ones move to unusedReminderList. addToCalendar writes reminderList into the chosen
 * calendar and then sends both lists to the server before leaving the screen.
 */
package com.galvovex.fragment.notification;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.PhotoViewerActivity;
import com.galvovex.adapter.PhotoPromotionAdapter;
import com.galvovex.adapter.ReminderListAdapter;
import com.galvovex.adapter.SpinnerAdapter;
import com.galvovex.api.TaskAddScheduledReminders;
import com.galvovex.api.TaskDismissNotification;
import com.galvovex.api.TaskGetNotificationDetail;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Notification;
import com.galvovex.database.Profile;
import com.galvovex.entities.NotificationEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.EditReminderDialog;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.model.CalendarModel;
import com.galvovex.model.ReminderModel;
import com.galvovex.model.Request.AddScheduledRemindersRequest;
import com.galvovex.model.Response.APIBaseResponse;
import com.galvovex.model.Response.NotificationModel;
import com.galvovex.util.DateUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationDetailFragment extends BaseFragmentWithActionBar {
    /**
     * Argument keys read in onCreate; callers must put both ints into the fragment's arguments
     * before it is created.
     */
    public final static String NOTIFICATION_ID = "notificationId";
    public final static String PROFILE_ID = "profileId";

    private CoordinatorLayout _layout;
    private TextView _notificationTitle;
    private TextView _notificationContent;
    private ViewPager photoPager;
    private ImageView photoImageView;
    /**
     * photoLayout holds the ViewPager used for two or more attachments, photoSingleLayout the
     * single ImageView used when there is exactly one.
     */
    private RelativeLayout photoLayout, photoSingleLayout;
    private LinearLayout nextPhotoBtn, prevPhotoBtn;
    private TextView photoCounts;
    private TextView _notificationDate;
    private Button _notificationButton, _dissmissButton, _addCalendar;
    private Dialog _calendarSelectorDialog;
    private TextView _profileName;
    private ImageView _profileAvatar;
    private RecyclerView _reminderList;
    private LinearLayout _reminderLayout;

    private DashboardActivity dashboardActivity;
    /**
     * Set when an EditReminderDialog is shown and cleared by its dismiss or save callbacks, so
     * repeated edit taps open only one dialog at a time.
     */
    private boolean isEditReminderDialogOpen = false;

    private Profile profileDB;
    private Notification notificationDB;
    private NotificationEntity notification;
    private ProfileEntity profile;
    private int profileId;
    private int notificationId;

    /**
     * Reminders still scheduled, kept index-aligned with reminderAdapter; every insert or removal
     * here is mirrored on the adapter at the same position.
     */
    private List<ReminderModel> reminderList;
    /**
     * Reminders the user deleted, already marked unscheduled; they are still sent to the server in
     * addToCalendar so it learns they were dropped.
     */
    private List<ReminderModel> unusedReminderList;
    /**
     * Attachment URLs of the notification; it starts empty and is replaced by the response list,
     * and refreshPhotoElement and the pager buttons read its size.
     */
    private List<String> urlData;
    private PhotoPromotionAdapter adapter;

    private ReminderListAdapter reminderAdapter;
    /**
     * One confirmation dialog reused for every reminder delete; its texts are set once in initView
     * and its listener is replaced on each delete tap.
     */
    private final LoadingDialog dialog = new LoadingDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // profile is looked up only when arguments exist, and updateUI reads its name and avatar
        // without a null check.
        dashboardActivity = (DashboardActivity) getBaseActivity();
        profileDB = new Profile(getActivity());
        notificationDB = new Notification(getActivity());
        if (getArguments() != null) {
            profileId = getArguments().getInt(PROFILE_ID);
            notificationId = getArguments().getInt(NOTIFICATION_ID);
            profile = profileDB.getProfileById(profileId);
        }

        reminderList = new ArrayList<>();
        unusedReminderList = new ArrayList<>();
        urlData = new ArrayList<>();
    }

    @Override
    public void initView(View v) {
        _layout = (CoordinatorLayout) v.findViewById(R.id.notification_detail_layout);
        _notificationTitle = (TextView) v.findViewById(R.id.notification_detail_title);
        _notificationDate = (TextView) v.findViewById(R.id.notification_detail_date);
        _notificationContent = (TextView) v.findViewById(R.id.notification_detail_content);
        photoPager = (ViewPager) v.findViewById(R.id.viewpager);
        photoImageView = (ImageView) v.findViewById(R.id.notification_detail_photo_single);
        photoLayout = (RelativeLayout) v.findViewById(R.id.notification_detail_photo_layout);
        photoSingleLayout = (RelativeLayout) v.findViewById(R.id.notification_detail_photo_single_layout);
        nextPhotoBtn = (LinearLayout) v.findViewById(R.id.imbn_next_picture);
        prevPhotoBtn = (LinearLayout) v.findViewById(R.id.imbn_back_picture);
        photoCounts = (TextView) v.findViewById(R.id.notification_photo_count);
        _notificationButton = (Button) v.findViewById(R.id.notification_detail_button);
        _dissmissButton = (Button) v.findViewById(R.id.notification_dismiss_button);
        _addCalendar = (Button) v.findViewById(R.id.notification_add_calendar_button);
        _profileName = (TextView) v.findViewById(R.id.notification_detail_profile_name);
        _profileAvatar = (ImageView) v.findViewById(R.id.notification_detail_profile_avatar);
        _reminderLayout = (LinearLayout) v.findViewById(R.id.notification_detail_reminder_layout);

        _reminderList = (RecyclerView) v.findViewById(R.id.notification_detail_reminder_list);
        _reminderLayout.setVisibility(View.GONE);

        // requestFeature must run before setContentView, because Android rejects window features
        // once content has been added.
        _calendarSelectorDialog = new Dialog(getActivity());
        _calendarSelectorDialog.setCanceledOnTouchOutside(true);
        _calendarSelectorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        _calendarSelectorDialog.setContentView(R.layout.calendar_selector_dialog_box);

        // Keys read by LoadingDialog: the left button confirms the delete, the right one cancels
        // it.
        Bundle settings = new Bundle();
        settings.putString("DIALOG_TITLE", getResources().getString(R.string.confirmation));
        settings.putString("DIALOG_CONTENT", getResources().getString(R.string.are_you_sure_delete_reminder));
        settings.putString("LEFT_BUTTON", getResources().getString(R.string.delete));
        settings.putString("RIGHT_BUTTON", getResources().getString(R.string.cancel2));
        settings.putBoolean("LOADING_ICON", false);
        settings.putBoolean("CLOSE_BTN", true);
        dialog.setArguments(settings);

        LogTrackContent.setViewEvent("VIEW DETAIL NOTIFICATION", "NOTIFICATION", "NOTIFICATION-2");
    }

    @Override
    public void setUICallbacks() {
        // Action bar handlers: the left icon goes back, the right icon (a delete icon shown only
        // for dismissable notifications, see refreshData) dismisses the notification on the
        // server.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRightIconClick() {
                Snackbar.make(_layout, getResources().getString(R.string.please_wait2), Snackbar.LENGTH_SHORT).show();
                //delete notification
                TaskDismissNotification task = new TaskDismissNotification(getActivity()) {

                    @Override
                    protected void onSuccessDismissNotification(APIBaseResponse result) {
                        // The task unregisters itself before the safety check so it is released
                        // even when the fragment is no longer attached.
                        removeTask(this);
                        if (isFragmentSafety()) {
                            final Snackbar snackbar = Snackbar.make(_layout, getResources().getString(R.string.notification_dismissed), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                            // Going back is deferred until the confirmation snackbar closes, so
                            // the user sees the message first; the fragment is checked again
                            // because it may have been detached while the snackbar was showing.
                            snackbar.setCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);
                                    if (isFragmentSafety() && getFragmentManager() != null)
                                        getFragmentManager().popBackStack();
                                }
                            });

                        }
                    }

                    @Override
                    protected void onFailedDismissNotification(String errorResponse) {
                        removeTask(this);
                        if (isFragmentSafety()) {
                            // Unlike the dismiss button below, a failure here is shown as an alert
                            // dialog and includes the server's error text.
                            getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.dismiss_failed) + ". " + errorResponse);
                        }
                    }
                };
                registerTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + notificationId);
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
                // The button is visible only when refreshData found a valid URL, and this check
                // guards the same condition at click time.
                String urlLink = notification.getLink();
                if (!URLUtil.isValidUrl(urlLink)) {
                    return;
                }

                //add lang query url
                Locale locale = Locale.getDefault();
                // Java reports Indonesian with the legacy language code "in", so the server is
                // asked for "id" content; a link with no query gets "?lang=id", one that already
                // has a query gets "&lang=id".
                if (locale.getLanguage().equalsIgnoreCase("in")){
                    if (urlLink.contains("?")) {
                        urlLink = urlLink + "&lang=id";
                    } else {
                        urlLink = urlLink + "?lang=id";
                    }
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));

                // Android versi Android 4.3
                if (Build.VERSION.SDK_INT >= 18) {
                    // These extras follow the Custom Tabs protocol: a browser that supports it
                    // opens the link in a tab with the purple toolbar and this exit animation, and
                    // any other browser ignores them.
                    intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
                            ActivityOptions.makeCustomAnimation(getActivity(),
                                    R.anim.slide_in_left, R.anim.slide_out_left).toBundle());

                    Bundle extras = new Bundle();
                    // The SESSION extra must be present, even with a null binder, for the intent
                    // to be treated as a custom tab; Bundle.putBinder exists only from API 18,
                    // hence the version check.
                    extras.putBinder("android.support.customtabs.extra.SESSION", null);
                    extras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", getResources().getColor(R.color.news_purple));
                    intent.putExtras(extras);
                }

                // set intent flag
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // launch intent
                getActivity().startActivity(intent);
                // Runs right after startActivity so the slide animation replaces the default
                // transition of the launched activity.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }

        });

        _dissmissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(_layout, getResources().getString(R.string.please_wait2), Snackbar.LENGTH_SHORT).show();
                //delete notification
                TaskDismissNotification task = new TaskDismissNotification(getActivity()) {

                    @Override
                    protected void onSuccessDismissNotification(APIBaseResponse result) {
                        removeTask(this);
                        if (isFragmentSafety()) {
                            final Snackbar snackbar = Snackbar.make(_layout, getResources().getString(R.string.notification_dismissed), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                            snackbar.setCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);

                                    if (isFragmentSafety() && getFragmentManager() != null)
                                        getFragmentManager().popBackStack();
                                }
                            });

                        }
                    }

                    @Override
                    protected void onFailedDismissNotification(String errorResponse) {
                        removeTask(this);
                        if (isFragmentSafety()) {
                            // Failure here is shown as a short snackbar without the server's error
                            // text.
                            Snackbar.make(_layout, getResources().getString(R.string.dismiss_failed), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                };
                registerTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + notificationId);
            }
        });

        _addCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCalendarSelectorDialog();
            }
        });

        // Swipes, like the arrow buttons, must call refreshPhotoElement so the arrows and the "n
        // of m" counter follow the current page.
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
                // Moves one page only while a later page exists; with 3 photos on index 2 the tap
                // does nothing.
                if (photoPager.getCurrentItem() < urlData.size() - 1) {
                    photoPager.setCurrentItem(photoPager.getCurrentItem() + 1);
                    refreshPhotoElement();
                }

            }
        });
        prevPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoPager.getCurrentItem() > 0) {
                    photoPager.setCurrentItem(photoPager.getCurrentItem() - 1);
                    refreshPhotoElement();
                }
            }
        });
        // Tapping the single photo opens the full-screen viewer with the first URL under the
        // "image" key.
        photoSingleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (urlData != null && !urlData.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("image", (Serializable) urlData.get(0));
                    DashboardActivity.instance.changeActivity(PhotoViewerActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        // Clears the right icon here; refreshData sets it again to the delete icon when the
        // notification is dismissable.
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);

        _profileName.setText(profile.getFirstName() + " " + profile.getLastName());
        Glide.with(getActivity())
                .load(profile.getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getActivity()))
                .into(_profileAvatar);
        // Sizes the photo area to a 16:9 box across the screen width; integer division truncates
        // first, so a 1080 px wide screen gives 1080 / 16 = 67, times 9 = 603 px.
        int photoHeight = (ScreenUtil.getInstance().getScreenWidth(getBaseActivity()) / 16) * 9;
        LinearLayout.LayoutParams photoLayoutParam = (LinearLayout.LayoutParams) photoLayout.getLayoutParams();
        photoLayoutParam.height = photoHeight;
        photoLayout.setLayoutParams(photoLayoutParam);

        // The fetch is asynchronous, so refreshData runs next and shows the locally stored copy
        // until the response arrives and refreshData runs again.
        getNotificationDetail();
        refreshData();

        reminderAdapter = new ReminderListAdapter(new MyReminderListAdapterListener());
        _reminderList.setAdapter(reminderAdapter);
        _reminderList.setHasFixedSize(true);
        _reminderList.setNestedScrollingEnabled(false);
        _reminderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The reminder section stays hidden until the fetch returns at least one reminder.
        _reminderLayout.setVisibility(View.GONE);
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.notification_detail);
    }

    private void getNotificationDetail() {
        // An indefinite snackbar stays up until one of the callbacks below dismisses it.
        final Snackbar loadingSnack = Snackbar.make(_layout, getResources().getString(R.string.getting_notification_detail) + "...", Snackbar.LENGTH_INDEFINITE);
        loadingSnack.show();
        TaskGetNotificationDetail task = new TaskGetNotificationDetail(getActivity()) {

            @Override
            protected void onSuccessGetNotificationDetail(NotificationModel response) {
                removeTask(this);
                if (isFragmentSafety()) {
                    if (loadingSnack.isShown()) loadingSnack.dismiss();
                    // The response is written into the local database first, because refreshData
                    // at the end reads the notification back from there rather than from the
                    // response.
                    notificationDB.parseNotification(response);

                    // Null attachments hide both photo areas; an empty list leaves their
                    // visibility as the layout set it.
                    if (response.getAttachments() == null) {
                        photoSingleLayout.setVisibility(View.GONE);
                        photoLayout.setVisibility(View.GONE);
                    } else if (response.getAttachments().size() > 0) {
                        urlData = response.getAttachments();
                        if (urlData.size() == 1) {
                            photoSingleLayout.setVisibility(View.VISIBLE);
                            photoLayout.setVisibility(View.GONE);
                            Glide.with(getActivity())
                                    .load(urlData.get(0))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.black_gradient)
                                    .error(R.drawable.black_gradient)
                                    .into(photoImageView);
                        } else {
                            photoLayout.setVisibility(View.VISIBLE);
                            photoSingleLayout.setVisibility(View.GONE);
                            // The pager adapter is built with the fragment manager and given the
                            // URLs; refreshPhotoElement then sets the arrows and counter for page
                            // 0.
                            adapter = new PhotoPromotionAdapter(getFragmentManager());
                            photoPager.setAdapter(adapter);
                            adapter.setContent(urlData);
                            refreshPhotoElement();
                        }
                    }

                    // Each fetched reminder is flagged scheduled and appended to both reminderList
                    // and the adapter, keeping the two in the same order.
                    if (response.getReminders() != null && response.getReminders().size() > 0) {
                        _reminderLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.getReminders().size(); i++) {
                            response.getReminders().get(i).setScheduled(true);
                            reminderList.add(response.getReminders().get(i));
                            reminderAdapter.addItem(response.getReminders().get(i));
                        }
                    } else {
                        _reminderLayout.setVisibility(View.GONE);
                        // With no reminders in the response, the section still shows if
                        // reminderList already holds entries from an earlier load.
                        if (reminderList.size() > 0) {
                            _reminderLayout.setVisibility(View.VISIBLE);
                        } else {
                            _reminderLayout.setVisibility(View.GONE);
                        }
                    }

                    refreshData();
                }
            }

            @Override
            protected void onFailedGetNotificationDetail(String errorResponse) {
                _reminderLayout.setVisibility(View.GONE);
                removeTask(this);
                if (isFragmentSafety()) {
                    if (loadingSnack.isShown()) loadingSnack.dismiss();
                    // Even on failure the screen is redrawn from the local database, so previously
                    // stored content still shows.
                    refreshData();
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationId);
    }

    private void refreshData() {
        // Reads the stored copy by id, which is the row parseNotification writes after a
        // successful fetch.
        notification = notificationDB.getNotificationById(notificationId);

        _notificationTitle.setText(notification.getTitle());
        _notificationDate.setText(DateUtil.getInstance().convertDateToString(DateUtil.API_DATE_TIME_FULL_FORMAT, notification.getCreatedDate()));
        if (notification.getContent() != null) {
            // Content goes through StringUtil.convertSpannable and LinkMovementMethod so links
            // inside the text can be tapped; a transparent highlight hides the tap colour.
            _notificationContent.setText(StringUtil.convertSpannable(notification.getContent(), getBaseActivity()), TextView.BufferType.SPANNABLE);
            _notificationContent.setClickable(true);
            _notificationContent.setMovementMethod(LinkMovementMethod.getInstance());
            _notificationContent.setHighlightColor(Color.TRANSPARENT);
        } else {
            _notificationContent.setText("");
        }

        // Uses the same URLUtil check as the link button's click handler, so the button shows only
        // when its click would open something.
        if (URLUtil.isValidUrl(notification.getLink())) {
            _notificationButton.setVisibility(View.VISIBLE);
            _notificationButton.setText(notification.getLinkTitle());
        } else {
            _notificationButton.setVisibility(View.GONE);
        }

        if (notification.isDismissable()) {
            getBaseActivity().setRightIcon(R.drawable.delete_icon);
        } else {
            getBaseActivity().setRightIcon(0);
        }
    }

    /**
     * cal is a calendar id from initCalendarSelectorDialog as a string and is parsed as a long for
     * every event.
     */
    private void addToCalendar(String cal) {
        // Reminder times are expected in ISO form with milliseconds and a numeric RFC 822 offset
        // such as +0700 after them; a reminder that does not parse is logged and skipped, and the
        // rest are still exported.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        for (int i = 0; i < reminderList.size(); i++) {

            ReminderModel reminder = reminderList.get(i);
            Date date = null;
            try {
                date = format1.parse(reminder.getAt());
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            long calId = Long.parseLong(cal);
            ContentResolver cr = getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            // Start and end are the same instant and ALL_DAY is 1, so the calendar shows each
            // reminder as an all-day event; the calendar provider expects all-day events in UTC,
            // hence the time zone below.
            values.put(CalendarContract.Events.DTSTART, date.getTime());
            values.put(CalendarContract.Events.DTEND, date.getTime());
            values.put(CalendarContract.Events.TITLE, reminder.getName());
            values.put(CalendarContract.Events.DESCRIPTION,
                    getResources().getString(R.string.reminders_vaccination) + " " + reminder.getName()
                            + " " + getResources().getString(R.string.reminders_for) + " "
                            + profile.getFirstName() + " " + profile.getLastName());
            values.put(CalendarContract.Events.CALENDAR_ID, calId);
            values.put(CalendarContract.Events.ALL_DAY, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getID());
            // The insert returns the new event's URI, whose last path segment is the event id
            // needed to attach the alert.
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

            long eventId = Long.parseLong(uri.getLastPathSegment());

            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // MINUTES counts minutes before the event start, so 360 raises the alert six hours
            // early.
            reminders.put(CalendarContract.Reminders.MINUTES, 360);
            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
        }

        Toast.makeText(getActivity(), getResources().getString(R.string.reminders_added), Toast.LENGTH_SHORT).show();

        // The server gets the scheduled reminders, including any edited ones, followed by the
        // deleted ones, which carry scheduled false.
        List<ReminderModel> updatedReminders = new ArrayList<>();

        for (int i = 0; i < reminderList.size(); i++) {
            updatedReminders.add(reminderList.get(i));
        }

        for (int i = 0; i < unusedReminderList.size(); i++) {
            updatedReminders.add(unusedReminderList.get(i));
        }

        AddScheduledRemindersRequest req = new AddScheduledRemindersRequest();
        req.setReminders(updatedReminders);

        TaskAddScheduledReminders task = new TaskAddScheduledReminders(getActivity()) {
            @Override
            protected void onSuccessAddScheduledReminders(APIBaseResponse result) {
                removeTask(this);
                if (isFragmentSafety()) {
                    // After the server accepts the reminder list the user is sent back to the
                    // previous screen.
                    getBaseActivity().onBackPressed();
                }
            }

            @Override
            protected void onFailedAddScheduledReminders(String errorResponse) {
                removeTask(this);
                if (isFragmentSafety()) {
                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), errorResponse);
                }
            }
        };
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
    }

    /**
     * Handles the edit and delete buttons of reminder rows, keeping reminderList and
     * reminderAdapter aligned by index.
     */
    private class MyReminderListAdapterListener implements ReminderListAdapter.Listener {

        @Override
        public void onEditClick(ReminderModel model) {
            // The index is taken when the row is tapped and reused when the edited copy is saved,
            // so the new data replaces the old entry at the same place in both lists.
            final int position = reminderList.indexOf(model);
            APP.logError("POSITION: " + position);

            if (!isEditReminderDialogOpen) {
                final EditReminderDialog dialog = new EditReminderDialog();
                dialog.initDialog(model, getBaseActivity());
                dialog.setListener(new EditReminderDialog.AddMedicationDialogListener() {
                    @Override
                    public void onDismmisClick() {
                        isEditReminderDialogOpen = false;
                    }

                    @Override
                    public void onSaveClick(ReminderModel newData) {
                        isEditReminderDialogOpen = false;
                        // The edited copy is marked scheduled so it is exported and sent like the
                        // others in addToCalendar.
                        newData.setScheduled(true);
                        reminderList.remove(position);
                        reminderAdapter.removeItem(position);
                        reminderList.add(position, newData);
                        reminderAdapter.addItem(position, newData);
                        dialog.dismiss();
                    }

                    @Override
                    public void onShow() {

                    }
                });
                // The dialog goes to the activity's platform fragment manager, not the support
                // manager this fragment uses elsewhere.
                dialog.show(getActivity().getFragmentManager(), null);
                isEditReminderDialogOpen = true;
            }
        }

        @Override
        public void onDeleteClick(final ReminderModel item) {
            final int position = reminderList.indexOf(item);
            // The shared confirmation dialog is shown first and its listener set afterwards; each
            // tap replaces the previous listener.
            dialog.show(getFragmentManager(), LoadingDialog.class.getName());
            dialog.setListener(new LoadingDialog.LoadingDialogListener() {
                @Override
                public void onLeftButtonClick() {
                    dialog.dismiss();
                    // A confirmed delete takes the reminder out of the calendar export but keeps
                    // it in unusedReminderList with scheduled false, so addToCalendar still
                    // reports it to the server.
                    item.setScheduled(false);
                    reminderList.remove(position);
                    reminderAdapter.removeItem(position);
                    unusedReminderList.add(item);
                }

                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                }
            });
        }
    }

    private void initCalendarSelectorDialog() {
        // Builds two index-aligned lists from the device calendars: names for display and ids for
        // export, so a tapped row at position p exports to calId.get(p).
        final List<CalendarModel> list = CalendarModel.getAllCalendar(getActivity());
        ArrayList<String> calName = new ArrayList<>();
        final List<String> calId = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            calName.add(list.get(i).getCalName());
            calId.add(list.get(i).getId());
        }

        ListView calendarSelector = (ListView) _calendarSelectorDialog.findViewById(R.id.calendar_selector_listview);
        TextView title = (TextView) _calendarSelectorDialog.findViewById(R.id.calendar_selector_title);
        TextView close = (TextView) _calendarSelectorDialog.findViewById(R.id.calendar_selector_close);
        // The adapter and listeners are set again on each open, so the list reflects the calendars
        // present at that moment.
        calendarSelector.setAdapter(new SpinnerAdapter(getActivity(), R.layout.spinner_row_layout, calName));
        calendarSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Dialog", "ItemClick " + position);
                // Export starts before the dialog closes; addToCalendar inserts into the calendar
                // provider on the calling thread and then sends the server request.
                addToCalendar(calId.get(position));
                _calendarSelectorDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _calendarSelectorDialog.dismiss();
            }
        });

        _calendarSelectorDialog.show();
    }

    private boolean isThisFragmentVisible() {
        if (getFragmentManager() != null) {
            for (int i = 0; i < getFragmentManager().getFragments().size(); i++) {
                Fragment fragment = getFragmentManager().getFragments().get(i);
                if (fragment instanceof NotificationDetailFragment && fragment.isVisible()) {
                    return true;
                }
            }

            return false;

        } else {
            return false;
        }
    }

    /**
     * Shows arrows and the "n of m" counter for the current pager page; fewer than two URLs hide
     * both arrows and show "1 of 1".
     */
    private void refreshPhotoElement() {
        if (urlData.size() < 2) {
            nextPhotoBtn.setVisibility(View.GONE);
            prevPhotoBtn.setVisibility(View.GONE);
            photoCounts.setText("1 of 1");
        } else {
            nextPhotoBtn.setVisibility(View.VISIBLE);
            prevPhotoBtn.setVisibility(View.VISIBLE);
            // The first page hides only the back arrow and the last hides only the next arrow;
            // with 3 photos on index 1 both show and the counter reads "2 of 3".
            if (photoPager.getCurrentItem() == 0) {
                prevPhotoBtn.setVisibility(View.GONE);
            } else if (photoPager.getCurrentItem() == urlData.size() - 1) {
                nextPhotoBtn.setVisibility(View.GONE);
            }
            photoCounts.setText((photoPager.getCurrentItem() + 1) + " of " + urlData.size());
        }
    }

    @Override
    public int getFragmentLayout() {
        // Layout inflated by the base fragment, which is expected to call initView, setUICallbacks
        // and updateUI with its views.
        return R.layout.notification_detail_page;
    }

}
