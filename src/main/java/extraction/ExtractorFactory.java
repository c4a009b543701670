/*
 * Builds an array of extractors for a URI and its request headers.
 */
package extraction;

import android.net.Uri;

import java.util.Map;

public interface ExtractorFactory {
    Extractor[] buildLoaders(Uri uri, Map<String, String> headers);
}
