/*
 * Holds five doubles in public fields; toArray returns them in a new array, ordered first through
 * fifth.
 */
package app.ad;

public class ScoreVector {
    public double first;
    public double second;
    public double third;
    public double fourth;
    public double fifth;

    public double[] toArray() {
        return new double[]{
                first,
                second,
                third,
                fourth,
                fifth
        };
    }
}
