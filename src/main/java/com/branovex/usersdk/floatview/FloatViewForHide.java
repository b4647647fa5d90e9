/*
 * Drop target shown while the float button is dragged toward the bottom of the screen; it inflates
 * its layout by resource name. setDragActive shows the active icon with white text while the
 * button is over it, and setDragNormal restores the normal icon with black text. FloatView calls
 * each one once per crossing.
 */
package com.branovex.usersdk.floatview;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.egame.terminal.droidplugin.host.HostMsgClient;

public class FloatViewForHide extends LinearLayout {
	private Context context;
	private ImageView icon;
	private TextView label;

	public FloatViewForHide(Context context) {
		super(context);
		
		this.context = context;
		
		inflate(context, HostMsgClient.getLayoutId("egame_user_hidefloatview", this.context), this);
		label = (TextView)findViewById(HostMsgClient.getIdResourceId("tv_hide_floatView", this.context));
		icon = (ImageView)findViewById(HostMsgClient.getIdResourceId("iv_hide_icon", this.context));
	}
	
	public final void setDragActive() {
		icon.setImageResource(HostMsgClient.getDrawableId("egame_ico_drag_after", context));
		label.setTextColor(Color.WHITE);
	}
	
	public final void setDragNormal() {
		icon.setImageResource(HostMsgClient.getDrawableId("egame_ico_drag_normal", context));
		label.setTextColor(Color.BLACK);
	}
}
