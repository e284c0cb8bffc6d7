/*
 * Collects CPU frequency, album count, traffic and memory usage through a DH request and appends
 * each response as a timestamped entry to a list in a cached map. The map is reported through
 * sendLog when the configured interval has elapsed since the last report time kept in CommonPrefs.
 * saveCache stores the map as HashonHelper JSON, AES128-encoded with the string from
 * DH.SyncMtd.getModel() as the key, and loadCache reverses this with the same key. A null object
 * deletes the cache.
 */
package com.mob.commons.cache;

import com.mob.MobSDK;
import com.mob.commons.CodedStrings;
import com.mob.commons.CommonKeys;
import com.mob.commons.CommonPrefs;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.HashonHelper;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects device info samples, caches them encrypted and reports them once the configured interval has passed.
 */
public class DeviceInfoCache extends BaseTask {
	
	public DeviceInfoCache() {
		super(CodedStrings.decode("002jl"), 0L, CodedStrings.decode("004jl[fiIe"), 3600L);
	}

	@Override
	protected void collect() {
		DH.requester(MobSDK.getContext()).getCPUFreq().getAlbumCount().getTraffic().getDeviceMemUsage().request(
		new DH.DHResponder() {

			@Override
			public void onResponse(DH.DHResponse response) {
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> deviceInfoLog = (HashMap<String, Object>) loadCache(DH.SyncMtd.getModel(),
							CommonKeys.deviceInfoCacheName, HashMap.class);
					if (deviceInfoLog == null) {
						deviceInfoLog = new HashMap<String, Object>();
					}

					HashMap<String, Object> newDeviceInfo = new HashMap<String, Object>();
					// The response maps are merged flatly. A key present in several of them keeps
					// the value from the later putAll, and a null map makes putAll throw, so that
					// sample is lost.
					newDeviceInfo.putAll(response.getCPUFreq());
					newDeviceInfo.put(CodedStrings.decode("010ge+geBfPgeiigefefm.f"), response.getAlbumCount());
					newDeviceInfo.putAll(response.getTraffic());
					newDeviceInfo.putAll(response.getDeviceMemUsage());
					newDeviceInfo.put(CodedStrings.decode("0104fifjTkEfh[fkUgmfgZnk"), System.currentTimeMillis());

					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> sampleList = (ArrayList<HashMap<String, Object>>) deviceInfoLog
							.get(CodedStrings.decode("004Ggffghj2f"));
					if (sampleList == null) {
						sampleList = new ArrayList<HashMap<String, Object>>();
					}
					sampleList.add(newDeviceInfo);
					deviceInfoLog.put(CodedStrings.decode("004MgffghjYf"), sampleList);

					// The sample is persisted before the report check, so it survives even if
					// reporting fails.
					saveCache(DH.SyncMtd.getModel(), CommonKeys.deviceInfoCacheName, deviceInfoLog);

					long lastReportTime = CommonPrefs.getInstance().getLong(CommonPrefs.KEY_DEVICE_REPORT_TIME, 0L);
					// configured interval is in seconds
					long reportInterval = readConfig(CodedStrings.decode("004jl4fe+e"), Long.valueOf(3600L)).longValue() * 1000L;
					// A stored time of 0 means nothing has been reported yet. Otherwise, with last
					// 10,000,000, now 13,600,000 and an interval of 3,600,000 ms, the test is
					// 10,000,000 >= 10,000,000, so the report goes out.
					if (lastReportTime == 0L || System.currentTimeMillis() - reportInterval >= lastReportTime) {
						HashMap<String, Object> reportData = new HashMap<String, Object>();
						// If sendLog throws, the cache is not cleared and the report time is not
						// updated, so the same samples are retried on the next collect.
						reportData.putAll(deviceInfoLog);
						sendLog("DEXTVARMT", reportData);
						saveCache(DH.SyncMtd.getModel(), CommonKeys.deviceInfoCacheName, null);
						CommonPrefs.getInstance().putLong(CommonPrefs.KEY_DEVICE_REPORT_TIME, System.currentTimeMillis());
					}

				} catch (Throwable t) {
					MobLog.getInstance().d(t);
				}

			}
		});
	}

	private boolean saveCache(String assetKey, String name, Object obj) {
		File f = ResHelper.getDataCacheFile(MobSDK.getContext(), name, true);
		try {
			// A null object means clear: the file is deleted and true is returned. A null file
			// makes delete throw, which returns false.
			if (obj == null) {
				f.delete();
				return true;
			} else {
				String json = HashonHelper.fromObject(obj);
				byte[] jsons = Data.AES128Encode(assetKey, json);
				return ResHelper.saveObjectToFile(f.getAbsolutePath(), jsons);
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}
		return false;
	}

	/**
	 * Returns null when the file is missing or empty, or when decoding fails, for example because
	 * a different key was used than in saveCache.
	 */
	private <T> T loadCache(String assetKey, String name, Class<T> cls) {
		File file = ResHelper.getDataCacheFile(MobSDK.getContext(), name, true);
		if (file.exists()) {
			try {
				byte[] jsons = (byte[]) ResHelper.readObjectFromFile(file.getAbsolutePath());
				if (jsons != null && jsons.length > 0) {
					String json = Data.AES128Decode(assetKey, jsons);
					return HashonHelper.fromJson(json, cls);
				}
			} catch (Throwable t) {
				MobLog.getInstance().d(t);
			}
		}
		return null;
	}

}
