/*
 * Exercises the CallRecording bridge from end to end: picking a recording folder through the
 * document-tree picker, scanning it into the RecordingRepository database, linking rows to
 * uploads, and reading pages back as JSON. The repository is a static instance that holds an open
 * database across tests. For that reason setUp closes the database and clears the instance through
 * reflection before starting a new MainActivity. chooseFolder must run before files are created
 * and scanned. scanAndReadRows returns rows sorted by internal id, so tests can pick rows by
 * position.
 */
package com.lannonex.communityassistant.js;

import static com.lannonex.communityassistant.MainPage.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.lannonex.communityassistant.MainPage;
import com.lannonex.communityassistant.data.database.LocalDatabase;
import com.lannonex.communityassistant.data.model.recording.RecordingFile;
import com.lannonex.communityassistant.data.repository.recording.RecordingRepository;
import com.lannonex.communityassistant.ui.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingWrapperTest {
    private MainActivity activity;
    private CallRecordingWrapper bridge;

    /**
     * Reads a private field by reflection. The declaring class is passed explicitly because
     * getDeclaredField only searches that class.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Before
    public void setUp() throws Exception {
        // RecordingRepository outlives a test: close its database and drop it
        Field instance = RecordingRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object old = instance.get(null);
        // Before any test has touched the repository there is no instance and nothing to close.
        if (old != null) {
            // Follows the instance's localDatasource to its localDatabase and closes it before
            // nulling the instance, so the next getInstance builds a new repository with a new
            // database.
            Object datasource = field(RecordingRepository.class, old, "localDatasource");
            ((LocalDatabase) field(datasource.getClass(), datasource, "localDatabase")).close();
            instance.set(null, null);
        }
        activity = MainPage.start(null).get();
        // The bridge is looked up by the JavaScript name it is registered under on the WebView.
        bridge = (CallRecordingWrapper) shadowOf(MainPage.webView(activity)).getJavascriptInterface("CallRecording");
    }

    /**
     * Answers the folder picker as the user would and returns the folder that the tree URI
     * "primary:Recordings" stands for. The bridge resolves that URI to Recordings under external
     * storage. The assertion on mkdirs proves the folder did not exist until the test created it.
     */
    private File chooseFolder() throws Exception {
        call(() -> {
            bridge.chooseRecordingPath();
            return null;
        });
        // Lets the bridge's picker launch run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary:Recordings")));
        // Lets the picker result be handled, which saves the path and queues the notice to the
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(Environment.getExternalStorageDirectory(), "Recordings");
        assertTrue(folder.mkdirs());
        return folder;
    }

    /**
     * Creates an empty file with the given last-modified time in milliseconds. The assertion fails
     * on a name that already exists.
     */
    private static File touch(File folder, String name, long modified) throws Exception {
        File file = new File(folder, name);
        assertTrue(file.createNewFile() && file.setLastModified(modified));
        return file;
    }

    /**
     * Scans, then reads every row through the repository. Sorting by internal id keeps the
     * positions stable whatever order the query returns.
     */
    private List<RecordingFile> scanAndReadRows() throws Exception {
        call(() -> {
            bridge.scanRecordingFiles();
            return null;
        });
        List<RecordingFile> rows = new ArrayList<>(call(() -> RecordingRepository.getInstance().queryAllFiles()));
        rows.sort(Comparator.comparing(RecordingFile::getInternalId));
        return rows;
    }

    /**
     * Asks for the first page of up to size rows for userId across the widest time range, from 0
     * to Long.MAX_VALUE.
     */
    private JSONArray page(int size, String userId) throws Exception {
        return new JSONArray(call(() -> bridge.queryRecordingFiles(0, size, 0, Long.MAX_VALUE, userId, true)));
    }

    /**
     * The chosen path is both returned by getRecordingPath and sent to the page as a quoted string
     * followed by 0.
     */
    @Test
    public void choosingAFolderSavesItAndTellsThePage() throws Exception {
        String path = chooseFolder().getAbsolutePath();
        assertEquals(path, bridge.getRecordingPath());
        assertTrue(MainPage.finishLoading(activity).contains("getApp().onHostSelectRecordingPath(" + JSONObject.quote(path) + ", 0)"));
    }

    /**
     * The first scan keeps only a_1.mp3: notes.txt is not audio, and dir.mp3 is a folder. The
     * second scan adds b_1.m4a at 4000000 but skips older_1.mp3 at 1000000, which is older than
     * the stored 2000000. Only files newer than the existing rows are added.
     */
    @Test
    public void scanInsertsOnlyNewAudioFiles() throws Exception {
        File folder = chooseFolder();
        File first = touch(folder, "a_1.mp3", 2000000);
        touch(folder, "notes.txt", 3000000);
        assertTrue(new File(folder, "dir.mp3").mkdir());
        scanAndReadRows();
        File newer = touch(folder, "b_1.m4a", 4000000);
        touch(folder, "older_1.mp3", 1000000);
        List<RecordingFile> rows = scanAndReadRows();
        assertEquals(2, rows.size());
        assertEquals(first.getAbsolutePath(), rows.get(0).getFilepath());
        assertEquals(newer.getAbsolutePath(), rows.get(1).getFilepath());
        // The row's timestamp is the file's last-modified time.
        assertEquals(4000000, rows.get(1).getTimestampUtc());
    }

    /**
     * Five recordings named contact(phone)_time are scanned and all linked to u1. Three of their
     * files are then deleted. A page of two, newest first, drops rows whose file is gone and keeps
     * reading until it is full. It fills in the rows it returns from the file name and the file's
     * duration.
     */
    @Test
    public void pageInitialisesRowsAndDropsThoseWhoseFileIsGone() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        File folder = chooseFolder();
        for (int i = 1; i <= 5; i++) {
            // The file for i gets a modified time of i × 1000000 ms, so row 4 is the newest and
            // row 0 the oldest.
            touch(folder, "张三(1380000000" + i + ")_20240101120000.mp3", i * 1000000L);
        }
        List<RecordingFile> rows = scanAndReadRows();
        for (RecordingFile row : rows) {
            call(() -> {
                bridge.updateServiceId(row.getInternalId(), "u1", "s" + row.getInternalId());
                return null;
            });
        }
        // Only this path gets a duration from the retriever shadow, 61000 ms, so a non-zero
        // duration proves the kept row was read.
        String kept = rows.get(2).getFilepath();
        ShadowMediaMetadataRetriever.addMetadata(kept, MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        // the whole first page (rows 4 and 3) and one row of the next are gone
        for (int i : new int[]{4, 3, 1}) {
            assertTrue(new File(rows.get(i).getFilepath()).delete());
        }

        JSONArray page = page(2, "u1");
        assertEquals(2, page.length());
        JSONObject first = page.getJSONObject(0).getJSONObject("recordingFile");
        assertEquals((int) rows.get(2).getInternalId(), first.getInt("internalId"));
        assertEquals((int) rows.get(0).getInternalId(), page.getJSONObject(1).getJSONObject("recordingFile").getInt("internalId"));
        assertEquals(new File(kept).getName(), first.getString("filename"));
        assertEquals("张三(" + first.getString("phone") + ")_20240101120000.mp3", first.getString("filename"));
        assertEquals("张三", first.getString("contact"));
        assertEquals(61000, first.getLong("duration"));
        // The bridge's direct duration lookup gives the same 61000 as the page entry.
        assertEquals(61000, bridge.getAudioFileDuration(kept));

        // Rows 4, 3 and 1 were deleted from the database, leaving rows 0 and 2. The kept row is
        // now stored as initialised, together with the phone number parsed from its name.
        List<RecordingFile> left = scanAndReadRows();
        assertEquals(2, left.size());
        assertEquals(kept, left.get(1).getFilepath());
        assertTrue(left.get(1).isInitialized());
        assertEquals(first.getString("phone"), left.get(1).getPhone());
    }

    /**
     * A scanned row appears on no page until updateServiceId links it to a user and a service id.
     * Pages are per user, and deleteUploadedRecording takes the row off the page again.
     */
    @Test
    public void uploadMarkAndDropChangeThePage() throws Exception {
        // The name has no contact part, only a phone and a time, and the phone is still parsed
        // from it.
        touch(chooseFolder(), "13800000000_20240101120000.mp3", 1000000);
        int id = scanAndReadRows().get(0).getInternalId();
        assertEquals(0, page(10, "u1").length());
        call(() -> {
            bridge.updateServiceId(id, "u1", "s1");
            return null;
        });
        JSONArray page = page(10, "u1");
        assertEquals(1, page.length());
        assertEquals("s1", page.getJSONObject(0).getJSONObject("uploadedRecording").getString("serviceId"));
        assertEquals("13800000000", page.getJSONObject(0).getJSONObject("recordingFile").getString("phone"));
        assertEquals(0, page(10, "u2").length());
        call(() -> {
            bridge.deleteUploadedRecording("u1", "s1");
            return null;
        });
        assertEquals(0, page(10, "u1").length());
    }
}
