/*
 * Defines the title, content refresh and optional "more" button of a detail page.
 */
package com.galvovex.base;

public interface FragmentDetailInterface {
    String getDetailPageTitle();
    void updateContentUI();
    boolean isMoreBtnDisplay();
    void onMoreBtnClick();
}
