// Game start and game storage, as the game's scripts call them.
var Build = android.os.Build;
print("launcher: " + activity.getClass().getName());
print("application: " + activity.getApplication().getClass().getName());
print("Unity command line: '" + activity.getUnityCommandLine() + "' (hardware " + Build.HARDWARE + ", board " + Build.BOARD + ")");
var ini = new java.io.File(activity.getExternalFilesDir(null), "vulkan_log.ini");
print("vulkan_log.ini: " + new java.lang.String(java.nio.file.Files.readAllBytes(ini.toPath())).replace("\n", "\\n"));

var Storage = com.meldelix.storage.StorageHelper;
print("put in shared preferences: " + Storage.putStringInSharedPreferences(activity, "garage", "car-7"));
print("get from shared preferences: " + Storage.getStringFromSharedPreferences(activity, "garage", "none"));
print("remove from shared preferences: " + Storage.removeStringFromSharedPreferences(activity, "garage", null));
print("get after remove: " + Storage.getStringFromSharedPreferences(activity, "garage", "none"));
print("put in external file: " + Storage.putStringInExternalFile("save.json", "{\"level\":3}"));
print("get from external file: " + Storage.getStringFromExternalFile("save.json", "none"));
print("get a missing external file: " + Storage.getStringFromExternalFile("missing.json", "none"));
