/*
 * Runs one of several unrelated deferred jobs, chosen by an integer kind, and casts payload to the
 * type that kind expects, so a kind paired with the wrong payload type throws ClassCastException.
 * Kind 2 loads emoji font metadata: it fetches font info, builds a typeface and a memory-mapped
 * font file, reads the metadata into a MetadataRepo, and reports success or failure to the
 * loader's callback under the loader's lock. Kind 3 sends process-level pause and stop events from
 * activity counters. Any kind without its own case recreates an Activity, on older API levels
 * through a reflective relaunch.
 */
package app.verify;

import app.activity.ActivityTask;
import app.activity.PendingAction;
import app.analytics.MetadataRepo;
import app.analytics.WorkItem;
import app.checks.NullChecks;
import app.emoji.FontLoader;
import app.emojiinit.LoadCallback;
import app.engine.EngineSetup;
import app.fonts.FontProviderHelper;
import app.metadata.FontCompat;
import app.recreate.ActivityRecreator;
import app.recreate.LifecycleCheckCallbacks;
import app.tasks.DispatchRunnable;
import app.tasks.FontInfo;
import app.typeface.TypefaceHelper;
import app.util.FontUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.flutter.plugin.platform.s_2;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

public final class DeferredTask implements Runnable {
    /**
     * Values 0 to 7 each have their own case; any other value, negative ones included, falls to
     * the activity-recreate default.
     */
    public final int kind;
    public final Object payload;

    public DeferredTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((WorkItem) payload).getClass();
                return;
            case 1:
                // The payload is a DataHolder whose second slot holds the Toast; a null Toast
                // shows nothing.
                Toast toast = (Toast) ((DataHolder) payload).second;
                if (toast != null) {
                    toast.show();
                    return;
                }
                return;
            case 2:
                FontLoader fontLoader = (FontLoader) payload;
                // A loader with no callback is skipped before any font work is done.
                synchronized (fontLoader.lock) {
                    if (fontLoader.callback == null) {
                        return;
                    }
                }
                try {
                    // A result code other than RESULT_OK throws here, and the outer catch turns
                    // that into onFailed.
                    FontInfo fontInfo = fontLoader.fetchFont();
                    int resultCode = fontInfo.resultCode;
                    if (resultCode == 2) {
                        synchronized (fontLoader.lock) {
                        }
                    }
                    if (resultCode != FontInfo.RESULT_OK) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadataRepo;
                    try {
                        // Trace sections nest: this outer one ends at the end of the try on
                        // success or in its catch on failure. Each inner section ends in its own
                        // finally or catch, so every begin is matched on every path.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontProviderHelper helper = fontLoader.helper;
                        Context context = fontLoader.context;
                        helper.getClass();
                        FontInfo[] fonts = new FontInfo[]{fontInfo};
                        Trace.beginSection(FontUtils.sectionName("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            // The typeface is built from a one-element array holding only the
                            // fetched font, with style 0.
                            typeface = TypefaceHelper.impl.createFromFontInfo(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer mappedBuffer = FontUtils.mapFile(fontLoader.context, fontInfo.uri);
                        // Both the typeface and the mapped buffer are required; if either is null,
                        // the catch path calls onFailed.
                        if (mappedBuffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new MetadataRepo(typeface, FontCompat.readMetadata(mappedBuffer));
                        } catch (Throwable th) {
                            Trace.endSection();
                            throw th;
                        }
                        Trace.endSection();
                    } catch (Throwable th2) {
                        Trace.endSection();
                        throw th2;
                    }
                    Trace.endSection();
                    synchronized (fontLoader.lock) {
                        // The callback is read again under the lock instead of reusing the earlier
                        // check, so a callback that is null by now is skipped.
                        LoadCallback loadCallback = fontLoader.callback;
                        if (loadCallback != null) {
                            loadCallback.onLoaded(metadataRepo);
                        }
                    }
                    // cleanUp runs after success and after failure alike.
                    fontLoader.cleanUp();
                    return;
                } catch (Throwable th3) {
                    // Any Throwable from the fetch, the typeface build or the metadata read ends
                    // here.
                    synchronized (fontLoader.lock) {
                        LoadCallback failedCallback = fontLoader.callback;
                        if (failedCallback != null) {
                            failedCallback.onFailed(th3);
                        }
                    }
                    fontLoader.cleanUp();
                    return;
                }
            case 3:
                ProcessLifecycleOwner processOwner = (ProcessLifecycleOwner) payload;
                NullChecks.checkParameter(processOwner, "this$0");
                LifecycleRegistry registry = processOwner.registry;
                // ON_STOP is sent only once pauseSent is set, and pauseSent is set together with
                // ON_PAUSE here, so this block never sends stop without pause having been sent.
                if (processOwner.resumedCounter == 0) {
                    processOwner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // Stop needs zero started activities and a pause already sent, whether in this run
                // or an earlier one.
                if (processOwner.startedCounter == 0 && processOwner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    processOwner.stopSent = true;
                    return;
                }
                return;
            case 4:
                PendingAction pendingAction = (PendingAction) payload;
                NullChecks.checkParameter(pendingAction, "this$0");
                // The runnable is cleared only after it returns, so a second run does nothing. A
                // runnable that throws stays set.
                Runnable runnable = pendingAction.runnable;
                if (runnable != null) {
                    runnable.run();
                    pendingAction.runnable = null;
                    return;
                }
                return;
            case 5:
                ActivityTask.execute((ActivityTask) payload);
                return;
            case 6:
                ((s_2) payload).i(false);
                return;
            case 7:
                ((EngineSetup) payload).loader.flutterJni.prefetchDefaultFontManager();
                return;
            default:
                Activity activity = (Activity) payload;
                // A finishing activity is left alone.
                if (!activity.isFinishing()) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate();
                        return;
                    }
                    // Only API levels O and O_MR1 take the reflective requestRelaunch path. Levels
                    // below O go through the same checks but call recreate.
                    boolean needsRelaunch = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1;
                    Method requestRelaunchMethod = ActivityRecreator.requestRelaunchMethod;
                    // Without the reflective members this path needs, control skips to the plain
                    // recreate at the end.
                    if ((!needsRelaunch || requestRelaunchMethod != null)
                            && (ActivityRecreator.performStopMethod != null || ActivityRecreator.performStopFallbackMethod != null)) {
                        try {
                            // A null token or a null activity thread falls through to the plain
                            // recreate.
                            Object token = ActivityRecreator.tokenField.get(activity);
                            if (token != null) {
                                Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                                if (activityThread != null) {
                                    Application application = activity.getApplication();
                                    LifecycleCheckCallbacks callbacks = new LifecycleCheckCallbacks(activity);
                                    // The callbacks are registered and the code-12 message with
                                    // the token is posted before the relaunch or recreate is
                                    // triggered.
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    Handler handler = ActivityRecreator.mainHandler;
                                    handler.post(new DispatchRunnable(callbacks, 12, token));
                                    try {
                                        if (needsRelaunch) {
                                            // Nine arguments with the token first; the others are
                                            // nulls, 0 and false in the order the reflective
                                            // method takes.
                                            Object[] args = new Object[]{token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE};
                                            requestRelaunchMethod.invoke(activityThread, args);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        // Posted in finally, so it is queued even when invoke
                                        // throws.
                                        handler.post(new DispatchRunnable(application, 13, callbacks));
                                    }
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                            // fall back to a plain recreate below
                        }
                    }
                    activity.recreate();
                    return;
                }
                return;
        }
    }
}
