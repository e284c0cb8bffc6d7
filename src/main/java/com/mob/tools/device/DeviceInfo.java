/*
 * Supplies device, telephony, package and location data for the PhoneInfoProvider interface,
 * mostly by calling platform methods through ReflectHelper with class and method names produced by
 * TaskScheduler.truncateName. Failures are caught and logged through MobLog, and the method then
 * returns null, -1 or an empty string instead of throwing; the only exceptions are PackageManager
 * lookups for other packages. The telephony service is fetched once and kept in a field shared by
 * the telephony readers. PackageInfo lookups for the app's own package go through a key-based
 * cache held in three concurrent maps, and the constructor warms that cache with flags 193.
 */
package com.mob.tools.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.mob.commons.cache.TaskScheduler;
import com.mob.tools.MobLog;
import com.mob.tools.utils.ReflectHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 手机信息提供者。
 * 它主要提供一些与具体手机有关的属性
 */
public class DeviceInfo implements PhoneInfoProvider {

	// 上下文对象
	private Context context;

	/**
	 * Loaded values by cache key; a load that yields null is never stored here.
	 */
	private ConcurrentHashMap<String, Object> valueCache;
	/**
	 * Number of times each key has been loaded; getOrLoad stops loading a key once its count
	 * reaches minCount while no value is cached.
	 */
	private ConcurrentHashMap<String, Integer> accessCounts;
	/**
	 * Absolute expiry time in milliseconds per key, set only for entries whose ttlMillis is
	 * positive.
	 */
	private ConcurrentHashMap<String, Long> expireTimes;
	private PackageManager packageManager;
	/**
	 * Telephony service, fetched lazily by the first telephony reader that needs it and reused
	 * afterwards.
	 */
	private Object telephony;
	/**
	 * The cache in getPackageInfo is used only for lookups of this package name.
	 */
	private String packageName;

	public DeviceInfo(Context context) {
		this.context = context;
		valueCache = new ConcurrentHashMap<String, Object>();
		accessCounts = new ConcurrentHashMap<String, Integer>();
		expireTimes = new ConcurrentHashMap<String, Long>();
		packageName = context.getPackageName();
		try {
			// Warms the cache entry for the own package with flags 193; failures are only logged,
			// so construction still succeeds.
			getPackageInfo(packageName, 193);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
	}

	/**
	 * Describes one cacheable value for getOrLoad: load produces it, defaultValue is returned when
	 * nothing is available, minCount bounds how many loads may yield nothing before loading stops,
	 * and a positive ttlMillis limits how long a loaded value is reused.
	 */
	private static abstract class CachedValue<T> {
		public int minCount = 1;
		private T defaultValue;
		private long ttlMillis = 0;

		public CachedValue(T defaultValue, int minCount, long ttlMillis) {
			this.defaultValue = defaultValue;
			this.minCount = minCount;
			this.ttlMillis = ttlMillis;
		}

		protected abstract T load() throws Throwable;

		public CachedValue(T defaultValue) {
			// Chains to ttl 0 and then to minCount 1, so such a value never expires and a null
			// load is not repeated.
			this(defaultValue, 0L);
		}

		public CachedValue(T defaultValue, long ttlMillis) {
			this(defaultValue, 1, ttlMillis);
		}
	}

	@Override
	public String getImei() {
		try {
			// From Android 10 (API 29) on, null is returned without reading anything.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				return null;
			}
			ConfigManager configManager = ConfigManager.getInstance(context);
			// The read goes ahead only when the config checker allows the key built here;
			// otherwise the method returns null.
			boolean isPrivacyGranted = configManager.getChecker().isAllowed(TaskScheduler.truncateName("035(egel]i]eifdef@i;ge!fjUeiGm5efgigieffdelgehfhefmgjeehiiegmfiheeefkflfmflhe"));
			if (isPrivacyGranted) {
				if (telephony == null) {
					telephony = getSystemService(Context.TELEPHONY_SERVICE);
				}
				// invokeMethod logs failures at debug level and returns null, so a failed call
				// also yields null.
				return invokeMethod(telephony, TaskScheduler.truncateName("011VffOjeUgjXjkLefehUj'fj!i"));
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public String getImeiBySlot(final int slot) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				return null;
			}
			ConfigManager configManager = ConfigManager.getInstance(context);
			boolean isPrivacyGranted = configManager.getChecker().isAllowed(TaskScheduler.truncateName("035$egelRi[eifdefGi-geTfjCei?mAefgigieffdelgehfhefmgjeehiiegmfiheeefkflfmflhe"));
			if (isPrivacyGranted) {
				if (telephony == null) {
					telephony = getSystemService(Context.TELEPHONY_SERVICE);
				}
				// The slot is passed with the explicit type int.class so the reflective lookup
				// matches a primitive int parameter rather than a boxed Integer.
				return invokeMethodWithTypes(telephony, TaskScheduler.truncateName("011Eff2je0gj=jk0efeh.j'fjWi"),
						new Object[]{slot}, new Class<?>[]{int.class});
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public String getImsi() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				return null;
			}
			ConfigManager configManager = ConfigManager.getInstance(context);
			boolean isPrivacyGranted = configManager.getChecker().isAllowed(TaskScheduler.truncateName("035TegelWi%eifdef[i9geTfj!ei_mAefgigieffdelgehfhefmgjeehiiegmfiheeefkflfmflhe"));
			if (isPrivacyGranted) {
				if (telephony == null) {
					telephony = getSystemService(Context.TELEPHONY_SERVICE);
				}
				return invokeMethod(telephony, TaskScheduler.truncateName("015MffXje9fkedgfgieheiefgf)jLeifjOi"));
			}

		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public String getSystemProperty(String key) {
		try {
			Class<?> sp = ReflectHelper.importClass(TaskScheduler.truncateName("027>egelYi1eifdefLi1gefdgigefkejgi;ejm5hieifdBfjUeiPeSef)j,gi"));
			// Any non-null result is converted with String.valueOf; a null result or any failure
			// gives an empty string.
			Object res = ReflectHelper.invokeStaticMethod(sp, TaskScheduler.truncateName("003BffYje"), key);
			if (res != null) {
				return String.valueOf(res);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return "";
	}

	@Override
	public String getSystemPropertyWithDefault(String key, String def) {
		try {
			Class<?> sp = ReflectHelper.importClass(TaskScheduler.truncateName("027Fegel@iZeifdef*iJgefdgigefkejgi0ejmRhieifd@fj6eiIeRefRj4gi"));
			// Unlike getSystemProperty, this returns null, not an empty string, when the call
			// fails or yields null.
			Object obj = ReflectHelper.invokeStaticMethod(sp, TaskScheduler.truncateName("003Qff0je"), key, def);
			if (obj != null) {
				return String.valueOf(obj);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public Enumeration<NetworkInterface> getNetworkInterfaces() {
		try {
			return NetworkInterface.getNetworkInterfaces();
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ResolveInfo> queryIntentActivities(Intent shareIntent,
                                                   int flag) {
		try {
			PackageManager pack = context.getPackageManager();
			// Parameter types are given explicitly so the flag is matched as a primitive int.
			return (List<ResolveInfo>) ReflectHelper.invokeInstanceMethod(pack, TaskScheduler.truncateName("019lQed'jReiejfjel4ejFelIeVfk4j8ei?k4efeh7jFgi"),
					new Object[]{shareIntent, flag}, new Class<?>[]{Intent.class, int.class});
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}

	@Override
	public ResolveInfo resolveActivity(Intent intent, int flag) {
		try {
			PackageManager pack = context.getPackageManager();
			return (ResolveInfo) ReflectHelper.invokeInstanceMethod(pack, TaskScheduler.truncateName("015Mei-jFgifdfe)kjMfmeh*eEefIk_efFe,ej"),
					new Object[]{intent, flag}, new Class<?>[]{Intent.class, int.class});
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}

	/** 代理ApplicationInfo相关操作 */
	@Override
	public PackageInfo getPackageInfo(final String pkgName, final int flags) throws PackageManager.NameNotFoundException {
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}

		// Only the own package is cached; other packages go straight to PackageManager, and their
		// NameNotFoundException reaches the caller.
		if (pkgName.equals(packageName)) {
			// 为了缓存，对特殊的flags处理
			final int capturedFlags = (flags == 0 || flags == PackageManager.GET_ACTIVITIES || flags == PackageManager.GET_META_DATA
					|| flags == PackageManager.GET_SIGNATURES) ? 193 : flags;
			// Flags 0, GET_ACTIVITIES, GET_META_DATA and GET_SIGNATURES all share the entry for
			// 193, so a call with flags 0 uses key "gpisys-<pkg>-193". getOrLoad catches load
			// failures, so a missing package gives null here instead of an exception.
			PackageInfo info = loadCached("gpisys-" + pkgName + "-" + capturedFlags,
					new CachedValue<PackageInfo>(null) {
						protected PackageInfo load() throws Throwable {
							return packageManager.getPackageInfo(pkgName, capturedFlags);
						}
					});
			// If the shared 193 entry yields nothing, the caller's own flags are tried under their
			// own key; for example, flags 0 falls back to "gpisys-<pkg>-0", while a call made with
			// 193 falls back to the same key.
			if (info == null && capturedFlags == 193) {
				info = loadCached("gpisys-" + pkgName + "-" + flags, new CachedValue<PackageInfo>(null) {
					protected PackageInfo load() throws Throwable {
						return packageManager.getPackageInfo(pkgName, flags);
					}
				});
			}
			return info;
		} else {
			return packageManager.getPackageInfo(pkgName, flags);
		}
	}

	@Override
	@SuppressWarnings("ResourceType")
	public void requestLocationUpdates(final String provider, final long minTime, final float minDistance,
                                       final LocationListener listener) {
		try {
			// Registration happens only when LocationProviderChecker reports the provider as
			// enabled; otherwise the call does nothing.
			if (com.mob.tools.utils.LocationProviderChecker.getInstance().isEnabled(provider)) {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (lm != null) {
					// The listener and the Looper from TaskScheduler are passed with explicit
					// parameter types, so primitive long and float are matched exactly.
					ReflectHelper.invokeInstanceMethod(lm, TaskScheduler.truncateName("022DeiQjlHedHjTgi!eWgdfdeheg[e6effdelfh8fi_egAejTgi"),
							new Object[]{provider, minTime, minDistance, listener, TaskScheduler.getInstance().getLooper()},
							new Class<?>[]{String.class, long.class, float.class, LocationListener.class, Looper.class});
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
	}

	@Override
	@SuppressWarnings("ResourceType")
	public Location getLastKnownLocation(final String provider) {
		try {
			if (com.mob.tools.utils.LocationProviderChecker.getInstance().isEnabled(provider)) {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (lm != null) {
					// Returns null when the provider is disabled, the service is missing or the
					// call fails.
					return (Location) ReflectHelper.invokeInstanceMethod(lm,
							TaskScheduler.truncateName("020BffFje$gdeggiIeWikelfdggelgdfdeheg9e^effdel"), provider);
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public int getPhoneType() {
		try {
			if (telephony == null) {
				telephony = getSystemService(Context.TELEPHONY_SERVICE);
			}
			// A null result fails when the Integer is unboxed and, like any other failure, yields
			// -1.
			return (Integer) ReflectHelper.invokeInstanceMethod(telephony, TaskScheduler.truncateName("014JffMje$fiZje@ggfdeiekflej'fj"));
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
			return -1;
		}
	}

	/**
	 * 获取数据网络类型，仅在Android 7.0（API 24）及以上读取，否则返回-1
	 */
	@Override
	public int getDataNetworkType() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return -1;
			}
			ConfigManager configManager = ConfigManager.getInstance(context);
			// Unlike getPhoneType, this read also needs the config checker to allow the key built
			// here; a denial yields -1.
			boolean isPrivacyGranted = configManager.getChecker().isAllowed(TaskScheduler.truncateName("035CegelNi?eifdef'iCgeCfj eiVm2efgigieffdelgehfhefmgjeehiiegmfiheeefkflfmflhe"));
			if (isPrivacyGranted) {
				if (telephony == null) {
					telephony = getSystemService(Context.TELEPHONY_SERVICE);
				}
				return (Integer) ReflectHelper.invokeInstanceMethod(telephony, TaskScheduler.truncateName("018Hff!je[gjeg?e,egfi,jePggfdeiekflej;fj"));
			}
		} catch (Throwable throwable) {
			MobLog.getInstance().w(throwable);
		}
		return -1;
	}

	/**
	 * 获取网模块中各个Interface中所保存的IP地址
	 * @param networkInterface 本地网模块
	 * @return 所获取到IP地址列表。如果出错，则NULL。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface) {
		try {
			return (Enumeration<InetAddress>) ReflectHelper.invokeInstanceMethod(networkInterface,
					"getInetAddresses");
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}

	@Override
	public ApplicationInfo getApplicationInfo(String pkgName, int flags) throws PackageManager.NameNotFoundException {
		// PackageManager is fetched lazily and shared with getPackageInfo; lookups here are never
		// cached, and exceptions reach the caller.
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}
		return packageManager.getApplicationInfo(pkgName, flags);
	}

	@Override
	public ApplicationInfo getOwnApplicationInfo() {
		// Reads the context's own ApplicationInfo directly, without PackageManager or the cache.
		return context.getApplicationInfo();
	}

	/**
	 * 调用系统服务
	 *
	 * @params name Context.LAYOUT_INFLATER_SERVICE、Context.ACTIVITY_SERVICE等等
	 */
	public Object getSystemService(String name) {
		try {
			// Exceptions are logged at warning level and turned into a null return.
			return context.getSystemService(name);
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	public <T> T invokeMethod(final Object target, final String method, final Object... parameters) {
		try {
			// Failures are logged at debug level rather than warning, and yield null.
			return ReflectHelper.invokeInstanceMethod(target, method, parameters);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return null;
	}

	public <T> T invokeMethodWithTypes(final Object target, final String method, final Object[] parameters,
			final Class<?>[] parameterTypes) {
		try {
			return ReflectHelper.invokeInstanceMethod(target, method, parameters, parameterTypes);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return null;
	}

	// 加载属性，如果需要cache，则cache
	private <T> T loadCached(final String key, final CachedValue<T> c) {
		// Always passes asyn as false, so a key that has reached minCount with no value is not
		// loaded again.
		return getOrLoad(key, c, false);
	}

	// 按key缓存加载结果；缓存过期或asyn为true时重新加载。
	// 已加载minCount次仍无结果时，直接返回默认值（asyn为true时除外）
	@SuppressWarnings("unchecked")
	private <T> T getOrLoad(final String key, final CachedValue<T> c, final boolean asyn) {
		T obj = null;
		try {
			// A null key bypasses all three maps: the value is loaded on every call and never
			// cached.
			if (key == null) {
				obj = c.load();
			} else {
				Object o = null;
				T cv = null;
				Long t = null;
				// The cached value is read only once the key has a count, so an entry counts as
				// present only after at least one completed load.
				Integer times = accessCounts.get(key);
				if (times != null) {
					cv = (T) valueCache.get(key);
				}
				// Gives up on keys already loaded minCount times without a value; with minCount 1,
				// a first load that returns null makes every later call return the default without
				// loading.
				if (cv == null && times != null && times >= c.minCount && !asyn) {
					return c.defaultValue;
				}

				t = expireTimes.get(key);
				// A key with no expiry entry never expires, as happens when ttlMillis is 0.
				boolean expired = t != null && System.currentTimeMillis() >= t;

				// Loads when nothing is cached, when the entry has expired, or when asyn is set; a
				// cached, unexpired value is returned without changing the count.
				if (cv == null || expired || asyn) {
					o = c.load();
					cv = (T) o;
					// Null results are neither cached nor given an expiry.
					if (o != null) {
						valueCache.put(key, o);
						if (c.ttlMillis > 0) {
							expireTimes.put(key, System.currentTimeMillis() + c.ttlMillis);
						}
					}
					// The count rises with every completed load, whatever its result: it is 1
					// after the first load and 2 after an expired entry is reloaded.
					if (times != null) {
						accessCounts.put(key, times + 1);
					} else {
						accessCounts.put(key, 1);
					}
				}
				obj = cv;
			}
		} catch (Throwable t) {
			// A throwing load lands here before the count is raised, so it is logged at debug
			// level, the default is returned, and the key is tried again on the next call.
			MobLog.getInstance().d(t);
		}
		return obj == null ? c.defaultValue : obj;
	}
}
