package app.kiosk

import android.view.ViewGroup
import androidx.media3.common.PlaybackException
import app.playback2.EscalateCommand
import app.playback2.VideoEngine
import io.ralvaren.signage.MainActivity
import org.json.JSONObject

// kind 0: lays the panel views out again (a: the activity, b: its content frame);
// 1: the soak log's escalation fields (a: the engine, b: the EscalateCommand);
// otherwise: the soak log's player_error fields (a: the PlaybackException, b: the engine).
class PanelSizeListener(val kind: Int, val a: Any?, val b: Any?) : LoopState, (Any?) -> Any? {
  override fun onPanelSizeChanged(size: Pair<Int, Int>?) {
    val activity = a as MainActivity
    activity.runOnUiThread {
      activity.surfaceView?.layoutParams = activity.createPanelLayoutParams()
      activity.fallbackImage?.layoutParams = activity.createPanelLayoutParams()
      activity.confineFlutterViewToPanel(b as ViewGroup)
    }
  }

  override fun invoke(src: Any?): Any? {
    val event = src as JSONObject
    if (kind == 1) {
      val engine = a as VideoEngine
      event.put("target_ms", (b as EscalateCommand).toMediaPosMs)
      event.put("seek_lead_ms", engine.seekState.leadMs)
      event.put("count", engine.escalations)
    } else {
      val error = a as PlaybackException
      event.put("code", error.errorCodeName)
      event.put("message", error.message ?: JSONObject.NULL)
      event.put("count", (b as VideoEngine).playerErrors)
    }
    return Unit
  }
}
