// Stand-in for the Garsadex SSL-VPN SDK (com.garsadex.ssl), which cannot be had; the VPN engine is not rebuilt.
// Holds the EMM authorisation state: the rank granted, the user name, the random number and rank
// of the last request (ParamCheck) and the last result. An answer counts only when it echoes the
// random number and rank of the request it answers.
package com.garsadex.ssl.service.auth;

public class AuthorManager {
    public static final int ERR_PARAM_MISMATCH = -2;
    public static final int ERR_PARSE = -3;
    public static final int ERR_NETWORK = -4;

    private static final AuthorManager INSTANCE = new AuthorManager();

    public String mAuthorUserName;
    public final ParamCheck mParamCheck = new ParamCheck(0, 0);
    private AuthorResult mResult;

    public static AuthorManager getInstance() {
        return INSTANCE;
    }

    /** The rank of the last accepted result, 0 before any. */
    public synchronized int getAuthorRank() {
        return (mResult != null && mResult.mRet >= 0 && mResult.mRank >= 0) ? mResult.mRank : 0;
    }

    /** ret when the answer's random number and rank match the request's, else ERR_PARAM_MISMATCH. */
    public synchronized int doParamCheck(ParamCheck answer, int ret) {
        if (answer.mRandom != mParamCheck.mRandom || answer.mRank != mParamCheck.mRank) {
            return ERR_PARAM_MISMATCH;
        }
        return ret;
    }

    public String getAuthorErrorString(int ret) {
        switch (ret) {
            case ERR_PARAM_MISMATCH:
                return "授权校验失败";
            case ERR_PARSE:
                return "授权信息解析失败";
            case ERR_NETWORK:
                return "网络异常，授权检查失败";
            default:
                return "授权失败(" + ret + ")";
        }
    }

    public synchronized void setAuthorizationResult(AuthorResult result) {
        mResult = result;
    }

    public static class AuthorResult {
        public final int mRet;
        public final int mInterval;
        public final int mRank;

        public AuthorResult(int ret, int interval, int rank) {
            mRet = ret;
            mInterval = interval;
            mRank = rank;
        }
    }

    public static class ParamCheck {
        int mRandom;
        int mRank;

        public ParamCheck(int random, int rank) {
            mRandom = random;
            mRank = rank;
        }

        public synchronized void setCheckInfo(int random, int rank) {
            mRandom = random;
            mRank = rank;
        }
    }
}
