/*
 * A LinearLayoutManager that reports no predictive item animation support, so RecyclerView skips
 * the predictive pre-layout pass.
 */
package net.fenletix.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NpaLinearLayoutManager extends LinearLayoutManager {
	 
    public NpaLinearLayoutManager(Context context)  {
        super(context);
    }
 
    @Override
    public boolean supportsPredictiveItemAnimations() {
         return false;
    }
}
