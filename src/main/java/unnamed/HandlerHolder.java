/*
 * Mutable holder for one Handler reference, which AuthHandler keeps as its holder field.
 */
package unnamed;

import android.os.Handler;

public final class HandlerHolder {
    Handler handler;
}
