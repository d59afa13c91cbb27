package com.welnetix.weiyi.logic.db;

/**
 * 聊天用户表: HXModel holds a reference, but the app stores no chat users locally.
 */
public class UserDao {
}
