package com.jieli.aimate.bean;

/**
 * One entry of the skills grid/list and of the earphone settings menu.
 * type: 0 grid, 1 list; value: the hidden debug action of a skill entry (0 for none).
 */
public class ItemBean {
    private String title;
    private int resId;
    private int type;
    private String content;
    private String text;
    private int value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
