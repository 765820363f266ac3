package com.valvotra.tgtext.text.pdf.parser;

import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * iText's strategy that also finds keywords: the characters of a page are kept in the order they
 * are drawn, so a keyword split over several text chunks is still found.
 */
public class LocationTextExtractionStrategy extends
    com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy {
  private final StringBuilder text = new StringBuilder();
  // The baseline start of the character that each char of text belongs to.
  private final List<Vector> starts = new ArrayList<Vector>();

  @Override
  public void renderText(TextRenderInfo renderInfo) {
    // The superclass still records its chunks, so its own text extraction keeps working beside the
    // keyword index.
    super.renderText(renderInfo);
    for (TextRenderInfo info : renderInfo.getCharacterRenderInfos()) {
      Vector start = info.getBaseline().getStartPoint();
      String s = info.getText();
      for (int i = 0; i < s.length(); i++) {
        text.append(s.charAt(i));
        // One start per char keeps starts the same length as text, so a match index maps straight
        // to a position.
        starts.add(start);
      }
    }
  }

  /**
   * Each occurrence of the plain keyword as "page,x,y", x and y the start of the baseline of its
   * first character; occurrences joined by "|", "" when none.
   */
  public String GetKeywordLocation(int page, String keyword) {
    // Quoting makes regex characters in the keyword match literally.
    return GetKeywordLocationMatch(page, Pattern.quote(keyword));
  }

  /**
   * Like GetKeywordLocation, the keyword read as a regular expression.
   */
  public String GetKeywordLocationMatch(int page, String keyword) {
    StringBuilder sb = new StringBuilder();
    Matcher m = Pattern.compile(keyword).matcher(text);
    while (m.find()) {
      // An empty match has no first character, and at the end of the text its index would lie past
      // starts.
      if (m.start() == m.end())
        continue;
      Vector start = starts.get(m.start());
      if (sb.length() > 0)
        sb.append("|");
      // Coordinates print as floats, e.g. "1,100.0,700.0" for a keyword drawn at (100, 700) on
      // page 1.
      sb.append(page).append(",").append(start.get(Vector.I1)).append(",")
          .append(start.get(Vector.I2));
    }
    return sb.toString();
  }
}
