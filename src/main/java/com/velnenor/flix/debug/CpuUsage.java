package com.velnenor.flix.debug;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Measures the CPU usage.
 */
public class CpuUsage {

    /**
     * Flag to measure the CPU frequency.
     */
    public static final int FEATURE_CPU_FREQUENCY = 1 << 0;

    /**
     * Flag to measure the CPU usage.
     */
    public static final int FEATURE_CPU_USAGE = 1 << 1;

    /**
     * Flag to not measure anything.
     */
    public static final int FEATURE_NONE = 0;

    /**
     * Flag to measure everything.
     */
    public static final int FEATURE_ALL = 0xFFFFFFFF;

    private CpuUsageMeasurer mCpuUsageMeasurer = new CpuUsageMeasurer();
    private RandomAccessFile[] mScalingCurFreqFiles = new RandomAccessFile[16];
    private Handler mHandler;

    /**
     * Constructor. Will create a thread for the measuring.
     */
    public CpuUsage() {
        // Sets every bit, so both measurements are on by default, and so is any flag added later.
        setFeatures(FEATURE_ALL);

        // Measuring sleeps between samples, so it runs on its own thread instead of the caller's.
        HandlerThread handlerThread = new HandlerThread("CpuUsageThread");
        handlerThread.start();

        Looper threadLooper = handlerThread.getLooper();
        // getLooper() waits for the started thread to prepare its Looper and returns null only if
        // that thread is no longer alive.
        if (threadLooper != null) {
            mHandler = new Handler(threadLooper);
        } else {
            // We have to have a Looper, throw an exception.
            throw new IllegalStateException("Thread looper is null.");
        }
    }

    /**
     * Starts measuring the CPU usage continuously. The interval between each
     * measurement is "measureInterval".
     *
     * @param measureInterval how often a CPU usage measurement should take
     *        place
     */
    public void measureContinuously(long measureInterval) {
        // With interval equal to duration, the repost delay in run() is 0, so a new measurement
        // starts as soon as the previous one ends.
        measureContinuously(measureInterval, measureInterval);
    }

    /**
     * Starts measuring the CPU usage continuously. The interval between each
     * measurement is "measureInterval" and values are averaged over
     * "measureDuration".
     *
     * @param measureInterval how often a CPU usage measurement should take
     *        place
     * @param measureDuration how long to average the measurement
     */
    public void measureContinuously(long measureInterval, long measureDuration) {
        mCpuUsageMeasurer.setMeasureContinuously(measureInterval);
        mCpuUsageMeasurer.setMeasureDuration(measureDuration);
        // Each run reposts itself while the interval is positive, so calling this again while a
        // chain is running starts a second chain.
        mHandler.post(mCpuUsageMeasurer);
    }

    /**
     * Performs a CPU usage measurement using the current measure duration.
     */
    public void measure() {
        // If a continuous interval is still set, this also starts a chain that reposts itself.
        mHandler.post(mCpuUsageMeasurer);
    }

    /**
     * Performs a number of samples in "measureDuration" milliseconds.
     *
     * @param measureDuration how long to measure the CPU usage
     */
    public void measure(long measureDuration) {
        mCpuUsageMeasurer.setMeasureDuration(measureDuration);
        mHandler.post(mCpuUsageMeasurer);
    }

    /**
     * Sets what to measure.
     *
     * @param features Bitmask with features, see FEATURE_XXX.
     */
    public void setFeatures(int features) {
        // Replaces the whole mask. It is written on the caller's thread and read on the measuring
        // thread.
        mCpuUsageMeasurer.mFeatures = features;
    }

    /**
     * Sets whether a feature should be measured or not.
     *
     * @param feature The feature flag to be set, see FEATURE_XXX.
     * @param enabled True to measure, false to not measure.
     */
    public void setFeature(int feature, boolean enabled) {
        if (enabled) {
            mCpuUsageMeasurer.mFeatures |= feature;
        } else {
            mCpuUsageMeasurer.mFeatures &= ~feature;
        }
    }

    /**
     * How many samples that should be taken to get the CPU frequency (the more
     * samples the more accurate the measurement).
     *
     * @param count how many samples to take
     */
    public void setSampleCount(int count) {
        // Used as a divisor for both the sleep time and the average, so it must be greater than 0.
        mCpuUsageMeasurer.mSampleCount = count;
    }

    /**
     * Gets the frequency of a specific CPU core.
     *
     * @param cpuNumber The number of the CPU core to get the frequency from.
     *        First core is number 0.
     * @return The frequency the CPU core is running at, or -1 if it could not be read.
     */
    public long getCurrentFrequency(int cpuNumber) {
        long currentFrequency = -1;

        try {
            // One open file is cached per core in a 16-slot array, so cpuNumber must be 0 to 15.
            // Other values throw ArrayIndexOutOfBoundsException, which is not caught here.
            if (mScalingCurFreqFiles[cpuNumber] == null) {
                mScalingCurFreqFiles[cpuNumber] = new RandomAccessFile("/sys/devices/system/cpu/cpu"
                        + cpuNumber + "/cpufreq/scaling_cur_freq", "r");
            } else {
                // We need to seek back to the beginning of the file.
                mScalingCurFreqFiles[cpuNumber].seek(0);
            }

            // The sysfs value is a single line. Only IOException leaves -1 as the result.
            currentFrequency = Long.parseLong(mScalingCurFreqFiles[cpuNumber].readLine());
        } catch (IOException e) {
            // Ignore.
        }

        return currentFrequency;
    }

    /**
     * Gets the lowest measured CPU frequency of the last CPU usage measurement.
     *
     * @return the lowest CPU frequency measured.
     */
    public long getLowestMeasuredFrequency() {
        // The values are written on the measuring thread by the last run with frequency enabled,
        // and are 0 before any such run.
        return mCpuUsageMeasurer.mLowestFreq;
    }

    /**
     * Gets the highest measured CPU frequency of the last CPU usage measurement.
     *
     * @return the highest CPU frequency measured.
     */
    public long getHighestMeasuredFrequency() {
        return mCpuUsageMeasurer.mHighestFreq;
    }

    /**
     * Gets the average measured CPU frequency of the last CPU usage measurement.
     *
     * @return the average CPU frequency measured.
     */
    public long getAverageMeasuredFrequency() {
        return mCpuUsageMeasurer.mAverageFreq;
    }

    /**
     * Stops the continuous measuring and closes the frequency files used.
     */
    public void close() {
        // Stop the continuous measuring.
        mCpuUsageMeasurer.mMeasureInterval = 0;

        // Nulling each slot lets getCurrentFrequency reopen the file later. An interval of 0 stops
        // reposting only after the current run finishes.
        for (int i = 0; i < mScalingCurFreqFiles.length; i++) {
            if (mScalingCurFreqFiles[i] != null) {
                try {
                    mScalingCurFreqFiles[i].close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                mScalingCurFreqFiles[i] = null;
            }
        }
    }

    /**
     * This method is called after we performed a CPU usage measurement. It is
     * called on the measuring thread.
     *
     * @param value the CPU usage measured (0.0 - 1.0), or -1 if not measured
     * @param lowFreq the lowest frequency measured
     * @param highFreq the highest frequency measured
     * @param avgFreq the average frequency measured
     * @param maxFreq the maximum frequency the CPU can use
     */
    protected void onCpuUsageMeasured(float value, long lowFreq, long highFreq, long avgFreq,
            long maxFreq) {
    }

    /**
     * A single instance keeps its state across runs. It runs on mHandler and reposts itself for
     * continuous measuring.
     */
    class CpuUsageMeasurer implements Runnable {
        int mFeatures;
        int mSampleCount;

        long mMaxFreq;
        long mLowestFreq;
        long mHighestFreq;
        long mAverageFreq;
        long mMeasureInterval;
        /**
         * Default 500 ms. With 10 samples, run() sleeps 500 / 10 = 50 ms between samples.
         */
        long mMeasureDuration = 500;

        RandomAccessFile mStat;

        public CpuUsageMeasurer() {
            mSampleCount = 10;
        }

        public void setMeasureDuration(long measureDuration) {
            mMeasureDuration = measureDuration;
        }

        public void setMeasureContinuously(long measureInterval) {
            mMeasureInterval = measureInterval;
        }

        private boolean featureEnabled(int feature) {
            return (mFeatures & feature) != 0;
        }

        @Override
        public void run() {
            try {
                // Measure frequency.
                if (featureEnabled(FEATURE_CPU_FREQUENCY)) {
                    boolean maxFreqRead = false;
                    // The maximum comes from the file once and stays set after that. If the file
                    // is missing, the highest sampled frequency is used instead.
                    if (mMaxFreq == 0) {
                        // Only read while not yet known.
                        try {
                            RandomAccessFile scalingMaxFreq = new RandomAccessFile(
                                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq", "r");
                            String freqString = scalingMaxFreq.readLine();
                            mMaxFreq = Long.parseLong(freqString);
                            scalingMaxFreq.close();
                            maxFreqRead = true;
                        } catch (FileNotFoundException e) {
                            // We may not have this file.
                        }
                    }
                    long totalFreq = 0;
                    // Sentinels for the minimum and maximum. Any real sample replaces them.
                    long lowestFreq = Long.MAX_VALUE;
                    long highestFreq = Long.MIN_VALUE;
                    for (int i = 0; i < mSampleCount; i++) {
                        // Only core 0 is sampled. A -1 (unreadable) sample still counts toward the
                        // total and the lowest value.
                        long currentFreq = getCurrentFrequency(0);
                        System.out.println("### [" + Thread.currentThread().getName()
                                + "] CpuUsage.CpuUsageMeasurer.run(): " + currentFreq);
                        totalFreq += currentFreq;
                        if (currentFreq < lowestFreq) {
                            lowestFreq = currentFreq;
                        }
                        if (currentFreq > highestFreq) {
                            highestFreq = currentFreq;
                        }
                        if (!maxFreqRead && currentFreq > mMaxFreq) {
                            // Track the highest seen frequency as the maximum.
                            mMaxFreq = currentFreq;
                        }

                        // Integer division, so a duration shorter than the sample count gives no
                        // sleep at all.
                        try {
                            // Sleep a little between samples.
                            Thread.sleep(mMeasureDuration / mSampleCount);
                        } catch (Exception e) {
                            // Ignore.
                        }
                    }
                    mLowestFreq = lowestFreq;
                    mHighestFreq = highestFreq;
                    // Integer average that truncates. Example: 1000, 1200 and 1300 total 3500, and
                    // 3500 / 3 gives 1166.
                    mAverageFreq = totalFreq / mSampleCount;
                }

                // Measure CPU usage.
                float value = -1.0f;
                if (featureEnabled(FEATURE_CPU_USAGE)) {
                    long totalStart = 0;
                    long idleStart = 0;
                    long totalStop = 0;
                    long idleStop = 0;

                    // /proc/stat stays open between runs and is reread from offset 0.
                    if (mStat == null) {
                        mStat = new RandomAccessFile("/proc/stat", "r");
                    } else {
                        mStat.seek(0);
                    }
                    String line = mStat.readLine();
                    // The aggregate line starts "cpu" followed by two spaces, so toks[1] is empty.
                    // Indexes 2 to 8 are user, nice, system, idle, iowait, irq and softirq.
                    String[] toks = line.split(" ");

                    // Start.
                    idleStart = Long.parseLong(toks[5]);
                    // Busy time counts every listed field except idle, so iowait counts as busy.
                    totalStart = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                            + Long.parseLong(toks[4]) + Long.parseLong(toks[6])
                            + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

                    // Stop, one measure duration later.
                    try {
                        Thread.sleep(mMeasureDuration);
                    } catch (Exception e) {
                        // Ignore.
                    }
                    mStat.seek(0);
                    line = mStat.readLine();
                    toks = line.split(" ");

                    idleStop = Long.parseLong(toks[5]);
                    totalStop = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                            + Long.parseLong(toks[4]) + Long.parseLong(toks[6])
                            + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

                    // Busy ticks over elapsed ticks. Example: busy +30 and idle +70 gives 30 / 100
                    // = 0.3. If no ticks elapsed, the float division gives NaN.
                    value = (float)(totalStop - totalStart) / (totalStop + idleStop
                                              - (totalStart + idleStart));
                }

                // Called on the measuring thread. When frequency is disabled, the previous
                // frequency values are passed again.
                onCpuUsageMeasured(value, mLowestFreq, mHighestFreq, mAverageFreq, mMaxFreq);

                if (mMeasureInterval > 0) {
                    // Subtracting the duration makes starts about one interval apart when only
                    // one feature is measured (both take one duration each). Example:
                    // interval 1000 and duration 500 give a 500 ms delay. Handler treats a
                    // negative delay as no delay.
                    mHandler.postDelayed(this, mMeasureInterval - mMeasureDuration);
                }
            } catch (IOException e) {
                // Ends this run without reposting and propagates out on the measuring thread.
                throw new RuntimeException(e);
            }
        }
    }

}
