/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Downloads the answer into a file, reporting progress through onLoading. */
public class FileRequest extends AbstractRequest<File> {
    private final File file;

    public FileRequest(String url, String path) {
        super(url, null);
        file = new File(path);
    }

    @Override
    public File readResult(InputStream in, long total) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long len = 0, last = 0;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                len += n;
                long now = System.currentTimeMillis();
                if (now - last >= 200) {
                    notifyLoading(total, len);
                    last = now;
                }
            }
            notifyLoading(total, len);
        } finally {
            out.close();
        }
        return file;
    }

    @Override
    protected File parse(String body) {
        return file;
    }
}
