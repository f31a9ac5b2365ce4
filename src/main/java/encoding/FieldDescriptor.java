package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A specification of a data field in {@code Object} to help {@link
 * ObjectEncoder} do its job.
 *
 * <p>A {@code FieldDescriptor} allows attachment of annotations (attached
 * via {@link FieldDescriptorBuilder#addProperty(Annotation)}) to a data field.
 *
 */
public final class FieldDescriptor {

  private final String name;

  /**
   * Keyed by annotation type, so it holds at most one annotation per type. Never null: either the
   * empty map or an unmodifiable copy.
   */
  private final Map properties;

  /** Creates a new {@code FieldDescriptorBuilder} with {@code name}. */
  public static FieldDescriptorBuilder builder(String name) {
    return new FieldDescriptorBuilder(name);
  }

  /** Instantiates a {@code FieldDescriptor} with {@code name} and no properties. */
  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, (Map) Collections.emptyMap());
  }

  public String getName() {
    return name;
  }

  /** Returns the annotation with matching {@code annotationType} from the properties. */
  public Annotation getAnnotation(Class annotationType) {
    // Returns null when no annotation of that type was added.
    return (Annotation) properties.get(annotationType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FieldDescriptor)) {
      return false;
    }

    FieldDescriptor that = (FieldDescriptor) o;
    return name.equals(that.name) && properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal descriptors hash alike.
    return (name.hashCode() * 31) + properties.hashCode();
  }

  /** FieldDescriptorBuilder builds a {@link FieldDescriptor} */
  public static final class FieldDescriptorBuilder {
    private final String name;
    /**
     * Stays null until the first addProperty, so build() with no properties uses the empty map.
     */
    private Map properties = null;

    FieldDescriptorBuilder(String name) {
      this.name = name;
    }

    /** Creates a {@link FieldDescriptor} with this current {@code FieldDescriptorBuilder} data. */
    public FieldDescriptor build() {
      // Copies the map, so later addProperty calls on this builder leave descriptors already built
      // unchanged.
      return new FieldDescriptor(
          name,
          properties == null
              ? (Map) Collections.emptyMap()
              : (Map) Collections.unmodifiableMap(new HashMap(properties)));
    }

    /** Adds additional information / property to the {@link FieldDescriptor} */
    public FieldDescriptorBuilder addProperty(Annotation annotation) {
      if (properties == null) {
        properties = new HashMap();
      }
      // A second annotation of the same type replaces the first.
      properties.put(annotation.annotationType(), annotation);
      return this;
    }
  }

  /**
   * @param properties Should be in an unmodifiable state by the time it arrives here.
   */
  private FieldDescriptor(String name, Map properties) {
    this.name = name;
    this.properties = properties;
  }

  @Override
  public String toString() {
    return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
  }
}
