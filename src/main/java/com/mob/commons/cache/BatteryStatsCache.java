/*
 * Collects battery, screen-brightness and brightness-mode samples through an asynchronous DH
 * request and appends them to a map serialized in a data cache file. The map is reported through
 * sendLog once a stored end time has passed, and then a new period starts. collect runs only while
 * getPeriod() is positive. Its responder passes each sample to saveSample, whose result, converted
 * to seconds, goes into scheduleDelay. run hands scheduleDelay to schedule and falls back to the
 * full period when it is zero, and reset clears it. saveSample loads the map with readCache and
 * stores it back with writeCache.
 */
package com.mob.commons.cache;

import com.mob.MobSDK;
import com.mob.commons.CommonKeys;
import com.mob.commons.StreamUtils;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BatteryStatsCache extends BaseTask {
    // delay in seconds passed to the scheduler
    private long scheduleDelay = 0;

    public BatteryStatsCache() {
        super(CommonKeys.decode("002%cbBg"), 0L, CommonKeys.decode("005OcbJgSccbd]c"), 0L);
    }

    @Override
    protected void collect() {
        // With a zero or negative period no sample is requested, so scheduleDelay keeps whatever
        // value it already had.
        if (getPeriod() > 0) {
            DH.requester(MobSDK.getContext()).getScreenBrightness().getScreenBrightnessMode().getBatteryState()
                    .request(new DH.DHResponder() {
                @Override
                public void onResponse(DH.DHResponse dr) {
                    try {
                        // Integer division turns the milliseconds into seconds, for example 90500
                        // ms becomes 90 s, and anything under 1000 ms becomes 0, which run then
                        // replaces with the full period. A failure is swallowed, so scheduleDelay
                        // keeps its previous value.
                        scheduleDelay = saveSample(dr.getBatteryState(), dr.getScreenBrightness(), dr.getScreenBrightnessMode()) / 1000;
                    } catch (Throwable t) {
                    }
                }
            });
        }
    }

    @Override
    protected void run() {
        // Zero means saveSample gave no early-reschedule value. The field is not cleared here, so
        // a computed delay stays in use until reset or the next response changes it.
        if (scheduleDelay == 0) {
            scheduleDelay = getPeriod();
        }
        schedule(scheduleDelay);
    }

    @Override
    protected void reset() {
        scheduleDelay = 0;
    }

    /**
     * Appends a sample to the cached stats and reports them when the period ends.
     * Returns the milliseconds left in the period once 200 samples are stored, otherwise 0.
     */
    private long saveSample(HashMap<String, Object> sample, int brightness, int brightnessMode) {
        long remainingMillis = 0;
        try {
            // readCache never returns null: a missing, unreadable or null file yields an empty
            // map, so the gets below are safe.
            HashMap<String, Object> batteryStats = readCache();
            ArrayList<Integer> brightnesses = null;
            ArrayList<Integer> brightnessModes = null;
            ArrayList<Long> timestamps = null;

            HashMap<String, Object> averageStatInfo = null;
            ArrayList<Integer> batteryLevels = null;
            ArrayList<Integer> batteryStates = null;
            ArrayList<Integer> batteryVoltages = null;
            ArrayList<Integer> batteryTemperatures = null;
            ArrayList<Integer> batteryTechnologies = null;

            // The generic casts are unchecked, so only a stored object of the wrong container type
            // throws here. The variables not yet assigned then stay null, and the consistency
            // check below discards all of them.
            try {
                timestamps = (ArrayList<Long>) batteryStats.get(CommonKeys.decode("004b_bcXjg"));
                brightnesses = (ArrayList<Integer>) batteryStats.get(CommonKeys.decode("005@cbbcccVab"));
                brightnessModes = (ArrayList<Integer>) batteryStats.get(CommonKeys.decode("009.cbbccc1ab,egcaVfg"));

                averageStatInfo = (HashMap<String, Object>) batteryStats.get(CommonKeys.decode("012%dcbd)bbgKbfbgch3b9bd+bg"));
                if (averageStatInfo == null) {
                    averageStatInfo = new HashMap<String, Object>();
                }
                batteryLevels = (ArrayList<Integer>) averageStatInfo.get(CommonKeys.decode("011bgjcg;bfbdEb>babfCg"));
                batteryStates = (ArrayList<Integer>) averageStatInfo.get(CommonKeys.decode("007hJcacb]bFbdccHg"));
                batteryVoltages = (ArrayList<Integer>) averageStatInfo.get(CommonKeys.decode("006)df2b?bd_bDbadf"));
                batteryTemperatures = (ArrayList<Integer>) averageStatInfo.get(CommonKeys.decode("007cDcbbaccccQgf"));
                batteryTechnologies = (ArrayList<Integer>) averageStatInfo.get(CommonKeys.decode("0051cb(ghg'cb"));

            } catch (Throwable t) {
                MobLog.getInstance().d(t);
            }

            if (timestamps == null) {
                timestamps = new ArrayList<Long>();
            }

            // The seven value lists run parallel to timestamps: index i in each belongs to the
            // same sample. If any list is missing or its length differs, all lists and
            // averageStatInfo are rebuilt empty. For example, 5 timestamps and 4 battery levels
            // drop all cached samples, but the stored end time in batteryStats survives.
            int sampleCount = timestamps.size();
            if (brightnesses == null || brightnessModes == null || batteryLevels == null || batteryStates == null
                    || batteryVoltages == null || batteryTemperatures == null || batteryTechnologies == null
                    || brightnesses.size() != sampleCount || brightnessModes.size() != sampleCount
                    || batteryLevels.size() != sampleCount || batteryStates.size() != sampleCount
                    || batteryVoltages.size() != sampleCount || batteryTemperatures.size() != sampleCount
                    || batteryTechnologies.size() != sampleCount) {

                // 过滤一下不合格的采样集
                brightnesses = new ArrayList<Integer>();
                timestamps = new ArrayList<Long>();
                brightnessModes = new ArrayList<Integer>();
                averageStatInfo = new HashMap<String, Object>();
                batteryLevels = new ArrayList<Integer>();
                batteryStates = new ArrayList<Integer>();
                batteryVoltages = new ArrayList<Integer>();
                batteryTemperatures = new ArrayList<Integer>();
                batteryTechnologies = new ArrayList<Integer>();
            }

            // Every call appends exactly one element to each of the seven lists and one timestamp
            // below, so the equal-length check passes on the next call.
            brightnesses.add(brightness);
            brightnessModes.add(brightnessMode);
            batteryStats.put(CommonKeys.decode("005!cbbccc6ab"), brightnesses);
            batteryStats.put(CommonKeys.decode("009TcbbcccPabTegca,fg"), brightnessModes);

            // Scalar fields are overwritten on each call, so only the latest sample's values are
            // kept, while the lists accumulate. A missing value takes the default given to
            // forceCast, false or -1.
            boolean isScreenOn = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("007cUbfDg0df-gCbi;b")), false);
            averageStatInfo.put(CommonKeys.decode("007c<bf5g[df]g$biMb"), isScreenOn);

            // This forceCast has no default, so a missing value is stored as whatever forceCast
            // yields for null.
            String batteryTechnology = ResHelper.forceCast(sample.get(CommonKeys.decode("010bg)be=aIbicacbcaccbg")));
            averageStatInfo.put(CommonKeys.decode("010bg)be'aKbicacbcaccbg"), batteryTechnology);

            int batteryState = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("0116be@a?bdbfcc7g%bb5b)bg:cg")), -1);
            averageStatInfo.put(CommonKeys.decode("011CbeRaCbdbfcc[g7bbPbLbg+cg"), batteryState);

            int scale = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("005UdfbebdcbJg")), -1);
            averageStatInfo.put(CommonKeys.decode("005[dfbebdcbNg"), scale);

            int batteryHealth = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("011'bebabfbfKgQbi9bJbbbicadd")), -1);
            averageStatInfo.put(CommonKeys.decode("0111bebabfbf-gRbi9b-bbbicadd"), batteryHealth);

            int plugged = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("011Qbebabfbf7gIbi'bMbbbdGh8cc")), -1);
            averageStatInfo.put(CommonKeys.decode("011(bebabfbfZgBbiDb-bbbdUh4cc"), plugged);

            int cpuRate = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("006agSbdcbRba")), -1);
            averageStatInfo.put(CommonKeys.decode("006ag!bdcb_ba"), cpuRate);

            int cpuTemp = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("008*bebd^cAbdbebc'b>bg")), -1);
            averageStatInfo.put(CommonKeys.decode("008Ubebd4c7bdbebcYbKbg"), cpuTemp);

            int batteryLevel = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("011bgjcgVbfbdSbDbabf9g")), -1);
            batteryLevels.add(batteryLevel);
            int batteryVoltage = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("006QdfTbRbd'b3badf")), -1);
            batteryVoltages.add(batteryVoltage);
            int batteryTemperature = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("007cXcbbaccccDgf")), -1);
            batteryTemperatures.add(batteryTemperature);
            batteryStates.add(ResHelper.forceCast(sample.get(CommonKeys
                    .decode("007h cacbCbQbdcc$g")), -1));
            int technology = ResHelper.forceCast(sample.get(CommonKeys
                    .decode("005Wcb]ghg.cb")), -1);
            batteryTechnologies.add(technology);

            averageStatInfo.put(CommonKeys.decode("011bgjcg=bfbd>b6babf,g"), batteryLevels);
            averageStatInfo.put(CommonKeys.decode("007h$cacb7b[bdcc@g"), batteryStates);
            averageStatInfo.put(CommonKeys.decode("006HdfGbAbd>bBbadf"), batteryVoltages);
            averageStatInfo.put(CommonKeys.decode("007c1cbbacccc+gf"), batteryTemperatures);
            averageStatInfo.put(CommonKeys.decode("005Kcb7ghgLcb"), batteryTechnologies);
            batteryStats.put(CommonKeys.decode("012Kdcbd-bbgCbfbgchCb9bdUbg"),
                    averageStatInfo);

            // The timestamp is appended after all the other values. If anything above throws, the
            // outer catch skips writeCache, so a partly appended sample is never persisted.
            long time = System.currentTimeMillis();
            timestamps.add(time);
            batteryStats.put(CommonKeys.decode("004b+bc4jg"), timestamps);

            // The period end time lives inside the cached map itself. A value of 0 means no period
            // has started yet.
            long stoppedTime = ResHelper.forceCast(batteryStats
                    .get(CommonKeys.decode("0146biKg bjLb2ceBc=cbcabd^f7cibc<jg")), 0L);
            if (stoppedTime == 0) {
                // 单位转为为毫秒
                stoppedTime = time + getPeriod() * 1000;
                batteryStats.put(CommonKeys.decode("014VbiPg-bj!bSceDcZcbcabd%fKcibc0jg"), stoppedTime);
            }

            // Once 200 samples are stored before the end time, the remaining time is returned so
            // that collect can schedule the next run for the period end. For example, with time
            // 4,000,000 and end 4,600,000 it returns 600,000 ms, which becomes 600 s.
            if (timestamps.size() >= 200 && (time < stoppedTime)) {
                remainingMillis = stoppedTime - time;
            }
            // Past the end time, two keys are removed, the rest is sent, and a fresh map holding
            // only the next end time replaces the samples. remainingMillis stays 0 in this branch.
            if (time >= stoppedTime) {
                // 本次任务结束，上报缓存和日志
                batteryStats.remove(CommonKeys.decode("0145bi0g!bjYbFceGcHcbcabd:f<cibcPjg"));
                batteryStats.remove(CommonKeys.decode("009Kbebdbe:ag:chbcea?g"));
                sendLog("LEIOMT", batteryStats);
                batteryStats = new HashMap<String, Object>();
                long nextEndTime = System.currentTimeMillis() + getPeriod() * 1000;
                batteryStats.put(CommonKeys.decode("014%biBgWbjZb)ce7c,cbcabd*f^cibcAjg"), nextEndTime);
            }

            // The map written here is never empty, because the fresh map holds the next end time,
            // so writeCache does not delete the file from this path.
            writeCache(batteryStats);
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        }
        return remainingMillis;
    }

    private void writeCache(HashMap<String, Object> stats) {
        File file = ResHelper.getDataCacheFile(MobSDK.getContext(), CommonKeys.batteryCacheName, true);
        // A null or empty map deletes the cache file instead of writing it. With a null file and a
        // non-empty map, FileOutputStream throws, and the error is only logged.
        if (file != null && (stats == null || stats.isEmpty())) {
            file.delete();
            return;
        }
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(stats);
            // Closing inside the try flushes the serialized data before the finally block, and
            // closing again in closeQuietly is harmless.
            oos.close();
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        } finally {
            StreamUtils.closeQuietly(oos, fos);
        }
    }

    private HashMap<String, Object> readCache() {
        File file = ResHelper.getDataCacheFile(MobSDK.getContext(), CommonKeys.batteryCacheName, true);
        // A missing file counts as an empty cache rather than an error.
        if (file != null && !file.exists()) {
            return new HashMap<String, Object>();
        }
        HashMap<String, Object> stats = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            stats = (HashMap<String, Object>) ois.readObject();
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        } finally {
            StreamUtils.closeQuietly(ois, fis);
        }
        // Any read or deserialization failure is logged and yields an empty map, so a corrupt
        // cache starts over instead of blocking collection.
        return stats == null ? new HashMap<String, Object>() : stats;
    }
}
