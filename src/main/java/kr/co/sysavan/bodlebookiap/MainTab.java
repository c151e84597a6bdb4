/*
 * Names the main screen's tabs; None is a value alongside the two named tabs.
 */
package kr.co.sysavan.bodlebookiap;

public enum MainTab {
	None,
	MyAlbum,
	Store
}
