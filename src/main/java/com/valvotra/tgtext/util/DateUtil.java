package com.valvotra.tgtext.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
  private DateUtil() {
  }

  /**
   * Reads "yyyy-MM-dd HH:mm:ss"; any other text throws ParseException.
   */
  public static Date StringParseDate(String str) throws ParseException {
    // A new formatter per call, since SimpleDateFormat is not thread safe. It uses the default
    // time zone.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
  }
}
