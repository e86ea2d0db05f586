package com.galvovex.fit.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.fit.ble.MiBandDevice;
import com.galvovex.fit.ble.communication.uievents.BLEDeviceDisconnected;
import com.galvovex.fit.ble.communication.uievents.BleDevicesFound;
import com.galvovex.fit.ble.communication.uievents.DeviceReadyEvent;
import com.galvovex.fit.miband.UICommunicationService;
import com.galvovex.fit.miband.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the scan band dialog
 */
public class ScanForBandDialog extends DialogFragment {

    //keeps track if the scanning is active
    private boolean scanning = true;

    //progress bar while scanning is going
    ContentLoadingProgressBar scanProgressBar;
    //button to enable and disable scanning
    AppCompatButton stopStartScanButton;

    //the label is only viisble when scanning
    TextView scanLabel;

    //Adapter for the list and list of devices
    BandAdapter bandAdapter;
    /**
     * Backing list of bandAdapter. List positions equal adapter positions, which the item click
     * relies on. Every add must be followed by notifyDataSetChanged.
     */
    ArrayList<MiBandDevice> miBands;

    //callback to tell the device was selected
    ScanForBandDialog.OnDialogClosedCallback onDialogClosedCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Register event bus
     * @param context context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Subscriptions live from attach to detach, so bus events are only delivered while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregister Event bus
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_scan_for_band, container, false);
        getDialog().setTitle(R.string.scan_for_band_dialog_title);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //get references to the used views
        scanProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.scanning_progress);
        stopStartScanButton = (AppCompatButton) view.findViewById(R.id.scan_button);
        scanLabel = (TextView) view.findViewById(R.id.scan_label);

        /**
         * add listener to scan button
         */
        stopStartScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanning flag decides whether this click stops or restarts the scan.
                if (scanning) {
                    stopScan();
                } else {
                    startScan();
                }
            }
        });

        /**
         * add listener to cancel button
         */
        AppCompatButton cancelButton = (AppCompatButton) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /**
         * Add listener to the list
         */
        ListView listView = (ListView) view.findViewById(R.id.band_scan_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setOnDialogClosedCallback must be called before a row can be clicked, because it
                // is not null-checked here. Dismissing then runs onDismiss, which stops the scan.
                onDialogClosedCallback.connectTo(miBands.get(position));
                dismiss();
            }
        });

        //set the adapter to display devices
        miBands = new ArrayList<>();
        bandAdapter = new BandAdapter(getContext(), android.R.layout.select_dialog_singlechoice, miBands);
        listView.setAdapter(bandAdapter);

        // Scanning starts as soon as the view exists, which matches the initial scanning = true.
        startScan();

        return view;
    }

    /**
     * Expects the views from onCreateView, since the progress bar and label are used without a
     * null check.
     */
    private void stopScan() {
        //mark that we are currently not scanning for devices
        scanning = false;

        //update the label in the button
        if (stopStartScanButton != null) {
            stopStartScanButton.setText(R.string.start_scan);
        }

        //animate the progras, the label and stop the scanning
        scanProgressBar.animate().alpha(0f).scaleY(0f).scaleX(0f).setDuration(180L).start();
        scanLabel.animate().alpha(0f).setDuration(120L).start();
        UICommunicationService.getInstance().stopScan();
    }

    private void startScan() {
        //animate the progress and the label when scanning
        if (scanProgressBar != null) {
            scanProgressBar.animate().alpha(1f).scaleY(1f).scaleX(1f).setDuration(120L).start();
        }
        scanLabel.animate().alpha(1f).setDuration(120L).start();

        //update the text on the button
        if (stopStartScanButton != null) {
            stopStartScanButton.setText(R.string.stop_scan);
        }

        //mark that the system is scanning
        scanning = true;

        //get the bands which are already connected
        List<MiBandDevice> possibleBands = Utils.getConnectedMiBands(getContext());
        // Bands already connected are shown before any scan result. contains() relies on
        // MiBandDevice equality to skip duplicates.
        if (possibleBands != null) {
            //loop over each band
            for (MiBandDevice device : possibleBands) {

                //only adds devices which are not already in the list
                if (!miBands.contains(device)) {
                    miBands.add(device);
                }
            }

            //need to run this in the UI thread as well
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bandAdapter.notifyDataSetChanged();
                }
            });
        }

        //start up the scanning
        UICommunicationService.getInstance().startScan();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Every way of closing (cancel, row click, device ready) passes through here, so scanning
        // always stops and dismissed() is reported.
        stopScan();

        if (onDialogClosedCallback != null) {
            onDialogClosedCallback.dismissed();
        }
    }

    public void setOnDialogClosedCallback(OnDialogClosedCallback onDialogClosedCallback) {
        this.onDialogClosedCallback = onDialogClosedCallback;
    }

    /**
     * Listen for a device result event
     * @param bleDevicesFound Device
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanResults(BleDevicesFound bleDevicesFound) {

        //loop over all found devices
        for (MiBandDevice device : bleDevicesFound.getDevices()) {

            //only add if not already in the list
            if (!miBands.contains(device)) {
                // Only new devices are added, so each device gets one row even if it is reported
                // by several scans.
                miBands.add(device);
                APP.log("Nama : "+device.getName()+" : "+device.getAddress());
                //update the list
                bandAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When a device is ready, we can dismiss the dialog
     * @param deviceReadyEvent device
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceReady(DeviceReadyEvent deviceReadyEvent) {
        // Closing here also stops the scan through onDismiss.
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(BLEDeviceDisconnected bleDeviceDisconnected) {
        // After a disconnect, scanning resumes so the device can be found again.
        startScan();
    }

    /**
     * Callback for the selected device and for closing the dialog
     */
    public interface OnDialogClosedCallback {
        void connectTo(MiBandDevice miBandDevice);

        void dismissed();
    }
}
