/*
 * Lock method whose open, verify, openWithOthers and verifyToClose all do nothing, so none of them
 * opens a screen or calls a callback. It keeps the base notifyReceiver, which routes messages to
 * the receiver's normal handler.
 */
package unnamed;

import android.content.Context;

import com.meltera.enterprisetwo.receiver.MyPushMessageReceiver;

import java.util.List;

public class NoneSecurityMethod extends SecurityMethod {
    NoneSecurityMethod(MyPushMessageReceiver receiver) {
        super(receiver);
    }

    public NoneSecurityMethod(String title, boolean isOpen, boolean isCancelable, Context mContext) {
        super(title, isOpen, isCancelable,mContext);
    }

    @Override
    public void open() {

    }

    @Override
    public void verify(Callback callback) {

    }

    @Override
    public void openWithOthers(String title, List<SecurityMethod> otherSecurities) {

    }

    @Override
    public void verifyToClose(Callback callback) {

    }



}
