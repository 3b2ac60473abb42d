// Stand-in for the app's back end and the outside web services it calls (app server, HTTP API, file host, banner, anti-spam, billing).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * One program, data in memory, listening on the loopback address only:
 * - APP_PORT: the TCP channel of common.NetUtil;
 * - API_PORT: https://rank-server.example:8082/sinology/api/... (OutMsg replies);
 * - HTTPS_PORT: files.example, app-backend.example, aip.baidubce.com, vsi-api.shouqianba.com;
 * - HTTP_PORT: order-server.example.
 * Usage: java -cp target/server StubServer <project root>. Prints "ready" once every port listens.
 */
public class StubServer {

    // ---- TCP framing (the same as common.NetUtil) ----
    // request: [command byte][UTF-8 JSON][0x00]; UPLOAD is followed by "len" bytes of wav.
    // reply:   [4-byte big-endian length][body]; body = JSON, or JSON header + 0x00 + wav.
    static final int LOGIN = 1, WEBCHAT_LOGIN = 2, WEBCHAT_REGISTER = 3, REGIST = 4, FIND_PASSWORD = 5,
            RESET_PASSWORD = 6, GET_HISTORY = 7, GET_FAVORITE = 8, GET_MY_LIKE = 9, DOWN_GAME_SCORE = 10,
            LIKE_LIST = 11, GET_HOT_POEM = 12, GET_TALENT = 13, GET_POEM_SCORE = 14, FAVORITE = 15,
            SET_TASK_INFO = 16, GET_WAV = 17, DOWN_GAME_RECORD = 18, LIKE = 19, SET_NICKNAME = 20, LOGOUT = 21,
            UPLOAD = 22, CHANGE_PASSWORD = 23;

    static final int APP_PORT = 8090, API_PORT = 8082, HTTPS_PORT = 443, HTTP_PORT = 80;
    static final String API = "https://rank-server.example:8082/sinology/api/";
    static final String STORE_PASSWORD = "sinology";
    static final int SAMPLE_RATE = 16000;
    static final int SILENCE_RMS = 500;
    static final String[] BANNED_WORDS = {"违禁", "赌博", "色情", "毒品", "枪支", "诈骗"};

    static File root;
    static final Object LOCK = new Object();
    static final Random random = new Random();

    // ---- what the server keeps ----
    static class Account {
        String user, pass, email, nickname, openid, resetCode;
        int taskIndex, taskSubIndex;
        byte[] pic;
        int picVersion;
        final Set<String> favorites = new LinkedHashSet<>();
    }

    static class Attempt {
        String user, pid;
        int type, score;
        Map<String, Object> result;
        String w;
        byte[] wav;
        long time;
    }

    static class Share {
        String id, user, pid, content;
        long cdate;
        Attempt attempt;
        final Set<String> likers = new LinkedHashSet<>();
        final List<Map<String, Object>> replies = new ArrayList<>();
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, String> wechatNames = new HashMap<>();
    static final List<Attempt> attempts = new ArrayList<>();
    static final Map<String, Share> shares = new LinkedHashMap<>();
    static final List<String> feedbacks = new ArrayList<>();
    static long seq = 0;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        root = new File(args.length > 0 ? args[0] : ".").getCanonicalFile();
        // Listens where stubs/hosts sends the app (a loopback address), given with -Djdk.net.hosts.file.
        InetAddress loopback = InetAddress.getByName("rank-server.example");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(root, "stubs/truststore.p12"))) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ServerSocket appSocket = new ServerSocket(APP_PORT, 50, loopback);
        Thread acceptor = new Thread(() -> acceptLoop(appSocket));
        acceptor.start();

        HttpsServer api = HttpsServer.create(new InetSocketAddress(loopback, API_PORT), 50);
        api.setHttpsConfigurator(new HttpsConfigurator(ssl));
        api.createContext("/", StubServer::handleApi);
        api.setExecutor(Executors.newCachedThreadPool());
        api.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
        http.createContext("/", StubServer::handleOrder);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handleHttps);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        System.out.println("ready");
        System.out.flush();
    }

    // =====================================================================================
    // TCP app channel
    // =====================================================================================

    static void acceptLoop(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> serve(s)).start();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    static void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int command = in.read();
                if (command < 0) return;
                ByteArrayOutputStream json = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) > 0) json.write(b);
                if (b < 0) return;
                Map<String, Object> req = asMap(Json.parse(json.toString(StandardCharsets.UTF_8)));
                byte[] wav = null;
                if (command == UPLOAD) {
                    wav = new byte[(int) num(req.get("len"))];
                    in.readFully(wav);
                }
                System.out.println("tcp " + command + " " + json.toString(StandardCharsets.UTF_8));
                byte[] reply;
                synchronized (LOCK) {
                    reply = dispatch(command, req, wav);
                }
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static byte[] dispatch(int command, Map<String, Object> q, byte[] wav) {
        Object reply;
        switch (command) {
            case LOGIN: reply = login(q); break;
            case WEBCHAT_LOGIN: reply = webChatLogin(q); break;
            case WEBCHAT_REGISTER: reply = webChatRegister(q); break;
            case REGIST: reply = regist(q); break;
            case FIND_PASSWORD: reply = findPassWord(q); break;
            case RESET_PASSWORD: reply = resetPassWord(q); break;
            case LIKE_LIST: reply = data(page(rankRows(), q)); break;
            case GET_HOT_POEM: reply = data(page(hotRows(), q)); break;
            case GET_TALENT: reply = data(page(talentRows("u", "c", false), q)); break;
            case GET_WAV: return recording(str(q.get("u")), str(q.get("pid")), 0);
            case DOWN_GAME_RECORD: return recording(str(q.get("u")), str(q.get("pid")), (int) num(q.get("model")) + 1);
            default:
                Account a = byToken(q.get("t"));
                if (a == null) {
                    reply = command == UPLOAD ? ret(-3, "登录已失效，请重新登录") : ret(-1, "token无效");
                    break;
                }
                reply = dispatchAccount(command, a, q, wav);
        }
        return Json.write(reply).getBytes(StandardCharsets.UTF_8);
    }

    static Object dispatchAccount(int command, Account a, Map<String, Object> q, byte[] wav) {
        switch (command) {
            case GET_HISTORY: return data(page(historyRows(a), q));
            case GET_FAVORITE: {
                List<Object> rows = new ArrayList<>();
                for (String pid : a.favorites) {
                    rows.add(map("pid", pid, "flag", latest(a.user, pid, 0) != null ? 1 : 0));
                }
                return data(page(rows, q));
            }
            case GET_MY_LIKE: {
                List<Object> flags = new ArrayList<>();
                for (Object sid : asList(q.get("sid"))) {
                    Share s = shares.get(str(sid));
                    flags.add(s != null && s.likers.contains(a.user) ? 1 : 0);
                }
                Map<String, Object> r = ret(0, "");
                r.put("flag", flags);
                return r;
            }
            case DOWN_GAME_SCORE: return data(gameRows(a));
            case GET_POEM_SCORE: {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> row : bestScores(str(q.get("pid")))) {
                    rows.add(map("u", row.get("user"), "sc", String.valueOf(row.get("score"))));
                }
                return data(page(rows, q));
            }
            case FAVORITE: {
                String pid = str(q.get("pid"));
                if (pid.isEmpty()) return ret(-2, "参数错误");
                if (a.favorites.remove(pid)) return ret(0, "取消收藏");
                a.favorites.add(pid);
                return ret(0, "收藏成功");
            }
            case SET_TASK_INFO:
                a.taskIndex = (int) num(q.get("i"));
                a.taskSubIndex = (int) num(q.get("si"));
                return ret(0, "保存成功");
            case LIKE: {
                Share s = shares.get(str(q.get("id")));
                if (s == null) return ret(-2, "录音不存在");
                if (s.likers.remove(a.user)) return ret(0, "取消点赞");
                s.likers.add(a.user);
                return ret(0, "点赞成功");
            }
            case SET_NICKNAME: {
                String nickname = str(q.get("nickname")).trim();
                if (nickname.isEmpty()) return ret(-2, "昵称不能为空");
                a.nickname = nickname;
                return ret(0, "修改成功");
            }
            case LOGOUT:
                tokens.values().removeIf(u -> u.equals(a.user));
                return ret(0, "已退出");
            case CHANGE_PASSWORD:
                if (!a.pass.equals(str(q.get("op")))) return ret(-2, "原密码错误");
                if (str(q.get("p")).isEmpty()) return ret(-1, "参数错误");
                a.pass = str(q.get("p"));
                return ret(0, "修改成功");
            case UPLOAD: return score(a, str(q.get("pid")), (int) num(q.get("type")), wav);
            default: return ret(-1, "未知命令");
        }
    }

    // ---- accounts ----

    static Map<String, Object> login(Map<String, Object> q) {
        Account a = accounts.get(str(q.get("user")));
        if (a == null || !a.pass.equals(str(q.get("passwd")))) return ret(-1, "用户名密码错误");
        return loginReply(a);
    }

    static Map<String, Object> loginReply(Account a) {
        tokens.values().removeIf(u -> u.equals(a.user));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.user);
        int best = 0, count = 0;
        for (Attempt t : attempts) {
            if (!t.user.equals(a.user)) continue;
            count++;
            if (t.type == 0) best = Math.max(best, t.score);
        }
        Map<String, Object> r = ret(0, "登录成功");
        r.put("token", token);
        r.put("best", best);
        r.put("study_count", count);
        r.put("i", a.taskIndex);
        r.put("si", a.taskSubIndex);
        r.put("nickname", a.nickname);
        r.put("username", a.user);
        return r;
    }

    static Account newAccount(String user, String pass, String email, String nickname) {
        Account a = new Account();
        a.user = user;
        a.pass = pass;
        a.email = email;
        a.nickname = nickname;
        accounts.put(user, a);
        return a;
    }

    static Map<String, Object> regist(Map<String, Object> q) {
        String user = str(q.get("user"));
        if (user.isEmpty() || str(q.get("passwd")).isEmpty()) return ret(-1, "参数错误");
        if (accounts.containsKey(user)) return ret(-2, "用户名已存在");
        newAccount(user, str(q.get("passwd")), str(q.get("email")), user);
        return ret(0, "注册成功");
    }

    static Map<String, Object> findPassWord(Map<String, Object> q) {
        Account a = accounts.get(str(q.get("u")));
        String email = str(q.get("email"));
        if (a == null || email.isEmpty() || !email.equalsIgnoreCase(a.email)) return ret(-2, "用户名或者邮箱不存在");
        a.resetCode = String.format("%06d", random.nextInt(1000000));
        String mail = "to=" + a.email + " user=" + a.user + " subject=找回密码 code=" + a.resetCode + "\n";
        // This stub does not send the reset code by mail. It appends a line with the recipient,
        // user and code to target/mail.txt under the project root.
        File file = new File(root, "target/mail.txt");
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), mail.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            return ret(-1, "邮件发送失败");
        }
        return ret(0, "验证码已发送到邮箱");
    }

    static Map<String, Object> resetPassWord(Map<String, Object> q) {
        Account a = accounts.get(str(q.get("u")));
        String code = str(q.get("c"));
        if (a == null || a.resetCode == null || !a.resetCode.equals(code)) return ret(-2, "用户名或验证码不存在");
        if (str(q.get("p")).isEmpty()) return ret(-1, "参数错误");
        a.pass = str(q.get("p"));
        a.resetCode = null;
        return ret(0, "修改成功");
    }

    /** An auth code stands for one WeChat user: openid "wx_<code>", nickname "微信用户<code>". */
    static Map<String, Object> webChatLogin(Map<String, Object> q) {
        String code = str(q.get("code"));
        if (code.isEmpty()) return ret(-1, "微信授权失败");
        String openid = "wx_" + code;
        wechatNames.put(openid, "微信用户" + code);
        for (Account a : accounts.values()) {
            if (openid.equals(a.openid)) return loginReply(a);
        }
        Map<String, Object> r = ret(1, "微信账号未关联");
        r.put("openid", openid);
        r.put("nickname", wechatNames.get(openid));
        return r;
    }

    /** type 1: link the openid to an existing account; type 0: make a new account linked to it. */
    static Map<String, Object> webChatRegister(Map<String, Object> q) {
        String openid = str(q.get("openid"));
        String user = str(q.get("user"));
        String pass = str(q.get("passwd"));
        if (openid.isEmpty() || user.isEmpty() || pass.isEmpty()) return ret(-1, "参数错误");
        Account a;
        if (num(q.get("type")) == 1) {
            a = accounts.get(user);
            if (a == null || !a.pass.equals(pass)) return ret(-1, "用户名密码错误");
        } else {
            if (accounts.containsKey(user)) return ret(-2, "用户名已存在");
            a = newAccount(user, pass, str(q.get("email")), wechatNames.getOrDefault(openid, user));
        }
        for (Account other : accounts.values()) {
            if (openid.equals(other.openid)) other.openid = null;
        }
        a.openid = openid;
        return loginReply(a);
    }

    static Account byToken(Object token) {
        String user = tokens.get(str(token));
        return user == null ? null : accounts.get(user);
    }

    // ---- lists computed from the attempts and shares ----

    static Attempt latest(String user, String pid, int type) {
        for (int i = attempts.size() - 1; i >= 0; i--) {
            Attempt t = attempts.get(i);
            if (t.user.equals(user) && t.pid.equals(pid) && t.type == type) return t;
        }
        return null;
    }

    static List<Object> historyRows(Account a) {
        Map<String, Attempt> byPid = new LinkedHashMap<>();
        for (Attempt t : attempts) {
            if (t.user.equals(a.user) && t.type == 0) {
                byPid.remove(t.pid);
                byPid.put(t.pid, t);
            }
        }
        List<Object> rows = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Attempt t : byPid.values()) {
            rows.add(0, map("pid", t.pid, "sc", t.score, "date", f.format(new Date(t.time)), "result", t.result));
        }
        return rows;
    }

    static List<Object> gameRows(Account a) {
        Map<String, List<Attempt>> byPid = new LinkedHashMap<>();
        for (Attempt t : attempts) {
            if (t.user.equals(a.user) && t.type > 0) byPid.computeIfAbsent(t.pid, k -> new ArrayList<>()).add(t);
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, List<Attempt>> e : byPid.entrySet()) {
            Map<String, Object> row = map("pid", e.getKey());
            for (int model = 0; model < 2; model++) {
                List<Long> scores = new ArrayList<>();
                String w = "[]";
                for (Attempt t : e.getValue()) {
                    if (t.type != model + 1) continue;
                    scores.add((long) t.score);
                    w = t.w;
                }
                scores.sort(Comparator.reverseOrder());
                String suffix = model == 0 ? "" : "1";
                row.put("sc" + suffix, scores.isEmpty() ? -1 : scores.get(0));
                row.put("w" + suffix, w);
                row.put("msc" + suffix, new ArrayList<Object>(scores.subList(0, Math.min(3, scores.size()))));
            }
            rows.add(row);
        }
        return rows;
    }

    /** One row per share: the ranking by likes. */
    static List<Object> rankRows() {
        List<Share> list = new ArrayList<>(shares.values());
        list.sort((x, y) -> y.likers.size() != x.likers.size() ? y.likers.size() - x.likers.size() : Long.compare(y.cdate, x.cdate));
        List<Object> rows = new ArrayList<>();
        for (Share s : list) {
            rows.add(map("u", s.user, "pid", s.pid, "sid", s.id, "un", nickname(s.user), "sc", s.attempt.score, "lc", s.likers.size()));
        }
        return rows;
    }

    static List<Object> hotRows() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Attempt t : attempts) counts.merge(t.pid, 1, Integer::sum);
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        list.sort((x, y) -> y.getValue() - x.getValue());
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : list) rows.add(map("pid", e.getKey(), "c", e.getValue()));
        return rows;
    }

    static List<Object> talentRows(String userKey, String countKey, boolean withNickname) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Attempt t : attempts) counts.merge(t.user, 1, Integer::sum);
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        list.sort((x, y) -> y.getValue() - x.getValue());
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : list) {
            Map<String, Object> row = map(userKey, e.getKey(), countKey, e.getValue());
            if (withNickname) row.put("nickname", nickname(e.getKey()));
            rows.add(row);
        }
        return rows;
    }

    /** Each user's best practice score on pid, best first: {user, nickname, score}. */
    static List<Map<String, Object>> bestScores(String pid) {
        Map<String, Integer> best = new LinkedHashMap<>();
        for (Attempt t : attempts) {
            if (t.type == 0 && t.pid.equals(pid)) best.merge(t.user, t.score, Math::max);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : best.entrySet()) {
            rows.add(map("user", e.getKey(), "nickname", nickname(e.getKey()), "score", e.getValue()));
        }
        rows.sort((x, y) -> (Integer) y.get("score") - (Integer) x.get("score"));
        return rows;
    }

    static String nickname(String user) {
        Account a = accounts.get(user);
        return a == null ? user : a.nickname;
    }

    static byte[] recording(String user, String pid, int type) {
        Attempt t = latest(user, pid, type);
        if (t == null) return Json.write(ret(-1, "录音不存在")).getBytes(StandardCharsets.UTF_8);
        Map<String, Object> head = ret(0, "");
        head.put("len", t.wav.length);
        byte[] h = Json.write(head).getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[h.length + 1 + t.wav.length];
        System.arraycopy(h, 0, body, 0, h.length);
        System.arraycopy(t.wav, 0, body, h.length + 1, t.wav.length);
        return body;
    }

    // ---- scoring ----

    /**
     * The wav is cut into one slice per character of the text; a silent slice marks that character
     * wrong. sc is the share of characters read; p per line compares the voiced time per voiced
     * character (from its slices) with a normal pace (1 fast, -1 slow, 0 normal). Practice (type 0) gets one w entry per
     * character; the pass game (type 1 or 2) gets one per pinyin entry, 2 for a blank one.
     */
    static Map<String, Object> score(Account a, String pid, int type, byte[] wav) {
        List<Map<String, Object>> records = Poems.records(pid);
        if (records == null) return ret(-2, "诗文不存在");
        List<List<Boolean>> lines = new ArrayList<>();
        int chars = 0;
        for (Map<String, Object> r : records) {
            List<Boolean> blanks = new ArrayList<>();
            List<Object> ps = asList(r.get("ps"));
            if (!ps.isEmpty()) {
                for (Object p : ps) blanks.add(" ".equals(asMap(p).get("p")));
            } else {
                for (char c : str(r.get("txt")).toCharArray()) {
                    if (Character.isLetter(c)) blanks.add(false);
                }
            }
            for (Boolean b : blanks) if (!b) chars++;
            lines.add(blanks);
        }
        short[] samples = pcm(wav);
        int n = samples.length;
        List<Object> w = new ArrayList<>();
        List<Object> p = new ArrayList<>();
        int k = 0, voiced = 0;
        for (List<Boolean> line : lines) {
            long voicedFrames = 0;
            int lineVoiced = 0;
            for (Boolean blank : line) {
                if (blank) {
                    if (type > 0) w.add(2);
                    continue;
                }
                int from = (int) ((long) k * n / chars), to = (int) ((long) (k + 1) * n / chars);
                boolean ok = to > from && rms(samples, from, to) >= SILENCE_RMS;
                w.add(ok ? 1 : 0);
                if (ok) {
                    voiced++;
                    lineVoiced++;
                    for (int f = from; f + 320 <= to; f += 320) {
                        if (rms(samples, f, f + 320) >= SILENCE_RMS) voicedFrames++;
                    }
                }
                k++;
            }
            double perChar = lineVoiced == 0 ? 0 : voicedFrames * 0.02 / lineVoiced;
            p.add(lineVoiced == 0 ? 0 : perChar < 0.2 ? 1 : perChar > 0.6 ? -1 : 0);
        }
        int sc = chars == 0 ? 0 : Math.round(voiced * 100f / chars);
        Map<String, Object> r = ret(0, "共" + chars + "字，读出" + voiced + "字");
        r.put("w", w);
        r.put("p", p);
        r.put("sc", sc);

        Attempt t = new Attempt();
        t.user = a.user;
        t.pid = pid;
        t.type = type;
        t.score = sc;
        t.result = r;
        t.w = Json.write(w);
        t.wav = wav;
        t.time = System.currentTimeMillis();
        attempts.add(t);
        if (type == 0) {
            Share s = new Share();
            s.id = String.valueOf(++seq);
            s.user = a.user;
            s.pid = pid;
            s.cdate = t.time;
            s.content = "《" + Poems.name(pid) + "》 " + sc + "分";
            s.attempt = t;
            shares.put(s.id, s);
        }
        return r;
    }

    static short[] pcm(byte[] wav) {
        int off = 0, len = wav.length;
        if (wav.length >= 12 && new String(wav, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
            int pos = 12;
            off = len;
            while (pos + 8 <= wav.length) {
                String id = new String(wav, pos, 4, StandardCharsets.ISO_8859_1);
                int size = (wav[pos + 4] & 0xff) | (wav[pos + 5] & 0xff) << 8 | (wav[pos + 6] & 0xff) << 16 | (wav[pos + 7] & 0xff) << 24;
                if (id.equals("data")) {
                    off = pos + 8;
                    len = size < 0 ? wav.length - off : Math.min(size, wav.length - off);
                    break;
                }
                pos += 8 + Math.max(size, 0) + (size & 1);
            }
            if (off == wav.length) len = 0;
        }
        short[] s = new short[len / 2];
        for (int i = 0; i < s.length; i++) s[i] = (short) ((wav[off + 2 * i] & 0xff) | wav[off + 2 * i + 1] << 8);
        return s;
    }

    static double rms(short[] s, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) sum += (double) s[i] * s[i];
        return to > from ? Math.sqrt(sum / (to - from)) : 0;
    }

    /** The app's own texts, read from src/main/assets/poem/*.txt (reread when a file changes). */
    static class Poems {
        static long stamp = -1;
        static Map<String, List<Map<String, Object>>> texts = new HashMap<>();
        static Map<String, String> names = new HashMap<>();
        static Set<String> recordIds = new LinkedHashSet<>();

        static synchronized void load() {
            File[] files = new File(root, "src/main/assets/poem").listFiles((d, n) -> n.endsWith(".txt"));
            if (files == null) files = new File[0];
            long s = files.length;
            for (File f : files) s = s * 31 + f.lastModified() + f.length();
            if (s == stamp) return;
            stamp = s;
            texts = new HashMap<>();
            names = new HashMap<>();
            recordIds = new LinkedHashSet<>();
            for (File f : files) {
                Object doc;
                try {
                    doc = Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    System.out.println("skip " + f + ": " + e);
                    continue;
                }
                for (Object item : asList(doc)) {
                    Map<String, Object> m = asMap(item);
                    if (m.get("rs") instanceof List && m.get("id") != null) {
                        List<Map<String, Object>> rs = new ArrayList<>();
                        for (Object r : asList(m.get("rs"))) {
                            rs.add(asMap(r));
                            if (asMap(r).get("id") != null) recordIds.add(str(asMap(r).get("id")));
                        }
                        texts.put(str(m.get("id")), rs);
                    }
                    if (m.get("pid") != null && m.get("name") != null) names.put(str(m.get("pid")), str(m.get("name")));
                }
            }
        }

        static List<Map<String, Object>> records(String pid) {
            load();
            return texts.get(pid);
        }

        static String name(String pid) {
            load();
            if (names.containsKey(pid)) return names.get(pid);
            List<Map<String, Object>> rs = texts.get(pid);
            return rs == null || rs.isEmpty() ? pid : str(rs.get(0).get("txt")).trim();
        }

        static boolean hasRecord(String id) {
            load();
            return recordIds.contains(id);
        }
    }

    // =====================================================================================
    // HTTP API: https://rank-server.example:8082/sinology/api/...
    // =====================================================================================

    static void handleApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            System.out.println("api " + ex.getRequestMethod() + " " + path);
            if (!path.startsWith("/sinology/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            path = path.substring("/sinology/api/".length());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.equals("user/uploadPic")) {
                Map<String, byte[]> parts = multipart(body, type);
                synchronized (LOCK) {
                    Account a = byToken(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "");
                    byte[] image = parts.get("image");
                    if (a == null || image == null || image.length == 0) {
                        sendJson(ex, ret(-1, "上传失败"));
                    } else {
                        a.pic = image;
                        a.picVersion++;
                        sendJson(ex, ret(0, "上传成功"));
                    }
                }
                return;
            }
            if (path.startsWith("user/pic/") && path.endsWith(".jpg")) {
                byte[] pic;
                synchronized (LOCK) {
                    Account a = accounts.get(path.substring("user/pic/".length(), path.length() - 4));
                    pic = a == null ? null : a.pic;
                }
                if (pic == null) send(ex, 404, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", pic);
                return;
            }
            Map<String, String> q = form(new String(body, StandardCharsets.UTF_8));
            q.putAll(form(ex.getRequestURI().getRawQuery()));
            if (path.equals("share/download")) {
                byte[] wav = null;
                synchronized (LOCK) {
                    String vurl = q.getOrDefault("vurl", "");
                    String id = vurl.replaceAll(".*/", "").replace(".wav", "");
                    Share s = shares.get(id);
                    if (s != null && byToken(q.get("token")) != null) wav = s.attempt.wav;
                }
                if (wav == null) sendJson(ex, out(false, null, null, "文件不存在"));
                else send(ex, 200, "audio/wav", wav);
                return;
            }
            if (path.equals("user/downloadPic")) {
                byte[] pic;
                synchronized (LOCK) {
                    Account a = byToken(q.get("token"));
                    pic = a == null ? null : a.pic;
                }
                if (pic == null) sendJson(ex, ret(-1, "没有头像"));
                else send(ex, 200, "image/jpeg", pic);
                return;
            }
            Object reply;
            synchronized (LOCK) {
                reply = api(path, q);
            }
            if (reply == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else sendJson(ex, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Object api(String path, Map<String, String> q) {
        Account a = byToken(q.get("token"));
        switch (path) {
            case "share/rankingList":
                return out(true, null, map("data", rankRows()), "");
            case "order/talent": {
                List<Object> rows = talentRows("user", "studyCount", true);
                int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 20;
                return out(true, new ArrayList<>(rows.subList(0, Math.min(limit, rows.size()))), null, "");
            }
            case "share/list": {
                List<Share> list = new ArrayList<>();
                for (Share s : shares.values()) {
                    if (!q.containsKey("userName") || s.user.equals(q.get("userName"))) list.add(0, s);
                }
                if (!q.containsKey("userName")) {
                    int pageNo = Math.max(1, q.containsKey("pageNo") ? Integer.parseInt(q.get("pageNo")) : 1);
                    int from = Math.min((pageNo - 1) * 10, list.size());
                    list = list.subList(from, Math.min(from + 10, list.size()));
                }
                List<Object> rows = new ArrayList<>();
                Map<String, Object> meta = new LinkedHashMap<>();
                for (Share s : list) {
                    rows.add(shareRow(s));
                    meta.put(s.id, map("nickName", nickname(s.user), "userPic", picUrl(accounts.get(s.user)),
                            "rcount", s.replies.size(), "lcount", s.likers.size()));
                }
                String message = a == null ? null : Json.write(map("headImg", picUrl(a)));
                return out(true, rows, meta, message);
            }
            case "share/detail": {
                Share s = shares.get(q.get("id"));
                if (s == null)
                    return out(false, null, map("rcount", 0, "lcount", 0, "isLike", false, "replys", new ArrayList<>()), "分享不存在");
                List<Object> replys = new ArrayList<>();
                for (Map<String, Object> r : s.replies) {
                    replys.add(map("content", r.get("content"), "userName", nickname(str(r.get("user"))), "id", r.get("id"), "edtUser", r.get("user")));
                }
                boolean liked = a != null && s.likers.contains(a.user);
                return out(true, shareRow(s), map("rcount", s.replies.size(), "lcount", s.likers.size(), "isLike", liked, "replys", replys), "");
            }
            case "share/like": {
                Share s = shares.get(q.get("psId"));
                if (s == null || a == null) return out(false, false, map("like", s == null ? 0 : s.likers.size()), "点赞失败");
                boolean liked = !s.likers.remove(a.user);
                if (liked) s.likers.add(a.user);
                return out(true, liked, map("like", s.likers.size()), "");
            }
            case "share/reply": {
                Share s = shares.get(q.get("psId"));
                String content = q.getOrDefault("content", "").trim();
                if (s == null || a == null || content.isEmpty() || content.length() > 140) return out(false, null, null, "回复失败");
                Map<String, Object> r = map("id", String.valueOf(++seq), "user", a.user, "content", content);
                s.replies.add(r);
                return out(true, map("content", content, "id", r.get("id"), "user_name", a.user), map("nickName", a.nickname), "");
            }
            case "share/reply/delete": {
                for (Share s : shares.values()) {
                    for (Map<String, Object> r : s.replies) {
                        if (!r.get("id").equals(q.get("id"))) continue;
                        if (a == null || !a.user.equals(r.get("user"))) return out(false, null, null, "只能删除自己的回复");
                        s.replies.remove(r);
                        return out(true, null, null, "");
                    }
                }
                return out(false, null, null, "回复不存在");
            }
            case "share/delete": {
                Share s = shares.get(q.get("id"));
                if (s == null) return out(false, null, null, "分享不存在");
                if (a == null || !a.user.equals(s.user)) return out(false, null, null, "只能删除自己的分享");
                shares.remove(s.id);
                return out(true, null, null, "");
            }
            case "order/scoreStudyInfo": {
                String pid = q.getOrDefault("pid", "");
                if (pid.isEmpty()) return out(false, null, null, "参数错误");
                List<Map<String, Object>> best = bestScores(pid);
                int pageNo = Math.max(1, q.containsKey("pageNo") ? Integer.parseInt(q.get("pageNo")) : 1);
                int from = Math.min((pageNo - 1) * 7, best.size());
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> r : best.subList(from, Math.min(from + 7, best.size()))) {
                    rows.add(map("nickname", r.get("nickname"), "score", r.get("score")));
                }
                Map<String, Object> meta = new LinkedHashMap<>();
                for (Map<String, Object> r : best) {
                    if (a != null && r.get("user").equals(a.user))
                        meta.put(q.get("token"), map("nickname", r.get("nickname"), "score", r.get("score")));
                }
                return out(true, rows, meta, "");
            }
            case "feedback": {
                String content = q.getOrDefault("content", "").trim();
                if (content.isEmpty()) return out(false, null, null, "反馈内容不能为空");
                feedbacks.add((a == null ? "" : a.user) + ": " + content);
                return out(true, null, null, "感谢您的反馈");
            }
            default:
                return null;
        }
    }

    static Map<String, Object> shareRow(Share s) {
        return map("id", s.id, "user_name", s.user, "pid", s.pid, "cdate", s.cdate, "content", s.content, "vurl", "share/" + s.id + ".wav");
    }

    static String picUrl(Account a) {
        return a == null || a.pic == null ? "" : API + "user/pic/" + a.user + ".jpg?v=" + a.picVersion;
    }

    static Map<String, Object> out(boolean success, Object result, Object metaData, String message) {
        return map("result", result, "metaData", metaData, "message", message, "success", success);
    }

    // =====================================================================================
    // HTTPS: files.example, app-backend.example, aip.baidubce.com, vsi-api.shouqianba.com
    // =====================================================================================

    static void handleHttps(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            System.out.println("https " + ex.getRequestMethod() + " " + host + path);
            switch (host) {
                case "files.example": files(ex, path); return;
                case "app-backend.example": banner(ex, path); return;
                case "aip.baidubce.com": spam(ex, path, body); return;
                case "vsi-api.shouqianba.com": billing(ex, path, body); return;
                default: send(ex, 404, "text/plain", "unknown host".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** version.json and poem_<v>.txt from stubs/server/files (poem_<current>.txt defaults to the app's poem-s.txt); record/<id>.mp3 for every record id of the texts. */
    static void files(HttpExchange ex, String path) throws IOException {
        File dir = new File(root, "stubs/server/files");
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = null;
        String type = "application/octet-stream";
        if (path.equals("/古诗词诵读/古诗文件/version.json")) {
            file = new File(dir, "version.json");
            type = "application/json";
        } else if (path.startsWith("/古诗词诵读/古诗文件/poem_") && name.endsWith(".txt")) {
            file = new File(dir, name);
            String current = "poem_" + str(asMap(Json.parse(new String(Files.readAllBytes(new File(dir, "version.json").toPath()), StandardCharsets.UTF_8))).get("version")) + ".txt";
            if (!file.exists() && name.equals(current))
                file = new File(root, "src/main/assets/poem/poem-s.txt");
            type = "text/plain; charset=utf-8";
        } else if (path.startsWith("/record/") && name.endsWith(".mp3") && Poems.hasRecord(name.substring(0, name.length() - 4))) {
            file = new File(dir, "standard.mp3");
            type = "audio/mpeg";
        }
        if (file == null || !file.isFile()) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** The banner list: one entry per jump type and an app for type 3; the poem is the most read one (else the first text). */
    static void banner(HttpExchange ex, String path) throws IOException {
        if (path.matches("/rest-api/v1.0/banner/\\d\\.png")) {
            int i = path.charAt(path.length() - 5) - '0';
            BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(i / 5f, 0.4f, 0.9f));
            g.fillRect(0, 0, 320, 120);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
            return;
        }
        if (path.equals("/rest-api/v1.0/page/about")) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>国学诵读</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!path.equals("/rest-api/v1.0/gscsd_app_banner")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String pid;
        synchronized (LOCK) {
            List<Object> hot = hotRows();
            Poems.load();
            pid = !hot.isEmpty() ? str(asMap(hot.get(0)).get("pid"))
                    : Poems.names.isEmpty() ? "" : Poems.names.keySet().stream().sorted().findFirst().get();
        }
        String base = "https://app-backend.example/rest-api/v1.0/";
        List<Object> list = new ArrayList<>();
        list.add(map("image", base + "banner/1.png", "title", "每日一读：" + Poems.name(pid), "event", pid, "jumpType", 1, "poemId", pid));
        list.add(map("image", base + "banner/2.png", "title", "关于国学诵读", "event", base + "page/about", "jumpType", 2, "poemId", ""));
        list.add(map("image", base + "banner/3.png", "title", "汉字小游戏", "event", "com.ihanzi.match=pages/index/index", "jumpType", 3, "poemId", ""));
        list.add(map("image", base + "banner/4.png", "title", "教材诗文", "event", "", "jumpType", 4, "poemId", ""));
        list.add(map("image", base + "banner/5.png", "title", "助农好物", "event", "", "jumpType", 5, "poemId", ""));
        list.add(map("image", base + "banner/6.png", "title", "诗词字典", "event", "com.valdaria.dict=open", "jumpType", 3, "poemId", ""));
        sendJson(ex, list);
    }

    static void spam(HttpExchange ex, String path, byte[] body) throws IOException {
        if (!path.equals("/rest/2.0/antispam/v2/spam")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // This stub matches the content by substring against the fixed BANNED_WORDS list and
        // ignores any access_token in the request. Baidu's anti-spam service classifies the text
        // itself and requires a valid access_token.
        String content = form(new String(body, StandardCharsets.UTF_8)).getOrDefault("content", "");
        List<Object> hits = new ArrayList<>();
        for (String word : BANNED_WORDS) {
            if (content.contains(word)) hits.add(map("label", 1, "hit", new ArrayList<Object>(List.of(word))));
        }
        sendJson(ex, map("log_id", System.nanoTime(), "result", map("spam", hits.isEmpty() ? 0 : 1, "reject", hits,
                "review", new ArrayList<>(), "pass", new ArrayList<>())));
    }

    /** Billing stand-in: every order stays unpaid. */
    static void billing(HttpExchange ex, String path, byte[] body) throws IOException {
        // This stub checks no request signature. The real payment API rejects calls whose
        // Authorization header does not carry a valid signature.
        Map<String, Object> q = asMap(body.length == 0 ? null : Json.parse(new String(body, StandardCharsets.UTF_8)));
        String clientSn = q.containsKey("client_sn") ? str(q.get("client_sn")) : str(q.get("sn"));
        String sn = "78" + String.format("%014d", Math.abs((long) clientSn.hashCode()) % 100000000000000L);
        Map<String, Object> data = map("sn", q.containsKey("sn") ? str(q.get("sn")) : sn, "client_sn", clientSn,
                "status", "CREATED", "order_status", "CREATED", "total_amount", str(q.get("total_amount")), "subject", str(q.get("subject")));
        if (path.equals("/upay/v2/precreate")) {
            sendJson(ex, map("result_code", "200", "biz_response", map("result_code", "PRECREATE_SUCCESS", "data", data)));
        } else if (path.equals("/upay/v2/query")) {
            sendJson(ex, map("result_code", "200", "biz_response", map("result_code", "SUCCESS", "data", data)));
        } else if (path.startsWith("/upay/v2/")) {
            sendJson(ex, map("result_code", "400", "error_code", "UNPAID", "error_message", "订单未支付"));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** http://order-server.example/order/v2/add: an order is recorded as unpaid whatever it claims. */
    static void handleOrder(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            System.out.println("http " + host + ex.getRequestURI().getPath());
            if (!host.equals("order-server.example") || !ex.getRequestURI().getPath().equals("/order/v2/add")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> q = asMap(body.length == 0 ? null : Json.parse(new String(body, StandardCharsets.UTF_8)));
            sendJson(ex, map("code", 0, "order_id", str(q.get("order_id")), "order_total", q.get("order_total"),
                    "order_pay_status", "unpaid", "msg", "订单未支付"));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // =====================================================================================
    // helpers
    // =====================================================================================

    static Map<String, Object> ret(int ret, String msg) {
        return map("ret", ret, "msg", msg);
    }

    static Map<String, Object> data(List<Object> rows) {
        Map<String, Object> r = ret(0, "");
        r.put("data", rows);
        return r;
    }

    /** Rows from offset "s" on. */
    static List<Object> page(List<Object> rows, Map<String, Object> q) {
        int s = (int) Math.max(0, Math.min(num(q.get("s")), rows.size()));
        return new ArrayList<>(rows.subList(s, rows.size()));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** multipart/form-data: part name to its bytes. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            pos = next + 2;
        }
        return parts;
    }

    static void sendJson(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small JSON reader and writer: objects become LinkedHashMap, arrays ArrayList, integers Long. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return true;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return false;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad value at " + start);
            return n.matches("-?\\d+") && n.length() < 19 ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
            i++;
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        static void write(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object v : (List<?>) o) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, v);
                }
                sb.append(']');
            } else if (o instanceof String) {
                sb.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else if (o instanceof Double && (Double) o == Math.rint((Double) o) && !((Double) o).isInfinite()) {
                sb.append(((Double) o).longValue());
            } else {
                sb.append(o);
            }
        }
    }
}
