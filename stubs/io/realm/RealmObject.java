// Stand-in for Realm Java's io.realm.RealmObject: the base of the stored classes. An object is
// managed while the in-memory store (see Realm) holds it.
package io.realm;

public abstract class RealmObject {

    transient Realm.Store store;

    public boolean isManaged() {
        return store != null;
    }

    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.checkInTransaction();
        store.remove(this);
    }
}
