/*
 * Stand-in for the app's back end (the REST server under /api/, its file server and its web pages): a small
 * working HTTP server on 127.0.0.1. It answers from the JSON seed in stubs/server/seed and from what the app
 * sends, kept in memory, with uploaded files in a temporary directory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {
    private static final Gson GSON = new Gson();
    private static final long DAY = 24L * 3600 * 1000;

    private final HttpServer http;
    private final Path seedDir;
    private final Path fileDir;
    private final String base;

    private Map<String, JsonElement> seed;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, JsonObject> answers = new LinkedHashMap<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<String> crashLogs = new ArrayList<>();
    private int seq;

    private StubServer(int port) throws IOException {
        seedDir = Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed"));
        fileDir = Files.createTempDirectory("stubserver");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        reset();
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        clearFiles();
        fileDir.toFile().delete();
    }

    /** Reloads the seed and forgets all that the app sent (logins, uploads, answers, rows). */
    public synchronized void reset() {
        seed = new HashMap<>();
        File[] list = seedDir.toFile().listFiles((d, n) -> n.endsWith(".json"));
        if (list == null) {
            throw new IllegalStateException("no seed in " + seedDir.toAbsolutePath());
        }
        for (File f : list) {
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
                seed.put(f.getName().replace(".json", ""), GSON.fromJson(text, JsonElement.class));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        tokens.clear();
        answers.clear();
        records.clear();
        feedback.clear();
        crashLogs.clear();
        clearFiles();
        seq = 0;
        for (JsonElement f : arr("home", "files")) {
            JsonObject o = f.getAsJsonObject();
            files.put(stringOf(o, "id"), fileInfo(stringOf(o, "id"), stringOf(o, "name")));
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : arr("records", "records")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject form = form(stringOf(r, "formId"));
            JsonArray elements = form.getAsJsonArray("elements").deepCopy();
            Set<String> wrong = strings(r.getAsJsonArray("wrong"));
            for (JsonElement q : elements) {
                JsonObject el = q.getAsJsonObject().getAsJsonObject("element");
                boolean bad = wrong.contains(stringOf(el, "id"));
                for (JsonElement o : list(el, "selectionItems")) {
                    JsonObject opt = o.getAsJsonObject();
                    opt.addProperty("isChecked", bool(opt, "isCorrect") != bad);
                }
                for (JsonElement o : list(el, "fillBlankItems")) {
                    o.getAsJsonObject().addProperty("fillText", stringOf(r, "fillText"));
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("formId", stringOf(r, "formId"));
            body.addProperty("placeId", stringOf(r, "placeId"));
            body.addProperty("formType", form.get("formType").getAsInt());
            body.add("elements", elements);
            JsonObject rec = submit(body, account(stringOf(r, "username")), now - r.get("daysAgo").getAsLong() * DAY);
            if (r.has("expireDays")) {
                order(rec, now + r.get("expireDays").getAsLong() * DAY, stringOf(r, "remark"));
            }
            if (bool(r, "signed")) {
                status(rec, 1);
            }
            if (bool(r, "rectified")) {
                status(rec, 0);
            }
        }
    }

    private void clearFiles() {
        File[] list = fileDir.toFile().listFiles();
        if (list != null) {
            for (File f : list) {
                f.delete();
            }
        }
        files.clear();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8340);
        System.out.println("Stub server at " + server.base + "/api/ (set -Dcollectinfo.server=127.0.0.1:" + server.getPort() + ")");
        for (JsonElement e : server.arr("accounts", "accounts")) {
            JsonObject a = e.getAsJsonObject();
            System.out.println("  " + stringOf(a.getAsJsonObject("account"), "roleType") + ": " + stringOf(a, "username") + " / " + stringOf(a, "password"));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        String contentType;
        String token;
        JsonObject account;

        String param(String key) {
            return query.get(key);
        }

        int intParam(String key, int def) {
            String v = query.get(key);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        JsonObject json() {
            JsonElement e = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                    req.query.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            req.body = readAll(ex.getRequestBody());
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            req.token = ex.getRequestHeaders().getFirst("token");
            synchronized (this) {
                if (req.path.startsWith("/api/")) {
                    api(ex, req);
                } else if (req.path.startsWith("/files/")) {
                    file(ex, req.path.substring("/files/".length()));
                } else {
                    webPage(ex, req);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(fail(500, "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Request req) throws IOException {
        String p = req.path.substring("/api/".length());
        JsonElement out;
        if (p.equals("sys/auth/login")) {
            out = login(req.json());
        } else if (p.equals("sys/app/version/latest")) {
            out = ok(version());
        } else {
            String user = req.token == null ? null : tokens.get(req.token);
            if (user == null) {
                send(ex, 401, "application/json;charset=UTF-8",
                        GSON.toJson(fail(401, "登录已失效，请重新登录")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            req.account = account(user);
            out = route(p, req);
        }
        if (out == null) {
            send(ex, 404, "application/json;charset=UTF-8", GSON.toJson(fail(404, "接口不存在")).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "操作成功");
        o.add("resultInfo", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("resultInfo", JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject fail(String msg) {
        return fail(500, msg);
    }

    // ---------------------------------------------------------------- API

    private JsonElement route(String p, Request req) throws IOException {
        JsonObject acc = req.account.getAsJsonObject("account");
        switch (p) {
            case "sys/confKv/rectification-order-url": {
                JsonObject kv = new JsonObject();
                kv.addProperty("confKey", "rectification-order-url");
                kv.addProperty("confValue", base + "/pages/rectification/notice.html");
                return ok(kv);
            }
            case "sys/account/updatePassword": {
                JsonObject b = req.json();
                if (!stringOf(req.account, "password").equals(stringOf(b, "oldPassword"))) {
                    return fail("原密码错误");
                }
                if (stringOf(b, "newPassword").isEmpty()) {
                    return fail("新密码不能为空");
                }
                req.account.addProperty("password", stringOf(b, "newPassword"));
                return ok(null);
            }
            case "sys/banner/image/list":
                return ok(arr("home", "banners"));
            case "notice/listPage":
                return ok(page(arr("home", "notices"), req.intParam("pageNo", 1), req.intParam("pageSize", 10)));
            case "sys/advice/getAdvicePageInfo": {
                JsonObject b = req.json();
                JsonArray mine = new JsonArray();
                for (JsonElement e : arr("home", "advice")) {
                    if (stringOf(e.getAsJsonObject(), "userId").equals(stringOf(b, "userId"))) {
                        mine.add(e);
                    }
                }
                int pageNum = intOf(b, "pageNum", 1);
                int size = intOf(b, "pageSize", 10);
                JsonObject page = page(mine, pageNum, size);
                for (int i = (pageNum - 1) * size; i >= 0 && i < Math.min(mine.size(), pageNum * size); i++) {
                    mine.get(i).getAsJsonObject().addProperty("read", true);
                }
                return ok(page);
            }
            case "sys/advice/getUnreadCount": {
                int n = 0;
                for (JsonElement e : arr("home", "advice")) {
                    JsonObject a = e.getAsJsonObject();
                    n += stringOf(a, "userId").equals(req.param("userId")) && !bool(a, "read") ? 1 : 0;
                }
                return ok(new JsonPrimitive(n));
            }
            case "industry/config/listIndustryConfigInfo": {
                JsonArray all = new JsonArray();
                String own = stringOf(acc, "companyType");
                for (JsonElement e : arr("industries", "industries")) {
                    String code = stringOf(e.getAsJsonObject().getAsJsonObject("industryConfig"), "industryCode");
                    if (code.equals(own)) {
                        all.add(e);
                    }
                }
                for (JsonElement e : arr("industries", "industries")) {
                    if (!all.contains(e) && !"ENTERPRISE".equals(stringOf(acc, "roleType"))) {
                        all.add(e);
                    }
                }
                return ok(all);
            }
            case "sys/sysCode/getPlaceConfigTypeByResCode": {
                JsonElement t = obj("places", "placeConfigTypes").get(String.valueOf(req.param("resCode")));
                return t == null ? fail("未找到场所配置类型") : ok(t);
            }
            case "sys/sysCode/getCodeByType": {
                JsonElement t = obj("places", "enums").get(String.valueOf(req.param("codeType")));
                return ok(t == null ? new JsonArray() : t);
            }
            case "sys/sysCode/listSubAppTypes":
                return ok(arr("apps", "types"));
            case "sys/sub/app/version/listByOnDeskTop": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("apps", "apps")) {
                    if (bool(e.getAsJsonObject(), "onDesktop")) {
                        out.add(e);
                    }
                }
                return ok(out);
            }
            case "sys/sub/app/version/listPage": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("apps", "apps")) {
                    String type = req.param("typeCode");
                    if (type == null || type.isEmpty() || type.equals(stringOf(e.getAsJsonObject(), "typeCode"))) {
                        out.add(e);
                    }
                }
                return ok(page(out, req.intParam("pageNo", 1), req.intParam("pageSize", 20)));
            }
            case "sys/area/ListAreaPoliceStation": {
                JsonArray out = new JsonArray();
                for (JsonElement b : arr("places", "bureaus")) {
                    JsonObject area = new JsonObject();
                    area.addProperty("areaName", stringOf(b.getAsJsonObject(), "name"));
                    area.add("policeStation", stationsOf(stringOf(b.getAsJsonObject(), "id")));
                    out.add(area);
                }
                return ok(out);
            }
            case "sys/org/sub/bureau/list":
                return ok(arr("places", "bureaus"));
            case "sys/org/station/listByParentId":
                return ok(stationsOf(req.param("parentId")));
            case "sys/area/listProvince":
                return ok(arr("places", "provinces"));
            case "sys/area/listByParentAdCode": {
                JsonArray out = new JsonArray();
                for (JsonElement c : arr("places", "cities")) {
                    if (stringOf(c.getAsJsonObject(), "parentAdCode").equals(req.param("parentAdCode"))) {
                        out.add(c);
                    }
                }
                return ok(out);
            }
            case "sys/file/getFile": {
                JsonArray out = new JsonArray();
                for (String id : String.valueOf(req.param("fileIds")).split(",")) {
                    if (files.containsKey(id.trim())) {
                        out.add(files.get(id.trim()));
                    }
                }
                return ok(out);
            }
            case "sys/file/uploadList":
            case "sys/feedback/upload": {
                JsonArray out = new JsonArray();
                for (Part part : multipart(req)) {
                    out.add(store(part));
                }
                return out.size() == 0 ? fail("未收到文件") : ok(out);
            }
            case "sys/file/img/upload": {
                List<Part> parts = multipart(req);
                if (parts.isEmpty()) {
                    return fail("未收到文件");
                }
                JsonObject f = store(parts.get(0));
                JsonObject target = req.param("accountId") == null ? req.account : accountById(req.param("accountId"));
                (target == null ? req.account : target).getAsJsonObject("account").add("fileObj", f);
                return ok(f);
            }
            case "crash/log":
                crashLogs.add(new String(req.body, StandardCharsets.UTF_8));
                return ok(null);
            case "sys/feedback/save": {
                JsonObject b = req.json();
                if (stringOf(b, "context").isEmpty()) {
                    return fail("反馈内容不能为空");
                }
                b.addProperty("userId", stringOf(acc, "id"));
                feedback.add(b);
                return ok(null);
            }
            case "statistic/basic/getBasicStatsInfo": {
                int units = 0;
                int staff = 0;
                for (String name : obj("tables").keySet()) {
                    int n = obj("tables", name).getAsJsonArray("rows").size();
                    units += name.endsWith("_dwjbxx") || name.endsWith("_csjbxx") ? n : 0;
                    staff += name.endsWith("_cyry") ? n : 0;
                }
                JsonObject o = new JsonObject();
                o.addProperty("unitNum", String.valueOf(units));
                o.addProperty("employeeNum", String.valueOf(staff));
                return ok(o);
            }
            case "standard/data/getOne":
            case "standard/data/listPage":
            case "standard/data/save":
            case "standard/data/delete":
                return table(p.substring("standard/data/".length()), req.json());
            case "form/cnf/answer/form/element/getPage": {
                JsonObject form = null;
                for (JsonElement e : arr("forms", "forms")) {
                    JsonObject f = e.getAsJsonObject();
                    if (f.get("formType").getAsInt() == req.intParam("formType", -1) && (form == null
                            || stringOf(f, "placeConfigType").equals(String.valueOf(req.param("placeConfigType"))))) {
                        form = f;
                    }
                }
                if (form == null) {
                    return fail("未找到检查问卷");
                }
                return ok(questionForm(form, form.getAsJsonArray("elements"), req));
            }
            case "form/cnf/answer/form/inspection/record/page": {
                JsonObject ans = answers.get(String.valueOf(req.param("formAnsId")));
                return ans == null ? fail("未找到检查记录") : ok(questionForm(ans, ans.getAsJsonArray("elements"), req));
            }
            case "form/cnf/answer/form": {
                JsonObject b = req.json();
                if (form(stringOf(b, "formId")) == null) {
                    return fail("检查问卷不存在");
                }
                JsonObject rec = submit(b, req.account, System.currentTimeMillis());
                JsonObject o = new JsonObject();
                o.addProperty("hiddenDangerCount", answers.get(stringOf(rec, "formAnsId")).getAsJsonArray("hazards").size());
                o.addProperty("formAnsId", stringOf(rec, "formAnsId"));
                return ok(o);
            }
            case "form/cnf/answer/form/file/upload": {
                List<Part> parts = multipart(req);
                return parts.isEmpty() ? fail("未收到文件") : ok(store(parts.get(0)));
            }
            case "inspection/rectification/order/addRectificationOrder": {
                JsonObject rec = record(req.param("formAnsId"));
                if (rec == null) {
                    return fail("未找到检查记录");
                }
                long expire = parseDate(req.param("expireDate"));
                if (expire <= 0) {
                    return fail("请选择整改期限");
                }
                order(rec, expire, req.param("remark"));
                JsonObject o = new JsonObject();
                o.addProperty("formAnsId", stringOf(rec, "formAnsId"));
                o.addProperty("orderId", "ORD" + (++seq));
                return ok(o);
            }
            case "inspection/inspection/record/signature":
            case "inspection/rectification/order/upload/penaltyBook": {
                JsonObject rec = record(req.param("formAnswerId"));
                List<Part> parts = multipart(req);
                if (rec == null || parts.isEmpty()) {
                    return fail(rec == null ? "未找到检查记录" : "未收到文件");
                }
                JsonObject f = store(parts.get(0));
                boolean sign = p.endsWith("signature");
                answers.get(stringOf(rec, "formAnsId")).add(sign ? "signature" : "penaltyBook", f);
                if (sign && rec.get("recOrderStatus").getAsInt() == -1) {
                    status(rec, 1);
                }
                return ok(f);
            }
            case "inspection/rectification/order/find/penaltyBook": {
                JsonObject ans = answers.get(String.valueOf(req.param("formAnswerId")));
                if (ans == null || !ans.has("penaltyBook")) {
                    return fail("暂无处罚书");
                }
                return ok(ans.getAsJsonObject("penaltyBook").get("filePath"));
            }
            case "inspection/inspection/record/web/page": {
                JsonArray out = new JsonArray();
                boolean police = "POLICEMAN".equals(stringOf(acc, "roleType"));
                for (JsonObject r : records) {
                    boolean mine = police ? stringOf(r, "userId").equals(stringOf(acc, "id")) : stringOf(r, "placeId").equals(stringOf(acc, "companyPartyId"));
                    String status = req.param("recOrderStatus");
                    String type = req.param("inspectionType");
                    if (mine && (status == null || status.isEmpty() || status.equals(stringOf(r, "recOrderStatus")))
                            && (type == null || type.isEmpty() || type.equals(stringOf(r, "inspectionType")))) {
                        out.add(r);
                    }
                }
                return ok(page(out, req.intParam("pageNo", 1), req.intParam("pageSize", 20)));
            }
            case "inspection/inspection/record/get/inspection/recordByOrgId": {
                JsonObject b = req.json();
                Set<String> orgs = strings(b.getAsJsonArray("orgId"));
                if (orgs.isEmpty() && !bool(b, "isSelectAll")) {
                    orgs = jurisdiction(acc);
                }
                JsonArray out = new JsonArray();
                for (JsonObject r : records) {
                    if (bool(b, "isSelectAll") && orgs.isEmpty() || orgs.contains(stringOf(r, "orgId"))) {
                        out.add(r);
                    }
                }
                return ok(page(out, intOf(b, "pageNo", 1), intOf(b, "pageSize", 20)));
            }
            default:
                break;
        }
        if (p.startsWith("form/cnf/answer/form/hidden/danger/items/")) {
            JsonObject ans = answers.get(last(p));
            return ans == null ? fail("未找到检查记录") : ok(ans.getAsJsonArray("hazards"));
        }
        if (p.startsWith("form/cnf/answer/form/inspection/record/result/")) {
            JsonObject rec = record(last(p));
            if (rec == null) {
                return fail("未找到检查记录");
            }
            JsonObject o = new JsonObject();
            o.addProperty("hiddenDangerCount", answers.get(last(p)).getAsJsonArray("hazards").size());
            o.addProperty("isRecOrderIssued", bool(rec, "isRecOrderIssued"));
            return ok(o);
        }
        if (p.startsWith("api/ppdcs/inspection/report/file/") && req.method.equals("DELETE")) {
            JsonObject f = files.remove(last(p));
            if (f == null) {
                return fail("文件不存在");
            }
            new File(fileDir.toFile(), stringOf(f, "name")).delete();
            return ok(null);
        }
        return null;
    }

    private JsonObject login(JsonObject b) {
        String user = stringOf(b, "username");
        String password = stringOf(b, "password");
        if (user.isEmpty() || password.isEmpty()) {
            return fail("用户名和密码不能为空");
        }
        JsonObject a = account(user);
        if (a == null || !stringOf(a, "password").equals(password)) {
            return fail("用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.add("account", a.get("account"));
        return ok(result);
    }

    private JsonObject version() {
        JsonObject v = obj("home", "version").deepCopy();
        v.addProperty("apkSize", apk(last(stringOf(v, "downloadUrl"))).length);
        return v;
    }

    // ---------------------------------------------------------------- data tables

    private JsonElement table(String op, JsonObject b) {
        JsonObject table = obj("tables").has(stringOf(b, "resCode")) ? obj("tables", stringOf(b, "resCode")) : null;
        if (table == null) {
            return fail("数据表不存在");
        }
        JsonArray rows = table.getAsJsonArray("rows");
        String field = stringOf(b, "keyField");
        String value = stringOf(b, "keyValue");
        JsonObject out = new JsonObject();
        out.add("columnList", table.get("columnList"));
        switch (op) {
            case "getOne": {
                JsonArray data = new JsonArray();
                for (JsonElement r : rows) {
                    if (data.size() == 0 && stringOf(r.getAsJsonObject(), field).equals(value)) {
                        data.add(r);
                    }
                }
                out.add("dataList", data);
                return ok(out);
            }
            case "listPage": {
                JsonArray found = new JsonArray();
                for (JsonElement r : rows) {
                    if (field.isEmpty() || stringOf(r.getAsJsonObject(), field).equals(value)) {
                        found.add(r);
                    }
                }
                JsonObject page = page(found, intOf(b, "pageNo", 1), intOf(b, "pageSize", 20));
                page.add("rows", page.remove("records"));
                out.add("pageDataResult", page);
                return ok(out);
            }
            case "save": {
                JsonArray data = b.getAsJsonArray("dataList");
                if (data == null || data.size() == 0) {
                    return fail("没有要保存的数据");
                }
                for (JsonElement e : data) {
                    JsonObject row = new JsonObject();
                    for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                        JsonElement v = en.getValue();
                        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && v.getAsDouble() == Math.rint(v.getAsDouble())) {
                            row.addProperty(en.getKey(), String.valueOf(v.getAsLong()));
                        } else if (!v.isJsonNull()) {
                            row.addProperty(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                        }
                    }
                    JsonObject old = null;
                    for (JsonElement r : rows) {
                        if (!stringOf(row, "ID").isEmpty() && stringOf(r.getAsJsonObject(), "ID").equals(stringOf(row, "ID"))) {
                            old = r.getAsJsonObject();
                        }
                    }
                    if (old == null) {
                        if (stringOf(row, "ID").isEmpty()) {
                            row.addProperty("ID", stringOf(b, "resCode").toUpperCase() + "-" + (++seq));
                        }
                        rows.add(row);
                    } else {
                        for (Map.Entry<String, JsonElement> en : row.entrySet()) {
                            old.add(en.getKey(), en.getValue());
                        }
                    }
                }
                return ok(null);
            }
            default: {
                Set<String> ids = strings(b.getAsJsonArray("ids"));
                int before = rows.size();
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if (ids.contains(stringOf(rows.get(i).getAsJsonObject(), "ID"))) {
                        rows.remove(i);
                    }
                }
                return before == rows.size() ? fail("数据不存在") : ok(out);
            }
        }
    }

    // ---------------------------------------------------------------- questionnaires and records

    private JsonObject questionForm(JsonObject form, JsonArray elements, Request req) {
        JsonObject o = new JsonObject();
        o.addProperty("formId", stringOf(form, "formId"));
        o.addProperty("title", stringOf(form, "title"));
        JsonObject page = page(elements, req.intParam("pageNo", 1), req.intParam("pageSize", 20));
        for (JsonElement q : page.getAsJsonArray("records")) {
            q.getAsJsonObject().add("localImagList", new JsonArray());
            JsonObject el = q.getAsJsonObject().getAsJsonObject("element");
            if (!el.has("images") || el.get("images").isJsonNull()) {
                el.add("images", new JsonArray());
            }
        }
        o.add("elementPage", page);
        return o;
    }

    /** Stores a submitted questionnaire, counts its hazards, and adds its inspection record. */
    private JsonObject submit(JsonObject body, JsonObject account, long time) {
        JsonObject acc = account.getAsJsonObject("account");
        JsonObject form = form(stringOf(body, "formId"));
        JsonArray elements = body.has("elements") ? body.getAsJsonArray("elements") : new JsonArray();
        JsonArray hazards = new JsonArray();
        for (JsonElement q : elements) {
            q.getAsJsonObject().remove("localImagList");
            JsonObject el = q.getAsJsonObject().getAsJsonObject("element");
            JsonObject orig = element(form, stringOf(el, "id"));
            if (orig == null || el == null) {
                continue;
            }
            boolean wrong = false;
            JsonArray chosen = new JsonArray();
            for (JsonElement o : list(el, "selectionItems")) {
                JsonObject opt = o.getAsJsonObject();
                boolean correct = false;
                for (JsonElement x : list(orig, "selectionItems")) {
                    if (stringOf(x.getAsJsonObject(), "selectionItemId").equals(stringOf(opt, "selectionItemId"))) {
                        correct = bool(x.getAsJsonObject(), "isCorrect");
                    }
                }
                opt.addProperty("isCorrect", correct);
                wrong |= bool(opt, "isChecked") != correct;
                if (bool(opt, "isChecked") && !correct) {
                    JsonObject rec = new JsonObject();
                    rec.addProperty("optionText", stringOf(opt, "optionText"));
                    chosen.add(rec);
                }
            }
            if (wrong) {
                JsonObject h = new JsonObject();
                h.addProperty("title", stringOf(el, "title"));
                h.add("itemRecs", chosen);
                hazards.add(h);
            }
        }
        String id = "FA" + (1000 + ++seq);
        JsonObject ans = new JsonObject();
        ans.addProperty("formAnsId", id);
        ans.addProperty("formId", stringOf(form, "formId"));
        ans.addProperty("title", stringOf(form, "title"));
        ans.add("elements", elements);
        ans.add("hazards", hazards);
        answers.put(id, ans);

        String placeId = stringOf(body, "placeId");
        JsonObject unit = unit(placeId);
        JsonObject rec = new JsonObject();
        rec.addProperty("id", "R" + seq);
        rec.addProperty("formAnsId", id);
        rec.addProperty("formAnswerId", id);
        rec.addProperty("placeId", placeId);
        rec.addProperty("unitName", unit == null ? placeId : stringOf(unit, "DWMC"));
        rec.addProperty("orgId", unit == null ? "" : last(stringOf(unit, "SSPCS").replace('-', '/')));
        rec.addProperty("userId", stringOf(acc, "id"));
        rec.addProperty("inspectionMode", "POLICEMAN".equals(stringOf(acc, "roleType")) ? 0 : 1);
        rec.addProperty("inspectionType", intOf(body, "formType", 0));
        rec.addProperty("checkTime", time);
        rec.addProperty("time", time);
        rec.addProperty("expireDate", 0L);
        rec.addProperty("isRecOrderIssued", false);
        status(rec, hazards.size() == 0 ? 2 : -1);
        records.add(0, rec);
        records.sort((a, b) -> Long.compare(b.get("checkTime").getAsLong(), a.get("checkTime").getAsLong()));
        return rec;
    }

    private void order(JsonObject rec, long expire, String remark) {
        rec.addProperty("isRecOrderIssued", true);
        rec.addProperty("expireDate", expire);
        answers.get(stringOf(rec, "formAnsId")).addProperty("remark", remark == null ? "" : remark);
    }

    private static void status(JsonObject rec, int status) {
        rec.addProperty("recOrderStatus", status);
        rec.addProperty("insResult", status);
    }

    private JsonObject record(String formAnsId) {
        for (JsonObject r : records) {
            if (stringOf(r, "formAnsId").equals(formAnsId)) {
                return r;
            }
        }
        return null;
    }

    private JsonObject form(String formId) {
        for (JsonElement e : arr("forms", "forms")) {
            if (stringOf(e.getAsJsonObject(), "formId").equals(formId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject element(JsonObject form, String id) {
        for (JsonElement q : form.getAsJsonArray("elements")) {
            JsonObject el = q.getAsJsonObject().getAsJsonObject("element");
            if (stringOf(el, "id").equals(id)) {
                return el;
            }
        }
        return null;
    }

    /** The unit's row in a base table (ID = the unit's party id). */
    private JsonObject unit(String id) {
        for (String name : obj("tables").keySet()) {
            for (JsonElement r : obj("tables", name).getAsJsonArray("rows")) {
                if (stringOf(r.getAsJsonObject(), "ID").equals(id) && r.getAsJsonObject().has("DWMC")) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The police stations an account looks after: a policeman's bureau, or a unit's own station. */
    private Set<String> jurisdiction(JsonObject acc) {
        Set<String> ids = new HashSet<>();
        if ("POLICEMAN".equals(stringOf(acc, "roleType"))) {
            for (JsonElement st : stationsOf(stringOf(acc, "orgId"))) {
                ids.add(stringOf(st.getAsJsonObject(), "id"));
            }
        } else {
            JsonObject unit = unit(stringOf(acc, "companyPartyId"));
            if (unit != null) {
                ids.add(last(stringOf(unit, "SSPCS").replace('-', '/')));
            }
        }
        return ids;
    }

    private JsonArray stationsOf(String bureau) {
        JsonArray out = new JsonArray();
        for (JsonElement st : arr("places", "stations")) {
            if (stringOf(st.getAsJsonObject(), "parentPid").equals(bureau)) {
                out.add(st);
            }
        }
        return out;
    }

    private JsonObject account(String username) {
        for (JsonElement e : arr("accounts", "accounts")) {
            if (stringOf(e.getAsJsonObject(), "username").equals(username)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject accountById(String id) {
        for (JsonElement e : arr("accounts", "accounts")) {
            if (stringOf(e.getAsJsonObject().getAsJsonObject("account"), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- files

    private static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    private static List<Part> multipart(Request req) {
        List<Part> parts = new ArrayList<>();
        String type = req.contentType == null ? "" : req.contentType;
        int i = type.indexOf("boundary=");
        if (i < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(i + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = chunk.substring(0, head);
            String data = chunk.substring(head + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            Part part = new Part();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            part.name = m.find() ? m.group(1) : "";
            m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.fileName = m.find() ? m.group(1) : part.name;
            part.data = data.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }

    private JsonObject store(Part part) throws IOException {
        String id = "F" + (++seq);
        String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : ".bin";
        String name = id + ext;
        Files.write(fileDir.resolve(name), part.data);
        JsonObject f = fileInfo(id, name);
        files.put(id, f);
        return f;
    }

    private JsonObject fileInfo(String id, String name) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("name", name);
        f.addProperty("filePath", base + "/files/" + name);
        f.addProperty("url", base + "/files/" + name);
        return f;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Path p = fileDir.resolve(name.replace("/", "")).normalize();
        byte[] data;
        if (Files.isRegularFile(p)) {
            data = Files.readAllBytes(p);
        } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
            data = image(name);
        } else if (name.endsWith(".apk")) {
            data = apk(name);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(ex, 200, type, data);
    }

    /** A placeholder picture for seeded image paths: one solid colour, told apart by name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /** A placeholder package for seeded APK paths: a zip with a manifest naming the file. */
    private static byte[] apk(String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"" + name.replace(".apk", "") + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- pages

    private void webPage(HttpExchange ex, Request req) throws IOException {
        String html;
        if (req.path.equals("/pages/rectification/notice.html")) {
            html = notice(req);
        } else {
            JsonElement pg = obj("home", "pages").get(req.path);
            if (pg == null) {
                send(ex, 404, "text/html;charset=UTF-8", html("404", "<p>页面不存在</p>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            html = html(stringOf(pg.getAsJsonObject(), "title"), stringOf(pg.getAsJsonObject(), "body"));
        }
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The rectification notice of one inspection (confValue?formAnsId=&roleType=&userId=&token=). */
    private String notice(Request req) {
        JsonObject rec = record(req.param("formAnsId"));
        if (rec == null) {
            return html("检查结果", "<p>未找到检查记录</p>");
        }
        JsonObject ans = answers.get(stringOf(rec, "formAnsId"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder b = new StringBuilder();
        b.append("<p>检查单位：").append(esc(stringOf(rec, "unitName"))).append("</p>");
        b.append("<p>检查时间：").append(day.format(rec.get("checkTime").getAsLong())).append("</p>");
        b.append("<p>").append(esc(stringOf(ans, "title"))).append("</p>");
        JsonArray hazards = ans.getAsJsonArray("hazards");
        if (hazards.size() == 0) {
            b.append("<p>符合安全标准</p>");
        } else {
            b.append("<p>存在安全隐患 ").append(hazards.size()).append(" 项：</p><ol>");
            for (JsonElement h : hazards) {
                b.append("<li>").append(esc(stringOf(h.getAsJsonObject(), "title"))).append("</li>");
            }
            b.append("</ol>");
        }
        if (bool(rec, "isRecOrderIssued")) {
            b.append("<p>整改期限：").append(day.format(rec.get("expireDate").getAsLong())).append("</p>");
            b.append("<p>备注：").append(esc(stringOf(ans, "remark"))).append("</p>");
        }
        for (String key : new String[]{"signature", "penaltyBook"}) {
            if (ans.has(key)) {
                b.append("<p>").append(key.equals("signature") ? "签名" : "处罚书").append("：<img width=\"120\" src=\"")
                        .append(stringOf(ans.getAsJsonObject(key), "filePath")).append("\"></p>");
            }
        }
        if (!"true".equals(req.param("isHideBtns")) && hazards.size() > 0) {
            b.append("<p><button onclick=\"android.onWebviewClicked('notice','sign')\">签名</button> ");
            b.append("<button onclick=\"android.onWebviewClicked('notice','upload')\">上传处罚书</button> ");
            b.append("<button onclick=\"android.onWebviewClicked('notice','punishment')\">查看处罚书</button></p>");
        }
        b.append("<p><button onclick=\"android.onWebviewClicked('isBack','true')\">返回</button></p>");
        return html(hazards.size() == 0 ? "检查结果" : "整改通知书", b.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- JSON helpers

    private JsonObject obj(String file) {
        return seed.get(file).getAsJsonObject();
    }

    private JsonObject obj(String file, String key) {
        return obj(file).getAsJsonObject(key);
    }

    private JsonArray arr(String file, String key) {
        JsonObject o = obj(file);
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray list(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String stringOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static int intOf(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || stringOf(o, key).isEmpty() ? def : (int) e.getAsDouble();
    }

    private static Set<String> strings(JsonArray a) {
        Set<String> out = new HashSet<>();
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A page of records cut by pageNo (from 1) and pageSize, with the true total. */
    private static JsonObject page(JsonArray all, int pageNo, int pageSize) {
        JsonArray records = new JsonArray();
        int from = Math.max(0, (pageNo - 1) * pageSize);
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            records.add(all.get(i).deepCopy());
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("current", pageNo);
        o.addProperty("size", pageSize);
        o.add("records", records);
        return o;
    }

    private static long parseDate(String text) {
        String digits = text == null ? "" : text.replaceAll("\\D+", "-").replaceAll("^-|-$", "");
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(digits).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
