// Adapter over OkHttp's HttpUrl for a request description's URL.
package http;

import okhttp3.HttpUrl;

public final class RequestUrl {
    public final HttpUrl url;

    public RequestUrl(String url) {
        this.url = HttpUrl.get(url);
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
