// Stand-in for EaseUI's EaseConstant (the served ease-im-kit is AndroidX): base class of the app's Constant.
// The app reads no inherited key, so none is declared.
package com.hyphenate.easeui;

public class EaseConstant {
}
