// Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity, no GL view or native engine.
package org.cocos2dx.lib;

public class Cocos2dxActivity extends android.app.Activity {
}
