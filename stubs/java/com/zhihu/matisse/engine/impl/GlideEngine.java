// Stand-in for Matisse (not served by any registry): the Glide thumbnail engine. The system picker
// used here draws its own thumbnails, so it holds nothing.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
