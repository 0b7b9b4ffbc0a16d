package stub.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the phone maker's push service SDK, which can't be had here. It only hands out a
 * registration token (made once per install and kept in preferences), delivered on the main
 * thread as the real service would call back later. It delivers no pushes.
 */
public class PushClient {
    private final SharedPreferences preferences;

    public interface RegisterCallback {
        void onRegistered(String token);
    }

    public PushClient(Context context) {
        preferences = context.getSharedPreferences("stub_push", Context.MODE_PRIVATE);
    }

    public void register(RegisterCallback callback) {
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        String registered = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegistered(registered));
    }
}
