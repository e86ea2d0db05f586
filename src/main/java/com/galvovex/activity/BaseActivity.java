/*
 * onCreate runs the subclass hooks in a fixed order: getLayout, then the bar lookup, then
 * initView, then setUICallbacks. updateUI runs after every resume. Subclasses register AsyncTasks
 * here, and onDestroy cancels the ones still running. The action bar setters act on views that are
 * found only when the layout contains the animator, so they need a layout that includes the bar.
 * The remaining helpers start activities, swap fragments, show alert dialogs and request runtime
 * permissions, all on behalf of subclasses.
 */
package com.galvovex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.base.ActivityInterface;
import com.galvovex.callbacks.OnActionBarSelectListener;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.view.CircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's activities. onCreate sets the layout, looks up the views and wires the
 * listeners; updateUI runs on every resume. Layouts that include the action bar get its API: a
 * normal bar (left icon, title or logo, select button, two right icons) and a selection bar
 * (cancel, title, share, delete), switched by menuAnimator.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityInterface {

    /**
     * Set to this in onCreate, so anonymous classes in subclasses can pass it where a Context is
     * needed.
     */
    protected Context context;
    /**
     * Created lazily by registerTask, so it stays null until the first task is registered.
     */
    protected List<AsyncTask> threadList;

    /**
     * Child 0 is the normal bar, child 1 the selection bar.
     */
    public ViewAnimator menuAnimator;
    /**
     * These all stay null when the layout has no action bar, because initActionBar returns early.
     */
    private ImageView leftIcon, rightIcon, rightIcon2, logoView, selectShareIcon, selectDeleteIcon;
    private TextView titleText, selectButton, cancelText, selectionTitle;
    /**
     * Either listener may be null, and clicks on its views then do nothing.
     */
    private OnActionbarListener actionbarListener;
    private OnActionBarSelectListener actionbarSelectListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout must be set before the bar lookup and initView, since both search it for
        // views.
        setContentView(getLayout());
        initActionBar();
        initView();
        // Wired after initView so the views the callbacks attach to already exist.
        setUICallbacks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so subclasses refresh on an already resumed activity.
        updateUI();
    }

    @Override
    protected void onDestroy() {
        // Only tasks whose status is RUNNING are cancelled, with interruption allowed. The list is
        // emptied in either case.
        if (threadList != null) {
            for (AsyncTask task : threadList) {
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
            }
            threadList.clear();
        }
        super.onDestroy();
    }

    private void initActionBar() {
        menuAnimator = (ViewAnimator) findViewById(R.id.actionbar_menu_animator);
        // Layouts without the bar skip every lookup and listener below, and the bar setters then
        // have no views to act on.
        if (menuAnimator == null) {
            return;
        }
        leftIcon = (ImageView) findViewById(R.id.actionbar_left_icon);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        logoView = (ImageView) findViewById(R.id.actionbar_logo);
        selectButton = (TextView) findViewById(R.id.actionbar_select_btn);
        rightIcon2 = (ImageView) findViewById(R.id.actionbar_right_icon2);
        rightIcon = (ImageView) findViewById(R.id.actionbar_right_icon);
        cancelText = (TextView) findViewById(R.id.actionbar_cancel_text);
        selectionTitle = (TextView) findViewById(R.id.actionbar_selection_title);
        selectShareIcon = (ImageView) findViewById(R.id.actionbar_select_share);
        selectDeleteIcon = (ImageView) findViewById(R.id.actionbar_select_delete);

        // One listener for the normal bar's four views, routed by comparing the clicked view with
        // the stored fields.
        View.OnClickListener barClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setActionbarListener may be called at any
                // point after onCreate.
                if (actionbarListener == null) return;
                if (v == leftIcon) actionbarListener.onLeftIconClick();
                else if (v == rightIcon) actionbarListener.onRightIconClick();
                else if (v == rightIcon2) actionbarListener.onRight2IconClick();
                else if (v == selectButton) actionbarListener.onSelectIconClick();
            }
        };
        leftIcon.setOnClickListener(barClick);
        rightIcon.setOnClickListener(barClick);
        rightIcon2.setOnClickListener(barClick);
        selectButton.setOnClickListener(barClick);

        // The same routing for the selection bar's three views.
        View.OnClickListener selectionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionbarSelectListener == null) return;
                if (v == cancelText) actionbarSelectListener.onCancelClick();
                else if (v == selectShareIcon) actionbarSelectListener.onSharingClick();
                else if (v == selectDeleteIcon) actionbarSelectListener.onDeletionClick();
            }
        };
        cancelText.setOnClickListener(selectionClick);
        selectShareIcon.setOnClickListener(selectionClick);
        selectDeleteIcon.setOnClickListener(selectionClick);
    }

    public void setActionbarListener(OnActionbarListener listener) {
        this.actionbarListener = listener;
    }

    public void setActionbarSelectionListener(OnActionBarSelectListener listener) {
        this.actionbarSelectListener = listener;
    }

    /**
     * The plain bar: back on the left, a title, nothing on the right.
     */
    public void setDefaultActionbarIcon() {
        // Switches to child 0 first, then configures the views of that bar.
        setMenuType(0);
        setLeftIcon(R.drawable.back);
        setRightIcon(0);
        setRightIcon2(0);
        showSelectBtn(false);
        showDisplayLogoTitle(false);
        // false gives the purple background used on every page but home.
        changeHomeToolbarBackground(false);
    }

    /**
     * drawableRes 0 makes the view GONE, and any other id is set and made visible. For example,
     * setRightIcon(0) removes the right icon.
     */
    private void setIcon(ImageView view, int drawableRes) {
        if (drawableRes == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(drawableRes);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 hides the icon.
     */
    public void setLeftIcon(int drawableRes) {
        setIcon(leftIcon, drawableRes);
    }

    /**
     * Shows the avatar at this URL, cropped to a circle.
     */
    public void setLeftIcon(String avatarUrl) {
        // Made visible before loading so the no_user placeholder shows during the fetch; on error
        // no_user stays. DiskCacheStrategy.ALL caches both the source and the transformed image.
        leftIcon.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(avatarUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(this))
                .into(leftIcon);
    }

    public void setRightIcon(int drawableRes) {
        setIcon(rightIcon, drawableRes);
    }

    public void setRightIcon2(int drawableRes) {
        setIcon(rightIcon2, drawableRes);
    }

    /**
     * Returns the live view itself, so callers act on the real bar icon.
     */
    public View getActionBarRightView() {
        return rightIcon;
    }

    public void showSelectBtn(boolean show) {
        selectButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setSelectBtnTitle(String title) {
        selectButton.setText(title);
    }

    public void setActionBarTitle(String title) {
        titleText.setText(title);
    }

    /**
     * true shows the app logo in place of the page title.
     */
    public void showDisplayLogoTitle(boolean showLogo) {
        // Logo and title are alternatives, so exactly one of them is visible after the call.
        logoView.setVisibility(showLogo ? View.VISIBLE : View.GONE);
        titleText.setVisibility(showLogo ? View.GONE : View.VISIBLE);
    }

    public void changeHomeToolbarBackground(boolean isHome) {
        // Home gets a transparent bar, and every other page gets purple.
        menuAnimator.setBackgroundResource(isHome ? R.color.transparent : R.color.medbook_purple);
    }

    /**
     * 0 is the normal bar, 1 the selection bar.
     */
    public void setMenuType(int type) {
        menuAnimator.setDisplayedChild(type);
    }

    public void setSelectionBarTitle(String title) {
        selectionTitle.setText(title);
    }

    public void setCanceltext(String text) {
        cancelText.setText(text);
    }

    public void setSelectDeleteIcon(int drawableRes) {
        setIcon(selectDeleteIcon, drawableRes);
    }

    public void setSelectShareIcon(int drawableRes) {
        setIcon(selectShareIcon, drawableRes);
    }

    public void changeActivity(Class<?> cls, boolean finishCurrent) {
        changeActivity(cls, finishCurrent, null, 0);
    }

    public void changeActivity(Class<?> cls, Bundle extras) {
        changeActivity(cls, false, extras, 0);
    }

    /**
     * Extras are copied into the intent, and intentFlags 0 adds no flags.
     */
    public void changeActivity(Class<?> cls, boolean finishCurrent, Bundle extras, int intentFlags) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(intentFlags);
        startActivity(intent);
        if (finishCurrent) {
            // finish follows startActivity, so the new page is launched before this one closes.
            finish();
        }
    }

    public void changeActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Without a back-stack entry the replaced fragment is gone for good. With one, Back brings it
     * back.
     */
    public void replaceFragment(int containerId, Fragment fragment, boolean isAddToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAddToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(containerId, fragment);
        // Uses a plain commit, so it must run before the activity's state is saved, or the
        // fragment manager throws.
        transaction.commit();
    }

    /**
     * Tasks registered here are the ones onDestroy cancels. Registering the same task twice adds
     * it twice.
     */
    public void registerTask(AsyncTask task) {
        if (threadList == null) {
            threadList = new ArrayList<>();
        }
        threadList.add(task);
    }

    /**
     * Removes one occurrence; a task that was never registered is a no-op.
     */
    public void removeTask(AsyncTask task) {
        if (threadList != null) {
            threadList.remove(task);
        }
    }

    public void showAlertDialog(String title, String message) {
        // Capitalisation is on by default.
        showAlertDialog(title, message, true);
    }

    /**
     * capital false shows the message exactly as given.
     */
    public void showAlertDialog(String title, String message, boolean capital) {
        showAlert(title, message, null, capital, null);
    }

    public void showAlertDialogwithListener(String title, String message, String buttonTitle,
                                            AlertDialog.AlertDialogListener listener) {
        showAlert(title, message, buttonTitle, true, listener);
    }

    public void showAlertDialogwithListenerNoCapital(String title, String message, String buttonTitle,
                                                     AlertDialog.AlertDialogListener listener) {
        showAlert(title, message, buttonTitle, false, listener);
    }

    /**
     * Allows state loss, as results of background tasks may arrive while the activity is stopped.
     */
    private void showAlert(String title, String message, String buttonTitle, boolean capital,
                           AlertDialog.AlertDialogListener listener) {
        AlertDialog dialog = new AlertDialog();
        dialog.setTitleandContent(title, message);
        dialog.setButtonTitle(buttonTitle);
        dialog.setCapital(capital);
        dialog.setListener(listener);
        // Added with a null tag and no container, so it is shown as a dialog fragment.
        getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
    }

    /**
     * Requests what is not granted yet. When the system asks for a rationale, the rationale text is
     * shown first and the request follows its dismissal.
     */
    public void requestAppPermissions(final String[] permissions, int rationaleStringRes, final int requestCode) {
        // granted turns false at the first permission not yet held. showRationale turns true if
        // any missing permission needs a rationale. For example, with camera held and storage
        // denied once before, the result is granted false and showRationale true: the dialog
        // first, then the request.
        boolean granted = true;
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // Once true, the || skips further rationale checks.
                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (granted) {
            return;
        }
        if (showRationale) {
            showAlertDialogwithListener(getString(R.string.alert), getString(rationaleStringRes), getString(R.string.ok),
                    new AlertDialog.AlertDialogListener() {
                        @Override
                        public void onDismmisClick() {
                            // Requests the whole array, including any already granted.
                            // BaseActivity.this is needed because this is the anonymous listener.
                            ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                        }
                    });
        } else {
            // With no rationale to show, it requests directly. The answer arrives in
            // onRequestPermissionsResult with requestCode.
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }
}
