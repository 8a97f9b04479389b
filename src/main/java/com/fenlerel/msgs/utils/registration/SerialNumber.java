package com.fenlerel.msgs.utils.registration;

import com.fenlerel.msgs.common.system.device.IntRef;

import java.util.Vector;

/**
 * This is an abstract class - to be extended by the platform using it
 * you need to override this:
 *  void loadKeys();
 *  void saveKeys();
 *  String getDeviceId();
 *  boolean validateHash(int);
 */

public abstract class SerialNumber {

  /**
   * One stored product record: product, site and version identify it, day is its first-run day
   * counted from the epoch, and key holds the entered key.
   */
  protected static class KeyInfo{
    short p;
    short s;
    short v;
    int day;

    MSSNKeyFunctions.Key key;

    public KeyInfo(){
      key=new MSSNKeyFunctions.Key();
    }
  }

  // Fields of products set (keys)
  protected  Vector<KeyInfo> keys;

  // Fields of current product
  private short deviceType;
  private short productId;
  private short siteId;
  private short version;

  private int today;
  private int firstDay;
  private short trialDays;
  private boolean bRegistered;

  private short bundles[];
  private int numBundles;

  // number of bundle instances
  private final static int MAX_BUNDLES = 17;

  protected abstract void loadKeys();
  protected abstract void saveKeys();
  public abstract String getDeviceId();
  protected abstract boolean validateHash(int hashToCheck);

  /**
   * today is fixed here, so a long-running instance keeps the day from init.
   */
  public synchronized void init(short _deviceType, short _trialDays)
  {
    deviceType = _deviceType;
    trialDays  = _trialDays;

    today      = getDay();

    loadKeys();
  }

  /**
   * Must run after init, because the trial check uses today and trialDays and findKeyIdx needs
   * keys loaded.
   */
  public synchronized void loadInstance(short _productId, short _siteId, short _version)
  {
    productId = _productId;
    siteId = _siteId;
    version = _version;

    bRegistered = false;

    boolean newProduct=false;

    // find product information in key set
    int key_idx = findKeyIdx (productId, siteId, version);
    if (key_idx==-1){
      // we have no such product, have to add one
      key_idx = addNewProduct(productId, siteId, version);
      newProduct=true;
    }

    // we know for sure key_idx at key set
    KeyInfo keyInfo=keys.elementAt(key_idx);

    // check if dates are OK
    getDeviceId();
    // A first day in the future, or a trial more than trialDays old, resets day to 1; after that
    // the trial always looks expired.
    if (today < keyInfo.day || (keyInfo.day + trialDays) < today)
    {
      // outside the trial period - reset the first day
      keyInfo.day = 1;
      saveKeys();
    }

    if (newProduct)
      saveKeys();

    firstDay=keyInfo.day;

    bundles = new short[MAX_BUNDLES];
    numBundles = 0;
  }

  public synchronized void checkRegistered(){
    IntRef product=new IntRef();
    IntRef site=new IntRef();
    IntRef version=new IntRef();
    IntRef deviceTypeHash=new IntRef();
    IntRef hashFromKey=new IntRef();

    // check validity of original product key
    int key_idx;
    // this.version is needed because the local IntRef named version shadows the field.
    key_idx=findKeyIdx(productId,siteId,this.version);
    if (key_idx!=-1){
      KeyInfo keyInfo=keys.elementAt(key_idx);

      if (MSSNKeyFunctions.checkKey(keyInfo.key, product, site, version, deviceTypeHash, hashFromKey)){
        // A key also matches a newer version than the one asked for, and it must share at least
        // one deviceType bit.
        if (productId==product.value && siteId==site.value
            && (this.version <= version.value)
            && (deviceType&deviceTypeHash.value)!=0 && validateHash((int) hashFromKey.value)){
          bRegistered = true;
          return;
        }
      }
    }

    // check validity of bundle keys (if any)
    for (int i=0;i<numBundles;i++){
      // Bundle id layout: bits 0..7 product, 8..11 version, 12 and up site. For example 0x2104
      // gives site 2, version 1, product 4.
      int bundId=bundles[i];
      short bundle_product,bundle_site,bundle_version;

      bundle_product=(short)(bundId & 255);
      bundle_site=(short)(bundId >> 12);
      bundle_version=(short)((bundId >> 8)&15);

      key_idx=findKeyIdx(bundle_product,bundle_site,bundle_version);

      if (key_idx!=-1){
        KeyInfo keyInfo=keys.elementAt(key_idx);

        if (MSSNKeyFunctions.checkKey(keyInfo.key, product, site, version, deviceTypeHash, hashFromKey)){
          if (bundle_product==product.value && bundle_site==site.value
              && (bundle_version<=version.value)
              && (deviceType&deviceTypeHash.value)!=0 && validateHash((int) hashFromKey.value)) {
            bRegistered = true;
            return;
          }
        }
      }
    }
  }

  public synchronized boolean isRegistered()
  {
    return bRegistered;
  }

  public  synchronized int getFirstDay(){
    return firstDay;
  }

  public synchronized MSSNKeyFunctions.Key getKey(){
    KeyInfo keyInfo;
    int index=findKeyIdx(productId, siteId, version);
    if (index>=0){
      keyInfo=keys.elementAt(index);
      return keyInfo.key;
    }
    return null;
  }

  /**
   * Returns the index of the first record matching all three ids, or -1 when keys is null or none
   * matches. Null entries are skipped.
   */
  protected int findKeyIdx(short product, short site, short version)
  {
    if (keys == null)
      return -1;

    int nKeys = keys.size();

    for (int i = 0; i < nKeys; i++)  {
      KeyInfo keyInfo;


      if (keys.elementAt(i) != null) {

        keyInfo = keys.elementAt(i);
        if ((keyInfo.p == product)
            && (keyInfo.s == site)
            && (keyInfo.v == version)){
          return i ;
        }

      }
    }

    return -1;
  }

  /**
   * Appends a record with its first day set to today and returns its index. Creates the vector on
   * first use.
   */
  protected int addNewProduct(short product, short site, short version)
  {
    KeyInfo nf = new KeyInfo();

    nf.p = product;
    nf.s = site;
    nf.v = version;

    // that was the first run - set "first run" day to today
    nf.day = getDay();
    // if the key set is not empty - else create one
    if (keys == null)
      keys = new Vector<KeyInfo>(3, 3);

    keys.addElement(nf);

    return keys.size() - 1;
  }

  protected int getDay(){
    // Whole days since the epoch in UTC, so the count changes at UTC midnight, not local midnight.
    return (int) (System.currentTimeMillis() / (1000l*60l*60l*24l));
  }

}
