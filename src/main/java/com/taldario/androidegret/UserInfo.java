package com.taldario.androidegret;

/**
 * The player as the game reports it; merged by Platform.updateUserInfo.
 */
public class UserInfo {
    public String uid;
    public String userId;
    public String serverId;
    public String serverName;
    public long createTime;
    public String channelUserId;
    public String sex;
    public String friendParams;
    public int serverIdNum;
    public int level;
    public int vip;
    public int rank;
}
