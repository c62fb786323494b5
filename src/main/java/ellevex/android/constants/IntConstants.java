package ellevex.android.constants;

import com.bundesliga6.R;

/**
 * Notification sounds by name: a push message's "sound" picks the raw resource of the same name.
 */
public final class IntConstants {

    public static final int notification_tone = R.raw.notification_tone;

    private IntConstants() {}
}
