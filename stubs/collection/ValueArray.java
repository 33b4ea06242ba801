// Stand-in for androidx.collection's array-backed value store: its count and its slots.
package collection;

public final class ValueArray {
    public int size;
    public Object[] values = new Object[10];
}
