/*
 * Holds one permission name as a static string constant for other code to reference.
 */
package com.pelriren.cytjtwo;

public final class Manifest {
	public static final class permission {
		public static final String cy = "game.sdk.permission.broadcast.com.pelriren.cy";
	}
}
