/*
 * The OAID certificate the server holds: its version and content.
 */
package mobi.zendanix.tj.model;

public class OaidCertResponse {

    private final int version;
    private final String content;

    public OaidCertResponse(int version, String content) {
        this.version = version;
        this.content = content;
    }

    public int getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }
}
