/*
 * A newline handler that treats no tag as a line break.
 */
package com.valvotra.tgtext.text.xml.simpleparser.handler;

import com.itextpdf.text.xml.simpleparser.NewLineHandler;

public class NeverNewLineHandler implements NewLineHandler {
  public boolean isNewLineTag(String tag) {
    return false;
  }
}
