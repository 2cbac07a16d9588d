/*
 * Stand-in for the app's server behind AppConfig's base url: answers
 * POST App/getLatestUserProtocol on 127.0.0.1 with {code, msg, data}, where data
 * ({versionId, protocolList:[{protocolName, protocol, businessType, isUpdate}]}) is read from the
 * JSON data file the server is started with, on every request (so a changed file is served at once).
 * Any other path answers 404.
 */
package protocolserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ProtocolServer {

    public static final String PATH = "/App/getLatestUserProtocol";

    private final HttpServer mServer;
    private final File mDataFile;

    private ProtocolServer(File dataFile) throws IOException {
        mDataFile = dataFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a server on a free port of 127.0.0.1 serving the given data file. */
    public static ProtocolServer start(File dataFile) throws IOException {
        return new ProtocolServer(dataFile);
    }

    /** The base url to give AppConfig, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        int status;
        JsonObject answer = new JsonObject();
        if (!PATH.equals(exchange.getRequestURI().getPath()) || !"POST".equals(exchange.getRequestMethod())) {
            status = 404;
            answer.addProperty("code", 404);
            answer.addProperty("msg", "not found");
        } else {
            status = 200;
            String text = new String(Files.readAllBytes(mDataFile.toPath()), StandardCharsets.UTF_8);
            answer.addProperty("code", 0);
            answer.addProperty("msg", "success");
            answer.add("data", JsonParser.parseString(text).getAsJsonObject());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: ProtocolServer <data file>; prints its base url. */
    public static void main(String[] args) throws IOException {
        ProtocolServer server = start(new File(args.length > 0 ? args[0] : "stubs/protocol.json"));
        System.out.println(server.baseUrl());
    }
}
