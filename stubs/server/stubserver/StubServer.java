/* Backend stand-in for the tests (a small working replacement of the app's web services, which are not part of
   this project): one JDK HttpServer on 127.0.0.1:80 and an HttpsServer on :443, dispatching on the request path
   whatever the host (the JVM maps every host the app names to 127.0.0.1 through jdk.net.hosts.file). */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Module classes with a static register() method; later modules add their names here. */
    private static final String[] MODULES = {"stubserver.CoreApi", "stubserver.MapApi", "stubserver.AreaApi",
            "stubserver.ListApi", "stubserver.ScenicApi", "stubserver.AudioApi", "stubserver.ZipApi", "stubserver.AccountApi",
            "stubserver.FavoriteApi", "stubserver.FeedbackApi", "stubserver.ToolsApi"};
    /** JVM-wide keys: Robolectric reloads this class in each sandbox, System properties are shared. */
    private static final String RUNNING = "stubserver.running", INSTANCE = "stubserver.instance";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<Object[]> ROUTES = new CopyOnWriteArrayList<Object[]>();
    private static boolean registered;

    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private StubServer() {
    }

    /** Adds a route; the first registered pattern that matches the whole path answers. */
    public static void route(String pathRegex, Handler h) {
        ROUTES.add(new Object[]{Pattern.compile(pathRegex), h});
    }

    public static synchronized void start() {
        if (System.getProperty(RUNNING) != null) return;
        try {
            if (!registered) {
                for (String m : MODULES) Class.forName(m).getMethod("register").invoke(null);
                registered = true;
            }
            SSLContext tls = tls();
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", StubServer::dispatch);
                s.setExecutor(pool);
                s.start();
            }
            System.getProperties().put(INSTANCE, new Object[]{http, https, pool});
            System.setProperty(RUNNING, "true");
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static synchronized void stop() {
        Object[] inst = (Object[]) System.getProperties().remove(INSTANCE);
        System.clearProperty(RUNNING);
        if (inst == null) return;
        ((HttpServer) inst[0]).stop(0);
        ((HttpServer) inst[1]).stop(0);
        ((ExecutorService) inst[2]).shutdownNow();
    }

    private static SSLContext tls() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        // The first TLS provider: under Robolectric that is Conscrypt, whose EC parameters break the JDK's own TLS.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void dispatch(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Call call = null;
            for (Object[] r : ROUTES) {
                Matcher m = ((Pattern) r[0]).matcher(path);
                if (m.matches()) {
                    call = new Call(ex, m);
                    try {
                        ((Handler) r[1]).handle(call);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!call.replied()) call.status(500);
                    }
                    break;
                }
            }
            if (call == null) new Call(ex, null).status(404);
            else if (!call.replied()) call.status(500);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Runs the server on its own: needs -Dstub.keystore, -Dstub.data and rights to bind ports 80 and 443. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
