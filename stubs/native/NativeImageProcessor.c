/* Stand-in for the native part of com.zomato.photofilters (libNativeImageProcessor), which no
 * registry here serves. act_filter loads it with System.loadLibrary("NativeImageProcessor"); the
 * pixel work is done by the Java stand-in in stubs/lib, so this library only has to load.
 * build/stand-ins.sh compiles it with the machine's gcc, on Arm and x86 alike. */
int NativeImageProcessor_loaded(void) { return 1; }
