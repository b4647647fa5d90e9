package com.branovex.usersdk;

/**
 * 标记接口
 */
public interface EgameUserKeep {
}
