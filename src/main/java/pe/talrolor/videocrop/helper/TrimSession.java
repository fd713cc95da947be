/*
 * Mutable holder for one trim: the input path and the kept range in ms, filled through setters and
 * checked with isValid before saving. A fresh session has a null path and both times at 0, so it
 * is not valid.
 */
package pe.talrolor.videocrop.helper;

/**
 * The video being cropped and the time range to keep, in ms.
 */
public class TrimSession {
    private String inputPath;
    private long startTime;
    private long endTime;

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * A session can be saved once it has an input and its end lies after its start.
     */
    public boolean isValid() {
        // The comparison is strict: start 2000 with end 2000 fails, and end 2500 passes.
        return inputPath != null && endTime > startTime;
    }
}
