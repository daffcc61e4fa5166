package com.jaldeza.woocommercegenericapp.classes;

// This class used for type of  ShippingOptions to store its key value and selected state
public final class ShippingOption {
    /**
     * The id of the shipping method
     */
    private String id;
    /**
     * The key of the shipping method
     */
    private String key;
    /**
     * The title of the shipping method
     */
    private String title;
    /**
     * The value to shipping method
     */
    private String value;

    /**
     * Value determining whether the shipping method is selected or not
     */
    private boolean selected;
    /**
     * The delay time for shipping method
     */
    private String delayTime;

    /**
     * Retrieves the key of shipping method
     *
     * @return The shipping's key
     */
    public final String getKey() {
        // ShippingOptionsAdapter uses the key as the cache key for the chosen option's id.
        return key;
    }

    /**
     * Stores the key of  shipping method
     *
     * @param key The shipping's key to set
     */
    public final void setKey(String key) {
        // Choosing this option writes its id into the cache under this key.
        this.key = key;
    }

    /**
     * Stores the selection state.
     * <p>
     * The state is set to true or false according to its selection.
     *
     * @param selected Indicates the state of shipping method.
     */
    public final void setSelected(boolean selected) {
        // This only sets the flag. Keeping a single option selected is left to
        // ShippingOptionsAdapter.
        this.selected = selected;
    }

    /**
     * Retrieves the title of shipping method
     *
     * @return The shipping's title of the shipping
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Stores the title of  shipping method
     *
     * @param title The shipping's title to set
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Retrieves the id of  shipping method
     *
     * @return The shipping's id of the shipping
     */
    public final String getId() {
        return id;
    }

    /**
     * Stores the id of  shipping method
     *
     * @param id The shipping's id to set
     */
    public final void setId(String id) {
        // When chosen, the id becomes both the cached value and the group's default shipping id.
        this.id = id;
    }

    /**
     * Retrieves the value of the shipping method
     *
     * @return The shipping's value of the shipping
     */
    public final String getValue() {
        return value;
    }

    /**
     * Stores the value of shipping method
     *
     * @param value The shipping's value to set
     */
    public final void setValue(String value) {
        // Shown as the row's value text.
        this.value = value;
    }

    /**
     * Retrieves the value of delay time
     *
     * @return The shipping's delay time
     */
    public final String getDelayTime() {
        return delayTime;
    }

    /**
     * Stores the value of delay time
     *
     * @param delayTime The delay time value
     */
    public final void setDelayTime(String delayTime) {
        // Shown in the row's delay text. A null value shows an empty text.
        this.delayTime = delayTime;
    }

    /**
     * Retrieves whether the shipping method is selected or not.
     * <p>
     * The value determines whether the shipping method is selected or not.
     *
     * @return true, if the shipping method is selected or else false.
     */
    public final boolean isSelected() {
        // False until setSelected(true) is called. The adapter reads it to check the radio button
        // and to find the initial selection.
        return selected;
    }
}
