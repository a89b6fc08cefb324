package unnamed;

/**
 * Result of a CompanyInfoTask, delivered on OkHttp's thread. A reply that is not 2xx calls both
 * onError(code) and onFailure(code); no reply at all calls both onFailure() and onError(), so a
 * subclass overrides the names it uses.
 */
public abstract class CompanyInfoCallback {

    public void onSuccess(String info) {
    }

    public void onFailure() {
    }

    public void onFailure(int code) {
    }

    public void onError() {
    }

    public void onError(int code) {
    }
}
