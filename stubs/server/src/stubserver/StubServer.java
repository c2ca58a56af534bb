// Local replacement of the app's server, written from the app's requests: an HTTPS server on
// localhost with the OAuth 2 endpoints (/oauth/...) and the REST API (/rest/...) the app calls.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Usage from tests: {@code StubServer server = StubServer.start(443);} then
 * {@code HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());},
 * seed or inspect {@link #store}, and {@link #stop()} at the end. Every /rest/ request needs an
 * access token obtained through /oauth/authorize and /oauth/token (see {@link OAuth}).
 * By hand: {@code java -cp <classes>:gson.jar stubserver.StubServer [port]}.
 */
public final class StubServer {

    /** The single account's data; tests may change it between requests. */
    public final Store store = new Store();

    private final OAuth oauth = new OAuth();
    private final RestApi rest = new RestApi(store, oauth);
    private final HttpsServer server;
    private final ExecutorService executor;
    private volatile boolean verbose;

    private static KeyStore keyStore;
    private static char[] keyPassword;

    private StubServer(final int port) throws IOException, GeneralSecurityException, InterruptedException {
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), keyPassword);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        executor = Executors.newCachedThreadPool(r -> {
            final Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at this port (0 picks a free one). */
    public static StubServer start(final int port) throws IOException {
        try {
            return new StubServer(port);
        } catch (final GeneralSecurityException | InterruptedException e) {
            throw new IOException("TLS setup failed", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The OAuth side, for tests that expire or revoke tokens. */
    public OAuth oauth() {
        return oauth;
    }

    /** A client context that trusts this server's certificate (CN=localhost, SAN localhost and 127.0.0.1). */
    public SSLContext sslContext() {
        try {
            final KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("localhost", keyStore().getCertificate("localhost"));
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        } catch (final GeneralSecurityException | IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * A self-signed certificate made once per JVM with the JDK's keytool, in a temporary PKCS12
     * file with a random password.
     */
    private static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException, InterruptedException {
        if (keyStore == null) {
            final byte[] random = new byte[18];
            new SecureRandom().nextBytes(random);
            final char[] password = Base64.getUrlEncoder().encodeToString(random).toCharArray();
            final Path dir = Files.createTempDirectory("stubserver");
            final Path file = dir.resolve("localhost.p12");
            final Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", new String(password), "-keypass", new String(password))
                    .redirectErrorStream(true).start();
            final String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            final KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                ks.load(in, password);
            }
            Files.delete(file);
            Files.delete(dir);
            keyStore = ks;
            keyPassword = password;
        }
        return keyStore;
    }

    private void handle(final HttpExchange exchange) {
        final Call call = new Call(exchange);
        try {
            if (call.path.startsWith("oauth/")) {
                oauth.handle(call);
            } else if (call.path.equals("rest") || call.path.startsWith("rest/")) {
                rest.handle(call);
            } else {
                call.fail(404, null, "Nothing here; the API is under /rest/ and /oauth/");
            }
        } catch (final Exception e) {
            final Store.Failure f = e instanceof Store.Failure ? (Store.Failure) e : new Store.Failure(500, null, String.valueOf(e));
            if (verbose && f != e) {
                e.printStackTrace();
            }
            try {
                call.fail(f.status, f.errorCode, f.getMessage());
            } catch (final IOException | RuntimeException ignored) {
                // the client went away, or the answer had started already
            }
        } finally {
            if (verbose) {
                System.err.println(call.method + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
            }
            exchange.close();
        }
    }

    public static void main(final String[] args) throws IOException, InterruptedException {
        final StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        server.verbose = true;
        System.err.println("Serving https://localhost:" + server.port() + "/rest/ and /oauth/ (Ctrl-C stops)");
        Thread.currentThread().join();
    }
}
