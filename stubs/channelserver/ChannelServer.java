package channelserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the channel server (login validation, orders, events) and the KSyun report service,
 * which are not rebuilt here: a small HTTP server on the address that the package config names.
 * Each endpoint takes a JSON object and answers {"code":0,"msg":"ok"} ("data" with it for login).
 * Login gives each channel account one stable uid and a fresh token; its extendInfo carries adult
 * and age only for an account given a real-name record by setRealName. Every request is kept, by
 * endpoint, for received(). A test's own call to refuse makes an endpoint answer code 1.
 */
public class ChannelServer {
    private final HttpServer server;
    private final Map<String, Long> uids = new HashMap<>();
    private final Map<String, int[]> realNames = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Set<String> refused = new HashSet<>();

    /**
     * Serves login, order, event and ksyun below the host and port of url.
     */
    public static ChannelServer start(String url) throws IOException {
        URI uri = URI.create(url);
        return new ChannelServer(new InetSocketAddress(uri.getHost(), uri.getPort()));
    }

    private ChannelServer(InetSocketAddress address) throws IOException {
        server = HttpServer.create(address, 0);
        for (String endpoint : new String[]{"login", "order", "event", "ksyun"}) {
            server.createContext("/" + endpoint, exchange -> handle(endpoint, exchange));
        }
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setRealName(String channelUid, int adult, int age) {
        realNames.put(channelUid, new int[]{adult, age});
    }

    public synchronized void refuse(String endpoint, boolean refuse) {
        if (refuse) {
            refused.add(endpoint);
        } else {
            refused.remove(endpoint);
        }
    }

    public synchronized List<JSONObject> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, new ArrayList<>()));
    }

    private void handle(String endpoint, HttpExchange exchange) throws IOException {
        JSONObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JSON.parseObject(in, JSONObject.class);
        }
        byte[] reply = JSON.toJSONString(answer(endpoint, request)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized JSONObject answer(String endpoint, JSONObject request) {
        received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(request);
        JSONObject reply = new JSONObject();
        if (refused.contains(endpoint)) {
            reply.put("code", 1);
            reply.put("msg", endpoint + " refused");
            return reply;
        }
        reply.put("code", 0);
        reply.put("msg", "ok");
        if (endpoint.equals("login")) {
            String channelUid = request.getString("channelUid");
            JSONObject data = new JSONObject();
            data.put("uid", uids.computeIfAbsent(request.getString("channel") + ":" + channelUid, k -> 10001L + uids.size()));
            data.put("accessToken", UUID.randomUUID().toString());
            data.put("channel", request.getString("channel"));
            data.put("channelUid", channelUid);
            JSONObject extendInfo = new JSONObject();
            int[] realName = realNames.get(channelUid);
            if (realName != null) {
                extendInfo.put("adult", realName[0]);
                extendInfo.put("age", realName[1]);
            }
            data.put("extendInfo", extendInfo);
            reply.put("data", data);
        }
        return reply;
    }
}
