package app.playback2;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import app.display.SignageDisplay;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 plays a file once for core-driven playback, kind 1 loops it for a soak run, and any other
 * kind swaps the output surface.
 */
public final class EngineAction implements Function0<Object> {
  public final int kind;
  public final VideoEngine player;
  public final Object payload; // String path for 0 and 1, Surface otherwise

    public EngineAction(VideoEngine player, Surface outputSurface) {
        super();
        this.kind = 2;
        this.player = player;
        this.payload = outputSurface;
    }

    public EngineAction(String path, VideoEngine player, int kind) {
        super();
        this.kind = kind;
        this.payload = path;
        this.player = player;
    }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0: {
        String path = (String) payload;
        VideoEngine player = this.player;
        File file = new File(path);
          // A missing file is logged, and nothing else changes.
          if (!file.isFile()) {
              Log.e("VideoEngine", "playFromCore: no such file: ".concat(path));
          } else {
              // Earlier playback state is cleared before the new item is set.
              player.resetPlayback();
              player.outputHeld = true;
              player.targetSampler = player.coreTarget;
              ExoPlayer instance = player.getOrCreatePlayer();
              Uri fileUri = Uri.fromFile(file);
              MediaItem mediaItem = MediaItem.fromUri(fileUri);
              instance.setMediaItem(mediaItem);
              ExoPlayer exo = instance;
              // Repeat mode 0 plays the item once; the soak branch uses 1 to repeat it.
              exo.setRepeatMode(0);
              exo.prepare();
              exo.setPlayWhenReady(true);
              player.mediaPath = path;
              player.state = PlaybackState.PLAYING;
              player.surfaceShown = false;
              player.setBlackout(false);
              SignageDisplay display = player.display;
              if (display != null) {
                  display.showVideoSurface(false);
              }
              Log.i("VideoEngine", "core-driven playback armed: " + path + " (awaiting first target)");
              player.scheduleReport();
          }
        return Unit.INSTANCE;
      }
      case 1: {
        String path = (String) payload;
        VideoEngine player = this.player;
        File file = new File(path);
          // A missing file is logged, and no soak state is set.
          if (!file.isFile()) {
              Log.e("VideoEngine", "soak: no such file: ".concat(path));
          } else {
              player.resetPlayback();
              player.soaking = true;
              player.soakStartMs = SystemClock.elapsedRealtime();
              Context context = player.context;
              File dir = new File(context.getFilesDir(), "soak");
              dir.mkdirs();
              // The file name carries elapsedRealtime at the start, so each soak run writes its
              // own file.
              File logFile = new File(dir, "soak-" + SystemClock.elapsedRealtime() + ".jsonl");
              player.eventReporter = new SoakLogger(logFile);
              ExoPlayer instance = player.getOrCreatePlayer();
              Uri fileUri = Uri.fromFile(file);
              MediaItem mediaItem = MediaItem.fromUri(fileUri);
              instance.setMediaItem(mediaItem);
              ExoPlayer exo = instance;
              exo.setRepeatMode(1);
              exo.prepare();
              exo.setPlayWhenReady(true);
              player.mediaPath = path;
              player.state = PlaybackState.PLAYING;
              player.setBlackout(false);
              SignageDisplay display = player.display;
              if (display != null) {
                  display.showVideoSurface(true);
              }
              SoakLogger eventReporter = player.eventReporter;
              Log.i("VideoEngine",
                      "soak started: " + path + " \u2192 " + String.valueOf(eventReporter != null ? eventReporter.file : null));
              player.scheduleReport();
              // The 30000 ms EngineTask is posted only while soaking is still set.
              if (player.soaking) {
                  player.handler.postDelayed(new EngineTask(player, 0), 30000L);
              }
          }
        return Unit.INSTANCE;
      }
      default: {
        VideoEngine player = this.player;
        Surface outputSurface2 = (Surface) payload;
        // The surface is stored even when no player exists yet.
        player.surface = outputSurface2;
        ExoPlayer exo = player.player;
        if (exo != null) {
          exo.setVideoSurface(outputSurface2);
        }
        return Unit.INSTANCE;
      }
    }
  }
}
