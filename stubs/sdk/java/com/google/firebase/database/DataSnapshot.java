// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database): a copy of one node of the in-memory tree.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    /** Map<String, Object>, List<Object> (for array-like nodes), Long, Double, String, Boolean or null. */
    public Object getValue() {
        return mValue;
    }

    /** Maps the node onto a class through its public fields and no-argument constructor; a missing node gives null. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.convert(mValue, valueType);
    }
}
