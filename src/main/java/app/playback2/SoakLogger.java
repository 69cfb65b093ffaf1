/*
 * Appends one JSON object per line to a file opened in append mode at construction. log builds a
 * record with wall-clock time, elapsed realtime and the event name, lets the caller's function add
 * fields, then writes and flushes it. Any failure in those steps is logged as a warning and not
 * propagated, so that event is dropped.
 */
package app.playback2;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/** Append-only JSONL event writer. */
public final class SoakLogger {
  public final File file;
  public final FileWriter writer;

  public SoakLogger(File file) {
    this.file = file;
    try {
      // A failure to open the file is rethrown unwrapped, so construction fails instead of
      // producing a logger without a writer.
      this.writer = new FileWriter(file, true);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  public final void log(String event, Function1 block) {
    Object result;
    try {
      JSONObject record = new JSONObject();
      record.put("wall", System.currentTimeMillis());
      record.put("elapsed_ms", SystemClock.elapsedRealtime());
      record.put("event", event);
      // Runs after the standard keys are set, so the block can add fields or overwrite wall,
      // elapsed_ms or event.
      block.invoke(record);
      FileWriter fileWriter = this.writer;
      fileWriter.append(record.toString()).append('\n');
      // Flushes after every record so each line reaches the file at once instead of waiting in the
      // writer's buffer.
      fileWriter.flush();
      result = Unit.INSTANCE;
    } catch (Throwable throwable) {
      result = ResultKt.createFailure(throwable);
    }
    Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    if (error != null) {
      Log.w("SoakLogger", "event failed", error);
    }
  }

  // Rethrows checked exceptions without wrapping them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
