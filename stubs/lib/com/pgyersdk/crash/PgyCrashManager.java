// Stand-in for the Pgyer crash-report SDK: there is no crash-report service here, so register does nothing.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

	public static void register(Context context) {
	}
}
