/*
 * Empty subclass that gives the sharing library's callback activity a class in this app's package.
 */
package net.bravivan.yilive;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
