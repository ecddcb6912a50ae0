/*
 * Plain holder for one time slot's flow value and checked flag, with boxed fields that stay null
 * until they are set.
 */
package com.evredex.swappmarket.model.appinfo;

public class FlowWeekInfo {
    private Boolean checked;
    private Double flow;
    private String time;

    /**
     * Labels checked as isCheck in the output, so log text differs from the field name.
     */
    @Override
    public String toString() {
        return "FlowWeekInfo{" +
                "isCheck=" + checked +
                ", flow=" + flow +
                ", time='" + time + '\'' +
                '}';
    }

    /**
     * Leaves all three fields null, so unboxing getChecked or getFlow to a primitive would throw
     * until they are set.
     */
    public FlowWeekInfo() {
    }

    public FlowWeekInfo(Boolean checked, Double flow, String time) {
        this.checked = checked;
        this.flow = flow;
        this.time = time;
    }

    public Boolean getChecked() {
        return checked;
    }

    public Double getFlow() {
        return flow;
    }

    public String getTime() {
        return time;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public void setFlow(Double flow) {
        this.flow = flow;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
