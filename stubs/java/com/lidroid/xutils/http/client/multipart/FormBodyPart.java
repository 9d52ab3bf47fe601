// Stand-in for xUtils 2's FormBodyPart, written for this app's calls: a named file part.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

public class FormBodyPart {
    private final String name;
    private final FileBody body;

    public FormBodyPart(String name, FileBody body) {
        this.name = name;
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public FileBody getBody() {
        return body;
    }
}
