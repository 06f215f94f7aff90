/*
 * Stand-in for the app's backend and for Aliyun OSS, on one local port, for tests and local runs.
 * Not the real services: it answers the paths the app calls from the data in stubs/server/data.json
 * (with photo.png and topic.png beside it) and from what it has received.
 *
 *   backend  http://127.0.0.1:PORT/bk/<path>      form posts, replies {"success","message","entity"}
 *   OSS      http://127.0.0.1:PORT/qmhm/<key>     path-style PUT (STS token, upload callback) and GET
 *   files    http://127.0.0.1:PORT/files/<name>   the images beside the data file
 *
 * Dates in the data ("+10m", "-1h", "+90s", "+1d") are relative to the server's start; "now" is the
 * real clock plus setClockOffset. Callers set artlive.backend = url() + "/bk/" and artlive.oss = url().
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.StandInServer
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StandInServer {
    private static final String BUCKET = "qmhm";
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+)([smhd])");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private final Path dir;
    private final JSONObject data;
    private final long startMillis = System.currentTimeMillis() / 1000 * 1000;
    private volatile long clockOffset;
    private volatile CountDownLatch readGate;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;

    // What it has received.
    private final Map<String, List<Map<String, String>>> calls = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();          // token -> {std_id, uuid}
    private final Set<String> stsTokens = new HashSet<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, JSONObject> videos = new HashMap<>();        // video_id -> {enrol_id, std_id, user_id, seat, ...}
    private final Map<String, Long> heartbeats = new HashMap<>();          // user_id -> server time
    private final Map<Integer, Map<String, String>> saved = new HashMap<>(); // enrol_id -> baodao, cfm_*, photo slots
    private final Map<Integer, List<String>> examLogs = new HashMap<>();
    private int nextVideoId = 9001;

    private StandInServer(Path dir) throws IOException {
        this.dir = dir;
        data = JSON.parseObject(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
        JSONObject files = data.getJSONObject("objects");
        for (String key : files.keySet()) {
            objects.put(key, Files.readAllBytes(dir.resolve(files.getString(key))));
        }
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port), reading the data beside this file. */
    public static StandInServer start(int port) throws IOException {
        Path dir = Files.exists(Paths.get("stubs/server/data.json")) ? Paths.get("stubs/server") : Paths.get(".");
        StandInServer s = new StandInServer(dir);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend: " + s.url() + "/bk/   OSS: " + s.url() + " (bucket " + BUCKET + ")");
        System.out.println("Run the app with -Dartlive.backend=" + s.url() + "/bk/ -Dartlive.oss=" + s.url());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Parameters of every request to a backend path (e.g. "enrol/std/video/exam/heartbeat.htm"), in order. */
    public synchronized List<Map<String, String>> calls(String path) {
        return new ArrayList<>(calls.getOrDefault(path, Collections.emptyList()));
    }

    /** The last code issued for the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A stored OSS object of bucket qmhm, or null. */
    public synchronized byte[] object(String key) {
        return objects.get(key);
    }

    /** The step log of an exam: "record <step>" and "trace <log_type>" lines, in order. */
    public synchronized List<String> examLog(int enrolId) {
        return new ArrayList<>(examLogs.getOrDefault(enrolId, Collections.emptyList()));
    }

    /** Holds every OSS read until the gate opens. */
    public void holdReads(CountDownLatch gate) {
        readGate = gate;
    }

    /** The data it answers from; a test may change it before the app asks. */
    public JSONObject data() {
        return data;
    }

    /** Moves the server's "now" by ms (positive = later). */
    public void setClockOffset(long ms) {
        clockOffset = ms;
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/bk/")) {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                String reply = call(path.substring(4), p);
                if (reply == null) send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && path.substring(7).matches("[\\w-]+\\.(png|jpg|apk)")
                    && Files.exists(dir.resolve(path.substring(7)))) {
                send(ex, 200, contentType(path), Files.readAllBytes(dir.resolve(path.substring(7))));
            } else if (path.startsWith("/" + BUCKET + "/") && "PUT".equals(ex.getRequestMethod())) {
                ossPut(ex, path.substring(BUCKET.length() + 2));
            } else if (path.startsWith("/" + BUCKET + "/") && "GET".equals(ex.getRequestMethod())) {
                ossGet(ex, path.substring(BUCKET.length() + 2));
            } else {
                ossError(ex, 404, "NoSuchBucket", "The specified bucket does not exist.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- Backend ----

    /** A refusal: the reply is success false with this message. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    /** Answers a backend path; null when the path is unknown. */
    private synchronized String call(String path, Map<String, String> p) {
        calls.computeIfAbsent(path, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
        JSONObject reply = new JSONObject();
        try {
            Object entity;
            switch (path) {
                case "global.json": return data.getJSONObject("config").toJSONString();
                case "app/std/sms/get.htm": entity = sms(p); break;
                case "enrol/std/video/exam/login2.htm": entity = login(p); break;
                case "enrol/std/video/exam/loginx.htm": entity = loginAgain(p); break;
                case "enrol/std/video/exam/logout.htm": entity = null; break;
                case "enrol/std/agent/list.htm": entity = agents(p); break;
                case "enrol/std/enrol/list.htm": entity = enrolList(p); break;
                case "enrol/std/video/exam/init.htm": entity = init(p); break;
                case "enrol/std/video/exam/seat.htm": video(p).put("seat", Integer.valueOf(p.get("seat"))); entity = null; break;
                case "enrol/std/video/exam/start.htm": video(p).put("start", date(now())); entity = null; break;
                case "enrol/std/video/exam/heartbeat.htm": video(p); heartbeats.put(p.get("user_id"), now()); entity = null; break;
                case "enrol/std/video/exam/endtime.htm": entity = endtime(p); break;
                case "enrol/std/video/exam/help.htm": entity = help(p); break;
                case "enrol/std/video/exam/offline.htm": entity = offline(p); break;
                case "exam/now/time/get.htm": entity = String.valueOf(now()); break;
                case "enrol/std/enrol/wechat/list.htm": entity = steps(p); break;
                case "exam/topic/find.htm": entity = topic(p); break;
                case "exam/savebaodao.htm": saved(p).put("baodao", date(now())); entity = null; break;
                case "exam/saveconfirmchk.htm": entity = saveConfirm(p); break;
                case "exam/step/log/record.htm": log(p, "record " + p.get("step")); entity = null; break;
                case "exam/step/log/trace.htm": log(p, "trace " + p.get("log_type")); entity = null; break;
                case "enrol/std/video/exam/snapshot2.htm": video(p); entity = isImage(objects.get(p.get("object"))); break;
                case "enrol/exam/works/upload2.htm": entity = uploadWork(p); break;
                case "enrol/exam/works/upload2/verify.htm": entity = verifyWork(p); break;
                case "enrol/std/oss/sts.htm": entity = sts(p); break;
                case "app/version/latest.htm": entity = latestVersion(); break;
                default: return null;
            }
            reply.put("success", true);
            reply.put("message", "OK");
            reply.put("entity", entity);
        } catch (Refusal r) {
            reply.put("success", false);
            reply.put("message", r.getMessage());
        }
        return reply.toJSONString();
    }

    private Object sms(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || phone.isEmpty()) throw new Refusal("请填写手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in SMS] to " + phone + ": 验证码 " + code);
        return null;
    }

    private Object login(Map<String, String> p) {
        JSONObject std = null;
        for (JSONObject s : list("students")) {
            if (s.getString("name").equals(p.get("name")) && s.getString("cert_id").equalsIgnoreCase(p.get("certid"))) std = s;
        }
        if (std == null) throw new Refusal("姓名或证件号码错误");
        if (data.getJSONObject("config").getBooleanValue("showSmsCodeInput")) {
            if (!std.getString("phone").equals(p.get("phone"))) throw new Refusal("手机号与报名信息不一致");
            String code = smsCodes.get(p.get("phone"));
            if (code == null || !code.equals(p.get("code"))) throw new Refusal("验证码错误");
        }
        String token = hex(16);
        tokens.put(token, new String[] {std.getString("std_id"), p.get("uuid")});
        return loginReply(std, token);
    }

    private Object loginAgain(Map<String, String> p) {
        String[] t = tokens.get(p.get("token"));
        if (t == null || !Objects.equals(t[1], p.get("uuid"))) throw new Refusal("登录已失效，请重新登录");
        return loginReply(find("students", "std_id", t[0]), p.get("token"));
    }

    private JSONObject loginReply(JSONObject std, String token) {
        JSONObject r = new JSONObject();
        r.put("certino", std.getString("cert_id"));
        r.put("name", std.getString("name"));
        r.put("std_image", std.getString("photo"));
        r.put("token", token);
        r.put("std_id", std.getInteger("std_id"));
        r.put("EnrolMaterialWebPath", url() + "/files/");
        return r;
    }

    private Object agents(Map<String, String> p) {
        JSONArray r = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (JSONObject e : list("enrols")) {
            if (e.getString("std_id").equals(p.get("std_id")) && seen.add(e.getString("agent_id"))) {
                JSONObject agent = find("agents", "agent_id", e.getString("agent_id"));
                JSONObject a = new JSONObject();
                a.put("agent_id", agent.getInteger("agent_id"));
                a.put("agent_name", agent.getString("agent_name"));
                r.add(a);
            }
        }
        return r;
    }

    private Object enrolList(Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (JSONObject e : list("enrols")) {
            if (e.getString("std_id").equals(p.get("std_id")) && e.getString("agent_id").equals(p.get("agent_id"))) {
                r.add(enrolItem(e));
            }
        }
        return r;
    }

    /** One exam of the list: what the row, the step view and init read, plus its saved state. */
    private JSONObject enrolItem(JSONObject e) {
        JSONObject aspect = find("aspects", "aspect_id", e.getString("aspect_id"));
        JSONObject group = find("groups", "ly_group_id", e.getString("ly_group_id"));
        JSONObject agent = find("agents", "agent_id", e.getString("agent_id"));
        JSONObject it = new JSONObject();
        for (String k : new String[] {"enrol_id", "std_id", "exam_id", "aspect_id", "ly_group_id", "agent_id", "s_value"}) {
            it.put(k, e.get(k));
        }
        it.put("s_school", agent.getString("school_code"));
        it.put("agent_name", agent.getString("agent_name"));
        it.put("aspect_name", aspect.getString("aspect_name"));
        it.put("video_start_date", date(aspect.getString("exam_start_date")));
        JSONObject lgv = new JSONObject();
        for (String k : new String[] {"baodao_first", "baodao_last", "start_btn"}) {
            if (group.containsKey(k)) lgv.put(k, group.get(k));
        }
        it.put("lyGroupVideo", lgv);
        it.put("aspectTopic", aspectTopic(aspect, now() >= millis(aspect.getString("topic_start_date"))));
        for (Map.Entry<String, String> s : saved.getOrDefault(e.getInteger("enrol_id"), Collections.emptyMap()).entrySet()) {
            it.put(s.getKey(), s.getKey().startsWith("photo_file") ? objectUrl(s.getValue()) : s.getValue());
        }
        return it;
    }

    /** The aspect's dates, and its topic only when withTopic (from topic_start_date on). */
    private JSONObject aspectTopic(JSONObject aspect, boolean withTopic) {
        JSONObject t = new JSONObject();
        t.put("aspect_id", aspect.getInteger("aspect_id"));
        for (String k : new String[] {"exam_start_date", "exam_end_date", "topic_start_date"}) {
            t.put(k, date(aspect.getString(k)));
        }
        if (withTopic) {
            t.put("exam_topic", aspect.getString("exam_topic"));
            t.put("topic_path", aspect.getString("topic_path"));
        }
        return t;
    }

    private Object init(Map<String, String> p) {
        JSONObject e = null;
        for (JSONObject c : list("enrols")) {
            JSONObject agent = find("agents", "agent_id", c.getString("agent_id"));
            if (agent.getString("school_code").equals(p.get("s_school")) && c.getString("s_value").equals(p.get("s_value"))) e = c;
        }
        if (e == null) throw new Refusal("没有找到该考试");
        JSONObject std = find("students", "std_id", e.getString("std_id"));
        JSONObject aspect = find("aspects", "aspect_id", e.getString("aspect_id"));
        JSONObject group = find("groups", "ly_group_id", e.getString("ly_group_id"));
        JSONObject agent = find("agents", "agent_id", e.getString("agent_id"));
        String seatText = p.get("seat");
        Integer seat = seatText == null || seatText.isEmpty() ? null : Integer.valueOf(seatText);
        String videoId = String.valueOf(nextVideoId++);
        String userId = std.get("std_id") + "-" + e.get("enrol_id") + "-" + group.get("ly_group_id") + "-"
                + (seat == null ? 0 : seat) + "-" + videoId;

        JSONObject r = new JSONObject();
        r.putAll(group.getJSONObject("video"));
        r.put("ly_group_id", group.getInteger("ly_group_id"));
        r.put("ly_group_name", group.getString("ly_group_name"));
        r.put("ly_agent_id", group.getInteger("ly_agent_id"));
        r.put("exam_seconds", (int) Math.max(0, (millis(aspect.getString("exam_end_date")) - now()) / 1000));
        r.put("std_name", std.getString("name"));
        r.put("std_sex", std.getString("sex"));
        r.put("cert_id", std.getString("cert_id"));
        r.put("aspect_name", aspect.getString("aspect_name"));
        r.put("school_name", agent.getString("agent_name"));
        r.put("school_code", agent.getString("school_code"));
        r.put("video_room_id", "exam_" + e.get("enrol_id"));
        r.put("video_user_id", userId);
        r.put("video_id", Integer.valueOf(videoId));
        r.put("seat", seat);
        if (group.containsKey("sdk_secret")) {
            r.put("video_sig", sign(group.getString("sdk_secret"), r.getString("sdk_app_id") + ":" + userId + ":" + now()));
        }
        JSONArray voices = new JSONArray();
        for (Object v : group.getJSONArray("voices")) {
            JSONObject voice = new JSONObject((JSONObject) v);
            voice.put("ly_group_id", group.getInteger("ly_group_id"));
            voices.add(voice);
        }
        r.put("voiceArray", voices);
        JSONArray snaps = new JSONArray();
        for (Object s : group.getJSONArray("snapshots")) {
            JSONObject snap = new JSONObject((JSONObject) s);
            snap.put("ly_group_id", group.getInteger("ly_group_id"));
            snap.put("ly_agent_id", group.getInteger("ly_agent_id"));
            snaps.add(snap);
        }
        r.put("snapshotArray", snaps);

        JSONObject video = new JSONObject();
        video.put("enrol_id", e.getInteger("enrol_id"));
        video.put("std_id", e.getString("std_id"));
        video.put("user_id", userId);
        video.put("seat", seat);
        videos.put(videoId, video);
        return r;
    }

    /** The video that init issued for these parameters (video_id, std_id). */
    private JSONObject video(Map<String, String> p) {
        JSONObject v = videos.get(p.get("video_id"));
        if (v == null || !v.getString("std_id").equals(p.get("std_id"))) throw new Refusal("没有找到该考试视频");
        return v;
    }

    private JSONObject aspectOf(JSONObject video) {
        JSONObject e = find("enrols", "enrol_id", video.getString("enrol_id"));
        return find("aspects", "aspect_id", e.getString("aspect_id"));
    }

    private Object endtime(Map<String, String> p) {
        JSONObject v = video(p);
        v.put("end", date(now()));
        return (int) ((millis(aspectOf(v).getString("exam_end_date")) - now()) / 1000);
    }

    private Object help(Map<String, String> p) {
        JSONObject v = video(p);
        v.put("help", v.getIntValue("help") + 1);
        return String.format(data.getString("helpReply"), v.getIntValue("help"));
    }

    /** "true" when another seat (user_id) of the candidate's exam beat within two heartbeat periods, else "false". */
    private Object offline(Map<String, String> p) {
        JSONObject v = video(p);
        JSONObject e = find("enrols", "enrol_id", v.getString("enrol_id"));
        long period = find("groups", "ly_group_id", e.getString("ly_group_id")).getJSONObject("video").getLongValue("heartbeat_seconds") * 1000;
        String sameExam = v.getString("std_id") + "-" + v.getString("enrol_id") + "-";
        for (Map.Entry<String, Long> hb : heartbeats.entrySet()) {
            if (hb.getKey().startsWith(sameExam) && !hb.getKey().equals(p.get("user_id"))
                    && now() - hb.getValue() <= 2 * period) return "true";
        }
        return "false";
    }

    /** Whether student std_id has an enrolment whose key matches p's. */
    private boolean enrolled(Map<String, String> p, String key) {
        for (JSONObject e : list("enrols")) {
            if (e.getString("std_id").equals(p.get("std_id")) && e.getString(key).equals(p.get(key))) return true;
        }
        return false;
    }

    private Object steps(Map<String, String> p) {
        if (!enrolled(p, "ly_group_id")) throw new Refusal("没有找到考试步骤");
        JSONObject group = find("groups", "ly_group_id", p.get("ly_group_id"));
        JSONArray r = new JSONArray();
        int seq = 1;
        for (Object o : group.getJSONArray("steps")) {
            JSONObject step = new JSONObject();
            for (Map.Entry<String, Object> f : ((JSONObject) o).entrySet()) {
                boolean isDate = f.getValue() instanceof String && RELATIVE.matcher((String) f.getValue()).matches();
                step.put(f.getKey(), isDate ? date((String) f.getValue()) : f.getValue());
            }
            step.put("ly_group_id", group.getInteger("ly_group_id"));
            step.put("ly_agent_id", group.getInteger("ly_agent_id"));
            step.put("step_seq", seq++);
            r.add(step);
        }
        return r;
    }

    private Object topic(Map<String, String> p) {
        if (!enrolled(p, "aspect_id")) throw new Refusal("没有找到该考题");
        JSONObject aspect = find("aspects", "aspect_id", p.get("aspect_id"));
        if (now() < millis(aspect.getString("topic_start_date"))) {
            throw new Refusal("获取考题时间未到[" + date(aspect.getString("topic_start_date")) + "]");
        }
        return aspectTopic(aspect, true);
    }

    /** The exam that enrol_id and std_id name together. */
    private JSONObject enrol(Map<String, String> p) {
        JSONObject e = find("enrols", "enrol_id", p.get("enrol_id"));
        if (e == null || !e.getString("std_id").equals(p.get("std_id"))) throw new Refusal("没有找到该考试");
        return e;
    }

    private Map<String, String> saved(Map<String, String> p) {
        return saved.computeIfAbsent(enrol(p).getInteger("enrol_id"), k -> new LinkedHashMap<>());
    }

    private void log(Map<String, String> p, String line) {
        examLogs.computeIfAbsent(enrol(p).getInteger("enrol_id"), k -> new ArrayList<>()).add(line);
    }

    private Object saveConfirm(Map<String, String> p) {
        Map<String, String> s = saved(p);
        for (Map.Entry<String, String> f : p.entrySet()) {
            if (f.getKey().startsWith("cfm_")) {
                if ("1".equals(f.getValue())) s.put(f.getKey(), "1");
                else s.remove(f.getKey());
            }
        }
        return null;
    }

    private Object uploadWork(Map<String, String> p) {
        Map<String, String> s = saved(p);
        String type = p.get("photo_type");
        if (type == null || !type.matches("photo_file\\d*")) throw new Refusal("作品类型错误");
        if (!objects.containsKey(p.get("object"))) throw new Refusal("作品文件不存在");
        s.put(type, p.get("object"));
        return objectUrl(p.get("object"));
    }

    private Object verifyWork(Map<String, String> p) {
        String key = saved(p).get(p.get("photo_type"));
        return key == null ? null : String.valueOf(isImage(objects.get(key)));
    }

    private Object sts(Map<String, String> p) {
        if (find("students", "std_id", p.get("std_id")) == null) throw new Refusal("没有找到该考生");
        JSONObject r = new JSONObject();
        r.put("AccessKeyId", "STS." + hex(8));
        r.put("AccessKeySecret", hex(16));
        r.put("SecurityToken", "CAIS" + hex(24));
        // Expiration is read by the client against its own clock, so it uses the real clock.
        r.put("Expiration", Instant.ofEpochSecond(System.currentTimeMillis() / 1000 + 3600).toString());
        stsTokens.add(r.getString("SecurityToken"));
        return r;
    }

    private Object latestVersion() {
        JSONObject v = data.getJSONObject("latestVersion");
        JSONObject r = new JSONObject();
        r.put("version", v.getString("version"));
        r.put("url", url() + "/files/" + v.getString("file"));
        return r;
    }

    // ---- OSS ----

    private void ossPut(HttpExchange ex, String key) throws IOException {
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (this) {
            // Only the x-oss-security-token header is checked here, against the tokens that sts
            // has issued. The request's signature and access key are not verified, whereas OSS
            // rejects a request whose signature does not match.
            if (token == null || !stsTokens.contains(token)) {
                ossError(ex, 403, "InvalidSecurityToken", "The security token you provided is invalid.");
                return;
            }
            objects.put(key, body);
        }
        String etag;
        try {
            etag = hexOf(MessageDigest.getInstance("MD5").digest(body)).toUpperCase();
        } catch (Exception e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", hex(12).toUpperCase());
        String callback = ex.getRequestHeaders().getFirst("x-oss-callback");
        if (callback == null) {
            send(ex, 200, "application/octet-stream", new byte[0]);
            return;
        }
        JSONObject cb = JSON.parseObject(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8));
        String varHeader = ex.getRequestHeaders().getFirst("x-oss-callback-var");
        JSONObject vars = varHeader == null ? new JSONObject()
                : JSON.parseObject(new String(Base64.getDecoder().decode(varHeader), StandardCharsets.UTF_8));
        boolean json = "application/json".equals(cb.getString("callbackBodyType"));
        Map<String, String> system = new HashMap<>();
        system.put("object", key);
        system.put("bucket", BUCKET);
        system.put("size", String.valueOf(body.length));
        system.put("etag", etag);
        // Here ${mimeType} comes from the key's extension alone, and the Content-Type header sent
        // with this PUT is ignored. OSS uses the content type stored with the object.
        system.put("mimeType", contentType(key));
        // Each ${name} becomes its value: a JSON string literal in a JSON body, URL-encoded in a form body.
        Matcher m = PLACEHOLDER.matcher(cb.getString("callbackBody"));
        StringBuffer filled = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            // Only the five system variables above are known here. Any other, such as OSS's
            // ${imageInfo.width} or ${clientIp}, becomes an empty string, where OSS would fill in
            // its value.
            String value = name.startsWith("x:") ? vars.getString(name) : system.get(name);
            value = value == null ? "" : value;
            m.appendReplacement(filled, Matcher.quoteReplacement(
                    json ? JSON.toJSONString(value) : URLEncoder.encode(value, StandardCharsets.UTF_8)));
        }
        m.appendTail(filled);
        System.out.println("[stand-in OSS] PUT " + key + " callback " + cb.getString("callbackUrl") + " " + filled);
        Map<String, String> params = new LinkedHashMap<>();
        if (json) {
            for (Map.Entry<String, Object> f : JSON.parseObject(filled.toString()).entrySet()) {
                params.put(f.getKey(), f.getValue() == null ? null : String.valueOf(f.getValue()));
            }
        } else {
            params = form(filled.toString());
        }
        // The callback hosts the app names stand for this backend: its /bk/ path is answered here.
        String path = URI.create(cb.getString("callbackUrl")).getPath();
        String reply = path.startsWith("/bk/") ? call(path.substring(4), params) : null;
        if (reply == null) ossError(ex, 203, "CallbackFailed", "Error status : 404.");
        else send(ex, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void ossGet(HttpExchange ex, String key) throws IOException, InterruptedException {
        if (readGate != null) readGate.await();
        byte[] b = object(key);
        if (b == null) {
            ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        String process = form(ex.getRequestURI().getRawQuery()).get("x-oss-process");
        if (process == null) process = ex.getRequestHeaders().getFirst("x-oss-process");
        // Only an image/resize with an l_ value is carried out. A resize given only w_ or h_, or
        // any other x-oss-process operation, returns the stored bytes unchanged, while OSS would
        // scale or process the image.
        Matcher m = Pattern.compile("image/resize,.*l_(\\d+).*").matcher(process == null ? "" : process);
        if (m.matches()) b = resize(b, Integer.parseInt(m.group(1)), key.endsWith(".png") ? "png" : "jpg");
        // The Content-Type of a read is derived from the key's extension, so a .jpg key is always
        // served as image/jpeg, whatever type was uploaded. OSS returns the Content-Type stored
        // with the object.
        send(ex, 200, contentType(key), b);
    }

    /** The image with its longest side at most n pixels (never enlarged), as OSS's image/resize,l_n. */
    private static byte[] resize(byte[] b, int n, String format) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
        if (img == null || Math.max(img.getWidth(), img.getHeight()) <= n) return b;
        double scale = (double) n / Math.max(img.getWidth(), img.getHeight());
        int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, "png".equals(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(out, format, bos);
        return bos.toByteArray();
    }

    private void ossError(HttpExchange ex, int code, String errorCode, String message) throws IOException {
        String requestId = hex(12).toUpperCase();
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + errorCode + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        send(ex, code, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---- Helpers ----

    private List<JSONObject> list(String name) {
        return data.getJSONArray(name).toJavaList(JSONObject.class);
    }

    /** The entry of a data list whose field equals value, or null. */
    private JSONObject find(String name, String field, String value) {
        for (JSONObject o : list(name)) {
            if (o.getString(field).equals(value)) return o;
        }
        return null;
    }

    /** Epoch millis of a data date: relative to the start ("+10m") or "yyyy-MM-dd HH:mm:ss". */
    private long millis(String d) {
        Matcher m = RELATIVE.matcher(d);
        if (!m.matches()) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d).getTime();
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(d);
            }
        }
        long unit = "s".equals(m.group(2)) ? 1000 : "m".equals(m.group(2)) ? 60000 : "h".equals(m.group(2)) ? 3600000 : 86400000;
        return startMillis + Long.parseLong(m.group(1)) * unit;
    }

    private String date(String d) {
        return date(millis(d));
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private String objectUrl(String key) {
        return url() + "/" + BUCKET + "/" + key;
    }

    private static boolean isImage(byte[] b) {
        try {
            return b != null && ImageIO.read(new ByteArrayInputStream(b)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hexOf(b);
    }

    private static String hexOf(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
