// Stand-in for Kotlin's array iterator: walks the given array in order.
package runtime;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayCursor implements Iterator<Object> {
    public final Object[] array;
    public int index;

    public ArrayCursor(Object[] array) {
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.length;
    }

    @Override
    public Object next() {
        if (index >= array.length) {
            throw new NoSuchElementException(String.valueOf(index));
        }
        return array[index++];
    }
}
