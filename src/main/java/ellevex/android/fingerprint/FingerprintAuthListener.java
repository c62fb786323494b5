/*
 * Receives the result of the fingerprint auth dialog: success, an error code, cancel or fallback.
 */
package ellevex.android.fingerprint;

public interface FingerprintAuthListener {

    void onSuccess();

    void onError(int errorCode);

    void onCancel();

    void onFallback();

}
