/* Stand-in for the FirebaseCppBD native library: an empty shared library, so that the
 * application class's System.loadLibrary("FirebaseCppBD") finds it. */
