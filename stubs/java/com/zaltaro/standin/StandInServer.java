// Stand-in for the game's account server and its pay-config / plug-in download server (not rebuilt here).
// A local com.sun.net.httpserver.HttpServer on 127.0.0.1:${http.proxyPort:-18765}; the SDK's requests reach it
// as proxy requests with absolute URIs and it answers by the URI's path only, from accounts held in memory.
// https URLs reach 127.0.0.1:${https.proxyPort:-18766}, which answers CONNECT and tunnels to an HttpsServer on
// the same handler, with the key of the keystore that the tests trust (javax.net.ssl.trustStore).
package com.zaltaro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static StandInServer running;

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextOpenId = new AtomicInteger(100001);
    private final AtomicInteger nextGuest = new AtomicInteger(1);
    /** Accounts by UserName. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** Last code issued, by phone. */
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final List<String> requests = new ArrayList<String>();
    private volatile boolean payOpen = true;
    private final byte[] plugin;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private static class Account {
        final String userName;
        final String password;
        final int openId;
        final String userType;
        String token;
        String nickName;
        String mobile;

        Account(String userName, String password, int openId, String userType) {
            this.userName = userName;
            this.password = password;
            this.openId = openId;
            this.userType = userType;
            this.nickName = "玩家" + openId;
        }
    }

    private StandInServer() throws Exception {
        plugin = buildPlugin();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18765)), 0);
        server.createContext("/", handler);
        server.setExecutor(executor);
        server.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", handler);
        https.setExecutor(executor);
        https.start();
        final int tlsPort = https.getAddress().getPort();
        final ServerSocket proxy = new ServerSocket(Integer.getInteger("https.proxyPort", 18766), 50,
                InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    executor.execute(() -> tunnel(client, tlsPort));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return tls;
    }

    /** Answers one CONNECT, then carries the tunnel's bytes both ways to the HttpsServer. */
    private void tunnel(Socket client, int tlsPort) {
        try {
            Socket server = new Socket("127.0.0.1", tlsPort);
            InputStream in = client.getInputStream();
            for (int last4 = 0, b; last4 != 0x0d0a0d0a && (b = in.read()) != -1; ) {
                last4 = last4 << 8 | b; // up to the blank line that ends the CONNECT request
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> pipe(server, client));
            pipe(client, server);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies from one socket to the other until either side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException ignored) {
            // the other direction closed the sockets
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Starts the server once (per class loader) and returns the running instance. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
        }
        return running;
    }

    /** The last code issued for that phone, or null. */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    public void setPayOpen(boolean open) {
        payOpen = open;
    }

    /** The absolute URLs received, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** How many requests had this path. */
    public int hits(String path) {
        int n = 0;
        for (String url : requests()) {
            if (path.equals(URI.create(url).getPath())) {
                n++;
            }
        }
        return n;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String url = uri.isAbsolute() ? uri.toString()
                    : (exchange instanceof HttpsExchange ? "https://" : "http://")
                    + exchange.getRequestHeaders().getFirst("Host") + uri;
            synchronized (requests) {
                requests.add(url);
            }
            String path = uri.getPath();
            if ("/apksdk/CommonPayPlugin1.zip".equals(path)) {
                send(exchange, 200, "application/zip", plugin);
                return;
            }
            JSONObject reply;
            if ("/apksdk/commonplugins.txt".equals(path)) {
                reply = pluginsConfig();
            } else if ("/Panda/PayConfig".equals(path)) {
                reply = new JSONObject().put("State", payOpen ? 0 : 1);
            } else {
                Map<String, String> p = params(exchange);
                synchronized (this) {
                    reply = account(path, p);
                }
            }
            if (reply == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Throwable ignored) {
                // headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    /** The account server's answer for path, or null for an unknown path. */
    private JSONObject account(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/Reg/NewTryPlay": {
                int openId = nextOpenId.getAndIncrement();
                String userName = "guest" + nextGuest.getAndIncrement();
                while (accounts.containsKey(userName)) {
                    userName = "guest" + nextGuest.getAndIncrement();
                }
                Account a = new Account(userName, randomPassword(), openId, "1");
                a.token = randomHex(16);
                accounts.put(userName, a);
                return ok("试玩账号创建成功")
                        .put("OpenID", String.valueOf(a.openId))
                        .put("UserName", a.userName)
                        .put("Password", a.password)
                        .put("Token", a.token);
            }
            case "/Login/Do": {
                Account a = accounts.get(p.getOrDefault("UserName", ""));
                if (a == null || !a.password.equals(p.get("Password"))) {
                    return fail("用户名或密码错误");
                }
                a.token = randomHex(16);
                return ok("登录成功")
                        .put("OpenID", String.valueOf(a.openId))
                        .put("Token", a.token)
                        .put("UserType", a.userType);
            }
            case "/Reg/NewSendValidCodeMessage":
            case "/Reg/SendValidCodeMessage": {
                String mobile = p.getOrDefault("Mobile", "").trim();
                if (mobile.isEmpty()) {
                    return fail("手机号不能为空");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("StandInServer: code for " + mobile + " is " + code);
                return ok("验证码已发送");
            }
            case "/Reg/RegOrLogin": {
                String mobile = p.getOrDefault("Mobile", "").trim();
                if (mobile.isEmpty()) {
                    return fail("手机号不能为空");
                }
                if (!validCode(mobile, p.get("Code"))) {
                    return fail("验证码错误");
                }
                Account a = byMobile(mobile);
                if (a == null) {
                    a = new Account(mobile, randomPassword(), nextOpenId.getAndIncrement(), "0");
                    a.mobile = mobile;
                    accounts.put(mobile, a);
                }
                a.token = randomHex(16);
                return ok("登录成功")
                        .put("OpenID", a.openId)
                        .put("Token", a.token)
                        .put("userName", a.userName)
                        .put("password", a.password);
            }
            case "/Reg/GetNickName": {
                Account a = accounts.get(p.getOrDefault("UserName", ""));
                if (a == null) {
                    return fail("用户不存在");
                }
                return ok("获取成功").put("NickName", a.nickName);
            }
            case "/User/UpdateNickName": {
                Account a = accounts.get(p.getOrDefault("UserName", ""));
                String nickName = p.getOrDefault("NickName", "").trim();
                if (a == null) {
                    return fail("用户不存在");
                }
                if (nickName.isEmpty()) {
                    return fail("昵称不能为空");
                }
                a.nickName = nickName;
                return ok("修改成功");
            }
            case "/User/GameBindMobilePhone": {
                Account a = accounts.get(p.getOrDefault("UserName", ""));
                String mobile = p.getOrDefault("Mobile", "").trim();
                if (a == null) {
                    return fail("用户不存在");
                }
                if (mobile.isEmpty()) {
                    return fail("手机号不能为空");
                }
                if (!validCode(mobile, p.get("Code"))) {
                    return fail("验证码错误");
                }
                Account owner = byMobile(mobile);
                if (owner != null && owner != a) {
                    return fail("该手机号已绑定其他账号");
                }
                a.mobile = mobile;
                return ok("绑定成功");
            }
            case "/Email/SendForBindQQ": {
                Account a = accounts.get(p.getOrDefault("UserName", ""));
                String qq = p.getOrDefault("QQ", "").trim();
                if (a == null) {
                    return fail("用户不存在");
                }
                if (qq.isEmpty()) {
                    return fail("QQ号不能为空");
                }
                return ok("绑定邮件已发送至 " + qq + "@qq.com");
            }
            default:
                return null;
        }
    }

    private boolean validCode(String mobile, String code) {
        String issued = codes.get(mobile);
        return issued != null && code != null && issued.equals(code.trim());
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("RetCode", 0).put("RetMsg", msg);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("RetCode", 1).put("RetMsg", msg);
    }

    private JSONObject pluginsConfig() throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plugin)));
        JSONObject entry = new JSONObject()
                .put("name", "CommonPayPlugin")
                .put("version", "1")
                .put("size", (long) plugin.length)
                .put("md5", md5);
        return new JSONObject().put("plugins", new JSONArray().put(entry));
    }

    /** A small zip with one entry, made at start. */
    private static byte[] buildPlugin() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("plugin.txt"));
            zip.write("CommonPayPlugin stand-in, version 1\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Query string and form-encoded body params; names are matched ignoring case. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        decode(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
        }
        decode(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    private String randomPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
