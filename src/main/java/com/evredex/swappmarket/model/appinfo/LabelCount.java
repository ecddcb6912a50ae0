package com.evredex.swappmarket.model.appinfo;

import android.support.annotation.NonNull;

import java.text.MessageFormat;

public class LabelCount extends com.evredex.swmarket.greendao.UpgradeAppEntity {

    private String baseLabel;
    private int count;
    private String label2;

    public LabelCount(@NonNull String baseLabel, int count) {
        this.label2 = baseLabel;
        this.baseLabel = baseLabel;
        this.count = count;
        updateLabel(count);
    }

    public LabelCount(@NonNull String baseLabel) {
        this.label2 = baseLabel;
        this.baseLabel = baseLabel;
    }

    public String getLabel2() {
        return label2;
    }

    public int getCount() {
        return count;
    }

    /**
     * Changes only the stored count; call updateLabel to refresh label2.
     */
    public LabelCount setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * Rebuilds label2 from baseLabel, e.g. "Apps" and 3 give "Apps (3)". Zero or negative counts
     * keep the current label2, and the count field is not set here. Large counts are grouped per
     * locale, e.g. 1234 may show as "1,234".
     */
    public void updateLabel(int count) {
        if (count > 0) {
            this.label2 = MessageFormat.format("{0} ({1})", baseLabel, count);
        }
    }
}
