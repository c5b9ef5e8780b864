/**
 * A citizen cell of the 500-cell pool (kind 125): its stat bytes and flags, its profile (its home,
 * assignHomes), its task (its workplace, the job that updateNode 60 counts), the target it is at or
 * heads to, and its step counter.
 */
public class Cell {
    // Stat bytes 0 (rounds worked), 1 (age), 2 (rounds waited); bytes 24-27 hold flags.
    public byte[] stats = new byte[28];
    public Component profile;
    public Component task;
    public Component target;
    public int counter;
    public int heading = -1;
}
