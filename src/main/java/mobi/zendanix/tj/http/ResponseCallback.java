/*
 * Answer of an HttpRequest: the model read from the answer's data, or the error code and message.
 */
package mobi.zendanix.tj.http;

public interface ResponseCallback<T> {

    void onSuccess(T data);

    void onFailure(int code, String msg);
}
