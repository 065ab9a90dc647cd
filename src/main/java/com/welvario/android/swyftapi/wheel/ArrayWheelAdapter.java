package com.welvario.android.swyftapi.wheel;

import android.content.Context;

import java.util.ArrayList;

/**
 * The simple Array wheel adapter
 * 
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	// items
    private ArrayList<T> items;

	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 */
    public ArrayWheelAdapter(Context context, ArrayList<T> items) {
    	super(context);
       
        // The list is kept by reference, not copied, so later changes to it show up in the wheel.
        this.items=items;
    }

    /**
     * Indexes outside 0..size-1 return null. CharSequence items come back unchanged, and others go
     * through toString().
     */
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            if (item instanceof CharSequence) { 
            	return (CharSequence) item;
            	}
            return item.toString();
        }
        return null;
    }

    public int getItemsCount() {
        return items.size();
    }
}
