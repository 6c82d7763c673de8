/*
 * Builds the app's Realm configuration, installs it as the default, compacts the file and then
 * releases the instance opened for this setup.
 */
package com.gardevia.realm

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration

object RealmSetup {

    private const val SCHEMA_VERSION = 1

    private fun buildConfiguration(schemaVersion: Long, migration: RealmMigration?): RealmConfiguration {
        return RealmConfiguration.Builder().apply {
            name("app-base.realm")
            schemaVersion(schemaVersion)
            // With no migration supplied, a schema version mismatch deletes the stored file and
            // all its data instead of migrating it.
            if (migration == null) {
                deleteRealmIfMigrationNeeded()
            } else {
                migration(migration)
            }
        }.build()
    }

    // name is currently not used
    fun setupRealm(schemaVersion: Long, migration: RealmMigration? = null, name: String? = null) {
        val defaultConfiguration = buildConfiguration(schemaVersion, migration)
        Realm.setDefaultConfiguration(defaultConfiguration)
        // Compaction runs before this method opens any instance, because Realm does not compact a
        // file that has open instances.
        Realm.compactRealm(defaultConfiguration)
        closeRealm()
    }

    fun closeRealm() {
        // It opens a reference on the calling thread and closes that same reference straight away,
        // so other open instances are left alone.
        Realm.getDefaultInstance().close()
    }
}
