/*
 * Receives the enable dialog's choices: accepted, dismissed with "not now", or continued after
 * enabling.
 */
package ellevex.android.fingerprint;

public interface FingerprintEnableListener {

    void onEnableAccepted();

    void onEnableDismissed();

    void onEnableContinued();

}
