/*
 * Replacement for the WebView resource-cache library (not to be had here): the shared loader.
 * Written from GameWebController's calls. Cacheable GET requests are answered from the app's
 * assets, then from the cache folder, then from the network, and what is fetched is kept.
 */
package a0;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class h_2 {
    private static final String TAG = "WebResCache";
    private static final h_2 instance = new h_2();

    private g_2.b_2 config;
    private final Set<String> assetFiles = new HashSet<>();
    private String referer;

    /** The one shared loader. */
    public static h_2 c() {
        return instance;
    }

    /** Takes the settings. */
    public void d(g_2.b_2 builder) {
        config = builder;
    }

    /** Lists the files under the assets folder among the app's assets. */
    public void e() {
        assetFiles.clear();
        listAssets(config.assetsFolder);
        log("assets under " + config.assetsFolder + ": " + assetFiles.size());
    }

    private void listAssets(String path) {
        try {
            String[] names = config.context.getAssets().list(path);
            if (names == null || names.length == 0) {
                assetFiles.add(path);
                return;
            }
            for (String name : names) {
                listAssets(path + "/" + name);
            }
        } catch (IOException e) {
            log("list " + path + ": " + e);
        }
    }

    /** Loads the page into the WebView; its address is the referer of later fetches. */
    public void b(WebView webView, String url) {
        referer = url;
        webView.loadUrl(url);
    }

    /** Answers a cacheable GET, or null so that the WebView loads it itself. */
    public WebResourceResponse a(WebResourceRequest request) {
        if (config == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        Uri uri = request.getUrl();
        String path = uri.getPath();
        if (path == null || path.lastIndexOf('.') < path.lastIndexOf('/')) {
            return null;
        }
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!config.extensions.contains(extension)) {
            return null;
        }
        String mime = URLConnection.guessContentTypeFromName(path);
        if (mime == null) {
            mime = "application/octet-stream";
        }

        int at = config.assetsFolder.isEmpty() ? -1 : path.indexOf(config.assetsFolder);
        if (at >= 0 && assetFiles.contains(path.substring(at))) {
            try {
                log("asset " + path.substring(at));
                return new WebResourceResponse(mime, null, config.context.getAssets().open(path.substring(at)));
            } catch (IOException e) {
                log("asset " + path.substring(at) + ": " + e);
            }
        }

        File cached = new File(config.cacheDir, uri.getHost() + path);
        if (cached.isFile() && config.mode == b_2.FORCE) {
            return fromCache(mime, cached);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout((int) (config.connectTimeoutSeconds * 1000));
            connection.setReadTimeout((int) (config.readTimeoutSeconds * 1000));
            if (referer != null) {
                connection.setRequestProperty("Referer", referer);
            }
            if (cached.isFile()) {
                connection.setIfModifiedSince(cached.lastModified());
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED && cached.isFile()) {
                return fromCache(mime, cached);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                log("fetch " + uri + ": HTTP " + code);
                return null;
            }
            byte[] body = readAll(connection.getInputStream());
            store(cached, body);
            log("fetched " + uri + " (" + body.length + " bytes)");
            return new WebResourceResponse(mime, null, new ByteArrayInputStream(body));
        } catch (IOException e) {
            log("fetch " + uri + ": " + e);
            return cached.isFile() ? fromCache(mime, cached) : null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private WebResourceResponse fromCache(String mime, File cached) {
        try {
            log("cache " + cached.getPath());
            return new WebResourceResponse(mime, null, new FileInputStream(cached));
        } catch (IOException e) {
            log("cache " + cached.getPath() + ": " + e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private synchronized void store(File file, byte[] body) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
        // Drops the oldest files while the folder holds more than the most bytes kept.
        List<File> files = new ArrayList<>();
        collect(config.cacheDir, files);
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        files.sort(Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > config.maxBytes && i < files.size(); i++) {
            total -= files.get(i).length();
            files.get(i).delete();
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    private void log(String msg) {
        if (config != null && config.debug) {
            Log.d(TAG, msg);
        }
    }
}
