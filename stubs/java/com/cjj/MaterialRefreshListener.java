// Stand-in for com.cjj's MaterialRefreshListener (not served): only the members this app calls.
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onfinish() {
    }
}
