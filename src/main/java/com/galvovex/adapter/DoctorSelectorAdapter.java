/*
 * BaseAdapter that renders a caller-supplied list of DoctorEntity for selection, one inflated row
 * per doctor. getView reuses recycled rows through a ViewHolder kept in the view tag. It then
 * fills in the display name, location, a speciality label and a circular avatar. For clinic
 * entries the speciality label is a fixed string resource. For all other entries it is a
 * translation looked up in the Speciality database object. The list is kept by reference, so edits
 * the caller makes to it show up in later getCount and getView calls.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.database.Speciality;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;

import java.util.List;

public class DoctorSelectorAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<DoctorEntity> data;
    private Speciality specialistDB;

    public DoctorSelectorAdapter(Context context, List<DoctorEntity> data, Speciality specialistDB) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.specialistDB = specialistDB;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; callers must use the position or
        // getItem instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Inflation and findViewById happen only for a new row; a recycled row brings its
        // ViewHolder back through the tag set here.
        if (v == null) {
            v = inflater.inflate(R.layout.doctor_selector_single_layout, parent, false);
            holder = new ViewHolder();
            holder._avatar = v.findViewById(R.id.doctor_selector_item_avatar);
            holder._doctorName = v.findViewById(R.id.doctor_selector_item_name);
            holder._doctorSpecialist = v.findViewById(R.id.doctor_selector_item_specialist);
            holder._doctorLocation = v.findViewById(R.id.doctor_selector_item_location);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The raw specialist value is normalised first so the translation lookup gets the checked
        // string rather than the entity field as stored.
        String specialist = StringUtil.checkNullString(data.get(position).getSpecialist());
        String specialistText;
        // Clinic entries ignore the specialist field entirely and always show the menu_clinic
        // string.
        if (!data.get(position).isClinic()) {
            specialistText = specialistDB.getSpecialityTranslation(specialist);
        } else {
            specialistText = context.getResources().getString(R.string.menu_clinic);
        }

        holder._doctorName.setText(data.get(position).getDisplayName());
        holder._doctorSpecialist.setText(specialistText);
        holder._doctorLocation.setText(data.get(position).getLocation());
        // Glide caches on disk with DiskCacheStrategy.ALL, shows no_user while loading and when
        // loading fails, and crops the image to a circle with CircleTransform.
        Glide.with(context)
                .load(data.get(position).getAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(context))
                .into(holder._avatar);
        return v;
    }

    private static class ViewHolder {
        View v;
        ImageView _avatar;
        TextView _doctorName, _doctorSpecialist, _doctorLocation;
    }
}
