/*
 * Shows one profile of the current account at a time, with previous and next arrows to page
 * through the account's profiles. initView finds where the "selectedProfile" argument sits in the
 * account's list and binds the views. profile_id is an index into profiles: the arrows change it
 * and call updateUI, which calls TampilProfile. TampilProfile sets which arrows are visible,
 * reloads that profile from the database by id, and fills the fields through Profileview. The edit
 * icon opens ManageActivity for the profile on screen. Opening one of the three expandable
 * sections collapses the other two.
 */
package com.galvovex.fragment.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.galvovex.R;
import com.galvovex.activity.ManageActivity;
import com.galvovex.application.APP;
import com.galvovex.callbacks.OnActionbarListener;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.BaseFragmentWithActionBar;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.LogTrackContent;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;
import com.galvovex.view.TextViewBold;

import java.text.SimpleDateFormat;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ProfileFragment extends BaseFragmentWithActionBar {
    public static final String SELECTED_PROFILE_ID = "selected_profile";
    TextViewBold _profile_page_fullname, _profile_name, _profile_ttl, _profile_marital, _profile_occuption, _profile_organization,
            _profile_id, _profile_id_number, _profile_blood, _profile_email, _employe_id, _insuranceInfo;
    ImageView _profile_page_avatar, _profile_page_button_prev, _profile_page_button_next;
    TextView _persona_info, _medical_info, _con_info;
    ExpandableLayout _expandabel_personal, _expandabel_medical, _expandabel_con;
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_ADDED = 1;
    public static final int STATE_EDIT = 2;
    private ProfileEntity profileEntity;

    private Profile profileDB;
    /**
     * The database id of the profile currently shown, taken from profiles at index profile_id.
     */
    private int profileId = 0;



    private List<ProfileEntity> profiles;
    /**
     * Number of profiles in the account; TampilProfile recomputes it before using it to set the
     * arrows.
     */
    private int jumlah = 1;
    /**
     * Index into profiles of the profile on screen, not a database id.
     */
    private int profile_id = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the shown profile from the database on each resume, so changes saved in another
        // screen appear on return.
        TampilProfile();
    }


    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_profile;
    }

    @Override
    public void initView(View view) {

        // The caller must supply a Serializable ProfileEntity under "selectedProfile"; only its id
        // is used, to find its place in the list.
        profileEntity = (ProfileEntity)getArguments().getSerializable("selectedProfile");

        profileDB = new Profile(getActivity());
        // The account id comes from the "current_account" int preference, as in ArtikelFragment.
        profiles = profileDB.getAllAccountProfiles(APP.getIntPref(getActivity(), "current_account"));

        //Cek Profile ID untuk menentukan posisi profile
        for(int i = 0; i < profiles.size(); i++){
            if(profileEntity.getId() == profiles.get(i).getId()) {
                profile_id = i;
            }
        }

        _profile_page_avatar = (ImageView)view.findViewById(R.id.profile_page_avatar);
        _profile_page_button_prev =(ImageView)view.findViewById(R.id.profile_page_button_prev);
        _profile_page_button_next =(ImageView)view.findViewById(R.id.profile_page_button_next);

        _profile_page_fullname =(TextViewBold)view.findViewById(R.id.profile_page_fullname);
        _profile_name =(TextViewBold)view.findViewById(R.id.profile_name);
        _profile_ttl =(TextViewBold) view.findViewById(R.id.profile_ttl);
        _profile_marital =(TextViewBold)view.findViewById(R.id.profile_marital);
        _profile_occuption =(TextViewBold)view.findViewById(R.id.profile_occuption);
        _profile_organization= (TextViewBold)view.findViewById(R.id.profile_organization);
        _profile_id =(TextViewBold)view.findViewById(R.id.profile_id);
        _profile_id_number =(TextViewBold)view.findViewById(R.id.profile_id_number);
        _profile_blood =(TextViewBold)view.findViewById(R.id.profile_blood);
        _profile_email =(TextViewBold)view.findViewById(R.id.profile_email);
        _employe_id =(TextViewBold)view.findViewById(R.id.employe_id_number);

//for expand layout
        _persona_info = (TextView)view.findViewById(R.id.persona_info);
        _medical_info = (TextView)view.findViewById(R.id.medical_info);
        _con_info = (TextView)view.findViewById(R.id.con_info);
        _expandabel_personal = (ExpandableLayout)view.findViewById(R.id.expandabel_personal);
        _expandabel_medical = (ExpandableLayout)view.findViewById(R.id.expandabel_medical);
        _expandabel_con = (ExpandableLayout)view.findViewById(R.id.expandabel_con);

        _insuranceInfo = (TextViewBold)view.findViewById(R.id.insuranceInfo);


        LogTrackContent.setViewEvent("VIEW PROFILE", "PROFILE", "PROFILE-1");

    }

    @Override
    public void setUICallbacks() {
        getBaseActivity().setActionbarListener(new OnActionbarListener() {
            @Override
            public void onLeftIconClick() {
                getFragmentManager().popBackStack();
            }


            @Override
            public void onRightIconClick() {
                // Passes command 1 together with the id and notes of the profile now on screen,
                // under request code 2.
                Intent manage = new Intent(getActivity(), ManageActivity.class);
                manage.putExtra("command", 1);
                manage.putExtra("profileId", profiles.get(profile_id).getId());
                manage.putExtra("notes", profiles.get(profile_id).getNotes());
                startActivityForResult(manage, 2);
            }

            @Override
            public void onRight2IconClick() {

            }

            @Override
            public void onSelectIconClick() {

            }
        });

        _persona_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accordion behaviour: tapping an open section only closes it, while opening it
                // also closes the medical and contact sections.
                if(_expandabel_personal.isExpanded()){
                    _expandabel_personal.collapse(true);
                    }
                else{
                    _expandabel_personal.expand(true);
                    _expandabel_medical.collapse(true);
                    _expandabel_con.collapse(true);
                }
            }
        });


        _medical_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same accordion rule as the personal section: opening the medical section closes
                // the personal and contact sections.
                if(_expandabel_medical.isExpanded()){
                    _expandabel_medical.collapse(true);

                }
                else{
                    _expandabel_medical.expand(true);
                    _expandabel_personal.collapse(true);
                    _expandabel_con.collapse(true);
                }
            }
        });

        _con_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the contact section closes the personal and medical sections.
                if(_expandabel_con.isExpanded()){
                    _expandabel_con.collapse(true);

                }
                else{
                    _expandabel_con.expand(true);
                    _expandabel_personal.collapse(true);
                    _expandabel_medical.collapse(true);
                }
            }
        });

        _profile_page_button_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index stays in range because TampilProfile makes this arrow INVISIBLE at
                // index 0, and invisible views receive no clicks.
                profile_id -= 1;
                updateUI();
            }
        });

        _profile_page_button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upper bound is kept the same way: TampilProfile hides the next arrow at the
                // last index.
                profile_id += 1;
                updateUI();
            }
        });
    }

    @Override
    public void updateUI() {
        // Unlike the article screens, this screen uses the dark back icon, shows an edit icon on
        // the right and turns off the logo title.
        getBaseActivity().setLeftIcon(R.drawable.back);
        getBaseActivity().setRightIcon(R.drawable.icon_edit_purple);

        getBaseActivity().showSelectBtn(false);
        getBaseActivity().showDisplayLogoTitle(false);
        getBaseActivity().changeHomeToolbarBackground(false);

        TampilProfile();
    }

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.profile);
    }

    /**
     * Worked example with 3 profiles: at index 0, prev is hidden and next is shown. At index 1,
     * the last branch shows both. At index 2, which equals jumlah - 1, prev is shown and next is
     * hidden. With a single profile, both arrows are hidden.
     */
    public void TampilProfile (){
        jumlah= profiles.size();

        if(profile_id == 0 && jumlah > 1) {
            _profile_page_button_prev.setVisibility(View.INVISIBLE);
            _profile_page_button_next.setVisibility(View.VISIBLE);
        }else if (jumlah == 1 && profile_id == 0){
            _profile_page_button_prev.setVisibility(View.INVISIBLE);
            _profile_page_button_next.setVisibility(View.INVISIBLE);
        }
        else if (profile_id == (jumlah - 1) && profile_id < jumlah){
            _profile_page_button_prev.setVisibility(View.VISIBLE);
            _profile_page_button_next.setVisibility(View.INVISIBLE);
        } else{
            _profile_page_button_prev.setVisibility(View.VISIBLE);
            _profile_page_button_next.setVisibility(View.VISIBLE);
        }

        // Reads the profile fresh from the database by id instead of using the list copy, so edits
        // made since the list was loaded are shown.
        profileId =profiles.get(profile_id).getId();
        profileEntity= profileDB.getProfileById(profileId);
        Profileview();
    }

    public void Profileview() {

        // Writes the email through APP.logError each time a profile is displayed.
        APP.logError("EMAIL : "+StringUtil.checkNullString(profileEntity.getEmail()));

            // Glide shows no_user while the avatar loads and also when loading fails, caches on
            // disk, and crops the image to a circle with CircleTransform.
            Glide.with(getContext())
                    .load(profileEntity.getAvatarUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.no_user)
                    .error(R.drawable.no_user)
                    .transform(new BitmapTransformation[]{new CircleTransform(getContext())})
                    .into(_profile_page_avatar);

         _profile_page_fullname.setText(String.valueOf(profileEntity.getFirstName() +" " + profileEntity.getLastName()));
         _profile_name.setText(String.valueOf(profileEntity.getFirstName() +" " + profileEntity.getLastName()));
         // This SimpleDateFormat uses the device's default locale, so the month is written out in
         // full in that language, for example "05 March 1990" in English.
         SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
         String ttl = "";
         // A null birthdate leaves the field empty instead of calling the formatter.
         if (profileEntity.getBirthdate() != null){
             ttl = formatter.format(profileEntity.getBirthdate()) ;
         }

        _profile_ttl.setText(ttl);
        // The marital status value is passed through LanguageUtil before display.
        _profile_marital.setText(LanguageUtil.translateMarriedAPI(getBaseActivity(), profileEntity.getMaritalStatus()));
        // The job field shows "-" whenever checkNullString returns an empty string for it.
        if(!StringUtil.checkNullString(profileEntity.getJob()).isEmpty()) {
            _profile_occuption.setText(profileEntity.getJob());
        } else {
            _profile_occuption.setText("-");//Tidak diisi/see details
        }
        // The organization field shows the profile's sex, translated by LanguageUtil.
        _profile_organization.setText(LanguageUtil.translateGenderAPI(getBaseActivity(), profileEntity.getSex()));
         // String.valueOf turns the ID type and ID number into text whatever their type.
         _profile_id.setText(String.valueOf(profileEntity.getIdType()));
         _profile_id_number.setText(String.valueOf(profileEntity.getIdNumber()));

        // Blood type falls back to "-" when it is null or an empty string.
        if (profileEntity.getBloodType() != null && !profileEntity.getBloodType().isEmpty()) {
            _profile_blood.setText(profileEntity.getBloodType());
        } else {
            _profile_blood.setText("-");//Tidak diisi/see details
        }
        if(!StringUtil.checkNullString(profileEntity.getEmail()).isEmpty()) {
            _profile_email.setText(profileEntity.getEmail());
        } else {
            _profile_email.setText("-");//Tidak diisi/see details
        }

        // String.valueOf runs first, so checkNullString always receives a non-null string here.
        _employe_id.setText(StringUtil.checkNullString(String.valueOf(profileEntity.getPatientCLinicId())));

        String insNum = "";
        // The number is added in parentheses only when it is non-empty; for example, info "X" and
        // number "123" display as "X (123)", and with no number just "X".
        if(profileEntity.getInsuranceNumber() != null && profileEntity.getInsuranceNumber().length() > 0){
            insNum = " ("+StringUtil.checkNullString(profileEntity.getInsuranceNumber())+")";
        }
        _insuranceInfo.setText(StringUtil.checkNullString(profileEntity.getInsuranceInfo()) + insNum);


    }

}
