package com.branovex.usersdk;

/**
 * 用户认证结果监听器
 */
public interface UserAuthStatusListener {
	/**
	 * 认证通过
	 * @param token 通行证令牌
	 */
	void onAuthed(String token);

	/**
	 * 认证未通过
	 * @param errorCode 错误码
	 */
	void onUnAuthed(int errorCode);
}
