package com.evredex.swappmarket.event;

/**
 * 刷新事件
 */
public class RefreshEvent {
}
