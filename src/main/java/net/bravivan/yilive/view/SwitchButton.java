/*
 * Controls a two-sided switch made of two TextViews inside a container view. The current side is
 * inferred from the text colour of the right view. Each click on the container flips the colours
 * and backgrounds of the two sides.
 */
package net.bravivan.yilive.view;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import net.bravivan.yilive.R;

public class SwitchButton implements View.OnClickListener {

    private TextView leftTextView;
    private TextView rightTextView;
    private View contentView;

    public SwitchButton(View contentView) {
        this.contentView = contentView;
        leftTextView = (TextView) contentView.findViewById(R.id.switch_left);
        rightTextView = (TextView) contentView.findViewById(R.id.switch_right);

        // The whole container takes the click, so a tap anywhere on it toggles the side.
        contentView.setOnClickListener(this);
    }

    public String getSelection() {
        // White text on the right view means the right side is selected, and any other colour
        // counts as left; the starting side therefore depends on the colours set in the layout.
        return rightTextView.getCurrentTextColor() == Color.WHITE ? "right" : "left";
    }

    public void Switch() {
        // Only "left" and "right" can come back, so the default branch handles the right-to-left
        // change.
        switch (getSelection()) {
            case "left":
                rightTextView.setTextColor(Color.WHITE);
                rightTextView.setBackgroundResource(R.drawable.shape_switch_right);

                // The side being deselected gets the parsed colour and loses its background.
                leftTextView.setTextColor(Color.parseColor("#ff7200"));
                leftTextView.setBackground(null);
                break;
            default:
                leftTextView.setTextColor(Color.WHITE);
                leftTextView.setBackgroundResource(R.drawable.shape_switch_left);

                rightTextView.setTextColor(Color.parseColor("#ff7200"));
                rightTextView.setBackground(null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Switch();
    }

    public void setEnable(boolean enable) {
        // Disabling the container stops taps from toggling the switch.
        contentView.setEnabled(enable);
    }
}
