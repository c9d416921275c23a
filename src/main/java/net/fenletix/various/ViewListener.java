/*
 * Callback contract with one method receiving a view object and a Context.
 */
package net.fenletix.various;

import android.content.Context;

public interface ViewListener {

	void listen4Update(final Object view,final Context context);
}
