/*
 * The choices of one onboarding step: the school's teams (event types) or the affiliations.
 */
package com.ixmerex.fan.app.model;

import com.ixmerex.fan.app.service.UiUtil;

import java.util.List;

public class Segment {
    private final UiUtil.SegmentType type;
    private final List<SegmentItem> segmentItems;

    public Segment(UiUtil.SegmentType type, List<SegmentItem> segmentItems) {
        this.type = type;
        this.segmentItems = segmentItems;
    }

    public UiUtil.SegmentType getType() {
        return type;
    }

    public List<SegmentItem> getSegmentItems() {
        return segmentItems;
    }

    public boolean isEmpty() {
        return segmentItems.isEmpty();
    }
}
