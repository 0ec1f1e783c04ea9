package com.dw.edu.maths.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's FILE host: /file/upload (one multipart "file" part, the avatar upload),
 * /file/upload/server/get (which upload server to use) and the block upload
 * /file/block/upload{/start, , /end, /syn/end} (IM files). What is uploaded is stored in memory
 * ({@link #file(long)}). /file/config/get answers the file types and the farms, each farm's url
 * pointing here ({@code <this server>/file/farm/<farm>}); a stored file is served from its farm at
 * the urls the client builds: {@code <farm url>[/s<size>|/q<size>]/<fid>_<secret><ext>}, where ext
 * is the type's ext or, for a thumbnail, its thumbExt (an image's thumbnail is the stored bytes as
 * they are, a video's the placeholder picture of kind "video"; other files have none: 404). Seed: data/file.json (upload server entry, file types, farms).
 */
public class FileApi implements Server.Module {

    /** One stored file. */
    public static class StoredFile {
        public long fid;
        public String secret;
        public String farm;
        public String ext;
        public Integer fileType;
        public byte[] data;
        public String md5;
        public Integer width;
        public Integer height;
        public String duration;
    }

    /** A block upload in progress. */
    private static class Upload {
        long fid;
        String secret;
        String farm;
        String duration;
        final Map<Integer, byte[]> blocks = new TreeMap<>();
    }

    private static final String FARM_PATH = "/file/farm/";
    private static final Pattern FARM_FILE =
            Pattern.compile(Pattern.quote(FARM_PATH) + "([^/]+)(?:/[sq]\\d+)?/(\\d{1,18})_([0-9a-zA-Z]+)([.][^/]*)?");

    private final Map<Long, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<Long, Upload> uploads = new ConcurrentHashMap<>();
    private JsonObject seed;
    private Server server;

    @Override
    public void register(Server s) {
        server = s;
        seed = s.seed("file").getAsJsonObject();

        s.get("/file/upload/server/get", req -> Server.ok().with("server", seed.get("uploadServer")));

        s.get("/file/config/get", req -> {
            String host = req.header("Host");
            String base = host == null || host.isEmpty() ? s.getBaseUrl() : "http://" + host;
            JsonArray farms = seed.getAsJsonArray("farmDataList").deepCopy();
            for (JsonElement e : farms) {
                JsonObject farm = e.getAsJsonObject();
                farm.addProperty("url", base + FARM_PATH + farm.get("farm").getAsString());
            }
            return Server.ok().with("fileTypeList", seed.get("fileTypeList")).with("farmDataList", farms);
        });

        s.open(FARM_PATH);
        s.getUnder(FARM_PATH, req -> {
            Matcher m = FARM_FILE.matcher(req.path);
            StoredFile f = m.matches() ? files.get(Long.parseLong(m.group(2))) : null;
            if (f == null || !f.secret.equals(m.group(3)) || !m.group(1).equals(farmOf(f))) {
                return new Server.Bytes(null, null);
            }
            String ext = m.group(4) == null ? "" : m.group(4);
            JsonObject type = type(f.fileType);
            String contentType = type == null ? "" : type.get("fileContentType").getAsString();
            if (ext.equalsIgnoreCase(f.ext == null ? "" : f.ext)
                    || (contentType.startsWith("image/") && ext.equalsIgnoreCase(type.get("thumbExt").getAsString()))) {
                return new Server.Bytes(contentType.isEmpty() ? null : contentType, f.data);
            }
            if (contentType.startsWith("video/") && ext.equalsIgnoreCase(type.get("thumbExt").getAsString())) {
                return s.picture("video");
            }
            return new Server.Bytes(null, null);
        });

        s.post("/file/upload", req -> {
            Server.Part part = req.part("file");
            if (part == null || part.data == null || part.data.length == 0) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            StoredFile f = store(s.nextId(), s.randomHex(8), req.param("farm"), ext(part.filename), part.data, null);
            return Server.ok().with("fileData", fileData(f));
        });

        s.post("/file/block/upload/start", req -> {
            Upload u = new Upload();
            u.fid = s.nextId();
            u.secret = s.randomHex(8);
            u.farm = req.param("farm");
            u.duration = req.param("duration");
            uploads.put(u.fid, u);
            JsonObject fd = new JsonObject();
            fd.addProperty("fid", u.fid);
            fd.addProperty("secret", u.secret);
            return Server.ok().with("fileData", fd);
        });

        s.post("/file/block/upload", req -> {
            Upload u = upload(req);
            if (u == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            Server.Part part = req.part("file");
            Long index = req.paramLong("index");
            if (part == null || part.data == null || index == null) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            String md5 = req.param("md5");
            if (md5 != null && !md5.equalsIgnoreCase(md5(part.data))) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            synchronized (u) {
                u.blocks.put(index.intValue(), part.data);
            }
            return Server.ok();
        });

        Server.Handler end = req -> {
            Upload u = upload(req);
            if (u == null) {
                return Server.rc(Server.RC_NOT_FOUND);
            }
            if (req.paramBool("cancel")) {
                uploads.remove(u.fid);
                return Server.ok();
            }
            int count = req.paramInt("count", -1);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            synchronized (u) {
                if (count <= 0 || u.blocks.size() != count) {
                    return Server.rc(Server.RC_BAD_PARAM);
                }
                for (int i = 0; i < count; i++) {
                    byte[] b = u.blocks.get(i);
                    if (b == null) {
                        return Server.rc(Server.RC_BAD_PARAM);
                    }
                    all.write(b);
                }
            }
            byte[] data = all.toByteArray();
            String md5 = req.param("md5");
            if (md5 != null && !md5.equalsIgnoreCase(md5(data))) {
                return Server.rc(Server.RC_BAD_PARAM);
            }
            uploads.remove(u.fid);
            String ext = req.param("ext");
            if (ext != null && !ext.isEmpty() && !ext.startsWith(".")) {
                ext = "." + ext;
            }
            StoredFile f = store(u.fid, u.secret, u.farm, ext, data, u.duration);
            return Server.ok().with("fileData", fileData(f));
        };
        s.post("/file/block/upload/end", end);
        s.post("/file/block/upload/syn/end", end);
    }

    /** A stored file by its fid, or null. */
    public StoredFile file(long fid) {
        return files.get(fid);
    }

    private Upload upload(Server.Req req) {
        Long fid = req.paramLong("fid");
        Upload u = fid == null ? null : uploads.get(fid);
        return u != null && u.secret.equals(req.param("secret")) ? u : null;
    }

    private StoredFile store(long fid, String secret, String farm, String ext, byte[] data, String duration)
            throws Exception {
        StoredFile f = new StoredFile();
        f.fid = fid;
        f.secret = secret;
        f.farm = farm;
        f.ext = ext;
        f.data = data;
        f.md5 = md5(data);
        f.duration = duration;
        f.fileType = fileType(ext);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img != null) {
            f.width = img.getWidth();
            f.height = img.getHeight();
        }
        files.put(fid, f);
        Server.log("stored file " + fid + " (" + data.length + " bytes, farm " + farm + ", ext " + ext + ")");
        return f;
    }

    /** The farm the client finds the file in: its own, or the first farm when it names none. */
    private String farmOf(StoredFile f) {
        if (f.farm != null && !f.farm.isEmpty()) {
            return f.farm;
        }
        return seed.getAsJsonArray("farmDataList").get(0).getAsJsonObject().get("farm").getAsString();
    }

    private JsonObject type(Integer fileType) {
        for (JsonElement e : seed.getAsJsonArray("fileTypeList")) {
            JsonObject t = e.getAsJsonObject();
            if (fileType != null && fileType == t.get("fileType").getAsInt()) {
                return t;
            }
        }
        return null;
    }

    private Integer fileType(String ext) {
        if (ext == null) {
            return null;
        }
        for (JsonElement e : seed.getAsJsonArray("fileTypeList")) {
            JsonObject t = e.getAsJsonObject();
            if (ext.equalsIgnoreCase(t.get("ext").getAsString())) {
                return t.get("fileType").getAsInt();
            }
        }
        return null;
    }

    private static JsonObject fileData(StoredFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", f.fid);
        o.addProperty("secret", f.secret);
        o.addProperty("farm", f.farm);
        o.addProperty("fileType", f.fileType);
        o.addProperty("size", (long) f.data.length);
        o.addProperty("md5", f.md5);
        o.addProperty("width", f.width);
        o.addProperty("height", f.height);
        if (f.duration != null) {
            o.addProperty("duration", f.duration);
        }
        return o;
    }

    private static String ext(String filename) {
        if (filename == null || filename.lastIndexOf('.') < 0) {
            return null;
        }
        return filename.substring(filename.lastIndexOf('.')).toLowerCase(Locale.ROOT);
    }

    static String md5(byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
