/*
 * Static input checks that share no state: mobile numbers by one pattern, money fields by a
 * watcher that trims digits past two decimals, and ID numbers by length plus, for 18 characters, a
 * checksum.
 */
package com.valnenix.el.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入校验：手机号、金额小数位、身份证号
 */
public class TextEl {

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * The weighted sum of the first 17 digits, taken mod 11, indexes this string to give the
	 * expected last character.
	 */
	private static final String ID_CHECKS = "10X98765432";

	/**
	 * 大陆手机号：1 开头，第二位 3-9，共 11 位
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 输入框里的数字最多两位小数
	 */
	public static void setNumPoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int point = s.toString().indexOf('.');
				if (point >= 0 && s.length() - point - 1 > 2) {
					// Example: "12.345" has its point at 2 and 6-2-1=3 decimals, so index 5 onward
					// is deleted, giving "12.34". The delete fires the watcher again, which then
					// finds two decimals and stops.
					s.delete(point + 3, s.length());
				}
			}
		});
	}

	/**
	 * 身份证号：15 位数字，或 18 位（前 17 位数字，末位为校验码）
	 */
	public static boolean personIdValidation(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECKS.charAt(sum % 11);
	}
}
