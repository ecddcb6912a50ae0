package com.evredex.swappmarket.model.appinfo;

import android.support.annotation.NonNull;

import java.text.MessageFormat;

public class LabelCount extends com.evredex.swmarket.greendao.UpgradeAppEntity {

    private String baseLabel;
    private int count;
    private String labelWithCount;

    public LabelCount(@NonNull String baseLabel, int count) {
        this.labelWithCount = baseLabel;
        this.baseLabel = baseLabel;
        this.count = count;
        updateLabel(count);
    }

    public LabelCount(@NonNull String baseLabel) {
        this.labelWithCount = baseLabel;
        this.baseLabel = baseLabel;
    }

    public String getLabelWithCount() {
        return labelWithCount;
    }

    public int getCount() {
        return count;
    }

    /**
     * Changes only the stored count; call updateLabel to refresh labelWithCount.
     */
    public LabelCount setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * Rebuilds labelWithCount from baseLabel, e.g. "Apps" and 3 give "Apps (3)". Zero or negative counts
     * keep the current labelWithCount, and the count field is not set here. Large counts are grouped per
     * locale, e.g. 1234 may show as "1,234".
     */
    public void updateLabel(int count) {
        if (count > 0) {
            this.labelWithCount = MessageFormat.format("{0} ({1})", baseLabel, count);
        }
    }
}
