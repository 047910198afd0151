// Stand-in for the wheel widget library's listener: told each change of a wheel's current item.
package com.wheel.whidget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
