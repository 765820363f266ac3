package com.valvotra.tgtext.util;

/**
 * Standard Base64 (RFC 4648) without line breaks; decoding skips line breaks.
 */
public final class Base64 {
  private Base64() {
  }

  public static String encode(byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  public static byte[] decode(String data) {
    // The MIME decoder skips line breaks and any other non-alphabet character, which the basic
    // decoder would reject.
    return java.util.Base64.getMimeDecoder().decode(data);
  }
}
