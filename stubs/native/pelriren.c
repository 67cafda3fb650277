/* Stand-in for the Cocos2d-x game engine's native library (libpelriren.so / liblongjiang.so): empty, so that
   System.loadLibrary and System.load succeed under Robolectric. The real engine is not rebuilt here. */
