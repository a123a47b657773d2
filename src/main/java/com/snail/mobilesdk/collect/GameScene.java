/*
 * Keeps the current scene id in a static field, returns an empty string while it is unset, and
 * passes each new value to GoogleBreakpad as the "sceneid" upload parameter.
 */
package com.snail.mobilesdk.collect;

import com.pelverel.googlebreakpad.GoogleBreakpad;

public class GameScene {
  
  private static String sceneId = null;
  
  public static String getSceneId() {
    // A null id is reported as "", so callers that join it into text, such as ActionLog's
    // play-time field, never see "null".
    return sceneId != null ? sceneId : "";
  }

  public static void setSceneId(String sceneId) {
    // The field is updated before the upload parameter, so getSceneId already returns the new
    // value when addUploadParameter runs.
    GameScene.sceneId = sceneId;
    GoogleBreakpad.addUploadParameter("sceneid", sceneId);
  }

}
