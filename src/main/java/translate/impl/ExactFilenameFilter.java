/*
 * Accepts a directory entry only when its name equals the stored name exactly, case included, with
 * no pattern matching.
 */
package translate.impl;

import java.io.File;
import java.io.FilenameFilter;

public final class ExactFilenameFilter implements FilenameFilter {
  public final String name;

  public ExactFilenameFilter(String name) {
    this.name = name;
  }

  @Override
  public final boolean accept(File dir, String fileName) {
    return fileName.equals(this.name);
  }
}
