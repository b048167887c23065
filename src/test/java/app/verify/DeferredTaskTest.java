/*
 * Robolectric tests of DeferredTask, one per kind: the kind given to the constructor picks what
 * run does with its payload. Kind 2 is checked end to end with a real font file built on the fly,
 * whose typeface and metadata come back through the loader's callback. The other kinds are checked
 * by the state or effects their payloads record.
 */
package app.verify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.activity.ActivityTask;
import app.activity.PendingAction;
import app.analytics.MetadataRepo;
import app.analytics.WorkItem;
import app.emoji.FontLoader;
import app.emojiinit.LoadCallback;
import app.engine.EngineSetup;
import app.fonts.FontProviderHelper;
import app.tasks.FontInfo;

import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.platform.s_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeferredTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what a font load reports. */
    private static final class Recorder implements LoadCallback {
        MetadataRepo loaded;
        Throwable failed;

        @Override
        public void onLoaded(MetadataRepo metadataRepo) {
            loaded = metadataRepo;
        }

        @Override
        public void onFailed(Throwable throwable) {
            failed = throwable;
        }
    }

    /**
     * AndroidClock.ttf (a font on the test class path) with a 'meta' table added whose 'Emji' map
     * holds 0x01020304.
     */
    private File emojiFont() throws IOException {
        byte[] clock;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
            clock = in.readAllBytes();
        }
        ByteBuffer font = ByteBuffer.wrap(clock);
        // The table count sits at byte 4 of the 12-byte offset table that starts every font file.
        int tables = font.getShort(4);
        // Leaves room for the font, one more 16-byte table record and the 32-byte added table.
        ByteBuffer b = ByteBuffer.allocate(clock.length + 16 + 32);
        // Copies the offset table, then writes the raised table count at its absolute offset,
        // which leaves the position at 12.
        b.put(clock, 0, 12).putShort(4, (short) (tables + 1));
        // The records stay sorted by tag; each table moves down by the added record's 16 bytes.
        for (int i = 0, record = 12; i < tables; i++, record += 16) {
            // The added record goes just before the first original record whose tag sorts after
            // it. Once it is written, the output runs 16 bytes ahead of record, so it is written
            // only once.
            if (font.getInt(record) > 0x6D657461 && b.position() == record) {
                // Its table lies after the whole shifted font: 12 + (tables + 1) × 16 plus the
                // rest of the original is clock.length + 16. The checksum is 0 and the length is
                // 32.
                b.putInt(0x6D657461).putInt(0).putInt(clock.length + 16).putInt(32);
            }
            b.putInt(font.getInt(record)).putInt(font.getInt(record + 4));
            b.putInt(font.getInt(record + 8) + 16).putInt(font.getInt(record + 12));
        }
        // Copies everything after the original directory, the tables themselves, unchanged.
        b.put(clock, 12 + tables * 16, clock.length - 12 - tables * 16);
        // The added table's 16-byte header: version 1, flags 0, a zero field, and one data map.
        b.putInt(1).putInt(0).putInt(0).putInt(1);
        // The single map: its tag, data at offset 28 from the table start (16 header bytes + 12
        // map bytes), 4 bytes long.
        b.putInt(0x456D6A69).putInt(28).putInt(4);
        b.putInt(0x01020304);
        File file = tmp.newFile("emoji.ttf");
        Files.write(file.toPath(), b.array());
        return file;
    }

    /**
     * Runs kind 2 on a FontLoader for the file and returns what its callback heard. The loader
     * clears its callback after reporting, which the assertion checks.
     */
    private Recorder load(File font) {
        FontLoader loader = new FontLoader(app, new FontProviderHelper(), Uri.fromFile(font));
        Recorder recorder = new Recorder();
        loader.callback = recorder;
        new DeferredTask(2, loader).run();
        assertNull(loader.callback);
        return recorder;
    }

    /**
     * Kind 0 runs with a WorkItem payload and throws NullPointerException on a null one.
     */
    @Test
    public void kind0ChecksItsPayload() {
        new DeferredTask(0, new WorkItem()).run();
        assertThrows(NullPointerException.class, () -> new DeferredTask(0, null).run());
    }

    /**
     * Kind 1 shows the toast held in DataHolder.second, and shows nothing when that field is null.
     */
    @Test
    public void kind1ShowsTheHeldToast() {
        DataHolder holder = new DataHolder(0, 0);
        holder.second = null;
        new DeferredTask(1, holder).run();
        assertEquals(0, ShadowToast.shownToastCount());

        Toast toast = Toast.makeText(app, "hi", Toast.LENGTH_SHORT);
        holder.second = toast;
        new DeferredTask(1, holder).run();
        assertSame(toast, ShadowToast.getLatestToast());
    }

    // Native graphics tell a font from a file that is none; the default mode can't.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kind2LoadsTheFontAndItsMetadata() throws IOException {
        Recorder recorder = load(emojiFont());
        assertNull(recorder.failed);
        assertNotSame(Typeface.DEFAULT, recorder.loaded.typeface);
        // The typeface is a real font: text measures differently in it than in the default
        // typeface.
        Paint paint = new Paint();
        paint.setTypeface(recorder.loaded.typeface);
        float clockWidth = paint.measureText("12:30");
        paint.setTypeface(Typeface.DEFAULT);
        assertNotEquals(paint.measureText("12:30"), clockWidth, 0.01f);
        // The metadata is exactly the 4-byte data of the map that emojiFont added.
        assertEquals(4, recorder.loaded.metadata.remaining());
        assertEquals(0x01020304, recorder.loaded.metadata.getInt(0));
    }

    /**
     * A missing file fails with a message holding the not-found result code in parentheses. 64
     * zero bytes fail as a file the platform can't open, and neither case gives a repo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kind2ReportsAMissingOrUnreadableFont() throws IOException {
        Recorder missing = load(new File(tmp.getRoot(), "gone.ttf"));
        assertTrue(missing.failed.getMessage().contains("(" + FontInfo.RESULT_FONT_NOT_FOUND + ")"));
        assertNull(missing.loaded);

        File notAFont = tmp.newFile("plain.ttf");
        Files.write(notAFont.toPath(), new byte[64]);
        Recorder unreadable = load(notAFont);
        assertEquals("Unable to open file.", unreadable.failed.getMessage());
        assertNull(unreadable.loaded);
    }

    /**
     * With no callback set on the loader, kind 2 ends before the helper fetches the font.
     */
    @Test
    public void kind2WithoutCallbackFetchesNothing() throws IOException {
        boolean[] fetched = {false};
        FontProviderHelper helper = new FontProviderHelper() {
            @Override
            public FontInfo fetchFont(Context context, Uri uri) {
                fetched[0] = true;
                return super.fetchFont(context, uri);
            }
        };
        new DeferredTask(2, new FontLoader(app, helper, Uri.fromFile(emojiFont()))).run();
        assertFalse(fetched[0]);
    }

    /**
     * Kind 3 with no started activities sends ON_PAUSE then ON_STOP and sets both flags; with
     * startedCounter 1 it sends only ON_PAUSE.
     */
    @Test
    public void kind3SendsPauseThenStopWhenNothingRuns() {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        new DeferredTask(3, owner).run();
        assertEquals(List.of(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), owner.registry.events);
        assertTrue(owner.pauseSent && owner.stopSent);

        ProcessLifecycleOwner started = new ProcessLifecycleOwner();
        started.startedCounter = 1;
        new DeferredTask(3, started).run();
        assertEquals(List.of(Lifecycle.Event.ON_PAUSE), started.registry.events);
        assertFalse(started.stopSent);
    }

    /**
     * Kind 4 runs a PendingAction's job once even though it is run twice, and kind 5 runs an
     * ActivityTask's job. Kind 6 leaves its payload's flag FALSE, and kind 7 sets
     * fontManagerPrefetched on the engine loader's flutterJni.
     */
    @Test
    public void kinds4To7RunTheirJobs() {
        List<String> ran = new ArrayList<>();
        PendingAction action = new PendingAction(() -> ran.add("pending"));
        new DeferredTask(4, action).run();
        new DeferredTask(4, action).run();
        new DeferredTask(5, new ActivityTask(() -> ran.add("task"))).run();
        assertEquals(List.of("pending", "task"), ran);

        s_2 views = new s_2();
        new DeferredTask(6, views).run();
        assertEquals(Boolean.FALSE, views.flag);
        EngineSetup engine = new EngineSetup(new FlutterLoader());
        new DeferredTask(7, engine).run();
        assertTrue(engine.loader.flutterJni.fontManagerPrefetched);
    }

    /**
     * Kind 8 recreates a running activity: after idling, the controller holds a new instance.
     */
    @Test
    public void defaultRecreatesARunningActivityOnly() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity first = controller.get();
        new DeferredTask(8, first).run();
        shadowOf(Looper.getMainLooper()).idle();
        Activity second = controller.get();
        assertNotSame(first, second);

        // Once the activity is finishing, it is not recreated, so the controller still holds it.
        second.finish();
        new DeferredTask(8, second).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, controller.get());
    }
}
