/*
 * Turns a byte array into a string, or fails with IOException.
 */
package extraction;

import java.io.IOException;

public interface Extractor {
    String read(byte[] data) throws IOException;
}
