package com.galvovex.model;

/**
 * The pages of the (unused) ImmunizationPagerAdapter: each constant names a title string and a
 * page layout. No caller in the code names a page, so no constant is declared.
 */
public enum ModelObject {
    ;

    private final int titleResId;
    private final int layoutResId;

    ModelObject(int titleResId, int layoutResId) {
        this.titleResId = titleResId;
        this.layoutResId = layoutResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
}
