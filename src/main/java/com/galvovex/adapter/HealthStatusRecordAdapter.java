/*
 * Renders synced health records as cards showing location, a formatted date, a type label with its
 * own color and icon, and a preview of one attachment. Labels go through the string and language
 * helpers. The preview is a PDF icon, a video icon or an image loaded by Glide. Each created
 * holder reports taps back to this adapter, which forwards the tapped record and its position to
 * an optional DirectScanListener.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.adapter.holder.DirectScanRecordHolder;
import com.galvovex.application.APP;
import com.galvovex.model.Response.SyncAttachmentResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HealthStatusRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DirectScanRecordHolder.DirectScanRecordListener {

    /**
     * Input pattern for record dates, year-month-day; sdf below renders them as day, full month
     * name and year in the default locale, and both formatters are reused across binds.
     */
    SimpleDateFormat sdfraw = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

    private List<SyncRecordResponse> data;
    private Context context;


    /**
     * Optional; when null, taps are only logged.
     */
    private DirectScanListener listener;


    public HealthStatusRecordAdapter(Context c, List<SyncRecordResponse> list) {
        this.data = list;
        context = c;
        data = list;
    }


    public void setListener(DirectScanListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference without copying and redraws every row.
     */
    public void setData(List<SyncRecordResponse> list) {
        this.data = list;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        View v = null;
        RecyclerView.ViewHolder viewHolder;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.direct_scan_item_layout, viewGroup, false);
        // The adapter itself becomes the holder's click listener, so onMedbookClick below receives
        // the tapped position.
        viewHolder = new DirectScanRecordHolder(v);
        ((DirectScanRecordHolder) viewHolder).setListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        DirectScanRecordHolder holder = (DirectScanRecordHolder) viewHolder;
        SyncRecordResponse currentObject = getItem(i);
        // A null entry is logged and its row keeps whatever it showed from an earlier bind.
        if (currentObject == null) {
            APP.log("The Entity is null somehow?");
            return;
        }

        String location = StringUtil.checkNullString(currentObject.getLocation());
        if (location.isEmpty()) {
            holder.location.setText(context.getResources().getString(R.string.empty));
        } else {
            holder.location.setText(StringUtil.capitalizeString(location));
        }
        // Selecting the view lets a long location scroll if the layout gives the TextView marquee
        // ellipsizing.
        holder.location.setSelected(true);

        String dateRaw = StringUtil.checkNullString(currentObject.getDate());
        // A blank date and a date that does not parse as year-month-day both show the empty-string
        // resource.
        if (!dateRaw.trim().isEmpty()) {
            try {
                Date d = sdfraw.parse(dateRaw);
                holder.dates.setText(StringUtil.capitalizeString(sdf.format(d)));
            } catch (Exception e) {
                holder.dates.setText(context.getResources().getString(R.string.empty));
            }
        } else {
            holder.dates.setText(context.getResources().getString(R.string.empty));
        }

        String type = StringUtil.checkNullString(currentObject.getType());
        String subtype = StringUtil.checkNullString(currentObject.getSubtype());
        // A missing subtype falls back to the localized "other" string before translation and
        // before the Blood Test check below.
        if (subtype.isEmpty()) subtype = context.getResources().getString(R.string.other);
        String subtypeLabel = LanguageUtil.translateRecordTypeAPI(context, subtype);
        holder.typeText.setText(StringUtil.capitalizeString(subtypeLabel));

        // Type picks color and icon, compared ignoring case. Medication and Prescription also
        // replace the subtype label with their own strings, so their subtype is never shown.
        // Unknown or empty types use the miscellaneous icon and the other color.
        if (type.equalsIgnoreCase("Imaging")) {
            holder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_purple));
            holder.typePicture.setImageResource(R.drawable.imaging_icon);
        } else if (type.equalsIgnoreCase("laboratory_test")) {
            if (subtype.equalsIgnoreCase("Blood Test")) {
                holder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_red));
                holder.typePicture.setImageResource(R.drawable.bloodlab_icon);
            } else {
                holder.typeText.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.typePicture.setImageResource(R.drawable.labtest_icon);
            }
        } else if (type.equalsIgnoreCase("Medication")) {
            holder.typeText.setText(context.getResources().getString(R.string.medication2));
            holder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_green));
            holder.typePicture.setImageResource(R.drawable.medications_icon);
        } else if (type.equalsIgnoreCase("Prescription")) {
            holder.typeText.setText(context.getResources().getString(R.string.medication));
            holder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_green));
            holder.typePicture.setImageResource(R.drawable.medications_icon);
        } else {
            holder.typeText.setTextColor(context.getResources().getColor(R.color.other_text_color));
            holder.typePicture.setImageResource(R.drawable.miscellaneous_icon);
        }

        // Attachments are walked in descending id order, skipping null and deleted entries. Each
        // surviving one overwrites url with its thumbnail URL, else its image URL, else its file
        // URL. The loop never stops early, so the last survivor, the one with the lowest id,
        // supplies the preview. For example, live ids 7 and 3 give the URL of 3.
        List<SyncAttachmentResponse> listAtt = currentObject.getAttachments();
        String url = "";
        if (listAtt != null) {
            List<SyncAttachmentResponse> sortedList = sortingAttachment(listAtt);
            for (SyncAttachmentResponse att : sortedList) {
                if (att == null) continue;
                String status = StringUtil.checkNullString(att.getResource_status());
                if (status.equalsIgnoreCase("deleted")) continue;
                url = att.getThumbnail_url();
                if (StringUtil.checkNullString(url).isEmpty()) {
                    url = att.getImage_url();
                    if (StringUtil.checkNullString(url).isEmpty()) url = att.getFile_url();
                }
            }
        }

        // Cancels any Glide request still bound to this recycled view so an earlier row's image
        // cannot land after the new content is set.
        Glide.clear(holder.photos);
        if (StringUtil.checkNullString(url).isEmpty()) {
            holder.photos.setVisibility(View.GONE);
            holder.photosLayout.setVisibility(View.GONE);
        } else if (url.contains(".pdf")) {
            // Reached for a URL containing .pdf anywhere, not only at the end, which gets the PDF
            // icon instead of a loaded image.
            holder.photos.setVisibility(View.VISIBLE);
            holder.photosLayout.setVisibility(View.VISIBLE);
            holder.photos.setImageResource(R.drawable.pdficon);
        } else if (FunctionUtil.isVideoFile(url)) {
            holder.photos.setVisibility(View.VISIBLE);
            holder.photosLayout.setVisibility(View.VISIBLE);
            holder.photos.setImageResource(R.drawable.videoicon);
        } else {
            holder.photos.setVisibility(View.VISIBLE);
            holder.photosLayout.setVisibility(View.VISIBLE);
            // All sizes are cached on disk and the image is decoded at 200 by 150 dp converted to
            // pixels; the placeholder also stands in on load errors.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).
                    placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.placeholder_image)
                    .override(ScreenUtil.dpToPx(200), ScreenUtil.dpToPx(150))
                    .dontAnimate()
                    .into(holder.photos);
        }
        holder.typePicture.setVisibility(View.VISIBLE);
    }

    private SyncRecordResponse getItem(int i) {
        return data.get(i);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onMedbookClick(int position) {
        // Logs the position and the whole record as JSON before forwarding, even when no listener
        // is set.
        APP.logError("POSITION: " + position);
        APP.logError("OBJECT: " + new Gson().toJson(data.get(position)));
        if (listener != null) {
            listener.onMedbookClick(data.get(position), position);
        }
    }

    /**
     * Receives the record object itself along with its adapter position.
     */
    public interface DirectScanListener {
        void onMedbookClick(SyncRecordResponse medbook, int position);
    }

    // Sorts the attachments in place by id, highest first.
    private List<SyncAttachmentResponse> sortingAttachment(List<SyncAttachmentResponse> sortingList) {
        Collections.sort(sortingList, new Comparator<SyncAttachmentResponse>() {
            @Override
            public int compare(SyncAttachmentResponse result1, SyncAttachmentResponse result2) {
                // Nulls sort after every non-null attachment, and two nulls compare equal.
                if (result1 == null || result2 == null) return result1 == result2 ? 0 : (result1 == null ? 1 : -1);
                // Arguments are reversed so that higher ids come first.
                return Integer.valueOf(result2.getId()).compareTo(Integer.valueOf(result1.getId()));
            }
        });
        return sortingList;
    }


}
