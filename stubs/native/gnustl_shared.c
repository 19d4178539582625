/*
 * Stand-in for the native library "gnustl_shared" that com.duanqu.qupaicustomui.QuPaiManager loads for the Qupai
 * recorder. The recorder itself is the Java stand-in in stubs/java/com/duanqu/qupai; this library only has to load.
 */
