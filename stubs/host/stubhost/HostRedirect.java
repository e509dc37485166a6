package stubhost;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Host part (stand-in for the device's network): makes java.net.URL#openConnection return OkHttp's
 * HttpURLConnection, which speaks PATCH as Android's own does, and sends every request for a
 * "*.example" host or graph.facebook.com to the replacement server at http://127.0.0.1:PORT with the
 * same path and query. The app keeps its URLs.
 *
 * URL.setURLStreamHandlerFactory can be set once per JVM and Robolectric loads classes once per
 * sandbox, so the guard and the port live in system properties; the port is read on every request.
 */
public final class HostRedirect {
    public static final String PORT_PROPERTY = "findmycrush.server.port";
    private static final String INSTALLED_PROPERTY = "findmycrush.redirect.installed";

    private HostRedirect() {}

    public static void install(int port) {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        synchronized (System.class) {
            if (System.getProperty(INSTALLED_PROPERTY) != null) return;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            OkUrlFactory okhttp = new OkUrlFactory(client);
            URL.setURLStreamHandlerFactory(protocol -> {
                if (!protocol.equals("http") && !protocol.equals("https")) return null;
                return new URLStreamHandler() {
                    @Override protected int getDefaultPort() {
                        return protocol.equals("http") ? 80 : 443;
                    }

                    @Override protected URLConnection openConnection(URL url) throws IOException {
                        return open(okhttp, url);
                    }

                    @Override protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                        return open(new OkUrlFactory(client.newBuilder().proxy(proxy).build()), url);
                    }
                };
            });
            System.setProperty(INSTALLED_PROPERTY, "true");
        }
    }

    private static URLConnection open(OkUrlFactory factory, URL url) throws IOException {
        String port = System.getProperty(PORT_PROPERTY);
        String host = url.getHost();
        if (port == null || !(host.endsWith(".example") || host.equals("graph.facebook.com"))) {
            return factory.open(url);
        }
        URLConnection connection = factory.open(new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()));
        connection.setRequestProperty("X-Original-Host", host);
        return connection;
    }
}
