/*
 * Serves files under a root directory over HTTP and turns four fixed paths into calls on a
 * registered Callbacks object. main parses arguments and starts the server; serve wraps respond to
 * add CORS headers when enabled; respond answers preflight first, then callback paths, then only
 * GET and HEAD file requests. The callback can be set or replaced from another thread at any time,
 * which is why it is volatile and read once per request.
 */
package org.nanohttpd.webserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/** The app's local file server, built on NanoHTTPD's core. */
public class SimpleWebServer extends NanoHTTPD {

    /** Actions the web page can trigger in the app. */
    public interface Callbacks {
        void OpenChooseRecordingPath();

        void ShowNotification(String title, String content);

        void SharePDF(String url, String filename);

        void OpenChooseSystemRecorderRecordingPath();
    }

    // Audio types missing (or not audio/*) in NanoHTTPD's default mime table.
    private static final Map<String, String> EXTRA_MIME_TYPES = new HashMap<>();

    static {
        // Looked up before NanoHTTPD's own table, so these entries win; lookups use the lowercased
        // extension.
        EXTRA_MIME_TYPES.put("m4a", "audio/mp4");
        EXTRA_MIME_TYPES.put("amr", "audio/amr");
        EXTRA_MIME_TYPES.put("aac", "audio/aac");
        EXTRA_MIME_TYPES.put("wav", "audio/wav");
        EXTRA_MIME_TYPES.put("ogg", "audio/ogg");
    }

    private final File rootDir;
    /**
     * Null turns CORS off; otherwise the value is sent as Access-Control-Allow-Origin.
     */
    private final String cors;
    private volatile Callbacks callback;

    private SimpleWebServer(String host, int port, File rootDir, String cors) {
        super(host, port);
        this.rootDir = rootDir;
        this.cors = cors;
    }

    /** Parses --host, --port, --dir and --cors[=origin] (any origin without one), starts the server in the background and returns it. */
    public static SimpleWebServer main(String[] args) {
        String host = "127.0.0.1";
        int port = 8080;
        String dir = ".";
        String cors = null;
        // A flag that needs a value is skipped when it comes last; unknown arguments are ignored,
        // and a non-numeric --port throws NumberFormatException.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if ("--host".equals(arg) && i + 1 < args.length) {
                host = args[++i];
            } else if ("--port".equals(arg) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if ("--dir".equals(arg) && i + 1 < args.length) {
                dir = args[++i];
            } else if (arg.startsWith("--cors")) {
                cors = arg.startsWith("--cors=") ? arg.substring("--cors=".length()) : "*";
            }
        }
        SimpleWebServer server = new SimpleWebServer(host, port, new File(dir), cors);
        try {
            // Runs on daemon threads with NanoHTTPD's socket read timeout; if start throws
            // IOException the trace is printed and the server object is still returned.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return server;
    }

    public void SetCallback(Callbacks callback) {
        this.callback = callback;
    }

    public static boolean isAudioFile(File file) {
        // For example clip.M4A lowercases to m4a and maps to audio/mp4, so it counts as audio.
        return mimeTypeFor(file.getName()).startsWith("audio/");
    }

    private static String mimeTypeFor(String name) {
        // Only the text after the last dot counts, so archive.tar.gz looks up gz; names without a
        // dot go straight to NanoHTTPD's table.
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String extra = EXTRA_MIME_TYPES.get(name.substring(dot + 1).toLowerCase());
            if (extra != null) {
                return extra;
            }
        }
        return NanoHTTPD.getMimeTypeForFile(name);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response = respond(session);
        // Added to every response when CORS is on, including errors and callback results.
        if (cors != null) {
            response.addHeader("Access-Control-Allow-Origin", cors);
            response.addHeader("Access-Control-Allow-Headers", "origin, accept, content-type");
            response.addHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
        }
        return response;
    }

    private Response respond(IHTTPSession session) {
        // Preflight is answered only with CORS on; otherwise OPTIONS falls through and, unless it
        // hits a callback path, gets 405.
        if (cors != null && session.getMethod() == Method.OPTIONS) {
            return text(Response.Status.OK, "ok");
        }
        String uri = session.getUri();
        // Callback paths are matched before the method check, so they answer any HTTP method.
        Response callbackResponse = handleCallback(uri, session.getParameters());
        if (callbackResponse != null) {
            return callbackResponse;
        }
        if (session.getMethod() != Method.GET && session.getMethod() != Method.HEAD) {
            return text(Response.Status.METHOD_NOT_ALLOWED, "Method not allowed");
        }
        return serveFile(uri);
    }

    // Returns null when the uri is not a callback path.
    private Response handleCallback(String uri, Map<String, List<String>> params) {
        // Reading the volatile field once makes the null check and the call use the same object
        // even if SetCallback runs meanwhile.
        Callbacks cb = callback;
        Runnable call;
        switch (uri) {
            case "/OpenChooseRecordingPath":
                call = () -> cb.OpenChooseRecordingPath();
                break;
            case "/ShowNotification":
                call = () -> cb.ShowNotification(param(params, "title"), param(params, "content"));
                break;
            case "/SharePDF":
                call = () -> cb.SharePDF(param(params, "url"), param(params, "filename"));
                break;
            case "/OpenChooseSystemRecorderRecordingPath":
                call = () -> cb.OpenChooseSystemRecorderRecordingPath();
                break;
            default:
                return null;
        }
        // Known path but no callback registered: 503, and the lambda built above is never run.
        if (cb == null) {
            return text(Response.Status.SERVICE_UNAVAILABLE, "No callback set");
        }
        // Runs on the server thread handling the request, not on Android's main thread.
        call.run();
        return text(Response.Status.OK, "ok");
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        // Only the first value of a repeated parameter is used; a missing one gives null.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private Response serveFile(String uri) {
        try {
            String root = rootDir.getCanonicalPath();
            // The trailing separator makes a sibling such as root2 fail the prefix test for root.
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            // Canonicalizing resolves .. and symlinks, so /../x lands outside the root and is
            // rejected below; directories, the root included, also give 404.
            File file = new File(root, uri).getCanonicalFile();
            // Refuse anything that resolves outside the root.
            if (!file.getPath().startsWith(prefix) || !file.isFile()) {
                return notFound();
            }
            return newFixedLengthResponse(Response.Status.OK, mimeTypeFor(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return notFound();
        }
    }

    private static Response notFound() {
        return text(Response.Status.NOT_FOUND, "Not Found");
    }

    private static Response text(Response.Status status, String body) {
        return newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, body);
    }
}
