package de.cynolin.supplemental.cmdows.importer.internal.utils;

/**
 * A loop of the process graph: its driver, where it starts, how deep it is nested and the highest
 * diagonal position of its blocks.
 */
public class CMDOWSGraphLoop {

    private final int loopStartProcessNumber;

    private final int convergerStepNumber;

    private final String driverUID;

    /**
     * 1 for the outermost loop.
     */
    private int loopLevel;

    private int highestBlockPosition;

    public CMDOWSGraphLoop(int loopStartProcessNumber, int convergerStepNumber, String driverUID) {
        this.loopStartProcessNumber = loopStartProcessNumber;
        this.convergerStepNumber = convergerStepNumber;
        this.driverUID = driverUID;
    }

    /**
     * @return the process step number of the driver, 0 for the main loop
     */
    public int getLoopStartProcessNumber() {
        return loopStartProcessNumber;
    }

    public int getConvergerStepNumber() {
        return convergerStepNumber;
    }

    public String getDriverUID() {
        return driverUID;
    }

    public int getLoopLevel() {
        return loopLevel;
    }

    public void setLoopLevel(int loopLevel) {
        this.loopLevel = loopLevel;
    }

    public int getHighestBlockPosition() {
        return highestBlockPosition;
    }

    public void setHighestBlockPosition(int highestBlockPosition) {
        this.highestBlockPosition = highestBlockPosition;
    }
}
