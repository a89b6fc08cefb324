/*
 * Contract for a startup check that returns a status code and its messages.
 */
package unnamed;

import android.content.Context;

public interface Checker {
    int check(Context context);
    String getDetail();
    String getResult();
}
