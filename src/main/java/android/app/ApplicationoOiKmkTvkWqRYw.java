/*
 * Loads the native FirebaseCppBD library once, when this Application subclass is first
 * initialised.
 */
package android.app;

/**
 * An Application that loads the native FirebaseCppBD library when the class is initialised.
 */

public class ApplicationoOiKmkTvkWqRYw extends android.app.Application {
  static {
    System.loadLibrary("FirebaseCppBD");
  }
}
