/*
 * Describes one menu entry: a name plus two integer drawable resource values, one for the selected
 * look and one for the unselected look.
 */
package com.galvovex.model;

public class MainMenuModel {
    String name;
    /**
     * Both ints default to zero until set; nothing here picks between them, so the caller decides
     * which one to show.
     */
    int resourceDrawableSelected;
    int resourceDrawableUnselected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResourceDrawableSelected() {
        return resourceDrawableSelected;
    }

    public void setResourceDrawableSelected(int resourceDrawableSelected) {
        this.resourceDrawableSelected = resourceDrawableSelected;
    }

    public int getResourceDrawableUnselected() {
        return resourceDrawableUnselected;
    }

    public void setResourceDrawableUnselected(int resourceDrawableUnselected) {
        this.resourceDrawableUnselected = resourceDrawableUnselected;
    }
}
