/*
 * Holds a set of removable tags, keeping two parallel lists, contentID and contentString, in the
 * order the tags were added. addData appends to both lists and adds a CustomTagView whose delete
 * hook, fired by tapping the tag, notifies the listener, drops the matching entries and removes
 * the view. removeData does the same removal by id from outside, but it does not notify the
 * listener.
 */
package com.galvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewManager;
import android.widget.LinearLayout;

import com.galvovex.R;
import com.galvovex.application.APP;

import java.util.ArrayList;
import java.util.List;

public class CustomTagParentView extends LinearLayout {
    private Context mContext;
    private TagListener listener;
    /**
     * Parallel to contentID: entry i of each list belongs to the same tag.
     */
    private List<String> contentString;
    private List<Integer> contentID;
    private LinearLayout content_layout;

    public void setListener(TagListener listener){
        this.listener = listener;
    }

    public CustomTagParentView(final Context context){
        super(context);
        mContext = context;
        contentString = new ArrayList<>();
        contentID = new ArrayList<>();

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.tag_parent_layout, CustomTagParentView.this, true);
        content_layout = (LinearLayout) findViewById(R.id.tag_parent_layouts);

    }

    public CustomTagParentView(final Context context, final AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        contentString = new ArrayList<>();
        contentID = new ArrayList<>();

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.tag_parent_layout, CustomTagParentView.this, true);
        content_layout = (LinearLayout) findViewById(R.id.tag_parent_layouts);

    }

    /**
     * Only the id is used; data_string is ignored. With duplicate ids the first list entry is
     * removed, but the scan below keeps the last matching child, since it does not stop at a
     * match.
     */
    public void removeData(int data, String data_string){
        int id = contentID.indexOf(data);
        if(id >= 0){
            APP.logError("HARUSNYA ADA LOH!");
            if(id < contentString.size()) contentString.remove(id);
            // The int argument selects List.remove(int), so this removes by position, not by
            // value.
            if(id < contentID.size()) contentID.remove(id);
            CustomTagView tagLayout=null;
            for(int a=0; a<content_layout.getChildCount();a++){
                // A child that is not a CustomTagView throws ClassCastException here; the
                // exception is printed and the child is skipped.
                try{
                    CustomTagView childAt = (CustomTagView)content_layout.getChildAt(a);
                    if(childAt.getTagId() == data){
                        tagLayout = childAt;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(tagLayout!=null) ((ViewManager)tagLayout.getParent()).removeView(tagLayout);

        }
    }
    public void addData(int data , String data_string){
        contentString.add(data_string);
        contentID.add(data);



        // An anonymous subclass, so the tag's tap can reach this parent's lists and listener.
        CustomTagView tagLayout = new CustomTagView(mContext){
            @Override
            protected void deleteViewonData(CustomTagView which_view, String data, int id){
                super.deleteViewonData(which_view, data,id);

                // The listener runs before the lists change, so it still sees the tag in
                // getIDData.
                if(listener != null) listener.onTagDeleted(data,id);

                // Boxing id makes indexOf search by value; the remove calls below then use the int
                // position.
                int Id = contentID.indexOf(new Integer(id));
                if(Id >= 0){
                    if(Id < contentString.size()) {
                        contentString.remove(Id);
                    }
                    if(Id < contentID.size()) {
                        contentID.remove(Id);
                    }
                }

                ((ViewManager)which_view.getParent()).removeView(which_view);
            }
        };
        tagLayout.initData(data_string,data);
        content_layout.addView(tagLayout);
    }

    /**
     * Returns the internal list itself, so a caller's edits can put it out of step with
     * getStringData.
     */
    public List<Integer> getIDData(){
        return contentID;
    }
    public List<String> getStringData(){
        return contentString;
    }


    public interface TagListener{
        public void onTagDeleted(String text, int tag_id);
    }
}
