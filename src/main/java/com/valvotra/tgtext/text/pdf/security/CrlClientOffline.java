/*
 * A CRL client that holds one CRL, given as bytes or as an X509CRL, and returns it whatever
 * certificate or URL is asked about.
 */
package com.valvotra.tgtext.text.pdf.security;

import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.pdf.security.CrlClient;

import java.security.cert.CRL;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public class CrlClientOffline implements CrlClient {
  private ArrayList<byte[]> crls = new ArrayList<>();

  public CrlClientOffline(byte[] crlEncoded) {
    this.crls.add(crlEncoded);
  }

  public CrlClientOffline(CRL crl) {
    try {
      // A CRL that is not an X509CRL, or one that fails to encode, is rethrown as an unchecked
      // ExceptionConverter.
      this.crls.add(((X509CRL) crl).getEncoded());
    } catch (Exception ex) {
      throw new ExceptionConverter(ex);
    }
  }

  public Collection<byte[]> getEncoded(X509Certificate checkCert, String url) {
    // This returns the internal list itself, not a copy.
    return this.crls;
  }
}
