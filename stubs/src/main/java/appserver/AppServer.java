// Stand-in for the game's app server, which can't be had here: it keeps the set of registered
// GCM ids, taken from POSTs of the form field regId to /register and /unregister, and prints each
// change. It listens on loopback only. Start it by itself with
//   java -cp stubs/target/classes appserver.AppServer PORT
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
    private final HttpServer server;
    private final Set<String> ids = ConcurrentHashMap.newKeySet();

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", exchange -> handle(exchange, true));
        server.createContext("/unregister", exchange -> handle(exchange, false));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Set<String> ids() {
        return ids;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean register) throws IOException {
        String regId = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.startsWith("regId=")) {
                    regId = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                }
            }
        }
        int status = 400;
        if (regId != null && !regId.isEmpty()) {
            if (register ? ids.add(regId) : ids.remove(regId)) {
                System.out.println((register ? "registered " : "unregistered ") + regId);
            }
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        AppServer appServer = new AppServer(Integer.parseInt(args[0]));
        System.out.println("app server on " + appServer.server.getAddress());
    }
}
