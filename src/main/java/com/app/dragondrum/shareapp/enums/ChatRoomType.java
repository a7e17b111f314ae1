package com.app.dragondrum.shareapp.enums;

/**
 * valueOf matches names exactly, so "chat" throws IllegalArgumentException while "CHAT" works.
 */
public enum ChatRoomType {
    CONTRACT,       //合約聊天室
    CHAT,           //傳統聊天室
    GROUP_CHAT      //多人群組聊天室
}
