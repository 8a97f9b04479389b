/*
 * Holds a white balance mode and its color temperature settings; SonyRemoteApi.setWhiteBalance
 * reads the mode text and the colorTemperature field from it.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

public class WhiteBalance {
	public WhiteBalance() {
		whiteBalanceMode = WhiteBalanceMode.AutoWB;
		// -1 marks each color temperature value as unset; a default instance sent as-is carries -1
		// as its temperature.
		colorTemperatureStep = -1;
		colorTemperatureMax = -1;
		colorTemperatureMin = -1;
		colorTemperature = -1;
	}
	
	public WhiteBalance(WhiteBalance src) {
		whiteBalanceMode = src.whiteBalanceMode;
		colorTemperature = src.colorTemperature;
		colorTemperatureMin = src.colorTemperatureMin;
		colorTemperatureMax = src.colorTemperatureMax;
		colorTemperatureStep = src.colorTemperatureStep;
	}
	
	/**
	 * Each constant's text, not its name, is what setWhiteBalance sends; only ColorTemperature
	 * also makes it send true.
	 */
	public enum WhiteBalanceMode {
		AutoWB("Auto WB"),
		Daylight("Daylight"),
		Shade("Shade"),
		Cloudy("Cloudy"),
		Incandescent("Incandescent"),
		Flash("Flash"),
		ColorTemperature("Color Temperature");
		
		private final String value;
		
		private WhiteBalanceMode(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	public WhiteBalanceMode whiteBalanceMode;
	public int colorTemperatureStep;
	public int colorTemperatureMax;
	public int colorTemperatureMin;
	public int colorTemperature;
}
