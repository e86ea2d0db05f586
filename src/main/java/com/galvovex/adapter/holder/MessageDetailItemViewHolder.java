/*
 * Renders one message in a conversation screen: sender header, text with tappable links, sent date
 * and time, an optional photo, an optional PDF record box and an optional referred-doctor card.
 * The constructor inflates the row layout and wires every clickable child once. Each handler reads
 * the bound MessageEntity through getModel at tap time. While that entity is in select mode, these
 * taps report onItemClick so the screen can toggle selection instead of opening content.
 * onSetModel, called through setModel in the base holder, sets each section's visibility and text
 * from the entity and reads doctor and speciality data from local database helpers on every bind.
 */
package com.galvovex.adapter.holder;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.database.Doctor;
import com.galvovex.database.Speciality;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.MessageEntity;
import com.galvovex.util.DateUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.CircleTransform;

import java.util.Calendar;

public class MessageDetailItemViewHolder extends MyViewHolder<MessageEntity> {

    public ImageView _avatar, _referAvatar;
    public TextView _name, _specialist, _content, _date, _time, _referName, _referSpecialist, _referLocation;
    public LinearLayout _item, _header, _attachmentLayout, _recordLayout, _recordObject, _referObject;
    public ImageView _delete, _view, _attachmentImg;
    /**
     * Created once per holder in the constructor and used in onSetModel to translate the referred
     * doctor's speciality; the sender's speciality uses a helper created inside onSetModel.
     */
    public Speciality specialityDB;

    public MessageDetailItemViewHolder(ViewGroup scrollView, final Listener listener) {
        // Inflates with attachToRoot false so the parent's layout params apply while the
        // RecyclerView itself adds the row to the list.
        super(LayoutInflater.from(scrollView.getContext()).inflate(R.layout.message_detail_single_layout, scrollView, false));
        specialityDB = new Speciality(getContext());
        _avatar = (ImageView) itemView.findViewById(R.id.message_detail_single_avatar);
        _name = (TextView) itemView.findViewById(R.id.message_detail_single_name);
        _specialist = (TextView) itemView.findViewById(R.id.message_detail_single_speciality);
        _content = (TextView) itemView.findViewById(R.id.message_detail_single_content);
        _date = (TextView) itemView.findViewById(R.id.message_detail_single_date);
        _time = (TextView) itemView.findViewById(R.id.message_detail_single_time);
        _item = (LinearLayout) itemView.findViewById(R.id.message_detail_single_item);
        _header = (LinearLayout) itemView.findViewById(R.id.message_detail_single_header);

        _delete = (ImageView) itemView.findViewById(R.id.message_detail_single_delete);
        _view = (ImageView) itemView.findViewById(R.id.message_detail_single_view);
        // Outside select mode the delete icon asks the listener to delete this message; in select
        // mode it only toggles selection, like a tap on the row.
        _delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getModel().isInSelectMode()){
                    listener.onItemClick(getModel());
                }else{
                    listener.onDeleteClick(getModel());
                }
            }
        });

        // Same pattern as delete: onViewClick normally, onItemClick while selecting.
        _view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getModel().isInSelectMode()){
                    listener.onItemClick(getModel());
                }else{
                    listener.onViewClick(getModel());
                }
            }
        });

        _attachmentLayout = (LinearLayout) itemView.findViewById(R.id.message_detail_single_attachment_layout);
        _attachmentImg = (ImageView) itemView.findViewById(R.id.message_detail_single_attachment_img);
        _recordLayout = (LinearLayout) itemView.findViewById(R.id.message_detail_single_record_layout);
        _recordObject = (LinearLayout) itemView.findViewById(R.id.message_detail_single_record_object);
        // The record box opens the PDF through onViewAttachment unless the message is in select
        // mode.
        _recordObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getModel().isInSelectMode()){
                    listener.onItemClick(getModel());
                }else{
                    listener.onViewAttachment(getModel());
                }
            }
        });

        // The photo opens through onViewPhoto unless the message is in select mode.
        _attachmentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getModel().isInSelectMode()){
                    listener.onItemClick(getModel());
                }else{
                    listener.onViewPhoto(getModel());
                }
            }
        });

        // Content, time and date forward taps only in select mode; in normal mode their handlers
        // do nothing, so they add to selection without starting any action.
        _content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getModel().isInSelectMode()){
                    listener.onItemClick(getModel());
                }
            }
        });

        _time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getModel().isInSelectMode()){
                    listener.onItemClick(getModel());
                }
            }
        });

        _date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getModel().isInSelectMode()){
                    listener.onItemClick(getModel());
                }
            }
        });

        // Long press always reports onItemLongClick. Returning true consumes the event, so Android
        // does not also deliver a normal click on the row.
        _item.setLongClickable(true);

        _item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(getModel());
                return true;
            }
        });

        // A tap on the row itself reports onItemClick whether or not select mode is on.
        _item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(getModel());
            }
        });

        _referObject = (LinearLayout) itemView.findViewById(R.id.message_detail_single_refer_layout);
        // The referral card opens through onReferClick unless the message is in select mode.
        _referObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getModel().isInSelectMode()){
                    listener.onItemClick(getModel());
                }else{
                    listener.onReferClick(getModel());
                }
            }
        });
        _referName = (TextView) itemView.findViewById(R.id.message_detail_single_refer_name);
        _referSpecialist = (TextView) itemView.findViewById(R.id.message_detail_single_refer_specialist);
        _referLocation = (TextView) itemView.findViewById(R.id.message_detail_single_refer_location);
        _referAvatar = (ImageView) itemView.findViewById(R.id.message_detail_single_refer_avatar);
    }

    @Override
    public void onSetModel(MessageEntity messageEntity) {
        // Hide the date label when the previous message was sent on the same day
        Calendar cal1 = Calendar.getInstance();
        // Both the created and the previous date must be non-null, because Calendar.setTime reads
        // the time from the Date it is given.
        cal1.setTime(messageEntity.getCreatedDate());

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(messageEntity.getPreviousDate());
        // The date label is hidden only when year and day-of-year both match. For example, day 60
        // at 09:00 and day 60 at 22:00 in the same year hide it, while day 59 at 23:59 and day 60
        // at 00:01 show it. The same day number in two different years also shows it.
        if(cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)){
            _date.setVisibility(View.GONE);
        }else{
            _date.setVisibility(View.VISIBLE);
        }

        // A visible header forces the date visible even when the same-day check above hid it, so
        // this step must come after that check.
        if(messageEntity.isHeaderVisible()){
            _header.setVisibility(View.VISIBLE);
            _date.setVisibility(View.VISIBLE);
        }else{
            _header.setVisibility(View.GONE);
        }

        // The speaker type is compared with equals on the entity's value, so it must not be null.
        // A "Profile" speaker gets a turquoise header, no speciality line and the plain name; any
        // other type is treated as a doctor.
        if(messageEntity.getSpeakerType().equals("Profile")){
            _header.setBackgroundColor(getContext().getResources().getColor(R.color.news_turquoise));
            _specialist.setVisibility(View.GONE);
            _name.setText(messageEntity.getFullName());
        }else{
            _header.setBackgroundColor(getContext().getResources().getColor(R.color.news_purple));
            // The doctor is looked up by speaker id in the local doctor table each time a row is
            // bound.
            Doctor doctorDB = new Doctor(getContext());
            Speciality specialityDB = new Speciality(getContext());
            DoctorEntity doctorEntity = doctorDB.getDoctorById(messageEntity.getSpeakerId());
            String spec = "";
            // If the doctor is not in the local table, the speciality view is hidden.
            if(doctorEntity != null){
                spec = specialityDB.getSpecialityTranslation(StringUtil.checkNullString(doctorEntity.getSpecialist()));
                _specialist.setText(StringUtil.capitalizeString(spec));
                _specialist.setVisibility(View.VISIBLE);
            }else{
                _specialist.setVisibility(View.GONE);
            }
            // The "Dr " prefix is added whether or not the local lookup found the doctor.
            _name.setText("Dr " + messageEntity.getFullName());
        }

        // Only null, empty or a single space hides the text; two or more spaces still leave the
        // view visible.
        if(messageEntity.getContent() != null && !messageEntity.getContent().isEmpty() && !messageEntity.getContent().equals(" ")){
            _content.setVisibility(View.VISIBLE);
        }else{
            _content.setVisibility(View.GONE);
        }
        // The text is set even when the view is hidden, so a recycled row never keeps an earlier
        // message's content.
        _content.setText(StringUtil.convertSpannable(messageEntity.getContent(), getContext()), TextView.BufferType.SPANNABLE);
        _content.setClickable(true);
        // LinkMovementMethod makes link spans in the text tappable, and the transparent highlight
        // stops a colored box from showing over a pressed link. In select mode the movement method
        // is removed, so a tap reaches the content click handler instead of opening a link.
        if(!getModel().isInSelectMode()){
            _content.setMovementMethod(LinkMovementMethod.getInstance());
            _content.setHighlightColor(Color.TRANSPARENT);
        }else{
            _content.setMovementMethod(null);
            _content.setClickable(true);
        }

        Glide.with(getContext())
                .load(messageEntity.getSpeakerAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_user)
                .error(R.drawable.no_user)
                .transform(new CircleTransform(getContext()))
                .into(_avatar);
        // Any non-empty attachment string shows the photo section; black_gradient fills it while
        // loading and when loading fails.
        if(messageEntity.getAttachment() != null && !messageEntity.getAttachment().isEmpty()){
            _attachmentLayout.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(messageEntity.getAttachment())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.black_gradient)
                    .error(R.drawable.black_gradient)
                    .into(_attachmentImg);
        }else{
            _attachmentLayout.setVisibility(View.GONE);
        }
        // The record section needs the PDF URL to pass URLUtil.isValidUrl; a non-empty string
        // alone is not enough.
        if(messageEntity.getPdfUrl() != null && URLUtil.isValidUrl(messageEntity.getPdfUrl())){
            _recordLayout.setVisibility(View.VISIBLE);
        }else{
            _recordLayout.setVisibility(View.GONE);
        }

        // The date line is the localized "sent" label, a colon and the full-format created date;
        // the time line formats the same date with the time-only pattern.
        _date.setText(getContext().getResources().getString(R.string.sent) + ": " + DateUtil.getInstance().convertDateToString(DateUtil.DATE_FULL_FORMAT, messageEntity.getCreatedDate()));
        _time.setText(DateUtil.getInstance().convertDateToString(DateUtil.TIME_ONLY_FORMAT, messageEntity.getCreatedDate()));

        // Both branches set a background, so a recycled row never keeps the selected purple tint
        // from another message.
        if(getModel().isSelected()){
            _item.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_news_purple));
        }else{
            _item.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        }

        // The referral card shows only when the message carries a referred doctor object. Its
        // location line hides when the location is empty after checkNullString, and its speciality
        // is translated through the holder's speciality helper.
        if(messageEntity.getReferredDoctorObject() != null){
            _referObject.setVisibility(View.VISIBLE);
            _referName.setText(messageEntity.getReferredDoctorObject().getName());
            String loc = StringUtil.checkNullString(messageEntity.getReferredDoctorObject().getLocation());
            if(!loc.isEmpty()) {
                _referLocation.setVisibility(View.VISIBLE);
                _referLocation.setText(messageEntity.getReferredDoctorObject().getLocation());
            }else{
                _referLocation.setVisibility(View.GONE);
            }
            String spec = StringUtil.checkNullString(messageEntity.getReferredDoctorObject().getSpeciality());
            String specTrans = specialityDB.getSpecialityTranslation(spec);
            _referSpecialist.setText(specTrans);
            Glide.with(getContext())
                    .load(messageEntity.getReferredDoctorObject().getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.no_user)
                    .error(R.drawable.no_user)
                    .transform(new CircleTransform(getContext()))
                    .into(_referAvatar);
        }else{
            _referObject.setVisibility(View.GONE);
        }
    }

    /**
     * Every callback receives the entity bound to this holder at the moment of the tap.
     */
    public interface Listener{
        void onDeleteClick(MessageEntity messageEntity);
        void onViewClick(MessageEntity messageEntity);
        void onViewAttachment(MessageEntity messageEntity);
        void onViewPhoto(MessageEntity messageEntity);
        void onItemLongClick(MessageEntity messageEntity);
        void onReferClick(MessageEntity messageEntity);
        void onItemClick(MessageEntity messageEntity);
    }
}
