// Stand-in for OkHttp's RequestBody: the body a request description carries.
package body;

public class RequestContent {
}
