/*
 * Connects the game to a companion app identified by _omletPackage, both reading how that app
 * launched the game and sending scores back to it. onCreate and onNewIntent pass the incoming
 * Intent to getIntentData, which sets the challenge or high-score flag and token and queues an
 * OmletStartGame event. The query methods answer by wrapping one Boolean in a small payload object
 * and passing it with the callback id to PluginManager.sendResponse. SendScore and TrySendScore
 * start the score Intents, and each call to clearIntentData beforehand resets the shared flags and
 * tokens, so one launch yields one score report.
 */
package com.calderix.plugin.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.calderix.EventQueue;
import com.calderix.event.Event;
import com.calderix.logger;
import com.calderix.plugin.IPlugin;
import com.calderix.plugin.PluginManager;

import java.util.Set;

import org.json.JSONObject;

public class OmletPlugin implements IPlugin {
  private Activity _activity;
  private String _omletPackage = "mobisocial.omlet";

  public OmletPlugin() {
    logger.log("{omlet} created Omlet plugin");
  }

  /**
   * getPackageInfo throws when the package is absent, so any exception counts as "not installed"
   * rather than reaching the caller.
   */
  private Boolean _IsOmletInstalled() {
    PackageManager pm = _activity.getPackageManager();
    try
    {
        pm.getPackageInfo(_omletPackage, PackageManager.GET_ACTIVITIES);
        return true;
    }
    catch (Exception e)
    {
        return false;
    }
  }

  /**
   * True while either launch flag from the last processed Intent is still set; clearIntentData
   * turns this back to false.
   */
  private Boolean _IsLaunchedFromOmlet() {
    return _isForChallenge || _isForHighScore;
  }

  private Boolean _IsForOmletHighScore() {
    return _isForHighScore;
  }

  private Boolean _IsForOmletChallenge() {
    return _isForChallenge;
  }

  /**
   * jsonData is ignored here; only the callback id is needed to route the answer.
   */
  public void IsOmletInstalled(String jsonData, Integer callbackId) {
    try {
      Installed isInstalled = new Installed(_IsOmletInstalled());
      PluginManager.sendResponse(isInstalled, null, callbackId);
    } catch (Exception e) {
      logger.log("{omlet} WARNING: Failure:", e);
      e.printStackTrace();
    }
  }

  public void IsLaunchedFromOmlet(String jsonData, Integer callbackId) {
    try {
      LaunchedByOmlet isLaunchedByOmlet = new LaunchedByOmlet(_IsLaunchedFromOmlet());
      PluginManager.sendResponse(isLaunchedByOmlet, null, callbackId);
    } catch (Exception e) {
      logger.log("{omlet} WARNING: Failure:", e);
      e.printStackTrace();
    }
  }

  public void IsForOmletHighScore(String jsonData, Integer callbackId) {
    try {
      ForOmletHighScore isForOmletHighScore = new ForOmletHighScore(_IsForOmletHighScore());
      PluginManager.sendResponse(isForOmletHighScore, null, callbackId);
    } catch (Exception e) {
      logger.log("{omlet} WARNING: Failure:", e);
      e.printStackTrace();
    }
  }

  public void IsForOmletChallenge(String jsonData, Integer callbackId) {
    try {
      ForOmletChallenge isForOmletChallenge = new ForOmletChallenge(_IsForOmletChallenge());
      PluginManager.sendResponse(isForOmletChallenge, null, callbackId);
    } catch (Exception e) {
      logger.log("{omlet} WARNING: Failure:", e);
      e.printStackTrace();
    }
  }

  /**
   * The guard keeps the event from firing when getIntentData found neither category.
   */
  private void SendOmletStartGame() {
    if (_isForChallenge || _isForHighScore) {
      EventQueue.pushEvent(new OmletStartGame(_isForChallenge, _isForHighScore, _extraChallengeToken, _extraHighScoreToken));
    }
  }

  /**
   * Opens the store page for _omletPackage via a generic view Intent; if no app handles it,
   * startActivity throws, and nothing here catches that.
   */
  public void DownloadOmlet(String jsonData) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(MARKET_URL));
    _activity.startActivity(intent);
  }

  /**
   * Expects JSON with a string "score" plus optional tokens and flags, for example
   * {"score":"1200","isForChallenge":"true","challengeToken":"t"}; a missing score or a
   * non-integer such as "12.5" throws and is only logged.
   */
  public void SendScore(String jsonData) {
    try {
      JSONObject jsonObject = new JSONObject(jsonData);

      String score = jsonObject.getString("score");
      String challengeToken = null;
      String highscoreToken = null;
      String isForChallenge = "false";
      String isForHighScore = "false";
      if (jsonObject.has("challengeToken")) {
        challengeToken = jsonObject.getString("challengeToken");
      }
      if (jsonObject.has("highscoreToken")) {
        highscoreToken = jsonObject.getString("highscoreToken");
      }
      if (jsonObject.has("isForChallenge")) {
        isForChallenge = jsonObject.getString("isForChallenge");
      }
      if (jsonObject.has("isForHighScore")) {
        isForHighScore = jsonObject.getString("isForHighScore");
      }

      // Boolean.parseBoolean gives true only for "true" in any letter case, so values such as
      // "yes" or "1" count as false.
      long lScore = Long.parseLong(score);
      Boolean bForChallenge = Boolean.parseBoolean(isForChallenge);
      Boolean bForHighScore = Boolean.parseBoolean(isForHighScore);

      logger.log("{omlet} Sending Score: " + lScore);
      logger.log("{omlet} \tisForChallenge | challengeToken : " + bForChallenge + " | " + challengeToken);
      logger.log("{omlet} \tisForHighScore | highscoreToken : " + bForHighScore + " | " + highscoreToken);

      // The token from the launch Intent wins; the token in the JSON is used only when none was
      // stored.
      if (_isForChallenge || bForChallenge) {
        if (_extraChallengeToken == null && challengeToken != null) {
          _extraChallengeToken = challengeToken;
        }

        if (_extraChallengeToken != null && _extraChallengeToken.length() > 0) {
          Intent intent = new Intent(INTENT_MOBISOCIAL_ACTION_FINISH_CHALLENGE);
          intent.putExtra(INTENT_MOBISOCIAL_EXTRA_CHALLENGE_TOKEN, _extraChallengeToken);
          intent.putExtra(INTENT_MOBISOCIAL_EXTRA_GAMESCORE, lScore);
          // Clearing here also resets the high-score flag and token, so the high-score branch
          // below then runs only if the JSON itself sets isForHighScore, and then uses only the
          // JSON token.
          clearIntentData();
          _activity.startActivity(intent);
        } else {
          logger.log("{omlet} something went wrong with the extraChallengeToken");
        }
      }

      // Unlike the challenge branch, this sends even when the token is null or empty.
      if (_isForHighScore || bForHighScore) {
        if (_extraHighScoreToken == null && highscoreToken != null) {
          _extraHighScoreToken = highscoreToken;
        }

        Intent intent = new Intent(INTENT_MOBISOCIAL_ACTION_HIGHSCORE);
        intent.putExtra(INTENT_MOBISOCIAL_EXTRA_HIGHSCORE_TOKEN, _extraHighScoreToken);
        intent.putExtra(INTENT_MOBISOCIAL_EXTRA_GAMESCORE, lScore);
        clearIntentData();
        _activity.startActivity(intent);
      }
    } catch (Exception e) {
      logger.log("{omlet} WARNING: Failure:", e);
      e.printStackTrace();
    }
  }

  /**
   * Sends a high-score Intent without needing a launch from the companion app, using this app's
   * own package name as the token, and still clears any stored launch state.
   */
  public void TrySendScore(String jsonData) {
    try {
      JSONObject jsonObject = new JSONObject(jsonData);
      String score = jsonObject.getString("score");
      long lScore = Long.parseLong(score);
      String pkgName = _activity.getApplicationContext().getPackageName();

      Intent intent = new Intent(INTENT_MOBISOCIAL_ACTION_HIGHSCORE);
      intent.putExtra(INTENT_MOBISOCIAL_EXTRA_HIGHSCORE_TOKEN, pkgName);
      intent.putExtra(INTENT_MOBISOCIAL_EXTRA_GAMESCORE, lScore);
      clearIntentData();
      _activity.startActivity(intent);
    } catch (Exception e) {
      logger.log("{omlet} WARNING: Failure:", e);
      e.printStackTrace();
    }
  }

  /**
   * Starting the home screen moves the app to the background; the activity is not finished.
   */
  public void ForceClose(String jsonData) {
    logger.log("{omlet} backgrounding app");
    Intent i = new Intent();
    i.setAction(Intent.ACTION_MAIN);
    i.addCategory(Intent.CATEGORY_HOME);
    _activity.startActivity(i);
  }

  /**
   * Launch state filled by getIntentData and read by the queries, SendScore and the lifecycle
   * logs; tokens stay null until an Intent supplies them.
   */
  private String _extraChallengeToken;
  private Boolean _isForChallenge;
  private String _extraHighScoreToken;
  private Boolean _isForHighScore;

  /**
   * Action, category and extra names shared with the companion app; the two category names are
   * only matched on incoming Intents, and the rest only label outgoing Intents.
   */
  private String INTENT_MOBISOCIAL_CATEGORY_CHALLENGE = "mobisocial.intent.category.CHALLENGE";
  private String INTENT_MOBISOCIAL_CATEGORY_HIGHSCORE = "mobisocial.intent.category.HIGH_SCORE";
  private String INTENT_MOBISOCIAL_EXTRA_CHALLENGE_TOKEN = "mobisocial.intent.extra.CHALLENGE_TOKEN";
  private String INTENT_MOBISOCIAL_EXTRA_HIGHSCORE_TOKEN = "mobisocial.intent.extra.HIGH_SCORE_TOKEN";
  private String INTENT_MOBISOCIAL_ACTION_HIGHSCORE = "mobisocial.intent.action.HIGH_SCORE";
  private String INTENT_MOBISOCIAL_ACTION_FINISH_CHALLENGE = "mobisocial.intent.action.FINISH_CHALLENGE";
  private String INTENT_MOBISOCIAL_EXTRA_GAMESCORE = "mobisocial.intent.extra.GAME_SCORE";
  private String MARKET_URL = "https://play.google.com/store/apps/details?id=mobisocial.omlet";

  /**
   * Resets all launch state so later queries report false and SendScore falls back to the tokens
   * in its JSON.
   */
  private void clearIntentData() {
    _isForChallenge = false;
    _extraChallengeToken = null;
    _isForHighScore = false;
    _extraHighScoreToken = null;
  }

  /**
   * Both flags are reset before scanning, so an Intent carrying neither category cancels a
   * previously stored launch mode; tokens are not reset here.
   */
  private void getIntentData(Intent intent) {
    if (intent == null) {
      logger.log("{omlet} intent is null");
    } else {
      logger.log("{omlet} intent exists");
    }

    Set<String> categories = intent.getCategories();
    _isForChallenge = false;
    _isForHighScore = false;

    // Only the first matching category in the set's iteration order is handled, so an Intent with
    // both ends up with just one flag set.
    if (categories != null) {
      // Each branch returns right after removing its category, so the loop never reads the set
      // after it changes.
      for (String category : categories) {
        if (INTENT_MOBISOCIAL_CATEGORY_CHALLENGE.equals(category)) {
          // This is for challenge
          _isForChallenge = true;
          _extraChallengeToken = intent.getStringExtra(INTENT_MOBISOCIAL_EXTRA_CHALLENGE_TOKEN);

          // Clear out the intent data so we do not process it all again.
          intent.removeCategory(INTENT_MOBISOCIAL_CATEGORY_CHALLENGE);
          intent.removeExtra(INTENT_MOBISOCIAL_EXTRA_CHALLENGE_TOKEN);
          SendOmletStartGame();
          return;
        } else if (INTENT_MOBISOCIAL_CATEGORY_HIGHSCORE.equals(category)) {
          // This is for highscore
          _isForHighScore = true;
          _extraHighScoreToken = intent.getStringExtra(INTENT_MOBISOCIAL_EXTRA_HIGHSCORE_TOKEN);

          // Clear out the intent data so we do not process it all again.
          intent.removeCategory(INTENT_MOBISOCIAL_CATEGORY_HIGHSCORE);
          intent.removeExtra(INTENT_MOBISOCIAL_EXTRA_HIGHSCORE_TOKEN);
          SendOmletStartGame();
          return;
        }
      }
    }
  }

  /**
   * Must run before any other call that uses _activity; it also handles the launch Intent so the
   * start event is queued at startup.
   */
  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    logger.log("{omlet} OmletPlugin onCreated called");

    _activity = activity;

    Intent intent = _activity.getIntent();
    getIntentData(intent);
  }

  @Override
  public void onCreateApplication(Context applicationContext) {

  }

  /**
   * When both flags are set, only the high-score token is logged.
   */
  @Override
  public void onResume() {
    logger.log("{omlet} resuming app");
    if (_isForHighScore) {
      logger.log("{omlet} Android: _extraHighScoreToken: " + _extraHighScoreToken);
    } else if (_isForChallenge) {
      logger.log("{omlet} Android: _extraChallengeToken: " + _extraChallengeToken);
    } else {
      logger.log("{omlet} Android: not doing anything for omlet right now");
    }
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onPause() {
    logger.log("{omlet} pausing app");
    if (_isForHighScore) {
      logger.log("{omlet} Android: _extraHighScoreToken: " + _extraHighScoreToken);
    } else if (_isForChallenge) {
      logger.log("{omlet} Android: _extraChallengeToken: " + _extraChallengeToken);
    } else {
      logger.log("{omlet} Android: not doing anything for omlet right now");
    }
  }

  @Override
  public void onStop() {

  }

  @Override
  public void onDestroy() {

  }

  /**
   * Handles an Intent delivered to the already running activity, updating the same shared state as
   * at startup.
   */
  @Override
  public void onNewIntent(Intent intent) {
    logger.log("{omlet} onNewIntent");
    getIntentData(intent);
  }

  @Override
  public void setInstallReferrer(String referrer) {

  }

  @Override
  public void onActivityResult(Integer request, Integer result, Intent data) {

  }

  /**
   * Payload classes sent back through PluginManager.sendResponse, each holding one Boolean answer.
   */
  public class Installed {
    Boolean installed;

    public Installed(Boolean installed) {
      this.installed = installed;
    }
  }

  public class LaunchedByOmlet {
    Boolean launchedByOmlet;

    public LaunchedByOmlet(Boolean launchedByOmlet) {
      this.launchedByOmlet = launchedByOmlet;
    }
  }

  public class ForOmletHighScore {
    Boolean forOmletHighScore;

    public ForOmletHighScore(Boolean forOmletHighScore) {
      this.forOmletHighScore = forOmletHighScore;
    }
  }

  public class ForOmletChallenge {
    Boolean forOmletChallenge;

    public ForOmletChallenge(Boolean forOmletChallenge) {
      this.forOmletChallenge = forOmletChallenge;
    }
  }

  /**
   * Event queued by SendOmletStartGame under the name "omletstartgame", carrying both launch flags
   * and both tokens, either of which may be null.
   */
  public class OmletStartGame extends Event {
    boolean isForChallenge;
    boolean isForHighScore;
    String challengeToken;
    String highscoreToken;

    public OmletStartGame(boolean isForChallenge, boolean isForHighScore, String challengeToken, String highscoreToken) {
      super("omletstartgame");

      this.isForChallenge = isForChallenge;
      this.isForHighScore = isForHighScore;
      this.challengeToken = challengeToken;
      this.highscoreToken = highscoreToken;
    }
  }
}
