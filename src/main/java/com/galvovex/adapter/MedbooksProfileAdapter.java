/*
 * Binds medical records to cards in a RecyclerView. Each card shows location, formatted date, a
 * type label with an icon, an optional attachment preview and, in selection mode, a selected
 * marker. Each MedbooksHolder reports taps back to this adapter, which looks up the tapped record
 * and forwards it with its position to the listener set through setListener. setSelectedMode
 * toggles marker display and forces a full rebind, while each record's own selected flag decides
 * its marker.
 */
package com.galvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.R;
import com.galvovex.adapter.holder.MedbooksHolder;
import com.galvovex.database.Medication;
import com.galvovex.database.Profile;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.model.RecordModel;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MedbooksProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        MedbooksHolder.MedbooksListener {
    private Context context;
    private List<RecordModel> data;
    Profile profileDB;
    Medication medicDB;
    private MedbookAdapterListener listener;
    private ProfileEntity selectedProfile;
    boolean isSelectedMode;
    /**
     * Formats record dates as a two-digit day, full month name and four-digit year, using the
     * default locale.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public MedbooksProfileAdapter(Context context, List<RecordModel> objects) {
        this.data = objects;
        this.context = context;
        profileDB = new Profile(context);
        medicDB = new Medication(context);
        isSelectedMode = false;
    }

    public void setListener(MedbookAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Changing the mode affects every visible card, so the whole data set is rebound rather than
     * single items.
     */
    public void setSelectedMode(boolean isSelectedMode) {
        this.isSelectedMode = isSelectedMode;
        notifyDataSetChanged();
    }

    public void setProfile(ProfileEntity profile) {
        selectedProfile = profile;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.medbook_row_element_layout, parent, false);
        MedbooksHolder vh = new MedbooksHolder(v);
        // Registers the adapter as the holder's listener, so taps come back through onMedbookClick
        // with the holder's position.
        vh.setListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MedbooksHolder) {
            MedbooksHolder medbookHolder = (MedbooksHolder) holder;
            RecordModel model = getItem(position);
            RecordEntity entity = model.getEntity();

            // The profile section is hidden on every bind. The separator is made invisible, so it
            // keeps its space.
            medbookHolder.profileLayout.setVisibility(View.GONE);
            medbookHolder.separator.setVisibility(View.INVISIBLE);

            String viewedBy = entity.getLocation();
            // An empty location shows the R.string.empty text; otherwise the location is shown
            // through capitalizeString. The setSelected(true) call below puts the view in selected
            // state, which a marquee TextView needs before it scrolls.
            if (viewedBy.isEmpty()) {
                medbookHolder.location.setText(context.getResources().getString(R.string.empty));
            } else {
                medbookHolder.location.setText(StringUtil.capitalizeString(viewedBy));
            }
            medbookHolder.location.setSelected(true);

            Date date = entity.getDate();
            if (date != null) {
                medbookHolder.dates.setText(StringUtil.capitalizeString(sdf.format(date)));
            } else {
                medbookHolder.dates.setText(context.getResources().getString(R.string.empty));
            }
            String type = entity.getType();
            String subType = entity.getSubType();
            // An empty sub type falls back to the R.string.other text, which is then translated
            // and capitalized for the label.
            if (subType.isEmpty()) {
                subType = context.getResources().getString(R.string.other);
            }
            String translatedSubType = LanguageUtil.translateRecordTypeAPI(context, subType);
            medbookHolder.typeText.setText(StringUtil.capitalizeString(translatedSubType));
            // Type is matched case-insensitively. Imaging gets the x-ray icon. laboratory_test
            // gets the blood icon for sub type Blood Test and the lab icon otherwise. Prescription
            // gets the medication icon, and any other type gets the miscellaneous one. Every
            // branch uses the same purple text colour.
            if (type.equalsIgnoreCase("Imaging")) {
                medbookHolder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_purple));
                medbookHolder.typePicture.setImageResource(R.drawable.ic_xray);
            } else if (type.equalsIgnoreCase("laboratory_test")) {
                if (subType.equalsIgnoreCase("Blood Test")) {
                    medbookHolder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_purple));
                    medbookHolder.typePicture.setImageResource(R.drawable.ic_blood);
                } else {
                    medbookHolder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_purple));
                    medbookHolder.typePicture.setImageResource(R.drawable.lab_test);
                }
            } else if (type.equalsIgnoreCase("Prescription")) {
                // For prescriptions, the fixed medication label replaces the translated sub type
                // set just above.
                medbookHolder.typeText.setText(context.getResources().getString(R.string.medication));
                medbookHolder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_purple));
                medbookHolder.typePicture.setImageResource(R.drawable.medication);
            } else {
                medbookHolder.typeText.setTextColor(context.getResources().getColor(R.color.medbook_purple));
                medbookHolder.typePicture.setImageResource(R.drawable.ic_miscellasion);
            }

            String photoLink = entity.getPhoto();
            // Clearing the Glide load first stops a request started for this view's previous
            // record from landing after the rebind.
            Glide.clear(medbookHolder.photos);
            if (photoLink.isEmpty()) {
                medbookHolder.photos.setVisibility(View.GONE);
                medbookHolder.photosLayout.setVisibility(View.GONE);
            } else {
                // The .pdf check comes first, so a link containing .pdf anywhere gets the PDF icon
                // even if isVideoFile would accept it. Only links matching neither check are
                // fetched as images, resized to 200 by 150 dp converted to pixels.
                if (photoLink.contains(".pdf")) {
                    medbookHolder.photos.setVisibility(View.VISIBLE);
                    medbookHolder.photosLayout.setVisibility(View.VISIBLE);
                    medbookHolder.photos.setImageResource(R.drawable.pdficon);
                } else if (FunctionUtil.isVideoFile(photoLink)) {
                    medbookHolder.photos.setVisibility(View.VISIBLE);
                    medbookHolder.photosLayout.setVisibility(View.VISIBLE);
                    medbookHolder.photos.setImageResource(R.drawable.videoicon);
                } else {
                    medbookHolder.photos.setVisibility(View.VISIBLE);
                    medbookHolder.photosLayout.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(photoLink)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.placeholder_image)
                            .error(R.drawable.placeholder_image)
                            .override(ScreenUtil.dpToPx(200), ScreenUtil.dpToPx(150))
                            .dontAnimate()
                            .into(medbookHolder.photos);
                }
            }

            medbookHolder.locationLayout.setVisibility(View.VISIBLE);
            medbookHolder.medicationDetailText.setVisibility(View.GONE);
            medbookHolder.typePicture.setVisibility(View.VISIBLE);

            // The marker and background show only when selection mode is on and the record is
            // selected. In every other case both are hidden, so a recycled card never keeps an old
            // marker.
            if (isSelectedMode) {
                if (model.isSelectedState()) {
                    medbookHolder.selectedIcons.setImageResource(R.drawable.selected_icon);
                    medbookHolder.selectedIcons.setVisibility(View.VISIBLE);
                    medbookHolder.selectedBg.setVisibility(View.VISIBLE);
                } else {
                    medbookHolder.selectedIcons.setVisibility(View.GONE);
                    medbookHolder.selectedBg.setVisibility(View.GONE);
                }
            } else {
                medbookHolder.selectedIcons.setVisibility(View.GONE);
                medbookHolder.selectedBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The -1 and +1 cancel, so position 3 reads data index 3.
     */
    private RecordModel getItem(int position) {
        return data.get(position - 1 + 1);
    }

    @Override
    public void onMedbookClick(int position) {
        if (listener != null) {
            // The offsets cancel as in getItem. A negative position such as -1 is clamped to 0, so
            // the first record is reported instead of data.get throwing.
            position = position - 1 + 1;
            if (position < 0) {
                position = 0;
            }
            listener.onMedbookClick(data.get(position).getEntity(), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * The +1 and -1 cancel, giving exactly one card per record.
     */
    @Override
    public int getItemCount() {
        return data.size() + 1 - 1;
    }

    public interface MedbookAdapterListener {
        void onMedbookClick(RecordEntity entity, int position);
    }
}
