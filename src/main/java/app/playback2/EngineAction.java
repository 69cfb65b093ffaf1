/*
 * Runs one of three playback commands on a VideoEngine, chosen by kind. Kind 0 arms a single
 * play-through of a local file, with output held and the engine's core target as its target
 * sampler. Kind 1 starts a repeating soak run that logs JSON lines to a new file and posts a
 * follow-up task. Any other kind attaches a Surface to the engine and, if a player exists, to that
 * player. Both file kinds only log an error when the path is not an existing regular file.
 */
package app.playback2;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.display.SignageDisplay;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EngineAction implements Function0<Object> {
  public final int kind;
  public final VideoEngine engine;
  public final Object payload; // String path for 0 and 1, Surface otherwise

    /**
     * Fixes kind at 2, so invoke takes its default branch and treats the payload as a Surface.
     */
    public EngineAction(VideoEngine engine, Surface outputSurface) {
        super();
        this.kind = 2;
        this.engine = engine;
        this.payload = outputSurface;
    }

    /**
     * Kind 0 or 1 selects the file branches in invoke, which read the payload as a path.
     */
    public EngineAction(String path, VideoEngine engine, int kind) {
        super();
        this.kind = kind;
        this.payload = path;
        this.engine = engine;
    }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0: {
        String path = (String) payload;
        File file = new File(path);
          if (!file.isFile()) {
              Log.e("VideoEngine", "playFromCore: no such file: ".concat(path));
          } else {
              // Clears the earlier playback first; the fields set after this describe the new run.
              engine.resetPlayback();
              // Marks output as held and points the target sampler at the core target before the
              // player starts.
              engine.outputHeld = true;
              engine.targetSampler = engine.coreTarget;
              ExoPlayer player = engine.getOrCreatePlayer();
              Uri fileUri = Uri.fromFile(file);
              MediaItem mediaItem = MediaItem.fromUri(fileUri);
              player.setMediaItem(mediaItem);
              // REPEAT_MODE_OFF plays the item once; the soak branch repeats it.
              player.setRepeatMode(Player.REPEAT_MODE_OFF);
              player.prepare();
              player.setPlayWhenReady(true);
              engine.mediaPath = path;
              engine.state = PlaybackState.PLAYING;
              // Marks the surface as not shown and hides it on the display, unlike the soak
              // branch, which shows it at once; the log line notes that a first target is awaited.
              engine.surfaceShown = false;
              engine.setBlackout(false);
              SignageDisplay display = engine.display;
              if (display != null) {
                  display.showVideoSurface(false);
              }
              Log.i("VideoEngine", "core-driven playback armed: " + path + " (awaiting first target)");
              engine.scheduleReport();
          }
        return Unit.INSTANCE;
      }
      case 1: {
        String path = (String) payload;
        File file = new File(path);
          if (!file.isFile()) {
              Log.e("VideoEngine", "soak: no such file: ".concat(path));
          } else {
              engine.resetPlayback();
              engine.soaking = true;
              // Records the soak start in elapsed-realtime milliseconds.
              engine.soakStartMs = SystemClock.elapsedRealtime();
              Context context = engine.context;
              File dir = new File(context.getFilesDir(), "soak");
              // The result of mkdirs is ignored. If the directory cannot be created, the
              // SoakLogger constructor fails when it opens the file.
              dir.mkdirs();
              // The name comes from a second elapsed-realtime read, for example soak-123456.jsonl,
              // so it can differ slightly from soakStartMs.
              File logFile = new File(dir, "soak-" + SystemClock.elapsedRealtime() + ".jsonl");
              engine.eventReporter = new SoakLogger(logFile);
              ExoPlayer player = engine.getOrCreatePlayer();
              Uri fileUri = Uri.fromFile(file);
              MediaItem mediaItem = MediaItem.fromUri(fileUri);
              player.setMediaItem(mediaItem);
              player.setRepeatMode(Player.REPEAT_MODE_ONE);
              player.prepare();
              player.setPlayWhenReady(true);
              engine.mediaPath = path;
              engine.state = PlaybackState.PLAYING;
              engine.setBlackout(false);
              SignageDisplay display = engine.display;
              if (display != null) {
                  display.showVideoSurface(true);
              }
              SoakLogger eventReporter = engine.eventReporter;
              Log.i("VideoEngine",
                      "soak started: " + path + " \u2192 " + String.valueOf(eventReporter != null ? eventReporter.file : null));
              engine.scheduleReport();
              // Checks soaking again so the 30-second follow-up EngineTask of kind 0 is posted
              // only while the soak is still marked active.
              if (engine.soaking) {
                  engine.handler.postDelayed(new EngineTask(engine, 0), 30000L);
              }
          }
        return Unit.INSTANCE;
      }
      default: {
        Surface surface = (Surface) payload;
        // Stores the surface even when no player exists yet; only an existing player is handed it
        // here.
        engine.surface = surface;
        ExoPlayer player = engine.player;
        if (player != null) {
          player.setVideoSurface(surface);
        }
        return Unit.INSTANCE;
      }
    }
  }
}
