// Stand-in for Realm Java's io.realm.RealmQuery: a query over one class's objects in the in-memory
// store (see Realm), run when a result is asked for; results are the managed objects themselves.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> Realm.sameValue(Realm.read(row, field), value));
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<Object> byField = (a, b) -> Realm.compare(Realm.read(a, field), Realm.read(b, field));
        if (sortOrder == Sort.DESCENDING) {
            byField = byField.reversed();
        }
        order = order == null ? byField : order.thenComparing(byField);
        return this;
    }

    /** Null when no object matches. */
    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Number max = null;
        for (E row : rows()) {
            Object value = Realm.read(row, field);
            if (value instanceof Number && (max == null || Realm.compare(value, max) > 0)) {
                max = (Number) value;
            }
        }
        return max;
    }

    /** Null when no object matches. */
    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Unlike Realm, whose RealmResults update live as the store changes, this stub returns a list
     * of the matches fixed when the query ran; later writes don't show in it.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(rows());
    }

    private List<E> rows() {
        List<E> rows = store.rows(clazz);
        for (Predicate<Object> condition : conditions) {
            rows.removeIf(row -> !condition.test(row));
        }
        if (order != null) {
            rows.sort(order);
        }
        return rows;
    }
}
