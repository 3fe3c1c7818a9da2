package modrinth;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for Modrinth's web API, on 127.0.0.1 and the port given ({@code 0}: any free one). It answers
 * {@code GET /search} (the query matched against the titles, the facets honoured, the limit kept),
 * {@code GET /project/{id}/version}, and the file URLs those versions list: each file a jar holding a
 * {@code fabric.mod.json} made from its project. All of it is worked out from {@code projects.json} beside it.
 */
public final class ModrinthServer {
    private final HttpServer server;
    private final JsonArray projects;

    private ModrinthServer(HttpServer server) {
        this.server = server;
        this.projects = JsonParser.parseReader(new InputStreamReader(
                ModrinthServer.class.getResourceAsStream("projects.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in Modrinth server at " + start(Integer.parseInt(args[0])).baseUrl());
    }

    public static ModrinthServer start(int port) throws IOException {
        ModrinthServer modrinth = new ModrinthServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        modrinth.server.createContext("/", modrinth::handle);
        modrinth.server.start();
        return modrinth;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonObject project = path.length > 2 ? project(path[2]) : null;
        byte[] body = null;
        if (path.length == 2 && path[1].equals("search")) {
            body = search(query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.length == 4 && path[1].equals("project") && path[3].equals("version") && project != null) {
            body = versions(project).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.length == 5 && path[1].equals("file") && project != null) {
            body = jar(project, path[3]);
        }
        int status = body == null ? 404 : 200;
        if (body == null) body = "{\"error\":\"not_found\"}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /**
     * Projects are found only by project_id here, while Modrinth also accepts a project's slug in
     * these paths.
     */
    private JsonObject project(String id) {
        for (JsonElement project : projects) {
            if (project.getAsJsonObject().get("project_id").getAsString().equals(id)) return project.getAsJsonObject();
        }
        return null;
    }

    private JsonObject search(Map<String, String> params) {
        String query = params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        JsonArray facets = JsonParser.parseString(params.getOrDefault("facets", "[]")).getAsJsonArray();
        int limit = Integer.parseInt(params.getOrDefault("limit", "10"));
        JsonArray hits = new JsonArray();
        int total = 0;
        for (JsonElement element : projects) {
            JsonObject project = element.getAsJsonObject();
            // Only the title is searched here, while Modrinth's search also matches other project
            // text, such as the description.
            if (!project.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)
                    || !matchesFacets(project, facets)) continue;
            if (total++ >= limit) continue;
            // A hit lists every game version that one of its versions is for
            JsonObject hit = project.deepCopy();
            JsonArray gameVersions = new JsonArray();
            for (JsonElement version : project.getAsJsonArray("versions")) {
                for (JsonElement gameVersion : version.getAsJsonObject().getAsJsonArray("game_versions")) {
                    if (!gameVersions.contains(gameVersion)) gameVersions.add(gameVersion);
                }
            }
            hit.add("versions", gameVersions);
            hits.add(hit);
        }
        JsonObject result = new JsonObject();
        result.add("hits", hits);
        // The offset is always 0 and any offset parameter is ignored, so only the first page of
        // hits can be fetched, whereas Modrinth's search honours offset.
        result.addProperty("offset", 0);
        result.addProperty("limit", limit);
        result.addProperty("total_hits", total);
        return result;
    }

    /** Every group of facets must hold one that the project matches: {@code key:value} in that field. */
    private static boolean matchesFacets(JsonObject project, JsonArray facets) {
        for (JsonElement group : facets) {
            boolean matched = false;
            for (JsonElement facet : group.getAsJsonArray()) {
                String[] keyValue = facet.getAsString().split(":", 2);
                JsonElement field = project.get(keyValue[0]);
                if (field == null) continue;
                matched |= field.isJsonArray()
                        ? field.getAsJsonArray().contains(new JsonPrimitive(keyValue[1]))
                        : field.getAsString().equals(keyValue[1]);
            }
            if (!matched) return false;
        }
        return true;
    }

    /**
     * Any loaders or game_versions query filters are ignored here, while Modrinth applies them to
     * the version list.
     */
    private JsonArray versions(JsonObject project) {
        JsonArray versions = project.getAsJsonArray("versions").deepCopy();
        for (JsonElement version : versions) {
            for (JsonElement file : version.getAsJsonObject().getAsJsonArray("files")) {
                // File URLs point back to this server instead of Modrinth's file host, and each
                // file is a jar built on request.
                file.getAsJsonObject().addProperty("url", baseUrl() + "/file/" + project.get("project_id").getAsString()
                        + "/" + version.getAsJsonObject().get("id").getAsString()
                        + "/" + file.getAsJsonObject().get("filename").getAsString());
            }
        }
        return versions;
    }

    private static byte[] jar(JsonObject project, String versionId) throws IOException {
        for (JsonElement element : project.getAsJsonArray("versions")) {
            JsonObject version = element.getAsJsonObject();
            if (!version.get("id").getAsString().equals(versionId)) continue;
            JsonObject meta = new JsonObject();
            meta.addProperty("schemaVersion", 1);
            meta.addProperty("id", project.get("slug").getAsString());
            meta.addProperty("version", version.get("version_number").getAsString());
            meta.addProperty("name", project.get("title").getAsString());
            JsonObject depends = new JsonObject();
            depends.addProperty("minecraft", version.getAsJsonArray("game_versions").get(0).getAsString());
            meta.add("depends", depends);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("fabric.mod.json"));
                zip.write(meta.toString().getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        }
        return null;
    }
}
