/*
 * Shows one medical-history question as a row with yes and no checkboxes and a notes field, and
 * turns the row's state back into a response record. initData must run before refreshContents,
 * setNumber or getData, because each of them reads baseData. refreshContents and setNumber look
 * the question up in the local MedicalQuestion store by id. They choose the Indonesian or English
 * text and can add a number prefix. Notes are edited in an ExplainationDIalog. The gray
 * placeholder string stays in notesText itself to mark "no notes", and getData turns that
 * placeholder back into an empty string.
 */
package com.galvovex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.R;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.database.MedicalQuestion;
import com.galvovex.entities.MedicalQuestionEntity;
import com.galvovex.fragment.dialog.ExplainationDIalog;
import com.galvovex.model.Response.MedicalHistoryModel;
import com.galvovex.model.Response.MedicalHistoryResponse;
import com.galvovex.util.StringUtil;

import java.util.Locale;

public class CustomMedicalHistoryFormView extends LinearLayout implements View.OnClickListener {
    /**
     * Record passed to initData and used for the question id and the other ids. It is null until
     * initData runs, so the methods that read it fail before then. getData never changes it.
     */
    private MedicalHistoryResponse baseData;
    private Context mContext;
    private TextView questionText,notesText;
    private CheckBox yesCheck,noCheck;
    private LinearLayout notesLayout,yesLayout,noLayout;
    /**
     * Optional prefix put in front of the question text, e.g. "3" gives "3. <question>". When it
     * is null, no prefix is added.
     */
    private String numbers;

    /**
     * Has no body here. It is a protected hook that does nothing unless a subclass overrides it.
     */
    protected void deleteViewonData(CustomMedicalHistoryFormView view, MedicalHistoryResponse data){
    }

    public CustomMedicalHistoryFormView(Context context){
        super(context);
        mContext=context;
        baseData=null;
        // Attaches the inflated layout to this LinearLayout, so the findViewById calls below find
        // its children.
        LayoutInflater.from(mContext).inflate(R.layout.medical_hitsory_form, this, true);
        questionText=(TextView)findViewById(R.id.section_topic);
        // The casts require the layout to use CheckBoxRegular for these two ids. Any other class
        // causes a ClassCastException.
        yesCheck=(CheckBoxRegular)findViewById(R.id.section_yes);
        noCheck=(CheckBoxRegular)findViewById(R.id.section_no);
        notesText=(TextView)findViewById(R.id.section_notes);
        notesLayout=(LinearLayout)findViewById(R.id.section_notes_layout);
        yesLayout=(LinearLayout)findViewById(R.id.checbox_yes);
        noLayout=(LinearLayout)findViewById(R.id.checbox_no);
        // Taps on the notes area go to this view's own onClick, which opens the notes dialog.
        notesLayout.setOnClickListener(this);
        // yes and no are mutually exclusive
        this.yesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The other box is cleared only when this one becomes checked. Unchecking leaves
                // both clear, which getData saves as answer 0. Clearing the other box fires its
                // listener with false, which does nothing, so the two listeners never loop.
                if(isChecked){
                    noCheck.setChecked(false);
                }
            }
        });

        this.noCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    yesCheck.setChecked(false);
                }
            }
        });
        // The whole yes row toggles the box. For example, tapping it while yes is checked clears
        // yes and leaves no answer.
        yesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check= yesCheck.isChecked()?false:true;
                yesCheck.setChecked(check);
            }
        });
        noLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check= noCheck.isChecked()?false:true;
                noCheck.setChecked(check);
            }
        });

    }
    public void initData(MedicalHistoryResponse info){
        baseData=info;
    }


    /**
     * Rebuilds the text from the database on each call, so the number prefix is added only once
     * even if setNumber ran earlier.
     */
    public void refreshContents(){
        MedicalQuestion dbQuestion=new MedicalQuestion(mContext);
        MedicalQuestionEntity questionEntity=dbQuestion.getQuestionById(baseData.getMedical_history_question_id());
        if(questionEntity!=null){
            // Java's Locale reports Indonesian as "in", so Indonesian devices get question_ind and
            // all other languages get the English text.
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("in")){
                questionText.setText(questionEntity.getQuestion_ind());
            }else{
                questionText.setText(questionEntity.getQuestion_en());

            }
        }else{
            String strUnknown=mContext.getResources().getString(R.string.unknown);
            questionText.setText(strUnknown);
        }

        // Example: numbers "2" and the text "Allergies?" give "2. Allergies?".
        if(numbers!=null){
            String strTxt=questionText.getText().toString();
            strTxt=numbers+". "+strTxt;
            questionText.setText(strTxt);
        }

        // Answer codes are 1 for yes and 2 for no. Any other value clears both boxes. getAnswer
        // must not be null here.
        if(baseData.getAnswer().intValue()==1){
            yesCheck.setChecked(true);
            noCheck.setChecked(false);
        }else if(baseData.getAnswer().intValue()==2){
            noCheck.setChecked(true);
            yesCheck.setChecked(false);
        }else{
            noCheck.setChecked(false);
            yesCheck.setChecked(false);
        }

        String notesString= StringUtil.checkNullString(baseData.getNotes());

        // Notes that are only whitespace count as empty and show the gray placeholder. Real notes
        // are shown in black.
        if(!notesString.trim().isEmpty()){
            notesText.setText(notesString);
            notesText.setTextColor(mContext.getResources().getColor(R.color.black));
        }else{
            String strExp=mContext.getResources().getString(R.string.section_exp);
            notesText.setText(strExp);
            notesText.setTextColor(mContext.getResources().getColor(R.color.gray_text));

        }
    }
    @Override
    public void onClick(View view) {
        if(view==notesLayout){
            ExplainationDIalog dialog=new ExplainationDIalog();

            // Only the shown text changes, not baseData. getData reads the new text later. A blank
            // submission puts the gray placeholder back.
            dialog.setListener(new ExplainationDIalog.ExplainDialogListener() {
                @Override
                public void onDataChanged(MedicalHistoryModel model) {
                    //do nothing
                }

                @Override
                public void onTextSubmit(String message) {
                    if(message.trim().isEmpty()){
                        String strExp=mContext.getResources().getString(R.string.section_exp);
                        notesText.setText(strExp);
                        notesText.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    }else{
                        notesText.setText(message);
                        notesText.setTextColor(mContext.getResources().getColor(R.color.black));
                    }
                }
            });

            String strContent=notesText.getText().toString();

            String strExp=mContext.getResources().getString(R.string.section_exp);
            // The placeholder is not loaded into the dialog. The compare ignores case, so notes
            // that match the placeholder text in any case also open as empty.
            if(strContent.equalsIgnoreCase(strExp)){
                dialog.setContent("");
            }else{
                dialog.setContent(strContent);
            }

            // Uses the static DashboardActivity.instance, so that activity must exist when the
            // notes area is tapped.
            dialog.show(DashboardActivity.instance.getSupportFragmentManager(),null);
        }
    }

    /**
     * Copies the four ids from baseData into a new record. The answer and the notes come from the
     * current checkboxes and notes text, not from baseData.
     */
    public MedicalHistoryResponse getData(){
        MedicalHistoryResponse newData=new MedicalHistoryResponse();
        newData.setId(baseData.getId());
        newData.setMedical_history_question_id(baseData.getMedical_history_question_id());
        newData.setSection_id(baseData.getSection_id());
        newData.setProfile_id(baseData.getProfile_id());

        // Yes is checked first. Because the boxes are mutually exclusive, both are not normally
        // checked at once.
        if(yesCheck.isChecked()){
            newData.setAnswer(1);
        }else if (noCheck.isChecked()) {
            newData.setAnswer(2);
        }else{
            newData.setAnswer(0);
        }

        String notesString=notesText.getText().toString();
        String strExp=mContext.getResources().getString(R.string.section_exp);
        // Notes that were never edited still show the placeholder, so they are saved as "".
        if(notesString.equalsIgnoreCase(strExp)){
            newData.setNotes("");
        }else{
            newData.setNotes(notesString);
        }

        return newData;
    }

    /**
     * Stores the prefix and rewrites the question text right away, using the same lookup and
     * language rule as refreshContents. baseData must already be set.
     */
    public void setNumber(String number){
        this.numbers=number;
        MedicalQuestion dbQuestion=new MedicalQuestion(mContext);
        MedicalQuestionEntity questionEntity=dbQuestion.getQuestionById(baseData.getMedical_history_question_id());
        if(questionEntity!=null){
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("in")){
                questionText.setText(numbers+". "+questionEntity.getQuestion_ind());
            }else{
                questionText.setText(numbers+". "+questionEntity.getQuestion_en());

            }
        }else{
            String strUnknown=mContext.getResources().getString(R.string.unknown);
            questionText.setText(numbers+". "+strUnknown);
        }
    }

}
