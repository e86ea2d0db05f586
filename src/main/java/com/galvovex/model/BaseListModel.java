/*
 * Display data for one list row: an id, header, title, content and value text, plus isRed,
 * isSelected and disableHeader flags. Every field has a setter, and every field except
 * disableHeader also has a getter.
 */
package com.galvovex.model;

public class BaseListModel {
    private int id;
    private String header;
    private String title;
    private String content;
    private String values;
    /**
     * The boolean setters are named setIsRed and setIsSelected, while the getters are isRed and
     * isSelected.
     */
    private boolean isRed;
    private boolean isSelected;
    private boolean disableHeader;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public boolean isRed() {
        return isRed;
    }

    public void setIsRed(boolean isRed) {
        this.isRed = isRed;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setDisableHeader(boolean disableHeader) {
        this.disableHeader = disableHeader;
    }
}
