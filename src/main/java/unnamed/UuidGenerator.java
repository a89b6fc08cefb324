package unnamed;

import java.util.UUID;

public class UuidGenerator {

    /**
     * A random UUID without dashes: 32 hex characters, which AesCipher2 also uses as its key.
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
