// Stand-in for the sign-in SDK's cn.pelrito.ytcore.login.AuthUserInfo (the SDK can't be had):
// the user a third-party sign-in returned: which platform, its user id and nickname.
package cn.pelrito.ytcore.login;

public class AuthUserInfo {

	public static final String QQ = "qq";
	public static final String SINA = "sina";
	public static final String TENCENTWB = "tencentwb";
	public static final String WECHAT = "wechat";

	private final String platform;
	private final String openid;
	private final String nickname;

	public AuthUserInfo(String platform, String openid, String nickname) {
		this.platform = platform;
		this.openid = openid;
		this.nickname = nickname;
	}

	String getPlatform() {
		return platform;
	}

	public boolean isQqPlatform() {
		return QQ.equals(platform);
	}

	public boolean isSinaPlatform() {
		return SINA.equals(platform);
	}

	public boolean isTencentWbPlatform() {
		return TENCENTWB.equals(platform);
	}

	public boolean isWechatPlatform() {
		return WECHAT.equals(platform);
	}

	public String getQqOpenid() {
		return isQqPlatform() ? openid : null;
	}

	public String getQqNickName() {
		return isQqPlatform() ? nickname : null;
	}

	public String getSinaUid() {
		return isSinaPlatform() ? openid : null;
	}

	public String getSinaScreenname() {
		return isSinaPlatform() ? nickname : null;
	}

	public String getWechatOpenId() {
		return isWechatPlatform() ? openid : null;
	}

	public String getWechatNickName() {
		return isWechatPlatform() ? nickname : null;
	}
}
