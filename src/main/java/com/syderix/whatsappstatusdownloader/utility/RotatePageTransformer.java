/*
 * Page transformer that rotates each page about its bottom centre in proportion to its offset. The
 * rotation is 18.75 degrees per page, so position 0.4 gives 7.5 degrees and position -1 gives
 * -18.75 degrees.
 */
package com.syderix.whatsappstatusdownloader.utility;

import android.view.View;

public class RotatePageTransformer extends BasePageTransformer
{
	private static final float ROT_MOD = -15f;
	
	@Override
	protected void animatePage(View page, float position)
	{
		final float height = page.getHeight();
		final float width = page.getWidth();
		final float rotation = ROT_MOD * position * -1.25f;
		
		page.setPivotX(width * 0.5f);
		page.setPivotY(height);
		page.setRotation(rotation);
	}
	
	
	@Override
	protected boolean isHorizontallyFixed()
	{
		return true;
	}
}
