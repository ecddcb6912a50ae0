/*
 * Declares persistence for upgrade-app entities: bulk loads and inserts, counts and emptiness
 * checks, lookups by package name with version code or by name, and single-entity update, removal
 * and membership tests.
 */
package com.evredex.swappmarket.installed.api;

import com.evredex.swmarket.greendao.UpgradeAppEntity;

import java.util.List;

public interface HistoryDao {

    void close();

    List<UpgradeAppEntity> loadAll();

    List<UpgradeAppEntity> loadRecent();

    int count();

    void reset();

    void clearAll();

    void insertAll(List<UpgradeAppEntity> data);

    UpgradeAppEntity findByKey(String packageName, int versionCode);

    UpgradeAppEntity findByName(String name);

    void update(UpgradeAppEntity entity);

    boolean existsByKey(String packageName);

    boolean contains(UpgradeAppEntity entity);

    void remove(UpgradeAppEntity entity);

    boolean isEmpty();
}
