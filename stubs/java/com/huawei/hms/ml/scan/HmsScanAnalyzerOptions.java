// Stand-in for the scan kit's HmsScanAnalyzerOptions: which code types to look for.
// getHmsScanTypes() is the stand-in's own accessor for ScanUtil; photo mode changes nothing here.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions
{
    private final int[] scanTypes;

    private HmsScanAnalyzerOptions(int[] scanTypes)
    {
        this.scanTypes = scanTypes;
    }

    public int[] getHmsScanTypes()
    {
        return scanTypes.clone();
    }

    public static class Creator
    {
        private int[] scanTypes = {HmsScan.ALL_SCAN_TYPE};

        public Creator setHmsScanTypes(int type, int... moreTypes)
        {
            scanTypes = new int[moreTypes.length + 1];
            scanTypes[0] = type;
            System.arraycopy(moreTypes, 0, scanTypes, 1, moreTypes.length);
            return this;
        }

        public Creator setPhotoMode(boolean photoMode)
        {
            return this;
        }

        public HmsScanAnalyzerOptions create()
        {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}
