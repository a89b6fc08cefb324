/*
 * Pairs a request payload with its IFAA process step; both are fixed at construction, while extra
 * info is set later and reads null until then.
 */
package unnamed;

import com.valmeza.etas.IfaaCommon;

/**
 * 发往 IFAA 服务器的一条请求及其所属流程步骤。
 */
public class RequestMessage {
    private final String data;
    private final IfaaCommon.IFAAProcess process;
    private String extraInfo;

    public RequestMessage(String data, IfaaCommon.IFAAProcess process) {
        this.data = data;
        this.process = process;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getData() {
        return data;
    }

    public IfaaCommon.IFAAProcess getProcess() {
        return process;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
