/*
 * Holds one checkout choice shown by RadioOptionAdapter: its name, value and delay text for
 * display, an option code that becomes the shipping method code when the option is picked, and a
 * selected flag that the adapter clears on the previous choice when another is clicked.
 */
package com.jaldeza.woocommercegenericapp.classes;

/**
 * CheckoutOption holds one selectable checkout option.
 * 
 */
public final class CheckoutOption {
	private String name;
	private String optionCode;
	private String value;
	private String delayTime;

	private boolean selected;

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final String getDelayTime() {
		return delayTime;
	}

	public final void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}

	public final String getOptionCode() {
		return optionCode;
	}

	public final void setOptionCode(String optionCode) {
		this.optionCode = optionCode;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String optionName) {
		this.name = optionName;
	}

	public final boolean isSelected() {
		return selected;
	}
}
