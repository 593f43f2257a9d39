package app.bridge;

import android.view.PointerIcon;
import android.view.View;
import channel.CallResult;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import messaging.CallHandler;
import methodcall.ResponseCallback;

/**
 * Kind 23 serves the spell-check channel and kind 21 the mouse-cursor channel of the adapter in
 * target; the adapter's own target is the method handler (a SpellChecker, or the View whose
 * pointer icon is set). As a cache of animation files, target is the cache folder.
 */
public final class MultiRoleHandler implements CallHandler {
    /** Checks the spelling of a text and answers through the result. */
    public interface SpellChecker {
        void initiateSpellCheck(String locale, String text, CallResult result);
    }

    public final int kind;
    public final Object target;

    public MultiRoleHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onMethodCall(ResponseCallback call, CallResult result) {
        // Target must be a MultiRoleAdapter here. The cast comes before the try, so a wrong type
        // throws instead of becoming an error reply.
        Object handler = ((MultiRoleAdapter) target).target;
        // Every kind other than 23 is handled as the cursor channel.
        String served = kind == 23 ? "SpellCheck.initiateSpellCheck" : "activateSystemCursor";
        // Without a method handler no method is served.
        if (handler == null || !served.equals(call.method)) {
            result.notImplemented();
            return;
        }
        // Wrong argument shapes (bad casts, missing items, null cursor) become an "error" reply
        // instead of escaping.
        try {
            if (kind == 23) {
                // A list with the locale first, then the text; the checker answers through result
                // itself.
                List<?> args = (List<?>) call.value;
                ((SpellChecker) handler).initiateSpellCheck((String) args.get(0), (String) args.get(1), result);
            } else {
                View view = (View) handler;
                // A missing "kind" makes cursorType switch on null, which throws and is answered
                // as an error.
                String cursor = (String) ((Map<?, ?>) call.value).get("kind");
                view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), cursorType(cursor)));
                result.success(true);
            }
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /**
     * Unknown names fall back to the arrow.
     */
    private static int cursorType(String cursor) {
        switch (cursor) {
            case "click": return PointerIcon.TYPE_HAND;
            case "text": return PointerIcon.TYPE_TEXT;
            case "forbidden": return PointerIcon.TYPE_NO_DROP;
            case "grab": return PointerIcon.TYPE_GRAB;
            case "grabbing": return PointerIcon.TYPE_GRABBING;
            case "help": return PointerIcon.TYPE_HELP;
            case "move": return PointerIcon.TYPE_ALL_SCROLL;
            case "precise": return PointerIcon.TYPE_CROSSHAIR;
            case "wait": return PointerIcon.TYPE_WAIT;
            case "none": return PointerIcon.TYPE_NULL;
            default: return PointerIcon.TYPE_ARROW;
        }
    }

    public File cacheDir() {
        File dir = (File) target;
        // Runs on every call; a failure to create the folder is not reported here and surfaces
        // when the file is written.
        dir.mkdirs();
        return dir;
    }

    /** The cache file of a URL: its word characters, shortened with a hash when too long. */
    public static String cacheFileName(String url, FileExtension extension, boolean isTemp) {
        String name = url.replaceAll("\\W+", "");
        // Over 200 chars it becomes the hex hash (at most 8 chars) plus the last 180, so at most
        // 188.
        if (name.length() > 200) name = Integer.toHexString(url.hashCode()) + name.substring(name.length() - 180);
        return "anim_cache_" + name + (isTemp ? ".temp" : "") + extension.suffix;
    }

    /** Copies the stream into the URL's temporary cache file and closes it. */
    public File writeTempFile(String url, InputStream stream, FileExtension extension) throws IOException {
        // Always the .temp name, so the same URL overwrites its earlier temp file.
        File file = new File(cacheDir(), cacheFileName(url, extension, true));
        // Both streams are closed even when the copy fails; a partial file is then left in place.
        try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        return file;
    }
}
