import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * uploading apps and files to a cloud phone (UploadAppManager, UploadHistoryFragment).
 *
 * A file reaches a phone either at once (speedUpload: the stand-in already holds a file with the same MD5 and SHA-1) or
 * in chunks (resumeUpload: Base64 text written at its offset into a file under a temp folder, keyed by user, phone and
 * file name, so an interrupted upload goes on from where it stopped). With the last chunk the stand-in checks the whole
 * file against the digests speedUpload announced, then keeps it for that phone: a record in the collection "padFiles"
 * (the phone's upload history) and the file itself, held by its digests. At most 30 files a month per user.
 */
final class BackendUpload {

    static final int MONTHLY_LIMIT = 30;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** "userId|padCode|fileName" -> {md5, sha, path, received} of a file being sent. */
    static final Map<String, Map<String, Object>> sending = new HashMap<>();
    /** "md5|sha" -> a file the stand-in holds. */
    static final Map<String, Path> held = new HashMap<>();
    static Path dir;

    private BackendUpload() {
    }

    static void routes(Map<String, Backend.Handler> r) {
        r.put("/osfingerupload/upload/selectCount.html", BackendUpload::selectCount);
        r.put("/osfingerupload/upload/speedUpload.html", BackendUpload::speedUpload);
        r.put("/osfingerupload/upload/resumeUpload.html", BackendUpload::resumeUpload);
        r.put("/osfingerupload/upload/getUploadFileList.html", BackendUpload::getUploadFileList);
    }

    /** The signed-in user's paid phone named by padCode, or an error answer (a String marks none). */
    static Object phone(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        for (Map<String, Object> pad : Backend.owned("pads", q)) {
            if (q.get("padCode").equals(Backend.str(pad.get("padCode")))) {
                return "1".equals(Backend.str(pad.get("padGrade"))) ? pad
                        : Backend.err(7, Backend.t(q, "Upgrade this phone to upload to it", "請升級雲手機後再上傳"));
            }
        }
        return Backend.err(1, Backend.t(q, "No such phone", "沒有這台雲手機"));
    }

    /** The files the user uploaded this month (any phone). */
    static int monthCount(Backend.Req q) {
        String month = LocalDateTime.now().format(TIME).substring(0, 7);
        int n = 0;
        for (Map<String, Object> f : Backend.owned("padFiles", q)) {
            n += Backend.str(f.get("createTimeStr")).startsWith(month) ? 1 : 0;
        }
        return n;
    }

    /** UploadAppManager.startUploadFile (padCode): the number of files the user uploaded this month. */
    static Object selectCount(Backend.Req q) {
        Object pad = phone(q);
        return pad instanceof Map ? Backend.ok(monthCount(q)) : pad;
    }

    /**
     * UploadAppManager.speedUpload (padCode, fileName, md5, sha, autoInstall): 0 when a file with these digests is held
     * (it is then the phone's at once), else -1 (send it with resumeUpload; the digests are kept to check the result).
     */
    static Object speedUpload(Backend.Req q) {
        Object pad = phone(q);
        if (!(pad instanceof Map)) {
            return pad;
        }
        String md5 = q.get("md5").toLowerCase();
        String sha = q.get("sha").toLowerCase();
        if (md5.isEmpty() || sha.isEmpty() || q.get("fileName").isEmpty()) {
            return Backend.err(400, Backend.t(q, "The file could not be read", "無法讀取文件"));
        }
        if (monthCount(q) >= MONTHLY_LIMIT) {
            return Backend.err(3, Backend.t(q, "At most 30 files a month", "每月最多上傳30個文件"));
        }
        Path file = held.get(md5 + "|" + sha);
        if (file != null) {
            keep(q, file.toFile().length());
            return Backend.ok(Backend.t(q, "Uploaded", "上傳成功"));
        }
        Map<String, Object> s = sending.get(key(q));
        if (s == null || !md5.equals(s.get("md5")) || !sha.equals(s.get("sha"))) {
            // New content under this name: the data received so far is dropped.
            sending.put(key(q), Backend.obj("md5", md5, "sha", sha, "received", 0L));
        }
        return Backend.err(-1, Backend.t(q, "Send the file", "請上傳文件"));
    }

    /**
     * UploadAppManager.postFile, multipart text fields (sessionId, userId, padCode, fileName, autoInstall, start, finish,
     * fileData): writes the Base64 chunk at start. "2" asks for the next chunk; after the last (finish 1) the file must
     * match the announced digests: "0" and the phone has it.
     */
    static Object resumeUpload(Backend.Req q) throws Exception {
        Object pad = phone(q);
        if (!(pad instanceof Map)) {
            return pad;
        }
        Map<String, Object> s = sending.get(key(q));
        if (s == null) {
            return Backend.err(4, Backend.t(q, "Check the file before sending it", "請先校驗文件"));
        }
        long start;
        byte[] data;
        try {
            start = Long.parseLong(q.get("start"));
            data = Base64.getMimeDecoder().decode(q.get("fileData"));
        } catch (IllegalArgumentException e) {
            return Backend.err(400, Backend.t(q, "Bad chunk", "數據錯誤"));
        }
        long received = (Long) s.get("received");
        if (start < 0 || start > received) {
            return Backend.err(5, Backend.t(q, "The chunk does not follow the data received", "數據不連續"));
        }
        if (s.get("path") == null) {
            if (dir == null) {
                dir = Files.createTempDirectory("backend-upload");
                dir.toFile().deleteOnExit();
            }
            s.put("path", Files.createTempFile(dir, "part", ".bin"));
        }
        Path path = (Path) s.get("path");
        try (RandomAccessFile f = new RandomAccessFile(path.toFile(), "rw")) {
            f.setLength(start);
            f.seek(start);
            f.write(data);
        }
        s.put("received", start + data.length);
        if (!"1".equals(q.get("finish"))) {
            return Backend.answer(2, Backend.obj("received", start + data.length));
        }
        sending.remove(key(q));
        byte[] all = Files.readAllBytes(path);
        String md5 = Backend.hex(MessageDigest.getInstance("MD5").digest(all));
        String sha = Backend.hex(MessageDigest.getInstance("SHA-1").digest(all));
        if (!md5.equals(s.get("md5")) || !sha.equals(s.get("sha"))) {
            Files.delete(path);
            return Backend.err(6, Backend.t(q, "The file arrived damaged, please upload it again", "文件損壞，請重新上傳"));
        }
        Path kept = dir.resolve(md5 + "-" + sha);
        Files.move(path, kept, StandardCopyOption.REPLACE_EXISTING);
        held.put(md5 + "|" + sha, kept);
        keep(q, all.length);
        return Backend.ok(Backend.t(q, "Uploaded", "上傳成功"));
    }

    static String key(Backend.Req q) {
        return Backend.str(q.user.get("userId")) + "|" + q.get("padCode") + "|" + q.get("fileName");
    }

    /** The file is now the phone's: a record of its upload history (an APK with autoInstall 1 gets installed). */
    static void keep(Backend.Req q, long size) {
        boolean install = "1".equals(q.get("autoInstall"));
        List<Map<String, Object>> files = Backend.list("padFiles");
        files.add(Backend.obj("uploadId", String.valueOf(files.size() + 1), "userId", Backend.str(q.user.get("userId")),
                "padCode", q.get("padCode"), "fileName", q.get("fileName"), "fileSize", String.valueOf(size),
                "createTimeStr", LocalDateTime.now().format(TIME), "uploadStatus", install ? "2" : "1",
                "uploadStatusStr", install ? Backend.t(q, "Installed", "已安裝") : Backend.t(q, "Uploaded", "已上傳")));
    }

    /** UploadHistoryFragment (padCode): the phone's uploads, newest first, as resultInfo.uploadList. */
    static Object getUploadFileList(Backend.Req q) {
        Object pad = phone(q);
        if (!(pad instanceof Map)) {
            return pad;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Backend.owned("padFiles", q)) {
            if (q.get("padCode").equals(f.get("padCode"))) {
                out.add(0, f);
            }
        }
        return Backend.ok(Backend.obj("uploadList", out));
    }
}
