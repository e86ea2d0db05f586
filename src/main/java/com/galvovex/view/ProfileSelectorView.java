/*
 * Shows the chosen profile (name and round avatar) and, when tapped while enabled, opens a
 * full-screen dialog listing the profiles of the current account so the user can pick another. The
 * dialog is built once in the two-argument constructor and refilled on each tap. Choosing a row
 * dismisses it and goes through setSelectedProfile, which looks the profile up again by id,
 * updates the labels and image, and notifies the registered ProfileSelectorListener. Profiles and
 * their display names are loaded lazily on the first tap into two lists whose indices match the
 * dialog rows.
 */
package com.galvovex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.galvovex.R;
import com.galvovex.adapter.SpinnerAdapter;
import com.galvovex.application.APP;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfileSelectorView extends RelativeLayout {

    private Context mContext;
    private ImageView arrowDownPicture, profilePicture;
    private TextView labelName, labelProfile;
    private LinearLayout contentLayout;
    private RelativeLayout profileSelectorView;
    private ProfileEntity selectedProfile;
    /**
     * Display names for the dialog rows, index-aligned with profileData; while it is non-empty the
     * data counts as loaded and is not reread.
     */
    private ArrayList<String> profileNames;
    private List<ProfileEntity> profileData;
    protected Dialog profileDialog;
    private ProfileSelectorListener listener;
    /**
     * Created by whichever of setSelectedProfile or initProfileData runs first, then reused.
     */
    private Profile profileDB;

    public void setListener(ProfileSelectorListener listener) {
        this.listener = listener;
    }

    public ProfileSelectorView(Context context) {
        super(context);
        mContext = context;
    }

    public ProfileSelectorView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflates with attachToRoot true, so the findViewById calls below search the inflated
        // children of this view.
        LayoutInflater.from(context).inflate(R.layout.profile_selector_layout, this, true);
        // Child lookup, dialog setup and the click listener happen only outside the layout editor,
        // so in edit mode these fields stay null.
        if (!isInEditMode()) {
            contentLayout = (LinearLayout) findViewById(R.id.profile_selector_content_layout);
            arrowDownPicture = (ImageView) findViewById(R.id.profile_selector_arrow);
            profilePicture = (ImageView) findViewById(R.id.profile_selector_pp_picture);
            labelProfile = (TextView) findViewById(R.id.profile_selector_label);
            labelName = (TextView) findViewById(R.id.profile_selector_name);
            profileSelectorView = (RelativeLayout) findViewById(R.id.profile_selector_view);
            profileNames = new ArrayList<>();
            profileData = new ArrayList<>();

            profileDialog = new Dialog(context, R.style.AppTheme_FullScreenDialog);
            profileDialog.setCanceledOnTouchOutside(true);
            // requestFeature must come before setContentView, which the window enforces; the
            // transparent background lets the dialog layout draw its own frame.
            profileDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            profileDialog.setContentView(R.layout.spinner_dialog_box);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    initSpinerDialog();
                }
            });
        }
    }

    public void dismisDialogs() {
        profileDialog.dismiss();
    }

    /**
     * Sets the profile data using the specified profile ID.
     *
     * @param profileID the ID of the profile to set
     */
    public void setSelectedProfile(int profileID) {
        if (profileDB == null)
            profileDB = new Profile(mContext);
        // A null result leaves selectedProfile null and falls to the else branch, which shows the
        // select-profile prompt and does not notify the listener.
        selectedProfile = profileDB.getProfileById(profileID);
        if (selectedProfile != null) {
            labelProfile.setText("Profile : ");
            contentLayout.setVisibility(VISIBLE);
            // Builds the display name: first "Ann" and last "Lee" give "Ann Lee"; an empty first
            // name gives just "Lee"; if both are empty the trimmed result is empty and the unknown
            // string is used.
            String name = selectedProfile.getFirstName();
            if (name.isEmpty())
                name = selectedProfile.getLastName();
            else
                name += " " + selectedProfile.getLastName();

            if (name.trim().isEmpty())
                name = getResources().getString(R.string.unknown);

            labelName.setText(StringUtil.capitalizeString(name));
            String avatarUrl = selectedProfile.getAvatarUrl();
            // An empty avatar URL loads the bundled placeholder itself; both branches cache on
            // disk, fall back to the placeholder on error, and crop to a circle with
            // CircleTransform.
            if (avatarUrl.isEmpty()) {
                Glide.with(mContext)
                        .load(R.drawable.profile_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.profile_placeholder)
                        .error(R.drawable.profile_placeholder)
                        .transform(new BitmapTransformation[]{new CircleTransform(mContext)})
                        .into(profilePicture);
            } else {
                Glide.with(mContext)
                        .load(avatarUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.profile_placeholder)
                        .error(R.drawable.profile_placeholder)
                        .transform(new BitmapTransformation[]{new CircleTransform(mContext)})
                        .into(profilePicture);
            }

            // Fires on every successful lookup, including calls made from code, not only on picks
            // in the dialog.
            if (listener != null)
                listener.onProfileChange(selectedProfile);
        } else {
            labelName.setText(mContext.getResources().getString(R.string.select_profile));
            contentLayout.setVisibility(VISIBLE);
        }
    }


    public ProfileEntity getSelectedProfile() {
        return selectedProfile;
    }

    private void initSpinerDialog() {
        // Taps on a disabled view are ignored; setEnabled also hides the arrow to show that state.
        if (!isEnabled())
            return;
        // Queries the database only while no names are loaded, so once names exist, later changes
        // to the account's profiles are not picked up here.
        if (profileNames.isEmpty())
            initProfileData();
        ListView listView = (ListView) profileDialog.findViewById(R.id._lsvw_11);
        TextView headerTextView = (TextView) profileDialog.findViewById(R.id._txvw_header);
        TextView closeX_PaientList = (TextView) profileDialog.findViewById(R.id.close_x_text);
        LinearLayout closeButton = (LinearLayout) profileDialog.findViewById(R.id.close_bg);
        TextView emptyTV = (TextView) profileDialog.findViewById(R.id.spinner_dialog_empty);
        //Setting the adapter data on the Dialog ListView.
        SpinnerAdapter adapter = new SpinnerAdapter(mContext, R.layout.spinner_row_layout, profileNames);
        // A new adapter is set on each tap, wrapping the same profileNames list.
        listView.setAdapter(adapter);
        // With no profiles, the empty-state text is shown and registered as the list's empty view.
        if (profileNames.size() == 0) {
            emptyTV.setText(mContext.getResources().getString(R.string.no_question_found));
            emptyTV.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyTV);
        } else {
            emptyTV.setVisibility(GONE);
        }

        headerTextView.setText(mContext.getResources().getString(R.string.select_profile));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d("Dialog", "ItemClick " + position);
                profileDialog.dismiss();
                ProfileEntity selectedProfile;
                // The row position indexes profileData directly, which lines up because
                // profileNames was built in the same order; the guard skips positions past its
                // end.
                if (position < profileData.size()) {
                    selectedProfile = profileData.get(position);
                    setSelectedProfile(selectedProfile.getId());
                }
            }
        });

        closeX_PaientList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                profileDialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                profileDialog.dismiss();
            }
        });

        // Converts dp to pixels with rounding: at density 2.0 the margin is 10*2+0.5=20.5, cast to
        // 20 px, and the list height is 210*2+0.5=420.5, cast to 420 px.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        int padding_10dp = (int) (10 * scale + 0.5f);
        int height = (int) (210 * scale + 0.5f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        int p = padding_10dp;
        params.setMargins(0, p, 0, p);
        listView.setLayoutParams(params);
        profileDialog.show();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Besides the standard enabled flag, toggles the drop-down arrow so it shows only while
        // taps open the dialog.
        if (!enabled) {
            hideIcon();
        } else {
            showIcon();
        }
    }

    private void initProfileData() {
        if (profileDB == null)
            profileDB = new Profile(mContext);
        // profileData is then replaced by the query result, while profileNames is refilled in
        // place in the same order as the new profileData.
        profileData.clear();
        profileNames.clear();
        // Profiles are limited to the account id stored in the "current_account" int preference.
        profileData = profileDB.getAllAccountProfiles(APP.getIntPref(mContext, "current_account"));
        for (ProfileEntity profile : profileData) {
            String name = profile.getFirstName();
            // Same name rule as setSelectedProfile, but the names are stored without
            // capitalization.
            if (name.isEmpty())
                name = profile.getLastName();
            else
                name += " " + profile.getLastName();

            if (name.trim().isEmpty())
                name = getResources().getString(R.string.unknown);

            profileNames.add(name);
        }
    }


    private void hideIcon() {
        arrowDownPicture.setVisibility(View.GONE);
    }

    private void showIcon() {
        arrowDownPicture.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the resolved ProfileEntity after each successful setSelectedProfile.
     */
    public interface ProfileSelectorListener {
        void onProfileChange(ProfileEntity profile);
    }
}
