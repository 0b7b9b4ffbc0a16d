/*
 * Drives MainActivity through MainPage helpers under Robolectric. On first run, agreeing must
 * store the agreed version and load the front-end URL in the WebView fragment, while refusing must
 * finish the activity and store nothing. The network callback must be unregistered at stop and
 * registered again at start. UserAgreementUpdatedDialog must keep its text and reach the rebuilt
 * host's callback after recreation.
 */
package com.lannonex.communityassistant.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.data.repository.version.VersionRepository;
import com.lannonex.communityassistant.ui.general.UserAgreementUpdatedDialog;
import com.lannonex.communityassistant.ui.webview.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Resets MainPage state, checks that the launcher intent targets MainActivity, then launches
     * with that same intent, so each first-run test starts from the real entry point.
     */
    private ActivityController<MainActivity> launch() throws Exception {
        // an earlier test's VersionRepository keeps its agreement
        MainPage.reset();
        Intent launcher = MainPage.launcher();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return MainPage.launch(launcher);
    }

    @Test
    public void firstRunAgreeStoresVersionAndShowsFrontEnd() throws Exception {
        MainActivity activity = launch().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("欢迎使用" + activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        // No stored version is the first-run state, and it must still hold while the dialog is
        // open.
        assertNull(VersionRepository.getInstance().getLastAgreedUserAgreementVersion());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, the storing and the fragment
        // change, before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1.0.0", VersionRepository.getInstance().getLastAgreedUserAgreementVersion().toString());
        // The front end lives in a WebViewFragment inside fragment_container, and its WebView must
        // have loaded FRONT_END_URL last.
        WebViewFragment fragment = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        WebView webView = fragment.requireView().findViewById(R.id.webView);
        assertEquals(BuildConfig.FRONT_END_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void networkCallbackIsDroppedAtStopAndRegisteredAgainAtStart() throws Exception {
        // start returns the controller of an already started activity, which holds one registered
        // callback at this point.
        ActivityController<MainActivity> controller = MainPage.start(null);
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Pause then stop follows the real lifecycle order; after stop the shadow
        // ConnectivityManager must hold no callbacks at all.
        controller.pause().stop();
        assertEquals(0, shadowOf(manager).getNetworkCallbacks().size());
        // Coming back must register exactly one callback, so a restart neither skips nor
        // duplicates the registration.
        controller.restart().resume();
        assertEquals(1, shadowOf(manager).getNetworkCallbacks().size());
    }

    /** A host as the system rebuilds it, with the dialog's callback. */
    public static class AgreementHost extends FragmentActivity implements UserAgreementUpdatedDialog.Callback {
        /**
         * Set only by onAgreeClick; the test reads it on the rebuilt host to prove the click
         * reached that instance.
         */
        boolean agreed;

        /**
         * Policy and refuse clicks are left empty because only agreeing is observed here.
         */
        @Override
        public void onUserPolicyClick() {
        }

        @Override
        public void onAgreeClick() {
            agreed = true;
        }

        @Override
        public void onRefuseClick() {
        }
    }

    @Test
    public void updatedAgreementDialogKeepsTextAndCallbackWhenRebuilt() {
        ActivityController<AgreementHost> controller = Robolectric.buildActivity(AgreementHost.class).setup();
        // The dialog gets true and the first host instance as its callback; the updated-content
        // tips text asserted later is expected from that true.
        new UserAgreementUpdatedDialog(true, controller.get()).show(controller.get().getSupportFragmentManager(), "agreement");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a configuration change would, and the
        // fragment manager restores the DialogFragment under the tag "agreement" by itself.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // controller.get() now returns the new host, not the one passed to the constructor, so
        // agreed set on it shows the callback was bound again.
        AgreementHost host = controller.get();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("agreement")).getDialog();
        TextView tips = dialog.findViewById(R.id.textUserAgreementUpdatedTips);
        assertEquals(host.getString(R.string.user_agreement_updated_dialog_content_updated), tips.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.agreed);
    }

    @Test
    public void firstRunRefuseFinishes() throws Exception {
        MainActivity activity = launch().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // On first run the neutral button is the refusal.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing must both finish the activity and leave the agreed version unset.
        assertTrue(activity.isFinishing());
        assertNull(VersionRepository.getInstance().getLastAgreedUserAgreementVersion());
    }
}
