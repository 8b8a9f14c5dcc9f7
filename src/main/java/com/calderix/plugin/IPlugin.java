package com.calderix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A plug-in of the runtime. PluginManager creates it and hands it the activity's lifecycle; the
 * game calls its other public methods by name.
 */
public interface IPlugin {
  void onCreate(Activity activity, Bundle savedInstanceState);

  void onCreateApplication(Context applicationContext);

  void onResume();

  void onStart();

  void onPause();

  void onStop();

  void onDestroy();

  void onNewIntent(Intent intent);

  void setInstallReferrer(String referrer);

  void onActivityResult(Integer request, Integer result, Intent data);
}
