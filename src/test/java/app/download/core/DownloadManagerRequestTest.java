/*
 * Covers DownloadManager's two constructors. The five-argument form describes a request: its
 * buildRequest hands the parts to a RequestBuilder, and its toString follows OkHttp's Request
 * format. The four-argument form is a font request with its own printout.
 */
package app.download.core;

import static org.junit.Assert.*;

import body.RequestContent;
import http.*;
import java.util.*;
import okhttp3.Headers;
import org.junit.Test;

public class DownloadManagerRequestTest {
    @Test
    public void requestDescriptionBuildsACopyAndPrintsLikeOkHttp() {
        RequestUrl url = new RequestUrl("https://example.com/a");
        Headers headers = Headers.of("A", "1", "B", "2");
        Map<Class<?>, Object> tags = Map.of(String.class, "t");
        RequestContent body = new RequestContent();
        DownloadManager request = new DownloadManager(url, "POST", new HeaderList(headers), body, tags);

        RequestBuilder builder = request.buildRequest();
        // url and body are shared with the builder, while the tags must only be equal.
        assertSame(url, builder.url);
        assertEquals("POST", builder.method);
        assertSame(body, builder.body);
        assertEquals(headers, builder.headers.build());
        assertEquals(tags, builder.tags);
        // The clear must not throw, which shows the builder holds a mutable copy of the Map.of
        // tags.
        builder.tags.clear(); // a copy: the description's own map is immutable

        assertEquals("Request{method=POST, url=https://example.com/a, headers=[A:1, B:2], tags={class java.lang.String=t}}",
                request.toString());
        // With no headers and no tags, the printout leaves both parts out.
        assertEquals("Request{method=HEAD, url=https://example.com/}", new DownloadManager(
                new RequestUrl("https://example.com"), "HEAD", new HeaderList(Headers.of()), null, Map.of()).toString());
        // A null method is rejected.
        assertThrows(NullPointerException.class, () -> new DownloadManager(url, null, null, null, tags));
    }

    @Test
    public void fontRequestPrintsCertificatesAndAlwaysAZeroArrayCount() {
        DownloadManager font = new DownloadManager("auth", "pkg", null, List.of(List.of(new byte[] {1, 2, 3}), List.of()));
        // Each certificate is printed Base64-encoded with a trailing newline, and each inner list
        // gets its own brackets.
        assertEquals("FontRequest {mProviderAuthority: auth, mProviderPackage: pkg, mQuery: null, mCertificates:"
                + " [ \"AQID\n\" ] [ ]}mCertificatesArray: 0", font.toString());
        // A null authority is rejected.
        assertThrows(NullPointerException.class, () -> new DownloadManager(null, "pkg", "q", List.of()));
    }
}
