package com.garlevel.omni.jts.isrvr;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Defines the entry point for an external ImageServer client.
 *
 * Usage example:
 * 
 *     ISRVRClient client= ISRVRClient.get(smsType); 
 * then
 *     client.registerSite(...);
 */
public abstract class ISRVRClient
{
    private static final Map<Class<?>, Constructor<?>> CONSTRUCTOR_CACHE =
        new ConcurrentHashMap<Class<?>, Constructor<?>>();
    private static final Class<?>[] EMPTY_ARRAY = new Class[0];
   
    private static final Map<Integer,Class<? extends ISRVRClient>> IMAGESERVER_CLIENTS =
            new HashMap<Integer,Class<? extends ISRVRClient>>();
    private static volatile boolean IMAGESERVER_CLIENTS_LOADED= false;
    
    /**
     * All known client implementations
     * @return a Class<? extends ISRVRClient> for the given id value.
     */
    public static Class<? extends ISRVRClient> getImageServerClientClass(int smsType) {
        // Lazy, double-checked load; the volatile flag makes the filled map visible to threads
        // that skip the lock.
        if (!IMAGESERVER_CLIENTS_LOADED)
        {
          loadImageServerClients();
        }
        Class<? extends ISRVRClient> clazz=null;
        // Always true; the map lookup is the only source of the class.
        if (clazz==null)
        {
            // Returns null for an SMS type with no registered provider.
            clazz = IMAGESERVER_CLIENTS.get(new Integer(smsType));
        }
       return clazz;
    }

    private static void loadImageServerClients() {
        // Registers every client found by the ServiceLoader under its SMS type; broken providers are skipped.
        synchronized (ISRVRClient.class) {
          
          if (!IMAGESERVER_CLIENTS_LOADED) {
            ServiceLoader<ISRVRClient> serviceLoader = ServiceLoader.load(ISRVRClient.class);
            Iterator<ISRVRClient> it = serviceLoader.iterator();
            while (it.hasNext()) {
              ISRVRClient client=null;
              try {
                client = it.next();
                try {
                  // A provider that does not override getSMSType throws here and is left out; a
                  // later provider with the same type replaces an earlier one.
                  IMAGESERVER_CLIENTS.put(new Integer(client.getSMSType()), client.getClass());
                } catch (Exception e) {
             
                }
              } catch (ServiceConfigurationError ee) {
                ee.printStackTrace();
              }
            }
            IMAGESERVER_CLIENTS_LOADED = true;
          }
        }
    }


    /**
     *@return SMS Type Id 
     * 
     */
    public int getSMSType()
    {
      throw new UnsupportedOperationException("Not implemented by the " +
          getClass().getSimpleName() + " ISRVRClient implementation");
    }

    public static ISRVRClient get(int smsType)
    {
    	// One shared instance per SMS type; null when no provider exists.
    	return CACHE.get(smsType);
    }

    private static ISRVRClient createISRVRClient(int smsType)
    {
    	Class<?> clazz=getImageServerClientClass(smsType);
    	// A null class yields a null client, which the cache does not store.
    	ISRVRClient client=(ISRVRClient)newInstance(clazz);
    	return client;
    }

    /**
     * Cache of client instances
     */
    static class Cache {
      /**
       * Guarded by the Cache monitor; toAutoClose is only ever removed from here.
       */
      private final Map<Key, ISRVRClient> map = new HashMap<Key, ISRVRClient>();
      private final Set<Key> toAutoClose = new HashSet<Key>();

      /**
       * A variable that makes all objects unique
       */
      private static AtomicLong unique = new AtomicLong(1);

      ISRVRClient get(int smsType) {
        Key key = new Key(smsType);

        return getInternal(smsType, key);
      }

      /**
       * Each call makes a fresh key, so every call creates and keeps a separate client.
       */
      ISRVRClient getUnique(int smsType) {
        Key key = new Key(smsType, unique.getAndIncrement());

        return getInternal(smsType, key);
      }

      private ISRVRClient getInternal(int smsType, Key key) {

        synchronized (this) {
          ISRVRClient fs = map.get(key);
          if (fs != null)
          {
            return fs;
          }
        }
        
        // Created outside the lock so slow construction does not block other lookups; two threads
        // may both create one, and the loser's instance is dropped.
        ISRVRClient fs =createISRVRClient(smsType);
        if (fs==null)
        {
          return fs;
        }
        else
        {
          synchronized (this) {
            ISRVRClient oldfs = map.get(key);
            if (oldfs != null) {         // a client was created while the lock was released
              return oldfs;  // use the already created client
            }
            // Set only on the instance that is stored.
            fs.key = key;
            map.put(key, fs);
          }
          return fs;
        }
      }


      synchronized void remove(Key key, ISRVRClient fs) {
        // Removes only if the given instance is still the one stored, so a stale holder cannot
        // evict a newer client.
        if (map.containsKey(key) && fs == map.get(key)) {
          map.remove(key);
          toAutoClose.remove(key);
        }
      }
      synchronized void closeAll() {
        closeAll(false);
      }
      /**
       * Does nothing; onlyAutomatic is ignored.
       */
      synchronized void closeAll(boolean onlyAutomatic) {
      }

      static class Key {
        final int smsType;
        /**
         * 0 for the shared per-type key; getUnique counts from 1 so it never collides with it.
         */
        final long unique;   // an artificial way to make a key unique

        Key(int smsType) {
          this(smsType, 0);
        }

        Key(int smsType, long unique) {
          this.smsType=smsType;
          this.unique = unique;
        }

        @Override
        public int hashCode() {
          // Folds both halves of the long, as Long.hashCode does; e.g. type 2, unique 0 gives 62.
          return 31 * smsType + (int) (unique ^ (unique >>> 32));
        }

        @Override
        public boolean equals(Object obj) {
          if (this == obj) {
            return true;
          }
          if (!(obj instanceof Key)) {
            return false;
          }
          Key that = (Key) obj;
          return smsType == that.smsType && unique == that.unique;
        }
      }

    }


    
    private ISRVRClient.Cache.Key key;    
    
    /**
     * Declared after the static maps so they are initialized before any lookup through it.
     */
    static final ISRVRClient.Cache CACHE = new ISRVRClient.Cache();

    /**
     * Creates an instance of a class with no arguments
     *
     * This will work with classes that contain package-protected
     * constructors.
     *
     * Constructors are kept in a ConcurrentHashMap so that each class
     * only needs the reflective lookup the first time.
     *
     * @param <T>        The type to cast the object result to.
     * @param theClass   The class to create an object for.
     * @return The new Instance.
     * @exception RuntimeException
     *                thrown if invoking the parameterless constructor fails.
     */
    public static <T> T newInstance(Class<T> theClass)
    {
      T result = null;
      try
      {
        if (theClass != null)
        {
          Constructor<T> meth = (Constructor<T>) CONSTRUCTOR_CACHE.get(theClass);
          if (meth == null)
          {
           
            // Needs a no-argument constructor; setAccessible lets non-public ones be used.
            meth = theClass.getDeclaredConstructor(EMPTY_ARRAY);
            meth.setAccessible(true);
            // Racing threads may both look up and put; the result is the same constructor.
            CONSTRUCTOR_CACHE.put(theClass, meth);
          }
          result = meth.newInstance();
          
        }
      }
      catch (Exception e)
      {
        // Checked reflection failures, including a constructor that throws, are rethrown unchecked
        // with the cause kept.
        throw new RuntimeException(e);
      }
      return result;
    }
    
    public abstract void registerSite(String cabinetName, String type, short ownerId, Connection con) throws Exception;
    public abstract String getSMSClientDetails(String otpTrnId, String type, short ownerId, Connection con, boolean boolModuleEnabled) throws Exception;
    public abstract void changeSiteProperty(String cabinetName, String cabinetState, short ownerId, Connection con) throws Exception;
    
}
