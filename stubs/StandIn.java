// A plain stand-in for the token server (tokens-one.example) and the report server (reports-two.example),
// which can't be had here: HTTPS on this machine's port 443 for both names (stubs/hosts points them here).
// /ana_con_token.php answers with the text given when it starts (nothing by default); both paths print each
// request. Its key, for both names, is made with keytool when it starts: target/stub.p12, which the app's runs trust.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final HttpsServer server;

    public StandIn(String answer) throws Exception {
        File key = new File("target/stub.p12");
        char[] password = "changeit".toCharArray();
        key.getParentFile().mkdirs();
        if (!key.exists()) {
            new ProcessBuilder("keytool", "-genkeypair", "-keystore", key.getPath(), "-storepass", "changeit", "-keyalg", "RSA",
                    "-dname", "CN=stand-in", "-ext", "SAN=dns:tokens-one.example,dns:reports-two.example").inheritIO().start().waitFor();
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(key), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/ana_con_token.php", exchange -> reply(exchange, answer));
        server.createContext("/server/toap.php", exchange -> reply(exchange, ""));
        server.start();
    }

    private void reply(HttpExchange exchange, String text) throws IOException {
        String request = exchange.getRequestURI().toString();
        System.out.println("stand-in got " + request);
        requests.add(request);
        exchange.sendResponseHeaders(200, 0);
        exchange.getResponseBody().write(text.getBytes("UTF-8"));
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        new StandIn(args.length > 0 ? args[0] : "");
    }
}
