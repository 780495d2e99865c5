/*
 * App-wide values kept as static fields that start at zero or empty and are filled in at run time,
 * so any reader that runs before onCreate and the item checks sees only those defaults.
 */
package com.velvavan.ZombieBooth;

/**
 * Shared constants. The item counts are taken from the asset folders by
 * PartsSet.checkItemsStatusList, and the folders are set by AppMain at start.
 */
public class Const {
	public enum Managed { MANAGED, UNMANAGED, SUBSCRIPTION }

	public static int ItemNumSkin = 0;
	public static int ItemNumMouth = 0;
	public static int ItemNumEyes = 0;
	public static int ItemNumEyesIn = 0;
	public static int ItemNumEyesOut = 0;
	public static int ItemNumScar = 0;
	/**
	 * ItemImageAdapter shows the Sp1 block first, in reverse order, followed by the Sp0 items.
	 */
	public static int ItemNumSp = 0;
	public static int ItemNumSp0 = 0;
	public static int ItemNumSp1 = 0;

	// Internal work folder, ends with "/"; DispAct sets it.
	public static String workDir = "";
	// Folders on external storage, without a trailing "/".
	public static String sdcardAppDataDir = "";
	public static String sdcardAppWorkDir = "";
	public static String sdcardAppSnapshotDir = "";
}
