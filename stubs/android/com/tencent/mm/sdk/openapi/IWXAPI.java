// Stand-in for the WeChat SDK's API handle: registers this app with the WeChat client.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
