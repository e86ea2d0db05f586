/*
 * Holds a footer row with yes and no buttons and routes each button's click to the matching method
 * of an optional listener. Taps made before setListener is called do nothing.
 */
package com.galvovex.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.galvovex.R;

public class DirectScanFooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Button yesBtn;
    public Button noBtn;
    private DirectScanFooterListener listener;

    public void setListener(DirectScanFooterListener listener) {
        this.listener = listener;
    }

    public DirectScanFooterHolder(View itemView) {
        super(itemView);

        yesBtn = (Button) itemView.findViewById(R.id.directscan_yesbtn);
        noBtn = (Button) itemView.findViewById(R.id.directscan_nobtn);

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // This holder is the click listener for both buttons, so the tapped view is compared by
        // identity to decide which callback runs.
        if (listener != null) {
            if (view == yesBtn)
                listener.onYesClick();
            else if (view == noBtn)
                listener.onNoClick();
        }
    }

    public interface DirectScanFooterListener {
        void onYesClick();

        void onNoClick();
    }
}
