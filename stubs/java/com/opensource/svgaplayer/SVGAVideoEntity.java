// Stand-in for the SVGA player's parsed animation (the SVGA renderer isn't available here).
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
