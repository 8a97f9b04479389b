/*
 * Turns four-value license keys into readable digits and unpacks them into registration fields.
 * checkKey runs a key through HashMixer's three mixing rounds, then splits the resulting bytes
 * into product, site, version, device-type and 12-bit hash fields, which it returns through IntRef
 * outputs. generateHash reduces a device id string to 12 bits, the same width as that hash field.
 */
package com.fenlerel.msgs.utils.registration;

import com.fenlerel.msgs.common.system.device.IntRef;

public class MSSNKeyFunctions {
  public static String keyToString(Key aKey){
    long value=0;
    int i=0;

    for (i=0;i<4;i++){
      // Packs key[0..3] big-endian, eight bits each, into one value.
      value = (value << 8) | aKey.key[i];
    }

    StringBuilder key=new StringBuilder(11);

    // Emits ten decimal digits, lowest digit first, with a hyphen as the sixth character; for
    // example, 1234 becomes 43210-00000.
    for (i=10;i>=0;i--){
      if (i==5)
        key.append('-');
      else{
        int digit = (int)(value % 10);
        key.append( (char) ('0'+digit));
        value = value /10;
      }
    }

    return key.toString();
  }

  /**
   * Holds four 8-bit lanes. mixInvert runs three rounds, and each round updates part3, part2,
   * part1 and part0 in turn from the other lanes, masking each result to 0..255.
   */
  private static class HashMixer{
    public int part0,part1,part2,part3;

    public HashMixer(short k0, short k1, short k2, short k3){
      part0=k0;
      part1=k1;
      part2=k2;
      part3=k3;
    }

    public void mixInvert(){
      part3^=(part2>>2);
      part3+=part2;
      part3+=part0;
      part3+=part1;
      part3&=255;

      part2^=(part1>>4);
      part2+=part1;
      part2+=part3;
      part2+=part0;
      part2&=255;

      part1^=(part0<<3);
      part1+=part0;
      part1+=part3;
      part1+=part2;
      part1&=255;

      part0^=(part2>>1);
      part0+=part2;
      part0+=part3;
      part0+=part1;
      part0&=255;

      //2
      part3^=(part2>>3);
      part3+=part2;
      part3+=part0;
      part3+=part1;
      part3&=255;

      part2^=(part1>>2);
      part2+=part1;
      part2+=part3;
      part2+=part0;
      part2&=255;

      part1^=(part0<<4);
      part1+=part0;
      part1+=part3;
      part1+=part2;
      part1&=255;

      part0^=(part2>>1);
      part0+=part2;
      part0+=part3;
      part0+=part1;
      part0&=255;

      //3
      part3^=(part2>>2);
      part3+=part2;
      part3+=part0;
      part3+=part1;
      part3&=255;

      part2^=(part1>>3);
      part2+=part1;
      part2+=part3;
      part2+=part0;
      part2&=255;

      part1^=(part0<<2);
      part1+=part0;
      part1+=part3;
      part1+=part2;
      part1&=255;

      part0^=(part2>>3);
      part0+=part2;
      part0+=part3;
      part0+=part1;
      part0&=255;


    }
  }

  public static boolean checkKey(Key keyIn, IntRef product, IntRef site, IntRef version, IntRef deviceType, IntRef hash)
  {
    short k0,k1,k2,k3;

    k0=keyIn.key[0];
    k1=keyIn.key[1];
    k2=keyIn.key[2];
    k3=keyIn.key[3];

    HashMixer mxr= new HashMixer(k0,k1,k2,k3);

    mxr.mixInvert();

    k0 = (short) mxr.part0;
    k1 = (short) mxr.part1;
    k2 = (short) mxr.part2;
    k3 = (short) mxr.part3;

    product.value=k0;
    // Example: part1 0x5A gives site 5 and version 10; part2 0x3C with part3 0x7F gives device
    // type 3 and hash 0xC7F.
    site.value=((k1>>4)&7);
    version.value=(k1 & 15);
    deviceType.value=k2>>4;
    hash.value=(int) ((k2 & 15)<<8)|k3;

    // Returns true for every key, so callers decide validity by comparing the outputs against
    // expected values.
    return true;

  }

  /**
   * Follows the one-at-a-time hash structure in 32-bit unsigned arithmetic and keeps the low 12
   * bits (0..4095). A null id yields 0, and so does an empty string.
   */
  public static short generateHash(String deviceid)
  {
    if (deviceid != null) {
      long hash = 0;

      for (int i = 0; i < deviceid.length(); i++) {
        hash += deviceid.charAt(i) & 0xffffffffL;
        hash += (hash << 10) & 0xffffffffL;
        hash &= 0xffffffffL;
        hash ^= hash >> 6;
      }

      hash += hash << 3;
      hash &= 0xffffffffL;
      hash ^= hash >> 11;
      hash += hash << 15;
      hash &= 0xffffffffL;

      return (short) (hash & 0xfff);
    }else
      return 0;

  }

  /**
   * A device-type bit; SerialNumber ANDs its device type with the key's device-type field, so a
   * nonzero result is required.
   */
  public static short DEVICE_SYMBIAN=2;

  public static class Key {
    public short[]  key=new short[4];
  }



}
