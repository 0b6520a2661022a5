package com.a602.game602sdk.bean;

/**
 * 游戏角色信息
 */
public class RoleInfo {
}
