/*
 * Hands out the default Realm and closes a given one, committing any open transaction first; null
 * or already closed realms are ignored.
 */
package com.gardevia.data.realm

import io.realm.Realm

abstract class RealmManager {

    open fun getDefaultRealm(): Realm {
        return Realm.getDefaultInstance()
    }

    open fun closeRealm(realm: Realm?) {
        if (realm != null && !realm.isClosed) {
            if (realm.isInTransaction) {
                realm.commitTransaction()
            }
            realm.close()
        }
    }

}
