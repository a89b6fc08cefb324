/*
 * Holds a request's path, app id, header and body, each set through a setter, and turns the whole
 * object into JSON with the shared Gson from GsonHolder.
 */
package unnamed;

public class IfaaRequest {
    private String path;
    private String appId;
    private RequestHeader header;
    private RequestBody body;

    public void setPath(String path) {
        this.path = path;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public String toJsonString() {
        return GsonHolder.getGson().toJson(this);
    }
}
