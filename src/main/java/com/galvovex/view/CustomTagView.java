/*
 * A single tag: a text label in an inflated layout, paired with an integer id. Tapping the tag
 * layout calls deleteViewonData with the shown text and the id. That hook is empty here;
 * CustomTagParentView overrides it to remove the tag.
 */
package com.galvovex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.R;

public class CustomTagView extends LinearLayout implements  View.OnClickListener{
    private Context mContext;
    private String text;
    int tag_id;

    private TextView field_name;
    private LinearLayout field_layout;


    public CustomTagView(final Context context){
        super(context);
        mContext = context;
        text = "";
        tag_id = 0;

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.tag_layout, CustomTagView.this, true);

        field_name = (TextView) findViewById(R.id.tag_text);
        field_layout = (LinearLayout) findViewById(R.id.tag_layouts);
        field_layout.setOnClickListener(this);
    }


    /**
     * Sets the label and the id together; setValue later changes only the label and keeps this id.
     */
    public void initData(String text, int id){
        this.text = text;
        this.tag_id = id;
        field_name.setText(this.text);
    }
    public String getData(){
        return field_name.getText().toString();
    }
    public void setValue(String string){
        text = string;
        field_name.setText(text);
    }

    @Override
    public void onClick(View v) {
            if(v == field_layout){
                deleteViewonData(this,field_name.getText().toString(), tag_id);
            }
    }
    /**
     * Empty hook, called on each tap of the tag layout; override it to act on a delete. It
     * receives the label as currently displayed.
     */
    protected void deleteViewonData(CustomTagView which_view, String data, int id){

    }


    public int getTagId(){

        return tag_id;
    }
}
