package com.fenlerel.msgs.ui.registration.registration;

import com.fenlerel.msgs.common.system.device.IntRef;

import java.util.Vector;

/**
 * Trial and key bookkeeping per product, site and version. Day values are whole days since the
 * epoch (UTC).
 */
public abstract class SerialNumber {
	static final int MAX_BUNDLES = 17;

	short deviceType; // device type
	short trialDays; // trial days
	short siteId; // site id
	short productId; // product id
	short version; // product version

	Vector<KeyInfo> keys; // list of keys
	int today; // today
	int firstDay; // first available
	boolean bRegistered; // device is registered?

	short[] bundles; // up to MAX_BUNDLES bundles
	int numBundles;

	public synchronized void Init(short deviceType, short trialDays) {
		this.deviceType = deviceType;
		this.trialDays = trialDays;
		today = GetDay();
		LoadKeys();
	}

	public synchronized void updateDate() {
		int newToday = GetDay();
		// only act when the date has changed
		if (newToday != today) {
			today = newToday;
			int prodIdx = FindKeyIdx(productId, siteId, version);
			if (prodIdx != -1) {
				KeyInfo ki = (KeyInfo) keys.elementAt(prodIdx);
				if ((today < ki.day) || (ki.day + trialDays) < today) {
					ki.day = 1;
					firstDay = ki.day;
					SaveKeys();
				}
			}
		}
	}

	// load and initialize instance
	public synchronized void LoadInstance(short p, short s, short v) {
		productId = p;
		siteId = s;
		version = v;
		bRegistered = false;
		boolean bNewProduct = false;

		// look if the product is already in the list of products
		int prodIdx = FindKeyIdx(p, s, v);

		if (prodIdx == -1) { // if the product is not in the list of products
			prodIdx = AddNewProduct(p, s, v);
			bNewProduct = true;
		}
		KeyInfo ki = (KeyInfo) keys.elementAt(prodIdx);
		GetDeviceId();
		// The same reset as updateDate. A start day outside [today - trialDays, today] is treated
		// as tampering, and the trial is expired by setting the start to day 1.
		if ((today < ki.day) || (ki.day + trialDays) < today) {
			ki.day = 1;
			SaveKeys();
		}

		if (bNewProduct) {
			SaveKeys();
		}

		firstDay = ki.day;

		// The bundle list is cleared on every load, so AddBundle must be called after
		// LoadInstance.
		bundles = new short[MAX_BUNDLES];
		numBundles = 0;
	}

	// add bundle
	public synchronized void AddBundle(short p, short s, short v) {
		// Packs the bundle id as site in bits 12 and up, version in bits 8-11, and product in bits
		// 0-7. Example: s=2, v=1, p=5 gives 0x2105. Larger values overlap the other fields.
		short bundId = (short) ((s << 12) | (v << 8) | p);
		int bundIdx = FindBundle(bundId);

		if (bundIdx == -1) { // if the bundle is not registered
			// There is no bounds check. More than MAX_BUNDLES distinct bundles throws
			// ArrayIndexOutOfBoundsException.
			bundles[numBundles] = bundId;
			++numBundles;
		}

		int keyIdx = FindKeyIdx(p, s, v);

		if (keyIdx == -1) { // if the product is not in the list of products
			AddNewProduct(p, s, v);
			SaveKeys();
		}
	}

	// checks if the active product or one of its bundles is registered
	public synchronized void CheckRegistered() {
		IntRef rp = new IntRef();
		IntRef rs = new IntRef();
		IntRef rv = new IntRef();
		IntRef rd = new IntRef();
		IntRef rh = new IntRef();

		// if a key for the current products is already registered
		int prodKeyIdx = FindKeyIdx(productId, siteId, version);
		if (prodKeyIdx != -1) {
			KeyInfo ki = (KeyInfo) keys.elementAt(prodKeyIdx);
			if (MSSNKeyFunctions.checkKey(ki.key, rp, rs, rv, rd, rh)) {
				if (productId == rp.value)
					if (siteId == rs.value)
						if (version <= rv.value)
							if ((deviceType & rd.value) != 0)// checks the
																// device type
								if (ValidateHash((int) rh.value)) {
									bRegistered = true;
									return;
								}
			}
		}

		for (int i = 0; i < numBundles; ++i) {
			short bundId = (short) bundles[i];
			short p = (short) (bundId & 0xFF);
			// Arithmetic shift, so a site value of 8 or more gives a negative short here.
			short s = (short) (bundId >> 12);
			short v = (short) ((bundId >> 8) & 0xF);
			prodKeyIdx = FindKeyIdx(p, s, v);

			if (prodKeyIdx != -1) {
				KeyInfo ki = (KeyInfo) keys.elementAt(prodKeyIdx);
				if (MSSNKeyFunctions.checkKey(ki.key, rp, rs, rv, rd, rh)) {
					if (p == rp.value)
						if (s == rs.value)
							if (v <= rv.value)
								if ((deviceType & rd.value) != 0) // checks the
																	// device
																	// type
									if (ValidateHash((int) rh.value)) {
										bRegistered = true;
										return;
									}
				}
			}
		}
	}

	// when we get the key from somewhere we need to check if it is a correct
	// key
	// update the current registration AND the corresponding product
	public synchronized void CheckKey(MSSNKeyFunctions.Key key) {
		IntRef rp = new IntRef();
		IntRef rs = new IntRef();
		IntRef rv = new IntRef();
		IntRef rd = new IntRef();
		IntRef rh = new IntRef();

		if (MSSNKeyFunctions.checkKey(key, rp, rs, rv, rd, rh)) {
			if ((deviceType & rd.value) != 0) {// checks the device type
				if (ValidateHash((int) rh.value)) {
					if ((rp.value == productId) && (rs.value == siteId)
							&& (rv.value >= version)) {
						int keyIdx = FindKeyIdx(productId, siteId, version);
						if (keyIdx != -1) {
							KeyInfo ki = (KeyInfo) keys.elementAt(keyIdx);
							ki.key = key;
							SaveKeys();
							bRegistered = true;
						}
					} else {
						short bundId = (short) ((rs.value << 12)
								| (rv.value << 8) | rp.value);
						int bundIdx = FindBundle(bundId);
						if (bundIdx != -1) {
							int keyIdx = FindKeyIdx((short) rp.value,
									(short) rs.value, (short) rv.value);
							if (keyIdx != -1) {
								KeyInfo ki = (KeyInfo) keys.elementAt(keyIdx);
								ki.key = key;
								SaveKeys();
								bRegistered = true;
							}
						}
					}
				}
			}
		}
	}

	// get status of the serial key
	public synchronized boolean IsRegistered() {
		return bRegistered;
	}

	// get the expired status
	public synchronized boolean IsExpired() {
		// Expired once the used days reach the period. For example, with 30 trial days the trial
		// expires on day 30, when 0 days are left.
		if (!bRegistered && (GetTrialDays() >= trialDays)) {
			return true;
		}
		return false;
	}

	// get trial days
	public synchronized int GetTrialDays() {
		// A clock set before the start day counts as past the trial period.
		if (today < firstDay)
			return trialDays + 1;
		return today - firstDay;
	}

	public synchronized int getFirstDay() {
		return firstDay;
	}

	// get the trial period
	public synchronized int GetTrialPeriod() {
		return trialDays;
	}

	public synchronized int GetDaysLeft() {
		return GetTrialPeriod() - GetTrialDays();
	}

	public synchronized MSSNKeyFunctions.Key getKey() {
		int idx = FindKeyIdx(productId, siteId, version);
		return idx >= 0 ? keys.elementAt(idx).key : null;
	}

	// helpers

	// find bundle
	int FindBundle(short bundId) {
		for (int i = 0; i < numBundles; ++i) {
			if (bundId == bundles[i])
				return i;
		}
		return -1;
	}

	// find product id
	int FindKeyIdx(short p, short s, short v) {
		if (keys == null) {
			return -1;
		}
		int n = keys.size();
		for (int i = 0; i < n; ++i) {
			if (keys.elementAt(i) != null) {
				KeyInfo ki = (KeyInfo) keys.elementAt(i);
				if ((ki.p == p) && (ki.s == s)
						&& (ki.v == v)) {
					return i;
				}
			}
		}
		return -1;
	}

	// add a new product
	int AddNewProduct(short p, short s, short v) {
		KeyInfo ki = new KeyInfo();
		ki.p = p;
		ki.s = s;
		ki.v = v;
		ki.day = GetDay();
		if (keys == null)
			keys = new Vector<KeyInfo>(3, 3);
		keys.addElement(ki);
		return keys.size() - 1;
	}

	// get current day (days since the epoch)
	int GetDay() {
		return (int) (System.currentTimeMillis() / 86400000L);
	}

	// device id
	public abstract String GetDeviceId();

	// load keys
	abstract void LoadKeys();

	// save keys (this method should be called after adding a new product)
	abstract void SaveKeys();

	// checks the validity of the key hash
	abstract boolean ValidateHash(int hash);

	static class KeyInfo {
		MSSNKeyFunctions.Key key; // the key
		int day; // the start day
		short p; // product id
		short s; // site id
		short v; // version

		KeyInfo() {
			key = new MSSNKeyFunctions.Key();
		}
	}
}
