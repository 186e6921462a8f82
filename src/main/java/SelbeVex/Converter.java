package SelbeVex;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Converts SQL function arguments to strings, numbers and date-times.
 */
class Converter {
  public String asString(Object value, String defaultValue) {
    return value == null ? defaultValue : value.toString();
  }

  public int toInt(Object value, int defaultValue) {
    if (value == null)
      return defaultValue;
    if (value instanceof Number)
      return ((Number) value).intValue();
    try {
      return Integer.parseInt(value.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * A LocalDateTime as it is, a Date or Timestamp in the local time zone, or text as
   * yyyy-MM-dd HH:mm:ss or ISO.
   */
  public LocalDateTime toDateTime(Object value, ConvertOptions options) {
    if (value instanceof LocalDateTime)
      return (LocalDateTime) value;
    if (value instanceof Date)
      return LocalDateTime.ofInstant(Instant.ofEpochMilli(((Date) value).getTime()),
          ZoneId.systemDefault());
    return LocalDateTime.parse(value.toString().trim().replace(' ', 'T'));
  }
}
