/*
 * Renders a sync event as a RecyclerView list: a header built from a SyncEventResponse plus a
 * content string, one card per SyncRecordResponse, and a footer. Positions are laid out as header
 * at 0, records at 1 through size, and footer at size+1. getItemViewType, getItem, getItemCount
 * and onMedbookClick all rely on that layout. Record and footer holders report clicks back to this
 * adapter, which turns them into record or accept/reject calls on an optional DirectScanListener.
 * Header and footer are given full-span layout params so they stretch across a
 * StaggeredGridLayoutManager.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.adapter.holder.DirectScanFooterHolder;
import com.galvovex.adapter.holder.DirectScanHeaderHolder;
import com.galvovex.adapter.holder.DirectScanRecordHolder;
import com.galvovex.application.APP;
import com.galvovex.model.Response.SyncAttachmentResponse;
import com.galvovex.model.Response.SyncEventResponse;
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

public class DirectScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DirectScanRecordHolder.DirectScanRecordListener, DirectScanFooterHolder.DirectScanFooterListener {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private Context context;

    /**
     * sdfraw parses incoming dates written as year-month-day. sdf renders them as day, full month
     * name and year. Both use the device's default locale and are reused for every bind.
     */
    SimpleDateFormat sdfraw = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * Must be non-null while the adapter is attached, because getItemCount and isPositionFooter
     * call data.size() without a check.
     */
    private List<SyncRecordResponse> data;
    private SyncEventResponse jurnalData;
    private String contents;
    private DirectScanListener listener;

    /**
     * The list is kept by reference, not copied, so later changes to the caller's list appear on
     * the next rebind. content and jurnalData may be null; the header has a fallback for a null
     * event.
     */
    public DirectScanAdapter(Context context, List<SyncRecordResponse> datas, String content, SyncEventResponse jurnalData){
        this.data = datas;
        this.context = context;
        this.data = datas;
        this.contents = content;
        this.jurnalData = jurnalData;
    }

    /**
     * Optional. While it is null, record, accept and reject clicks are dropped.
     */
    public void setListener(DirectScanListener listeners){
        this.listener = listeners;
    }

    /**
     * Replaces the list reference and rebinds everything. That also moves the footer position and
     * updates whether the header's related section shows.
     */
    public void setData(List<SyncRecordResponse> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the text. The header shows it after its next bind, for example after setData.
     */
    public void setContent(String content){
        this.contents = content;
    }

    /**
     * Like setContent, this does not redraw. The new event is used the next time the header is
     * bound.
     */
    public void setJurnalData(SyncEventResponse data){ this.jurnalData = data; }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Header and footer are inflated without a parent, so their layout params are set in
            // onBindViewHolder instead.
            View headerlayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.direct_scan_header, null);
            DirectScanHeaderHolder holder = new DirectScanHeaderHolder(headerlayout);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            View footerlayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.direct_scan_footer,null);
            DirectScanFooterHolder holder = new DirectScanFooterHolder(footerlayout);
            // Footer and record holders call back into this adapter; the header holder gets no
            // listener.
            holder.setListener(this);
            return holder;
        } else {
            View detailView = LayoutInflater.from(parent.getContext()).inflate(R.layout.direct_scan_item_layout,parent,false);
            DirectScanRecordHolder holder = new DirectScanRecordHolder(detailView);
            holder.setListener(this);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof DirectScanHeaderHolder){
            DirectScanHeaderHolder headerHolder = (DirectScanHeaderHolder) holder;
            // With event data, each detail row shows only when its value is neither null nor blank
            // after trimming.
            if(jurnalData != null) {
                String title = StringUtil.checkNullString(jurnalData.getTitle());
                String eventHeader = StringUtil.checkNullString(jurnalData.getEvent_header());
                String description = jurnalData.getDescription();
                String doctorName = jurnalData.getDoctor_name();
                String location = jurnalData.getLocation();
                String date = jurnalData.getDate();
                jurnalData.getCreated_at();

                // Fallback when event_header is blank. Four title keys, matched ignoring case, map
                // to localized strings; any other title is shown capitalized. For example, the
                // title "SURGERY" gives the choose_event_surgery text.
                if(eventHeader.isEmpty()){
                    if(title.equalsIgnoreCase("consultation")){
                        eventHeader = context.getResources().getString(R.string.choose_event_doctor);
                    } else if(title.equalsIgnoreCase("medical_checkup")){
                        eventHeader = context.getResources().getString(R.string.choose_event_medical_checkup);
                    } else if(title.equalsIgnoreCase("surgery")){
                        eventHeader = context.getResources().getString(R.string.choose_event_surgery);
                    } else if(title.equalsIgnoreCase("hospitalized")){
                        eventHeader = context.getResources().getString(R.string.choose_event_hospitalized);
                    } else {
                        eventHeader = StringUtil.capitalizeString(title);
                    }
                }

                headerHolder.titleLayout.setVisibility(View.VISIBLE);
                // The header text is capitalized whichever branch produced it.
                headerHolder.title.setText(StringUtil.capitalizeString(eventHeader));


                if(StringUtil.checkNullString(description).trim().isEmpty()) {
                    headerHolder.descriptionLayout.setVisibility(View.GONE);
                } else {
                    headerHolder.descriptionLayout.setVisibility(View.VISIBLE);
                    headerHolder.description.setText(StringUtil.capitalizeFirstString(description));
                }

                if(StringUtil.checkNullString(doctorName).trim().isEmpty()) {
                    headerHolder.doctorLayout.setVisibility(View.GONE);
                } else {
                    headerHolder.doctorLayout.setVisibility(View.VISIBLE);
                    headerHolder.doctor.setText(StringUtil.capitalizeString(doctorName));
                }

                if(StringUtil.checkNullString(location).trim().isEmpty()) {
                    headerHolder.locationLayout.setVisibility(View.GONE);
                } else {
                    headerHolder.locationLayout.setVisibility(View.VISIBLE);
                    headerHolder.location.setText(StringUtil.capitalizeString(location));
                }

                if(StringUtil.checkNullString(date).trim().isEmpty()) {
                    headerHolder.datesLayout.setVisibility(View.GONE);
                } else {
                    headerHolder.datesLayout.setVisibility(View.VISIBLE);
                    // A date not in sdfraw's form makes parse throw. The dates row is then hidden
                    // rather than showing the raw text.
                    try {
                        Date d = sdfraw.parse(date);
                        headerHolder.dates.setText(sdf.format(d));
                    } catch (Exception e){
                        headerHolder.datesLayout.setVisibility(View.GONE);
                    }
                }

                headerHolder.content.setText(contents);
            } else {
                // Without event data, only the content line remains. It is built from
                // notif_opening1, a space, today's date in sdf form, then notif_opening2 with no
                // space before it.
                headerHolder.titleLayout.setVisibility(View.GONE);
                headerHolder.datesLayout.setVisibility(View.GONE);
                headerHolder.descriptionLayout.setVisibility(View.GONE);
                headerHolder.doctorLayout.setVisibility(View.GONE);
                headerHolder.locationLayout.setVisibility(View.GONE);
                Date date = new Date();
                String conct = context.getResources().getString(R.string.notif_opening1) + " " + sdf.format(date) + context.getResources().getString(R.string.notif_opening2);
                headerHolder.content.setText(conct);
            }

            // The related-records section shows only when there is at least one record.
            if(data == null) {
                headerHolder.relatedLayout.setVisibility(View.GONE);
            } else {
                if(data.size() == 0) {
                    headerHolder.relatedLayout.setVisibility(View.GONE);
                } else {
                    headerHolder.relatedLayout.setVisibility(View.VISIBLE);
                }
            }

            // Full span makes the header cover every column of the staggered grid; the footer
            // below gets the same treatment.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        } else if (holder instanceof DirectScanFooterHolder){
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        } else if(holder instanceof DirectScanRecordHolder){
            DirectScanRecordHolder detailHolder = (DirectScanRecordHolder) holder;

            // getItem returns null only for the header and footer positions, which are bound with
            // other holder types. A null here is logged and the row is left unbound.
            SyncRecordResponse model = getItem(position);
            if (model == null) {
                APP.log("The Entity is null somehow?");
                return;
            }

            String locationString = StringUtil.checkNullString(model.getLocation());
            if (locationString.isEmpty()) {
                // A missing location shows the empty string resource instead of blank text.
                detailHolder.location.setText(context.getResources().getString(R.string.empty));
            } else {
                detailHolder.location.setText(StringUtil.capitalizeString(locationString));
            }
            detailHolder.location.setSelected(true);

            String timestamp = StringUtil.checkNullString(model.getDate());
            if (timestamp.trim().isEmpty()) {
                detailHolder.dates.setText(context.getResources().getString(R.string.empty));
            } else {
                try {
                    Date d = sdfraw.parse(timestamp);
                    detailHolder.dates.setText(StringUtil.capitalizeString(sdf.format(d)));
                } catch (Exception e){
                    detailHolder.dates.setText(context.getResources().getString(R.string.empty));
                }
            }
            String typeString = StringUtil.checkNullString(model.getType());
            String subtypeString = StringUtil.checkNullString(model.getSubtype());
            // A missing subtype becomes the localized "other" text before translation. The
            // blood-test check below compares against this substituted value.
            if(subtypeString.isEmpty()){
                subtypeString = context.getResources().getString(R.string.other);
            }
            String subtypes = LanguageUtil.translateRecordTypeAPI(context, subtypeString);
            detailHolder.typeText.setText(StringUtil.capitalizeString(subtypes));


            // The type, matched ignoring case, picks the icon and text color. Medication and
            // prescription also replace the subtype label with the medication string. Any other
            // type uses the miscellaneous icon and color.
            if(typeString.equalsIgnoreCase("Imaging")) {
                detailHolder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_purple));
                detailHolder.typePicture.setImageResource(R.drawable.imaging_icon);
            } else if(typeString.equalsIgnoreCase("laboratory_test")) {

                if(subtypeString.equalsIgnoreCase("Blood Test")) {
                    detailHolder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_red));
                    detailHolder.typePicture.setImageResource(R.drawable.bloodlab_icon);
                } else {
                    detailHolder.typeText.setTextColor(context.getResources().getColor(R.color.yellow));
                    detailHolder.typePicture.setImageResource(R.drawable.labtest_icon);
                }
            } else if(typeString.equalsIgnoreCase("Medication")) {
                detailHolder.typeText.setText(context.getResources().getString(R.string.medication));
                detailHolder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_green));
                detailHolder.typePicture.setImageResource(R.drawable.medications_icon);
            } else if(typeString.equalsIgnoreCase("prescription")) {
                detailHolder.typeText.setText(context.getResources().getString(R.string.medication));
                detailHolder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_green));
                detailHolder.typePicture.setImageResource(R.drawable.medications_icon);
            } else {
                detailHolder.typeText.setTextColor(context.getResources().getColor(R.color.other_text_color));
                detailHolder.typePicture.setImageResource(R.drawable.miscellaneous_icon);
            }

            String url = "";
            // Picks a preview URL: each attachment not marked deleted supplies its thumbnail, else
            // its image, else its file URL. The loop never stops early, so the last non-deleted
            // attachment after sorting decides, which is the one with the lowest id. For example,
            // ids 5, 9 and 7 sort to 9, 7, 5, and id 5 wins. If that attachment has no URLs, url
            // ends up empty.
            List<SyncAttachmentResponse> responseAttachment = model.getAttachments();
            if(responseAttachment != null) {
                // The sort reorders the record's own attachment list in place.
                List<SyncAttachmentResponse> attachment = sortingAttachment(responseAttachment);
                for(SyncAttachmentResponse attach: attachment) {
                    if(attach != null) {
                        String resourceType = StringUtil.checkNullString(attach.getResource_status());
                        boolean isDeleted = resourceType.equalsIgnoreCase("deleted");
                        if(!isDeleted) {
                            url = attach.getThumbnail_url();
                            if(StringUtil.checkNullString(url).isEmpty()) {
                                url = attach.getImage_url();
                                if(StringUtil.checkNullString(url).isEmpty()) {
                                    url = StringUtil.checkNullString(attach.getFile_url());
                                }
                            }
                        }
                    }
                }
            }
            // Clears any pending Glide request on this recycled view first, so an earlier row's
            // image cannot land here.
            Glide.clear(detailHolder.photos);
            if(url.isEmpty()) {
                detailHolder.photos.setVisibility(View.GONE);
                detailHolder.photosLayout.setVisibility(View.GONE);
            } else {
                // A URL containing ".pdf" anywhere, or one that FunctionUtil treats as video, gets
                // a fixed icon. Only other URLs are fetched by Glide, resized to 200×150 dp
                // converted to pixels, with the placeholder shown while loading and on error.
                if(url.contains(".pdf")) {
                    detailHolder.photos.setVisibility(View.VISIBLE);
                    detailHolder.photosLayout.setVisibility(View.VISIBLE);
                    detailHolder.photos.setImageResource(R.drawable.pdficon);
                } else {
                    if(FunctionUtil.isVideoFile(url)){
                        detailHolder.photos.setVisibility(View.VISIBLE);
                        detailHolder.photosLayout.setVisibility(View.VISIBLE);
                        detailHolder.photos.setImageResource(R.drawable.videoicon);
                    } else {
                        detailHolder.photos.setVisibility(View.VISIBLE);
                        detailHolder.photosLayout.setVisibility(View.VISIBLE);
                        Glide.with(context).load(url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.placeholder_image)
                                .error(R.drawable.placeholder_image)
                                .override(ScreenUtil.dpToPx(200), ScreenUtil.dpToPx(150))
                                .dontAnimate()
                                .into(detailHolder.photos);
                    }
                }
            }


            detailHolder.typePicture.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first. With an empty list, position 0 is the header and position 1
        // is the footer, for a count of 2.
        if (isPositionHeader (position)) {
            return TYPE_HEADER;
        }
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position){
        return position == 0;
    }

    private boolean isPositionFooter(int position) {
        // The footer sits one past the last record. With 3 records, positions 1 to 3 are records
        // and 4 is the footer.
        return position == data.size() + 1;
    }

    // Position 0 is the header and the last position is the footer; records sit in between.
    private SyncRecordResponse getItem(int position){

        // Records are shifted by one for the header, so position 1 returns data.get(0).
        if(position == 0 || position == data.size() + 1) {
            return null;
        }
        return data.get(position - 1);
    }

    @Override
    public void onMedbookClick(int position) {
        // Holder positions include the header, so one is subtracted, and anything below zero is
        // clamped to the first record. With a listener set and an empty list, data.get(0) throws.
        int i = position-1;
        if(i<0){
            i = 0;
        }
        if(listener !=null) listener.onMedbookClick(data.get(i), i);
    }

    @Override
    public void onNoClick() {
        // The footer's "no" action is reported as a rejection.
        if(listener !=null) listener.onRejectClick();
    }

    @Override
    public void onYesClick() {
        // The footer's "yes" action is reported as an acceptance.
        if(listener !=null) listener.onAcceptClick();
    }

    @Override
    public int getItemCount() {
        // Two extra rows account for the header and footer.
        return data.size()+2;
    }

    public interface DirectScanListener{
        public void onMedbookClick(SyncRecordResponse syncRecordResponse, int selectedAt);
        public void onAcceptClick();
        public void onRejectClick();
    }

    // Sorts attachments by id, highest first.
    private List<SyncAttachmentResponse> sortingAttachment(List<SyncAttachmentResponse> attachments) {
        // Null attachments are placed after all others. For example, ids 3, null, 8 become 8, 3,
        // null.
        Collections.sort(attachments, new Comparator<SyncAttachmentResponse>() {
            @Override
            public int compare(SyncAttachmentResponse lhs, SyncAttachmentResponse rhs) {
                if (lhs == null) {
                    return rhs == null ? 0 : 1;
                }
                if (rhs == null) {
                    return -1;
                }
                // Comparing rhs to lhs reverses the natural order, giving a descending sort.
                return Integer.valueOf(rhs.getId()).compareTo(Integer.valueOf(lhs.getId()));
            }
        });
        return attachments;
    }
}
