/*
 * Declares a single callback that receives a user property as a non-null name and a non-null
 * value.
 */
package analytics;

import androidx.annotation.NonNull;

public interface PropertySink {
  void setUserProperty(@NonNull final String name, @NonNull final String value);
}
