/* Stand-in for the Cocos2d-x engine's native library (libcocos2dcpp.so), which ActMainActivity
   loads at class load. The engine is not rebuilt: this empty library only lets the load succeed on
   the host; nothing is rendered (see the org.cocos2dx.lib stand-ins). */
