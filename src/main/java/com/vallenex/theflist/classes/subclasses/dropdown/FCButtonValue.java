/*
 * Pairs a dropdown option's display title with its value. The one-argument constructor uses the
 * same string for both.
 */
package com.vallenex.theflist.classes.subclasses.dropdown;

public class FCButtonValue {
    private String title;
    private String value;

    public FCButtonValue(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public FCButtonValue(String value) {
        this(value,value);
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        // Options match by value alone, so their titles are ignored.
        return this.getValue().equals(((FCButtonValue) object).getValue());
    }
}
