/*
 * Shows two radio buttons for the app language and ticks the one that matches the first stored
 * language row. A tap stores the choice as a record with id 1 and relaunches StartActivity in a
 * fresh task. setUICallbacks and updateUI both dereference the buttons, so initView must run
 * before either of them.
 */
package com.galvovex.fragment.more;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.galvovex.R;
import com.galvovex.StartActivity;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.DBLanguage;
import com.galvovex.entities.LanguageEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.model.Language;

import java.util.List;

/**
 * Chooses the app language (English or Indonesian). The choice is stored where StartActivity reads
 * it, and the app restarts from StartActivity to apply it.
 */
public class ChangeLanguageFragment extends BaseFragmentWithActionBar implements View.OnClickListener {

    /**
     * Bound in initView; stays null until that method runs.
     */
    private RadioButton _english;
    private RadioButton _indonesian;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_change_language;
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.change_language);
    }

    @Override
    public void initView(View view) {
        _english = (RadioButton) view.findViewById(R.id.change_language_english);
        _indonesian = (RadioButton) view.findViewById(R.id.change_language_indonesian);
    }

    @Override
    public void setUICallbacks() {
        // Only the left icon has an action here, which goes back. The other three callbacks are
        // left empty.
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getBaseActivity().onBackPressed();
            }

            @Override
            public void onRightIconClick() {}

            @Override
            public void onRight2IconClick() {}

            @Override
            public void onSelectIconClick() {}
        });
        // Both buttons share this fragment as their listener, and onClick tells them apart by
        // identity.
        _english.setOnClickListener(this);
        _indonesian.setOnClickListener(this);
    }

    @Override
    public void updateUI() {
        // Each screen configures the same activity toolbar, so every toolbar setting is set here
        // rather than assumed.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
        getBaseActivity().setActionBarTitle(getPageTitle());

        // Only the first row is read. An empty table, or any value other than "in", falls back to
        // English: rows [en] or [] both tick English, and [in] ticks Indonesian.
        List<LanguageEntity> languages = new DBLanguage(getBaseActivity()).getAllLanguage();
        boolean indonesian = !languages.isEmpty() && "in".equals(languages.get(0).getLanguage());
        _english.setChecked(!indonesian);
        _indonesian.setChecked(indonesian);
    }

    @Override
    public void onClick(View v) {
        Language language = new Language();
        language.setId(1);
        // Any view other than the Indonesian button selects "en", so the English button needs no
        // check of its own.
        language.setLanguage(v == _indonesian ? "in" : "en");
        // The record is always built with id 1 before it is handed to DBLanguage.
        new DBLanguage(getBaseActivity()).parseLanguage(language);

        Intent intent = new Intent(getBaseActivity(), StartActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the current back stack, so the app starts again
        // from StartActivity and no screen built in the old language remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
