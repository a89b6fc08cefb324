// Part of the stand-in for the company's identity server (see IdentityServer): its face service
// (/api/enterprise/mobile/face/...), plain and in memory. A detected face is the photo it was found
// in; a person is the shots the app registered for one user, named by the MD5 of the user's id as
// the app names it; a match scores a photo against those shots by how alike their pixels are, so a
// photo scores 100 against itself.
package identityserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class FaceRecords {

    /** res_code of a create for a person who already has faces: the app deletes them and creates again. */
    private static final int PERSON_EXISTS = 1015;
    private static final int NOT_FOUND = 1001;

    /** face_id -> the photo the face was detected in. */
    private final Map<String, byte[]> detected = new HashMap<>();
    /** person name -> the registered photos. */
    private final Map<String, List<byte[]>> persons = new HashMap<>();
    private int nextFaceId;

    /**
     * The answer to one call below /face (route: "/detect", "/person", "/person/create",
     * "/person/match", "/person/delete"); null for any other route.
     */
    Map<String, Object> answer(String route, Map<String, String> p, List<Map<String, Object>> users) {
        if (route.equals("/detect")) {
            return detect(p.get("image"));
        }
        if (!route.startsWith("/person")) {
            return null;
        }
        String name = p.get("name");
        Map<String, Object> out = new LinkedHashMap<>();
        if (!isUser(name, users)) {
            out.put("res_code", NOT_FOUND);
            out.put("message", "用户不存在");
            return out;
        }
        List<byte[]> faces = persons.containsKey(name) ? persons.get(name) : Collections.<byte[]>emptyList();
        switch (route) {
            case "/person":
                out.put("res_code", 0);
                out.put("people_name", name);
                out.put("face_count", faces.size());
                return out;
            case "/person/create":
                return create(name, faces, p.get("faceIds"), out);
            case "/person/match":
                byte[] photo = detected.get(p.get("faceId"));
                float best = 0;
                for (byte[] face : faces) {
                    best = Math.max(best, similarity(photo, face));
                }
                out.put("res_code", photo == null ? NOT_FOUND : 0);
                out.put("similarity", best);
                out.put("result", photo != null && !faces.isEmpty());
                return out;
            case "/person/delete":
                persons.remove(name);
                out.put("success", !faces.isEmpty());
                out.put("deleted", faces.size());
                return out;
            default:
                return null;
        }
    }

    /** One face, with a new id, for any non-empty photo; none for an empty one. */
    private Map<String, Object> detect(String image) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> found = new ArrayList<>();
        byte[] photo = image == null ? new byte[0] : Base64.getMimeDecoder().decode(image);
        if (photo.length > 0) {
            String faceId = "face-" + (++nextFaceId);
            detected.put(faceId, photo);
            Map<String, Object> face = new LinkedHashMap<>();
            face.put("face_id", faceId);
            found.add(face);
        }
        out.put("res_code", 0);
        out.put("face", found);
        return out;
    }

    private Map<String, Object> create(String name, List<byte[]> faces, String faceIds, Map<String, Object> out) {
        if (!faces.isEmpty()) {
            out.put("res_code", PERSON_EXISTS);
            out.put("message", "人员已存在");
            return out;
        }
        List<byte[]> shots = new ArrayList<>();
        for (String faceId : (faceIds == null ? "" : faceIds).split(",")) {
            if (detected.containsKey(faceId)) {
                shots.add(detected.get(faceId));
            }
        }
        if (shots.isEmpty()) {
            out.put("res_code", NOT_FOUND);
            out.put("message", "未检测到人脸");
            return out;
        }
        persons.put(name, shots);
        out.put("res_code", 0);
        out.put("people_name", name);
        out.put("face_count", shots.size());
        return out;
    }

    /** 0 to 100: how alike two photos look, from their pixels shrunk to 16 x 16 grey levels. */
    private static float similarity(byte[] a, byte[] b) {
        int[] x = thumbnail(a);
        int[] y = thumbnail(b);
        if (x == null || y == null) {
            return 0;
        }
        long difference = 0;
        for (int i = 0; i < x.length; i++) {
            difference += Math.abs(x[i] - y[i]);
        }
        return 100f - 100f * difference / (x.length * 255);
    }

    private static int[] thumbnail(byte[] photo) {
        BufferedImage image;
        try {
            image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
        } catch (IOException e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        int[] grey = new int[16 * 16];
        for (int i = 0; i < grey.length; i++) {
            int rgb = image.getRGB(i % 16 * image.getWidth() / 16, i / 16 * image.getHeight() / 16);
            grey[i] = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
        }
        return grey;
    }

    /** Whether name is the MD5 (lower-case hex) of a user's id. */
    private static boolean isUser(String name, List<Map<String, Object>> users) {
        for (Map<String, Object> user : users) {
            if (md5Hex(String.valueOf(user.get("userId"))).equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
