// Stand-in for Flutter's StandardMethodCodec (host): the plain messenger needs no encoding.
package io.flutter.plugin.common;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
}
