package net.bravivan.yilive.main.home.entity;

/**
 * A banner of the live tab; the same fields as a home page banner.
 */
public class BannerLive extends BannerGood {
}
