/*
 * Wraps an activity launch as a Runnable, so the stored context starts the stored intent whenever
 * run is called.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.content.Intent;

public final class IntentLauncher implements Runnable {

	private final Context context;
	private final Intent intent;	

	public IntentLauncher(Context context, Intent intent) {
		super();
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final void run() {
		context.startActivity(intent);
	}

}
