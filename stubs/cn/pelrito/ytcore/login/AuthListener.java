// Stand-in for the sign-in SDK's cn.pelrito.ytcore.login.AuthListener (the SDK can't be had):
// the answer to a third-party sign-in.
package cn.pelrito.ytcore.login;

public interface AuthListener {

	void onAuthSucess(AuthUserInfo userInfo);

	void onAuthFail();

	void onAuthCancel();
}
