// Stand-in for OkHttp's Request.Builder state: what a request description copies into it.
package http;

import java.util.Map;

import body.RequestContent;
import okhttp3.Headers;

public final class RequestBuilder {
    public RequestUrl url;
    public String method;
    public Headers.Builder headers;
    public Map tags;
    public RequestContent body;
}
