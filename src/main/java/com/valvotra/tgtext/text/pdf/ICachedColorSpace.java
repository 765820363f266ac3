/*
 * Supplies a color space's PDF object for a writer; implementers must also define equals and
 * hashCode.
 */
package com.valvotra.tgtext.text.pdf;

import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfWriter;

public interface ICachedColorSpace {
  PdfObject getPdfObject(PdfWriter writer);

  boolean equals(Object obj);

  int hashCode();
}
