/*
 * Mutable holder of a label, a text and an int number, taken in that order by the constructor;
 * each can be replaced later through its own setter.
 */
package com.evredex.swappmarket.model.appinfo;

public class LabelledValue {
    private String label, text;
    private int number;

    public LabelledValue(String label, String text, int number) {
        this.label = label;
        this.text = text;
        this.number = number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return this.number;
    }

    public String getLabel() {
        return this.label;
    }

    public String getText() {
        return this.text;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setText(String text) {
        this.text = text;
    }
}
