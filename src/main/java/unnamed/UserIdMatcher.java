package unnamed;

/**
 * Compares the id of the user who just logged in with the id of the user stored on this device.
 */
public class UserIdMatcher {

    private final String loginUserId;
    private final String storedUserId;

    public UserIdMatcher(String loginUserId, String storedUserId) {
        this.loginUserId = loginUserId;
        this.storedUserId = storedUserId;
    }

    /**
     * 1 when both ids are set and equal, 0 otherwise.
     */
    public int check() {
        if (loginUserId != null && loginUserId.equals(storedUserId)) {
            return 1;
        }
        return 0;
    }
}
