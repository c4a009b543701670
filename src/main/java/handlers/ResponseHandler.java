/*
 * Finishes a backdrop request for a ShareThemeCache: it clears loading, stores only a backdrops
 * answer, marks loaded for any non-null answer, then runs the queued tasks.
 */
package handlers;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

import app.qr.ShareThemeCache;

/** Fills a ShareThemeCache from the backdrops answer (kind 14) and runs its queued tasks. */
public class ResponseHandler implements RequestDelegate {
    private final ShareThemeCache cache;

    public ResponseHandler(ShareThemeCache cache, int kind) {
        this.cache = cache;
    }

    @Override
    public void run(TLObject response, TLRPC.TL_error error) {
        cache.loading = false;
        if (response instanceof TLRPC.TL_messages_shareThemeBackdrops) {
            cache.backdrops = (TLRPC.TL_messages_shareThemeBackdrops) response;
        }
        cache.loaded = response != null;
        // The queue is copied and cleared before the run, so a task that queues another puts it in
        // the fresh queue, not this loop.
        ArrayList<Runnable> tasks = new ArrayList<>(cache.pendingTasks);
        cache.pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
