package com.branovex.usersdk;

/**
 * 登录结果监听器
 */
public interface CallBackListener {
	/**
	 * 登录成功
	 * @param authCode 授权码
	 */
	void onSuccess(String authCode);

	/**
	 * 登录失败
	 * @param status 错误码
	 */
	void onFailed(int status);

	/**
	 * 取消登录
	 */
	void onCancel();
}
