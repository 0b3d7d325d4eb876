/* Backend stand-in for the tests: reads the stub server's own JSON data files (folder in -Dstub.data). */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Data {
    private Data() {
    }

    /** A file under the data folder. */
    public static File file(String name) {
        return new File(System.getProperty("stub.data", "stubs/server/data"), name);
    }

    /** A JSON data file (name relative to the data folder) read by Gson as t. */
    public static <T> T load(String name, Type t) {
        try (Reader r = Files.newBufferedReader(file(name).toPath(), StandardCharsets.UTF_8)) {
            return StubServer.GSON.fromJson(r, t);
        } catch (IOException e) {
            throw new IllegalStateException("stub data " + name, e);
        }
    }
}
