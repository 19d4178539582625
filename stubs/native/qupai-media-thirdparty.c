/*
 * Stand-in for the native library "qupai-media-thirdparty" that com.duanqu.qupaicustomui.QuPaiManager loads for the Qupai
 * recorder. The recorder itself is the Java stand-in in stubs/java/com/duanqu/qupai; this library only has to load.
 */
