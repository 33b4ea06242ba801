// Stand-in for OkHttp's RequestBody as a request description takes it (the body is not kept).
package body;

public class RequestContent {
}
