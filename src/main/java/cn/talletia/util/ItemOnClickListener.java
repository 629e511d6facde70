/*
 * Callback that receives an item's id and the view that was clicked.
 */
package cn.talletia.util;

import android.view.View;

public interface ItemOnClickListener{
	public void click(long id,View view);

}
