/*
 * One choice of an onboarding segment: a team or an affiliation, with its key and whether it is
 * chosen.
 */
package com.ixmerex.fan.app.model;

public class SegmentItem {
    private final String key;
    private final String title;
    private boolean selected;

    public SegmentItem(String key, String title, boolean selected) {
        this.key = key;
        this.title = title;
        this.selected = selected;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
