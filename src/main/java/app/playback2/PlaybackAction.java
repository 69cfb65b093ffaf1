/*
 * Runs one of three display updates on a VideoEngine, chosen by kind. Kind 0 clears the resting
 * output and the imposed flag and shows an empty output without blackout. Kind 1 drops the pending
 * output, resets playback and publishes state. Any other kind redraws the resting output's image
 * path and blackout flag, falling back to no image and no blackout when none is set.
 */
package app.playback2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.display.SignageDisplay;

public final class PlaybackAction implements Function0<Object> {
  public final int kind;
  public final VideoEngine engine;

  public PlaybackAction(VideoEngine engine, int kind) {
    this.kind = kind;
    this.engine = engine;
  }

  @Override
  public final Object invoke() {
      Object result;
      switch (kind) {
          case 0:
              engine.restingOutput = null;
              engine.outputImposed = false;
              SignageDisplay display = engine.display;
              if (display != null) {
                  display.showOutput(null, false);
              }
              result = Unit.INSTANCE;
              break;
          case 1:
              engine.pendingOutput = null;
              engine.resetPlayback();
              engine.publishState();
              result = Unit.INSTANCE;
              break;
          default:
              ScreenOutput resting = engine.restingOutput;
              SignageDisplay screen = engine.display;
              boolean blackout = false;
              // With no display nothing is drawn; the resting output is left as it is.
              if (screen != null) {
                  if (resting != null) {
                      blackout = resting.blackout;
                  }
                  String imagePath;
                  if (resting != null) {
                      imagePath = resting.imagePath;
                  } else {
                      imagePath = null;
                  }
                  screen.showOutput(imagePath, blackout);
              }
              result = Unit.INSTANCE;
              break;
      }
      return result;
  }
}
