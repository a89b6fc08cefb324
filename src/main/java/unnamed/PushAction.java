package unnamed;

import android.content.Context;

/**
 * What the app does for one received push message.
 */
public interface PushAction {
    void execute(Context context);
}
