/*
 * Declares status updates and removals of task records addressed by task name.
 */
package com.evredex.swappmarket.installed.api;

public interface TaskNameDao {
    void updateStatus(String taskName, int status);

    void removeByName(String taskName);
}
