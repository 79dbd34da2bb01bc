package analytics;

import androidx.annotation.RecentlyNonNull;

public interface PropertySink {
  /**
   * Both name and value are annotated non-null, so callers must not pass null.
   */
  void setUserProperty(@RecentlyNonNull final String name, @RecentlyNonNull final String value);
}
