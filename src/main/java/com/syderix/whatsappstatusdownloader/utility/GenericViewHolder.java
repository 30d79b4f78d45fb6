/*
 * ViewHolder typed by its item view's class; it holds only that view.
 */
package com.syderix.whatsappstatusdownloader.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GenericViewHolder<V extends View> extends RecyclerView.ViewHolder {
    public GenericViewHolder(V v) {
        super(v);
    }
}
