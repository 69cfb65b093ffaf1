// Stand-in for a media3 playback priority setting (library internal named by PlayerBuilder).
package common;

public enum Priority {
    DEFAULT
}
