/*
 * Checks the app's local HTTP serving three ways. A SimpleWebServer on a free loopback port must
 * serve files inside its root directory, with an audio content type and an open CORS header, and
 * answer 404 both for a missing path and for one that climbs out of the root. The server held by a
 * running MainActivity must turn a ShowNotification request into a posted notification and allow
 * only the front-end origin. isAudioFile must decide by file type, and the first test always stops
 * its server in finally so the port is released.
 */
package com.lannonex.communityassistant.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.MainPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.nanohttpd.webserver.SimpleWebServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class LocalWebServerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void servesFilesUnderRootOnly() throws Exception {
        File root = temp.newFolder("root");
        Files.write(new File(root, "call.mp3").toPath(), "abc".getBytes());
        // secret.txt sits in the temporary folder beside root, not inside it, so "/../secret.txt"
        // names a real file one level up, and its 404 shows the path is refused rather than merely
        // absent.
        Files.write(temp.newFile("secret.txt").toPath(), "secret".getBytes());
        int port;
        // Binding port 0 makes the system pick a free port; try-with-resources closes that socket
        // before the server binds the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The "*" origin asserted below depends on the server being started with --cors.
        SimpleWebServer server = SimpleWebServer.main(new String[]{"--host", "127.0.0.1", "--port", String.valueOf(port), "--dir", root.getPath(), "--cors"});
        try {
            HttpURLConnection file = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/call.mp3").openConnection();
            assertEquals(200, file.getResponseCode());
            // The content type is expected from the .mp3 extension of the served file.
            assertEquals("audio/mpeg", file.getContentType());
            assertEquals("*", file.getHeaderField("Access-Control-Allow-Origin"));
            try (InputStream body = file.getInputStream()) {
                assertEquals("abc", new String(body.readAllBytes()));
            }
            // Each refused path is passed as the assertion message, so a failure names the path
            // that was served.
            for (String refused : new String[]{"/missing.mp3", "/../secret.txt"}) {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + refused).openConnection();
                assertEquals(refused, 404, connection.getResponseCode());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void notificationRequestReachesThePage() throws Exception {
        MainActivity activity = MainPage.start(null).get();
        // 9090 may be held by another run: hand the request to a session of the started server
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        // A bare request line and an empty line, with no headers; the content parameter is
        // percent-encoded UTF-8 and must arrive decoded as the text asserted at the end, while the
        // title stays plain "T".
        byte[] request = "GET /ShowNotification?title=T&content=%E5%86%85%E5%AE%B9 HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        // HTTPSession is a nested class reached by name and made accessible, so a session can be
        // built over in-memory streams against the activity's server without opening any socket.
        Constructor<?> session = Class.forName("fi.iki.elonen.NanoHTTPD$HTTPSession")
                .getConstructor(NanoHTTPD.class, NanoHTTPD.TempFileManager.class, InputStream.class, OutputStream.class);
        session.setAccessible(true);
        // Arguments are the activity's server, a temp file manager for request bodies, the request
        // bytes as input and the buffer that collects the raw response.
        NanoHTTPD.IHTTPSession http = (NanoHTTPD.IHTTPSession) session.newInstance(activity.webServerInstance,
                new NanoHTTPD.DefaultTempFileManager(), new ByteArrayInputStream(request), response);
        // execute's checked IOException is wrapped because a Runnable cannot throw it, and join
        // makes the full response available before the assertions read it.
        Thread requestThread = new Thread(() -> {
            try {
                http.execute();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        requestThread.start();
        requestThread.join();

        assertTrue(response.toString().startsWith("HTTP/1.1 200"));
        // only the front end may read across origins
        assertTrue(response.toString().contains("Access-Control-Allow-Origin: " + BuildConfig.FRONT_END_URL + "\r\n"));
        // Robolectric's shadow NotificationManager records posted notifications, and the request
        // is expected to have posted the first one.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("内容", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void isAudioFileByType() {
        // Only the file names differ, an .m4a extension against a .txt one, so the decision rests
        // on the type the name gives.
        assertTrue(SimpleWebServer.isAudioFile(new File("20240101_1200.m4a")));
        assertFalse(SimpleWebServer.isAudioFile(new File("notes.txt")));
    }
}
