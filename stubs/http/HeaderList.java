// Adapter over OkHttp's Headers: its size, its name/value pairs in order, and a builder copy.
package http;

import okhttp3.Headers;
import runtime.ArrayCursor;
import tuple.ValuePair;

public final class HeaderList {
    public final Headers headers;

    public HeaderList(Headers headers) {
        this.headers = headers;
    }

    public int size() {
        return headers.size();
    }

    public ArrayCursor iterator() {
        ValuePair[] pairs = new ValuePair[headers.size()];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new ValuePair(headers.name(i), headers.value(i));
        }
        return new ArrayCursor(pairs);
    }

    public Headers.Builder toBuilder() {
        return headers.newBuilder();
    }
}
