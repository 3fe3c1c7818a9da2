/*
 * Queries the Modrinth v2 HTTP API asynchronously. search turns up to 20 Fabric mod hits into
 * ModrinthSearchResult objects, findFabricFile picks a downloadable file from a project's version
 * list, and download saves that file into a directory. All three share one redirect-following
 * HttpClient, one Gson instance and the same User-Agent header. They return CompletableFutures
 * whose callbacks may run on an HTTP client thread rather than the caller's. Both search and
 * findFabricFile match against the running game version from getMcVersion, so a hit flagged by
 * search is then confirmed by findFabricFile before download receives its FabricFile.
 */
package com.example.modtogglemenu.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;

/** Thin async wrapper around the Modrinth public v2 API. */
class ModrinthApi
{
   /**
    * The system property modtogglemenu.modrinth.api can override the base URL. Every request URL
    * is built by appending a path that starts with a slash, so an override should not end with
    * one.
    */
   private static final String BASE = System.getProperty("modtogglemenu.modrinth.api", "https://api.modrinth.com/v2");
   private static final String UA   = "ModToggleMenu/1.0 (fabric-mod)";
   private static final Gson GSON   = new Gson();

   /**
    * Reads the version of the loaded "minecraft" container on every call and uses the fixed
    * literal only when that container is absent. Callers compare the result by exact string
    * equality against Modrinth version strings.
    */
   static String getMcVersion()
   {
      return FabricLoader.getInstance()
            .getModContainer("minecraft")
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("26.2");
   }
   private static final HttpClient HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

   // ── public data holders ───────────────────────────────────────────────────

   record FabricFile(String url, String filename) {}

   // ── search ────────────────────────────────────────────────────────────────

   static CompletableFuture<List<ModrinthSearchResult>> search(String query)
   {
      // UTF-8 URL encoding keeps spaces and ampersands in the query from breaking the query
      // string; for example, "fast render" becomes "fast+render".
      String q      = URLEncoder.encode(query, StandardCharsets.UTF_8);
      // Separate facet arrays so Modrinth AND-s the two conditions.
      // [["project_type:mod"],["categories:fabric"]] = mod AND fabric-loader
      String facets = URLEncoder.encode(
            "[[\"project_type:mod\"],[\"categories:fabric\"]]",
            StandardCharsets.UTF_8);
      // Only the first 20 hits are requested, and no offset is sent, so later result pages are
      // never fetched.
      String url = BASE + "/search?query=" + q + "&facets=" + facets + "&limit=20";
      return HTTP.sendAsync(
            HttpRequest.newBuilder().uri(URI.create(url))
                  .header("User-Agent", UA).GET().build(),
            HttpResponse.BodyHandlers.ofString()
      ).thenApply(resp -> {
         List<ModrinthSearchResult> out = new ArrayList<>();
         // The body must be a JSON object with a "hits" array. Any other body makes the returned
         // future complete exceptionally instead of yielding an empty list.
         JsonObject root = GSON.fromJson(resp.body(), JsonObject.class);
         for (JsonElement el : root.getAsJsonArray("hits"))
         {
            JsonObject h = el.getAsJsonObject();
            // Pre-read the mcListed flag for UI status hints.
            boolean mcListed = false;
            String mcVer = getMcVersion();
            // A hit without a "versions" array keeps mcListed false, so the ModrinthSearchResult
            // constructor marks it checked and incompatible without a file lookup.
            if (h.has("versions"))
            {
               for (JsonElement ver : h.getAsJsonArray("versions"))
               {
                  if (mcVer.equals(ver.getAsString())) { mcListed = true; break; }
               }
            }
            // project_id and title are required fields. author and downloads fall back to "?" and
            // 0 when missing.
            out.add(new ModrinthSearchResult(
                  h.get("project_id").getAsString(),
                  h.get("title").getAsString(),
                  h.has("author")      ? h.get("author").getAsString()    : "?",
                  h.has("downloads")   ? h.get("downloads").getAsLong()  : 0,
                  mcListed
            ));
         }
         return out;
      });
   }

   // ── compatibility ─────────────────────────────────────────────────────────

   /**
    * Returns the download info for a Fabric build that explicitly lists the
    * running MC version, or {@code null} if there is none.
    */
   static CompletableFuture<FabricFile> findFabricFile(String projectId)
   {
      // Unfiltered so we can verify both the loader list AND explicit game_versions.
      String url = BASE + "/project/" + projectId + "/version";
      return HTTP.sendAsync(
            HttpRequest.newBuilder().uri(URI.create(url))
                  .header("User-Agent", UA).GET().build(),
            HttpResponse.BodyHandlers.ofString()
      ).thenApply(resp -> {
            // Versions are scanned in the order the API returns them, and the first one that
            // passes every filter wins.
            JsonArray versions = GSON.fromJson(resp.body(), JsonArray.class);
            String mcVer = getMcVersion();
            for (JsonElement el : versions)
            {
               JsonObject v = el.getAsJsonObject();
               // Must list fabric in loaders
               boolean isFabric = false;
               // A version passes only if "loaders" contains exactly "fabric" and "game_versions"
               // contains the exact running version string; for example, "1.21" does not match a
               // running "1.21.1".
               for (JsonElement l : v.getAsJsonArray("loaders"))
                  if ("fabric".equals(l.getAsString())) { isFabric = true; break; }
               if (!isFabric) continue;
               // Must list the exact MC version in game_versions
               boolean hasExact = false;
               for (JsonElement gv : v.getAsJsonArray("game_versions"))
                  if (mcVer.equals(gv.getAsString())) { hasExact = true; break; }
               if (!hasExact) continue;
               // Take the first file not marked as non-primary
               for (JsonElement f : v.getAsJsonArray("files"))
               {
                  JsonObject file = f.getAsJsonObject();
                  // A file with no "primary" field counts as primary, so the first file not
                  // explicitly marked false is chosen.
                  if (file.has("primary") && !file.get("primary").getAsBoolean()) continue;
                  return new FabricFile(
                        file.get("url").getAsString(),
                        file.get("filename").getAsString());
               }
            }
            // Reached when no version passes the filters or a passing version lists no acceptable
            // file.
            return null;
      });
   }

   // ── download ──────────────────────────────────────────────────────────────

   /** Downloads {@code file} into {@code destDir} and returns the saved path. */
   static CompletableFuture<Path> download(FabricFile file, Path destDir)
   {
      // Both paths are normalized, so a filename such as "../x.jar" resolves outside base and
      // fails startsWith. A filename that resolves to base itself, such as ".", is also rejected
      // before any request is sent.
      Path base = destDir.toAbsolutePath().normalize();
      Path dest = base.resolve(file.filename()).normalize();
      if (!dest.startsWith(base) || dest.equals(base))
      {
         return CompletableFuture.failedFuture(
               new IllegalArgumentException("Invalid file name: " + file.filename()));
      }
      // The body handler is chosen from the status line: a 2xx response streams into dest, and any
      // other status discards its body and yields a null body.
      return HTTP.sendAsync(
            HttpRequest.newBuilder().uri(URI.create(file.url()))
                  .header("User-Agent", UA).GET().build(),
            // Only a successful response is saved; an error body never becomes the jar
            info -> info.statusCode() / 100 == 2
                  ? HttpResponse.BodyHandlers.ofFile(dest).apply(info)
                  : HttpResponse.BodySubscribers.<Path>replacing(null)
      ).thenApply(resp -> {
         // A null body turns into a failure that carries the status; for example, a 404 fails with
         // "HTTP 404".
         if (resp.body() == null) throw new IllegalStateException("HTTP " + resp.statusCode());
         return resp.body();
      });
   }
}
