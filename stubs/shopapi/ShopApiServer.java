/*
 * Stands in for the shop's server, which can't be had here: /shopkeeper/shopapi.php (all calls of
 * the app) and the back office's /shopkeeper/pms.php, served over HTTPS for pos.example,
 * api.example and backend.example. Shops and their sales come from a data file (stubs/shops.txt);
 * app users are stored in memory as insertappuser and updateop run. Every answer is computed from
 * that data.
 *
 * Alone: java -Djavax.net.ssl.keyStore=stubs/shopapi.p12 -Djavax.net.ssl.keyStorePassword=shopapi
 *        -cp target/test-classes shopapi.ShopApiServer stubs/shops.txt [port]
 */
package shopapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class ShopApiServer {

    static final String WRONG_LOGIN = "username or mobile no or password wrong";

    record Shop(String appid, String shopname, String add1, String shopCity, String mobileno,
                String username, String password) {}

    /** An install registered by insertappuser; shops holds the ids that updateop tied to it. */
    static final class AppUser {
        final String macid, pin, appid, devicename, mobileno, date;
        List<String> shops = List.of();

        AppUser(Map<String, String> p) {
            macid = p.get("macid");
            pin = p.get("pin");
            appid = p.get("appid");
            devicename = p.get("devicename");
            mobileno = p.get("appmobileno");
            date = p.get("dt");
        }
    }

    private final Map<String, Shop> shops = new LinkedHashMap<>();
    /** Each shop's sales, whole amounts added up by day (yyyy-mm-dd). */
    private final Map<String, TreeMap<String, Long>> sales = new HashMap<>();
    private final List<AppUser> users = new ArrayList<>();
    private final AtomicInteger answered = new AtomicInteger();
    private HttpsServer server;

    public ShopApiServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("shop")) {
                shops.put(f[1], new Shop(f[1], f[2], f[3], f[4], f[5], f[6], f[7]));
            } else if (f[0].equals("sale")) {
                sales.computeIfAbsent(f[1], k -> new TreeMap<>())
                        .merge(f[2].split(" ")[0], Long.parseLong(f[3]), Long::sum);
            }
        }
    }

    /** Serves the data over HTTPS on the port, with the key store that javax.net.ssl.keyStore names. */
    public ShopApiServer start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/shopkeeper/shopapi.php", exchange -> {
            String answer = answer(params(exchange));
            reply(exchange, answer == null ? 400 : 200, "text/plain", answer == null ? "unknown call" : answer);
        });
        server.createContext("/shopkeeper/pms.php", exchange -> {
            Map<String, String> p = params(exchange);
            Shop shop = shops.get(p.get("shopid"));
            if (shop == null || !shop.username.equals(p.get("username")) || !shop.password.equals(p.get("password"))) {
                reply(exchange, 403, "text/html", page("Refused", "<p>Wrong shop, user name or password.</p>"));
            } else {
                reply(exchange, 200, "text/html", report(shop, p.get("report")));
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests have been answered so far. */
    public int answered() {
        return answered.get();
    }

    String answer(Map<String, String> p) {
        String macid = p.getOrDefault("macid", "");
        if (p.containsKey("findmacid")) {
            return String.valueOf(usersOf(macid).size());
        }
        if (p.containsKey("applogin")) {
            for (Shop shop : shops.values()) {
                if (shop.mobileno.equals(p.get("mobileno")) && shop.username.equals(p.get("name"))
                        && shop.password.equals(p.get("pass"))) {
                    return shopJson(shop);
                }
            }
            return WRONG_LOGIN;
        }
        if (p.containsKey("insertappuser")) {
            if (!shops.containsKey(p.get("appid")) || macid.isEmpty() || p.getOrDefault("pin", "").isEmpty()) {
                return "false";
            }
            users.add(new AppUser(p));
            return "true";
        }
        if (p.containsKey("pinlogin")) {
            for (AppUser user : usersOf(macid)) {
                if (user.pin.equals(p.get("pin"))) {
                    return shopJson(shops.get(user.appid));
                }
            }
            return "0";
        }
        if (p.containsKey("getshopname")) {
            List<String> rows = new ArrayList<>();
            for (String id : shopsOf(macid)) {
                rows.add("{\"hid\":" + quote(id) + ",\"hname\":" + quote(shops.get(id).shopname) + "}");
            }
            return "[" + String.join(",", rows) + "]";
        }
        if (p.containsKey("loginbyshopid")) {
            Shop shop = shops.get(p.get("appid"));
            if (shop == null || !shopsOf(macid).contains(shop.appid)) {
                return "0";
            }
            return "{\"username\":" + quote(shop.username) + ",\"appid\":" + quote(shop.appid)
                    + ",\"macid\":" + quote(macid) + ",\"password\":" + quote(shop.password) + "}";
        }
        if (p.containsKey("piechart")) {
            List<String> days = new ArrayList<>();
            lastWeek(p.get("shop_id")).forEach((day, amount) -> days.add(amount + "&" + day + " 00:00:00"));
            return days.isEmpty() ? "No Data Found" : String.join(";", days);
        }
        if (p.containsKey("updateop")) {
            List<AppUser> updated = usersOf(macid);
            for (AppUser user : updated) {
                user.shops = List.of(p.getOrDefault("othershop", "").split(","));
            }
            return String.valueOf(updated.size());
        }
        return null;
    }

    private List<AppUser> usersOf(String macid) {
        List<AppUser> found = new ArrayList<>();
        for (AppUser user : users) {
            if (user.macid.equals(macid)) {
                found.add(user);
            }
        }
        return found;
    }

    /** The known shops tied to an install: each of its app users' own shop, then those of updateop. */
    private Set<String> shopsOf(String macid) {
        Set<String> ids = new LinkedHashSet<>();
        for (AppUser user : usersOf(macid)) {
            ids.add(user.appid);
            ids.addAll(user.shops);
        }
        ids.retainAll(shops.keySet());
        return ids;
    }

    /** The shop's last seven days with sales, oldest first. */
    private Map<String, Long> lastWeek(String appid) {
        TreeMap<String, Long> days = new TreeMap<>(sales.getOrDefault(appid, new TreeMap<>()));
        while (days.size() > 7) {
            days.pollFirstEntry();
        }
        return days;
    }

    private String report(Shop shop, String report) {
        Map<String, Long> week = lastWeek(shop.appid);
        if ("1".equals(report)) {
            long total = week.values().stream().mapToLong(Long::longValue).sum();
            return page(shop.shopname, "<p>Sales of the last " + week.size() + " sales days: " + total + "</p>");
        }
        StringBuilder rows = new StringBuilder("<table>");
        week.forEach((day, amount) -> rows.append("<tr><td>").append(day).append("</td><td>").append(amount).append("</td></tr>"));
        return page(shop.shopname, rows.append("</table>").toString());
    }

    private static String page(String title, String body) {
        String heading = title.replace("&", "&amp;").replace("<", "&lt;");
        return "<html><head><title>" + heading + "</title></head><body><h1>" + heading + "</h1>" + body + "</body></html>";
    }

    private static String shopJson(Shop shop) {
        return "{\"appid\":" + quote(shop.appid) + ",\"shopname\":" + quote(shop.shopname) + ",\"add1\":" + quote(shop.add1)
                + ",\"shop_city\":" + quote(shop.shopCity) + ",\"mobileno\":" + quote(shop.mobileno)
                + ",\"username\":" + quote(shop.username) + ",\"password\":" + quote(shop.password) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The query's fields, then the form fields of a POST body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        answered.incrementAndGet();
    }

    public static void main(String[] args) throws Exception {
        new ShopApiServer(Path.of(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("Shop API stand-in serving " + args[0]);
    }
}
