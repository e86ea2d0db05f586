/*
 * Provides a form for adding a new allergy or editing an existing one for a profile, where an
 * allergy id of 0 selects add mode and any other id selects edit mode. onCreate reads the ids from
 * the arguments or saved state and loads the stored allergy, initView binds the widgets, and
 * setUICallbacks wires the spinners, the field checks and the done button. updateUI calls
 * prepareData, which fills both spinners and, in edit mode, restores the stored values. On done,
 * validateForm gates a background add or edit task, and its success callback writes the returned
 * model to the local Allergy store and pops the back stack.
 */
package com.galvovex.fragment.healthbook.medicalhistory.form;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galvovex.R;
import com.galvovex.api.TaskAddAllergy;
import com.galvovex.api.TaskEditAllergy;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Allergy;
import com.galvovex.database.Profile;
import com.galvovex.entities.AllergyEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.fragment.dialog.LoadingDialog;
import com.galvovex.model.Request.ManageAllergyRequest;
import com.galvovex.model.Response.AllergyModel;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CustomSpinnerView;

import java.util.ArrayList;
import java.util.List;

public class ManageAllergyFragment extends BaseFragmentWithActionBar {

    /**
     * Zero means add mode, and getPageTitle, the done handler and prepareData all branch on this
     * value.
     */
    private int allergyId ;
    private int profileId;

    /**
     * Spinner entries: a header label at index 0, then the names from the allergy_name array, then
     * the "other" string last.
     */
    private ArrayList<String> allergyNames;
    /**
     * Spinner entries: a header label at index 0, then the allergy_type array, so the first real
     * category sits at index 1.
     */
    private ArrayList<String> allergyCategoryNames;
    /**
     * Used only for contains checks that map a chosen preset name to a category, so repeated
     * entries do not change the result.
     */
    private ArrayList<String> allergyAnimalNames;
    private ArrayList<String> allergyDrugNames;
    private ArrayList<String> allergyFoodNames;
    /**
     * The stored record being edited, looked up in onCreate; prepareData reads it only when
     * allergyId is not 0.
     */
    private AllergyEntity allergy;

    private Profile profileDB;
    private Allergy allergyDB;

    /**
     * Serves as the key for both the fragment arguments and the saved instance state.
     */
    public static final String ALLERGY_ID = "allergyId";
    public static final String PROFILE_ID = "profileId";

    public static final String ADD_TITLE = "Add Allergy";
    public static final String EDIT_TITLE = "Edit Allergy";

    private CoordinatorLayout _layout;
    private CustomSpinnerView _allergyName;
    private CustomSpinnerView _allergyCategoryName;
    private EditText _otherName;
    private EditText _reaction;
    private TextInputLayout _otherNameLabel;
    private TextInputLayout _reactionLabel;
    private RelativeLayout _done;

    /**
     * A single dialog instance, shown on done and dismissed by whichever task callback runs while
     * it is resumed.
     */
    private final LoadingDialog loading = new LoadingDialog();

    @Override
    public int getFragmentLayout() {
        return R.layout.manage_allergies_page;
    }

    @Override
    public void onCreate(Bundle savedInstance){
        // The local stores are created first because the allergy lookups below depend on
        // allergyDB.
        super.onCreate(savedInstance);
        profileDB = new Profile(getActivity());
        allergyDB = new Allergy(getActivity());

        if(getArguments() != null){
            profileId = getArguments().getInt(PROFILE_ID);
            // Without an ALLERGY_ID argument the id stays 0, which opens the form in add mode.
            if(getArguments().containsKey(ALLERGY_ID)){
                allergyId = getArguments().getInt(ALLERGY_ID);
                allergy = allergyDB.getAllergyById(allergyId);
            } else {
                allergyId = 0;
            }
        }

        // Saved state is read after the arguments and so overrides them, keeping the mode and the
        // record across recreation.
        if(savedInstance != null){
            profileId = savedInstance.getInt(PROFILE_ID);
            allergyId = savedInstance.getInt(ALLERGY_ID);
            allergy = allergyDB.getAllergyById(allergyId);
        }

        // Fresh lists per creation; prepareData later replaces the name and category lists but
        // only appends to the animal, drug and food lists.
        allergyNames = new ArrayList<>();
        allergyAnimalNames = new ArrayList<>();
        allergyDrugNames = new ArrayList<>();
        allergyFoodNames = new ArrayList<>();
        allergyCategoryNames = new ArrayList<>();
    }

    @Override
    public void initView(View inflatedView) {
        _layout = (CoordinatorLayout) inflatedView.findViewById(R.id.manage_allergy_layout);
        _allergyName = (CustomSpinnerView)inflatedView.findViewById(R.id.manage_allergy_spinner_name);
        _allergyCategoryName = (CustomSpinnerView)inflatedView.findViewById(R.id.manage_allergy_spinner_category_name);
        _otherName = (EditText)inflatedView.findViewById(R.id.manage_allergy_input_other_name);
        _reaction = (EditText) inflatedView.findViewById(R.id.manage_allergy_input_reaction);
        _otherNameLabel = (TextInputLayout)inflatedView.findViewById(R.id.manage_allergy_label_other_name);
        _reactionLabel = (TextInputLayout) inflatedView.findViewById(R.id.manage_allergy_label_reaction);
        _done = (RelativeLayout)inflatedView.findViewById(R.id.manage_allergy_btn_done);

        // Both start hidden because they only appear once "other" is picked in the name spinner,
        // or when an edited record is not a preset name.
        _allergyCategoryName.setVisibility(View.GONE);
        _otherNameLabel.setVisibility(View.GONE);

        // The same "adding" text is given to the loading dialog in both add and edit mode.
        Bundle args = new Bundle();
        args.putString("DIALOG_CONTENT", getResources().getString(R.string.adding_allergy));
        loading.setArguments(args);

        LogTrackContent.setViewEvent("ADD/EDIT FORM ALLERGY", "ALLERGY", "ALLERGY-2");

    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {

                // Back pops this form without saving anything.
                getFragmentManager().popBackStack();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });

        _done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form must pass validateForm before the dialog is shown or any request is
                // sent.
                if(validateForm()) {
                    loading.show(getFragmentManager(), "DF_FLAG");
                    if (allergyId == 0) {
                        // add Allergy
                        ManageAllergyRequest allergy = new ManageAllergyRequest();
                        allergy.setProfile_id(profileId);
                        String categoryname = LanguageUtil.getAllergyTypeAPI(getBaseActivity(), _allergyCategoryName.getSelectedItem());
                        // The name always comes from the text field, because choosing a preset
                        // name copies it into that field, even while the field is hidden.
                        String name = LanguageUtil.getAllergyNameAPI(getBaseActivity(), _otherName.getText().toString());
                        allergy.setCategory_name(categoryname);
                        allergy.setName(name);
                        allergy.setReaction(_reaction.getText().toString());

                        // Each callback removes the task from the fragment's registry first, then
                        // touches the UI only if isFragmentSafety returns true.
                        TaskAddAllergy _task = new TaskAddAllergy(getActivity()) {
                            @Override
                            protected void onSuccessAddAllergy(final AllergyModel model) {
                                super.onSuccessAddAllergy(model);
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    // The server's returned model is written to the local Allergy
                                    // store before leaving the form, so the previous screen can
                                    // read it.
                                    allergyDB.parseAllergy(model);
                                    getFragmentManager().popBackStack();
                                    if(loading.isResumed()){
                                        loading.dismiss();
                                    }
                                }
                            }

                            @Override
                            protected void onFailedAddAllergy(String error) {
                                super.onFailedAddAllergy(error);
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    if(loading.isResumed()){
                                        loading.dismiss();
                                    }
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.add_allergy_failed) + ". " + error);
                                }
                            }
                        };
                        // The task is registered before it starts so the callbacks can remove it
                        // again.
                        registerTask(_task);
                        _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, allergy);
                    } else {
                        // Edit Allergy
                        String categoryname = LanguageUtil.getAllergyTypeAPI(getBaseActivity(), _allergyCategoryName.getSelectedItem());
                        String name = LanguageUtil.getAllergyNameAPI(getBaseActivity(), _otherName.getText().toString());
                        ManageAllergyRequest allergy = new ManageAllergyRequest();
                        allergy.setProfile_id(profileId);
                        allergy.setCategory_name(categoryname);
                        allergy.setName(name);
                        allergy.setReaction(_reaction.getText().toString());
                        // The edit task receives a list holding the record id at index 0 and the
                        // request at index 1, unlike the add task, which takes the request
                        // directly.
                        List<Object> list = new ArrayList<>();
                        list.add(0, allergyId);
                        list.add(1, allergy);

                        TaskEditAllergy _task = new TaskEditAllergy(getActivity()) {
                            @Override
                            protected void onSuccessEditAllergy(AllergyModel model) {
                                super.onSuccessEditAllergy(model);
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    // Success is handled as in add mode, except the dialog is
                                    // dismissed before the back stack is popped.
                                    allergyDB.parseAllergy(model);
                                    if(loading.isResumed()){
                                        loading.dismiss();
                                    }
                                    getFragmentManager().popBackStack();
                                }
                            }

                            @Override
                            protected void onFailedEditAllergy(String error) {
                                super.onFailedEditAllergy(error);
                                removeTask(this);
                                if (isFragmentSafety()) {
                                    if(loading.isResumed()){
                                        loading.dismiss();
                                    }
                                    // The server's error text is appended to the localized failure
                                    // message.
                                    getBaseActivity().showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.edit_allergy_failed) + ". " + error);
                                }
                            }
                        };
                        registerTask(_task);
                        _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
                    }
                }
            }
        });

        _otherName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus clears any error, and losing focus with empty text shows the
                // required-field error, matching the check in validateForm.
                if (hasFocus) {
                    _otherNameLabel.setError(null);
                } else {
                    if (_otherName.getText().toString().isEmpty()){
                        _otherNameLabel.setErrorEnabled(true);
                        _otherNameLabel.setError(getResources().getString(R.string.required_field));
                    } else{
                        _otherNameLabel.setError(null);
                    }
                }
            }
        });

        _allergyName.setListener(new CustomSpinnerView.SpinnerOnClickListener() {
            @Override
            public void onClick(int position, String data) {
                // Choosing "other" shows the category spinner and the name field, resets both to
                // empty, and makes the user fill each one by hand.
                if (data.equals(getResources().getString(R.string.other))){
                    _allergyCategoryName.setVisibility(View.VISIBLE);
                    _otherNameLabel.setVisibility(View.VISIBLE);
                    _allergyCategoryName.setSelection(0);
                    _otherName.setText("");
                    _otherNameLabel.setError(null);
                } else {
                    // For a preset name the extra fields are hidden but still filled, so the
                    // request and validateForm read the same fields as in the "other" case.
                    _allergyCategoryName.setVisibility(View.GONE);
                    _otherNameLabel.setVisibility(View.GONE);

                    if (allergyAnimalNames.contains(_allergyName.getSelectedItem())){
                        // allergyCategoryNames.get(1) is found at index 1 unless the header holds
                        // the same string, so 1 - 1 = 0 reaches setSelection2; likewise 2 - 1 = 1
                        // for drugs and 3 - 1 = 2 for food. A name found in none of the three
                        // lists leaves the category selection unchanged.
                        _allergyCategoryName.setSelection2(allergyCategoryNames.indexOf(allergyCategoryNames.get(1)) - 1);
                    } else if (allergyDrugNames.contains(_allergyName.getSelectedItem())) {
                        _allergyCategoryName.setSelection2(allergyCategoryNames.indexOf(allergyCategoryNames.get(2)) - 1);
                    } else if (allergyFoodNames.contains(_allergyName.getSelectedItem())) {
                        _allergyCategoryName.setSelection2(allergyCategoryNames.indexOf(allergyCategoryNames.get(3)) - 1);
                    }

                    _otherName.setText(_allergyName.getSelectedItem());

                }
            }
        });
    }

    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().showSelectBtn(false);
        // prepareData runs on each updateUI, so the spinners are rebuilt and, in edit mode, set
        // again from the stored record.
        prepareData();
    }

    @Override
    public String getPageTitle() {
        if(allergyId == 0){
            return getResources().getString(R.string.add_allergy);
        } else {
            return getResources().getString(R.string.edit_allergy);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate){
        // These values are read back in onCreate and take priority over the arguments.
        outstate.putInt(ALLERGY_ID, allergyId);
        outstate.putInt(PROFILE_ID, profileId);
        super.onSaveInstanceState(outstate);
    }

    private void prepareData(){
        // New lists are made here so that repeated calls do not duplicate the header or the names.
        allergyCategoryNames = new ArrayList<>();
        allergyNames = new ArrayList<>();
        // Index 0 of each spinner is the label that validateForm treats as "nothing selected".
        allergyCategoryNames.add(getResources().getString(R.string.allergy_manage_label_category_name));
        allergyNames.add(getResources().getString(R.string.allergy_manage_label_other_name));

        // Populate allergyNames
        for (int i = 0; i < getBaseActivity().getResources().getStringArray(R.array.allergy_name).length; i++) {
            allergyNames.add(getBaseActivity().getResources().getStringArray(R.array.allergy_name)[i]);
        }

        // Populate allergyAnimalNames
        for (int i = 0; i < getBaseActivity().getResources().getStringArray(R.array.allergy_animal_type).length; i++){
            allergyAnimalNames.add(getBaseActivity().getResources().getStringArray(R.array.allergy_animal_type)[i]);
        }

        // Populate allergyDrugNames
        for (int i = 0; i < getBaseActivity().getResources().getStringArray(R.array.allergy_drug_type).length; i++){
            allergyDrugNames.add(getResources().getStringArray(R.array.allergy_drug_type)[i]);
        }

        // Populate allergyFoodNames
        for (int i = 0; i < getBaseActivity().getResources().getStringArray(R.array.allergy_food_type).length; i++){
            allergyFoodNames.add(getResources().getStringArray(R.array.allergy_food_type)[i]);
        }

        // "other" is added after the preset names, so it is always the last name entry.
        allergyNames.add(getResources().getString(R.string.other));

        // Populate allergyCategoryNames
        for (int i = 0; i < getBaseActivity().getResources().getStringArray(R.array.allergy_type).length; i++){
            allergyCategoryNames.add(getResources().getStringArray(R.array.allergy_type)[i]);
        }

        _allergyCategoryName.setArray(allergyCategoryNames);
        _allergyName.setArray(allergyNames);

        // Restores an existing record; add mode leaves both spinners on their header entries.
        if (allergyId != 0){
            String categoryName;

            String allergyOtherName = StringUtil.checkNullString(allergy.getName());
            // The stored API values are turned into display strings so they can be matched against
            // the spinner entries.
            allergyOtherName = LanguageUtil.translateAllergyAPI(getBaseActivity(), allergyOtherName);

            String allergyOtherType = StringUtil.checkNullString(allergy.getCategoryName());
            allergyOtherType = LanguageUtil.translateAllergyTypeAPI(getBaseActivity(), allergyOtherType);

            // A name that is not in the preset list is shown as "other": that choice is selected,
            // the extra fields are shown, and the stored category and free-text name are filled
            // in.
            if (!allergyNames.contains(allergyOtherName)){
                categoryName = allergyOtherType;

                _allergyCategoryName.setVisibility(View.VISIBLE);
                _otherNameLabel.setVisibility(View.VISIBLE);

                // Spinner selections here pass the list index minus one, as in the name listener;
                // with a preset at list index 4, for example, 3 is passed.
                _allergyName.setSelection2(allergyNames.indexOf(getResources().getString(R.string.other)) - 1);
                _allergyCategoryName.setSelection2(allergyCategoryNames.indexOf(categoryName) - 1);
                _otherName.setText(allergyOtherName);

            } else {

                _allergyCategoryName.setVisibility(View.GONE);
                _otherNameLabel.setVisibility(View.GONE);

                // A preset name keeps the extra fields hidden but still selects the stored
                // category and copies the name, so saving without changes sends the same values.
                _allergyName.setSelection2(allergyNames.indexOf(allergyOtherName) - 1);
                _allergyCategoryName.setSelection2(allergyCategoryNames.indexOf(allergyOtherType) - 1);
                _otherName.setText(allergyOtherName);
            }

            _reaction.setText(allergy.getReaction());

        }

    }

    /**
     * All three checks always run, without stopping early, so every missing field gets its error
     * at once; valid becomes false if any check fails.
     */
    private boolean validateForm(){
        boolean valid = true;

        // Position 0 is the header label added in prepareData, so it counts as no choice.
        if (_allergyName.getSelectedItemPosition() == 0){
            _allergyName.setErrorText(getResources().getString(R.string.required_field));
            valid = false;
        } else {
            _allergyName.setErrorText("");
        }

        // This runs even when the category spinner is hidden, which relies on the name listener
        // having chosen a category for preset names.
        if (_allergyCategoryName.getSelectedItemPosition() == 0){
            _allergyCategoryName.setErrorText(getResources().getString(R.string.required_field));
            valid = false;
        } else {
            _allergyCategoryName.setErrorText("");
        }

        // Only emptiness is checked, so text made of spaces passes.
        if (_otherName.getText().toString().isEmpty()){
            _otherNameLabel.setErrorEnabled(true);
            _otherNameLabel.setError(getResources().getString(R.string.required_field));
            valid = false;
        } else {
            _otherNameLabel.setError(null);
        }
        return valid;
    }
}
