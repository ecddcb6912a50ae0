/*
 * Declares storage for install tasks: lookups that take a task name, one also matching an int
 * status, plus save, refresh, clearing, counting and emptiness checks.
 */
package com.evredex.swappmarket.installed.api;

import com.evredex.swappmarket.model.appinfo.InstallAppInfo;

import java.util.List;

public interface TaskDao {
    List<InstallAppInfo> loadAll();

    InstallAppInfo findByName(String taskName);

    InstallAppInfo findById(String taskName);

    InstallAppInfo findByNameAndStatus(String taskName, int status);

    void save(InstallAppInfo task);

    void refresh();

    void clearAll();

    boolean isEmpty();

    int count();
}
