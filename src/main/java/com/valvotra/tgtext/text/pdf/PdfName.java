package com.valvotra.tgtext.text.pdf;

/**
 * iText's PdfName with the names this project adds.
 */
public class PdfName extends com.itextpdf.text.pdf.PdfName {
  /** SubFilter of the GB seal signature. */
  public static final PdfName TG_SEAL_DETACHED = new PdfName("tg.seal.detached");

  /**
   * Private, so only the constants declared in this class can exist.
   */
  private PdfName(String name) {
    super(name);
  }
}
