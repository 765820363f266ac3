/*
 * An XMP property view that also exposes the namespace and path locating it.
 */
package com.valvotra.tgtext.xmp.properties;

import com.itextpdf.xmp.options.PropertyOptions;
import com.itextpdf.xmp.properties.XMPProperty;

public interface XMPPropertyInfo extends XMPProperty {
  String getNamespace();

  String getPath();

  String getValue();

  PropertyOptions getOptions();
}
