// Stand-in for the WeChat SDK's factory: registration needs the WeChat client, which is not installed here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
				return id != null && id.length() > 0;
			}
		};
	}
}
