// Stands in for the host platform (kd.bos), in memory.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on one property, "=" or "in", and the conditions joined to it by and. The value of
 * "in" is a collection, an array or one value; values are equal when they print the same.
 */
public class QFilter {

    private final String property;
    private final Collection<?> values;
    private final List<QFilter> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singleton(value);
    }

    public QFilter and(QFilter filter) {
        joined.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean matches(DynamicObject row) {
        String actual = String.valueOf(row.get(property));
        return values.stream().anyMatch(value -> String.valueOf(value).equals(actual))
                && joined.stream().allMatch(filter -> filter.matches(row));
    }
}
