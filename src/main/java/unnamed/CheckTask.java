/*
 * Base for startup checks: subclasses fill resultMessage and detailMessage, and the getters return
 * an empty detail or a fixed success text when these are unset.
 */
package unnamed;

import android.content.Intent;

public abstract  class CheckTask implements Checker {
    protected String resultMessage;
    protected String detailMessage;
    protected Intent intent;

    @Override
    public String getDetail(){
        return detailMessage==null?"":detailMessage;
    }
    @Override
    public String getResult(){
        return resultMessage ==null?"成功":resultMessage;
    }
}
