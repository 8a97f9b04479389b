/*
 * Converts between a registration key of four byte values and its 11-character text form. It packs
 * product, site, version, device type and a 12-bit ID hash into those bytes, scrambled by the
 * reversible HashMixer. generateKey packs and then runs Mix, while checkKey runs MixInvert and
 * then unpacks. generateHash turns a device ID string into the 12-bit hash.
 */
package com.fenlerel.msgs.ui.registration.registration;

import com.fenlerel.msgs.common.system.device.IntRef;

public class MSSNKeyFunctions
{
	/**
	 * Each of the four entries holds one byte value, 0..255.
	 */
	public static class Key {
		short key[] = new short[4];
	}

	/**
	 * The flags are powers of two, so they can be combined bitwise within the 4-bit devices field.
	 */
	public static short DEVICE_PALM = 1,
						DEVICE_SYMBIAN = 2,
						DEVICE_POCKETPC = 4,
						DEVICE_BLACKBERRY = 8;

	/**
	 * Returns null unless the string is exactly 11 characters and every character other than index
	 * 5 is a digit. The ten digits form one number whose low 32 bits fill the four bytes; for
	 * example "00000-00258" gives k=258 and key {0,0,1,2}.
	 */
	public static Key getKey (String strKey) {
		Key key = null;
		
		if (strKey.length() == 11)
		{
			long k = 0;
			for (int i = 0; i < strKey.length(); i++)
			{
				if (i != 5)
				{
					char ch = strKey.charAt(i);
					if (ch >= '0' && ch <= '9')
						k = 10L * k + strKey.charAt(i) - '0';
					else
						return key;
				}
			}

			key = new Key();
			key.key[0] = (short)((k >> 24L) & 0xff);
			key.key[1] = (short)((k & 0xff0000) >> 16);
			key.key[2] = (short)((k & 0xff00) >> 8);
			key.key[3] = (short)(k & 0xff);
		}
		return key;
	}

	/**
	 * Rebuilds the 32-bit number and writes ten zero-filled decimal digits, which fit because 2^32
	 * is below 10^10, with '-' as the sixth character.
	 */
	public static String keyToString (Key key)
	{
		long k = 0;
		for (int i = 0; i < 4; i++) {
			k = k << 8 | key.key[i];
		}
		StringBuilder builder = new StringBuilder(11);
		for (int i = 10; i >= 0; i--)
		{
			if (i == 5) {
				builder.append('-');
			} else {
				int d = (int)(k % 10L);
				builder.append((char) ('0' + d));
				k /= 10L;
			}
		}
		return builder.toString();
	}

	/**
	 * Undoes the scrambling, then splits the bytes: a is the product, bits 4-6 of b are the site,
	 * the low 4 bits of b are the version, the high 4 bits of c are the devices, and the low 4
	 * bits of c with d form the 12-bit hash. Returns true in every case.
	 */
	public static boolean checkKey (Key key, IntRef productID, IntRef siteID, IntRef version, IntRef devices, IntRef hash)
	{
		short a = key.key[0],
				b = key.key[1],
				c = key.key[2],
				d = key.key[3];

		HashMixer hm = new HashMixer(a, b, c, d);
		hm.MixInvert();
		a = (short)hm.a;
		b = (short)hm.b;
		c = (short)hm.c;
		d = (short)hm.d;

		productID.value = a;
		siteID.value    = (b >> 4) & 0x07;
		version.value   = b & 0x0F;
		devices.value   = (c >> 4);
		hash.value      = ((c & 0x0F) << 8) | d;

		return true;
	}

	/**
	 * Packing example: product 5, site 2, version 3, devices 4 and hash 0xABC give a=5, b=0x23,
	 * c=0x4A and d=0xBC before Mix.
	 */
	public static void generateKey(int productID,
			int siteID,
			int version,
			int devices,
			int hash,
			Key key)
	{
		short a = (short)(productID & 0xff),
			  b = (short)((siteID << 4 | (version & 0xf)) & 0xff),
			  c = (short)( ((devices << 4) | (hash >> 8) & 0xf) & 0xff),
			  d = (short)(hash & 0xFF);

		HashMixer hm = new HashMixer(a, b, c, d);
		hm.Mix();
		a = (short)hm.a;
		b = (short)hm.b;
		c = (short)hm.c;
		d = (short)hm.d;

    	key.key[0] = a;
        key.key[1] = b;
        key.key[2] = c;
        key.key[3] = d;
    }

	/**
	 * Null gives 0. Each step masks to 32 bits to mimic unsigned int arithmetic in a long.
	 */
	public static short generateHash(String strId)
	{
		if (strId == null)
			return 0;

        long hash = 0;
        for (int idx = 0; idx < strId.length(); ++idx)
        {
        	hash += strId.charAt(idx);
            hash &= 0xFFFFFFFFL;
            hash += (hash << 10);
            hash &= 0xFFFFFFFFL;
            hash ^= (hash >> 6);
        }
        hash = (hash + (hash << 3)) & 0xFFFFFFFFL;
        hash = hash ^ (hash >> 11);
        // The final 12-bit mask makes the missing 32-bit mask irrelevant, since the low bits are
        // unaffected; the result is 0..4095.
        return (short)(0x0FFF & (hash + (hash << 15)));
    }

	/**
	 * Holds four values that must start in 0..255, and every round masks back to that range. In
	 * each round one value is changed using the other three, which are left unchanged during it,
	 * so the round can be undone exactly.
	 */
	static class HashMixer
	{
	    public int a;
	    public int b;
	    public int c;
	    public int d;

	    public HashMixer(short aa, short bb, short cc, short dd)
	    {
	        a = aa;
	        b = bb;
	        c = cc;
	        d = dd;
	    }

	    // Reverses Mix()
	    public void MixInvert()
	    {
	        d ^= (c >> 2);
	        d += c;
	        d += a;
	        d += b;
	        d &= 0xFF;

	        c ^= (b >> 4);
	        c += b;
	        c += d;
	        c += a;
	        c &= 0xFF;

	        b ^= (a << 3);
	        b += a;
	        b += d;
	        b += c;
	        b &= 0xFF;

	        a ^= (c >> 1);
	        a += c;
	        a += d;
	        a += b;
	        a &= 0xFF;

	        d ^= (c >> 3);
	        d += c;
	        d += a;
	        d += b;
	        d &= 0xFF;

	        c ^= (b >> 2);
	        c += b;
	        c += d;
	        c += a;
	        c &= 0xFF;

	        b ^= (a << 4);
	        b += a;
	        b += d;
	        b += c;
	        b &= 0xFF;

	        a ^= (c >> 1);
	        a += c;
	        a += d;
	        a += b;
	        a &= 0xFF;

	        d ^= (c >> 2);
	        d += c;
	        d += a;
	        d += b;
	        d &= 0xFF;

	        c ^= (b >> 3);
	        c += b;
	        c += d;
	        c += a;
	        c &= 0xFF;

	        b ^= (a << 2);
	        b += a;
	        b += d;
	        b += c;
	        b &= 0xFF;

	        a ^= (c >> 3);
	        a += c;
	        a += d;
	        a += b;
	        a &= 0xFF;
	    }

	    public void Mix()
	    {
	        a -= b;
	        a -= d;
	        a -= c;
	        a ^= (c >> 3);
	        a &= 0xFF;

	        b -= c;
	        b -= d;
	        b -= a;
	        b ^= (a << 2);
	        b &= 0xFF;

	        c -= a;
	        c -= d;
	        c -= b;
	        c ^= (b >> 3);
	        c &= 0xFF;

	        d -= b;
	        d -= a;
	        d -= c;
	        d ^= (c >> 2);
	        d &= 0xFF;

	        a -= b;
	        a -= d;
	        a -= c;
	        a ^= (c >> 1);
	        a &= 0xFF;

	        b -= c;
	        b -= d;
	        b -= a;
	        b ^= (a << 4);
	        b &= 0xFF;

	        c -= a;
	        c -= d;
	        c -= b;
	        c ^= (b >> 2);
	        c &= 0xFF;

	        d -= b;
	        d -= a;
	        d -= c;
	        d ^= (c >> 3);
	        d &= 0xFF;

	        a -= b;
	        a -= d;
	        a -= c;
	        a ^= (c >> 1);
	        a &= 0xFF;

	        b -= c;
	        b -= d;
	        b -= a;
	        b ^= (a << 3);
	        b &= 0xFF;

	        c -= a;
	        c -= d;
	        c -= b;
	        c ^= (b >> 4);
	        c &= 0xFF;

	        d -= b;
	        d -= a;
	        d -= c;
	        d ^= (c >> 2);
	        d &= 0xFF;
    	}
    }

}
