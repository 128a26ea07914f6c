/*
 * Stand-in for the photostamp web service, which can't be reached from here: a small HTTP server
 * on this machine answering the POST endpoints IS_Photostamp calls, and serving the update file
 * that checkCurrentVersion links to and the photos of the stored check-ins. Every answer is worked
 * out from the request, the data file (users, approvers, templates, jobs, meeting rooms, latest
 * version) and what it has stored (check-ins, approvals, tracks, open legal jobs, bookings).
 *
 * Start by hand: java photostamp.PhotostampServer [port] [data file]; it prints its base URL,
 * which the app takes as the system property photostamp.url.
 */
package photostamp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotostampServer {
    private static final String BASE_PATH = "/ws/api/photostamp/";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final File folder;
    private final JsonObject data;
    private final Map<String, List<JsonObject>> stored = new HashMap<>();
    private final Map<String, String> openLegalJobs = new HashMap<>();

    public PhotostampServer(int port, File dataFile) throws IOException {
        folder = dataFile.getAbsoluteFile().getParentFile();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/photostamp/data.json");
        System.out.println("photostamp stand-in at " + new PhotostampServer(port, dataFile).getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    /** The data the answers come from; a caller may change it while the server runs. */
    public JsonObject getData() {
        return data;
    }

    /** What the service stored from an endpoint's requests, oldest first. */
    public synchronized List<JsonObject> stored(String endpoint) {
        return new ArrayList<>(stored.computeIfAbsent(endpoint, k -> new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                answer = get(path, name);
                type = "application/octet-stream";
            } else {
                JsonObject request = new JsonParser().parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                answer = gson.toJson(post(name, request)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        }
        exchange.close();
    }

    private byte[] get(String path, String name) throws IOException {
        if (path.contains("/download/") && name.equals(data.getAsJsonObject("version").get("File").getAsString())) {
            return Files.readAllBytes(new File(folder, name).toPath());
        }
        if (path.contains("/photos/")) {
            for (JsonObject checkIn : stored("SavePhotoCheckIn")) {
                if ((str(checkIn, "id") + ".jpg").equals(name)) {
                    return Base64.getMimeDecoder().decode(str(checkIn, "Base64"));
                }
            }
        }
        return null;
    }

    private JsonElement post(String endpoint, JsonObject request) {
        switch (endpoint) {
            case "getUserData": return getUserData(request);
            case "checkCurrentVersion": return checkCurrentVersion(request);
            case "PhotoList": return photoList(request);
            case "Template": return gson.toJsonTree(templates().toString());
            case "GetData": return gson.toJsonTree(getData(request).toString());
            case "FakeGPS": return result(findUser(str(request, "User"), str(request, "Pass")) != null && store("FakeGPS", request) ? "OK" : "NG");
            case "SaveApproval": return gson.toJsonTree(saveApproval(request));
            case "SavePhotoCheckIn": return savePhotoCheckIn(request);
            case "AutoTrack": return gson.toJsonTree(autoTrack(request));
            default: return null;
        }
    }

    private JsonObject getUserData(JsonObject request) {
        JsonObject answer = new JsonObject();
        JsonObject user = findUser(str(request, "User"), null);
        if (user == null) {
            answer.addProperty("ErrorCode", 1);
        } else if (!user.get("Pass").getAsString().equals(str(request, "Pass"))) {
            answer.addProperty("ErrorCode", 2);
        } else {
            for (String key : new String[] {"UserID", "Email", "FirstName", "LastName", "StaffID", "Position", "Telephone"}) {
                answer.add(key, user.get(key));
            }
            answer.addProperty("ErrorCode", 0);
        }
        return answer;
    }

    private JsonObject checkCurrentVersion(JsonObject request) {
        JsonObject version = data.getAsJsonObject("version");
        boolean isLogin = findUser(str(request, "User"), str(request, "Pass")) != null;
        JsonObject answer = new JsonObject();
        answer.add("VersionName", version.get("VersionName"));
        answer.add("VersionCode", version.get("VersionCode"));
        answer.addProperty("IsLogin", isLogin);
        answer.addProperty("IsUpdate", isLogin && !version.get("VersionName").getAsString().equals(str(request, "Appversion")));
        answer.addProperty("Link", getUrl().replace(BASE_PATH, "/download/") + version.get("File").getAsString());
        answer.add("Note", version.get("Note"));
        answer.addProperty("ForceUpdate", false);
        return answer;
    }

    /** The user's stored check-ins, newest first, filtered as the request asks. */
    private JsonObject photoList(JsonObject request) {
        JsonArray results = new JsonArray();
        List<JsonObject> checkIns = stored("SavePhotoCheckIn");
        String refId = str(request, "RefID");
        int max = request.has("Max") ? request.get("Max").getAsInt() : 20;
        for (int i = checkIns.size() - 1; i >= 0 && results.size() < max; i--) {
            JsonObject checkIn = checkIns.get(i);
            String[] refs = refs(str(checkIn, "Note"));
            boolean approved = !findAll("SaveApproval", "ApproveID", refs[0]).isEmpty();
            if (!str(checkIn, "UserID").equals(str(request, "Userid"))
                    || (request.has("TemplateType") && !str(request, "TemplateType").equalsIgnoreCase(str(checkIn, "TemplateType")))
                    || (refId != null && !refId.isEmpty() && !refId.equals(refs[0]))
                    || (request.has("WaitApprove") && request.get("WaitApprove").getAsBoolean() && approved)) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.addProperty("Refid", refs[0]);
            info.addProperty("Username", str(checkIn, "User"));
            info.addProperty("CreateDate", str(checkIn, "CreateDateTime"));
            info.addProperty("Path", getUrl().replace(BASE_PATH, "/photos/") + str(checkIn, "id") + ".jpg");
            info.addProperty("Genid", refs[0]);
            info.addProperty("Note", str(checkIn, "Note"));
            JsonObject result = new JsonObject();
            result.add("Infomation", info);
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Url", getUrl());
        answer.addProperty("Status", "OK");
        answer.add("Results", results);
        return answer;
    }

    private JsonObject templates() {
        JsonObject answer = success();
        answer.add("list", data.get("templates"));
        return answer;
    }

    private JsonObject getData(JsonObject request) {
        String ref = str(request, "Ref");
        String user = str(request, "User");
        switch (String.valueOf(str(request, "DataType"))) {
            case "TEMPLATE":
                return templates();
            case "MULTISTAMP_APPROVERDATA": {
                JsonObject approver = findApprover(ref);
                if (approver == null) return fail("No approver " + ref);
                JsonObject answer = success();
                for (String key : new String[] {"FirstName", "LastName", "StaffID", "Position"}) {
                    answer.add(key, approver.get(key));
                }
                return answer;
            }
            case "MULTISTAMP_CHECKGENID": {
                // a photo waits for this approve id, and the one asking is the approver it names
                JsonObject answer = new JsonObject();
                JsonObject asking = findUserById(user);
                boolean valid = false;
                for (JsonObject checkIn : stored("SavePhotoCheckIn")) {
                    String[] refs = refs(str(checkIn, "Note"));
                    valid |= refs[0].equals(ref) && asking != null && findApprover(refs[1]) == asking;
                }
                answer.addProperty("result", valid);
                return answer;
            }
            case "LEGAL_STARTJOB": {
                if (!contains(data.getAsJsonArray("legalJobs"), ref)) return fail("No legal job " + ref);
                if (openLegalJobs.containsValue(ref)) return fail("Job " + ref + " is already open");
                openLegalJobs.put(user, ref);
                JsonObject answer = success();
                answer.addProperty("id", ref);
                return answer;
            }
            case "LEGAL_ENDJOB": {
                String job = openLegalJobs.remove(user);
                if (job == null) return fail("No open job");
                JsonObject answer = success();
                answer.addProperty("id", job);
                return answer;
            }
            case "ADVISOR_END": {
                JsonObject job = data.getAsJsonObject("advisorJobs").getAsJsonObject(ref);
                if (job == null) return fail("No advisor job " + ref);
                JsonObject answer = success();
                answer.add("jobvalue", job.get("jobvalue"));
                answer.add("monthly", job.get("monthly"));
                return answer;
            }
            case "MEETINGROOM": {
                JsonArray list = new JsonParser().parse(ref).getAsJsonArray();
                String room = list.get(1).getAsString();
                if (!contains(data.getAsJsonArray("meetingRooms"), room)) return fail("No meeting room " + room);
                store("MEETINGROOM", request);
                JsonObject answer = success();
                answer.addProperty("entryid", room + "-" + stored("MEETINGROOM").size());
                return answer;
            }
            default:
                return fail("Unknown DataType");
        }
    }

    private String saveApproval(JsonObject request) {
        String approveId = str(request, "ApproveID");
        boolean waiting = false;
        for (JsonObject checkIn : stored("SavePhotoCheckIn")) {
            waiting |= refs(str(checkIn, "Note"))[0].equals(approveId);
        }
        if (!waiting || findUserById(str(request, "UserID")) == null
                || !("Y".equals(str(request, "Status")) || "N".equals(str(request, "Status")))
                || decode(str(request, "Base64")).length == 0) {
            return "NG";
        }
        store("SaveApproval", request);
        return "OK";
    }

    private JsonObject savePhotoCheckIn(JsonObject request) {
        JsonObject answer = new JsonObject();
        if (findUser(str(request, "User"), str(request, "Pass")) == null) {
            answer.addProperty("Result", "NG");
            answer.addProperty("Message", "Wrong user or password");
        } else if (decode(str(request, "Base64")).length == 0) {
            answer.addProperty("Result", "NG");
            answer.addProperty("Message", "No photo");
        } else {
            request.addProperty("id", String.valueOf(stored("SavePhotoCheckIn").size() + 1));
            store("SavePhotoCheckIn", request);
            answer.addProperty("Result", str(request, "id"));
            answer.addProperty("Message", "Saved");
        }
        return answer;
    }

    private boolean autoTrack(JsonObject request) {
        JsonArray points = request.has("AT_DATA") ? request.getAsJsonArray("AT_DATA") : new JsonArray();
        return findUserById(str(request, "USERID")) != null && points.size() > 0 && store("AutoTrack", request);
    }

    // ---------- helpers ----------

    private JsonObject findUser(String user, String pass) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("User").getAsString().equals(user) && (pass == null || u.get("Pass").getAsString().equals(pass))) return u;
        }
        return null;
    }

    private JsonObject findUserById(String userId) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("UserID").getAsString().equals(userId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Approvers are the users, found by staff id or e-mail. */
    private JsonObject findApprover(String key) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("StaffID").getAsString().equalsIgnoreCase(key) || u.get("Email").getAsString().equalsIgnoreCase(key)) return u;
        }
        return null;
    }

    private List<JsonObject> findAll(String endpoint, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : stored(endpoint)) {
            if (value.equals(str(o, key))) found.add(o);
        }
        return found;
    }

    /** Ref.1 and Ref.2 of a note written as "comment #{ref1,ref2}"; empty when absent. */
    static String[] refs(String note) {
        String[] refs = {"", ""};
        int start = note == null ? -1 : note.lastIndexOf("#{");
        if (start >= 0 && note.endsWith("}")) {
            String[] parts = note.substring(start + 2, note.length() - 1).split(",", 2);
            refs[0] = parts[0].trim();
            if (parts.length > 1) refs[1] = parts[1].trim();
        }
        return refs;
    }

    private boolean store(String endpoint, JsonObject request) {
        stored.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(request);
        return true;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static byte[] decode(String base64) {
        try {
            return base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private JsonObject result(String result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", result);
        return answer;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "success");
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "fail");
        answer.addProperty("message", message);
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
