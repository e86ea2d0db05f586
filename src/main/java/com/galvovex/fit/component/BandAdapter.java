/*
 * Renders MiBandDevice items as rows of the dialog_list_item layout, writing each device's name
 * and address into text views. A row whose address equals a non-empty Constants.band_address gets
 * a disabled name and a visible connect label, and every other row hides that label. A color
 * passed to setTextColor is applied to the name, the address and a third label on rows bound
 * afterwards, while the -3 default leaves the layout colors alone.
 */
package com.galvovex.fit.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.fit.ble.MiBandDevice;
import com.galvovex.util.Constants;
import com.galvovex.util.StringUtil;

import java.util.List;

/**
 * Lists MiBandDevice rows and can mark the one whose address equals Constants.band_address.
 */
public class BandAdapter extends ArrayAdapter<MiBandDevice>{

    public BandAdapter(Context context, int resource) {
        super(context, resource);
    }
    public BandAdapter(Context context, int resource, List<MiBandDevice> data) {
        super(context, resource,data);
    }

    /**
     * -3 marks "no override"; any other value makes getView recolor the row's text views.
     */
    private int textColor = -3;

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is, so each state below is set on every bind, not only on
        // fresh views.
        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.dialog_list_item, null);
        }

        MiBandDevice p = getItem(position);
        if (p != null) {

            TextView tt1 = (TextView) convertView.findViewById(R.id.text);
            TextView tt2 = (TextView) convertView.findViewById(R.id.mac_address);
            TextView connect = (TextView) convertView.findViewById(R.id.connect_device);
            if (tt1 != null) {
                tt1.setText(p.getName());
            }
            // Only when Constants.band_address is non-empty and equals this row's address is the
            // name disabled and the connect label shown.
            tt1.setEnabled(true);
            // Reset before matching so that a recycled row which once showed the connected device
            // doesn't keep its label.
            connect.setVisibility(View.GONE);
            if(!StringUtil.checkNullString(Constants.band_address).isEmpty()){
                if (String.valueOf(Constants.band_address).equals(p.getAddress())) {
                    tt1.setEnabled(false);
                    connect.setVisibility(View.VISIBLE);
                }
            }else{
                connect.setVisibility(View.GONE);
            }

            if (tt2 != null) {
                tt2.setText(p.getAddress());
            }
            if(textColor!=-3) {
                tt1.setTextColor(textColor);
                tt2.setTextColor(textColor);
                TextView textView = (TextView) convertView.findViewById(R.id.textView5);
                textView.setTextColor(textColor);

            }

        }

        return convertView;
    }

    /**
     * Only rows bound after this call pick up the color; rows already drawn change once the list
     * binds them again.
     */
    public void setTextColor(int textColor){
        this.textColor  = textColor;
    }
}
