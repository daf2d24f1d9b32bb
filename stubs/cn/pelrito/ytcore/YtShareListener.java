// Stand-in for the share SDK's cn.pelrito.ytcore.YtShareListener (the SDK can't be had):
// what a share reports back to the app, per platform.
package cn.pelrito.ytcore;

import cn.pelrito.ytcore.data.YtPlatform;

public interface YtShareListener {

	void onPreShare(YtPlatform platform);

	void onSuccess(YtPlatform platform, String result);

	void onError(YtPlatform platform, String error);

	void onCancel(YtPlatform platform);
}
