/*
 * Hosts the SDK's ending popup in one activity. onCreate turns on SDK logging, stores the host key
 * under "SECRET_KEY", calls CommonUtils.getAdId and starts EventService, then builds the dialog
 * and starts its load. The back button shows the popup once its ad has loaded and otherwise
 * finishes the activity, so loadAd has to run before a back press can show anything.
 */
package com.fennera.hybrid.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennera.hybrid.core.PrefUtil;
import com.fennera.hybrid.core.SdkLog;
import com.fennera.hybrid.sdk.CommonUtils;
import com.fennera.hybrid.sdk.EventService;
import com.fennera.hybrid.sdk.Key;
import com.fennera.hybrid.sdk.ending.EndingDialog;
import com.fennera.hybrid.sdk.ending.iFenneraEndingPopupCallback;

/** A host app's screen that embeds the SDK: an ending popup shown when the user leaves. */
public class ExampleActivity extends Activity {
    /** The key the ad network gave this app; the host's configuration, not the SDK's. */
    private static final String SECRET_KEY = "example-secret-key-0001";

    /**
     * Package-private so that ExampleRun can poll isLoaded and isShowing on it and find its views.
     */
    EndingDialog endingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkLog.setEnabled(true);
        // Stored before getAdId runs, because CommonUtilsTest shows that no ad server request goes
        // out while this preference is empty.
        PrefUtil.putString(this, "SECRET_KEY", SECRET_KEY);
        CommonUtils.getAdId(this);
        startService(new Intent(this, EventService.class));

        endingDialog = new EndingDialog(this, new iFenneraEndingPopupCallback() {
            public void onLoadedAdInfo(boolean isAdFill, String errMsg) {
                System.out.println("[host] onLoadedAdInfo(" + isAdFill + ", \"" + errMsg + "\")");
            }
            public void onClickEvent(Key.ENDING_KEYCODE keyCode) {
                System.out.println("[host] onClickEvent(" + keyCode + ")");
            }
            public void onOpened() {
                System.out.println("[host] onOpened()");
            }
            public void onClosed() {
                System.out.println("[host] onClosed()");
            }
        }).setUnitId("demo-unit").build();
        // Starts the load here so the ad can be ready by the time the user presses back. The
        // callback methods above only print.
        endingDialog.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Without a loaded ad the press falls through to finish(), which is the normal back
        // behaviour.
        if (endingDialog.isLoaded()) {
            endingDialog.show();
        } else {
            finish();
        }
    }
}
