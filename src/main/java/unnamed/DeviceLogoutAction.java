/*
 * Handles a device-logout push by asking the user to confirm and then logging out on the server.
 * Confirming resets a static retry counter and calls logoutRemote; a successful response clears
 * the stored token, push service and login state and returns to the login screen. A 401 triggers a
 * token refresh and one more attempt, and any other failure, or a second 401, performs the same
 * local logout without the success toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.activity.login.AccountActivity;
import com.meltera.enterprisetwo.activity.main.IDPMainActivity;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.AccessTokenDto;
import com.meltera.enterprisetwo.net.response.BaseResponse;

public class DeviceLogoutAction implements PushAction {
  /**
   * Counts 401 responses of one logout; it is reset each time the user confirms a logout.
   */
  private static final int[] retryCounter = new int[1];
  /**
   * Kept in a field so the confirm callback can dismiss the dialog it belongs to.
   */
  private AppPasswordAlterDialog logoutDialog;

  @Override
  public void execute(final Context context) {
    // Pushes that arrive while the stored login flag is false are ignored.
    boolean isLogin = AppPreferences.getBooleanObject(MelteRaApplication.getAppContext(), "islogin_status");
    if (!isLogin) {
      return;
    }
    Activity currentActivity = MelteRaApplication.getInstance().getTopActivity();
    // The dialog needs a live activity; with none on top, or one that is finishing, the push is
    // dropped.
    if (currentActivity == null || currentActivity.isFinishing()) {
      return;
    }
    logoutDialog = new AppPasswordAlterDialog(currentActivity, context.getResources().getString(R.string.device_logout_content), new DialogManager.HintCallback() {
      @Override
      public void onConfirm() {
        logoutDialog.dismiss();
        // Zeroed before each confirmed logout so that the retry limit counts only this attempt's
        // 401 responses.
        retryCounter[0] = 0;
        logoutRemote(context);
      }

      @Override
      public void onCancel() {

      }
    });
  }

  private void logoutRemote(final Context context) {
    RequestQueue requestQueue = VolleyProvider.getQueue(MelteRaApplication.getAppContext());
    // Sends the push registration id along with the bearer header; the listeners run later, when
    // Volley delivers the response, not inside this call.
    JsonPostRequest request = new JsonPostRequest(ApiConfig.logoutUrl, BaseResponse.class, ApiConfig.getBearerHeader(), ApiConfig.logoutParams(DeviceInfoUtils.getPushRegistrationId()), new Response.Listener() {
      @Override
      public void onResponse(Object response) {
        // The server accepted the logout: local session data is cleared, init_drawer listeners are
        // told, the success toast is shown, and then the app navigates to login.
        AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("init_drawer"));
        ToastUtil2.showToastRes(MelteRaApplication.getAppContext(), R.string.logout_success);
        JPushInterface.stopPush(context);
        DeviceIdUtils.clearLoginState(context);
        // While the main activity is alive, it is finished and used to launch the login screen;
        // otherwise the given context starts that screen with NEW_TASK, which a non-activity
        // context needs.
        if (IDPMainActivity.instance2 != null) {
          IDPMainActivity.instance2.finish();
          AccountActivity.launch(IDPMainActivity.instance2, AccountActivity.OpenType.Login, null);
        } else {
          Logger2.log("LogoutAction", "IDPMainActivity.main2Activity==null");
          Intent intent = new Intent(context, AccountActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("open_type", AccountActivity.OpenType.Login);
          context.startActivity(intent);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Trace: the first 401 makes the counter 1, the token is refreshed, and since 1 < 2 the
        // request is retried; a second 401 makes it 2, so after the refresh the session is ended
        // locally instead.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
          retryCounter[0] = retryCounter[0] + 1;
          TokenRefresher.getInstance().refreshAccessToken(context, new TokenRefresher.TokenRefreshCallback() {
            @Override
            public void onRefreshed() {
              if (retryCounter[0] < 2) {
                logoutRemote(context);
                return;
              }
              Logger2.log("LogoutAction", "后台使其退出");
              JPushInterface.stopPush(context);
              DeviceIdUtils.clearLoginState(context);
              AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
              LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("init_drawer"));
              if (IDPMainActivity.instance2 != null) {
                IDPMainActivity.instance2.finish();
                AccountActivity.launch(IDPMainActivity.instance2, AccountActivity.OpenType.Login, null);
              } else {
                Logger2.log("LogoutAction", "IDPMainActivity.main2Activity==null");
                Intent intent = new Intent(context, AccountActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("open_type", AccountActivity.OpenType.Login);
                context.startActivity(intent);
              }
            }
          });
          return;
        }
        // Reached for any non-401 error, including ones with no network response at all, such as
        // timeouts; the local logout runs without a toast.
        Logger2.log("LogoutAction", "后台使其退出");
        JPushInterface.stopPush(context);
        DeviceIdUtils.clearLoginState(context);
        AccessTokenDto.deleteAccessTokenDtoInfo(MelteRaApplication.getAppContext());
        LocalBroadcastManager.getInstance(MelteRaApplication.getAppContext()).sendBroadcast(new Intent("init_drawer"));
        if (IDPMainActivity.instance2 != null) {
          IDPMainActivity.instance2.finish();
          AccountActivity.launch(IDPMainActivity.instance2, AccountActivity.OpenType.Login, null);
        } else {
          Logger2.log("LogoutAction", "IDPMainActivity.main2Activity==null");
          Intent intent = new Intent(context, AccountActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("open_type", AccountActivity.OpenType.Login);
          context.startActivity(intent);
        }
      }
    });
    // Tagged with the class name so pending logout requests can be cancelled by tag.
    request.setTag(DeviceLogoutAction.class.getSimpleName());
    requestQueue.add(request);
  }
}
