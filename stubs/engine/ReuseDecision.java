// Stand-in for media3's DecoderReuseEvaluation (library internal named by StateTask).
package engine;

public class ReuseDecision {
}
