// Part of the stand-in for the company's identity server (see IdentityServer): real-name
// verification. Reading an identity card (ocrFace) gives the name and ID number the server holds
// for the user (SeedData: fullName, idNumber); authFace checks the typed ones against them and
// marks the user verified (realNameFlag), which getRealNameFlag and later logins report.
package identityserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class RealNameRecords {

    private RealNameRecords() {
    }

    /** The card's name and idnum; null when no photo was sent or the user holds no ID number. */
    static Map<String, Object> readCard(Map<String, Object> user, String image) {
        if (image == null || image.isEmpty() || user.get("idNumber") == null) {
            return null;
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("name", user.get("fullName"));
        card.put("idnum", user.get("idNumber"));
        return card;
    }

    /** Null when the face photo came with the user's own name and ID number (the user is marked); else why not. */
    static String verify(Map<String, Object> user, Map<String, String> p) {
        if (p.get("image") == null || p.get("image").isEmpty()) {
            return "请活体识别人脸";
        }
        if (!String.valueOf(user.get("username")).equals(p.get("username"))
                || !String.valueOf(user.get("fullName")).equals(p.get("realname"))
                || !String.valueOf(user.get("idNumber")).equalsIgnoreCase(p.get("idNumber"))) {
            return "姓名或身份证号与账号不符";
        }
        user.put("realNameFlag", true);
        return null;
    }
}
