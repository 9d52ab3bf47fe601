// Stand-in for xUtils 2's FileBody, written for this app's calls: a file sent as a multipart part.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends a file as one multipart part; unlike xUtils, getMimeType here appends the charset to the
 * type.
 */
public class FileBody {
    private final File file;
    private final String filename;
    private final String mimeType;
    private final String charset;

    public FileBody(File file, String filename, String mimeType, String charset) {
        this.file = file;
        this.filename = filename != null ? filename : file.getName();
        this.mimeType = mimeType != null ? mimeType : "application/octet-stream";
        this.charset = charset;
    }

    public String getFilename() {
        return filename;
    }

    public String getMimeType() {
        return charset == null ? mimeType : mimeType + "; charset=" + charset;
    }

    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
