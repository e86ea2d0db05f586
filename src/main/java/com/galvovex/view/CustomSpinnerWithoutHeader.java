/*
 * A tappable field that shows either a title or the chosen text, and opens a full-screen dialog
 * listing the choices when tapped. setArray takes the first string as the title and the rest as
 * choices, then shows the title. Picking a row goes through setSelection2, which stores a 1-based
 * selectedIndex, updates the shown text and notifies the listener. setDefaultHeights and
 * setAutoDismis affect only how the next opened dialog sizes its list and whether a pick closes
 * it.
 */
package com.galvovex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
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
import com.galvovex.adapter.SpinnerAdapter;
import com.galvovex.util.ScreenUtil;
import com.galvovex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinnerWithoutHeader extends LinearLayout  {
    private Context mContext;
    /**
     * When true the dialog list is a fixed 210dp tall; when false the height comes from
     * ScreenUtil's helper, given 210dp as its limit.
     */
    private  boolean setDefaultHeight;
    /**
     * When true, a row tap selects the row and closes the dialog. When false, the tap only reports
     * the raw 0-based row to the listener and the dialog stays open.
     */
    private  boolean setAutomaticClose;
    public String title="";
    protected Dialog spinnerDialog;
    public ArrayList<String> contentString;
    /**
     * 1-based: 0 means the title is shown, and n means contentString.get(n - 1) is shown.
     */
    public int selectedIndex;
    private RelativeLayout relative;
    private TextView contentText;
    private TextView spinnerError;
    private ImageView imageViews;
    private SpinnerOnClickListener OnSpinnerChanged;
    /**
     * Delegates with null attributes, so inflation and the dialog setup run in the other
     * constructor.
     */
    public CustomSpinnerWithoutHeader(final Context context) {
        this(context, null);
        this.mContext = context;
        this.setDefaultHeight= false;
        this.setAutomaticClose= true;
    }
    public CustomSpinnerWithoutHeader(
            final Context context,
            final AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        this.setDefaultHeight= false;
        this.setAutomaticClose= true;

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.spinner_model2, CustomSpinnerWithoutHeader.this, true);
        // In a layout editor preview this stops after inflating, so the child views and the dialog
        // stay null and no click listener is attached.
        if (isInEditMode()) return;

        contentText = (TextView) findViewById(R.id.spinner_text_data);
        imageViews  = (ImageView) findViewById(R.id.drop_down_icn_1);
        spinnerError = (TextView) findViewById(R.id.spinner_label_error);
        relative = (RelativeLayout)findViewById(R.id.spinner_main_layout);

        selectedIndex = 0;
        contentString = new ArrayList<>();

        title ="";

        // One dialog is built here and reused on every tap; initSpinerDialog rebinds its adapter
        // and listeners each time it opens.
        spinnerDialog= new Dialog(context,R.style.AppTheme_FullScreenDialog);
        spinnerDialog.setCanceledOnTouchOutside(true);
        spinnerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        spinnerDialog.setContentView(R.layout.spinner_dialog_box);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSpinerDialog();
            }
        });

    }
    public void setDefaultHeights(boolean sts){
        setDefaultHeight =sts;
    }
    public void setAutoDismis(boolean sts){
        setAutomaticClose =sts;
    }
    public void dismisDialogs(){
        spinnerDialog.dismiss();
    }
    /**
     * A new adapter is made on each call, so choices set by setArray since the last open appear in
     * the list.
     */
    private void initSpinerDialog(){

        final ListView list = (ListView)spinnerDialog.findViewById(R.id._lsvw_11);
        final TextView txvwHeader = (TextView)spinnerDialog.findViewById(R.id._txvw_header);
        TextView close = (TextView)spinnerDialog.findViewById(R.id.close_x_text);
        SpinnerAdapter adapter = new SpinnerAdapter(this.mContext,R.layout.spinner_row_layout,contentString);
        list.setAdapter(adapter);

        txvwHeader.setText(StringUtil.capitalizeFirstString(this.title));
        txvwHeader.setTextColor(getResources().getColor(R.color.grey2));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.d("Dialog", "ItemClick "+position);
                if(setAutomaticClose){
                    setSelection2(position);
                    spinnerDialog.dismiss();
                }else{
                    if (OnSpinnerChanged != null) {
                        String data ="";
                        // A row beyond contentString sends empty text instead of throwing.
                        if(position<contentString.size()) data = contentString.get(position);
                        OnSpinnerChanged.onClick(position,data );
                    }
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialog.dismiss();
            }
        });

        Resources r = getContext().getResources();
        float  dp =  r.getDisplayMetrics().density;

        // This is 210dp in pixels, rounded to the nearest value: at density 2.0, 210 * 2 + 0.5 =
        // 420.5, which casts to 420.
        int height = (int) ((210.0f * dp)+ 0.5f);
        if(!setDefaultHeight)   height=ScreenUtil.getListViewHeightBasedOnChildrenWithMaxSize(list,height);

        int margin =  (int)((10.0f*dp)+0.5f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params.setMargins(0, margin, 0, margin);
        list.setLayoutParams(params);

        spinnerDialog.show();
    }

    /**
     * Takes a 1-based index: 0 shows the title in grey1, and n shows contentString.get(n - 1) in
     * grey2 and clears the error. A negative index is stored but changes nothing shown. An index
     * past the list leaves the text alone, yet with auto-close on the listener still fires with
     * empty text.
     */
    public void setSelection(int index){
        selectedIndex = index;

        if(index < 0) return;
        if(index == 0){
            contentText.setText(title);
            contentText.setTextColor(getResources().getColor(R.color.grey1));
        }else {
            // Example: after setArray of [Pick, A, B], setSelection(2) becomes 1 here and shows B.
            index = index - 1;
            if(index < contentString.size()){
                contentText.setText(contentString.get(index));
                contentText.setTextColor(getResources().getColor(R.color.grey2));
                setErrorText("");
            }
            // The listener fires only in auto-close mode, and it receives the unshifted 1-based
            // selectedIndex.
            if(setAutomaticClose ){
                if (OnSpinnerChanged != null) {
                    String data ="";
                    if(index<contentString.size()) {
                        data = contentString.get(index);
                        contentText.setTextColor(getResources().getColor(R.color.grey2));
                    }
                    OnSpinnerChanged.onClick(selectedIndex,data );
                }
            }
        }
    }
    /**
     * Takes a 0-based row, as the dialog list gives it, and stores it shifted by one, so row 0
     * becomes selectedIndex 1. Unlike setSelection, a negative row is ignored entirely.
     */
    public void setSelection2(int index){
        if(index < 0) return;
        selectedIndex = index +1;

        if(index < contentString.size()){
            contentText.setText(contentString.get(index));
            contentText.setTextColor(getResources().getColor(R.color.grey2));
            setErrorText("");
        }
        if(setAutomaticClose){
            if (OnSpinnerChanged != null) {
                String data ="";
                if(index<contentString.size()) data = contentString.get(index);
                OnSpinnerChanged.onClick(selectedIndex,data );
            }
        }

    }

    /**
     * Precondition: arr holds at least one item, because arr.get(0) is read as the title and an
     * empty list throws. The choices are copied into a new list, so later changes to arr have no
     * effect here.
     */
    public void setArray(List<String> arr){
        title = arr.get(0);
        contentString = new ArrayList<>();
        for(int a =1;a<arr.size();a++){
            contentString.add(arr.get(a));
        }
        contentText.setText(arr.get(0));
        setSelection(0);
    }

    public int getSelectedItemPosition(){

        return selectedIndex;
    }
    /**
     * Both text getters read the shown label, so they return the title while nothing is picked.
     */
    public String getText(){
        return contentText.getText().toString();
    }

    public String getSelectedItem(){
       return contentText.getText().toString();
    }

    /**
     * An empty string hides the label with GONE, so it takes no space; the argument must not be
     * null, since isEmpty is called on it.
     */
    public void setErrorText(String error){
        if(!error.isEmpty()) {
            spinnerError.setText(error);
            spinnerError.setVisibility(View.VISIBLE);
        }else{

            spinnerError.setVisibility(View.GONE);
        }
    }
    /**
     * INVISIBLE keeps the icon's space in the layout, so the text does not shift.
     */
    public void hideIcon(){
        imageViews.setVisibility(INVISIBLE);
    }
    public void showIcon(){
        imageViews.setVisibility(VISIBLE);
    }
    public void setListener(SpinnerOnClickListener listener){
        this.OnSpinnerChanged = listener;
    }
    /**
     * Receives the 1-based selectedIndex and the text. The exception is auto-close off, where
     * dialog taps pass the raw 0-based row instead.
     */
    public interface SpinnerOnClickListener {
        public void onClick(int selectedIndex, String text);
    }
}
