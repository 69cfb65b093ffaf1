package app.playback2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.display.SignageDisplay;

/**
 * Kind 0 clears the resting output, kind 1 drops pending output and resets playback, and any other
 * kind shows the resting output again.
 */
public final class PlaybackAction implements Function0<Object> {
  public final int kind;
  public final VideoEngine player;

  public PlaybackAction(VideoEngine player, int kind) {
    this.kind = kind;
    this.player = player;
  }

  @Override
  public final Object invoke() {
      Object run;
      VideoEngine player;
      switch (kind) {
          case 0:
              player = this.player;
              player.restingOutput = null;
              player.outputImposed = false;
              SignageDisplay display = player.display;
              if (display != null) {
                  display.showOutput(null, false);
              }
              run = Unit.INSTANCE;
              break;
          case 1:
              player = this.player;
              player.pendingOutput = null;
              player.resetPlayback();
              player.publishState();
              run = Unit.INSTANCE;
              break;
          default:
              player = this.player;
              ScreenOutput resting = player.restingOutput;
              SignageDisplay display2 = player.display;
              // Without a resting output the display gets no image and no blackout. Without a
              // display, nothing is shown.
              boolean blackout = false;
              if (display2 != null) {
                  if (resting != null) {
                      blackout = resting.blackout;
                  }
                  String imagePath;
                  if (resting != null) {
                      imagePath = resting.imagePath;
                  } else {
                      imagePath = null;
                  }
                  display2.showOutput(imagePath, blackout);
              }
              run = Unit.INSTANCE;
              break;
      }
      return run;
  }
}
