/*
 * Base holder for one list row: it stores the bound model and passes each new model to the
 * subclass's onSetModel, which draws it.
 */
package com.galvovex.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class MyViewHolder<Model> extends RecyclerView.ViewHolder {

    private Model model;


    public MyViewHolder(View itemView) {
        super(itemView);
    }


    public final Context getContext() {
        return itemView.getContext();
    }

    /**
     * The model is stored before onSetModel runs, so getModel already returns the new model inside
     * that call.
     */
    public final void setModel(Model model) {
        this.model = model;
        onSetModel(this.model);
    }

    public final Model getModel() {
        return model;
    }

    public final View getView() {
        return itemView;
    }

    protected abstract void onSetModel(Model model);

}
