/*
 * A single boolean check that returns true when the download condition is met.
 */
package com.easefun.polyvsdk.download.listener.events;

/**
 * 是否满足启动/停止下载的条件
 */
public interface ConditionListener {
    boolean isAvailable();
}
