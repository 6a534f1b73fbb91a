package com.norrarel.engine3dviewer.util.android;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Lets java.net.URL read assets:// and content:// through ContentUtils. Every other scheme gets
 * null, so the JDK's own handlers stay in charge of it.
 */
public class AndroidURLStreamHandlerFactory implements URLStreamHandlerFactory {

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"assets".equals(protocol) && !"content".equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        return ContentUtils.getInputStream(Uri.parse(url.toString()));
                    }
                };
            }
        };
    }
}
