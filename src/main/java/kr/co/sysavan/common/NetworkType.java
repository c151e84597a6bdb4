package kr.co.sysavan.common;

/**
 * The device's connection, as the main screen warns about it.
 */
public enum NetworkType {
	None,
	Airplane,
	ThreeG,
	Wifi
}
