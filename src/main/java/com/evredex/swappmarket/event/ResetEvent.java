package com.evredex.swappmarket.event;

/**
 * 重置
 */
public class ResetEvent {
}
