/*
 * Shows a titled list of strings and reports the one tapped. The setters store the title, items
 * and listener, which onCreateDialog reads when building the dialog, so setTitle and setItems come
 * before showing. Tapping an item dismisses the dialog and then reports the string. The close
 * control dismisses without reporting.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.R;

import java.util.ArrayList;

/**
 * A titled list of choices. Tapping one dismisses the dialog and then reports the chosen text.
 */
public class SelectionDialogFragment extends DialogFragment {
    private SelectionDialogFragmenListener listener;
    private String title;
    private ArrayList<String> items;
    protected Dialog dialog;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The listener is called without a null check, so the listener given here must not be null.
     */
    public void setItems(ArrayList<String> items, SelectionDialogFragmenListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selection_dialog_layout);

        ((TextView) dialog.findViewById(R.id.selection_dialog_title)).setText(title);
        ListView list = (ListView) dialog.findViewById(R.id.selection_dialog_list);
        // Each string is shown as one row of the platform's simple_list_item_1 layout.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the same list that backs the adapter, so the
                // reported string matches the tapped row.
                dismiss();
                listener.onSelection(items.get(position));
            }
        });

        // Closing reports nothing, so a caller cannot tell it apart from the dialog simply going
        // away.
        dialog.findViewById(R.id.close_x_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    public interface SelectionDialogFragmenListener {
        void onSelection(String item);
    }
}
