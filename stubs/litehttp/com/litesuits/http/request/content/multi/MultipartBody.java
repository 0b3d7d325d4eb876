/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.request.content.multi;

import com.litesuits.http.request.content.HttpBody;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** multipart/form-data of file parts. */
public class MultipartBody extends HttpBody {
    private final String boundary = "----litehttp" + Long.toHexString(System.nanoTime());
    private final List<FilePart> parts = new ArrayList<FilePart>();

    /**
     * Only FilePart is taken here, while LiteHttp's MultipartBody also accepts string, byte and
     * stream parts.
     */
    public MultipartBody addPart(FilePart part) {
        parts.add(part);
        return this;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (FilePart p : parts) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name + "\"; filename=\""
                    + p.file.getName() + "\"\r\nContent-Type: " + p.mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            Files.copy(p.file.toPath(), out);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
