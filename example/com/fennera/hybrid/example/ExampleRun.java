/*
 * Drives ExampleActivity through one user session under Robolectric and prints what the host sees.
 * main runs the single @Test through JUnitCore and turns its outcome into the exit code. Each step
 * relies on TestServer.waitFor advancing the main looper between checks, so that work the SDK
 * posts there, such as load and show callbacks, gets to run.
 */
package com.fennera.hybrid.example;

import static com.fennera.hybrid.sdk.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fennera.hybrid.core.PrefUtil;
import com.fennera.hybrid.sdk.Key;
import com.fennera.hybrid.sdk.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ExampleActivity with Robolectric as its host, as a user would use it: waits for the ad,
 * presses back, taps the picture, then the confirm button. Not a test: `example/run` starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleRun.class);
        // Prints the stack trace of each failure, because nothing else reports them when this runs
        // outside a test runner.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // started the ad load.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        waitFor(() -> activity.endingDialog.isLoaded());

        activity.onBackPressed();
        waitFor(() -> activity.endingDialog.isShowing());
        // A condition that is never true makes waitFor use all 200 steps, about 10 s of looper
        // time. That gives the picture download and the impression request time to finish.
        waitFor(() -> false);                       // lets the picture arrive and the impression go
        System.out.println("[host] title: " + ((TextView) activity.endingDialog.findViewById(R.id.t_title)).getText());
        System.out.println("[host] price: " + ((TextView) activity.endingDialog.findViewById(R.id.t_price)).getText());

        activity.endingDialog.findViewById(R.id.t_img).performClick();
        // Robolectric records started activities instead of launching them; this reads the intent
        // that the picture tap sent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        System.out.println("[host] tap opened: " + browser.getAction() + " " + browser.getDataString());
        activity.endingDialog.findViewById(R.id.okBtn).performClick();

        // Waits for the AUID answer that getAdId triggers, then prints both stored ids.
        waitFor(() -> !PrefUtil.getString2(activity, Key.AUID).isEmpty());
        System.out.println("[host] ADID: " + PrefUtil.getString2(activity, "Key.ADID"));
        System.out.println("[host] AUID: " + PrefUtil.getString2(activity, Key.AUID));
    }
}
