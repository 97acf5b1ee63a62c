/*
 * Reports total and available space, in whole megabytes, for the data directory and the external
 * storage directory through a single shared instance. The first getInstance call creates the
 * StatFs objects and computes all four figures. Each later call re-reads both paths before
 * returning the same instance. The getters therefore show the state as of the most recent
 * getInstance call, not the moment they are read.
 */
package com.zenvovo.imprivatalib;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class DiskInfo {

    private static final long MEGABYTE = 1024L * 1024L;

    private long
        internalTotal
        ,internalFree
        ,externalTotal
        ,externalFree;

    private static DiskInfo sInstance;

    /**
     * Field initializers run before the constructor body, so both StatFs objects exist when the
     * constructor's refreshCapacity first re-stats them.
     */
    StatFs internalStatFs = new StatFs( Environment.getDataDirectory().getAbsolutePath() );
    StatFs externalStatFs = new StatFs( Environment.getExternalStorageDirectory().getAbsolutePath() );

    private DiskInfo(){

        this.refreshCapacity();
    }

    public static synchronized DiskInfo getInstance(){

        if( sInstance == null )
            sInstance = new DiskInfo();
        else
            sInstance.refreshCapacity();

        return sInstance;
    }

    private void refreshCapacity(){

        internalStatFs.restat( Environment.getDataDirectory().getAbsolutePath() );
        externalStatFs.restat( Environment.getExternalStorageDirectory().getAbsolutePath() );

        // API 18 added the long-returning getters. Older releases use the int getters, cast to
        // long before multiplying so large volumes cannot overflow int. Example: 262144 blocks of
        // 4096 bytes is 1073741824 bytes, divided by 1048576 gives 1024. Integer division drops
        // any partial megabyte.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ){

            this.internalTotal = internalStatFs.getBlockCountLong() * internalStatFs.getBlockSizeLong() / MEGABYTE;
            this.internalFree = internalStatFs.getAvailableBlocksLong() * internalStatFs.getBlockSizeLong() / MEGABYTE;
            this.externalTotal = externalStatFs.getBlockCountLong() * externalStatFs.getBlockSizeLong() / MEGABYTE;
            this.externalFree = externalStatFs.getAvailableBlocksLong() * externalStatFs.getBlockSizeLong() / MEGABYTE;

        }else {

            this.internalTotal = (long)internalStatFs.getBlockCount() * internalStatFs.getBlockSize() / MEGABYTE;
            this.internalFree = (long)internalStatFs.getAvailableBlocks() * internalStatFs.getBlockSize() / MEGABYTE;
            this.externalTotal = (long)externalStatFs.getBlockCount() * externalStatFs.getBlockSize() / MEGABYTE;
            this.externalFree = (long)externalStatFs.getAvailableBlocks() * externalStatFs.getBlockSize() / MEGABYTE;

        }
    }

    public long getInternalTotal(){ return this.internalTotal; }
    public long getInternalFree(){ return this.internalFree; }
    public long getExternalTotal(){ return this.externalTotal; }
    public long getExternalFree(){ return this.externalFree; }
}
