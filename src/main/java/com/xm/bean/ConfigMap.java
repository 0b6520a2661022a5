/*
 * Wraps a string-to-string map of settings that is copied entry by entry when the object is built.
 * Typed getters parse the stored text again on each read, and toString dumps the map as key=value
 * lines.
 */
package com.xm.bean;

import java.util.HashMap;
import java.util.Map;

public final class ConfigMap {
  private Map<String, String> values = new HashMap<String, String>();

  public ConfigMap() {}

  /**
   * Copies each entry of m into this object's own HashMap, so adding or removing keys in m
   * afterwards does not change it; a null m leaves it empty.
   */
  public ConfigMap(Map<String, String> m) {
    this();
    if (m != null) {
      for (String key : m.keySet()) {
        String value = m.get(key);
        values.put(key, value);
      }
    }
  }

  private boolean hasKey(String key) {
    return values.containsKey(key);
  }

  private Boolean getBoolean(String key) {
    String value = getString(key);
    // Returns null when the key is absent or holds null; any other text goes through
    // Boolean.parseBoolean, so anything but a case-insensitive "true" gives false.
    return (value == null) ? null : Boolean.parseBoolean(value);
  }

  private Byte getByte(String key) {
    String value = getString(key);
    // The numeric getters parse with the wrapper's parse method, so text such as "abc", or "300"
    // for a byte, throws NumberFormatException instead of returning null.
    return (value == null) ? null : Byte.parseByte(value);
  }

  private Double getDouble(String key) {
    String value = getString(key);
    return (value == null) ? null : Double.parseDouble(value);
  }

  private Float getFloat(String key) {
    String value = getString(key);
    return (value == null) ? null : Float.parseFloat(value);
  }

  private Integer getInt(String key) {
    String value = getString(key);
    return (value == null) ? null : Integer.parseInt(value);
  }

  private Long getLong(String key) {
    String value = getString(key);
    return (value == null) ? null : Long.parseLong(value);
  }

  private Short getShort(String key) {
    String value = getString(key);
    return (value == null) ? null : Short.parseShort(value);
  }

  private String getString(String key) {
    // Returns null both for a key that is absent and for a key stored with a null value.
    return (values.containsKey(key)) ? values.get(key) : null;
  }

  private void put(String key, String value) {
    values.put(key, value);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (String key : values.keySet()) {
      // Writes one line per entry in the HashMap's unspecified order; a null value prints as the
      // text null.
      sb.append(key).append("=").append(values.get(key)).append("\n");
    }
    return sb.toString();
  }
}
