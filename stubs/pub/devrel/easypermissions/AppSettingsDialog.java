/* Replacement for easypermissions' AppSettingsDialog (not served). */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the user to open the app's system settings page to grant a permission that was denied for good.
 */
public class AppSettingsDialog {
    private final Activity mActivity;
    private final String mTitle;
    private final String mRationale;

    private AppSettingsDialog(Activity activity, String title, String rationale) {
        mActivity = activity;
        mTitle = title;
        mRationale = rationale;
    }

    public void show() {
        // Settings open through startActivity, so no result returns to onActivityResult, unlike
        // easypermissions, which starts them for a result; an unset title or rationale also stays
        // null here instead of taking the library's default text.
        new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mRationale)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mActivity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;
        private String mTitle;
        private String mRationale;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setRationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity, mTitle, mRationale);
        }
    }
}
