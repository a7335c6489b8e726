/*
 * One entry of the event cache: its key, its encrypted data and a status that is 0 only once an
 * entry was found.
 */
package mobi.zendanix.tj.cache;

public class PendingEvent {

    private String key;
    private String data;
    private int status = -1;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
