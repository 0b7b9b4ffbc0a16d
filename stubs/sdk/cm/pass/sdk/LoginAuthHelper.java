package cm.pass.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * Plain stand-in for the carrier's one-click sign-in SDK, which can't be had here (its resource
 * ids stand in cm.pass.sdk.R). It is not a sign-in service: one-click login counts as available
 * while a SIM card is ready, and its login page is a dialog with one button and the app's own
 * content below it. The button gives a made-up token while the SIM is ready, else a failure code.
 */
public class LoginAuthHelper {
    private static final String CODE_SIM_NOT_READY = "SIM_NOT_READY";

    private final Context context;
    private Dialog loginPage;

    public interface InitListener {
        void onInitResult(boolean available);
    }

    public interface LoginListener {
        void onLoginSuccess(String token);

        void onLoginFail(String code);

        void onBackPressed();

        void onClosed();
    }

    public LoginAuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    private boolean isSimReady() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public void init(InitListener listener) {
        boolean available = isSimReady();
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitResult(available));
    }

    public void openLoginPage(Activity activity, View content, LoginListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button login = new Button(activity);
        login.setText("本机号码一键登录");
        login.setOnClickListener(v -> {
            if (isSimReady()) {
                listener.onLoginSuccess(UUID.randomUUID().toString());
            } else {
                listener.onLoginFail(CODE_SIM_NOT_READY);
            }
        });
        layout.addView(login);
        layout.addView(content);
        loginPage = new Dialog(activity) {
            @Override
            public void onBackPressed() {
                listener.onBackPressed();
            }
        };
        loginPage.setContentView(layout);
        loginPage.setOnDismissListener(dialog -> listener.onClosed());
        loginPage.show();
    }

    public void closeLoginPage() {
        if (loginPage != null) {
            loginPage.dismiss();
            loginPage = null;
        }
    }
}
