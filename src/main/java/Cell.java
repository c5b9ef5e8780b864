/**
 * A citizen cell of the 500-cell pool (kind 125): its stat bytes and flags, its profile, the task and
 * target it works on, the cell it occupies and its step counter.
 */
public class Cell {
    public byte[] stats;
    public Component profile;
    public Component task;
    public Component target;
    public Component occupant;
    public int counter;
}
