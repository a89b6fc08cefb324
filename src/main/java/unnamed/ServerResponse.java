package unnamed;

public class ServerResponse {
    private IfaaResult ifaa;

    public IfaaResult getIfaa() {
        return ifaa;
    }

    /**
     * 把 json 数据解析成当前类的对象
     *
     * @param jsonStr json数据字符串
     * @return object of ServerResponse, null: parse error, exception
     */
    public static ServerResponse parse(String jsonStr) {
        // The raw server JSON is logged before parsing.
        IfaaLog.info("jsonStr = " + jsonStr);
        ServerResponse serverResponse = null;
        try {
            // Any exception is reported and swallowed, so callers get null, never an exception.
            serverResponse = GsonHolder.getGson().fromJson(jsonStr, ServerResponse.class);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return serverResponse;
    }

    public String toJsonString() {
        return GsonHolder.getGson().toJson(this);
    }

}
