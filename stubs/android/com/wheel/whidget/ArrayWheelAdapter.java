// Stand-in for the wheel widget library's array adapter: the items a WheelView shows.
package com.wheel.whidget;

public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	String getItem(int index) {
		return String.valueOf(items[index]);
	}
}
