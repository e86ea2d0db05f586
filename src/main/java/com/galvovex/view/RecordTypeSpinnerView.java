/*
 * Acts as a spinner-like form field: when closed it shows either the title as a gray placeholder
 * or the chosen item as category and sub-type, and a tap opens a dialog listing
 * RecordSpinnerTypeModel entries. setTitleandContent supplies the title and list and clears the
 * selection. Picking a row calls setSelection, dismisses the dialog and passes the item to the
 * RecordTypeSpinnerViewListener. selectedIndex is the state that getSelectedItemPosition and
 * getSelectedItem read, with -1 meaning nothing chosen, and setErrorText shows an error label that
 * a valid selection clears.
 */
package com.galvovex.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.adapter.RecordSpinerAdapter;
import com.galvovex.model.RecordSpinnerTypeModel;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;

public class RecordTypeSpinnerView extends LinearLayout {

    public String title;
    /**
     * Index into contentData: it starts at 0 in the constructor, is reset to -1 by
     * setTitleandContent, and can hold a position past the list end if setSelection is given one.
     */
    public int selectedIndex;
    public ArrayList<RecordSpinnerTypeModel> contentData;
    protected Dialog spinnerDialog;
    private Context mContext;
    private ImageView imageViews;
    private TextView contentText, spinnerLabel;
    private TextView spinnerError;
    private RelativeLayout relative;
    private RecordTypeSpinnerViewListener OnSpinnerChanged;
    private boolean setDefaultHeight, setAutomaticClose;

    public RecordTypeSpinnerView(Context context) {
        // Delegates to the two-argument constructor with null attributes, so the layout is
        // inflated and the dialog built there; the assignments after it repeat values that
        // constructor already set.
        this(context, null);
        mContext = context;
        title = "";
        setDefaultHeight = true;
        setAutomaticClose = true;
    }

    public RecordTypeSpinnerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        title = "";
        setDefaultHeight = true;
        setAutomaticClose = true;
        LayoutInflater.from(context).inflate(R.layout.spinner_model, this, true);
        if (!isInEditMode()) {
            contentText = (TextView) findViewById(R.id.spinner_text_data);
            imageViews = (ImageView) findViewById(R.id.drop_down_icn_1);
            spinnerLabel = (TextView) findViewById(R.id.spinner_label);
            spinnerError = (TextView) findViewById(R.id.spinner_label_error);
            relative = (RelativeLayout) findViewById(R.id.spinner_main_layout);
            selectedIndex = 0;
            contentData = new ArrayList<>();
            title = "";
            spinnerDialog = new Dialog(context);
            spinnerDialog.setCanceledOnTouchOutside(true);
            // requestFeature comes before setContentView, as the window requires; this dialog
            // keeps its default theme and background.
            spinnerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            spinnerDialog.setContentView(R.layout.spinner_record_dialog_box);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    initSpinerDialog();
                }
            });
        }
    }

    public void setTitleandContent(String title, ArrayList<RecordSpinnerTypeModel> content) {
        this.title = title;
        // The list is kept by reference, so changes the caller makes to it later show up the next
        // time the dialog opens.
        contentData = content;
        spinnerLabel.setText(title);
        // Resetting to -1 sends setSelection into its placeholder branch: the title appears in
        // gray as the field text and the label is hidden.
        selectedIndex = -1;
        setSelection(selectedIndex);
    }

    public void setDefaultHeights(boolean value) {
        setDefaultHeight = value;
    }

    public void setAutoDismis(boolean value) {
        setAutomaticClose = value;
    }

    public void dismisDialogs() {
        spinnerDialog.dismiss();
    }

    private void initSpinerDialog() {
        ListView listView = (ListView) spinnerDialog.findViewById(R.id._lsvw_11);
        TextView headerTextView = (TextView) spinnerDialog.findViewById(R.id._txvw_header);
        TextView closeX_PaientList = (TextView) spinnerDialog.findViewById(R.id.close_x_text);
        //Setting the adapter data on the Dialog ListView.
        RecordSpinerAdapter adapter = new RecordSpinerAdapter(mContext, R.layout.spinner_row_layout, contentData);
        listView.setAdapter(adapter);

        // The header shows the title as formatted by StringUtil.capitalizeFirstString, in the
        // purple colour resource.
        headerTextView.setText(StringUtil.capitalizeFirstString(title));
        headerTextView.setTextColor(getResources().getColor(R.color.medbook_purple));


        //Actions after item selection among the list items.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Updates the field before dismissing; the listener then gets the clicked item, or
                // a new empty RecordSpinnerTypeModel if the position is past contentData.
                setSelection(position);
                spinnerLabel.setText(title);
                spinnerDialog.dismiss();
                if (OnSpinnerChanged != null) {
                    RecordSpinnerTypeModel selectedItem = new RecordSpinnerTypeModel();
                    if (position < contentData.size())
                        selectedItem = contentData.get(position);
                    OnSpinnerChanged.onClick(selectedItem);
                }
            }
        });

        closeX_PaientList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerDialog.dismiss();
            }
        });

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 250 dp to pixels with rounding: at density 3.0, 250*3+0.5=750.5 casts to 750
        // px. The margins are cleared.
        int height = (int) (250 * scale + 0.5f);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.setMargins(0, 0, 0, 0);
        listView.setLayoutParams(params);

        spinnerDialog.show();
    }

    public void setSelection(int pos) {
        // Any negative position shows the placeholder and leaves selectedIndex unchanged; only a
        // non-negative position is stored.
        if (pos < 0) {
            spinnerLabel.setVisibility(INVISIBLE);
            contentText.setText(StringUtil.capitalizeString(title));
            contentText.setTextColor(getResources().getColor(R.color.gray_text2));
        } else {
            spinnerLabel.setVisibility(VISIBLE);
            selectedIndex = pos;
            // If the stored position is past contentData, the label becomes visible but the
            // previous text stays.
            if (selectedIndex < contentData.size()) {
                RecordSpinnerTypeModel selectedItem = contentData.get(selectedIndex);
                String category = selectedItem.getType();
                // A type equal to the "other" string, ignoring case, is shown as the miscellaneous
                // string; either way it is joined to the sub-type with " - ".
                if (category.equalsIgnoreCase(getResources().getString(R.string.other)))
                    category = getResources().getString(R.string.miscellaneous);
                contentText.setText(StringUtil.capitalizeString(category) + " - " + StringUtil.capitalizeString(selectedItem.getSubType()));
                contentText.setTextColor(getResources().getColor(R.color.view_date_input_text));
                // A valid selection clears any earlier validation error.
                setErrorText("");
            }
        }
    }

    public int getSelectedItemPosition() {
        return selectedIndex;
    }

    public String getText() {
        return contentText.getText().toString();
    }

    public RecordSpinnerTypeModel getSelectedItem() {
        // Returns null when nothing is selected (-1) or the index is out of range, whereas the
        // item-click path passes an empty model instead.
        RecordSpinnerTypeModel model = null;
        if (selectedIndex >= 0 && selectedIndex < contentData.size())
            model = contentData.get(selectedIndex);
        return model;
    }

    public void setErrorText(String text) {
        // An empty string hides the error label with GONE, so it takes no space.
        if (!text.isEmpty()) {
            spinnerError.setText(text);
            spinnerError.setVisibility(VISIBLE);
        } else {
            spinnerError.setVisibility(GONE);
        }
    }


    public void hideIcon() {
        // INVISIBLE keeps the icon's space, so the text does not shift when the field is disabled.
        imageViews.setVisibility(INVISIBLE);
    }

    public void showIcon() {
        imageViews.setVisibility(VISIBLE);
    }

    public void setListener(RecordTypeSpinnerViewListener listener) {
        OnSpinnerChanged = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the drop-down arrow in step with the enabled flag.
        if (!enabled) {
            hideIcon();
        } else {
            showIcon();
        }
    }

    public interface RecordTypeSpinnerViewListener {
        void onClick(RecordSpinnerTypeModel selectedItem);
    }
}
