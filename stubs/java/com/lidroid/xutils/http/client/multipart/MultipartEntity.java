// Stand-in for xUtils 2's MultipartEntity, written for this app's calls: a multipart/form-data body.
package com.lidroid.xutils.http.client.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultipartEntity {
    private final List<FormBodyPart> parts = new ArrayList<FormBodyPart>();
    private final String boundary = "xUtilsBoundary" + System.nanoTime();

    public void addPart(FormBodyPart part) {
        parts.add(part);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /** Writes the text fields (name, value pairs) and then the file parts. */
    public void writeTo(OutputStream out, List<String[]> fields) throws IOException {
        for (String[] f : fields) {
            head(out, "form-data; name=\"" + f[0] + "\"", null);
            out.write(f[1].getBytes("UTF-8"));
            out.write("\r\n".getBytes());
        }
        for (FormBodyPart p : parts) {
            head(out, "form-data; name=\"" + p.getName() + "\"; filename=\""
                    + p.getBody().getFilename() + "\"", p.getBody().getMimeType());
            p.getBody().writeTo(out);
            out.write("\r\n".getBytes());
        }
        out.write(("--" + boundary + "--\r\n").getBytes());
    }

    private void head(OutputStream out, String disposition, String type) throws IOException {
        String s = "--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\n"
                + (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n";
        out.write(s.getBytes("UTF-8"));
    }
}
