// 替身（stand-in）：cocos2d-x 引擎的 Cocos2dxActivity 与其本地库不在此处，这里只是一个普通的 Activity。
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Empty in this stub, unlike cocos2d-x, whose activity creates its GL surface view.
 */
public class Cocos2dxActivity extends Activity {
}
