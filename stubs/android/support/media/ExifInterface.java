/*
 * STAND-IN for the support library's ExifInterface (not served), which Picasso reads when it loads
 * a file: it hands on to the platform's own class.
 */
package android.support.media;

import java.io.IOException;

public class ExifInterface extends android.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
