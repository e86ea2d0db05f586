/*
 * Base for app fragments: it inflates the layout named by getFragmentLayout, lets subclasses bind
 * views in initView, then calls updateUI and setUICallbacks once the activity is created. It keeps
 * the host activity both as a strong field and as a weak reference, tracks AsyncTasks that
 * subclasses register, and cancels the running ones in onStop. Its helpers replace or add
 * fragments only while the host is present and not finishing, and they name back-stack entries by
 * the next fragment's getPageTitle.
 */
package com.galvovex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvovex.R;
import com.galvovex.activity.BaseActivity;
import com.galvovex.base.FragmentInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements FragmentInterface {

    /**
     * Tag under which a dialog must be added for onStop to find and dismiss it.
     */
    protected static final String DIALOG_FRAGMENT_FLAG = "DF_FLAG";
    protected Activity activity;
    protected boolean hasLoadDataFromAPI;
    /**
     * Created lazily by registerTask, so it stays null until a first task is registered; onStop
     * empties it.
     */
    protected List<AsyncTask> threadList;
    /**
     * Weak copy of the host, read by getWeakReferenceActivity and isFragmentSafety.
     */
    private WeakReference<Activity> wrActivity;
    private LinearLayout backButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false, so the container only supplies layout params and the fragment
        // manager attaches the view itself.
        View parentView = inflater.inflate(getFragmentLayout(), container, false);
        // initView runs before the back button lookup, so subclasses bind their views first.
        initView(parentView);
        // If back button, set the event of back button
        if (parentView.findViewById(R.id.imbn_back) != null) {
            // The view with id imbn_back must be a LinearLayout, or this cast throws.
            backButton = (LinearLayout) parentView.findViewById(R.id.imbn_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity is read at click time, so the click goes to whichever activity
                    // hosts the fragment then.
                    getActivity().onBackPressed();
                }
            });
        }

        return parentView;
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // updateUI runs before setUICallbacks, so UI state is set before listeners are wired.
        updateUI();
        setUICallbacks();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Both attach overloads set the same two fields, so if the framework calls both they only
        // store the same activity twice.
        this.activity = activity;
        wrActivity = new WeakReference<>(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A context that is not an Activity leaves activity and wrActivity unchanged.
        if (context instanceof Activity){
            Activity a=(Activity) context;
            this.activity = a;
            wrActivity = new WeakReference<>(a);
        }
    }

    @Override
    public void onStop()
    {
        // Only a dialog added under the DIALOG_FRAGMENT_FLAG tag is dismissed here, and only while
        // the host is reachable, not finishing, and this fragment is added. When the whole activity
        // stops, its state counts as saved, so the dismiss allows state loss.
        android.support.v4.app.Fragment dialogFrag = getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_FLAG);
        if (dialogFrag != null && isFragmentSafety()) {
            // The cast assumes the tagged fragment is a DialogFragment; any other type under that
            // tag throws ClassCastException.
            DialogFragment df = (DialogFragment) dialogFrag;
            df.dismissAllowingStateLoss();
            getFragmentManager().beginTransaction().remove(dialogFrag).commitAllowingStateLoss();
        }
        if (this.threadList != null) {
            for (AsyncTask asyncTask : this.threadList) {
                if (asyncTask != null) {
                    try {
                        // Only tasks in the RUNNING state are cancelled, and cancel(true) may
                        // interrupt the worker thread; pending tasks are not cancelled but still
                        // leave the list below.
                        if (asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                            asyncTask.cancel(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Each stop drops all task references, so tasks must be registered again after a
            // restart.
            this.threadList.clear();
        }
        super.onStop();
    }

    public BaseActivity getBaseActivity() {
        // Unchecked cast: returns null before attach and throws ClassCastException if the host is
        // not a BaseActivity.
        return(BaseActivity) activity;
    }

    /**
     * Returns null before the first attach or once the activity has been garbage-collected.
     */
    public Activity getWeakReferenceActivity() {
        if (wrActivity == null) return null;
        return wrActivity.get();
    }

    public void replaceFragment(int containerId, BaseFragment nextFragment, boolean isAddToBackStack) {
        // Checks the strong activity field; nothing is committed when the host is gone or
        // finishing, and a plain commit can still throw if state was already saved.
        if (activity != null && !activity.isFinishing()) {
            android.support.v4.app.FragmentTransaction transaction =  getFragmentManager().beginTransaction();

            if (isAddToBackStack) {
                // Naming the entry after the next fragment's page title lets a pop by that name
                // return here.
                transaction.addToBackStack(nextFragment.getPageTitle());
            }

            transaction.replace(containerId, nextFragment);
            transaction.commit();
        }
    }

    public void replaceFragment(int containerId, Fragment nextFragment, boolean isAddToBackStack) {
        if (activity != null && !activity.isFinishing()) {
            android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

            if (isAddToBackStack) {
                // A plain Fragment has no getPageTitle, so the entry is unnamed.
                transaction.addToBackStack(null);
            }

            transaction.replace(containerId, nextFragment);
            transaction.commit();
        }
    }

    public void addFragment(int containerId, BaseFragment nextFragment, boolean isAddToBackStack) {
        if (activity != null && !activity.isFinishing()) {
            android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

            if (isAddToBackStack) {
                transaction.addToBackStack(nextFragment.getPageTitle());
            }

            // add keeps the current fragment in place and stacks the new one in the same
            // container.
            transaction.add(containerId, nextFragment);
            transaction.commit();
        }
    }

    public void addChildFragment(int containerId, BaseFragment nextFragment, boolean isAddToBackStack) {
        if (activity != null && !activity.isFinishing()) {
            // Uses the child manager, so the new fragment is nested inside this one;
            // commitAllowingStateLoss lets it commit even after state was saved, at the cost of
            // not being restored.
            android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            if (isAddToBackStack) {
                transaction.addToBackStack(nextFragment.getPageTitle());
            }

            transaction.add(containerId, nextFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Tasks registered here are cancelled at the next onStop if still running; the same task can
     * be added more than once.
     */
    public void registerTask(AsyncTask task) {
        if (threadList == null)  {
            threadList = new ArrayList<>();
        }
        threadList.add(task);
    }

    /**
     * Removes one matching entry; does nothing when the list was never created.
     */
    public void removeTask(AsyncTask task) {
        if (threadList != null) {
            threadList.remove(task);
        }
    }

    /**
     * Calls getWeakReferenceActivity twice; true only when a live, non-finishing activity exists
     * and isAdded is true.
     */
    public boolean isFragmentSafety() {
        return getWeakReferenceActivity() != null &&
                !getWeakReferenceActivity().isFinishing() &&
                isAdded();
    }

    /**
     * Maps null to the empty string and returns any other value unchanged.
     */
    public String checkNullString(String s) {
        return s == null ? "" : s;
    }
}
