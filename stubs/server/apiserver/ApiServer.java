/*
 * Stand-in for the app's API server (the real one can't be had here), for the tests and the start
 * command. A JDK HttpServer on 127.0.0.1 and a free port answers every path the app posts to (the
 * xUtils stand-in sends them here through the system property api.server). State is kept in memory,
 * seeded from seed.json beside this class; pictures, uploads and the update file are served by GET.
 */
package apiserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {
    private static final Charset UTF8 = Charset.forName("UTF-8"), RAW = Charset.forName("ISO-8859-1");
    private static final String[] LIST_KEYS = {"id", "startTime", "status", "startLine", "endLine",
            "brandName", "seriesName", "modelName", "basePrice"};
    private static final int PAGE = 10;

    private final HttpServer http;
    private final String url;
    private final Random random = new Random();
    private final JsonObject defaults, version;
    private final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final JsonArray brands, agencys;
    private final Map<Integer, JsonObject> brandById = new HashMap<>(), serialById = new HashMap<>();
    private final List<JsonObject> coupons = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int nextOrderId = 1;

    /** Starts a server seeded from seed.json and points api.server at it. */
    public static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            System.setProperty("api.server", server.url);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private ApiServer() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject();
        in.close();
        defaults = seed.getAsJsonObject("defaults");
        version = seed.getAsJsonObject("version");
        brands = seed.getAsJsonArray("brands");
        agencys = seed.getAsJsonArray("agencys");
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            drivers.put(str(e.getAsJsonObject(), "phone"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            orders.add(e.getAsJsonObject());
            nextOrderId = Math.max(nextOrderId, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            coupons.add(e.getAsJsonObject());
        }
        for (JsonElement section : brands) {
            for (JsonElement b : section.getAsJsonObject().getAsJsonArray("brandList")) {
                JsonObject brand = b.getAsJsonObject();
                brandById.put(brand.get("id").getAsInt(), brand);
                for (JsonElement s : brand.getAsJsonArray("serials")) {
                    s.getAsJsonObject().add("brandId", brand.get("id"));
                    serialById.put(s.getAsJsonObject().get("serialId").getAsInt(), s.getAsJsonObject());
                }
            }
        }
        files.put(str(version, "file"), updateFile());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("api.server");
    }

    public String url() {
        return url;
    }

    /** The last verification code "sent" to that phone, or null. */
    public synchronized String lastCode(String phone) {
        return sent.get(phone);
    }

    public synchronized Map<String, Object> driver(String phone) {
        return map(drivers.get(phone));
    }

    public synchronized Map<String, Object> order(String id) {
        return map(findOrder(id));
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The coupons that driver has issued, oldest first. */
    public synchronized List<Map<String, Object>> coupons(String driverPhone) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject c : coupons) {
            if (str(c, "driverPhone").equals(driverPhone)) {
                out.add(map(c));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(JsonObject o) {
        return o == null ? null : new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create().fromJson(o, Map.class);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json;charset=UTF-8";
        if ("GET".equals(ex.getRequestMethod())) {
            synchronized (this) {
                body = files.get(path);
            }
            if (body == null && path.startsWith("/img/") && path.endsWith(".png")) {
                body = png(path.hashCode());
            }
            type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        } else {
            Map<String, String> p = params(ex);
            JsonObject reply;
            synchronized (this) {
                reply = answer(path, p);
            }
            body = reply == null ? null : reply.toString().getBytes(UTF8);
        }
        System.out.println("[api server] " + ex.getRequestMethod() + " " + path + (body == null ? " 404" : ""));
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** Query, url-encoded form or multipart fields; an uploaded file becomes the path it is served at. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String body = new String(buf.toByteArray(), RAW);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (ct == null || !ct.startsWith("multipart/") || !m.find()) {
            form(body, p);
            return p;
        }
        for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) {
                continue;
            }
            String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, h).contains("filename=")) {
                synchronized (this) {
                    String file = "/upload/" + (files.size() + 1) + ".png";
                    files.put(file, data.getBytes(RAW));
                    p.put(name.group(1), file);
                }
            } else {
                p.put(name.group(1), new String(data.getBytes(RAW), UTF8));
            }
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** The reply to one POST, or null for an unknown path. */
    private JsonObject answer(String path, Map<String, String> p) {
        String phone = p.get("phone");
        JsonObject d = phone == null ? null : drivers.get(phone);
        if (path.endsWith("common/sendVerification.html")) {
            if (!isPhone(phone)) {
                return fail("请输入正确的手机号码");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            sent.put(phone, code);
            System.out.println("[api server] verification code for " + phone + ": " + code);
            return ok();
        }
        if (path.endsWith("driver/verificationPhone.html")) {
            if (d != null) {
                return fail("该手机号已注册");
            }
            if (!takeCode(phone, p.get("verification"))) {
                return fail("验证码错误");
            }
            if (empty(p.get("password"))) {
                return fail("请输入密码");
            }
            d = new JsonObject();
            d.addProperty("phone", phone);
            d.addProperty("password", p.get("password"));
            d.addProperty("isAudit", "1");
            drivers.put(phone, d);
            return ok();
        }
        if (path.endsWith("common/uploadPicture.html")) {
            if (empty(p.get("file"))) {
                return fail("请选择图片");
            }
            JsonObject r = ok();
            r.addProperty("url", url + p.get("file"));
            return r;
        }
        if (path.endsWith("common/versionUpdate.html")) {
            JsonObject r = ok();
            r.add("latestVersion", version.get("latestVersion"));
            if (newer(str(version, "latestVersion"), p.get("version"))) {
                r.add("msgList", version.get("msgList"));
                r.addProperty("downloadUrl", url + str(version, "file"));
            }
            return r;
        }
        if (path.endsWith("user/brand/biggerBrands.html")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : brands) {
                JsonObject section = new JsonObject();
                JsonArray list = new JsonArray();
                section.add("firstChar", e.getAsJsonObject().get("firstChar"));
                for (JsonElement b : e.getAsJsonObject().getAsJsonArray("brandList")) {
                    list.add(pick(b.getAsJsonObject(), "id", "name", "url"));
                }
                section.add("brandList", list);
                out.add(section);
            }
            JsonObject r = ok();
            r.add("brands", out);
            return r;
        }
        if (path.endsWith("serials/getSerialsForCoupons.html")) {
            JsonObject brand = brandById.get(num(p.get("brandId")));
            if (brand == null) {
                return fail("品牌不存在");
            }
            JsonArray out = new JsonArray();
            for (JsonElement s : brand.getAsJsonArray("serials")) {
                out.add(pick(s.getAsJsonObject(), "serialId", "serialName", "serialUrl"));
            }
            JsonObject r = ok();
            r.add("serials", out);
            return r;
        }
        if (path.endsWith("coupons/couponsDetail.html")) {
            for (JsonObject c : coupons) {
                if (str(c, "serialNumber").equals(p.get("couponsId"))) {
                    JsonObject r = coupon(c);
                    JsonArray list = new JsonArray();
                    for (JsonElement a : agencys) {
                        if (a.getAsJsonObject().get("brandId").equals(serialById.get(c.get("serialId").getAsInt()).get("brandId"))) {
                            list.add(pick(a.getAsJsonObject(), "name", "address", "phone"));
                        }
                    }
                    r.addProperty("code", 0);
                    r.add("agencys", list);
                    return r;
                }
            }
            return fail("购车券不存在");
        }
        if (path.endsWith("coupons/sendCoupons.html") && p.containsKey("userPhone")) {
            return sendCoupon(p);
        }
        if (path.endsWith("cloue-api/")) {
            if (empty(p.get(""))) {
                return fail("请输入您的意见");
            }
            feedback.add(p.get(""));
            return ok();
        }
        if (!path.endsWith(".html")) {
            return null;
        }
        if (d == null) {
            return fail("该手机号未注册");
        }
        if (path.endsWith("driver/login.html")) {
            if (!str(d, "password").equals(p.get("password"))) {
                return fail("密码错误");
            }
            JsonObject r = ok();
            r.add("isAudit", d.get("isAudit"));
            return r;
        }
        if (path.endsWith("driver/setPassword.html")) {
            if (!takeCode(phone, p.get("verification"))) {
                return fail("验证码错误");
            }
            if (!str(d, "identity").equalsIgnoreCase(p.get("identity"))) {
                return fail("身份证号码与注册信息不符");
            }
            if (empty(p.get("newPassword"))) {
                return fail("请输入新密码");
            }
            d.addProperty("password", p.get("newPassword"));
            return ok();
        }
        if (path.endsWith("driver/aboutDriver.html")) {
            return store(d, p, "truename", "identity", "identityFrontUrl", "identityContraryUrl", "src");
        }
        if (path.endsWith("driver/vehicleInfo.html")) {
            return store(d, p, "drivingLicenseUrl", "carPhotoUrl", "plate");
        }
        if (path.endsWith("location/uploadLocation.html")) {
            return store(d, p, "lng", "lat");
        }
        if (path.endsWith("coupons/sendCoupons.html")) {
            List<JsonObject> mine = new ArrayList<>();
            for (int i = coupons.size() - 1; i >= 0; i--) {
                JsonObject c = coupons.get(i);
                if (phone.equals(str(c, "driverPhone")) && c.get("used").getAsBoolean() == "2".equals(p.get("type"))) {
                    mine.add(c);
                }
            }
            JsonArray list = new JsonArray();
            int page = Math.max(1, num(p.get("pageNo")));
            for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
                list.add(coupon(mine.get(i)));
            }
            JsonObject r = ok();
            r.addProperty("pageNo", list.size() == 0 ? page - 1 : page);
            r.add("coupons", list);
            return r;
        }
        if (path.endsWith("order/addOrder.html")) {
            if (!"2".equals(str(d, "isAudit"))) {
                return fail("您的帐号未通过审核");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", nextOrderId++);
            for (String k : new String[]{"phone", "username", "userPhone", "startTime", "startLine", "endLine",
                    "startLat", "startLng", "endLat", "endLng", "cityCode", "src"}) {
                if (empty(p.get(k)) && k.matches("user.*|start.*|end.*")) {
                    return fail("请填写完整的订单信息");
                }
                o.addProperty(k, p.get(k));
            }
            o.addProperty("brandName", "");
            o.addProperty("seriesName", "");
            o.addProperty("modelName", "");
            o.addProperty("basePrice", 0);
            o.addProperty("status", 2);
            orders.add(o);
            JsonObject r = ok();
            r.add("id", o.get("id"));
            return r;
        }
        if (path.endsWith("order/findOrders.html")) {
            return findOrders(phone, "2".equals(p.get("type")), Math.max(1, num(p.get("pageNo"))));
        }
        JsonObject o = findOrder(p.containsKey("orderId") ? p.get("orderId") : p.get("id"));
        if (o == null || !phone.equals(str(o, "phone"))) {
            return path.contains("/order/") ? fail("订单不存在") : null;
        }
        int status = o.get("status").getAsInt();
        if (path.endsWith("order/findOrderDetails.html")) {
            JsonObject r = pick(o, "status", "username", "userPhone", "startTime", "startLine", "endLine");
            double price = dbl(o, "basePrice") + dbl(o, "beyondFreePrice");
            r.addProperty("code", 0);
            r.addProperty("url", url + "/img/route-" + o.get("id") + ".png");
            r.addProperty("price", price > 0 ? String.format("%.2f", price) : "");
            return r;
        }
        if (path.endsWith("order/updateOrder.html")) {
            int to = num(p.get("status"));
            if (status < 1 || status > 4 || to <= status || to > 11) {
                return fail("订单状态已变更，请刷新");
            }
            o.addProperty("status", to);
            return ok();
        }
        if (path.endsWith("order/affirmUpCar.html")) {
            if (status != 4) {
                return fail("订单当前不能上车");
            }
            if (!"1".equals(p.get("type")) && !"2".equals(p.get("type"))) {
                return fail("请选择服务类型");
            }
            if ("2".equals(p.get("type")) && empty(p.get("drivingLicenseUrl"))) {
                return fail("试驾需上传驾驶证照片");
            }
            for (String k : new String[]{"sex", "age", "type", "drivingLicenseUrl"}) {
                o.addProperty(k, p.get(k));
            }
            o.addProperty("riderName", p.get("username"));
            o.addProperty("upTime", System.currentTimeMillis());
            o.addProperty("status", 5);
            return ok();
        }
        if (path.endsWith("order/affirmDownCar.html")) {
            return affirmDownCar(o, p);
        }
        return null;
    }

    private JsonObject affirmDownCar(JsonObject o, Map<String, String> p) {
        int status = o.get("status").getAsInt();
        if (status != 5 && status != 9) {
            return fail("订单不在服务中");
        }
        if (empty(p.get("intention")) || empty(p.get("question"))) {
            return fail("请填写意向判断和咨询问题");
        }
        int km = Math.max(0, num(p.get("km")));
        int beyond = km - defaults.get("freeKm").getAsInt();
        o.addProperty("intention", p.get("intention"));
        o.addProperty("question", p.get("question"));
        o.addProperty("km", km);
        JsonObject r = ok();
        if (beyond > 0 && empty(p.get("payType"))) {
            long minutes = (System.currentTimeMillis() - (o.has("upTime") ? o.get("upTime").getAsLong()
                    : System.currentTimeMillis())) / 60000;
            r.addProperty("isBeyondPrice", 1);
            r.addProperty("beyondFreePrice", beyond * defaults.get("pricePerKm").getAsDouble());
            r.addProperty("basePrice", dbl(o, "basePrice"));
            r.addProperty("duration", Math.max(1, minutes) + "分钟");
            r.addProperty("km", String.valueOf(km));
            return r;
        }
        o.addProperty("beyondFreePrice", beyond > 0 ? beyond * defaults.get("pricePerKm").getAsDouble() : 0);
        o.addProperty("payType", p.get("payType"));
        o.addProperty("status", 8);
        r.addProperty("isBeyondPrice", 2);
        return r;
    }

    private JsonObject findOrders(String phone, boolean finished, int page) {
        List<JsonObject> mine = new ArrayList<>();
        double total = 0, unVested = 0;
        for (JsonObject o : orders) {
            int status = o.get("status").getAsInt();
            if (phone.equals(str(o, "phone")) && finished == (status >= 6)) {
                mine.add(o);
                // the driver earns the fee plus the fare beyond the free distance; 11 is paid out
                if (status == 8 || status == 10 || status == 11) {
                    double earned = defaults.get("fee").getAsDouble() + dbl(o, "beyondFreePrice");
                    total += earned;
                    unVested += status == 11 ? 0 : earned;
                }
            }
        }
        Collections.sort(mine, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "startTime").compareTo(str(a, "startTime"));
            }
        });
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
            list.add(pick(mine.get(i), LIST_KEYS));
        }
        JsonObject r = ok();
        r.addProperty("pageNo", list.size() == 0 ? page - 1 : page);
        r.add("order", list);
        if (finished) {
            r.addProperty("totalRevenue", String.format("%.2f", total));
            r.addProperty("unVested", String.format("%.2f", unVested));
        }
        return r;
    }

    private JsonObject sendCoupon(Map<String, String> p) {
        JsonObject d = drivers.get(p.get("driverPhone"));
        JsonObject serial = serialById.get(num(p.get("serialId")));
        if (d == null || !"2".equals(str(d, "isAudit"))) {
            return fail("您的帐号未通过审核");
        }
        if (!isPhone(p.get("userPhone"))) {
            return fail("请输入正确的手机号码");
        }
        if (serial == null) {
            return fail("车型不存在");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        String number;
        do {
            number = new SimpleDateFormat("yyMMdd").format(now.getTime()) + String.format("%06d", random.nextInt(1000000));
        } while (findCoupon(number));
        JsonObject c = new JsonObject();
        c.addProperty("serialNumber", number);
        c.addProperty("driverPhone", p.get("driverPhone"));
        c.addProperty("userPhone", p.get("userPhone"));
        c.add("serialId", serial.get("serialId"));
        c.addProperty("used", false);
        c.addProperty("expireStartDate", day.format(now.getTime()));
        now.add(Calendar.DATE, defaults.get("couponDays").getAsInt());
        c.addProperty("expireEndDate", day.format(now.getTime()));
        coupons.add(c);
        JsonObject r = ok();
        r.addProperty("serialNumber", number);
        return r;
    }

    private boolean findCoupon(String number) {
        for (JsonObject c : coupons) {
            if (str(c, "serialNumber").equals(number)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject coupon(JsonObject c) {
        JsonObject serial = serialById.get(c.get("serialId").getAsInt());
        JsonObject r = pick(c, "serialNumber", "expireStartDate", "expireEndDate");
        r.add("brandName", brandById.get(serial.get("brandId").getAsInt()).get("name"));
        r.add("serialName", serial.get("serialName"));
        r.add("money", serial.get("money"));
        return r;
    }

    private JsonObject findOrder(String id) {
        for (JsonObject o : orders) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    private boolean takeCode(String phone, String code) {
        boolean right = code != null && code.equals(codes.get(phone));
        if (right) {
            codes.remove(phone);
        }
        return right;
    }

    /** Copies the named fields onto the object; all must be given. */
    private static JsonObject store(JsonObject o, Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (empty(p.get(k))) {
                return fail("资料不完整，请重新填写");
            }
        }
        for (String k : keys) {
            o.addProperty(k, p.get(k));
        }
        return ok();
    }

    /** The named fields of o, with picture paths made absolute on this server. */
    private JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            JsonElement v = o.get(k);
            if (v != null && v.isJsonPrimitive() && v.getAsString().startsWith("/")) {
                r.addProperty(k, url + v.getAsString());
            } else if (v != null) {
                r.add(k, v);
            }
        }
        return r;
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        return r;
    }

    private static JsonObject fail(String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("desc", desc);
        return r;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double dbl(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsDouble() : 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** True when version a is above b, compared number by number ("1.10" > "1.9"). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\D+"), y = (b == null ? "" : b).split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /** The update file: a zip (as an apk is) holding the version and its notes. */
    private byte[] updateFile() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("release-notes.txt"));
        zip.write(version.toString().getBytes(UTF8));
        zip.close();
        return out.toByteArray();
    }

    /** A 96x96 PNG placeholder: a colour from the seed and a darker frame. */
    private static byte[] png(int seed) throws IOException {
        int size = 96, rgb = 0x404040 | (seed & 0xbfbfbf);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < size; y++) {
            z.write(0);
            for (int x = 0; x < size; x++) {
                boolean frame = x < 6 || y < 6 || x >= size - 6 || y >= size - 6;
                int c = frame ? (rgb >> 1) & 0x7f7f7f : rgb;
                z.write(c >> 16);
                z.write(c >> 8);
                z.write(c);
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(data, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(RAW));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
