/*
 * Holds one storage entry's fields, with a no-argument constructor giving false, zero and
 * empty-string defaults and a field-by-field copy constructor.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

public class StorageInformation {
	public StorageInformation() {
		recordTarget = false;
		recordableTime = 0;
		recordableImages = 0;
		storageID = "";
		storageDescription = "";
	}
	
	/**
	 * The two strings are shared with the source, which does not matter since Java strings are
	 * immutable.
	 */
	public StorageInformation(StorageInformation src) {
		recordTarget = src.recordTarget;
		recordableImages = src.recordableImages;
		recordableTime = src.recordableTime;
		storageID = src.storageID;
		storageDescription = src.storageDescription;
	}
	
    public boolean recordTarget;
    public int recordableTime;
    public int recordableImages;
    public String storageID;
    public String storageDescription;
}
