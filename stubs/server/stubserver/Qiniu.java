package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import static stubserver.StubServer.obj;

/**
 * Stand-in for Qiniu's upload host (the real one cannot be had), as the served Qiniu SDK
 * (com.qiniu:qiniu-android-sdk 7.2.3) calls it once the app's setting langland.qiniu.up_url names this server's
 * {@code /qiniu/upload} (e.g. http://127.0.0.1:8080/qiniu/upload).
 *
 * Form upload: POST /qiniu/upload, multipart {token, key, crc32, file}. Chunked upload (files over the app's
 * 512 KB threshold), each request with "Authorization: UpToken &lt;token&gt;" and sent by the SDK to the root of the
 * upload host: POST /mkblk/&lt;block size&gt; (a block's first chunk), /bput/&lt;ctx&gt;/&lt;offset in block&gt; (its next
 * chunks), /mkfile/&lt;file size&gt;[/mimeType/..][/fname/..]/key/&lt;url-safe base64 key&gt; (body: each block's last ctx,
 * comma-separated). The SDK 7.2.3 sends mkfile without the port, so that last step reaches this server only on
 * the scheme's default port.
 *
 * Checks the upload token (one qiniu/token issued: stub-&lt;bucket&gt;:md5(policy + sign key):policy, its deadline not
 * passed) and the crc32 sent; keeps the bytes in Store.files under the key; answers as Qiniu does: an X-Reqid
 * header and JSON {hash, key} (Qiniu's etag), errors {error} (401 bad token, 406 crc32 mismatch, 400 bad request,
 * 614 "file exists" for a key already holding other bytes).
 */
final class Qiniu {

    /** Blocks being uploaded in chunks: ctx -> the block's bytes so far. */
    private static final Map<String, byte[]> BLOCKS = new HashMap<>();

    private Qiniu() {
    }

    static void serve(HttpServer server) {
        server.createContext("/qiniu/upload", ex -> answer(ex, "form"));
        server.createContext("/mkblk/", ex -> answer(ex, "mkblk"));
        server.createContext("/bput/", ex -> answer(ex, "bput"));
        server.createContext("/mkfile/", ex -> answer(ex, "mkfile"));
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;

        Fail(int http, String message) {
            super(message);
            this.http = http;
        }
    }

    private static void answer(HttpExchange ex, String kind) throws IOException {
        int http = 200;
        JsonObject out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                throw new Fail(405, "method not allowed");
            }
            String[] path = ex.getRequestURI().getRawPath().replaceAll("^/+", "").split("/");
            synchronized (Store.LOCK) {
                if ("form".equals(kind)) {
                    out = form(ex, body);
                } else {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    checkToken(auth == null ? "" : auth.replaceFirst("^UpToken ", ""));
                    out = "mkfile".equals(kind) ? mkfile(path, body) : chunk(kind, path, body);
                }
            }
        } catch (Fail e) {
            http = e.http;
            out = obj("error", e.getMessage());
        } catch (RuntimeException e) {
            http = 400;
            out = obj("error", "bad request: " + e);
        }
        ex.getResponseHeaders().set("X-Reqid", Store.randomHex(8));
        StubServer.send(ex, http, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject form(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw new Fail(400, "not multipart");
        }
        Map<String, byte[]> parts = multipart(body, type.substring(b + 9).replace("\"", ""));
        checkToken(text(parts.get("token")));
        byte[] file = parts.get("file");
        if (file == null) {
            throw new Fail(400, "file is empty");
        }
        if (parts.containsKey("crc32") && crc32(file) != Long.parseLong(text(parts.get("crc32")))) {
            throw new Fail(406, "crc32 not match");
        }
        return store(parts.containsKey("key") ? text(parts.get("key")) : etag(file), file);
    }

    /** mkblk/size: a block's first chunk; bput/ctx/offset: a next chunk of that block. Answers the new ctx. */
    private static JsonObject chunk(String kind, String[] path, byte[] body) {
        byte[] block;
        if ("mkblk".equals(kind)) {
            block = body;
        } else {
            byte[] before = BLOCKS.remove(path[1]);
            if (before == null || before.length != Integer.parseInt(path[2])) {
                throw new Fail(701, "unmatched ctx or offset");
            }
            block = new byte[before.length + body.length];
            System.arraycopy(before, 0, block, 0, before.length);
            System.arraycopy(body, 0, block, before.length, body.length);
        }
        String ctx = Store.randomHex(12);
        BLOCKS.put(ctx, block);
        return obj("ctx", ctx, "checksum", etag(block), "crc32", crc32(body), "offset", block.length,
                "host", StubServer.base());
    }

    /** mkfile/size/.../key/k: joins the blocks named in the body, in order, into the file. */
    private static JsonObject mkfile(String[] path, byte[] body) {
        String key = null;
        for (int k = 2; k + 1 < path.length; k += 2) {
            if ("key".equals(path[k])) {
                key = new String(Base64.getUrlDecoder().decode(path[k + 1]), StandardCharsets.UTF_8);
            }
        }
        List<byte[]> blocks = new ArrayList<>();
        int size = 0;
        for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
            byte[] block = BLOCKS.get(ctx.trim());
            if (block == null) {
                throw new Fail(701, "unknown ctx");
            }
            blocks.add(block);
            size += block.length;
        }
        if (size != Long.parseLong(path[1])) {
            throw new Fail(400, "file size does not match the blocks");
        }
        byte[] file = new byte[size];
        int at = 0;
        for (byte[] block : blocks) {
            System.arraycopy(block, 0, file, at, block.length);
            at += block.length;
        }
        for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
            BLOCKS.remove(ctx.trim());
        }
        return store(key == null ? etag(file) : key, file);
    }

    private static JsonObject store(String key, byte[] file) {
        byte[] old = Store.files.get(key);
        if (old != null && !java.util.Arrays.equals(old, file)) {
            throw new Fail(614, "file exists");
        }
        Store.files.put(key, file);
        return obj("hash", etag(file), "key", key);
    }

    /** An upload token for the bucket, good for an hour (what qiniu/token hands out). */
    static String token(String bucket) {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = Base64.getUrlEncoder().encodeToString(("{\"scope\":\"" + bucket + "\",\"deadline\":"
                + deadline + "}").getBytes(StandardCharsets.UTF_8));
        return "stub-" + bucket + ":" + StubServer.md5Hex(policy + StubKeys.SIGN_KEY) + ":" + policy;
    }

    /** Accepts only a token qiniu/token issued, before its deadline. */
    private static void checkToken(String token) {
        String[] t = token.split(":");
        if (t.length != 3 || !t[0].startsWith("stub-")
                || !StubServer.md5Hex(t[2] + StubKeys.SIGN_KEY).equals(t[1])) {
            throw new Fail(401, "bad token");
        }
        JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(t[2]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            throw new Fail(401, "token out of date");
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String content = part.substring(head + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static long crc32(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return c.getValue();
    }

    /** Qiniu's etag: url-safe base64 of 0x16 + sha1 (one 4 MB block) or 0x96 + sha1 of the blocks' sha1s. */
    static String etag(byte[] b) {
        try {
            int blocks = Math.max(1, (b.length + (1 << 22) - 1) >> 22);
            byte[] sha = new byte[20 * blocks];
            for (int k = 0; k < blocks; k++) {
                MessageDigest d = MessageDigest.getInstance("SHA-1");
                d.update(b, k << 22, Math.min(1 << 22, b.length - (k << 22)));
                System.arraycopy(d.digest(), 0, sha, 20 * k, 20);
            }
            byte[] out = new byte[21];
            out[0] = (byte) (blocks == 1 ? 0x16 : 0x96);
            System.arraycopy(blocks == 1 ? sha : MessageDigest.getInstance("SHA-1").digest(sha), 0, out, 1, 20);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
