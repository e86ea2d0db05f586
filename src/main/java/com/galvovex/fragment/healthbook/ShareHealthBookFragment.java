/*
 * Builds a screen that shares one category of the selected profile's health book with a connected
 * clinic or a connected doctor. initView starts two background loads, getClinic and getDoctor,
 * which fill two separate forms. Each form pairs a category spinner with a recipient spinner, and
 * switchClinic decides which of the two forms is visible. A done button validates its form, turns
 * the spinner positions into a ShareDataRequest and runs TaskSynsShareData. The result callback
 * sets the shared fields status and cek_button before popUp, which reads them to pick the dialog
 * text and to decide whether closing the dialog leaves the screen.
 */
package com.galvovex.fragment.healthbook;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.galvovex.R;
import com.galvovex.api.TaskGetAllClinic;
import com.galvovex.api.TaskGetAllDoctor;
import com.galvovex.api.TaskSynsShareData;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Clinic;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.Request.ShareDataRequest;
import com.galvovex.model.Response.ClinicSearchResponse;
import com.galvovex.model.Response.ShareDataResponse;
import com.galvovex.model.Response.SyncDoctorResponse;
import com.galvovex.util.LogTrackContent;
import com.galvovex.view.ButtonRegular;
import com.galvovex.view.CustomSpinnerView;
import com.galvovex.view.TextViewRegular;

import java.util.ArrayList;
import java.util.List;

public class ShareHealthBookFragment extends BaseFragmentWithActionBar {

    /**
     * Public key for a profile id argument. Nothing in this class reads it; the profile actually
     * comes from GlobalVar in onCreate.
     */
    public static final String PROFILE_ID = "profileId";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copied from the fragment arguments in onCreate. Nothing else in this class reads these two
     * fields.
     */
    private String mParam1;
    private String mParam2;
    private CustomSpinnerView category_name, klinik_name, category_name_doctor, doctor_name;
    /**
     * Each spinner list starts with a prompt entry at index 0. kliikID and doctorID hold only real
     * ids, so the id for spinner position p sits at index p - 1 of its id list.
     */
    private ArrayList<String> categoryName, categoryNameDoctor, kliikName, doctorName, kliikID, doctorID;
    private List<ProfileEntity> profiles;
    private ProfileEntity selectedProfile;
    private LinearLayout formShareData, emptyData, formShareDataDoctor, emptyDataDoctor;
    Clinic clinicDB;
    /**
     * cek and cekDoctor record whether at least one connected clinic or doctor was found. status
     * holds the result of the last share. cek_button is true when the clinic button sent the share
     * and false when the doctor button did; popUp reads both status and cek_button.
     */
    private boolean cek = false, cekDoctor = false, status = false, cek_button = false;
    String pilih_category, pilih_category_doctor;
    int klinikPosition, categoriPosition, categoriPoitionDoctor, doctorPosition;
    private int profileId;
    int pilih_klinik, pilih_doctor;
    private Profile profileDB;
    private LinearLayout layoutKlinik, layoutDoctor;
    private ToggleButton switchClinic;
    private LinearLayout toggleButton;
    private ProgressBar loading;
    private RelativeLayout share_btn_done, share_btn_done_doctor;


    /**
     * Delegates to the two-argument factory with empty strings, so the arguments bundle always
     * exists.
     */
    public static ShareHealthBookFragment newInstance() {
        ShareHealthBookFragment fragment = newInstance("", "");
        return fragment;
    }

    public static ShareHealthBookFragment newInstance(String param1, String param2) {
        ShareHealthBookFragment fragment = new ShareHealthBookFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ShareHealthBookFragment() {
        // Required empty public constructor
    }


    /**
     * Loads the profiles of the account stored under "current_account" and picks the active one. A
     * GlobalVar selection of 0 falls back to the first profile in that list, so the list must not
     * be empty. The spinner lists are created here so they are never null before the loads replace
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        profileDB = new Profile(getActivity());
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));

        if (GlobalVar.getInstance().getSelectedProfile() == 0)
            profileId = profiles.get(0).getId();
        else
            profileId = GlobalVar.getInstance().getSelectedProfile();

        // selectedProfile is what both loads and both share requests send as the profile id.
        selectedProfile = profileDB.getProfileById(profileId);
        categoryName = new ArrayList<>();
        categoryNameDoctor = new ArrayList<>();
        kliikName = new ArrayList<>();
        doctorName = new ArrayList<>();
        kliikID = new ArrayList<>();
        doctorID = new ArrayList<>();
    }

    /**
     * Binds the views, then starts both network loads at once with the shared loading bar visible.
     * Whichever load finishes last leaves the bar hidden, because each callback branch hides it.
     */
    @Override
    public void initView(View v) {
        loading = (ProgressBar) v.findViewById(R.id.loading);
        share_btn_done = (RelativeLayout) v.findViewById(R.id.share_btn_done);
        category_name = (CustomSpinnerView) v.findViewById(R.id.category_name);
        klinik_name = (CustomSpinnerView) v.findViewById(R.id.klinik_name);
        formShareData = (LinearLayout) v.findViewById(R.id.formShareData);
        emptyData = (LinearLayout) v.findViewById(R.id.emptyData);
        layoutKlinik = (LinearLayout) v.findViewById(R.id.layoutKlinik);
        layoutDoctor = (LinearLayout) v.findViewById(R.id.layoutDoctor);
        switchClinic = (ToggleButton) v.findViewById(R.id.switchClinic);
        toggleButton = (LinearLayout) v.findViewById(R.id.toggleButton);
        formShareDataDoctor = (LinearLayout) v.findViewById(R.id.formShareDataDoctor);
        category_name_doctor = (CustomSpinnerView) v.findViewById(R.id.category_name_doctor);
        doctor_name = (CustomSpinnerView) v.findViewById(R.id.doctor_name);
        share_btn_done_doctor = (RelativeLayout) v.findViewById(R.id.share_btn_done_doctor);
        emptyDataDoctor = (LinearLayout) v.findViewById(R.id.emptyDataDoctor);

        toggleButton.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        getClinic();
        getDoctor();
        LogTrackContent.setViewEvent("FORM SHARE HEALTH BOOK", "SHARE HEALTH BOOK", "SHARE HEALTH BOOK-1");
    }

    /**
     * Wires the action bar back icon, the clinic/doctor switch and the two done buttons. The right
     * and select icon callbacks do nothing on this screen.
     */
    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onSelectIconClick() {

            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onRightIconClick() {

            }
        });

        switchClinic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    layoutDoctor.setVisibility(View.VISIBLE);
                    layoutKlinik.setVisibility(View.GONE);
                } else {
                    layoutDoctor.setVisibility(View.GONE);
                    layoutKlinik.setVisibility(View.VISIBLE);

                }
            }
        });


        share_btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validasiForm guarantees that both positions are at least 1, so the minus-one
                // lookups below stay within the id list.
                if (validasiForm()){
                    // Set before the request so popUp later reads the clinic category spinner and
                    // uses the clinic success text.
                    cek_button=true;
                    categoriPosition = category_name.getSelectedItemPosition();
                    klinikPosition = klinik_name.getSelectedItemPosition();

                    APP.log("Kategori : " + categoriPosition);
                    APP.log("Klinik : " + klinikPosition);

                    // Example: kliikName = [prompt, "Doe Jane"] and kliikID = ["17"]. Choosing
                    // position 1 gives kliikID.get(0) = "17", so pilih_klinik is 17.
                    pilih_klinik = Integer.parseInt(kliikID.get(klinikPosition - 1));

                    // Positions 1 to 4 follow the order of the kategori_helth_input array, which
                    // getClinic appends after the prompt. That array's first item therefore maps
                    // to "medical_history" and its fourth to "lab-test". A position above 4 leaves
                    // pilih_category unchanged.
                    if (categoriPosition == 1) {
                        pilih_category = "medical_history";
                    } else if (categoriPosition == 2) {
                        pilih_category = "immunization";
                    } else if (categoriPosition == 3) {
                        pilih_category = "health_data";
                    } else if (categoriPosition == 4) {
                        pilih_category = "lab-test";
                    }
                    APP.log("Data : " + pilih_category);
                    APP.log("Data : " + pilih_klinik);

                    ShareDataRequest shareDataRequest = new ShareDataRequest();
                    shareDataRequest.setCategory(pilih_category);
                    shareDataRequest.setProfile_id(selectedProfile.getId());
                    shareDataRequest.setClinic_id(pilih_klinik);

                    // Anonymous task that reports both outcomes through popUp after setting
                    // status. It is registered with the fragment before it runs and is removed
                    // again in each callback.
                    TaskSynsShareData dataClinic = new TaskSynsShareData(getActivity()) {
                        @Override
                        protected void onSuccessShareData(ShareDataResponse response) {
                            // Unregisters the finished task before any UI work happens.
                            removeTask(this);
                            // A reported success opens the success dialog here. A response whose
                            // getSuccess() is false opens the failure dialog.
                            if (isFragmentSafety()) {
                                APP.log("status : " + response.getSuccess());

                                if (response.getSuccess()) {
                                    APP.log("Share Sukses");
                                    status = true;
                                    popUp();
                                } else {
                                    status = false;
                                    popUp();
                                }
                            }
                        }

                        @Override
                        protected void onFailedShareData(String error_message) {
                            // A transport failure shows the same failure dialog as a response that
                            // reports no success.
                            removeTask(this);
                            APP.log("Share False");
                            status = false;
                            popUp();
                        }
                    };
                    // Runs on the thread-pool executor, so this share does not wait behind the
                    // clinic or doctor loads.
                    registerTask(dataClinic);
                    dataClinic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareDataRequest);
                }

            }
        });

        share_btn_done_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validasiFormDoctor guarantees that both doctor positions are at least 1 before
                // doctorID is indexed with doctorPosition - 1.
                if (validasiFormDoctor()){
                    // false makes popUp read category_name_doctor and use the doctor success text.
                    cek_button=false;
                    categoriPoitionDoctor = category_name_doctor.getSelectedItemPosition();
                    doctorPosition = doctor_name.getSelectedItemPosition();

                    APP.log("Kategori : " + categoriPoitionDoctor);
                    APP.log("Klinik : " + doctorPosition);

                    // Same offset as the clinic form: doctor spinner position p maps to doctorID
                    // index p - 1.
                    pilih_doctor = Integer.parseInt(doctorID.get(doctorPosition - 1));

                    if (categoriPoitionDoctor == 1) {
                        pilih_category_doctor = "medical_history";
                    } else if (categoriPoitionDoctor == 2) {
                        pilih_category_doctor = "immunization";
                    } else if (categoriPoitionDoctor == 3) {
                        pilih_category_doctor = "health_data";
                    } else if (categoriPoitionDoctor == 4) {
                        pilih_category_doctor = "lab-test";
                    }
                    APP.log("Data : " + pilih_category_doctor);
                    APP.log("Data : " + pilih_doctor);

                    ShareDataRequest shareDataRequest = new ShareDataRequest();
                    shareDataRequest.setCategory(pilih_category_doctor);
                    shareDataRequest.setProfile_id(selectedProfile.getId());
                    // The doctor id goes into the request's clinic_id field; no separate doctor
                    // field is set here.
                    shareDataRequest.setClinic_id(pilih_doctor);

                    // Same callback flow as the clinic share: each outcome sets status and opens
                    // popUp. A success response is shown only while isFragmentSafety() holds.
                    TaskSynsShareData dataClinic = new TaskSynsShareData(getActivity()) {
                        @Override
                        protected void onSuccessShareData(ShareDataResponse response) {
                            removeTask(this);
                            if (isFragmentSafety()) {
                                APP.log("status : " + response.getSuccess());

                                if (response.getSuccess()) {
                                    APP.log("Share Sukses");
                                    status = true;
                                    popUp();
                                } else {
                                    status = false;
                                    popUp();
                                }
                            }
                        }

                        @Override
                        protected void onFailedShareData(String error_message) {
                            removeTask(this);
                            APP.log("Share False");
                            status = false;
                            popUp();
                        }
                    };
                    registerTask(dataClinic);
                    dataClinic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareDataRequest);

                }

            }
        });

    }


    /**
     * Sets a back icon on the left, removes both right icons by passing resource 0, and hides the
     * logo title.
     */
    @Override
    public void updateUI() {
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon2(0);
        getBaseActivity().setRightIcon(0);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.shealthbook);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Resets the clinic lists, seeds each with its prompt, then fetches the clinics linked to the
     * selected profile. Only entries whose status_request is "connected" reach the spinner. The
     * categories are added only if at least one such clinic exists, so the spinners are filled
     * only in that case.
     */
    private void getClinic() {

        categoryName = new ArrayList<>();
        kliikName = new ArrayList<>();
        kliikID = new ArrayList<>();

        categoryName.add(getResources().getString(R.string.category_name));
        kliikName.add(getResources().getString(R.string.klinik_name));
        TaskGetAllClinic dataClinic = new TaskGetAllClinic(getActivity()) {
            @Override
            protected void onFailedGetClinic(String error_message) {
                removeTask(this);
                loading.setVisibility(View.GONE);
                formShareData.setVisibility(View.GONE);
                emptyData.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onSuccessGetClinic(ClinicSearchResponse response) {
                removeTask(this);
                if (isFragmentSafety()) {

                    // An empty clinic list hides the loading bar and the form and shows the
                    // empty-state view.
                    if (response.getClinic().size() > 0) {
                        loading.setVisibility(View.GONE);
                        layoutKlinik.setVisibility(View.VISIBLE);
                        formShareData.setVisibility(View.VISIBLE);
                        emptyData.setVisibility(View.GONE);

                        for (int i = 0; i < response.getClinic().size(); i++) {
                            if (response.getClinic().get(i).getStatus_request().equals("connected")) {
                                // The display name is last name, a space, then first name. The id
                                // goes at the same step into kliikID, so the two lists stay
                                // aligned with the one-position offset.
                                String  klinik_name_response = String.valueOf(response.getClinic().get(i).getLast_name() + " " + response.getClinic().get(i).getFirst_name());
                                String  klinik_id_response = String.valueOf(response.getClinic().get(i).getId());
                                kliikName.add(klinik_name_response);
                                kliikID.add(klinik_id_response);
                                cek = true;
                            }
                        }

                        if (cek) {
                            if (kliikID.size() != 0) {
                                // Appends every category from the string array after the prompt.
                                // Their order fixes the position-to-category mapping in the clinic
                                // click handler.
                                for (int i = 0; i < getBaseActivity().getResources().getStringArray(R.array.kategori_helth_input).length; i++) {
                                    categoryName.add(getBaseActivity().getResources().getStringArray(R.array.kategori_helth_input)[i]);
                                }
                                loading.setVisibility(View.GONE);
                                formShareData.setVisibility(View.VISIBLE);
                                emptyData.setVisibility(View.GONE);

                            } else {
                                loading.setVisibility(View.GONE);
                                formShareData.setVisibility(View.GONE);
                                emptyData.setVisibility(View.VISIBLE);
                            }
                            // Both spinners are filled only on this path, with the prompt entries
                            // at position 0.
                            category_name.setArray(categoryName);
                            klinik_name.setArray(kliikName);


                        } else {
                            // Clinics came back, but none of them has a connected status_request,
                            // so the empty-state view is shown.
                            loading.setVisibility(View.GONE);
                            formShareData.setVisibility(View.GONE);
                            emptyData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loading.setVisibility(View.GONE);
                        formShareData.setVisibility(View.GONE);
                        emptyData.setVisibility(View.VISIBLE);
                    }

                }
            }
        };
        registerTask(dataClinic);
        dataClinic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedProfile.getId());

    }

    /**
     * Mirrors getClinic for doctors and uses the doctor form views and lists. The doctor list uses
     * the immunization_doctor_title string as its prompt.
     */
    private void getDoctor() {
        categoryNameDoctor = new ArrayList<>();
        doctorName = new ArrayList<>();
        doctorID = new ArrayList<>();

        categoryNameDoctor.add(getResources().getString(R.string.category_name));
        doctorName.add(getResources().getString(R.string.immunization_doctor_title));
        TaskGetAllDoctor getAllDoctor = new TaskGetAllDoctor(getActivity()) {
            @Override
            protected void onFailedGetDoctor(String error_message) {
                removeTask(this);
                loading.setVisibility(View.GONE);
                formShareDataDoctor.setVisibility(View.GONE);
                emptyDataDoctor.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onSuccessGetDoctor(List<SyncDoctorResponse> response) {
                removeTask(this);
                if (isFragmentSafety()) {

                    // A null or empty doctor list shows the doctor empty-state view.
                    if (response != null && response.size() > 0) {

                        for (int i = 0; i < response.size(); i++) {
                            // Only doctors whose status_request is "connected" are kept. The name
                            // is formatted last name then first name, like clinics, and the id
                            // list stays aligned with the name list.
                            if (response.get(i).getStatus_request().equals("connected")) {
                                String  doctor_name_response = String.valueOf(response.get(i).getLast_name() + " " + response.get(i).getFirst_name());
                                String  doctor_id_response = String.valueOf(response.get(i).getId());
                                doctorName.add(doctor_name_response);
                                doctorID.add(doctor_id_response);
                                cekDoctor = true;
                            }
                        }

                        if (cekDoctor) {
                            if (doctorID.size() != 0) {
                                // Uses the same category array as the clinic form, so both forms
                                // share the 1-to-4 category mapping.
                                for (int i = 0; i < getBaseActivity().getResources().getStringArray(R.array.kategori_helth_input).length; i++) {
                                    categoryNameDoctor.add(getBaseActivity().getResources().getStringArray(R.array.kategori_helth_input)[i]);
                                }
                                loading.setVisibility(View.GONE);
                                formShareDataDoctor.setVisibility(View.VISIBLE);
                                emptyDataDoctor.setVisibility(View.GONE);

                            } else {
                                loading.setVisibility(View.GONE);
                                formShareDataDoctor.setVisibility(View.GONE);
                                emptyDataDoctor.setVisibility(View.VISIBLE);
                            }
                            category_name_doctor.setArray(categoryNameDoctor);
                            doctor_name.setArray(doctorName);


                        } else {
                            // Doctors came back, but none of them is connected, so the doctor
                            // empty-state view is shown.
                            loading.setVisibility(View.GONE);
                            formShareDataDoctor.setVisibility(View.GONE);
                            emptyDataDoctor.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loading.setVisibility(View.GONE);
                        formShareDataDoctor.setVisibility(View.GONE);
                        emptyDataDoctor.setVisibility(View.VISIBLE);
                    }

                }
            }
        };

        registerTask(getAllDoctor);
        getAllDoctor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedProfile.getId());

    }

    @Override
    public int getFragmentLayout() {
        return R.layout.sharehealthbookfrgament;
    }

    /**
     * Position 0 on either spinner is the prompt, so it counts as no choice. Both spinners are
     * always checked, so both can show an error at once. A valid spinner has its earlier error
     * cleared.
     */
    public boolean validasiForm() {
        boolean valid = true;

        if (category_name.getSelectedItemPosition() == 0) {
            category_name.setErrorText(getResources().getString(R.string.required_field));
            valid = false;
        } else {
            category_name.setErrorText("");
        }

        if (klinik_name.getSelectedItemPosition() == 0) {
            klinik_name.setErrorText(getResources().getString(R.string.required_field));
            valid = false;
        } else {
            klinik_name.setErrorText("");
        }

        return valid;

    }

    /**
     * Same check as validasiForm, applied to the doctor category and doctor spinners.
     */
    public boolean validasiFormDoctor() {
        boolean valid = true;

        if (category_name_doctor.getSelectedItemPosition() == 0) {
            category_name_doctor.setErrorText(getResources().getString(R.string.required_field));
            valid = false;
        } else {
            category_name_doctor.setErrorText("");
        }

        if (doctor_name.getSelectedItemPosition() == 0) {
            doctor_name.setErrorText(getResources().getString(R.string.required_field));
            valid = false;
        } else {
            doctor_name.setErrorText("");
        }

        return valid;

    }

    /**
     * Shows a non-cancelable dialog with a transparent background and no title. Its text is the
     * chosen category's label followed by a failure or success message. The message reflects
     * status, and the clinic or doctor variant is chosen by cek_button.
     */
    public void popUp() {
        final Dialog popUp = new Dialog(getBaseActivity());
        popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUp.setCancelable(false);
        popUp.setContentView(R.layout.activity_izin);

        String category;

        // Reads the spinner of whichever form sent the last share. The label is read when the
        // dialog opens, so it shows the current spinner selection.
        if (cek_button) {
            category = category_name.getSelectedItem();
        } else {
            category = category_name_doctor.getSelectedItem();
        }

        TextViewRegular konten = (TextViewRegular) popUp.findViewById(R.id.alert_content_text);
        if (!status) {
            konten.setText(category + " " + getResources().getString(R.string.alert_share_gagal));
        } else {
            if (cek_button) {
                konten.setText(category + " " + getResources().getString(R.string.alert_share_sukses));
            } else {
                konten.setText(category + " " + getResources().getString(R.string.alert_share_sukses_doctor));
            }
        }
        ButtonRegular okButton = (ButtonRegular) popUp.findViewById(R.id.btn_yes_dialog);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failure, OK only closes the dialog so the user can try again. After a
                // success, OK also pops the back stack and leaves this screen.
                if (status == false) {
                    popUp.cancel();
                } else {
                    popUp.cancel();
                    getFragmentManager().popBackStack();

                }
            }
        });

        popUp.show();
    }

}
