package unnamed;

/**
 * A client of an outside token service; initialize() prepares it before first use.
 */
public interface TokenClient {
    void initialize();
}
