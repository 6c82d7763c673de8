// Stand-in for Realm Java's io.realm.RealmList: a list of values or objects; managed when it
// belongs to an object held by the in-memory store (see Realm).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    Realm.Store store;
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E element) {
        return items.set(location, element);
    }

    @Override
    public void add(int location, E element) {
        items.add(location, element);
    }

    @Override
    public E remove(int location) {
        return items.remove(location);
    }

    /** Removes the listed objects from the store and empties the list. */
    public boolean deleteAllFromRealm() {
        // An unmanaged list just drops its items here, while Realm throws
        // UnsupportedOperationException for one.
        if (store != null) {
            store.checkInTransaction();
        }
        if (items.isEmpty()) {
            return false;
        }
        for (E item : new ArrayList<>(items)) {
            if (item instanceof RealmObject && ((RealmObject) item).isManaged()) {
                ((RealmObject) item).deleteFromRealm();
            }
        }
        clear();
        return true;
    }
}
