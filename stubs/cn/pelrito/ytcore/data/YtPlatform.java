// Stand-in for the share SDK's cn.pelrito.ytcore.data.YtPlatform (the SDK can't be had):
// the platforms the app shares to, with the name the share panel shows.
package cn.pelrito.ytcore.data;

public enum YtPlatform {
	PLATFORM_QZONE("QQ空间"),
	PLATFORM_SINAWEIBO("新浪微博"),
	PLATFORM_WECHAT("微信好友"),
	PLATFORM_WECHATMOMENTS("微信朋友圈");

	private final String name;

	YtPlatform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
