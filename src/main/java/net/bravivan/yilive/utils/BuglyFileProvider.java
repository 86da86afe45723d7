/*
 * FileProvider subclass with no added behavior, giving the manifest a separate provider class to
 * declare.
 */
package net.bravivan.yilive.utils;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
