/*
 * Defines the hooks of a list page: title, nav bar, add, click, pull-to-refresh and empty state.
 * Delete and share receive lists of selected ids.
 */
package com.galvovex.base;

import com.galvovex.model.BaseListModel;

import java.util.ArrayList;

public interface FragmentListInterface {
    String getListPageTitle();
    void refreshListData();
    void setNavBarElement();
    void onAddData();
    void onListDataClick(BaseListModel data);
    void onPullToRefreshData();
    void setEmptyComponent();
    void onDeleteData(ArrayList<Integer> ids);
    void onShareData(ArrayList<Integer> ids);
    boolean isSearchEnable();
}
