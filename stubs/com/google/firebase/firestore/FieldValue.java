package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in (see FirebaseFirestore): a value computed from the field's current value on write. */
public abstract class FieldValue {
    abstract Object apply(Object current);

    public static FieldValue increment(long by) {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                // A double field is truncated to a long here; the real increment keeps doubles as
                // doubles.
                return (current instanceof Number ? ((Number) current).longValue() : 0L) + by;
            }
        };
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                List<Object> list = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
                for (Object element : Arrays.asList(elements)) {
                    if (!list.contains(element)) {
                        list.add(element);
                    }
                }
                return list;
            }
        };
    }
}
