/*
 * Opens the lock screen for the current user's stored lock type. Repeated calls are debounced
 * through one static timestamp shared by all callers. Only a launch that starts a screen moves the
 * timestamp, and reset clears it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.meltera.enterprisetwo.activity.face.FaceCameraActivity;
import com.meltera.enterprisetwo.activity.finger.UnlockByFingerPrintActivity;
import com.meltera.enterprisetwo.activity.gesture.GestureActivity;
import com.meltera.enterprisetwo.activity.voice.VoicePrintActivity;
import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.IDPUser;

/**
 * 打开当前用户所选解锁方式的锁屏界面：1 手势，2 指纹，3 人脸，4 声纹。
 * 多个界面接连恢复时，一秒内只打开一次。
 */
public class LockScreenLauncher {
    private static final long RELAUNCH_INTERVAL = 1000;
    private static long lastLaunchTime;

    public static void launch(Activity activity) {
        long now = System.currentTimeMillis();
        // Calls within 1000 ms of the last launch are dropped. With a launch at t=5000, a call at
        // 5600 returns, while one at 6000 proceeds, since 1000 is not below the interval.
        if (now - lastLaunchTime < RELAUNCH_INTERVAL) {
            return;
        }
        String userId = IDPUser.getIDPUser(activity).userId;
        int lockType = new UserLoginAndLockManager(activity).getUserState(userId).getLockType();
        switch (lockType) {
            case 1:
                activity.startActivity(new Intent(activity, GestureActivity.class));
                break;
            case 2:
                activity.startActivity(new Intent(activity, UnlockByFingerPrintActivity.class));
                break;
            case 3:
                // Face and voice screens start through their own helpers, with values derived from
                // the user id by Md5Util.
                FaceCameraActivity.startSilentVerify(activity, Md5Util.md5HexLogged(userId));
                break;
            case 4:
                VoicePrintActivity.launchUnrecognized(activity, "jz" + Md5Util.md5Short(userId));
                break;
            default:
                // An unknown lock type opens nothing and leaves lastLaunchTime unchanged, so the
                // next call is not throttled.
                return;
        }
        lastLaunchTime = now;
    }

    /**
     * 主界面销毁后，下次可以立即打开锁屏。
     */
    public static void reset() {
        lastLaunchTime = 0;
    }
}
