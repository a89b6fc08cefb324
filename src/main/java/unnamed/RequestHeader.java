/*
 * Holds the two header fields, platform name and version, each set through its own setter.
 */
package unnamed;

public class RequestHeader {

    private String platformName;
    private String platformVersion;

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }
}
