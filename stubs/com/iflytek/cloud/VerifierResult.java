// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which is not served by any registry.
// Result of one voiceprint training or verification step: ret 0 = accepted, err = engine code,
// suc = accepted samples so far, rgn = samples needed.
package com.iflytek.cloud;

public class VerifierResult {
    public int ret;
    public int err;
    public int suc;
    public int rgn;
}
