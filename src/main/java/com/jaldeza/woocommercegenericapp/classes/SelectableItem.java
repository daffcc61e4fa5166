package com.jaldeza.woocommercegenericapp.classes;

/**
 * Used to get values for the selectable items - to populate data in a list
 */
public final class SelectableItem {
    /**
     * In SingleChoiceAdapter, name is the row label and selected sets the radio button. A click
     * sets selected on the tapped item and clears it on the one tracked before.
     */
    private String name;
    private boolean selected;
    private String value;

    /**
     * @return - get the value of data
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value - Set the value to data
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @param selected - set whether this item is selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return - Get the name of data
     */
    public String getName() {
        return name;
    }

    /**
     * @param name - Set name for data
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return return if this item is selected
     */
    public boolean isSelected() {
        return selected;
    }
}
