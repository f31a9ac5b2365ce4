/*
 * Holds a three-part version and packs the components into one int code after checking each one.
 * Equality, hashing and ordering use only that code, while toString prints the dotted components.
 */
package app.result;

/**
 * Version with {major, minor, patch} components.
 */
public final class Version implements Comparable {
  public static final Companion DEFAULT_COMPANION = new Companion(null);

  public static final Version DEFAULT = DefaultVersion.get();


  /** Major version component. */
  private final int major;
  /** Minor version component. */
  private final int minor;
  /** Patch version component. */
  private final int patch;

  /** Packed version with 3 sub-integers within single integer. */
  private final int code;

  /**
   * The companion object for [Version].
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(a8.g_2 marker) {
      this();
    }
  }

  public Version(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;

    code = packComponents(major, minor, patch);
  }

  private int packComponents(int major, int minor, int patch) {
    // If any component fails its check, the constructor throws IllegalArgumentException with all
    // three values in the message.
    if (!new e8.c_2(0, 0xFF).i(major) ||
        !new e8.c_2(0, 0xFF).i(minor) ||
        !new e8.c_2(0, 0xFF).i(patch)) {
      String message = "Version components are out of range: " + major + "." + minor + "." + patch;
      throw new IllegalArgumentException(message.toString());
    }

    // Each component gets its own byte: 1.2.3 packs to 65536 + 512 + 3 = 66051.
    return (major << 16) + (minor << 8) + patch;
  }


  public int compareVersion(Version other) {
    a8.j_2.f(other, "other");
    // For components that fit in a byte, the sign of the difference orders by major, then minor,
    // then patch; 1.2.3 against 1.3.0 gives 66051 - 66304 = -253.
    return code - other.code;
  }

  public int compareTo(Object node) {
    return compareVersion((Version) node);
  }

  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Version)) return false;
    if (code != ((Version) other).code) return false;
    return true;
  }

  public int hashCode() {
    return code;
  }

  public String toString() {
    return major + "." + minor + "." + patch;
  }
}
