/*
 * Shows a notes dialog in one of two modes, chosen by whether setHistoryData supplied a
 * MedicalHistoryModel before the dialog was created. In edit mode it shows the question, a yes/no
 * pair of checkboxes and the stored notes. On submit it sends the listener a new model carrying
 * the edited notes and a status code. In plain mode it hides the question row, prefills notes from
 * setContent and sends back only the typed text. The setters must run before onCreateDialog,
 * because the mode and the prefilled values are read there once.
 */
package com.galvovex.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.model.Response.MedicalHistoryModel;
import com.galvovex.util.StringUtil;

import java.util.Locale;

public class ExplainationDIalog extends DialogFragment {

    protected Dialog dialog;
    protected Button submitBtn;
    protected TextView cancelBtn;
    protected EditText notesText;
    protected TextView titleText;
    /**
     * Prefill for the notes field, used only when initialData is null. When it trims to empty the
     * field is cleared instead.
     */
    protected String notesContent;
    protected LinearLayout questionLayout;
    protected TextView questionText;
    protected CheckBox yesChcek,noCheck;
    protected LinearLayout yesLayout,noLayout;

    /**
     * Selects edit mode when non-null. It is read both when the dialog is built and again on
     * submit, so changing it in between changes which listener method fires.
     */
    protected MedicalHistoryModel initialData;
    private ExplainDialogListener listener;

    public void setListener(ExplainDialogListener listener) {
        this.listener = listener;
    }

    public void setContent(String content) {
        this.notesContent = content;
    }

    /**
     * At most one of these methods fires per submit: onDataChanged in edit mode, onTextSubmit
     * otherwise. Cancel calls neither.
     */
    public interface ExplainDialogListener {

        void onTextSubmit(String data);
        void onDataChanged(MedicalHistoryModel data);

    }

    public void setHistoryData(MedicalHistoryModel data) {

        initialData = data;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        // A window feature must be requested before setContentView, so this call has to stay above
        // it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Together with notesText.requestFocus() at the end, this opens the keyboard on the notes
        // field as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(R.layout.notes_dialog_layout);
        dialog.show();

        initViews();

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no listener the typed data is dropped, but the dialog still closes below.
                if (listener != null) {
                    if (initialData != null) {

                        // A new model is built, so initialData is not changed by this code. Only
                        // notes and status come from the views; every other field is copied across
                        // unchanged.
                        MedicalHistoryModel model = new MedicalHistoryModel();

                        model.setId(initialData.getId());
                        model.setMedical_history_question_id(initialData.getMedical_history_question_id());
                        model.setProfile_id(initialData.getProfile_id());
                        model.setSection_id(initialData.getSection_id());
                        model.setCategory(initialData.getCategory());
                        model.setCategory_id(initialData.getCategory_id());
                        model.setTitle_id(initialData.getTitle_id());
                        model.setTitle(initialData.getTitle());
                        model.setQuestion(initialData.getQuestion());
                        model.setQuestion_id(initialData.getQuestion_id());

                        model.setNotes(notesText.getText().toString());

                        // Yes wins if both are somehow checked. For example, yes checked gives 1,
                        // no checked gives 2, and neither gives 0, the same codes read back when
                        // the dialog is filled.
                        if (yesChcek.isChecked()) {
                            model.setStatus(1);
                        } else if (noCheck.isChecked()) {
                            model.setStatus(2);
                        } else {
                            model.setStatus(0);
                        }

                        listener.onDataChanged(model);
                    } else {
                        listener.onTextSubmit(notesText.getText().toString());
                    }
                }
                dismiss();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Keeps the pair exclusive and stops the user clearing the current choice. Checking yes
        // unchecks no. If yes is checked and the user taps it, b is false and no is unchecked, so
        // yes is checked again.
        yesChcek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    noCheck.setChecked(false);
                } else {
                    if (!noCheck.isChecked()) {
                        yesChcek.setChecked(true);
                    }
                }
            }
        });

        // Mirror of the yes listener. When no is checked, yes is set false; yes's own listener
        // then sees no checked and leaves it off, so the calls do not loop.
        noCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    yesChcek.setChecked(false);
                } else {
                    if (!yesChcek.isChecked()) {
                        noCheck.setChecked(true);
                    }
                }
            }
        });

        // Tapping the row only ever selects its box. It never toggles the box off, which matches
        // the checkbox listeners.
        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!yesChcek.isChecked()) {
                    yesChcek.setChecked(true);
                }
            }
        });

        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!noCheck.isChecked()) {
                    noCheck.setChecked(true);
                }
            }
        });

        // The checkbox listeners are already attached, so the setChecked calls below also run
        // through the exclusion logic.
        if (initialData != null) {
            titleText.setText(getContext().getResources().getString(R.string.medical_history_edit));
            questionLayout.setVisibility(View.VISIBLE);

            // Java reports Indonesian as the legacy code "in", and for it the getQuestion_id value
            // is shown instead of getQuestion.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                questionText.setText(StringUtil.checkNullString(initialData.getQuestion_id()));
            } else {
                questionText.setText(StringUtil.checkNullString(initialData.getQuestion()));
            }


            // Status 1 checks yes and status 2 checks no. Any other value, including 0, leaves
            // both unchecked until the user picks one.
            if (initialData.getStatus() == 1) {
                yesChcek.setChecked(true);
                noCheck.setChecked(false);
            } else if (initialData.getStatus() == 2) {
                noCheck.setChecked(true);
                yesChcek.setChecked(false);
            } else {
                noCheck.setChecked(false);
                yesChcek.setChecked(false);
            }



            // Whitespace-only notes clear the field. Otherwise the untrimmed notes are shown as
            // stored.
            if (!StringUtil.checkNullString(initialData.getNotes()).trim().isEmpty()) {
                notesText.setText(initialData.getNotes());
            } else {
                notesText.setText("");
            }
        } else {
            titleText.setText(getContext().getResources().getString(R.string.explain_notes_title));
            questionLayout.setVisibility(View.GONE);

            if (!StringUtil.checkNullString(notesContent).trim().isEmpty()) {
                notesText.setText(notesContent);
            } else {
                notesText.setText("");
            }
        }

        notesText.requestFocus();

        return dialog;
    }

    /**
     * Looks up views in the dialog's content, so it must run after setContentView. Every handler
     * below depends on these fields.
     */
    private void initViews() {
        submitBtn = (Button) dialog.findViewById(R.id.notes_submit_btn);
        notesText = (EditText) dialog.findViewById(R.id.notest_content_text);
        cancelBtn = (TextView) dialog.findViewById(R.id.close_x_text);
        titleText = (TextView) dialog.findViewById(R.id.notes_title);
        questionLayout = (LinearLayout) dialog.findViewById(R.id.question_layout);
        questionText = (TextView) dialog.findViewById(R.id.section_topic);

        yesChcek =(CheckBox) dialog.findViewById(R.id.section_yes);
        noCheck =(CheckBox) dialog.findViewById(R.id.section_no);

        yesLayout =(LinearLayout) dialog.findViewById(R.id.checbox_yes);
        noLayout =(LinearLayout) dialog.findViewById(R.id.checbox_no);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
