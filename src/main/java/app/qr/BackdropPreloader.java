/*
 * Renders each share backdrop's two-colour diagonal gradient into a 64×64 tile. Tiles are cached
 * statically by backdrop id for the life of the process. preload fills the cache in advance, and
 * get renders on demand.
 */
package app.qr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.LongSparseArray;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/** Renders each backdrop's gradient once into a small bitmap. */
public class BackdropPreloader {
    private static final LongSparseArray<Bitmap> tiles = new LongSparseArray<>();

    public static void preload(ArrayList<TLRPC.TL_shareBackdrop> list) {
        // A null list is treated as empty.
        for (int i = 0; list != null && i < list.size(); i++) {
            get(list.get(i));
        }
    }

    /**
     * Synchronized so the check and the put are atomic, and two threads cannot both render the
     * same id.
     */
    public static synchronized Bitmap get(TLRPC.TL_shareBackdrop b) {
        Bitmap tile = tiles.get(b.id);
        if (tile == null) {
            tile = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            // The gradient runs from color1 at the top-left corner to color2 at the bottom-right.
            paint.setShader(new LinearGradient(0, 0, 64, 64, b.color1, b.color2, Shader.TileMode.CLAMP));
            new Canvas(tile).drawRect(0, 0, 64, 64, paint);
            // Tiles are never evicted, so a backdrop whose colours change under the same id keeps
            // its old tile.
            tiles.put(b.id, tile);
        }
        return tile;
    }
}
