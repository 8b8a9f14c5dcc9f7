/*
 * Tests the Omlet plug-in as the game drives it: each test launches MainActivity under Robolectric
 * with an intent, calls plug-in methods by name through PluginManager.call, and checks the answers
 * drained from EventQueue, the intents the activity started, or the lines logged under the
 * calderix tag. EventQueue is static and outlives a test, so it is drained before each one. The
 * controller field is set only by launch, so launch must run before started(), assertScoreSent or
 * controller.newIntent.
 */
package com.calderix.plugin.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.calderix.EventQueue;
import com.calderix.MainActivity;
import com.calderix.plugin.PluginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OmletPluginTest {
  private static final String CHALLENGE = "mobisocial.intent.category.CHALLENGE";
  private static final String HIGH_SCORE = "mobisocial.intent.category.HIGH_SCORE";
  private static final String CHALLENGE_TOKEN = "mobisocial.intent.extra.CHALLENGE_TOKEN";
  private static final String HIGH_SCORE_TOKEN = "mobisocial.intent.extra.HIGH_SCORE_TOKEN";
  private static final String HIGH_SCORE_ACTION = "mobisocial.intent.action.HIGH_SCORE";
  private static final String GAME_SCORE = "mobisocial.intent.extra.GAME_SCORE";

  private ActivityController<MainActivity> controller;

  /**
   * A launch or call in an earlier test can leave events in the static queue; draining it here
   * keeps them out of events[0] and out of the length checks.
   */
  @Before
  public void drainEvents() {
    EventQueue.getEvents();
  }

  private static Intent omlet(String category, String extra, String token) {
    return new Intent(Intent.ACTION_MAIN).addCategory(category).putExtra(extra, token);
  }

  /**
   * setup() creates, starts and resumes the activity, so the plug-in's onCreate and onResume have
   * both run before the test calls it.
   */
  private void launch(Intent intent) {
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  /** Calls a query as the game does and returns the answer's only value. */
  private boolean ask(String method) throws Exception {
    // The request id is fixed at 7, so the requestId check below proves the answer belongs to this
    // call.
    PluginManager.call("OmletPlugin", method, "{}", 7);
    String[] events = EventQueue.getEvents();
    // The last event is read because a challenge launch may have queued an omletstartgame event
    // that nobody drained yet, as in badScoreIsLoggedAndNothingSent.
    JSONObject answer = new JSONObject(events[events.length - 1]);
    assertEquals("pluginresponse", answer.getString("name"));
    assertEquals(7, answer.getInt("requestId"));
    JSONObject response = answer.getJSONObject("response");
    // The answer's single value is read through its first key, so the key's name is never checked;
    // an empty response object would make next() throw.
    return response.getBoolean(response.keys().next());
  }

  /**
   * Each ask drains the queue, so the three answers never mix.
   */
  private void assertQueries(boolean launched, boolean challenge, boolean highScore) throws Exception {
    assertEquals(launched, ask("IsLaunchedFromOmlet"));
    assertEquals(challenge, ask("IsForOmletChallenge"));
    assertEquals(highScore, ask("IsForOmletHighScore"));
  }

  private Intent started() {
    // Each call takes one started intent off the shadow's list and returns null once none are
    // left.
    return shadowOf(controller.get()).getNextStartedActivity();
  }

  private void assertScoreSent(String action, String tokenExtra, String token, long score) {
    Intent sent = started();
    assertEquals(action, sent.getAction());
    assertEquals(token, sent.getStringExtra(tokenExtra));
    // getLongExtra falls back to 0, so a missing score extra fails here unless the expected score
    // is 0.
    assertEquals(score, sent.getLongExtra(GAME_SCORE, 0));
  }

  @Test
  public void detectsOmlet() throws Exception {
    launch(new Intent(Intent.ACTION_MAIN));
    assertFalse(ask("IsOmletInstalled"));
    PackageInfo omlet = new PackageInfo();
    omlet.packageName = "mobisocial.omlet";
    // Installing a package with that name is what flips the answer from false to true.
    shadowOf(controller.get().getPackageManager()).installPackage(omlet);
    assertTrue(ask("IsOmletInstalled"));
  }

  @Test
  public void challengeLaunchStartsGame() throws Exception {
    launch(omlet(CHALLENGE, CHALLENGE_TOKEN, "c1"));
    String[] events = EventQueue.getEvents();
    // A challenge launch must queue exactly one event, the omletstartgame notice, before any call
    // is made.
    assertEquals(1, events.length);
    JSONObject start = new JSONObject(events[0]);
    assertEquals("omletstartgame", start.getString("name"));
    assertTrue(start.getBoolean("isForChallenge"));
    assertFalse(start.getBoolean("isForHighScore"));
    assertEquals("c1", start.getString("challengeToken"));
    assertQueries(true, true, false);
  }

  @Test
  public void plainLaunchThenHighScoreThroughNewIntent() throws Exception {
    launch(new Intent(Intent.ACTION_MAIN));
    assertEquals(0, EventQueue.getEvents().length);
    assertQueries(false, false, false);

    // The new intent goes through MainActivity.onNewIntent to PluginManager.onNewIntent and must
    // give the same state as a launch would.
    controller.newIntent(omlet(HIGH_SCORE, HIGH_SCORE_TOKEN, "h1"));
    JSONObject start = new JSONObject(EventQueue.getEvents()[0]);
    assertEquals("omletstartgame", start.getString("name"));
    assertTrue(start.getBoolean("isForHighScore"));
    assertEquals("h1", start.getString("highscoreToken"));
    assertQueries(true, false, true);
  }

  @Test
  public void sendScoreFinishesChallengeWithLaunchToken() throws Exception {
    launch(omlet(CHALLENGE, CHALLENGE_TOKEN, "c1"));
    PluginManager.call("OmletPlugin", "SendScore", "{\"score\": 1200, \"challengeToken\": \"json\"}", 1);
    // The token from the launch intent ("c1") wins over the one in the JSON ("json").
    assertScoreSent("mobisocial.intent.action.FINISH_CHALLENGE", CHALLENGE_TOKEN, "c1", 1200);
    // After a score is sent, all three queries answer false, so sending clears the launch state.
    assertQueries(false, false, false);
  }

  @Test
  public void sendScorePostsHighScoreWithJsonTokenOnlyWithoutLaunchToken() throws Exception {
    launch(omlet(HIGH_SCORE, HIGH_SCORE_TOKEN, "h1"));
    // The score arrives as the string "30" and must be sent as the number 30.
    PluginManager.call("OmletPlugin", "SendScore", "{\"score\": \"30\", \"highscoreToken\": \"json\"}", 1);
    assertScoreSent(HIGH_SCORE_ACTION, HIGH_SCORE_TOKEN, "h1", 30);
    assertQueries(false, false, false);

    PluginManager.call("OmletPlugin", "SendScore",
        "{\"score\": 40, \"isForHighScore\": \"true\", \"highscoreToken\": \"json\"}", 2);
    // With the launch state cleared, the JSON token is used, and here only because isForHighScore
    // is given.
    assertScoreSent(HIGH_SCORE_ACTION, HIGH_SCORE_TOKEN, "json", 40);
  }

  @Test
  public void badScoreIsLoggedAndNothingSent() throws Exception {
    launch(omlet(CHALLENGE, CHALLENGE_TOKEN, "c1"));
    // A score of "12.5" fails to parse, so nothing is started, the failure is logged at ERROR, and
    // the launch state survives.
    PluginManager.call("OmletPlugin", "SendScore", "{\"score\": \"12.5\"}", 1);
    assertNull(started());
    assertTrue(logged(Log.ERROR, "{omlet} WARNING: Failure:"));
    assertQueries(true, true, false);
  }

  @Test
  public void trySendScorePostsHighScoreForThisApp() {
    launch(new Intent(Intent.ACTION_MAIN));
    PluginManager.call("OmletPlugin", "TrySendScore", "{\"score\": 55}", 1);
    // With no launch token, the token sent is the app's own package name.
    assertScoreSent(HIGH_SCORE_ACTION, HIGH_SCORE_TOKEN, controller.get().getPackageName(), 55);
  }

  @Test
  public void downloadOmletOpensStorePage() {
    launch(new Intent(Intent.ACTION_MAIN));
    PluginManager.call("OmletPlugin", "DownloadOmlet", "{}", 1);
    Intent sent = started();
    assertEquals(Intent.ACTION_VIEW, sent.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=mobisocial.omlet", sent.getDataString());
  }

  @Test
  public void forceCloseGoesHomeWithoutFinishing() {
    launch(new Intent(Intent.ACTION_MAIN));
    PluginManager.call("OmletPlugin", "ForceClose", "{}", 1);
    Intent sent = started();
    assertEquals(Intent.ACTION_MAIN, sent.getAction());
    assertTrue(sent.hasCategory(Intent.CATEGORY_HOME));
    // Going home must leave the activity running, not finishing.
    assertFalse(controller.get().isFinishing());
  }

  @Test
  public void resumeAndPauseLogModeAndToken() {
    launch(omlet(HIGH_SCORE, HIGH_SCORE_TOKEN, "h1"));
    controller.pause();
    assertTrue(logged(Log.INFO, "{omlet} resuming app"));
    assertTrue(logged(Log.INFO, "{omlet} pausing app"));
    long tokenLines = ShadowLog.getLogsForTag("calderix").stream()
        .filter(line -> line.msg.equals("{omlet} Android: _extraHighScoreToken: h1")).count();
    // The token line must be logged exactly twice across the one resume and the one pause.
    assertEquals(2, tokenLines);
  }

  @Test
  public void callThatCannotBeMadeIsAnsweredWithError() throws Exception {
    launch(new Intent(Intent.ACTION_MAIN));
    // A missing method and a missing plug-in both go through PluginManager.call's catch block and
    // are answered in call order, each carrying its request id and an error.
    PluginManager.call("OmletPlugin", "NoSuchMethod", "{}", 3);
    PluginManager.call("NoSuchPlugin", "IsOmletInstalled", "{}", 4);
    String[] events = EventQueue.getEvents();
    assertEquals(3, new JSONObject(events[0]).getInt("requestId"));
    assertTrue(new JSONObject(events[0]).has("error"));
    assertEquals(4, new JSONObject(events[1]).getInt("requestId"));
    assertTrue(new JSONObject(events[1]).has("error"));
  }

  private static boolean logged(int type, String msg) {
    // Matching both level and text tells Log.i lines from Log.e lines, since logger writes both
    // under the same tag.
    return ShadowLog.getLogsForTag("calderix").stream()
        .anyMatch(line -> line.type == type && line.msg.equals(msg));
  }
}
