package unnamed;

public class TbsResponse {
    private IfaaResult ifaa;

    public IfaaResult getIfaa() {
        return ifaa;
    }

    /**
     * transfer json str to class object
     *
     * @param jsonStr data str
     * @return TbsResponse, null: parse error, exception
     */
    public static TbsResponse parse(String jsonStr) {
        IfaaLog.info("jsonStr = " + jsonStr);
        try {
            try {
                return GsonHolder.getGson().fromJson(jsonStr, TbsResponse.class);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        } catch (Throwable e) {
        }
        return null;
    }
}
