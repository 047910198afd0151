// Stand-in for the push demo's screen: the app only names its MessageReceiver as a field type.
package com.example.jpushdemo;

import android.content.BroadcastReceiver;

public class MainActivity {
	public abstract class MessageReceiver extends BroadcastReceiver {
	}
}
