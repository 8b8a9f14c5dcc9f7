package com.calderix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calderix.plugin.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Stands in for the game's script side: Omlet launches the app for a challenge, the game calls the
 * Omlet plug-in by name and reads what comes back. Robolectric stands in for the device.
 * Run: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
  @Test
  public void play() {
    ShadowLog.stream = System.out;
    Intent launch = new Intent(Intent.ACTION_MAIN)
        .addCategory("mobisocial.intent.category.CHALLENGE")
        .putExtra("mobisocial.intent.extra.CHALLENGE_TOKEN", "challenge-42");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

    PluginManager.call("OmletPlugin", "IsForOmletChallenge", "{}", 1);
    PluginManager.call("OmletPlugin", "SendScore", "{\"score\": 1200}", 2);
    PluginManager.call("OmletPlugin", "IsLaunchedFromOmlet", "{}", 3);

    for (String event : EventQueue.getEvents()) {
      System.out.println("game got: " + event);
    }
    Intent started;
    while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
      System.out.println("app started: " + started.toUri(0));
    }
  }
}
