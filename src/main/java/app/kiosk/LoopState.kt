package app.kiosk

// Told when the effective panel size changes; null when no size is known any more.
interface LoopState {
  fun onPanelSizeChanged(size: Pair<Int, Int>?)
}
