/*
 * Shows the details of one notification, such as name, gender, address, date, phone number and
 * body text, in a dialog with a single OK button and a map. The caller passes the values and
 * button label in through setters before the dialog is created. onCreateDialog then fills the text
 * views and asynchronously sets up a map marker at the given coordinates. OK and the back key both
 * notify the listener and dismiss. Two static fields let other code see the most recent instance
 * and whether a notification dialog is currently resumed.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.fit.helpers.PermissionHelper;
import com.galvovex.util.StringUtil;
import com.galvovex.view.ButtonRegular;
import com.galvovex.view.TextViewRegular;

public class NotifDialog extends DialogFragment {

    protected Dialog dialog;
    protected ButtonRegular btn_ok;
    /**
     * Label for the OK button. When it is null, "OK" is used.
     */
    protected String okTitle;
    private OkDialogListener listener;
    protected TextViewRegular alert_name,alert_gender,alert_address,alert_date_of,alert_no_hp,alert_body;
    /**
     * All are read in onCreateDialog and again later in the async map callback. latitude and
     * longitude are parsed as decimal numbers only when both are non-blank.
     */
    protected String name,gender,addres,date_of,no_hp,longitude,latitude,body_notif;
    protected LinearLayout view_map;
    protected GoogleMap mMap;
    protected SupportMapFragment mapFragment;


    public interface OkDialogListener {

        void onOkClicked();

    }

    public void setListener(OkDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The first argument is stored as name. Every value must be set before the dialog is created,
     * since none are pushed to views afterwards.
     */
    public void setTitleandContent(String title,String gender,String addres,String date_of,String no_hp,String longitude,String latitude,String body_notif) {

        this.name = title;
        this.gender = gender;
        this.addres = addres;
        this.date_of = date_of;
        this.no_hp = no_hp;
        this.longitude = longitude;
        this.latitude = latitude;
        this.body_notif = body_notif;

    }

    public void setButtonTitle(String title) {
        this.okTitle = title;
    }

    /**
     * Holds whichever instance most recently built its dialog. It is overwritten on every
     * onCreateDialog and cleared when that instance is destroyed.
     */
    public static NotifDialog ins;

    /**
     * True only while an instance is between onResume and onPause. It is shared by all instances,
     * so the last lifecycle call from any instance decides it.
     */
    private static boolean isActivNotif;

    public static boolean isActivityNotifs(){
        return isActivNotif;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ins = this;

        dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notif_detail);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {

                // Pressing back is handled like OK: the listener is told and the dialog closes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null) {
                        listener.onOkClicked();
                    }
                    dismiss();
                }

                // Returning false leaves the key event unconsumed, so the dialog's default key
                // handling still runs as well.
                return false;
            }
        });

        if (!dialog.isShowing())
            dialog.show();

        initViews();

        btn_ok.setText(okTitle != null ? okTitle : "OK");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onOkClicked();
                }

                dismiss();
            }
        });


        // Each view is set only when its value is non-blank. A blank value leaves whatever text
        // the layout already holds.
        if (!StringUtil.checkNullString(name).trim().isEmpty()) {
            alert_name.setText(name);
        }
        if (!StringUtil.checkNullString(gender).trim().isEmpty()) {
            alert_gender.setText(gender);
        }
        if (!StringUtil.checkNullString(addres).trim().isEmpty()) {
            alert_address.setText(addres);
        }
        if (!StringUtil.checkNullString(date_of).trim().isEmpty()) {
            alert_date_of.setText(date_of);
        }
        if (!StringUtil.checkNullString(no_hp).trim().isEmpty()) {
            alert_no_hp.setText(no_hp);
        }
        if (!StringUtil.checkNullString(body_notif).trim().isEmpty()) {
            alert_body.setText(body_notif);
        }
        // The map block is made visible only when both coordinates are non-blank; otherwise its
        // visibility stays as the layout defines it.
        if (!StringUtil.checkNullString(longitude).trim().isEmpty() &&!StringUtil.checkNullString(latitude).trim().isEmpty()) {
            view_map.setVisibility(View.VISIBLE);
        }

        return dialog;
    }

    private void initViews() {

        alert_name = (TextViewRegular) dialog.findViewById(R.id.alert_name);
        alert_gender = (TextViewRegular) dialog.findViewById(R.id.alert_gender);
        alert_address = (TextViewRegular) dialog.findViewById(R.id.alert_address);
        alert_date_of = (TextViewRegular) dialog.findViewById(R.id.alert_date_of);
        alert_no_hp = (TextViewRegular) dialog.findViewById(R.id.alert_no_hp);
        view_map = (LinearLayout) dialog.findViewById(R.id.view_map);
        alert_body = (TextViewRegular) dialog.findViewById(R.id.alert_body);
        btn_ok = (ButtonRegular) dialog.findViewById(R.id.btn_ok);
        // The map fragment is looked up by id in this fragment's manager rather than in the
        // dialog. The map itself arrives later through getMapAsync, so code that runs now cannot
        // use mMap.
        mapFragment = ((SupportMapFragment)getFragmentManager().findFragmentById(R.id.map_safety));
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                mMap = googleMap;
                // With either coordinate blank, the marker and camera fall back to latitude 0,
                // longitude 0.
                Double lat = 0.0;
                Double lon = 0.0;
                if (!StringUtil.checkNullString(longitude).trim().isEmpty() &&!StringUtil.checkNullString(latitude).trim().isEmpty()) {
                    lat = Double.parseDouble(latitude);
                    lon = Double.parseDouble(longitude);
                }

                LatLng latLng = new LatLng(lat, lon);
                MarkerOptions marker = new MarkerOptions();
                marker.position(latLng);
                // The title is name and body joined by a newline, and the address is the snippet.
                marker.title(String.valueOf(name+"\n"+body_notif));
                marker.snippet(addres);
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                mMap.addMarker(marker);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mMap.getUiSettings().setCompassEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                // The my-location layer needs location permission, so it is enabled only when the
                // helper reports it granted.
                if (PermissionHelper.isLocationAllowed(getActivity()))
                    mMap.setMyLocationEnabled(true);
                // Zoom level 15 centres a street-level view on the marker.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

                // A marker tap builds a directions URI from the map's current location to the
                // marker's position and opens it with ACTION_VIEW. Any exception while building or
                // starting it is caught and ignored, so nothing opens.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        try {
                            String lat = String.valueOf(marker.getPosition().latitude);
                            String lng = String.valueOf(marker.getPosition().longitude);
                            String geoUriString = lat + "," + lng;
                            String uriBegin = "&saddr=" + String.valueOf(mMap.getMyLocation().getLatitude()) + "," + String.valueOf(mMap.getMyLocation().getLongitude());
                            String uriEnd = "&daddr=" + geoUriString;
                            String navigationUriString = "http://maps.google.com/maps?f=d&hl=en" + uriBegin + uriEnd;
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(navigationUriString));
                            startActivity(intent);

                        } catch (Exception ex) {
                        }
                        // Returning false keeps the map's default marker handling as well.
                        return false;
                    }
                });

            }
        });

    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the flag reads true once this dialog is in the foreground.
        isActivNotif = true;
        APP.log("ONRESUME");

        super.onResume();
    }

    @Override
    public void onPause() {
        isActivNotif = false;

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the flag and releases the static reference only if it still points here. A newer
        // instance that has already replaced ins is left alone.
        isActivNotif = false;
        if (ins == this)
            ins = null;
        APP.log("ONDESTROY");
        super.onDestroy();

        // Finds the map fragment again by its id and removes it from the fragment manager once the
        // dialog is destroyed. commitAllowingStateLoss lets the removal go through even after
        // state has been saved.
        mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map_safety);
        if (mapFragment != null)
            getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
    }
}
