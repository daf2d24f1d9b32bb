/*
 * Declares item count, indexed item text and maximum length for a list source.
 */
package com.ixtavel.wenbar.widget;

public interface WheelAdapter {
	
	int getItemsCount();
	
	String getItem(int index);
	
	int getMaximumLength();
}
