// Stand-in for Realm Java's io.realm.RealmMigration: only the type, as the app names it.
package io.realm;

/**
 * Realm's interface declares migrate(DynamicRealm, long, long), but this one declares no method.
 */
public interface RealmMigration {
}
