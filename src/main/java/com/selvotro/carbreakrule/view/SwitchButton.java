/*
 * Adds no behaviour of its own: the checked state and toggling on click come from CompoundButton,
 * and only the XML inflation constructor exists.
 */
package com.selvotro.carbreakrule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮，点击在开与关之间切换
 */
public class SwitchButton extends CompoundButton {
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
