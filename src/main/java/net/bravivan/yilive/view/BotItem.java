/*
 * Holds a button's title, colour and click listener, exposed only through getters. The values are
 * copied from a Builder whose chained setters can be called in any order.
 */
package net.bravivan.yilive.view;

import android.view.View;

/**
 * One button of a bottom button group: its title, text colour (0 means the default colour) and
 * click listener. Built with a Builder.
 */
public class BotItem {

    private String title;
    private int color;
    private View.OnClickListener clickListener;

    /**
     * Copies the builder's values as they are now, so later builder calls don't change items
     * already built.
     */
    private BotItem(Builder builder) {
        title = builder.title;
        color = builder.color;
        clickListener = builder.clickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public static class Builder {
        private String title;
        /**
         * Any field left unset stays at its Java default: a null title, colour 0 and a null
         * listener.
         */
        private int color;
        private View.OnClickListener clickListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Each call creates a new BotItem, so one builder can produce several items, each
         * reflecting the values at the time of its call.
         */
        public BotItem build() {
            return new BotItem(this);
        }
    }
}
