// Stand-in for the push demo's helper class: only the text check the app calls.
package com.example.jpushdemo;

public class ExampleUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
