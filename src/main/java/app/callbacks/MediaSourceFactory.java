/*
 * Builds the extractors for a media uri from its format. It also supplies a parser factory that
 * accepts any text/ mime type and reads the bytes as a UTF-8 string.
 */
package app.callbacks;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import extraction.Extractor;
import extraction.ExtractorFactory;
import format.Format;
import parsing.ParsingExtractor;

/** Makes the extractors of a media source from its format. */
public class MediaSourceFactory {
    public interface ParserFactory {
        boolean supportsFormat(Format format);

        ParsingExtractor.Parser create(Format format);
    }

    /** Reads text formats. */
    public ParserFactory parserFactory = new ParserFactory() {
        @Override
        public boolean supportsFormat(Format format) {
            // Prefix test only: "text/vtt" passes and "video/mp4" does not. A null mimeType
            // throws.
            return format.mimeType.startsWith("text/");
        }

        @Override
        public ParsingExtractor.Parser create(Format format) {
            // Decodes the whole byte array at once; bytes that are not valid UTF-8 become
            // replacement characters.
            return data -> new String(data, StandardCharsets.UTF_8);
        }
    };

    public Extractor[] extractorsFor(Uri uri, Format format) {
        ExtractorFactory factory = new MultiActionListener(0, this, format);
        // No request headers are passed to the loaders.
        return factory.buildLoaders(uri, Collections.emptyMap());
    }
}
