// Stand-in for the app's back-end servers (reader.example, api.example, publisher.example,
// library.example): the JSON calls of gaps/server.md, each answer computed from seed.json and the request.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The data (seed plus in-memory state) and the calls. One lock: every call is synchronized. */
@SuppressWarnings("unchecked")
final class Api {

    static final String FILES = "http://cache.publisher.example";
    static final String CHALLENGE_CODE = "YOUR_CHALLENGE_CODE";
    private static final long SESSION_SECONDS = 30L * 24 * 3600;
    private static final long CODE_SECONDS = 600;

    private final String seedText;
    private final SecureRandom random = new SecureRandom();

    final Map<Long, Map<String, Object>> orgs = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> instances = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> orgUsers = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> libraries = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> categories = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> resources = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> issues = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> voices = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> voiceArticles = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> paperPages = new LinkedHashMap<>();
    private Map<String, Object> seed;

    private final Map<String, Object[]> sessions = new HashMap<>();      // token -> {userId, expiry}
    private final Map<String, Object[]> captchas = new HashMap<>();      // uniqid -> {text, expiry}
    private final Map<String, Object[]> smsCodes = new HashMap<>();      // phone -> {code, expiry}
    private final Map<String, Object[]> pending = new HashMap<>();       // key -> {phone, password, expiry}
    private final Map<String, Long> shelf = new LinkedHashMap<>();       // "user|list|type|id" -> time
    private final Set<String> readMessages = new HashSet<>();            // "user|message"
    private final Set<String> deletedMessages = new HashSet<>();
    private final Map<Long, Integer> currentOrgs = new HashMap<>();   // orgId -> tests that made it current
    final Map<Long, byte[]> avatars = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, Object>> complaints = new ArrayList<>();
    private long nextUserId;

    Api(String seedText) {
        this.seedText = seedText;
        reset();
    }

    /** Drops every state and reloads the seed. */
    synchronized void reset() {
        seed = (Map<String, Object>) Json.parse(seedText);
        for (Map<?, ?> t : Arrays.asList(orgs, instances, orgUsers, users, libraries, categories, resources, issues,
                voices, voiceArticles, paperPages, sessions, captchas, smsCodes, pending, shelf, avatars)) {
            t.clear();
        }
        readMessages.clear();
        deletedMessages.clear();
        currentOrgs.clear();
        feedback.clear();
        complaints.clear();
        index("orgs", orgs);
        index("instances", instances);
        index("orgUsers", orgUsers);
        index("users", users);
        index("libraries", libraries);
        index("categories", categories);
        index("resources", resources);
        index("voices", voices);
        index("voiceArticles", voiceArticles);
        for (Map<String, Object> r : resources.values()) {
            for (Map<String, Object> is : list(r.get("issues"))) {
                is.put("_resource", r);
                issues.put(num(is.get("id")), is);
                List<Map<String, Object>> pages = list(is.get("pages"));
                for (int p = 0; p < pages.size(); p++) {
                    pages.get(p).put("_issue", is);
                    pages.get(p).put("_no", (long) p + 1);
                    paperPages.put(num(is.get("id")) * 100 + p + 1, pages.get(p));
                }
            }
        }
        nextUserId = 60000 + users.size() + 1000;
    }

    private void index(String key, Map<Long, Map<String, Object>> into) {
        for (Map<String, Object> row : list(seed.get(key))) into.put(num(row.get("id")), row);
    }

    synchronized void setCurrent(long orgId) {
        currentOrgs.merge(orgId, 1, Integer::sum);
    }

    synchronized void setExpired(long orgId) {
        currentOrgs.computeIfPresent(orgId, (id, n) -> n > 1 ? n - 1 : null);
    }

    synchronized String smsCode(String phone) {
        Object[] c = smsCodes.get(phone);
        return c == null ? null : (String) c[0];
    }

    synchronized String captchaText(String uniqid) {
        Object[] c = captchas.get(uniqid);
        return c == null ? null : (String) c[0];
    }

    // ---- envelope ----

    static Map<String, Object> ok(Object data) {
        return m("status", 0, "code", 0, "msg", "成功", "message", "成功", "errorCode", "0", "data", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return m("status", code, "code", code, "msg", msg, "message", msg, "errorCode", String.valueOf(code), "data", null);
    }

    static Map<String, Object> expired() {
        return fail(4001, "登录已过期，请重新登录");
    }

    /** Dispatches one call by the last segments of its path (the host depends on the call site, server.md 0.1). */
    synchronized Map<String, Object> call(String path, Map<String, String> q, Map<String, byte[]> parts) {
        String p = path.replaceAll("^/+", "").replaceAll("/+$", "");
        switch (p) {
            case "api/orgInstanceInfo": return orgInstanceInfo(q);
            case "uc/login": return login(q);
            case "uc/checkLogin": return checkLogin(q);
            case "uc/vccaptcha": return vccaptcha();
            case "uc/vcsend": return vcsend(q);
            case "uc/registerStep1": return registerStep1(q);
            case "uc/registerStep2": return registerStep2(q);
            case "uc/register": return register(q);
            case "uc/reBinding": return reBinding(q);
            case "uc/changePassword": return changePassword(q);
            case "uc/changePhone": return changePhone(q);
            case "uc/resetUserInfo": return parts == null ? resetUserInfo(q) : resetPhoto(q, parts);
            case "uc/logout": sessions.remove(s(q, "token")); return ok(result(1, 0, ""));
            case "uc/infoAdd": return shelfChange(q, true);
            case "uc/infoRemove": return shelfChange(q, false);
            case "uc/userInfoList": return userInfoList(q);
            case "uc/messageList": return messageList(q);
            case "uc/messageRead": return messageMark(q, readMessages);
            case "uc/messageDelete": return messageMark(q, deletedMessages);
            case "org/adInfo": return adInfo(q);
            case "org/productList": return productList(q);
            case "org/feedback": return record(q, feedback, "content", "反馈内容不能为空");
            case "org/upgradeInfo": return upgradeInfo(q);
            case "resource/resourceTag": return resourceTag(q);
            case "resource/resourcesById": return resourcesById(q);
            case "resource/pastYearList": return pastYearList(q);
            case "resource/yearList": return yearList(q);
            case "resource/categoryList": return categoryList(q);
            case "resource/categoryIssues": return categoryIssues(q);
            case "resource/catalogInfo": return catalogInfo(q);
            case "resource/issuesByResourceId": return issuesByResourceId(q);
            case "resource/pageContent": return pageContent(q);
            case "resource/articleContentV2": return articleContent(q);
            case "resource/resourceComplaint": return record(q, complaints, "content", "投诉内容不能为空");
            case "voice/voiceList": return voiceList(q);
            case "scan/analyze": return scanAnalyze(q);
            case "api/searchByType": return search(q);
            default: return null;
        }
    }

    // ---- organisations, instances, users ----

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    Map<String, Object> instanceOf(Map<String, Object> orgUser) {
        return instances.get(num(orgUser.get("instanceId")));
    }

    private Map<String, Object> orgUserByCode(String code) {
        for (Map<String, Object> ou : orgUsers.values()) {
            if (code.equalsIgnoreCase(s(ou, "accountCode")) || code.equalsIgnoreCase(s(ou, "authCode"))) return ou;
        }
        for (Map<String, Object> o : orgs.values()) {
            if (code.equalsIgnoreCase(s(o, "orgCode"))) {
                for (Map<String, Object> in : instances.values()) {
                    if (num(in.get("orgId")) == num(o.get("id"))) return orgUsers.get(num(in.get("primaryOrgUserId")));
                }
            }
        }
        return null;
    }

    private Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> u : users.values()) if (phone.equals(s(u, "phone"))) return u;
        return null;
    }

    private Map<String, Object> sessionUser(Map<String, String> q) {
        Object[] st = sessions.get(s(q, "token"));
        if (st == null) return null;
        if ((long) st[1] < now()) {
            sessions.remove(s(q, "token"));
            return null;
        }
        return users.get((Long) st[0]);
    }

    private String newSession(Map<String, Object> user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        sessions.put(t.toString(), new Object[]{num(user.get("id")), now() + SESSION_SECONDS});
        return t.toString();
    }

    private Map<String, Object> userOrgUser(Map<String, Object> user) {
        Map<String, Object> ou = orgUsers.get(num(user.get("orgUserId")));
        return ou != null ? ou : orgUsers.get(num(instances.get(25957L).get("primaryOrgUserId")));
    }

    /** InstanceInfo: instanceInfo + orgUserInfo + orgInfo for the org user in effect; userInfo and token for a personal login. */
    private Map<String, Object> instanceData(Map<String, Object> orgUser, Map<String, Object> user, String token) {
        Map<String, Object> in = instanceOf(orgUser);
        Map<String, Object> org = orgs.get(num(in.get("orgId")));
        long end = currentOrgs.containsKey(num(org.get("id"))) ? now() + 365L * 24 * 3600 : num(in.get("endTime"));
        List<Object> libs = new ArrayList<>();
        Set<Long> types = new HashSet<>();
        for (Object id : raw(in.get("libraries"))) {
            Map<String, Object> l = libraries.get(num(id));
            types.add(num(l.get("type")));
            libs.add(m("type", l.get("type"), "id", l.get("id"), "name", l.get("name"), "groupname", l.get("groupname"), "sort", l.get("sort")));
        }
        List<Object> ops = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) in.get("operations")).entrySet()) {
            ops.add(m("right", e.getKey(), "value", e.getValue()));
        }
        Map<String, Object> bean = m("id", in.get("id"), "productId", 15, "type", 1, "name", in.get("name"),
                "orgtitle", in.get("orgtitle"), "title", in.get("title"),
                "magazine", types.contains(1L) ? 1 : 0, "paper", types.contains(2L) ? 1 : 0, "book", types.contains(3L) ? 1 : 0,
                "article", types.contains(4L) || types.contains(7L) ? 1 : 0, "topic", types.contains(5L) ? 1 : 0,
                "industry", in.get("industry"), "lawarticle", 0, "status", "1", "startTime", in.get("startTime"), "endTime", end,
                "style", in.get("style"), "wxType", "", "wxCode", "", "wxKeyword", "", "wxName", "", "wxUrl", "",
                "loginType", user == null ? 0 : 1, "organizationUserId", orgUser.get("id"), "organizationAuthCode", orgUser.get("authCode"),
                "regType", "1", "logoUrl", "https://cache.publisher.example/logo/" + in.get("name") + ".png",
                "isExpire", end < now() ? 1 : 0, "isThird", 0, "libraryList", libs, "operationList", ops,
                "ipInfo", new ArrayList<>(), "departsList", new ArrayList<>());
        Map<String, Object> d = m("instanceInfo", bean, "userInfo", user == null ? null : userInfo(user), "passwordType", 1,
                "orgUserInfo", m("userNumLimit", orgUser.get("userNumLimit"), "activateUser", org.get("activateUser"),
                        "organizationUserName", orgUser.get("name"), "organizationUserId", orgUser.get("id"),
                        "organizationId", org.get("id"), "userNum", orgUser.get("userNum"), "instanceId", String.valueOf(in.get("id"))),
                "orgInfo", m("orgId", org.get("id"), "oAId", org.get("appInstanceId"), "name", org.get("name"), "orgCode", org.get("orgCode"),
                        "slogan", org.get("slogan"), "phone", org.get("phone"), "contactMan", org.get("contactMan"),
                        "address", org.get("address"), "readRankController", org.get("readRankController"),
                        "activateUser", org.get("activateUser")));
        if (token != null) d.put("token", token);
        return d;
    }

    private Map<String, Object> userInfo(Map<String, Object> u) {
        long photo = u.containsKey("_photo") ? num(u.get("_photo")) : 0;
        return m("userId", u.get("id"), "userName", u.get("userName"), "departId", 0, "departName", "",
                "password", u.get("password"), "phone", u.get("phone"), "sex", u.get("sex"), "email", u.get("email"),
                "birthday", u.get("birthday"), "photo", FILES + "/avatar/" + u.get("id") + "-" + photo + ".png",
                "subscribeRecommend", u.get("subscribeRecommend"), "readDataRecommended", 0, "tagIds", new ArrayList<>());
    }

    private Map<String, Object> personData(Map<String, Object> user) {
        return ok(instanceData(userOrgUser(user), user, newSession(user)));
    }

    private Map<String, Object> orgInstanceInfo(Map<String, String> q) {
        String code = s(q, "authCode").isEmpty() ? s(q, "orgCode") : s(q, "authCode");
        Map<String, Object> ou = null;
        if (!code.isEmpty()) {
            ou = orgUserByCode(code);
        } else if (!s(q, "instanceId").isEmpty()) {
            Map<String, Object> in = instances.get(num(q.get("instanceId")));
            if (in != null) ou = orgUsers.get(num(in.get("primaryOrgUserId")));
        }
        return ou == null ? fail(1, "机构帐号不存在") : ok(instanceData(ou, null, null));
    }

    private Map<String, Object> login(Map<String, String> q) {
        Map<String, Object> u = userByPhone(s(q, "phone"));
        if (u == null) return fail(1, "该手机号没有注册");
        if (!s(u, "password").equals(s(q, "password"))) return fail(1, "手机号或密码错误");
        return personData(u);
    }

    private Map<String, Object> checkLogin(Map<String, String> q) {
        Map<String, Object> u = userByPhone(s(q, "phone"));
        return ok(m("organizationUserId", u == null ? -1 : num(u.get("orgUserId")), "token", ""));
    }

    private Map<String, Object> vccaptcha() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < 4; k++) text.append(letters.charAt(random.nextInt(letters.length())));
        String uniqid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        captchas.put(uniqid, new Object[]{text.toString(), now() + CODE_SECONDS});
        System.out.println("captcha " + uniqid + ": " + text);
        return ok(m("image", Base64.getEncoder().encodeToString(Media.png(100, 40, text.toString())), "uniqid", uniqid));
    }

    private Map<String, Object> vcsend(Map<String, String> q) {
        String phone = s(q, "phone");
        if (!phone.matches("1\\d{10}")) return fail(1, "请输入正确的手机号");
        Object[] c = captchas.get(s(q, "uniqid"));
        if (c == null || (long) c[1] < now() || !((String) c[0]).equalsIgnoreCase(s(q, "text"))) return fail(1, "图形验证码错误");
        Object[] sms = smsCodes.get(phone);
        if (sms == null || (long) sms[1] < now()) {
            sms = new Object[]{String.format("%06d", random.nextInt(1000000)), now() + CODE_SECONDS};
            smsCodes.put(phone, sms);
        }
        System.out.println("sms to " + phone + " (type " + s(q, "type") + "): " + sms[0]);
        return ok(m());
    }

    private boolean codeValid(String phone, String code) {
        Object[] sms = smsCodes.get(phone);
        return sms != null && (long) sms[1] >= now() && sms[0].equals(code);
    }

    private Map<String, Object> registerStep1(Map<String, String> q) {
        String phone = s(q, "phone");
        if (!codeValid(phone, s(q, "verifyCode"))) return fail(1, "短信验证码错误");
        if (userByPhone(phone) != null) return fail(1, "该手机号已注册");
        if (s(q, "password").length() < 6) return fail(1, "密码不能少于6位");
        String key = null;
        for (Map.Entry<String, Object[]> e : pending.entrySet()) if (e.getValue()[0].equals(phone)) key = e.getKey();
        if (key == null) key = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        pending.put(key, new Object[]{phone, s(q, "password"), now() + CODE_SECONDS});
        return ok(m("key", key));
    }

    private Map<String, Object> registerStep2(Map<String, String> q) {
        Object[] pend = pending.get(s(q, "key"));
        if (pend == null || (long) pend[2] < now()) return fail(1, "注册信息已失效，请重新注册");
        Map<String, Object> ou = null;
        String code = s(q, "authCode").isEmpty() ? s(q, "orgCode") : s(q, "authCode");
        // A scanned instance decides the organisation; the guest's orgCode sent beside it does not.
        if (!s(q, "instanceId").isEmpty()) {
            ou = orgUserOfAppInstance(s(q, "instanceId"));
        } else {
            if (!code.isEmpty()) ou = orgUserByCode(code);
            if (ou == null && num(q.get("organizationUserId")) > 0) ou = orgUsers.get(num(q.get("organizationUserId")));
        }
        if (ou == null) return fail(1, "机构帐号不存在");
        Map<String, Object> u = userByPhone((String) pend[0]);
        if (u == null) {
            u = m("id", nextUserId++, "phone", pend[0], "password", pend[1], "userName",
                    s(q, "userName").isEmpty() ? pend[0] : s(q, "userName"), "sex", 0, "birthday", "", "email", "",
                    "orgUserId", ou.get("id"), "subscribeRecommend", 0);
            users.put(num(u.get("id")), u);
        } else if (!u.get("password").equals(pend[1])) {
            return fail(1, "该手机号已注册");
        }
        return personData(u);
    }

    private Map<String, Object> orgUserOfAppInstance(String appInstanceId) {
        for (Map<String, Object> pi : list(seed.get("productInstances"))) {
            if (appInstanceId.equals(s(pi, "appInstanceId")) && "15".equals(s(pi, "productId"))) {
                Map<String, Object> in = instances.get(num(pi.get("instanceId")));
                if (in != null) return orgUsers.get(num(in.get("primaryOrgUserId")));
            }
        }
        Map<String, Object> in = instances.get(num(appInstanceId));
        return in == null ? null : orgUsers.get(num(in.get("primaryOrgUserId")));
    }

    private Map<String, Object> register(Map<String, String> q) {
        String phone = s(q, "phone");
        if (!codeValid(phone, s(q, "verifyCode"))) return fail(1, "短信验证码错误");
        Map<String, Object> ou = orgUsers.get(num(q.get("organizationUserId")));
        if (ou == null) return fail(1, "机构用户不存在");
        if (s(q, "password").length() < 6) return fail(1, "密码不能少于6位");
        Map<String, Object> u = userByPhone(phone);
        if (u == null) {
            u = m("id", nextUserId++, "phone", phone, "password", s(q, "password"),
                    "userName", s(q, "userName").isEmpty() ? phone : s(q, "userName"), "sex", 0, "birthday", "", "email", "",
                    "orgUserId", ou.get("id"), "subscribeRecommend", 0);
            users.put(num(u.get("id")), u);
        } else {
            u.put("orgUserId", ou.get("id"));
            u.put("password", s(q, "password"));
        }
        return personData(u);
    }

    private Map<String, Object> reBinding(Map<String, String> q) {
        if (!s(q, "token").isEmpty()) {
            Map<String, Object> u = sessionUser(q);
            if (u == null) return expired();
            Map<String, Object> ou = orgUserByCode(s(q, "authCode"));
            if (ou == null) return fail(1, "机构帐号不存在");
            u.put("orgUserId", ou.get("id"));
            return ok(instanceData(ou, u, s(q, "token")));
        }
        String phone = s(q, "phone");
        if (!codeValid(phone, s(q, "verifyCode"))) return fail(1, "短信验证码错误");
        Map<String, Object> u = userByPhone(phone);
        if (u == null) return fail(1, "该手机号没有注册");
        Map<String, Object> in = instances.get(num(q.get("instanceId")));
        if (in == null) return fail(1, "机构不存在");
        u.put("orgUserId", in.get("primaryOrgUserId"));
        return personData(u);
    }

    private Map<String, Object> changePassword(Map<String, String> q) {
        String phone = s(q, "phone");
        if (!codeValid(phone, s(q, "verifyCode"))) return fail(1, "短信验证码错误");
        Map<String, Object> u = userByPhone(phone);
        if (u == null) return fail(1, "该手机号没有注册");
        if (s(q, "newPassword").length() < 6) return fail(1, "密码不能少于6位");
        u.put("password", s(q, "newPassword"));
        return personData(u);
    }

    private Map<String, Object> changePhone(Map<String, String> q) {
        Map<String, Object> u = sessionUser(q);
        if (u == null) return expired();
        String phone = s(q, "phone");
        if (!codeValid(phone, s(q, "verifyCode"))) return fail(1, "短信验证码错误");
        Map<String, Object> other = userByPhone(phone);
        if (other != null && other != u) return fail(1, "该手机号已被使用");
        u.put("phone", phone);
        return ok(result(1, 0, s(userInfo(u), "photo")));
    }

    private Map<String, Object> resetUserInfo(Map<String, String> q) {
        Map<String, Object> u = sessionUser(q);
        if (u == null) return expired();
        if (s(q, "userName").trim().isEmpty()) return fail(1, "昵称不能为空");
        u.put("userName", s(q, "userName"));
        u.put("sex", num(q.get("sex")));
        u.put("birthday", s(q, "birthday"));
        u.put("email", s(q, "email"));
        return ok(result(1, 0, s(userInfo(u), "photo")));
    }

    private Map<String, Object> resetPhoto(Map<String, String> q, Map<String, byte[]> parts) {
        Map<String, Object> u = sessionUser(q);
        if (u == null) return expired();
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) return fail(1, "请选择图片");
        long n = (u.containsKey("_photo") ? num(u.get("_photo")) : 0) + 1;
        u.put("_photo", n);
        avatars.put(num(u.get("id")) * 1000 + n, file);
        return ok(result(1, 0, s(userInfo(u), "photo")));
    }

    private static Map<String, Object> result(int result, int n, String photo) {
        return m("photo", photo, "result", result, "num", n);
    }

    // ---- shelves and messages ----

    private static final String[][] SHELF_PARAMS = {{"magazines", "1"}, {"papers", "2"}, {"books", "3"}, {"articles", "4"}, {"audioResourceIds", "5"}};

    private Map<String, Object> shelfChange(Map<String, String> q, boolean add) {
        Map<String, Object> u = sessionUser(q);
        if (u == null) return expired();
        int n = 0;
        for (String[] sp : SHELF_PARAMS) {
            for (String id : s(q, sp[0]).split(",")) {
                id = id.trim();
                if (id.isEmpty()) continue;
                boolean known = "5".equals(sp[1]) ? resources.containsKey(num(id)) && num(resources.get(num(id)).get("type")) == 5
                        : "4".equals(sp[1]) || issues.containsKey(num(id));
                if (!known) continue;
                String key = u.get("id") + "|" + num(q.get("type")) + "|" + sp[1] + "|" + id;
                if (add) {
                    if (shelf.put(key, now()) == null) n++;
                } else if (shelf.remove(key) != null) {
                    n++;
                }
            }
        }
        return ok(result(1, n, ""));
    }

    private Map<String, Object> userInfoList(Map<String, String> q) {
        Map<String, Object> u = sessionUser(q);
        if (u == null) return expired();
        Set<String> types = new HashSet<>(Arrays.asList(s(q, "resourceTypes").split(",")));
        Map<String, List<Object>> lists = new LinkedHashMap<>();
        String[] names = {"magazines", "papers", "books", "articles", "audioresourceids"};
        for (String nm : names) lists.put(nm, new ArrayList<>());
        String prefix = u.get("id") + "|" + num(q.get("type")) + "|";
        for (Map.Entry<String, Long> e : shelf.entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            String[] k = e.getKey().split("\\|");
            if (!types.contains(k[2]) || "4".equals(k[2])) continue;
            Map<String, Object> info = "5".equals(k[2]) ? album(resources.get(num(k[3]))) : issueInfo(issues.get(num(k[3])));
            info.put("time", e.getValue());
            lists.get(names[Integer.parseInt(k[2]) - 1]).add(info);
        }
        return ok(m("books", lists.get("books"), "magazines", lists.get("magazines"), "papers", lists.get("papers"),
                "audioresourceids", lists.get("audioresourceids"), "articles", lists.get("articles")));
    }

    private Map<String, Object> messageList(Map<String, String> q) {
        Map<String, Object> u = null;
        if (!s(q, "token").isEmpty()) {
            u = sessionUser(q);
            if (u == null) return expired();
        }
        long uid = u == null ? -1 : num(u.get("id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> msg : list(seed.get("messages"))) {
            long to = num(msg.get("userId"));
            if (to != 0 && to != uid) continue;
            if (deletedMessages.contains(uid + "|" + msg.get("id"))) continue;
            List<Object> res = new ArrayList<>();
            for (Map<String, Object> ref : list(msg.get("refs"))) res.add(issueInfo(issues.get(num(ref.get("issueId")))));
            out.add(m("id", msg.get("id"), "status", readMessages.contains(uid + "|" + msg.get("id")) ? 0 : 1,
                    "title", msg.get("title"), "content", msg.get("content"), "creatTime", String.valueOf(msg.get("created")),
                    "type", msg.get("type"), "isCheck", false, "isDelete", 0, "url", msg.get("url"), "resources", res));
        }
        out.sort(Comparator.comparing(o -> -num(((Map<String, Object>) o).get("id"))));
        return ok(out);
    }

    private Map<String, Object> messageMark(Map<String, String> q, Set<String> into) {
        Map<String, Object> u = sessionUser(q);
        if (u == null) return expired();
        int n = 0;
        for (String id : s(q, "ids").split(",")) {
            if (!id.trim().isEmpty() && into.add(u.get("id") + "|" + num(id.trim()))) n++;
        }
        return ok(result(1, n, ""));
    }

    // ---- org ----

    private Map<String, Object> adInfo(Map<String, String> q) {
        long inst = num(q.get("instanceId"));
        List<Object> ads = new ArrayList<>();
        for (Map<String, Object> ad : list(seed.get("ads"))) {
            if (!raw(ad.get("instanceIds")).contains(inst)) continue;
            List<Object> pages = new ArrayList<>();
            for (Map<String, Object> pg : list(ad.get("pages"))) {
                pages.add(m("pageId", pg.get("pageId"), "duration", pg.get("duration"), "modal", pg.get("modal"),
                        "link", FILES + "/ad/" + ad.get("id") + "-" + pg.get("pageId") + ".png", "jumpUrl", pg.get("jumpUrl"),
                        "version", pg.get("version")));
            }
            ads.add(m("id", ad.get("id"), "typeName", ad.get("typeName"), "notes", ad.get("notes"), "pages", pages,
                    "medias", new ArrayList<>(list(ad.get("medias"))), "resources", new ArrayList<>()));
        }
        return ok(m("ads", ads));
    }

    private Map<String, Object> productList(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pi : list(seed.get("productInstances"))) {
            if (s(q, "instanceId").equals(s(pi, "appInstanceId"))) out.add(m("productId", pi.get("productId"), "instanceId", pi.get("instanceId")));
        }
        return out.isEmpty() ? fail(1, "机构不存在") : ok(out);
    }

    private Map<String, Object> record(Map<String, String> q, List<Map<String, Object>> into, String required, String msg) {
        if (s(q, required).trim().isEmpty()) return fail(1, msg);
        Map<String, Object> row = new LinkedHashMap<>(q);
        row.put("created", now());
        into.add(row);
        return ok(m());
    }

    private Map<String, Object> upgradeInfo(Map<String, String> q) {
        Map<String, Object> rel = (Map<String, Object>) seed.get("release");
        Map<String, Object> dev;
        try {
            dev = (Map<String, Object>) Json.parse(s(q, "deviceInfo"));
        } catch (RuntimeException e) {
            return fail(1, "设备信息错误");
        }
        // The latest release of the device's product; the app compares its version with its own.
        boolean known = num(dev.get("productId")) == num(rel.get("productId"));
        return ok(m("isTest", rel.get("isTest"), "upgradeInfo", !known ? null : m("version", rel.get("version"), "notes", rel.get("notes"),
                "url", FILES + "/apk/dz-" + rel.get("version") + ".apk", "upgradeFlag", rel.get("upgradeFlag"))));
    }

    // ---- resources ----

    /** IssueInfo of one issue; every field the app reads is non-null. */
    Map<String, Object> issueInfo(Map<String, Object> is) {
        Map<String, Object> r = (Map<String, Object>) is.get("_resource");
        long type = num(r.get("type"));
        return m("resourceType", type, "resourceId", String.valueOf(r.get("id")), "resourceName", r.get("name"),
                "resourceCode", r.get("code"), "issueId", String.valueOf(is.get("id")), "issueYear", is.get("year"),
                "issueNo", is.get("no"), "count", is.get("count"), "start", is.get("start"), "price0", "0", "price1", "0", "toll", "0",
                "sort", is.get("sort"), "issueName", is.get("name"), "webp", r.get("webp"),
                "html", r.get("html"), "jpg", type == 5 ? FILES + "/cover/" + r.get("id") + ".png" : r.get("jpg"), "txt", r.get("txt"),
                "pdf", "0", "title", is.get("name"), "text", r.get("text"),
                "file", type == 5 ? FILES + "/audio/" + is.get("id") + ".mp3" : "", "show", is.containsKey("show") ? is.get("show") : 0,
                "owner", r.get("owner"), "categoryName", is.containsKey("categoryName") ? is.get("categoryName")
                        : categories.get(num(r.get("categoryId"))).get("name"),
                "listen", is.get("listen"), "close_tts", is.get("closeTts"), "tag", r.get("tag"), "time", is.get("time"),
                "publish", r.get("owner"), "grade", "", "play", is.get("play"), "isSubscribe", 0, "isChecked", 0,
                "isShelfChecked", 0, "isDownload", 0, "isDownloadFinish", false, "playPosition", 0, "isNew", 0, "isSellWell", 0);
    }

    private List<Map<String, Object>> issuesOf(Map<String, Object> r) {
        return list(r.get("issues"));
    }

    private Map<String, Object> newest(Map<String, Object> r) {
        Map<String, Object> best = null;
        for (Map<String, Object> is : issuesOf(r)) if (best == null || num(is.get("time")) > num(best.get("time"))) best = is;
        return best;
    }

    /** The album record of a type-5 resource: its newest episode, named after the album, with the episode count. */
    private Map<String, Object> album(Map<String, Object> r) {
        Map<String, Object> info = issueInfo(newest(r));
        info.put("issueName", r.get("name"));
        info.put("title", r.get("name"));
        info.put("count", issuesOf(r).size());
        return info;
    }

    private Map<String, Object> latest(Map<String, Object> r) {
        return num(r.get("type")) == 5 ? album(r) : issueInfo(newest(r));
    }

    private Map<String, Object> resourceTag(Map<String, String> q) {
        Set<String> types = new HashSet<>(Arrays.asList(s(q, "types").split(",")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : list(seed.get("resourceTags"))) if (types.contains(String.valueOf(t.get("type")))) out.add(t);
        return ok(out);
    }

    private Map<String, Object> resource(Map<String, String> q) {
        Map<String, Object> r = resources.get(num(q.get("resourceId")));
        return r != null && num(r.get("type")) == num(q.get("resourceType")) ? r : null;
    }

    private Map<String, Object> resourcesById(Map<String, String> q) {
        Map<String, Object> r = resource(q);
        return r == null ? fail(1, "资源不存在") : ok(latest(r));
    }

    private Map<String, Object> pastYearList(Map<String, String> q) {
        Map<String, Object> r = resource(q);
        if (r == null) return fail(1, "资源不存在");
        TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder());
        for (Map<String, Object> is : issuesOf(r)) years.add(s(is, "year"));
        List<Object> out = new ArrayList<>();
        for (String y : years) out.add(m("year", y));
        return ok(out);
    }

    private Map<String, Object> yearList(Map<String, String> q) {
        Map<String, Object> r = resource(q);
        if (r == null) return fail(1, "资源不存在");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> is : issuesOf(r)) if (s(is, "year").equals(s(q, "year"))) out.add(issueInfo(is));
        out.sort(Comparator.comparing(o -> -num(o.get("time"))));
        return ok(out);
    }

    private Map<String, Object> categoryNode(Map<String, Object> c) {
        List<Object> subs = new ArrayList<>();
        for (Map<String, Object> ch : categories.values()) if (num(ch.get("parentId")) == num(c.get("id"))) subs.add(categoryNode(ch));
        return m("id", String.valueOf(c.get("id")), "name", c.get("name"), "page", "0", "status", "1", "category", "",
                "issueInfo", null, "sublevels", subs);
    }

    private Map<String, Object> categoryList(Map<String, String> q) {
        Map<String, Object> c = categories.get(num(q.get("categoryId")));
        if (c == null) return fail(1, "栏目不存在");
        if (!s(q, "instanceId").isEmpty()) {
            Map<String, Object> in = instances.get(num(q.get("instanceId")));
            if (in == null || !raw(in.get("libraries")).contains(root(c))) return fail(1, "栏目不存在");
        }
        return ok(new ArrayList<>(Arrays.asList(categoryNode(c))));
    }

    private long root(Map<String, Object> c) {
        while (num(c.get("parentId")) != 0) c = categories.get(num(c.get("parentId")));
        return num(c.get("id"));
    }

    private Set<Long> subtree(long id) {
        Set<Long> out = new LinkedHashSet<>();
        out.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Map<String, Object> c : categories.values()) if (out.contains(num(c.get("parentId"))) && out.add(num(c.get("id")))) grew = true;
        }
        return out;
    }

    private Set<Long> instanceCategories(String instanceId) {
        Set<Long> out = new HashSet<>();
        Map<String, Object> in = instances.get(num(instanceId));
        if (in == null) return out;
        for (Object lib : raw(in.get("libraries"))) out.addAll(subtree(num(lib)));
        return out;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q, String limitKey) {
        long pageNum = num(q.get("pageNum"));
        long limit = num(q.get(limitKey));
        if (pageNum < 1 || limit < 1) return all;
        int from = (int) Math.min(all.size(), (pageNum - 1) * limit);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + limit)));
    }

    private Map<String, Object> categoryIssues(Map<String, String> q) {
        String typeText = s(q, "resourceType").isEmpty() ? s(q, "libraryType") : s(q, "resourceType");
        long type = num(typeText) == 6 ? 5 : num(typeText);
        Set<Long> scope = subtree(num(q.get("categoryId")));
        if (!s(q, "instanceId").isEmpty()) scope.retainAll(instanceCategories(s(q, "instanceId")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : resources.values()) {
            if (scope.contains(num(r.get("categoryId"))) && (type == 0 || num(r.get("type")) == type)) out.add(latest(r));
        }
        out.sort(Comparator.comparing(o -> -num(o.get("time"))));
        return ok(page(out, q, "limitNum"));
    }

    private Map<String, Object> catalogInfo(Map<String, String> q) {
        Map<String, Object> is = issues.get(num(q.get("categoryId")));
        if (is == null) return fail(1, "目录不存在");
        Map<String, Object> info = issueInfo(is);
        List<Object> out = new ArrayList<>();
        long iid = num(is.get("id"));
        List<Map<String, Object>> pages = list(is.get("pages"));
        for (int p = 0; p < pages.size(); p++) {
            String pageId = String.valueOf(iid * 100 + p + 1);
            List<Object> subs = new ArrayList<>();
            List<Map<String, Object>> arts = list(pages.get(p).get("articles"));
            for (int a = 0; a < arts.size(); a++) {
                subs.add(m("id", pageId + String.format("%02d", a + 1), "name", arts.get(a).get("title"), "page", String.valueOf(p + 1),
                        "status", "1", "category", pageId, "issueInfo", info, "sublevels", new ArrayList<>()));
            }
            out.add(m("id", pageId, "name", pages.get(p).get("name"), "page", String.valueOf(p + 1), "status", "1",
                    "category", "", "issueInfo", info, "sublevels", subs));
        }
        List<Map<String, Object>> sections = list(is.get("catalog"));
        for (int c = 0; c < sections.size(); c++) {
            String secId = String.valueOf(iid * 100 + c + 1);
            String secName = s(sections.get(c), "name");
            List<Object> subs = new ArrayList<>();
            List<Map<String, Object>> arts = list(sections.get(c).get("articles"));
            for (int a = 0; a < arts.size(); a++) {
                subs.add(m("id", secId + String.format("%02d", a + 1), "name", arts.get(a).get("name"),
                        "page", String.valueOf(arts.get(a).get("page")), "status", "1", "category", secName, "issueInfo", info,
                        "sublevels", new ArrayList<>()));
            }
            out.add(m("id", secId, "name", secName, "page", String.valueOf(sections.get(c).get("page")), "status", "1",
                    "category", secName, "issueInfo", info, "sublevels", subs));
        }
        return out.isEmpty() ? fail(1, "目录不存在") : ok(out);
    }

    private Map<String, Object> issuesByResourceId(Map<String, String> q) {
        Map<String, Object> r = resources.get(num(q.get("resourceId")));
        if (r == null) return fail(1, "资源不存在");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> is : issuesOf(r)) out.add(issueInfo(is));
        out.sort(Comparator.comparing(o -> num(o.get("sort"))));
        return ok(out);
    }

    private Map<String, Object> pageContent(Map<String, String> q) {
        Map<String, Object> pg = paperPages.get(num(q.get("pageId")));
        if (pg == null) return fail(1, "版面不存在");
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> arts = list(pg.get("articles"));
        for (int a = 0; a < arts.size(); a++) {
            String id = q.get("pageId") + String.format("%02d", a + 1);
            List<Object> imgs = new ArrayList<>();
            List<Map<String, Object>> im = list(arts.get(a).get("imgs"));
            for (int k = 0; k < im.size(); k++) imgs.add(m("url", FILES + "/img/article/" + id + "-" + (k + 1) + ".png", "title", im.get(k).get("title")));
            out.add(m("id", id, "title", arts.get(a).get("title"), "text", arts.get(a).get("text"), "imgs", imgs));
        }
        return ok(out);
    }

    private Map<String, Object> articleContent(Map<String, String> q) {
        Map<String, Object> a = voiceArticles.get(num(q.get("articleId")));
        if (a == null) return fail(1, "文章不存在");
        String file = "";
        for (Map<String, Object> v : voices.values()) if (num(v.get("articleid")) == num(a.get("id"))) file = FILES + "/voice/" + v.get("id") + ".mp3";
        String url = FILES + "/article/" + a.get("id") + ".html";
        return ok(m("title", a.get("title"), "file", file, "id", a.get("id"), "contentUrl", url, "textUrl", url));
    }

    private Map<String, Object> voiceList(Map<String, String> q) {
        long inst = num(q.get("instanceId"));
        long tag = num(q.get("tagIds"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : voices.values()) {
            if (!raw(v.get("instanceIds")).contains(inst) || (tag > 0 && num(v.get("tagId")) != tag)) continue;
            out.add(m("id", v.get("id"), "resourceType", v.get("resourceType"), "resourceId", v.get("resourceId"),
                    "issueId", v.get("issueId"), "articleid", v.get("articleid"), "periods", v.get("periods"),
                    "issueInfo", issueInfo(issues.get(num(v.get("issueId")))), "name", v.get("name"), "intro", v.get("intro"),
                    "text", v.get("text"), "file", FILES + "/voice/" + v.get("id") + ".mp3", "duration", v.get("duration"),
                    "size", Media.mp3((int) num(v.get("duration"))).length, "online", v.get("online")));
        }
        out.sort(Comparator.comparing(o -> -num(o.get("online"))));
        return ok(page(out, q, "limitNum"));
    }

    private Map<String, Object> scanAnalyze(Map<String, String> q) {
        for (Map<String, Object> qr : list(seed.get("qrcodes"))) {
            if (!s(qr, "id").equals(s(q, "qrcodeId"))) continue;
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> ref : list(qr.get("refs"))) out.add(issueInfo(issues.get(num(ref.get("issueId")))));
            return ok(out);
        }
        return fail(1, "二维码无效");
    }

    /** Search by resource name (1), article title (2), article text (3) or author (4) within the instance's libraries. */
    private Map<String, Object> search(Map<String, String> q) {
        String kw = s(q, "keyword").trim().toLowerCase();
        if (kw.isEmpty()) return fail(1, "请输入关键词");
        long type = num(q.get("resourceType"));
        long st = num(q.get("searchType"));
        Set<Long> scope = instanceCategories(s(q, "instanceId"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : resources.values()) {
            if (!scope.contains(num(r.get("categoryId"))) || num(r.get("type")) != type) continue;
            if (st == 1 && s(r, "name").toLowerCase().contains(kw)) {
                out.add(m("resourceName", r.get("name"), "title", "", "context", "", "issueInfo", latest(r)));
            } else if (st == 4 && s(r, "owner").toLowerCase().contains(kw)) {
                out.add(m("resourceName", r.get("name"), "title", "", "context", r.get("owner"), "issueInfo", latest(r)));
            } else if (st == 2 || st == 3) {
                for (Map<String, Object> is : issuesOf(r)) {
                    List<Map<String, Object>> arts = new ArrayList<>();
                    for (Map<String, Object> sec : list(is.get("catalog"))) arts.addAll(list(sec.get("articles")));
                    for (Map<String, Object> pg : list(is.get("pages"))) arts.addAll(list(pg.get("articles")));
                    for (Map<String, Object> a : arts) {
                        String title = a.containsKey("title") ? s(a, "title") : s(a, "name");
                        String text = s(a, "text").replaceAll("<[^>]*>", "");
                        int at = text.toLowerCase().indexOf(kw);
                        if (st == 2 && title.toLowerCase().contains(kw)) {
                            out.add(m("resourceName", r.get("name"), "title", title, "context", "", "issueInfo", issueInfo(is)));
                        } else if (st == 3 && at >= 0) {
                            String snippet = text.substring(Math.max(0, at - 20), Math.min(text.length(), at + kw.length() + 40));
                            out.add(m("resourceName", r.get("name"), "title", title, "context", snippet, "issueInfo", issueInfo(is)));
                        }
                    }
                }
            }
        }
        return ok(page(out, q, "limit"));
    }

    // ---- web pages ----

    /** Bookstore page data: instance id -> ("0" for the featured tab, or a library id) -> IssueInfo list. */
    synchronized Map<String, Object> bookstoreData() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> in : instances.values()) {
            Map<String, Object> tabs = new LinkedHashMap<>();
            List<Object> featured = new ArrayList<>();
            for (Object lib : raw(in.get("libraries"))) {
                Set<Long> scope = subtree(num(lib));
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> r : resources.values()) if (scope.contains(num(r.get("categoryId")))) items.add(latest(r));
                featured.addAll(items);
                tabs.put(String.valueOf(lib), items);
            }
            tabs.put("0", featured);
            out.put(String.valueOf(in.get("id")), tabs);
        }
        return out;
    }

    /** Party-news page data: channel (category) id -> news items. */
    synchronized Map<String, Object> newsData() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> c : categories.values()) if (c.containsKey("news")) out.put(String.valueOf(c.get("id")), c.get("news"));
        return out;
    }

    // ---- file names ----

    /** The page-file hash; the same function as the stand-in of com.magook.apputils.resHash.hashjni. */
    static String fileHash(String issueId, String resourceId, int page, String challengeCode) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((issueId + "|" + resourceId + "|" + page + "|" + challengeCode)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page number whose hash is this name, or -1. */
    int pageOf(Map<String, Object> is, String hash) {
        Map<String, Object> r = (Map<String, Object>) is.get("_resource");
        int last = (int) (num(is.get("start")) + num(is.get("count")));
        for (int n = 0; n <= last; n++) {
            if (fileHash(s(is, "id"), s(r, "id"), n, CHALLENGE_CODE).equals(hash)) return n;
        }
        return -1;
    }

    // ---- small helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) out.put((String) kv[k], kv[k + 1]);
        return out;
    }

    static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
    }

    static List<Object> raw(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static String s(Map<String, ?> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
