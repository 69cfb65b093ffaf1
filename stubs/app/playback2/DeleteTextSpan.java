// Stand-in for media3's TTML DeleteTextSpan (package-private there): marks text to be removed from a cue.
package app.playback2;

public final class DeleteTextSpan {
}
